// Stand-in for the institute's server (not the real one): attendanceModule, marking a class's attendance and its calendar.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/**
 * attendanceModule: section groups, the students of a period with what was marked for them, saving
 * and deleting it, and the month calendar of a class. Marked periods are "attendance" records
 * (one per period), which the staff home page also reads (Timetable.attendanceMarked).
 */
public final class AttendanceMarkingModule extends Module {

	/** The app's Utility.dateToString form: d/M/yyyy. */
	static final DateTimeFormatter APP_DATE = DateTimeFormatter.ofPattern("d/M/yyyy");

	public AttendanceMarkingModule() {
		super("attendanceModule");
		op("FETCH_SXN_GRP_LIST", this::fetchSectionGroups);
		op("FETCH_ATTENDANCE_NEW", this::fetchAttendance);
		op("UPDATE_ATTENDANCE_NEW", this::updateAttendance);
		op("DELETE_ATTENDANCE_NEW", this::deleteAttendance);
		op("UNMARKED_ATTENDANCE", this::monthCalendar);
	}

	/** Fields sxnId, actId: the section's batches as [{label, value}]. */
	private Answer fetchSectionGroups(Request r) {
		JsonArray groups = new JsonArray();
		for (JsonElement element : r.data.list("sectionGroups")) {
			JsonObject group = element.getAsJsonObject();
			if (Data.str(group, "sxnId").equals(r.get("sxnId", ""))) {
				groups.add(obj("label", Data.str(group, "label"), "value", Data.str(group, "grpId")));
			}
		}
		if (groups.size() == 0) return Answer.error("No groups found for this section");
		return Answer.ok(groups);
	}

	/**
	 * Fields: the section ids, actId, grpId, slotsList and periodsList ("[1, 6]"), date (d/M/yyyy).
	 * Answers {mrkAtndRDTO1Lst: [{stuId, stuNam, displayId, status, major, minor}], version,
	 * attendancemarked}; status is what was saved for the first period, else "".
	 */
	private Answer fetchAttendance(Request r) {
		LocalDate date = Data.date(r.get("date"), APP_DATE);
		List<String> periods = numbers(r.get("periodsList"));
		if (date == null || periods.isEmpty()) return Answer.error("Please select a date and a period");
		JsonObject record = findRecord(r.data, date, periods.get(0), r.get("subjId"), r.get("sxnId"), r.get("grpId"));
		JsonObject statuses = record == null ? new JsonObject() : record.getAsJsonObject("statuses");
		JsonArray list = new JsonArray();
		for (JsonObject student : students(r.data, r.get("programId"), r.get("stageId"), r.get("sxnId"), r.get("grpId"))) {
			String id = Data.str(student, "userId");
			list.add(obj(
					"stuId", id,
					"stuNam", Data.str(student, "personName"),
					"displayId", Data.str(student, "rollNo"),
					"status", Data.str(statuses, id),
					"major", Data.str(student, "major"),
					"minor", Data.str(student, "minor")));
		}
		if (list.size() == 0) return Answer.error("No students found in this class");
		return Answer.ok(obj("mrkAtndRDTO1Lst", list, "version", record == null ? 0 : Data.intOf(record, "version", 0),
				"attendancemarked", record != null));
	}

