package com.brinedex.appdroid.model.creategroup;

import java.util.ArrayList;

/**
 * Pairs an int enable value with a list of GiftText entries.
 */
public class Gift {

	public int enable;
	public ArrayList<GiftText> text;

}
