package com.zenrono.bookstore.payment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.zenrono.loginlibrary.common.LoginLibUtils;

/**
 * Stand-in for mobile-balance (Fortumo) billing, which is not rebuilt: no payment starts and every
 * result is unpaid.
 */
public class FortumoPaymentFunctionClass {

	public void payByFortumo(String fortumoIds, Context context, String productName, int requestCode) {
		LoginLibUtils.showToastInCenter(context, "Payment through mobile balance is not available.");
	}

	/** Returns 1 when the product was paid for. */
	public int checkOnActivityResult(int requestCode, int resultCode, Intent data, int expectedRequestCode, int expectedResultCode,
			String productId, Activity activity) {
		return 0;
	}
}
