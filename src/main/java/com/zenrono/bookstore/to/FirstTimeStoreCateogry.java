/*
 * Plain holder of a category's id, name and sub-category list. The setter stores the list it is
 * given, not a copy, so later changes to that list show through the getter.
 */
package com.zenrono.bookstore.to;

import java.util.ArrayList;

/**
 * A top-level category of the first-time category choice, with its sub-categories.
 */
public class FirstTimeStoreCateogry {

	private int id;
	private String name;
	/**
	 * Null until setSubCategories is called.
	 */
	private ArrayList<FirstTimeStoreSubCategory> subCategories;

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

	public ArrayList<FirstTimeStoreSubCategory> getSubCategories() {
		return subCategories;
	}

	public void setSubCategories(ArrayList<FirstTimeStoreSubCategory> subCategories) {
		this.subCategories = subCategories;
	}
}
