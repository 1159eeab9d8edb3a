/*
 * Key-value pair carrying a mutable checked flag that starts false on construction.
 */
package com.brinedex.appdroid.model;

public class KBaseChoice {

	public String key;
	public String value;
	public boolean isChecked = false;

	public KBaseChoice(String key, String value) {
		super();
		this.key = key;
		this.value = value;
	}


}
