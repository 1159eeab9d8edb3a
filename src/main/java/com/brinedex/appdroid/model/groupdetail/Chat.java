/*
 * Holds the chat part of a group detail: chat_enable, chat_gid and chat_gname, plus username,
 * headimg and to_user_id. chat_enable is a String, so any on/off test compares text rather than a
 * boolean. Every field starts null, so a reader gets null for any value that was never set.
 */
package com.brinedex.appdroid.model.groupdetail;

public class Chat {
    private String chat_enable;
    private String chat_gid;
    private String chat_gname;
    private String username;
    private String headimg;
    private String to_user_id;

    public String getChat_enable() {
        return chat_enable;
    }

    public String getChat_gid() {
        return chat_gid;
    }

    public String getChat_gname() {
        return chat_gname;
    }

    public String getUsername() {
        return username;
    }

    public String getHeadimg() {
        return headimg;
    }

    public String getTo_user_id() {
        return to_user_id;
    }

    public void setChat_enable(String chat_enable) {
        this.chat_enable = chat_enable;
    }

    public void setChat_gid(String chat_gid) {
        this.chat_gid = chat_gid;
    }

    public void setChat_gname(String chat_gname) {
        this.chat_gname = chat_gname;
    }
}
