/*
 * Wraps the invite data with an error string and a message.
 */
package com.brinedex.appdroid.model.invite;

/**
 * 外层头部数据
 */

public class InviteResult {
    /* 标头 */
    public String error;
    public String msg;

    /* 数据主体 */
    public InviteData data;


}
