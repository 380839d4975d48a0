// Stand-in for the institute's server (not the real one): alertNtcsModule file circulation and its attachment downloads.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.Base64;

/**
 * alertNtcsModule file circulation. "circulatedFiles": fileRefNum, fileName, fileType, filePurpose,
 * createBy (userId), isClosed, version, rcvGrp (the group holding it now), stages [{stageNo,
 * forwardDate, status, forwardBy, replyTo, remarks, attachments [{attachmentName, content (base64)}]}].
 * "fileTypes" {code: label}; "fileStatuses" [{value, label, closes}]; "fileSearchCriteria" [{value,
 * label}] (1 pending with me, 2 all mine, 3 created by me, 4 closed); "fileReceiverGroups" [{value,
 * label, members [userIds], statuses [status values]}].
 */
public final class FileCirculationModule extends Module {

	public FileCirculationModule() {
		super("alertNtcsModule");
		op("GET_SEARCH_CRITERIA", r -> Answer.ok(flat(r.data.list("fileSearchCriteria"))));
		op("GET_FILE_STATUS", r -> Answer.ok(flat(r.data.list("fileStatuses"))));
		op("GET_FILES", this::getFiles);
		op("FILE_RCV_GRP", this::receiverGroups);
		op("UPDATE_FILE", this::updateFile);
		op("GET_FILE_DETAIL", this::fileDetail);
		op("GET_ATTACHMENT_FOR_STAGE", this::attachments);
	}

	/** [{value, label}, ...] as the flat [value, label, value, label, ...] the screens read. */
	private static JsonArray flat(JsonArray pairs) {
		JsonArray flat = new JsonArray();
		for (JsonElement element : pairs) {
			flat.add(Data.str(element.getAsJsonObject(), "value"));
			flat.add(Data.str(element.getAsJsonObject(), "label"));
		}
		return flat;
	}

	private static boolean member(Data data, String group, String userId) {
		return Data.listHas(data.find("fileReceiverGroups", "value", group), "members", userId, false);
	}

	/** Field searchCriteria; answers {data: [{fileName, fileType, filePurpose, createBy, isClosed, fileRefNum, version}], fileTypeLst}. */
	private Answer getFiles(Request r) {
		String userId = Data.str(r.user(), "userId");
		String criteria = r.get("searchCriteria", "2");
		JsonArray list = new JsonArray();
		for (JsonElement element : r.data.list("circulatedFiles")) {
			JsonObject file = element.getAsJsonObject();
			boolean closed = Data.intOf(file, "isClosed", 0) == 1;
			boolean mine = userId.equals(Data.str(file, "createBy"));
			boolean holding = member(r.data, Data.str(file, "rcvGrp"), userId);
			boolean seen = mine || holding || Data.str(file, "stages").contains("\"" + userId + "\"");
			boolean wanted = "1".equals(criteria) ? holding && !closed : "3".equals(criteria) ? mine
					: "4".equals(criteria) ? seen && closed : seen;
			if (!wanted) continue;
			JsonObject creator = r.data.user(Data.str(file, "createBy"));
			list.add(obj(
					"fileRefNum", Data.str(file, "fileRefNum"),
					"fileName", Data.str(file, "fileName"),
					"fileType", Data.str(file, "fileType"),
					"filePurpose", Data.str(file, "filePurpose"),
					"createBy", creator == null ? Data.str(file, "createBy") : Data.str(creator, "personName"),
					"isClosed", closed ? 1 : 0,
					"version", Data.intOf(file, "version", 1)));
		}
		return Answer.ok(obj("data", list, "fileTypeLst", r.data.object("fileTypes")));
	}

	/** Fields fileType, status: the groups that can receive a file with that status, flat [value, label, ...]. */
	private Answer receiverGroups(Request r) {
		JsonArray groups = new JsonArray();
		for (JsonElement element : r.data.list("fileReceiverGroups")) {
			if (Data.listHas(element.getAsJsonObject(), "statuses", r.get("status", ""), true)) groups.add(element);
		}
		return Answer.ok(flat(groups));
	}

