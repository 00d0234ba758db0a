package com.zenrono.android.setupnotification;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zenrono.reader.pdf.WebPageLoadActivity;

/**
 * Opens the asset of a notification row ("assetId") in the web page screen, then closes.
 */
public class NotificationLoadActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = new Intent(this, WebPageLoadActivity.class);
		intent.putExtra("link", "http://api.example/mobile/notification/getAsset?assetId="
				+ getIntent().getExtras().getInt("assetId"));
		startActivity(intent);
		finish();
	}
}
