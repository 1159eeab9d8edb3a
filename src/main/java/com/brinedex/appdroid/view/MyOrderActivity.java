/*
 * Shows the user's orders in three tabs (all, paid, unpaid). Each tab is a pull-to-refresh list
 * with a load-more footer, its own adapter and its own page counter. Pulling resets the counter to
 * 1; loading more, or the first automatic refresh, calls loadOrders. loadOrders picks the tab by
 * the list's tag and requests that page. The response either appends the rows and moves the
 * counter on, or marks the tab finished by setting the counter to -1. Either way, the refresh
 * indicator is ended 350 ms later. Only the all tab loads on opening; the other two load when
 * first selected. Tab text colors are set by hand on the tab strip's children.
 */
package com.brinedex.appdroid.view;

import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.brinedex.appdroid.R;
import com.brinedex.appdroid.model.myorder.OrderData;
import com.brinedex.appdroid.model.myorder.OrderResult;
import com.brinedex.appdroid.third.okhttp.HttpClient;
import com.brinedex.appdroid.third.okhttp.HttpStringCallback;
import com.brinedex.appdroid.tools.ApiUrls;
import com.brinedex.appdroid.view.adapter.OrderListAdapter;
import com.google.gson.Gson;
import com.marshalchen.ultimaterecyclerview.CustomUltimateRecyclerview;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.umeng.analytics.MobclickAgent;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.header.MaterialHeader;

import java.util.ArrayList;
import java.util.List;

public class MyOrderActivity extends TranslucentActivity {

    private ViewPager viewPager;
    private TabPagerAdapter pagerAdapter;
    ViewGroup tabContainer;
    /**
     * Indexed by page position, in the same order as lists.
     */
    private final String[] tabTitles = new String[]{"全部", "已付订单", "未付订单"};
    CustomUltimateRecyclerview allList;
    CustomUltimateRecyclerview payedList;
    CustomUltimateRecyclerview prepayList;
    private OrderListAdapter allAdapter;
    private OrderListAdapter payedAdapter;
    private OrderListAdapter prepayAdapter;
    /**
     * Filled in initPages in the order all, paid, unpaid. The pager adapter and the page listener
     * both treat list index as page position.
     */
    private List<CustomUltimateRecyclerview> lists = new ArrayList();
    /**
     * Kept so that TabLayoutListener can highlight the right tab once the strip has been laid out.
     */
    private int currentTab = 0;

    private void highlightTab(int tab) {
        // The strip's first child holds one view per tab, which is cast to TextView. The same cast
        // is used in dimTab.
        TextView tv = (TextView) tabContainer.getChildAt(tab);
        tv.setTextColor(getResources().getColor(R.color.red_0));
    }

    private void dimTab(int tab) {
        TextView tv = (TextView) tabContainer.getChildAt(tab);
        tv.setTextColor(getResources().getColor(R.color.text_gray));
    }

    /**
     * The pages are the three list views themselves. Each is added to the container when shown and
     * removed when dropped, and is also returned as the page object, so isViewFromObject is a
     * plain identity check.
     */
    public class TabPagerAdapter extends PagerAdapter {

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(lists.get(position));
        }

        @Override
        public int getCount() {
            // Must match the sizes of lists and tabTitles.
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(lists.get(position));
            return lists.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    private void setEmptyState(CustomUltimateRecyclerview recyclerview) {
        recyclerview.setEmptyView(R.layout.view_empty_record);
    }

    private void setupLoadMore(CustomUltimateRecyclerview recyclerview, OrderListAdapter adapter) {
        recyclerview.enableLoadmore();
        // The footer is inflated with no parent. markXEnd later finds the progress bar and text in
        // it by ID.
        adapter.setCustomLoadMoreView(LayoutInflater.from(this).inflate(R.layout.base_recycleview_footer, null));
        // Each list gets its own listener, which loads the next page through loadOrders using the
        // list's tag.
        recyclerview.setOnLoadMoreListener(new LoadMoreListener(this, recyclerview));
    }

    private class TabPageListener implements ViewPager.OnPageChangeListener {

        public int previousPage = 0;
        public int currentPage = 0;

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // The old page is recorded before currentPage changes, so dimTab gets the tab being
            // left. For example, going from tab 0 to tab 2 dims 0 and highlights 2.
            previousPage = currentPage;
            currentPage = position;
            currentTab = currentPage;

            // Every selection triggers finishRefreshDelayed on that tab's list. The load below
            // happens in addition to this.
            finishRefreshDelayed(lists.get(position));

            dimTab(previousPage);
            highlightTab(position);
            // Load the paid/unpaid tabs on first visit only.
            if (position == 1) {
                // A load starts only when the adapter reports exactly one item, which markXEnd
                // also treats as an empty list, and the tab has not been marked finished (page
                // -1).
                if (payedAdapter.getItemCount() == 1 && payedPage != -1) {
                    autoRefresh(payedList);
                }
            } else if (position == 2) {
                if (prepayPage != -1 && prepayAdapter.getItemCount() == 1) {
                    autoRefresh(prepayList);
                }
            }
        }
    }

