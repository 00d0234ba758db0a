/*
 * Builds a swipeable dialog of purchasable products for a group, first from the locally stored
 * product prices and otherwise from a web fetch. When nothing is stored, createView starts
 * LocalGetPriceFromServer. Its background getPrice call fetches the product list, parses it and
 * stores each product through LoginLibUtils. Then resetPager, back on the UI thread, reads the
 * store again and either fills the pager and page dots or shows the try-again layout. The static
 * helpers also keep promo keys in shared preferences, and getPrice sends an unexpired key with the
 * price request.
 */
package com.zenrono.bookstore.payment;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import com.jfeinstein.jazzyviewpager.JazzyViewPager;
import com.zenrono.android.discuss.common.DiscussUtils;
import com.zenrono.android.payment.to.PromoKeyTO;
import com.zenrono.bookstore.R;
import com.zenrono.bookstore.payment.adapter.PaymentProductAdapter;
import com.zenrono.commonlibrary.objects.ProductPriceTO;
import com.zenrono.loginlibrary.common.LoginLibConstants;
import com.zenrono.loginlibrary.common.LoginLibUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentDialog extends Dialog {
	private JazzyViewPager		productViewPager;
	private View[]				indicatorViewArray;

	private PaymentProductAdapter	productAdapter;
	private List<ProductPriceTO>	productList;
	private ViewGroup			view;
	private int					currentPage		= 0;
	private View				productLoadingProgressBar;
	private View				paymentTryAgainLayout;
	private Context				context;
	private String				groupId;
	private int width;
	private int height;
	private float scaleX;
	private float scaleY;

	public PaymentDialog(final Context context, String groupId) {
		super(context);
		this.context = context;
		this.groupId = groupId;
		width = context.getResources().getDisplayMetrics().widthPixels;
		height = context.getResources().getDisplayMetrics().heightPixels;
		// Sizes are scaled against an 800x1280 reference screen. On a 1080x1920 display scaleX is
		// 1.35 and scaleY 1.5, so the window becomes 945x1350 pixels.
		scaleX = (float) width / 800f;
		scaleY = (float) height / 1280f;
		getWindow().setLayout((int) (700f*scaleX), (int) (900f*scaleY));
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout relativeLayout = new LinearLayout(context);
		android.widget.LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (700f*scaleX), (int) (900f*scaleY));
		
		// createView must run before setContentView because it assigns the view fields that the
		// listeners and resetPager use later.
		ViewGroup createView = createView();
		createView.setBackgroundResource(R.drawable.payment_dialog_background);
		createView.setLayoutParams(params);
		relativeLayout.addView(createView);
		setContentView(relativeLayout);
		LoginLibUtils.trackEvent(context, "BUY FLOW", "POPUP_SHOWN", "", null);
	}

	private ViewGroup createView() {
		view = (ViewGroup) View.inflate(context, R.layout.buy_dialog_layout, null);
		paymentTryAgainLayout = view.findViewById(R.id.paymentTryAgainLayout);
		paymentTryAgainLayout.setVisibility(View.INVISIBLE);
		paymentTryAgainLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A retry only starts a new fetch while online, so the try-again layout stays
				// hidden only while a request is actually in flight.
				if (LoginLibUtils.isConnected(context)) {
					paymentTryAgainLayout.setVisibility(View.INVISIBLE);
					productLoadingProgressBar.setVisibility(View.VISIBLE);
					loadPrices(true);
				}else{
					LoginLibUtils.showToastInCenter(context, "Please connect to internet.");
				}
			}
		});
		productLoadingProgressBar = view.findViewById(R.id.productLoadingProgressBar);
		DiscussUtils.setProgressAnimation(productLoadingProgressBar);
		productLoadingProgressBar.setVisibility(View.VISIBLE);
		productViewPager = (JazzyViewPager) view.findViewById(R.id.productViewPager);
		productViewPager.setPageMargin(20);
		productList = LoginLibUtils.getProducts(groupId, context);
		// An empty list counts the same as a missing one. The pager stays without an adapter and
		// the spinner keeps showing until resetPager runs after the background fetch.
		if (productList == null || productList.size() == 0) {
			productList = new ArrayList<ProductPriceTO>();
			loadPrices(true);
		} else {
			productLoadingProgressBar.setVisibility(View.GONE);
			productAdapter = new PaymentProductAdapter(context, productList, productViewPager, groupId, this, scaleX);
			productViewPager.setAdapter(productAdapter);
			setIndicatorViews();
		}
		return view;
	}

	private void loadPrices(boolean showToast) {

		LocalGetPriceFromServer localGetPriceFromServer = new LocalGetPriceFromServer(showToast);
		// From Honeycomb on, execute() runs tasks one after another on a shared serial executor,
		// so the thread pool is requested to keep this fetch from waiting behind other AsyncTasks.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			localGetPriceFromServer.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			localGetPriceFromServer.execute();
		}
	}

	private void setIndicatorViews() {
		ViewGroup indicatorLayout = (ViewGroup) view.findViewById(R.id.indicatorLayout);
		// The array is always sized to the product count, but dots are inflated and the page
		// listener attached only when there is more than one product. A single product shows no
		// indicator.
		indicatorViewArray = new View[productList.size()];
		if (productList.size() > 1) {
			for (int i = 0; i < productList.size(); i++) {

				View indicator = View.inflate(context, R.layout.buy_page_selected_indicator, null);
				View indicatorImage = indicator.findViewById(R.id.indicatorImage);

				if (i == 0) {
					indicatorImage.setBackgroundResource(R.drawable.current_page_dot);
				} else {
					indicatorImage.setBackgroundResource(R.drawable.not_current_page_dot);
				}
				indicatorViewArray[i] = indicatorImage;
				indicatorLayout.addView(indicator);
			}

			productViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageSelected(int pageSelected) {
					LoginLibUtils.trackEvent(context, "BUY FLOW", "PAYMENT_OPTION_SWIPED", "", null);
					// Both indices are bounds-checked, so a page index beyond the dots array
					// changes no dot, yet currentPage still moves to it.
					if (indicatorViewArray != null) {
						if (indicatorViewArray.length > currentPage && indicatorViewArray[currentPage] != null)
							indicatorViewArray[currentPage].setBackgroundResource(R.drawable.not_current_page_dot);
						if (indicatorViewArray.length > pageSelected && indicatorViewArray[pageSelected] != null)
							indicatorViewArray[pageSelected].setBackgroundResource(R.drawable.current_page_dot);
					}
					currentPage = pageSelected;
				}

				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {
				}

				@Override
				public void onPageScrollStateChanged(int arg0) {
				}
			});
		}
	}

	private class LocalGetPriceFromServer extends AsyncTask<Void, Integer, Void> {
		private boolean	showToast;

		public LocalGetPriceFromServer(boolean showToast) {
			super();
			this.showToast = showToast;
		}

		@Override
		protected Void doInBackground(Void... params) {
			// getPrice stores the fetched products itself and returns nothing, so onPostExecute
			// has to re-read the store to see the result.
			getPrice(context, groupId, showToast);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// onPostExecute runs on the UI thread, which is why the view updates happen here and
			// not in doInBackground.
			resetPager();
		}

	}

	private void resetPager() {
		productList = LoginLibUtils.getProducts(groupId, context);
		// An empty or missing list after the fetch is treated as a failed download: the spinner
		// hides, and the try-again layout and an internet toast appear.
		if (productList != null && productList.size() > 0) {
			productLoadingProgressBar.setVisibility(View.GONE);
			productAdapter = new PaymentProductAdapter(context, productList, productViewPager, groupId, this, scaleX);
			productViewPager.setAdapter(productAdapter);
			setIndicatorViews();
		} else {
			productLoadingProgressBar.setVisibility(View.GONE);
			paymentTryAgainLayout.setVisibility(View.VISIBLE);
			LoginLibUtils.showToastInCenter(context, "Please connect to internet.");
		}
	}

	/**
	 * Stores four entries per key. The group id maps to the key, "group_key" maps to the expiry
	 * text, "group_key_time" holds the insertion time in milliseconds and "group_key_productId"
	 * holds the product id. getPromoKey reads them back in the same order.
	 */
	public static void setPromoKey(Context context, PromoKeyTO promoKeyTO) {
		Context appContext = context.getApplicationContext();
		SharedPreferences pref = appContext.getSharedPreferences("promoKeyStorage", Context.MODE_WORLD_WRITEABLE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putString(promoKeyTO.groupId, promoKeyTO.promoKey);
		edit.putString(promoKeyTO.groupId + "_" + promoKeyTO.promoKey, promoKeyTO.expiry);
		edit.putLong(promoKeyTO.groupId + "_" + promoKeyTO.promoKey+"_time", System.currentTimeMillis());
		edit.putString(promoKeyTO.groupId + "_" + promoKeyTO.promoKey+"_productId", promoKeyTO.productId);
		edit.commit();
	}

	public static PromoKeyTO getPromoKey(Context context, String groupId) {
		Context appContext = context.getApplicationContext();
		SharedPreferences pref = appContext.getSharedPreferences("promoKeyStorage", Context.MODE_WORLD_WRITEABLE);
		String promoKey = pref.getString(groupId, "");
		// Returns null at the first missing piece: no key, no expiry text, an expiry that doesn't
		// parse, or an expiry of zero.
		if (promoKey.length() == 0)
			return null;
		String expiry = pref.getString(groupId + "_" + promoKey, "");
		if (expiry.length() == 0)
			return null;
		long expiryInInt = 0l;
		try{
			expiryInInt = Long.parseLong(expiry);
		}catch (RuntimeException e) {
			LoginLibUtils.logException(e);
		}
		if(expiryInInt == 0l)
			return null;
		long insertionTime = pref.getLong(groupId + "_" + promoKey+"_time", 0l); 
		LoginLibUtils.log("expiryTime", expiryInInt*1000l+"s");
		LoginLibUtils.log("insertionTime", expiryInInt*1000l+insertionTime+"s");
		LoginLibUtils.log("currentTime", System.currentTimeMillis()+"s");
		// Expiry is stored in seconds; an expired key also drops the cached product price
		if(insertionTime < System.currentTimeMillis() - expiryInInt*1000l){
			String productId = pref.getString(groupId + "_" + promoKey+"_productId", "");
			LoginLibUtils.clearProductPrice(productId, context);
			return null;
		}
		// The returned object carries only the group id, the key and the expiry text; the product
		// id stays in preferences.
		PromoKeyTO promoKeyTO = new PromoKeyTO();
		promoKeyTO.groupId = groupId;
		promoKeyTO.expiry = expiry;
		promoKeyTO.promoKey = promoKey;
		return promoKeyTO;
	}

	public static void getPrice(Context context, String groupId, boolean showToast) {
		try {
			PromoKeyTO promoKeyTO = getPromoKey(context, groupId);
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("courseId", groupId));
			// The promo key is sent only while getPromoKey still finds it unexpired, so an expired
			// key falls back to a plain course request.
			if (promoKeyTO != null) {
				nameValuePairs.add(new BasicNameValuePair("promoKey", promoKeyTO.promoKey));
				LoginLibUtils.log("promoKeyTO.promoKey", promoKeyTO.promoKey);
			}
			LoginLibUtils.log("courseId", groupId);
			LoginLibUtils loginLibUtils = new LoginLibUtils();
			String response = loginLibUtils.getDataFromWeb(context, "https://backend.example/mobile/groupData/getAllProductsOfGroup", nameValuePairs, 3000L, showToast, 5);
			// An empty response leaves the stored products as they were. Any exception, including
			// a failed request, is logged and swallowed, so callers learn the outcome only by
			// reading the store.
			if (response.length() > 0)
				parseResponse(response, context, groupId);
		} catch (Exception e) {
			LoginLibUtils.logException(e);
		}
	}

	public static void parseResponse(String result, Context context, String groupId) {
		try {
			JSONArray jsonArray = new JSONArray(result);
			// Old products of the group are cleared only when the reply holds at least one entry,
			// so an empty array keeps the previous list.
			if (jsonArray.length() > 0)
				LoginLibUtils.clearAllProductsForGroup(groupId, context);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				// parseSingleProduct catches its own JSON errors, so a malformed product is
				// skipped and the loop goes on with the next one.
				parseSingleProduct(jsonObject, context);
				LoginLibUtils.log("product", "parsed");
			}
		} catch (JSONException e) {
			LoginLibUtils.logException(e);
		}
	}

	public static void parseSingleProduct(JSONObject jsonObject, Context context) {
		try {
			ProductPriceTO priceTO = new ProductPriceTO();
			if (jsonObject.has("description")) {
				String description = jsonObject.getString("description");
				// The description field holds a JSON array encoded as a string and is rebuilt as
				// an HTML list: ["a","b"] becomes "<ul><li>a</li><li>b</li></ul>".
				JSONArray dArray = new JSONArray(description);
				String finalDesc = "";
				finalDesc += "<ul>";
				for (int j = 0; j < dArray.length(); j++) {
					finalDesc += "<li>" + dArray.getString(j) + "</li>";
				}
				finalDesc += "</ul>";
				priceTO.setDescription(finalDesc);
			}
			if (jsonObject.has("productName")) {
				String description = jsonObject.getString("productName");
				
				priceTO.setProductName(description);
			}
			if (jsonObject.has("productImage")) {
				String description = jsonObject.getString("productImage");
				priceTO.setImagePath(description);
			}
			// Which JSON field supplies the price depends on the app store the build is configured
			// for; the other store's amount field is ignored.
			if (LoginLibConstants.appStore == LoginLibConstants.APP_STORE.AMAZON) {
				if (jsonObject.has("amazonAmount")) {
					String description = jsonObject.getString("amazonAmount");
					priceTO.setProductPrice(description);
				}
			} else {
				if (jsonObject.has("amount")) {
					String description = jsonObject.getString("amount");
					priceTO.setProductPrice(description);
				}
			}

			if (jsonObject.has("groupId")) {
				String description = jsonObject.getString("groupId");
				priceTO.setPaidGroupId(description);
			}

			if (jsonObject.has("currencyTxt")) {
				String description = jsonObject.getString("currencyTxt");
				priceTO.setCurrencyTxt(description);
			}
			if (jsonObject.has("insideGroups")) {
				JSONArray groupArray = jsonObject.getJSONArray("insideGroups");
				ArrayList<String> groupIds = new ArrayList<String>();
				// The list is attached before it is filled, so the object already holds every id
				// added in the loop.
				priceTO.setGroupIds(groupIds);
				for (int j = 0; j < groupArray.length(); j++) {
					groupIds.add(groupArray.getString(j));
					LoginLibUtils.log("groupids", groupArray.getString(j) + "sa");
				}
			}

			if (jsonObject.has("id")) {
				String description = jsonObject.getString("id");
				priceTO.setProductId(description);
			}

			if (jsonObject.has("pgLink")) {
				String description = jsonObject.getString("pgLink");
				priceTO.setLink(description);
			}
			if (jsonObject.has("fortumoIds")) {
				String description = jsonObject.getString("fortumoIds");
				priceTO.setFortumoIds(description);
			}
			if (jsonObject.has("paymentOptions")) {
				String description = jsonObject.getString("paymentOptions");
				// The first listed payment option is the primary one
				if (description.contains(",")) {
					// For "pg,coupon" the primary type is taken from "pg", while the full string
					// is still stored as the payment options.
					String[] split = description.split(",");
					setPrimaryProductType(split[0], priceTO);
				} else {
					setPrimaryProductType(description, priceTO);
				}
				priceTO.setPaymentOptions(description);
			}
			if (jsonObject.has("googleProductId")) {
				String description = jsonObject.getString("googleProductId");
				priceTO.setGoogleProductId(description);
			}
			// Only the fields present in the JSON are set; the product is stored even when most
			// keys are missing.
			LoginLibUtils.putProductPrice(priceTO, context);
		} catch (JSONException e) {
			LoginLibUtils.logException(e);
		}
	}

	public static void setPrimaryProductType(String description, ProductPriceTO priceTO) {
		// Matching ignores case, so "PG" and "pg" both give the payment-gateway type. Any
		// unmatched value, including an empty string, falls through to the type in the final
		// branch.
		if (description.equalsIgnoreCase("pg")) {
			priceTO.setProductType(ProductPriceTO.PRODUCT_TYPE.PAYMENT_GATEWAY);
		} else if (description.equalsIgnoreCase("fortumo")) {
			priceTO.setProductType(ProductPriceTO.PRODUCT_TYPE.FORTUMO);
		}
		else if (description.equalsIgnoreCase("coupon")) {
			priceTO.setProductType(ProductPriceTO.PRODUCT_TYPE.COUPON);
		}else {
			priceTO.setProductType(ProductPriceTO.PRODUCT_TYPE.GOOGLE_WALLET);
		}
	}

}
