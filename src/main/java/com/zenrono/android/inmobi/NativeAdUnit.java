package com.zenrono.android.inmobi;

/**
 * A native ad's content (title, texts, images, rating, landing page). Ads are not rebuilt: no unit
 * is ever filled, so every row that could hold one holds none.
 */
public class NativeAdUnit {
	private String title;
	private String description;
	private String iconUrl;
	private String snapUrl;
	private double snapAspectRatio;
	private String landingURL;
	private double rating;

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public String getSnapUrl() {
		return snapUrl;
	}

	public double getSnapAspectRatio() {
		return snapAspectRatio;
	}

	public String getLandingURL() {
		return landingURL;
	}

	public double getRating() {
		return rating;
	}
}
