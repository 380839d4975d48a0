// Stand-in for the institute's server (not the real one): marksModule/FETCH_CLASS_SECTION, the class sections of the signed-in staff member.
package standin;

import com.google.gson.JsonArray;

/** marksModule/FETCH_CLASS_SECTION: the staff member's classes, as attendanceModule/FETCH_SXN_LIST gives them. */
public final class MarksModuleStudentClasses extends Module {

	public MarksModuleStudentClasses() {
		super("marksModule");
		op("FETCH_CLASS_SECTION", this::fetchClassSection);
	}

	/** [{label, valueStr}], valueStr the JSON text of [progId, progMode, disciplineId, stageId, subjId, sxnId, ssnYr, ssnGrp, ssnNo]. */
	private Answer fetchClassSection(Request r) {
		JsonArray classes = AttendanceModule.sections(r);
		if (classes.size() == 0) return Answer.error("No class sections assigned for marks entry");
		return Answer.ok(classes);
	}
}
