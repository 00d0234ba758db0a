/*
 * A serializable tree node: a course holds its categories in the list, and ProjectMetaDataTask
 * builds one level of it from the server's JSON.
 */
package com.zenrono.loginlibrary.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A course or one of its categories, with the page that the category opens.
 */
public class CourseCategory implements Serializable {

	private static final long serialVersionUID = 1L;
	private int id;
	private String name;
	private String link;
	/**
	 * Starts empty and has no setter; callers add to the list that the getter returns.
	 */
	private ArrayList<CourseCategory> categories = new ArrayList<CourseCategory>();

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

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public ArrayList<CourseCategory> getCategories() {
		return categories;
	}
}
