/*
 * One banner entry made of a url, a type string and an img_dl string.
 */
package com.brinedex.appdroid.model.search;

public class BannerItem {
	public String url;
	/**
	 * 跳转类型
	 */
	public String type;
	public String img_dl;
}
