/*
 * Sends blocking HTTP requests for the controllers and turns replies into JiaYuHttpResponse
 * objects. postHttp URL-encodes fields into a form body and postHttpWithFiles writes a multipart
 * body. Both go through openConnection, which rewrites the host via resolveUrl and sets POST and
 * timeouts, and then through readResponse, which unwraps the status/msg/data envelope. Both POST
 * methods catch every exception, log it, and return an empty response with success false.
 * downloadFile returns null on failure instead.
 */
package com.norberen.jiayu.merchant.network;

import android.os.Environment;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norberen.jiayu.merchant.utils.DebugUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

/**
 * 网络请求工具：表单 POST、带文件的 multipart POST 和文件下载。
 * 系统属性 jiayu.server 设置时，两个商户服务地址的请求改发到该地址。
 */
public class JiaYuHttpClient {

	/**
	 * These are the host prefixes resolveUrl may replace, checked in this order with startsWith.
	 */
	private static final String[] SERVER_HOSTS = { "https://www.merchant-service.example", "https://www.merchant-api.example" };

	/**
	 * The session is sent under this field name in both the form and the multipart encodings.
	 */
	private static final String SESSION_FIELD = "mer_session_id";

	/**
	 * Every file part shares this one name, so the files arrive as repeated values of a single
	 * field.
	 */
	private static final String FILE_FIELD = "file[]";

	/**
	 * Both timeouts are in milliseconds: 15 s to connect and 30 s to read.
	 */
	private static final int CONNECT_TIMEOUT = 15 * 1000;

	private static final int READ_TIMEOUT = 30 * 1000;

	private JiaYuHttpClient() {

	}

	/**
	 * 表单 POST（application/x-www-form-urlencoded, UTF-8），merSessionId 不为 null 时带上 mer_session_id
	 */
	public static JiaYuHttpResponse postHttp(String url, Map<String, String> params, String merSessionId) {
		// The body is built before any connection is opened, so an encoding failure never leaves a
		// connection behind.
		StringBuilder body = new StringBuilder();
		try {
			if (params != null) {
				for (Map.Entry<String, String> entry : params.entrySet()) {
					appendField(body, entry.getKey(), entry.getValue());
				}
			}
			if (merSessionId != null) {
				// The session goes last. For example, params {id=7} with session "abc" give the
				// body id=7&mer_session_id=abc.
				appendField(body, SESSION_FIELD, merSessionId);
			}
			HttpURLConnection connection = openConnection(url);
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = connection.getOutputStream();
			// Writing the body sends the request. readResponse then waits for the status and the
			// reply.
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			return readResponse(connection);
		} catch (Exception e) {
			DebugUtil.e("postHttp " + url + " failed: " + e);
			return new JiaYuHttpResponse();
		}
	}

	/**
	 * multipart/form-data POST：文本字段各为一个 part，每个文件为名为 file[] 的 part
	 */
	public static JiaYuHttpResponse postHttpWithFiles(String url, Map<String, String> params, String sessionId, List<File> files) {
		// The boundary is made unique per request with the current time in milliseconds. It must
		// not occur inside any part's content.
		String boundary = "----JiaYuBoundary" + System.currentTimeMillis();
		HttpURLConnection connection = null;
		try {
			connection = openConnection(url);
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			OutputStream out = connection.getOutputStream();
			if (params != null) {
				for (Map.Entry<String, String> entry : params.entrySet()) {
					// Null values are skipped, matching how the form encoding behaves.
					if (entry.getValue() != null) {
						writeTextPart(out, boundary, entry.getKey(), entry.getValue());
					}
				}
			}
			if (sessionId != null) {
				writeTextPart(out, boundary, SESSION_FIELD, sessionId);
			}
			// files must not be null. An empty list sends only the text parts.
			for (File file : files) {
				writeFilePart(out, boundary, file);
			}
			// The closing delimiter, the boundary followed by "--", ends the multipart body.
			out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
			out.close();
			return readResponse(connection);
		} catch (Exception e) {
			DebugUtil.e("postHttpWithFiles " + url + " failed: " + e);
			if (connection != null) {
				connection.disconnect();
			}
			return new JiaYuHttpResponse();
		}
	}

