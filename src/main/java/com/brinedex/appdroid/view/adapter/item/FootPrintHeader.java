/*
 * Public-field holder of a footprint's author and post details; every value, including the time
 * and distance, is kept as a string.
 */
package com.brinedex.appdroid.view.adapter.item;

public class FootPrintHeader {
    public String teacherId;
    public String uid;
    public String content;
    public String courseName;
    public String distance;
    public String username;
    public String createTime;
    public String headUrl;
    public String footType;
}
