package com.zenrono.stub;

import org.json.JSONObject;

/**
 * The course server's users: device registration, sign-in and sign-up, the user's meta.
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
	}
}
