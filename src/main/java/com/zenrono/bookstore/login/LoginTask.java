/*
 * Runs one sign-in request in the background, with the endpoint and parameters chosen by isLogin.
 * On a success reply it stores the user in one preferences file, while session cookies live in a
 * second file. onPostExecute sends the outcome to authenticationCompleted or authenticationFailed,
 * both empty here; when the server refuses, its message is left in userLoginData. The static
 * helpers read and write the same two files: they store and clear the user, merge profile fields,
 * turn Set-Cookie headers into name-value pairs, and track a profile picture's path and upload
 * state.
 */
package com.zenrono.bookstore.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.util.UploadImageToServer;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Signs the user in or up: email login (isLogin 0), email sign-up (1), Facebook login or sign-up (2, 3).
 * Keeps the signed-in user and the session cookies; a Facebook reply gives the account's password.
 */
public class LoginTask extends AsyncTask<Void, Void, Boolean> {

	/**
	 * These two files are touched only through the helpers below, and clearUser empties both.
	 */
	private static final String USER_PREFS = "bookstoreUser";
	private static final String COOKIE_PREFS = "bookstoreCookies";

	/**
	 * Any value other than 0 or 1 takes the access-token branch and is sent to the server as
	 * given.
	 */
	protected int isLogin;
	/**
	 * Set only when the server replies with a non-success status. After a failure it is null if
	 * there was no reply, an empty reply or unparsable JSON.
	 */
	protected UserLoginData userLoginData;
	private Context context;
	private String username;
	private String password;
	private String phoneNumber;
	private String accessToken;
	private String name;

	public LoginTask(String username, String password, String phoneNumber, Context context, int isLogin,
			String accessToken, String name) {
		this.username = username;
		this.password = password;
		this.phoneNumber = phoneNumber;
		this.context = context;
		this.isLogin = isLogin;
		this.accessToken = accessToken;
		this.name = name;
	}

	/**
	 * For access-token logins; username, password, phone number and name stay null.
	 */
	public LoginTask(String accessToken, Context context, int isLogin) {
		this(null, null, null, context, isLogin, accessToken, null);
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		String url;
		// Email sign-up reuses the login parameters, adds name and phone, and switches to the
		// sign-up endpoint.
		if (isLogin == 0 || isLogin == 1) {
			nameValuePairs.add(new BasicNameValuePair("username", username));
			nameValuePairs.add(new BasicNameValuePair("password", password));
			url = "http://api.example/mobile/user/login";
			if (isLogin == 1) {
				nameValuePairs.add(new BasicNameValuePair("name", name));
				nameValuePairs.add(new BasicNameValuePair("phone", phoneNumber));
				url = "http://api.example/mobile/user/signup";
			}
		} else {
			nameValuePairs.add(new BasicNameValuePair("accessToken", accessToken));
			// isLogin is sent as text, e.g. 2 becomes "2".
			nameValuePairs.add(new BasicNameValuePair("isLogin", "" + isLogin));
			url = "http://api.example/mobile/user/facebookLogin";
		}
		String json = new LoginLibUtils().getDataFromWeb(context, url, nameValuePairs, 10000L, true, 5);
		// No reply, or an empty one, is a failure without a message, unlike the refusal case
		// below.
		if (json == null || json.length() == 0)
			return false;
		try {
			JSONObject reply = new JSONObject(json);
			// Any status other than success, including a missing status, is treated as a refusal.
			if (!"success".equals(reply.optString("status"))) {
				userLoginData = new UserLoginData();
				userLoginData.setMessage(reply.optString("message"));
				return false;
			}
			// The reply's userName and password are used when present; otherwise the values passed
			// in are kept, which are null for an access-token login.
			storeUser(context, reply.optString("userName", username), reply.optString("password", password), reply,
					true);
			return true;
		} catch (JSONException e) {
			LoginLibUtils.logException(e);
			return false;
		}
	}

	@Override
	protected void onPostExecute(Boolean success) {
		// Runs on the main thread; success cannot be null, because every path in doInBackground
		// returns true or false.
		if (success)
			authenticationCompleted();
		else
			authenticationFailed();
	}

	/**
	 * Empty hooks; a subclass that overrides them receives the result on the main thread.
	 */
	public void authenticationCompleted() {
	}

	public void authenticationFailed() {
	}

	/**
	 * Keeps a signed-in user from the server's reply (userId, name, userName).
	 */
	public static void storeUser(Context context, String userName, String password, JSONObject reply,
			boolean fromAccount) {
		// Writes the user in a single commit; fromAccount is stored as given, so
		// getBookStoreUserLoginData can report it later.
		getUserPrefs(context).edit().putString("userName", userName).putString("password", password)
				.putString("userId", reply.optString("userId")).putString("name", reply.optString("name"))
				.putBoolean("fromAccount", fromAccount).commit();
		LoginLibUtils.setLoggedInWithNewApi(context, true);
	}

