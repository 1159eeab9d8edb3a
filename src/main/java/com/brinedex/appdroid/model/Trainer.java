/*
 * Mutable holder of a trainer's display fields, each a ready-to-show string rather than a number.
 * Every field except name starts with preformatted text, so a new Trainer shows those defaults
 * until setters replace them. name stays null until setName is called.
 */
package com.brinedex.appdroid.model;

public class Trainer {
	private String name;
	private String price = "￥900起";
	private String experience = "1年教龄";
	private String hot = "120人气";
	private String distance = "<1km";
	/**
	 * The label joins its parts with spaced vertical bars inside one string, and nothing in this
	 * class splits it.
	 */
	private String label = "专业四级  |  英伦风  |  独特自由";

	public String getDistance() {
		return distance;
	}

	public String getExperience() {
		return experience;
	}

	public String getHot() {
		return hot;
	}

	public String getLabel() {
		return label;
	}

	public String getName() {
		return name;
	}

	public String getPrice() {
		return price;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public void setExperience(String experience) {
		this.experience = experience;
	}

	public void setHot(String hot) {
		this.hot = hot;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPrice(String price) {
		this.price = price;
	}

}
