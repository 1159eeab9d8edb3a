/*
 * Pairs an error string with one TeacherInfoData payload.
 */
package com.brinedex.appdroid.model.teacherinfo;

public class TeacherInfoResult {

    public String error;
    public TeacherInfoData data;

}
