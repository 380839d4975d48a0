// Stand-in for the institute's server (not the real one): staffModule, the staff list and the cancelling of a lecture.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;

/** GET_STAFF_LIST (the other staff users) and UPDATE_TIMETABLE with operationType 3 (cancel one lecture on its date). */
public final class StaffModuleSchedule extends Module {

	public StaffModuleSchedule() {
		super("staffModule");
		op("GET_STAFF_LIST", this::staffList);
		op("UPDATE_TIMETABLE", this::updateTimetable);
	}

	private Answer staffList(Request r) {
		String me = Data.str(r.user(), "userId");
		JsonArray staff = new JsonArray();
		for (JsonElement element : r.data.list("users")) {
			JsonObject user = element.getAsJsonObject();
			if ("1".equals(Data.str(user, "idType")) && !me.equals(Data.str(user, "userId"))) {
				staff.add(obj("staffId", Data.str(user, "userId"), "name", Data.str(user, "personName")));
			}
		}
		return Answer.ok(staff);
	}

	/** operationType 3: ttId, oldPeriodId, oldLectureDate (dd/MM/yyyy) of one of the caller's lectures. */
	private Answer updateTimetable(Request r) {
		if (!"3".equals(r.get("operationType"))) return Answer.error("Only cancelling a lecture is handled here");
		LocalDate date = LeavesModule.parseDate(r.get("oldLectureDate"));
		String me = Data.str(r.user(), "userId");
		if (date == null) return Answer.error("No lecture date");
		for (JsonObject lecture : Timetable.lectures(r.data, date, l -> me.equals(Data.str(l, "staffId")))) {
			if (Data.str(lecture, "ttId").equals(r.get("ttId")) && Data.str(lecture, "periodNo").equals(r.get("oldPeriodId"))) {
				r.data.list("cancelledLectures").add(obj("ttId", lecture.get("ttId"), "date", date.toString(), "periodNo", lecture.get("periodNo")));
				return Answer.ok("Lecture cancelled", json(false));
			}
		}
		return Answer.error("No such lecture on " + r.get("oldLectureDate"));
	}
}
