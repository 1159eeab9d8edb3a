/*
 * Drives the friend screens under Robolectric against a fake server whose tables the tests seed
 * and read back. The screens covered are user search with friend requests, QR codes shown and
 * scanned through a faked camera frame, picking a friend to invite, accepting or ignoring
 * requests, and chat screens opened from deep links. Each test resets the EventBus singleton and
 * signs in, launches a screen through AppScreens and waits for its requests. It then asserts on
 * shown texts, toasts, started intents or server rows. Paging is checked by scrolling a list to
 * its end twice so that later pages load.
 */
package com.brinedex.appdroid;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.brinedex.appdroid.third.zxing.utils.QRCodeUtils;
import com.brinedex.appdroid.tools.ChatHelper;
import com.brinedex.appdroid.view.ConversationActivity;
import com.brinedex.appdroid.view.FriendAddActivity;
import com.brinedex.appdroid.view.FriendListActivity;
import com.brinedex.appdroid.view.FriendRequestListActivity;
import com.brinedex.appdroid.view.QrScanActivityBase;
import com.brinedex.appdroid.view.SubConversationActivity;
import com.brinedex.appdroid.view.UserFootPrintActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.marshalchen.ultimaterecyclerview.CustomUltimateRecyclerview;
import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import de.greenrobot.event.EventBus;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.message.TextMessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Adding a friend (search, QR codes), picking a friend, friend requests and the sub-conversation list. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h3000dp")
public class FriendJobsTest {
    /**
     * Shared with FeedJobsTest so that both files name the signed-in user and the seeded friend
     * the same way.
     */
    static final String ME = FeedJobsTest.ME;
    static final String FRIEND = FeedJobsTest.FRIEND;
    /**
     * The user shown as 雪友0003: a request sent to that row carries this id as friend_uid, and
     * agreeing to that row opens a chat with this id.
     */
    static final String ASKER = "0f5c2a1e-7b3d-4c8a-9e61-2d4b8f0a1c13";

    @Rule
    public ServerRule serverRule = new ServerRule();

    @Before
    public void signIn() {
        // Clearing the library's lazily built default instance gives each test a fresh EventBus,
        // so subscribers left registered by an earlier test's activities receive no events.
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        AppScreens.signIn();
    }

    private static CustomUltimateRecyclerview list(Activity activity, int id) {
        return (CustomUltimateRecyclerview) activity.findViewById(id);
    }

    private static CustomUltimateRecyclerview bottom(CustomUltimateRecyclerview list) {
        // Scrolling to the last item, the load-more footer, makes the list ask for its next page;
        // the one-second wait lets that page arrive, so calling this twice loads two further
        // pages.
        list.mRecyclerView.scrollToPosition(list.getAdapter().getItemCount() - 1);
        AppScreens.wait(Duration.ofSeconds(1));
        return list;
    }

    private void addUser(String id, String name) {
        JsonObject row = new JsonObject();
        row.addProperty("user_id", id);
        row.addProperty("username", name);
        row.addProperty("img_dl", "");
        // Appended to the fake server's users table, so the next search can find the new row; an
        // empty img_dl leaves the row without a picture.
        serverRule.server.table("users").add(row);
    }

    // Add a friend, opened from the friends tab's header entry

    private static FriendAddActivity openAdd() {
        return AppScreens.launch(FriendAddActivity.class, new Intent().putExtra("fragmentId", 12));
    }

    /**
     * Sets the keyword and clicks search on a freshly opened screen, then waits one second so the
     * first page of results, or the refusal toast, is in place before the caller asserts.
     */
    private static FriendAddActivity search(String keyword) {
        FriendAddActivity add = openAdd();
        ((EditText) add.findViewById(R.id.friend_search_et)).setText(keyword);
        add.findViewById(R.id.friend_add_search).performClick();
        AppScreens.wait(Duration.ofSeconds(1));
        return add;
    }

