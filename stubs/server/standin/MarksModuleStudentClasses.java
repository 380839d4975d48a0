// Stand-in for the institute's server (not the real one): marksModule/FETCH_CLASS_SECTION, the class sections of the signed-in staff member.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/** marksModule/FETCH_CLASS_SECTION: the staff member's classes, as attendanceModule/FETCH_SXN_LIST gives them. */
public final class MarksModuleStudentClasses extends Module {

	public MarksModuleStudentClasses() {
		super("marksModule");
		op("FETCH_CLASS_SECTION", this::fetchClassSection);
	}

	/** [{label, valueStr}], valueStr the JSON text of [progId, progMode, disciplineId, stageId, subjId, sxnId, ssnYr, ssnGrp, ssnNo]. */
	private Answer fetchClassSection(Request r) {
		String staffId = Data.str(r.user(), "userId");
		JsonArray classes = new JsonArray();
		for (JsonElement element : r.data.list("classes")) {
			JsonObject cls = element.getAsJsonObject();
			if (!staffId.equals(Data.str(cls, "staffId"))) continue;
			JsonArray ids = arr(cls.get("progId"), cls.get("progMode"), cls.get("disciplineId"), cls.get("stageId"),
					cls.get("subjId"), cls.get("sxnId"), cls.get("ssnYr"), cls.get("ssnGrp"), cls.get("ssnNo"));
			classes.add(obj("label", AttendanceModule.label(cls), "valueStr", ids.toString()));
		}
		if (classes.size() == 0) return Answer.error("No class sections assigned for marks entry");
		return Answer.ok(classes);
	}
}