	/** Multipart: fileRefNum, status, rcvGrp, remarks, file{i} with attachmentName{i}. Adds a stage and hands the file on. */
	private Answer updateFile(Request r) {
		JsonObject user = r.user();
		JsonObject file = r.data.find("circulatedFiles", "fileRefNum", r.get("fileRefNum"));
		if (file == null) return Answer.error("No such file");
		if (Data.intOf(file, "isClosed", 0) == 1) return Answer.error("The file is closed");
		JsonObject status = r.data.find("fileStatuses", "value", r.get("status"));
		JsonObject group = r.data.find("fileReceiverGroups", "value", r.get("rcvGrp"));
		if (status == null) return Answer.error("Please Select Status");
		if (group == null || !Data.listHas(group, "statuses", Data.str(status, "value"), true)) return Answer.error("Please Select Receiver Group");
		JsonArray attachments = new JsonArray();
		for (int i = 0; r.file("file" + i) != null; i++) {
			Request.Upload upload = r.file("file" + i);
			attachments.add(obj("attachmentName", r.get("attachmentName" + i, upload.fileName),
					"content", Base64.getEncoder().encodeToString(upload.bytes)));
		}
		if (!file.has("stages")) file.add("stages", new JsonArray());
		JsonArray stages = file.getAsJsonArray("stages");
		stages.add(obj(
				"stageNo", stages.size() + 1,
				"forwardDate", LocalDate.now().format(Timetable.DASHED),
				"status", Data.str(status, "value"),
				"forwardBy", Data.str(user, "personName"),
				"forwardById", Data.str(user, "userId"),
				"replyTo", Data.str(group, "label"),
				"remarks", r.get("remarks", "").trim(),
				"attachments", attachments));
		put(file, "rcvGrp", Data.str(group, "value"));
		put(file, "version", Data.intOf(file, "version", 1) + 1);
		if (Data.bool(status, "closes")) put(file, "isClosed", 1);
		return Answer.ok("File " + Data.str(file, "fileName") + " sent to " + Data.str(group, "label"));
	}

	/** Field fileRefNum; answers {fileName, stages4File: [{forwardDate, status, forwardBy, replyTo, remarks, stageNo, attachmentsAdded}]}. */
	private Answer fileDetail(Request r) {
		JsonObject file = r.data.find("circulatedFiles", "fileRefNum", r.get("fileRefNum"));
		if (file == null) return Answer.error("No such file");
		JsonArray stages = new JsonArray();
		for (JsonElement element : file.has("stages") ? file.getAsJsonArray("stages") : new JsonArray()) {
			JsonObject stage = element.getAsJsonObject();
			stages.add(obj(
					"stageNo", Data.intOf(stage, "stageNo", 0),
					"forwardDate", Data.str(stage, "forwardDate"),
					"status", Data.str(stage, "status"),
					"forwardBy", Data.str(stage, "forwardBy"),
					"replyTo", Data.str(stage, "replyTo"),
					"remarks", Data.str(stage, "remarks"),
					"attachmentsAdded", stage.has("attachments") ? stage.getAsJsonArray("attachments").size() : 0));
		}
		return Answer.ok(obj("fileName", Data.str(file, "fileName"), "stages4File", stages));
	}

	private static JsonArray stageAttachments(Data data, String fileRefNum, String stageNo) {
		JsonObject file = data.find("circulatedFiles", "fileRefNum", fileRefNum);
		if (file == null || !file.has("stages")) return new JsonArray();
		for (JsonElement element : file.getAsJsonArray("stages")) {
			JsonObject stage = element.getAsJsonObject();
			if (Data.str(stage, "stageNo").equals(stageNo) && stage.has("attachments")) return stage.getAsJsonArray("attachments");
		}
		return new JsonArray();
	}

	/** Fields fileRefNum, stageId; answers [{attachmentName}]. */
	private Answer attachments(Request r) {
		JsonArray names = new JsonArray();
		for (JsonElement element : stageAttachments(r.data, r.get("fileRefNum"), r.get("stageId"))) {
			names.add(obj("attachmentName", Data.str(element.getAsJsonObject(), "attachmentName")));
		}
		return Answer.ok(names);
	}

	/** FileDwnldServlet with requestType=fileCirculation, fileRefNum, stageId, fileAttachmentName: the attachment's bytes. */
	static void download(HttpExchange exchange, StandInServer server) throws IOException {
		Request r = Request.read(exchange, server);
		byte[] body = null;
		synchronized (server.data()) {
			if (r.user() != null && "fileCirculation".equals(r.get("requestType"))) {
				for (JsonElement element : stageAttachments(r.data, r.get("fileRefNum"), r.get("stageId"))) {
					JsonObject attachment = element.getAsJsonObject();
					if (Data.str(attachment, "attachmentName").equals(r.get("fileAttachmentName"))) {
						body = Base64.getDecoder().decode(Data.str(attachment, "content"));
					}
				}
			}
		}
		if (body == null) {
			StandInServer.send(exchange, 404, "text/plain", "No such attachment".getBytes(StandardCharsets.UTF_8));
		} else {
			StandInServer.send(exchange, 200, "application/octet-stream", body);
		}
	}
}
