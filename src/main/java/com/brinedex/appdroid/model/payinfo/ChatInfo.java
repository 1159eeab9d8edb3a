/*
 * Chat group id and name strings, both public with no accessors.
 */
package com.brinedex.appdroid.model.payinfo;

public class ChatInfo {
    public String chat_gid;
    public String chat_gname;
}