	/**
	 * Fields as FETCH_ATTENDANCE_NEW plus data (the students with their status), version and the
	 * counts; saves one record per period. A version other than the saved one is refused.
	 */
	private Answer updateAttendance(Request r) {
		LocalDate date = Data.date(r.get("date"), APP_DATE);
		List<String> periods = numbers(r.get("periodsList"));
		List<String> slots = numbers(r.get("slotsList"));
		if (date == null || periods.isEmpty()) return Answer.error("Please select a date and a period");
		if (date.isAfter(LocalDate.now())) return Answer.error("Attendance cannot be marked for a future date");
		JsonObject statuses = new JsonObject();
		int present = 0;
		for (JsonElement element : JsonParser.parseString(r.get("data", "[]")).getAsJsonArray()) {
			JsonObject student = element.getAsJsonObject();
			String status = Data.str(student, "status");
			if (status.isEmpty()) return Answer.error("Please mark every student");
			statuses.addProperty(Data.str(student, "stuId"), status);
			if ("P".equals(status)) present++;
		}
		if (statuses.size() == 0) return Answer.error("No students to mark");
		int sent = Data.intOf(obj("version", r.get("version")), "version", 0);
		JsonObject old = findRecord(r.data, date, periods.get(0), r.get("subjId"), r.get("sxnId"), r.get("grpId"));
		if (old != null && Data.intOf(old, "version", 0) != sent) {
			return Answer.error("This attendance was changed meanwhile; please open it again");
		}
		int version = sent + 1;
		for (int i = 0; i < periods.size(); i++) {
			JsonObject existing = findRecord(r.data, date, periods.get(i), r.get("subjId"), r.get("sxnId"), r.get("grpId"));
			if (existing != null) r.data.list("attendance").remove(existing);
			r.data.list("attendance").add(obj(
					"date", date.toString(),
					"periodNo", periods.get(i),
					"slot", i < slots.size() ? slots.get(i) : "",
					"programId", r.get("programId"), "programMode", r.get("programMode"), "discplnId", r.get("discplnId"),
					"stageId", r.get("stageId"), "subjId", r.get("subjId"), "sxnId", r.get("sxnId"),
					"ssnYr", r.get("ssnYr"), "ssnGrp", r.get("ssnGrp"), "ssnNo", r.get("ssnNo"),
					"actId", r.get("actId"), "grpId", r.get("grpId"),
					"classLabel", r.get("classLabel"), "activityLabel", r.get("activityLabel"), "groupLabel", r.get("groupLabel"),
					"prsntNo", r.get("prsntNo"), "absNo", r.get("absNo"), "leaveNo", r.get("leaveNo"), "exptdNo", r.get("exptdNo"),
					"version", version,
					"statuses", statuses.deepCopy(),
					"markedBy", Data.str(r.user(), "userId")));
		}
		return Answer.ok("Attendance marked successfully: " + present + " of " + statuses.size() + " present");
	}

	/** Fields as FETCH_ATTENDANCE_NEW: deletes what was saved for those periods. */
	private Answer deleteAttendance(Request r) {
		LocalDate date = Data.date(r.get("date"), APP_DATE);
		int removed = 0;
		for (String period : numbers(r.get("periodsList"))) {
			JsonObject record = date == null ? null : findRecord(r.data, date, period, r.get("subjId"), r.get("sxnId"), r.get("grpId"));
			if (record != null) {
				r.data.list("attendance").remove(record);
				removed++;
			}
		}
		if (removed == 0) return Answer.error("No attendance found to delete");
		return Answer.ok("Attendance deleted successfully");
	}

