/*
 * Lists pending friend requests page by page and lets the user agree to or ignore each one. A
 * pull-to-refresh, also fired once 300 ms after onCreate, sets page to 1 and calls loadRequests;
 * reaching the list's end calls it again through FriendRequestLoadMore. FriendRequestCallback
 * shows each page and moves the shared page field forward, or to -1 once an empty page arrives,
 * which stops load-more calls until the next pull resets it. The agree and ignore buttons post the
 * request id and, on success, drop the row at the tapped position.
 */
package com.brinedex.appdroid.view;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.brinedex.appdroid.R;
import com.brinedex.appdroid.model.friendrequest.FriendRequestItem;
import com.brinedex.appdroid.model.friendrequest.FriendRequestResult;
import com.brinedex.appdroid.third.okhttp.HttpClient;
import com.brinedex.appdroid.third.okhttp.HttpStringCallback;
import com.brinedex.appdroid.tools.ApiUrls;
import com.brinedex.appdroid.tools.ChatHelper;
import com.brinedex.appdroid.view.adapter.FriendRequestAdapter;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.marshalchen.ultimaterecyclerview.CustomUltimateRecyclerview;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.umeng.analytics.MobclickAgent;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.header.MaterialHeader;

import java.util.ArrayList;
import java.util.HashMap;

public class FriendRequestListActivity extends TranslucentActivity {

    CustomUltimateRecyclerview recyclerView;
    /**
     * Next page to fetch: 1 after a pull, raised by one per non-empty page, and -1 once an empty
     * page marked the end.
     */
    int page = 1;
    /**
     * Handed to the adapter's constructor in initRecyclerView.
     */
    private ArrayList<FriendRequestItem> requestList = new ArrayList<FriendRequestItem>();

    private void openRequesterChat(FriendRequestItem item)
    {
        // Every "-" is stripped from the uid before the chat opens, so "ab-12-cd" becomes
        // "ab12cd"; the last argument is always an empty string.
        ChatHelper.openChat(item.uid.replaceAll("-", ""),item.username, item.img_dl, "");
    }

    private void showRequests( ArrayList<FriendRequestItem> items)
    {
        FriendRequestAdapter adapter = (FriendRequestAdapter)recyclerView.getAdapter();
        // On page 1 the old rows are cleared so a pull replaces the list, while later pages
        // append; after two pages of 10 rows a pull clears all 20 before adding the new first
        // page.
        if (page == 1 && adapter !=null && adapter.getAdapterItemCount() != 0)
        {
            adapter.clear();
        }
        for (FriendRequestItem item : items)
        {
            adapter.addItem(item);
        }
        // One notify after all rows of the page have been added.
        adapter.notifyDataSetChanged();
    }

    private void initViews()
    {
        recyclerView = (CustomUltimateRecyclerview) findViewById(R.id.friend_request_recyclerview);

        initRecyclerView();
    }
    private void initRecyclerView()
    {
        recyclerView.setHasFixedSize(false);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // Load-more is switched on here; FriendRequestLoadMore decides whether a request is
        // actually sent.
        recyclerView.enableLoadmore();
        FriendRequestAdapter adapter = new FriendRequestAdapter(requestList);
        recyclerView.setAdapter(adapter);

        setupRefreshHeader();
        // This footer must contain bottom_progress_bar and bottom_tv, which showLoadComplete looks
        // up in it.
        View customFooterView = LayoutInflater.from(this).inflate(R.layout.base_recycleview_footer, null);
        adapter.setCustomLoadMoreView(customFooterView);
        recyclerView.setOnLoadMoreListener(new FriendRequestLoadMore(this));
        // Hidden at start; showLoadComplete installs an empty view only when the first page comes
        // back empty.
        recyclerView.hideEmptyView();
    }

