/*
 * Title and show flag for a group section, plus its CourseGroupInfo.
 */
package com.brinedex.appdroid.model.course;

public class CourseGroupSummary {

    public String title;
    public boolean show;
    public CourseGroupInfo group;
}
