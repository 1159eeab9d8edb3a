/*
 * Shows the remaining xuebi balance, passed in the "xuebiLeft" extra, above a paged ledger list,
 * and opens a rules dialog from the manual button. loadPage asks user/getxuebiblotter for the page
 * held in page. BlotterCallback appends the rows, moves to the next page and redraws the list 500
 * ms later; an empty or refused page sets page to -1 and changes the footer text. The list's
 * load-more listener and a delayed call from onCreate both go through loadPage, whose guard allows
 * one request at a time.
 */
package com.brinedex.appdroid.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.brinedex.appdroid.R;
import com.brinedex.appdroid.model.xuebi.XueBIListResult;
import com.brinedex.appdroid.third.okhttp.HttpClient;
import com.brinedex.appdroid.third.okhttp.HttpStringCallback;
import com.brinedex.appdroid.tools.ApiUrls;
import com.brinedex.appdroid.view.adapter.XueBiAdapter;
import com.google.gson.Gson;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.umeng.analytics.MobclickAgent;

public class XueBiDetailActivity extends TranslucentActivity {

    /**
     * Next page to request, starting at 1; -1 means the server has no more rows and stops every
     * later load.
     */
    private int page = 1;
    /** A page is on its way: the list asks for more as soon as it is laid out, while page 1 is still coming. */
    private boolean loading;
    UltimateRecyclerView recyclerView;
    XueBiAdapter adapter;

    /**
     * 打开使用规则弹窗
     *
     * @param context 上下文
     */
    private void showRuleDialog(Context context) {
        final Dialog dialog = new Dialog(context, R.style.Dialog_Fullscreen);
        dialog.setContentView(R.layout.dialog_xuebi_use_rule);
        dialog.findViewById(R.id.discount_rule_dialog_back).setOnClickListener(new RuleBackClickListener(this, dialog));
        dialog.show();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // Clears the full-screen window flag on the shown dialog, leaving the status bar visible.
        params.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
        dialog.getWindow().setAttributes(params);
    }

    /**
     * 初始化界面控件
     */
    private void initViews() {
        ((TextView) findViewById(R.id.xuebi_left)).setText(getIntent().getStringExtra("xuebiLeft"));
        findViewById(R.id.xuebi_detail_manual).setOnClickListener(new ManualClickListener(this));
        // 设置数据列表
        recyclerView = (UltimateRecyclerView) findViewById(R.id.xuebi_detail_urc);
        // 初始化列表
        setupRecyclerView();
    }

    /**
     * 初始化列表
     */
    private void setupRecyclerView() {
        recyclerView.setHasFixedSize(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        adapter = new XueBiAdapter();
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // Load-more uses a custom footer; showNoMoreData later hides its progress bar and changes
        // its text.
        recyclerView.enableLoadmore();
        View footer = LayoutInflater.from(this).inflate(R.layout.base_recycleview_footer, null);
        adapter.setCustomLoadMoreView(footer);
        recyclerView.setRecylerViewBackgroundColor(Color.parseColor("#ffffff"));
        addDivider();
        setupLoadMoreListener();
    }

    /**
     * 延迟刷新
     */
    final void scheduleRefresh() {
        // Made on the main thread, the Handler runs the refresh on the main thread after 500 ms.
        new Handler().postDelayed(new RefreshRunnable(this), 500);
    }

    private void scheduleLoadMore() {
        new Handler().postDelayed(new LoadMoreRunnable(this), 500);
    }

    private void setupLoadMoreListener() {
        recyclerView.setOnLoadMoreListener(new LoadMoreListener(this));
    }

    /**
     * 添加分割线
     */
    private void addDivider() {
        Paint paint = new Paint();
        paint.setStrokeWidth(getResources().getDimensionPixelOffset(R.dimen.recyleview_divider_height));
        paint.setColor(Color.parseColor("#ffe2e4e7"));
        paint.setAntiAlias(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            recyclerView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        RecyclerView.ItemDecoration decoration = new com.marshalchen.ultimaterecyclerview.divideritemdecoration.HorizontalDividerItemDecoration.Builder(this).paint(paint).build();
        recyclerView.addItemDecoration(decoration);
    }

    final void loadPage() {
        // While page 1 is still out, a load-more call returns here; after showNoMoreData, every
        // call does.
        if (page == -1 || loading) {
            return;
        }
        loading = true;
        // The page goes as the "p" parameter, so the second request sends p=2.
        String url = ApiUrls.buildUrl("user/getxuebiblotter", "p", String.valueOf(page));
        HttpClient.get(url, new BlotterCallback(this));
    }

    final void showNoMoreData() {
        // -1 makes loadPage refuse every later call on this screen.
        page = -1;
        View footerView = adapter.getCustomLoadMoreView();
        footerView.findViewById(R.id.bottom_progress_bar).setVisibility(View.GONE);
        ((TextView) footerView.findViewById(R.id.bottom_tv)).setText("没有更多的明细了");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xue_bi_detail);
        initViews();
        // loadPage fetches page 1 now; the delayed call 500 ms later returns if page 1 is still
        // out, or asks for page 2 if page 1 has already arrived with rows.
        scheduleLoadMore();
        loadPage();
    }


    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("雪币详情");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("雪币详情");
        MobclickAgent.onResume(this);
    }

