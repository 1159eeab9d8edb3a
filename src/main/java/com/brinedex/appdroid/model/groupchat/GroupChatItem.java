/*
 * Names one group chat by chat_gid and chat_gname, with a chat_enable String and an id.
 */
package com.brinedex.appdroid.model.groupchat;

public class GroupChatItem {
    public String chat_enable;
    public String chat_gid;
    public String chat_gname;
    public String id;
}
