package com.zenrono.commonlibrary.page.data;

/**
 * The meaning (gloss) of a group of synonyms.
 */
public class WordMeaning {
	private int id;
	private String meaning;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getMeaning() {
		return meaning;
	}

	public void setMeaning(String meaning) {
		this.meaning = meaning;
	}
}
