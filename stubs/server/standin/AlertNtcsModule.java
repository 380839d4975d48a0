// Stand-in for the institute's server (not the real one): alertNtcsModule.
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
 * type, subject, description, uploadDate, filePath, fileNm, fileExtn, statusByUser {userId: 1 unread,
 * 2 read, 4 trashed}).
 */
public final class AlertNtcsModule extends Module {

	public AlertNtcsModule() {
		super("alertNtcsModule");
		op("FETCH_ALERT_NOTICES", this::fetchAlertNotices);
		op("FETCH_ALL_ALERTS_NOTICES", this::fetchAllAlertsNotices);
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

	/** Student: [{total, unread, trash}, {obj: [{contentId, title, description, type, status, uploadDate, filePath, bultnFileNm, bultnFileExt, ...}]}]. */
	private Answer fetchAllAlertsNotices(Request r) {
		JsonObject user = r.user();
		JsonArray list = new JsonArray();
		int unread = 0;
		int trash = 0;
		for (JsonObject alert : alertsOf(r.data, user)) {
			int status = status(alert, user);
			if (status == 1) unread++;
			if (status == 4) trash++;
			list.add(obj(
					"alertId", alert.get("alertId"),
					"contentId", alert.get("alertId"),
					"title", Data.str(alert, "subject"),
					"description", Data.str(alert, "description"),
					"type", Data.intOf(alert, "type", 1),
					"status", status,
					"uploadDate", dashed(Data.str(alert, "uploadDate")),
					"dueDate", dashed(Data.str(alert, "dueDate")),
					"filePath", Data.str(alert, "filePath"),
					"bultnFileNm", Data.str(alert, "fileNm"),
					"bultnFileExt", Data.str(alert, "fileExtn"),
					"fileName", Data.str(alert, "fileNm"),
					"resourceTitle", Data.str(alert, "subject")));
		}
		return Answer.ok(arr(obj("total", list.size() - trash, "unread", unread, "trash", trash), obj("obj", list)));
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
