package com.zenrono.reader.application;

import android.app.Application;

/**
 * The application: a singleton that holds the reader's data access objects.
 */
public class ZenroNoApplication extends Application {

	private static ZenroNoApplication instance;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public static ZenroNoApplication getInstance() {
		return instance;
	}
}
