/*
 * Robolectric tests that drive the app's start-up screens against the ApiServer that ServerRule
 * starts for each test, then check the screens, toasts, shared preferences, cache and the server's
 * tables. The helpers find views by depth-first search, read the sign-in code back from the
 * server, and reach the hybrid page's JavaScript bridge by reflection, reading its answer from the
 * last evaluated script. Several tests depend on static state (ApiUrls.cityData,
 * MainActivity.isLoggedOutFlag, the signed-in user in KApplication), so each one sets or clears
 * that state before it acts. Most steps are followed by AppScreens.settle so that the click's
 * request and its reply both finish before anything is asserted.
 */
package com.brinedex.appdroid;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.brinedex.appdroid.third.cache.CacheManager;
import com.brinedex.appdroid.third.greendao.AppUserInfo;
import com.brinedex.appdroid.tools.ApiUrls;
import com.brinedex.appdroid.tools.DownloadReceiver;
import com.brinedex.appdroid.tools.KApplication;
import com.brinedex.appdroid.view.AboutUsActivity;
import com.brinedex.appdroid.view.FeedBackActivity;
import com.brinedex.appdroid.view.FeedBackResultActivity;
import com.brinedex.appdroid.view.GuideActivity;
import com.brinedex.appdroid.view.LoginActivity;
import com.brinedex.appdroid.view.MainActivity;
import com.brinedex.appdroid.view.PayResultActivity;
import com.brinedex.appdroid.view.PaymentActivity;
import com.brinedex.appdroid.view.SplashActivity;
import com.brinedex.appdroid.view.SuperWebViewActivity;
import com.brinedex.appdroid.view.UserInfoSettingActivity;
import com.google.gson.JsonObject;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue [core-start] part 2: app start, splash, location, guide, sign-in, profile, about/feedback and the hybrid page. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {
    /**
     * A new rule instance, and so a new server with its own tables, for every test;
     * serverRule.server is only usable while a test runs.
     */
    @Rule
    public ServerRule serverRule = new ServerRule();

    /**
     * Eleven digits: the sign-in check refuses the same number with one digit dropped
     * ("需要填写11位手机号码").
     */
    private static final String PHONE = "13900000009";

    // ---- helpers ----

    /** The first view under root that is of the type, or is a text view showing the text (type null). */
    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View root, Class<T> type, String text) {
        // A non-null type matches by class alone and text is ignored. With type null, only a
        // TextView whose whole text equals text matches, so text must be non-null then.
        if (type != null ? type.isInstance(root)
                : root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (T) root;
        }
        // Pre-order, depth-first: the root is tested before its children and children go in index
        // order, so the first match in that order wins. Null means no match, and callers use the
        // result without checking it.
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static View withText(Activity activity, String text) {
        return find(activity.getWindow().getDecorView(), null, text);
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Picks the item at the position in the latest shown bottom sheet. */
    private static void pickInSheet(int position) {
        // Looks only in the newest dialog, so the sheet must already be showing; otherwise the
        // pick lands in an older dialog.
        AbsListView list = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), AbsListView.class, null);
        // getChildAt(position) needs that row to be laid out, so position must be one of the rows
        // currently on screen.
        list.performItemClick(list.getChildAt(position), position, list.getAdapter().getItemId(position));
        AppScreens.settle();
    }

    private static LoginActivity openSignIn(int loginType) {
        // The tests use LoginType 1 for the guide and plain sign-in, 0 for the start sign-in that
        // also closes every screen below it, and 2 when the hybrid page asks for sign-in.
        return AppScreens.launch(LoginActivity.class, new Intent().putExtra("LoginType", loginType));
    }

    /** Types the phone, ticks the agreement, asks for the code and types the code the server sent. */
    private void requestAndTypeCode(LoginActivity login, String phone) {
        type(login, R.id.login_phone_et, phone);
        // The code request is refused unless the agreement is ticked, so this click has to come
        // before the request.
        login.findViewById(R.id.login_rule_checkbox).performClick();
        login.findViewById(R.id.login_validatecode_tv).performClick();
        AppScreens.settle();
        // The code is read from the server's record for the phone, so the request must have
        // reached the server; settle above waits for that.
        type(login, R.id.login_validate_et, serverRule.server.codeSentTo(phone));
    }

    private Activity signInNewUser() {
        LoginActivity login = openSignIn(1);
        requestAndTypeCode(login, PHONE);
        login.findViewById(R.id.login_confirm).performClick();
        AppScreens.settle();
        // For the never-seen PHONE this is the first-login profile screen.
        return AppScreens.next(login);
    }

    private JsonObject serverUser(String phone) {
        // Linear scan of the server's users table; every row must have a cellphone value. Null
        // comes back when no row matches.
        for (com.google.gson.JsonElement row : serverRule.server.table("users")) {
            if (phone.equals(row.getAsJsonObject().get("cellphone").getAsString())) {
                return row.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * The tests pass 0 for a location result the app accepts and 12 for one it ignores. The
     * coordinates reappear in every built URL as lat=31.23&lng=121.47, and the district adcode is
     * reduced to the city, e.g. 310104 becomes 310100.
     */
    private static AMapLocation fix(int errorCode, String adcode) {
        AMapLocation fix = new AMapLocation("");
        fix.setErrorCode(errorCode);
        fix.setLatitude(31.23);
        fix.setLongitude(121.47);
        fix.setCity("上海市");
        fix.setAdCode(adcode);
        return fix;
    }

    /** Opens the page as the teacher-apply entry does; the web view reports the start page loaded, as a device's would. */
    private static SuperWebViewActivity openHybridPage() {
        // The same startUrl is expected back as the "redirect" extra in
        // hybridPageStartsAtRedirect….
        SuperWebViewActivity web = AppScreens.launch(SuperWebViewActivity.class, new Intent().putExtra("startUrl", "https://service.example/app/teacher"));
        WebView page = find(web.getWindow().getDecorView(), WebView.class, null);
        // Robolectric's web view loads nothing, so the client's start and finish callbacks are
        // called by hand with the URL it was last told to load (the redirect page, not startUrl).
        shadowOf(page).getWebViewClient().onPageStarted(page, shadowOf(page).getLastLoadedUrl(), null);
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        AppScreens.settle();
        return web;
    }

    /** The page calls api.accessNative(params) through the bridge the web view was given. */
    private static void pageCalls(SuperWebViewActivity web, String params) throws Exception {
        // getMethod only finds public methods; setAccessible is still needed when the bridge's own
        // class is not public, or invoke throws IllegalAccessException.
        Object bridge = shadowOf(find(web.getWindow().getDecorView(), WebView.class, null)).getJavascriptInterface("uzBridge");
        Method accessNative = bridge.getClass().getMethod("accessNative", int.class, String.class);
        accessNative.setAccessible(true);
        // 7 is the callback id; the reply comes back as the script "api.ret(7,…)", which
        // pageAnswer reads.
        accessNative.invoke(bridge, 7, params);
        AppScreens.settle();
    }

    private static String pageAnswer(SuperWebViewActivity web) {
        // Only the latest evaluated script is kept, so every check must follow directly after the
        // call it answers.
        return shadowOf(find(web.getWindow().getDecorView(), WebView.class, null)).getLastEvaluatedJavascript();
    }

    // ---- 1. app start: screens register with the application, whose walks finish them ----

    @Test
    public void appStartRegistersChatAndSignInClosesScreensBelowAsItsLoginTypeSays() {
        // A user is signed in first, so the later check that no user is signed in shows that the
        // plain LoginActivity launch signed them out.
        AppScreens.signIn();
        Activity guide = AppScreens.launch(GuideActivity.class, new Intent());
        Activity about = AppScreens.launch(AboutUsActivity.class, new Intent());
        // The chat listener was installed when the app started; a portrait click opens a screen
        // with the clicked user's id as "userID".
        RongIM.getInstance().getConversationBehaviorListener()
                .onUserPortraitClick(about, Conversation.ConversationType.PRIVATE, new UserInfo("u-2", "雪友0002", null));
        assertEquals("u-2", shadowOf(about).getNextStartedActivity().getStringExtra("userID"));
        // A sign-in with no LoginType extra finishes About but leaves Guide, which was opened
        // earlier, running. LoginType 0 then finishes Guide and this earlier sign-in screen as
        // well.
        Activity plain = AppScreens.launch(LoginActivity.class, new Intent());
        assertTrue(about.isFinishing());
        assertFalse(guide.isFinishing());
        assertNull(KApplication.getInstance().getCurrentUserInfo());

        openSignIn(0);
        assertTrue(guide.isFinishing());
        assertTrue(plain.isFinishing());
    }

    @Test
    public void screenDestroyedWithoutFinishLeavesTheApplication() {
        ActivityController<AboutUsActivity> about = Robolectric.buildActivity(AboutUsActivity.class).setup();
        // The private list is read by reflection; it is the application's own list, not a copy, so
        // the later contains check sees the removal.
        List<Activity> registered = ReflectionHelpers.getField(KApplication.getInstance(), "activityStack");
        assertTrue(registered.contains(about.get()));
        about.pause().stop().destroy(); // the system takes the screen back without finishing it
        assertFalse(about.get().isFinishing());
        assertFalse(registered.contains(about.get()));
    }

    // ---- 2. splash ----

    @Test
    public void splashOffersNewerVersionDownloadsItAndPreloadsHome() {
        // The first versions row is changed before launch so that the splash's check sees 1.1
        // against the installed 1.0 that About shows.
        JsonObject version = serverRule.server.table("versions").get(0).getAsJsonObject();
        version.addProperty("update_version", "1.1");
        version.addProperty("url", serverRule.server.baseUrl() + "app.apk");
        Activity splash = AppScreens.launch(SplashActivity.class, new Intent());

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(find(dialog.getWindow().getDecorView(), null, "发现新版本 1.1"));
        dialog.findViewById(com.rey.material.app.Dialog.ACTION_POSITIVE).performClick();
        AppScreens.settle();
        SharedPreferences prefs = splash.getSharedPreferences("xueban", 0);
        // Stored as "<id>_download" while the download runs; for an id of 42 the receiver below
        // turns "42_download" into "42_downloaded".
        String download = prefs.getString("downloadInfo", "");
        assertTrue(download, download.endsWith("_download"));
        long id = Long.parseLong(download.split("_")[0]);
        new DownloadReceiver().onReceive(splash, new Intent().putExtra("extra_download_id", id));
        assertEquals(id + "_downloaded", prefs.getString("downloadInfo", ""));

        // Five seconds on the clock let the delayed home preload and the move to the guide happen.
        // The cache keys end in the city's adcode, here 330100, because no location came in this
        // test.
        AppScreens.wait(Duration.ofSeconds(5));
        assertNotNull(CacheManager.getInstance(splash).getString("ptlist/bannerandcategory330100"));
        assertNotNull(CacheManager.getInstance(splash).getString("ptlist/morebanner330100"));
        assertEquals("330100", ApiUrls.cityData.adcode);
        assertTrue(AppScreens.next(splash) instanceof GuideActivity);
    }

    // ---- 3. location to city ----

    @Test
    public void locationFixBecomesTheCityOfTheNextStart() {
        // Cleared so that any city seen afterwards can only come from this location result.
        ApiUrls.cityData = null;
        KApplication.getInstance().onLocationChanged(fix(0, "310104"));
        AppScreens.settle();
        assertEquals("310100", ApiUrls.cityData.adcode);
        assertEquals("上海市", ApiUrls.currentCity);
        assertTrue(ApiUrls.buildUrl("x").contains("lat=31.23&lng=121.47"));

        // Cleared again, so the splash has to bring back the city saved from the location result,
        // latitude included, rather than reuse the one in memory.
        ApiUrls.cityData = null;
        Activity splash = AppScreens.launch(SplashActivity.class, new Intent());
        AppScreens.wait(Duration.ofSeconds(5));
        assertEquals("310100", ApiUrls.cityData.adcode);
        assertEquals("31.23", ApiUrls.cityData.current_lat);
    }

    @Test
    public void failedFixOrUnservedCityKeepsTheCity() {
        ApiUrls.cityData = null;
        // Two results the app turns down: error code 12, and a city (440100) the app does not
        // serve. Neither sets the city nor writes the "cityData" cache entry.
        KApplication.getInstance().onLocationChanged(fix(12, "310104"));
        KApplication.getInstance().onLocationChanged(fix(0, "440100"));
        AppScreens.settle();
        assertNull(ApiUrls.cityData);
        assertNull(CacheManager.getInstance(KApplication.getInstance()).getString("cityData"));
    }

    // ---- 4. guide ----

    @Test
    public void guideEndsOnStartPageThatOpensSignIn() {
        GuideActivity guide = AppScreens.launch(GuideActivity.class, new Intent());
        ViewPager pages = (ViewPager) guide.findViewById(R.id.guide_vp);
        assertEquals(3, pages.getAdapter().getCount());
        // Three pages, so index 2 is the last one, where the start button is.
        pages.setCurrentItem(2);
        AppScreens.settle();
        guide.findViewById(R.id.guide_walkaround_tv).performClick();
        Activity next = AppScreens.next(guide);
        assertTrue(next instanceof LoginActivity);
        assertEquals(1, next.getIntent().getIntExtra("LoginType", -1));
    }

    // ---- 5. sign-in ----

    @Test
    public void signInWithSmsCodeStoresUserAndOpensProfile() {
        // Set true first so that clearing it shows the sign-in ran.
        MainActivity.isLoggedOutFlag = true;
        LoginActivity login = openSignIn(1);
        requestAndTypeCode(login, PHONE);
        TextView codeButton = (TextView) login.findViewById(R.id.login_validatecode_tv);
        // Two seconds into the countdown the button is disabled and its text shows a number from
        // 50 to 59, so the exact tick does not matter. Sixty more seconds bring it back to its
        // first text.
        AppScreens.wait(Duration.ofSeconds(2));
        assertFalse(codeButton.isEnabled());
        assertTrue(codeButton.getText().toString(), codeButton.getText().toString().matches("5\\d秒后重新获取"));
        AppScreens.wait(Duration.ofSeconds(60));
        assertTrue(codeButton.isEnabled());
        assertEquals("获取验证码", codeButton.getText().toString());

        login.findViewById(R.id.login_confirm).performClick();
        AppScreens.settle();
        AppUserInfo user = KApplication.getInstance().getCurrentUserInfo();
        // The stored token is the server's access_token for the phone, and every URL built
        // afterwards carries it.
        assertEquals(serverUser(PHONE).get("access_token").getAsString(), user.getToken());
        assertTrue(ApiUrls.buildUrl("x").contains("access_token=" + user.getToken()));
        assertFalse(MainActivity.isLoggedOutFlag);
        Activity next = AppScreens.next(login);
        assertTrue(next instanceof UserInfoSettingActivity);
        // headType 2 marks the first-login profile; profileRefuses… opens the same screen with 1.
        assertEquals(2, next.getIntent().getIntExtra("headType", -1));
        assertTrue(login.isFinishing());
    }

    @Test
    public void knownUserWithProfileGoesToMain() {
        LoginActivity login = openSignIn(1);
        // This phone already has a profile in the server's data, so sign-in skips the profile
        // screen; its token has the form "token-<phone>".
        requestAndTypeCode(login, "13800000002");
        login.findViewById(R.id.login_confirm).performClick();
        AppScreens.settle();
        assertTrue(AppScreens.next(login) instanceof MainActivity);
        assertEquals("token-13800000002", KApplication.getInstance().getCurrentUserInfo().getToken());
    }

    @Test
    public void signInRefusesMissingPhoneAgreementOrCodeAndWrongCode() {
        // The checks come in a fixed order, so each toast checked belongs to the first input still
        // missing.
        LoginActivity login = openSignIn(1);
        View codeButton = login.findViewById(R.id.login_validatecode_tv);
        codeButton.performClick();
        assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
        type(login, R.id.login_phone_et, "1390000000");
        codeButton.performClick();
        assertEquals("需要填写11位手机号码", ShadowToast.getTextOfLatestToast());
        type(login, R.id.login_phone_et, PHONE);
        codeButton.performClick();
        assertEquals("需要同意用户协议才能进行操作", ShadowToast.getTextOfLatestToast());
        AppScreens.settle();
        // None of the refused requests reached the server.
        assertNull(serverRule.server.codeSentTo(PHONE));

        // Clicking the agreement's text, not only its checkbox, lets the code request below go
        // through.
        login.findViewById(R.id.login_rule_tv).performClick();
        login.findViewById(R.id.login_confirm).performClick();
        assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());
        codeButton.performClick();
        AppScreens.settle();
        // The "x" prefix makes the typed code differ from the sent one whatever its digits.
        type(login, R.id.login_validate_et, "x" + serverRule.server.codeSentTo(PHONE));
        login.findViewById(R.id.login_confirm).performClick();
        AppScreens.settle();
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertNull(KApplication.getInstance().getCurrentUserInfo());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void voiceCodeIsSentAndSmsCodeFillsItself() throws Exception {
        LoginActivity login = openSignIn(1);
        type(login, R.id.login_phone_et, PHONE);
        login.findViewById(R.id.login_rule_checkbox).performClick();
        // This link has no id lookup here; it is found by its exact text.
        withText(login, "收不到短信？获取语音验证码").performClick();
        AppScreens.settle();
        assertEquals("语音验证码已发送，请注意接听", ShadowToast.getTextOfLatestToast());
        String code = serverRule.server.codeSentTo(PHONE);
        assertNotNull(code);

        // The code sits inside an SMS text encoded UTF-16BE, which forms the payload of the PDU
        // built below; the app has to pick the digits out of the text.
        byte[] text = ("【雪瓣】您的验证码是" + code + "。").getBytes(StandardCharsets.UTF_16BE);
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(new byte[]{0, 4, 5, (byte) 0x81, 1, (byte) 0x80, (byte) 0xF6, 0, 8, 0x52, 0x10, 0x12, 0x41, 0x15, 0x10, 0});
        // One length byte counting the payload's bytes, two per character; write(int) keeps only
        // the low 8 bits, so the text must stay under 256 bytes.
        pdu.write(text.length);
        pdu.write(text);
        Bundle extras = new Bundle();
        // Put under "pdus" as an Object[] of byte[], the form the platform's SMS_RECEIVED
        // broadcast uses.
        extras.putSerializable("pdus", new Object[]{pdu.toByteArray()});
        login.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED").putExtras(extras));
        AppScreens.settle();
        assertEquals(code, ((EditText) login.findViewById(R.id.login_validate_et)).getText().toString());
    }

    // ---- 6. first-login profile ----

    @Test
    public void profileSavesNameGenderAndAvatarThenOpensMain() throws Exception {
        Activity profile = signInNewUser();
        profile.findViewById(R.id.user_info_setting_head).performClick();
        AppScreens.settle();
        // Row 1 of the head-picture sheet starts the camera capture.
        pickInSheet(1);
        Intent capture = shadowOf(profile).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // No camera runs, so the test writes a 40×40 JPEG to the file the app named in
        // EXTRA_OUTPUT and returns RESULT_OK with no data; the app has to read the picture from
        // that file.
        File photo = new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(profile).receiveResult(capture, Activity.RESULT_OK, null);
        type(profile, R.id.user_info_setting_nick, "小雪");
        profile.findViewById(R.id.male_layout).performClick();
        profile.findViewById(R.id.user_info_upload).performClick();
        AppScreens.settle();
        AppScreens.settle();

        JsonObject row = serverUser(PHONE);
        assertEquals("小雪", row.get("username").getAsString());
        assertEquals("male", row.get("gender").getAsString());
        // The stored avatar is a .jpg path, and the signed-in user ends up with the same value.
        assertTrue(row.get("img_dl").getAsString().endsWith(".jpg"));
        AppUserInfo user = KApplication.getInstance().getCurrentUserInfo();
        assertEquals("小雪", user.getNickname());
        assertEquals(row.get("img_dl").getAsString(), user.getAvatar());
        assertTrue(AppScreens.next(profile) instanceof MainActivity);
    }

    @Test
    public void profileRefusesMissingAvatarAndEmptyName() {
        Activity profile = signInNewUser();
        profile.findViewById(R.id.user_info_upload).performClick();
        AppScreens.settle();
        assertEquals("请选择头像", ShadowToast.getTextOfLatestToast());

        // The second check signs in the known user 13800000001 and opens the profile with headType
        // 1, so a picture is not required and only the name is checked.
        AppScreens.signIn();
        profile = AppScreens.launch(UserInfoSettingActivity.class, new Intent().putExtra("headType", 1));
        // A single space counts as an empty name; the server row keeps its old name "雪友0001".
        type(profile, R.id.user_info_setting_nick, " ");
        profile.findViewById(R.id.user_info_upload).performClick();
        AppScreens.settle();
        assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(profile).getNextStartedActivity());
        assertEquals("雪友0001", serverUser("13800000001").get("username").getAsString());
    }

    // ---- 7. about and feedback ----

    @Test
    public void aboutShowsVersionAndFeedbackIsSent() {
        AboutUsActivity about = AppScreens.launch(AboutUsActivity.class, new Intent());
        assertTrue(AppScreens.texts(about).contains("版本号：1.0"));
        about.findViewById(R.id.aboutus_feedback_layout).performClick();
        Activity feedback = AppScreens.next(about);
        // The spaces around the text are trimmed before it is stored.
        type(feedback, R.id.feedback_et, " 希望多开几个城市 ");
        feedback.findViewById(R.id.feedback_upload).performClick();
        AppScreens.settle();
        assertEquals("希望多开几个城市", serverRule.server.table("feedback").get(0).getAsJsonObject().get("content").getAsString());
        assertTrue(AppScreens.next(feedback) instanceof FeedBackResultActivity);
    }

    @Test
    public void emptyFeedbackIsRefused() {
        FeedBackActivity feedback = AppScreens.launch(FeedBackActivity.class, new Intent());
        feedback.findViewById(R.id.feedback_upload).performClick();
        AppScreens.settle();
        assertEquals("请填写意见，谢谢", ShadowToast.getTextOfLatestToast());
        assertEquals(0, serverRule.server.table("feedback").size());
    }

    @Test
    public void aboutSwitchesServerForNextStartAndClearsCachedImages() throws Exception {
        AboutUsActivity about = AppScreens.launch(AboutUsActivity.class, new Intent());
        // Only the .jpg file is deleted by clearing the cache; the .txt file stays.
        File image = new File(about.getExternalCacheDir(), "a.jpg");
        File other = new File(about.getExternalCacheDir(), "b.txt");
        assertTrue(image.createNewFile() && other.createNewFile());
        withText(about, "清除缓存").performClick();
        assertEquals("缓存清理完成", ShadowToast.getTextOfLatestToast());
        assertFalse(image.exists());
        assertTrue(other.exists());

        // This view only stores isDevMode in the "xueban" preferences; the toast says the server
        // switch takes effect on the next start.
        about.findViewById(R.id.about_hodler_0).performClick();
        assertEquals("切换至测试环境,重启APP生效", ShadowToast.getTextOfLatestToast());
        assertTrue(about.getSharedPreferences("xueban", 0).getBoolean("isDevMode", false));
    }

    // ---- 8. hybrid web page ----

    @Test
    public void hybridPageStartsAtRedirectWithTokenAndHearsThePaymentResult() throws Exception {
        // The web view loads the fixed redirect page; the page's own URL and the user's token go
        // along as intent extras.
        AppUserInfo user = AppScreens.signIn();
        SuperWebViewActivity web = openHybridPage();
        assertEquals("https://service.example/app/teacher", web.getIntent().getStringExtra("redirect"));
        assertEquals(user.getToken(), web.getIntent().getStringExtra("token"));
        assertEquals("https://app.example/redirect/native",
                shadowOf(find(web.getWindow().getDecorView(), WebView.class, null)).getLastLoadedUrl());

        // nativePay with a group_id starts PaymentActivity with that id as "groupID".
        pageCalls(web, "{\"name\":\"nativePay\",\"extra\":{\"group_id\":\"g-0002\"}}");
        Intent pay = shadowOf(web).getNextStartedActivity();
        assertEquals(PaymentActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("g-0002", pay.getStringExtra("groupID"));
        // Opening the result screen for the same group answers the page; with no payment made, the
        // answer is an error. Pressing back then closes only the result screen.
        PayResultActivity result = AppScreens.launch(PayResultActivity.class, new Intent().putExtra("groupID", "g-0002"));
        assertTrue(pageAnswer(web), pageAnswer(web).startsWith("api.ret(7,{\"result\":\"error\"}"));
        result.onBackPressed();
        assertTrue(result.isFinishing());
        assertFalse(web.isFinishing());
    }

    @Test
    public void hybridPageSignInAnswersThePageWithTheToken() throws Exception {
        SuperWebViewActivity web = openHybridPage();
        pageCalls(web, "{\"name\":\"nativeLogin\"}");
        LoginActivity login = (LoginActivity) AppScreens.next(web);
        assertEquals(2, login.getIntent().getIntExtra("LoginType", -1));
        requestAndTypeCode(login, "13800000001");
        login.findViewById(R.id.login_confirm).performClick();
        AppScreens.settle();
        assertTrue(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());

        // Robolectric does not deliver the finished login's result, so it is passed to the web
        // page by hand with the result code login set.
        shadowOf(web).receiveResult(login.getIntent(), shadowOf(login).getResultCode(), null);
        AppScreens.settle();
        assertTrue(pageAnswer(web), pageAnswer(web).contains("{\"token\":\"token-13800000001\"}"));
    }

    @Test
    public void hybridPageHandsNoPageOfAnotherHostTheTokenOrTheLocation() throws Exception {
        SuperWebViewActivity web = openHybridPage();
        pageCalls(web, "{\"name\":\"nativeLogin\"}");
        LoginActivity login = (LoginActivity) AppScreens.next(web);
        requestAndTypeCode(login, "13800000001");
        login.findViewById(R.id.login_confirm).performClick();
        AppScreens.settle();
        // the reader followed a link to another site before the sign-in came back
        shadowOf(find(web.getWindow().getDecorView(), WebView.class, null)).pushEntryToHistory("https://elsewhere.example/page");
        shadowOf(web).receiveResult(login.getIntent(), shadowOf(login).getResultCode(), null);
        AppScreens.settle();
        // Once the web view's history shows another host, the sign-in result is not passed to the
        // page.
        assertFalse(pageAnswer(web), pageAnswer(web).contains("token-13800000001"));

        // On that host, nativeLocation gives the page no coordinates and nativeLogin opens no
        // sign-in screen.
        pageCalls(web, "{\"name\":\"nativeLocation\"}");
        pageCalls(web, "{\"name\":\"nativeLogin\"}");
        assertFalse(pageAnswer(web), pageAnswer(web).contains("latitude"));
        assertNull(shadowOf(web).getNextStartedActivity());
    }

    @Test
    public void hybridPageRefusesPaymentWithoutGroupUnsupportedShareAndUnknownLocation() throws Exception {
        SuperWebViewActivity web = openHybridPage();
        // A nativePay call without group_id shows a toast, answers the page with an error and
        // starts nothing.
        pageCalls(web, "{\"name\":\"nativePay\",\"extra\":{}}");
        assertEquals("参数不正确", ShadowToast.getTextOfLatestToast());
        assertTrue(pageAnswer(web), pageAnswer(web).startsWith("api.ret(7,{\"result\":\"error\"}"));
        assertNull(shadowOf(web).getNextStartedActivity());

        pageCalls(web, "{\"name\":\"shareInfo\",\"extra\":{\"img\":\"\",\"url\":\"https://app.example/t\",\"content\":\"好老师\"}}");
        assertNotNull(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), null, "分享至"));
        // Row 2 of the "分享至" sheet is a share type the app does not support.
        pickInSheet(2);
        assertEquals("不支持该分享类型", ShadowToast.getTextOfLatestToast());

        // With no city known, the location call answers "status":"false" instead of coordinates.
        ApiUrls.cityData = null;
        pageCalls(web, "{\"name\":\"nativeLocation\"}");
        assertTrue(pageAnswer(web), pageAnswer(web).contains("\"status\":\"false\""));
    }
}
