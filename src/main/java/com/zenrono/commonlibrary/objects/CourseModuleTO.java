package com.zenrono.commonlibrary.objects;

import java.util.List;

/**
 * A module of a course with the names of its chapters.
 */
public class CourseModuleTO {

	private String name;
	private List<String> chaptersName;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<String> getChaptersName() {
		return chaptersName;
	}

	public void setChaptersName(List<String> chaptersName) {
		this.chaptersName = chaptersName;
	}
}