    /**
     * Answer of user/getxuebiblotter: a page of ledger rows. A page with rows moves on to the next
     * page; an empty page (or a refusal) ends the list.
     */
    static class BlotterCallback extends HttpStringCallback {
        private final XueBiDetailActivity activity;

        BlotterCallback(XueBiDetailActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onResponse(String response) {
            // Cleared first, so the next request can go whatever this answer holds.
            activity.loading = false;
            XueBIListResult result = new Gson().fromJson(response, XueBIListResult.class);
            // An error code other than "0", a missing list or an empty list all end the list.
            if (result != null && "0".equals(result.getError()) && result.getData() != null
                    && !result.getData().isEmpty()) {
                activity.adapter.addItems(result.getData());
                // After page 1 brings rows, page becomes 2 for the next load-more.
                activity.page++;
                // RefreshRunnable redraws the list 500 ms later so the new rows show.
                activity.scheduleRefresh();
            } else {
                activity.showNoMoreData();
            }
        }

        @Override
        public void onError(int errorCode) {
            // page stays the same, so the next load-more retries the failed page.
            activity.loading = false;
        }
    }

    /**
     * Redraws the list with the rows added.
     */
    static class RefreshRunnable implements Runnable {
        private final XueBiDetailActivity activity;

        RefreshRunnable(XueBiDetailActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            activity.adapter.notifyDataSetChanged();
        }
    }

    static class LoadMoreRunnable implements Runnable {
        private final XueBiDetailActivity activity;

        LoadMoreRunnable(XueBiDetailActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            activity.loadPage();
        }
    }

    static class LoadMoreListener implements UltimateRecyclerView.OnLoadMoreListener {
        private final XueBiDetailActivity activity;

        LoadMoreListener(XueBiDetailActivity activity) {
            this.activity = activity;
        }

        @Override
        public void loadMore(int itemsCount, int maxLastVisiblePosition) {
            // The counts are ignored; page alone decides what comes next.
            activity.loadPage();
        }
    }

    static class ManualClickListener implements View.OnClickListener {
        private final XueBiDetailActivity activity;

        ManualClickListener(XueBiDetailActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.showRuleDialog(activity);
        }
    }

    static class RuleBackClickListener implements View.OnClickListener {
        private final XueBiDetailActivity activity;
        private final Dialog dialog;

        RuleBackClickListener(XueBiDetailActivity activity, Dialog dialog) {
            this.activity = activity;
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            // Only the dialog closes; the list screen stays.
            dialog.dismiss();
        }
    }
}
