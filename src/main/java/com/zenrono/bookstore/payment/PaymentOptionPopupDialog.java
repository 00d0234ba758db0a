/*
 * Builds a payment-choice dialog for one product, with one button for each method named in the
 * product's comma-separated payment options. Store-priced buttons are tracked in viewPriceMaps, a
 * list that the view builders, click handlers and price-lookup callbacks all share. A lookup hides
 * the label and shows a spinner. A successful callback stores the price and updatePrice redraws
 * every priced entry, while a failed one turns the label into a retry prompt. Clicking a store
 * button that has no price yet restarts the lookup instead of opening the billing activity.
 */
package com.zenrono.bookstore.payment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrono.bookstore.R;
import com.zenrono.commonlibrary.objects.ProductPriceTO;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.reader.inappbilling.activity.GetProductPriceFromGoogle;
import com.zenrono.reader.inappbilling.activity.GoogleInAppBillingActivity;

import java.util.ArrayList;

public class PaymentOptionPopupDialog extends Dialog {

	private Context context;
	private ProductPriceTO priceTO;
	private int width;
	private int height;
	private float scaleX;
	private float scaleY;
	/**
	 * Holds one entry per store product id, matched case-insensitively through
	 * ViewPriceMap.equals; an entry may get its price before its views are attached, or its views
	 * before any price.
	 */
	private ArrayList<ViewPriceMap> viewPriceMaps = new ArrayList<ViewPriceMap>();

