/*
 * Exercises the main screen under Robolectric with the ServerRule server: the bottom bar and its
 * pager, the home tab's rows and cache, the mine and message tabs, chat, personal settings and the
 * teacher page. It also holds the static helpers HomeJobsTest imports: signing in, launching main
 * directly or through the splash, finding a fragment, finding and tapping a view by its text, and
 * reading which screen was started next. A typical test first seeds state (the local user, server
 * tables, chat messages or the cache), drives the UI through these helpers, then asserts on views,
 * toasts, started intents, the server's tables and the stored user. Static state kept in ApiUrls
 * and MainActivity is reset before each test.
 */
package com.brinedex.appdroid;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.brinedex.appdroid.model.groupchat.GroupChatItem;
import com.brinedex.appdroid.third.cache.CacheManager;
import com.brinedex.appdroid.third.greendao.AppUserInfo;
import com.brinedex.appdroid.tools.ApiUrls;
import com.brinedex.appdroid.tools.ChatHelper;
import com.brinedex.appdroid.tools.KApplication;
import com.brinedex.appdroid.view.*;
import com.brinedex.appdroid.view.event.FootPrintRefreshEvent;
import com.brinedex.appdroid.view.events.MessagePointEvent;
import com.brinedex.appdroid.view.events.UserLoginEvent;
import com.brinedex.appdroid.view.fragments.IndexFragmentCached;
import com.brinedex.appdroid.view.fragments.MineFragment;
import com.brinedex.appdroid.view.fragments.MessageFragment;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.marshalchen.ultimaterecyclerview.CustomUltimateRecyclerview;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import de.greenrobot.event.EventBus;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue [core-main]: the main screen, its home, mine and message tabs, chat, personal settings and the teacher page. */
@RunWith(RobolectricTestRunner.class)
public class MainJobsTest {
    /**
     * USER appears in the avatar path the server returns after an upload. FRIEND, the chat
     * partner, is written without dashes. TEACHER is the seeded teacher.
     */
    static final String USER = "0f5c2a1e-7b3d-4c8a-9e61-2d4b8f0a1c11";
    static final String FRIEND = "0f5c2a1e7b3d4c8a9e612d4b8f0a1c12";
    static final String TEACHER = "7c1e2b3a-5d4f-4e6a-8b9c-0a1b2c3d4e01";

    /**
     * Tests read and edit the rule's server tables to change what the app receives, read the
     * stored user by token, and stop the server to make requests fail.
     */
    @Rule
    public ServerRule serverRule = new ServerRule();

    @Before
    public void resetSharedState() {
        // These statics keep values across tests in one JVM: city, address list, startup info and
        // the logged-out flag. Each is cleared here, and a test that needs one sets it itself.
        ApiUrls.cityData = null;
        ApiUrls.setCityId("");
        ApiUrls.addressList = null;
        ApiUrls.startupInfo = null;
        MainActivity.isLoggedOutFlag = false;
    }

    // ---- helpers

    /** The seed user signed in as LoginActivity leaves it: with the avatar the server gave (none). */
    static void signIn() {
        signInWithCity(null);
    }

    static void signInWithCity(String savedCity) {
        // AppScreens.signIn returns the stored user record. Its avatar and city are changed, with
        // null meaning no saved city, then written back through the DAO so the app reads them from
        // the database.
        AppUserInfo user = AppScreens.signIn();
        user.setAvatar("");
        user.setCity(savedCity);
        KApplication.getInstance().getDaoSession().getUserInfoDao().update(user);
    }

    static MainActivity main() {
        // Launches main with an empty intent, skipping the splash, so it uses whatever user, city
        // and cache the test prepared.
        return AppScreens.launch(MainActivity.class, new Intent());
    }

    /** The app as a phone starts it: the splash, which also fills the home cache, then the main screen. */
    static MainActivity startApp() {
        Activity splash = AppScreens.launch(SplashActivity.class, new Intent());
        // Five seconds lets the splash finish its timed work and start the main screen, which next
        // then brings up.
        AppScreens.wait(Duration.ofSeconds(5));
        return (MainActivity) AppScreens.next(splash);
    }

