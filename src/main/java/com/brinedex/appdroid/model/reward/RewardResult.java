/*
 * Holds an error string, a msg string and a list of RewardData entries.
 */
package com.brinedex.appdroid.model.reward;

import java.util.ArrayList;

public class RewardResult {
	public String error;
	public ArrayList<RewardData> data;
	public String msg;
}