    private void setupRefreshHeader() {
        // Runs before the header is attached to recyclerView.mPtrFrameLayout below.
        recyclerView.setCustomSwipeToRefresh();
        MaterialHeader header = new MaterialHeader(this);
        int[] colors = getResources().getIntArray(R.array.google_colors);
        header.setColorSchemeColors(colors);
        header.setLayoutParams(new PtrFrameLayout.LayoutParams(PtrFrameLayout.LayoutParams.MATCH_PARENT, PtrFrameLayout.LayoutParams.WRAP_CONTENT));
        header.setPadding(0, 24, 0, 24);
        header.setPtrFrameLayout(recyclerView.mPtrFrameLayout);
        recyclerView.mPtrFrameLayout.setBackgroundColor(getResources().getColor(R.color.gray_1));
        recyclerView.mPtrFrameLayout.setHeaderView(header);
        recyclerView.mPtrFrameLayout.addPtrUIHandler(header);

        recyclerView.mPtrFrameLayout.setPtrHandler(new FriendRequestRefreshHandler(this));
    }
    private void scheduleInitialRefresh()
    {
        recyclerView.mPtrFrameLayout.postDelayed(new FriendRequestAutoRefresh(this), 300);
    }
    final void finishRefreshDelayed()
    {
        // Closes the header 300 ms later; FriendRequestCallback calls it after parsed, failed and
        // unparsable replies alike.
        recyclerView.mPtrFrameLayout.postDelayed(new FriendRequestStopRefresh(this), 300);
    }

    final void loadRequests()
    {
        if (page == -1)
        {
            finishRefreshDelayed();
        }
        // The current page is passed to buildUrl as the p value, next to status pending.
        String url = ApiUrls.buildUrl("friends/requests", "status", "pending", "p", String.valueOf(page));
        HttpClient.get(url, new FriendRequestCallback(this));
    }

