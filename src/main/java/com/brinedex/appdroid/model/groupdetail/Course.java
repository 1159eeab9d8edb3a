/*
 * Holds the course part of a group detail: title, teacher id and name, image fields, lesson_qty
 * and several buy counts. Every field is a private String behind a getter and a setter with no
 * checks, so counts such as buy_num and lesson_qty need parsing before arithmetic.
 */
package com.brinedex.appdroid.model.groupdetail;

public class Course {
    private String buy_num;
    private String course_title;
    private String img;
    private String img_dl;
    private String img_md5;
    private String lesson_qty;
    /**
     * selected_buy_num sits beside buy_num and spec_student_num, but this class keeps no relation
     * among the three, and any comparison between them must parse them first.
     */
    private String selected_buy_num;
    private String spec_student_num;
    private String teacher_id;
    private String teacher_name;

    public String getBuy_num() {
        return buy_num;
    }

    public String getCourse_title() {
        return course_title;
    }

    public String getImg() {
        return img;
    }

    /**
     * img_dl and img_md5 are kept next to img and are set independently, so changing one does not
     * update the others.
     */
    public String getImg_dl() {
        return img_dl;
    }

    public String getImg_md5() {
        return img_md5;
    }

    public String getLesson_qty() {
        return lesson_qty;
    }

    public String getSelected_buy_num() {
        return selected_buy_num;
    }

    public String getSpec_student_num() {
        return spec_student_num;
    }

    /**
     * teacher_id and teacher_name are separate fields, so setting one leaves the other as it was.
     */
    public String getTeacher_id() {
        return teacher_id;
    }

    public String getTeacher_name() {
        return teacher_name;
    }

    public void setBuy_num(String buy_num) {
        this.buy_num = buy_num;
    }

    public void setCourse_title(String course_title) {
        this.course_title = course_title;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public void setImg_dl(String img_dl) {
        this.img_dl = img_dl;
    }

    public void setImg_md5(String img_md5) {
        this.img_md5 = img_md5;
    }

    public void setLesson_qty(String lesson_qty) {
        this.lesson_qty = lesson_qty;
    }

    public void setSelected_buy_num(String selected_buy_num) {
        this.selected_buy_num = selected_buy_num;
    }

    public void setSpec_student_num(String spec_student_num) {
        this.spec_student_num = spec_student_num;
    }

    public void setTeacher_id(String teacher_id) {
        this.teacher_id = teacher_id;
    }

    public void setTeacher_name(String teacher_name) {
        this.teacher_name = teacher_name;
    }
}
