/*
 * Holds the settings of one notification button as a serializable bean, so it can travel inside a
 * PushNotificationInfo's action list; each field is read back exactly as its setter stored it.
 */
package com.zenrono.loginlibrary.pushnotification;

import java.io.Serializable;

/**
 * One button of a push notification. A dismiss action only clears the notification.
 */
public class PushNotificationAction implements Serializable {

	private static final long serialVersionUID = 1L;

	private String actionClass;
	private String actionText;
	/**
	 * Zero, the int default, until setImageResId is called.
	 */
	private int imageResId;
	private boolean dismissAction;

	public String getActionClass() {
		return actionClass;
	}

	public void setActionClass(String actionClass) {
		this.actionClass = actionClass;
	}

	/**
	 * Stored as a String and returned widened to CharSequence; only setActionText changes it.
	 */
	public CharSequence getActionText() {
		return actionText;
	}

	public void setActionText(String actionText) {
		this.actionText = actionText;
	}

	public int getImageResId() {
		return imageResId;
	}

	public void setImageResId(int imageResId) {
		this.imageResId = imageResId;
	}

	public boolean isDismissAction() {
		return dismissAction;
	}

	public void setDismissAction(boolean dismissAction) {
		this.dismissAction = dismissAction;
	}
}
