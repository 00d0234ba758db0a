package com.zenrono.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The course server's writers: profiles, pictures, leaderboards, a writer's questions and answers
 * (from DiscussRoutes' lists, paged as it pages). A writer's points are the entries of profile's
 * "pointsLog" ({groupId, time, points}); the leaderboards sum those of the last 7 or 30 days.
 * Seeded from writers.json onto the discussion's writers (DiscussRoutes runs first).
 */
class ProfileRoutes {

	private static final long DAY = 24L * 60 * 60 * 1000;
	private static final Map<String, byte[]> pictures = new HashMap<String, byte[]>();

	static void add(final CourseServer server) throws Exception {
		JSONArray writers = new JSONArray(CourseServer.read("writers.json"));
		for (int i = 0; i < writers.length(); i++) {
			JSONObject writer = writers.getJSONObject(i);
			CourseServer.User user = server.users.get(writer.getString("userName"));
			if (user == null)
				user = server.addUser(writer.getString("userName"), writer.getString("password"),
						writer.getString("name"), true);
			user.profile.put("aboutMe", writer.getString("aboutMe")).put("gender", writer.getString("gender"));
			JSONArray points = writer.getJSONArray("points");
			for (int j = 0; j < points.length(); j++) {
				JSONObject entry = points.getJSONObject(j);
				entry.put("time", System.currentTimeMillis() - entry.getInt("daysAgo") * DAY);
			}
			user.profile.put("pointsLog", points);
		}
		server.route("/mobile/questions/getLeaderBoard",
				(params, user, exchange) -> leaderboard(server, params.get("groupId"), 7, "weekPoints"));
		server.route("/mobile/questions/getMonthlyLeaderBoard",
				(params, user, exchange) -> leaderboard(server, params.get("groupId"), 30, "monthPoints"));
		server.route("/mobile/questions/getUserProfile", (params, user, exchange) -> {
			CourseServer.User writer = byId(server, params.get("userId"));
			if (writer == null)
				return CourseServer.failure("No such user").toString();
			return writer(writer, "points", points(writer, null, 0)).put("aboutMe", writer.profile.optString("aboutMe"))
					.put("gender", writer.profile.optString("gender"))
					.put("questionsCount", byUser(DiscussRoutes.questions, writer.userId).size())
					.put("answersCount", byUser(DiscussRoutes.answers, writer.userId).size()).toString();
		});
		server.route("/mobile/questions/getUserQuestions", (params, user, exchange) -> {
			JSONArray reply = new JSONArray();
			for (JSONObject q : DiscussRoutes.page(byUser(DiscussRoutes.questions, params.get("userId")), params))
				reply.put(DiscussRoutes.questionFor(q, user));
			return reply.toString();
		});
		server.route("/mobile/questions/getUserAnswers", (params, user, exchange) -> {
			JSONArray reply = new JSONArray();
			for (JSONObject a : DiscussRoutes.page(byUser(DiscussRoutes.answers, params.get("userId")), params))
				reply.put(new JSONObject().put("answer", DiscussRoutes.answerFor(a, user)).put("question", DiscussRoutes
						.questionFor(DiscussRoutes.find(DiscussRoutes.questions, "questionId", a.getString("questionId")), user)));
			return reply.toString();
		});
		server.route("/mobile/user/updateProfile", (params, user, exchange) -> {
			if (user == null)
				return new JSONObject().put("status", "failedUser").toString();
			user.name = params.get("name");
			user.profile.put("aboutMe", params.get("aboutMe"));
			return CourseServer.success(user).toString();
		});
		server.route("/mobile/user/uploadProfileImage", (params, user, exchange) -> {
			if (user == null)
				return new JSONObject().put("status", "failedUser").toString();
			pictures.put(user.userId, Base64.getMimeDecoder().decode(params.get("image")));
			user.profile.put("profileImg", "images/profile?userId=" + user.userId + "&v=" + System.nanoTime());
			return CourseServer.success(user).put("profileImg", user.profile.getString("profileImg")).toString();
		});
		server.route("/images/profile", (params, user, exchange) -> {
			exchange.getResponseHeaders().add("Content-Type", "image/jpeg");
			return pictures.getOrDefault(params.get("userId"), new byte[0]);
		});
	}

	/** The writer's points in the course (any course when null) over the last days (all time when 0). */
	private static int points(CourseServer.User user, String groupId, int days) throws Exception {
		JSONArray log = user.profile.optJSONArray("pointsLog");
		int sum = 0;
		for (int i = 0; log != null && i < log.length(); i++) {
			JSONObject entry = log.getJSONObject(i);
			if ((groupId == null || groupId.equals(entry.getString("groupId")))
					&& (days == 0 || entry.getLong("time") > System.currentTimeMillis() - days * DAY))
				sum += entry.getInt("points");
		}
		return sum;
	}

	private static String leaderboard(CourseServer server, String groupId, int days, String key) throws Exception {
		List<CourseServer.User> leaders = new ArrayList<CourseServer.User>();
		Map<CourseServer.User, Integer> periodPoints = new HashMap<CourseServer.User, Integer>();
		for (CourseServer.User user : server.users.values()) {
			int points = points(user, groupId, days);
			if (points > 0) {
				leaders.add(user);
				periodPoints.put(user, points);
			}
		}
		leaders.sort((a, b) -> periodPoints.get(b) - periodPoints.get(a));
		JSONArray reply = new JSONArray();
		for (CourseServer.User user : leaders)
			reply.put(writer(user, key, periodPoints.get(user)).put("points", points(user, null, 0)));
		return reply.toString();
	}

	/** A writer as the app's lists show one: name, id, picture, level, and the given points. */
	private static JSONObject writer(CourseServer.User user, String pointsKey, int points) throws Exception {
		int total = points(user, null, 0);
		JSONObject level = total < 100 ? level("Beginner", 120, 144, 156)
				: total < 500 ? level("Scholar", 3, 155, 229) : level("Expert", 255, 143, 0);
		return new JSONObject().put("name", user.name).put("userId", user.userId)
				.put("profileImg", user.profile.optString("profileImg")).put(pointsKey, points).put("level", level);
	}

	private static JSONObject level(String title, int r, int g, int b) throws Exception {
		return new JSONObject().put("title", title).put("r", r).put("g", g).put("b", b);
	}

	/** The discussion's questions or answers that the writer posted. */
	private static List<JSONObject> byUser(List<JSONObject> items, String userId) throws Exception {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject item : items) {
			if (item.getString("userId").equals(userId))
				found.add(item);
		}
		return found;
	}

	private static CourseServer.User byId(CourseServer server, String userId) {
		for (CourseServer.User user : server.users.values()) {
			if (user.userId.equals(userId))
				return user;
		}
		return null;
	}
}
