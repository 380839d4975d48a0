// Stand-in for the institute's server (not the real one): studentPerformanceModule, a student's results computed from the marks staff entered.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * studentPerformanceModule: overall, per-semester and per-test results from the "marks" records
 * (one per student and test: stuId, subjId, testName, maxMarks, marks; stageId, subjName, ssnYr and
 * ssnNo default to those of the subject's class). Scores are sent as strings. "Status" is whether
 * the student failed ("true") or passed ("false"); a subject is passed from 40% of its maximum.
 */
public final class StaffStudentPerformanceModule extends Module {

	public StaffStudentPerformanceModule() {
		super("studentPerformanceModule");
		op("FETCH_FINAL_RESULTS", this::fetchFinalResults);
		op("FETCH_AGGREGATE_RESULTS", this::fetchAggregateResults);
		op("FETCH_STAGE_WISE_RESULTS", this::fetchStageWiseResults);
	}

	/** Field studentId; answers {Status, "Score Obtained", "Max Score"} over all the student's marks. */
	private Answer fetchFinalResults(Request r) {
		List<JsonObject> marks = marksOf(r);
		if (marks == null) return Answer.error("Student not found");
		if (marks.isEmpty()) return Answer.error("Result not generated");
		return Answer.ok(score(marks));
	}

	/**
	 * Field studentId; answers one record per semester, by semester: {key: {key: [semester total],
	 * "subjId:subjName": [subject total], ...}}, key being "stageId:Semester stageId:ssnYr:ssnNo".
	 */
	private Answer fetchAggregateResults(Request r) {
		List<JsonObject> marks = marksOf(r);
		if (marks == null) return Answer.error("Student not found");
		if (marks.isEmpty()) return Answer.error("Result not generated");
		Map<Integer, List<JsonObject>> byStage = new TreeMap<>();
		for (JsonObject mark : marks) byStage.computeIfAbsent(Data.intOf(mark, "stageId", 0), k -> new ArrayList<>()).add(mark);
		JsonArray semesters = new JsonArray();
		for (Map.Entry<Integer, List<JsonObject>> stage : byStage.entrySet()) {
			JsonObject first = stage.getValue().get(0);
			String key = stage.getKey() + ":Semester " + stage.getKey() + ":" + Data.str(first, "ssnYr") + ":" + Data.str(first, "ssnNo");
			JsonObject semester = new JsonObject();
			semester.add(key, arr(score(stage.getValue())));
			for (Map.Entry<String, List<JsonObject>> subject : bySubject(stage.getValue()).entrySet()) {
				semester.add(subject.getKey(), arr(score(subject.getValue())));
			}
			semesters.add(obj(key, semester));
		}
		return Answer.ok(semesters);
	}

	/**
	 * Fields studentId, stageId (a semester key; its first part is the stage) and subjName; with none,
	 * the signed-in student's current stage, all subjects. Answers
	 * {subjName: [{testName: [{"Score Obtained", "Max Score"}]}, ...], ...}, one entry per test.
	 */
	private Answer fetchStageWiseResults(Request r) {
		List<JsonObject> marks = marksOf(r);
		if (marks == null) return Answer.error("Student not found");
		String stage = r.get("stageId", "").split(":")[0].trim();
		if (stage.isEmpty()) stage = Data.str(StaffStudentAttendanceModule.studentOf(r), "stageId");
		String subjName = r.get("subjName", "");
		JsonObject subjects = new JsonObject();
		for (JsonObject mark : marks) {
			if (Data.str(mark, "stageId").equals(stage) && (subjName.isEmpty() || Data.str(mark, "subjName").equalsIgnoreCase(subjName))) {
				String name = subjName.isEmpty() ? Data.str(mark, "subjName") : subjName;
				if (!subjects.has(name)) subjects.add(name, new JsonArray());
				subjects.getAsJsonArray(name).add(obj(Data.str(mark, "testName"), arr(obj(
						"Score Obtained", number(Double.parseDouble(Data.str(mark, "marks"))),
						"Max Score", number(Double.parseDouble(Data.str(mark, "maxMarks")))))));
			}
		}
		if (subjects.size() == 0) return Answer.error("No test results found");
		return Answer.ok(subjects);
	}

	/** The student's marks, each completed with stageId, subjName, ssnYr, ssnNo from its class; null for an unknown student. */
	private static List<JsonObject> marksOf(Request r) {
		JsonObject student = StaffStudentAttendanceModule.studentOf(r);
		if (student == null) return null;
		List<JsonObject> marks = new ArrayList<>();
		for (JsonElement element : r.data.list("marks")) {
			JsonObject mark = element.getAsJsonObject();
			if (!Data.str(student, "userId").equals(Data.str(mark, "stuId")) || Data.str(mark, "marks").isEmpty()) continue;
			JsonObject cls = r.data.find("classes", "subjId", Data.str(mark, "subjId"));
			JsonObject full = mark.deepCopy();
			for (String field : new String[] { "stageId", "subjName", "ssnYr", "ssnNo" }) {
				if (!full.has(field)) full.add(field, cls != null ? cls.get(field) : json("0"));
			}
			marks.add(full);
		}
		return marks;
	}

	private static Map<String, List<JsonObject>> bySubject(List<JsonObject> marks) {
		Map<String, List<JsonObject>> subjects = new LinkedHashMap<>();
		for (JsonObject mark : marks) {
			subjects.computeIfAbsent(Data.str(mark, "subjId") + ":" + Data.str(mark, "subjName"), k -> new ArrayList<>()).add(mark);
		}
		return subjects;
	}

	/** {"Score Obtained", "Max Score", Status} of the marks; failed when a subject is under 40%. */
	private static JsonObject score(List<JsonObject> marks) {
		double obtained = 0, max = 0;
		boolean failed = false;
		for (List<JsonObject> subject : bySubject(marks).values()) {
			double subjectObtained = 0, subjectMax = 0;
			for (JsonObject mark : subject) {
				subjectObtained += Double.parseDouble(Data.str(mark, "marks"));
				subjectMax += Double.parseDouble(Data.str(mark, "maxMarks"));
			}
			failed |= subjectObtained < subjectMax * 0.4;
			obtained += subjectObtained;
			max += subjectMax;
		}
		return obj("Score Obtained", number(obtained), "Max Score", number(max), "Status", String.valueOf(failed));
	}

	private static String number(double value) {
		return value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(value);
	}
}
