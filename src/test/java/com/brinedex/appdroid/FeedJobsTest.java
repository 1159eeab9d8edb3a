/*
 * Exercises the footprint feed, a user's footprint page and the friends tab through real
 * activities, with ServerRule serving JSON rows that tests edit beforehand or read back afterwards
 * through serverRule.server.table. Each test signs in as ME, launches MainActivity or
 * UserFootPrintActivity, waits through AppScreens, and then finds rows by the text they show.
 * rowView and footprintTexts only see the rows the RecyclerView has laid out, which is why the
 * screen is 3000 dp tall. Results are checked on both sides, in the server's rows and in the
 * screen's texts, and navigation is checked through the intents an activity started.
 */
package com.brinedex.appdroid;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brinedex.appdroid.tools.ChatHelper;
import com.brinedex.appdroid.view.ConversationActivity;
import com.brinedex.appdroid.view.FriendAddActivity;
import com.brinedex.appdroid.view.FriendRequestListActivity;
import com.brinedex.appdroid.view.MainActivity;
import com.brinedex.appdroid.view.PublishFootPrintActivity;
import com.brinedex.appdroid.view.TeacherFollowedActivity;
import com.brinedex.appdroid.view.TeacherInfoActivity;
import com.brinedex.appdroid.view.UserFootPrintActivity;
import com.brinedex.appdroid.view.fragments.FootPrintFragment;
import com.brinedex.appdroid.view.fragments.FriendFragment;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.marshalchen.ultimaterecyclerview.CustomUltimateRecyclerview;
import com.marshalchen.ultimaterecyclerview.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import de.greenrobot.event.EventBus;

import static com.brinedex.appdroid.AppScreens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The footprint feed, a user's footprints and the friends tab, run through the real screens and the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h3000dp")
public class FeedJobsTest {
    /**
     * ME is the user id that AppScreens.signIn stores; FRIEND is already a friend of ME in the
     * seed, so the friends tab and chats see them.
     */
    static final String ME = "0f5c2a1e-7b3d-4c8a-9e61-2d4b8f0a1c11";
    static final String FRIEND = "0f5c2a1e-7b3d-4c8a-9e61-2d4b8f0a1c12";

    @Rule
    public ServerRule serverRule = new ServerRule();

    /**
     * Set by openFeed or openFriends and read by the later steps of the same test.
     */
    private MainActivity main;
    private FootPrintFragment feed;

    /**
     * Runs before each test; the next EventBus.getDefault() then builds a new bus.
     */
    @Before
    public void newEventBus() {
        // Screens of earlier tests in this JVM are never destroyed: a fresh bus keeps them from answering events.
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
    }

