// Stand-in for the institute's server (not the real one): clgStudentSearchModule.
package standin;

import com.google.gson.JsonObject;

/** clgStudentSearchModule: students (the users with idType "2"). */
public final class ClgStudentSearchModule extends Module {

	public ClgStudentSearchModule() {
		super("clgStudentSearchModule");
		op("FETCH_STUDENT", this::fetchStudent);
	}

	/** Field studentId; answers {studentId, fullName, program, discipline, semester, section, rollNo, emailId, mobileNo}. */
	private Answer fetchStudent(Request r) {
		JsonObject student = r.data.user(r.get("studentId"));
		if (student == null || !"2".equals(Data.str(student, "idType"))) return Answer.error("Student not found");
		return Answer.ok(obj(
				"studentId", Data.str(student, "userId"),
				"fullName", Data.str(student, "personName"),
				"program", Data.str(student, "program"),
				"discipline", Data.str(student, "discipline"),
				"semester", Data.str(student, "semester"),
				"section", Data.str(student, "section"),
				"rollNo", Data.str(student, "rollNo"),
				"emailId", Data.str(student, "emailId"),
				"mobileNo", Data.str(student, "mobileNo")));
	}
}
