/*
 * Public string fields only; even the price is kept as text.
 */
package com.brinedex.appdroid.view.adapter.item;

/**
 * The course card of a footprint without pictures.
 */
public class PlaceItem {
    public String address;
    public String classTime;
    public String courseName;
    public String price;
    public String selectByNum;
    public String teacherHeadImg;
    public String groupId;
}
