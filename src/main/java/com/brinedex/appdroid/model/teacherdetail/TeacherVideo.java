/*
 * Holds a public show flag, false by default, paired with a url string.
 */
package com.brinedex.appdroid.model.teacherdetail;

public class TeacherVideo {
    public boolean show;
    public String url;
}
