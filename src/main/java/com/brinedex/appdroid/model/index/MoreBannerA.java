/*
 * Banner section with a title, image references, category name, image size, a list of content
 * entries and a link.
 */
package com.brinedex.appdroid.model.index;

import java.util.ArrayList;

public class MoreBannerA {
    public String title;  //标题
    public String img;    //banner图
    public String img_md5;
    public String img_dl; //图连接
    public String cat_name; //分类名
    public MoreBannerImageSize img_size;   // banner图大小
    public ArrayList<MoreBannerContent> content; //内容分类。。
    public Link link;  //点击后的跳转页面和数值
}
