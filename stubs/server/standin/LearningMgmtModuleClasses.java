// Stand-in for the institute's server (not the real one): learningMgmtModule, the staff class screens' material, assignments, solutions, assessment and lecture plans.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.LocalDate;
import java.util.Base64;
import java.util.List;

/** learningMgmtModule operations of the class dashboard, learning material, assignments and plans. */
public final class LearningMgmtModuleClasses extends Module {

	static final String NO_CLASS = "Class section not found";

	public LearningMgmtModuleClasses() {
		super("learningMgmtModule");
		op("FETCH_DTLS", this::fetchDetails);
		op("FETCH_ASSNG_LIST", this::fetchAssignments);
		op("FETCH_STUDY_MATERIAL_LIST", this::fetchStudyMaterial);
		op("GET_BOOK_CHAPTER_TOPIC", this::bookChapterTopic);
		op("UPLOAD_ASSIGNMENT", r -> upload(r, true));
		op("UPLOAD_STUDY_MAT", r -> upload(r, false));
		op("FETCH_STUDENT_LIST_ASSGN", this::studentListForAssignment);
		op("FETCH_ASSGN_SOL", this::solutionsForMarks);
		op("ENTER_ASSGN_MARKS", this::enterAssignmentMarks);
		op("UPLOAD_ASSIGNMENT_SOLU", this::uploadSolution);
		op("FETCH_ASSESSMENT_PLAN", this::assessmentPlan);
		op("VIEW_LECTURE_PLAN", this::lecturePlan);
	}

	/** Field progDispStageSubjSxn; answers [{progDispStageSubjSxn}, section dashboard]. */
	private Answer fetchDetails(Request r) {
		JsonObject cls = ClassSectionModule.classOf(r.data, r.get("progDispStageSubjSxn"));
		if (cls == null) return Answer.error(NO_CLASS);
		return Answer.ok(arr(obj("progDispStageSubjSxn", r.get("progDispStageSubjSxn")), ClassSectionModule.sectionDetails(r.data, cls)));
	}

	private Answer fetchAssignments(Request r) {
		JsonObject cls = ClassSectionModule.classOf(r.data, r.get("progDispStageSubjSxn"));
		if (cls == null) return Answer.error(NO_CLASS);
		int strength = ClassSectionModule.students(r.data, cls).size();
		JsonArray list = new JsonArray();
		for (JsonObject a : ClassSectionModule.byClass(r.data, "assignments", Data.str(cls, "classId"))) {
			JsonObject file = firstFile(a);
			list.add(obj("maxMarks", Data.str(a, "maxMarks"), "lastDaySubmitDate", ClassSectionModule.slashed(Data.str(a, "lastDaySubmitDate")),
					"resourceDTO", obj("resourceDTO", obj("resourceId", Data.str(a, "resourceId"), "resourceTitle", Data.str(a, "resourceTitle"),
							"resourceUpldDate", ClassSectionModule.slashed(Data.str(a, "uploadDate")), "description", Data.str(a, "description"), "resFilePath", "",
							"fileName", file == null ? "" : Data.str(file, "fileNm") + "." + Data.str(file, "fileExt"))),
					"submissionDTO", obj("distinctStudentTotalSol", ClassSectionModule.solutions(r.data, Data.str(a, "resourceId")).size(),
							"sectionStrength", strength)));
		}
		return Answer.ok(list);
	}

	private Answer fetchStudyMaterial(Request r) {
		JsonObject cls = ClassSectionModule.classOf(r.data, r.get("progDispStageSubjSxn"));
		if (cls == null) return Answer.error(NO_CLASS);
		JsonArray list = new JsonArray();
		for (JsonObject m : ClassSectionModule.byClass(r.data, "studyMaterials", Data.str(cls, "classId"))) {
			JsonArray files = new JsonArray();
			for (JsonElement f : m.getAsJsonArray("files")) {
				JsonObject file = f.getAsJsonObject();
				files.add(obj("fileNo", file.get("fileNo"), "fileNm", Data.str(file, "fileNm"), "fileExt", Data.str(file, "fileExt")));
			}
			list.add(obj("resourceDTO", obj("resourceId", Data.str(m, "resourceId"), "resourceUpldDate", ClassSectionModule.slashed(Data.str(m, "uploadDate")),
					"resourceTitle", Data.str(m, "resourceTitle")), "resourceFileDTOs", files));
		}
		return Answer.ok(list);
	}

