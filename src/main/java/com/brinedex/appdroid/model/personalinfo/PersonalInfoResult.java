/*
 * Wraps an error string and a list of PersonalInfo records; both start null.
 */
package com.brinedex.appdroid.model.personalinfo;

import java.util.ArrayList;

public class PersonalInfoResult {
	public String error;
	public ArrayList<PersonalInfo> data;
}
