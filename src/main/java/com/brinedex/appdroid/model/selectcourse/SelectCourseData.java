package com.brinedex.appdroid.model.selectcourse;

import java.util.ArrayList;

/**
 * The data of a course-select answer (mood/select): the list of selectable courses.
 */
public class SelectCourseData extends ArrayList<SelectCourses> {
}
