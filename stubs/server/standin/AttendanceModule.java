// Stand-in for the institute's server (not the real one): attendanceModule.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/** attendanceModule: the staff member's classes and, later, marking attendance. */
public final class AttendanceModule extends Module {

	public AttendanceModule() {
		super("attendanceModule");
		op("FETCH_SXN_LIST", this::fetchSectionList);
	}

	/**
	 * The signed-in staff member's classes: [{label, valueStr}], valueStr being the JSON text of
	 * [progId, progMode, disciplineId, stageId, subjId, sxnId, ssnYr, ssnGrp, ssnNo].
	 */
	private Answer fetchSectionList(Request r) {
		return Answer.ok(sections(r));
	}

	/** The signed-in staff member's classes as FETCH_SXN_LIST answers them (marksModule/FETCH_CLASS_SECTION too). */
	static JsonArray sections(Request r) {
		String staffId = Data.str(r.user(), "userId");
		JsonArray classes = new JsonArray();
		for (JsonElement element : r.data.list("classes")) {
			JsonObject cls = element.getAsJsonObject();
			if (!staffId.equals(Data.str(cls, "staffId"))) continue;
			JsonArray ids = arr(cls.get("progId"), cls.get("progMode"), cls.get("disciplineId"), cls.get("stageId"),
					cls.get("subjId"), cls.get("sxnId"), cls.get("ssnYr"), cls.get("ssnGrp"), cls.get("ssnNo"));
			classes.add(obj(
					"label", label(cls),
					"valueStr", ids.toString(),
					"classId", Data.str(cls, "classId")));
		}
		return classes;
	}

	/** "B.Sc CS Sem 3 : A : CS301 : Data Structures" (the app reads 3 to 4 ':' parts: class, section, code; subject). */
	static String label(JsonObject cls) {
		return Data.str(cls, "className") + " : " + Data.str(cls, "section") + " : " + Data.str(cls, "subjectCode")
				+ " : " + Data.str(cls, "subjName");
	}
}
