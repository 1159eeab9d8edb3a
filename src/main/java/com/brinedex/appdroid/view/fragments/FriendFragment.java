/*
 * Shows the signed-in user's friends in a pull-to-refresh list, with a fixed header of three entry
 * buttons and an empty-state marker. onActivityCreated runs initViews, which builds the list,
 * adapter, header and refresh handler, and then calls requestFriendList. requestFriendList fetches
 * the list, parses each JSON entry into a FriendItem, clears the adapter and feeds the new rows
 * through loadFriends. A FriendListEvent received while the fragment is started also goes through
 * loadFriends. Tapping a row opens a chat, remark or delete menu; a remark or delete posts to the
 * server behind the shared loading dialog and, on success, calls requestFriendList again.
 */
package com.brinedex.appdroid.view.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brinedex.appdroid.R;
import com.brinedex.appdroid.model.friend.FriendItem;
import com.brinedex.appdroid.model.friend.FriendItemInfo;
import com.brinedex.appdroid.tools.ActivityAnimator;
import com.brinedex.appdroid.tools.ApiUrls;
import com.brinedex.appdroid.tools.ChatHelper;
import com.brinedex.appdroid.tools.ScreenUtils;
import com.brinedex.appdroid.tools.custom.KDialogBuilder;
import com.brinedex.appdroid.tools.custom.LoadingDialogs;
import com.brinedex.appdroid.third.okhttp.HttpClient;
import com.brinedex.appdroid.view.ConversationActivity;
import com.brinedex.appdroid.view.FriendAddActivity;
import com.brinedex.appdroid.view.FriendRequestListActivity;
import com.brinedex.appdroid.view.TeacherFollowedActivity;
import com.brinedex.appdroid.view.TranslucentActivity;
import com.brinedex.appdroid.view.UserFootPrintActivity;
import com.brinedex.appdroid.view.adapter.FriendListAdapter;
import com.brinedex.appdroid.view.event.FriendListEvent;
import com.loopj.android.http.TextHttpResponseHandler;
import com.marshalchen.ultimaterecyclerview.CustomUltimateRecyclerview;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.marshalchen.ultimaterecyclerview.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;
import com.rey.material.app.DialogFragment;
import com.rey.material.app.SimpleDialog;
import com.rey.material.widget.EditText;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.header.MaterialHeader;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 人脉： 1. 加好友，好友请求，关注的人 2. 空状态 3. 添加/删除
 */
public class FriendFragment extends Fragment {

    /**
     * Assigned in initViews; every list, refresh and empty-state method dereferences it, so none
     * of them may run before onActivityCreated.
     */
    CustomUltimateRecyclerview recyclerView;
    /**
     * Created in setupRecyclerView. showEmptyView and hideEmptyView reach the header's empty-state
     * views through this adapter's getCustomHeaderView.
     */
    FriendListAdapter friendAdapter;

    /**
     * Created lazily by showLoading and reused after that; stays null until the first remark or
     * delete request.
     */
    private Dialog loadingDialog;

