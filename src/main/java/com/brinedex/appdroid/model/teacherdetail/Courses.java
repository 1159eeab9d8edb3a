/*
 * One course with an id, a duration, a name and a list of CoursesSpec options, all private behind
 * plain getters and setters.
 */
package com.brinedex.appdroid.model.teacherdetail;

import java.util.ArrayList;

public class Courses {

	private String id;

	private String new_duration;

	private String course_name;

	/**
	 * getSpec returns this list itself and setSpec stores the caller's list, so edits on either
	 * side are shared. The field is null until set.
	 */
	private ArrayList<CoursesSpec> spec;

	public String getCourse_name (){
		return course_name;
	}

	public String getId (){
		return id;
	}

	public String getNew_duration (){
		return new_duration;
	}

	public ArrayList<CoursesSpec> getSpec (){
		return spec;
	}

	public void setCourse_name (String course_name){
		this.course_name = course_name;
	}

	public void setId (String id){
		this.id = id;
	}

	public void setNew_duration (String new_duration){
		this.new_duration = new_duration;
	}

	public void setSpec (ArrayList<CoursesSpec> spec){
		this.spec = spec;
	}
}
