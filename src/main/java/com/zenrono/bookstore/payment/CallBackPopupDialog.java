package com.zenrono.bookstore.payment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Tells the user that the payment was not completed; onPopupDismiss runs when it closes.
 */
public class CallBackPopupDialog extends AlertDialog {

	public CallBackPopupDialog(Context context, String groupId) {
		super(context);
		setTitle("Payment not completed");
		setMessage("Your payment was not completed. You can try again any time.");
		setButton(BUTTON_POSITIVE, "OK", (DialogInterface.OnClickListener) null);
		setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				onPopupDismiss();
			}
		});
	}

	public void onPopupDismiss() {
	}
}
