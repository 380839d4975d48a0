// Stand-in for the institute's server (not the real one): staffModule, the attendance parts (activity types, status codes, appeals).
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.TreeSet;

/**
 * staffModule: a class's activity types (from its timetable), the attendance status letters, and
 * the attendance appeals of the staff member's classes ("attendanceAppeals", which the student side
 * adds to) with the teacher's answer.
 */
public final class StaffModuleAttendance extends Module {

	public StaffModuleAttendance() {
		super("staffModule");
		op("FETCH_ACTIVITY_TYPES", this::fetchActivityTypes);
		op("GET_ATTENDANCE_STATUS", this::attendanceStatus);
		op("FETCH_ATTENDANCE_APPEALS", this::fetchAppeals);
		op("SUBMIT_ATTENDANCE_APPEAL_RESPONSE", this::answerAppeal);
	}

	/** Fields subjId, sxnId (ssn*): the activity types the class is timetabled for, as [{label, value}]. */
	private Answer fetchActivityTypes(Request r) {
		TreeSet<Integer> types = new TreeSet<>();
		for (JsonElement element : r.data.list("timetable")) {
			JsonObject entry = element.getAsJsonObject();
			JsonObject cls = r.data.find("classes", "classId", Data.str(entry, "classId"));
			if (cls != null && Data.str(cls, "subjId").equals(r.get("subjId", "")) && Data.str(cls, "sxnId").equals(r.get("sxnId", ""))) {
				types.add(Data.intOf(entry, "actvityTypeId", 1));
			}
		}
		if (types.isEmpty()) return Answer.error("No activities found for this class");
		JsonArray list = new JsonArray();
		for (int type : types) {
			list.add(obj("label", AttendanceMarkingModule.activityLabel(r.data, String.valueOf(type)), "value", String.valueOf(type)));
		}
		return Answer.ok(list);
	}

	/** The status letters the institute uses ("PAL": present, absent, leave; X exempted). */
	private Answer attendanceStatus(Request r) {
		String codes = Data.str(r.data.settings(), "attendanceCodes");
		return Answer.ok("", json(codes.isEmpty() ? "PA" : codes));
	}

	/**
	 * The appeals about the signed-in teacher's classes: [{requestId, studentId, studentName,
	 * subjName, remark, requestStatus, documentName, documentPath (when a file came), teacherRemarks,
	 * staffDtlsRDTOList}], newest first.
	 */
	private Answer fetchAppeals(Request r) {
		String staffId = Data.str(r.user(), "userId");
		JsonArray list = new JsonArray();
		for (JsonObject appeal : StudentModuleAppeals.newestFirst(r.data)) {
			JsonObject cls = classOf(r.data, appeal);
			if (cls == null || !staffId.equals(Data.str(cls, "staffId"))) continue;
			JsonObject student = r.data.user(Data.str(appeal, "userId"));
			JsonObject row = obj(
					"requestId", Data.intOf(appeal, "requestId", 0),
					"studentId", Data.str(appeal, "userId"),
					"studentName", Data.str(student, "personName"),
					"subjName", Data.str(cls, "subjName"),
					"remark", Data.str(appeal, "remark"),
					"requestStatus", Data.str(appeal, "requestStatus"),
					"appliedOn", Data.str(appeal, "appliedOn"),
					"documentName", Data.str(appeal, "documentName"),
					"teacherRemarks", Data.str(appeal, "teacherRemarks"),
					"staffDtlsRDTOList", appeal.has("staffDtlsRDTOList") ? appeal.get("staffDtlsRDTOList") : new JsonArray());
			if (!Data.str(appeal, "documentFile").isEmpty()) {
				put(row, "documentPath", r.baseUrl() + "/cdn/fetch/" + Data.str(r.data.settings(), "cdnFolder")
						+ "/appeals/" + Data.str(appeal, "documentFile"));
			}
			list.add(row);
		}
		if (list.size() == 0) return Answer.error("No attendance appeals found");
		return Answer.ok(list);
	}

	/** Fields remarks, status (APPROVED / REJECTED), requestId, studentId. */
	private Answer answerAppeal(Request r) {
		JsonObject appeal = r.data.find("attendanceAppeals", "requestId", r.get("requestId"));
		if (appeal == null || !Data.str(appeal, "userId").equals(r.get("studentId", ""))) return Answer.error("No such appeal");
		JsonObject cls = classOf(r.data, appeal);
		JsonObject staff = r.user();
		if (cls == null || !Data.str(staff, "userId").equals(Data.str(cls, "staffId"))) {
			return Answer.error("This appeal is not about your class");
		}
		if (!"APPLIED".equals(Data.str(appeal, "requestStatus"))) return Answer.error("This appeal was already answered");
		String status = r.get("status", "");
		if (!"APPROVED".equals(status) && !"REJECTED".equals(status)) return Answer.error("Please approve or reject the appeal");
		String remarks = r.get("remarks", "").trim();
		appeal.addProperty("requestStatus", status);
		appeal.addProperty("teacherRemarks", remarks);
		if (!appeal.has("staffDtlsRDTOList")) appeal.add("staffDtlsRDTOList", new JsonArray());
		appeal.getAsJsonArray("staffDtlsRDTOList").add(obj(
				"staffId", Data.str(staff, "userId"),
				"staffName", Data.str(staff, "personName"),
				"staffRemarks", remarks));
		return Answer.ok("APPROVED".equals(status) ? "Appeal approved" : "Appeal rejected");
	}

	/** The class (subject and section) an appeal is about. */
	private static JsonObject classOf(Data data, JsonObject appeal) {
		for (JsonElement element : data.list("classes")) {
			JsonObject cls = element.getAsJsonObject();
			if (Data.str(cls, "subjId").equals(Data.str(appeal, "subjId")) && Data.str(cls, "sxnId").equals(Data.str(appeal, "sxnId"))) {
				return cls;
			}
		}
		return null;
	}
}