	/**
	 * Fields prgmId, prgmMode, dscplnId, stageId, subjId, sxnId, ssnYr, ssnGrp, ssnNo, month (0-based),
	 * year. Answers [marked {day: [period]}, unmarked {day: [period]}, [holiday days]] over the
	 * class's lectures up to today (a day with a marked period lists all its periods under marked,
	 * the unmarked ones too); a period is {periodLabel, activityLabel, sxnGrpLabel,
	 * activityType, sxnGrp, period, periodList, isMarked}.
	 */
	private Answer monthCalendar(Request r) {
		Data data = r.data;
		LocalDate first;
		try {
			first = LocalDate.of(Integer.parseInt(r.get("year", "")), Integer.parseInt(r.get("month", "")) + 1, 1);
		} catch (Exception e) {
			return Answer.error("Please select a month");
		}
		String subjId = r.get("subjId", "");
		String sxnId = r.get("sxnId", "");
		Predicate<JsonObject> ofClass = l -> subjId.equals(Data.str(l, "subjId")) && sxnId.equals(Data.str(l, "sxnId"));
		JsonObject marked = new JsonObject();
		JsonObject unmarked = new JsonObject();
		JsonArray holidays = new JsonArray();
		LocalDate today = LocalDate.now();
		for (LocalDate day = first; day.getMonth() == first.getMonth(); day = day.plusDays(1)) {
			String key = String.valueOf(day.getDayOfMonth());
			if (Timetable.holiday(data, day) != null) holidays.add(day.getDayOfMonth());
			if (day.isAfter(today)) continue;
			JsonArray periods = new JsonArray();
			for (JsonObject lecture : Timetable.lectures(data, day, ofClass)) {
				String grpId = lecture.has("sxnGrpId") ? Data.str(lecture, "sxnGrpId") : "0";
				String periodNo = Data.str(lecture, "periodNo");
				boolean isMarked = findRecord(data, day, periodNo, subjId, sxnId, grpId) != null;
				JsonObject target = isMarked ? marked : unmarked;
				if (!target.has(key)) target.add(key, new JsonArray());
				periods.add(obj(
						"periodLabel", Data.str(lecture, "periodLabel"),
						"activityLabel", activityLabel(data, Data.str(lecture, "actvityTypeId")),
						"sxnGrpLabel", groupLabel(data, grpId),
						"activityType", Data.intOf(lecture, "actvityTypeId", 1),
						"sxnGrp", Data.intOf(lecture, "sxnGrpId", 0),
						"period", Data.intOf(lecture, "periodNo", 0),
						"periodList", arr(Data.intOf(lecture, "periodNo", 0)),
						"isMarked", isMarked));
				target.getAsJsonArray(key).add(periods.get(periods.size() - 1));
			}
			if (marked.has(key)) marked.add(key, periods);
		}
		return Answer.ok(arr(marked, unmarked, holidays));
	}

	// ---------------------------------------------------------------- shared with the other attendance parts

	/** The saved record of one period, matched on date, period, subject, section and group (0 or empty: all). */
	static JsonObject findRecord(Data data, LocalDate date, String periodNo, String subjId, String sxnId, String grpId) {
		String group = grpId == null || grpId.isEmpty() ? "0" : grpId;
		for (JsonElement element : data.list("attendance")) {
			JsonObject record = element.getAsJsonObject();
			String recordGroup = Data.str(record, "grpId").isEmpty() ? "0" : Data.str(record, "grpId");
			if (date.toString().equals(Data.str(record, "date")) && Data.str(record, "periodNo").equals(periodNo)
					&& Data.str(record, "subjId").equals(subjId) && Data.str(record, "sxnId").equals(sxnId)
					&& recordGroup.equals(group)) {
				return record;
			}
		}
		return null;
	}

	/** The students (idType 2) of the programme, stage and section; of the batch when grpId is a batch. */
	static List<JsonObject> students(Data data, String progId, String stageId, String sxnId, String grpId) {
		JsonObject group = grpId == null || grpId.isEmpty() || "0".equals(grpId) ? null : data.find("sectionGroups", "grpId", grpId);
		List<JsonObject> result = new ArrayList<>();
		for (JsonElement element : data.list("users")) {
			JsonObject user = element.getAsJsonObject();
			if (!"2".equals(Data.str(user, "idType")) || !Data.str(user, "sxnId").equals(sxnId)
					|| !Data.str(user, "stageId").equals(stageId) || !Data.str(user, "progId").equals(progId)) continue;
			if (group != null && !Data.listHas(group, "studentIds", Data.str(user, "userId"), false)) continue;
			result.add(user);
		}
		return result;
	}

	static String activityLabel(Data data, String actId) {
		JsonObject type = data.find("activityTypes", "value", actId);
		return type == null ? "Theory" : Data.str(type, "label");
	}

	static String groupLabel(Data data, String grpId) {
		JsonObject group = data.find("sectionGroups", "grpId", grpId);
		return group == null ? "All Groups" : Data.str(group, "label");
	}

	/** The numbers of a list as the app writes it ("[1, 6]"). */
	static List<String> numbers(String list) {
		List<String> result = new ArrayList<>();
		if (list == null) return result;
		for (String item : list.replace("[", "").replace("]", "").split(",")) {
			if (!item.trim().isEmpty()) result.add(item.trim());
		}
		return result;
	}
}
