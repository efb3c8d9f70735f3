package com.evvolix.domain;

/**
 * A category as the video pages show it: its display name and its numeric tag.
 */
public class CompareTip {

	private String display;

	private int category;

	/**
	 * The tag argument is kept as category. Both names stand for the same number.
	 */
	public CompareTip(String display, int tag) {
		this.display = display;
		this.category = tag;
	}

	public String getDisplay() {
		return display;
	}

	public int getCategory() {
		return category;
	}
}
