/*
 * Shows the page from the "link" extra full screen in an HTML5WebView. When offline it shows a
 * "Network not available!" alert instead, and the activity finishes once the alert is dismissed.
 * The web view is only created on the online path, so every lifecycle method checks mWebView for
 * null. onPause hides any custom view and pauses the WebView through reflection, onResume resumes
 * it, onStop stops loading, and onDestroy clears and destroys it. Back and the action-bar home
 * button both just finish.
 */
package com.zenrono.reader.pdf;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.zenrono.bookstore.R;
import com.zenrono.commonlibrary.utils.CommonUtils;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.reader.customs.HTML5WebView;

/**
 * Activity used to display a web page.
 *
 */
@SuppressLint("SetJavaScriptEnabled")
public class WebPageLoadActivity extends SherlockActivity {
	
	/**
	 * Null until the online path of onCreate creates it, and set back to null in onDestroy, so any
	 * later calls skip it.
	 */
	HTML5WebView mWebView;
	
	WebView webView = null;
	    
	    /**
	     * Initializes the UI components.
	     */
	    @Override
	    public void onCreate(Bundle icicle) {
	        super.onCreate(icicle);
	        
	        // The launching intent must carry extras. A null bundle here would throw a
	        // NullPointerException on the next line.
	        Bundle bundle = getIntent().getExtras();
	        String webURL = bundle.getString("link");
	        bundle.getInt("orientation", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	        
	        // Only URLs containing "showVimeoPage" lose the title bar. The request comes before
	        // setContentView, as Android requires.
	        if (webURL != null && webURL.contains("showVimeoPage")) {
	        	requestWindowFeature(Window.FEATURE_NO_TITLE);
	        }
	        
	        // Full screen is applied to every URL, including on the offline path.
	        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
	                                 WindowManager.LayoutParams.FLAG_FULLSCREEN);
	        
	        // When offline, no content view is set and no launch event is tracked. Only the alert
	        // appears.
	        if(!LoginLibUtils.isConnected(this)){
	        	showDownloadPrompt();
	        } else {
	        	mWebView = new HTML5WebView(this);
	        	
	        	// Loading starts before the view is attached. The layout returned by getLayout,
	        	// not the web view itself, becomes the content view.
	        	mWebView.loadUrl(webURL);
	        	
                setContentView(mWebView.getLayout());
                
                LoginLibUtils.trackEvent(this, "WebPageLoadActivity", "Launched", "", 1L);
	        }
		}
	    
	    /**
	     * Tells the user that the network is not available and closes the activity on dismiss.
	     */
	    @SuppressLint("NewApi")
		private void showDownloadPrompt() {
	    	AlertDialog alertDialog;
	    	
	    	// The themed Builder constructor exists only from API 11 (HONEYCOMB), so older devices
	    	// get the default theme. @SuppressLint("NewApi") covers this guarded call.
	    	if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
	    		alertDialog = new AlertDialog.Builder(WebPageLoadActivity.this, R.style.WebAlertDialog).create();
			} else {
				alertDialog = new AlertDialog.Builder(this).create();
			}
	    	alertDialog.setTitle("Network not available!");
	    	alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK",
	    			new DialogInterface.OnClickListener() {
	    		public void onClick(DialogInterface dialog, int which) {
	    			// Dismissing fires the dismiss listener below, so OK, Back and a touch outside
	    			// all end the activity.
	    			dialog.dismiss();
	    		} });
	    	alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dialog) {
					WebPageLoadActivity.this.finish();
				}
			});
	    	
	    	alertDialog.show();
		}
	    
	    @Override
		public void onBackPressed() {

			// Finishes directly, so Back never steps through the web view's page history.
			finish();
		}
	    
	    @Override
		public void onPause() {
			super.onPause();
			if (mWebView != null) {
				mWebView.hideCustomView();
				try {
					// WebView.onPause is called through reflection. If the lookup or the call
					// throws, the exception is logged. The page stays for onResume.
					Class.forName("android.webkit.WebView")
					.getMethod("onPause", (Class[]) null)
					.invoke(mWebView, (Object[]) null);
				}catch(Exception cnfe)
				{
					LoginLibUtils.logException(cnfe);
				}
			}
			CommonUtils.applicationRunningFlag = false;
		}
	    
	    @Override
		public void onStop() {
			super.onStop();
			LoginLibUtils.stopEasyTracker(this);
			if (mWebView != null) {
				mWebView.hideCustomView();
				// Stops any load still in progress while the page is hidden. The page itself stays
				// for onResume.
				mWebView.stopLoading();
			}
		}
	    
	    @Override
		protected void onDestroy() {
			super.onDestroy();
			if (mWebView != null) {
				mWebView.hideCustomView();
				mWebView.stopLoading();
				// The page is replaced by an empty URL and reloaded before destroy(). After that
				// the field is nulled so the other lifecycle methods skip it.
				mWebView.loadUrl("");
				mWebView.reload();
				mWebView.destroy();
				mWebView = null;
			}	
		}
	    
	    @Override
		public void onResume() {
			super.onResume();
			if (mWebView != null)
				mWebView.onResume();
			CommonUtils.applicationRunningFlag = true;
		}
	    
	    @Override
		public boolean onCreateOptionsMenu(Menu menu) {
			// Shows the home arrow, which onOptionsItemSelected handles as Back.
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			LoginLibUtils.setActionBarTitle("GradeStack", getSupportActionBar(), this);
			return true;
		}
		
		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			switch (item.getItemId()) {
			
			case android.R.id.home:
				onBackPressed();
				break;

			default:
				break;
			}
			// Returns true for every item, including ones the switch does not handle.
			return true;
		}
		
		@Override
	    public void onStart(){
			super.onStart();
			LoginLibUtils.startEasyTracker(this);
	    }
}
