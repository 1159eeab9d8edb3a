/*
 * Lists all of the user's coupons: a pull-to-refresh fetches the usable ones, and scrolling to the
 * end pages in the unusable ones. onCreate starts an automatic refresh 300 ms after setup, so the
 * usable coupons load without a pull. The loadingMore flag lets one load-more request run at a
 * time. The load-more listener sets it, and it is cleared when a page arrives or when a failure
 * shows the no-more footer. page moves forward only on success, so after a failure the same page
 * is asked for on the next try.
 */
package com.brinedex.appdroid.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.brinedex.appdroid.R;
import com.brinedex.appdroid.third.okhttp.HttpClient;
import com.brinedex.appdroid.tools.ApiUrls;
import com.brinedex.appdroid.view.adapter.AllDiscountListAdapter;
import com.marshalchen.ultimaterecyclerview.CustomUltimateRecyclerview;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.umeng.analytics.MobclickAgent;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.header.MaterialHeader;

/**
 * 全部优惠券列表。
 */
public class DiscountAllListActivity extends TranslucentActivity {

    CustomUltimateRecyclerview recyclerView;  //单行优惠券列表
    AllDiscountListAdapter adapter; //单行优惠券列表适配器

    //用于标记是否正在下载更多优惠券
    boolean loadingMore = false;

    /**
     * Sent as the "p" parameter of the unusable-coupon request; each page that arrives moves it on.
     */
    int page = 1;
    /**
     * Pull-to-refresh request. A success shows the usable coupons, and both outcomes end the refresh.
     */
    final void loadUsableCoupons() {
        HttpClient.OkCallback callback = new HttpClient.OkCallback() {
            @Override
            public void onFail() {
                finishRefreshDelayed();
            }

            @Override
            public void onSuccess(Object data) {
                // Passes true here and false from loadUnusableCoupons; how the two sets are placed
                // among the rows is up to AllDiscountListAdapter.
                adapter.setCoupons(data, true);
                finishRefreshDelayed();
            }
        };
        HttpClient.request(ApiUrls.buildUrl("promotion/getuseablecoupons"),
                callback);
    }

    /**
     * A failure during load-more shows the no-more footer; a page that arrives is added below the
     * rows shown and lets the next scroll to the end ask for the page after it.
     */
    final void loadUnusableCoupons() {
        HttpClient.OkCallback callback = new HttpClient.OkCallback() {
            @Override
            public void onFail() {
                // A failure outside load-more leaves the footer as it was.
                if (loadingMore) {
                    showNoMoreCoupons();
                }
            }

            @Override
            public void onSuccess(Object data) {
                adapter.setCoupons(data, false);
                // Example: page 1 arrives, page becomes 2, and the next load-more asks for p=2.
                page++;
                // Clearing the flag lets the next scroll to the end start another request.
                if (loadingMore == true) {
                    loadingMore = false;
                    finishLoadMoreDelayed();
                } else {
                    finishRefreshDelayed();
                }
            }
        };
        // page goes into the query as a decimal string.
        HttpClient.request(ApiUrls.buildUrl("promotion/getunuseablecoupons",
                        "p", "" + page),
                callback);
    }

