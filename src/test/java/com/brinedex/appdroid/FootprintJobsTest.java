/*
 * Robolectric tests that drive the app's footprint screens end to end against the in-process
 * server held by ServerRule, whose tables are lists of JSON rows. Each test signs in, seeds or
 * edits rows of the footprints table, launches screens through AppScreens, and lets queued work
 * run with AppScreens.wait or settle. It then checks two things: the texts the screens show, and
 * the rows the server now holds. PICTURES is static state shared between takePictures and
 * MediaProvider, and signIn clears it before every test. The media provider must be registered by
 * takePictures before any screen lists or picks pictures, and pickInGallery needs a launched
 * publisher.
 */
package com.brinedex.appdroid;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.brinedex.appdroid.third.photoview.PhotoViewItem;
import com.brinedex.appdroid.tools.custom.gallery.KGalleryActivity;
import com.brinedex.appdroid.view.AddTagActivity;
import com.brinedex.appdroid.view.HotFootPrintActivity;
import com.brinedex.appdroid.view.MainActivity;
import com.brinedex.appdroid.view.PhotoViewActivity;
import com.brinedex.appdroid.view.PublishCourseSelectActivity;
import com.brinedex.appdroid.view.PublishFootPrintActivity;
import com.brinedex.appdroid.view.UserFootPrintActivity;
import com.brinedex.appdroid.view.fragments.FootPrintFragment;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.marshalchen.ultimaterecyclerview.CustomUltimateRecyclerview;
import com.squareup.picasso.Picasso;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import de.greenrobot.event.EventBus;

import static com.brinedex.appdroid.AppScreens.texts;
import static com.brinedex.appdroid.FeedJobsTest.footprintTexts;
import static com.brinedex.appdroid.FeedJobsTest.rowView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Footprints of a tag or a teacher, publishing a footprint, its course, tag and pictures, and the photo viewer. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h3000dp")
public class FootprintJobsTest {
    /**
     * Reuses FeedJobsTest's user ids, so uid checks on server rows compare against the signed-in
     * user and the seeded friend.
     */
    static final String ME = FeedJobsTest.ME;
    static final String FRIEND = FeedJobsTest.FRIEND;

    /**
     * JUnit makes a new test instance per method, so each test gets its own rule and server; the
     * tests use its table, userByToken, baseUrl and stop.
     */
    @Rule
    public ServerRule serverRule = new ServerRule();

    /** The pictures of the device's media store, as the media provider lists them. */
    static final List<File> PICTURES = new ArrayList<>();

    /**
     * Resets static state that outlives a single test in the same JVM before signing in.
     */
    @Before
    public void signIn() {
        // With the private singleton field nulled, EventBus.getDefault builds a new bus, so
        // subscribers registered by earlier tests' activities no longer receive this test's
        // events.
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        PICTURES.clear();
        // The preview-save tests write under Environment.getExternalStorageDirectory, so the
        // shadow environment reports storage as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppScreens.signIn();
    }

