/*
 * Holds one scheduled lesson's data: teacher, course, address, order, group and lesson fields,
 * plus strings named finish_code, assessed, intuitiondate and uuid. Each private field has a
 * getter and setter that only copy the reference, with no checks, so all values start null. Unlike
 * NotScheduleData it has group_id, lesson_no and uuid, and it has no class_time or unsch array.
 */
package com.brinedex.appdroid.model.schedule;

public class ScheduleData {

    /**
     * lesson_qty and lesson_no are both Strings, so comparing them needs numeric parsing. For
     * example, with lesson_no "2" of lesson_qty "10", string order puts "10" before "2", and a
     * text comparison would wrongly rank the lesson past the total.
     */
    private String lesson_qty;

    private String group_id;

    private String teacher_name;

    private String teacher_id;

    /**
     * finish_code and assessed are stored as text, not as ints or booleans. Any test on them must
     * compare strings and allow for null.
     */
    private String finish_code;

    private String teacher_cellphone;

    private String intuitiondate;

    private String order_sn;

    private String group_ver;

    private String address;

    private String remark;

    private String lesson_no;

    private String assessed;

    private String course_title;

    private String uuid;

    public String getAddress ()
    {
        return address;
    }

    public String getAssessed ()
    {
        return assessed;
    }

    public String getCourse_title (){
        return course_title;
    }

    public String getFinish_code (){
        return finish_code;
    }

    public String getGroup_id (){
        return group_id;
    }

    public String getGroup_ver (){
        return group_ver;
    }

    public String getIntuitiondate (){
        return intuitiondate;
    }

    public String getLesson_no (){
        return lesson_no;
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

    public String getUuid ()
    {
        return uuid;
    }

    public void setAddress (String address){
        this.address = address;
    }

    public void setAssessed (String assessed){
        this.assessed = assessed;
    }

    public void setCourse_title (String course_title){
        this.course_title = course_title;
    }

    public void setFinish_code (String finish_code){
        this.finish_code = finish_code;
    }

    public void setGroup_id (String group_id){
        this.group_id = group_id;
    }

    public void setGroup_ver (String group_ver){
        this.group_ver = group_ver;
    }

    public void setIntuitiondate (String intuitiondate){
        this.intuitiondate = intuitiondate;
    }

    public void setLesson_no (String lesson_no){
        this.lesson_no = lesson_no;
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

    public void setUuid (String uuid)
    {
        this.uuid = uuid;
    }
}