	/**
	 * 下载文件到 外部存储/relativeDir 下（文件名取自 url），返回本地路径，失败返回 null
	 */
	public static String downloadFile(String url, String relativeDir) {
		File dir = new File(Environment.getExternalStorageDirectory(), relativeDir);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// The local name is everything after the last '/'. For example, a url ending in
		// "/dl/app.apk" saves as app.apk and overwrites any existing file with that name.
		File file = new File(dir, url.substring(url.lastIndexOf('/') + 1));
		HttpURLConnection connection = null;
		try {
			connection = openConnection(url);
			// openConnection always sets POST, so a download has to switch back to GET here.
			connection.setRequestMethod("GET");
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				connection.disconnect();
				return null;
			}
			// try-with-resources closes both streams even if the copy throws.
			try (InputStream in = connection.getInputStream(); FileOutputStream out = new FileOutputStream(file)) {
				byte[] buffer = new byte[8192];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
			}
			connection.disconnect();
			return file.getAbsolutePath();
		} catch (IOException e) {
			DebugUtil.e("downloadFile " + url + " failed: " + e);
			if (connection != null) {
				connection.disconnect();
			}
			// Removes any partial file so a failed download never leaves a truncated file at the
			// returned path.
			file.delete();
			return null;
		}
	}

	/** jiayu.server 设置时替换服务地址 */
	private static String resolveUrl(String url) {
		// When the property is set, a matching host prefix is replaced and the path is kept. For
		// example, a server value S turns host + "/index.php/App/..." into S +
		// "/index.php/App/...". Other urls pass through unchanged.
		String server = System.getProperty("jiayu.server");
		if (server != null) {
			for (String host : SERVER_HOSTS) {
				if (url.startsWith(host)) {
					return server + url.substring(host.length());
				}
			}
		}
		return url;
	}

	private static HttpURLConnection openConnection(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(resolveUrl(url)).openConnection();
		connection.setRequestMethod("POST");
		connection.setConnectTimeout(CONNECT_TIMEOUT);
		connection.setReadTimeout(READ_TIMEOUT);
		// Disables caching so each call reaches the server.
		connection.setUseCaches(false);
		return connection;
	}

	private static void appendField(StringBuilder body, String name, String value) throws IOException {
		if (value == null) {
			return;
		}
		// The '&' is added only between fields, so the body never starts with one.
		if (body.length() > 0) {
			body.append('&');
		}
		// URLEncoder uses form encoding. For example, "a b" becomes "a+b" and non-ASCII text
		// becomes UTF-8 percent escapes.
		body.append(URLEncoder.encode(name, "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
	}

	private static void writeTextPart(OutputStream out, String boundary, String name, String value) throws IOException {
		String part = "--" + boundary + "\r\n"
				+ "Content-Disposition: form-data; name=\"" + name + "\"\r\n"
				+ "Content-Type: text/plain; charset=UTF-8\r\n"
				+ "\r\n"
				+ value + "\r\n";
		out.write(part.getBytes("UTF-8"));
	}

	private static void writeFilePart(OutputStream out, String boundary, File file) throws IOException {
		// The content type is guessed from the file name extension. An unknown extension falls
		// back to application/octet-stream.
		String contentType = URLConnection.guessContentTypeFromName(file.getName());
		if (contentType == null) {
			contentType = "application/octet-stream";
		}
		String header = "--" + boundary + "\r\n"
				+ "Content-Disposition: form-data; name=\"" + FILE_FIELD + "\"; filename=\"" + file.getName() + "\"\r\n"
				+ "Content-Type: " + contentType + "\r\n"
				+ "\r\n";
		out.write(header.getBytes("UTF-8"));
		try (FileInputStream in = new FileInputStream(file)) {
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		}
		// A CRLF must follow the file bytes before the next boundary line.
		out.write("\r\n".getBytes("UTF-8"));
	}

	/** 读取应答并解开 {status, msg, data} 信封 */
	private static JiaYuHttpResponse readResponse(HttpURLConnection connection) throws IOException {
		JiaYuHttpResponse result = new JiaYuHttpResponse();
		// Any status other than 200 gives success false, and the body is not read.
		if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
			connection.disconnect();
			return result;
		}
		InputStream in = connection.getInputStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int len;
		while ((len = in.read(buffer)) != -1) {
			bytes.write(buffer, 0, len);
		}
		in.close();
		connection.disconnect();
		String body = new String(bytes.toByteArray(), "UTF-8");

		// The body must be a JSON object. Anything else throws, and the calling POST method's
		// catch handles it.
		JsonObject json = new JsonParser().parse(body).getAsJsonObject();
		// Only a status equal to 1 counts as success. A missing status, or a status of 0, gives
		// false.
		result.success = json.has("status") && json.get("status").getAsInt() == 1;
		if (json.has("msg") && !json.get("msg").isJsonNull()) {
			result.msg = json.get("msg").getAsString();
		}
		if (json.has("data") && !json.get("data").isJsonNull()) {
			JsonElement data = json.get("data");
			// A primitive becomes its plain string, and an object or array becomes its JSON text.
			// For example, data {"list":[...]} stays as that text for JobsActivity to parse.
			result.response = data.isJsonPrimitive() ? data.getAsString() : data.toString();
		}
		return result;
	}
}
