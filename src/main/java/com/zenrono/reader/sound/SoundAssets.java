/*
 * Keeps one static SoundPool that all Sound objects share. load builds it once and loads each clip
 * into it, and a Sound's play goes through that pool.
 */
package com.zenrono.reader.sound;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.zenrono.flashlib.R;

/**
 * The game's short sounds, played through one SoundPool. load(Context) must run before play.
 */
public class SoundAssets {

	private static SoundPool soundPool;

	public static Sound lessonFailed = new Sound(R.raw.lesson_failed);

	public static void load(Context context) {
		// Later calls return here, so the clips are loaded only once per process.
		if (soundPool != null)
			return;
		soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		lessonFailed.soundId = soundPool.load(context.getApplicationContext(), lessonFailed.resId, 1);
	}

	public static class Sound {

		private int resId;
		private int soundId;

		private Sound(int resId) {
			this.resId = resId;
		}

		public void play(float volume) {
			// Before load has run, the pool is null and play does nothing.
			if (soundPool != null)
				soundPool.play(soundId, volume, volume, 1, 0, 1f);
		}
	}
}
