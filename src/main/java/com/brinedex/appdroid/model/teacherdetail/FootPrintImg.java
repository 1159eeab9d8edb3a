/*
 * Stores img_dl and img_md5 strings with getters and setters, just as FootPrintHeading does; both
 * are null until set.
 */
package com.brinedex.appdroid.model.teacherdetail;

public class FootPrintImg {
    private String img_dl;
    private String img_md5;

    public String getImg_dl() {
        return img_dl;
    }

    public String getImg_md5() {
        return img_md5;
    }

    public void setImg_dl(String img_dl) {
        this.img_dl = img_dl;
    }

    public void setImg_md5(String img_md5) {
        this.img_md5 = img_md5;
    }

}
