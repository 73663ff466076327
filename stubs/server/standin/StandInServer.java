/*
 * Stand-in for the Jiayu merchant backend (the real one can't be had): one process on the JDK's HTTP server
 * that serves the paths of both hosts (www.merchant-service.example and www.merchant-api.example) under
 * /index.php/App/..., with its state in memory, seeded from stubs/server/seed.json. SMS codes are written
 * to its log instead of being sent.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** 商户后台的替身服务器：启动、停止、分发请求、信封、会话检查和日志 */
public class StandInServer {
	static final int NONE = 0, MER_SESSION = 1, FIELD_SESSION = 2;

	/** 一个上传的文件 */
	static class Upload { String filename; byte[] data; }

	/** 拒绝请求：信封 status 0，msg 给用户看 */
	static class Refuse extends RuntimeException {
		Refuse(String msg) { super(msg); }
	}

	/** 一次请求：表单字段、上传的文件、会话对应的商家 */
	static class Req {
		final Map<String, String> params = new HashMap<String, String>();
		final List<Upload> files = new ArrayList<Upload>();
		Store.Merchant me;

		String p(String name) { return params.get(name); }
		String need(String name, String msg) {
			String v = params.get(name);
			if (v == null || v.trim().isEmpty()) throw new Refuse(msg);
			return v.trim();
		}
		int num(String name) {
			try {
				return Integer.parseInt(need(name, "参数错误"));
			} catch (NumberFormatException e) {
				throw new Refuse("参数错误");
			}
		}
	}

	interface Handler { Object handle(Req r); }

	private static class Route {
		final int auth;
		final Handler h;
		Route(int auth, Handler h) { this.auth = auth; this.h = h; }
	}

	static final Gson GSON = new Gson();
	private static final Pattern SMS_LINE = Pattern.compile("SMS to (\\S+): code (\\d{6})");

	private final Map<String, Route> routes = new HashMap<String, Route>();
	private final List<String> log = new ArrayList<String>();
	private HttpServer http;
	private ExecutorService pool;
	Store store;

	public StandInServer() {
		AccountHandlers.register(this);
		DemandOrderHandlers.register(this);
		ServiceHandlers.register(this);
		WalletHandlers.register(this);
	}

	void route(String path, int auth, Handler h) { routes.put(path, new Route(auth, h)); }

