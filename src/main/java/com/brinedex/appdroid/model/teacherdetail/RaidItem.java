/*
 * Holds ten string fields for one RaidItem, each with a plain getter and setter and no checks, so
 * any field left unset reads back as null.
 */
package com.brinedex.appdroid.model.teacherdetail;

public class RaidItem {
    private String course;
    /**
     * Distance is kept as a String, like num and price, so arithmetic needs the caller to parse
     * it, and a non-numeric value is not rejected here.
     */
    private String distance;
    private String group_ver;
    /**
     * Because id is a String, ids must be compared with equals rather than ==.
     */
    private String id;
    /**
     * Img sits beside img_dl and img_md5; the three are stored independently, and nothing here
     * requires them to agree or to be set together.
     */
    private String img;
    private String img_dl;
    private String img_md5;
    private String num;
    private String price;
    private String username;

    public String getCourse() {
        return course;
    }

    public String getDistance() {
        return distance;
    }

    public String getGroup_ver() {
        return group_ver;
    }

    public String getId() {
        return id;
    }

    public String getImg() {
        return img;
    }

    public String getImg_dl() {
        return img_dl;
    }

    public String getImg_md5() {
        return img_md5;
    }

    public String getNum() {
        return num;
    }

    public String getPrice() {
        return price;
    }

    public String getUsername() {
        return username;
    }

    public void setCourse(String course) {
        this.course = course;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public void setGroup_ver(String group_ver) {
        this.group_ver = group_ver;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public void setImg_dl(String img_dl) {
        this.img_dl = img_dl;
    }

    public void setImg_md5(String img_md5) {
        this.img_md5 = img_md5;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setUsername(String username) {
        this.username = username;
    }

}
