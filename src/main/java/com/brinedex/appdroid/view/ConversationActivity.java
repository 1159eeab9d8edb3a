/*
 * Opens a chat screen for a friend or a group. The target comes either from a "friendID" extra,
 * which means a private chat, or from the intent's data URI, which carries a targetId query
 * parameter and the conversation type as its last path segment. A push-launched rong URI returns
 * to the splash screen when the IM client or the current user is not available. The title and the
 * participants' names and avatars are then set through ChatHelper, and the embedded conversation
 * fragment is pointed at a rong URI for that type and target.
 */
package com.brinedex.appdroid.view;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.widget.TextView;

import com.brinedex.appdroid.R;
import com.brinedex.appdroid.third.greendao.AppUserInfo;
import com.brinedex.appdroid.third.greendao.FriendEntity;
import com.brinedex.appdroid.third.greendao.GroupEntity;
import com.brinedex.appdroid.tools.ChatHelper;
import com.brinedex.appdroid.tools.KApplication;
import com.umeng.analytics.MobclickAgent;

import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

import java.util.Locale;

public class ConversationActivity extends TranslucentActivity {
    private String targetId;
    private String targetIds;
    private Conversation.ConversationType conversationType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conversation);
        Log.e("TAG", "~~~~converstaionActivity~~oncreate~~");
        Intent intent = this.getIntent();
        // The push check runs before the intent is parsed, so an unready session is sent to the
        // splash screen first.
        checkPush(intent);
        handleIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("聊天");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("聊天");
        MobclickAgent.onResume(this);
    }

    private void openConversation(Conversation.ConversationType type, String targetId) {
        FragmentManager fragmentManager =  getSupportFragmentManager();
        ConversationFragment conversationFragment = (ConversationFragment) fragmentManager.findFragmentById(R.id.conversation);

        Uri uri = Uri.parse("rong://" + getApplicationInfo().packageName).buildUpon()
                .appendPath("conversation").appendPath(type.getName().toLowerCase())
                .appendQueryParameter("targetId", targetId).build();

        // The fragment comes from the layout under R.id.conversation and only receives this URI.
        conversationFragment.setUri(uri);
    }


    private void handleIntent(Intent intent) {
        String friendId = intent.getStringExtra("friendID");
        TextView titleTv = (TextView) findViewById(R.id.title_conversation);
        // A friendID extra takes priority and forces a private chat. Without one, the intent must
        // carry a data URI.
        if (friendId != null) {
            targetId = friendId;
            conversationType = Conversation.ConversationType.PRIVATE;
        } else {
            targetId = intent.getData().getQueryParameter("targetId");
            targetIds = intent.getData().getQueryParameter("targetIds");
            // The path segment is uppercased with an English locale so it maps to the enum name
            // regardless of device locale: "group" becomes GROUP.
            conversationType = Conversation.ConversationType.valueOf(intent.getData()
                    .getLastPathSegment().toUpperCase(Locale.ENGLISH));
        }

        Log.e("TAG", "~~mTargetId~~" + targetId);
        UserInfo info = ChatHelper.getUserInfo(targetId);
        Log.e("TAG", "~~~~" + (info == null));
        AppUserInfo appUserInfo = KApplication.getInstance().getCurrentUserInfo();
        FriendEntity friendEntity = ChatHelper.getFriend(targetId);
        // The title and avatars are set only for a private chat whose user info is known. The
        // group fields are passed as empty strings.
        if (info != null && conversationType == Conversation.ConversationType.PRIVATE) {
            titleTv.setText(String.format("与 %s 的聊天",info.getName()));
            if (appUserInfo != null && friendEntity != null) {
                ChatHelper.getInstance().setConversationInfo(appUserInfo.getAvatar(), appUserInfo.getNickname(), friendEntity.getAvatar(),
                        friendEntity.getNickname(), "", "");
            }
        }
        String groupLogo = "";
        String groupName = "";
        // If the group is not found locally, the title stays unchanged and empty logo and name are
        // passed along with the current user.
        if (conversationType == Conversation.ConversationType.GROUP) {
            GroupEntity groupEntity = ChatHelper.getGroup(targetId);
            if (groupEntity != null) {
                titleTv.setText(groupEntity.getName());
                groupLogo = groupEntity.getLogo();
                groupName = groupEntity.getName();
            }
            if (appUserInfo != null) {
                ChatHelper.getInstance().setConversationInfo(appUserInfo.getAvatar(), appUserInfo.getNickname(), "", "", groupLogo, groupName);
            }
        }
        openConversation(conversationType, targetId);
    }

    private void checkPush (Intent intent) {
        //先判断安全性
        if (intent != null && intent.getData() != null && intent.getData().getScheme().equals("rong")) {
            // Only the exact value "true" counts as a push. A missing parameter or any other value
            // leaves isPush false.
            boolean isPush = ((intent.getData().getQueryParameter("push") != null
                    && intent.getData().getQueryParameter("push").equals("true")));
            if (isPush == true) {
                //this is push
                Log.e("TAG", "~~~~~isPush~~~yes~~");
                backToSplashIfNotReady();
            }
        }
    }

    /**
     * The screen returns to the splash screen when the IM instance or its client is missing, or
     * when no current user is set.
     */
    private void backToSplashIfNotReady() {
        // 未连接或未登录时回到启动页
        if (RongIM.getInstance() == null || RongIM.getInstance().getRongIMClient() == null
                || KApplication.getInstance().getCurrentUserInfo() == null) {
            Intent intent = new Intent(ConversationActivity.this, SplashActivity.class);
            startActivity(intent);
            finish();
        }
    }
}
