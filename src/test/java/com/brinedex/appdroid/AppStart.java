/*
 * Runs the app's first start end to end and records each screen. It launches the splash screen,
 * pages the guide to its end and taps start, fills the sign-in screen with a phone number and the
 * code the test server recorded for it, confirms, and then launches the splash screen once more.
 * show numbers every screen it prints, so the PNGs under target/appstart/ sort in the order the
 * screens appeared.
 */
package com.brinedex.appdroid;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.EditText;

import com.brinedex.appdroid.view.SplashActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;

/**
 * The program's start under Robolectric, its Android host here (README: mvn test -Dtest=AppStart). It starts the
 * server stand-in, launches the launcher activity with the real application, follows the screens the app opens
 * (splash, guide, sign-in with the code the server sent, then a second start that reaches the main screen), and
 * prints each screen's name and texts and writes a picture of it under target/appstart/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Rule
    public ServerRule serverRule = new ServerRule();

    /**
     * Counts shown screens across the whole run, so the first file is 1-SplashActivity.png and
     * later ones follow in order.
     */
    private int shown;

    @Test
    public void start() throws Exception {
        Activity screen = splash();
        ViewPager pages = (ViewPager) screen.findViewById(R.id.guide_vp);
        pages.setCurrentItem(pages.getAdapter().getCount() - 1);
        AppScreens.settle();
        show(screen).findViewById(R.id.guide_start).performClick();
        screen = show(AppScreens.next(screen));

        String phone = "13900000002";
        ((EditText) screen.findViewById(R.id.login_phone_et)).setText(phone);
        screen.findViewById(R.id.login_rule_checkbox).performClick();
        screen.findViewById(R.id.login_validatecode_tv).performClick();
        AppScreens.settle();
        ((EditText) screen.findViewById(R.id.login_validate_et)).setText(serverRule.server.codeSentTo(phone));
        screen.findViewById(R.id.login_confirm).performClick();
        AppScreens.settle();
        show(AppScreens.next(screen));

        // This second start runs with the sign-in just made.
        splash();
    }

    /** The splash screen runs its logo animation, then opens the next screen; it is pictured once the animation is over. */
    private Activity splash() throws Exception {
        Activity splash = AppScreens.launch(SplashActivity.class, new Intent());
        // Five seconds are 312 frames of clock, enough for the splash to run its animation and ask
        // for the next screen; next is taken before the splash is pictured.
        AppScreens.wait(Duration.ofSeconds(5));
        Activity next = AppScreens.next(splash);
        show(splash);
        return show(next);
    }

    private Activity show(Activity activity) throws Exception {
        shown++;
        String name = activity.getClass().getSimpleName();
        System.out.println("== " + name);
        for (String text : AppScreens.texts(activity)) {
            System.out.println("   " + text);
        }
        AppScreens.picture(activity, new File("target/appstart/" + shown + "-" + name + ".png"));
        return activity;
    }
}
