/*
 * Carries an error string, a list of TeacherFollowedData, and one TeacherFollowedExtra.
 */
package com.brinedex.appdroid.model.teacherfollowed;

import java.util.ArrayList;

public class TeacherFollowedResult {

    public String error;

    public ArrayList<TeacherFollowedData> data;

    public TeacherFollowedExtra extra;

}
