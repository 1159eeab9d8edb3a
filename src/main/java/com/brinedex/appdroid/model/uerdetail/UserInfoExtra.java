/*
 * Holds six public strings; is_teacher, relation and ok_num are text, not booleans or ints.
 */
package com.brinedex.appdroid.model.uerdetail;

public class UserInfoExtra {

    public String username;
    public String img_md5;
    public String img_dl;
    public String is_teacher;
    public String relation;
    public String ok_num;

}
