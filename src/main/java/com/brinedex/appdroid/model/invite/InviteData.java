/*
 * Invite data: code and value strings, share texts, a page address and step descriptions.
 */
package com.brinedex.appdroid.model.invite;

import java.util.LinkedHashMap;

/**
 * 返回数据 列表
 */
public class InviteData {
    public String faceval;
    public String code;
    public String desc;
    public String msg;
    public String share_title;
    public String share_desc;
    public String page_url;
    public String share_type;
    public String sharecode_desc;
    /**
     * LinkedHashMap keeps steps in insertion order, so they list as added.
     */
    public LinkedHashMap<String,String> steps; // 步骤说明。。
}
