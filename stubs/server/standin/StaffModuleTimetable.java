// Stand-in for the institute's server (not the real one): staffModule, changing the timetable (cancel, reschedule, transfer, add).
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * GET_STAFF_LIST, GET_COURSES_LIST and UPDATE_TIMETABLE. A change is kept as "cancelledLectures"
 * and "extraLectures" rows (see {@link Timetable}), so FETCH_SCHEDULE shows it.
 */
public final class StaffModuleTimetable extends Module {

	/** Utility.dateToString: "5/3/2026". */
	static final DateTimeFormatter APP_DATE = DateTimeFormatter.ofPattern("d/M/yyyy");

	public StaffModuleTimetable() {
		super("staffModule");
		op("GET_STAFF_LIST", this::staffList);
		op("GET_COURSES_LIST", this::coursesList);
		op("UPDATE_TIMETABLE", this::updateTimetable);
	}

	/** Every staff member but the caller: [{staffId, name, designation, department}]. */
	private Answer staffList(Request r) {
		String me = Data.str(r.user(), "userId");
		JsonArray list = new JsonArray();
		for (JsonElement element : r.data.list("users")) {
			JsonObject user = element.getAsJsonObject();
			if (!"1".equals(Data.str(user, "idType")) || me.equals(Data.str(user, "userId"))) continue;
			list.add(obj("staffId", Data.str(user, "userId"), "name", Data.str(user, "personName"),
					"designation", Data.str(user, "designation"), "department", Data.str(user, "department")));
		}
		return Answer.ok(list);
	}

	/** Field subjId (optional). The periods, working days, rooms and the caller's classes for the planner. */
	private Answer coursesList(Request r) {
		Data data = r.data;
		String me = Data.str(r.user(), "userId");
		JsonArray periods = new JsonArray();
		for (JsonElement element : data.list("periods")) {
			JsonObject p = element.getAsJsonObject();
			String[] from = Data.str(p, "fromTime").split(":");
			String[] to = Data.str(p, "toTime").split(":");
			periods.add(obj("periodNo", Data.intOf(p, "periodNo", 0), "periodLabel", "Period " + Data.str(p, "periodNo"),
					"fromHH", from[0], "fromMM", from[1], "toHH", to[0], "toMM", to[1]));
		}
		JsonObject rooms = new JsonObject();
		for (JsonObject room : rooms(data).values()) rooms.addProperty(Data.str(room, "roomId"), Data.str(room, "roomName"));
		JsonArray ddl = new JsonArray();
		JsonObject session = null;
		for (JsonElement element : data.list("classes")) {
			JsonObject c = element.getAsJsonObject();
			if (!me.equals(Data.str(c, "staffId"))) continue;
			if (session == null || Data.str(c, "subjId").equals(r.get("subjId"))) session = c;
			ddl.add(arr(c.get("progId"), c.get("progMode"), c.get("disciplineId"), c.get("stageId"), c.get("subjId"), c.get("sxnId"), 0,
					c.get("ssnYr"), c.get("ssnGrp"), c.get("ssnNo"), 1, 0, 1, "", "", "", c.get("sxnGrpId"), me, new JsonArray()));
			ddl.add(Data.str(c, "subjectCode") + " : " + Data.str(c, "subjName") + " : " + Data.str(c, "className") + " - " + Data.str(c, "section"));
		}
		StringBuilder working = new StringBuilder();
		String weeklyHoliday = Data.str(data.settings(), "staffWeeklyHoliday");
		for (int day = 1; day <= 7; day++) working.append(day == 1 || weeklyHoliday.contains(String.valueOf(day)) ? '0' : '1');
		JsonObject ssn = session == null ? new JsonObject() : session;
		return Answer.ok(obj("ssnYr", ssn.get("ssnYr"), "ssnGrp", ssn.get("ssnGrp"), "ssnNo", ssn.get("ssnNo"),
				"object", obj("periodDtlsDTOLst", periods, "workingDays", working.toString(), "roomIdNameMap", rooms,
						"teacherSectionDetails", obj("ddl", ddl))));
	}

	/** The rooms of the classes and of the seed's "rooms" list, by roomId. */
	private static Map<String, JsonObject> rooms(Data data) {
		Map<String, JsonObject> rooms = new LinkedHashMap<>();
		for (String list : new String[] { "classes", "rooms" }) {
			for (JsonElement element : data.list(list)) {
				JsonObject o = element.getAsJsonObject();
				if (o.has("roomId")) rooms.putIfAbsent(Data.str(o, "roomId"), obj("roomId", Data.str(o, "roomId"), "roomName", Data.str(o, "roomName")));
			}
		}
		return rooms;
	}

