// Stand-in for the institute's server (not the real one): learningMgmtModule, a student's courses, assignments and material.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * learningMgmtModule for the signed-in student: the courses of the student's section (from
 * "classes", "attendance" and the timetable), the "assignments" and "studyMaterials" staff uploaded
 * for those classes ({resourceId, classId, resourceTitle, uploadDate, lastDaySubmitDate, files
 * [{fileNo, fileNm, fileExt, content}]}) and the student's "assignmentSolutions" ({assignmentNo,
 * studentId, submissionDate, fileName, content, status, marks}).
 */
public final class LearningMgmtStudentCourses extends Module {

	private static final DateTimeFormatter US_DAY = DateTimeFormatter.ofPattern("MM/dd/yyyy", Locale.US);

	public LearningMgmtStudentCourses() {
		super("learningMgmtModule");
		op("COURSE_DETAILS", this::courseDetails);
		op("FETCH_ALL_ASSIGNMENT", this::fetchAllAssignments);
		op("FETCH_ASSGN_FOR_COURSE", this::fetchForCourse);
	}

	/** The classes of the student's section. */
	static List<JsonObject> classesOf(Data data, JsonObject student) {
		List<JsonObject> classes = new ArrayList<>();
		for (JsonElement element : data.list("classes")) {
			if (StaffStudentAttendanceModule.inClass(student, element.getAsJsonObject())) classes.add(element.getAsJsonObject());
		}
		return classes;
	}

	private Answer courseDetails(Request r) {
		JsonArray courses = courses(r);
		if (courses.size() == 0) return Answer.error("No courses found");
		return Answer.ok(courses);
	}

	/**
	 * One entry per course: {subjectDTO{subjectID, subjectName, subjectCode, subjTchrName}, sectionId,
	 * prgmId/prgrmId, prgmMode/prgrmMode, dscplnId, stageId, staffId, atndncCnt (attended), atndcMarkCnt
	 * (marked), cndctdLctrCnt, nextLecture{lctrTm, lectDt MM/dd/yyyy, type, currentCount, totalCount,
	 * lecturePlanDTO{topicLinked}}}.
	 */
	static JsonArray courses(Request r) {
		JsonObject student = r.user();
		String stuId = Data.str(student, "userId");
		JsonArray courses = new JsonArray();
		for (JsonObject cls : classesOf(r.data, student)) {
			int marked = 0, attended = 0;
			for (JsonElement element : r.data.list("attendance")) {
				JsonObject record = element.getAsJsonObject();
				if (!Data.str(record, "subjId").equals(Data.str(cls, "subjId")) || !Data.str(record, "sxnId").equals(Data.str(cls, "sxnId"))) continue;
				JsonObject statuses = record.has("statuses") ? record.getAsJsonObject("statuses") : new JsonObject();
				if (!statuses.has(stuId)) continue;
				marked++;
				if ("P".equals(Data.str(statuses, stuId))) attended++;
			}
			JsonObject staff = r.data.user(Data.str(cls, "staffId"));
			JsonObject course = obj(
					"subjectDTO", obj("subjectID", cls.get("subjId"), "subjectName", Data.str(cls, "subjName"),
							"subjectCode", Data.str(cls, "subjectCode"), "subjTchrName", Data.str(staff, "personName")),
					"sectionId", cls.get("sxnId"),
					"prgmId", cls.get("progId"), "prgrmId", cls.get("progId"),
					"prgmMode", cls.get("progMode"), "prgrmMode", cls.get("progMode"),
					"dscplnId", cls.get("disciplineId"),
					"stageId", cls.get("stageId"),
					"staffId", Data.str(cls, "staffId"),
					"atndncCnt", attended,
					"atndcMarkCnt", marked,
					"cndctdLctrCnt", marked);
			LocalDate today = LocalDate.now();
			for (LocalDate date = today.plusDays(1); date.isBefore(today.plusDays(15)) && !course.has("nextLecture"); date = date.plusDays(1)) {
				for (JsonObject l : Timetable.lectures(r.data, date, l -> Data.str(l, "classId").equals(Data.str(cls, "classId")))) {
					put(course, "nextLecture", obj("lctrTm", Data.str(l, "periodLabel"), "lectDt", date.format(US_DAY),
							"type", ClassSectionModule.activityLabel(r.data, Data.str(l, "actvityTypeId")), "currentCount", marked,
							"totalCount", Data.intOf(cls, "totalLectures", marked + 1),
							"lecturePlanDTO", obj("topicLinked", Data.str(l, "topicLinked"))));
					break;
				}
			}
			courses.add(course);
		}
		return courses;
	}

