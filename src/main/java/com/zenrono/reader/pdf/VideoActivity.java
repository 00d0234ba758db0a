/*
 * Plays a video passed in through intent extras. A "videoPath" extra is played in place in a
 * VideoView with media controls. Without it, the "videoURL" extra is appended to a fixed embed
 * address, opened in another app with ACTION_VIEW, and this activity finishes. A missing intent or
 * missing extras only show a short toast. onPause stops playback when the activity is finishing
 * and pauses it otherwise, and onResume and onPause set and clear the shared
 * CommonUtils.applicationRunningFlag.
 */
package com.zenrono.reader.pdf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import com.zenrono.bookstore.R;
import com.zenrono.commonlibrary.utils.CommonUtils;
import com.zenrono.loginlibrary.common.LoginLibUtils;

public class VideoActivity extends Activity {

	private VideoView videoView;
	private String path = null;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video);
		Intent intent = getIntent();

		LoginLibUtils.trackEvent(this, "VideoActivity", "Launched", "", 1L);

		if (intent != null) {

			Bundle bundle = intent.getExtras();

			if (bundle != null) {

				// videoView is only assigned when extras exist, so it can still be null in
				// onPause, which checks for that.
				videoView = (VideoView) findViewById(R.id.videoView);

				path = bundle.getString("videoPath");
				
				if(path != null){
					videoView.setVideoPath(path);
					MediaController mediaController = new MediaController(this);
					videoView.setMediaController(mediaController);
					videoView.requestFocus();

					// Playback starts immediately. The attached MediaController lets the user
					// pause and seek.
					videoView.start();
				} else {
					// No local file: open the video in an external viewer
					Intent urlIntent = new Intent(Intent.ACTION_VIEW);
					path = bundle.getString("videoURL");
					urlIntent.setData(Uri.parse("http://www.youtube.com/embed/"+path));
					startActivity(urlIntent);
					
					Intent urlIntent2 = new Intent(Intent.ACTION_VIEW);
					urlIntent2.setData(Uri.parse("vnd.youtube:"+path));
					// Finishing means that returning from the external viewer does not land on an
					// empty video screen.
					finish();
				}

			} else {
				// The activity stays open with an empty layout. The user has to leave it
				// themselves.
				Toast.makeText(this, "No video to play", Toast.LENGTH_SHORT).show();
			}

		} else {
			Toast.makeText(this, "No video to play", Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	public void onPause() {
		if (videoView != null) {
			// isFinishing separates leaving for good, where stopPlayback releases the player, from
			// a temporary pause, where pause keeps the position for the user to resume.
			if (isFinishing()) {
				if (videoView.isPlaying()) {
					videoView.stopPlayback();
				}
			} else {
				if(videoView.isPlaying()){
					videoView.pause();
				}
			}
		}
		// Cleared before super.onPause and set again in onResume, so the flag is true only while
		// this screen is in the foreground.
		CommonUtils.applicationRunningFlag = false;
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		CommonUtils.applicationRunningFlag = true;
	}
	
	@Override
    public void onStart(){
		super.onStart();
		LoginLibUtils.startEasyTracker(this);
    }
	 	
	@Override
    public void onStop() {
    	super.onStop();
    	LoginLibUtils.stopEasyTracker(this);
    }
}