    /**
     * clearItems() is called first only when the page is 1 and getItems() is non-empty. Later pages append to the
     * rows already present.
     */
    private void appendPayedOrders(ArrayList<OrderData> datas) {
        if (payedPage == 1 && payedAdapter.getItems().size() != 0)
            payedAdapter.clearItems();

        // The counter moves on only after a non-empty page. For example, payedPage 1 with ten rows
        // returned clears any old rows, appends the ten and sets payedPage to 2, so the next load
        // asks for p=2.
        int size = datas.size();
        if (size != 0)
            payedPage++;
        for (int i = 0; i < size; ++i) {
            OrderData data = datas.get(i);
            payedAdapter.addItem(data);
        }
        payedAdapter.notifyDataSetChanged();
    }

    private void appendPrepayOrders(ArrayList<OrderData> datas) {
        // Same rule as appendPayedOrders, applied to the unpaid tab.
        if (prepayPage == 1 && prepayAdapter.getItems().size() != 0)
            prepayAdapter.clearItems();

        int size = datas.size();
        if (size != 0)
            prepayPage++;
        for (int i = 0; i < size; ++i) {
            OrderData data = datas.get(i);
            prepayAdapter.addItem(data);
        }
        prepayAdapter.notifyDataSetChanged();
    }

    private void appendAllOrders(ArrayList<OrderData> datas) {
        // Same rule for the all tab: page 1 with rows already shown means a refresh, so the old
        // rows go first.
        if (allPage == 1 && allAdapter.getItems().size() != 0)
            allAdapter.clearItems();

        int size = datas.size();
        if (size != 0)
            allPage++;
        for (int i = 0; i < size; ++i) {
            OrderData data = datas.get(i);
            allAdapter.addItem(data);
        }
        allAdapter.notifyDataSetChanged();
    }

    private void observeTabLayout() {
        // The listener removes itself on its first callback, so the highlight is applied once.
        tabContainer.getViewTreeObserver().addOnGlobalLayoutListener(new TabLayoutListener(this));
    }

    public void setupRecyclerView(CustomUltimateRecyclerview recycler) {
        recycler.setHasFixedSize(false);
        recycler.setCustomSwipeToRefresh();
        recycler.setLayoutManager(new LinearLayoutManager(this));
        // Each list gets its own material header, with colors from google_colors.
        MaterialHeader header = new MaterialHeader(this);
        header.setColorSchemeColors(getResources().getIntArray(R.array.google_colors));
        PtrFrameLayout.LayoutParams params = new PtrFrameLayout.LayoutParams(PtrFrameLayout.LayoutParams.MATCH_PARENT, PtrFrameLayout.LayoutParams.WRAP_CONTENT);
        header.setLayoutParams(params);
        // setPadding takes pixels, so this is 24 px above and below the header on every screen
        // density.
        header.setPadding(0, 24, 0, 24);
        header.setPtrFrameLayout(recycler.mPtrFrameLayout);
        recycler.mPtrFrameLayout.setBackgroundColor(getResources().getColor(R.color.gray_0));
        recycler.mPtrFrameLayout.setHeaderView(header);
        recycler.mPtrFrameLayout.addPtrUIHandler(header);
        // Pulling this list resets its tab's page to 1 and loads it (see PullRefreshHandler).
        recycler.mPtrFrameLayout.setPtrHandler(new PullRefreshHandler(this, recycler));
        addDivider(recycler);
        setEmptyState(recycler);
    }

