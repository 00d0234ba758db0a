/*
 * Plain serializable record of one product: display text, price and currency as strings,
 * per-channel ids, and the group ids it covers. Every field is null until its setter runs, and
 * nothing here checks that a field matches productType.
 */
package com.zenrono.commonlibrary.objects;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A purchasable product of a course group, as the product list of the server gives it.
 */
public class ProductPriceTO implements Serializable {

	/**
	 * Kept at 1, so stored copies can still be read after compatible changes, such as adding a
	 * field.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Enum constants are serialized by name, so renaming one makes older serialized products
	 * unreadable.
	 */
	public enum PRODUCT_TYPE {
		PAYMENT_GATEWAY, FORTUMO, COUPON, GOOGLE_WALLET, AMAZON
	}

	private String productId;
	private String productName;
	private String description;
	private String imagePath;
	/**
	 * Kept as text, together with currencyTxt; no arithmetic is done on it here.
	 */
	private String productPrice;
	private String currencyTxt;
	private String link;
	private String fortumoIds;
	private String paymentOptions;
	private String googleProductId;
	/**
	 * A single group id, held apart from the groupIds list.
	 */
	private String paidGroupId;
	/**
	 * The setter stores the list it is given, not a copy.
	 */
	private ArrayList<String> groupIds;
	private PRODUCT_TYPE productType;

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public String getProductPrice() {
		return productPrice;
	}

	public void setProductPrice(String productPrice) {
		this.productPrice = productPrice;
	}

	public String getCurrencyTxt() {
		return currencyTxt;
	}

	public void setCurrencyTxt(String currencyTxt) {
		this.currencyTxt = currencyTxt;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getFortumoIds() {
		return fortumoIds;
	}

	public void setFortumoIds(String fortumoIds) {
		this.fortumoIds = fortumoIds;
	}

	public String getPaymentOptions() {
		return paymentOptions;
	}

	public void setPaymentOptions(String paymentOptions) {
		this.paymentOptions = paymentOptions;
	}

	public String getGoogleProductId() {
		return googleProductId;
	}

	public void setGoogleProductId(String googleProductId) {
		this.googleProductId = googleProductId;
	}

	public String getPaidGroupId() {
		return paidGroupId;
	}

	public void setPaidGroupId(String paidGroupId) {
		this.paidGroupId = paidGroupId;
	}

	public ArrayList<String> getGroupIds() {
		return groupIds;
	}

	public void setGroupIds(ArrayList<String> groupIds) {
		this.groupIds = groupIds;
	}

	public PRODUCT_TYPE getProductType() {
		return productType;
	}

	public void setProductType(PRODUCT_TYPE productType) {
		this.productType = productType;
	}
}
