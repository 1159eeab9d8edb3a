/*
 * Pairs an error string with a list of RefundItem records; both start null.
 */
package com.brinedex.appdroid.model.refund;

import java.util.ArrayList;

public class RefundResult {
	public String error;
	public ArrayList<RefundItem> data;
}
