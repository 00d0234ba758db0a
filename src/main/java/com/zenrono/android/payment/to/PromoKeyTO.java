package com.zenrono.android.payment.to;

/**
 * A promo key stored for a course group; expiry is in seconds from when it was stored.
 */
public class PromoKeyTO {
	public String groupId;
	public String promoKey;
	public String expiry;
	public String productId;
}
