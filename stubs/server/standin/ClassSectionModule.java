// Stand-in for the institute's server (not the real one): classSectionModule, the staff member's subjects and sections.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * classSectionModule: CLASS_SECTION_DETAILS_NEW, one element per subject the signed-in staff member
 * teaches, with a dashboard entry per section computed from the classes, timetable, assignments,
 * study material and tests. Also the helpers the class screens' other modules share.
 */
public final class ClassSectionModule extends Module {

	static final DateTimeFormatter MEDIUM = DateTimeFormatter.ofPattern("MMM dd, yyyy", Locale.US);

	public ClassSectionModule() {
		super("classSectionModule");
		op("CLASS_SECTION_DETAILS_NEW", this::classSectionDetails);
	}

	private Answer classSectionDetails(Request r) {
		Data data = r.data;
		String staffId = Data.str(r.user(), "userId");
		Map<String, JsonObject> bySubject = new LinkedHashMap<>();
		for (JsonElement element : data.list("classes")) {
			JsonObject cls = element.getAsJsonObject();
			if (!staffId.equals(Data.str(cls, "staffId"))) continue;
			JsonObject subject = bySubject.get(Data.str(cls, "subjId"));
			if (subject == null) {
				subject = obj("subjectDTO", obj("subjectCode", Data.str(cls, "subjectCode"), "subjectName", Data.str(cls, "subjName"),
								"subjectID", Data.str(cls, "subjId")),
						"ssnYr", cls.get("ssnYr"), "ssnGrp", cls.get("ssnGrp"), "ssnNo", cls.get("ssnNo"),
						"courseSectionDetailses", new JsonArray());
				bySubject.put(Data.str(cls, "subjId"), subject);
			}
			subject.getAsJsonArray("courseSectionDetailses").add(sectionDetails(data, cls));
		}
		JsonArray elements = new JsonArray();
		bySubject.values().forEach(elements::add);
		return Answer.ok(obj("elements", elements));
	}

	/** The dashboard of one class section, as YourClassesDetailsActivity and StaffClassFragment read it. */
	static JsonObject sectionDetails(Data data, JsonObject cls) {
		String classId = Data.str(cls, "classId");
		LocalDate today = LocalDate.now();
		JsonObject d = obj(
				"sxnName", Data.str(cls, "section"),
				"tmpSxnName", Data.str(cls, "className") + " : " + Data.str(cls, "section") + " : " + Data.str(cls, "subjName"),
				"prgrmId", cls.get("progId"), "prgrmMode", cls.get("progMode"), "disciplineID", cls.get("disciplineId"),
				"stageId", cls.get("stageId"), "sectionId", cls.get("sxnId"),
				"asgnmntCnt", byClass(data, "assignments", classId).size(),
				"stdyMtrlCnt", byClass(data, "studyMaterials", classId).size());

		JsonArray unmarked = new JsonArray();
		JsonObject prevLecture = null;
		JsonObject nextLecture = null;
		for (int back = 7; back >= 1; back--) {
			for (JsonObject l : Timetable.lectures(data, today.minusDays(back), l -> classId.equals(Data.str(l, "classId")))) {
				prevLecture = lecture(l);
				if (!Timetable.attendanceMarked(data, l)) {
					unmarked.add(obj("unMrkDt", l.get("date").getAsString().isEmpty() ? "" : medium(l.get("date").getAsString()) + " 12:00:00 AM",
							"acvtyLbl", activityLabel(data, Data.str(l, "actvityTypeId")), "acvtyTyp", Data.intOf(l, "actvityTypeId", 1),
							"sxnGrp", 0, "sxnGrpLbl", "All Groups", "periodList", arr(Data.intOf(l, "periodNo", 0))));
				}
			}
		}
		for (int ahead = 0; ahead <= 7 && nextLecture == null; ahead++) {
			for (JsonObject l : Timetable.lectures(data, today.plusDays(ahead), l -> classId.equals(Data.str(l, "classId")))) {
				if (nextLecture == null) nextLecture = lecture(l);
			}
		}
		d.add("unmrkdDtDTOs", unmarked);
		if (prevLecture != null) d.add("prevLecture", prevLecture);
		if (nextLecture != null) d.add("nextLecture", nextLecture);

		JsonObject prevAssignment = null;
		JsonObject nextAssignment = null;
		for (JsonObject a : byClass(data, "assignments", classId)) {
			LocalDate due = Data.date(Data.str(a, "lastDaySubmitDate"));
			JsonObject basic = obj("resourceTitle", Data.str(a, "resourceTitle"), "resourceId", Data.str(a, "resourceId"),
					"lstSbmsnDt", slashed(Data.str(a, "lastDaySubmitDate")),
					"resourceUpldDate", slashed(Data.str(a, "uploadDate")));
			if (due != null && due.isBefore(today)) {
				prevAssignment = obj("resourceBasicDTO", basic, "submissionDTO", obj("totalSol", solutions(data, Data.str(a, "resourceId")).size(),
						"lateSubmitCount", 0, "sectionStrength", students(data, cls).size()));
			} else if (nextAssignment == null) {
				nextAssignment = obj("resourceBasicDTO", basic);
			}
		}
		d.add("prevAssignment", prevAssignment != null ? prevAssignment : new JsonObject());
		d.add("nextAssignment", nextAssignment != null ? nextAssignment : new JsonObject());
		List<JsonObject> materials = byClass(data, "studyMaterials", classId);
		JsonObject latest = materials.isEmpty() ? null : materials.get(materials.size() - 1);
		d.add("studyMaterial", latest == null ? new JsonObject()
				: obj("resourceTitle", Data.str(latest, "resourceTitle"), "resourceUpldDate", slashed(Data.str(latest, "uploadDate"))));

		for (JsonElement element : data.list("tests")) {
			JsonObject t = element.getAsJsonObject();
			if (!Data.str(t, "subjId").equals(Data.str(cls, "subjId"))) continue;
			LocalDate on = Data.date(Data.str(t, "testDate"));
			JsonObject exam = obj("testReportngNm", Data.str(t, "testName"), "maxMarks", t.get("maxMarks"), "testConductionDt", slashed(Data.str(t, "testDate")));
			if (on != null && on.isBefore(today)) {
				List<Double> marks = new ArrayList<>();
				int absent = 0;
				for (JsonObject student : students(data, cls)) {
					JsonObject mark = MarksModuleEntry.mark(data, t, Data.str(student, "userId"));
					if (mark == null) continue;
					if (Data.intOf(mark, "attStat", -101) < 0) marks.add(Double.parseDouble(Data.str(mark, "marks")));
					else absent++;
				}
				put(exam, "resultDeclared", !marks.isEmpty());
				if (!marks.isEmpty()) {
					double max = Double.parseDouble(Data.str(t, "maxMarks"));
					double sum = 0, hi = marks.get(0), lo = marks.get(0);
					int pass = 0;
					for (double m : marks) {
						sum += m;
						hi = Math.max(hi, m);
						lo = Math.min(lo, m);
						if (m >= max * 0.4) pass++;
					}
					exam.add("result", obj("minMarks", lo, "avgScore", sum / marks.size(), "highestMarks", hi, "pass", pass,
							"fail", marks.size() - pass, "absent", absent, "strength", students(data, cls).size()));
				}
				d.add("prevExam", exam);
			} else if (!d.has("nextExam")) {
				d.add("nextExam", exam);
			}
		}
		return d;
	}

