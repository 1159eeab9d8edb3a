/*
 * Drives the teacher detail, course detail, class-place map, followed-teacher and teacher-square
 * screens against the server from ServerRule. Each test asserts on visible texts, view visibility,
 * the intents that taps start and the rows the server's tables gain or lose. Screens are launched
 * through AppScreens, and taps go through helpers shared with MainJobsTest or through the local
 * click, touch and next. Every action is followed by a settle or a clock wait before any
 * assertion. Sign-in and city live in static ApiUrls state, so resetSharedState clears them before
 * every test, and tests that need a user call AppScreens.signIn first.
 */
package com.brinedex.appdroid;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.brinedex.appdroid.model.creategroup.CreateConfirmData;
import com.brinedex.appdroid.model.creategroup.TeacherAddress;
import com.brinedex.appdroid.model.creategroup.UserAddress;
import com.brinedex.appdroid.model.teacherinfo.TeacherCourseItem;
import com.brinedex.appdroid.tools.ApiUrls;
import com.brinedex.appdroid.tools.custom.AutoIncreaseRadioGroup;
import com.brinedex.appdroid.tools.custom.MutiplePicturesLayout;
import com.brinedex.appdroid.view.*;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.JsonObject;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.brinedex.appdroid.MainJobsTest.find;
import static com.brinedex.appdroid.MainJobsTest.latestDialog;
import static com.brinedex.appdroid.MainJobsTest.nextScreen;
import static com.brinedex.appdroid.MainJobsTest.tap;
import static com.brinedex.appdroid.MainJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue [teacher]: the teacher and course pages, the class place's map, the followed teachers and the teacher square. */
@RunWith(RobolectricTestRunner.class)
public class TeacherJobsTest {
    /**
     * Used as the follower in the follow rows that tests write into the server table themselves.
     */
    static final String USER = "0f5c2a1e-7b3d-4c8a-9e61-2d4b8f0a1c11";
    /**
     * Teacher with students, a current group, specs and description pictures; both teacher ids
     * share their first block, and the footprint check uses that block to tell teacher uids from
     * student uids.
     */
    static final String TEACHER = "7c1e2b3a-5d4f-4e6a-8b9c-0a1b2c3d4e01";
    /**
     * Teacher with a video and with no students or groups, whose course offers no spec.
     */
    static final String SWIM_TEACHER = "7c1e2b3a-5d4f-4e6a-8b9c-0a1b2c3d4e02";

    /**
     * The server's tables are read and edited directly through serverRule.server to set up data
     * and to count effects.
     */
    @Rule
    public ServerRule serverRule = new ServerRule();

    @Before
    public void resetSharedState() {
        // ApiUrls holds city and session statically, so without this reset a sign-in in one test
        // would carry into the next test run in the same process.
        ApiUrls.setCityId("");
        ApiUrls.initSession("1.0", ""); // signed out
    }

    /**
     * Passes the id as the teacherID extra; an id the server does not know gives a page that shows
     * nothing.
     */
    static TeacherDetailActivity teacherDetail(String id) {
        return AppScreens.launch(TeacherDetailActivity.class, new Intent().putExtra("teacherID", id));
    }

    /**
     * Builds the smallest item the course page reads from its courseItem extra: id and course_id
     * both set to the given id, plus the name, which the page keeps as its title when the server
     * has no such course.
     */
    static CourseDetailActivity courseDetail(String id, String name) {
        TeacherCourseItem item = new TeacherCourseItem();
        item.id = id;
        item.course_id = id;
        item.course_name = name;
        return AppScreens.launch(CourseDetailActivity.class, new Intent().putExtra("courseItem", item));
    }

    /**
     * Pops the next intent the activity started, fails if there is none or if it targets another
     * class, and returns it so its extras can be checked. Each call consumes one intent, so
     * successive clicks on one page are checked one at a time, and an unchecked start would be
     * seen by a later call.
     */
    static Intent next(Activity from, Class<?> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Settling after the click means the caller's assertions see what the click led to.
     */
    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        AppScreens.settle();
    }

