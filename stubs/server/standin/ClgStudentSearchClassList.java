// Stand-in for the institute's server (not the real one): clgStudentSearchModule, the students of one class.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/** clgStudentSearchModule/FETCH_STUDENT_LIST_NEW, as the announcement screen reads it. */
public final class ClgStudentSearchClassList extends Module {

	public ClgStudentSearchClassList() {
		super("clgStudentSearchModule");
		op("FETCH_STUDENT_LIST_NEW", this::fetchStudentListNew);
	}

	/** Field progDispStageSubjSxn (the class's ids joined by commas); answers [{studentId, studentName, universityRollNo, semester}]. */
	private Answer fetchStudentListNew(Request r) {
		JsonArray list = new JsonArray();
		for (JsonObject student : StaffComm.classStudents(r.data, r.get("progDispStageSubjSxn"))) {
			String roll = Data.str(student, "rollNo");
			list.add(obj(
					"studentId", Data.str(student, "userId"),
					"studentName", Data.str(student, "personName"),
					"universityRollNo", roll.isEmpty() ? "0" : roll,
					"semester", Data.str(student, "semester")));
		}
		return Answer.ok(list);
	}
}
