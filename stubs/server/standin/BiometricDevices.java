// Stand-in for the biometric attendance device server (not the real one): its devices and the punches they recorded.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

/**
 * Served under {@code /biometric/} (the login answer's BIOMETRIC_URL): {@code devices} answers
 * {screenObj: [{deviceId, deviceFName}]} from "biometricDevices"; {@code attendanceRecords?deviceId=&startDateTime=}
 * answers {screenObj: [{userId, punchTime}], responseTime} with the device's punches
 * ("biometricPunches") since that time. A test adds punches with {@link #punch}.
 */
public final class BiometricDevices implements HttpHandler {

	static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	/** The app writes the start as "yyyy-MM-dd H:m:00". */
	static final DateTimeFormatter START = DateTimeFormatter.ofPattern("yyyy-MM-dd H:m:s");

	private final Data data;

	BiometricDevices(Data data) {
		this.data = data;
	}

	/** A finger put on the device now. */
	public static void punch(StandInServer server, String deviceId, String userId) {
		synchronized (server.data()) {
			server.data().list("biometricPunches").add(Module.obj("deviceId", deviceId, "userId", userId,
					"time", LocalDateTime.now().format(TIME)));
		}
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		JsonObject answer;
		synchronized (data) {
			if (path.endsWith("/devices")) {
				answer = Module.obj("errorFlag", false, "screenObj", data.list("biometricDevices"));
			} else if (path.endsWith("/attendanceRecords")) {
				answer = records(exchange.getRequestURI().getRawQuery());
			} else {
				StandInServer.send(exchange, 404, "text/plain", ("No such path: " + path).getBytes(StandardCharsets.UTF_8));
				return;
			}
		}
		StandInServer.send(exchange, 200, "application/json;charset=UTF-8", StandInServer.GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
	}

	private JsonObject records(String query) {
		String deviceId = "";
		String start = "";
		for (String pair : query == null ? new String[0] : query.split("&")) {
			String[] nameValue = pair.split("=", 2);
			String value = nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "";
			if (nameValue[0].equals("deviceId")) deviceId = value;
			if (nameValue[0].equals("startDateTime")) start = value;
		}
		LocalDateTime from;
		try {
			from = LocalDateTime.parse(start.trim(), START);
		} catch (Exception e) {
			return Module.obj("errorFlag", true, "message", "startDateTime must be yyyy-MM-dd H:m:s", "screenObj", new JsonArray());
		}
		JsonArray punches = new JsonArray();
		for (JsonElement element : data.list("biometricPunches")) {
			JsonObject punch = element.getAsJsonObject();
			if (deviceId.equals(Data.str(punch, "deviceId"))
					&& !LocalDateTime.parse(Data.str(punch, "time"), TIME).isBefore(from)) {
				punches.add(Module.obj("userId", Data.str(punch, "userId"), "punchTime", Data.str(punch, "time")));
			}
		}
		return Module.obj("errorFlag", false, "screenObj", punches, "responseTime", LocalDateTime.now().format(TIME));
	}
}
