/*
 * Holds one user's profile as public String fields with no logic. Every value stays text and
 * starts null, including numeric-looking ones such as balance, error_num and level, so callers
 * must null-check and parse these themselves.
 */
package com.brinedex.appdroid.model.personalinfo;

public class PersonalInfo{
	public String id;
	/**
	 * 用户昵称
	 */
	public String username;
	/**
	 * 头像md5
	 */
	public String img_md5;
	/**
	 * 头像dl
	 */
	public String img_dl;
	public String img;
	public String mobile;
	public String password_alter;
	public String email;
	/**
	 * 用户余额
	 */
	public String balance;
	public String gender;
	public String last_login_time;
	public String create_time;
	public String modified_time;
	public String status;
	public String source;
	public String logined_in_app;
	public String level;
	public String area;
	/**
	 * 用户注册来源
	 */
	public String register_source;
	public String last_error_login;
	public String error_num;
	/**
	 * 是否已经是老师
	 */
	public String is_teacher;
	/**
	 * 是否已经是公开老师
	 */
	public String is_public_teacher;

	/**
	 * 好友关系
	 */
	public String friend_status;
}