    static <T extends Fragment> T page(MainActivity main, Class<T> type) {
        // Returns the first fragment of the type in main's fragment manager. isInstance is false
        // for null entries, so those are skipped; a tab never created fails with an AssertionError
        // naming the type.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static void selectTab(Activity main, int radioId) {
        ((RadioGroup) main.findViewById(R.id.main_bottom_bar_layout)).check(radioId);
        AppScreens.settle();
    }

    /** The first shown view of the type, or with the text, under the view; null if none. */
    static <T extends View> T find(View view, Class<T> type, String text) {
        // Depth-first in child order, so the earliest match in the tree wins. A view that is not
        // shown is skipped along with everything beneath it.
        if (!view.isShown()) {
            return null;
        }
        // With text null, any shown view of the type matches. With text given, the view is cast to
        // TextView, so type must be TextView or a subclass.
        if (type.isInstance(view) && (text == null || text.equals(((TextView) view).getText().toString()))) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the text as a finger would: on the nearest clickable view or list item that holds it. */
    static void tap(View root, String text) {
        View view = find(root, TextView.class, text);
        assertNotNull("no " + text, view);
        // Walks up from the text's view to the first clickable view, or to the view sitting
        // directly in an AdapterView. List rows are handled by their AdapterView rather than by
        // their own click.
        while (!view.isClickable() && !(view.getParent() instanceof AdapterView)) {
            view = (View) view.getParent();
        }
        if (view.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view.getParent();
            // Position and id come from the list itself, so the item listener gets the same
            // arguments a real tap would give it.
            int position = list.getPositionForView(view);
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
        } else {
            // Views outside lists receive a plain performClick. Both paths settle afterwards, so
            // the tap's effects are in place when tap returns.
            view.performClick();
        }
        AppScreens.settle();
    }

    static View latestDialog() {
        // Settling first makes sure a dialog opened by the last action exists before the latest
        // one is read.
        AppScreens.settle();
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** The class of the screen the activity started next, or the action of an intent for another app. */
    static String nextScreen(Activity from) {
        // Each call takes the next started intent, so calls in sequence see starts in order. An
        // intent without a component is implicit, such as the dial intent, and is identified by
        // its action.
        Intent intent = shadowOf(from).getNextStartedActivity();
        return intent.getComponent() == null ? intent.getAction() : intent.getComponent().getClassName();
    }

    static void scrollToEnd(View home) {
        // Scrolling to the last adapter position attaches the rows near the end, which find can
        // only see once they are shown.
        RecyclerView list = ((CustomUltimateRecyclerview) home.findViewById(R.id.index_urc)).mRecyclerView;
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        AppScreens.settle();
    }

    JsonObject serverUser() {
        // Finds the seed user's server record by its token, so tests can check what the app wrote
        // there.
        return serverRule.server.userByToken("token-13800000001");
    }

    static RongIMClient chat() {
        // Connects through ChatHelper first, then returns the client RongIM holds, into which
        // tests insert messages or from which they read history.
        ChatHelper.getInstance().connect();
        return RongIM.getInstance().getRongIMClient();
    }

    // ---- job 1: the main screen

    @Test
    public void bottomBarAndPagesStayInStepAndTheShownPageIsAskedToLoad() {
        signIn();
        MainActivity main = main();
        // Opening main as a signed-in user loads the user's two server addresses into
        // ApiUrls.addressList.
        assertEquals(2, ApiUrls.addressList.size());
        // the default address moves on the server; the mine page asks again when it is shown (LoadEvent 3)
        serverRule.server.table("addresses").get(0).getAsJsonObject().addProperty("is_default", "0");
        serverRule.server.table("addresses").get(1).getAsJsonObject().addProperty("is_default", "1");

        selectTab(main, R.id.main_bottombar_mine_rb);

        ViewPager pager = (ViewPager) main.findViewById(R.id.main_viewpager);
        // Page 3 is the mine tab. Its address must be the one now marked default, which proves the
        // page asked again when shown.
        assertEquals(3, pager.getCurrentItem());
        assertEquals("浙江省杭州市滨江区江南大道 200 号", text(page(main, MineFragment.class).getView(), R.id.mine_class_address));
        // Paging in the other direction must move the bar too: page 1 checks the footprint button.
        pager.setCurrentItem(1);
        AppScreens.settle();
        RadioGroup bar = (RadioGroup) main.findViewById(R.id.main_bottom_bar_layout);
        assertEquals(R.id.main_bottombar_footprint_rb, bar.getCheckedRadioButtonId());
    }

    @Test
    public void withoutUserTheSessionHasNoTokenUntilAUserSignsIn() {
        // A token is set in the session while no user is stored. Built URLs must then carry no
        // access_token, no addresses load, and mine shows 未登录.
        ApiUrls.initSession("1.0", "token-13800000001");
        MainActivity main = main();
        selectTab(main, R.id.main_bottombar_mine_rb);
        assertFalse(ApiUrls.buildUrl("user/addresslist").contains("access_token"));
        assertNull(ApiUrls.addressList);
        assertTrue(AppScreens.texts(main).contains("未登录"));

        signIn();
        // The session token is emptied before the login event, yet addresses must still load. So
        // the request cannot depend on initSession's token, and hasPendingUpdate must be set after
        // the event.
        ApiUrls.initSession("1.0", "");
        EventBus.getDefault().post(new UserLoginEvent());
        AppScreens.settle();
        assertEquals(2, ApiUrls.addressList.size());
        assertTrue(MainActivity.hasPendingUpdate);
    }

    @Test
    public void messageDotShowsForAnUnansweredConversationAndFollowsItsEvent() {
        signIn();
        // An incoming message with no reply is stored before start, so the splash-to-main path
        // must find it and show the dot.
        chat().insertMessage(Conversation.ConversationType.PRIVATE, FRIEND, FRIEND, TextMessage.obtain("在吗"));
        MainActivity main = startApp();
        View dot = main.findViewById(R.id.main_message_point);
        assertEquals(View.VISIBLE, dot.getVisibility());

        EventBus.getDefault().post(new MessagePointEvent());
        // The assertion runs with no settle, so the event must hide the dot (INVISIBLE, not GONE)
        // while still on the posting thread.
        assertEquals(View.INVISIBLE, dot.getVisibility());
    }

    @Test
    public void backTwiceQuits() {
        MainActivity main = main();
        // The first back press only warns by toast. The second, made straight after it, finishes
        // main.
        main.onBackPressed();
        assertEquals("再点一次，退出应用", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void footPrintRefreshEventShowsTheFootprintTab() {
        signIn();
        MainActivity main = main();
        EventBus.getDefault().post(new FootPrintRefreshEvent("0"));
        AppScreens.settle();
        // The event switches the pager to page 1 and checks the footprint button to match.
        assertEquals(1, ((ViewPager) main.findViewById(R.id.main_viewpager)).getCurrentItem());
        RadioGroup bar = (RadioGroup) main.findViewById(R.id.main_bottom_bar_layout);
        assertEquals(R.id.main_bottombar_footprint_rb, bar.getCheckedRadioButtonId());
    }

    @Test
    public void newerVersionIsOfferedSoonAfterStartAndSearchOpens() {
        // Raising the first version row makes the server offer 9.9. Two seconds after main starts,
        // the update dialog must name it.
        serverRule.server.table("versions").get(0).getAsJsonObject().addProperty("update_version", "9.9");
        MainActivity main = main();
        AppScreens.wait(Duration.ofSeconds(2));
        assertNotNull(find(latestDialog(), TextView.class, "发现新版本 9.9"));

        tap(main.getWindow().getDecorView(), "搜索");
        // The main screen's 搜索 text opens the results screen directly.
        assertEquals(SearchListActivity.class.getName(), nextScreen(main));
    }

    // ---- job 2: the home tab

    @Test
    public void homeShowsTheStartCitysRowsFromTheServerAndCachesThem() {
        signIn();
        // Renaming a category on the server proves the row comes from the server. With no saved
        // city, the start city is 杭州, so the cache key ends in 330100.
        serverRule.server.table("categories").get(0).getAsJsonObject().addProperty("title", "阴瑜伽");
        MainActivity main = startApp();

        View home = page(main, IndexFragmentCached.class).getView();
        assertEquals("杭州", text(home, R.id.index_city_tv));
        assertNotNull(find(home, TextView.class, "阴瑜伽"));
        assertTrue(CacheManager.getInstance(main).getString("ptlist/bannerandcategory330100").contains("阴瑜伽"));
    }

    @Test
    public void homeShowsMoreBannersThatCarryNoContent() {
        signIn();
        // With content removed from every banner, home must still render the more-banners section
        // at the list's end, headed 健身.
        for (JsonElement banner : serverRule.server.table("banners")) {
            banner.getAsJsonObject().remove("content");
        }
        View home = page(main(), IndexFragmentCached.class).getView();
        scrollToEnd(home);
        assertEquals("健身", text(home, R.id.index_more_header_b_title));
    }

    @Test
    public void homeOfASavedCityShowsThatCitysRows() {
        signInWithCity("310100_上海");
        MainActivity main = main();

        View home = page(main, IndexFragmentCached.class).getView();
        assertEquals("上海", text(home, R.id.index_city_tv));
        scrollToEnd(home);
        assertNotNull(find(home, TextView.class, "成人游泳"));
        // A saved city of 310100_上海 picks both the rows shown and the cache key, ptlist/morebanner
        // plus the id.
        assertTrue(CacheManager.getInstance(main).getString("ptlist/morebanner310100").contains("成人游泳"));
    }

    @Test
    public void aLocatedCityOtherThanTheSavedOneIsOfferedAndAdopted() {
        signInWithCity("310100_上海");
        MainActivity main = main();
        AMapLocation fix = new AMapLocation("gps");
        // A fix with error code 0 and ad code 330106 differs from the saved 上海, so a dialog offers
        // to switch. Tapping 切换 must store 330100_杭州 and set city id 330100.
        fix.setErrorCode(0);
        fix.setAdCode("330106");
        KApplication.getInstance().onLocationChanged(fix);

        tap(latestDialog(), "切换");
        View home = page(main, IndexFragmentCached.class).getView();
        assertEquals("杭州", text(home, R.id.index_city_tv));
        assertEquals("330100_杭州", KApplication.getInstance().getCurrentUserInfo().getCity());
        assertEquals("330100", ApiUrls.getCityId());
    }

    @Test
    public void homeShowsTheCacheFirstAndKeepsItWhenTheServerFails() {
        ApiUrls.setCityId("330100");
        CacheManager cache = CacheManager.getInstance(KApplication.getInstance());
        // The city id is set by hand and both cache entries are written before the server stops,
        // so every request fails. Home must render the cached title, and the failure must leave
        // the cache entry intact.
        cache.putString("ptlist/bannerandcategory330100", "{\"error\":\"0\",\"data\":{\"banner\":{\"cat\":[{\"title\":\"上次的类目\"}]}}}");
        cache.putString("ptlist/morebanner330100", "{\"error\":\"0\",\"data\":{\"b\":[]}}");
        serverRule.server.stop();

        MainActivity main = main();
        assertNotNull(find(page(main, IndexFragmentCached.class).getView(), TextView.class, "上次的类目"));
        assertTrue(cache.getString("ptlist/bannerandcategory330100").contains("上次的类目"));
    }

    @Test
    public void pullToRefreshBringsTheServersChanges() {
        signIn();
        MainActivity main = main();
        // A deep copy keeps the new row's title change off the first category.
        JsonObject climbing = serverRule.server.table("categories").get(0).getAsJsonObject().deepCopy();
        climbing.addProperty("title", "攀岩");
        serverRule.server.table("categories").add(climbing);

        View home = page(main, IndexFragmentCached.class).getView();
        ((CustomUltimateRecyclerview) home.findViewById(R.id.index_urc)).mPtrFrameLayout.autoRefresh();
        AppScreens.wait(Duration.ofSeconds(2));
        assertNotNull(find(home, TextView.class, "攀岩"));
    }

    @Test
    public void homeTapsOpenWhatTheyName() {
        signIn();
        MainActivity main = main();
        View home = page(main, IndexFragmentCached.class).getView();

        tap(home, "舞蹈");
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(CategoryActivity.class.getName(), intent.getComponent().getClassName());
        // The category screen receives the category id as a string extra under cid.
        assertEquals("3", intent.getStringExtra("cid"));
        scrollToEnd(home);
        tap(home, "力量训练");
        // Rows near the end pass their title as tempKeyword to the screen they start.
        assertEquals("力量训练", shadowOf(main).getNextStartedActivity().getStringExtra("tempKeyword"));
        home.findViewById(R.id.index_city_tv).performClick();
        assertEquals(CitySelectedActivity.class.getName(), nextScreen(main));
        home.findViewById(R.id.search_list_keyword_tv).performClick();
        assertEquals(SearchMainActivity.class.getName(), nextScreen(main));
    }

    // ---- job 3: the mine tab

    @Test
    public void mineShowsTheUserAndEachRowOpensItsScreen() {
        signIn();
        MainActivity main = main();
        selectTab(main, R.id.main_bottombar_mine_rb);
        View mine = page(main, MineFragment.class).getView();
        assertNotNull(find(mine, TextView.class, "雪友0001"));
        assertNotNull(find(mine, TextView.class, "浙江省杭州市西湖区文三路 100 号"));

        int[] rows = {R.id.mine_myorder, R.id.mine_mycourse, R.id.mine_discount, R.id.mine_reward_layout,
                R.id.mine_aboutus_layout, R.id.mine_person_layout, R.id.mine_address_layout, R.id.mine_refund_layout,
                R.id.mine_teacher_apply_layout, R.id.mine_contactus_layout};
        Class<?>[] screens = {MyOrderActivity.class, MyScheduleActivity.class, DiscountDetailActivity.class,
                InviteActivity.class, AboutUsActivity.class, PersonalSettingActivity.class, AddressManageActivity.class,
                RefundActivity.class, SuperWebViewActivity.class};
        // rows and screens pair by index. The tenth row, contact us, has no screen entry, so it
        // must start an implicit dial intent, which nextScreen reports by its action.
        for (int i = 0; i < rows.length; i++) {
            mine.findViewById(rows[i]).performClick();
            assertEquals(i < screens.length ? screens[i].getName() : Intent.ACTION_DIAL, nextScreen(main));
        }
    }

    @Test
    public void signedOutMineAsksForNoAddresses() {
        signIn();
        MainActivity main = main();
        // The flag is set after main has loaded. When mine is shown it must not fetch addresses
        // again, so the server's changed address never appears.
        MainActivity.isLoggedOutFlag = true;
        serverRule.server.table("addresses").get(0).getAsJsonObject().addProperty("address", "新地址");
        selectTab(main, R.id.main_bottombar_mine_rb);
        assertNull(find(page(main, MineFragment.class).getView(), TextView.class, "新地址"));
    }

    // ---- job 4: the messages tab

    @Test
    public void messagesTabListsConversationsAndOpensOne() {
        signIn();
        // The friend's name is stored so the conversation row can show it. The row's text joins
        // name and last message with a newline, and tap matches that exactly.
        ChatHelper.saveUser(FRIEND, "雪友0002", "", "");
        chat().insertMessage(Conversation.ConversationType.PRIVATE, FRIEND, FRIEND, TextMessage.obtain("周六上课吗"));
        MainActivity main = main();
        selectTab(main, R.id.main_bottombar_message_rb);
        View messages = page(main, MessageFragment.class).getView();

        tap(messages, "雪友0002\n周六上课吗");
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The intent is resolved through the package manager because it may be implicit. It must
        // land on ConversationActivity, which is then launched with it.
        String screen = main.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        assertEquals(ConversationActivity.class.getName(), screen);
        ConversationActivity chat = AppScreens.launch(ConversationActivity.class, intent);
        assertTrue(AppScreens.texts(chat).contains("与 雪友0002 的聊天"));
    }

    @Test
    public void messagesTabStripSwitchesToFriends() {
        signIn();
        MainActivity main = main();
        selectTab(main, R.id.main_bottombar_message_rb);
        View messages = page(main, MessageFragment.class).getView();
        tap(messages, "好友");
        AppScreens.settle();
        // The 好友 strip entry moves the inner message pager to page 1.
        assertEquals(1, ((ViewPager) messages.findViewById(R.id.message_viewpager)).getCurrentItem());
    }

    // ---- job 5: chat

    @Test
    public void chatWithAFriendSendsAMessageKeptInMemory() {
        signIn();
        ChatHelper.saveUser(FRIEND, "雪友0002", "", "");
        RongIMClient client = chat();
        // A friendID extra opens a private chat, titled with the name stored through saveUser.
        ConversationActivity chat = AppScreens.launch(ConversationActivity.class, new Intent().putExtra("friendID", FRIEND));
        assertTrue(AppScreens.texts(chat).contains("与 雪友0002 的聊天"));

        View root = chat.getWindow().getDecorView();
        // The first shown EditText is the message input.
        find(root, EditText.class, null).setText("周六见");
        tap(root, "发送");
        List<Message> history = client.getHistoryMessages(Conversation.ConversationType.PRIVATE, FRIEND);
        // The sent text must be the last message in the client's history for FRIEND, and the
        // screen shows it after the sender's name.
        assertEquals("周六见", history.get(history.size() - 1).getContent().toString());
        assertTrue(AppScreens.texts(chat).contains("雪友0001: 周六见"));
    }

    @Test
    public void groupChatByUriIsTitledWithTheGroup() {
        signIn();
        chat();
        GroupChatItem group = new GroupChatItem();
        group.chat_gid = "g-0001";
        group.chat_gname = "晨间瑜伽";
        ChatHelper.addGroupChat(group);
        // Opened by a rong URI naming the group type and a targetId. The title comes from the
        // group registered with addGroupChat.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("rong://com.brinedex.appdroid/conversation/group?targetId=g-0001"));
        ConversationActivity chat = AppScreens.launch(ConversationActivity.class, intent);
        assertTrue(AppScreens.texts(chat).contains("晨间瑜伽"));
    }

    @Test
    public void pushLaunchWithoutUserGoesToTheSplash() {
        // A push URI with no signed-in user must send the app to the splash and finish the chat
        // screen.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("rong://com.brinedex.appdroid/conversation/private?targetId=" + FRIEND + "&push=true"));
        ConversationActivity chat = AppScreens.launch(ConversationActivity.class, intent);
        assertEquals(SplashActivity.class.getName(), nextScreen(chat));
        assertTrue(chat.isFinishing());
    }

    // ---- job 6: personal settings

    static PersonalSettingActivity settings() {
        // Every settings test signs in first, so the screen has a user to show.
        signIn();
        return AppScreens.launch(PersonalSettingActivity.class, new Intent());
    }

    /** Renames in the dialog; a null name leaves the field as the dialog fills it. */
    static void rename(PersonalSettingActivity settings, String name) {
        settings.findViewById(R.id.personal_setting_nick_layout).performClick();
        View dialog = latestDialog();
        // The dialog prefills the field; null leaves that text as is.
        if (name != null) {
            ((com.rey.material.widget.EditText) dialog.findViewById(R.id.dialog_et)).setText(name);
        }
        tap(dialog, "确定");
    }

    @Test
    public void settingsShowTheProfileAndRenameChangesServerAndScreen() {
        PersonalSettingActivity settings = settings();
        // The settings screen shows the name, phone number and a 0.00元 amount.
        assertTrue(AppScreens.texts(settings).containsAll(Arrays.asList("雪友0001", "13800000001", "0.00元")));

        rename(settings, "晨跑的人");

        // A rename must reach the server's username, the screen and the stored user record.
        assertEquals("晨跑的人", serverUser().get("username").getAsString());
        assertEquals("晨跑的人", text(settings.getWindow().getDecorView(), R.id.personal_setting_nickname));
        assertEquals("晨跑的人", KApplication.getInstance().getCurrentUserInfo().getNickname());
    }

    @Test
    public void renameRefusalsChangeNothing() {
        PersonalSettingActivity settings = settings();
        // Confirming the unchanged prefilled name and then a single space each give their own
        // toast, and neither reaches the server or the screen.
        rename(settings, null);
        assertEquals("看来这个昵称挺好的，无须修改", ShadowToast.getTextOfLatestToast());
        rename(settings, " ");
        assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
        assertEquals("雪友0001", serverUser().get("username").getAsString());
        assertEquals("雪友0001", text(settings.getWindow().getDecorView(), R.id.personal_setting_nickname));
    }

    @Test
    public void myQrCodeShowsAndIsFreedOnExit() {
        PersonalSettingActivity settings = settings();
        settings.findViewById(R.id.personal_setting_rqcode).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The QR bitmap is taken from the dialog's ImageView and kept, so after the dialog closes
        // the test can check it was recycled.
        Bitmap code = ((BitmapDrawable) ((ImageView) dialog.findViewById(R.id.dialog_qrcode_iv)).getDrawable()).getBitmap();
        assertTrue(dialog.isShowing() && code.getWidth() > 0);

        dialog.findViewById(R.id.dialog_rq_exit).performClick();
        AppScreens.settle();
        assertFalse(dialog.isShowing());
        assertTrue(code.isRecycled());
    }

    @Test
    public void cameraAvatarIsCompressedAndUploaded() throws Exception {
        PersonalSettingActivity settings = settings();
        settings.findViewById(R.id.personal_setting_head_layout).performClick();
        tap(latestDialog(), "拍照");
        Intent camera = shadowOf(settings).getNextStartedActivityForResult().intent;
        // The camera intent carries its output file in EXTRA_OUTPUT. Standing in for the camera
        // app, the test writes a 640x480 JPEG there.
        Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream out = new FileOutputStream(new File(photo.getPath()))) {
            Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }

        // RESULT_OK with null data is how a camera that saved to EXTRA_OUTPUT answers.
        shadowOf(settings).receiveResult(camera, Activity.RESULT_OK, null);
        AppScreens.wait(Duration.ofSeconds(1));

        String avatar = serverUser().get("img_dl").getAsString();
        // The server stores the upload as avatar/USER/digits.jpg, and the stored user's avatar
        // must equal that path exactly.
        assertTrue(avatar, avatar.matches(".*/avatar/" + USER + "/\\d+\\.jpg"));
        assertEquals(avatar, KApplication.getInstance().getCurrentUserInfo().getAvatar());
    }

    @Test
    public void cameraThatLeftNoPictureEndsTheLoadingWithAMessage() {
        PersonalSettingActivity settings = settings();
        settings.findViewById(R.id.personal_setting_head_layout).performClick();
        tap(latestDialog(), "拍照");
        Intent camera = shadowOf(settings).getNextStartedActivityForResult().intent;
        // Deleting the output file leaves the camera result pointing at nothing. Processing must
        // fail with a toast and close the loading dialog.
        new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).delete();

        shadowOf(settings).receiveResult(camera, Activity.RESULT_OK, null);
        AppScreens.wait(Duration.ofSeconds(1));
        assertEquals("图片处理失败", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void galleryPickTheProviderCannotFindChangesNothing() {
        PersonalSettingActivity settings = settings();
        String avatar = serverUser().get("img_dl").getAsString();
        settings.findViewById(R.id.personal_setting_head_layout).performClick();
        tap(latestDialog(), "从相册选择");
        Intent gallery = shadowOf(settings).getNextStartedActivityForResult().intent;

        shadowOf(settings).receiveResult(gallery, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/5")));
        AppScreens.wait(Duration.ofSeconds(1));
        assertEquals(avatar, serverUser().get("img_dl").getAsString());
        assertFalse(settings.isFinishing());
    }

    @Test
    public void logoutOpensTheSignInAsSignedOut() {
        PersonalSettingActivity settings = settings();
        settings.findViewById(R.id.personal_setting_logout).performClick();
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        // The default of -1 makes a missing LoginType extra fail the check, which expects 0.
        assertEquals(0, intent.getIntExtra("LoginType", -1));
        // Logging out also sets the static flag, which later mine page loads read.
        assertTrue(MainActivity.isLoggedOutFlag);
    }

    // ---- job 7: the teacher page

    static TeacherInfoActivity teacher(String id) {
        // Both this file and HomeJobsTest open a teacher this way, by id.
        return AppScreens.launch(TeacherInfoActivity.class, new Intent().putExtra("teacherID", id));
    }

    @Test
    public void teacherPageShowsProfileAndCoursesAndOpensThem() {
        signIn();
        TeacherInfoActivity teacher = teacher(TEACHER);
        List<String> texts = AppScreens.texts(teacher);
        // The page shows a subset of the courses, so 体态调整小班 is absent here. Once loaded, the
        // progress wheel is GONE.
        assertTrue(texts.containsAll(Arrays.asList("林悦", "瑜伽 · 普拉提", "• 瑜伽 •", "实名认证", "教龄", "6年",
                "晨间瑜伽", "普拉提核心", "六年瑜伽教学经验，擅长体态调整。", "关注")));
        assertFalse(texts.contains("体态调整小班"));
        assertEquals(View.GONE, teacher.findViewById(R.id.progress_wheel).getVisibility());

        View root = teacher.getWindow().getDecorView();
        tap(root, "晨间瑜伽");
        assertEquals(CourseDetailActivity.class.getName(), nextScreen(teacher));
        tap(root, "更多");
        Intent more = shadowOf(teacher).getNextStartedActivity();
        // 更多 passes all three courses along, including the one the page leaves out.
        assertEquals(3, more.getParcelableArrayListExtra("courseList").size());
    }

    @Test
    public void followAndUnfollowChangeTheServer() {
        signIn();
        TeacherInfoActivity teacher = teacher(TEACHER);
        View root = teacher.getWindow().getDecorView();
        // Following adds one follows row. Unfollowing asks for confirmation first, then removes
        // that row and restores the 关注 text.
        tap(root, "关注");
        assertEquals(1, serverRule.server.table("follows").size());
        assertNotNull(find(root, TextView.class, "已关注"));

        tap(root, "已关注");
        tap(latestDialog(), "确定");
        assertEquals(0, serverRule.server.table("follows").size());
        assertNotNull(find(root, TextView.class, "关注"));
    }

    @Test
    public void teachersVideoOpensInTheWebView() {
        // The second seeded teacher, the one with a video link.
        TeacherInfoActivity teacher = teacher("7c1e2b3a-5d4f-4e6a-8b9c-0a1b2c3d4e02");
        teacher.findViewById(R.id.teacher_info_video).performClick();
        Intent intent = shadowOf(teacher).getNextStartedActivity();
        assertEquals(KWebViewActivity.class.getName(), intent.getComponent().getClassName());
        // The web view receives the video address under linkUrl.
        assertEquals("http://video.example/teacher_2.mp4", intent.getStringExtra("linkUrl"));
    }

    @Test
    public void unknownTeacherKeepsTheWheel() {
        signIn();
        TeacherInfoActivity teacher = teacher("none");
        // For an id the server does not know, the wheel stays visible and the name view holds no
        // text.
        assertEquals(View.VISIBLE, teacher.findViewById(R.id.progress_wheel).getVisibility());
        assertEquals("", text(teacher.getWindow().getDecorView(), R.id.teacher_detail_name));
    }
}
