// Stand-in for the institute's server (not the real one): studentAttendanceModule, one student's attendance computed from the attendance staff marked.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

/**
 * studentAttendanceModule: a student's subjects and their attendance totals. Totals come from the
 * "attendance" records staff marked (one per period: date yyyy-MM-dd, periodNo, subjId, sxnId,
 * actId 1 theory / 2 practical / 3 tutorial, statuses {stuId: P|A|L|X}).
 */
public final class StaffStudentAttendanceModule extends Module {

	private static final DateTimeFormatter DAY_MONTH_YEAR = DateTimeFormatter.ofPattern("d-M-yyyy", Locale.US);

	public StaffStudentAttendanceModule() {
		super("studentAttendanceModule");
		op("FETCH_SUBJECTS", this::fetchSubjects);
		op("FETCH_SPECIFIC_SUBJECT_ATTENDANCE", this::fetchSpecificSubjectAttendance);
	}

	/** Field studentId (else the signed-in student); answers the subjects of the student's classes: [{label, value}]. */
	private Answer fetchSubjects(Request r) {
		JsonObject student = studentOf(r);
		if (student == null) return Answer.error("Student not found");
		JsonArray subjects = new JsonArray();
		Set<String> seen = new LinkedHashSet<>();
		for (JsonElement element : r.data.list("classes")) {
			JsonObject cls = element.getAsJsonObject();
			if (inClass(student, cls) && seen.add(Data.str(cls, "subjId"))) {
				subjects.add(obj("label", Data.str(cls, "subjName"), "value", Data.str(cls, "subjId")));
			}
		}
		if (subjects.size() == 0) return Answer.error("No subjects found");
		return Answer.ok(subjects);
	}

	/**
	 * Fields subId, fromDate, toDate (d-M-yyyy, either may be empty), studentId. Answers {totalLec,
	 * totalTut, totalPract, totalPeriod, totalAttended ("attended/conducted"), aggregatePercentage}.
	 */
	private Answer fetchSpecificSubjectAttendance(Request r) {
		JsonObject student = studentOf(r);
		if (student == null) return Answer.error("Student not found");
		LocalDate from = day(r.get("fromDate"));
		LocalDate to = day(r.get("toDate"));
		if (from != null && to != null && to.isBefore(from)) return Answer.error("To date is before from date");
		String stuId = Data.str(student, "userId");
		int lec = 0, pract = 0, tut = 0, attended = 0;
		for (JsonElement element : r.data.list("attendance")) {
			JsonObject record = element.getAsJsonObject();
			LocalDate date = Data.date(Data.str(record, "date"));
			if (!Data.str(record, "subjId").equals(r.get("subId", "")) || !Data.str(record, "sxnId").equals(Data.str(student, "sxnId"))
					|| date == null || (from != null && date.isBefore(from)) || (to != null && date.isAfter(to))) {
				continue;
			}
			String status = statusOf(record, stuId);
			if (status == null) continue;
			switch (Data.intOf(record, "actId", 1)) {
				case 2: pract++; break;
				case 3: tut++; break;
				default: lec++;
			}
			if ("P".equals(status)) attended++;
		}
		int total = lec + pract + tut;
		if (total == 0) return Answer.error("No Attendance Record Found");
		double percentage = Math.round(attended * 10000.0 / total) / 100.0;
		return Answer.ok(obj(
				"totalLec", lec,
				"totalTut", tut,
				"totalPract", pract,
				"totalPeriod", total,
				"totalAttended", attended + "/" + total,
				"aggregatePercentage", percentage));
	}

	/** The student's status in the record, or null when the record does not list the student. */
	private static String statusOf(JsonObject record, String stuId) {
		if (!record.has("statuses") || !record.get("statuses").isJsonObject() || !record.getAsJsonObject("statuses").has(stuId)) return null;
		return Data.str(record.getAsJsonObject("statuses"), stuId);
	}

	static JsonObject studentOf(Request r) {
		String id = r.get("studentId", "");
		return StudentSearchModule.student(r.data, id.isEmpty() || "null".equals(id) ? Data.str(r.user(), "userId") : id);
	}

	static boolean inClass(JsonObject student, JsonObject cls) {
		return Data.str(student, "progId").equals(Data.str(cls, "progId")) && Data.str(student, "disciplineId").equals(Data.str(cls, "disciplineId"))
				&& Data.str(student, "stageId").equals(Data.str(cls, "stageId")) && Data.str(student, "sxnId").equals(Data.str(cls, "sxnId"));
	}

	/** d-M-yyyy (the subject and dates screen) or MMM dd, yyyy hh:mm:ss a (the dates the consolidated attendance gives). */
	private static LocalDate day(String text) {
		LocalDate day = Data.date(text, DAY_MONTH_YEAR);
		if (day != null || text == null) return day;
		try {
			return java.time.LocalDateTime.parse(text.trim(), StudentAttendanceOverall.DATE_TIME).toLocalDate();
		} catch (Exception notThatEither) {
			return null;
		}
	}
}
