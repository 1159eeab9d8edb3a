/*
 * One group's leader name, head image, id, course, progress and price, all as strings.
 */
package com.brinedex.appdroid.model.course;

public class CourseGroupInfo {
    public String headimg;
    public String leader_name;
    public String group_id;
    public String course;
    public String process;
    public String price;
}