    /**
     * Returns View.VISIBLE, INVISIBLE or GONE for the view with that id.
     */
    static int shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    /** A finger's tap on a radio button of an AutoIncreaseRadioGroup, which listens to touches. */
    static void touch(View view) {
        // A down and an up at (0,0) with zero times, sent straight to the view, make the press and
        // release the group's touch listener reacts to; performClick dispatches no touch events,
        // so it would not reach that listener.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        AppScreens.settle();
    }

    /**
     * Lays out in a flow group 300 px wide four items 40 px high, the last 196 px wide and the others 100: with 8 px
     * gaps the second row holds one item, and the last starts a third. Gives how far the last one passes the group's
     * measured height (0 when it is within).
     */
    static int wrappedRowsOverflow(ViewGroup group) {
        // With 8 px gaps the first row fits 100+8+100=208, and a third item would make 316 > 300;
        // the second row takes one 100, since 100+8+196=304 > 300, so the 196 px item opens row
        // three.
        for (int width : new int[]{100, 100, 100, 196}) {
            View item = new View(group.getContext());
            item.setMinimumWidth(width);
            item.setMinimumHeight(40);
            group.addView(item);
        }
        // A height spec of 0 is UNSPECIFIED, so the group may take as much height as its rows
        // need.
        group.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), 0);
        // Laying out at the measured height places the children, so the last child's bottom shows
        // where the group actually put the third row.
        group.layout(0, 0, 300, group.getMeasuredHeight());
        // The result is positive only when the group measured itself shorter than where it placed
        // its last row, for example when its height leaves out the gaps between rows.
        return Math.max(0, group.getChildAt(3).getBottom() - group.getMeasuredHeight());
    }

    /**
     * Counts the rows of a server table, such as follows or contactRequests, to tell whether a tap
     * reached the server.
     */
    int rows(String table) {
        return serverRule.server.table(table).size();
    }

    // ---- job 1: the teacher detail page

    @Test
    public void teacherDetailShowsProfileStudentsFootprintCurrentGroupAndCourses() {
        AppScreens.signIn();
        TeacherDetailActivity page = teacherDetail(TEACHER);
        List<String> texts = AppScreens.texts(page);
        // containsAll ignores order and any extra texts; on failure the message lists every text
        // the page showed.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("林悦", "6年  教龄 |  0人气", "瑜伽", "普拉提", "实名认证", "平台担保",
                "浙江省杭州市西湖区文三路 100 号", "西湖区", "周末全天", "六年瑜伽教学经验，擅长体态调整。", "关注",
                "普拉提核心 2人班", "0/2人", "¥159.00", "晨间瑜伽", "普拉提核心", "体态调整小班", "60分钟/节", "4节课", "我全包", "发起拼团")));
        // Once data has arrived the loading overlay is hidden, and for this teacher the video
        // block stays hidden too.
        assertEquals(View.GONE, shown(page, R.id.teacher_detail_progressbar_container));
        assertEquals(View.GONE, shown(page, R.id.teacher_detail_video_layout));
        // the footprint shown is the newest of a student's (a user with a place in one of the teacher's groups)
        String footprint = text(page.getWindow().getDecorView(), R.id.teacher_detail_footprint_content);
        // Becomes true when any footprint row has the shown content and a uid outside the
        // teachers' shared first block; |= keeps it true once a row has matched.
        boolean byStudent = false;
        for (com.google.gson.JsonElement row : serverRule.server.table("footprints")) {
            byStudent |= footprint.equals(row.getAsJsonObject().get("content").getAsString())
                    && !row.getAsJsonObject().get("uid").getAsString().startsWith("7c1e2b3a");
        }
        assertTrue(footprint, byStudent);
        // The bracketed count must be a positive integer with no leading zero: (3) passes, while
        // (0) and (03) fail.
        assertTrue(text(page.getWindow().getDecorView(), R.id.teacher_detail_footprint_num).matches("学员雪印 \\([1-9]\\d*\\)"));
    }

    @Test
    public void teacherDetailEntriesOpenTheirScreens() {
        TeacherDetailActivity page = teacherDetail(TEACHER);
        click(page, R.id.teacher_detail_header_sdv);
        // The footprint link and its container open the same screen, so two separate intents must
        // have been started, one for each click.
        assertEquals(TEACHER, next(page, UserFootPrintActivity.class).getStringExtra("userID"));
        click(page, R.id.teacher_detail_footprint_more_tv);
        assertEquals(TEACHER, next(page, HotFootPrintActivity.class).getStringExtra("teacherID"));
        click(page, R.id.teacher_detail_footprint_container);
        assertEquals(TEACHER, next(page, HotFootPrintActivity.class).getStringExtra("teacherID"));
        click(page, R.id.teacher_detail_current_raid_layout);
        // g-0002 is the teacher's current group in the server data, and the group list row below
        // opens the same id.
        assertEquals("g-0002", next(page, RaidDetailActivity.class).getStringExtra("group_id"));
        click(page, R.id.teacher_detail_more_info);
        assertTrue(next(page, KWebViewActivity.class).getStringExtra("linkUrl").endsWith("/page/teacher_1.html"));
        click(page, R.id.teacher_detail_link_tv);
        assertTrue(next(page, KWebViewActivity.class).getStringExtra("linkUrl").endsWith("/page/wanfa.html"));
        click(page, R.id.teacher_detail_chat);
        // The chat target is the teacher id with its hyphens removed.
        assertEquals(TEACHER.replace("-", ""), next(page, ConversationActivity.class).getStringExtra("friendID"));

        // more groups: the teacher's current groups, a row opens its group
        click(page, R.id.teacher_detail_raid_more_tv);
        // This time the list screen is actually started, not only its intent checked, so its rows
        // can be tapped.
        RaidListActivity list = (RaidListActivity) AppScreens.next(page);
        assertEquals(TEACHER, list.getIntent().getStringExtra("teacherID"));
        assertEquals(View.GONE, shown(list, R.id.raid_list_empty));
        // The row is found by its full text, with the double spaces, the newline and the trailing
        // spaces, so any change in the row's format breaks this tap.
        tap(list.getWindow().getDecorView(), "雪友0001  普拉提核心 2人班  ¥159.00\n0/2人  ");
        assertEquals("g-0002", next(list, RaidDetailActivity.class).getStringExtra("group_id"));
    }

    @Test
    public void teacherWithVideoAndNoStudentsOrGroups() {
        TeacherDetailActivity page = teacherDetail(SWIM_TEACHER);
        assertEquals(View.GONE, shown(page, R.id.teacher_detail_footprint_mainlayout));
        assertEquals(View.GONE, shown(page, R.id.teacher_detail_raid_layout));
        assertEquals(View.VISIBLE, shown(page, R.id.teacher_detail_video_layout));
        click(page, R.id.teacher_detail_video_layout);
        assertEquals("http://video.example/teacher_2.mp4", next(page, VideoPlayActivity.class).getStringExtra("url"));
        // its course has no spec: nothing to choose, and the buttons ask for one
        assertEquals(0, ((android.view.ViewGroup) page.findViewById(R.id.teacher_detail_course_spec_radiogroup)).getChildCount());
        // With no spec chosen, the pay-all button only shows a toast and starts no screen.
        click(page, R.id.teacher_detail_bottom_bar_all);
        assertEquals("请选择课程规格", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(page).getNextStartedActivity());
        // The page hides its group block, so the group list for this teacher is opened directly,
        // where it shows its empty view.
        RaidListActivity groups = AppScreens.launch(RaidListActivity.class, new Intent().putExtra("teacherID", SWIM_TEACHER));
        assertEquals(View.VISIBLE, shown(groups, R.id.raid_list_empty));
    }

    @Test
    public void unknownTeacherHidesTheProgressAndShowsNothing() {
        TeacherDetailActivity page = teacherDetail("none");
        assertEquals(View.GONE, shown(page, R.id.teacher_detail_progressbar_container));
        // The content scroll view is INVISIBLE rather than GONE, so it keeps its space while
        // showing nothing.
        assertEquals(View.INVISIBLE, shown(page, R.id.teacher_detail_sv));
    }

    @Test
    public void specAndGroupSizeSetThePricesAndStartTheGroup() {
        TeacherDetailActivity page = teacherDetail(TEACHER);
        View root = page.getWindow().getDecorView();
        // Starting a group before a spec is chosen is refused the same way as on the pay-all
        // button.
        click(page, R.id.teacher_detail_bottom_bar_start);
        assertEquals("请选择课程规格", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(page).getNextStartedActivity());

        // Picking the 4-lesson spec shows the member stepper, sets the recommended size of 3 and
        // hides the pay-all button; 199 / 3 = 66.333… is shown as 66.33.
        touch(find(root, RadioButton.class, "4节课"));
        assertEquals(View.VISIBLE, shown(page, R.id.teacher_detail_course_num_oper_layout));
        assertEquals("推荐3人成团", text(root, R.id.teacher_detail_title_member_recommend));
        assertEquals("3", text(root, R.id.teacher_detail_member_num));
        assertEquals("课程总价：¥199", text(root, R.id.teacher_detail_price_total));
        assertEquals("人均 ¥66.33", text(root, R.id.teacher_detail_price_avg));
        assertEquals(View.GONE, shown(page, R.id.teacher_detail_bottom_bar_all));

        // From 3 the plus goes to 4, 5 and 6 and is then disabled, so the fourth click changes
        // nothing; 199 / 6 = 33.1666… rounds to 33.17.
        for (int i = 0; i < 4; i++) {
            click(page, R.id.teacher_detail_title_member_plus);
        }
        assertEquals("6", text(root, R.id.teacher_detail_member_num));
        assertFalse(page.findViewById(R.id.teacher_detail_title_member_plus).isEnabled());
        assertEquals("人均 ¥33.17", text(root, R.id.teacher_detail_price_avg));
        // Six minus clicks from 6 stop at 1 after five, where the minus is disabled; with one
        // member the average is the whole 199.00 and the start-group button is hidden.
        for (int i = 0; i < 6; i++) {
            click(page, R.id.teacher_detail_title_member_minus);
        }
        assertEquals("1", text(root, R.id.teacher_detail_member_num));
        assertFalse(page.findViewById(R.id.teacher_detail_title_member_minus).isEnabled());
        assertEquals("人均 ¥199.00", text(root, R.id.teacher_detail_price_avg));
        assertEquals(View.GONE, shown(page, R.id.teacher_detail_bottom_bar_start));

        // With one member the pay-all start carries memberNum 1 and isAll no; after one plus, the
        // group start carries 2 and yes with the same spec id.
        tap(root, "我全包");
        Intent alone = next(page, OpenRaidActivity.class);
        assertEquals(Arrays.asList("1", "no", "sp-0002", TEACHER), Arrays.asList(alone.getStringExtra("memberNum"),
                alone.getStringExtra("isAll"), alone.getStringExtra("specID"), alone.getStringExtra("teacherID")));
        click(page, R.id.teacher_detail_title_member_plus);
        tap(root, "发起拼团");
        Intent group = next(page, OpenRaidActivity.class);
        assertEquals(Arrays.asList("2", "yes", "sp-0002"), Arrays.asList(group.getStringExtra("memberNum"),
                group.getStringExtra("isAll"), group.getStringExtra("specID")));
    }

    @Test
    public void followThenUnfollowAfterConfirming() {
        TeacherDetailActivity page = teacherDetail(TEACHER);
        View root = page.getWindow().getDecorView();
        tap(root, "关注"); // not signed in: the server refuses
        assertEquals(0, rows("follows"));
        // After the refusal the label still reads 关注.
        assertNotNull(find(root, TextView.class, "关注"));

        AppScreens.signIn();
        tap(root, "关注");
        assertEquals(1, rows("follows"));
        // Tapping the followed label asks first: backing out of the dialog keeps the row, while
        // confirming deletes it and restores the 关注 label.
        tap(root, "已关注");
        tap(latestDialog(), "返回");
        assertEquals(1, rows("follows"));
        tap(root, "已关注");
        tap(latestDialog(), "确定");
        assertEquals(0, rows("follows"));
        assertNotNull(find(root, TextView.class, "关注"));
    }

    @Test
    public void shareGoesToWeChatOnlyAndOtherTargetsAreRefused() throws IOException {
        TeacherDetailActivity page = teacherDetail(TEACHER);
        // the header picture has arrived: its postprocessor leaves a copy's path in the view's tag
        File picture = new File(page.getCacheDir(), "teacher_header.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The share reads the picture path from this tag, so the test points it at a real 8×8 JPEG
        // in the cache.
        page.findViewById(R.id.teacher_detail_header_sdv).setTag(picture.getAbsolutePath());
        click(page, R.id.teacher_detail_share);
        tap(latestDialog(), "微信好友"); // WeChat is not installed: the SDK sends nothing
        // getTextOfLatestToast is null when no toast has been shown in this test, so the first
        // target must show none.
        assertNull(ShadowToast.getTextOfLatestToast());
        click(page, R.id.teacher_detail_share);
        tap(latestDialog(), "QQ好友");
        // The second target is refused with a toast naming the share type as unsupported.
        assertEquals("不支持该分享类型", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void callAsksTheServerThenDialsTheServiceLine() {
        TeacherDetailActivity page = teacherDetail(TEACHER);
        click(page, R.id.teacher_detail_call); // not signed in: refused, nothing dialled
        assertEquals(0, rows("contactRequests"));
        assertNull(shadowOf(page).getNextStartedActivity());
        // The latest dialog must not be left showing after the refusal.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        AppScreens.signIn();
        click(page, R.id.teacher_detail_call);
        // The server records the request before the call permission is checked; without the
        // permission only a toast appears.
        assertEquals(1, rows("contactRequests"));
        assertEquals("请开放打电话权限", ShadowToast.getTextOfLatestToast());
        // Once CALL_PHONE is granted to the application, the next click dials: an ACTION_CALL
        // intent for the service line rather than any number from the teacher.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        click(page, R.id.teacher_detail_call);
        Intent call = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:400-000-0000", call.getDataString());
    }

    @Test
    public void checkedCourseGivesItsText() {
        TeacherDetailActivity page = teacherDetail(TEACHER);
        AutoIncreaseRadioGroup courses = (AutoIncreaseRadioGroup) page.findViewById(R.id.teacher_detail_course_radiogroup);
        assertEquals("晨间瑜伽", courses.getCheckedTextStr()); // the page checks its first course
    }

    @Test
    public void courseRowsThatWrapAreMeasuredWithTheirGaps() {
        // The two-argument constructor, with no attributes, must count the gaps between rows in
        // its height.
        assertEquals(0, wrappedRowsOverflow(new AutoIncreaseRadioGroup(RuntimeEnvironment.getApplication(), null)));
    }

    @Test
    public void radioGroupBuiltWithAStyleKeepsOneButtonChecked() {
        // The three-argument constructor must keep RadioGroup's one-checked rule and still pass
        // added children to a listener set from outside.
        AutoIncreaseRadioGroup group = new AutoIncreaseRadioGroup(RuntimeEnvironment.getApplication(), null, 0);
        final List<View> added = new ArrayList<>();
        group.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                added.add(child);
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });
        RadioButton first = new RadioButton(group.getContext());
        RadioButton second = new RadioButton(group.getContext());
        group.addView(first);
        group.addView(second);
        // Checking the second button unchecks the first, and the group reports the second button's
        // id as checked.
        first.setChecked(true);
        second.setChecked(true);
        assertFalse(first.isChecked());
        assertEquals(second.getId(), group.getCheckedRadioButtonId());
        // Both additions reached the caller's listener, in the order they were added.
        assertEquals(Arrays.asList(first, second), added);
    }

    @Test
    public void descriptionPicturesTakeANewListOfThreeAndFitThemInTheirPlace() {
        TeacherDetailActivity page = teacherDetail(TEACHER);
        MutiplePicturesLayout pictures = (MutiplePicturesLayout) page.findViewById(R.id.karl_mpl);
        // The page fills the layout with the teacher's two description pictures.
        assertEquals(2, pictures.getChildCount());
        String picture = serverRule.server.baseUrl() + "img/teacher_1_desc_1.png";
        // A new list of three replaces them, and the layout is settled before its children are
        // counted.
        pictures.setPicList(new ArrayList<>(Arrays.asList(picture, picture, picture)));
        AppScreens.settle();
        assertEquals(3, pictures.getChildCount());
        // the view is as high as the big picture on the left; the two small ones stand beside it, one over the other
        assertTrue(pictures.getChildAt(2).getBottom() <= pictures.getChildAt(0).getBottom());
    }

    // ---- job 2: the course page

    @Test
    public void courseDetailShowsTeacherInfoBlocksAndCurrentGroup() {
        // Only the course id and name come from the launch item; the other texts come from the
        // server.
        CourseDetailActivity page = courseDetail("c-0002", "普拉提核心");
        List<String> texts = AppScreens.texts(page);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("普拉提核心", "林悦", "瑜伽 · 普拉提", "实名认证", "上课老师",
                "课程类目", "瑜伽", "上课地点", "1个拼团进行中", "雪友0001", "普拉提核心 2人班", "159.00", "0/2人",
                "个人简介", "六年瑜伽教学经验，擅长体态调整。", "立即购买")));
        // The group header opens the group list filtered by this course, which holds its one
        // current group.
        click(page, R.id.course_group_header_layout);
        RaidListActivity list = (RaidListActivity) AppScreens.next(page);
        assertEquals("c-0002", list.getIntent().getStringExtra("courseID"));
        assertEquals(1, ((ListView) list.findViewById(R.id.raid_list_lv)).getCount());
    }

    @Test
    public void courseSpecSheetSetsMembersAndStartsTheGroup() {
        CourseDetailActivity page = courseDetail("c-0002", "普拉提核心");
        // On the course page the start button opens a sheet dialog instead of going straight to
        // payment.
        click(page, R.id.teacher_detail_bottom_bar_start);
        View sheet = latestDialog();
        // Picking the 6-lesson spec resets to one member: total 159, average 159.00 and a 去付款
        // button; one plus gives 2 members, 159 / 2 = 79.50, and the button turns to AA拼团.
        touch(find(sheet, RadioButton.class, "6节课"));
        assertEquals("1", text(sheet, R.id.teacher_detail_member_num));
        assertEquals("课程总价：¥159", text(sheet, R.id.course_total_price));
        assertEquals("人均 ¥159.00", text(sheet, R.id.course_avg));
        assertEquals("去付款", text(sheet, R.id.course_pay_in_dialog));
        sheet.findViewById(R.id.teacher_detail_title_member_plus).performClick();
        assertEquals("2", text(sheet, R.id.teacher_detail_member_num));
        assertEquals("人均 ¥79.50", text(sheet, R.id.course_avg));
        assertEquals("AA拼团", text(sheet, R.id.course_pay_in_dialog));

        sheet.findViewById(R.id.course_pay_in_dialog).performClick();
        // The started screen is looked for only after 600 ms of clock time have passed since the
        // tap.
        AppScreens.wait(Duration.ofMillis(600));
        Intent open = next(page, OpenRaidActivity.class);
        assertEquals(Arrays.asList("2", "yes", "sp-0001"), Arrays.asList(open.getStringExtra("memberNum"),
                open.getStringExtra("isAll"), open.getStringExtra("specID")));

        // The lessons row opens another dialog, whose play link leads to the same web page as the
        // teacher page's link.
        click(page, R.id.course_select_course_number_layout);
        latestDialog().findViewById(R.id.course_dialog_play).performClick();
        assertTrue(next(page, KWebViewActivity.class).getStringExtra("linkUrl").endsWith("/page/wanfa.html"));
    }

    @Test
    public void singleSpecCourseGoesToPaymentWithOneMember() {
        CourseDetailActivity page = courseDetail("c-0002", "普拉提核心");
        click(page, R.id.teacher_detail_bottom_bar_start);
        View sheet = latestDialog();
        assertEquals("1", text(sheet, R.id.teacher_detail_member_num));
        // Paying from the sheet right away, with no spec touched, starts payment for one member.
        sheet.findViewById(R.id.course_pay_in_dialog).performClick();
        AppScreens.wait(Duration.ofMillis(600));
        assertEquals("1", next(page, OpenRaidActivity.class).getStringExtra("memberNum"));
    }

    @Test
    public void payWithoutAChosenSpecAsksForOne() {
        // deepCopy leaves the first spec row unchanged; the copy gets its own id and lesson count,
        // giving a second spec, so paying without touching one must ask for a choice.
        JsonObject spec = serverRule.server.table("specs").get(0).getAsJsonObject().deepCopy();
        spec.addProperty("id", "sp-0009");
        spec.addProperty("lesson_qty", "12");
        serverRule.server.table("specs").add(spec);
        CourseDetailActivity page = courseDetail("c-0002", "普拉提核心");
        click(page, R.id.teacher_detail_bottom_bar_start);
        // Paying from the sheet with no spec touched now shows a toast and starts nothing.
        latestDialog().findViewById(R.id.course_pay_in_dialog).performClick();
        AppScreens.wait(Duration.ofMillis(600));
        assertEquals("请选择课程规格", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    @Test
    public void courseOfAnUnavailableTeacherCannotBeBoughtAndAnUnknownCourseKeepsItsTitle() {
        CourseDetailActivity page = courseDetail("c-0004", "成人游泳");
        // The start button shows its message and has no click listener at all.
        assertEquals("暂时不能购买", text(page.getWindow().getDecorView(), R.id.teacher_detail_bottom_bar_start));
        assertFalse(page.findViewById(R.id.teacher_detail_bottom_bar_start).hasOnClickListeners());

        // An id the server does not know keeps the title from the launch item and hides the bottom
        // bar.
        CourseDetailActivity unknown = courseDetail("c-9999", "旧课程");
        assertEquals("旧课程", text(unknown.getWindow().getDecorView(), R.id.course_title));
        assertEquals(View.GONE, shown(unknown, R.id.course_bottom_bar));
    }

    @Test
    public void courseChatAndContactNeedSignIn() {
        CourseDetailActivity page = courseDetail("c-0002", "普拉提核心");
        // While signed out, chat only shows a toast and call records nothing on the server.
        click(page, R.id.teacher_detail_chat);
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        click(page, R.id.teacher_detail_call);
        assertEquals(0, rows("contactRequests"));

        AppScreens.signIn();
        click(page, R.id.teacher_detail_chat);
        // Once signed in, chat opens with the hyphen-free teacher id, and call records one request
        // and then offers a dialog whose online option opens the contact page for this teacher.
        assertEquals(TEACHER.replace("-", ""), next(page, ConversationActivity.class).getStringExtra("friendID"));
        click(page, R.id.teacher_detail_call);
        assertEquals(1, rows("contactRequests"));
        tap(latestDialog(), "在线联系");
        assertTrue(next(page, KWebViewActivity.class).getStringExtra("linkUrl").endsWith("/page/contact.html?teacher_id=" + TEACHER));
    }

    // ---- job 3: the class place on the map

    @Test
    public void locationDetailMarksBothPlacesAndFitsTheCameraToThem() {
        // The user's and the teacher's places are about 0.0351 degrees of longitude and 0.0059 of
        // latitude apart.
        CreateConfirmData data = new CreateConfirmData();
        data.user_address = new UserAddress();
        data.user_address.lat = "30.2800";
        data.user_address.lng = "120.1200";
        data.teacher_address = new TeacherAddress();
        data.teacher_address.lat = "30.2741";
        data.teacher_address.lng = "120.1551";
        LocationDetailActivity page = AppScreens.launch(LocationDetailActivity.class, new Intent().putExtra("createConfirmData", data));
        MapView map = (MapView) page.findViewById(R.id.location_detail_map);
        // The map has no markers before it has drawn.
        assertEquals(0, map.getMap().getMapScreenMarkers().size());
        // Robolectric draws no frames: the screen is drawn once, as a phone does, and the map reports it has loaded
        map.draw(new Canvas(Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888)));
        // One second passes on the clock before the markers and the camera are read.
        AppScreens.wait(Duration.ofSeconds(1));
        List<LatLng> marked = new ArrayList<>();
        for (Marker marker : map.getMap().getMapScreenMarkers()) {
            marked.add(marker.getPosition());
        }
        assertEquals(2, marked.size());
        // Both places are marked: 30.28, 120.12 for the user and 30.2741, 120.1551 for the
        // teacher.
        assertTrue(marked.toString(), marked.containsAll(Arrays.asList(new LatLng(30.28, 120.12), new LatLng(30.2741, 120.1551))));
        LatLng target = map.getMap().getCameraPosition().target;
        // The camera centre must fall inside roughly the box the two points span, for example near
        // their midpoint 30.27705, 120.13755.
        assertTrue(target.toString(), target.latitude > 30.274 && target.latitude < 30.28 && target.longitude > 120.12 && target.longitude < 120.156);
    }

    // ---- job 4: the followed teachers and the teacher square

    @Test
    public void followedTeachersListUnfollowAndOpenTheSquare() {
        AppScreens.signIn();
        // The follow row is written straight into the server table, so the list has a teacher
        // without anyone tapping the follow button.
        JsonObject follow = new JsonObject();
        follow.addProperty("user_id", USER);
        follow.addProperty("teacher_id", TEACHER);
        serverRule.server.table("follows").add(follow);
        TeacherFollowedActivity page = AppScreens.launch(TeacherFollowedActivity.class, new Intent());
        View root = page.getWindow().getDecorView();
        // The spinner is hidden once the list has loaded for the signed-in user.
        assertEquals(View.GONE, shown(page, R.id.teacher_followed_progress_wheel));
        // Tapping a followed teacher opens an options dialog, whose footprint option passes the
        // teacher's id as userID.
        tap(root, "林悦");
        tap(latestDialog(), "查看雪印");
        assertEquals(TEACHER, next(page, UserFootPrintActivity.class).getStringExtra("userID"));

        UltimateRecyclerView list = (UltimateRecyclerView) page.findViewById(R.id.teacher_followed_recycler_view);
        find(list, SimpleDraweeView.class, null).performClick(); // the banner above the list
        // The banner opens the teacher square with the banner's id; the square shows its title and
        // its teachers, and tapping a teacher opens that teacher's page.
        TeacherSquareActivity square = (TeacherSquareActivity) AppScreens.next(page);
        assertEquals("tb-0001", square.getIntent().getStringExtra("bannerID"));
        assertTrue(AppScreens.texts(square).containsAll(Arrays.asList("杭州瑜伽名师", "林悦")));
        tap(square.getWindow().getDecorView(), "林悦");
        assertEquals(TEACHER, next(square, TeacherDetailActivity.class).getStringExtra("teacherID"));

        // Unfollowing takes two dialogs, the option and then a confirmation; afterwards the server
        // row is gone and find no longer locates the teacher's text.
        tap(root, "林悦");
        tap(latestDialog(), "取消关注");
        tap(latestDialog(), "确定");
        assertEquals(0, rows("follows"));
        assertNull(find(root, TextView.class, "林悦"));
    }

    @Test
    public void followedTeachersNeedSignIn() {
        // While signed out, the spinner stays visible and the list stays hidden.
        TeacherFollowedActivity page = AppScreens.launch(TeacherFollowedActivity.class, new Intent());
        assertEquals(View.VISIBLE, shown(page, R.id.teacher_followed_progress_wheel));
        assertEquals(View.GONE, shown(page, R.id.teacher_followed_recycler_view));
    }
}
