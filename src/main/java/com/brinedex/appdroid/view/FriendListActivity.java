/*
 * Shows the user's friends in a sticky-header list and hands the one the user picks back to the
 * calling activity. onCreate builds the list and posts an automatic pull-to-refresh; the frame's
 * PtrHandler then calls loadFriends, whose HTTP callback refills the adapter and schedules the end
 * of the refresh. A tap on a row or an avatar opens a confirm dialog, and a FriendEvent from the
 * EventBus takes the same exit. Both end in returnFriendResult, which sets RESULT_OK with the
 * friend id and finishes. The static nested helpers each hold the activity and call back into its
 * package-private members.
 */
package com.brinedex.appdroid.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.brinedex.appdroid.R;
import com.brinedex.appdroid.model.friend.FriendItem;
import com.brinedex.appdroid.model.friend.FriendItemInfo;
import com.brinedex.appdroid.third.okhttp.HttpClient;
import com.brinedex.appdroid.third.okhttp.HttpStringCallback;
import com.brinedex.appdroid.tools.ActivityAnimator;
import com.brinedex.appdroid.tools.ApiUrls;
import com.brinedex.appdroid.view.adapter.FriendListAdapter;
import com.brinedex.appdroid.view.event.FriendEvent;
import com.marshalchen.ultimaterecyclerview.CustomUltimateRecyclerview;
import com.marshalchen.ultimaterecyclerview.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;
import com.rey.material.app.DialogFragment;
import com.rey.material.app.SimpleDialog;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.header.MaterialHeader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendListActivity extends TranslucentActivity {

    /**
     * Holds both the rows and mPtrFrameLayout; set in initViews, so the refresh and load methods
     * need onCreate to have run first.
     */
    CustomUltimateRecyclerview recyclerView;
    /**
     * Created once in initRecyclerView; FriendListCallback clears and refills it on each
     * successful load.
     */
    FriendListAdapter adapter;

    private void initViews()
    {
        recyclerView = (CustomUltimateRecyclerview) findViewById(R.id.friendlist_urc);
        initRecyclerView();
    }

    /**
     * The adapter must exist before the StickyRecyclerHeadersDecoration that is built from it, and
     * setCustomSwipeToRefresh runs before initRefreshHeader configures mPtrFrameLayout.
     */
    private void initRecyclerView()
    {
        recyclerView.setHasFixedSize(false);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new FriendListAdapter();
        adapter.setFriendClickListener(new FriendPickListener(this));
        recyclerView.setAdapter(adapter);

        recyclerView.setCustomSwipeToRefresh();
        initRefreshHeader();

        recyclerView.addItemDecoration(new StickyRecyclerHeadersDecoration(adapter));
        recyclerView.setRecylerViewBackgroundColor(Color.parseColor("#ffffff"));
        recyclerView.addItemDividerDecoration(this);
        // Shown while the adapter has no rows; loadFriends hides it again each time a load starts.
        recyclerView.setEmptyView(R.layout.view_empty_record);
    }
    /**
     * autoRefresh makes the frame call FriendListRefreshHandler.onRefreshBegin, which runs
     * loadFriends, so onCreate needs no separate first load.
     */
    private void scheduleInitialRefresh()
    {
        recyclerView.mPtrFrameLayout.postDelayed(new FriendListAutoRefresh(this), 300);
    }
    /**
     * Called on both the response and the error path, so the header closes 300 ms after a request
     * finishes either way.
     */
    final void finishRefreshDelayed()
    {
        recyclerView.mPtrFrameLayout.postDelayed(new FriendListStopRefresh(this), 300);
    }
    /**
     * Package-private so FriendListRefreshHandler can call it on each pull; the request is
     * asynchronous and its result arrives in FriendListCallback.
     */
    final void loadFriends()
    {

        recyclerView.hideEmptyView();
        String url = ApiUrls.buildUrl("friends/listv5", "sort", "yes");
        HttpClient.get(url, new FriendListCallback(this));
    }
    /**
     * The header is added both as the header view and as a UI handler, so it draws itself as the
     * pull moves; its colors come from R.array.google_colors.
     */
    public void initRefreshHeader() {
        MaterialHeader header = new MaterialHeader(this);
        int[] colors = getResources().getIntArray(R.array.google_colors);
        header.setColorSchemeColors(colors);
        // The padding of 24 is in raw pixels, not dp.
        header.setLayoutParams(new PtrFrameLayout.LayoutParams(PtrFrameLayout.LayoutParams.MATCH_PARENT, PtrFrameLayout.LayoutParams.WRAP_CONTENT));
        header.setPadding(0, 24, 0, 24);
        header.setPtrFrameLayout(recyclerView.mPtrFrameLayout);
        recyclerView.mPtrFrameLayout.setBackgroundColor(Color.TRANSPARENT);
        recyclerView.mPtrFrameLayout.setHeaderView(header);
        recyclerView.mPtrFrameLayout.addPtrUIHandler(header);

        // The handler decides when a pull may start and what a started refresh loads.
        recyclerView.mPtrFrameLayout.setPtrHandler(new FriendListRefreshHandler(this));
    }
    /**
     * friendItemInfo is final so the anonymous builder can still read it when the positive button
     * is pressed, long after this method returned.
     */
    private void showInviteDialog(final FriendItemInfo friendItemInfo)
    {
        SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialogLight) {
            @Override
            public void onPositiveActionClicked(DialogFragment dialog) {
                super.onPositiveActionClicked(dialog);
                // friend_uid, not user_id, is the value sent back to the caller.
                String selectFriendID = friendItemInfo.getFriend_uid();
                returnFriendResult(selectFriendID);
            }

            @Override
            public void onNegativeActionClicked(DialogFragment fragment) {
                super.onNegativeActionClicked(fragment);
            }

        };
        // The friend's title fills the %s of the question; title and buttons go on the same
        // builder before DialogFragment.newInstance takes it.
        builder.message(String.format("您确定要邀请雪瓣好友 %s 吗？", friendItemInfo.getTitle()));
        builder.title("邀请好友").positiveAction("确定").negativeAction("取消");
        DialogFragment dialog = DialogFragment.newInstance(builder);
        // A null tag is passed, so the dialog can't later be looked up by tag.
        dialog.show(getSupportFragmentManager(), null);
    }
    /**
     * setResult must come before finish, or the caller would not receive RESULT_OK with the id
     * under the extra key friendID.
     */
    private void returnFriendResult(String friendId)
    {
        Intent intent=new Intent();
        intent.putExtra("friendID",friendId);
        setResult(Activity.RESULT_OK, intent);
        finish();
        new ActivityAnimator().playBackAnimation(this);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_list);
        // Registered here and unregistered in onDestroy, so events reach this activity only while
        // it exists; the bus delivers FriendEvent to onEventMainThread by that method's name.
        EventBus.getDefault().register(this);
        initViews();
        // Must follow initViews, since it posts to recyclerView.mPtrFrameLayout.
        scheduleInitialRefresh();
    }
    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
    /**
     * Runs on the main thread, so it can finish the activity directly; unlike a row tap it skips
     * the confirm dialog.
     */
    public void onEventMainThread(FriendEvent event) {
        returnFriendResult(event.friendId);
    }
    @Override
    protected void onPause() {
        super.onPause();
        // The same page name is used in onResume, so the analytics page is opened and closed under
        // one name.
        MobclickAgent.onPageEnd("雪瓣朋友列表");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("雪瓣朋友列表");
        MobclickAgent.onResume(this);
    }

    /**
     * The friends (friends/listv5: "ret" 0 and a "data" array), which replace the list.
     */
    static class FriendListCallback extends HttpStringCallback {
        private FriendListActivity activity;

        FriendListCallback(FriendListActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onResponse(String response) {
            try {
                JSONObject json = new JSONObject(response);
                // Any ret other than 0 leaves the rows as they are, but the refresh still ends
                // below.
                if (json.getInt("ret") == 0) {
                    JSONArray data = json.getJSONArray("data");
                    // Cleared only after ret and data parsed, so a reply that fails before this
                    // keeps the old rows, while a failure later in the loop leaves the rows added
                    // so far.
                    activity.adapter.clearItems();
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject friend = data.getJSONObject(i);
                        FriendItemInfo info = new FriendItemInfo();
                        // optString yields an empty string for a missing key, so every field is
                        // set even for a sparse entry.
                        info.setUser_id(friend.optString("user_id"));
                        info.setUser_name(friend.optString("user_name"));
                        info.setIs_star(friend.optString("is_star"));
                        info.setUser_signature(friend.optString("user_signature"));
                        info.setHeader_img(friend.optString("header_img"));
                        info.setIs_valid(friend.optString("is_valid"));
                        info.setFriend_uid(friend.optString("friend_uid"));
                        // remark is set only when present, so a friend without one keeps
                        // FriendItemInfo's default.
                        if (friend.has("remark")) {
                            info.setRemark(friend.getString("remark"));
                        }
                        FriendItem item = new FriendItem();
                        item.itemInfo = info;
                        activity.adapter.addItem(item);
                    }
                }
            } catch (JSONException e) {
                // not a friend list: the list stays as it was
            }
            // Reached after a parsed reply and after a JSONException alike, so the header closes
            // in both cases.
            activity.finishRefreshDelayed();
        }

        @Override
        public void onError(int errorCode) {
            activity.finishRefreshDelayed();
        }
    }

    /**
     * A tap on a friend, or on their picture, asks whether to invite them.
     */
    static class FriendPickListener implements FriendListAdapter.FriendClickListener {
        private FriendListActivity activity;

        FriendPickListener(FriendListActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onFriendClick(FriendItemInfo friend) {
            activity.showInviteDialog(friend);
        }

        /**
         * An avatar tap does exactly what a row tap does.
         */
        @Override
        public void onAvatarClick(FriendItemInfo friend) {
            activity.showInviteDialog(friend);
        }
    }

    /**
     * The first load: a pull-to-refresh started by code, which loads the friends.
     */
    static class FriendListAutoRefresh implements Runnable {
        private FriendListActivity activity;

        FriendListAutoRefresh(FriendListActivity activity) {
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
    static class FriendListStopRefresh implements Runnable {
        private FriendListActivity activity;

        FriendListStopRefresh(FriendListActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            activity.recyclerView.mPtrFrameLayout.refreshComplete();
        }
    }

    /**
     * A pull loads the friends again.
     */
    static class FriendListRefreshHandler implements PtrHandler {
        private FriendListActivity activity;

        FriendListRefreshHandler(FriendListActivity activity) {
            this.activity = activity;
        }

        @Override
        public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
            // A pull may start only when the content is scrolled to its top.
            return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
        }

        @Override
        public void onRefreshBegin(PtrFrameLayout frame) {
            activity.loadFriends();
        }
    }
}
