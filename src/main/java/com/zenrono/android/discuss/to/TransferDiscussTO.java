package com.zenrono.android.discuss.to;

import java.io.Serializable;

/**
 * One discussion category (a tab or a spinner entry): its name and the group id its questions
 * belong to.
 */
public class TransferDiscussTO implements Serializable {
	private static final long serialVersionUID = 1L;
	private String name;
	private String groupId;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}
}
