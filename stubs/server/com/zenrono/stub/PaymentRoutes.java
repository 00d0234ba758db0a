package com.zenrono.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The course server's payment: products per group (a promo key lowers a price), the gateway page
 * (it takes no payment and answers unpaid through the page's Android.paymentFailed), and purchase
 * reports. An accepted paid report unlocks the product's groups for the user.
 */
public class PaymentRoutes {

	/** Purchase reports: userName, productId, transactionId, paid, accepted. */
	public static final List<JSONObject> reports = new CopyOnWriteArrayList<JSONObject>();
	private static final Map<String, JSONObject> products = new LinkedHashMap<String, JSONObject>();
	private static final Map<String, Set<String>> paidGroups = new HashMap<String, Set<String>>();
	private static final Set<String> acceptedTransactions = new HashSet<String>();

	static void add(final CourseServer server) throws Exception {
		JSONArray productArray = new JSONArray(CourseServer.read("products.json"));
		for (int i = 0; i < productArray.length(); i++)
			products.put(productArray.getJSONObject(i).getString("id"), productArray.getJSONObject(i));
		server.route("/mobile/groupData/getAllProductsOfGroup", (params, user, exchange) -> {
			JSONArray reply = new JSONArray();
			for (JSONObject product : products.values()) {
				if (!groupsOf(product).contains(params.get("courseId")))
					continue;
				JSONObject item = new JSONObject(product.toString());
				item.remove("promoKeys");
				JSONObject promoKeys = product.optJSONObject("promoKeys");
				if (promoKeys != null && params.get("promoKey") != null && promoKeys.has(params.get("promoKey")))
					item.put("amount", promoKeys.getString(params.get("promoKey")));
				item.put("description", product.getJSONArray("description").toString());
				item.put("pgLink", "https://backend.example/mobile/payment/gateway?productId=" + product.getString("id") + "&path=");
				reply.put(item);
			}
			return reply.toString();
		});
		server.route("/mobile/payment/gateway", (params, user, exchange) -> {
			JSONObject product = products.get(params.get("productId"));
			String[] path = ("" + params.get("path")).split("/");
			boolean valid = product != null && path.length == 3 && server.users.containsKey(path[1])
					&& md5(path[1]).equals(path[2]);
			return "<html><body><h3>" + (valid ? product.getString("productName") : "Invalid payment request")
					+ "</h3><p>The payment was not completed.</p><script>Android.paymentFailed('"
					+ (product == null ? "" : product.getString("groupId")) + "');</script></body></html>";
		});
		server.route("/mobile/user/makeUserPaidV3", (params, user, exchange) -> report(params, user, true));
		server.route("/mobile/user/markTransactionFailed", (params, user, exchange) -> report(params, user, false));
	}

	static synchronized boolean hasPaid(CourseServer.User user, String groupId) {
		return paidGroups.containsKey(user.userName) && paidGroups.get(user.userName).contains(groupId);
	}

	/** "1" when the report is accepted: a known product, a new transaction and, when paid, the right hash. */
	private static synchronized String report(Map<String, String> params, CourseServer.User user, boolean paid)
			throws Exception {
		String productId = params.get("productId");
		String transactionId = params.get("transactionId");
		JSONObject product = products.get(productId);
		boolean accepted = user != null && product != null && transactionId != null
				&& !acceptedTransactions.contains(transactionId) && (!paid
						|| md5(user.userName + productId + transactionId + "success" + params.get("orderId")).equals(params.get("hash")));
		reports.add(new JSONObject().put("userName", user == null ? "" : user.userName).put("productId", productId)
				.put("transactionId", transactionId).put("paid", paid).put("accepted", accepted));
		if (!accepted)
			return "0";
		acceptedTransactions.add(transactionId);
		if (paid) {
			paidGroups.computeIfAbsent(user.userName, name -> new HashSet<String>()).addAll(groupsOf(product));
		}
		return "1";
	}

	/** The group a product unlocks and the groups inside it. */
	private static Set<String> groupsOf(JSONObject product) throws Exception {
		Set<String> groups = new HashSet<String>();
		groups.add(product.getString("groupId"));
		for (int i = 0; i < product.getJSONArray("insideGroups").length(); i++)
			groups.add(product.getJSONArray("insideGroups").getString(i));
		return groups;
	}

	private static String md5(String text) throws Exception {
		byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
		return String.format("%032x", new BigInteger(1, digest));
	}
}
