// Stand-in for the institute's server (not the real one): the data it keeps in memory, seeded from seed.json.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Map;

/**
 * The whole state as one JSON tree: "institute", "settings", "campuses", "users", "classes",
 * "periods", "timetable", "alerts", "todos", ... plus the lists that requests add to. Seed strings
 * "@today", "@today+N" and "@today-N" become ISO dates (yyyy-MM-dd) when the seed is loaded.
 * Passwords: "password" (plain) and "passwordSha1" (hex SHA-1, what the app's hashing starts from).
 */
public final class Data {

	private final JsonObject root;

	private Data(JsonObject root) {
		this.root = root;
		resolveDates(root);
		for (JsonElement user : list("users")) {
			JsonObject u = user.getAsJsonObject();
			if (!u.has("passwordSha1") && u.has("password")) {
				u.addProperty("passwordSha1", sha1Hex(str(u, "password")));
			}
		}
	}

	/** Reads the seed and every seed-*.json beside it (one per part of the app): lists are joined, objects merged. */
	public static Data load(Path seed) {
		try {
			JsonObject root = JsonParser.parseString(new String(Files.readAllBytes(seed), StandardCharsets.UTF_8)).getAsJsonObject();
			Path folder = seed.toAbsolutePath().getParent();
			try (java.util.stream.Stream<Path> parts = Files.list(folder)) {
				for (Path part : (Iterable<Path>) parts.filter(p -> p.getFileName().toString().matches("seed-.+\\.json")).sorted()::iterator) {
					JsonObject more = JsonParser.parseString(new String(Files.readAllBytes(part), StandardCharsets.UTF_8)).getAsJsonObject();
					for (Map.Entry<String, JsonElement> entry : more.entrySet()) {
						JsonElement have = root.get(entry.getKey());
						if (have != null && have.isJsonArray() && entry.getValue().isJsonArray()) {
							have.getAsJsonArray().addAll(entry.getValue().getAsJsonArray());
						} else if (have != null && have.isJsonObject() && entry.getValue().isJsonObject()) {
							for (Map.Entry<String, JsonElement> field : entry.getValue().getAsJsonObject().entrySet()) {
								have.getAsJsonObject().add(field.getKey(), field.getValue());
							}
						} else {
							root.add(entry.getKey(), entry.getValue());
						}
					}
				}
			}
			return new Data(root);
		} catch (IOException e) {
			throw new IllegalStateException("Cannot read the stand-in seed " + seed.toAbsolutePath(), e);
		}
	}

	public static Data fromJson(String json) {
		return new Data(JsonParser.parseString(json).getAsJsonObject());
	}

	// ---------------------------------------------------------------- access

	public JsonObject root() {
		return root;
	}

	public JsonObject institute() {
		return object("institute");
	}

	public JsonObject settings() {
		return object("settings");
	}

	/** The named object at the top level, created empty when absent. */
	public JsonObject object(String name) {
		if (!root.has(name) || !root.get(name).isJsonObject()) root.add(name, new JsonObject());
		return root.getAsJsonObject(name);
	}

	/** The named list at the top level, created empty when absent. */
	public JsonArray list(String name) {
		if (!root.has(name) || !root.get(name).isJsonArray()) root.add(name, new JsonArray());
		return root.getAsJsonArray(name);
	}

	/** The first object of the list whose field equals the value (compared as strings), or null. */
	public JsonObject find(String listName, String field, String value) {
		if (value == null) return null;
		for (JsonElement element : list(listName)) {
			JsonObject object = element.getAsJsonObject();
			if (value.equals(str(object, field))) return object;
		}
		return null;
	}

	/** The user whose userId, or login name (userName, case-insensitive), is the given one. */
	public JsonObject user(String idOrLogin) {
		if (idOrLogin == null) return null;
		String wanted = idOrLogin.trim();
		for (JsonElement element : list("users")) {
			JsonObject user = element.getAsJsonObject();
			if (wanted.equals(str(user, "userId")) || wanted.equalsIgnoreCase(str(user, "userName"))) return user;
		}
		return null;
	}

	/** A new number for the named counter (kept in "counters"). */
	public int nextId(String counter) {
		JsonObject counters = object("counters");
		int next = (counters.has(counter) ? counters.get(counter).getAsInt() : 1000) + 1;
		counters.addProperty(counter, next);
		return next;
	}

	public String instId() {
		return str(institute(), "instId");
	}

	// ---------------------------------------------------------------- passwords

