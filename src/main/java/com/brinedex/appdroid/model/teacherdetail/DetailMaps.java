/*
 * Groups destination data: a Coordinate, a destination string and strings named android, ios and
 * apple_maps, each with a plain getter and setter and no checks. All start null. getCoordinate
 * returns the stored object itself, so changes made through it show here.
 */
package com.brinedex.appdroid.model.teacherdetail;

public class DetailMaps {
	/**
	 * android目的地址跳转
	 */
	private String android;
	private String apple_maps;

	private Coordinate coordinate;

	private String destination;

	private String ios;

	public String getAndroid() {
		return android;
	}

	public String getApple_maps() {
		return apple_maps;
	}

	public Coordinate getCoordinate() {
		return coordinate;
	}

	public String getDestination() {
		return destination;
	}

	public String getIos() {
		return ios;
	}

	public void setAndroid(String android) {
		this.android = android;
	}

	public void setApple_maps(String apple_maps) {
		this.apple_maps = apple_maps;
	}

	public void setCoordinate(Coordinate coordinate) {
		this.coordinate = coordinate;
	}

	public void setDestination(String destination) {
		this.destination = destination;
	}

	public void setIos(String ios) {
		this.ios = ios;
	}
}
