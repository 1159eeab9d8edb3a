package com.brinedex.appdroid.model.creategroup;

/**
 * Wraps one text string; Gift keeps a list of these.
 */
public class GiftText {

	public String text;

}
