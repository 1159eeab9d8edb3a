/*
 * Holds the class part of a group detail: address, class_lat and class_lng, class_time, editable
 * and remark, all Strings read and written through plain accessors.
 */
package com.brinedex.appdroid.model.groupdetail;

public class ClassInfo {
    private String address;
    private String class_lat;
    private String class_lng;
    private String class_time;
    private String editable;
    private String remark;

    public String getAddress() {
        return address;
    }

    /**
     * Coordinates come back as text, so parse them before use, and expect null when they are
     * unset.
     */
    public String getClass_lat() {
        return class_lat;
    }

    public String getClass_lng() {
        return class_lng;
    }

    public String getClass_time() {
        return class_time;
    }

    /**
     * editable is a String, not a boolean, so callers decide which text counts as editable.
     */
    public String getEditable() {
        return editable;
    }

    public String getRemark() {
        return remark;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setClass_lat(String class_lat) {
        this.class_lat = class_lat;
    }

    public void setClass_lng(String class_lng) {
        this.class_lng = class_lng;
    }

    public void setClass_time(String class_time) {
        this.class_time = class_time;
    }

    public void setEditable(String editable) {
        this.editable = editable;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
