/*
 * Shows a two-tab class schedule as a ViewPager of two pull-to-refresh lists: position 0 holds
 * classes not yet attended and position 1 holds attended ones, matching tabTitles. Refreshing the
 * first list sends order/getstusch and order/getstuptprocesslist with type 1, and both answers go
 * into one adapter. Once a non-empty batch arrives, notLearnPage is -1 and later refreshes only
 * close the spinner. The attended list pages through type 0 with p=learnedPage until an empty or
 * non-"0" answer sets learnedPage to -1. Every network callback closes its list's refresh 500 ms
 * later.
 */
package com.brinedex.appdroid.view;

import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.brinedex.appdroid.R;
import com.brinedex.appdroid.model.schedule.NoScheduleResult;
import com.brinedex.appdroid.model.schedule.ScheduleData;
import com.brinedex.appdroid.model.schedule.ScheduleResult;
import com.brinedex.appdroid.third.okhttp.HttpClient;
import com.brinedex.appdroid.third.okhttp.HttpStringCallback;
import com.brinedex.appdroid.tools.ApiUrls;
import com.brinedex.appdroid.view.adapter.LearnedScheduleAdapter;
import com.brinedex.appdroid.view.adapter.MyScheduleMultiViewTypeAdapter;
import com.google.gson.Gson;
import com.marshalchen.ultimaterecyclerview.CustomUltimateRecyclerview;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.rey.material.widget.TabPageIndicator;
import com.umeng.analytics.MobclickAgent;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.header.MaterialHeader;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的课程表界面
 */
public class MyScheduleActivity extends TranslucentActivity {

    /**
     * Tab labels indexed by pager position; index 0 must stay the not-attended tab because pages
     * and onPageSelected use the same positions.
     */
    private final String[] tabTitles = new String[] {"未上课","已上课"};

    /**
     * Created by the first appendNotLearned call, which also attaches it to notLearnList; until
     * then that list has no adapter.
     */
    private MyScheduleMultiViewTypeAdapter notLearnAdapter;
    /**
     * Created in initPages and given a footer by initLoadMore, so its item count includes that
     * footer.
     */
    private LearnedScheduleAdapter learnedAdapter;
    private SchedulePagerAdapter pagerAdapter;
    private ViewPager pager;

    /**
     * Filled in initPages with notLearnList, then learnedList; SchedulePagerAdapter adds and
     * removes these same instances, so each page view is built only once.
     */
    private List<CustomUltimateRecyclerview> pages=new ArrayList<>();
    CustomUltimateRecyclerview notLearnList;
    CustomUltimateRecyclerview learnedList;

    /**
     * Starts at 1 and becomes -1 once a non-empty batch has been appended; no other value is set,
     * and the number is never sent with the request.
     */
    int notLearnPage = 1;//分页起始
    /**
     * Next page number for the attended list: it starts at 1 and grows by one per non-empty page.
     * showNoMoreLearned sets it to -1, after which loadLearned only closes the refresh.
     */
    private int learnedPage = 1;
    private ViewGroup tabContainer;