    final void finishRefreshDelayed(CustomUltimateRecyclerview view) {
        // Posted on the list's own refresh frame, so the indicator ends 350 ms after this call.
        view.mPtrFrameLayout.postDelayed(new RefreshCompleteRunnable(this, view), 350);
    }

    private void autoRefresh(CustomUltimateRecyclerview view) {
        // After 350 ms the frame starts a refresh by itself, which runs
        // PullRefreshHandler.onRefreshBegin and so loads page 1.
        view.mPtrFrameLayout.postDelayed(new AutoRefreshRunnable(this, view), 350);
    }


    private void addDivider(CustomUltimateRecyclerview recyclerView) {
        Paint p = new Paint();
        p.setStrokeWidth(getResources().getDimensionPixelOffset(R.dimen.standard_space_bettween));
        p.setColor(getResources().getColor(R.color.gray_0));
        p.setAntiAlias(true);
        recyclerView.addItemDecoration(new com.marshalchen.ultimaterecyclerview.divideritemdecoration.HorizontalDividerItemDecoration.Builder(this).paint(p).build());
    }

    final void loadAllOrders() {
        // -1 means the last page was reached. No request is sent; only finishRefreshDelayed is
        // scheduled.
        if (allPage == -1) {
            finishRefreshDelayed(allList);
        } else {
            // Asks for status=all at the current page, with ver=2. The payed and prepay loads
            // differ only in the status value.
            String url = ApiUrls.buildUrl("order/getmemberlistbystatus", "status", "all", "p", String.valueOf(allPage), "ver","2");
            Log.e("TAG",url);
            HttpClient.get(url, new AllOrderCallback(this));
        }
    }

    int allPage = 1;

    /**
     * Shows the done text in the footer, hides its progress bar, and sets the page to -1 so later
     * loads send nothing until a pull resets it. One item left is treated as an empty list and
     * cleared.
     */
    final void markAllEnd() {
        View v = allAdapter.getCustomLoadMoreView();
        v.findViewById(R.id.bottom_progress_bar).setVisibility(View.GONE);
        TextView tv = (TextView) v.findViewById(R.id.bottom_tv);
        tv.setText(getString(R.string.tips_all_order_done));
        allPage = -1;
        if (allAdapter.getItemCount() == 1) {
            allAdapter.clearItems();
            allAdapter.notifyDataSetChanged();
        }
    }


    final void loadPayedOrders() {
        // -1 means the tab has reached its end, so only the refresh indicator is ended.
        if (payedPage == -1) {
            finishRefreshDelayed(payedList);
        } else {
            HttpClient.get(ApiUrls.buildUrl("order/getmemberlistbystatus", "status", "paid", "p", String.valueOf(payedPage),"ver","2"), new PayedOrderCallback(this));
        }
    }

    int payedPage = 1;

    /**
     * Same as markAllEnd, for the paid tab.
     */
    final void markPayedEnd() {
        View v = payedAdapter.getCustomLoadMoreView();
        v.findViewById(R.id.bottom_progress_bar).setVisibility(View.GONE);
        TextView tv = (TextView) v.findViewById(R.id.bottom_tv);
        tv.setText(getString(R.string.tips_all_order_done));
        payedPage = -1;
        if (payedAdapter.getItemCount() == 1) {
            payedAdapter.clearItems();
            payedAdapter.notifyDataSetChanged();
        }
    }

    final void loadPrepayOrders() {
        // -1 means the unpaid tab has reached its end, so only the refresh indicator is ended.
        if (prepayPage == -1) {
            finishRefreshDelayed(prepayList);
        } else {
            HttpClient.get(ApiUrls.buildUrl("order/getmemberlistbystatus", "status", "unpay", "p", String.valueOf(prepayPage),"ver","2"), new PrepayOrderCallback(this));
        }
    }

    int prepayPage = 1;

    /**
     * Same as markAllEnd, for the unpaid tab.
     */
    final void markPrepayEnd() {
        View v = prepayAdapter.getCustomLoadMoreView();
        v.findViewById(R.id.bottom_progress_bar).setVisibility(View.GONE);
        TextView tv = (TextView) v.findViewById(R.id.bottom_tv);
        tv.setText(getString(R.string.tips_all_order_done));
        prepayPage = -1;
        if (prepayAdapter.getItemCount() == 1) {
            prepayAdapter.clearItems();
            prepayAdapter.notifyDataSetChanged();
        }
    }

