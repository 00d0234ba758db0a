/*
 * Plain record of a drawn stroke: the book and page, the stroke as a path string, and an int
 * color.
 */
package com.zenrono.commonlibrary.page.data;

/**
 * A pen path drawn on a page of a book.
 */
public class Pen {
	private int id;
	private String bookId;
	private int pageNumber;
	/**
	 * The whole stroke is kept as one string.
	 */
	private String path;
	private int color;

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

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}
}
