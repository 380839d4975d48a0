// Stand-in for the institute's server (not the real one): studentLeaveModule, a student's own leave applications.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.Base64;

/**
 * studentLeaveModule: leave types ("studentLeaveTypes": label, value) and the signed-in student's
 * applications ("studentLeaves": srNo, studentId, leaveType, fromDate, toDate, reason, description,
 * appliedOn, status 1..7, acceptedBy, fileName, fileExtn, content (base64)). Dates are kept as the app sends
 * them (d/M/yyyy).
 */
public final class StudentLeaveModule extends Module {

	public StudentLeaveModule() {
		super("studentLeaveModule");
		op("FETCH_LEAVES_TYPE", this::fetchLeavesType);
		op("LEAVES_STATUS", this::leavesStatus);
		op("APPLY_LEAVES", this::applyLeaves);
	}

	/** {leavesType: [{label, value}], hideStuLvDocs: 0|1 (settings.hideStudentLeaveDocs)}. */
	private Answer fetchLeavesType(Request r) {
		return Answer.ok(obj("leavesType", r.data.list("studentLeaveTypes").deepCopy(),
				"hideStuLvDocs", Data.bool(r.data.settings(), "hideStudentLeaveDocs") ? 1 : 0));
	}

	/** Fields leaveType, status: the caller's applications of that type and status. */
	private Answer leavesStatus(Request r) {
		String me = Data.str(r.user(), "userId");
		JsonArray list = new JsonArray();
		for (JsonElement element : r.data.list("studentLeaves")) {
			JsonObject leave = element.getAsJsonObject();
			if (!me.equals(Data.str(leave, "studentId")) || !r.get("leaveType", "").equals(Data.str(leave, "leaveType"))
					|| !r.get("status", "").equals(Data.str(leave, "status"))) continue;
			JsonObject row = obj("srNo", leave.get("srNo"), "dateOfApplctn", Data.str(leave, "appliedOn"),
					"leaveStartDate", Data.str(leave, "fromDate"), "leaveEndDate", Data.str(leave, "toDate"),
					"acceptedBy", Data.str(leave, "acceptedBy"), "status", leave.get("status"));
			if (!Data.str(leave, "fileName").isEmpty()) {
				put(row, "fileName", Data.str(leave, "fileName"));
				put(row, "fileExtn", Data.str(leave, "fileExtn"));
			}
			list.add(row);
		}
		return Answer.ok(list);
	}

	/** Multipart: leaveType, fromDate, toDate, reason, description, optional file (fileName, extension). */
	private Answer applyLeaves(Request r) {
		String type = r.get("leaveType", "");
		if (r.data.find("studentLeaveTypes", "value", type) == null) return Answer.error("Select a leave type");
		if (r.get("reason", "").trim().isEmpty()) return Answer.error("Enter Leave Reason");
		JsonObject leave = obj("srNo", r.data.nextId("studentLeave"), "studentId", Data.str(r.user(), "userId"),
				"leaveType", type, "fromDate", r.get("fromDate", ""), "toDate", r.get("toDate", ""),
				"reason", r.get("reason"), "description", r.get("description", ""),
				"appliedOn", LocalDate.now().format(FeePaymentModule.SLASHED), "status", 1, "acceptedBy", "");
		Request.Upload file = r.file("file");
		if (file != null) {
			String name = file.fileName;
			put(leave, "fileName", name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name);
			put(leave, "fileExtn", r.get("extension", ""));
			put(leave, "fileSize", file.bytes.length);
			put(leave, "content", Base64.getEncoder().encodeToString(file.bytes));
		}
		r.data.list("studentLeaves").add(leave);
		return Answer.ok("Leave applied successfully", null);
	}

	/** FileDwnldServlet?requestType=leavesDoc&studentId&srNo&fileName: the document of the student's leave. */
	static final class Downloads extends Module {

		Downloads() {
			super("FileDwnldServlet");
			op("leavesDoc", r -> {
				JsonObject leave = r.data.find("studentLeaves", "srNo", r.get("srNo"));
				if (leave == null || !Data.str(leave, "studentId").equals(r.get("studentId")) || !leave.has("content")) return Answer.error("No such document");
				return Answer.bytes("application/octet-stream", Base64.getDecoder().decode(Data.str(leave, "content")));
			});
		}
	}
}
