/*
 * Registers store and library handlers on the given CourseServer that answer from its in-memory
 * course map: library and group lookups by groupId, pages of five courses in map order, a
 * case-insensitive substring search over name and description, a category tree built once at
 * registration from each course's store path with ids counting up from 101, and feedback appended
 * to a static list.
 */
package com.zenrono.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The course server's store: the user's library, store pages, categories, search, feedback (subscriptions
 * are UserRoutes').
 * Store categories are the paths in each course's "store" field of courses.json.
 */
public class StoreRoutes {

	static final int PAGE_SIZE = 5;

	/** The feedback received, each {userName, feedback}. */
	public static final List<JSONObject> feedback = new ArrayList<JSONObject>();

	static void add(final CourseServer server) throws Exception {
		final JSONArray categories = categoryTree(server);
		server.route("/mobile/user/getUserLibrary", (params, user, exchange) -> {
			if (user == null)
				return new JSONObject().put("status", "failedUser").toString();
			JSONArray library = new JSONArray();
			for (Integer groupId : user.groups)
				if (server.courses.containsKey("" + groupId))
					library.put(book(server.courses.get("" + groupId)));
			return library.toString();
		});
		server.route("/mobile/store/getStoreCourses", (params, user, exchange) -> {
			List<JSONObject> all = new ArrayList<JSONObject>(server.courses.values());
			int from = Integer.parseInt(params.get("page")) * PAGE_SIZE;
			JSONArray page = new JSONArray();
			for (int i = from; i < all.size() && i < from + PAGE_SIZE; i++)
				page.put(book(all.get(i)));
			return page.toString();
		});
		server.route("/mobile/store/getStoreCategories", (params, user, exchange) -> categories.toString());
		server.route("/mobile/user/getDetailsOfGroups", (params, user, exchange) -> {
			JSONArray books = new JSONArray();
			for (String groupId : params.get("groupIds").split(","))
				if (server.courses.containsKey(groupId.trim()))
					books.put(book(server.courses.get(groupId.trim())));
			return books.toString();
		});
		server.route("/mobile/store/searchCourses", (params, user, exchange) -> {
			String query = params.get("query").trim().toLowerCase();
			JSONArray books = new JSONArray();
			for (JSONObject course : server.courses.values())
				if (query.length() > 0 && (course.getString("name") + " " + course.optString("description"))
						.toLowerCase().contains(query))
					books.put(book(course));
			return books.toString();
		});
		server.route("/mobile/user/sendFeedback", (params, user, exchange) -> {
			String text = params.get("feedback");
			if (text == null || text.trim().length() == 0)
				return CourseServer.failure("Empty feedback").toString();
			feedback.add(new JSONObject().put("userName", user == null ? "" : user.userName).put("feedback", text));
			return new JSONObject().put("status", "success").toString();
		});
	}

	private static JSONObject book(JSONObject course) throws Exception {
		return new JSONObject().put("groupId", Integer.parseInt(course.getString("groupId")))
				.put("name", course.getString("name")).put("description", course.optString("description"));
	}

	/** [{id, name, nextSet: [...]} or {id, name, courseIds: "1,2"}], from the courses' store paths. */
	private static JSONArray categoryTree(CourseServer server) throws Exception {
		Map<String, Object> root = new LinkedHashMap<String, Object>();
		for (JSONObject course : server.courses.values()) {
			JSONArray path = course.optJSONArray("store");
			Map<String, Object> level = root;
			for (int i = 0; path != null && i < path.length(); i++) {
				String name = path.getString(i);
				if (!level.containsKey(name))
					level.put(name, new LinkedHashMap<String, Object>());
				@SuppressWarnings("unchecked")
				Map<String, Object> next = (Map<String, Object>) level.get(name);
				level = next;
			}
			if (path != null)
				level.put("@" + course.getString("groupId"), null);
		}
		return toJson(root, new int[] { 101 });
	}

	@SuppressWarnings("unchecked")
	private static JSONArray toJson(Map<String, Object> level, int[] nextId) throws Exception {
		JSONArray array = new JSONArray();
		for (Map.Entry<String, Object> entry : level.entrySet()) {
			if (entry.getKey().startsWith("@"))
				continue;
			Map<String, Object> children = (Map<String, Object>) entry.getValue();
			JSONObject category = new JSONObject().put("id", "" + nextId[0]++).put("name", entry.getKey());
			StringBuilder courseIds = new StringBuilder();
			for (String key : children.keySet())
				if (key.startsWith("@"))
					courseIds.append(courseIds.length() > 0 ? "," : "").append(key.substring(1));
			if (courseIds.length() > 0)
				category.put("courseIds", courseIds.toString());
			else
				category.put("nextSet", toJson(children, nextId));
			array.put(category);
		}
		return array;
	}
}
