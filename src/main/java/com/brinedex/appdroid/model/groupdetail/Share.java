/*
 * Read-only holder of a shared page's intro, title and link: three private Strings with getters
 * and no setters.
 */
package com.brinedex.appdroid.model.groupdetail;

/**
 * The web page shared for a group.
 */
public class Share {
    private String intro;
    private String title;
    private String url;

    public String getIntro() {
        return intro;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