    /**
     * Opens a full-screen rule dialog; the status bar is brought back by clearing FLAG_FULLSCREEN
     * after show().
     */
    private void showRuleDialog(Context context) {
        final Dialog dialog = new Dialog(context, R.style.Dialog_Fullscreen);
        //加载XML布局
        dialog.setContentView(R.layout.dialog_discount_use_rule);
        //为加载后的布局View设置点击事件
        dialog.findViewById(R.id.discount_rule_dialog_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
        //去掉全屏标志，让状态栏显示
        p.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
        dialog.getWindow().setAttributes(p);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discount_all_list);
        initViews();
        // Schedules a list redraw 500 ms later, before any coupon data has arrived.
        finishLoadMoreDelayed();
        recyclerView.mPtrFrameLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                // autoRefresh drives the layout as if pulled, so onRefreshBegin calls
                // loadUsableCoupons.
                recyclerView.mPtrFrameLayout.autoRefresh();
            }
        }, 300);
    }

    private void initViews() {
        recyclerView = (CustomUltimateRecyclerview) findViewById(R.id.discount_detail_list_urc);
        initRecyclerView();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("所有优惠券");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("所有优惠券");
        MobclickAgent.onResume(this);

    }

    private void initRecyclerView() {
        recyclerView.setHasFixedSize(false);
        adapter = new AllDiscountListAdapter();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setCustomSwipeToRefresh();

        // The pull-to-refresh header and handler are installed before the header row and the
        // load-more footer are set up.
        initRefreshHeader();

        //添加优惠券使用帮助文字
        View headerView = LayoutInflater.from(this).inflate(R.layout.header_discount, recyclerView.mRecyclerView, false);
        recyclerView.setNormalHeader(headerView);
        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DiscountAllListActivity.this.showRuleDialog(DiscountAllListActivity.this);
            }
        });

        recyclerView.enableLoadmore();
        // showNoMoreCoupons and showLoadingMore look this footer up through the adapter to change
        // its progress bar and text.
        View footerView = LayoutInflater.from(this).inflate(R.layout.base_recycleview_footer, null);
        adapter.setCustomLoadMoreView(footerView);

        recyclerView.setOnLoadMoreListener(new UltimateRecyclerView.OnLoadMoreListener() {
            @Override
            public void loadMore(int itemsCount, final int maxLastVisiblePostion) {
                // Further end-of-list events are ignored while a page request is under way.
                if (!loadingMore) {
                    loadingMore = true;
                    loadUnusableCoupons();
                }
            }
        });
    }

    /**
     * Only ends the refresh animation after 500 ms; unlike finishLoadMoreDelayed, it does not
     * notify the adapter.
     */
    final void finishRefreshDelayed() {
        recyclerView.mPtrFrameLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                recyclerView.mPtrFrameLayout.refreshComplete();
            }
        }, 500);
    }

    /**
     * Redraws the list after 500 ms on the refresh layout's queue.
     */
    private void finishLoadMoreDelayed() {
        recyclerView.mPtrFrameLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        }, 500);
    }

    /**
     * Resets loadingMore so a later scroll to the end can try again, and turns the footer into a
     * no-more message with its progress bar hidden.
     */
    final void showNoMoreCoupons() {
        loadingMore = false;
        View view = adapter.getCustomLoadMoreView();
        view.findViewById(R.id.bottom_progress_bar).setVisibility(View.GONE);
        ((TextView) view.findViewById(R.id.bottom_tv)).setText("没有更多的优惠券了");
    }

    final void showLoadingMore() {
        View view = adapter.getCustomLoadMoreView();
        if (view != null) {
            view.findViewById(R.id.bottom_progress_bar).setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.bottom_tv)).setText("正在加载更多");
        }
    }

    /**
     * Configures the list and the MaterialHeader, then installs the handler, so a pull or
     * autoRefresh reaches loadUsableCoupons through onRefreshBegin.
     */
    public void initRefreshHeader() {
        recyclerView.setHasFixedSize(false);
        recyclerView.setCustomSwipeToRefresh();

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);

        MaterialHeader header = new MaterialHeader(this);
        /*需要如果需要改，在colors里面修改，
        * 没有变化的的话采用默认的即可
        * */
        int[] colors = getResources().getIntArray(R.array.google_colors);
        header.setColorSchemeColors(colors);
        header.setLayoutParams(new PtrFrameLayout.LayoutParams(PtrFrameLayout.LayoutParams.MATCH_PARENT, PtrFrameLayout.LayoutParams.WRAP_CONTENT));
        header.setPadding(0, 24, 0, 24);
        header.setPtrFrameLayout(recyclerView.mPtrFrameLayout);

        recyclerView.mPtrFrameLayout.setBackgroundColor(getResources().getColor(R.color.gray_1));
        recyclerView.mPtrFrameLayout.setHeaderView(header);
        recyclerView.mPtrFrameLayout.addPtrUIHandler(header);
        recyclerView.mPtrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loadUsableCoupons();
            }

            @Override
            public boolean checkCanDoRefresh(final PtrFrameLayout frame, final View content, final View header) {
                // Allows a pull only when the list content is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });
    }

}
