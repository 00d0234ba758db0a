package com.zenrono.flashlib.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zenrono.flashlib.R;
import com.zenrono.flashlib.common.FlashLibConstants;

/**
 * Shows whether the flash-card data was downloaded and unzipped (extra "resultFromLoadData"). The
 * new data (in "unzipedDirectoryName" under "appSdCardPath") becomes the one in use, or, with
 * "askUserForDataPersistence", only when the user chooses it over the cards kept so far.
 */
public class UserPreferenceActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.flash_data_result);
		TextView resultText = (TextView) findViewById(R.id.flashDataResultText);
		if (!Boolean.TRUE.equals(getIntent().getSerializableExtra("resultFromLoadData"))) {
			resultText.setText("Flash card data could not be downloaded.");
		} else if (getIntent().getBooleanExtra("askUserForDataPersistence", false)) {
			resultText.setText("New flash card data downloaded.");
			findViewById(R.id.flashDataUseNewBtn).setVisibility(View.VISIBLE);
			findViewById(R.id.flashDataKeepOldBtn).setVisibility(View.VISIBLE);
			findViewById(R.id.flashDataUseNewBtn).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					useNewData();
					finish();
				}
			});
			findViewById(R.id.flashDataKeepOldBtn).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		} else {
			resultText.setText("Flash card data downloaded.");
			useNewData();
		}
	}

	private void useNewData() {
		FlashLibConstants.SD_CARD = getIntent().getStringExtra("appSdCardPath");
		FlashLibConstants.UNZIPPED_DIR = getIntent().getStringExtra("unzipedDirectoryName");
	}
}
