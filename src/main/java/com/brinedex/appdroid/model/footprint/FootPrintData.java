/*
 * Holds one footprint post: its author, text, place, linked course, images, comments and likes,
 * all as public fields filled from outside.
 */
package com.brinedex.appdroid.model.footprint;

import java.util.ArrayList;

public class FootPrintData {
    public String address;
    public String class_time;
    public String comment_num;
    public ArrayList<Comments> comments;
    public String content;
    public String course_id;
    public String course_name;
    public String create_time;
    public String distance;
    public String foot_type;
    public String generate_adcode;
    public String generate_ip;
    public String group_id;
    public String head_md5;
    public String head_url;
    public String id;
    public ArrayList<Images> images;
    public String is_self;
    public String is_valid;
    /**
     * lat and lng are Strings, as are counts like comment_num and ok_num, so any math on them
     * needs parsing first.
     */
    public String lat;
    public Likes likes;
    public String lng;
    public String ok_num;
    public String price;
    public String select_by_num;
    public String tag;
    /**
     * tag is a single String while tag_list is an array, and nothing here keeps the two in step.
     */
    public String[] tag_list;
    public String teacher_headimg;
    public String teacher_id;
    public String uid;
    public String username;
}