	public static boolean passwordMatches(JsonObject user, String plain) {
		return plain != null && sha1Hex(plain).equalsIgnoreCase(str(user, "passwordSha1"));
	}

	public static void setPassword(JsonObject user, String plain) {
		user.addProperty("password", plain);
		user.addProperty("passwordSha1", sha1Hex(plain));
	}

	/** When only the SHA-1 of the new password is known (the app's V2_NEW scheme). */
	public static void setPasswordSha1(JsonObject user, String sha1) {
		user.remove("password");
		user.addProperty("passwordSha1", sha1.toLowerCase());
	}

	/** Hex SHA-1, as LoginUtils.generateSHA1Hash. */
	public static String sha1Hex(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA1").digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) hex.append(String.format("%02x", b));
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** SHA-256 of (hash + salt) in hex, left-padded to 32 characters only, as LoginUtils.generateSaltedHash. */
	public static String saltedHash(String hash, String salt) {
		try {
			MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
			byte[] digest = sha256.digest((hash + salt).getBytes(StandardCharsets.UTF_8));
			String hex = new BigInteger(1, digest).toString(16);
			while (hex.length() < 32) hex = "0" + hex;
			return hex;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	// ---------------------------------------------------------------- JSON helpers

	/** The field as a string ("" when absent or null). */
	public static String str(JsonObject object, String field) {
		if (object == null || !object.has(field) || object.get(field).isJsonNull()) return "";
		JsonElement value = object.get(field);
		return value.isJsonPrimitive() ? value.getAsString() : value.toString();
	}

	public static int intOf(JsonObject object, String field, int fallback) {
		try {
			return Integer.parseInt(str(object, field).trim());
		} catch (NumberFormatException e) {
			return fallback;
		}
	}

	public static boolean bool(JsonObject object, String field) {
		return object != null && object.has(field) && object.get(field).isJsonPrimitive()
				&& (object.get(field).getAsJsonPrimitive().isBoolean() ? object.get(field).getAsBoolean()
						: "true".equalsIgnoreCase(object.get(field).getAsString()) || "1".equals(object.get(field).getAsString()));
	}

	public static JsonElement toJson(Object value) {
		if (value == null) return JsonNull.INSTANCE;
		if (value instanceof JsonElement) return (JsonElement) value;
		if (value instanceof Boolean) return new JsonPrimitive((Boolean) value);
		if (value instanceof Number) return new JsonPrimitive((Number) value);
		return new JsonPrimitive(String.valueOf(value));
	}

	/** Whether the string list/array field holds the value (or the field is absent and absentMeansAll). */
	public static boolean listHas(JsonObject object, String field, String value, boolean absentMeansAll) {
		if (object == null || !object.has(field) || !object.get(field).isJsonArray()) return absentMeansAll;
		for (JsonElement element : object.getAsJsonArray(field)) {
			if (element.isJsonPrimitive() && element.getAsString().equals(value)) return true;
		}
		return false;
	}

	/** Parses an ISO date (yyyy-MM-dd); null when empty or malformed. */
	public static LocalDate date(String iso) {
		return date(iso, DateTimeFormatter.ISO_LOCAL_DATE);
	}

	/** Parses a date the app writes in the given format; null when absent, empty or malformed. */
	public static LocalDate date(String text, DateTimeFormatter format) {
		try {
			return LocalDate.parse(text.trim(), format);
		} catch (Exception e) {
			return null;
		}
	}

	private static void resolveDates(JsonElement element) {
		if (element.isJsonObject()) {
			for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
				JsonElement value = entry.getValue();
				if (isTodayMark(value)) entry.setValue(new JsonPrimitive(todayMark(value.getAsString())));
				else resolveDates(value);
			}
		} else if (element.isJsonArray()) {
			JsonArray array = element.getAsJsonArray();
			for (int i = 0; i < array.size(); i++) {
				if (isTodayMark(array.get(i))) array.set(i, new JsonPrimitive(todayMark(array.get(i).getAsString())));
				else resolveDates(array.get(i));
			}
		}
	}

	private static boolean isTodayMark(JsonElement value) {
		return value.isJsonPrimitive() && value.getAsJsonPrimitive().isString() && value.getAsString().startsWith("@today");
	}

	private static String todayMark(String mark) {
		String offset = mark.substring("@today".length()).trim();
		long days = offset.isEmpty() ? 0 : Long.parseLong(offset.startsWith("+") ? offset.substring(1) : offset);
		return LocalDate.now().plusDays(days).toString();
	}
}
