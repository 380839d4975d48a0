// Stand-in for the institute's server (not the real one): FileDwnldServlet, the files of assignments, study material and solutions.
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
 * GET FileDwnldServlet?requestType=download&contentId=..&filetype=1 (an assignment's file) or
 * filetype=2&fileNo=.. (one file of study material; the first without fileNo), the subject pager's lists
 * sending type= for filetype=, and requestType=assgmntSol&assignmentNo=..&studentId=..
 * (a student's solution). Needs the session cookie.
 */
final class FileDwnldServlet implements HttpHandler {

	private final StandInServer server;

	FileDwnldServlet(StandInServer server) {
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
		String content = null;
		synchronized (r.data) {
			if ("assgmntSol".equals(r.get("requestType"))) {
				for (JsonObject s : ClassSectionModule.solutions(r.data, r.get("assignmentNo", ""))) {
					if (Data.str(s, "studentId").equals(r.get("studentId"))) {
						name = Data.str(s, "fileName");
						content = Data.str(s, "content");
					}
				}
			} else if ("download".equals(r.get("requestType"))) {
				boolean material = "2".equals(r.get("filetype", r.get("type")));
				JsonObject resource = r.data.find(material ? "studyMaterials" : "assignments", "resourceId", r.get("contentId"));
				JsonObject file = resource == null ? null : LearningMgmtModuleClasses.firstFile(resource);
				if (resource != null && material) {
					for (JsonElement f : resource.getAsJsonArray("files")) {
						if (Data.str(f.getAsJsonObject(), "fileNo").equals(r.get("fileNo"))) file = f.getAsJsonObject();
					}
				}
				if (file != null) {
					name = Data.str(file, "fileNm") + "." + Data.str(file, "fileExt");
					content = Data.str(file, "content");
				}
			}
		}
		if (content == null) {
			StandInServer.send(exchange, 404, "text/plain", "File not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		String type = URLConnection.guessContentTypeFromName(name);
		exchange.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + name + "\"");
		StandInServer.send(exchange, 200, type == null ? "application/octet-stream" : type, Base64.getDecoder().decode(content));
	}
}
