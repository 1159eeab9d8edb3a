/*
 * One reward entry with id, amount, coupons and title, each an unparsed string.
 */
package com.brinedex.appdroid.model.reward;

public class RewardData {
	public String id;
	/**
	 * 红包的金额
	 */
	public String amount;
	/**
	 * 代金券
	 */
	public String coupons;
	public String title;
}
