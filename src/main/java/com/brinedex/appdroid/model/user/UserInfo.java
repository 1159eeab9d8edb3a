/*
 * Holds six public string fields; is_public_teacher is text, so callers compare it as a String.
 */
package com.brinedex.appdroid.model.user;

public class UserInfo {

    public String id;

    public String username;

    public String img;

    public String img_md5;

    public String img_dl;

    public String is_public_teacher;

}
