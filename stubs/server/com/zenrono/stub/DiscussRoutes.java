package com.zenrono.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The course server's discussion: questions, answers, votes, reports, follows, seeded from
 * data/questions.json. A stored question or answer holds its reply fields (ids, appGroupId, groupId,
 * userId, texts, vote counts, modifiedtime in epoch ms) and the server's own: votes {userId: "up" or
 * "down"}, followers and reports (userIds). questionFor/answerFor give the reply a user sees. Lists
 * are newest first, PAGE at a time: older than lastDate with before=1, all newer with before=0.
 * Posting a question or an answer, and a new up-vote for it, earn its writer points in the question's
 * course (entries of the writer's pointsLog, which ProfileRoutes sums).
 */
public class DiscussRoutes {

	public static final List<JSONObject> questions = new CopyOnWriteArrayList<JSONObject>();
	public static final List<JSONObject> answers = new CopyOnWriteArrayList<JSONObject>();
	private static final int PAGE = 10;
	private static CourseServer server;
	private static long lastTime;

	static void add(final CourseServer server) throws Exception {
		DiscussRoutes.server = server;
		JSONObject data = new JSONObject(CourseServer.read("questions.json"));
		List<CourseServer.User> writers = new ArrayList<CourseServer.User>();
		for (int i = 0; i < data.getJSONArray("writers").length(); i++) {
			JSONObject writer = data.getJSONArray("writers").getJSONObject(i);
			writers.add(server.addUser(writer.getString("userName"), Long.toHexString(Double.doubleToLongBits(Math.random())),
					writer.getString("name"), false));
		}
		long now = System.currentTimeMillis();
		JSONArray seed = data.getJSONArray("questions");
		for (int i = 0; i < seed.length(); i++) {
			JSONObject q = seed.getJSONObject(i);
			questions.add(question(writers.get(q.getInt("writer")), data.getString("appGroupId"), q.getString("groupId"),
					q.getString("questionTxt"), now - q.getLong("minutesAgo") * 60000).put("featured", q.optBoolean("featured"))
					.put("upVoteCount", q.optInt("upVoteCount")).put("downVoteCount", q.optInt("downVoteCount")));
		}
		seed = data.getJSONArray("answers");
		for (int i = 0; i < seed.length(); i++) {
			JSONObject a = seed.getJSONObject(i);
			answers.add(answer(writers.get(a.getInt("writer")), questions.get(a.getInt("question")), a.getString("answerTxt"),
					now - a.getLong("minutesAgo") * 60000).put("upVoteCount", a.optInt("upVoteCount"))
					.put("downVoteCount", a.optInt("downVoteCount")));
		}

		server.route("/mobile/questions/getQuestions", (params, user, exchange) -> {
			String groupId = params.get("groupId"), appGroupId = params.get("appGroupId");
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (JSONObject q : questions) {
				if (!q.getString("appGroupId").equals(appGroupId))
					continue;
				if (groupId.equals("-2") ? answersOf(q).isEmpty()
						: groupId.equals("-3") ? q.optBoolean("featured")
								: groupId.equals(appGroupId) || groupId.equals(q.getString("groupId")))
					found.add(q);
			}
			JSONArray reply = new JSONArray();
			for (JSONObject q : page(found, params))
				reply.put(questionFor(q, user));
			return reply.toString();
		});
		server.route("/mobile/questions/postQuestion", (params, user, exchange) -> {
			if (user == null)
				return failedUser();
			JSONObject q = question(user, params.get("appGroupId"), params.get("groupId"), params.get("questionTxt"), now());
			questions.add(q);
			earn(user.userId, q, 2);
			return questionFor(q, user).toString();
		});
		server.route("/mobile/questions/voteQuestion", (params, user, exchange) -> {
			if (user == null)
				return failedUser();
			JSONObject q = find(questions, "questionId", params.get("questionId"));
			if (params.get("vote").equals("up"))
				follow(q, user, true);
			return vote(q, q, user, params.get("vote"));
		});
		server.route("/mobile/questions/reportQuestion", (params, user, exchange) -> {
			if (user == null)
				return failedUser();
			JSONArray reports = find(questions, "questionId", params.get("questionId")).getJSONArray("reports");
			if (!contains(reports, user.userId))
				reports.put(user.userId);
			return success().toString();
		});
		server.route("/mobile/questions/followQuestion", (params, user, exchange) -> {
			if (user == null)
				return failedUser();
			follow(find(questions, "questionId", params.get("questionId")), user, Boolean.parseBoolean(params.get("follow")));
			return success().toString();
		});
		server.route("/mobile/questions/getQuestionAnswerDetails", (params, user, exchange) -> {
			JSONObject q = find(questions, "questionId", params.get("questionId"));
			JSONArray reply = new JSONArray();
			for (JSONObject a : page(answersOf(q), params))
				reply.put(answerFor(a, user));
			return new JSONObject().put("answerArr", reply).put("question", questionFor(q, user)).toString();
		});
		server.route("/mobile/questions/postAnswer", (params, user, exchange) -> {
			if (user == null)
				return failedUser();
			JSONObject q = find(questions, "questionId", params.get("questionId"));
			JSONObject a = answer(user, q, params.get("answerTxt"), now());
			answers.add(a);
			follow(q, user, true);
			earn(user.userId, q, 3);
			return answerFor(a, user).toString();
		});
		server.route("/mobile/questions/voteAnswer", (params, user, exchange) -> {
			if (user == null)
				return failedUser();
			JSONObject a = find(answers, "answerId", params.get("answerId"));
			return vote(a, find(questions, "questionId", a.getString("questionId")), user, params.get("vote"));
		});
		server.route("/mobile/questions/getAnswerDetailForNotification", (params, user, exchange) -> {
			JSONObject a = find(answers, "answerId", params.get("answerId"));
			return new JSONObject().put("answer", answerFor(a, user))
					.put("question", questionFor(find(questions, "questionId", a.getString("questionId")), user)).toString();
		});
	}

	/** The question as the user sees it: writer, counts, the most voted answer, own vote and follow. */
	static JSONObject questionFor(JSONObject q, CourseServer.User user) throws Exception {
		JSONObject reply = view(q, user);
		List<JSONObject> answered = answersOf(q);
		JSONObject best = null;
		for (JSONObject a : answered) {
			if (best == null || a.getInt("upVoteCount") > best.getInt("upVoteCount"))
				best = a;
		}
		return reply.put("askedBy", reply.getString("name")).put("answerCount", answered.size())
				.put("questionCreationDate", q.getString("modifiedtime"))
				.put("impAnswerTxt", best == null ? "" : best.getString("answerTxt"))
				.put("userFollowing", user != null && contains(q.getJSONArray("followers"), user.userId));
	}

	static JSONObject answerFor(JSONObject a, CourseServer.User user) throws Exception {
		return view(a, user);
	}

	private static JSONObject view(JSONObject stored, CourseServer.User user) throws Exception {
		JSONObject reply = new JSONObject(stored.toString());
		reply.remove("votes");
		reply.remove("followers");
		reply.remove("reports");
		for (CourseServer.User writer : server.users.values()) {
			if (writer.userId.equals(stored.getString("userId")))
				reply.put("name", writer.name).put("profileImg", writer.profile.optString("profileImg"));
		}
		String vote = user == null ? "" : stored.getJSONObject("votes").optString(user.userId);
		long minutes = (System.currentTimeMillis() - stored.getLong("modifiedtime")) / 60000;
		return reply.put("upVoted", vote.equals("up")).put("downVoted", vote.equals("down")).put("showTime",
				minutes < 1 ? "just now" : minutes < 60 ? minutes + " min ago" : minutes < 1440 ? minutes / 60 + " hours ago" : minutes / 1440 + " days ago");
	}

	private static JSONObject question(CourseServer.User user, String appGroupId, String groupId, String text, long time)
			throws Exception {
		return new JSONObject().put("questionId", questions.size() + 1).put("appGroupId", appGroupId).put("groupId", groupId)
				.put("userId", user.userId).put("questionTxt", text).put("postedFrom", "mobile").put("featured", false)
				.put("upVoteCount", 0).put("downVoteCount", 0).put("modifiedtime", time).put("votes", new JSONObject())
				.put("followers", new JSONArray().put(user.userId)).put("reports", new JSONArray());
	}

	private static JSONObject answer(CourseServer.User user, JSONObject q, String text, long time) throws Exception {
		return new JSONObject().put("answerId", "" + (answers.size() + 1)).put("questionId", q.getString("questionId"))
				.put("userId", user.userId).put("answerTxt", text).put("upVoteCount", 0).put("downVoteCount", 0)
				.put("modifiedtime", time).put("votes", new JSONObject());
	}

	private static List<JSONObject> answersOf(JSONObject q) throws Exception {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject a : answers) {
			if (a.getString("questionId").equals(q.getString("questionId")))
				found.add(a);
		}
		return found;
	}

	/** Newest first; with a lastDate, the older page (before=1) or everything newer (before=0). */
	static List<JSONObject> page(List<JSONObject> items, Map<String, String> params) {
		items.sort((a, b) -> Long.compare(b.optLong("modifiedtime"), a.optLong("modifiedtime")));
		String lastDate = params.get("lastDate");
		if (lastDate == null || lastDate.isEmpty())
			return items.subList(0, Math.min(PAGE, items.size()));
		long last = Long.parseLong(lastDate);
		boolean older = "1".equals(params.get("before"));
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject item : items) {
			if (older ? item.optLong("modifiedtime") < last && found.size() < PAGE : item.optLong("modifiedtime") > last)
				found.add(item);
		}
		return found;
	}

	/** The user's vote on the question q or one of its answers. */
	private static String vote(JSONObject item, JSONObject q, CourseServer.User user, String vote) throws Exception {
		String before = item.getJSONObject("votes").optString(user.userId);
		if (!before.equals(vote)) {
			if (!before.isEmpty())
				item.put(before + "VoteCount", item.getInt(before + "VoteCount") - 1);
			item.put(vote + "VoteCount", item.getInt(vote + "VoteCount") + 1);
			item.getJSONObject("votes").put(user.userId, vote);
			if (vote.equals("up"))
				earn(item.getString("userId"), q, 1);
		}
		return success().put("upVoteCount", item.getInt("upVoteCount")).put("downVoteCount", item.getInt("downVoteCount"))
				.toString();
	}

	private static void follow(JSONObject q, CourseServer.User user, boolean follow) throws Exception {
		JSONArray followers = q.getJSONArray("followers");
		for (int i = followers.length() - 1; i >= 0; i--) {
			if (followers.getString(i).equals(user.userId))
				followers.remove(i);
		}
		if (follow)
			followers.put(user.userId);
	}

	/** Adds the points to the writer's pointsLog, now, in the question's course. */
	private static void earn(String userId, JSONObject q, int points) throws Exception {
		for (CourseServer.User writer : server.users.values()) {
			if (writer.userId.equals(userId)) {
				if (!writer.profile.has("pointsLog"))
					writer.profile.put("pointsLog", new JSONArray());
				writer.profile.getJSONArray("pointsLog").put(new JSONObject().put("groupId", q.getString("appGroupId"))
						.put("time", System.currentTimeMillis()).put("points", points));
			}
		}
	}

	private static boolean contains(JSONArray ids, String id) throws Exception {
		for (int i = 0; i < ids.length(); i++) {
			if (ids.getString(i).equals(id))
				return true;
		}
		return false;
	}

	static JSONObject find(List<JSONObject> items, String key, String id) {
		for (JSONObject item : items) {
			if (item.optString(key).equals(id))
				return item;
		}
		throw new IllegalArgumentException("no " + key + " " + id);
	}

	private static synchronized long now() {
		lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
		return lastTime;
	}

	private static String failedUser() throws Exception {
		return new JSONObject().put("status", "failedUser").toString();
	}

	private static JSONObject success() throws Exception {
		return new JSONObject().put("status", "success");
	}
}
