// Stand-in for the institute's server (not the real one): studentLeaveModule/OVERALL_ATTENDANCE, a student's consolidated attendance.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

/** studentLeaveModule/OVERALL_ATTENDANCE: per subject of the signed-in student, from the "attendance" staff marked. */
public final class StudentAttendanceOverall extends Module {

	private static final DateTimeFormatter MEDIUM = DateTimeFormatter.ofPattern("MMM dd, yyyy", Locale.US);
	static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("MMM dd, yyyy hh:mm:ss a", Locale.US);

	public StudentAttendanceOverall() {
		super("studentLeaveModule");
		op("OVERALL_ATTENDANCE", this::overallAttendance);
	}

	/**
	 * Answers [{n: {subjId, subjNam}}, {atnded{subjId: "attended/marked"}, percentag{subjId: "x%"},
	 * aggregate, aggregPrcnt}, {fromDate, toDate (MMM dd, yyyy hh:mm:ss a), semester}, {LOGIN: {subjId:
	 * [{isPresent, attendanceDate}]}}], LOGIN being the student's login id in capitals.
	 */
	private Answer overallAttendance(Request r) {
		JsonObject student = r.user();
		String stuId = Data.str(student, "userId");
		JsonObject subjects = new JsonObject(), attended = new JsonObject(), percent = new JsonObject(), days = new JsonObject();
		int allMarked = 0, allPresent = 0;
		LocalDate first = null, last = null;
		int n = 0;
		for (JsonObject cls : LearningMgmtStudentCourses.classesOf(r.data, student)) {
			String subjId = Data.str(cls, "subjId");
			int marked = 0, present = 0;
			JsonArray records = new JsonArray();
			for (JsonElement element : r.data.list("attendance")) {
				JsonObject record = element.getAsJsonObject();
				JsonObject statuses = record.has("statuses") ? record.getAsJsonObject("statuses") : new JsonObject();
				if (!Data.str(record, "subjId").equals(subjId) || !Data.str(record, "sxnId").equals(Data.str(cls, "sxnId")) || !statuses.has(stuId)) continue;
				LocalDate date = Data.date(Data.str(record, "date"));
				boolean isPresent = "P".equals(Data.str(statuses, stuId));
				marked++;
				if (isPresent) present++;
				records.add(obj("isPresent", isPresent, "attendanceDate", date == null ? "" : date.format(MEDIUM)));
				if (date != null && (first == null || date.isBefore(first))) first = date;
				if (date != null && (last == null || date.isAfter(last))) last = date;
			}
			if (marked == 0) continue;
			subjects.add(String.valueOf(n++), obj("subjId", subjId, "subjNam", Data.str(cls, "subjName")));
			attended.addProperty(subjId, present + "/" + marked);
			percent.addProperty(subjId, percentage(present, marked));
			days.add(subjId, records);
			allMarked += marked;
			allPresent += present;
		}
		if (n == 0) return Answer.error("No Attendance Record Found");
		return Answer.ok(arr(subjects,
				obj("atnded", attended, "percentag", percent, "aggregate", allPresent + "/" + allMarked, "aggregPrcnt", percentage(allPresent, allMarked)),
				obj("fromDate", first.atStartOfDay().format(DATE_TIME), "toDate", last.atStartOfDay().format(DATE_TIME), "semester", Data.str(student, "stageId")),
				obj(Data.str(student, "userName").toUpperCase(), days)));
	}

	private static String percentage(int part, int whole) {
		return Math.round(part * 10000.0 / whole) / 100.0 + "%";
	}
}