    private void initPages() {
        viewPager = (ViewPager) findViewById(R.id.myorder_viewpager);
        PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) findViewById(R.id.myorder_tabs);
        pagerAdapter = new TabPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        int marginPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        viewPager.setPageMargin(marginPixels);
        tabs.setShouldExpand(true);
        // The adapter is attached before the strip is linked, because the strip builds one tab per
        // pager page.
        tabs.setViewPager(viewPager);
        tabs.setIndicatorColor(getResources().getColor(R.color.red_0));
        // The listener is given to the strip, which passes page changes on from the pager.
        tabs.setOnPageChangeListener(new TabPageListener());
        // One params object is shared by all three lists. allList gets it after it has been added
        // to lists.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The strip's first child is the row of tab views that highlightTab and dimTab recolor.
        tabContainer = (ViewGroup) tabs.getChildAt(0);
        allList = new CustomUltimateRecyclerview(this, null);
        allList.setTag("all");
        allList.setClipToPadding(true);
        allAdapter = new OrderListAdapter();
        allList.setAdapter(allAdapter);
        setupRecyclerView(allList);
        setupLoadMore(allList, allAdapter);

        payedList = new CustomUltimateRecyclerview(this, null);
        payedList.setTag("payed");
        payedList.setLayoutParams(params);
        payedList.setClipToPadding(true);
        payedAdapter = new OrderListAdapter();
        payedList.setAdapter(payedAdapter);
        setupRecyclerView(payedList);
        setupLoadMore(payedList, payedAdapter);

        prepayList = new CustomUltimateRecyclerview(this, null);
        prepayList.setTag("prepay");
        prepayList.setLayoutParams(params);
        prepayList.setClipToPadding(true);
        prepayAdapter = new OrderListAdapter();
        prepayList.setAdapter(prepayAdapter);
        setupRecyclerView(prepayList);
        setupLoadMore(prepayList, prepayAdapter);

        // The add order must match tabTitles and the page positions used by TabPageListener.
        lists.add(allList);
        lists.add(payedList);
        lists.add(prepayList);

