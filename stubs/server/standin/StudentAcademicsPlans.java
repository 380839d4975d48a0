// Stand-in for the institute's server (not the real one): studentTimeTableModule/VIEW_LECTURE_PLAN, a subject's lecture plan as the student sees it.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * studentTimeTableModule/VIEW_LECTURE_PLAN: the "lecturePlans" staff published for the student's
 * class of the subject ({classId, activityId, sessions [{sessionName, sessionDate, topic, subTopic}]}).
 */
public final class StudentAcademicsPlans extends Module {

	public StudentAcademicsPlans() {
		super("studentTimeTableModule");
		op("VIEW_LECTURE_PLAN", this::viewLecturePlan);
	}

	/** Field subCode (the subject id); answers {topicInfos: [{topicDtlsDTO{tpcNm, date, sessionNo}, teacherInfo{teacherName}, subTopicLst[{tpcNm}]}]}. */
	private Answer viewLecturePlan(Request r) {
		JsonObject cls = null;
		for (JsonObject c : LearningMgmtStudentCourses.classesOf(r.data, r.user())) {
			if (Data.str(c, "subjId").equals(r.get("subCode", ""))) cls = c;
		}
		if (cls == null) return Answer.error("Subject not found");
		String teacher = Data.str(r.data.user(Data.str(cls, "staffId")), "personName");
		JsonArray topics = new JsonArray();
		for (JsonElement element : r.data.list("lecturePlans")) {
			JsonObject plan = element.getAsJsonObject();
			if (!Data.str(plan, "classId").equals(Data.str(cls, "classId"))) continue;
			int no = 0;
			for (JsonElement s : plan.getAsJsonArray("sessions")) {
				JsonObject session = s.getAsJsonObject();
				no++;
				String sub = Data.str(session, "subTopic");
				topics.add(obj("topicDtlsDTO", obj("tpcNm", Data.str(session, "topic"),
								"date", LearningMgmtStudentCourses.slashed(Data.str(session, "sessionDate")), "sessionNo", no),
						"teacherInfo", obj("teacherName", teacher),
						"subTopicLst", sub.isEmpty() ? new JsonArray() : arr(obj("tpcNm", sub))));
			}
		}
		if (topics.size() == 0) return Answer.error("Lecture plan not published");
		return Answer.ok(obj("topicInfos", topics));
	}
}
