/*
 * Holds one order record as private fields, each reached only through its own getter and setter.
 * Every value except isrefund is a String, so counts, prices and times are text that callers must
 * parse before doing arithmetic or comparisons. The class keeps no rules between fields; setters
 * store whatever they are given, null included, and nothing is checked on read.
 */
package com.brinedex.appdroid.model.myorder;

public class OrderData {
    private String group_id;    //订单id
    private String course_title;  //课程名字
    private String bname;          //班级名字
    private String teacher_name;   //老师名字
    /**
     * Stored as text; comparing it with finish_lessons as strings orders lexically, so "10" sorts
     * before "9". Parse both to numbers first.
     */
    private String lesson_qty;    //总课次
    private String finish_lessons; //已开课
    private String img_dl;  //任务图标
    private String img_md5; //图标MD5  备选下载地址
    private String order_sn;  //订单编号
    private String status;   //拼课状态值
    private String status_name;  //拼课状态名称
    /**
     * The only int field; it reads 0 until a value is set.
     */
    private int isrefund;  //正在退款
    private String refund_status;  //退款问题
    /**
     * Kept as text, so no rounding or currency handling happens here; callers decide how to parse
     * it.
     */
    private String price;   //价钱
    private String members; //参与人数呢。。。。
    private String create_time; //创建时间
    private String in_class;
    private String pay_success_time; // 支付时间
    private String status_r;
    private String group_ver; //组信息版号

    public String getBname() {
        return bname;
    }

    public String getCourse_title() {
        return course_title;
    }


    public String getCreate_time() {
        return create_time;
    }

    public String getFinish_lessons() {
        return finish_lessons;
    }

    public String getGroup_id() {
        return group_id;
    }

    public String getGroup_status() {
        return group_status;
    }

    public String getGroup_ver() {
        return group_ver;
    }

    /**
     * Declared below getGroup_status, which is legal because a field's position in the class body
     * does not limit access from methods.
     */
    private String group_status;   //团课状态

    public String getImg_dl() {
        return img_dl;
    }

    public String getImg_md5() {
        return img_md5;
    }

    public String getIn_class() {
        return in_class;
    }

    /**
     * Returns the primitive, so a value that was never set cannot be told apart from a real 0.
     */
    public int getIsrefund() {
        return isrefund;
    }

    public String getLesson_qty() {
        return lesson_qty;
    }

    public String getMembers() {
        return members;
    }

    public String getOrder_sn() {
        return order_sn;
    }

    public String getPay_success_time() {
        return pay_success_time;
    }

    public String getPrice() {
        return price;
    }

    public String getRefund_status() {
        return refund_status;
    }

    public String getStatus() {
        return status;
    }

    public String getStatus_name() {
        return status_name;
    }

    public String getStatus_r() {
        return status_r;
    }

    public String getTeacher_name() {
        return teacher_name;
    }

    /**
     * Setters assign directly, with no trimming, validation or null check.
     */
    public void setBname(String bname) {
        this.bname = bname;
    }

    public void setCourse_title(String course_title) {
        this.course_title = course_title;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public void setFinish_lessons(String finish_lessons) {
        this.finish_lessons = finish_lessons;
    }

    public void setGroup_id(String group_id) {
        this.group_id = group_id;
    }

    public void setGroup_status(String group_status) {
        this.group_status = group_status;
    }

    public void setGroup_ver(String group_ver) {
        this.group_ver = group_ver;
    }

    public void setImg_dl(String img_dl) {
        this.img_dl = img_dl;
    }

    public void setImg_md5(String img_md5) {
        this.img_md5 = img_md5;
    }

    public void setIn_class(String in_class) {
        this.in_class = in_class;
    }

    public void setIsrefund(int isrefund) {
        this.isrefund = isrefund;
    }

    public void setLesson_qty(String lesson_qty) {
        this.lesson_qty = lesson_qty;
    }

    public void setMembers(String members) {
        this.members = members;
    }

    public void setOrder_sn(String order_sn) {
        this.order_sn = order_sn;
    }

    public void setPay_success_time(String pay_success_time) {
        this.pay_success_time = pay_success_time;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setRefund_status(String refund_status) {
        this.refund_status = refund_status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setStatus_name(String status_name) {
        this.status_name = status_name;
    }

    public void setStatus_r(String status_r) {
        this.status_r = status_r;
    }

    public void setTeacher_name(String teacher_name) {
        this.teacher_name = teacher_name;
    }
}
