/*
 * Holds one user found by search: id, username, image fields and an is_teacher String flag.
 */
package com.brinedex.appdroid.model.friend;

public class FriendSearchItem {
    public String id;
    public String img;
    public String img_dl;
    public String img_md5;
    public String is_teacher;
    public String username;
}
