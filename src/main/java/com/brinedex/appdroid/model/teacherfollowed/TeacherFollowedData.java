/*
 * Six public string fields describe one followed entry, each null until assigned.
 */
package com.brinedex.appdroid.model.teacherfollowed;

public class TeacherFollowedData {

    public String realname;
    public String id;
    public String username;
    public String img_dl;
    public String img_md5;
    public String img;

}
