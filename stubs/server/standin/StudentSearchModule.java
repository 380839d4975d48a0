// Stand-in for the institute's server (not the real one): clgStudentSearchModule operations of the staff student search.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/**
 * clgStudentSearchModule for staff: search (type-ahead and advanced), the students of a class,
 * remark types and remarks. Students are the users with idType "2"; a class's students are those
 * whose progId, disciplineId, stageId and sxnId are the class's.
 */
public final class StudentSearchModule extends Module {

	public StudentSearchModule() {
		super("clgStudentSearchModule");
		op("FETCH_STUDENT_ADVANCED", this::fetchStudentAdvanced);
		op("FETCH_STUDENT_LIST_NEW", this::fetchStudentListNew);
		op("FETCH_STUDENT_LIST_BY_TEACHER", this::fetchStudentListByTeacher);
		op("GET_REMARKS_TYPE", this::getRemarksType);
		op("ADD_REMARKS", this::addRemarks);
	}

	/**
	 * Fields idStartingWith / studentNameStartingWith (type-ahead) or firstName, lastName, rollNo,
	 * studentId (advanced); every given field must match as a prefix, case-insensitive.
	 * Answers [{studentId, fullName, program, discipline, semester, rollNo}].
	 */
	private Answer fetchStudentAdvanced(Request r) {
		String id = r.get("idStartingWith", r.get("studentId", "")).trim();
		String name = r.get("studentNameStartingWith", "").trim();
		String first = r.get("firstName", "").trim();
		String last = r.get("lastName", "").trim();
		String roll = r.get("rollNo", "").trim();
		if (id.isEmpty() && name.isEmpty() && first.isEmpty() && last.isEmpty() && roll.isEmpty()) {
			return Answer.error("Enter a name, roll number or student id to search");
		}
		JsonArray found = new JsonArray();
		for (JsonObject student : students(r.data)) {
			String fullName = Data.str(student, "personName");
			String[] words = fullName.split("\\s+");
			if (starts(Data.str(student, "userId"), id) && starts(fullName, name) && starts(words[0], first)
					&& starts(words[words.length - 1], last) && starts(Data.str(student, "rollNo"), roll)) {
				found.add(obj(
						"studentId", Data.str(student, "userId"),
						"fullName", fullName,
						"program", Data.str(student, "program"),
						"discipline", Data.str(student, "discipline"),
						"semester", Data.str(student, "semester"),
						"rollNo", Data.str(student, "rollNo")));
			}
		}
		return Answer.ok(found);
	}

	/**
	 * Field progDispStageSubjSxn "progId,progMode,disciplineId,stageId,subjId,sxnId,ssnYr,ssnGrp,ssnNo".
	 * Answers [{studentId, studentName, universityRollNo ("0" when none), semester}].
	 */
	private Answer fetchStudentListNew(Request r) {
		JsonArray list = new JsonArray();
		for (JsonObject student : classStudents(r.data, r.get("progDispStageSubjSxn", ""))) {
			String roll = Data.str(student, "rollNo");
			list.add(obj(
					"studentId", Data.str(student, "userId"),
					"studentName", Data.str(student, "personName"),
					"universityRollNo", roll.isEmpty() ? "0" : roll,
					"semester", Data.str(student, "semester")));
		}
		return Answer.ok(list);
	}

	/** The same class field; answers [{studentId, fullName, semester ("Semester N")}]. */
	private Answer fetchStudentListByTeacher(Request r) {
		JsonArray list = new JsonArray();
		for (JsonObject student : classStudents(r.data, r.get("progDispStageSubjSxn", ""))) {
			list.add(obj(
					"studentId", Data.str(student, "userId"),
					"fullName", Data.str(student, "personName"),
					"semester", "Semester " + Data.str(student, "semester")));
		}
		return Answer.ok(list);
	}

	/** Answers the "remarkTypes" data: [{label, value}]. */
	private Answer getRemarksType(Request r) {
		JsonArray types = new JsonArray();
		for (JsonElement type : r.data.list("remarkTypes")) {
			types.add(obj("label", Data.str(type.getAsJsonObject(), "label"), "value", Data.str(type.getAsJsonObject(), "value")));
		}
		return Answer.ok(types);
	}

	/** Fields studentId, title, description, remarksType, stageId; kept in "studentRemarks". */
	private Answer addRemarks(Request r) {
		JsonObject student = student(r.data, r.get("studentId"));
		if (student == null) return Answer.error("Student not found");
		if (r.get("title", "").trim().isEmpty()) return Answer.error("Remarks title is required");
		JsonObject type = r.data.find("remarkTypes", "value", r.get("remarksType"));
		JsonObject remark = obj(
				"remarkId", r.data.nextId("remarkId"),
				"studentId", Data.str(student, "userId"),
				"staffId", Data.str(r.user(), "userId"),
				"title", r.get("title"),
				"description", r.get("description", ""),
				"remarksType", r.get("remarksType", ""),
				"stageId", r.get("stageId", ""),
				"date", LocalDate.now().toString());
		r.data.list("studentRemarks").add(remark);
		return Answer.ok((type == null ? "Remarks" : Data.str(type, "label") + " remarks") + " added for "
				+ Data.str(student, "personName"), remark);
	}

	// ---------------------------------------------------------------- shared with the other student screens

	static List<JsonObject> students(Data data) {
		List<JsonObject> students = new ArrayList<>();
		for (JsonElement element : data.list("users")) {
			if ("2".equals(Data.str(element.getAsJsonObject(), "idType"))) students.add(element.getAsJsonObject());
		}
		return students;
	}

	static JsonObject student(Data data, String studentId) {
		JsonObject user = data.user(studentId);
		return user != null && "2".equals(Data.str(user, "idType")) ? user : null;
	}

	/** The students of the class given as its comma-separated ids (progId, progMode, disciplineId, stageId, subjId, sxnId, ...). */
	static List<JsonObject> classStudents(Data data, String ids) {
		String[] parts = ids.split(",");
		List<JsonObject> students = new ArrayList<>();
		if (parts.length < 6) return students;
		for (JsonObject student : students(data)) {
			if (Data.str(student, "progId").equals(parts[0].trim()) && Data.str(student, "disciplineId").equals(parts[2].trim())
					&& Data.str(student, "stageId").equals(parts[3].trim()) && Data.str(student, "sxnId").equals(parts[5].trim())) {
				students.add(student);
			}
		}
		return students;
	}

	private static boolean starts(String value, String prefix) {
		return prefix.isEmpty() || value.toLowerCase().startsWith(prefix.toLowerCase());
	}
}
