/*
 * Image record with img, img_dl and img_md5 strings, behind getters and setters that do nothing
 * beyond reading or writing the field.
 */
package com.brinedex.appdroid.model.teacherdetail;

public class DescImage {

	private String img;

	private String img_dl;

	private String img_md5;

	public String getImg (){
		return img;
	}

	public String getImg_dl (){
		return img_dl;
	}

	public String getImg_md5 (){
		return img_md5;
	}

	public void setImg (String img){
		this.img = img;
	}

	public void setImg_dl (String img_dl){
		this.img_dl = img_dl;
	}

	public void setImg_md5 (String img_md5){
		this.img_md5 = img_md5;
	}
}
