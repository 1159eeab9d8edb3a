/*
 * Holds a list of DescImage and a separate int count. count is set on its own and is not derived
 * from images.size().
 */
package com.brinedex.appdroid.model.teacherdetail;

import java.util.ArrayList;

public class DetailDescImages
{

	private ArrayList<DescImage> images;

	private int count;

	public ArrayList<DescImage> getImages (){
		return images;
	}
	public int getCount ()
	{
		return count;
	}
	public void setImages (ArrayList<DescImage> images){
		this.images = images;
	}
	public void setCount (int count)
	{
		this.count = count;
	}
}
