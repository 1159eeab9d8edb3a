package com.brinedex.appdroid.model.course;

public class CourseTeacherInfo {

    //realname	老师姓名
    //subtitle	老师子标题
    //headimg	头像
    //available	价格
    //tch_id	老师id
    //auth_tags	认证类型标签
    
    public String realname;
    public String subtitle;
    public String headimg;
    public String available;
    public String tch_id;
    /**
     * auth_tags is a plain array and stays null until assigned.
     */
    public String[] auth_tags;
}
