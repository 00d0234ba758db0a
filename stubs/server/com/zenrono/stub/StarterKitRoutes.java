package com.zenrono.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The course server's starter kit: a group's quiz questions (a daily number of free plays unless the
 * user paid for the group), teacher tests and their submissions.
 */
public class StarterKitRoutes {

	/** Seed data: freePlaysPerDay, the questions of each group, the teacher tests. */
	public static JSONObject data;
	/** Submitted teacher tests: userName, testId, answered, score. */
	public static final List<JSONObject> submissions = new CopyOnWriteArrayList<JSONObject>();
	private static final Map<String, Integer> plays = new HashMap<String, Integer>();

	static void add(final CourseServer server) throws Exception {
		data = new JSONObject(CourseServer.read("starterkit.json"));
		server.route("/mobile/starterKit/getQuestions", (params, user, exchange) -> {
			if (user == null)
				return new JSONObject().put("status", "failedUser").toString();
			if (params.get("testId") != null) {
				JSONObject test = data.getJSONObject("tests").optJSONObject(params.get("testId"));
				return test == null ? "[]" : test.getJSONArray("questions").toString();
			}
			String groupId = params.get("groupId");
			JSONArray questions = data.getJSONObject("groups").optJSONArray(groupId);
			if (questions == null)
				return "[]";
			String playKey = user.userName + "/" + groupId + "/" + LocalDate.now();
			int played = plays.getOrDefault(playKey, 0);
			if (played >= data.getInt("freePlaysPerDay") && !PaymentRoutes.hasPaid(user, groupId))
				return new JSONObject().put("status", "limitExceeded").toString();
			plays.put(playKey, played + 1);
			return questions.toString();
		});
		server.route("/mobile/starterKit/submitTeacherTest", (params, user, exchange) -> {
			if (user == null)
				return new JSONObject().put("status", "failedUser").toString();
			JSONObject test = data.getJSONObject("tests").optJSONObject("" + params.get("testId"));
			if (test == null)
				return CourseServer.failure("No such test").toString();
			Map<Integer, Integer> rightAnswers = new HashMap<Integer, Integer>();
			for (int i = 0; i < test.getJSONArray("questions").length(); i++) {
				JSONObject question = test.getJSONArray("questions").getJSONObject(i);
				rightAnswers.put(question.getInt("questionId"), question.getInt("answer"));
			}
			JSONArray answers = new JSONArray(params.get("answers"));
			int score = 0;
			for (int i = 0; i < answers.length(); i++) {
				JSONObject answer = answers.getJSONObject(i);
				if (rightAnswers.containsKey(answer.getInt("questionId"))
						&& rightAnswers.get(answer.getInt("questionId")) == answer.getInt("answer"))
					score++;
			}
			submissions.add(new JSONObject().put("userName", user.userName).put("testId", params.get("testId"))
					.put("answered", answers.length()).put("score", score));
			return new JSONObject().put("status", "success").put("score", score).toString();
		});
	}
}
