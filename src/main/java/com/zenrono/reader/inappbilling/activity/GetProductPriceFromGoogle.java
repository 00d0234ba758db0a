package com.zenrono.reader.inappbilling.activity;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Google Play price lookup, which is not rebuilt: every lookup answers
 * errorOccured on the main thread, so no store price is given.
 */
public class GetProductPriceFromGoogle {

	public void getSKUDetails(final String productId, Context context) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {

			@Override
			public void run() {
				errorOccured(productId);
			}
		});
	}

	public void postSKUDetails(String productId, String price) {
	}

	public void errorOccured(String productId) {
	}
}
