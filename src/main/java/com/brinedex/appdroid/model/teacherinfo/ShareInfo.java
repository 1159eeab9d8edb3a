/*
 * Holds four public strings (title, img, content and url) with no checks.
 */
package com.brinedex.appdroid.model.teacherinfo;

public class ShareInfo {

    public String title;
    public String img;
    public String content;
    public String url;

}
