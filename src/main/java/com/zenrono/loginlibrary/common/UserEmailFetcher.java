package com.zenrono.loginlibrary.common;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

/**
 * Reads the e-mail address of the device's Google account, to prefill the sign-in forms.
 */
public class UserEmailFetcher {

	/**
	 * The first Google account's name, or null when the device has none.
	 */
	public static String getEmailOnly(Context context) {
		Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
		if (accounts.length > 0) {
			return accounts[0].name;
		}
		return null;
	}
}
