/*
 * One footprint entry with uid, username, teacher id, course name, creation time and content
 * strings, plus nested FootPrintImg and FootPrintHeading objects. Each field has a getter and
 * setter that only return or store the value, so nested objects are shared rather than copied, and
 * they stay null until set.
 */
package com.brinedex.appdroid.model.teacherdetail;

public class FootPrintData {
	private String uid;
	private String username;
	private String teacher_id;
	private String course_name;
	private FootPrintImg img;
	/**
	 * The creation time is kept as text with no format enforced here, so sorting or date math
	 * needs parsing by the caller.
	 */
	private String create_time;
	private String content;
	private FootPrintHeading headimg;

	public String getContent() {
		return content;
	}

	public String getCourse_name() {
		return course_name;
	}

	public String getCreate_time() {
		return create_time;
	}

	public FootPrintHeading getHeadimg() {
		return headimg;
	}

	public FootPrintImg getImg() {
		return img;
	}

	public String getTeacher_id() {
		return teacher_id;
	}

	public String getUid() {
		return uid;
	}

	public String getUsername() {
		return username;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setCourse_name(String course_name) {
		this.course_name = course_name;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public void setHeadimg(FootPrintHeading headimg) {
		this.headimg = headimg;
	}

	public void setImg(FootPrintImg img) {
		this.img = img;
	}

	public void setTeacher_id(String teacher_id) {
		this.teacher_id = teacher_id;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setUsername(String username) {
		this.username = username;
	}
}