    /**
     * Stores param1 in the arguments bundle under the key "param1".
     */
    public static FriendFragment newInstance(String param1) {
        FriendFragment fragment = new FriendFragment();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Each of the three header buttons starts its own activity with a "fragmentId" extra and then
     * plays the open animation on the host activity.
     */
    private void bindHeaderListeners(View headView) {
        headView.findViewById(R.id.friend_header_add_friend).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 加好友
                        Intent intent = new Intent(getActivity(), FriendAddActivity.class);
                        intent.putExtra("fragmentId", 12);
                        startActivity(intent);
                        new ActivityAnimator().playOpenAnimation(getActivity());
                    }
                }
        );

        headView.findViewById(R.id.friend_header_request).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 好友请求
                        Intent intent = new Intent(getActivity(), FriendRequestListActivity.class);
                        intent.putExtra("fragmentId", 4);
                        startActivity(intent);
                        new ActivityAnimator().playOpenAnimation(getActivity());
                        // Opening friend requests hides the empty marker; it stays hidden until a
                        // later list load comes back empty or fails.
                        hideEmptyView();
                    }
                }
        );

        headView.findViewById(R.id.friend_header_followed).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 关注的人
                        Intent intent = new Intent(getActivity(), TeacherFollowedActivity.class);
                        intent.putExtra("fragmentId", 8);
                        startActivity(intent);
                        new ActivityAnimator().playOpenAnimation(getActivity());
                    }
                }
        );

    }

    /**
     * which is the id of the chosen item in menu_friend_operation, so the cases match menu item
     * ids, not positions. The friend is captured final so the sheet's listener can read it after
     * this method returns.
     */
    private void showOperationMenu(final FriendItemInfo friend) {
        new com.cocosw.bottomsheet.BottomSheet.Builder(getActivity()).title("好友操作").sheet(R.menu.menu_friend_operation).listener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case R.id.friend_chat:
                        // 聊天
                        ChatHelper.saveUser(friend.getFriend_uid().replaceAll("-", ""), friend.getTitle(), friend.getImg(), friend.getFriend_uid());
                        // Uses the same stripped id as saveUser above, so the conversation matches
                        // the saved user entry.
                        startChat(friend.getFriend_uid().replaceAll("-", ""));
                        break;
                    case R.id.friend_set_remark:
                        // 设置备注
                        showRemarkDialog(friend);
                        break;
                    case R.id.friend_delete:
                        // 解除好友关系
                        showDeleteDialog(friend.getFriend_uid());
                        break;
                }
            }
        }).show();

    }

    /**
     * Both callbacks hide the loading dialog, so it closes whether the request succeeds or fails.
     * The response body is not inspected; on success the list is loaded again, showing the remark.
     */
    final void updateRemark(String remark, String friend_uid) {

        // Shown before the request starts; both callbacks below close it again.
        showLoading();

        String url = ApiUrls.buildUrl("friends/remark");
        HashMap<String, String> params = new HashMap<>();
        params.put("remark", remark);
        params.put("friend_uid", friend_uid);

        // Sends the new remark and the friend's uid as the two request parameters.
        HttpClient.post(url, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                hideLoading();
                requestFriendList();
            }

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                hideLoading();
            }
        }, params);

    }

    /**
     * Observable.from runs on the immediate scheduler, so every item is added synchronously on the
     * calling thread before subscribe returns, and null entries are skipped. Rows are appended,
     * never replaced: requestFriendList clears the adapter first, but the event path does not. The
     * host activity must be a TranslucentActivity, which keeps the subscription.
     */
    private void loadFriends(ArrayList<FriendItem> list) {
        Subscription subscription = Observable.from(list)
                .subscribeOn(Schedulers.immediate())
                .observeOn(Schedulers.immediate())
                .unsubscribeOn(Schedulers.io())
                .subscribe(new Action1<FriendItem>() {
                    @Override
                    public void call(FriendItem item) {
                        if (item != null) {
                            friendAdapter.addItem(item);
                        }
                    }
                });
        // getActivity is null once the fragment is detached; by then the subscription has already
        // delivered all items, so only the registration is skipped.
        if (getActivity() != null) {
            ((TranslucentActivity) getActivity()).addSubscription(subscription);
        }
    }

    /**
     * getView must be non-null here, which is why this runs from onActivityCreated, after
     * onCreateView has returned the layout.
     */
    private void initViews() {
        recyclerView = (CustomUltimateRecyclerview) getView().findViewById(R.id.friend_urc);
        setupRecyclerView();
    }

    /**
     * The input field is set to 80% of the screen width; on a 1080-pixel-wide screen that is 864
     * pixels.
     */
    private void showRemarkDialog(final FriendItemInfo friend) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.dialog_single_material_textfield, null);
        final EditText editText = (EditText) view.findViewById(R.id.dialog_et);
        editText.getLayoutParams().width = (int) (ScreenUtils.getScreenWidth(getActivity()) * 0.8);
        editText.setHint("请你输入好友备注");
        KDialogBuilder builder = new KDialogBuilder(R.style.SimpleDialogLight) {
            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                super.onPositiveActionClicked(fragment);
                // 保存备注
                String remark = editText.getText().toString();
                updateRemark(remark, friend.getFriend_uid());

            }

            @Override
            public void onNegativeActionClicked(DialogFragment fragment) {
                super.onNegativeActionClicked(fragment);
            }
        }.setPositiveButton("确定")
                .setNegativeButton("返回")
                .setTitle("设置备注");
        builder.setCustomView(view);
        // Shown with a null tag, so each call adds a new dialog fragment.
        DialogFragment.newInstance(builder).show(getFragmentManager(), null);

    }

    private void showDeleteDialog(final String friendUid) {

        // Only the positive action deletes the friend; the negative action simply closes the
        // dialog.
        SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialogLight) {
            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                super.onPositiveActionClicked(fragment);
                // 删除好友
                deleteFriend(friendUid);
            }

            @Override
            public void onNegativeActionClicked(DialogFragment fragment) {
                super.onNegativeActionClicked(fragment);
            }
        };
        builder.message("确定要解除对方好友关系么？");
        builder.title("解除好友").positiveAction("确定").negativeAction("返回");
        DialogFragment.newInstance(builder).show(getFragmentManager(), null);
    }

    /**
     * The adapter is attached before the sticky-header decoration is built from it and before the
     * normal header is set.
     */
    private void setupRecyclerView() {
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        // 配置adapter
        friendAdapter = new FriendListAdapter();
        // The nested listener routes row taps and avatar taps back to this fragment.
        friendAdapter.setFriendClickListener(new FriendClickListener(this));
        recyclerView.setAdapter(friendAdapter);
        // 开启下拉刷新
        recyclerView.setCustomSwipeToRefresh();
        // 配置 Material Design
        setupRefreshHeader();
        StickyRecyclerHeadersDecoration wrapperAdapter = new StickyRecyclerHeadersDecoration(friendAdapter);
        recyclerView.addItemDecoration(wrapperAdapter);

        // 好友请求头部
        View headView = LayoutInflater.from(getActivity()).inflate(R.layout.header_friends, recyclerView.mRecyclerView, false);
        bindHeaderListeners(headView);
        recyclerView.setNormalHeader(headView);

        // 设置recyclerView背景颜色
        recyclerView.setRecylerViewBackgroundColor(Color.parseColor("#ffffff"));

        // Added last, after the sticky-header decoration.
        addDivider();
    }

    /**
     * The loading dialog is hidden on both outcomes; on success the list is loaded again, without
     * the deleted friend.
     */
    final void deleteFriend(final String friendUid) {

        showLoading();
        // 删除好友
        String url = ApiUrls.buildUrl("friends/del");
        HashMap<String, String> params = new HashMap<>();
        // friend_uid is the only parameter sent.
        params.put("friend_uid", friendUid);

        HttpClient.post(url, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                hideLoading();
                requestFriendList();
            }

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                hideLoading();
            }
        }, params);
    }

    /**
     * Posts refreshComplete 300 ms later on the refresh frame's handler. requestFriendList calls
     * this on every outcome, so the spinner stops even after a parse error or network failure.
     */
    final void stopRefreshDelayed() {
        recyclerView.mPtrFrameLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                recyclerView.mPtrFrameLayout.refreshComplete();
            }
        }, 300L);
    }

    /**
     * Has the same body as stopRefreshDelayed and completes the pull refresh after 300 ms.
     */
    final void stopLoadMoreDelayed() {
        recyclerView.mPtrFrameLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                recyclerView.mPtrFrameLayout.refreshComplete();
            }
        }, 300L);
    }

    /**
     * Only the marker and its divider inside the header become visible; rows already in the
     * adapter are not removed.
     */
    final void showEmptyView() {
        UltimateRecyclerView.CustomRelativeWrapper headerWrapper = friendAdapter.getCustomHeaderView();
        headerWrapper.findViewById(R.id.friend_header_empty_divider).setVisibility(View.VISIBLE);
        headerWrapper.findViewById(R.id.friend_header_empty).setVisibility(View.VISIBLE);
    }

    /**
     * Sends a GET to friends/listv5 with sort=yes. The adapter is touched only when ret is 0: it
     * is cleared first and then refilled. Any other ret leaves the old rows and the marker
     * unchanged. If a required key is missing, getString throws after clearItems, so the list ends
     * up empty and the marker is shown.
     */
    final void requestFriendList() {

        String url = ApiUrls.buildUrl("friends/listv5", "sort", "yes");

        HttpClient.get(url, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                try {
                    JSONObject jsonObj = new JSONObject(s);
                    if (jsonObj.getInt("ret") == 0) {

                        JSONArray dataArr = jsonObj.getJSONArray("data");
                        friendAdapter.clearItems();
                        // With len 0 the adapter has just been cleared, so an empty server list
                        // produces an empty list plus the marker.
                        final int len = dataArr.length();
                        if (len > 0) {
                            ArrayList<FriendItem> friendList = new ArrayList<FriendItem>(len);
                            for (int index = 0; index < len; index++) {
                                JSONObject dataObj = dataArr.getJSONObject(index);
                                FriendItem item = new FriendItem();

                                FriendItemInfo itemInfo = new FriendItemInfo();
                                // Each of these seven getString calls throws JSONException when
                                // its key is absent, so every entry must carry all of them.
                                itemInfo.setUser_id(dataObj.getString("user_id"));
                                itemInfo.setUser_name(dataObj.getString("user_name"));
                                itemInfo.setIs_star(dataObj.getString("is_star"));
                                itemInfo.setUser_signature(dataObj.getString("user_signature"));
                                itemInfo.setHeader_img(dataObj.getString("header_img"));
                                itemInfo.setIs_valid(dataObj.getString("is_valid"));
                                itemInfo.setFriend_uid(dataObj.getString("friend_uid"));
                                // remark is optional; without it, the FriendItemInfo keeps
                                // whatever remark value it was constructed with.
                                if (dataObj.has("remark")) {
                                    itemInfo.setRemark(dataObj.getString("remark"));
                                }
                                item.itemInfo = itemInfo;
                                friendList.add(item);
                            }
                            // Hidden before the rows are added, so a non-empty list never shows
                            // the marker.
                            hideEmptyView();
                            loadFriends(friendList);
                        } else {
                            showEmptyView();
                        }
                    }
                } catch (JSONException e) {
                    showEmptyView();
                }

                // Reached after every success path, including a non-zero ret and a parse error.
                hideLoading();
                stopRefreshDelayed();
            }

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                hideLoading();
                stopRefreshDelayed();
                // A failed request keeps the rows already in the list and shows the marker over
                // them.
                showEmptyView();
            }
        });
    }

    final void hideEmptyView() {
        UltimateRecyclerView.CustomRelativeWrapper headerWrapper = friendAdapter.getCustomHeaderView();
        headerWrapper.findViewById(R.id.friend_header_empty_divider).setVisibility(View.GONE);
        headerWrapper.findViewById(R.id.friend_header_empty).setVisibility(View.GONE);
    }

    /**
     * Draws a 1-pixel anti-aliased line in divider_gray between rows.
     */
    private void addDivider() {
        Paint dividerPaint = new Paint();
        dividerPaint.setStrokeWidth(1F);
        dividerPaint.setColor(getResources().getColor(R.color.divider_gray));
        dividerPaint.setAntiAlias(true);

        RecyclerView.ItemDecoration divider = new com.marshalchen.ultimaterecyclerview.divideritemdecoration.HorizontalDividerItemDecoration.Builder(getActivity())
                .paint(dividerPaint).build();
        recyclerView.addItemDecoration(divider);
    }

    /**
     * The first call creates the dialog through LoadingDialogs.show; later calls show the same
     * instance again.
     */
    private void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = LoadingDialogs.show(getActivity());
        } else {
            loadingDialog.show();
        }
    }

    /**
     * Does nothing when the dialog was never created or is already closed. requestFriendList calls
     * it after a pull refresh, which never opens the dialog.
     */
    final void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * The friend's uid is passed under the "userID" extra.
     */
    final void toUserFootPrintActivity(String userId) {
        Intent intent = new Intent(getActivity(), UserFootPrintActivity.class);
        intent.putExtra("userID", userId);
        startActivity(intent);
        new ActivityAnimator().playOpenAnimation(getActivity());
    }

    /**
     * Gives the refresh frame a Material header in the google_colors palette with 24 pixels of top
     * and bottom padding, and registers that header both as the header view and as a UI handler. A
     * pull is allowed only when the content cannot scroll further up. Starting a refresh calls
     * requestFriendList, whose callbacks end it through stopRefreshDelayed.
     */
    public void setupRefreshHeader() {
        final MaterialHeader header = new MaterialHeader(getContext());
        int[] colors = getResources().getIntArray(R.array.google_colors);
        header.setColorSchemeColors(colors);
        header.setLayoutParams(new PtrFrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        header.setPadding(0, 24, 0, 24);
        header.setPtrFrameLayout(recyclerView.mPtrFrameLayout);

        recyclerView.mPtrFrameLayout.setBackgroundColor(getResources().getColor(R.color.gray_1));
        recyclerView.mPtrFrameLayout.setHeaderView(header);
        recyclerView.mPtrFrameLayout.addPtrUIHandler(header);

        recyclerView.mPtrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // here check header view isn't on the top
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                requestFriendList();
            }
        });

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must come before requestFriendList, because the response callbacks use recyclerView and
        // friendAdapter.
        initViews();

        requestFriendList();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_friend, container, false);
    }


    /**
     * Called on the main thread while the fragment is registered between onStart and onStop. The
     * event's items are appended to any rows already shown.
     */
    public void onEventMainThread(FriendListEvent e) {
        loadFriends(e.friendItems);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("消息_朋友");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("消息_朋友");
    }

    @Override
    public void onStart() {
        // Registered before super.onStart and removed in onStop, so events posted while the
        // fragment is stopped are not received here.
        EventBus.getDefault().register(this);
        super.onStart();
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * friendId is passed under the "friendID" extra; showOperationMenu supplies the uid with its
     * hyphens removed.
     */
    public void startChat(String friendId) {
        Intent intent = new Intent(getActivity(), ConversationActivity.class);
        intent.putExtra("friendID", friendId);
        startActivity(intent);
        new ActivityAnimator().playOpenAnimation(getActivity());
    }

    /**
     * A tap on a friend offers the operations on them; a tap on the picture opens their footprints.
     */
    static class FriendClickListener implements FriendListAdapter.FriendClickListener {
        /**
         * Set once in the constructor; every callback forwards to this fragment.
         */
        private FriendFragment fragment;

        FriendClickListener(FriendFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onFriendClick(FriendItemInfo friend) {
            fragment.showOperationMenu(friend);
        }

        @Override
        public void onAvatarClick(FriendItemInfo friend) {
            // Unlike the chat path, this passes the uid with its hyphens intact.
            fragment.toUserFootPrintActivity(friend.getFriend_uid());
        }
    }
}
