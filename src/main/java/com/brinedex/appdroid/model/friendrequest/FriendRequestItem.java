/*
 * Holds one friend request: its FriendRequestID, the uid and friend_uid, explain, source, status
 * and image fields. status and is_valid are Strings with no fixed set of values here.
 */
package com.brinedex.appdroid.model.friendrequest;

public class FriendRequestItem {
    public FriendRequestID _id;
    public String create_time;
    public String explain;
    public String friend_uid;
    public String img;
    public String img_dl;
    public String img_md5;
    public String is_valid;
    public String remark;
    public String source;
    public String status;
    public String uid;
    public String username;
}
