/*
 * Replacement for the app's backend (which can't be had here): a small HTTP server on 127.0.0.1 at a free port,
 * answering the paths ApiClient builds (.../ddsmms/page/doctor/x.do and .../ddsmms/page/common/x.do) from data kept
 * in memory. Catalogue data the app only reads comes from data.json beside this file. It runs in the test JVM
 * (tests and the start example); it is not part of the app.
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
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class StubServer {

	/** One request: its text fields and uploaded files, and the session's user (or null). */
	public static class Request {
		public final Map<String, String> params = new HashMap<>();
		public final Map<String, byte[]> files = new HashMap<>();
		public Long userId;
		String newSession;

		public String get(String name) {
			return params.get(name);
		}

		public long getLong(String name, long def) {
			String v = params.get(name);
			return v == null || v.isEmpty() || v.equals("null") ? def : Long.parseLong(v);
		}
	}

	public interface Endpoint {
		Object handle(Request req);
	}

	private final HttpServer server;
	private final Map<String, Endpoint> endpoints = new HashMap<>();
	private final Map<String, Long> sessions = new HashMap<>();
	/** Catalogue data from data.json. */
	public final JSONObject data;

	public StubServer() throws IOException {
		data = JSON.parseObject(new String(Files.readAllBytes(Paths.get("stubs/server/stubserver/data.json")),
				StandardCharsets.UTF_8));
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/ddsmms/", this::serve);
		register();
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

	/** A reply in DtoResult's shape. */
	static JSONObject result(String code, Object result) {
		JSONObject o = new JSONObject();
		o.put("code", code);
		o.put("result", result);
		return o;
	}

	static JSONObject ok(Object result) {
		return result("000000", result);
	}

	/** A reply in Pager's shape: one page of the list. */
	static JSONObject page(List<?> all, Request req) {
		int pageSize = (int) req.getLong("pageSize", 10);
		int pageNow = (int) req.getLong("pageNow", 1);
		int from = Math.min(all.size(), Math.max(0, (pageNow - 1) * pageSize));
		int to = Math.min(all.size(), from + pageSize);
		JSONObject o = ok(new JSONArray(new java.util.ArrayList<Object>(all.subList(from, to))));
		o.put("pageNow", pageNow);
		o.put("pageSize", pageSize);
		o.put("total", all.size());
		return o;
	}

	private void register() {
		endpoints.put("retrieveTenantList.do", req -> ok(data.getJSONArray("tenants")));
	}

	private void serve(HttpExchange ex) throws IOException {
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
		synchronized (this) {
			if (cookie != null)
				for (String c : cookie.split(";")) {
					String[] kv = c.trim().split("=", 2);
					if (kv.length == 2 && kv[0].equals("JSESSIONID"))
						req.userId = sessions.get(kv[1]);
				}
			String path = ex.getRequestURI().getPath();
			Endpoint e = endpoints.get(path.substring(path.lastIndexOf('/') + 1));
			if (e == null) {
				ex.sendResponseHeaders(404, -1);
				ex.close();
				return;
			}
			Object reply = e.handle(req);
			if (req.newSession != null)
				ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + req.newSession + "; Path=/");
			byte[] out = JSON.toJSONString(reply).getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().add("Content-Type", "application/json;charset=UTF-8");
			ex.sendResponseHeaders(200, out.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(out);
			}
		}
	}

	/** Opens a session for the user; its cookie goes out with this reply. */
	void login(Request req, long userId) {
		req.newSession = UUID.randomUUID().toString();
		sessions.put(req.newSession, userId);
		req.userId = userId;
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
		for (String part : text.split("--" + boundary)) {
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
			if (head.contains("filename=\""))
				req.files.put(name, bytes);
			else
				req.params.put(name, new String(bytes, StandardCharsets.UTF_8));
		}
	}
}
