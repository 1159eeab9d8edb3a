/*
 * Pairs an error value with the CourseData of one course response.
 */
package com.brinedex.appdroid.model.course;

public class CourseResult {
    public String error;
    public CourseData data;
}
