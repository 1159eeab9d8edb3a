// Stand-in for the Rong IM SDK (not served by any registry): the chat kit's entry point. It keeps
// the app's providers and listeners, caches user and group info, "connects" by making an in-memory
// RongIMClient for the signed-in user (no server: the token is taken as that user's id), and opens
// conversations through the app's rong://<package>/conversation/<type> intent filter.
package io.rong.imkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

public class RongIM {

    public interface UserInfoProvider {
        UserInfo getUserInfo(String userId);
    }

    public interface GroupInfoProvider {
        Group getGroupInfo(String groupId);
    }

    public interface ConversationBehaviorListener {
        /** Returns true when the app handled the click on a sender. */
        boolean onUserPortraitClick(Context context, Conversation.ConversationType type, UserInfo user);
    }

    public interface ConversationListBehaviorListener {
        /** Returns true when the app handled the click; otherwise the conversation opens. */
        boolean onConversationClick(Context context, View view, Conversation conversation);
    }

    private static RongIM instance;

    private final Context context;
    private RongIMClient client;
    private UserInfoProvider userInfoProvider;
    private boolean cacheUserInfo;
    private GroupInfoProvider groupInfoProvider;
    private boolean cacheGroupInfo;
    private ConversationBehaviorListener conversationBehaviorListener;
    private ConversationListBehaviorListener conversationListBehaviorListener;
    private final Map<String, UserInfo> users = new HashMap<String, UserInfo>();
    private final Map<String, Group> groups = new HashMap<String, Group>();

    private RongIM(Context context) {
        this.context = context;
    }

    public static void init(Context context) {
        if (instance == null) {
            instance = new RongIM(context.getApplicationContext());
        }
    }

    /** Null until init. */
    public static RongIM getInstance() {
        return instance;
    }

    public static void registerMessageType(Class<? extends MessageContent> type) {
        RongIMClient.registerMessageType(type);
    }

    public static void setUserInfoProvider(UserInfoProvider provider, boolean isCacheUserInfo) {
        instance.userInfoProvider = provider;
        instance.cacheUserInfo = isCacheUserInfo;
    }

    public static void setGroupInfoProvider(GroupInfoProvider provider, boolean isCacheGroupInfo) {
        instance.groupInfoProvider = provider;
        instance.cacheGroupInfo = isCacheGroupInfo;
    }

    public static void setConversationBehaviorListener(ConversationBehaviorListener listener) {
        instance.conversationBehaviorListener = listener;
    }

    public static void setConversationListBehaviorListener(ConversationListBehaviorListener listener) {
        instance.conversationListBehaviorListener = listener;
    }

    /** Signs the user in; an empty token signs nobody in. Returns the client, or null. */
    public static RongIMClient connect(String token) {
        if (TextUtils.isEmpty(token)) {
            return null;
        }
        if (instance.client == null || !token.equals(instance.client.getCurrentUserId())) {
            instance.client = new RongIMClient(token);
        }
        return instance.client;
    }

    /** Null until connect. */
    public RongIMClient getRongIMClient() {
        return client;
    }

    public ConversationBehaviorListener getConversationBehaviorListener() {
        return conversationBehaviorListener;
    }

    public ConversationListBehaviorListener getConversationListBehaviorListener() {
        return conversationListBehaviorListener;
    }

    public synchronized void refreshUserInfoCache(UserInfo userInfo) {
        users.put(userInfo.getUserId(), userInfo);
    }

    public synchronized void refreshGroupInfoCache(Group group) {
        groups.put(group.getId(), group);
    }

    /** From the cache, else from the app's provider. Null when neither knows the user. */
    public synchronized UserInfo getUserInfo(String userId) {
        UserInfo userInfo = users.get(userId);
        if (userInfo == null && userInfoProvider != null) {
            userInfo = userInfoProvider.getUserInfo(userId);
            if (userInfo != null && cacheUserInfo) {
                users.put(userId, userInfo);
            }
        }
        return userInfo;
    }

    /** From the cache, else from the app's provider. Null when neither knows the group. */
    public synchronized Group getGroupInfo(String groupId) {
        Group group = groups.get(groupId);
        if (group == null && groupInfoProvider != null) {
            group = groupInfoProvider.getGroupInfo(groupId);
            if (group != null && cacheGroupInfo) {
                groups.put(groupId, group);
            }
        }
        return group;
    }

    public void startPrivateChat(Context context, String targetId, String title) {
        startConversation(context, Conversation.ConversationType.PRIVATE, targetId, title);
    }

    public void startConversation(Context context, Conversation.ConversationType type, String targetId, String title) {
        Uri.Builder uri = Uri.parse("rong://" + this.context.getPackageName()).buildUpon()
                .appendPath("conversation").appendPath(type.getName()).appendQueryParameter("targetId", targetId);
        if (title != null) {
            uri.appendQueryParameter("title", title);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, uri.build()).setPackage(this.context.getPackageName());
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
