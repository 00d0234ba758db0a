package com.zenrono.android.setupnotification;

/**
 * One row of the notification list. Type "appLink" and "webLink" open link; any other type opens
 * the asset assetId (-1 = none).
 */
public class BankPowerNotification {

	private String type;
	private String link;
	private int assetId = -1;
	private String title;
	private String message;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public int getAssetId() {
		return assetId;
	}

	public void setAssetId(int assetId) {
		this.assetId = assetId;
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
}
