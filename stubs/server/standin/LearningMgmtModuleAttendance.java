// Stand-in for the institute's server (not the real one): learningMgmtModule, the periods a class can be marked for.
package standin;

import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.List;

/** learningMgmtModule/FETCH_PERIODS_BY_DATES: the class's lectures of one date and activity. */
public final class LearningMgmtModuleAttendance extends Module {

	public LearningMgmtModuleAttendance() {
		super("learningMgmtModule");
		op("FETCH_PERIODS_BY_DATES", this::periodsByDate);
	}

	/**
	 * Fields date (d/M/yyyy), programId, subjectId, sectionId, ..., activityType, sectionGroupId.
	 * Answers {"ttId-periodNo": period label} for the lectures of that class and activity on the date.
	 */
	private Answer periodsByDate(Request r) {
		LocalDate date = Data.date(r.get("date"), AttendanceMarkingModule.APP_DATE);
		if (date == null) return Answer.error("Please select a date");
		String subjId = r.get("subjectId", "");
		String sxnId = r.get("sectionId", "");
		String activity = r.get("activityType", "");
		List<JsonObject> lectures = Timetable.lectures(r.data, date, l -> subjId.equals(Data.str(l, "subjId"))
				&& sxnId.equals(Data.str(l, "sxnId"))
				&& (activity.isEmpty() || activity.equals(String.valueOf(Data.intOf(l, "actvityTypeId", 1)))));
		if (lectures.isEmpty()) return Answer.error("No lecture of this class on " + r.get("date"));
		JsonObject slots = new JsonObject();
		for (JsonObject lecture : lectures) {
			slots.addProperty((lecture.has("ttId") ? Data.str(lecture, "ttId") : "0") + "-" + Data.str(lecture, "periodNo"), Data.str(lecture, "periodLabel"));
		}
		return Answer.ok(slots);
	}
}
