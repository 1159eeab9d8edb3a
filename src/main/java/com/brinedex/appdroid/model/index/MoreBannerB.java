/*
 * Same shape as MoreBannerA, except it carries a category id string instead of an image size
 * object.
 */
package com.brinedex.appdroid.model.index;

import java.util.ArrayList;

public class MoreBannerB {
    public String title;  //标题
    public String img;    //banner图
    public String img_md5;
    public String img_dl; //图连接
    public String cat_name; //分类名
    public String cat_id; // 分类id
    public ArrayList<MoreBannerContent> content; //内容分类。。
    public Link link;  //点击后的跳转页面和数值
}
