package com.zenrono.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the course server: a small HTTP(S) server on 127.0.0.1:80 and :443 that keeps its
 * state in memory, seeded from the data files in stubs/server/data. Requests are form posts; a
 * route is chosen by the URL's path, whatever the host. Started once per test JVM.
 */
public class CourseServer {

	/**
	 * Answers one request with a text, or the bytes of a file; the session's user is null when the
	 * request carries no valid session.
	 */
	interface Route {
		Object answer(Map<String, String> params, User user, HttpExchange exchange) throws Exception;
	}

	public static class User {
		public String userName, password, userId, name;
		public boolean fromAccount;
		public JSONObject profile = new JSONObject();
		public java.util.Set<Integer> groups = new java.util.TreeSet<Integer>();
	}

	private static CourseServer instance;

	public final Map<String, User> users = new LinkedHashMap<String, User>();
	public final Map<String, JSONObject> courses = new LinkedHashMap<String, JSONObject>();
	private final Map<String, String> sessions = new HashMap<String, String>();
	private final Map<String, Route> routes = new HashMap<String, Route>();
	private int nextUserId = 1000;

	public static synchronized CourseServer start() throws Exception {
		if (instance == null) {
			instance = new CourseServer();
			instance.listen();
		}
		return instance;
	}

	private CourseServer() throws Exception {
		JSONArray courseArray = new JSONArray(read("courses.json"));
		for (int i = 0; i < courseArray.length(); i++) {
			JSONObject course = courseArray.getJSONObject(i);
			courses.put(course.getString("groupId"), course);
		}
		UserRoutes.add(this);
		CourseRoutes.add(this);
		StoreRoutes.add(this);
		DiscussRoutes.add(this);
		ProfileRoutes.add(this);
		StarterKitRoutes.add(this);
		PaymentRoutes.add(this);
		NotificationRoutes.add(this);
	}

	static String read(String dataFile) throws IOException {
		return new String(Files.readAllBytes(Paths.get("stubs/server/data", dataFile)), StandardCharsets.UTF_8);
	}

	/** A path ending in "/" also answers the paths one segment below it (e.g. "/a/b/" answers "/a/b/330"). */
	void route(String path, Route route) {
		routes.put(path, route);
	}

	private void listen() throws Exception {
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		http.createContext("/", this::handle);
		http.start();
		KeyStore keyStore = KeyStore.getInstance("JKS");
		try (InputStream in = new FileInputStream("stubs/server/keystore.jks")) {
			keyStore.load(in, "changeit".toCharArray());
		}
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keyStore, "changeit".toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(keyManagers.getKeyManagers(), null, null);
		HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		https.createContext("/", this::handle);
		https.start();
	}

	private void handle(HttpExchange exchange) throws IOException {
		int status = 200;
		Object body;
		try {
			String path = exchange.getRequestURI().getPath();
			Route route = routes.get(path);
			if (route == null)
				route = routes.get(path.substring(0, path.lastIndexOf('/') + 1));
			if (route == null) {
				status = 404;
				body = "";
			} else {
				Map<String, String> params = parseForm(exchange);
				User user;
				synchronized (this) {
					user = users.get(sessions.get(sessionOf(exchange)));
					body = route.answer(params, user, exchange);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
			body = "";
		}
		byte[] bytes = body instanceof byte[] ? (byte[]) body : ((String) body).getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static Map<String, String> parseForm(HttpExchange exchange) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		exchange.getRequestBody().transferTo(bytes);
		String query = exchange.getRequestURI().getRawQuery();
		String form = bytes.toString("UTF-8") + (query == null ? "" : "&" + query);
		for (String pair : form.split("&")) {
			int equals = pair.indexOf('=');
			if (equals > 0)
				params.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"),
						URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
		}
		return params;
	}

	private static String sessionOf(HttpExchange exchange) {
		String cookie = exchange.getRequestHeaders().getFirst("Cookie");
		if (cookie != null) {
			for (String part : cookie.split(";")) {
				if (part.trim().startsWith("session="))
					return part.trim().substring("session=".length());
			}
		}
		return "";
	}

	/** Starts a session for the user, sent back as the reply's cookie. */
	void startSession(User user, HttpExchange exchange) {
		String token = UUID.randomUUID().toString();
		sessions.put(token, user.userName);
		exchange.getResponseHeaders().add("Set-Cookie", "session=" + token + "; Path=/");
	}

	synchronized User addUser(String userName, String password, String name, boolean fromAccount) {
		User user = new User();
		user.userName = userName;
		user.password = password;
		user.name = name;
		user.fromAccount = fromAccount;
		user.userId = "" + nextUserId++;
		users.put(userName, user);
		return user;
	}

	static JSONObject failure(String message) throws Exception {
		return new JSONObject().put("status", "failure").put("message", message);
	}

	static JSONObject success(User user) throws Exception {
		return new JSONObject().put("status", "success").put("userName", user.userName)
				.put("userId", user.userId).put("name", user.name);
	}
}
