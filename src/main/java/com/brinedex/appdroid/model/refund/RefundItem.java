/*
 * One refund record with order number, price, request time, status code, course, group and
 * teacher, plus img_md5 and img_dl strings. All are raw text with no validation.
 */
package com.brinedex.appdroid.model.refund;

public class RefundItem {
	/**
	 * 真名
	 */
	public String rname;
	/**
	 * 订单号
	 */
	public String order_sn;
	/**
	 * 价格
	 */
	public String price;
	/**
	 * 申请时间
	 */
	public String refund_start_time;
	/**
	 * 退款状态码
	 */
	public String refund_status;
	/**
	 * 课程名称
	 */
	public String course_title;
	/**
	 * 大团id
	 */
	public String group_id;
	/**
	 * 老师名称
	 */
    public String teacher_name;
	public String img_md5;
	public String img_dl;
}