    /** Signs in, opens main on the footprint tab and lets its first page arrive. */
    private CustomUltimateRecyclerview openFeed() {
        AppScreens.signIn();
        main = AppScreens.launch(MainActivity.class, new Intent());
        main.findViewById(R.id.main_bottombar_footprint_rb).performClick();
        // The last FootPrintFragment found is kept; tab() reads its lists, so this search must
        // come after the tab click has created it.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof FootPrintFragment) {
                feed = (FootPrintFragment) fragment;
            }
        }
        return tab(0);
    }

    /** The list of a feed tab, once its load has run. */
    private CustomUltimateRecyclerview tab(int index) {
        // Waiting first lets a load started just before, by a tap or a refresh, answer and redraw;
        // the index is the tab's position in recyclerViews, with 0 the first.
        AppScreens.wait(Duration.ofSeconds(1));
        List<CustomUltimateRecyclerview> lists = ReflectionHelpers.getField(feed, "recyclerViews");
        return lists.get(index);
    }

    /** Scrolls the list to its last row, which asks for the next page, and lets that arrive. */
    private static String last(List<String> texts) {
        // Throws on an empty list; tests use it for the footer, which is the last text shown.
        return texts.get(texts.size() - 1);
    }

    private CustomUltimateRecyclerview bottom(CustomUltimateRecyclerview list) {
        // Scrolling to the last adapter position lays out the end of the list, which is what asks
        // for the next page; the wait lets that page arrive. Two calls go one page further, as in
        // reachingTheEndOfATabKeepsItsFootprints.
        list.mRecyclerView.scrollToPosition(list.getAdapter().getItemCount() - 1);
        AppScreens.wait(Duration.ofSeconds(1));
        return list;
    }

    /** The first view with the id in the rows from the one showing the text on, or null. */
    static View rowView(CustomUltimateRecyclerview list, String text, int id) {
        RecyclerView rows = list.mRecyclerView;
        // Once a row with the text has been seen, found stays set, so the view may sit in that row
        // or in any row after it; this is how an action button below a footprint's header is
        // reached. Views not VISIBLE are passed over.
        boolean found = false;
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            found |= texts(row).contains(text);
            View view = row.findViewById(id);
            if (found && view != null && view.getVisibility() == View.VISIBLE) {
                return view;
            }
        }
        return null;
    }

    /** The texts of the rows after the footprint's header (found by its content), up to the next footprint. */
    static List<String> footprintTexts(CustomUltimateRecyclerview list, String content) {
        List<String> texts = new ArrayList<>();
        // Each header row resets in to whether it shows the content, so collecting stops at the
        // next footprint's header, and the header's own texts are never included; the like test's
        // five-entry lists come from here.
        boolean in = false;
        for (int i = 0; i < list.mRecyclerView.getChildCount(); i++) {
            View row = list.mRecyclerView.getChildAt(i);
            if (row.findViewById(R.id.footprint_header_name) != null) {
                in = texts(row).contains(content);
            } else if (in) {
                texts.addAll(texts(row));
            }
        }
        return texts;
    }

    private JsonObject footprint(String id) {
        // Tests edit the object returned here and then expect the server to serve the change, as
        // in pullToRefreshShowsWhatChanged; returns null when no row has the id.
        for (JsonElement row : serverRule.server.table("footprints")) {
            if (id.equals(row.getAsJsonObject().get("id").getAsString())) {
                return row.getAsJsonObject();
            }
        }
        return null;
    }

    /** Types the text into the shown reply dialog and sends it. */
    private void reply(String text) {
        // Works on the latest dialog, so a comment or reply tap followed by a settle must come
        // first to open it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.footprint_reply_et)).setText(text);
        dialog.findViewById(R.id.reply_send).performClick();
        AppScreens.wait(Duration.ofSeconds(1));
    }

    /**
     * Confirms the shown rey dialog. Some of these dialogs' button labels are emptied literals, which rey
     * hides, so the positive action is pressed directly.
     */
    private static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(com.rey.material.app.Dialog.ACTION_POSITIVE).performClick();
        AppScreens.wait(Duration.ofSeconds(1));
    }

    @Test
    public void feedShowsBannersHotTagsAndFootprints() {
        CustomUltimateRecyclerview list = openFeed();

        List<String> texts = texts(list);
        // Passing the texts as the message shows the whole screen when an item is missing.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("瑜伽", "游泳", "健身", "西湖边的晨练，空气真好", "雪友0001：好棒")));
    }

    @Test
    public void failedPageOffersToLoadAgain() {
        JsonObject broken = new JsonObject();
        broken.addProperty("id", "f-broken");
        broken.addProperty("uid", FRIEND);
        broken.addProperty("create_time", "2015-01-01 00:00");
        serverRule.server.table("footprints").add(broken); // no images: the server fails on its page
        CustomUltimateRecyclerview list = openFeed();
        // The failed page must leave a load-again row as the list's last text.
        assertEquals("重新加载", last(texts(list)));
    }

    @Test
    public void reachingTheEndOfATabKeepsItsFootprints() {
        CustomUltimateRecyclerview list = bottom(bottom(openFeed())); // page 2, then an empty page 3
        // Back at the top, the first page's footprint must still be there after the empty page has
        // come back.
        list.mRecyclerView.scrollToPosition(0);
        AppScreens.wait(Duration.ofSeconds(1));
        assertTrue(texts(list).contains("西湖边的晨练，空气真好"));
    }

    @Test
    public void pullToRefreshShowsWhatChanged() {
        CustomUltimateRecyclerview list = openFeed();
        // The server row is changed after the first load, so only a real reload can show the new
        // content.
        footprint("f-0001").addProperty("content", "傍晚又去了一次");

        // autoRefresh starts the pull-to-refresh as a drag would; tab(0) then waits for its
        // answer.
        list.mPtrFrameLayout.autoRefresh();
        list = tab(0);

        assertTrue(texts(list).contains("傍晚又去了一次"));
        assertFalse(texts(list).contains("西湖边的晨练，空气真好"));
    }

    @Test
    public void footprintSentWithoutAnImageListShowsOnDiscoverAndLatest() {
        // A JSON null images field, unlike the missing one in failedPageOffersToLoadAgain, must
        // still render.
        footprint("f-0003").add("images", JsonNull.INSTANCE);
        assertTrue(texts(openFeed()).contains("周六的晨间瑜伽小班还有名额"));

        ((ViewPager) feed.getView().findViewById(R.id.footprint_viewpager)).setCurrentItem(4);
        // The pager is moved to page 4 first so its list loads; tab(4) then waits for it.
        assertTrue(texts(tab(4)).contains("周六的晨间瑜伽小班还有名额"));
    }

    @Test
    public void likeAndUnlikeChangeTheCountOnServerAndScreen() {
        CustomUltimateRecyclerview list = openFeed();
        // At the start the signed-in user already likes this footprint, so both the liked state
        // and their name show.
        assertEquals("[瑜伽, 已赞, 评论, 雪友0001, 雪友0001：好棒]", footprintTexts(list, "西湖边的晨练，空气真好").toString());

        rowView(list, "西湖边的晨练，空气真好", R.id.footprint_action_like).performClick();
        list = tab(0);
        // The first tap removes the like: the server's likes array empties and the name leaves the
        // likers.
        assertEquals(0, footprint("f-0001").getAsJsonArray("likes").size());
        assertEquals("[瑜伽, 赞, 评论, 雪友0001：好棒]", footprintTexts(list, "西湖边的晨练，空气真好").toString());

        rowView(list, "西湖边的晨练，空气真好", R.id.footprint_action_like).performClick();
        list = tab(0);
        // The second tap adds it back, with ME as the only liker.
        assertEquals(ME, footprint("f-0001").getAsJsonArray("likes").get(0).getAsString());
        assertEquals("[瑜伽, 已赞, 评论, 雪友0001, 雪友0001：好棒]", footprintTexts(list, "西湖边的晨练，空气真好").toString());
    }

    @Test
    public void commentAndReplyReachServerAndScreen() {
        CustomUltimateRecyclerview list = openFeed();
        rowView(list, "力量训练打卡", R.id.footprint_action_comment).performClick();
        AppScreens.settle();
        // A reply made only of spaces must not reach the server, so the comment count stays 0.
        reply("   ");
        assertEquals(0, footprint("f-0004").getAsJsonArray("comments").size());
        reply("加油哦");
        list = tab(0);
        assertEquals("加油哦", footprint("f-0004").getAsJsonArray("comments").get(0).getAsJsonObject().get("content").getAsString());
        assertTrue(texts(list).contains("雪友0001：加油哦"));

        ((View) rowView(list, "雪友0002：加油", R.id.footprint_message_tv).getParent()).performClick();
        AppScreens.settle();
        // Tapping another user's comment opens the dialog as a reply to them, with their name as
        // the hint, and the new comment's reply_user_id points at FRIEND.
        assertEquals("雪友0002", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.footprint_reply_et)).getHint().toString());
        reply("不客气");
        list = tab(0);
        JsonArray comments = footprint("f-0002").getAsJsonArray("comments");
        assertEquals(FRIEND, comments.get(comments.size() - 1).getAsJsonObject().get("reply_user_id").getAsString());
        assertTrue(texts(list).contains("雪友0001回复雪友0002：不客气"));
    }

    @Test
    public void deletingOwnCommentAndFootprintAsksFirst() {
        CustomUltimateRecyclerview list = openFeed();
        ((View) rowView(list, "雪友0001：好棒", R.id.footprint_message_tv).getParent()).performClick();
        // Tapping the signed-in user's own comment asks to delete it instead of opening a reply.
        AppScreens.settle();
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("确定要删除该条回复么？"));
        confirm();
        list = tab(0);
        assertEquals(0, footprint("f-0001").getAsJsonArray("comments").size());
        assertFalse(texts(list).contains("雪友0001：好棒"));

        rowView(list, "第一次上瑜伽课", R.id.footprint_action_delete).performClick();
        AppScreens.settle();
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("确定要删除该雪印么？"));
        confirm();
        // The row is gone from the server, and the footprint after it still shows.
        assertNull(footprint("f-0002"));
        assertFalse(texts(list).contains("第一次上瑜伽课"));
        assertTrue(texts(list).contains("周六的晨间瑜伽小班还有名额"));
    }

    @Test
    public void publishButtonOpensItsScreen() {
        openFeed();
        feed.getView().findViewById(R.id.footprint_fab).performClick();
        // Only the started intent is checked; the publish screen is not launched.
        assertEquals(PublishFootPrintActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    // A user's footprints

    static final String OTHER = "0f5c2a1e-7b3d-4c8a-9e61-2d4b8f0a1c13";
    /**
     * Neither OTHER nor TEACHER is a friend of ME in the seed; openFriends adds both.
     */
    static final String TEACHER = "7c1e2b3a-5d4f-4e6a-8b9c-0a1b2c3d4e01";

    private UserFootPrintActivity openUser(String id) {
        AppScreens.signIn();
        // The page is chosen by the userID extra, given as the server keys it, dashes kept.
        return AppScreens.launch(UserFootPrintActivity.class, new Intent().putExtra("userID", id));
    }

    private static CustomUltimateRecyclerview userList(Activity user) {
        return (CustomUltimateRecyclerview) user.findViewById(R.id.user_info_recyclerview);
    }

    @Test
    public void authorNameOpensTheirProfileAndPagedFootprints() {
        for (int i = 1; i <= 4; i++) {
            // deepCopy keeps the copies from sharing arrays such as comments with f-0004, and each
            // one gets its own id, content and create_time, so i = 1 gives f-extra-1. These four
            // extra footprints by the same author push that author's page past one load, which is
            // why two bottom() calls are needed to reach its end.
            JsonObject row = footprint("f-0004").deepCopy();
            row.addProperty("id", "f-extra-" + i);
            row.addProperty("content", "打卡第" + i + "天");
            row.addProperty("create_time", "2015-12-0" + i + " 08:00");
            serverRule.server.table("footprints").add(row);
        }
        CustomUltimateRecyclerview list = openFeed();
        // Tapping the author's name starts UserFootPrintActivity; next launches it with the same
        // intent.
        rowView(list, "力量训练打卡", R.id.footprint_header_name).performClick();
        Activity user = AppScreens.next(main);

        assertTrue(user instanceof UserFootPrintActivity);
        List<String> texts = texts(userList(user));
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("雪友0003", "加为好友", "聊天", "力量训练打卡", "游泳课结业")));
        // Page one must show only this author's footprints.
        assertFalse(texts.toString(), texts.contains("老师主页"));
        assertFalse(texts.toString(), texts.contains("西湖边的晨练，空气真好"));
        texts = texts(bottom(bottom(userList(user))));
        assertTrue(texts.toString(), texts.contains("打卡第1天"));
        // After two more pages, the footer's end text is the last one shown.
        assertEquals("全部内容加载完成", last(texts));
    }

    private void askFriendship(Activity user, String reason) {
        // The add-friend tap opens a dialog with a rey EditText for the reason; confirm presses
        // its positive action.
        user.findViewById(R.id.user_top_add_friend).performClick();
        AppScreens.settle();
        ((com.rey.material.widget.EditText) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_et)).setText(reason);
        confirm();
    }

    @Test
    public void friendRequestGoesOutWithItsReason() {
        UserFootPrintActivity user = openUser(OTHER);
        askFriendship(user, "一起健身吧");

        // The seed holds one request, so the new one is at index 1.
        JsonObject request = serverRule.server.table("friendRequests").get(1).getAsJsonObject();
        assertEquals(OTHER, request.get("friend_uid").getAsString());
        assertEquals("一起健身吧", request.get("explain").getAsString());
        assertEquals("好友请求已发送", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void friendRequestRefusalShowsTheServersReason() {
        UserFootPrintActivity user = openUser(ME);
        askFriendship(user, "我");

        // Asking to befriend oneself adds no row, so only the seed's single request remains, and
        // the server's refusal message reaches a toast.
        assertEquals(1, serverRule.server.table("friendRequests").size());
        assertEquals("不能添加自己为好友", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void friendsPageHasNoAddButtonAndOpensAChat() {
        UserFootPrintActivity user = openUser(FRIEND);
        assertFalse(texts(userList(user)).contains("加为好友"));

        user.findViewById(R.id.user_top_chat).performClick();
        Intent chat = shadowOf(user).getNextStartedActivity();
        assertEquals(ConversationActivity.class.getName(), chat.getComponent().getClassName());
        // The chat screen gets the id with its dashes removed, and ChatHelper knows the friend
        // under that form.
        assertEquals(FRIEND.replace("-", ""), chat.getStringExtra("friendID"));
        assertEquals("雪友0002", ChatHelper.getFriend(FRIEND.replace("-", "")).getNickname());
    }

    @Test
    public void teachersPageOpensTheirTeacherPage() {
        UserFootPrintActivity user = openUser(TEACHER);
        assertTrue(texts(userList(user)).contains("林悦"));

        user.findViewById(R.id.user_top_teacher).performClick();
        Intent intent = shadowOf(user).getNextStartedActivity();
        assertEquals(TeacherInfoActivity.class.getName(), intent.getComponent().getClassName());
        // Unlike friendID, teacherID keeps the dashes.
        assertEquals(TEACHER, intent.getStringExtra("teacherID"));
    }

    @Test
    public void userPageLikesRepliesAndDeletesOwnComment() {
        UserFootPrintActivity user = openUser(ME);
        CustomUltimateRecyclerview list = userList(user);

        rowView(list, "第一次上瑜伽课", R.id.footprint_action_like).performClick();
        AppScreens.wait(Duration.ofSeconds(1));
        assertEquals(ME, footprint("f-0002").getAsJsonArray("likes").get(0).getAsString());
        assertTrue(footprintTexts(list, "第一次上瑜伽课").contains("雪友0001"));

        ((View) rowView(list, "雪友0002：加油", R.id.footprint_message_tv).getParent()).performClick();
        AppScreens.settle();
        reply("一起练");
        JsonArray comments = footprint("f-0002").getAsJsonArray("comments");
        // f-0002 starts with two comments, so the reply lands at index 2, and deleting the user's
        // earlier reply brings the count back to 2.
        assertEquals(FRIEND, comments.get(2).getAsJsonObject().get("reply_user_id").getAsString());
        assertTrue(footprintTexts(list, "第一次上瑜伽课").contains("雪友0001回复雪友0002：一起练"));

        ((View) rowView(list, "雪友0001回复雪友0002：谢谢", R.id.footprint_message_tv).getParent()).performClick();
        AppScreens.settle();
        confirm();
        assertEquals(2, footprint("f-0002").getAsJsonArray("comments").size());
        assertFalse(footprintTexts(list, "第一次上瑜伽课").contains("雪友0001回复雪友0002：谢谢"));
    }

    // The friends tab

    private FriendFragment friends;

    private CustomUltimateRecyclerview openFriends() {
        return openFriends(true);
    }

    /** Signs in (with friends beside the seed's one: a starred teacher and a user) and opens the friends tab. */
    private CustomUltimateRecyclerview openFriends(boolean more) {
        // The rows go in before signIn and launch, so the list's first load already has them.
        if (more) {
            addFriend(OTHER, "no");
            addFriend(TEACHER, "yes");
        }
        AppScreens.signIn();
        main = AppScreens.launch(MainActivity.class, new Intent());
        main.findViewById(R.id.main_bottombar_footprint_rb).performClick(); // the message page beside it is made too
        AppScreens.settle();
        // The friends list lives in a child fragment of one of the main pages, so each page's
        // child fragments are searched, and the last FriendFragment found is kept.
        for (Fragment page : main.getSupportFragmentManager().getFragments()) {
            for (Fragment fragment : page.getChildFragmentManager().getFragments()) {
                if (fragment instanceof FriendFragment) {
                    friends = (FriendFragment) fragment;
                }
            }
        }
        AppScreens.wait(Duration.ofSeconds(1));
        return (CustomUltimateRecyclerview) friends.getView().findViewById(R.id.friend_urc);
    }

    private void addFriend(String uid, String star) {
        // Only the signed-in user's side of the friendship is added; is_star "yes" puts TEACHER
        // under the starred section that friendsAreListedSortedUnderSections expects.
        JsonObject row = new JsonObject();
        row.addProperty("user_id", ME);
        row.addProperty("friend_uid", uid);
        row.addProperty("remark", "");
        row.addProperty("is_star", star);
        serverRule.server.table("friends").add(row);
    }

    /** Taps the friend's row and picks the item of the sheet that opens. */
    private void operate(CustomUltimateRecyclerview list, String name, int item) {
        ((View) rowView(list, name, R.id.friend_item_name).getParent().getParent()).performClick();
        // The tap on the row's grandparent opens the bottom sheet, and pickFromSheet then clicks
        // the item with this id.
        AppScreens.pickFromSheet(item);
    }

    /** Each friend's name after the section header the list draws above them. */
    private static List<String> sectionsAndNames(CustomUltimateRecyclerview list) {
        StickyRecyclerHeadersDecoration sections = null;
        // The last sticky-header decoration on the list is used; each laid-out row with a name is
        // paired with the header the decoration gives for its adapter position, giving entries of
        // the form section, space, name.
        for (int i = 0; i < list.mRecyclerView.getItemDecorationCount(); i++) {
            if (list.mRecyclerView.getItemDecorationAt(i) instanceof StickyRecyclerHeadersDecoration) {
                sections = (StickyRecyclerHeadersDecoration) list.mRecyclerView.getItemDecorationAt(i);
            }
        }
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.mRecyclerView.getChildCount(); i++) {
            View row = list.mRecyclerView.getChildAt(i);
            TextView name = (TextView) row.findViewById(R.id.friend_item_name);
            if (name != null) {
                View header = sections.getHeaderView(list.mRecyclerView, list.mRecyclerView.getChildAdapterPosition(row));
                texts.add(((TextView) header.findViewById(R.id.friend_section_tv)).getText() + " " + name.getText());
            }
        }
        return texts;
    }

    @Test
    public void friendsAreListedSortedUnderSections() {
        CustomUltimateRecyclerview list = openFriends();

        // TEACHER, starred, comes first in its own section, then the two unstarred friends; the
        // empty-state header stays gone.
        assertEquals("[星标朋友 林悦, 我的朋友 雪友0002, 我的朋友 雪友0003]", sectionsAndNames(list).toString());
        assertEquals(View.GONE, list.findViewById(R.id.friend_header_empty).getVisibility());
    }

    @Test
    public void aPullWhileTheListLoadsSpinsTillItsAnswerAndListsEachFriendOnce() throws InterruptedException {
        addFriend(OTHER, "no");
        addFriend(TEACHER, "yes");
        AppScreens.signIn();
        main = AppScreens.launch(MainActivity.class, new Intent());
        CustomUltimateRecyclerview list = null;
        synchronized (serverRule.server) { // the server answers once the lock is let go
            main.findViewById(R.id.main_bottombar_footprint_rb).performClick();
            // Frames are run with runFrame rather than settle, because settle would keep waiting
            // on the held requests until its ten-second limit.
            for (int frame = 0; frame < 10; frame++) {
                AppScreens.runFrame(); // the friends tab is made and asks for its list
            }
            for (Fragment page : main.getSupportFragmentManager().getFragments()) {
                for (Fragment fragment : page.getChildFragmentManager().getFragments()) {
                    if (fragment instanceof FriendFragment) {
                        list = (CustomUltimateRecyclerview) fragment.getView().findViewById(R.id.friend_urc);
                    }
                }
            }
            // A pull started while the first load is still held must keep spinning; 60 frames are
            // nearly a second of clock.
            list.mPtrFrameLayout.autoRefresh();
            for (int frame = 0; frame < 60; frame++) {
                AppScreens.runFrame();
            }
            assertTrue(list.mPtrFrameLayout.isRefreshing());
        }
        Thread.sleep(1000); // both answers wait on the main looper
        // Two answers arrive, one for the first load and one for the pull; the list must end with
        // each friend listed once and the spinner stopped.
        AppScreens.wait(Duration.ofSeconds(1));

        assertFalse(list.mPtrFrameLayout.isRefreshing());
        assertEquals("[星标朋友 林悦, 我的朋友 雪友0002, 我的朋友 雪友0003]", sectionsAndNames(list).toString());
    }

    @Test
    public void remarkIsSavedAndShown() {
        CustomUltimateRecyclerview list = openFriends();
        operate(list, "雪友0003", R.id.friend_set_remark);
        ((com.rey.material.widget.EditText) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_et)).setText("健身搭子");
        confirm();

        // The seed has two friends rows and OTHER's was added next, so index 2 is the renamed one;
        // the new remark replaces the name in the list.
        assertEquals("健身搭子", serverRule.server.table("friends").get(2).getAsJsonObject().get("remark").getAsString());
        assertEquals("[星标朋友 林悦, 我的朋友 雪友0002, 我的朋友 健身搭子]", sectionsAndNames(list).toString());
    }

    @Test
    public void deletedFriendLeavesServerAndList() {
        CustomUltimateRecyclerview list = openFriends();
        // Deleting opens a confirmation dialog first; nothing is removed until it is confirmed.
        operate(list, "雪友0002", R.id.friend_delete);
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("确定要解除对方好友关系么？"));
        confirm();

        assertEquals(2, serverRule.server.table("friends").size()); // both sides' rows are gone
        assertEquals("[星标朋友 林悦, 我的朋友 雪友0003]", sectionsAndNames(list).toString());
    }

    @Test
    public void friendlessListShowsItsEmptyState() {
        // With the seed's first friends row dropped and no extras added, the list has no friends
        // and shows its empty-state header.
        serverRule.server.table("friends").remove(0);
        CustomUltimateRecyclerview list = openFriends(false);

        assertEquals(View.VISIBLE, list.findViewById(R.id.friend_header_empty).getVisibility());
    }

    @Test
    public void friendOpensTheirFootprintsOrAChat() {
        CustomUltimateRecyclerview list = openFriends();
        // The avatar opens the friend's footprints with the dashed id, while the chat chosen from
        // the sheet gets the id without dashes.
        rowView(list, "雪友0002", R.id.friend_item_avatar).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(UserFootPrintActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(FRIEND, intent.getStringExtra("userID"));

        operate(list, "雪友0002", R.id.friend_chat);
        intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ConversationActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(FRIEND.replace("-", ""), intent.getStringExtra("friendID"));
        // The conversation screen is launched from the same intent to check that its title names
        // the friend.
        assertTrue(AppScreens.texts(AppScreens.launch(ConversationActivity.class, intent)).contains("与 雪友0002 的聊天"));
    }

    @Test
    public void headerEntriesOpenTheirScreens() {
        CustomUltimateRecyclerview list = openFriends();
        int[] entries = {R.id.friend_header_add_friend, R.id.friend_header_request, R.id.friend_header_followed};
        Class<?>[] screens = {FriendAddActivity.class, FriendRequestListActivity.class, TeacherFollowedActivity.class};
        for (int i = 0; i < entries.length; i++) {
            // Each click's intent is taken off the record before the next click, so every
            // assertion sees its own screen.
            list.findViewById(entries[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
