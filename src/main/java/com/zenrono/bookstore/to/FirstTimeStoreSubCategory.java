/*
 * Plain holder of a choosable sub-category: its id, name, two image paths and the ids of its
 * courses. Every field keeps whatever its setter was given, and the lists are stored, not copied.
 */
package com.zenrono.bookstore.to;

import java.util.ArrayList;

/**
 * A choosable sub-category of the first-time category choice: its courses and its grey
 * (unselected) and normal (selected) images.
 */
public class FirstTimeStoreSubCategory {

	private int id;
	private String name;
	/**
	 * Image path used when the sub-category is not selected.
	 */
	private String greyImagePath;
	/**
	 * Image path used when it is selected.
	 */
	private String normalImagePath;
	/**
	 * Null until set; holds course ids as boxed integers.
	 */
	private ArrayList<Integer> courseIds;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getGreyImagePath() {
		return greyImagePath;
	}

	public void setGreyImagePath(String greyImagePath) {
		this.greyImagePath = greyImagePath;
	}

	public String getNormalImagePath() {
		return normalImagePath;
	}

	public void setNormalImagePath(String normalImagePath) {
		this.normalImagePath = normalImagePath;
	}

	public ArrayList<Integer> getCourseIds() {
		return courseIds;
	}

	public void setCourseIds(ArrayList<Integer> courseIds) {
		this.courseIds = courseIds;
	}
}
