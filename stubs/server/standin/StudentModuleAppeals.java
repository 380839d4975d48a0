// Stand-in for the institute's server (not the real one): studentModule, a student's short-attendance appeals.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;

/**
 * studentModule: the signed-in student's "attendanceAppeals" ({requestId, userId, prgmId, prgmMode,
 * sxnId, subjId, remark, requestStatus APPLIED/APPROVED/REJECTED, documentName, documentFile?,
 * appliedOn, teacherRemarks, staffDtlsRDTOList [{staffId, staffName, staffRemarks}]}); the class's
 * teacher answers them on the staff side.
 */
public final class StudentModuleAppeals extends Module {

	public StudentModuleAppeals() {
		super("studentModule");
		op("FETCH_ATTENDANCE_APPEALS", this::fetchAppeals);
		op("SUBMIT_SHORT_ATTENDANCE_APPEAL", this::submitAppeal);
	}

	/** Newest first: [{requestId, subjName, remark, requestStatus, documentName, documentPath?, staffDtlsRDTOList}]. */
	private Answer fetchAppeals(Request r) {
		String stuId = Data.str(r.user(), "userId");
		JsonArray list = new JsonArray();
		for (JsonObject appeal : newestFirst(r.data)) {
			if (!Data.str(appeal, "userId").equals(stuId)) continue;
			JsonObject cls = null;
			for (JsonElement c : r.data.list("classes")) {
				if (Data.str(c.getAsJsonObject(), "subjId").equals(Data.str(appeal, "subjId"))) cls = c.getAsJsonObject();
			}
			JsonObject row = obj("requestId", Data.intOf(appeal, "requestId", 0), "subjName", Data.str(cls, "subjName"),
					"remark", Data.str(appeal, "remark"), "requestStatus", Data.str(appeal, "requestStatus"),
					"documentName", Data.str(appeal, "documentName"),
					"staffDtlsRDTOList", appeal.has("staffDtlsRDTOList") ? appeal.get("staffDtlsRDTOList") : new JsonArray());
			if (!Data.str(appeal, "documentFile").isEmpty()) {
				put(row, "documentPath", r.baseUrl() + "/cdn/fetch/" + Data.str(r.data.settings(), "cdnFolder") + "/appeals/" + Data.str(appeal, "documentFile"));
			}
			list.add(row);
		}
		return Answer.ok(list);
	}

	/** All "attendanceAppeals", the latest appliedOn first (of one day, the higher requestId first). */
	static List<JsonObject> newestFirst(Data data) {
		List<JsonObject> appeals = new ArrayList<>();
		for (JsonElement element : data.list("attendanceAppeals")) appeals.add(element.getAsJsonObject());
		appeals.sort(Comparator.comparing((JsonObject a) -> Data.str(a, "appliedOn"))
				.thenComparingInt(a -> Data.intOf(a, "requestId", 0)).reversed());
		return appeals;
	}

	/** Multipart prgmId, prgmMode, sxnId, subjId, description, and optionally docName, file, extension, fileName. */
	private Answer submitAppeal(Request r) {
		JsonObject student = r.user();
		String description = r.get("description", "").trim();
		if (description.isEmpty()) return Answer.error("Enter Description");
		JsonObject cls = null;
		for (JsonObject c : LearningMgmtStudentCourses.classesOf(r.data, student)) {
			if (Data.str(c, "subjId").equals(r.get("subjId", ""))) cls = c;
		}
		if (cls == null) return Answer.error("Subject not found");
		JsonObject appeal = obj("requestId", r.data.nextId("attendanceAppeal"), "userId", Data.str(student, "userId"),
				"prgmId", cls.get("progId"), "prgmMode", cls.get("progMode"), "sxnId", cls.get("sxnId"), "subjId", cls.get("subjId"),
				"remark", description, "requestStatus", "APPLIED", "documentName", "", "appliedOn", LocalDate.now().toString(),
				"teacherRemarks", "", "staffDtlsRDTOList", new JsonArray());
		Request.Upload file = r.file("file");
		if (file != null) {
			String name = r.get("fileName", "document") + "." + r.get("extension", "");
			put(appeal, "documentName", r.get("docName", name));
			put(appeal, "documentFile", Data.intOf(appeal, "requestId", 0) + "-" + name);
			put(appeal, "documentContent", Base64.getEncoder().encodeToString(file.bytes));
		}
		r.data.list("attendanceAppeals").add(appeal);
		return Answer.ok("Appeal submitted successfully");
	}
}