	/** 启动服务器，port 为 0 时取一个空闲端口；返回端口。每次启动都重新读取种子数据。 */
	public int start(int port) throws Exception {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		store = new Store(System.getProperty("standin.seed", "stubs/server/seed.json"), "http://127.0.0.1:" + http.getAddress().getPort());
		http.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				try {
					serve(ex);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					ex.close();
				}
			}
		});
		pool = Executors.newCachedThreadPool();
		http.setExecutor(pool);
		http.start();
		log("stand-in merchant backend listening on http://127.0.0.1:" + http.getAddress().getPort());
		return http.getAddress().getPort();
	}

	public void stop() {
		if (http != null) {
			http.stop(0);
			pool.shutdownNow();
			http = null;
		}
	}

	/** 服务器日志中最近一次发给该号码的短信验证码，没有则为 null */
	public String lastSmsCode(String phone) {
		synchronized (log) {
			for (int i = log.size() - 1; i >= 0; i--) {
				Matcher m = SMS_LINE.matcher(log.get(i));
				if (m.find() && m.group(1).equals(phone)) return m.group(2);
			}
		}
		return null;
	}

	void log(String line) {
		synchronized (log) {
			log.add(line);
		}
		System.out.println("[standin] " + line);
	}

	/** 发送短信验证码（写到日志），返回短信会话 id */
	String sendSms(String phone, String purpose) {
		Store.Sms s = new Store.Sms();
		s.phone = phone;
		s.code = store.smsCode();
		s.purpose = purpose;
		String id = store.token();
		store.sms.put(id, s);
		log("SMS to " + phone + ": code " + s.code + " (" + purpose + ", session_id " + id + ")");
		return id;
	}

	/** 检查短信验证码；phone 为 null 时不核对号码 */
	void checkSms(String sessionId, String code, String phone, String purpose) {
		Store.Sms s = sessionId == null ? null : store.sms.get(sessionId);
		if (s == null || !s.purpose.equals(purpose) || (phone != null && !phone.equals(s.phone)))
			throw new Refuse("请先获取验证码");
		if (code == null || !s.code.equals(code.trim())) throw new Refuse("验证码错误");
	}

	private void serve(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		if ("GET".equals(ex.getRequestMethod())) {
			byte[] f = store.files.get(path);
			if (f == null) {
				send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
			} else {
				send(ex, 200, contentType(path), f);
			}
			return;
		}
		String prefix = "/index.php/App/";
		String action = path.startsWith(prefix) ? path.substring(prefix.length()) : "";
		Req r = new Req();
		byte[] body = readAll(ex.getRequestBody());
		String ct = ex.getRequestHeaders().getFirst("Content-Type");
		if (ct != null && ct.toLowerCase().startsWith("multipart/form-data")) {
			parseMultipart(body, ct, r);
		} else {
			parseForm(new String(body, StandardCharsets.UTF_8), r.params);
		}
		JsonObject env = new JsonObject();
		Route route = routes.get(action);
		synchronized (this) {
			try {
				if (route == null) throw new Refuse("接口不存在");
				if (route.auth != NONE) {
					String sid = r.p(route.auth == MER_SESSION ? "mer_session_id" : "session_id");
					String mid = sid == null ? null : store.sessions.get(sid);
					if (mid == null) throw new Refuse("登录已失效，请重新登录");
					r.me = store.merchant(mid);
				}
				Object data = route.h.handle(r);
				env.addProperty("status", 1);
				env.addProperty("msg", "操作成功");
				if (data != null) env.add("data", data instanceof JsonElement ? (JsonElement) data : GSON.toJsonTree(data));
			} catch (Refuse e) {
				env.addProperty("status", 0);
				env.addProperty("msg", e.getMessage());
			} catch (RuntimeException e) {
				e.printStackTrace();
				env.addProperty("status", 0);
				env.addProperty("msg", "参数错误");
			}
		}
		log("POST " + action + " -> " + env.get("status") + " " + env.get("msg").getAsString());
		send(ex, 200, "application/json; charset=utf-8", GSON.toJson(env).getBytes(StandardCharsets.UTF_8));
	}

	private static String contentType(String path) {
		String p = path.toLowerCase();
		if (p.endsWith(".png")) return "image/png";
		if (p.endsWith(".jpg") || p.endsWith(".jpeg")) return "image/jpeg";
		if (p.endsWith(".apk")) return "application/vnd.android.package-archive";
		return "application/octet-stream";
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
		return out.toByteArray();
	}

	private static void parseForm(String body, Map<String, String> params) throws UnsupportedEncodingException {
		for (String pair : body.split("&")) {
			if (pair.isEmpty()) continue;
			int eq = pair.indexOf('=');
			String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
			String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
			params.put(k, v);
		}
	}

	/** multipart/form-data：文本字段进 params，带文件名的部分（任何字段名）进 files */
	private static void parseMultipart(byte[] body, String contentType, Req r) {
		Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
		if (!m.find()) return;
		byte[] delim = ("--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
			start += 2; // CRLF
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (headEnd < 0) break;
			int next = indexOf(body, delim, headEnd + 4);
			if (next < 0) break;
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			int end = next - 2; // CRLF before the delimiter
			byte[] data = new byte[Math.max(0, end - (headEnd + 4))];
			System.arraycopy(body, headEnd + 4, data, 0, data.length);
			String name = headerParam(head, "name");
			String filename = headerParam(head, "filename");
			if (filename != null) {
				Upload u = new Upload();
				u.filename = filename;
				u.data = data;
				r.files.add(u);
			} else if (name != null) {
				r.params.put(name, new String(data, StandardCharsets.UTF_8));
			}
			pos = next;
		}
	}

	private static String headerParam(String head, String key) {
		Matcher m = Pattern.compile("[;\\s]" + key + "=\"([^\"]*)\"").matcher(head);
		return m.find() ? m.group(1) : null;
	}

	private static int indexOf(byte[] hay, byte[] needle, int from) {
		outer:
		for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
			for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
			return i;
		}
		return -1;
	}

	/** 以 JSON 对象拼答案：obj("k1", v1, "k2", v2, ...) */
	static JsonObject obj(Object... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < kv.length; i += 2) {
			Object v = kv[i + 1];
			if (v != null) o.add((String) kv[i], v instanceof JsonElement ? (JsonElement) v : GSON.toJsonTree(v));
		}
		return o;
	}
}
