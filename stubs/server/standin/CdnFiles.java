// Stand-in for the institute's server (not the real one): the CDN (<host>/cdn/fetch/...), the stored files the answers and the app link there.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * GET /cdn/fetch/.../appeals/{documentFile} (an attendance appeal's document), .../ASSIGNMENT/{title}/{file}
 * and .../STUDY_MATERIAL/{title}/{file} (a file of an assignment or study material, by its title and
 * "fileNm.fileExt", as the notification centre builds the links) and .../{filePath}/{fileNm}.{fileExtn} (a bulletin's
 * file, from its stored alert).
 */
final class CdnFiles implements HttpHandler {

	private final StandInServer server;

	CdnFiles(StandInServer server) {
		this.server = server;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String[] parts = exchange.getRequestURI().getPath().split("/");
		String name = parts[parts.length - 1];
		String owner = parts.length > 1 ? parts[parts.length - 2] : "";
		String kind = parts.length > 2 ? parts[parts.length - 3] : "";
		String content = "";
		synchronized (server.data()) {
			if (owner.equals("appeals")) {
				content = Data.str(server.data().find("attendanceAppeals", "documentFile", name), "documentContent");
			} else if (kind.equals("ASSIGNMENT") || kind.equals("STUDY_MATERIAL")) {
				for (JsonElement element : server.data().list(kind.equals("ASSIGNMENT") ? "assignments" : "studyMaterials")) {
					if (!Data.str(element.getAsJsonObject(), "resourceTitle").equals(owner)) continue;
					for (JsonElement f : element.getAsJsonObject().getAsJsonArray("files")) {
						JsonObject file = f.getAsJsonObject();
						if ((Data.str(file, "fileNm") + "." + Data.str(file, "fileExt")).equals(name)) content = Data.str(file, "content");
					}
				}
			} else {
				for (JsonElement element : server.data().list("alerts")) {
					JsonObject alert = element.getAsJsonObject();
					String file = "/" + Data.str(alert, "filePath") + "/" + Data.str(alert, "fileNm") + "." + Data.str(alert, "fileExtn");
					if (!Data.str(alert, "filePath").isEmpty() && exchange.getRequestURI().getPath().endsWith(file)) content = Data.str(alert, "content");
				}
			}
		}
		if (content.isEmpty()) {
			StandInServer.send(exchange, 404, "text/plain", "File not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		String type = URLConnection.guessContentTypeFromName(name);
		StandInServer.send(exchange, 200, type == null ? "application/octet-stream" : type, Base64.getDecoder().decode(content));
	}
}
