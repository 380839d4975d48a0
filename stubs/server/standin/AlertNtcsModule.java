// Stand-in for the institute's server (not the real one): alertNtcsModule, notices and urgent messages.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * alertNtcsModule: alerts and notices ("alerts": alertId, audience staff | student | all or userIds,
 * type, subject, description, uploadDate, filePath, fileNm, fileExtn, content, statusByUser {userId: 1 unread,
 * 2 read, 4 trashed}).
 */
public final class AlertNtcsModule extends Module {

	public AlertNtcsModule() {
		super("alertNtcsModule");
		op("FETCH_ALERT_NOTICES", this::fetchAlertNotices);
		op("FETCH_ALL_ALERTS_NOTICES", this::fetchAllAlertsNotices);
		op("FETCH_URGENT_MESSAGE", this::fetchUrgentMessage);
	}

	/**
	 * The newest urgent message ("urgentMessages": fromUserId, userIds, msg, time, deliveredTo) not yet
	 * answered to the user: {userName (the sender's name), msg, time}; each reaches a user once.
	 */
	private Answer fetchUrgentMessage(Request r) {
		String userId = Data.str(r.user(), "userId");
		JsonObject found = null;
		for (JsonElement element : r.data.list("urgentMessages")) {
			JsonObject m = element.getAsJsonObject();
			if (Data.listHas(m, "userIds", userId, false) && !Data.listHas(m, "deliveredTo", userId, false)) found = m;
		}
		if (found == null) return Answer.error("No urgent message");
		if (!found.has("deliveredTo")) found.add("deliveredTo", new JsonArray());
		found.getAsJsonArray("deliveredTo").add(userId);
		return Answer.ok(obj("userName", Data.str(r.data.user(Data.str(found, "fromUserId")), "personName"),
				"msg", Data.str(found, "msg"), "time", Data.str(found, "time")));
	}

	/** Staff: [{alertId, type, status, subject, description, uploadDate, filePath, fileNm, fileExtn, dueDate}], newest first. */
	private Answer fetchAlertNotices(Request r) {
		JsonObject user = r.user();
		JsonArray result = new JsonArray();
		for (JsonObject alert : alertsOf(r.data, user)) {
			result.add(obj(
					"alertId", alert.get("alertId"),
					"type", Data.intOf(alert, "type", 1),
					"status", status(alert, user),
					"subject", Data.str(alert, "subject"),
					"description", Data.str(alert, "description"),
					"uploadDate", dashed(Data.str(alert, "uploadDate")),
					"filePath", Data.str(alert, "filePath"),
					"fileNm", Data.str(alert, "fileNm"),
					"fileExtn", Data.str(alert, "fileExtn"),
					"dueDate", dashed(Data.str(alert, "dueDate"))));
		}
		return Answer.ok(result);
	}

	/**
	 * Student: [{total, unread, trash}, {obj: [...]}], newest first. The student's notices in the
	 * student's type and status codes: alerts (staff bulletin 3 or 9 -> 9 bulletin, else 8 others)
	 * and the announcements made for the student (8), status 14 (inbox) or 9 (trashed); the stored
	 * "assignments" of the student's classes (type 1: status 5 pending, 4 with a solution in
	 * "assignmentSolutions", 9 trashed) and "studyMaterials" (type 2: 14, or 9 trashed), their
	 * files linked under the CDN as 1/ASSIGNMENT/title/file and 1/STUDY_MATERIAL/title/file.
	 */
	private Answer fetchAllAlertsNotices(Request r) {
		JsonObject user = r.user();
		String userId = Data.str(user, "userId");
		List<JsonObject> found = new ArrayList<>();
		int unread = 0;
		for (JsonObject alert : alertsOf(r.data, user)) {
			int status = status(alert, user);
			if (status == 1) unread++;
			int type = Data.intOf(alert, "type", 1);
			found.add(obj(
					"alertId", alert.get("alertId"),
					"contentId", alert.get("alertId"),
					"title", Data.str(alert, "subject"),
					"description", Data.str(alert, "description"),
					"type", type == 3 || type == 9 ? 9 : 8,
					"status", status == 4 ? 9 : 14,
					"uploadDate", Data.str(alert, "uploadDate"),
					"filePath", Data.str(alert, "filePath"),
					"bultnFileNm", Data.str(alert, "fileNm"),
					"bultnFileExt", Data.str(alert, "fileExtn")));
		}
		for (JsonElement element : r.data.list("announcements")) {
			JsonObject a = element.getAsJsonObject();
			if (!Data.listHas(a, "students", userId, false)) continue;
			String created = Data.str(a, "dateCreated");
			found.add(obj(
					"contentId", a.get("ancmntId"),
					"title", Data.str(a, "title"),
					"description", Data.str(a, "desc"),
					"type", 8,
					"status", 14,
					"uploadDate", created.length() >= 10 ? created.substring(0, 10) : created));
		}
		found.addAll(resourceRows(r, "assignments"));
		found.addAll(resourceRows(r, "studyMaterials"));
		found.sort(Comparator.comparing((JsonObject a) -> Data.str(a, "uploadDate")).reversed());
		JsonArray list = new JsonArray();
		int trash = 0;
		for (JsonObject row : found) {
			if (Data.intOf(row, "status", 14) == 9) trash++;
			put(row, "uploadDate", dashed(Data.str(row, "uploadDate")));
			if (row.has("dueDate")) put(row, "dueDate", dashed(Data.str(row, "dueDate")));
			list.add(row);
		}
		return Answer.ok(arr(obj("total", list.size() - trash, "unread", unread, "trash", trash), obj("obj", list)));
	}