    public class SchedulePagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // Fixed at two, one for each entry of tabTitles and pages.
            return 2;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // instantiateItem returns the page view itself as its key, so identity comparison is
            // enough.
            return view == o;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Adds the stored list instead of inflating a new one; destroyItem removes it again,
            // so a list is not attached twice.
            container.addView(pages.get(position));
            return pages.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(pages.get(position));
        }
    }

    /**
     * Only the attended list is paged; showNoMoreLearned later rewrites or removes the footer
     * added here.
     */
    private void initLoadMore(final CustomUltimateRecyclerview recycler, final LearnedScheduleAdapter adapter) {
        recycler.enableLoadmore();
        adapter.addFooter(LayoutInflater.from(this).inflate(R.layout.base_recycleview_footer, null));
        recycler.setOnLoadMoreListener(new LoadMoreListener(this));
    }

    private void appendNotLearned(ArrayList list) {
        int size = list.size();

        // Any non-empty batch marks the not-attended list as done, while an empty batch leaves it
        // at 1 so the next refresh asks again. Example: a refresh gets 3 scheduled items, so
        // notLearnPage becomes -1 and the next pull skips loadSchedule. Appending does not look at
        // this value, so the second of the two concurrent answers is still added.
        if (size != 0) {
            notLearnPage = -1;
        }

        if (notLearnAdapter == null) notLearnAdapter = new MyScheduleMultiViewTypeAdapter();
        for (int i = 0; i < size; i++) {
            notLearnAdapter.addItem(list.get(i));
        }
        // The adapter is set on the first call only; later calls just add items and notify.
        if (notLearnList.getAdapter() == null) {
            notLearnList.setAdapter(notLearnAdapter);
        }
        notLearnAdapter.notifyDataChanged();
    }

    private void appendLearned(ArrayList<ScheduleData> list) {

        int size = list.size();

        // Example: page 1 returns items, so learnedPage becomes 2 and the next load-more asks for
        // p=2. An empty page never reaches here, because LearnedPageCallback sends it to
        // showNoMoreLearned.
        if (size != 0) {
            learnedPage += 1;
        }

        for (int i = 0; i < size; i++) {
            // learnedAdapter is created in initPages before any request can start, so it is not
            // null here.
            learnedAdapter.addItem(list.get(i));
        }
        learnedAdapter.notifyDataChanged();
    }

    private void showEmptyView(CustomUltimateRecyclerview list) {
        list.setEmptyView(R.layout.view_empty_record);
    }

    /**
     * Draws a horizontal divider between rows with a paint whose stroke width is the standard
     * spacing dimension in pixels.
     */
    private void addDivider(CustomUltimateRecyclerview list) {
        Paint paint = new Paint();
        paint.setStrokeWidth(getResources().getDimensionPixelOffset(R.dimen.standard_space_bettween));
        paint.setColor(getResources().getColor(R.color.gray_0));
        paint.setAntiAlias(true);
        list.addItemDecoration((new com.marshalchen.ultimaterecyclerview.divideritemdecoration.HorizontalDividerItemDecoration.Builder(this))
                                     .paint(paint)
                                     .build());
    }

    /**
     * Package-private so the callbacks can call it. It posts refreshComplete onto the list's
     * pull-to-refresh frame after 500 ms and is used by every callback and every page selection.
     */
    final void finishRefreshDelayed(final CustomUltimateRecyclerview recycler) {
        recycler.mPtrFrameLayout.postDelayed(new RefreshCompleteTask(this, recycler), 500);
    }

    /**
     * Posted with the same 500 ms delay on the same frame; the refresh it starts runs
     * RefreshHandler.onRefreshBegin, which does the actual load.
     */
    private void autoRefreshDelayed(final CustomUltimateRecyclerview recycler) {
        recycler.mPtrFrameLayout.postDelayed(new AutoRefreshTask(this, recycler), 500);
    }

    /**
     * Must run after setContentView, because it looks up the pager and indicator in the layout.
     */
    private void initPages() {

        pager = (ViewPager) findViewById(R.id.myschedule_viewpager);
        TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.myschedule_tabs);
        pagerAdapter = new SchedulePagerAdapter();
        pager.setAdapter(pagerAdapter);

        // 4 dp converted to pixels for the gap between pages; at a density of 2.0 that is 8 px.
        final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                4,
                getResources().getDisplayMetrics());

        pager.setPageMargin(pageMargin);
        indicator.setViewPager(pager);
        indicator.setOnPageChangeListener(new PageChangeListener());
        ViewGroup.LayoutParams fillParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        tabContainer = (ViewGroup) indicator.getChildAt(0);

        notLearnList = new CustomUltimateRecyclerview(this, null);
        // RefreshHandler tells the two lists apart by this tag, so it must stay "notLearn" for
        // this list.
        notLearnList.setTag("notLearn");
        notLearnList.setClipToPadding(true);
        setupRecyclerView(notLearnList);

        learnedList = new CustomUltimateRecyclerview(this, null);
        learnedList.setTag("learned");
        learnedList.setLayoutParams(fillParams);
        learnedList.setClipToPadding(true);
        // initLoadMore and showNoMoreLearned work through this adapter, so it is created and
        // attached up front rather than on first data.
        learnedAdapter = new LearnedScheduleAdapter();
        learnedList.setAdapter(learnedAdapter);
        setupRecyclerView(learnedList);
        initLoadMore(learnedList, learnedAdapter);

        // This order sets the pager positions: 0 is not attended, 1 is attended.
        pages.add(notLearnList);
        pages.add(learnedList);
        notLearnList.setLayoutParams(fillParams);
        learnedList.setLayoutParams(fillParams);

        // The pager opens on tab 0, so the not-attended list is refreshed right away; the attended
        // list waits until its tab is selected.
        autoRefreshDelayed(notLearnList);//这个没错，默认刚开始是未上课页面
    }

    final void loadLearned() {
        // -1 means the last page has been seen, so no request is sent and only the spinner is
        // closed.
        if (learnedPage == -1) {
            finishRefreshDelayed(learnedList);//刷新本
        } else {
            String url = ApiUrls.buildUrl("order/getstuptprocesslist",
                    "type","0",
                    "p",String.valueOf(learnedPage));
            HttpClient.get(url, new LearnedPageCallback(this));
        }
    }

    /**
     * Runs for an empty page or a non-"0" error. It turns the footer into a done message, stops
     * further loads and shows a toast each time it is called.
     */
    final void showNoMoreLearned() {

        View footer = learnedAdapter.getFooterView();
        View bottomProgressBar = footer.findViewById(R.id.bottom_progress_bar);
        bottomProgressBar.setVisibility(View.GONE);
        TextView bottomTv = (TextView) footer.findViewById(R.id.bottom_tv);
        bottomTv.setText(getString(R.string.tips_all_schedule_done));
        Toast.makeText(this,"已上课列表加载完成",Toast.LENGTH_SHORT).show();
        learnedPage = -1;

        // A count of 1 is the footer alone with no records, so the footer is dropped and the list
        // holds no rows.
        if (learnedAdapter.getItemCount() == 1) {
            learnedAdapter.removeFooter();
            learnedAdapter.notifyDataChanged();
        }
    }

    /**
     * Fetches the lessons not yet scheduled in one request; unlike the attended list, no page
     * number is sent.
     */
    final void loadNotLearned() {

        if (notLearnPage == -1) {
            finishRefreshDelayed(notLearnList);//刷新本
        } else {
            String url = ApiUrls.buildUrl("order/getstuptprocesslist",
                    "type", "1");
            HttpClient.get(url, new NotLearnPageCallback(this));
        }
    }

    /**
     * Sends the request each time it is called; RefreshHandler calls it only while notLearnPage is
     * not -1.
     */
    final void loadSchedule() {
        String url = ApiUrls.buildUrl("order/getstusch");
        HttpClient.get(url, new ScheduleCallback(this));
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        /**
         * Both fields are updated on each selection; previousPosition holds the tab that was just
         * left.
         */
        public int previousPosition = 0;
        public int currentPosition = 0;

        @Override
        public void onPageScrolled(int position, float positionOffset, int
                positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            previousPosition = currentPosition;
            currentPosition = position;
            // Every page selection ends, after the delay, a refresh of the list now shown.
            finishRefreshDelayed(pages.get(position));
            // The first visit to the attended tab, with only the footer and the end not yet
            // reached, triggers its first load; later visits with records do not reload.
            if (position == 1 && learnedAdapter.getItemCount() == 1) {//没有记录
                if (learnedPage != -1) {
                    autoRefreshDelayed(learnedList);//刷新本
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    /**
     * 给列表加刷新动画
     */
    public void setupRecyclerView(CustomUltimateRecyclerview recycler) {
        // Both lists get this setup; the RefreshHandler built here uses the list's tag to choose
        // which loads to start.
        recycler.setHasFixedSize(true);
        recycler.setCustomSwipeToRefresh();
        recycler.setLayoutManager(new LinearLayoutManager(this));

        MaterialHeader header = new MaterialHeader(this);
        header.setColorSchemeColors(getResources().getIntArray(R.array.google_colors));
        header.setLayoutParams(new PtrFrameLayout.LayoutParams(PtrFrameLayout.LayoutParams.MATCH_PARENT, PtrFrameLayout.LayoutParams.WRAP_CONTENT));
        // The padding is in raw pixels, 24 above and below, not in dp.
        header.setPadding(0, 24, 0, 24);
        header.setPtrFrameLayout(recycler.mPtrFrameLayout);
        recycler.mPtrFrameLayout.setBackgroundColor(getResources().getColor(R.color.gray_1));
        recycler.mPtrFrameLayout.setHeaderView(header);
        recycler.mPtrFrameLayout.addPtrUIHandler(header);

        // There is one handler per list, holding that list, so onRefreshBegin knows which one was
        // pulled.
        recycler.mPtrFrameLayout.setPtrHandler(new RefreshHandler(this, recycler));

        addDivider(recycler);

        showEmptyView(recycler);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initPages looks up its views.
        setContentView(R.layout.activity_my_schedule);
        initPages();
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Page name for analytics; onPageEnd here pairs with onPageStart in onResume.
        MobclickAgent.onPageEnd("课程表");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("课程表");
        MobclickAgent.onResume(this);
    }

    /**
     * Loads the next page of attended classes.
     */
    static class LoadMoreListener implements UltimateRecyclerView.OnLoadMoreListener {
        private final MyScheduleActivity activity;

        LoadMoreListener(MyScheduleActivity activity) {
            this.activity = activity;
        }

        @Override
        public void loadMore(int itemsCount, int maxLastVisiblePosition) {
            // The counts are ignored; loadLearned reads learnedPage to pick the page.
            activity.loadLearned();
        }
    }

    /**
     * Pull to refresh: the not-attended tab loads the scheduled classes and the lessons still to
     * schedule (once, until notLearnPage is -1); the attended tab loads its next page.
     */
    static class RefreshHandler implements PtrHandler {
        private final MyScheduleActivity activity;
        private final CustomUltimateRecyclerview recycler;

        RefreshHandler(MyScheduleActivity activity, CustomUltimateRecyclerview recycler) {
            this.activity = activity;
            this.recycler = recycler;
        }

        @Override
        public void onRefreshBegin(PtrFrameLayout frame) {
            if ("notLearn".equals(recycler.getTag())) {
                // The scheduled-classes request is sent only while the tab is unfinished;
                // loadNotLearned checks the same flag itself and then only closes the refresh.
                if (activity.notLearnPage != -1) {
                    activity.loadSchedule();
                }
                activity.loadNotLearned();
            } else {
                activity.loadLearned();
            }
        }

        @Override
        public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
            // Lets a pull start only when the content is scrolled to its top.
            return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
        }
    }

    /**
     * Ends the list's pull-to-refresh.
     */
    static class RefreshCompleteTask implements Runnable {
        private final CustomUltimateRecyclerview recycler;

        RefreshCompleteTask(MyScheduleActivity activity, CustomUltimateRecyclerview recycler) {
            this.recycler = recycler;
        }

        @Override
        public void run() {
            // Closes the spinner started by a pull or by AutoRefreshTask.
            recycler.mPtrFrameLayout.refreshComplete();
        }
    }

    /**
     * Starts the list's pull-to-refresh, which loads it.
     */
    static class AutoRefreshTask implements Runnable {
        private final CustomUltimateRecyclerview recycler;

        AutoRefreshTask(MyScheduleActivity activity, CustomUltimateRecyclerview recycler) {
            this.recycler = recycler;
        }

        @Override
        public void run() {
            // Shows the header and starts a refresh, which calls RefreshHandler.onRefreshBegin for
            // this list.
            recycler.mPtrFrameLayout.autoRefresh();
        }
    }

    /**
     * Attended classes, one page: appended, or the end of the list when the page is empty.
     */
    static class LearnedPageCallback extends HttpStringCallback {
        private final MyScheduleActivity activity;

        LearnedPageCallback(MyScheduleActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onResponse(String response) {
            ScheduleResult result = new Gson().fromJson(response, ScheduleResult.class);
            // Only a "0" error with at least one item counts as a page; anything else, null data
            // included, ends paging.
            if ("0".equals(result.getError()) && result.getData() != null && !result.getData().isEmpty()) {
                activity.appendLearned(result.getData());
            } else {
                activity.showNoMoreLearned();
            }
            // Runs after both branches, so the spinner closes in either case.
            activity.finishRefreshDelayed(activity.learnedList);
        }

        @Override
        public void onError(int errorCode) {
            // learnedPage is left unchanged, so the next pull or load-more retries the same page.
            activity.finishRefreshDelayed(activity.learnedList);
        }
    }

    /**
     * Lessons not scheduled yet, added to the not-attended tab.
     */
    static class NotLearnPageCallback extends HttpStringCallback {
        private final MyScheduleActivity activity;

        NotLearnPageCallback(MyScheduleActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onResponse(String response) {
            NoScheduleResult result = new Gson().fromJson(response, NoScheduleResult.class);
            // An empty list passes this check; appendNotLearned then adds nothing and leaves
            // notLearnPage at 1.
            if ("0".equals(result.getError()) && result.getData() != null) {
                activity.appendNotLearned(result.getData());
            }
            // This callback and ScheduleCallback both close the same list's refresh, so whichever
            // answers first closes it.
            activity.finishRefreshDelayed(activity.notLearnList);
        }

        @Override
        public void onError(int errorCode) {
            activity.finishRefreshDelayed(activity.notLearnList);
        }
    }

    /**
     * Scheduled classes still to attend, added to the not-attended tab.
     */
    static class ScheduleCallback extends HttpStringCallback {
        private final MyScheduleActivity activity;

        ScheduleCallback(MyScheduleActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onResponse(String response) {
            ScheduleResult result = new Gson().fromJson(response, ScheduleResult.class);
            // Its data goes into the same adapter as NotLearnPageCallback's, so both kinds share
            // one list in arrival order.
            if ("0".equals(result.getError()) && result.getData() != null) {
                activity.appendNotLearned(result.getData());
            }
            activity.finishRefreshDelayed(activity.notLearnList);
        }

        @Override
        public void onError(int errorCode) {
            activity.finishRefreshDelayed(activity.notLearnList);
        }
    }
}
