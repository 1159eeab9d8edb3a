/*
 * Describes one option of a course. Price and lesson count are Strings, max_students and
 * recommend_num are ints, and recommend text and a course id complete the record.
 */
package com.brinedex.appdroid.model.teacherdetail;

public class CoursesSpec {
	private String id;

	/**
	 * The int fields default to 0 when never set, so 0 cannot be told apart from a missing value.
	 * The String fields default to null instead.
	 */
	private int max_students;

	/**
	 * The price stays text: parse it before any arithmetic, and expect null.
	 */
	private String price;

	private String lesson_qty;

	private int recommend_num;

	private String recommend_txt;

	private String course_id;

	public String getCourse_id ()
	{
		return course_id;
	}

	public String getId (){
		return id;
	}

	public String getLesson_qty (){
		return lesson_qty;
	}

	public int getMax_students (){
		return max_students;
	}

	public String getPrice (){
		return price;
	}

	public int getRecommend_num (){
		return recommend_num;
	}

	public String getRecommend_txt (){
		return recommend_txt;
	}

	public void setCourse_id (String course_id)
	{
		this.course_id = course_id;
	}

	public void setId (String id){
		this.id = id;
	}


	public void setLesson_qty (String lesson_qty){
		this.lesson_qty = lesson_qty;
	}

	public void setMax_students (int max_students){
		this.max_students = max_students;
	}

	public void setPrice (String price){
		this.price = price;
	}

	public void setRecommend_num (int recommend_num){
		this.recommend_num = recommend_num;
	}

	public void setRecommend_txt (String recommend_txt){
		this.recommend_txt = recommend_txt;
	}
}
