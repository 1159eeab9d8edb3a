package com.brinedex.appdroid.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;

import com.brinedex.appdroid.R;
import com.brinedex.appdroid.model.friend.FriendItemInfo;
import com.brinedex.appdroid.third.okhttp.HttpClient;
import com.brinedex.appdroid.tools.ActivityAnimator;
import com.brinedex.appdroid.tools.ApiUrls;
import com.brinedex.appdroid.view.adapter.FriendListAdapter;
import com.brinedex.appdroid.view.event.FriendEvent;
import com.marshalchen.ultimaterecyclerview.CustomUltimateRecyclerview;
import com.marshalchen.ultimaterecyclerview.c.c_2;
import com.rey.material.app.DialogFragment;
import com.rey.material.app.SimpleDialog;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.header.MaterialHeader;

/**
 * Lets the user pick one friend and hands the choice back to the caller. The friend's uid goes in
 * the "friendID" extra with RESULT_OK, after either the confirm dialog or a FriendEvent.
 */
public class FriendListActivity extends TranslucentActivity {

    CustomUltimateRecyclerview recyclerView;
    FriendListAdapter adapter;

    private void initViews()
    {
        recyclerView = (CustomUltimateRecyclerview) findViewById(R.id.friendlist_urc);
        initRecyclerView();
    }

    private void initRecyclerView()
    {
        recyclerView.setHasFixedSize(false);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new FriendListAdapter();
        recyclerView.setAdapter(adapter);

        recyclerView.setCustomSwipeToRefresh();
        setTransparentStatusBar();

        c_2 linearLayoutManager = new c_2(adapter);
        recyclerView.a(linearLayoutManager);
        recyclerView.setRecylerViewBackgroundColor(Color.parseColor("#ffffff"));
        recyclerView.a(this);
        recyclerView.setEmptyView(R.layout.view_empty_record);
    }
    private void scheduleInitialRefresh()
    {
        // Posted on the refresh frame rather than run inline, so it runs on the main thread 300 ms
        // later, once onCreate has returned and the views are set up.
        recyclerView.a.postDelayed(new FriendListAutoRefresh(this), 300);
    }
    final void scheduleRefresh()
    {
        recyclerView.a.postDelayed(new FriendListStopRefresh(this), 300);
    }
    final void loadFriends()
    {

        recyclerView.c();
        // The query asks for a sorted list with "sort" set to "yes". The list is loaded once with
        // no page number.
        String url = ApiUrls.buildUrl("friends/listv5", "sort", "yes");
        HttpClient.get(url, new FriendListCallback(this));
    }
    public void setTransparentStatusBar() {
        MaterialHeader header = new MaterialHeader(this);
        int[] colors = getResources().getIntArray(R.array.google_colors);
        header.setColorSchemeColors(colors);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT. The padding of 24 is in raw pixels, not dp.
        header.setLayoutParams(new PtrFrameLayout.LayoutParams(-1, -2));
        header.setPadding(0, 24, 0, 24);
        header.setPtrFrameLayout(recyclerView.a);
        recyclerView.a.setBackgroundColor(Color.TRANSPARENT);
        recyclerView.a.setHeaderView(header);
        recyclerView.a.a(header);

        recyclerView.a.setPtrHandler(new FriendListRefreshHandler(this));
    }
    private void showInviteDialog(final FriendItemInfo friendItemInfo)
    {
        SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialogLight) {
            @Override
            public void a(DialogFragment dialog) {
                super.a(dialog);
                String selectFriendID = friendItemInfo.getFriend_uid();
                // Only the positive button returns a result. The negative button just dismisses,
                // and the picker stays open.
                returnFriendResult(selectFriendID);
            }

            @Override
            public void b(DialogFragment fragment) {
                super.b(fragment);
            }

        };
        // The friend's title is put into the message through %s.
        builder.d(String.format("您确定要邀请雪瓣好友 %s 吗？", friendItemInfo.getTitle()));
        builder.a("邀请好友").b("确定").c("取消");
        DialogFragment dialog = DialogFragment.a(builder);
        dialog.show(getSupportFragmentManager(), null);
    }
    private void returnFriendResult(String friendId)
    {
        Intent intent=new Intent();
        intent.putExtra("friendID",friendId);
        // The result must be set before finish(), or the caller does not receive it.
        setResult(Activity.RESULT_OK, intent);
        finish();
        new ActivityAnimator().animateClose(this);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_list);
        EventBus.a().a(this);
        initViews();
        scheduleInitialRefresh();
    }
    @Override
    protected void onDestroy() {
        EventBus.a().c(this);
        super.onDestroy();
    }
    /**
     * The greenrobot event bus delivers this on the main thread because of the method name.
     * Renaming it stops delivery. The event ends the picker the same way a confirmed dialog does.
     */
    public void onEventMainThread(FriendEvent event) {
        returnFriendResult(event.friendId);
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Use the same page name here and in onResume, so the two analytics calls stay paired.
        MobclickAgent.b("雪瓣朋友列表");
        MobclickAgent.a(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.a("雪瓣朋友列表");
        MobclickAgent.b(this);
    }
}