	public static UserLoginData getBookStoreUserLoginData(Context context) {
		SharedPreferences prefs = getUserPrefs(context);
		// Values never stored come back as empty strings or false, so an absent user reads as
		// empty values rather than null.
		UserLoginData userLoginData = new UserLoginData();
		userLoginData.setUserName(prefs.getString("userName", ""));
		userLoginData.setPassword(prefs.getString("password", ""));
		userLoginData.setUserId(prefs.getString("userId", ""));
		userLoginData.setName(prefs.getString("name", ""));
		// The picture is read from profileImg, the value kept after a profile merge or an upload,
		// not from the local profilePicPath.
		userLoginData.setProfilePicPath(prefs.getString("profileImg", ""));
		userLoginData.setFromAccount(prefs.getBoolean("fromAccount", false));
		return userLoginData;
	}

	public static void clearUser(Context context) {
		// Both files are cleared, so a signed-out user sends no old cookies.
		getUserPrefs(context).edit().clear().commit();
		context.getSharedPreferences(COOKIE_PREFS, Context.MODE_PRIVATE).edit().clear().commit();
	}

	/**
	 * Keeps the whole profile from the server's user meta.
	 */
	public static void parseCompleteLoginData(String json, Context context) throws JSONException {
		// Malformed json throws here, before anything is written.
		JSONObject profile = new JSONObject(json);
		SharedPreferences.Editor editor = getUserPrefs(context).edit();
		// Only these four keys are copied, and keys absent from the reply keep their stored
		// values; for example, a reply with only name updates name alone.
		for (String key : new String[] { "userId", "name", "aboutMe", "profileImg" }) {
			if (profile.has(key))
				editor.putString(key, profile.getString(key));
		}
		editor.commit();
	}

	public static Map<String, String> getCookies(Context context) {
		Map<String, String> cookies = new HashMap<String, String>();
		// Every stored entry is returned as text, keyed by its cookie name.
		for (Map.Entry<String, ?> entry : context.getSharedPreferences(COOKIE_PREFS, Context.MODE_PRIVATE)
				.getAll().entrySet())
			cookies.put(entry.getKey(), "" + entry.getValue());
		return cookies;
	}

	public static void putCookies(Context context, List<String> setCookieHeaders) {
		SharedPreferences.Editor editor = context.getSharedPreferences(COOKIE_PREFS, Context.MODE_PRIVATE).edit();
		for (String header : setCookieHeaders) {
			// Keeps only the text before the first semicolon, e.g. "sid=abc; Path=/" gives name
			// sid and value abc; attributes such as path and expiry are dropped.
			String cookie = header.split(";", 2)[0];
			int equals = cookie.indexOf('=');
			// Headers with no '=' or a leading '=' are skipped, and a later header with the same
			// name overwrites an earlier one.
			if (equals > 0)
				editor.putString(cookie.substring(0, equals).trim(), cookie.substring(equals + 1).trim());
		}
		editor.commit();
	}

	public static String getUserProfilePicPath(Context context) {
		return getUserPrefs(context).getString("profilePicPath", "");
	}

	public static void setUserProfilePicPath(Context context, String path) {
		// A new path resets the upload flag until uploadImageToServer succeeds.
		getUserPrefs(context).edit().putString("profilePicPath", path).putBoolean("profilePicUpload", false)
				.commit();
	}

	public static boolean isUserProfilePicUpload(Context context) {
		return getUserPrefs(context).getBoolean("profilePicUpload", false);
	}

	public static void uploadImageToServer(final Context context, String path) {
		new UploadImageToServer(context, path) {
			@Override
			public void postSuccessful() {
				// On success, stores the upload task's profileImg and marks the upload done; on
				// failure the flag stays as it was.
				getUserPrefs(context).edit().putString("profileImg", profileImg).putBoolean("profilePicUpload", true)
						.commit();
			}

			@Override
			public void postFailed() {
			}
		}.execute();
	}

	public static void setParticularDetailOfUser(String key, String value, Context context) {
		// Writes any key into the user file, so it can also overwrite keys that other helpers use,
		// such as userName.
		getUserPrefs(context).edit().putString(key, value).commit();
	}

	public static void setUserAboutMe(Context context, String aboutMe) {
		setParticularDetailOfUser("aboutMe", aboutMe, context);
	}

	public static void uploadUserDataToServer(final Context context) {
		SharedPreferences prefs = getUserPrefs(context);
		final List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		// The values are read now on the calling thread, so edits made after this call are not
		// sent.
		nameValuePairs.add(new BasicNameValuePair("name", prefs.getString("name", "")));
		nameValuePairs.add(new BasicNameValuePair("aboutMe", prefs.getString("aboutMe", "")));
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				// The reply is discarded, and no callback reports whether the update worked.
				new LoginLibUtils().getDataFromWeb(context, "http://api.example/mobile/user/updateProfile",
						nameValuePairs, 10000L, false, 1);
				return null;
			}
		}.execute();
	}

	private static SharedPreferences getUserPrefs(Context context) {
		return context.getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE);
	}
}
