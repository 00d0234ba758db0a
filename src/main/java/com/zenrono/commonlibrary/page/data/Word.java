package com.zenrono.commonlibrary.page.data;

/**
 * A word and the meaning (gloss) it belongs to; words sharing a gloss are synonyms.
 */
public class Word {
	private int id;
	private String word;
	private int glossId;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getWord() {
		return word;
	}

	public void setWord(String word) {
		this.word = word;
	}

	public int getGlossId() {
		return glossId;
	}

	public void setGlossId(int glossId) {
		this.glossId = glossId;
	}
}