	/** The student's rows of the stored "assignments" or "studyMaterials" (ISO dates), in the codes above. */
	static List<JsonObject> resourceRows(Request r, String list) {
		String userId = Data.str(r.user(), "userId");
		List<JsonObject> found = new ArrayList<>();
		for (JsonObject item : LearningMgmtStudentCourses.resources(r, list, null)) {
			if (list.equals("studyMaterials")) {
				JsonObject row = content(r.data, item, 2, Data.listHas(item, "trashedBy", userId, false) ? 9 : 14);
				JsonArray files = new JsonArray();
				for (JsonElement f : item.getAsJsonArray("files")) {
					files.add(obj("fileName", Data.str(f.getAsJsonObject(), "fileNm"), "fileExtn", Data.str(f.getAsJsonObject(), "fileExt"), "sNo", f.getAsJsonObject().get("fileNo")));
				}
				row.add("fileDtlsDTO", files);
				found.add(row);
				continue;
			}
			boolean trashed = Data.listHas(item, "trashedBy", userId, false);
			boolean submitted = LearningMgmtStudentCourses.solutionOf(r.data, Data.str(item, "resourceId"), userId) != null;
			JsonObject row = content(r.data, item, 1, trashed ? 9 : submitted ? 4 : 5);
			put(row, "dueDate", Data.str(item, "lastDaySubmitDate"));
			put(row, "uploadedFlag", 1);
			put(row, "alreadyUploaded", submitted ? 1 : 0);
			put(row, "filePath", "1/ASSIGNMENT/" + Data.str(item, "resourceTitle"));
			put(row, "fileName", LearningMgmtStudentCourses.fileName(item));
			found.add(row);
		}
		return found;
	}

	private static JsonObject content(Data data, JsonObject item, int type, int status) {
		JsonObject cls = data.find("classes", "classId", Data.str(item, "classId"));
		return obj(
				"contentId", item.get("resourceId"),
				"title", Data.str(item, "resourceTitle"),
				"subject", Data.str(cls, "subjName"),
				"uploadedBy", Data.str(data.user(Data.str(cls, "staffId")), "personName"),
				"isAttchmnt", item.getAsJsonArray("files").size() > 0,
				"description", Data.str(item, "description"),
				"type", type,
				"status", status,
				"uploadDate", Data.str(item, "uploadDate"),
				"resourceTitle", Data.str(item, "resourceTitle"));
	}

	/** The alerts addressed to the user, newest first. */
	static List<JsonObject> alertsOf(Data data, JsonObject user) {
		String userId = Data.str(user, "userId");
		String side = "1".equals(Data.str(user, "idType")) ? "staff" : "student";
		List<JsonObject> result = new ArrayList<>();
		for (JsonElement element : data.list("alerts")) {
			JsonObject alert = element.getAsJsonObject();
			String audience = Data.str(alert, "audience");
			if (Data.listHas(alert, "userIds", userId, false) || audience.equals("all") || audience.equals(side)) {
				result.add(alert);
			}
		}
		result.sort(Comparator.comparing((JsonObject a) -> Data.str(a, "uploadDate")).reversed());
		return result;
	}

	/** The user's status of the alert: 1 unread (default), 2 read, 4 trashed. */
	static int status(JsonObject alert, JsonObject user) {
		JsonObject byUser = alert.has("statusByUser") && alert.get("statusByUser").isJsonObject()
				? alert.getAsJsonObject("statusByUser") : null;
		return byUser == null ? 1 : Data.intOf(byUser, Data.str(user, "userId"), 1);
	}

	private static String dashed(String iso) {
		LocalDate date = Data.date(iso);
		return date == null ? iso : date.format(Timetable.DASHED);
	}
}
