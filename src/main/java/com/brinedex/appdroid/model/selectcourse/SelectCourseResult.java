/*
 * Groups an error string, a SelectCourseData payload and a SelectExtra holder.
 */
package com.brinedex.appdroid.model.selectcourse;

public class SelectCourseResult {
	public String error;
	public SelectCourseData data;
	public SelectExtra extra;
}
