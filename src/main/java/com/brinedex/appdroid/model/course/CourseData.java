/*
 * Groups a guide URL, teacher info and the CourseDetail for one course.
 */
package com.brinedex.appdroid.model.course;

public class CourseData {

    public String guide_url;
    public CourseTeacherInfo tch_info;
    public CourseDetail course;
}
