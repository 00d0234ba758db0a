/*
 * Carries one notification's content as a serializable bean: display texts, the tap target and a
 * list of button actions. PushNotificationUtil stores only actionType, actionClass and json
 * between the tap and the app's first screen, so every other field is absent from an info read
 * back from there.
 */
package com.zenrono.loginlibrary.pushnotification;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Contents of one push notification: its texts, what a tap does (actionType, actionClass, json) and
 * its buttons. getActions() is the live list that callers add buttons to.
 */
public class PushNotificationInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String actionType;
	/**
	 * PushNotificationUtil uses this as a class name for setClassName and treats a null value as
	 * no stored notification.
	 */
	private String actionClass;
	private String title;
	private String message;
	private String longMessage;
	/**
	 * Handed on unchanged as the "pushNotificationJson" extra to the screen that actionClass
	 * names.
	 */
	private String json;
	private String secondaryAction;
	private String url;
	private String imagePath;
	private String firstLetter;
	/**
	 * Created with the object and never replaced, so getActions() returns non-null for a
	 * constructed instance and additions through it stay; element and list types are both
	 * Serializable, so the info serializes as one object.
	 */
	private ArrayList<PushNotificationAction> actions = new ArrayList<PushNotificationAction>();

	public String getActionType() {
		return actionType;
	}

	public void setActionType(String actionType) {
		this.actionType = actionType;
	}

	public String getActionClass() {
		return actionClass;
	}

	public void setActionClass(String actionClass) {
		this.actionClass = actionClass;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getLongMessage() {
		return longMessage;
	}

	public void setLongMessage(String longMessage) {
		this.longMessage = longMessage;
	}

	public String getJson() {
		return json;
	}

	public void setJson(String json) {
		this.json = json;
	}

	public String getSecondaryAction() {
		return secondaryAction;
	}

	public void setSecondaryAction(String secondaryAction) {
		this.secondaryAction = secondaryAction;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public String getFirstLetter() {
		return firstLetter;
	}

	public void setFirstLetter(String firstLetter) {
		this.firstLetter = firstLetter;
	}

	public ArrayList<PushNotificationAction> getActions() {
		return actions;
	}
}
