/*
 * Robolectric tests for buying the 3719 course. PaymentDialog loads the products, a retry recovers
 * after an offline failure, and the buy button opens PaymentActivity, whose WebView gateway page
 * and other-payment-options dialog are exercised. UpdateServerTask reports purchases to the stub,
 * whose static PaymentRoutes.reports list the tests read back by transaction id through
 * lastReport. find searches a dialog's view tree for a visible label.
 */
package com.zenrono.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.zenrono.android.payment.to.PromoKeyTO;
import com.zenrono.bookstore.PaymentActivity;
import com.zenrono.bookstore.R;
import com.zenrono.bookstore.payment.CallBackPopupDialog;
import com.zenrono.bookstore.payment.PaymentDialog;
import com.zenrono.bookstore.payment.PaymentOptionPopupDialog;
import com.zenrono.commonlibrary.objects.ProductPriceTO;
import com.zenrono.loginlibrary.login.PostLoginActivity;
import com.zenrono.reader.inappbilling.activity.UpdateServerTask;
import com.zenrono.stub.PaymentRoutes;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.net.URL;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The group's products, the gateway (which answers unpaid) and purchase reports. */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

	@Test
	public void productsLoadOnRetryAndTheGatewayAnswersUnpaid() throws Exception {
		Screens.register("pay-gateway");
		// A bare activity hosts the dialog, and it later starts the payment screen.
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		PromoKeyTO promoKeyTO = new PromoKeyTO();
		promoKeyTO.groupId = "3719";
		promoKeyTO.promoKey = "WELCOME50";
		promoKeyTO.expiry = "3600";
		// The promo key for group 3719 is stored before the dialog for that group is built.
		PaymentDialog.setPromoKey(host, promoKeyTO);
		// Offline: requests go to a closed proxy port.
		ProxySelector online = ProxySelector.getDefault();
		ProxySelector.setDefault(ProxySelector.of(new InetSocketAddress("127.0.0.1", 9)));
		PaymentDialog dialog = new PaymentDialog(host, "3719");
		View tryAgain = dialog.findViewById(R.id.paymentTryAgainLayout);
		try {
			dialog.show();
			Screens.waitFor(() -> tryAgain.getVisibility() == View.VISIBLE);
		} finally {
			// Restoring the proxy in finally brings requests back online even when the wait fails.
			// Without it, later tests would stay offline.
			ProxySelector.setDefault(online);
		}
		// The retry runs with the proxy restored and loads two products: one pager page and one
		// indicator each.
		tryAgain.performClick();
		ViewPager pager = (ViewPager) dialog.findViewById(R.id.productViewPager);
		Screens.waitFor(() -> pager.getChildCount() == 2);
		assertEquals(2, ((ViewGroup) dialog.findViewById(R.id.indicatorLayout)).getChildCount());
		View page = pager.getChildAt(0);
		// The price label keeps two spaces after "Pay".
		assertEquals("Pay  Rs 99/-", ((TextView) page.findViewById(R.id.buyText)).getText().toString());
		page.findViewById(R.id.buyCompleteCourseBtnMain).performClick();

		Activity payment = Screens.next(host);
		assertTrue(payment instanceof PaymentActivity);
		// The WebView is the first child of the first child of the content view. This depends on
		// the payment screen's layout.
		WebView webView = (WebView) ((ViewGroup) ((ViewGroup) payment.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
		// Reads the body of the gateway page the WebView last loaded. The "\A" delimiter makes
		// Scanner return the whole stream as one token.
		String html = new Scanner(new URL(shadowOf(webView).getLastLoadedUrl()).openStream(), "UTF-8").useDelimiter("\\A").next();
		assertTrue(html.contains("GK Hindi Quiz <b>Full Course</b>"));
		shadowOf(payment).clickMenuItem(R.id.otherPaymentOptions);
		Dialog options = ShadowDialog.getLatestDialog();
		assertTrue(options instanceof PaymentOptionPopupDialog);
		// The options dialog shows "Try Again" once its loading is done. The mobile-balance row is
		// then clicked through its label's parent.
		Screens.waitFor(() -> find(options.getWindow().getDecorView(), "Try Again") != null);
		((View) find(options.getWindow().getDecorView(), "via Mobile Balance").getParent()).performClick();
		// Robolectric provides no SIM, so mobile balance is refused with a toast.
		assertEquals("SIM card not found", ShadowToast.getTextOfLatestToast());
		options.dismiss();
		// Takes the id from the page's own paymentFailed call and calls the "Android" bridge with
		// it, as the page's script would.
		Matcher call = Pattern.compile("Android\\.paymentFailed\\('(\\d+)'\\)").matcher(html);
		assertTrue(call.find());
		((PaymentActivity.WebAppInterface) shadowOf(webView).getJavascriptInterface("Android")).paymentFailed(call.group(1));
		AlertDialog callBack = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(callBack instanceof CallBackPopupDialog);
		// The call-back prompt's positive button finishes the payment screen.
		callBack.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.waitFor(() -> payment.isFinishing());
	}

	@Test
	public void purchaseResultsAreReportedAndARefusedOneShowsTheReportPrompt() throws Exception {
		String userName = Screens.register("pay-report");
		// A first report with the purchase flags off and no order details. The stub records it as
		// not paid but accepted.
		new UpdateServerTask("P3719-FULL", Robolectric.buildActivity(Activity.class).setup().get(), false,
				ProductPriceTO.PRODUCT_TYPE.GOOGLE_WALLET, "pay-report-1", false, null, null, null).execute();
		Screens.waitFor(() -> lastReport("pay-report-1") != null);
		// Joins both flags into one string so a single assertion checks them together.
		assertEquals("false true", lastReport("pay-report-1").getBoolean("paid") + " " + lastReport("pay-report-1").getBoolean("accepted"));

		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// A paid report with an order id is accepted, and the host moves on to the course home.
		new UpdateServerTask("P3719-FULL", host, true, ProductPriceTO.PRODUCT_TYPE.GOOGLE_WALLET, "pay-report-2", true,
				"order-2", "{}", "Rs 199").execute();
		Intent[] next = new Intent[1];
		Screens.waitFor(() -> (next[0] = shadowOf(host).getNextStartedActivity()) != null);
		assertEquals(PostLoginActivity.class.getName(), next[0].getComponent().getClassName());
		assertEquals(userName + " true true", lastReport("pay-report-2").getString("userName") + " "
				+ lastReport("pay-report-2").getBoolean("paid") + " " + lastReport("pay-report-2").getBoolean("accepted"));

		// The same transaction again is refused: three attempts, then the report prompt.
		int before = PaymentRoutes.reports.size();
		new UpdateServerTask("P3719-FULL", Robolectric.buildActivity(Activity.class).setup().get(), true,
				ProductPriceTO.PRODUCT_TYPE.GOOGLE_WALLET, "pay-report-2", true, "order-2", "{}", "Rs 199").execute();
		Screens.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "Payment Under Process".equals("" + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
		// Resending transaction pay-report-2 adds three refused reports before the "Payment Under
		// Process" prompt. The last one has accepted false.
		assertEquals(3, PaymentRoutes.reports.size() - before);
		assertEquals(false, lastReport("pay-report-2").getBoolean("accepted"));
	}

	/** The visible text view under the view that shows the text, or null. */
	private static TextView find(View view, String text) {
		// Matches only a text view that is itself visible and whose text equals the label exactly.
		// The parents' visibility is not checked.
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE && text.equals(((TextView) view).getText().toString()))
			return (TextView) view;
		// Searches children depth-first and returns the first match in child order, or null for a
		// leaf with no match.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			if (find(((ViewGroup) view).getChildAt(i), text) != null)
				return find(((ViewGroup) view).getChildAt(i), text);
		}
		return null;
	}

	/**
	 * Scans every report and keeps the last one with the transaction id, so a resent transaction
	 * yields its newest report. Returns null when none match.
	 */
	private static JSONObject lastReport(String transactionId) {
		JSONObject last = null;
		for (JSONObject report : PaymentRoutes.reports) {
			if (transactionId.equals(report.optString("transactionId")))
				last = report;
		}
		return last;
	}
}