    /**
     * Marks the end of the list in the footer: its progress bar is hidden and its text set to the
     * complete string.
     */
    final void showLoadComplete()
    {
        FriendRequestAdapter adapter = (FriendRequestAdapter)recyclerView.getAdapter();
        if (adapter!=null) {
            View bottomView = adapter.getCustomLoadMoreView();
            View progressBarView = bottomView.findViewById(R.id.bottom_progress_bar);
            progressBarView.setVisibility(View.GONE);
            TextView bottomTextView = (TextView) bottomView.findViewById(R.id.bottom_tv);
            bottomTextView.setText(getString(R.string.complete));
            // When the very first page is empty, page is still 1 here because
            // FriendRequestCallback sets -1 only after this call, so the empty-record view is
            // installed.
            if (page == 1 && recyclerView.findViewById(R.id.emptyview) != null) {
                recyclerView.setEmptyView(R.layout.view_empty_record);
                adapter.notifyDataSetChanged();
            }
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_request_list);
        initViews();
        scheduleInitialRefresh();
    }
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("朋友请求列表");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("朋友请求列表");
        MobclickAgent.onResume(this);
    }
    /**
     * 同意好友请求，view 的 tag 为列表位置
     */
    public void sendAgreeRequest(View view) {
        // The tag must hold a decimal integer, or parseInt throws NumberFormatException.
        int position = Integer.parseInt(view.getTag().toString());
        FriendRequestAdapter adapter = (FriendRequestAdapter)recyclerView.getAdapter();
        ArrayList<FriendRequestItem> userList = adapter.getItems();
        // With no rows there is nothing to answer, so the tap does nothing.
        if (userList== null || userList.size() == 0) return;
        FriendRequestItem item = userList.get(position);
        String requestID = item._id.$oid;
        // The chat with the requester opens before the agree request is sent and whatever its
        // outcome.
        openRequesterChat(item);
        String url = ApiUrls.buildUrl("friends/agree");
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("request_id", requestID);
       // The position is stored now and checked against the list size again when the reply
       // arrives.
       HttpClient.post(url, new AgreeRequestCallback(this, adapter, position), params);
    }

    /**
     * Same steps as sendAgreeRequest, but posts to friends/ignore; the chat opens before the
     * request id is read.
     */
    public void sendRefuseRequest(View view) {
        int position = Integer.parseInt(view.getTag().toString());
        FriendRequestAdapter adapter = (FriendRequestAdapter)recyclerView.getAdapter();
        ArrayList<FriendRequestItem> userList = adapter.getItems();
        if (userList== null || userList.size() == 0) return;
        FriendRequestItem item = userList.get(position);
        openRequesterChat(item);
        String requestID = item._id.$oid;
        String url = ApiUrls.buildUrl("friends/ignore");
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("request_id", requestID);
        HttpClient.post(url, new RefuseRequestCallback(this, adapter, position), params);
    }

    /**
     * A page of pending requests (FriendRequestResult): its rows are shown and the next page is
     * asked for next time; an empty page ends the list.
     */
    static class FriendRequestCallback extends HttpStringCallback {
        private FriendRequestListActivity activity;

        FriendRequestCallback(FriendRequestListActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onResponse(String response) {
            FriendRequestResult result;
            try {
                // A malformed body goes to onError(-1), which only closes the header.
                result = new Gson().fromJson(response, FriendRequestResult.class);
            } catch (JsonParseException e) {
                onError(-1);
                return;
            }
            // error is compared as the string "0"; any other value, or a null result such as Gson
            // returns for an empty body, leaves rows and page unchanged.
            if (result != null && "0".equals(result.error)) {
                // A missing data array counts as an empty page, which ends the list.
                ArrayList<FriendRequestItem> items = result.data == null ? new ArrayList<FriendRequestItem>() : result.data;
                activity.showRequests(items);
                // After a pull, 10 rows move page from 1 to 2; a later empty reply shows the
                // complete footer and sets page to -1.
                if (items.isEmpty()) {
                    activity.showLoadComplete();
                    activity.page = -1;
                } else {
                    activity.page++;
                }
            }
            activity.finishRefreshDelayed();
        }

        @Override
        public void onError(int errorCode) {
            activity.finishRefreshDelayed();
        }
    }

    /**
     * An answered request leaves the list once the server took the answer.
     */
    static class AgreeRequestCallback extends HttpStringCallback {
        private FriendRequestListActivity activity;
        private FriendRequestAdapter adapter;
        /**
         * Index of the tapped row at the time its button was pressed.
         */
        private int position;

        AgreeRequestCallback(FriendRequestListActivity activity, FriendRequestAdapter adapter, int position) {
            this.activity = activity;
            this.adapter = adapter;
            this.position = position;
        }

        @Override
        public void onResponse(String response) {
            // Success is judged by UserFootPrintActivity.isSuccess; the size check skips removal
            // when the list has shrunk below the stored index, e.g. position 5 in a 3-row list.
            if (UserFootPrintActivity.isSuccess(response) && position < adapter.getItems().size()) {
                adapter.getItems().remove(position);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * An ignored request's reply is handled exactly as an agreed one: the row is removed on
     * success.
     */
    static class RefuseRequestCallback extends AgreeRequestCallback {
        RefuseRequestCallback(FriendRequestListActivity activity, FriendRequestAdapter adapter, int position) {
            super(activity, adapter, position);
        }
    }

    /**
     * The first load: a pull-to-refresh started by code, which loads the first page.
     */
    static class FriendRequestAutoRefresh implements Runnable {
        private FriendRequestListActivity activity;

        FriendRequestAutoRefresh(FriendRequestListActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            activity.recyclerView.mPtrFrameLayout.autoRefresh();
        }
    }

    /**
     * Ends the pull-to-refresh.
     */
    static class FriendRequestStopRefresh implements Runnable {
        private FriendRequestListActivity activity;

        FriendRequestStopRefresh(FriendRequestListActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            activity.recyclerView.mPtrFrameLayout.refreshComplete();
        }
    }

    /**
     * A pull loads the first page again.
     */
    static class FriendRequestRefreshHandler implements PtrHandler {
        private FriendRequestListActivity activity;

        FriendRequestRefreshHandler(FriendRequestListActivity activity) {
            this.activity = activity;
        }

        @Override
        public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
            // A pull may start only when the list is scrolled to its top.
            return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
        }

        @Override
        public void onRefreshBegin(PtrFrameLayout frame) {
            // Reset before loading so the pull fetches, and replaces the list with, the first
            // page.
            activity.page = 1;
            activity.loadRequests();
        }
    }

    /**
     * Loads the next page, until the end of the list was reached.
     */
    static class FriendRequestLoadMore implements UltimateRecyclerView.OnLoadMoreListener {
        private FriendRequestListActivity activity;

        FriendRequestLoadMore(FriendRequestListActivity activity) {
            this.activity = activity;
        }

        @Override
        public void loadMore(int itemsCount, int maxLastVisiblePosition) {
            // -1 means an empty page was already received, so nothing more is fetched until a pull
            // resets page.
            if (activity.page != -1) {
                activity.loadRequests();
            }
        }
    }
}