	public PaymentOptionPopupDialog(Context context, ProductPriceTO priceTO) {
		super(context);

		this.context = context;
		this.priceTO = priceTO;
		width = context.getResources().getDisplayMetrics().widthPixels;
		height = context.getResources().getDisplayMetrics().heightPixels;

		// Sizes are designed for an 800x1280 screen and scaled on each axis; a 1080x1920 screen
		// gives scaleX 1.35 and scaleY 1.5.
		scaleX = ((float) width) / ((float) 800);
		scaleY = ((float) height) / ((float) 1280);

		// With those scales the window becomes 945 by 1200 pixels, and the transparent background
		// lets the content's own drawable set the visible shape.
		getWindow().setLayout((int) (700 * scaleX), (int) (800 * scaleY));
		getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

		// Must run before setContentView below, because window features cannot be requested once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		LinearLayout relativeLayout = new LinearLayout(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (700 * scaleX), LinearLayout.LayoutParams.WRAP_CONTENT);

		// createView adds the buttons and may already start price lookups, so the tracking list is
		// filled before the dialog is shown.
		ViewGroup view = createView();
		view.setBackgroundResource(R.drawable.payment_dialog_background);
		view.setLayoutParams(params);

		relativeLayout.addView(view);

		this.setContentView(relativeLayout);

		this.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
			}
		});
	}

	/**
	 * Receives price-lookup results and writes them into viewPriceMaps, creating an entry when
	 * none matches the returned id yet.
	 */
	private class LocalGetProductPriceFromGoogle extends GetProductPriceFromGoogle {
		@Override
		public void postSKUDetails(String productId, String price) {
			ViewPriceMap viewPriceMap = new ViewPriceMap();
			viewPriceMap.productId = productId;

			if (!viewPriceMaps.contains(viewPriceMap)) {
				viewPriceMap.productId = productId;
				viewPriceMap.price = price;
				viewPriceMaps.add(viewPriceMap);
			} else {
				int index = viewPriceMaps.indexOf(viewPriceMap);
				viewPriceMap = viewPriceMaps.get(index);
				viewPriceMap.price = price;
			}
			LoginLibUtils.log("yes post sku", "function");
			updatePrice();
		}

		/**
		 * Records an entry without a price for the failed id if there is none, then shows the
		 * retry state through retryPrice.
		 */
		public void errorOccured(String groupName) {
			ViewPriceMap viewPriceMap = new ViewPriceMap();
			viewPriceMap.productId = groupName;

			if (!viewPriceMaps.contains(viewPriceMap)) {
				viewPriceMap.productId = groupName;
				viewPriceMaps.add(viewPriceMap);
			} else {
				int index = viewPriceMaps.indexOf(viewPriceMap);
				viewPriceMap = viewPriceMaps.get(index);
			}

			retryPrice(groupName);
		}
	}

	/**
	 * Starts a lookup and shows the loading state; the entry must already have its views attached,
	 * since the visibility calls go through them.
	 */
	private void getPriceFromGoogle(String productId, ViewPriceMap viewPriceMap) {
		new LocalGetProductPriceFromGoogle().getSKUDetails(productId, context);
		viewPriceMap.buySubText.setVisibility(View.INVISIBLE);
		viewPriceMap.textView.setVisibility(View.INVISIBLE);
		viewPriceMap.loadingProgressBar.setVisibility(View.VISIBLE);

	}

	private void addGoogleView(final ViewGroup scrollViewLayout, String productPrice, String currencyText, final String googleProductId) {
		View itemView = View.inflate(context, R.layout.payment_button_layout, null);
		TextView buyText = (TextView) itemView.findViewById(R.id.buyText);
		TextView buySubText = (TextView) itemView.findViewById(R.id.buySubText);

		// Placeholder label built from the server-side price, so currency "Rs." and price "99"
		// give "Pay  Rs.99/-"; updatePrice replaces it once the store price is known.
		buyText.setText("Pay" + "  " + currencyText + productPrice + "/-");
		buySubText.setText("via Google Play");

		View buyTextLoadingProgressBar = itemView.findViewById(R.id.buyTextLoadingProgressBar);

		// The entry is keyed by the store id read from priceTO, not by the googleProductId
		// argument.
		ViewPriceMap viewPriceMap = new ViewPriceMap();
		viewPriceMap.productId = this.priceTO.getGoogleProductId();

		// A lookup started in createView may already have answered, so an existing entry keeps its
		// price and only takes these views.
		if (!viewPriceMaps.contains(viewPriceMap)) {
			viewPriceMap.textView = buyText;
			viewPriceMap.buySubText = buySubText;
			viewPriceMap.loadingProgressBar = buyTextLoadingProgressBar;
			viewPriceMaps.add(viewPriceMap);
		} else {
			int index = viewPriceMaps.indexOf(viewPriceMap);
			viewPriceMap = viewPriceMaps.get(index);
			viewPriceMap.textView = buyText;
			viewPriceMap.loadingProgressBar = buyTextLoadingProgressBar;
			viewPriceMap.buySubText = buySubText;
		}

		// Fetches only when no price is stored, so a result that arrived earlier is reused.
		if (viewPriceMap.price == null) {
			getPriceFromGoogle(viewPriceMap.productId, viewPriceMap);
		}

		updatePrice();

		itemView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				ViewPriceMap viewPriceMap = new ViewPriceMap();
				viewPriceMap.productId = priceTO.getGoogleProductId();

				// If the price is still missing, for example after a failed lookup showed "Try
				// Again", the click retries the lookup and stops here without opening billing.
				if (viewPriceMaps.contains(viewPriceMap)) {
					int index = viewPriceMaps.indexOf(viewPriceMap);
					viewPriceMap = viewPriceMaps.get(index);

					if (viewPriceMap.price == null) {
						getPriceFromGoogle(viewPriceMap.productId, viewPriceMap);
						return;
					}
				}

				Intent intent = new Intent(context, GoogleInAppBillingActivity.class);

				intent.putExtra("googleProductId", googleProductId);
				intent.putExtra("groupId", "" + LoginLibUtils.getGroupId(context));
				intent.putExtra("productId", priceTO.getProductId());
				intent.putExtra("productPrice", viewPriceMap.price);

				context.startActivity(intent);
			}
		});

		scrollViewLayout.addView(itemView);
	}

	/**
	 * Adds the mobile-balance button, which needs no price lookup and is not tracked in
	 * viewPriceMaps.
	 */
	private void addFortumoView(ViewGroup scrollViewLayout, String productPrice, String currencyText, final String fortumoIds, final String productName) {
		View itemView = View.inflate(context, R.layout.payment_button_layout, null);
		TextView buyText = (TextView) itemView.findViewById(R.id.buyText);
		TextView buySubText = (TextView) itemView.findViewById(R.id.buySubText);

		buyText.setText("Pay" + "  " + currencyText + productPrice + "/-");
		buySubText.setText("via Mobile Balance");

		itemView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int isSimCardAnNetworkAvailable = LoginLibUtils.isSimCardIserted(context);

				// Only status 2 starts the payment and closes the dialog; 0 reports a missing SIM,
				// and any other value reports an unsupported network and leaves the dialog open.
				if (isSimCardAnNetworkAvailable == 2) {
					new FortumoPaymentFunctionClass().payByFortumo(fortumoIds, context, productName, 1010);
					dismiss();
				} else {
					if (isSimCardAnNetworkAvailable == 0) {
						LoginLibUtils.showToastInCenter(context, "SIM card not found");
					} else {
						LoginLibUtils.showToastInCenter(context, "Netowrk not supported");
					}
				}
			}
		});

		scrollViewLayout.addView(itemView);
	}

	/**
	 * Buttons follow the order of the options string, so "gp,fortumo" adds the store button and
	 * then the mobile-balance button. Tokens are matched ignoring case but are not trimmed, so "
	 * fortumo" adds nothing, and unknown tokens are ignored. A null priceTO or null options string
	 * yields the empty layout.
	 */
	private ViewGroup createView() {
		ViewGroup aView = (ViewGroup) View.inflate(context, R.layout.payment_options_dialog_layout, null);
		if (priceTO != null) {

			String googleProductId = this.priceTO.getGoogleProductId();
			String paymentType = this.priceTO.getPaymentOptions();

			if (paymentType != null) {
				String tokens[] = paymentType.split(",");

				for (int i = 0; i < tokens.length; i++) {
					if (tokens[i].equalsIgnoreCase("gp")) {
						// The store button is skipped when the product has no store id.
						if (googleProductId != null && googleProductId.length() > 0) {

							String productId = priceTO.getGoogleProductId();
							GetProductPriceFromGoogle getProductPriceFromGoogle = new LocalGetProductPriceFromGoogle();

							// Issues a lookup before the button exists; addGoogleView may issue
							// another one if no price has been stored by then.
							getProductPriceFromGoogle.getSKUDetails(productId, context);
							this.addGoogleView(aView, priceTO.getProductPrice(), priceTO.getCurrencyTxt(), googleProductId);
						}
					} else if (tokens[i].equalsIgnoreCase("fortumo")) {
						this.addFortumoView(aView, priceTO.getProductPrice(), priceTO.getCurrencyTxt(), priceTO.getFortumoIds(), priceTO.getProductName());
					}
				}
			}
		}
		return aView;
	}

	/**
	 * For each entry matching the failed id, shows a toast and a "Try Again" label and hides the
	 * spinner; the sub-text stays hidden from the earlier loading state.
	 */
	private void retryPrice(String productId) {
		LoginLibUtils.log("yes update", "function");

		for (int i = 0; i < viewPriceMaps.size(); i++) {
			ViewPriceMap viewPriceMapi = this.viewPriceMaps.get(i);

			if (viewPriceMapi.productId.equalsIgnoreCase(productId)) {
				LoginLibUtils.showToastInCenter(context, "Unable to load prices. Please try again.");
				viewPriceMapi.textView.setText("Try Again");

				viewPriceMapi.textView.setVisibility(View.VISIBLE);
				viewPriceMapi.loadingProgressBar.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Redraws each entry that has a price, so "US$0.99" gives "Pay US$0.99", and restores the
	 * label and sub-text while hiding the spinner; entries without a price keep their current
	 * state.
	 */
	private void updatePrice() {
		LoginLibUtils.log("yes update", "function");

		for (int i = 0; i < viewPriceMaps.size(); i++) {
			ViewPriceMap viewPriceMapi = this.viewPriceMaps.get(i);
			if (viewPriceMapi.price != null) {
				viewPriceMapi.textView.setText("Pay" + " " + viewPriceMapi.price);
				viewPriceMapi.buySubText.setVisibility(View.VISIBLE);
				viewPriceMapi.textView.setVisibility(View.VISIBLE);
				viewPriceMapi.loadingProgressBar.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Links a store product id to its fetched price and to the views of its button.
	 */
	private class ViewPriceMap {
		public String productId;
		public String price;
		public TextView textView;
		public TextView buySubText;
		public View loadingProgressBar;

		/**
		 * A constant hash puts every instance in one bucket, which keeps hashing consistent with
		 * the case-insensitive equals below.
		 */
		@Override
		public int hashCode() {
			return 0;
		}

		@Override
		public boolean equals(Object o) {
			ViewPriceMap obj = (ViewPriceMap) o;
			LoginLibUtils.log("map.prod", obj.productId);
			LoginLibUtils.log("o.pro", this.productId);

			// Entries are equal when their product ids match ignoring case; contains and indexOf
			// on viewPriceMaps depend on this.
			if (obj.productId.equalsIgnoreCase(this.productId)) {
				LoginLibUtils.log("in equal", "true");
				return true;
			}

			return false;
		}
	}
}
