/*
 * Pairs an error code string with the more-banner data body.
 */
package com.brinedex.appdroid.model.index;

public class MoreBannerResult {
    /** 标头 **/
    public String error;//errcode
    /** 数据主体 **/
    public MoreBannerData data;
}
