/*
 * Plain record of a note on a passage: the book and page, a topic id, xpath, text and a flag. It
 * is like Highlight but has no color.
 */
package com.zenrono.commonlibrary.page.data;

/**
 * A note on a passage of a page of a book; flag is 1 once the note is synced.
 */
public class Note {
	private int id;
	private String bookId;
	private int pageNumber;
	private int topicId;
	/**
	 * Locates the passage the note belongs to.
	 */
	private String xpath;
	private String text;
	/**
	 * Starts at 0 and holds whatever value setFlag is given.
	 */
	private int flag;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getBookId() {
		return bookId;
	}

	public void setBookId(String bookId) {
		this.bookId = bookId;
	}

	public int getPageNumber() {
		return pageNumber;
	}

	public void setPageNumber(int pageNumber) {
		this.pageNumber = pageNumber;
	}

	public int getTopicId() {
		return topicId;
	}

	public void setTopicId(int topicId) {
		this.topicId = topicId;
	}

	public String getXpath() {
		return xpath;
	}

	public void setXpath(String xpath) {
		this.xpath = xpath;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}
}
