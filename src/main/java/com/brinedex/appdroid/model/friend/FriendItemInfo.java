/*
 * Holds one friend row as Strings: title, subtitle, image, colors, size, sort key and flags.
 * Besides the direct setters, a few setters take the friend list's user_* fields and write into
 * title, subTitle and img. Those three fields therefore have two setters each, and whichever runs
 * last wins. friend_uid and user_id are stored separately, and nothing here copies one into the
 * other.
 */
package com.brinedex.appdroid.model.friend;

public class FriendItemInfo {
    private String friend_uid;
    private String img;
    private String md5;
    private String placeholderImg;
    private String remark;
    /**
     * sort is a String, so if it is compared as text, "10" comes before "9" unless the caller
     * parses it.
     */
    private String sort;
    private String subTitle;
    private String subTitleColor;
    private String title;
    private String titleColor;
    /**
     * titleSize and the color fields are Strings with no format check, so callers must parse them.
     */
    private String titleSize;
    private String user_id;
    private String is_star;
    private String is_valid;

    public String getFriend_uid() {
        return friend_uid;
    }

    public String getImg() {
        return img;
    }

    public String getMd5() {
        return md5;
    }

    public String getPlaceholderImg() {
        return placeholderImg;
    }

    public String getRemark() {
        return remark;
    }

    public String getSort() {
        return sort;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getSubTitleColor() {
        return subTitleColor;
    }

    public String getTitle() {
        return title;
    }

    public String getTitleColor() {
        return titleColor;
    }

    public String getTitleSize() {
        return titleSize;
    }

    public void setFriend_uid(String friend_uid) {
        this.friend_uid = friend_uid;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setPlaceholderImg(String placeholderImg) {
        this.placeholderImg = placeholderImg;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public void setSubTitleColor(String subTitleColor) {
        this.subTitleColor = subTitleColor;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleColor(String titleColor) {
        this.titleColor = titleColor;
    }

    public void setTitleSize(String titleSize) {
        this.titleSize = titleSize;
    }

    // The friend list's answer names its fields user_*: the friend's name is the title, the
    // signature the subtitle and the header picture the img.
    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    /**
     * Feeds the same title field as setTitle, so a later call to setTitle replaces the name.
     */
    public void setUser_name(String user_name) {
        this.title = user_name;
    }

    public void setIs_star(String is_star) {
        this.is_star = is_star;
    }

    public String getIs_star() {
        return is_star;
    }

    /**
     * Writes subTitle, so this and setSubTitle overwrite each other in call order.
     */
    public void setUser_signature(String user_signature) {
        this.subTitle = user_signature;
    }

    /**
     * Writes img, the field getImg returns; md5 is left as it is and must be set on its own.
     */
    public void setHeader_img(String header_img) {
        this.img = header_img;
    }

    public void setIs_valid(String is_valid) {
        this.is_valid = is_valid;
    }
}
