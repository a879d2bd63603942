/*
 * Replacement for the app's backend (which can't be had here): a small HTTP server on 127.0.0.1 at a free port,
 * answering the paths ApiClient builds (.../ddsmms/page/doctor/x.do and .../ddsmms/page/common/x.do) from data kept
 * in memory. Catalogue data the app only reads comes from data.json beside this file. It runs in the test JVM
 * (tests and the start example); it is not part of the app.
 *
 * This class holds the HTTP plumbing, the shared helpers and the Java API for tests; the endpoints (and the few web
 * pages the app shows, plain HTML made from the same data) live in one class per area: Accounts, Catalogue (home and
 * catalogue), Records (health records and uploads), Chat, Money (orders, balance, family) and Applies (extra
 * registrations, follow-ups, system messages, feedback).
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

public class StubServer {

	/** One request: its text fields and uploaded files, and the session's user (or null). */
	public static class Request {
		public final Map<String, String> params = new HashMap<>();
		public final Map<String, byte[]> files = new HashMap<>();
		/** The file name each file was sent under. */
		public final Map<String, String> fileNames = new HashMap<>();
		public Long userId;
		String session;
		String newSession;

		/** The field's value; null when absent or sent as the text "null" (how ApiClient posts a null). */
		public String get(String name) {
			String v = params.get(name);
			return v == null || v.equals("null") ? null : v;
		}

		/** The field's value, "" when absent. */
		public String str(String name) {
			String v = get(name);
			return v == null ? "" : v;
		}

		public long getLong(String name, long def) {
			String v = get(name);
			return v == null || v.isEmpty() ? def : (long) Double.parseDouble(v);
		}
	}

	public interface Endpoint {
		Object handle(Request req);
	}

	private final HttpServer server;
	private final Map<String, Endpoint> endpoints = new HashMap<>();
	private final Map<String, Endpoint> pages = new HashMap<>();
	private final Set<String> open = new HashSet<>();
	private final Map<String, Long> sessions = new HashMap<>();
	private final Map<String, Long> ids = new HashMap<>();
	private final Map<String, byte[]> uploads = new HashMap<>();
	/** Catalogue data from data.json (a fresh copy per server; only remaining extra-registration slots change). */
	public final JSONObject data;
	final Accounts accounts;
	final Catalogue catalogue;
	final Records records;
	final Chat chat;
	final Money money;
	final Applies applies;

	public StubServer() throws IOException {
		data = JSON.parseObject(new String(Files.readAllBytes(Paths.get("stubs/server/stubserver/data.json")),
				StandardCharsets.UTF_8));
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/ddsmms/", this::serve);
		accounts = new Accounts(this);
		catalogue = new Catalogue(this);
		records = new Records(this);
		chat = new Chat(this);
		money = new Money(this);
		applies = new Applies(this);
	}

	public StubServer start() {
		server.start();
		return this;
	}

	public void stop() {
		server.stop(0);
	}

	public String base() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/ddsmms/";
	}

	public String domain() {
		return base() + "page/doctor/";
	}

	public String domainCommon() {
		return base() + "page/common/";
	}

	// ---- Java API for tests and the start example: what the app cannot do itself ----

	/** The last verification code made for this mobile (it would have gone out by SMS), or null. */
	public synchronized String code(String mobile) {
		return accounts.code(mobile);
	}

	/** A registered user (tenant: the first in data.json); returns the user id. */
	public synchronized long addUser(String mobile, String password, String name) {
		return accounts.addUser(mobile, password, name, data.getJSONArray("tenants").getJSONObject(0)
				.getString("tenantCode"));
	}

	/** Lets time pass on the server's clock (a verification code is good for 10 minutes). */
	public synchronized void passTime(long ms) {
		accounts.passTime(ms);
	}

	/** Marks a later login of the user on another device, as validateLogin.do then reports. */
	public synchronized void loginElsewhere(long userId) {
		accounts.user(userId).put("imei", "other-device");
	}

	/** The doctor accepts the user's attention request: the doctor becomes one of the user's doctors. */
	public synchronized void acceptAttention(long userId, long doctorId) {
		catalogue.acceptAttention(userId, doctorId);
	}

	/** The doctor handles an extra registration: 1 accepted, 2 refused, 3 expired; message is the doctor's reason. */
	public synchronized void setApplyStatus(long extraregisterId, short status, String message) {
		applies.setStatus(extraregisterId, status, message);
	}

	/** The platform sends a system message (type: its dictionary id, e.g. 7021, 7025, 7026); returns its id. */
	public synchronized long addMessage(long userId, long type, String title, String content, Long courseid) {
		return applies.addMessage(userId, type, title, content, courseid);
	}

	/** The doctor plans a follow-up for the user, sent at sendDate (epoch ms; past = expired); returns its id. */
	public synchronized long addFollowup(long userId, long doctorId, String content, long sendDate) {
		return applies.addFollowup(userId, doctorId, content, sendDate);
	}

	/** The feedback the user sent, as the platform reads it, oldest first. */
	public synchronized List<String> feedback(long userId) {
		return applies.feedback(userId);
	}

	/** The user collects the course on its web page (the course page the app shows, not the app's own code). */
	public synchronized void collectCourse(long userId, long courseId) {
		catalogue.collect(userId, courseId);
	}

	/** The doctor ends the user's consultation (it stays in the user's list, as ended). */
	public synchronized void endConsult(long userId, long doctorId) {
		chat.close(userId, doctorId);
	}

	/** The other side of a chat sends the user a text message, as its own chat screen would; returns its id. */
	public synchronized long sendChat(long senderId, long receiverId, String content) {
		return chat.add(senderId, receiverId, content, (short) 0, null);
	}

	/** The contents of the chat messages between the two users, oldest first (a picture or voice: its file path). */
	public synchronized List<String> chatContents(long userId, long otherId) {
		return chat.contents(userId, otherId);
	}

	/**
	 * The other side of a chat sends the user a file (a picture: type 1, a voice message: type 2) under this file name;
	 * returns its id.
	 */
	public synchronized long sendChatFile(long senderId, long receiverId, byte[] file, String fileName, short type) {
		return chat.add(senderId, receiverId, store(file, fileName), type, null);
	}

	// ---- helpers for the area classes ----

	/** Registers an endpoint; one that needs a session answers "020004" without one. */
	void on(String name, boolean needsSession, Endpoint e) {
		endpoints.put(name, e);
		if (!needsSession)
			open.add(name);
	}

	/** Registers a web page at this path under base() (e.g. "wx/testingdata.jsp"): its HTML, or null for not found. */
	void page(String path, Endpoint e) {
		pages.put(path, e);
	}

	long nextId(String kind) {
		return ids.merge(kind, 1L, Long::sum);
	}

	/**
	 * Keeps an uploaded file, with the extension of the name it was sent under, and returns its path, which the server
	 * serves under base() (e.g. "/upload/3.jpg").
	 */
	String store(byte[] bytes, String fileName) {
		String ext = fileName == null ? "" : fileName.replaceAll("^.*?(\\.\\w+)?$", "$1");
		String path = "/upload/" + nextId("upload") + ext;
		uploads.put(path, bytes);
		return path;
	}

	/** Opens a session for the user; its cookie goes out with this reply. */
	void login(Request req, long userId) {
		req.newSession = UUID.randomUUID().toString();
		sessions.put(req.newSession, userId);
		req.userId = userId;
	}

	/** Closes this request's session, or points it at another user. */
	void setSession(Request req, Long userId) {
		if (userId == null)
			sessions.remove(req.session);
		else
			sessions.put(req.session, userId);
	}

	/** A reply in DtoResult's shape. */
	static JSONObject result(String code, Object result) {
		JSONObject o = new JSONObject();
		o.put("code", code);
		o.put("result", result);
		return o;
	}

	/** A plain HTML page: the title as heading, an image (a path under base(), or null), each line not null. */
	static String html(String title, String image, String... lines) {
		StringBuilder b = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
				.append(esc(title)).append("</title></head><body><h1>").append(esc(title)).append("</h1>");
		if (image != null)
			b.append("<img src=\"/ddsmms").append(esc(image)).append("\">");
		for (String l : lines)
			if (l != null)
				b.append("<p>").append(esc(l)).append("</p>");
		return b.append("</body></html>").toString();
	}

	private static String esc(String v) {
		return v == null ? "" : v.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	static JSONObject ok(Object result) {
		return result("000000", result);
	}

	/** A refusal: a failure code (above 20000) with the message the screen shows. */
	static JSONObject fail(String message) {
		return result("020001", message);
	}

	/** A reply in Pager's shape: page pageNow (counted from 0) of pageSize items. */
	static JSONObject page(List<?> all, Request req) {
		return page(all, req.getLong("pageNow", 0), req.getLong("pageSize", 10));
	}

	static JSONObject page(List<?> all, long pageNow, long pageSize) {
		int from = (int) Math.min(all.size(), Math.max(0, pageNow * pageSize));
		int to = (int) Math.min(all.size(), from + pageSize);
		return ok(new JSONArray(new ArrayList<Object>(all.subList(from, to))));
	}

	/** A time the app sent (Timestamp.toString, yyyy-MM-dd, or epoch ms) as epoch ms; null if none. */
	static Long time(String v) {
		if (v == null || v.isEmpty())
			return null;
		try {
			return v.matches("\\d+") ? Long.parseLong(v) : v.length() > 10 ? Timestamp.valueOf(v).getTime()
					: new SimpleDateFormat("yyyy-MM-dd").parse(v).getTime();
		} catch (Exception e) {
			return null;
		}
	}

	/** The objects of a data.json list (the same objects, so a change to one stays). */
	List<JSONObject> list(String name) {
		List<JSONObject> out = new ArrayList<>();
		for (Object o : data.getJSONArray(name))
			out.add((JSONObject) o);
		return out;
	}

	/** A new object with these fields of from (a DTO's view of a stored object). */
	static JSONObject pick(JSONObject from, String... keys) {
		JSONObject o = new JSONObject();
		for (String k : keys)
			o.put(k, from.get(k));
		return o;
	}

	/** The object of a data.json list whose key field equals id, or null. */
	JSONObject find(String name, String key, long id) {
		for (JSONObject o : list(name))
			if (o.getLongValue(key) == id)
				return o;
		return null;
	}

	private void serve(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath().replaceAll("/+", "/");
		if (path.startsWith("/ddsmms/upload/")) {
			byte[] file;
			synchronized (this) {
				file = uploads.get(path.substring(7));
			}
			// The catalogue's own images (adverts, doctors' portraits) lie beside data.json.
			if (file == null && Files.isRegularFile(Paths.get("stubs/server/stubserver" + path.substring(7))))
				file = Files.readAllBytes(Paths.get("stubs/server/stubserver" + path.substring(7)));
			String type = URLConnection.guessContentTypeFromName(path);
			send(ex, file == null ? 404 : 200, type == null ? "application/octet-stream" : type, file);
			return;
		}
		Request req = new Request();
		String query = ex.getRequestURI().getRawQuery();
		if (query != null)
			parseQuery(query, req.params);
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		byte[] body = readAll(ex.getRequestBody());
		if (type != null && type.startsWith("multipart/form-data"))
			parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), req);
		else if (body.length > 0)
			parseQuery(new String(body, StandardCharsets.UTF_8), req.params);
		String cookie = ex.getRequestHeaders().getFirst("Cookie");
		Object reply;
		Endpoint page = pages.get(path.substring(8));
		synchronized (this) {
			if (cookie != null)
				for (String c : cookie.split(";")) {
					String[] kv = c.trim().split("=", 2);
					if (kv.length == 2 && kv[0].equals("JSESSIONID") && sessions.containsKey(kv[1])) {
						req.session = kv[1];
						req.userId = sessions.get(kv[1]);
					}
				}
			String name = path.substring(path.lastIndexOf('/') + 1);
			Endpoint e = page != null ? page : endpoints.get(name);
			if (e == null) {
				send(ex, 404, null, null);
				return;
			}
			try {
				reply = page == null && req.userId == null && !open.contains(name) ? result("020004", "请先登录")
						: e.handle(req);
			} catch (RuntimeException x) {
				x.printStackTrace();
				send(ex, 500, null, null);
				return;
			}
		}
		if (page != null) {
			send(ex, reply == null ? 404 : 200, "text/html;charset=UTF-8",
					reply == null ? null : ((String) reply).getBytes(StandardCharsets.UTF_8));
			return;
		}
		if (req.newSession != null)
			ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + req.newSession + "; Path=/");
		send(ex, 200, "application/json;charset=UTF-8", JSON.toJSONString(reply).getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		if (type != null)
			ex.getResponseHeaders().add("Content-Type", type);
		ex.sendResponseHeaders(status, body == null ? -1 : body.length);
		try (OutputStream os = ex.getResponseBody()) {
			if (body != null)
				os.write(body);
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;)
			bos.write(buf, 0, n);
		return bos.toByteArray();
	}

	private static void parseQuery(String q, Map<String, String> into) throws IOException {
		for (String pair : q.split("&")) {
			if (pair.isEmpty())
				continue;
			String[] kv = pair.split("=", 2);
			into.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
		}
	}

	/** Splits a multipart/form-data body into text fields and files. */
	private static void parseMultipart(byte[] body, String boundary, Request req) {
		String text = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : text.split(Pattern.quote("--" + boundary))) {
			int headEnd = part.indexOf("\r\n\r\n");
			if (headEnd < 0)
				continue;
			String head = part.substring(0, headEnd);
			String content = part.substring(headEnd + 4, Math.max(headEnd + 4, part.length() - 2));
			int n = head.indexOf("name=\"");
			if (n < 0)
				continue;
			String name = head.substring(n + 6, head.indexOf('"', n + 6));
			byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
			int f = head.indexOf("filename=\"");
			if (f >= 0) {
				req.files.put(name, bytes);
				req.fileNames.put(name, head.substring(f + 10, head.indexOf('"', f + 10)));
			} else
				req.params.put(name, new String(bytes, StandardCharsets.UTF_8));
		}
	}
}
