/*
 * Bridges the app's database and the Rong IM kit: users and groups are written with
 * insertOrReplace, so a later save overwrites an earlier one, and are then pushed into the kit's
 * user or group cache when the kit instance exists. Every id handed to the kit is the user id with
 * all '-' removed, and getUserInfo compares against that form. The methods reach the database and
 * the signed-in user through KApplication, so its DaoSession must be ready before they run.
 */
package com.brinedex.appdroid.tools;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.brinedex.appdroid.model.groupchat.GroupChatItem;
import com.brinedex.appdroid.third.greendao.AppUserInfo;
import com.brinedex.appdroid.third.greendao.DaoSession;
import com.brinedex.appdroid.third.greendao.FriendEntity;
import com.brinedex.appdroid.third.greendao.GroupEntity;
import com.brinedex.appdroid.view.ConversationActivity;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.UserInfo;

/**
 * The app's side of the chat: chat users and groups are kept in the database (FriendEntity,
 * GroupEntity, keyed by the id without '-') and handed to the Rong IM kit's caches, and the
 * signed-in user is connected to the kit.
 */
public class ChatHelper {
    /**
     * Created lazily under the class lock by getInstance; the instance holds no state of its own.
     */
    private static ChatHelper instance;

    public static synchronized ChatHelper getInstance() {
        if (instance == null) {
            instance = new ChatHelper();
        }
        return instance;
    }

    private static DaoSession session() {
        return KApplication.getInstance().getDaoSession();
    }

    /**
     * Connects the signed-in user to the chat service; nobody signed in connects nobody. (The
     * stand-in kit takes the token as the user's id.)
     */
    public void connect() {
        AppUserInfo user = KApplication.getInstance().getCurrentUserInfo();
        // Both the signed-in user and the kit instance must exist; otherwise the call does nothing
        // and no cache refresh happens.
        if (user != null && RongIM.getInstance() != null) {
            // The user id goes in without its hyphens; e.g. "ab-12-cd" becomes "ab12cd".
            RongIM.connect(user.getUserId().replaceAll("-", ""));
            refreshUserInfo();
        }
    }

    /**
     * The signed-in user's name and avatar as the open conversation shows them. The other side's
     * entry comes from the database through the kit's providers.
     */
    public void setConversationInfo(String myAvatar, String myNickname, String friendAvatar, String friendNickname,
                                    String groupLogo, String groupName) {
        AppUserInfo user = KApplication.getInstance().getCurrentUserInfo();
        if (user != null && RongIM.getInstance() != null) {
            RongIM.getInstance().refreshUserInfoCache(toUserInfo(user.getUserId().replaceAll("-", ""), myNickname, myAvatar));
        }
    }

    /**
     * Stores (or updates) a chat user. rawId is the id with its '-', which the chat does not use.
     */
    public static void saveUser(String id, String name, String avatarUrl, String rawId) {
        // Because of insertOrReplace, saving the same id twice keeps only the latest name and
        // avatar.
        session().getFriendEntityDao().insertOrReplace(new FriendEntity(id, name, avatarUrl));
        if (RongIM.getInstance() != null) {
            RongIM.getInstance().refreshUserInfoCache(toUserInfo(id, name, avatarUrl));
        }
    }

    /**
     * Stores the chat user and opens the private chat with them over the top screen.
     */
    public static void openChat(String id, String name, String avatarUrl, String rawId) {
        saveUser(id, name, avatarUrl, rawId);
        // The intent is started from the top activity, so one must exist when this runs; the
        // conversation screen reads the id from the "friendID" extra.
        Activity top = KApplication.getInstance().getTopActivity();
        Intent intent = new Intent(top, ConversationActivity.class);
        intent.putExtra("friendID", id);
        top.startActivity(intent);
    }

    public static void addGroupChat(GroupChatItem item) {
        // An already-stored group keeps its logo, because only the id and name are read from
        // GroupChatItem; a new group gets an empty logo.
        GroupEntity group = getGroup(item.chat_gid);
        String logo = group == null ? "" : group.getLogo();
        session().getGroupEntityDao().insertOrReplace(new GroupEntity(item.chat_gid, item.chat_gname, logo));
        if (RongIM.getInstance() != null) {
            RongIM.getInstance().refreshGroupInfoCache(new Group(item.chat_gid, item.chat_gname, Uri.parse(logo)));
        }
    }

    /**
     * The chat entry of a stored user, or of the signed-in user; null when neither is known.
     */
    public static UserInfo getUserInfo(String id) {
        FriendEntity friend = getFriend(id);
        if (friend != null) {
            // A stored friend wins over the signed-in user when both have the same id.
            return toUserInfo(id, friend.getNickname(), friend.getAvatar());
        }
        AppUserInfo user = KApplication.getInstance().getCurrentUserInfo();
        // The signed-in user's id is compared in its hyphen-free form, the same form the kit uses.
        if (user != null && id != null && id.equals(user.getUserId().replaceAll("-", ""))) {
            return toUserInfo(id, user.getNickname(), user.getAvatar());
        }
        return null;
    }

    public static FriendEntity getFriend(String id) {
        // A null id returns null without touching the database.
        return id == null ? null : session().getFriendEntityDao().load(id);
    }

    public static GroupEntity getGroup(String id) {
        return id == null ? null : session().getGroupEntityDao().load(id);
    }

    /**
     * Hands the signed-in user's stored name and avatar to the chat kit after they change.
     */
    public static void refreshUserInfo() {
        AppUserInfo user = KApplication.getInstance().getCurrentUserInfo();
        if (user != null && RongIM.getInstance() != null) {
            String id = user.getUserId().replaceAll("-", "");
            RongIM.getInstance().refreshUserInfoCache(toUserInfo(id, user.getNickname(), user.getAvatar()));
        }
    }

    private static UserInfo toUserInfo(String id, String name, String avatarUrl) {
        // A null avatar becomes an empty string, because Uri.parse does not accept null.
        return new UserInfo(id, name, Uri.parse(avatarUrl == null ? "" : avatarUrl));
    }
}
