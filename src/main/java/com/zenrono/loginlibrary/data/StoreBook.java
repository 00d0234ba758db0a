/*
 * Parcelable value holding a book's ids, name and one OpenAction per choice, so it can travel in
 * Intents or Bundles. writeToParcel and the private Parcel constructor must handle the same fields
 * in the same order, since a Parcel is read back strictly in write order; adding a field means
 * changing both. CREATOR is the entry Android uses to rebuild an instance.
 */
package com.zenrono.loginlibrary.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A downloaded book of the store, with how each of its revise, study and test choices opens.
 */
public class StoreBook implements Parcelable {

	/**
	 * How a choice opens: as flash cards or as an HTML page.
	 */
	public enum OpenAction {
		OPEN_FLASH_CARD, OPEN_HTML
	}

	private String bookID;
	private String projectID;
	private String parentGroupId;
	private String name;
	private OpenAction reviseAction;
	private OpenAction studyAction;
	private OpenAction testAction;

	public StoreBook() {
	}

	/**
	 * Reads in exactly the order writeToParcel writes: four strings, then the revise, study and
	 * test actions.
	 */
	private StoreBook(Parcel in) {
		bookID = in.readString();
		projectID = in.readString();
		parentGroupId = in.readString();
		name = in.readString();
		// Enums go through readSerializable, so a null action comes back as null.
		reviseAction = (OpenAction) in.readSerializable();
		studyAction = (OpenAction) in.readSerializable();
		testAction = (OpenAction) in.readSerializable();
	}

	public static final Parcelable.Creator<StoreBook> CREATOR = new Parcelable.Creator<StoreBook>() {

		@Override
		public StoreBook createFromParcel(Parcel in) {
			return new StoreBook(in);
		}

		@Override
		public StoreBook[] newArray(int size) {
			return new StoreBook[size];
		}
	};

	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(bookID);
		dest.writeString(projectID);
		dest.writeString(parentGroupId);
		dest.writeString(name);
		dest.writeSerializable(reviseAction);
		dest.writeSerializable(studyAction);
		dest.writeSerializable(testAction);
	}

	public String getBookID() {
		return bookID;
	}

	public void setBookID(String bookID) {
		this.bookID = bookID;
	}

	public String getProjectID() {
		return projectID;
	}

	public void setProjectID(String projectID) {
		this.projectID = projectID;
	}

	public String getParentGroupId() {
		return parentGroupId;
	}

	public void setParentGroupId(String parentGroupId) {
		this.parentGroupId = parentGroupId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public OpenAction getReviseAction() {
		return reviseAction;
	}

	public void setReviseAction(OpenAction reviseAction) {
		this.reviseAction = reviseAction;
	}

	public OpenAction getStudyAction() {
		return studyAction;
	}

	public void setStudyAction(OpenAction studyAction) {
		this.studyAction = studyAction;
	}

	public OpenAction getTestAction() {
		return testAction;
	}

	public void setTestAction(OpenAction testAction) {
		this.testAction = testAction;
	}
}
