/*
 * Carries one order's details as private strings: teacher name, id and phone, course title,
 * address, order number, remark, class time, lesson quantity and group_ver, plus a String array
 * named unsch. Each field has a getter and setter that only read or write it, with no checks,
 * copying or defaults, so every value is null until set. The setters return void, so calls cannot
 * be chained.
 */
package com.brinedex.appdroid.model.schedule;

public class NotScheduleData
{
    /**
     * The lesson count is a String, not a number; callers must parse it and handle null or
     * non-numeric text.
     */
    private String lesson_qty;

    private String group_ver;

    private String teacher_name;

    private String address;

    private String id;

    private String order_sn;

    private String teacher_id;

    private String teacher_cellphone;

    private String course_title;

    private String remark;

    private String class_time;

    /**
     * The array is held by reference: getUnsch returns the same array and setUnsch keeps the
     * caller's array. Changing elements through either one changes this object's state, and the
     * field may be null.
     */
    private String[] unsch;

    public String getAddress ()
    {
        return address;
    }

    public String getClass_time ()
    {
        return class_time;
    }

    public String getCourse_title (){
        return course_title;
    }

    public String getGroup_ver (){
        return group_ver;
    }

    public String getId (){
        return id;
    }

    public String getLesson_qty (){
        return lesson_qty;
    }

    public String getOrder_sn (){
        return order_sn;
    }

    public String getRemark (){
        return remark;
    }

    public String getTeacher_cellphone (){
        return teacher_cellphone;
    }

    public String getTeacher_id (){
        return teacher_id;
    }

    public String getTeacher_name (){
        return teacher_name;
    }

    public String[] getUnsch ()
    {
        return unsch;
    }

    public void setAddress (String address){
        this.address = address;
    }

    public void setClass_time (String class_time){
        this.class_time = class_time;
    }

    public void setCourse_title (String course_title){
        this.course_title = course_title;
    }

    public void setGroup_ver (String group_ver){
        this.group_ver = group_ver;
    }

    public void setId (String id){
        this.id = id;
    }

    public void setLesson_qty (String lesson_qty){
        this.lesson_qty = lesson_qty;
    }

    public void setOrder_sn (String order_sn){
        this.order_sn = order_sn;
    }

    public void setRemark (String remark){
        this.remark = remark;
    }

    public void setTeacher_cellphone (String teacher_cellphone){
        this.teacher_cellphone = teacher_cellphone;
    }

    public void setTeacher_id (String teacher_id){
        this.teacher_id = teacher_id;
    }

    public void setTeacher_name (String teacher_name){
        this.teacher_name = teacher_name;
    }

    public void setUnsch (String[] unsch){
        this.unsch = unsch;
    }
}
