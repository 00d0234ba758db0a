/*
 * Holds process-wide state in two places: a private SharedPreferences file for login flags, the
 * group id, sync and purchase markers, and a static in-memory map of product prices that is lost
 * when the process ends. Network calls go through post, which blocks, so it belongs on a
 * background thread such as an AsyncTask's doInBackground. On failure post logs, can schedule a
 * toast on the main thread, and returns null, so callers must handle null. Logout clears the
 * stored user, broadcasts LOGOUT_ACTION so activities that called registerLogoutReceivers finish,
 * then relaunches the app's launcher activity. The web methods are instance methods; the rest are
 * static.
 */
package com.zenrono.loginlibrary.common;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.zenrono.android.discuss.process.GetLeaderboardUserTask;
import com.zenrono.android.discuss.to.WriterTO;
import com.zenrono.bookstore.login.LoginTask;
import com.zenrono.bookstore.login.UserLoginData;
import com.zenrono.commonlibrary.objects.ProductPriceTO;
import com.zenrono.loginlibrary.login.LoginTo;

import org.apache.http.NameValuePair;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Shared helpers of the login library: web calls with the session cookies, stored user state,
 * screen scales, toasts, sharing and logging. Analytics services are not rebuilt: their calls log.
 */
public class LoginLibUtils {

	/**
	 * Tag used by logException and the tracking methods' log lines.
	 */
	private static final String TAG = "LoginLib";
	/**
	 * Name of the private preferences file that getPrefs opens; every setting this class stores
	 * lives in it.
	 */
	private static final String PREFS = "loginLibPrefs";
	/**
	 * One constant serves both the logout broadcast and the filter in registerLogoutReceivers, so
	 * sender and receivers always match.
	 */
	public static final String LOGOUT_ACTION = "LOGOUT";

	/**
	 * The three things a user can choose to do with a book, each with a fixed numeric code (1, 2,
	 * 3) that getCode returns.
	 */
	public enum UserSelection {
		REVISE(1), STUDY(2), TEST(3);

		private int code;

		UserSelection(int code) {
			this.code = code;
		}

		public int getCode() {
			return code;
		}
	}

	/**
	 * Putting an existing product id again replaces its entry but keeps its first place in the
	 * LinkedHashMap's order, so getProducts lists products in first-insertion order.
	 */
	private static Map<String, ProductPriceTO> productPrices = new LinkedHashMap<String, ProductPriceTO>();

	public static SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/**
	 * Sends the stored session cookies and saves any that the reply sets; returns the body, or
	 * null on failure as described on post.
	 */
	public String getDataFromWeb(Context context, String url, List<NameValuePair> params, long timeout,
			boolean showToast, int priority) {
		return post(context, url, params, timeout, showToast, true);
	}

	/**
	 * The stored cookies are neither sent nor updated by this variant.
	 */
	public String getDataFromWebWithoutCookie(Context context, String url, List<NameValuePair> params,
			long timeout, boolean showToast, int priority) {
		return post(context, url, params, timeout, showToast, false);
	}