    @Test
    public void searchShowsFoundUsersPageByPageToTheEnd() {
        // Six more users, 雪友0004 to 雪友0009, on top of the seeded ones, so the results need more
        // than one page and the footer's end text only appears after scrolling.
        for (int i = 4; i <= 9; i++) {
            addUser("u-000" + i, "雪友000" + i);
        }
        FriendAddActivity add = search("雪友");
        CustomUltimateRecyclerview list = list(add, R.id.friend_search_urc);
        List<String> texts = AppScreens.texts(bottom(bottom(list)));

        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("雪友0002", "雪友0003", "雪友0004", "雪友0009")));
        assertFalse(texts.contains("雪友0001")); // oneself
        // The last text is the footer, which reads the no-more-users text only once the server has
        // returned its final page.
        assertEquals("没有更多的用户了", texts.get(texts.size() - 1));

        ((EditText) add.findViewById(R.id.friend_search_et)).setText("林");
        add.findViewById(R.id.friend_add_search).performClick(); // a new search starts again at its first page
        AppScreens.wait(Duration.ofSeconds(1));
        texts = AppScreens.texts(list);
        assertTrue(texts.toString(), texts.contains("林悦"));
        // The old results are gone, so a new keyword replaces the list rather than appending to
        // it.
        assertFalse(texts.contains("雪友0002"));
    }

    @Test
    public void emptyKeywordIsRefused() {
        FriendAddActivity add = search("");

        assertEquals("关键字不能为空", ShadowToast.getTextOfLatestToast());
        // The refused search leaves the adapter with no data items; the footer is not counted by
        // getAdapterItemCount.
        assertEquals(0, ((UltimateViewAdapter<?>) list(add, R.id.friend_search_urc).getAdapter()).getAdapterItemCount());
    }

    @Test
    public void addDialogSendsTheRequestWithItsReason() {
        FriendAddActivity add = search("雪友0003");
        FeedJobsTest.rowView(list(add, R.id.friend_search_urc), "雪友0003", R.id.friend_search_add).performClick();
        AppScreens.settle();
        ((com.rey.material.widget.EditText) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_et)).setText("一起练瑜伽");
        ShadowDialog.getLatestDialog().findViewById(com.rey.material.app.Dialog.ACTION_POSITIVE).performClick();
        AppScreens.wait(Duration.ofSeconds(1));

        // Index 1, because the seeded request sits at index 0 and the new one is appended after
        // it; uid is the sender and friend_uid the user asked.
        JsonObject request = serverRule.server.table("friendRequests").get(1).getAsJsonObject();
        assertEquals(ME, request.get("uid").getAsString());
        assertEquals(ASKER, request.get("friend_uid").getAsString());
        assertEquals("一起练瑜伽", request.get("explain").getAsString());
        assertEquals("好友请求已发送", ShadowToast.getTextOfLatestToast());
        // The chat layer keys users by the id without hyphens, and sending the request stores the
        // found user's nickname there.
        assertEquals("雪友0003", ChatHelper.getFriend(ASKER.replace("-", "")).getNickname());
    }

    /** Opens the scanner from the screen, shows it the picture as its camera would, and hands its result back. */
    private static QrScanActivityBase scan(FriendAddActivity add, Bitmap picture) {
        // Granted first, so that clicking the scan entry starts the scanner rather than asking for
        // the camera permission.
        shadowOf(add.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        add.findViewById(R.id.friend_scan).performClick();
        Intent asked = shadowOf(add).getNextStartedActivity();
        QrScanActivityBase scanner = AppScreens.launch(QrScanActivityBase.class, asked);
        SurfaceView preview = (SurfaceView) ((ViewGroup) scanner.findViewById(android.R.id.content)).getChildAt(0);
        // Robolectric never creates the surface by itself, so each registered callback is told it
        // exists; this is what makes the scanner open its camera field.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        Camera camera = ReflectionHelpers.getField(scanner, "camera");
        // Forty extra pixels leave a 20-pixel white border on every side, a quiet zone around the
        // code; a 200 by 200 picture gives a 240 by 240 preview.
        int width = picture.getWidth() + 40;
        int height = picture.getHeight() + 40;
        camera.getParameters().setPreviewSize(width, height);
        // The Y plane takes width*height bytes and the interleaved chroma half as many again: for
        // 240 by 240 that is 57600 + 28800 = 86400 bytes.
        byte[] frame = new byte[width * height * 3 / 2]; // NV21: the brightness of each pixel first
        // Filling with 0xff makes every luminance byte white, so only the copied picture is dark.
        Arrays.fill(frame, (byte) 0xff);
        for (int y = 0; y < picture.getHeight(); y++) {
            for (int x = 0; x < picture.getWidth(); x++) {
                // The low byte of an ARGB pixel is its blue channel, which equals the brightness
                // for the black and white pixels of a QR code; the 20 offsets place the picture
                // inside the border.
                frame[(y + 20) * width + x + 20] = (byte) (picture.getPixel(x, y) & 0xff);
            }
        }
        shadowOf(camera).invokePreviewCallback(frame);
        // A scanner that decoded a code finishes with a result, which is handed back as the system
        // would; one still waiting has nothing to return.
        if (scanner.isFinishing()) {
            shadowOf(add).receiveResult(asked, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        }
        return scanner;
    }

    @Test
    public void myQrCodeScannedOpensThatUsersFootprints() {
        FriendAddActivity add = openAdd();
        // Shows the signed-in user's own code in a dialog, whose bitmap is then fed to the
        // scanner.
        add.findViewById(R.id.friend_myrq).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ImageView image = (ImageView) dialog.findViewById(R.id.dialog_qrcode_iv);
        Bitmap code = ((BitmapDrawable) image.getDrawable()).getBitmap();
        scan(add, code);
        dialog.findViewById(R.id.dialog_rq_exit).performClick();

        // The exit button closes the dialog, and the scan result has already opened that user's
        // footprint screen with its id.
        assertFalse(dialog.isShowing());
        Intent opened = shadowOf(add).getNextStartedActivity();
        assertEquals(UserFootPrintActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(ME, opened.getStringExtra("userID"));
    }

    @Test
    public void scannerWaitsForACodeAndACodeWithoutUserIsRefused() {
        FriendAddActivity add = openAdd();
        // A blank picture holds no code, so the scanner keeps running and nothing is opened.
        assertFalse(scan(add, Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)).isFinishing());
        assertNull(shadowOf(add).getNextStartedActivity());

        // A readable code that carries no user id is decoded but refused with a toast, and the add
        // screen still starts nothing.
        scan(add, QRCodeUtils.encodeAsBitmap("https://qr.example/main/course?id=42", 200, 200));
        assertEquals("未能获取正确的ID", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(add).getNextStartedActivity());
    }

    // Pick a friend, as the group detail's invite opens the list

    @Test
    public void pickedFriendIsConfirmedAndReturned() {
        FriendListActivity pick = AppScreens.launch(FriendListActivity.class, new Intent());
        AppScreens.wait(Duration.ofSeconds(1));
        ((android.view.View) FeedJobsTest.rowView(list(pick, R.id.friendlist_urc), "雪友0002", R.id.friend_item_name).getParent().getParent()).performClick();
        AppScreens.settle();
        assertTrue(AppScreens.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("您确定要邀请雪瓣好友 雪友0002 吗？"));
        ShadowDialog.getLatestDialog().findViewById(com.rey.material.app.Dialog.ACTION_POSITIVE).performClick();
        AppScreens.settle();

        assertTrue(pick.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
        // Confirming finishes the picker with RESULT_OK and the chosen friend's id under friendID,
        // the answer the group detail's invite reads.
        assertEquals(FRIEND, shadowOf(pick).getResultIntent().getStringExtra("friendID"));
    }

    // Friend requests, opened from the friends tab's header entry

    private FriendRequestListActivity openRequests() {
        // The fragmentId extra goes with the launch as the friends tab's entry sends it; the wait
        // lets the first page of requests load.
        FriendRequestListActivity requests = AppScreens.launch(FriendRequestListActivity.class, new Intent().putExtra("fragmentId", 4));
        AppScreens.wait(Duration.ofSeconds(1));
        return requests;
    }

    /**
     * Looks a request up by its id field rather than its position, because paging tests append
     * rows; returns null when none matches.
     */
    private JsonObject request(String id) {
        for (JsonElement row : serverRule.server.table("friendRequests")) {
            if (id.equals(row.getAsJsonObject().get("id").getAsString())) {
                return row.getAsJsonObject();
            }
        }
        return null;
    }

    @Test
    public void agreeingMakesBothFriendsOpensTheChatAndRemovesTheRow() {
        FriendRequestListActivity requests = openRequests();
        CustomUltimateRecyclerview list = list(requests, R.id.friend_request_recyclerview);
        assertTrue(AppScreens.texts(list).containsAll(Arrays.asList("雪友0003", "一起去游泳吧")));
        FeedJobsTest.rowView(list, "雪友0003", R.id.friend_request_agree).performClick();
        AppScreens.wait(Duration.ofSeconds(1));

        assertEquals("agreed", request("fr-0001").get("status").getAsString());
        // The seeded table holds two rows, as the ignore test shows, and agreeing adds one row for
        // each side: 2 + 2 = 4.
        assertEquals(4, serverRule.server.table("friends").size()); // a row for each side
        assertFalse(AppScreens.texts(list).contains("雪友0003"));
        Intent chat = shadowOf(requests).getNextStartedActivity();
        assertEquals(ConversationActivity.class.getName(), chat.getComponent().getClassName());
        // The chat opens with the asker's id without hyphens, the form the chat layer keys users
        // by.
        assertEquals(ASKER.replace("-", ""), chat.getStringExtra("friendID"));
    }

    @Test
    public void ignoringMakesNoFriendsAndRemovesTheRow() {
        CustomUltimateRecyclerview list = list(openRequests(), R.id.friend_request_recyclerview);
        FeedJobsTest.rowView(list, "雪友0003", R.id.friend_request_refuse).performClick();
        AppScreens.wait(Duration.ofSeconds(1));

        assertEquals("ignored", request("fr-0001").get("status").getAsString());
        // Ignoring only changes the request's status, so the two seeded friend rows stay as they
        // were.
        assertEquals(2, serverRule.server.table("friends").size());
        assertFalse(AppScreens.texts(list).contains("雪友0003"));
    }

    @Test
    public void requestsArePagedToTheEnd() {
        for (int i = 4; i <= 9; i++) {
            addUser("u-000" + i, "雪友000" + i);
            // A deep copy keeps the original row unchanged while the copy keeps its other fields
            // and takes a new id, sender and a create_time that grows with i.
            JsonObject row = request("fr-0001").deepCopy();
            row.addProperty("id", "fr-000" + i);
            row.addProperty("uid", "u-000" + i);
            row.addProperty("create_time", "2016-01-0" + i + " 09:00");
            serverRule.server.table("friendRequests").add(row);
        }
        List<String> texts = AppScreens.texts(bottom(bottom(list(openRequests(), R.id.friend_request_recyclerview))));

        // The newest requests come first, so the seeded one from 雪友0003 is among the last rows
        // shown.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("雪友0009", "雪友0004", "雪友0003")));
        assertEquals("已全部加载", texts.get(texts.size() - 1));
    }

    @Test
    public void noRequestsShowsTheEmptyView() {
        // The seeded table has a single request, so removing index 0 leaves the server with none
        // to return.
        serverRule.server.table("friendRequests").remove(0);
        List<String> texts = AppScreens.texts(list(openRequests(), R.id.friend_request_recyclerview));

        assertTrue(texts.toString(), texts.contains("暂无记录"));
    }

    // The sub-conversation list, opened through the manifest's intent filter

    @Test
    public void privateChatLinkOpensUnderATurkishLocale() {
        // Saved under the target id u2, so the conversation screen can show this nickname in its
        // title.
        ChatHelper.saveUser("u2", "雪友0002", "", "u2");
        Locale locale = Locale.getDefault();
        // Under a Turkish locale, case conversion of the letter i does not round-trip, so a type
        // name like private must still map to its conversation type whatever the default locale
        // is.
        Locale.setDefault(new Locale("tr", "TR"));
        try {
            Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("rong://com.brinedex.appdroid/conversation/private?targetId=u2"));
            assertTrue(AppScreens.texts(AppScreens.launch(ConversationActivity.class, link)).contains("与 雪友0002 的聊天"));
        } finally {
            // Restored in finally so a failed assertion does not leave later tests running under
            // the Turkish locale.
            Locale.setDefault(locale);
        }
    }

    @Test
    public void subConversationListShowsTheConversationsOfItsType() {
        // Connecting first gives the IM client that the inserted messages are stored through.
        ChatHelper.getInstance().connect();
        RongIMClient chat = RongIM.getInstance().getRongIMClient();
        chat.insertMessage(Conversation.ConversationType.PRIVATE, "u2", "u2", TextMessage.obtain("在吗"));
        chat.insertMessage(Conversation.ConversationType.GROUP, "g1", "u2", TextMessage.obtain("周六见"));
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("rong://com.brinedex.appdroid/subconversationlist?type=group"));
        // Resolving the URI through the package manager checks that the manifest's intent filter
        // routes it to SubConversationActivity before the screen is launched directly.
        ResolveInfo screen = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        assertEquals(SubConversationActivity.class.getName(), screen.activityInfo.name);

        List<String> texts = AppScreens.texts(AppScreens.launch(SubConversationActivity.class, intent));
        // Each row reads the target id, a newline and the latest message; type=group keeps the
        // private conversation with u2 out of the list.
        assertTrue(texts.toString(), texts.contains("g1\n周六见"));
        assertFalse(texts.toString(), texts.contains("u2\n在吗"));
    }
}
