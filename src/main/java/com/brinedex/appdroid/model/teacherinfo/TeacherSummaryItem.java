/*
 * Holds one title and content string pair, both public and unchecked.
 */
package com.brinedex.appdroid.model.teacherinfo;

public class TeacherSummaryItem {

    public String title;
    public String content;

}
