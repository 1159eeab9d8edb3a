/*
 * One list entry with course, distance, progress, price, leader name and avatar, and group_id, all
 * kept as unparsed strings.
 */
package com.brinedex.appdroid.model.raidlist;

public class RaidListItem{
	/**
	 * 该团对应的课程
	 */
	public String course;
	/**
	 * 距离我
	 */
	public String distance;
	/**
	 * 成团进度
	 */
	public String process;
	/**
	 * 价格
	 */
	public String price;
	/**
	 * 组团人头像
	 */
	public String headimg;
	/**
	 * 组团人昵称
	 */
	public String leader_name;
	public String group_id;
}
