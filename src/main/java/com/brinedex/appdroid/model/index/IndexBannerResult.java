/*
 * Pairs an error code string with the banner data body.
 */
package com.brinedex.appdroid.model.index;

public class IndexBannerResult {
    /** 标头。。 **/
    public String error;//errcode
    /** 数据主体 **/
    public IndexBannerData data;
}
