/*
 * Describes one tag entry with a title, image fields and a weight; weight and is_first are
 * Strings, so any numeric use needs parsing.
 */
package com.brinedex.appdroid.model.footprint;

public class HotTagItem {
    public String create_time;
    public String id;
    public String image;
    public String img_dl;
    public String img_md5;
    public String is_first;
    public String tag;
    public String title;
    public String weight;
}
