// Stand-in for the institute's server (not the real one): staffProfileModule complaints and queries of the signed-in user.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;

/**
 * VIEW_COMPLAINTS_QUERIES and COMPLAINTS_QUERIES. "complaints": cmplntNo, userId, title, description,
 * place, type, deptId, placeDesc, name, phone, email, date, closeDate (yyyy-MM-dd).
 */
public final class StaffProfileModuleComplaints extends Module {

	public StaffProfileModuleComplaints() {
		super("staffProfileModule");
		op("VIEW_COMPLAINTS_QUERIES", this::view);
		op("COMPLAINTS_QUERIES", this::lodge);
	}

	/** The caller's complaints: [{cmplnerId, cmplntNo, cmplntTtl, cmplntDate, cmplntCloseDate}]. */
	private Answer view(Request r) {
		String me = Data.str(r.user(), "userId");
		JsonArray list = new JsonArray();
		for (JsonElement element : r.data.list("complaints")) {
			JsonObject complaint = element.getAsJsonObject();
			if (!me.equals(Data.str(complaint, "userId"))) continue;
			LocalDate closed = Data.date(Data.str(complaint, "closeDate"));
			list.add(obj("cmplnerId", me, "cmplntNo", complaint.get("cmplntNo"), "cmplntTtl", Data.str(complaint, "title"),
					"cmplntDate", Data.date(Data.str(complaint, "date")).format(FeePaymentModule.SHOWN),
					"cmplntCloseDate", closed == null ? "" : closed.format(FeePaymentModule.SHOWN)));
		}
		return Answer.ok(list);
	}

	/** Fields complaintPlace, complaintType, deptId, complaintPlaceDesc, complaintTitle, complaintDesc, name, phoneNum, email. */
	private Answer lodge(Request r) {
		CollegeNewsFeedModuleCnq lists = new CollegeNewsFeedModuleCnq();
		if (!lists.has(r, "complPlaceList", r.get("complaintPlace")) || !lists.has(r, "complTypeList", r.get("complaintType"))
				|| !lists.has(r, "deptList", r.get("deptId"))) return Answer.error("Select the place, type and department");
		if (r.get("complaintTitle", "").trim().isEmpty() || r.get("complaintDesc", "").trim().isEmpty()) return Answer.error("Enter Subject and Problem");
		if (!r.get("phoneNum", "").matches("\\+?[0-9 ]{6,15}")) return Answer.error("Enter a valid phone number");
		int number = r.data.nextId("complaint");
		r.data.list("complaints").add(obj("cmplntNo", number, "userId", Data.str(r.user(), "userId"), "title", r.get("complaintTitle").trim(),
				"description", r.get("complaintDesc").trim(), "place", r.get("complaintPlace"), "type", r.get("complaintType"),
				"deptId", r.get("deptId"), "placeDesc", r.get("complaintPlaceDesc", ""), "name", r.get("name", ""),
				"phone", r.get("phoneNum"), "email", r.get("email", ""), "date", LocalDate.now().toString(), "closeDate", ""));
		return Answer.ok("Complaint registered with number " + number, null);
	}
}
