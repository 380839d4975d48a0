// Stand-in for the institute's server (not the real one): studentPerformanceModule, the student's assessment plan, detailed results, tests, exams, admit card and seating.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * studentPerformanceModule for the signed-in student: the assessment plan from the subject's "tests"
 * ({subjId, testName, maxMarks, testWeightage, isRegistrationRequired, testDate}), results from the
 * "marks" staff entered (see {@link StaffStudentPerformanceModule}), exams ("exams" {examId,
 * examName, dates}) and the student's seats ("examSeats" {examId, stuId, subjId, date, shiftName,
 * shiftTiming, roomName}), of which the admit card (a PDF) lists the exam's.
 */
public final class StudentPerformanceStudent extends Module {

	private static final DateTimeFormatter MEDIUM = DateTimeFormatter.ofPattern("MMM dd, yyyy", Locale.US);

	public StudentPerformanceStudent() {
		super("studentPerformanceModule");
		op("VIEW_ASSESSMENT_PLAN", this::viewAssessmentPlan);
		op("FETCH_DETAILED_RESULT", this::fetchDetailedResult);
		op("FETCH_TEST_DETAILS", this::fetchTestDetails);
		op("FETCH_EXAM_LIST_STU", this::fetchExamList);
		op("FETCH_SEATING_PLAN", this::fetchSeatingPlan);
		op("GET_HALL_TICKET", this::hallTicket);
	}

	/** Field subjId; answers {inventoryLevel 3, inventoryName, assessmentInfoDTO{testMaxMarks, innerAssessmentInfoDTOList}}, one paper per test. */
	private Answer viewAssessmentPlan(Request r) {
		JsonArray tests = new JsonArray();
		int total = 0;
		for (JsonElement element : r.data.list("tests")) {
			JsonObject t = element.getAsJsonObject();
			if (!Data.str(t, "subjId").equals(r.get("subjId", ""))) continue;
			total += Data.intOf(t, "maxMarks", 0);
			JsonObject paper = obj("testName", Data.str(t, "testName"), "testWeightage", t.get("testWeightage"), "testMaxMarks", t.get("maxMarks"),
					"isRegistrationRequired", Data.bool(t, "isRegistrationRequired"));
			JsonObject test = paper.deepCopy();
			put(test, "subTestsCount", 1);
			put(test, "innerAssessmentInfoDTOList", arr(paper));
			tests.add(test);
		}
		if (tests.size() == 0) return Answer.error("No assessment plan defined for this subject");
		JsonObject cls = r.data.find("classes", "subjId", r.get("subjId"));
		return Answer.ok(obj("inventoryLevel", 3, "inventoryName", Data.str(cls, "subjName") + " assessment",
				"assessmentInfoDTO", obj("testMaxMarks", total, "innerAssessmentInfoDTOList", tests)));
	}

	/**
	 * Fields studentId, stageId (a semester key "stage:..."); answers {scoreObtained, maxScore,
	 * resultString, headers, subjectInfos: [{subjectName, subjId, infos: [{marks{scoreObtained, maxScore}}]}]}.
	 */
	private Answer fetchDetailedResult(Request r) {
		JsonObject student = StaffStudentAttendanceModule.studentOf(r);
		if (student == null) return Answer.error("Student not found");
		String stage = r.get("stageId", "").split(":")[0].trim();
		JsonObject subjects = new JsonObject();
		double obtained = 0, max = 0;
		boolean failed = false;
		for (JsonElement element : r.data.list("marks")) {
			JsonObject mark = element.getAsJsonObject();
			JsonObject cls = r.data.find("classes", "subjId", Data.str(mark, "subjId"));
			String markStage = mark.has("stageId") ? Data.str(mark, "stageId") : Data.str(cls, "stageId");
			if (!Data.str(mark, "stuId").equals(Data.str(student, "userId")) || !markStage.equals(stage) || Data.str(mark, "marks").isEmpty()) continue;
			String subjId = Data.str(mark, "subjId");
			if (!subjects.has(subjId)) {
				subjects.add(subjId, obj("subjectName", mark.has("subjName") ? Data.str(mark, "subjName") : Data.str(cls, "subjName"), "subjId", subjId, "o", 0, "m", 0));
			}
			JsonObject s = subjects.getAsJsonObject(subjId);
			s.addProperty("o", s.get("o").getAsDouble() + Double.parseDouble(Data.str(mark, "marks")));
			s.addProperty("m", s.get("m").getAsDouble() + Double.parseDouble(Data.str(mark, "maxMarks")));
		}
		if (subjects.size() == 0) return Answer.error("Result not generated");
		JsonArray infos = new JsonArray();
		for (String subjId : subjects.keySet()) {
			JsonObject s = subjects.getAsJsonObject(subjId);
			double o = s.get("o").getAsDouble(), m = s.get("m").getAsDouble();
			obtained += o;
			max += m;
			failed |= o < m * 0.4;
			infos.add(obj("subjectName", Data.str(s, "subjectName"), "subjId", subjId,
					"infos", arr(obj("header", "Total", "marks", obj("scoreObtained", number(o), "maxScore", number(m))))));
		}
		return Answer.ok(obj("scoreObtained", number(obtained), "maxScore", number(max), "resultString", failed ? "FAIL" : "PASS",
				"headers", arr("Total"), "subjectInfos", infos));
	}

