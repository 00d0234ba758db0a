/*
 * Process-wide settings and fixed notification texts. The settings are public static and not
 * final, so any code can change them at run time and every later reader sees the new value.
 * ViewUtils reads scaleX and scaleY.
 */
package com.zenrono.loginlibrary.common;

public class LoginLibConstants {

	public enum APP_STORE {
		GOOGLE, AMAZON
	}

	/**
	 * GOOGLE unless code changes it at run time.
	 */
	public static APP_STORE appStore = APP_STORE.GOOGLE;

	/**
	 * ViewUtils multiplies design sizes by these; at 1 a 740 width stays 740 px.
	 */
	public static float scaleX = 1;
	public static float scaleY = 1;

	/**
	 * Switches with the defaults shown; they can be changed at run time.
	 */
	public static boolean SHOW_PROGRESS_BAR_ONSPLASH = true;
	public static boolean APP_REQUIRES_PHONE = false;
	public static boolean SHOW_SEARCH_IN_STORE = true;

	/**
	 * Six groups (subscribe, get started, register, each first and second), each with a title, a
	 * short message and a long message.
	 */
	public static final String SUBSCRIBE_FIRST_NOTIFICATION_TITLE = "Pick your first course";
	public static final String SUBSCRIBE_FIRST_NOTIFICATION_MESSAGE = "Subscribe to a course to start learning.";
	public static final String SUBSCRIBE_FIRST_NOTIFICATION_LONG_MESSAGE = "You have no course yet. Open the store and subscribe to a course to start learning.";
	public static final String SUBSCRIBE_SECOND_NOTIFICATION_TITLE = "Your courses are waiting";
	public static final String SUBSCRIBE_SECOND_NOTIFICATION_MESSAGE = "Find a course in the store.";
	public static final String SUBSCRIBE_SECOND_NOTIFICATION_LONG_MESSAGE = "Courses for every exam are in the store. Subscribe to one and start today.";
	public static final String GET_STARTED_FIRST_NOTIFICATION_TITLE = "Get started";
	public static final String GET_STARTED_FIRST_NOTIFICATION_MESSAGE = "Tap to get started with your course.";
	public static final String GET_STARTED_FIRST_NOTIFICATION_LONG_MESSAGE = "Your course is ready. Tap to get started with updates, practice tests and notes.";
	public static final String GET_STARTED_SECOND_NOTIFICATION_TITLE = "Still there?";
	public static final String GET_STARTED_SECOND_NOTIFICATION_MESSAGE = "Your course is one tap away.";
	public static final String GET_STARTED_SECOND_NOTIFICATION_LONG_MESSAGE = "Your course is one tap away. Get started now.";
	public static final String REGISTER_FIRST_NOTIFICATION_TITLE = "Sign up";
	public static final String REGISTER_FIRST_NOTIFICATION_MESSAGE = "Sign up to keep your progress.";
	public static final String REGISTER_FIRST_NOTIFICATION_LONG_MESSAGE = "Sign up with your email to keep your progress and use it on every device.";
	public static final String REGISTER_SECOND_NOTIFICATION_TITLE = "Keep your progress";
	public static final String REGISTER_SECOND_NOTIFICATION_MESSAGE = "Sign up in one step.";
	public static final String REGISTER_SECOND_NOTIFICATION_LONG_MESSAGE = "Sign up in one step and never lose your progress.";
}
