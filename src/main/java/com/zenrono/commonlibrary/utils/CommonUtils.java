package com.zenrono.commonlibrary.utils;

/**
 * State shared by the app's screens.
 */
public class CommonUtils {
	/** True while one of the app's screens is in the foreground. */
	public static boolean applicationRunningFlag = false;
}
