/*
 * Pairs an error string with one CourseFootPrintData payload; both fields start as null.
 */
package com.brinedex.appdroid.model.coursefootprint;

public class CourseFootPrintResult {

    public String error;
    public CourseFootPrintData data;
}
