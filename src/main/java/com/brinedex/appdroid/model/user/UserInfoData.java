/*
 * Holds session strings, a new_user flag that defaults to false, a nested UserInfo, and an int
 * change_avatar_username that defaults to 0.
 */
package com.brinedex.appdroid.model.user;

public class UserInfoData {

    public String user_id;

    public String uuid;

    public String access_token;

    public String create_time;

    public String expires;

    public String status;

    public boolean new_user;

    public UserInfo userinfo;

    public int change_avatar_username;

}