	/** Field subjId; answers {linkedBookList: [{bookIdNo, bookName, linkedChaptersList: [{chapterId, chapterName, linkedTopicList}]}]}. */
	private Answer bookChapterTopic(Request r) {
		JsonArray books = new JsonArray();
		for (JsonElement element : r.data.list("books")) {
			JsonObject book = element.getAsJsonObject();
			if (!Data.str(book, "subjId").equals(r.get("subjId", ""))) continue;
			JsonArray chapters = new JsonArray();
			for (JsonElement c : book.getAsJsonArray("chapters")) {
				JsonObject chapter = c.getAsJsonObject();
				chapters.add(obj("chapterId", Data.str(chapter, "chapterId"), "chapterName", Data.str(chapter, "chapterName"),
						"linkedTopicList", chapter.get("topics")));
			}
			books.add(obj("bookIdNo", Data.str(book, "bookIdNo"), "bookName", Data.str(book, "bookName"), "linkedChaptersList", chapters));
		}
		return Answer.ok(obj("linkedBookList", books));
	}

	/** Multipart fields title, REMARKS, subjId, sxnId, file0..4 (+ fileName/extension N), maxmarks and deadlineDate for assignments. */
	private Answer upload(Request r, boolean assignment) {
		JsonObject cls = ClassSectionModule.classOf(r.data, r.get("subjId"), r.get("sxnId"));
		if (cls == null) return Answer.error(NO_CLASS);
		if (r.get("title", "").trim().isEmpty()) return Answer.error("Title is required");
		JsonArray files = new JsonArray();
		for (int i = 0; r.file("file" + i) != null; i++) {
			Request.Upload upload = r.file("file" + i);
			String name = r.get("fileName" + i, upload.fileName);
			String ext = r.get("extension" + i, "");
			String base = !ext.isEmpty() && name.endsWith("." + ext) ? name.substring(0, name.length() - ext.length() - 1) : name;
			files.add(obj("fileNo", i + 1, "fileNm", base, "fileExt", ext, "content", Base64.getEncoder().encodeToString(upload.bytes)));
		}
		if (files.size() == 0) return Answer.error("Please select file to upload");
		JsonObject resource = obj("resourceId", String.valueOf(r.data.nextId("resource")), "classId", Data.str(cls, "classId"),
				"resourceTitle", r.get("title"), "description", r.get("REMARKS", ""), "uploadDate", LocalDate.now().toString(),
				"bookIdNo", r.get("bookIdNo", ""), "chapterId", r.get("chapterId", ""), "topicId", r.get("topicId", ""), "files", files);
		if (assignment) {
			LocalDate deadline = Data.date(r.get("deadlineDate"), Timetable.SLASHED);
			put(resource, "lastDaySubmitDate", deadline == null ? r.get("deadlineDate", "") : deadline.toString());
			put(resource, "maxMarks", r.get("maxmarks", "0"));
			r.data.list("assignments").add(resource);
			return Answer.ok("Assignment uploaded successfully");
		}
		r.data.list("studyMaterials").add(resource);
		return Answer.ok("Study material uploaded successfully");
	}

