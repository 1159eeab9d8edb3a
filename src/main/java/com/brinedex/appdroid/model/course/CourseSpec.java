/*
 * One spec option: an id, an integer max_students, a lesson count and a price as text.
 */
package com.brinedex.appdroid.model.course;

public class CourseSpec {

    public String id;
    public int max_students;
    public String lesson_qty;
    public String price;
}
