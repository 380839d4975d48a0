// Stand-in for the institute's server (not the real one): one request to it, its fields, files and session.
package standin;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Form fields (query string, url-encoded or multipart body), uploaded files and the caller's session. */
public final class Request {

	/** A file sent in a multipart body. */
	public static final class Upload {
		public final String field;
		public final String fileName;
		public final byte[] bytes;

		Upload(String field, String fileName, byte[] bytes) {
			this.field = field;
			this.fileName = fileName;
			this.bytes = bytes;
		}
	}

	public final StandInServer server;
	public final Data data;
	public final String path;
	public final String host;
	public final String sessionId;
	private final Map<String, List<String>> params = new LinkedHashMap<>();
	private final Map<String, Upload> files = new LinkedHashMap<>();

	private Request(StandInServer server, String path, String host, String cookieSession) {
		this.server = server;
		this.data = server.data();
		this.path = path;
		this.host = host;
		this.sessionId = cookieSession;
	}

	static Request read(HttpExchange exchange, StandInServer server) throws IOException {
		String host = exchange.getRequestHeaders().getFirst("Host");
		if (host == null || host.isEmpty()) host = "127.0.0.1:" + server.port();
		String cookieSession = null;
		List<String> cookieHeaders = exchange.getRequestHeaders().get("Cookie");
		if (cookieHeaders != null) {
			for (String header : cookieHeaders) {
				for (String cookie : header.split(";")) {
					String[] nameValue = cookie.trim().split("=", 2);
					if (nameValue.length == 2 && nameValue[0].equals(StandInServer.SESSION_COOKIE)) {
						cookieSession = nameValue[1];
					}
				}
			}
		}
		Request request = new Request(server, exchange.getRequestURI().getPath(), host, cookieSession);
		request.addEncoded(exchange.getRequestURI().getRawQuery());
		byte[] body = readAll(exchange.getRequestBody());
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
			request.addMultipart(body, type);
		} else if (body.length > 0) {
			request.addEncoded(new String(body, StandardCharsets.UTF_8));
		}
		return request;
	}

	// ---------------------------------------------------------------- fields

	/** The first value of the field, or null. */
	public String get(String name) {
		List<String> values = params.get(name);
		return values == null || values.isEmpty() ? null : values.get(0);
	}

	public String get(String name, String fallback) {
		String value = get(name);
		return value == null ? fallback : value;
	}

	public List<String> getAll(String name) {
		List<String> values = params.get(name);
		return values == null ? new ArrayList<>() : values;
	}

	public boolean has(String name) {
		return get(name) != null;
	}

	public Map<String, List<String>> fields() {
		return params;
	}

	public Upload file(String field) {
		return files.get(field);
	}

	public Map<String, Upload> files() {
		return files;
	}

	// ---------------------------------------------------------------- session

	/** The session id from the JSESSIONID cookie, else from the sessionId field. */
	public String session() {
		if (sessionId != null && !sessionId.isEmpty()) return sessionId;
		String field = get("sessionId");
		return field == null || field.isEmpty() ? null : field;
	}

	/** The signed-in user of this request's session, or null. */
	public JsonObject user() {
		String userId = server.sessionUser(session());
		return userId == null ? null : data.user(userId);
	}

	/** "http://host:port" as the caller reached this server. */
	public String baseUrl() {
		return "http://" + host;
	}

	// ---------------------------------------------------------------- parsing

	private void add(String name, String value) {
		params.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
	}

	private void addEncoded(String query) {
		if (query == null || query.isEmpty()) return;
		for (String pair : query.split("&")) {
			if (pair.isEmpty()) continue;
			String[] nameValue = pair.split("=", 2);
			add(decode(nameValue[0]), nameValue.length > 1 ? decode(nameValue[1]) : "");
		}
	}

	private static String decode(String text) {
		return URLDecoder.decode(text, StandardCharsets.UTF_8);
	}

	private void addMultipart(byte[] body, String contentType) {
		String boundary = null;
		for (String part : contentType.split(";")) {
			part = part.trim();
			if (part.startsWith("boundary=")) boundary = part.substring(9).replace("\"", "");
		}
		if (boundary == null) return;
		byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int start = indexOf(body, delimiter, 0);
		while (start >= 0) {
			int partStart = start + delimiter.length;
			if (partStart + 1 < body.length && body[partStart] == '-' && body[partStart + 1] == '-') break;
			partStart += 2; // CRLF after the delimiter
			int next = indexOf(body, delimiter, partStart);
			if (next < 0) break;
			int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), partStart);
			if (headerEnd < 0 || headerEnd > next) break;
			String headers = new String(body, partStart, headerEnd - partStart, StandardCharsets.UTF_8);
			int contentEnd = next - 2; // CRLF before the next delimiter
			byte[] content = Arrays.copyOfRange(body, headerEnd + 4, Math.max(headerEnd + 4, contentEnd));
			String name = headerValue(headers, "name");
			String fileName = headerValue(headers, "filename");
			if (name != null) {
				if (fileName != null) {
					files.put(name, new Upload(name, fileName, content));
				} else {
					add(name, new String(content, StandardCharsets.UTF_8));
				}
			}
			start = next;
		}
	}

	private static String headerValue(String headers, String key) {
		for (String line : headers.split("\r\n")) {
			if (!line.toLowerCase().startsWith("content-disposition")) continue;
			for (String item : line.split(";")) {
				String[] nameValue = item.trim().split("=", 2);
				if (nameValue.length == 2 && nameValue[0].equalsIgnoreCase(key)) {
					return nameValue[1].replace("\"", "");
				}
			}
		}
		return null;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) continue outer;
			}
			return i;
		}
		return -1;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
		return out.toByteArray();
	}
}
