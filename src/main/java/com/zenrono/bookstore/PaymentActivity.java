/*
 * Shows a payment page for one product in a JavaScript-enabled WebView and reacts to what the page
 * reports back. onCreate reads a ProductPriceTO from the "priceTO" extra. setUpUi then builds the
 * WebView with a centred animated progress image, and setCookieInWebView loads the product link
 * with the user name and a hash of it appended. The page calls WebAppInterface, exposed as
 * "Android": paymentPassed moves on to PostLoginActivity, and paymentFailed shows a callback
 * dialog. The flags isPaymentMade and popupShown are shared by the bridge, onBackPressed and
 * onDestroy to decide whether leaving needs a dialog and which analytics events are sent.
 */
package com.zenrono.bookstore;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.zenrono.android.discuss.common.DiscussUtils;
import com.zenrono.bookstore.login.LoginTask;
import com.zenrono.bookstore.login.UserLoginData;
import com.zenrono.bookstore.payment.CallBackPopupDialog;
import com.zenrono.bookstore.payment.FortumoPaymentFunctionClass;
import com.zenrono.bookstore.payment.PaymentOptionPopupDialog;
import com.zenrono.commonlibrary.objects.ProductPriceTO;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.login.PostLoginActivity;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class PaymentActivity extends SherlockActivity {

	private WebView webView;
	private ProductPriceTO priceTO;
	/**
	 * Set once a callback dialog has been shown, from either paymentFailed or onBackPressed, so
	 * the dialog appears at most once through those paths and the next back press really leaves.
	 */
	private boolean popupShown = false;
	private ImageView progressBar;
	/**
	 * Set only in paymentPassed; it lets back pass straight through and stops onDestroy from
	 * sending the "Not Done" event.
	 */
	private boolean isPaymentMade = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
		// Every later method reads priceTO, so the launching intent must carry a serializable
		// "priceTO" extra; if the intent has no extras at all, bundle is null and this line
		// throws.
		priceTO = (ProductPriceTO) bundle.getSerializable("priceTO");
		setUpUi();
		LoginLibUtils.trackEvent(this, "Payment", "Launched", "", 1L);
	}

	@Override
	public void onStart() {
		super.onStart();
		LoginLibUtils.startEasyTracker(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		LoginLibUtils.stopEasyTracker(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		final ActionBar actionBar = getSupportActionBar();
		String paymentOptions = priceTO.getPaymentOptions();
		// The extra-options menu is inflated only for a comma-separated list with more than one
		// entry that is not exactly two entries ending in "pg". For example, "card,pg" gives no
		// menu, while "card,wallet" or "card,pg,sms" do. A value with no comma gives none, and so
		// does "card,", because split drops trailing empty entries.
		if (paymentOptions != null && paymentOptions.length() > 0 && paymentOptions.contains(",")) {
			String[] split = paymentOptions.split(",");
			if (split.length > 1) {
				if (!(split.length == 2 && split[1].equalsIgnoreCase("pg"))) {
					MenuInflater inflater = getSupportMenuInflater();
					inflater.inflate(R.menu.payment_activity_menu, menu);
				}
			}
		}

		if (actionBar != null) {
			actionBar.setDisplayShowTitleEnabled(true);
			actionBar.setDisplayHomeAsUpEnabled(true);
			LoginLibUtils.setActionBarTitle("Payment", actionBar, this);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
		}
		// Lets the user switch to another payment route; the dialog gets the same priceTO this
		// screen was opened with.
		if (item.getItemId() == R.id.otherPaymentOptions) {
			PaymentOptionPopupDialog dialog = new PaymentOptionPopupDialog(this, priceTO);
			dialog.show();
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Despite the name, this builds a URL rather than setting a cookie: link + "/" + encoded user
	 * name + "/" + encoded paymentMd5 of that name. If encoding or the login lookup throws, the
	 * error is logged and nothing is loaded, but both clients are still attached.
	 */
	private void setCookieInWebView(WebView webView) {
		UserLoginData userLoginData = LoginTask.getBookStoreUserLoginData(this);
		try {
			String username = URLEncoder.encode(userLoginData.getUserName(), "UTF-8");
			String hash = URLEncoder.encode(LoginLibUtils.paymentMd5(userLoginData.getUserName()), "UTF-8");
			webView.loadUrl(priceTO.getLink() + "/" + username + "/" + hash);
		} catch (Exception e) {
			LoginLibUtils.logException(e);
		}
		webView.setWebViewClient(new CustomWebViewCLient());
		webView.setWebChromeClient(new WebChromeClient());
	}

	private class CustomWebViewCLient extends WebViewClient {
		/**
		 * Any certificate error cancels the load instead of proceeding.
		 */
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			handler.cancel();
		}

		@Override
		public void onReceivedError(WebView view, int errCode, String description, String failingUrl) {
			try {
				view.stopLoading();
			} catch (Exception e) {
			}
			view.clearView();
			Toast.makeText(getApplicationContext(), "Error code is " + errCode, Toast.LENGTH_SHORT).show();

			if (errCode == WebViewClient.ERROR_HOST_LOOKUP || errCode == WebViewClient.ERROR_TIMEOUT) {
				view.loadData("There seems to be a problem with your Internet connection. Please try later",
						"text/html", "UTF-8");
			}
			if (errCode == WebViewClient.ERROR_FILE_NOT_FOUND) {
				view.loadData("Page cannot be found on server", "text/html", "UTF-8");
			}
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView webView, String link) {

			// The link is loaded here directly and the progress image is shown; onPageFinished
			// hides it again.
			webView.loadUrl(link);
			progressBar.setVisibility(View.VISIBLE);
			return super.shouldOverrideUrlLoading(webView, link);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			progressBar.setVisibility(View.GONE);
		}

	}

	/**
	 * Page JavaScript calls these methods through the "Android" object registered in setUpUi.
	 */
	public class WebAppInterface {

		@JavascriptInterface
		public void paymentFailed(String groupId) {
			Toast.makeText(PaymentActivity.this, "Transaction Failed.", Toast.LENGTH_SHORT).show();
			LoginLibUtils.trackEvent(PaymentActivity.this, "Payment", "Failed", "", 1L);
			Map<String, String> trackMap = new HashMap<String, String>();
			trackMap.put("Action", "Payment_Failed");
			LoginLibUtils.trackFlurryEvent("Purchase_Popup", trackMap);
			if (!popupShown) {
				int temgroupId = LoginLibUtils.getGroupId(PaymentActivity.this);
				CallBackPopupDialog callBackPopupDialog = new LocalCallBackPopupDialog(PaymentActivity.this, temgroupId+"");
				callBackPopupDialog.show();
				popupShown = true;
			}
		}

		@JavascriptInterface
		public void paymentPassed(String groupId) {
			// The flag is set before anything else, so a later onBackPressed or onDestroy sees the
			// success. The group id sent by the page is passed to setSync.
			isPaymentMade = true;
			LoginLibUtils.setSync(true, PaymentActivity.this, groupId);
			LoginLibUtils.trackEvent(PaymentActivity.this, "Payment", "Successful", "", 1L);
			Map<String, String> trackMap = new HashMap<String, String>();
			trackMap.put("Action", "Payment_Successful");
			LoginLibUtils.trackFlurryEvent("Purchase_Popup", trackMap);
			Toast.makeText(PaymentActivity.this, "Payment Successful. Please wait..", Toast.LENGTH_SHORT).show();
			startPostLoginActivity();
			finish();
		};

	}

	private void startPostLoginActivity() {

		// The stored group id is overwritten with -2 and then restored, so it ends at its starting
		// value before PostLoginActivity starts and this screen closes.
		int groupId = LoginLibUtils.getGroupId(this);
		LoginLibUtils.setGroupId(-2, this);
		LoginLibUtils.setGroupId(groupId, this);
		Intent loginActivityIntent = new Intent(this, PostLoginActivity.class);
		startActivity(loginActivityIntent);
		finish();
	}

	/**
	 * Dismissing the callback dialog also closes the payment screen.
	 */
	private class LocalCallBackPopupDialog extends CallBackPopupDialog {

		public LocalCallBackPopupDialog(Context context, String groupId) {
			super(context, groupId);
		}

		@Override
		public void onPopupDismiss() {
			PaymentActivity.this.finish();
		}
	}

	@Override
	public void onBackPressed() {

		// The first back press, before any success or dialog, only shows the callback dialog.
		// Later presses leave, and leaving this way sends the same "Failed" events that
		// paymentFailed sends.
		if (isPaymentMade || popupShown) {
			super.onBackPressed();
			LoginLibUtils.trackEvent(this, "Payment", "Failed", "", 1L);
			Map<String, String> trackMap = new HashMap<String, String>();
			trackMap.put("Action", "Payment_Failed");
			LoginLibUtils.trackFlurryEvent("Purchase_Popup", trackMap);
		} else {
			int groupId = LoginLibUtils.getGroupId(this);
			CallBackPopupDialog callBackPopupDialog = new LocalCallBackPopupDialog(this, groupId+"");
			callBackPopupDialog.show();
			popupShown = true;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		
		// Sent whenever no payment passed, including exits after a failure or a back press.
		if(!isPaymentMade){
			LoginLibUtils.trackEvent(this, "Payment", "Not Done", "", 1L);
		}
		super.onDestroy();
		
	}

	/**
	 * JavaScript and the bridge are set up before setCookieInWebView starts the first load, so the
	 * page can call "Android" from the start. The square progress image, sized to the default
	 * action bar height, is added after the WebView so it is drawn centred on top of it.
	 */
	@SuppressLint("JavascriptInterface")
	private void setUpUi() {

		RelativeLayout layout = new RelativeLayout(this);
		webView = new WebView(this);
		webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webView.addJavascriptInterface(new WebAppInterface(), "Android");
		setCookieInWebView(webView);
		layout.addView(webView);

		progressBar = new ImageView(this);
		int abHeight = getResources().getDimensionPixelSize(R.dimen.abs__action_bar_default_height);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(abHeight, abHeight);
		progressBar.setBackgroundResource(R.drawable.anim_progress);
		DiscussUtils.setProgressAnimation(progressBar);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		progressBar.setLayoutParams(lp);
		layout.addView(progressBar);
		setContentView(layout);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		LoginLibUtils.log("paid", "for courseass");

		// 1010 is the request code of the Fortumo payment flow
		if (requestCode == 1010) {
			if (new FortumoPaymentFunctionClass().checkOnActivityResult(requestCode, resultCode, data,
					1010, -1, priceTO.getProductId(), this) == 1) {
				finish();
			}
		} else {
			if (resultCode == RESULT_OK) {
				try {
					finish();
				} catch (NullPointerException e) {
					LoginLibUtils.logException(e);
				}
			}
		}
	}

}