	/** Fields assignmentNo, progDispStageSubjSxn, listType (1 submitted, 2 not submitted, 3 all). */
	private Answer studentListForAssignment(Request r) {
		JsonObject cls = ClassSectionModule.classOf(r.data, r.get("progDispStageSubjSxn"));
		if (cls == null) return Answer.error(NO_CLASS);
		int listType = Integer.parseInt(r.get("listType", "3"));
		List<JsonObject> solutions = ClassSectionModule.solutions(r.data, r.get("assignmentNo", ""));
		JsonArray list = new JsonArray();
		for (JsonObject student : ClassSectionModule.students(r.data, cls)) {
			JsonObject solution = null;
			for (JsonObject s : solutions) {
				if (Data.str(s, "studentId").equals(Data.str(student, "userId"))) solution = s;
			}
			JsonObject basic = obj("studentName", Data.str(student, "personName"), "studentID", Data.str(student, "userId"));
			if (listType == 1 && solution != null) {
				list.add(obj("submissionDate", ClassSectionModule.slashed(Data.str(solution, "submissionDate")), "studentBasicInfoDTO", basic));
			} else if (listType == 2 && solution == null) {
				list.add(basic);
			} else if (listType == 3) {
				list.add(obj("alertStatus", solution == null ? 0 : 1, "submissionDate", solution == null ? "" : ClassSectionModule.slashed(Data.str(solution, "submissionDate")),
						"studentBasicInfoDTO", basic));
			}
		}
		return Answer.ok(list);
	}

	/** The submitted solutions of assignmentNo: [{status, marks, submissionDate, studentBasicInfoDTO{studentId, studentName}}]. */
	private Answer solutionsForMarks(Request r) {
		JsonArray list = new JsonArray();
		for (JsonObject s : ClassSectionModule.solutions(r.data, r.get("assignmentNo", ""))) {
			JsonObject student = r.data.user(Data.str(s, "studentId"));
			list.add(obj("status", Data.intOf(s, "status", 1), "marks", Data.str(s, "marks"), "submissionDate", ClassSectionModule.slashed(Data.str(s, "submissionDate")),
					"studentBasicInfoDTO", obj("studentId", Data.str(s, "studentId"), "studentName", Data.str(student, "personName"))));
		}
		return Answer.ok(list);
	}

	/** Field obj: the rows of the marks screen [{studentId, status, marks}] for assignmentNo. */
	private Answer enterAssignmentMarks(Request r) {
		JsonObject assignment = r.data.find("assignments", "resourceId", r.get("assignmentNo"));
		if (assignment == null) return Answer.error("Assignment not found");
		double max = Double.parseDouble(Data.str(assignment, "maxMarks"));
		JsonArray rows = JsonParser.parseString(r.get("obj", "[]")).getAsJsonArray();
		for (JsonElement element : rows) {
			JsonObject row = element.getAsJsonObject();
			double marks = Double.parseDouble(Data.str(row, "marks").isEmpty() ? "0" : Data.str(row, "marks"));
			if (Data.intOf(row, "status", 1) == 4 && (marks <= 0 || marks > max)) {
				return Answer.error("Marks of " + Data.str(row, "studentId") + " must be above 0 and at most " + Data.str(assignment, "maxMarks"));
			}
		}
		for (JsonElement element : rows) {
			JsonObject row = element.getAsJsonObject();
			for (JsonObject s : ClassSectionModule.solutions(r.data, r.get("assignmentNo"))) {
				if (Data.str(s, "studentId").equals(Data.str(row, "studentId"))) {
					s.addProperty("status", Data.intOf(row, "status", 1));
					s.addProperty("marks", Data.str(row, "marks"));
				}
			}
		}
		return Answer.ok("Marks saved successfully");
	}

	/** A student's solution: multipart file0 (file from the notification centre), fileName and resourceId; a second upload replaces the first (status 5, resubmitted). */
	private Answer uploadSolution(Request r) {
		Request.Upload file = r.file("file0") != null ? r.file("file0") : r.file("file");
		JsonObject assignment = r.data.find("assignments", "resourceId", r.get("resourceId"));
		if (assignment == null) return Answer.error("Assignment not found");
		if (file == null) return Answer.error("Please select file to upload");
		String studentId = Data.str(r.user(), "userId");
		JsonObject solution = null;
		for (JsonObject s : ClassSectionModule.solutions(r.data, r.get("resourceId"))) {
			if (Data.str(s, "studentId").equals(studentId)) solution = s;
		}
		if (solution == null) {
			solution = obj("assignmentNo", r.get("resourceId"), "studentId", studentId, "status", 1, "marks", "0");
			r.data.list("assignmentSolutions").add(solution);
		} else {
			solution.addProperty("status", 5);
		}
		solution.addProperty("submissionDate", LocalDate.now().toString());
		solution.addProperty("fileName", r.get("fileName", file.fileName));
		solution.addProperty("content", Base64.getEncoder().encodeToString(file.bytes));
		return Answer.ok("Solution uploaded successfully");
	}

