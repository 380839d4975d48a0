// Stand-in for the institute's server (not the real one): studentTimeTableModule.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;

/** studentTimeTableModule: the signed-in student's week, from the timetable of the student's section. */
public final class StudentTimeTableModule extends Module {

	public StudentTimeTableModule() {
		super("studentTimeTableModule");
		op("FETCH_WEEKLY_TIMETABLE", this::fetchWeeklyTimetable);
	}

	/**
	 * Sunday to Saturday of the current week: {sxnTTMap: {"dd/MM/yyyy": {"<periodNo>": [{subjName,
	 * subjId, fromTime, toTime, subjectCode, staffName, roomName, isTeacherOnLeave, lecturePlanOfPeriod}],
	 * "99": {isHolidayOnDay}}}}.
	 */
	private Answer fetchWeeklyTimetable(Request r) {
		Data data = r.data;
		JsonObject student = r.user();
		LocalDate start = Timetable.weekStart(LocalDate.now());
		JsonObject map = new JsonObject();
		for (int i = 0; i < 7; i++) {
			LocalDate date = start.plusDays(i);
			JsonObject day = new JsonObject();
			for (JsonObject l : Timetable.lectures(data, date, lecture -> sameSection(lecture, student))) {
				String staffId = Data.str(l, "staffId");
				JsonObject staff = data.user(staffId);
				String key = Data.str(l, "periodNo");
				if (!day.has(key)) day.add(key, new JsonArray());
				day.getAsJsonArray(key).add(obj(
						"periodNo", Data.intOf(l, "periodNo", 0),
						"subjName", Data.str(l, "subjName"),
						"subjId", Data.str(l, "subjId"),
						"subjectCode", Data.str(l, "subjectCode"),
						"fromTime", Data.str(l, "fromTime"),
						"toTime", Data.str(l, "toTime"),
						"staffName", Data.str(staff, "personName"),
						"roomName", Data.str(l, "roomName"),
						"isTeacherOnLeave", Timetable.staffOnLeave(data, staffId, date),
						"lecturePlanOfPeriod", obj("topicLinked", Data.str(l, "topicLinked"))));
			}
			day.add("99", obj("isHolidayOnDay", Timetable.holiday(data, date) != null));
			map.add(date.format(Timetable.SLASHED), day);
		}
		return Answer.ok(obj("sxnTTMap", map));
	}

	private static boolean sameSection(JsonObject lecture, JsonObject student) {
		for (String field : new String[] {"progId", "disciplineId", "stageId", "sxnId"}) {
			if (!Data.str(lecture, field).equals(Data.str(student, field))) return false;
		}
		return true;
	}
}
