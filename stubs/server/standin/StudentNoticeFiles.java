// Stand-in for the institute's server (not the real one): FileDwnldServlet, the attachments of exam and placement announcements.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;

/**
 * GET FileDwnldServlet?requestType=placementData&ancmntNo=..&attchmntNo=.. (an attachment of an
 * "examList" or "placementList" entry of "notificationContent": attachments [{attchmntNo, fileNm,
 * fileExt, text}]). Needs the session cookie.
 */
final class StudentNoticeFiles implements HttpHandler {

	private final StandInServer server;

	StudentNoticeFiles(StandInServer server) {
		this.server = server;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		Request r = Request.read(exchange, server);
		if (r.user() == null) {
			StandInServer.send(exchange, 403, "text/plain", Module.SESSION_EXPIRED.getBytes(StandardCharsets.UTF_8));
			return;
		}
		String name = null;
		String text = null;
		synchronized (r.data) {
			if ("placementData".equals(r.get("requestType"))) {
				for (String list : new String[] {"examList", "placementList"}) {
					for (JsonObject item : NotificationModule.contentOf(r.data, r.user(), list)) {
						if (!Data.str(item, "ancmntNo").equals(r.get("ancmntNo")) || !item.has("attachments")) continue;
						for (JsonElement a : item.getAsJsonArray("attachments")) {
							JsonObject file = a.getAsJsonObject();
							if (Data.str(file, "attchmntNo").equals(r.get("attchmntNo"))) {
								name = Data.str(file, "fileNm") + "." + Data.str(file, "fileExt");
								text = Data.str(file, "text");
							}
						}
					}
				}
			}
		}
		if (text == null) {
			StandInServer.send(exchange, 404, "text/plain", "File not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		String type = URLConnection.guessContentTypeFromName(name);
		exchange.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + name + "\"");
		StandInServer.send(exchange, 200, type == null ? "application/octet-stream" : type, text.getBytes(StandardCharsets.UTF_8));
	}
}
