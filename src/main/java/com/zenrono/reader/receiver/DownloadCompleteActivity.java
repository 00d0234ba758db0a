/*
 * Shows that a book finished downloading, naming it from the "bookName" extra, and labels its one
 * button by the "selection" extra. A tap packs the book's ids into JSON, starts
 * OpenHtmlBookActivity with it and closes this screen. onResume and onPause keep the static flag
 * in step with whether the screen is in front.
 */
package com.zenrono.reader.receiver;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zenrono.android.pushnotification.handler.OpenHtmlBookActivity;
import com.zenrono.flashlib.R;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.data.StoreBook;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tells the user in front of the app that a book download finished and offers to open the book
 * ("storeBook") for the chosen "selection". downloadActivityFlag is true while it shows.
 */
public class DownloadCompleteActivity extends Activity {

	/**
	 * Static, so any code in the process can read it without holding a reference to this screen.
	 */
	public static boolean downloadActivityFlag = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.download_complete_view);
		TextView downloadCompleteTxtView = (TextView) findViewById(R.id.downloadCompleteTxtView);
		downloadCompleteTxtView.setText("Your book " + getIntent().getExtras().getString("bookName") + " is downloaded!!");
		final StoreBook storeBook = getIntent().getParcelableExtra("storeBook");
		Button openButton = (Button) findViewById(R.id.downloadCompleteOpenBtn);
		// A missing "selection" extra reads as 0, which gives "Start Test!" only if TEST's code is
		// 0.
		openButton.setText(getIntent().getIntExtra("selection", 0) == LoginLibUtils.UserSelection.TEST.getCode() ? "Start Test!"
				: "Open Chapter!");
		openButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					String json = new JSONObject().put("bookId", storeBook.getBookID())
							.put("parentGroupId", storeBook.getParentGroupId()).toString();
					startActivity(new Intent(DownloadCompleteActivity.this, OpenHtmlBookActivity.class)
							.putExtra("pushNotificationJson", json));
				} catch (JSONException e) {
					LoginLibUtils.logException(e);
				}
				// Runs even when building the JSON fails, so the screen closes in both cases.
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		downloadActivityFlag = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		downloadActivityFlag = false;
	}
}
