/*
 * Pager adapter that shows one purchase page per product, with its name, HTML description,
 * optional cover image and a buy button whose label and action depend on the product type. Pages
 * for store-priced products (GOOGLE_WALLET) register in viewPriceMaps. That list is keyed by store
 * product id and shared by page creation, click handlers and price-lookup callbacks, so a price
 * fetched once is reused when a page is recreated. A buy click tracks the event, checks
 * connectivity, starts the matching payment flow and dismisses the dialog that was passed in.
 */
package com.zenrono.bookstore.payment.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrono.bookstore.PaymentActivity;
import com.zenrono.bookstore.R;
import com.zenrono.bookstore.payment.FortumoPaymentFunctionClass;
import com.zenrono.commonlibrary.objects.ProductPriceTO;
import com.zenrono.commonlibrary.objects.ProductPriceTO.PRODUCT_TYPE;
import com.zenrono.loginlibrary.common.LoginLibConstants;
import com.zenrono.loginlibrary.common.LoginLibConstants.APP_STORE;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.util.BitmapCacheManager;
import com.zenrono.reader.inappbilling.activity.GetProductPriceFromGoogle;
import com.zenrono.reader.inappbilling.activity.GoogleInAppBillingActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PaymentProductAdapter extends PagerAdapter {

	Context context;
	List<ProductPriceTO> productList;
	private Dialog paymentDialog;
	private float scaleX = 0;
	private ViewPager viewPager;
	private String groupId;
	/**
	 * Static and public; holds the product id of the most recently started mobile-balance payment.
	 */
	public static String currentProductId;
	/**
	 * Entries match by store id ignoring case, so products that share a store id share one entry,
	 * and the most recently created page's views are attached to it.
	 */
	private ArrayList<ViewPriceMap> viewPriceMaps = new ArrayList<ViewPriceMap>();

	/**
	 * scaleX multiplies the 700 and 350 pixel design sizes used for the cover, and the given
	 * dialog is dismissed after a connected buy click.
	 */
	public PaymentProductAdapter(Context context, List<ProductPriceTO> productList, ViewPager viewPager, String groupId, Dialog dialog, float scaleX) {
		this.context = context;
		this.scaleX = scaleX;
		this.productList = productList;
		this.viewPager = viewPager;
		this.groupId = groupId;
		this.paymentDialog = dialog;
	}

	@Override
	public int getCount() {
		return this.productList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Each page is its own key, because instantiateItem returns the inflated view itself.
		return view == object;
	}

	@SuppressLint("NewApi")
	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		// The view is added to the container here and removed again in destroyItem.
		View view = View.inflate(context, R.layout.buy_single_item_layout, null);
		container.addView(view);

		TextView productNameTxt = (TextView) view.findViewById(R.id.productNameTxt);
		productNameTxt.setText(Html.fromHtml(productList.get(position).getProductName()));

		WebView productDescriptionTxt = (WebView) view.findViewById(R.id.productDescriptionTxt);

		// Applies the software layer only from API 12 up; setLayerType itself exists from API 11.
		if (Build.VERSION.SDK_INT > 11) {
			productDescriptionTxt.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}

		productDescriptionTxt.loadData(productList.get(position).getDescription(), "text/html", "UTF-8");
		LoginLibUtils.log("desc", "s" + productList.get(position).getDescription());

		ImageView coverImage = (ImageView) view.findViewById(R.id.subjectCover);
		ViewGroup.LayoutParams coverImageParams = coverImage.getLayoutParams();
		// The cover keeps a 2:1 shape, so scaleX 1.35 gives 945 by 472 pixels, and the front view
		// below gets the same height.
		coverImageParams.width = (int) (700 * scaleX);
		coverImageParams.height = (int) (350 * scaleX);

		View frontView = view.findViewById(R.id.frontView);
		// Without an image path the front view is removed and the inner layout is centred
		// vertically; that cast requires the layout to sit in a FrameLayout.
		if (productList.get(position).getImagePath() != null && productList.get(position).getImagePath().length() >= 1) {
			ViewGroup.LayoutParams params = frontView.getLayoutParams();
			params.height = (int) (350 * scaleX);
			frontView.setLayoutParams(params);

			int requiredImageWidth = (int) (700 * scaleX);

			BitmapCacheManager.getInstance().loadBitmap(productList.get(position).getImagePath(), coverImage, requiredImageWidth, 376, null);
		} else {
			frontView.setVisibility(View.GONE);
			View linearLayout = view.findViewById(R.id.buyScrollInnerLayout);
			FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) linearLayout.getLayoutParams();
			layoutParams.gravity = Gravity.CENTER_VERTICAL;
			linearLayout.setLayoutParams(layoutParams);
		}

		View buyCompleteCourseBtnMain = view.findViewById(R.id.buyCompleteCourseBtnMain);
		TextView buyText = (TextView) view.findViewById(R.id.buyText);
		TextView buySubText = (TextView) view.findViewById(R.id.buySubText);

		View buyTextLoadingProgressBar = view.findViewById(R.id.buyTextLoadingProgressBar);

		// Each label starts from the server-side price, such as "Pay  Rs.99/-"; for store products
		// updatePrice later replaces it with the store price.
		if (productList.get(position).getProductType() == PRODUCT_TYPE.PAYMENT_GATEWAY) {
			buyText.setText("Pay" + "  " + productList.get(position).getCurrencyTxt() + productList.get(position).getProductPrice() + "/-");
			buySubText.setText("Through our secure Payment Gateway");
		} else if (productList.get(position).getProductType() == PRODUCT_TYPE.FORTUMO) {
			buyText.setText("Pay" + "  " + productList.get(position).getCurrencyTxt() + productList.get(position).getProductPrice() + "/-");
			// Only status 2 from isSimCardIserted allows mobile-balance payment; otherwise the
			// text points to the gateway, matching the click handler's fallback.
			if (LoginLibUtils.isSimCardIserted(context) == 2) {
				buySubText.setText("From your mobile balance");
			} else {
				buySubText.setText("Through our secure Payment Gateway");
			}
		} else if (productList.get(position).getProductType() == PRODUCT_TYPE.GOOGLE_WALLET) {
			buyText.setText("Pay" + "  " + productList.get(position).getCurrencyTxt() + productList.get(position).getProductPrice() + "/-");
			// The sub-text depends on the app store configured for the build.
			if (LoginLibConstants.appStore == APP_STORE.AMAZON) {
				buySubText.setText("From Amazon");
			} else {
				buySubText.setText("From your Google Wallet");
			}

			ViewPriceMap viewPriceMap = new ViewPriceMap();
			viewPriceMap.productId = productList.get(position).getGoogleProductId();

			// A recreated page finds the existing entry and re-attaches its new views, keeping any
			// price already fetched.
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

			// Fetches only when no price is stored yet.
			if (viewPriceMap.price == null) {
				getPriceFromGoogle(viewPriceMap.productId, viewPriceMap);
			}
		}

		// Refreshes every priced entry, not only this page's, so labels on other live pages update
		// too.
		updatePrice();

		buyCompleteCourseBtnMain.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// A store product without a price restarts the lookup and returns before tracking
				// or purchase, which is also how a "Try Again" label retries.
				if (productList.get(position).getProductType() == PRODUCT_TYPE.GOOGLE_WALLET) {
					ViewPriceMap viewPriceMap = new ViewPriceMap();
					viewPriceMap.productId = productList.get(position).getGoogleProductId();

					if (viewPriceMaps.contains(viewPriceMap)) {
						int index = viewPriceMaps.indexOf(viewPriceMap);
						viewPriceMap = viewPriceMaps.get(index);

						if (viewPriceMap.price == null) {
							getPriceFromGoogle(viewPriceMap.productId, viewPriceMap);
							return;
						}
					}
				}

				Map<String, String> articleParams = new HashMap<String, String>();
				articleParams.put("Group_Id", "" + groupId);

				LoginLibUtils.trackFlurryEvent("BUY_CLICKED", articleParams);
				LoginLibUtils.trackEvent(context, "BUY FLOW", "BUY_CLICKED", "", null);

				// When offline, a click only shows a toast and leaves the dialog open.
				if (LoginLibUtils.isConnected(context)) {

					if (productList.get(position).getProductType() == PRODUCT_TYPE.PAYMENT_GATEWAY) {
						Intent intent = new Intent(context, PaymentActivity.class);
						// Launching through an Activity cast requires the adapter's context to be
						// an Activity.
						intent.putExtra("priceTO", productList.get(position));
						((Activity) context).startActivity(intent);
					} else if (productList.get(position).getProductType() == PRODUCT_TYPE.GOOGLE_WALLET) {
						Intent intent = new Intent(context, GoogleInAppBillingActivity.class);

						intent.putExtra("googleProductId", productList.get(position).getGoogleProductId());
						intent.putExtra("productId", productList.get(position).getProductId());
						intent.putExtra("groupId", "" + LoginLibUtils.getGroupId(context));

						ViewPriceMap viewPriceMap = new ViewPriceMap();
						viewPriceMap.productId = productList.get(position).getGoogleProductId();

						// The entry exists here because this page registered it when it was
						// created; otherwise indexOf would give -1 and get would throw.
						int index = viewPriceMaps.indexOf(viewPriceMap);
						viewPriceMap = viewPriceMaps.get(index);
						intent.putExtra("productPrice", viewPriceMap.price);

						context.startActivity(intent);
					} else if (productList.get(position).getProductType() == PRODUCT_TYPE.FORTUMO) {

						int isSimCardAnNetworkAvailable = LoginLibUtils.isSimCardIserted(context);
						// With status 2 the mobile-balance payment starts and currentProductId
						// records the product; any other status opens the gateway activity
						// instead.
						if (isSimCardAnNetworkAvailable == 2) {
							new FortumoPaymentFunctionClass().payByFortumo(productList.get(position).getFortumoIds(), context, productList.get(position).getProductName(),
									1010);
							currentProductId = productList.get(position).getProductId();
						} else {
							Intent intent = new Intent(context, PaymentActivity.class);
							intent.putExtra("priceTO", productList.get(position));
							((Activity) context).startActivity(intent);
						}
					}
					// Runs for every product type once online, so the dialog closes after any of
					// the branches above.
					paymentDialog.dismiss();
				} else {
					LoginLibUtils.showToastInCenter(context, "Please connect to internet.");
				}

			}
		});

		viewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);

		return view;
	}

	/**
	 * Store price callbacks: a result creates or updates the entry for the returned id and redraws
	 * prices, while an error records the id without a price and shows the retry state.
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
	 * The entry's views must be attached before this runs; it hides the label and sub-text and
	 * shows the spinner until a callback answers.
	 */
	private void getPriceFromGoogle(String productId, ViewPriceMap viewPriceMap) {
		new LocalGetProductPriceFromGoogle().getSKUDetails(productId, context);
		viewPriceMap.buySubText.setVisibility(View.INVISIBLE);
		viewPriceMap.textView.setVisibility(View.INVISIBLE);
		viewPriceMap.loadingProgressBar.setVisibility(View.VISIBLE);

	}

	/**
	 * Entries without a price keep their loading or retry state, and each priced one shows "Pay "
	 * plus the store price, such as "Pay US$0.99".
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
	 * For each entry matching the failed id, shows a toast and a "Try Again" label and hides the
	 * spinner; the sub-text stays hidden and the price stays null, so the next click fetches
	 * again.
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

	@Override
	public void destroyItem(ViewGroup container, int position, Object obj) {

		// Only the page view is removed; its entry in viewPriceMaps remains, so the fetched price
		// is reused when the page comes back.
		container.removeView((View) obj);
	}

	/**
	 * Pairs a store product id with its fetched price and the views of the page showing it.
	 */
	private class ViewPriceMap {
		public String productId;
		public String price;
		public TextView textView;
		public TextView buySubText;
		public View loadingProgressBar;

		/**
		 * A constant hash keeps hashing consistent with the case-insensitive equals below, with
		 * every instance sharing one bucket.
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
