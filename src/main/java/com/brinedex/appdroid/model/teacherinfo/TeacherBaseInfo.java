/*
 * Holds public profile fields: strings, two tag arrays, a BaseKV list, and video, which is this
 * package's TeacherVideo with video_url and has_video.
 */
package com.brinedex.appdroid.model.teacherinfo;

import com.brinedex.appdroid.model.payinfo.BaseKV;

import java.util.ArrayList;

public class TeacherBaseInfo {

    public String realname;
    public String subtitle;
    public String headimg;
    public String[] auth_tags;
    public String[] tags;
    public TeacherVideo video;
    public ArrayList<BaseKV> extinfo;

}
