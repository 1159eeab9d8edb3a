/*
 * Image entry with img, img_md5, img_type and img_dl strings. Each is reached through a getter and
 * setter that just return or store the value, without checks.
 */
package com.brinedex.appdroid.model.teacherdetail;

public class Banner {
	private String img;

	private String img_md5;

	private String img_type;

	private String img_dl;

	public String getImg (){
		return img;
	}

	public String getImg_md5 (){
		return img_md5;
	}

	public String getImg_type (){
		return img_type;
	}

	public String getImg_dl() {
		return img_dl;
	}

	public void setImg (String img){
		this.img = img;
	}

	public void setImg_md5 (String img_md5){
		this.img_md5 = img_md5;
	}

	public void setImg_type (String img_type){
		this.img_type = img_type;
	}

	public void setImg_dl(String img_dl) {
		this.img_dl = img_dl;
	}
}
