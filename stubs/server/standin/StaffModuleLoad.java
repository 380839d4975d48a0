// Stand-in for the institute's server (not the real one): staffModule, the daily lecture load handed between staff.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.List;

/**
 * The "loadTransfers" of LeavesModule seen by date: the lectures the caller handed to others
 * (FETCH_DAILY_LOAD_DISTRIBUTED) or was handed (FETCH_DAILY_LOAD), and the colleague's answer
 * (PROCESS_DAILY_LOAD). An accepted lecture moves to the colleague's schedule for its date.
 */
public final class StaffModuleLoad extends Module {

	public StaffModuleLoad() {
		super("staffModule");
		op("FETCH_DAILY_LOAD_DISTRIBUTED", r -> dailyLoad(r, "fromStaffId"));
		op("FETCH_DAILY_LOAD", r -> dailyLoad(r, "toStaffId"));
		op("PROCESS_DAILY_LOAD", this::processDailyLoad);
	}

	/** fromDate and toDate (d/M/yyyy); the caller's transfers on the side named by the field. */
	private Answer dailyLoad(Request r, String side) {
		Data data = r.data;
		String me = Data.str(r.user(), "userId");
		LocalDate from = LeavesModule.parseDate(r.get("fromDate"));
		LocalDate to = LeavesModule.parseDate(r.get("toDate"));
		if (from == null || to == null) return Answer.error("Select the From and To dates");
		JsonArray rows = new JsonArray();
		for (JsonObject t : LeavesModule.transfers(data, t -> me.equals(Data.str(t, side)))) {
			LocalDate date = Data.date(Data.str(t, "date"));
			if (date.isBefore(from) || date.isAfter(to)) continue;
			JsonObject cls = data.find("classes", "classId", Data.str(t, "classId"));
			JsonObject period = Timetable.period(data, Data.str(t, "periodNo"));
			int status = Data.intOf(t, "status", 1);
			String shown = date.format(LeavesModule.SHOWN);
			rows.add(obj("ttId", t.get("ttId"), "lecDate", shown, "newDate", shown,
					"subjName", Data.str(cls, "subjName"), "subjID", cls.get("subjId"),
					"sectionId", cls.get("sxnId"), "sectionGroupId", cls.get("sxnGrpId"), "newRoomId", Data.str(cls, "roomName"),
					"periodNo", t.get("periodNo"), "newPeriodNo", t.get("periodNo"), "orgPeriodNo", t.get("periodNo"),
					"orgPeriodList", arr(t.get("periodNo")), "orgLecDate", shown, "newPeriodTime", Data.str(period, "periodLabel"),
					"orgStaffId", Data.str(t, "fromStaffId"), "userId", Data.str(t, "fromStaffId"),
					"userName", Data.str(data.user(Data.str(t, "fromStaffId")), "personName"),
					"newStaffId", Data.str(t, "toStaffId"), "newStaffName", Data.str(data.user(Data.str(t, "toStaffId")), "personName"),
					"opStatus", String.valueOf(status), "opStatusLbl", LeavesModule.LOAD_STATUS[status]));
		}
		return Answer.ok(rows);
	}

	/**
	 * ttId, orgLecDate, orgPeriodNo of a lecture handed to the caller; opStatus 2 accepts, 5 rejects.
	 * An accept when the caller already holds a lecture in that period of the date changes nothing and
	 * answers WARN true, unless isForceChange is true.
	 */
	private Answer processDailyLoad(Request r) {
		Data data = r.data;
		String me = Data.str(r.user(), "userId");
		LocalDate date = LeavesModule.parseDate(r.get("orgLecDate"));
		int status = "2".equals(r.get("opStatus")) ? 2 : "5".equals(r.get("opStatus")) ? 5 : 0;
		if (status != 2 && status != 5) return Answer.error("Unknown answer for the lecture");
		List<JsonObject> found = LeavesModule.transfers(data, t -> me.equals(Data.str(t, "toStaffId"))
				&& Data.str(t, "ttId").equals(r.get("ttId")) && Data.str(t, "periodNo").equals(r.get("orgPeriodNo"))
				&& date != null && date.toString().equals(Data.str(t, "date")));
		if (found.isEmpty()) return Answer.error("No such lecture handed to you");
		JsonObject t = found.get(0);
		if (Data.intOf(t, "status", 0) != 1) return Answer.error("This lecture was already answered");
		if (status == 2 && !"true".equals(r.get("isForceChange")) && !Timetable.lectures(data, date,
				l -> me.equals(Data.str(l, "staffId")) && Data.str(l, "periodNo").equals(Data.str(t, "periodNo"))).isEmpty()) {
			return Answer.ok("You already have a lecture in period " + Data.str(t, "periodNo") + " on " + date.format(LeavesModule.SHOWN), obj("WARN", true));
		}
		t.addProperty("status", status);
		if (status == 2) {
			data.list("cancelledLectures").add(obj("ttId", t.get("ttId"), "date", date.toString(), "periodNo", t.get("periodNo")));
			data.list("extraLectures").add(obj("ttId", data.nextId("ttId"), "serialNo", 1, "date", date.toString(),
					"classId", Data.str(t, "classId"), "periodNo", t.get("periodNo"), "staffId", me));
		}
		return Answer.ok(status == 2 ? "Lecture accepted" : "Lecture rejected", obj("WARN", false));
	}
}
