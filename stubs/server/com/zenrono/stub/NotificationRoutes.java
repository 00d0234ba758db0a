package com.zenrono.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The course server's notifications and content: the notification list, assets, flash-card data.
 * Notifications with "miniStore" are the store's; the others belong to their "groupId". Each
 * folder of data/flashcards (named by group id) is served zipped as that group's flash-card data.
 */
class NotificationRoutes {

	static void add(final CourseServer server) throws Exception {
		final JSONArray notifications = new JSONArray(CourseServer.read("notifications.json"));
		server.route("/mobile/notification/getNotifications", (params, user, exchange) -> {
			boolean miniStore = Boolean.parseBoolean(params.get("isMiniStore"));
			JSONArray list = new JSONArray();
			for (int i = 0; i < notifications.length(); i++) {
				JSONObject notification = notifications.getJSONObject(i);
				if (miniStore ? notification.optBoolean("miniStore")
						: notification.optString("groupId").equals(params.get("groupId"))) {
					JSONObject row = new JSONObject(notification.toString());
					row.remove("asset");
					list.put(row);
				}
			}
			return list.toString();
		});
		server.route("/mobile/notification/getAsset", (params, user, exchange) -> {
			for (int i = 0; i < notifications.length(); i++) {
				JSONObject notification = notifications.getJSONObject(i);
				if (("" + notification.optInt("assetId", -1)).equals(params.get("assetId")))
					return notification.getString("asset");
			}
			return "";
		});
		for (File group : new File("stubs/server/data/flashcards").listFiles()) {
			final byte[] zip = zip(group);
			server.route("/project/project/getObjectDataForGroupIdAndType/USER_PLACEHOLDER/PASSWORD_PLACEHOLDER/"
					+ group.getName() + "/FlashCard/1", (params, user, exchange) -> zip);
		}
	}

	private static byte[] zip(File folder) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			for (File file : folder.listFiles()) {
				zip.putNextEntry(new ZipEntry(file.getName()));
				zip.write(Files.readAllBytes(file.toPath()));
				zip.closeEntry();
			}
		}
		return bytes.toByteArray();
	}
}
