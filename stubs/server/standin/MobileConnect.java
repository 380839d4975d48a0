// Stand-in for the app vendor's feedback endpoint (not the real one): .../mobile_connect/LicensingServlet.
package standin;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;

/** requestType=feedback with os, appname, email, username, title, description: stored in "feedback", answered {"msgSting"}. */
final class MobileConnect {

	private MobileConnect() {
	}

	static void handle(HttpExchange exchange, StandInServer server) throws IOException {
		Request r = Request.read(exchange, server);
		JsonObject answer = new JsonObject();
		String title = r.get("title", "").trim();
		String description = r.get("description", "").trim();
		synchronized (server.data()) {
			if (!"feedback".equals(r.get("requestType"))) {
				answer.addProperty("msgSting", "Unknown request");
			} else if (title.isEmpty() || description.isEmpty()) {
				answer.addProperty("msgSting", "Enter all Fields");
			} else {
				JsonObject feedback = new JsonObject();
				for (String field : new String[] { "os", "appname", "email", "username" }) feedback.addProperty(field, r.get(field, ""));
				feedback.addProperty("title", title);
				feedback.addProperty("description", description);
				feedback.addProperty("received", LocalDateTime.now().toString());
				server.data().list("feedback").add(feedback);
				answer.addProperty("msgSting", "Thank you for your feedback");
			}
		}
		StandInServer.send(exchange, 200, "application/json;charset=UTF-8", answer.toString().getBytes(StandardCharsets.UTF_8));
	}
}
