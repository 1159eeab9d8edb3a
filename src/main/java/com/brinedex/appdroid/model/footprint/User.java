/*
 * Names one user in a likes list by user_id, username, remark_name, headimg and headimg_md5, all
 * public Strings.
 */
package com.brinedex.appdroid.model.footprint;

public class User {
    public String headimg;
    public String headimg_md5;
    public String remark_name;
    public String user_id;
    public String username;
}
