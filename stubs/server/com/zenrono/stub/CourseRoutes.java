package com.zenrono.stub;

import org.json.JSONObject;

/**
 * The course server's courses: a course's structure.
 */
class CourseRoutes {

	static void add(final CourseServer server) {
		server.route("/mobile/groupData/getCourseStructure", (params, user, exchange) -> {
			JSONObject course = server.courses.get(params.get("groupId"));
			if (course == null)
				return CourseServer.failure("No such course").toString();
			return new JSONObject().put("name", course.getString("name"))
					.put("categories", course.getJSONArray("categories")).toString();
		});
	}
}
