/*
 * Robolectric tests that launch the in-app web screen and the video screen with the intent extras
 * their callers pass, then drive them through the activity lifecycle and the shadows of WebView
 * and Toast. The web tests read the address the screen loaded from ShadowWebView. They fake what
 * the page itself would report (title, page finished, a JavaScript alert, link history) by calling
 * the clients the screen installed. The video tests read the player view's text, which the
 * VDVideoView stub sets to the video's title, its address and the last thing the screen asked of
 * it.
 */
package com.brinedex.appdroid;

import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.TextView;

import com.brinedex.appdroid.view.KWebViewActivity;
import com.brinedex.appdroid.view.VideoPlayActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The in-app web page and the teacher's video player: the real screens, with the extras their callers give. */
@RunWith(RobolectricTestRunner.class)
public class WebVideoJobsTest {
    private static final String PAGE = "https://help.example/group/rules";
    /**
     * The player must show this address on its second line of text; the first line, 老师视频, is a
     * title the screen sets itself.
     */
    private static final String VIDEO = "http://video.example/teacher_2.mp4";

    @Rule
    public ServerRule serverRule = new ServerRule();

    /**
     * The address goes in the extra linkUrl, and the assertions below show KWebViewActivity loads
     * it from there.
     */
    private static KWebViewActivity openPage(String url) {
        return AppScreens.launch(KWebViewActivity.class, new Intent().putExtra("linkUrl", url));
    }

    /**
     * Both the web title and the player are TextViews (the VDVideoView stub extends TextView), so
     * their text can be compared directly.
     */
    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    // 1. Web page

    @Test
    public void pageLoadsTheGivenUrlAndShowsItsTitleOnceLoaded() {
        KWebViewActivity web = openPage(PAGE);
        WebView page = (WebView) web.findViewById(R.id.webview);
        ShadowWebView shadow = shadowOf(page);
        // getLastLoadedUrl records loadUrl calls, so this proves the screen passed the extra
        // straight to loadUrl.
        assertEquals(PAGE, shadow.getLastLoadedUrl());
        View wheel = web.findViewById(R.id.webview_progress_wheel);
        assertEquals(View.VISIBLE, wheel.getVisibility());

        // what the web view reports while and once the page has loaded
        shadow.getWebChromeClient().onReceivedTitle(page, "拼课规则");
        // Shadows do not load pages, so the test calls the screen's own clients as WebView would;
        // only the finish call hides the wheel, and the title call above sets the text checked
        // last.
        shadow.getWebViewClient().onPageFinished(page, PAGE);
        assertEquals(View.GONE, wheel.getVisibility());
        assertEquals("拼课规则", text(web.findViewById(R.id.webview_title)));
    }

    @Test
    public void backStepsThroughThePagesThenLeaves() {
        KWebViewActivity web = openPage(PAGE);
        ShadowWebView page = shadowOf((WebView) web.findViewById(R.id.webview));
        // the reader followed a link on the page
        page.pushEntryToHistory(PAGE);
        page.pushEntryToHistory("https://help.example/group/refund");
        View back = web.findViewById(R.id.webview_nav_back);
        back.performClick();
        assertEquals(1, page.getGoBackInvocations());
        assertFalse(web.isFinishing());

        back.performClick();
        // Still one: the second press did not call goBack but finished the activity instead.
        assertEquals(1, page.getGoBackInvocations());
        assertTrue(web.isFinishing());
    }

    @Test
    public void pageAlertShowsAsToastAndIsAnsweredSoThePageGoesOn() {
        WebView page = (WebView) openPage(PAGE).findViewById(R.id.webview);
        // A one-element array lets the lambda record the answer, since a captured local must be
        // effectively final.
        final boolean[] answered = {false};
        // The listener sees the result only after the screen confirms or cancels the alert, and
        // getResult is true only after confirm.
        JsResult alert = new JsResult(result -> answered[0] = result.getResult());
        // Returning true from onJsAlert means the screen handled the alert itself instead of
        // WebView showing its default dialog.
        assertTrue(shadowOf(page).getWebChromeClient().onJsAlert(page, PAGE, "报名成功", alert));
        assertEquals("报名成功", ShadowToast.getTextOfLatestToast());
        // A page's script waits until its alert is answered, so the screen must confirm it as well
        // as show the toast.
        assertTrue(answered[0]);
    }

    @Test
    public void onlyWebLinksLoad() {
        // Neither a file address nor one without a scheme reaches loadUrl; the third case shows
        // the scheme check ignores case.
        assertNull(shadowOf((WebView) openPage("file:///sdcard/secret.html").findViewById(R.id.webview)).getLastLoadedUrl());
        assertNull(shadowOf((WebView) openPage("help.example/group/rules").findViewById(R.id.webview)).getLastLoadedUrl());
        assertEquals("HTTP://help.example/", shadowOf((WebView) openPage("HTTP://help.example/").findViewById(R.id.webview)).getLastLoadedUrl());
    }

    // 2. Play a video

    @Test
    public void videoPlaysWhileShownAndGoesFullScreenInLandscape() {
        // setup runs create, start, postCreate, resume and visible, so the player starts just as
        // it would when the screen is first shown.
        ActivityController<VideoPlayActivity> controller = Robolectric.buildActivity(VideoPlayActivity.class,
                new Intent().putExtra("url", VIDEO)).setup();
        AppScreens.settle();
        View player = controller.get().findViewById(R.id.videoView);
        // Only play sets the state to playing in the stub, so this checks both what the screen
        // opened and that it called play.
        assertEquals("老师视频\n" + VIDEO + "\nplaying", text(player));

        // Each lifecycle step must reach the player: the stub shows paused only through onPause
        // and stopped only through onStop.
        controller.pause();
        assertEquals("老师视频\n" + VIDEO + "\npaused", text(player));
        controller.stop();
        assertEquals("老师视频\n" + VIDEO + "\nstopped", text(player));
        // After a restart the screen must call play again, or the text would still read stopped.
        controller.restart().start().resume();
        assertEquals("老师视频\n" + VIDEO + "\nplaying", text(player));

        // configurationChange calls onConfigurationChanged when the manifest lets the activity
        // handle the change itself; otherwise Robolectric recreates the activity.
        Configuration landscape = new Configuration(controller.get().getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(landscape);
        // The state stays playing; setIsFullScreen(true) only adds the full screen suffix to it.
        assertEquals("老师视频\n" + VIDEO + "\nplaying, full screen", text(player));
        landscape.orientation = Configuration.ORIENTATION_PORTRAIT;
        controller.configurationChange(landscape);
        assertEquals("老师视频\n" + VIDEO + "\nplaying", text(player));
    }

    @Test
    public void videoWithoutAddressClosesWithAMessage() {
        // The intent carries no url extra at all.
        VideoPlayActivity video = AppScreens.launch(VideoPlayActivity.class, new Intent());
        assertEquals("无法获取视频地址", ShadowToast.getTextOfLatestToast());
        assertTrue(video.isFinishing());
        // Empty text means the player was never opened, since the stub shows nothing before open.
        assertEquals("", text(video.findViewById(R.id.videoView)));
    }
}
