package com.brinedex.appdroid.model.index;

/**
 * One banner tile. The tap target is carried in link.
 */
public class IndexBannerItem {
    public String img;  //图地址
    public String img_md5;  //下载容错
    public String img_dl; // 备选下载地址
    public String title;  //标题
    public Link link; //点击后跳转页面数据参数
    public String banner_id; // a teacher-square banner: its id and title
    public String banner_title;

}