	/** Field subjectId; answers [{testInfoDTO{isCndctd, testName, testConductionDate, scoreObt, maxScore}}] from the student's marks. */
	private Answer fetchTestDetails(Request r) {
		String stuId = Data.str(r.user(), "userId");
		JsonArray list = new JsonArray();
		for (JsonElement element : r.data.list("marks")) {
			JsonObject mark = element.getAsJsonObject();
			if (!Data.str(mark, "stuId").equals(stuId) || !Data.str(mark, "subjId").equals(r.get("subjectId", ""))) continue;
			LocalDate date = Data.date(Data.str(mark, "testDate"));
			list.add(obj("testInfoDTO", obj("isCndctd", !Data.str(mark, "marks").isEmpty(), "testName", Data.str(mark, "testName"),
					"testConductionDate", date == null ? "" : date.format(MEDIUM), "scoreObt", Data.str(mark, "marks"), "maxScore", Data.str(mark, "maxMarks"))));
		}
		if (list.size() == 0) return Answer.error("No tests conducted");
		return Answer.ok(list);
	}

	/** The exams the student has a seat in: [{label: examName, value: examId}]. */
	private Answer fetchExamList(Request r) {
		String stuId = Data.str(r.user(), "userId");
		JsonArray list = new JsonArray();
		for (JsonElement element : r.data.list("exams")) {
			JsonObject exam = element.getAsJsonObject();
			if (seats(r.data, Data.str(exam, "examId"), stuId).size() > 0) list.add(obj("label", Data.str(exam, "examName"), "value", exam.get("examId")));
		}
		return Answer.ok(list);
	}

	/** Field semesterNo (an examId); answers [{examName, subjectDtls: [{subjectName, shiftName, shiftTiming, examDate, roomName}]}]. */
	private Answer fetchSeatingPlan(Request r) {
		JsonObject exam = r.data.find("exams", "examId", r.get("semesterNo"));
		JsonArray seats = seats(r.data, r.get("semesterNo", ""), Data.str(r.user(), "userId"));
		if (exam == null || seats.size() == 0) return Answer.error("Seating plan not available");
		return Answer.ok(arr(obj("examName", Data.str(exam, "examName"), "subjectDtls", seats)));
	}

	/** Field examId (a GET the download service sends): the signed-in student's admit card of the exam, a PDF of the student's seats. */
	private Answer hallTicket(Request r) {
		JsonObject exam = r.data.find("exams", "examId", r.get("examId"));
		JsonArray seats = seats(r.data, r.get("examId", ""), Data.str(r.user(), "userId"));
		if (exam == null || seats.size() == 0) return Answer.error("Admit card not available");
		List<String> lines = new ArrayList<>(List.of("Admit card: " + Data.str(exam, "examName"),
				Data.str(r.user(), "personName") + " (" + Data.str(r.user(), "userId") + ")"));
		for (JsonElement element : seats) {
			JsonObject seat = element.getAsJsonObject();
			lines.add(Data.str(seat, "examDate") + "  " + Data.str(seat, "shiftName") + " " + Data.str(seat, "shiftTiming") + "  "
					+ Data.str(seat, "subjectName") + "  Room " + Data.str(seat, "roomName"));
		}
		return Answer.bytes("application/pdf", pdf(lines));
	}

	/** A one-page PDF showing the lines (Latin-1 text) in Helvetica. */
	private static byte[] pdf(List<String> lines) {
		StringBuilder text = new StringBuilder("BT /F1 12 Tf 16 TL 50 800 Td");
		for (String line : lines) text.append(" (").append(line.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") '");
		String[] objects = { "<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
				"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
				"<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
				"<< /Length " + (text.length() + 3) + " >>\nstream\n" + text + " ET\nendstream" };
		StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
		StringBuilder xref = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
		for (int i = 0; i < objects.length; i++) {
			xref.append(String.format("%010d 00000 n \n", pdf.length()));
			pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
		}
		int start = pdf.length();
		pdf.append(xref).append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(start).append("\n%%EOF\n");
		return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
	}

	private static JsonArray seats(Data data, String examId, String stuId) {
		JsonArray seats = new JsonArray();
		for (JsonElement element : data.list("examSeats")) {
			JsonObject seat = element.getAsJsonObject();
			if (!Data.str(seat, "examId").equals(examId) || !Data.str(seat, "stuId").equals(stuId)) continue;
			JsonObject cls = data.find("classes", "subjId", Data.str(seat, "subjId"));
			LocalDate date = Data.date(Data.str(seat, "date"));
			seats.add(obj("subjectName", Data.str(cls, "subjName"), "shiftName", Data.str(seat, "shiftName"), "shiftTiming", Data.str(seat, "shiftTiming"),
					"examDate", date == null ? "" : date.format(MEDIUM), "roomName", Data.str(seat, "roomName")));
		}
		return seats;
	}

	private static String number(double value) {
		return value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(value);
	}
}
