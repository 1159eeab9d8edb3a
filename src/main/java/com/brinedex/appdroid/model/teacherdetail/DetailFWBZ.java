/*
 * Pairs an enable string with a text string. enable is text, not a boolean, so tests must compare
 * strings.
 */
package com.brinedex.appdroid.model.teacherdetail;

public class DetailFWBZ {

	private String enable;

	private String text;

	public String getEnable (){
		return enable;
	}

	public String getText (){
		return text;
	}

	public void setEnable (String enable){
		this.enable = enable;
	}

	public void setText (String text){
		this.text = text;
	}
}