    /** Runs the looper until the condition holds (the app compresses pictures on its own threads). */
    private static void until(BooleanSupplier condition) {
        // Checks before each wait and gives up after 40 waits of 200 ms, about 8 seconds; the
        // final assert checks once more, so a condition that turns true during the last wait still
        // passes.
        for (int i = 0; i < 40 && !condition.getAsBoolean(); i++) {
            AppScreens.wait(Duration.ofMillis(200));
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Scans the footprints table in order and returns the first row whose field matches as a
     * string, or null when none does. The row object itself is returned, so tests edit it in place
     * and the server serves the change on its next answer.
     */
    private JsonObject footprint(String field, String value) {
        for (JsonElement row : serverRule.server.table("footprints")) {
            JsonElement cell = row.getAsJsonObject().get(field);
            // Rows that lack the field are skipped rather than failing the comparison.
            if (cell != null && value.equals(cell.getAsString())) {
                return row.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * Appends count rows that copy f-0004 but carry the given tag, ids f-extra-1 to f-extra-count
     * and numbered contents; for count 4 that gives f-extra-1 to f-extra-4. The day in create_time
     * is one digit appended to a fixed prefix, so count must stay at most 9.
     */
    private void addTagged(String tag, int count) {
        for (int i = 1; i <= count; i++) {
            // deepCopy keeps the nested likes and comments arrays of each new row apart from
            // f-0004's, so editing one row leaves the others alone. f-0004 must exist, or the copy
            // call fails on null.
            JsonObject row = footprint("id", "f-0004").deepCopy();
            row.addProperty("id", "f-extra-" + i);
            row.addProperty("content", "打卡第" + i + "天");
            row.addProperty("tag", tag);
            row.addProperty("create_time", "2015-12-0" + i + " 08:00");
            serverRule.server.table("footprints").add(row);
        }
    }

    // Footprints of a hot tag or of a teacher

    private static CustomUltimateRecyclerview hotList(Activity hot) {
        // Gives the list a second to receive its pages and lay out before it is read; tests call
        // this again after every action to read the reloaded list.
        AppScreens.wait(Duration.ofSeconds(1));
        return (CustomUltimateRecyclerview) hot.findViewById(R.id.hot_foot_print_recyclerview);
    }

    private HotFootPrintActivity openTag(String tag) {
        // The hotTag extra puts the page in tag mode; the teacherID extra used further down
        // selects a teacher's footprints instead.
        return AppScreens.launch(HotFootPrintActivity.class, new Intent().putExtra("hotTag", tag));
    }

    @Test
    public void hotTagShowsItsFootprintsPageByPageAndRefreshes() {
        addTagged("瑜伽", 4);
        HotFootPrintActivity hot = openTag("瑜伽");
        CustomUltimateRecyclerview list = hotList(hot);

        assertEquals("瑜伽", ((TextView) hot.findViewById(R.id.hot_foot_print_title)).getText().toString());
        List<String> texts = texts(list);
        // Six footprints have the tag: the second page holds the last, and a third finds none.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("西湖边的晨练，空气真好", "第一次上瑜伽课", "打卡第1天")));
        assertFalse(texts.toString(), texts.contains("力量训练打卡"));
        // The last row is the list footer, which shows the all-loaded text once a page comes back
        // empty.
        assertEquals("全部内容加载完成", texts.get(texts.size() - 1));

        // Changing the served row and then pulling to refresh shows that the refresh reloads from
        // the server rather than reusing rows it already holds.
        footprint("id", "f-0001").addProperty("content", "傍晚又去了一次");
        list.mPtrFrameLayout.autoRefresh();
        texts = texts(hotList(hot));
        assertTrue(texts.toString(), texts.contains("傍晚又去了一次"));
    }

    @Test
    public void failedPageOffersToLoadAgain() {
        // The row carries only id, uid and tag.
        JsonObject broken = new JsonObject();
        broken.addProperty("id", "f-broken");
        broken.addProperty("uid", FRIEND);
        broken.addProperty("tag", "瑜伽"); // no images: the server fails on its page, the second
        serverRule.server.table("footprints").add(broken);
        addTagged("瑜伽", 4);
        List<String> texts = texts(hotList(openTag("瑜伽")));
        // When a page request fails, the footer turns into the load-again text instead of the
        // all-loaded one.
        assertEquals("重新加载", texts.get(texts.size() - 1));
    }

    /** Types the text into the shown reply dialog and sends it. */
    private static void reply(String text) {
        // Expects a reply dialog to have been opened and settled by the caller's tap;
        // getLatestDialog returns the most recently shown one.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.footprint_reply_et)).setText(text);
        dialog.findViewById(R.id.reply_send).performClick();
        AppScreens.wait(Duration.ofSeconds(1));
    }

    /**
     * Settles first so the confirmation dialog is showing. It checks the expected question is
     * among the dialog's texts before pressing the positive action of the rey material dialog.
     */
    private static void confirm(String message) {
        AppScreens.settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(texts(dialog.getWindow().getDecorView()).contains(message));
        dialog.findViewById(com.rey.material.app.Dialog.ACTION_POSITIVE).performClick();
        AppScreens.wait(Duration.ofSeconds(1));
    }

    @Test
    public void tagPageClosedBeforeItsPictureSizesComeStaysClosed() throws InterruptedException {
        // Built by hand instead of through AppScreens.launch, so the test runs the main looper one
        // task at a time and can stop the moment the page's result field is set.
        ActivityController<HotFootPrintActivity> hot = Robolectric.buildActivity(HotFootPrintActivity.class,
                new Intent().putExtra("hotTag", "瑜伽")).setup();
        // frames of the main looper, as AppScreens runs them, until the page has its answer
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // At most 600 frames of at most 200 tasks each; both loops stop as soon as the private
        // result field, read by reflection, is no longer null.
        for (int frame = 0; frame < 600 && ReflectionHelpers.getField(hot.get(), "result") == null; frame++) {
            for (int task = 0; task < 200 && !looper.isIdle() && ReflectionHelpers.getField(hot.get(), "result") == null; task++) {
                looper.runOneTask();
            }
            // Moves the clock one 16 ms frame past uptime so delayed posts become due. The short
            // real sleep lets background threads make progress between frames.
            SystemClock.setCurrentTimeMillis(SystemClock.uptimeMillis() + 16);
            Thread.sleep(5);
        }
        // the answer is in; its single picture's size is still being read when the page closes
        hot.destroy();
        // The pending picture-size work finishes after destroy; the page must still report itself
        // destroyed.
        AppScreens.wait(Duration.ofSeconds(1));
        assertTrue(hot.get().isDestroyed());
    }

    @Test
    public void hotTagLikesCommentsRepliesAndDeletes() {
        HotFootPrintActivity hot = openTag("瑜伽");
        CustomUltimateRecyclerview list = hotList(hot);
        // One tap on like leaves f-0001's likes array empty, and the card then shows the plain
        // like label with no names.
        rowView(list, "西湖边的晨练，空气真好", R.id.footprint_action_like).performClick();
        list = hotList(hot);
        assertEquals(0, footprint("id", "f-0001").getAsJsonArray("likes").size());
        assertEquals("[瑜伽, 赞, 评论, 雪友0001：好棒]", footprintTexts(list, "西湖边的晨练，空气真好").toString());

        // Tapping comment opens the reply dialog with no target, so the text is sent as a plain
        // comment.
        rowView(list, "西湖边的晨练，空气真好", R.id.footprint_action_comment).performClick();
        AppScreens.settle();
        reply("早起真好");
        ((View) rowView(hotList(hot), "雪友0002：加油", R.id.footprint_message_tv).getParent()).performClick();
        AppScreens.settle();
        assertEquals("回复：雪友0002", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.footprint_reply_et)).getHint().toString());
        reply("一起练");
        list = hotList(hot);
        assertTrue(texts(list).contains("雪友0001：早起真好"));
        assertTrue(texts(list).contains("雪友0001回复雪友0002：一起练"));
        assertEquals(FRIEND, footprint("id", "f-0002").getAsJsonArray("comments").get(2).getAsJsonObject().get("reply_user_id").getAsString());

        ((View) rowView(list, "雪友0001：好棒", R.id.footprint_message_tv).getParent()).performClick();
        confirm("确定要删除该条回复么？");
        assertEquals(1, footprint("id", "f-0001").getAsJsonArray("comments").size());
        // Deleting the user's own footprint f-0002 removes the row from the server and its card,
        // comments included, from the list.
        rowView(hotList(hot), "第一次上瑜伽课", R.id.footprint_action_delete).performClick();
        confirm("确定要删除该条雪印？");
        assertNull(footprint("id", "f-0002"));
        assertFalse(texts(list).contains("第一次上瑜伽课"));
        assertFalse(texts(list).contains("雪友0001：好棒"));
    }

    @Test
    public void teacherFootprintsOfferToPublish() {
        // In teacher mode the title is the fixed teacher heading, and only that teacher's
        // footprints are listed.
        HotFootPrintActivity hot = AppScreens.launch(HotFootPrintActivity.class,
                new Intent().putExtra("teacherID", FeedJobsTest.TEACHER));
        List<String> texts = texts(hotList(hot));

        assertEquals("老师雪印", ((TextView) hot.findViewById(R.id.hot_foot_print_title)).getText().toString());
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("周六的晨间瑜伽小班还有名额", "晨间瑜伽")));
        assertFalse(texts.toString(), texts.contains("西湖边的晨练，空气真好"));
        // The floating button of the teacher page starts the publisher; getNextStartedActivity
        // reads the intent the shadow recorded.
        hot.findViewById(R.id.teacher_footprint_fab).performClick();
        assertEquals(PublishFootPrintActivity.class.getName(), shadowOf(hot).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void courseCardUnderATagShowsEachLabelOnce() {
        // Moving f-0003 under the 晨练 tag makes its course card show up on that tag's page, with
        // time, place, price and limit lines.
        footprint("id", "f-0003").addProperty("tag", "晨练");
        List<String> texts = texts(hotList(openTag("晨练")));
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("时间：周六 08:00", "地点：浙江省杭州市西湖区文三路 100 号", "¥199/人", "限4人")));
    }

    @Test
    public void footprintWithACourseAndNoGroupNamesTheCourseOnItsCard() {
        // Without group_id but with course_id c-0002, the card takes the course name from the
        // course. The time, place and limit labels are expected with empty values while the price
        // is filled.
        JsonObject row = footprint("id", "f-0003");
        row.remove("group_id");
        row.addProperty("course_id", "c-0002");
        Activity user = AppScreens.launch(UserFootPrintActivity.class, new Intent().putExtra("userID", FeedJobsTest.TEACHER));
        AppScreens.wait(Duration.ofSeconds(1));
        List<String> card = footprintTexts((CustomUltimateRecyclerview) user.findViewById(R.id.user_info_recyclerview), "周六的晨间瑜伽小班还有名额");
        assertTrue(card.toString(), card.containsAll(Arrays.asList("普拉提核心", "时间：", "地点：", "¥159/人", "限人")));
    }

    // Publishing a footprint

    /** Serves the device's pictures (PICTURES) as the media store does; no thumbnails. */
    public static class MediaProvider extends AppScreens.QueryProvider {
        /**
         * Answers a picture query with one row per file in PICTURES: _ID is its index and DATA its
         * absolute path. Thumbnail URIs get an empty cursor, and so does everything when PICTURES
         * is empty.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA});
            for (int i = 0; i < PICTURES.size() && !uri.getPath().contains("thumbnails"); i++) {
                // A URI ending in digits selects only the picture with that index; any other URI
                // lists them all. For example, id 5 with one picture gives an empty cursor.
                if (!uri.getLastPathSegment().matches("\\d+") || ContentUris.parseId(uri) == i) {
                    cursor.addRow(new Object[]{i, PICTURES.get(i).getAbsolutePath()});
                }
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Every URI reports the JPEG type, whatever it names.
            return "image/jpeg";
        }
    }

    /** Puts pictures on the device, as the camera would have left them. */
    private static void takePictures(int count) throws IOException {
        // Registers the provider under the media store authority, so the app's picture queries
        // reach PICTURES.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "DCIM");
        dir.mkdirs();
        // Starts at the current size, so a second call only adds the missing pictures. File
        // IMG_i.jpg keeps index i, which is also its media store id.
        for (int i = PICTURES.size(); i < count; i++) {
            File file = new File(dir, "IMG_" + i + ".jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                // Writes a real 64 by 48 JPEG at quality 90, so decoding and compressing the
                // picture have actual image data.
                Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            PICTURES.add(file);
        }
    }

    /** Taps the grid cell and picks the item of the sheet that opens. */
    private static void sheet(PublishFootPrintActivity publish, int cell, int item) {
        ((GridView) publish.findViewById(R.id.publish_foot_print_photo_gv)).performItemClick(null, cell, cell);
        AppScreens.pickFromSheet(item);
    }

    /** Picks the pictures in the gallery screen that the system offers for the publisher's request, and hands them back. */
    private static void pickInGallery(PublishFootPrintActivity publish, int... pictures) {
        // Grants storage reading first; without it the gallery asks for permission and leaves its
        // grid without an adapter.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        sheet(publish, 0, R.id.action_select_photo);
        // The publisher starts a chooser for a result, and the real picking request travels inside
        // it as EXTRA_INTENT.
        ShadowActivity.IntentForResult chooser = shadowOf(publish).getNextStartedActivityForResult();
        Intent request = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        List<ResolveInfo> pickers = publish.getPackageManager().queryIntentActivities(request, 0);
        assertEquals(KGalleryActivity.class.getName(), pickers.get(0).activityInfo.name);
        // The shadow only records started intents, so the gallery is launched here explicitly with
        // the same request.
        KGalleryActivity gallery = AppScreens.launch(KGalleryActivity.class, new Intent(request).setClass(publish, KGalleryActivity.class));
        AppScreens.wait(Duration.ofSeconds(1));
        RecyclerView grid = (RecyclerView) gallery.findViewById(R.id.gallery_rv);
        // Picture numbers are child positions in the grid, so every cell must be laid out; the
        // tall h3000dp screen of the class configuration allows that.
        for (int picture : pictures) {
            grid.getChildAt(picture).performClick();
        }
        AppScreens.wait(Duration.ofSeconds(1));
        assertEquals("已选" + pictures.length + "张", ((TextView) gallery.findViewById(R.id.gallery_selected_count_tv)).getText().toString());
        gallery.findViewById(R.id.imagechoose_fab).performClick();
        // The shadow does not route results, so the gallery's result is handed back by hand
        // against the chooser intent it answers.
        shadowOf(publish).receiveResult(chooser.intent, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
        AppScreens.settle();
    }

    private static int photoCount(PublishFootPrintActivity publish) {
        // Subtracts the one grid cell that is not a photo; two picked pictures give an adapter
        // count of 3 and a result of 2.
        return ((GridView) publish.findViewById(R.id.publish_foot_print_photo_gv)).getAdapter().getCount() - 1;
    }

    private static void write(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void publishingTextWithPickedPicturesReachesTheFeed() throws IOException {
        takePictures(3);
        // Opens the main screen and switches to the footprint tab, so the publisher is reached the
        // way a user reaches it.
        MainActivity main = AppScreens.launch(MainActivity.class, new Intent());
        main.findViewById(R.id.main_bottombar_footprint_rb).performClick();
        AppScreens.wait(Duration.ofSeconds(1));
        Fragment feed = null;
        // Keeps the last FootPrintFragment found; if none were attached, feed stays null and the
        // fab lookup fails.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            feed = fragment instanceof FootPrintFragment ? fragment : feed;
        }
        feed.getView().findViewById(R.id.footprint_fab).performClick();
        PublishFootPrintActivity publish = (PublishFootPrintActivity) AppScreens.next(main);
        write(publish, R.id.publish_foot_print_photo_et, "新的一天");
        pickInGallery(publish, 0, 2);
        assertEquals(2, photoCount(publish));

        publish.findViewById(R.id.publish_foot_print_send_tv).performClick();
        // Polls because pictures are compressed and uploaded on the app's own threads before the
        // row appears.
        until(() -> footprint("content", "新的一天") != null);

        JsonObject row = footprint("content", "新的一天");
        assertEquals(ME, row.get("uid").getAsString());
        assertEquals(2, row.getAsJsonArray("images").size());
        for (JsonElement image : row.getAsJsonArray("images")) {
            // Each image is stored as a path under img/mood/ ending in .jpg.
            assertTrue(image.getAsString(), image.getAsString().matches("img/mood/.*\\.jpg"));
        }
        until(publish::isFinishing);
        // The feed got the FootPrintRefreshEvent: it turns to the footprint page and reloads on showing it.
        assertEquals(1, ((ViewPager) main.findViewById(R.id.main_viewpager)).getCurrentItem());
        assertTrue(feed.getArguments().getBoolean("refreshNear"));
        // Fetches the server's base page with the signed-in user's token and reads the whole
        // stream as one token (the \A delimiter); the new text must be in it.
        try (InputStream in = new URL(serverRule.server.baseUrl() + "?access_token=token-13800000001").openStream()) {
            assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("新的一天"));
        }
    }

    private static void sendAndHearUploadFailed(View send) {
        // Clears earlier toasts so a message from a previous attempt cannot satisfy the wait.
        // After the failure, the loading dialog must be dismissed as well.
        ShadowToast.reset();
        send.performClick();
        until(() -> "图片上传失败，请重新发布".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void pictureThatFailsToUploadIsToldAndEndsTheLoading() throws IOException {
        takePictures(1);
        PublishFootPrintActivity publish = AppScreens.launch(PublishFootPrintActivity.class, new Intent());
        write(publish, R.id.publish_foot_print_photo_et, "传不上去");
        pickInGallery(publish, 0);
        View send = publish.findViewById(R.id.publish_foot_print_send_tv);
        // The picture is hidden under the same path with .gone appended, and renamed back after
        // the first attempt.
        File gone = new File(PICTURES.get(0) + ".gone");

        assertTrue(PICTURES.get(0).renameTo(gone)); // the picture can no longer be read
        sendAndHearUploadFailed(send);
        assertTrue(gone.renameTo(PICTURES.get(0)));
        // Each of the three attempts fails for a different reason: an unreadable file, a refused
        // token and an unreachable server. All three must give the same upload-failed toast.
        serverRule.server.userByToken("token-13800000001").addProperty("access_token", "expired"); // the server refuses it
        sendAndHearUploadFailed(send);
        serverRule.server.stop(); // the server can't be reached
        sendAndHearUploadFailed(send);
        // None of the attempts stored a row, and the page stays open so the user can try again.
        assertNull(footprint("content", "传不上去"));
        assertFalse(publish.isFinishing());
    }

    @Test
    public void footprintSentWithoutTheServerSaysSoAndEndsTheLoading() {
        // Stopped before launch, so the page's opening request fails and toasts at once. The later
        // send fails with its own message.
        serverRule.server.stop();
        PublishFootPrintActivity publish = AppScreens.launch(PublishFootPrintActivity.class, new Intent());
        assertEquals("请求网络出错，请重新进入页面", ShadowToast.getTextOfLatestToast());
        write(publish, R.id.publish_foot_print_photo_et, "没有网络");
        publish.findViewById(R.id.publish_foot_print_send_tv).performClick();
        AppScreens.settle();
        assertEquals("请求网络出错，请重新发布", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(publish.isFinishing());
    }

    @Test
    public void galleryAllowsNinePictures() throws IOException {
        // Ten pictures, one more than the gallery allows.
        takePictures(10);
        KGalleryActivity gallery = AppScreens.launch(KGalleryActivity.class, new Intent());
        RecyclerView grid = (RecyclerView) gallery.findViewById(R.id.gallery_rv);
        // Without the permission, the gallery asks for it with request code 1000 and has no grid
        // adapter yet.
        assertEquals(1000, shadowOf(gallery).getLastRequestedPermission().requestCode);
        assertNull(grid.getAdapter());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Feeds back a grant (0 is PERMISSION_GRANTED) under the same code, after which the grid
        // is filled.
        gallery.onRequestPermissionsResult(1000, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{0});
        AppScreens.wait(Duration.ofSeconds(1));
        // The tenth click is refused with a toast, so the count stays at nine; deselecting the
        // first picture then brings it down to eight.
        for (int i = 0; i < 10; i++) {
            grid.getChildAt(i).performClick();
        }
        assertEquals("只能选择9张图片", ShadowToast.getTextOfLatestToast());
        assertEquals("已选9张", ((TextView) gallery.findViewById(R.id.gallery_selected_count_tv)).getText().toString());
        grid.getChildAt(0).performClick();
        assertEquals("已选8张", ((TextView) gallery.findViewById(R.id.gallery_selected_count_tv)).getText().toString());
    }

    @Test
    public void cameraPictureCountsTowardsNineAndIsPreviewedAndRemoved() throws IOException {
        takePictures(10);
        PublishFootPrintActivity publish = AppScreens.launch(PublishFootPrintActivity.class, new Intent());
        // The camera app hands back the media store entry of the picture it took.
        shadowOf(publish).callOnActivityResult(1, Activity.RESULT_OK,
                new Intent().setData(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 0)));
        AppScreens.settle();
        assertEquals(1, photoCount(publish));
        // One camera picture plus nine picked ones exceed nine, so the publisher keeps nine and
        // says so in a toast.
        pickInGallery(publish, 1, 2, 3, 4, 5, 6, 7, 8, 9);
        assertEquals("最多可以发布9张图片", ShadowToast.getTextOfLatestToast());
        assertEquals(9, photoCount(publish));

        // Cell 1 is expected to hold the first picture: its edit item opens the viewer titled 1/9,
        // and its delete item drops the count to 8.
        sheet(publish, 1, R.id.publish_foot_print_menu_edit);
        PhotoViewActivity viewer = (PhotoViewActivity) AppScreens.next(publish);
        assertEquals("1/9", ((TextView) viewer.findViewById(R.id.photo_view_title)).getText().toString());
        sheet(publish, 1, R.id.publish_foot_print_menu_delete);
        assertEquals(8, photoCount(publish));
    }

    @Test
    public void cameraPictureTheMediaStoreDoesNotListAddsNothing() throws IOException {
        takePictures(1);
        PublishFootPrintActivity publish = AppScreens.launch(PublishFootPrintActivity.class, new Intent());
        shadowOf(publish).callOnActivityResult(1, Activity.RESULT_OK,
                new Intent().setData(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 5)));
        AppScreens.settle();
        assertEquals(0, photoCount(publish));
    }

    @Test
    public void linkedCourseAndTagGoWithTheFootprintAndShareNeedsWeChat() {
        PublishFootPrintActivity publish = AppScreens.launch(PublishFootPrintActivity.class, new Intent());
        // The course picker lists two courses. Its result is passed back by hand, and reopening
        // the picker shows position 1 checked.
        publish.findViewById(R.id.publish_foot_print_course_layout).performClick();
        PublishCourseSelectActivity courses = (PublishCourseSelectActivity) AppScreens.next(publish);
        ListView list = (ListView) courses.findViewById(R.id.publish_foot_print_course_select_lv);
        assertEquals(2, list.getAdapter().getCount());
        list.performItemClick(null, 1, 1);
        shadowOf(publish).receiveResult(shadowOf(publish).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                shadowOf(courses).getResultIntent());
        assertEquals("普拉提核心", ((TextView) publish.findViewById(R.id.publish_foot_print_course_layout_tv)).getText().toString());
        publish.findViewById(R.id.publish_foot_print_course_layout).performClick();
        courses = (PublishCourseSelectActivity) AppScreens.next(publish);
        assertEquals(1, ((ListView) courses.findViewById(R.id.publish_foot_print_course_select_lv)).getCheckedItemPosition());

        publish.findViewById(R.id.publish_foot_print_tag_layout).performClick();
        AddTagActivity tag = (AddTagActivity) AppScreens.next(publish);
        write(tag, R.id.add_tag_et, "普拉提");
        // confirmTag is called directly, with no view, once the tag text is written.
        tag.confirmTag(null);
        shadowOf(publish).receiveResult(shadowOf(publish).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                shadowOf(tag).getResultIntent());

        write(publish, R.id.publish_foot_print_photo_et, "只有文字");
        // Sharing to friends is switched on before sending. After the row is stored, the app
        // toasts that WeChat is missing, since it is not installed on the test device.
        publish.findViewById(R.id.publish_foot_print_share_friend).performClick();
        publish.findViewById(R.id.publish_foot_print_send_tv).performClick();
        until(() -> footprint("content", "只有文字") != null);
        JsonObject row = footprint("content", "只有文字");
        assertEquals("c-0002", row.get("course_id").getAsString());
        assertEquals("普拉提", row.get("tag").getAsString());
        // A text-only footprint is still stored with an empty images array.
        assertEquals(0, row.getAsJsonArray("images").size());
        AppScreens.settle();
        assertEquals("微信还未安装，或者版本过低，无法使用分享功能", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void groupFootprintShowsAndSendsItsCourse() {
        // With a group_id extra, the publisher loads and shows that group's course; its price is
        // formatted 199.0, unlike the 199 on feed cards.
        PublishFootPrintActivity publish = AppScreens.launch(PublishFootPrintActivity.class, new Intent().putExtra("group_id", "g-0001"));
        List<String> texts = AppScreens.texts(publish);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("晨间瑜伽", "时间：周六 08:00", "¥199.0/人")));

        write(publish, R.id.publish_foot_print_photo_et, "上完第二节课");
        publish.findViewById(R.id.publish_foot_print_send_tv).performClick();
        AppScreens.settle();
        // The row carries the group id, and the publisher finishes once it is stored.
        JsonObject row = footprint("content", "上完第二节课");
        assertEquals("g-0001", row.get("group_id").getAsString());
        assertTrue(publish.isFinishing());
    }

    @Test
    public void emptyFootprintIsRefusedAndTextIsKeptAsDraft() {
        // Counted first, so the refused send can be shown to have added no row.
        int before = serverRule.server.table("footprints").size();
        PublishFootPrintActivity publish = AppScreens.launch(PublishFootPrintActivity.class, new Intent());
        publish.findViewById(R.id.publish_foot_print_send_tv).performClick();
        AppScreens.settle();
        assertEquals("请输入内容或添加图片", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(before, serverRule.server.table("footprints").size());
        assertFalse(publish.isFinishing());

        write(publish, R.id.publish_foot_print_photo_et, "写了一半");
        // Leaving with back keeps the typed text, and the next publisher opens with it already
        // filled in.
        publish.onBackPressed();
        publish = AppScreens.launch(PublishFootPrintActivity.class, new Intent());
        assertEquals("写了一半", ((EditText) publish.findViewById(R.id.publish_foot_print_photo_et)).getText().toString());
    }

    // The photo viewer

    @Test
    public void feedPictureOpensTheViewerWhichPagesAndSaves() throws IOException {
        // Opens the viewer by tapping the second picture of the first picture row in the card's
        // image box, so it starts on item 1.
        CustomUltimateRecyclerview list = hotList(openTag("瑜伽"));
        View box = rowView(list, "第一次上瑜伽课", R.id.footprint_images_box);
        ((android.view.ViewGroup) ((android.view.ViewGroup) box).getChildAt(0)).getChildAt(1).performClick();
        PhotoViewActivity viewer = (PhotoViewActivity) AppScreens.next((Activity) list.getContext());
        TextView title = (TextView) viewer.findViewById(R.id.photo_view_title);
        ViewPager pager = (ViewPager) viewer.findViewById(R.id.photo_view_vp);
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(2);
        // The title is the page number counted from one over the picture count; item 2 of three
        // shows 3/3.
        assertEquals("3/3", title.getText().toString());

        viewer.findViewById(R.id.photo_view_save).performClick(); // the stand-in serves no picture files
        AppScreens.wait(Duration.ofSeconds(1));
        // The failure message is looked up among all of the viewer window's texts.
        assertTrue(texts(viewer.getWindow().getDecorView()).contains("图片保存失败"));
    }

    @Test
    public void previewSavesThePictureShown() throws IOException {
        takePictures(2);
        ArrayList<PhotoViewItem> photos = new ArrayList<>();
        for (File picture : PICTURES) {
            PhotoViewItem photo = new PhotoViewItem();
            photo.url = "file://" + picture.getAbsolutePath();
            photos.add(photo);
        }
        PhotoViewActivity viewer = AppScreens.launch(PhotoViewActivity.class, new Intent().putExtra("urlList", photos));
        ((ViewPager) viewer.findViewById(R.id.photo_view_vp)).setCurrentItem(1);
        viewer.findViewById(R.id.photo_view_save).performClick();
        AppScreens.wait(Duration.ofSeconds(1));

        // Saved pictures go into the xueban folder of external storage; exactly one is expected,
        // and the shown message names its path.
        File[] saved = new File(Environment.getExternalStorageDirectory(), "xueban").listFiles();
        assertEquals(1, saved.length);
        assertTrue(texts(viewer.getWindow().getDecorView()).contains("图片已保存到" + saved[0].getAbsolutePath()));
    }

    @Test
    public void previewSaveIsWrittenThoughMemoryIsFreedMeanwhile() throws IOException {
        takePictures(1);
        PhotoViewItem photo = new PhotoViewItem();
        photo.url = "file://" + PICTURES.get(0).getAbsolutePath();
        PhotoViewActivity viewer = AppScreens.launch(PhotoViewActivity.class, new Intent().putExtra("urlList", new ArrayList<>(Arrays.asList(photo))));
        Picasso.with(viewer).invalidate(photo.url); // not at hand: the picture is read again
        viewer.findViewById(R.id.photo_view_save).performClick();
        // Requests a collection while the save is still in flight; the single file must be written
        // all the same.
        System.gc();
        AppScreens.wait(Duration.ofSeconds(1));

        assertEquals(1, new File(Environment.getExternalStorageDirectory(), "xueban").listFiles().length);
    }
}
