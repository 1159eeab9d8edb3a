/*
 * Pairs an error string with one CreateConfirmData payload, both as public fields.
 */
package com.brinedex.appdroid.model.creategroup;

public class CreateConfirmResult {

	public String error;
	public CreateConfirmData data;

}
