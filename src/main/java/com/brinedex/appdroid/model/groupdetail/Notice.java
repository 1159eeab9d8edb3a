/*
 * Holds a notice's text in txt and an enable flag; enable is a String here, unlike the int enable
 * in Countdown and Gift.
 */
package com.brinedex.appdroid.model.groupdetail;

public class Notice {
    private String enable;
    private String txt;

    public String getEnable() {
        return enable;
    }

    public String getTxt() {
        return txt;
    }

    public void setEnable(String enable) {
        this.enable = enable;
    }

    public void setTxt(String txt) {
        this.txt = txt;
    }
}
