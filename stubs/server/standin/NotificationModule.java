// Stand-in for the institute's server (not the real one): notificationModule.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * notificationModule: the student's content lists: assignmentList and studyMaterialList from the
 * stored "assignments" and "studyMaterials" (the notification centre's rows), the others from
 * "notificationContent" (examList, feesList, placementList, eventList; an entry with sxnId or userIds
 * is only for that section or those students).
 */
public final class NotificationModule extends Module {

	static final String[] LISTS = {"assignmentList", "studyMaterialList", "examList", "feesList", "placementList", "eventList"};

	public NotificationModule() {
		super("notificationModule");
		op("FETCH_NOTIFICATION_DATA", this::fetchNotificationData);
	}

	/** Answers [{pending, completed, total, trash, new}, {assignmentList: [...], ...}]. */
	private Answer fetchNotificationData(Request r) {
		JsonObject user = r.user();
		JsonObject lists = new JsonObject();
		int pending = 0;
		int completed = 0;
		for (String name : LISTS) {
			JsonArray mine = new JsonArray();
			for (JsonObject item : name.equals("assignmentList") ? AlertNtcsModule.resourceRows(r, "assignments")
					: name.equals("studyMaterialList") ? AlertNtcsModule.resourceRows(r, "studyMaterials") : contentOf(r.data, user, name)) {
				mine.add(item);
				if (name.equals("assignmentList")) {
					if (Data.intOf(item, "alreadyUploaded", 0) == 1) completed++;
					else pending++;
				}
			}
			lists.add(name, mine);
		}
		int unread = 0;
		int trash = 0;
		int total = 0;
		for (JsonObject alert : AlertNtcsModule.alertsOf(r.data, user)) {
			int status = AlertNtcsModule.status(alert, user);
			if (status == 4) trash++;
			else total++;
			if (status == 1) unread++;
		}
		return Answer.ok(arr(
				obj("pending", pending, "completed", completed, "total", total, "trash", trash, "new", unread),
				lists));
	}

	/** The entries of the named "notificationContent" list that are for the user (section or userIds). */
	static java.util.List<JsonObject> contentOf(Data data, JsonObject user, String name) {
		java.util.List<JsonObject> mine = new java.util.ArrayList<>();
		JsonObject content = data.object("notificationContent");
		if (!content.has(name) || !content.get(name).isJsonArray()) return mine;
		for (JsonElement element : content.getAsJsonArray(name)) {
			JsonObject item = element.getAsJsonObject();
			if (item.has("sxnId") && !Data.str(item, "sxnId").equals(Data.str(user, "sxnId"))) continue;
			if (item.has("userIds") && !Data.listHas(item, "userIds", Data.str(user, "userId"), false)) continue;
			mine.add(item);
		}
		return mine;
	}
}
