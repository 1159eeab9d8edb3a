/*
 * Keeps course_qty and show_limit as Strings beside a TeacherCourseItem list.
 */
package com.brinedex.appdroid.model.teacherinfo;

import java.util.ArrayList;

public class TeacherCourse {

    public String course_qty;
    public String show_limit;
    public ArrayList<TeacherCourseItem> course_list;

}
