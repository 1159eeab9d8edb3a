/*
 * Holds one course's teacher, title, address, price and class-time values as public fields; only
 * price is numeric, and the rest are strings.
 */
package com.brinedex.appdroid.model.coursefootprint;

public class CourseFootPrintData {

    public String teacher_name;
    public String teacher_id;
    public String thumb_img;
    public String course_title;
    public String course_id;
    public String address;
    public double price;
    public String teacher_headimg_dl;
    public String selected_buy_num;
    public String total_price;
    public String class_time;
}
