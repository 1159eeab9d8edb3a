/*
 * Drives the home tab's flows under Robolectric against the ServerRule server: the search screen
 * and its saved keyword history, the city picker and what a chosen city changes, the category
 * screen and a teacher's course list. Most tests borrow MainJobsTest's static helpers to sign in,
 * launch main, find the tab's fragment and tap views by their visible text. Each screen that main
 * or another screen starts is brought up with AppScreens.next. When a screen was opened for a
 * result, openForResult and returnResult carry that result back by hand. Before each test the
 * static city state in ApiUrls is cleared.
 */
package com.brinedex.appdroid;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brinedex.appdroid.model.city.CityInfo;
import com.brinedex.appdroid.model.teacherinfo.TeacherCourseItem;
import com.brinedex.appdroid.third.cache.CacheManager;
import com.brinedex.appdroid.third.greendao.SearchRecord;
import com.brinedex.appdroid.third.greendao.SearchRecordDao;
import com.brinedex.appdroid.tools.ApiUrls;
import com.brinedex.appdroid.tools.KApplication;
import com.brinedex.appdroid.tools.custom.TBanner;
import com.brinedex.appdroid.view.CategoryActivity;
import com.brinedex.appdroid.view.CitySelectedActivity;
import com.brinedex.appdroid.view.CourseDetailActivity;
import com.brinedex.appdroid.view.CourseListActivity;
import com.brinedex.appdroid.view.MainActivity;
import com.brinedex.appdroid.view.SearchListActivity;
import com.brinedex.appdroid.view.SearchMainActivity;
import com.brinedex.appdroid.view.TeacherInfoActivity;
import com.brinedex.appdroid.view.fragments.IndexFragmentCached;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.marshalchen.ultimaterecyclerview.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import static com.brinedex.appdroid.MainJobsTest.find;
import static com.brinedex.appdroid.MainJobsTest.main;
import static com.brinedex.appdroid.MainJobsTest.nextScreen;
import static com.brinedex.appdroid.MainJobsTest.page;
import static com.brinedex.appdroid.MainJobsTest.signIn;
import static com.brinedex.appdroid.MainJobsTest.signInWithCity;
import static com.brinedex.appdroid.MainJobsTest.tap;
import static com.brinedex.appdroid.MainJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue [home]: the home tab's search, city choice, categories and the course list. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {
    /**
     * Seeded teacher whose page leads to the course list. It holds the same value as
     * MainJobsTest.TEACHER, so both files rely on the same server record.
     */
    static final String TEACHER = "7c1e2b3a-5d4f-4e6a-8b9c-0a1b2c3d4e01";

    @Rule
    public ServerRule serverRule = new ServerRule();

    @Before
    public void resetSharedState() {
        // ApiUrls keeps the city data and city id in static fields, which outlive a single test in
        // the same JVM. Clearing them means each test starts with no city, and only signInWithCity
        // or the picker sets one.
        ApiUrls.cityData = null;
        ApiUrls.setCityId("");
    }

    // ---- helpers

    /** Taps the home tab's view and opens the screen it asked for with a result, as the system would. */
    static Activity openForResult(MainActivity main, int viewId) {
        // Only the home fragment's view is searched, so viewId must belong to the home tab.
        page(main, IndexFragmentCached.class).getView().findViewById(viewId).performClick();
        AppScreens.settle();
        // Proves the click used startActivityForResult rather than a plain start; without a result
        // request the later returnResult would have nothing to answer.
        assertNotNull(shadowOf(main).getNextStartedActivityForResult());
        // The requested screen is brought up here so the caller can drive it and later pass it to
        // returnResult.
        return AppScreens.next(main);
    }

    /** Hands the screen's result back to the main screen that asked for it. */
    static void returnResult(MainActivity main, Activity screen) {
        // A screen hands back its result only once it finishes. Checking isFinishing first catches
        // a screen that set a result but stayed open.
        assertTrue(screen.isFinishing());
        // The screen's own intent serves as the request, and the result code and intent it set are
        // delivered to main as onActivityResult would receive them.
        shadowOf(main).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        // Gives the work main starts on receiving the result one second to finish before the
        // caller asserts.
        AppScreens.wait(Duration.ofSeconds(1));
    }

    /**
     * The greenDAO table of saved search keywords, reached through the app's session so tests can
     * seed and inspect it without the screen.
     */
    static SearchRecordDao records() {
        return KApplication.getInstance().getDaoSession().getSearchRecordDao();
    }

    /**
     * Collects, in child order, the texts of the list's children that are TextViews. Only attached
     * children count, so section headers drawn by the sticky decoration never appear here.
     */
    static List<String> rows(RecyclerView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i) instanceof TextView) {
                texts.add(((TextView) list.getChildAt(i)).getText().toString());
            }
        }
        return texts;
    }

    // ---- job 1: search

    @Test
    public void homeSearchKeepsTheKeywordInHistoryAndOpensItsResults() {
        signIn();
        MainActivity main = main();
        SearchMainActivity search = (SearchMainActivity) openForResult(main, R.id.search_list_keyword_tv);
        // Leaving through the on-screen back text returns no keyword, so the next assertion
        // expects main to start nothing.
        tap(search.getWindow().getDecorView(), "返回");
        returnResult(main, search);
        assertNull(shadowOf(main).getNextStartedActivity());

        search = (SearchMainActivity) openForResult(main, R.id.search_list_keyword_tv);
        // The first visit searched nothing, so the history is still empty and the screen shows its
        // placeholder text.
        assertTrue(AppScreens.texts(search).contains("暂无搜索记录"));

        ((EditText) search.findViewById(R.id.search_edit_text)).setText(" 普拉提 ");
        // The keyword is typed with a space on each side, and both the result extra and the stored
        // record must hold it trimmed.
        search.findViewById(R.id.search_confirm).performClick();
        assertEquals("普拉提", shadowOf(search).getResultIntent().getStringExtra("keyword"));
        // get(0) is the new keyword because the table started empty in this test.
        assertEquals("普拉提", records().loadAll().get(0).getContent());

        returnResult(main, search);
        // Handing back the keyword makes main open the results screen, which must start with the
        // default sort.
        Activity results = AppScreens.next(main);
        assertEquals("default", results.getIntent().getStringExtra("sortType"));
        List<String> texts = AppScreens.texts(results);
        // Result rows join the title and price with two spaces. The text list is printed when the
        // assertion fails.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("普拉提", "普拉提核心  ¥159")));
        tap(results.getWindow().getDecorView(), "普拉提核心  ¥159");
        Intent detail = shadowOf(results).getNextStartedActivity();
        // The detail screen receives the whole course as a Parcelable under courseItem, and the
        // tapped row's course is c-0002.
        assertEquals("c-0002", ((TeacherCourseItem) detail.getParcelableExtra("courseItem")).id);
    }

    @Test
    public void historyShowsLatestFirstAndIsReusedOrCleared() {
        // The two rows carry explicit dates of 1000 and 2000 ms, so the list order can only come
        // from the dates: 瑜伽, the later one, must come first.
        records().insert(new SearchRecord(null, "游泳", "", "", new Date(1000)));
        records().insert(new SearchRecord(null, "瑜伽", "", "", new Date(2000)));
        // Launched directly with an empty intent and no main screen behind it; any result is read
        // from the screen's shadow.
        SearchMainActivity search = AppScreens.launch(SearchMainActivity.class, new Intent());
        ListView list = (ListView) search.findViewById(R.id.search_record_lv);
        assertEquals("瑜伽", ((TextView) list.getChildAt(0)).getText().toString());
        assertEquals("游泳", ((TextView) list.getChildAt(1)).getText().toString());

        // the search key of the keyboard submits a known keyword again: its date moves, no new row
        EditText edit = (EditText) search.findViewById(R.id.search_edit_text);
        edit.setText("游泳");
        // IME_ACTION_SEARCH stands for the keyboard's search key.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(2, records().count());
        // unique() throws if more than one row matches, so this also proves the keyword was not
        // stored twice. Its date must now be later than both seeded dates.
        assertTrue(records().queryBuilder().where(SearchRecordDao.Properties.content.eq("游泳")).unique().getDate().getTime() > 2000);

        search = AppScreens.launch(SearchMainActivity.class, new Intent());
        // Tapping a history row returns that keyword as the result, just as typing it would.
        tap(search.getWindow().getDecorView(), "游泳");
        assertEquals("游泳", shadowOf(search).getResultIntent().getStringExtra("keyword"));

        search = AppScreens.launch(SearchMainActivity.class, new Intent());
        tap(search.getWindow().getDecorView(), "清空搜索记录");
        // Clearing empties the table and brings back the placeholder on the same screen.
        assertEquals(0, records().count());
        assertTrue(AppScreens.texts(search).contains("暂无搜索记录"));
    }

    @Test
    public void resultsKeywordReopensTheSearchAndItsNewKeywordSearchesAgain() {
        // Opened with keyword 瑜伽 and price sort. The assertion needs the ¥159 row to be present
        // and ahead of the ¥199 row, which is ascending price order.
        SearchListActivity results = AppScreens.launch(SearchListActivity.class,
                new Intent().putExtra("keyword", "瑜伽").putExtra("sortType", "price"));
        List<String> texts = AppScreens.texts(results);
        assertTrue(texts.toString(), texts.indexOf("普拉提核心  ¥159") >= 0 && texts.indexOf("普拉提核心  ¥159") < texts.indexOf("晨间瑜伽  ¥199"));

        // The keyword strip on the results screen reopens search, prefilled with the current
        // keyword.
        results.findViewById(R.id.search_list_keyword).performClick();
        SearchMainActivity search = (SearchMainActivity) AppScreens.next(results);
        assertEquals("瑜伽", ((EditText) search.findViewById(R.id.search_edit_text)).getText().toString());
        assertEquals(View.VISIBLE, search.findViewById(R.id.search_main_clear_text).getVisibility());
        search.findViewById(R.id.search_main_clear_text).performClick();
        // The clear button shows while the field has text and becomes INVISIBLE, not GONE, once
        // the text is cleared.
        assertEquals(View.INVISIBLE, search.findViewById(R.id.search_main_clear_text).getVisibility());
        ((EditText) search.findViewById(R.id.search_edit_text)).setText("跳伞");
        search.findViewById(R.id.search_confirm).performClick();

        // The result goes back to the results screen itself, which must search again in place and
        // show its empty view for the new keyword.
        shadowOf(results).receiveResult(search.getIntent(), shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        AppScreens.settle();
        assertEquals(View.VISIBLE, results.findViewById(R.id.search_list_empty).getVisibility());
    }

    // ---- job 2: city choice

    @Test
    public void pickingACityOnTheListMakesHomeShowStoreAndAskForIt() {
        // The saved city uses the id_name form that the later assertion also expects after the
        // change.
        signInWithCity("330100_杭州");
        MainActivity main = main();
        CitySelectedActivity cities = (CitySelectedActivity) openForResult(main, R.id.index_city_tv);
        // UltimateRecyclerView wraps the RecyclerView that actually holds the rows.
        RecyclerView list = ((UltimateRecyclerView) cities.findViewById(R.id.recyclerview)).mRecyclerView;
        // 杭州 appears twice among the attached rows: at position 0 and again at position 3.
        assertEquals(Arrays.asList("杭州", "上海", "北京", "杭州"), rows(list));
        StickyRecyclerHeadersDecoration headers = null;
        // The sticky header decoration is found by type. If none were added, headers stays null
        // and the next line fails.
        for (int i = 0; i < list.getItemDecorationCount(); i++) {
            if (list.getItemDecorationAt(i) instanceof StickyRecyclerHeadersDecoration) {
                headers = (StickyRecyclerHeadersDecoration) list.getItemDecorationAt(i);
            }
        }
        // Position 1 (上海) sits under the hot cities header, and position 2 (北京) begins the B
        // section.
        assertEquals("热门城市", ((TextView) headers.getHeaderView(list, 1)).getText().toString());
        assertEquals("B", ((TextView) headers.getHeaderView(list, 2)).getText().toString());

        tap(list, "北京");
        returnResult(main, cities);
        View home = page(main, IndexFragmentCached.class).getView();
        assertEquals("北京", text(home, R.id.index_city_tv));
        assertEquals("110100_北京", KApplication.getInstance().getCurrentUserInfo().getCity());
        assertEquals("110100", ApiUrls.getCityId());
        // The home rows fetched for the new city are cached under a key ending in its id, and they
        // carry a search hint that names the city.
        assertTrue(CacheManager.getInstance(main).getString("ptlist/bannerandcategory110100").contains("搜索北京的老师和课程"));
    }

    @Test
    public void aTypedCityIsPickedFromItsSuggestionAndTheScrollerReachesTheLastSection() throws InterruptedException {
        CitySelectedActivity cities = AppScreens.launch(CitySelectedActivity.class, new Intent());
        com.rey.material.widget.EditText field = (com.rey.material.widget.EditText) cities.findViewById(R.id.city_selected_et);
        // A single typed character must narrow the suggestions to exactly one city.
        field.setText("宁");
        Thread.sleep(200); // the filter runs on its own thread
        AppScreens.settle();
        assertEquals(1, field.getAdapter().getCount());
        // Showing the drop-down, selecting row 0 and performing completion replays a user picking
        // that suggestion. The field then holds the name, and the screen's result holds the city.
        field.showDropDown();
        AppScreens.settle();
        field.setListSelection(0);
        field.performCompletion();
        assertEquals("宁波", field.getText().toString());
        // The city extra holds two names joined by a bar (here the same name twice), and the
        // CityInfo parcel carries the id.
        assertEquals("宁波|宁波", shadowOf(cities).getResultIntent().getStringExtra("city"));
        assertEquals("330200", ((CityInfo) shadowOf(cities).getResultIntent().getParcelableExtra("cityInfo")).id);

        cities = AppScreens.launch(CitySelectedActivity.class, new Intent());
        View scroller = cities.findViewById(R.id.fastscroller);
        long now = android.os.SystemClock.uptimeMillis();
        // A single ACTION_DOWN at the scroller's bottom-right pixel jumps to the last section.
        // Both event times use uptimeMillis, as MotionEvent expects.
        scroller.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, scroller.getWidth() - 1, scroller.getHeight() - 1, 0));
        AppScreens.settle();
        // The bubble shows the last section's letter, and the list must then have scrolled so 宁波's
        // row is attached.
        assertEquals("S", text(scroller, R.id.fastscroller_bubble));
        RecyclerView list = ((UltimateRecyclerView) cities.findViewById(R.id.recyclerview)).mRecyclerView;
        assertTrue(rows(list).toString(), rows(list).contains("宁波"));
    }

    @Test
    public void aRetypedCityIsSuggestedFromAllCities() throws InterruptedException {
        CitySelectedActivity cities = AppScreens.launch(CitySelectedActivity.class, new Intent());
        com.rey.material.widget.EditText field = (com.rey.material.widget.EditText) cities.findViewById(R.id.city_selected_et);
        // Typing 北 narrows the suggestions first. 宁 must then be matched against every city, not
        // the narrowed set, so 宁波 ends up as item 0.
        for (String typed : new String[]{"北", "宁"}) {
            field.setText(typed);
            Thread.sleep(200); // the filter runs on its own thread
            AppScreens.settle();
        }
        assertEquals("宁波", ((CityInfo) field.getAdapter().getItem(0)).city);
    }

    // ---- job 3: categories

    @Test
    public void homeBannerTakesPagesGivenAsViewsAndLaysThemOut() {
        MainActivity main = main();
        TBanner banner = (TBanner) main.findViewById(R.id.index_banner_big);
        assertEquals(2, banner.getViewListSize()); // the server's two banners
        // setViewList appends rather than replaces: two added views plus the server's two banners
        // give four.
        banner.setViewList(new ArrayList<>(Arrays.asList(new View(main), new View(main))));
        assertEquals(4, banner.getViewListSize());
        banner.layout(0, 0, banner.getWidth() / 2, banner.getHeight()); // a new width loads the pictures again
        // After the relayout the banner holds one child per page, four in all.
        assertEquals(4, banner.getChildCount());
    }

    @Test
    public void categoriesFromTheServerAndAChildListsItsCourses() {
        signIn();
        MainActivity main = main();
        // Tapping a category on home opens the category screen. There the top level and the
        // children of the selected category are listed together.
        tap(page(main, IndexFragmentCached.class).getView(), "舞蹈");
        CategoryActivity categories = (CategoryActivity) AppScreens.next(main);
        View root = categories.getWindow().getDecorView();
        List<String> texts = AppScreens.texts(categories);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("瑜伽", "健身", "舞蹈", "游泳", "普拉提", "晨间瑜伽")));

        tap(root, "健身");
        // find skips views that are not shown. So choosing 健身 must show its child 力量训练 and hide
        // 瑜伽's child 普拉提.
        assertNotNull(find(root, TextView.class, "力量训练"));
        assertNull(find(root, TextView.class, "普拉提"));
        tap(root, "瑜伽");
        // Back on 瑜伽, tapping the child 普拉提 opens a results list that includes that course.
        tap(root, "普拉提");
        SearchListActivity results = (SearchListActivity) AppScreens.next(categories);
        assertTrue(AppScreens.texts(results).contains("普拉提核心  ¥159"));
    }

    // ---- job 4: course list

    @Test
    public void teachersCourseListShowsEachCourseAndOpensItsDetail() {
        // No sign-in is needed: the teacher page and course list load without a user.
        TeacherInfoActivity teacher = MainJobsTest.teacher(TEACHER);
        tap(teacher.getWindow().getDecorView(), "更多");
        CourseListActivity courses = (CourseListActivity) AppScreens.next(teacher);
        List<String> texts = AppScreens.texts(courses);
        // The list includes 体态调整小班, which the teacher page itself leaves out, and the price 299
        // appears as a separate text.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("晨间瑜伽", "普拉提核心", "体态调整小班", "299")));

        tap(courses.getWindow().getDecorView(), "体态调整小班");
        Intent detail = shadowOf(courses).getNextStartedActivity();
        assertEquals(CourseDetailActivity.class.getName(), detail.getComponent().getClassName());
        // As from search results, the detail screen receives the course as a Parcelable under
        // courseItem; here it is c-0003.
        assertEquals("c-0003", ((TeacherCourseItem) detail.getParcelableExtra("courseItem")).id);
    }

    @Test
    public void courseListWithoutItsExtraSaysItIsEmpty() {
        AppScreens.launch(CourseListActivity.class, new Intent());
        // Without the courseList extra, the screen reports an empty list by toast instead of
        // failing.
        assertEquals("课程列表为空", ShadowToast.getTextOfLatestToast());
    }
}
