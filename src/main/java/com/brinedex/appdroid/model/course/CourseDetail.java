/*
 * Holds one course's name and cover image, its group summary, key-value base info, spec options
 * and a list of TeacherSummaryItem details.
 */
package com.brinedex.appdroid.model.course;

import com.brinedex.appdroid.model.payinfo.BaseKV;
import com.brinedex.appdroid.model.teacherinfo.TeacherSummaryItem;

import java.util.ArrayList;

public class CourseDetail {

    public String course_name;
    public String cover_img;
    public CourseGroupSummary group_info;
    public ArrayList<BaseKV> base_info;
    public ArrayList<CourseSpec> spec_list;
    public ArrayList<TeacherSummaryItem> detail_list;
}