	/** The resources of the list ("assignments" or "studyMaterials") for the student's classes. */
	static List<JsonObject> resources(Request r, String list, String subjId) {
		List<JsonObject> found = new ArrayList<>();
		for (JsonObject cls : classesOf(r.data, r.user())) {
			if (subjId != null && !Data.str(cls, "subjId").equals(subjId)) continue;
			for (JsonElement element : r.data.list(list)) {
				if (Data.str(element.getAsJsonObject(), "classId").equals(Data.str(cls, "classId"))) found.add(element.getAsJsonObject());
			}
		}
		return found;
	}

	static JsonObject solutionOf(Data data, String resourceId, String studentId) {
		for (JsonElement element : data.list("assignmentSolutions")) {
			JsonObject s = element.getAsJsonObject();
			if (Data.str(s, "assignmentNo").equals(resourceId) && Data.str(s, "studentId").equals(studentId)) return s;
		}
		return null;
	}

	/** [{resourceTitle, resourceId, subjNm, resourceUpldDate, lastSubmtnDt (dd/MM/yyyy), isPendng, resourcePath, fileName}]. */
	private Answer fetchAllAssignments(Request r) {
		String stuId = Data.str(r.user(), "userId");
		JsonArray list = new JsonArray();
		for (JsonObject a : resources(r, "assignments", null)) {
			JsonObject cls = r.data.find("classes", "classId", Data.str(a, "classId"));
			LocalDate due = Data.date(Data.str(a, "lastDaySubmitDate"));
			boolean pending = solutionOf(r.data, Data.str(a, "resourceId"), stuId) == null && (due == null || !due.isBefore(LocalDate.now()));
			list.add(obj("resourceTitle", Data.str(a, "resourceTitle"), "resourceId", Data.str(a, "resourceId"), "subjNm", Data.str(cls, "subjName"),
					"resourceUpldDate", slashed(Data.str(a, "uploadDate")), "lastSubmtnDt", slashed(Data.str(a, "lastDaySubmitDate")),
					"isPendng", pending, "resourcePath", "", "fileName", fileName(a)));
		}
		return Answer.ok(list);
	}

	/**
	 * Fields subjectId, resourceType (1 assignments, 2 study material): [{tchrInfoDTO{teacherName},
	 * resourceCatDTOLst: [{resources: [{resourceTitle, resourceUpldDate, resourceId, resourceFileDTOs?}]}]}]; the files are
	 * listed for study material and for an assignment of more than one file.
	 */
	private Answer fetchForCourse(Request r) {
		boolean material = "2".equals(r.get("resourceType"));
		String subjId = r.get("subjectId", "");
		JsonArray resources = new JsonArray();
		for (JsonObject res : resources(r, material ? "studyMaterials" : "assignments", subjId)) {
			JsonObject row = obj("resourceTitle", Data.str(res, "resourceTitle"), "resourceUpldDate", slashed(Data.str(res, "uploadDate")),
					"resourceId", Data.str(res, "resourceId"), "resFilePath", "", "resFileName", fileName(res));
			if (material || res.has("files") && res.getAsJsonArray("files").size() > 1) {
				JsonArray files = new JsonArray();
				for (JsonElement f : res.getAsJsonArray("files")) {
					JsonObject file = f.getAsJsonObject();
					files.add(obj("fileNo", file.get("fileNo"), "fileNm", Data.str(file, "fileNm"), "fileExt", Data.str(file, "fileExt"),
							"contentId", Data.str(res, "resourceId")));
				}
				put(row, "resourceFileDTOs", files);
			}
			resources.add(row);
		}
		if (resources.size() == 0) return Answer.ok(new JsonArray());
		JsonObject cls = null;
		for (JsonObject c : classesOf(r.data, r.user())) if (Data.str(c, "subjId").equals(subjId)) cls = c;
		JsonObject staff = cls == null ? null : r.data.user(Data.str(cls, "staffId"));
		return Answer.ok(arr(obj("tchrInfoDTO", obj("teacherName", Data.str(staff, "personName")),
				"resourceCatDTOLst", arr(obj("resources", resources)))));
	}

	static String fileName(JsonObject resource) {
		JsonArray files = resource.has("files") ? resource.getAsJsonArray("files") : new JsonArray();
		if (files.size() == 0) return "";
		JsonObject file = files.get(0).getAsJsonObject();
		return Data.str(file, "fileNm") + "." + Data.str(file, "fileExt");
	}

	static String slashed(String iso) {
		LocalDate date = Data.date(iso);
		return date == null ? iso : date.format(Timetable.SLASHED);
	}
}