	/** Fields currentSubject, ssnYr; answers {assessmentInfoDTO: {testMaxMarks, innerAssessmentInfoDTOList}}. */
	private Answer assessmentPlan(Request r) {
		JsonArray inner = new JsonArray();
		int total = 0;
		for (JsonElement element : r.data.list("tests")) {
			JsonObject t = element.getAsJsonObject();
			if (!Data.str(t, "subjId").equals(r.get("currentSubject", ""))) continue;
			total += Data.intOf(t, "maxMarks", 0);
			inner.add(obj("testName", Data.str(t, "testName"), "testWeightage", t.get("testWeightage"), "testMaxMarks", t.get("maxMarks"),
					"isRegistrationRequired", Data.bool(t, "isRegistrationRequired")));
		}
		if (inner.size() == 0) return Answer.error("No assessment plan defined for this subject");
		return Answer.ok(obj("assessmentInfoDTO", obj("testMaxMarks", total, "innerAssessmentInfoDTOList", inner)));
	}

	/** Fields actId ("0": the first planned activity), subjId, sxnId; answers the published plan of that activity. */
	private Answer lecturePlan(Request r) {
		JsonObject cls = ClassSectionModule.classOf(r.data, r.get("subjId"), r.get("sxnId"));
		if (cls == null) return Answer.error(NO_CLASS);
		List<JsonObject> plans = ClassSectionModule.byClass(r.data, "lecturePlans", Data.str(cls, "classId"));
		if (plans.isEmpty()) return Answer.error("Lecture plan not published");
		JsonObject activityMap = new JsonObject();
		JsonObject plan = plans.get(0);
		for (JsonObject p : plans) {
			activityMap.addProperty(Data.str(p, "activityId"), ClassSectionModule.activityLabel(r.data, Data.str(p, "activityId")));
			if (Data.str(p, "activityId").equals(r.get("actId"))) plan = p;
		}
		JsonArray sessions = new JsonArray();
		for (JsonElement element : plan.getAsJsonArray("sessions")) {
			JsonObject s = element.getAsJsonObject();
			JsonArray subTopics = Data.str(s, "subTopic").isEmpty() ? new JsonArray() : arr(obj("topicDtlsDTO", obj("tpcNm", Data.str(s, "subTopic"))));
			sessions.add(obj("sessionDate", ClassSectionModule.medium(Data.str(s, "sessionDate")), "time", Data.str(s, "time"),
					"topicsList", arr(obj("topicDtlsDTO", obj("tpcNm", Data.str(s, "topic")), "subTopicsList", subTopics)),
					"sessionName", Data.str(s, "sessionName"), "ssnStatus", Data.intOf(s, "ssnStatus", 0), "booksName", Data.str(s, "booksName"),
					"assignmentName", Data.str(s, "assignmentName"), "studyMaterialName", Data.str(s, "studyMaterialName"),
					"remarks", Data.str(s, "remarks")));
		}
		int total = Data.intOf(plan, "totalSessions", sessions.size());
		return Answer.ok(obj("activityMap", activityMap, "activityId", Data.str(plan, "activityId"), "isPublished", Data.intOf(plan, "isPublished", 0),
				"lecturePlanName", Data.str(plan, "lecturePlanName"), "crtdSsnCnt", sessions.size(), "totalSessions", total,
				"extraSsnCnt", Math.max(0, sessions.size() - total), "sessionsList", sessions));
	}

	static JsonObject firstFile(JsonObject resource) {
		JsonArray files = resource.has("files") ? resource.getAsJsonArray("files") : new JsonArray();
		return files.size() == 0 ? null : files.get(0).getAsJsonObject();
	}
}
