/*
 * Wraps an error string and a list of NotScheduleData behind plain getters and setters. getData
 * hands out the stored list itself, so a caller's changes to it show in this object.
 */
package com.brinedex.appdroid.model.schedule;

import java.util.ArrayList;

public class NoScheduleResult {
	private String error;

	private ArrayList<NotScheduleData> data;

	public ArrayList<NotScheduleData> getData() {
		return data;
	}

	public String getError() {
		return error;
	}

	public void setData(ArrayList<NotScheduleData> data) {
		this.data = data;
	}

	public void setError(String error) {
		this.error = error;
	}
}
