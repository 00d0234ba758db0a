package com.zenrono.reader.receiver;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.zenrono.flashlib.R;

/**
 * Tells the user in front of the app that a book download finished. downloadActivityFlag is true
 * while it shows.
 */
public class DownloadCompleteActivity extends Activity {

	public static boolean downloadActivityFlag = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.download_complete_view);
		TextView downloadCompleteTxtView = (TextView) findViewById(R.id.downloadCompleteTxtView);
		downloadCompleteTxtView.setText("Your book " + getIntent().getExtras().getString("bookName") + " is downloaded!!");
		// TODO(J33) offer to open the book from the "storeBook" and "selection" extras.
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
