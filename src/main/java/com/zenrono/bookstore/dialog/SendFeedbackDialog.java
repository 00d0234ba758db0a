/*
 * Builds a text box and a send button in code. On a tap it checks for non-blank text and a network
 * connection, then starts a background post. The task parses the reply on the worker thread and
 * reports on the main thread. It closes the dialog only when the reply's status is success;
 * otherwise the dialog stays open with the text for another try.
 */
package com.zenrono.bookstore.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.zenrono.loginlibrary.common.LoginLibUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lets the user type feedback and sends it to the server.
 */
public class SendFeedbackDialog extends Dialog {

	private Context context;
	private EditText feedbackEdtTxt;

	public SendFeedbackDialog(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("Send Feedback");
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		feedbackEdtTxt = new EditText(context);
		feedbackEdtTxt.setHint("Your feedback");
		feedbackEdtTxt.setMinLines(3);
		layout.addView(feedbackEdtTxt);
		Button sendBtn = new Button(context);
		sendBtn.setText("Send");
		layout.addView(sendBtn);
		setContentView(layout);
		sendBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// trim makes text that is only spaces count as empty.
				String feedback = feedbackEdtTxt.getText().toString().trim();
				if (feedback.length() == 0) {
					LoginLibUtils.showToastInCenter(context, "Please enter your feedback.");
				} else if (!LoginLibUtils.isConnected(context)) {
					LoginLibUtils.showToastInCenter(context, "Please connect to internet.");
				} else {
					// Each tap that passes the checks starts its own task.
					new SendFeedbackTask(feedback).execute();
				}
			}
		});
	}

	private class SendFeedbackTask extends AsyncTask<Void, Integer, Void> {

		private String feedback;
		/**
		 * Written in doInBackground and read in onPostExecute; AsyncTask makes that write visible
		 * to the main thread.
		 */
		private boolean sent = false;

		public SendFeedbackTask(String feedback) {
			this.feedback = feedback;
		}

		@Override
		protected Void doInBackground(Void... params) {
			String url = "http://backend.coursehub.example/mobile/user/sendFeedback";
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("feedback", feedback));
			String response = new LoginLibUtils().getDataFromWeb(context, url, nameValuePairs, 3000l, true, 5);
			try {
				// A null reply, or a status other than success (including a missing one), leaves
				// sent false; an unparsable reply is logged and also leaves it false.
				sent = response != null && "success".equals(new JSONObject(response).optString("status"));
			} catch (JSONException e) {
				LoginLibUtils.logException(e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (sent) {
				LoginLibUtils.showToastInCenter(context, "Thanks for your feedback!");
				// Dismissed only on success, so the typed text remains for a retry.
				dismiss();
			} else {
				LoginLibUtils.showToastInCenter(context, "Some error occurred. Please try again.");
			}
		}
	}
}
