/*
 * Plain record linking a bookmark id to a string book id and a page number, stored without any
 * checks.
 */
package com.zenrono.commonlibrary.page.data;

/**
 * A bookmark on a page of a book.
 */
public class Bookmark {
	private int id;
	private String bookId;
	private int pageNumber;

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
}
