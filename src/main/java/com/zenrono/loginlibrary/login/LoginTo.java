/*
 * Immutable username and password pair, which LoginLibUtils.getUserData fills from the stored
 * bookstore login.
 */
package com.zenrono.loginlibrary.login;

public class LoginTo {

	private String username;
	private String password;

	public LoginTo(String username, String password) {
		this.username = username;
		this.password = password;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}
}