        allList.setLayoutParams(params);
        observeTabLayout();
        // Only the all tab loads on opening. The paid and unpaid tabs load on first selection.
        autoRefresh(allList);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_order);
        initPages();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Analytics page names come in pairs: onPageEnd here and onPageStart in onResume use the
        // same name.
        MobclickAgent.onPageEnd("我的订单");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("我的订单");
        MobclickAgent.onResume(this);
    }

    /**
     * Loads the next page of the list's tab ("all", "payed" or "prepay").
     */
    static class LoadMoreListener implements UltimateRecyclerView.OnLoadMoreListener {
        private final MyOrderActivity activity;
        private final CustomUltimateRecyclerview view;

        LoadMoreListener(MyOrderActivity activity, CustomUltimateRecyclerview view) {
            this.activity = activity;
            this.view = view;
        }

        @Override
        public void loadMore(int itemsCount, int maxLastVisiblePosition) {
            // The counts passed in are ignored; the page to fetch comes from the tab's counter.
            activity.loadOrders(view);
        }
    }

    /**
     * Pull to refresh: the tab starts again from its first page.
     */
    static class PullRefreshHandler implements PtrHandler {
        private final MyOrderActivity activity;
        private final CustomUltimateRecyclerview view;

        PullRefreshHandler(MyOrderActivity activity, CustomUltimateRecyclerview view) {
            this.activity = activity;
            this.view = view;
        }

        @Override
        public void onRefreshBegin(PtrFrameLayout frame) {
            // Resetting to 1 also lifts a -1 end mark. The next response then replaces the rows,
            // because the appendX methods clear them on page 1.
            Object tag = view.getTag();
            if ("all".equals(tag)) {
                activity.allPage = 1;
            } else if ("payed".equals(tag)) {
                activity.payedPage = 1;
            } else if ("prepay".equals(tag)) {
                activity.prepayPage = 1;
            }
            activity.loadOrders(view);
        }

        @Override
        public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
            return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
        }
    }

    /**
     * Ends the list's pull-to-refresh.
     */
    static class RefreshCompleteRunnable implements Runnable {
        private final CustomUltimateRecyclerview view;

        RefreshCompleteRunnable(MyOrderActivity activity, CustomUltimateRecyclerview view) {
            this.view = view;
        }

        @Override
        public void run() {
            view.mPtrFrameLayout.refreshComplete();
        }
    }

    /**
     * Starts the list's pull-to-refresh, which loads its first page.
     */
    static class AutoRefreshRunnable implements Runnable {
        private final CustomUltimateRecyclerview view;

        AutoRefreshRunnable(MyOrderActivity activity, CustomUltimateRecyclerview view) {
            this.view = view;
        }

        @Override
        public void run() {
            view.mPtrFrameLayout.autoRefresh();
        }
    }

    /**
     * Highlights the current tab once the tab strip is laid out.
     */
    static class TabLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        private final MyOrderActivity activity;

        TabLayoutListener(MyOrderActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onGlobalLayout() {
            // The listener is removed first, so the highlight is applied after the first layout
            // only.
            activity.tabContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            activity.highlightTab(activity.currentTab);
        }
    }

    /**
     * Loads the next page of the tab the list belongs to.
     */
    final void loadOrders(CustomUltimateRecyclerview view) {
        // Dispatch goes by the tag set in initPages. A list with any other tag loads nothing.
        Object tag = view.getTag();
        if ("all".equals(tag)) {
            loadAllOrders();
        } else if ("payed".equals(tag)) {
            loadPayedOrders();
        } else if ("prepay".equals(tag)) {
            loadPrepayOrders();
        }
    }

    /**
     * The orders of one page, or null when the answer is not a list of orders.
     */
    static ArrayList<OrderData> parseOrders(String response) {
        OrderResult result = new Gson().fromJson(response, OrderResult.class);
        // Any error code other than "0" gives null. Callers treat null and an empty list the same
        // way: the tab is marked finished.
        return "0".equals(result.getError()) ? result.getData() : null;
    }

    static class AllOrderCallback extends HttpStringCallback {
        private final MyOrderActivity activity;

        AllOrderCallback(MyOrderActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onResponse(String response) {
            ArrayList<OrderData> orders = parseOrders(response);
            // An empty or unusable page ends the tab. A page with rows is appended and moves the
            // counter on.
            if (orders == null || orders.isEmpty()) {
                activity.markAllEnd();
            } else {
                activity.appendAllOrders(orders);
            }
            // Whatever the outcome, the refresh indicator is ended 350 ms later.
            activity.finishRefreshDelayed(activity.allList);
        }

        @Override
        public void onError(int errorCode) {
            // On a network error only the indicator is ended. allPage is unchanged, so the next
            // load asks for the same page again.
            activity.finishRefreshDelayed(activity.allList);
        }
    }

    static class PayedOrderCallback extends HttpStringCallback {
        private final MyOrderActivity activity;

        PayedOrderCallback(MyOrderActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onResponse(String response) {
            ArrayList<OrderData> orders = parseOrders(response);
            // Same handling as AllOrderCallback, for the paid tab.
            if (orders == null || orders.isEmpty()) {
                activity.markPayedEnd();
            } else {
                activity.appendPayedOrders(orders);
            }
            activity.finishRefreshDelayed(activity.payedList);
        }

        @Override
        public void onError(int errorCode) {
            // The page counter is unchanged, so the next load retries the same page.
            activity.finishRefreshDelayed(activity.payedList);
        }
    }

    static class PrepayOrderCallback extends HttpStringCallback {
        private final MyOrderActivity activity;

        PrepayOrderCallback(MyOrderActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onResponse(String response) {
            ArrayList<OrderData> orders = parseOrders(response);
            // Same handling as AllOrderCallback, for the unpaid tab.
            if (orders == null || orders.isEmpty()) {
                activity.markPrepayEnd();
            } else {
                activity.appendPrepayOrders(orders);
            }
            activity.finishRefreshDelayed(activity.prepayList);
        }

        @Override
        public void onError(int errorCode) {
            // The page counter is unchanged, so the next load retries the same page.
            activity.finishRefreshDelayed(activity.prepayList);
        }
    }
}
