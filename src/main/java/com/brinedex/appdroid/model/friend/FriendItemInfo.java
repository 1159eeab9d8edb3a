package com.brinedex.appdroid.model.friend;

/**
 * Every field is a String, including sort and titleSize. Any number must be parsed by the reader,
 * and all fields start as null.
 */
public class FriendItemInfo {
    private String friend_uid;
    private String img;
    private String md5;
    private String placeholderImg;
    private String remark;
    private String sort;
    private String subTitle;
    private String subTitleColor;
    private String title;
    private String titleColor;
    private String titleSize;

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

    /**
     * Returns text. Sorting by it compares characters, so "10" comes before "9".
     */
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

    /**
     * titleSize is text; convert it before using it as a size, and expect null.
     */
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
}
