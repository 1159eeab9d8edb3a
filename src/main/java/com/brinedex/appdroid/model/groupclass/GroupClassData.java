/*
 * Holds class_time, a remark and two ClassAddress values, one for the teacher and one for the
 * user.
 */
package com.brinedex.appdroid.model.groupclass;

public class GroupClassData {
    public String class_time;
    public String remark;
    public ClassAddress teacher_address;
    public ClassAddress user_address;
}