	/**
	 * Posts the parameters as a form and returns the reply's body, or null when there is none or the
	 * device has no network.
	 * With cookies, the stored session cookies are sent and the reply's new ones kept.
	 */
	private String post(Context context, String url, List<NameValuePair> params, long timeout,
			boolean showToast, boolean withCookies) {
		HttpURLConnection connection = null;
		try {
			// The body is name=value pairs joined by &, each side URL-encoded in UTF-8, and a null
			// value becomes empty; e.g. (a, "x y") and (b, null) give a=x+y&b=.
			StringBuilder form = new StringBuilder();
			if (params != null) {
				for (NameValuePair pair : params) {
					if (form.length() > 0)
						form.append('&');
					form.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
							.append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), "UTF-8"));
				}
			}
			// Throwing here sends an offline call down the same catch path as any other failure:
			// logged, optional toast, null.
			if (!isConnected(context))
				throw new IOException("No network connection");
			connection = (HttpURLConnection) new URL(url).openConnection();
			// A timeout of zero or less keeps the connection's defaults; otherwise the same
			// milliseconds bound both connecting and reading.
			if (timeout > 0) {
				connection.setConnectTimeout((int) timeout);
				connection.setReadTimeout((int) timeout);
			}
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			if (withCookies) {
				// Stored cookies are joined in the single Cookie header form name=value;
				// name=value, and no header is sent when none are stored.
				StringBuilder cookie = new StringBuilder();
				for (Map.Entry<String, String> entry : LoginTask.getCookies(context).entrySet()) {
					if (cookie.length() > 0)
						cookie.append("; ");
					cookie.append(entry.getKey()).append('=').append(entry.getValue());
				}
				if (cookie.length() > 0)
					connection.setRequestProperty("Cookie", cookie.toString());
			}
			// Writing and closing the body sends the request; the reply's headers are read only
			// after this.
			OutputStream out = connection.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			List<String> setCookies = null;
			// Header keys are compared case-insensitively and the last matching key wins; the
			// status line's key is null and never matches.
			for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet())
				if ("Set-Cookie".equalsIgnoreCase(header.getKey()))
					setCookies = header.getValue();
			// New cookies reach LoginTask only in cookie mode, which keeps the cookieless variant
			// from changing the session.
			if (withCookies && setCookies != null) {
				LoginTask.putCookies(context, setCookies);
			}
			// A reply with an error status makes getInputStream throw, so it also ends in the
			// catch and returns null.
			return slurp(connection.getInputStream(), 1024);
		} catch (IOException e) {
			logException(e);
			if (showToast)
				showToastOnUiThread(context, "Please check your internet connection.");
			return null;
		} finally {
			// Disconnect runs on every path, including failures before the connection was opened.
			if (connection != null)
				connection.disconnect();
		}
	}

	/**
	 * True only when an active network exists and reports itself connected; no active network
	 * gives false.
	 */
	public static boolean isConnected(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnected();
	}

	/**
	 * Reads the whole stream as UTF-8 text in bufferSize chunks; a read error is logged and the
	 * text read so far is returned, so the result is never null.
	 */
	public static String slurp(InputStream in, int bufferSize) {
		StringBuilder out = new StringBuilder();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"), bufferSize);
			char[] buffer = new char[bufferSize];
			int read;
			while ((read = reader.read(buffer)) != -1)
				out.append(buffer, 0, read);
			reader.close();
		} catch (IOException e) {
			logException(e);
		}
		return out.toString();
	}

	/**
	 * Returns -1 when no group id was ever stored.
	 */
	public static int getGroupId(Context context) {
		return getPrefs(context).getInt("groupId", -1);
	}

	/** A change of course drops the lists kept for the previous one (its weekly leaders). */
	public static void setGroupId(int groupId, Context context) {
		// The comparison uses the stored value before the new one is written (-1 when unset), so
		// the first set of any id also resets the weekly list.
		if (groupId != getGroupId(context))
			GetLeaderboardUserTask.weeklyuserList = new ArrayList<WriterTO>();
		getPrefs(context).edit().putInt("groupId", groupId).commit();
	}

	/**
	 * Sync flags are per group, e.g. group 12 uses key sync12; a set flag makes
	 * ProjectMetaDataTask download again even with a kept copy, and a successful download clears
	 * it.
	 */
	public static void setSync(boolean sync, Context context, String groupId) {
		getPrefs(context).edit().putBoolean("sync" + groupId, sync).commit();
	}

	public static boolean isSync(Context context, String groupId) {
		return getPrefs(context).getBoolean("sync" + groupId, false);
	}

	public static void putCategorySelected(Context context, String categories) {
		getPrefs(context).edit().putString("categorySelected", categories).commit();
	}

	public static void putFlashZipDownloaded(Context context, String groupId, boolean downloaded) {
		getPrefs(context).edit().putBoolean("flashZip" + groupId, downloaded).commit();
	}

	public static int getUserCoursesCount(Context context) {
		return getPrefs(context).getInt("userCoursesCount", 0);
	}

	public static void setUserCoursesCount(Context context, int count) {
		getPrefs(context).edit().putInt("userCoursesCount", count).commit();
	}

	/**
	 * groupId must not be null, since equals is called on it; the result is a new list, so
	 * changing it leaves the map alone.
	 */
	public static List<ProductPriceTO> getProducts(String groupId, Context context) {
		List<ProductPriceTO> products = new ArrayList<ProductPriceTO>();
		for (ProductPriceTO product : productPrices.values()) {
			if (groupId.equals(product.getPaidGroupId())
					|| (product.getGroupIds() != null && product.getGroupIds().contains(groupId)))
				products.add(product);
		}
		return products;
	}

	public static void putProductPrice(ProductPriceTO product, Context context) {
		productPrices.put(product.getProductId(), product);
	}

	public static void clearAllProductsForGroup(String groupId, Context context) {
		// Removal iterates the separate list from getProducts, not the map's values, which avoids
		// a ConcurrentModificationException.
		for (ProductPriceTO product : getProducts(groupId, context))
			productPrices.remove(product.getProductId());
	}

	public static void clearProductPrice(String productId, Context context) {
		productPrices.remove(productId);
	}

	/**
	 * Per-product key made of purchased plus the id; only true is ever stored here.
	 */
	public static void setProductPurchased(String productId, Context context) {
		getPrefs(context).edit().putBoolean("purchased" + productId, true).commit();
	}

	public static boolean isLoggedInWithNewApi(Context context) {
		return getPrefs(context).getBoolean("newApiLogin", false);
	}

	public static void setLoggedInWithNewApi(Context context, boolean loggedIn) {
		getPrefs(context).edit().putBoolean("newApiLogin", loggedIn).commit();
	}

	/**
	 * Defaults to true, so a user counts as registered until false is stored.
	 */
	public static boolean isUserRegisteredForNotification(Context context) {
		return getPrefs(context).getBoolean("notifications", true);
	}

	public static void putUserNotificationsForGroup(Context context, boolean registered) {
		getPrefs(context).edit().putBoolean("notifications", registered).commit();
	}

	public static LoginTo getUserData(Context context) {
		UserLoginData userLoginData = LoginTask.getBookStoreUserLoginData(context);
		return new LoginTo(userLoginData.getUserName(), userLoginData.getPassword());
	}

	/**
	 * The stored user and new-API flag are cleared before the broadcast, so finishing activities
	 * and the relaunched launcher activity see a logged-out state; NEW_TASK lets a non-Activity
	 * context start it, and CLEAR_TOP drops activities above an existing instance.
	 */
	public static void logout(Context context) {
		LoginTask.clearUser(context);
		setLoggedInWithNewApi(context, false);
		context.sendBroadcast(new Intent(LOGOUT_ACTION));
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}

	public static void forceLogout(Context context) {
		logout(context);
	}

	/**
	 * The receiver finishes this activity when LOGOUT_ACTION arrives, which is how logout closes
	 * screens already open.
	 */
	public static void registerLogoutReceivers(final Activity activity) {
		activity.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				activity.finish();
			}
		}, new IntentFilter(LOGOUT_ACTION));
	}

	/**
	 * Scales are screen pixels over an 800x1280 reference, e.g. 1080x1920 gives scaleX 1.35 and
	 * scaleY 1.5; they are static fields, so the latest call holds for every reader.
	 */
	public static void setScales(Context context) {
		DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		LoginLibConstants.scaleX = displayMetrics.widthPixels / 800f;
		LoginLibConstants.scaleY = displayMetrics.heightPixels / 1280f;
	}

	public static int measureCellHeight(Context context, View view) {
		// Both directions are measured unconstrained, so the result is the height the view asks
		// for with no limit; no layout pass runs.
		view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		return view.getMeasuredHeight();
	}

	public static void setActionBarTitle(String title, com.actionbarsherlock.app.ActionBar actionBar,
			Context context) {
		actionBar.setTitle(title);
	}

	public static void showToastInCenter(Context context, String message) {
		Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/**
	 * Can be called from any thread because the toast is posted to the main looper.
	 */
	private static void showToastOnUiThread(final Context context, final String message) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				showToastInCenter(context, message);
			}
		});
	}

	public static void shareText(Context context, String subject, String text) {
		context.startActivity(Intent.createChooser(getShareIntent(subject, text), "Share via"));
	}

	/**
	 * From an Activity the chooser starts for result with request code 1201, so its
	 * onActivityResult can recognise this share; other contexts start it without a result.
	 */
	public static void startGeneralSharing(Context context, String subject, String text) {
		Intent chooser = Intent.createChooser(getShareIntent(subject, text), "Share via");
		if (context instanceof Activity)
			((Activity) context).startActivityForResult(chooser, 1201);
		else
			context.startActivity(chooser);
	}

	private static Intent getShareIntent(String subject, String text) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, text);
		return intent;
	}

	public static void goToAppInMarket(Context context, String packageName) {
		goToLink(context, "market://details?id=" + packageName);
	}

	public static void goToLink(Context context, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// NEW_TASK lets this be called with a non-Activity context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * Each digest byte becomes two lowercase hex digits, giving 32 characters; %02x prints a
	 * byte's unsigned value, e.g. -1 gives ff and 10 gives 0a. Any failure is logged and yields an
	 * empty string.
	 */
	public static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest)
				hex.append(String.format("%02x", b));
			return hex.toString();
		} catch (Exception e) {
			logException(e);
			return "";
		}
	}

	public static String paymentMd5(String userName) {
		return md5(userName);
	}

	/** Carrier billing is not rebuilt: no SIM is reported, so it is never offered. */
	public static int isSimCardIserted(Context context) {
		return 0;
	}

	public static void log(String tag, String message) {
		// Concatenating with an empty string turns a null message into the text null, so Log.d
		// never receives null.
		Log.d(tag, "" + message);
	}

	public static void logException(Exception e) {
		Log.e(TAG, "exception", e);
	}

	public static void trackEvent(Context context, String category, String action, String label,
			Number value) {
		// Writes one debug line, e.g. category a, action b, label null and value 3 log event
		// a/b/null/3.
		log(TAG, "event " + category + "/" + action + "/" + label + "/" + value);
	}

	public static void trackPageView(Context context, String page, boolean newSession) {
		log(TAG, "page view " + page);
	}

	public static void trackFlurryEvent(String event, Map<String, String> params) {
		log(TAG, "flurry event " + event + " " + params);
	}

	public static void startEasyTracker(Activity activity) {
		log(TAG, "start " + activity.getClass().getSimpleName());
	}

	public static void stopEasyTracker(Activity activity) {
		log(TAG, "stop " + activity.getClass().getSimpleName());
	}
}
