/*
 * Carries user fields between the preference helpers and their callers, filled either from stored
 * values or from a refused reply.
 */
package com.zenrono.bookstore.login;

/**
 * The stored user, or a failed reply's message.
 */
public class UserLoginData {

	private String userName;
	private String password;
	private String userId;
	private String name;
	/**
	 * getBookStoreUserLoginData fills this from the stored profileImg value.
	 */
	private String profilePicPath;
	/**
	 * Set only for a server refusal; it stays null when the object is filled from preferences.
	 */
	private String message;
	/**
	 * Copied from the flag that storeUser writes; false when nothing has been stored.
	 */
	private boolean fromAccount;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getProfilePicPath() {
		return profilePicPath;
	}

	public void setProfilePicPath(String profilePicPath) {
		this.profilePicPath = profilePicPath;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public boolean isFromAccount() {
		return fromAccount;
	}

	public void setFromAccount(boolean fromAccount) {
		this.fromAccount = fromAccount;
	}
}
