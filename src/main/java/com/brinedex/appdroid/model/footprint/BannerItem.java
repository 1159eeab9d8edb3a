/*
 * Carries one banner entry as public String fields such as img_dl, img_md5, item_id, type and url,
 * with no logic or defaults.
 */
package com.brinedex.appdroid.model.footprint;

public class BannerItem {
    public String cat_id;
    public String cate;
    public String img_dl;
    public String img_md5;
    public String item_id;
    public String key;
    public String new_image;
    public String type;
    public String url;
}
