// Stand-in for the institute's server (not the real one): learningMgmtModule, a student's courses.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/** learningMgmtModule/COURSE_DETAILS: the "classes" of the signed-in student's section. */
public final class LearningMgmtCourseDetails extends Module {

	public LearningMgmtCourseDetails() {
		super("learningMgmtModule");
		op("COURSE_DETAILS", this::courseDetails);
	}

	/** Answers [{subjectDTO: {subjectID, subjectName, subjectCode}, sectionId, prgmId, prgmMode, dscplnId, stageId, staffId}]. */
	private Answer courseDetails(Request r) {
		JsonObject student = r.user();
		JsonArray courses = new JsonArray();
		for (JsonElement element : r.data.list("classes")) {
			JsonObject cls = element.getAsJsonObject();
			if (!StaffComm.inClass(cls, student)) continue;
			courses.add(obj(
					"subjectDTO", obj("subjectID", cls.get("subjId"), "subjectName", Data.str(cls, "subjName"),
							"subjectCode", Data.str(cls, "subjectCode")),
					"sectionId", cls.get("sxnId"),
					"prgmId", cls.get("progId"),
					"prgmMode", cls.get("progMode"),
					"dscplnId", cls.get("disciplineId"),
					"stageId", cls.get("stageId"),
					"staffId", Data.str(cls, "staffId")));
		}
		return Answer.ok(courses);
	}
}
