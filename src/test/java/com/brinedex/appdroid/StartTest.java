/*
 * Starts the app from its splash screen and checks which screen follows it: a signed-in user lands
 * on the main screen with its four tabs, and a new user lands on the guide.
 */
package com.brinedex.appdroid;

import android.app.Activity;
import android.content.Intent;

import com.brinedex.appdroid.view.GuideActivity;
import com.brinedex.appdroid.view.MainActivity;
import com.brinedex.appdroid.view.SplashActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertTrue;

/** The app starts as a phone starts it: the launcher activity with the real application, then the screen it opens. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Rule
    public ServerRule serverRule = new ServerRule();

    private Activity startApp() {
        Activity splash = AppScreens.launch(SplashActivity.class, new Intent());
        // Five seconds pass on the clock before the next screen is taken, so a start the splash
        // makes after a delay is still caught.
        AppScreens.wait(Duration.ofSeconds(5));
        return AppScreens.next(splash);
    }

    @Test
    public void storedUserReachesMainWithItsTabs() {
        // Signing in before launch is the only difference from newUserReachesGuide, and it decides
        // which screen follows the splash.
        AppScreens.signIn();

        Activity screen = startApp();

        assertTrue(screen instanceof MainActivity);
        List<String> texts = AppScreens.texts(screen);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("首页", "足迹", "消息", "我的")));
    }

    @Test
    public void newUserReachesGuide() {
        assertTrue(startApp() instanceof GuideActivity);
    }
}
