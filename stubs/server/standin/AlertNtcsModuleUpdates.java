// Stand-in for the institute's server (not the real one): alertNtcsModule, marking notices read and moving them to trash.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/** UPDATE_ALERT_NOTICES (read, status 2) and TRASH_ALERT (status 4), kept per user in the alert's statusByUser. */
public final class AlertNtcsModuleUpdates extends Module {

	public AlertNtcsModuleUpdates() {
		super("alertNtcsModule");
		op("UPDATE_ALERT_NOTICES", r -> setStatus(r, 2, "Notice marked as read"));
		op("TRASH_ALERT", r -> setStatus(r, 4, "Moved to trash"));
	}

	/** Field list: JSON array of the notices as the app got them (alertId ...). */
	private Answer setStatus(Request r, int status, String message) {
		String userId = Data.str(r.user(), "userId");
		int changed = 0;
		for (JsonElement element : JsonParser.parseString(r.get("list", "[]")).getAsJsonArray()) {
			JsonObject alert = r.data.find("alerts", "alertId", Data.str(element.getAsJsonObject(), "alertId"));
			if (alert == null || !AlertNtcsModule.alertsOf(r.data, r.user()).contains(alert)) continue;
			if (!alert.has("statusByUser") || !alert.get("statusByUser").isJsonObject()) alert.add("statusByUser", new JsonObject());
			alert.getAsJsonObject("statusByUser").addProperty(userId, status);
			changed++;
		}
		return changed == 0 ? Answer.error("No notice selected") : Answer.ok(message);
	}
}
