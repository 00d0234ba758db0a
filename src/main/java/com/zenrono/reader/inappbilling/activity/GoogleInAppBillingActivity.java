package com.zenrono.reader.inappbilling.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.zenrono.loginlibrary.common.LoginLibUtils;

/**
 * Stand-in for the Google Play purchase screen, which is not rebuilt: no purchase starts, so the
 * product stays unpaid, and the screen closes.
 */
public class GoogleInAppBillingActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LoginLibUtils.showToastInCenter(this, "Google Play billing is not available.");
		finish();
	}

	/** Drops the mark that the product was paid for and still waits for the server's confirmation. */
	public static void removePaidProducId(String productId, Context context) {
		LoginLibUtils.getPrefs(context).edit().remove("purchased" + productId).commit();
	}
}