	/**
	 * operationType 1 reschedule, 2 transfer (newStaffId), 3 cancel (periodList), 4 add. Fields ttId,
	 * subjId, sxnId, oldPeriodId, oldLectureDate, newPeriodId, newLectureDate (d/M/yyyy), roomId,
	 * isForceChange. A clash with the staff member's own lecture answers screenObj true unless forced.
	 */
	private Answer updateTimetable(Request r) {
		Data data = r.data;
		String me = Data.str(r.user(), "userId");
		int operation = Data.intOf(obj("o", r.get("operationType")), "o", 0);
		LocalDate oldDate = Data.date(r.get("oldLectureDate"), APP_DATE);
		if (oldDate == null) return Answer.error("Invalid lecture date");
		String ttId = r.get("ttId", "");
		if (operation == 3) {
			String periodList = r.get("periodList", "");
			JsonArray periods = JsonParser.parseString(periodList.isEmpty() ? "[]" : periodList).getAsJsonArray();
			if (periods.size() == 0) periods.add(r.get("oldPeriodId"));
			for (JsonElement period : periods) {
				data.list("cancelledLectures").add(obj("ttId", ttId, "date", oldDate.toString(), "periodNo", period.getAsString()));
			}
			return Answer.okWithoutScreenObj("Lecture cancelled successfully");
		}
		JsonObject cls = null;
		for (JsonElement element : data.list("classes")) {
			JsonObject c = element.getAsJsonObject();
			if (Data.str(c, "subjId").equals(r.get("subjId")) && Data.str(c, "sxnId").equals(r.get("sxnId"))) cls = c;
		}
		LocalDate newDate = r.has("newLectureDate") ? Data.date(r.get("newLectureDate"), APP_DATE) : oldDate;
		String newPeriod = r.get("newPeriodId", r.get("oldPeriodId"));
		if (cls == null || newDate == null || Timetable.period(data, newPeriod) == null) return Answer.error("Invalid lecture details");
		if (newDate.isBefore(LocalDate.now())) return Answer.error("A lecture cannot be moved to a past date");
		String staffId = operation == 2 ? r.get("newStaffId", "") : me;
		if (operation == 2 && data.user(staffId) == null) return Answer.error("Select New Faculty");
		if (!"true".equals(r.get("isForceChange"))) {
			for (JsonObject lecture : Timetable.lectures(data, newDate, l -> staffId.equals(Data.str(l, "staffId")))) {
				boolean same = newPeriod.equals(Data.str(lecture, "periodNo"));
				boolean moved = operation != 4 && ttId.equals(Data.str(lecture, "ttId")) && newDate.equals(oldDate);
				if (same && !moved) {
					return Answer.ok("Clash with " + Data.str(lecture, "subjName") + " (" + Data.str(lecture, "className") + " - "
							+ Data.str(lecture, "section") + ") in period " + newPeriod + " on " + newDate.format(APP_DATE), json(true));
				}
			}
		}
		if (operation != 4) {
			data.list("cancelledLectures").add(obj("ttId", ttId, "date", oldDate.toString(), "periodNo", r.get("oldPeriodId")));
		}
		String roomId = r.get("roomId", Data.str(cls, "roomId"));
		JsonObject room = rooms(data).get(roomId);
		data.list("extraLectures").add(obj("ttId", data.nextId("ttId"), "serialNo", r.get("serialNo", "1"),
				"classId", Data.str(cls, "classId"), "date", newDate.toString(), "periodNo", Data.intOf(obj("p", newPeriod), "p", 0),
				"staffId", staffId, "roomId", roomId, "roomName", room == null ? Data.str(cls, "roomName") : Data.str(room, "roomName"),
				"actvityTypeId", Data.intOf(obj("a", r.get("activityId")), "a", 1),
				"orgPeriodNo", r.get("oldPeriodId"), "orgLecDate", oldDate.format(APP_DATE), "orgStaffId", me));
		switch (operation) {
		case 1:
			return Answer.okWithoutScreenObj("Lecture rescheduled successfully");
		case 2:
			return Answer.okWithoutScreenObj("Lecture transferred successfully");
		default:
			return Answer.okWithoutScreenObj("Lecture added successfully");
		}
	}
}
