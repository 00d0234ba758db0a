/*
 * Reports the result of an in-app purchase to the server off the main thread, then either moves
 * the user on or offers an error report. onPreExecute may show a progress dialog. doInBackground
 * marks the product purchased locally and posts the purchase fields to one of two endpoints chosen
 * by isUserPaid, making up to three attempts. onPostExecute reads the emailFlag left by that work.
 * If the server never confirms, showReportPrompt writes a masked report file and sendEmail
 * attaches it to a send intent. Every UI step runs only when startActivity and isUserPaid are both
 * true, and assumes the context is an Activity.
 */
package com.zenrono.reader.inappbilling.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;

import com.zenrono.bookstore.login.LoginTask;
import com.zenrono.bookstore.login.UserLoginData;
import com.zenrono.commonlibrary.objects.ProductPriceTO;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.login.PostLoginActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class UpdateServerTask extends AsyncTask<Void, Void, Void> {
	private String productId;
	private Context context;
	/**
	 * Chooses the endpoint and whether price, hash and order id are sent; together with
	 * startActivity it gates every dialog and navigation step.
	 */
	private boolean isUserPaid;
	private String transactionId;

	private ProgressDialog mProgressDialog;
	private boolean startActivity;
	private ProductPriceTO.PRODUCT_TYPE type;
	/**
	 * Raw purchase JSON: only the AMAZON branch parses it, reading its orderId key; it is also
	 * sent unchanged and written into the report.
	 */
	private String originalJson;
	/**
	 * Used in the hash and the request for GOOGLE_WALLET; AMAZON reads its order id from
	 * originalJson instead, so for that type this field only reaches the report file.
	 */
	private String orderId;
	private String productPrice;

	/**
	 * Set true in the background work when all attempts fail to get a confirmation, and read in
	 * onPostExecute, which AsyncTask runs on the main thread after doInBackground returns.
	 */
	private boolean emailFlag = false;

	public UpdateServerTask(String productId, Context context, boolean startActivity,
                            ProductPriceTO.PRODUCT_TYPE type, String transactionId, boolean isUserPaid,
                            String orderId, String originalJson, String productPrice) {
		this.productId = productId;
		this.context = context;
		this.isUserPaid = isUserPaid;
		this.transactionId = transactionId;
		this.startActivity = startActivity;
		this.type = type;
		this.originalJson = originalJson;
		this.orderId = orderId;
		this.productPrice = productPrice;
	}

	@Override
	protected void onPreExecute() {
		if (startActivity && isUserPaid) {
			try {
                // If the dialog fails to show, the error is logged and the task carries on with
                // mProgressDialog still null; onPostExecute checks for that.
                mProgressDialog = ProgressDialog.show(context, null, "Updating Course...");
            } catch (RuntimeException e) {
                LoginLibUtils.logException(e);
            }
		}
		super.onPreExecute();
	}

	private void startPostLoginActivity() {
		// Group id -2 is written and the original id is written straight back, so the stored value
		// ends where it started; the sync flag is then set for that group id as a string.
		int groupId = LoginLibUtils.getGroupId(context);
		LoginLibUtils.setGroupId(-2, context);
		LoginLibUtils.setGroupId(groupId, context);
		LoginLibUtils.setSync(true, context, groupId + "");

		// Requires context to be an Activity, because the cast on the next line throws
		// ClassCastException otherwise.
		Intent loginActivityIntent = new Intent(context, PostLoginActivity.class);
		((Activity) context).startActivity(loginActivityIntent);
	}

	/**
	 * Counts calls to completePaymentFlow across retries; it starts at 0 and is not reset, so one
	 * task instance makes at most three server requests.
	 */
	private int numberOfAttempts = 0;

	@Override
	protected Void doInBackground(Void... params) {
        completePaymentFlow();
		return null;
	}

    private void completePaymentFlow() {
        // Incremented before the request so the check below sees this attempt: attempts 1 and 2
        // retry on failure, and attempt 3 sets emailFlag instead.
        numberOfAttempts++;
        // The product is recorded as purchased locally on every attempt, before and regardless of
        // the server's answer.
        LoginLibUtils.setProductPurchased(productId, context);

        UserLoginData loginTo = LoginTask.getBookStoreUserLoginData(context);

        LoginLibUtils.log("sasa", "do in back start: " + ", purchase: " + transactionId + "s");
        try {
            // A paid purchase is reported as paid and anything else as a failed transaction; the
            // same flag decides whether price and hash are added below.
            String url = isUserPaid ? "http://coursehub.example/mobile/user/makeUserPaidV3" : "http://coursehub.example/mobile/user/markTransactionFailed";

            List<NameValuePair> nameValuePairs = new ArrayList<>();

            // The from field names the billing channel; a type other than these three sends no
            // from field.
            if (type == ProductPriceTO.PRODUCT_TYPE.FORTUMO) nameValuePairs.add(new BasicNameValuePair("from", "fortumo"));
            else if (type == ProductPriceTO.PRODUCT_TYPE.GOOGLE_WALLET) nameValuePairs.add(new BasicNameValuePair("from", "googlePlay"));
            else if (type == ProductPriceTO.PRODUCT_TYPE.AMAZON) nameValuePairs.add(new BasicNameValuePair("from", "amazon"));

            // Only the GOOGLE_WALLET and AMAZON branches compute a hash, and a hash is only sent
            // when isUserPaid is true.
            String hash = "";
            if (isUserPaid) {
                if (type == ProductPriceTO.PRODUCT_TYPE.GOOGLE_WALLET) {
                    // The md5 input is the user name, productId, transactionId, the literal
                    // success and orderId joined with no separators; for example u, p1, t9 and o5
                    // give up1t9successo5.
                    hash = LoginLibUtils.md5(loginTo.getUserName() + productId + transactionId + "success" + orderId);
                    nameValuePairs.add(new BasicNameValuePair("orderId", orderId));
                } else if (type == ProductPriceTO.PRODUCT_TYPE.AMAZON) {
                    // A local orderId read from the JSON's orderId key shadows the field here. Bad
                    // JSON or a missing key throws JSONException, which the outer catch logs with
                    // no retry.
                    JSONObject object = new JSONObject(originalJson);
                    String orderId = object.getString("orderId");
                    hash = LoginLibUtils.md5(loginTo.getUserName() + productId + transactionId + "success" + orderId);

                    LoginLibUtils.log("originalJson", originalJson);
                    nameValuePairs.add(new BasicNameValuePair("originalJson", originalJson));
                    nameValuePairs.add(new BasicNameValuePair("orderId", orderId));
                }

                // The price is sent for every paid type, FORTUMO included, alongside the hash.
                nameValuePairs.add(new BasicNameValuePair("price", productPrice));
                nameValuePairs.add(new BasicNameValuePair("hash", hash));
            }

            // productId and transactionId are sent in every request, paid or failed.
            nameValuePairs.add(new BasicNameValuePair("productId", productId));
            nameValuePairs.add(new BasicNameValuePair("transactionId", transactionId));

            String response = new LoginLibUtils().getDataFromWeb(context, url, nameValuePairs, 10000L, startActivity, 5);
            // Only a response equal to 1, ignoring case, counts as confirmation; null or any other
            // text goes to the retry branch.
            if (response != null && response.equalsIgnoreCase("1")) {
                GoogleInAppBillingActivity.removePaidProducId(productId, context);
                emailFlag = false;
            } else {
                if (numberOfAttempts < 3) {
                    // Retries by recursion on the same background thread, with no delay between
                    // attempts.
                    completePaymentFlow();
                } else {
                    emailFlag = true;
                }
            }
        } catch (Exception e) {
            // Any exception ends this attempt with no retry and leaves emailFlag as it was, so
            // unless an earlier path set it, onPostExecute takes the navigation path.
            LoginLibUtils.logException(e);
        }
    }

    private void showReportPrompt(final Context context) {
        // create the file
        final String filename = Environment.getExternalStorageDirectory() + "/Android/data/" + context.getPackageName()+ "/" + System.currentTimeMillis() + "report.txt";
        // The report is one line of key:value pairs, each followed by a comma and a space; a null
        // value appears as the text null.
        String jsons = "orderId:" + orderId + ", ";
        jsons += "productId:" + productId + ", ";
        jsons += "transactionId:" + transactionId + ", ";
        jsons += "originalJson:" + originalJson + ", ";
        jsons += "productPrice:" + productPrice + ", ";
        jsons += "username:" + LoginTask.getBookStoreUserLoginData(context).getUserName() + ", ";

        byte[] w = jsons.getBytes();

        // XOR-mask the report contents
        for (int i = 0; i < w.length; i++) {
            w[i] ^= '@';
        }

        String encryptedJson = new String(w);
        PrintWriter out;
        try {
            // PrintWriter creates or truncates the file. If it cannot, the FileNotFoundException
            // only prints a stack trace, and the dialog is still shown with a File for a path that
            // may not exist.
            out = new PrintWriter(filename);
            out.write(encryptedJson);
            out.close();
            LoginLibUtils.log("jsons", encryptedJson + "s");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        final File file = new File(filename);

        // REPORT is the only button: tapping it starts the email chooser and then dismisses the
        // dialog, which finishes the Activity through the dismiss listener.
        final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setTitle("Payment Under Process");
        alertDialog.setMessage("Your payment was successful but due to some communcation error course activation could not be completed.Press \"REPORT\" to send error report.");

        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "REPORT", new DialogInterface.OnClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onClick(DialogInterface dialog, int which) {
                sendEmail(file);
                dialog.dismiss();
            }
        });
        alertDialog.show();

        // Both listeners are attached after show, and each finishes the host Activity when the
        // context is one, so the screen closes however the dialog goes away.
        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (context instanceof Activity) {
                    ((Activity) context).finish();
                }
            }
        });
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (context instanceof Activity) {
                    ((Activity) context).finish();
                }
            }
        });
    }

    private void sendEmail(File file) {
        // Builds an ACTION_SEND intent with the support address, subject, body and the report as a
        // file URI, and passes it to a chooser so the user picks the mail app.
        Intent email = new Intent(Intent.ACTION_SEND);
        email.setType("text/plain");

        String emailId = "contact@coursehub.example";
        email.putExtra(Intent.EXTRA_EMAIL, new String[] { emailId });
        email.putExtra(Intent.EXTRA_SUBJECT, "Payment Under Process");
        email.putExtra(Intent.EXTRA_TEXT, "Hi,\nError report is attached below.");

        Uri attachment = Uri.parse("file://" + file);
        email.putExtra(Intent.EXTRA_STREAM, attachment);

        // Uses the context field, not the parameter of showReportPrompt; when called from
        // onPostExecute both are the same object.
        context.startActivity(Intent.createChooser(email, "Send email..."));
    }

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);

		// The background work runs whatever the flags are, but closing the dialog, the report
		// prompt and navigation happen only for a paid purchase with startActivity set.
		if (startActivity && isUserPaid) {
			try {
                // The null check covers a dialog that failed to show in onPreExecute.
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
            } catch (RuntimeException e) {
                LoginLibUtils.logException(e);
            }

			if (emailFlag) {
				showReportPrompt(context);
			} else {
				// Navigation starts before this Activity finishes, and the CLOSE_ALL_PAID
				// broadcast goes out after both.
				startPostLoginActivity();
				if (context instanceof Activity) ((Activity) context).finish();

				try {
                    if(isUserPaid) {
                        Intent intent = new Intent("CLOSE_ALL_PAID");
                        context.sendBroadcast(intent);
                    }
                } catch (RuntimeException e) {
                    LoginLibUtils.logException(e);
                } catch (Exception e) {
                    LoginLibUtils.logException(e);
                }
			}
		}
	}
}
