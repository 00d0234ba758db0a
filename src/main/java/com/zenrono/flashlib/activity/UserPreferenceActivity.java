package com.zenrono.flashlib.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.zenrono.flashlib.R;

/**
 * Shows whether the flash-card data was downloaded and unzipped (extra "resultFromLoadData").
 */
public class UserPreferenceActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.flash_data_result);
		TextView resultText = (TextView) findViewById(R.id.flashDataResultText);
		if (Boolean.TRUE.equals(getIntent().getSerializableExtra("resultFromLoadData"))) {
			resultText.setText("Flash card data downloaded.");
		} else {
			resultText.setText("Flash card data could not be downloaded.");
		}
	}
}
