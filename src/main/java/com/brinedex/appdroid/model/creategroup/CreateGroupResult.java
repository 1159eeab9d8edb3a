/*
 * Wraps an error string and one CreateGorupData payload behind plain getters and setters with no
 * checks; both fields start as null.
 */
package com.brinedex.appdroid.model.creategroup;

public class CreateGroupResult {

	private String error;
	private CreateGorupData data;

	public CreateGorupData getData() {
		return data;
	}

	public String getError() {
		return error;
	}

	public void setData(CreateGorupData data) {
		this.data = data;
	}

	public void setError(String error) {
		this.error = error;
	}
}
