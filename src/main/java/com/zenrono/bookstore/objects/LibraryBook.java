/*
 * Holds one course entry from the server, or an ad slot with its native ad unit. Identity rests
 * only on groupId, so two books with the same group id match in sets and maps even when their
 * names or ad flags differ. Because adUnit is transient, a serialized and restored book comes back
 * with a null ad unit.
 */
package com.zenrono.bookstore.objects;

import com.zenrono.android.inmobi.NativeAdUnit;

import java.io.Serializable;

/**
 * A course of the store or of the user's library. Two books are equal when their group ids are.
 */
public class LibraryBook implements Serializable {

	private static final long serialVersionUID = 1L;

	private int groupId;
	private String name;
	private String description;
	private boolean userSubscribed;
	private boolean ad;
	private transient NativeAdUnit adUnit;

	public int getGroupId() {
		return groupId;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Returns the same name field as getName.
	 */
	public String getCourseName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean isUserSubscribed() {
		return userSubscribed;
	}

	public void setUserSubscribed(boolean userSubscribed) {
		this.userSubscribed = userSubscribed;
	}

	public boolean isAd() {
		return ad;
	}

	public void setAd(boolean ad) {
		this.ad = ad;
	}

	public NativeAdUnit getAdUnit() {
		return adUnit;
	}

	public void setAdUnit(NativeAdUnit adUnit) {
		this.adUnit = adUnit;
	}

	@Override
	public boolean equals(Object o) {
		// Because the check is instanceof, a subclass instance with the same groupId is also
		// equal.
		return o instanceof LibraryBook && ((LibraryBook) o).groupId == groupId;
	}

	@Override
	public int hashCode() {
		// Agrees with equals: groupId 42 gives hash 42 for every book with that id.
		return groupId;
	}
}
