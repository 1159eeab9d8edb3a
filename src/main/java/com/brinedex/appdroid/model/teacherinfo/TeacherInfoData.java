/*
 * Collects share info, a following String, back_img, base info, course info and summary items.
 */
package com.brinedex.appdroid.model.teacherinfo;

import java.util.ArrayList;

public class TeacherInfoData {

    public ShareInfo share_info;
    public String following;
    public String back_img;
    public TeacherBaseInfo base_info;
    public TeacherCourse course_info;

    public ArrayList<TeacherSummaryItem> detail_list;

}
