/*
 * Registers account handlers on the given CourseServer that look users up in its users map: device
 * and Facebook accounts are created on first use under prefixed user names, with random passwords
 * returned in the reply; sign-in compares passwords as plain strings; subscription changes need
 * username and password in the parameters; and the first-time categories are read from
 * firstCategories.json and filled with the groupIds of courses whose first two store entries
 * match.
 */
package com.zenrono.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;
import java.util.UUID;

/**
 * The course server's users: device registration, sign-in and sign-up (email and Facebook), password
 * reset, subscriptions, the user's meta and the first-time categories (data/firstCategories.json).
 */
class UserRoutes {

	static void add(final CourseServer server) {
		server.route("/mobile/user/registerDevice", (params, user, exchange) -> {
			String userName = "device-" + params.get("deviceId");
			CourseServer.User device = server.users.get(userName);
			if (device == null)
				device = server.addUser(userName, Long.toHexString(Double.doubleToLongBits(Math.random())), "", false);
			device.groups.add(Integer.parseInt(params.get("groupId")));
			server.startSession(device, exchange);
			return CourseServer.success(device).put("password", device.password).toString();
		});
		server.route("/mobile/user/getUserCompleteMeta", (params, user, exchange) -> {
			if (user == null)
				return new JSONObject().put("status", "failedUser").toString();
			return new JSONObject(user.profile.toString()).put("userId", user.userId).put("name", user.name)
					.put("userName", user.userName).toString();
		});
		server.route("/mobile/user/checkUserNameExist", (params, user, exchange) -> {
			return server.users.containsKey(params.get("username")) ? "1" : "0";
		});
		server.route("/mobile/user/login", (params, user, exchange) -> {
			CourseServer.User account = server.users.get(params.get("username"));
			if (account == null)
				return CourseServer.failure("No account found for this email-id. Please sign up.").toString();
			if (!account.password.equals(params.get("password")))
				return CourseServer.failure("Incorrect password. Please try again.").toString();
			server.startSession(account, exchange);
			return CourseServer.success(account).toString();
		});
		server.route("/mobile/user/signup", (params, user, exchange) -> {
			if (server.users.containsKey(params.get("username")))
				return CourseServer.failure("This email-id is already registered. Please sign in.").toString();
			CourseServer.User account = server.addUser(params.get("username"), params.get("password"),
					params.get("name"), true);
			account.profile.put("phone", params.get("phone"));
			server.startSession(account, exchange);
			return CourseServer.success(account).toString();
		});
		server.route("/mobile/user/facebookLogin", (params, user, exchange) -> {
			String token = params.get("accessToken");
			if (token == null || token.length() == 0)
				return CourseServer.failure("Facebook sign-in failed. Please try again.").toString();
			CourseServer.User account = server.users.get("facebook-" + token);
			if (account == null)
				account = server.addUser("facebook-" + token, UUID.randomUUID().toString(), "Facebook User", true);
			server.startSession(account, exchange);
			return CourseServer.success(account).put("password", account.password).toString();
		});
		server.route("/mobile/user/forgotPassword", (params, user, exchange) -> {
			CourseServer.User account = server.users.get(params.get("username"));
			if (account == null)
				return CourseServer.failure("No account found for this email-id.").toString();
			account.profile.put("passwordReset", true);
			return CourseServer.success(account).toString();
		});
		server.route("/mobile/user/subscribeUser", (params, user, exchange) -> subscribe(server, params, true));
		server.route("/mobile/user/unsubscribeUser", (params, user, exchange) -> subscribe(server, params, false));
		server.route("/mobile/store/getUserFirstCategoryShow/", (params, user, exchange) -> {
			String path = exchange.getRequestURI().getPath();
			Integer.parseInt(path.substring(path.lastIndexOf('/') + 1));
			JSONArray categories = new JSONArray(CourseServer.read("firstCategories.json"));
			for (int i = 0; i < categories.length(); i++) {
				JSONArray subCategories = categories.getJSONObject(i).getJSONArray("nextSet");
				for (int j = 0; j < subCategories.length(); j++) {
					StringBuilder courseIds = new StringBuilder();
					for (JSONObject course : server.courses.values()) {
						JSONArray store = course.getJSONArray("store");
						if (store.length() > 1 && store.getString(0).equals(categories.getJSONObject(i).getString("name"))
								&& store.getString(1).equals(subCategories.getJSONObject(j).getString("name")))
							courseIds.append(courseIds.length() > 0 ? "," : "").append(course.getString("groupId"));
					}
					subCategories.getJSONObject(j).put("courseIds", courseIds.toString());
				}
			}
			return categories.toString();
		});
	}

	/** Subscribes (or unsubscribes) the user named by username and password to a known course group. */
	private static String subscribe(CourseServer server, Map<String, String> params, boolean subscribe)
			throws Exception {
		CourseServer.User account = server.users.get(params.get("username"));
		if (account == null || !account.password.equals(params.get("password")))
			return CourseServer.failure("Please sign in again.").toString();
		if (!server.courses.containsKey(params.get("groupId")))
			return CourseServer.failure("No such course.").toString();
		Integer groupId = Integer.valueOf(params.get("groupId"));
		if (subscribe)
			account.groups.add(groupId);
		else
			account.groups.remove(groupId);
		return CourseServer.success(account).toString();
	}
}
