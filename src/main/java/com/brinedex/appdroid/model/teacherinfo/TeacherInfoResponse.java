package com.brinedex.appdroid.model.teacherinfo;

/**
 * The master/pageinfo answer under the name TeacherInfoActivity parses it with; it is
 * TeacherInfoResult.
 */
public class TeacherInfoResponse extends TeacherInfoResult {
}
