package com.zenrono.android.bookstore.to;

import java.util.ArrayList;

/**
 * A node of the store's category tree: sub-categories in nextSet, or, for a leaf, the group ids of
 * its courses. Two are equal when their category ids are.
 */
public class StoreCategoryTO {

	private int categoryId;
	private String name;
	private ArrayList<StoreCategoryTO> nextSet;
	private ArrayList<Integer> courses;

	public int getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ArrayList<StoreCategoryTO> getNextSet() {
		return nextSet;
	}

	public void setNextSet(ArrayList<StoreCategoryTO> nextSet) {
		this.nextSet = nextSet;
	}

	public ArrayList<Integer> getCourses() {
		return courses;
	}

	public void setCourses(ArrayList<Integer> courses) {
		this.courses = courses;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof StoreCategoryTO && ((StoreCategoryTO) o).categoryId == categoryId;
	}

	@Override
	public int hashCode() {
		return categoryId;
	}
}
