/*
 * Pairs an error string with a list of RaidListItem entries; neither is initialised.
 */
package com.brinedex.appdroid.model.raidlist;

import java.util.ArrayList;

public class RaidListResult {
	public String error;
	public ArrayList<RaidListItem> data;
}