	private static JsonObject lecture(JsonObject l) {
		return obj("lectDt", medium(l.get("date").getAsString()) + " " + Data.str(l, "fromTime"),
				"lecturePlanDTO", obj("topicLinked", Data.str(l, "topicLinked")));
	}

	static String medium(String iso) {
		LocalDate date = Data.date(iso);
		return date == null ? iso : date.format(MEDIUM);
	}

	/** An ISO date as the app shows and parses it: dd/MM/yyyy. */
	static String slashed(String iso) {
		LocalDate date = Data.date(iso);
		return date == null ? iso : date.format(Timetable.SLASHED);
	}

	static String activityLabel(Data data, String activityId) {
		String label = Data.str(data.object("classActivityTypes"), activityId);
		return label.isEmpty() ? "Lecture" : label;
	}

	// ---------------------------------------------------------------- shared by the class screens' modules

	/** The tokens of progDispStageSubjSxn ("1,1,1,3,301,1,2025,1,1", "1:1:...:" or "[1,1,...]"). */
	static List<String> ids(String progDispStageSubjSxn) {
		List<String> ids = new ArrayList<>();
		if (progDispStageSubjSxn == null) return ids;
		for (String token : progDispStageSubjSxn.split("[^0-9A-Za-z-]+")) {
			if (!token.isEmpty()) ids.add(token);
		}
		return ids;
	}

	/** The class of subject and section (progDispStageSubjSxn positions 4 and 5), or null. */
	static JsonObject classOf(Data data, String subjId, String sxnId) {
		for (JsonElement element : data.list("classes")) {
			JsonObject cls = element.getAsJsonObject();
			if (Data.str(cls, "subjId").equals(subjId) && Data.str(cls, "sxnId").equals(sxnId)) return cls;
		}
		return null;
	}

	static JsonObject classOf(Data data, String progDispStageSubjSxn) {
		List<String> ids = ids(progDispStageSubjSxn);
		return ids.size() < 6 ? null : classOf(data, ids.get(4), ids.get(5));
	}

	/** The students (users with idType "2") of the class's programme, stage and section. */
	static List<JsonObject> students(Data data, JsonObject cls) {
		List<JsonObject> students = new ArrayList<>();
		for (JsonElement element : data.list("users")) {
			JsonObject u = element.getAsJsonObject();
			if ("2".equals(Data.str(u, "idType")) && Data.str(u, "progId").equals(Data.str(cls, "progId"))
					&& Data.str(u, "stageId").equals(Data.str(cls, "stageId")) && Data.str(u, "sxnId").equals(Data.str(cls, "sxnId"))) {
				students.add(u);
			}
		}
		return students;
	}

	/** The rows of the named list that belong to the class (field classId). */
	static List<JsonObject> byClass(Data data, String listName, String classId) {
		List<JsonObject> rows = new ArrayList<>();
		for (JsonElement element : data.list(listName)) {
			if (classId.equals(Data.str(element.getAsJsonObject(), "classId"))) rows.add(element.getAsJsonObject());
		}
		return rows;
	}

	/** The solutions handed in for the assignment. */
	static List<JsonObject> solutions(Data data, String assignmentNo) {
		List<JsonObject> rows = new ArrayList<>();
		for (JsonElement element : data.list("assignmentSolutions")) {
			if (assignmentNo.equals(Data.str(element.getAsJsonObject(), "assignmentNo"))) rows.add(element.getAsJsonObject());
		}
		return rows;
	}
}
