/*
 * Holds two banner-section lists, a and b, both of MoreBannerA.
 */
package com.brinedex.appdroid.model.index;

import java.util.ArrayList;

public class MoreBannerData {
    /** 字段名与接口返回的 key 对应 **/
    public ArrayList<MoreBannerA> a;
    public ArrayList<MoreBannerA> b;
}
