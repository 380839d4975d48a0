// Stand-in for the institute's server (not the real one): staffProfileModule complaints and queries.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;

/**
 * staffProfileModule complaints and queries ("complaints": cmplntNo, cmplnerId, complaintType,
 * complaintPlace, deptId, complaintPlaceDesc, complaintTitle, complaintDesc, name, phoneNum, email,
 * date and closeDate ISO); the choices are "cnqTypes", "cnqPlaces" and "departments" [{label, value}].
 */
public final class ComplaintsModule extends Module {

	public ComplaintsModule() {
		super("staffProfileModule");
		op("VIEW_COMPLAINTS_QUERIES", this::viewComplaints);
		op("COMPLAINTS_QUERIES", this::raiseComplaint);
	}

	/** The signed-in user's complaints: [{cmplnerId, cmplntNo, cmplntTtl, cmplntDate, cmplntCloseDate}] (dates dd-MM-yyyy). */
	private Answer viewComplaints(Request r) {
		String userId = Data.str(r.user(), "userId");
		JsonArray list = new JsonArray();
		for (JsonElement element : r.data.list("complaints")) {
			JsonObject c = element.getAsJsonObject();
			if (!userId.equals(Data.str(c, "cmplnerId"))) continue;
			list.add(obj(
					"cmplnerId", userId,
					"cmplntNo", Data.intOf(c, "cmplntNo", 0),
					"cmplntTtl", Data.str(c, "complaintTitle"),
					"cmplntDate", dashed(Data.str(c, "date")),
					"cmplntCloseDate", dashed(Data.str(c, "closeDate"))));
		}
		return Answer.ok(list);
	}

	/** Fields complaintPlace, complaintType, deptId, complaintPlaceDesc, complaintTitle, complaintDesc, name, phoneNum, email. */
	private Answer raiseComplaint(Request r) {
		if (r.get("complaintTitle", "").trim().isEmpty() || r.get("complaintDesc", "").trim().isEmpty()) {
			return Answer.error("Subject and problem are required");
		}
		if (r.data.find("cnqTypes", "value", r.get("complaintType")) == null) return Answer.error("Choose the complaint type");
		if (r.data.find("cnqPlaces", "value", r.get("complaintPlace")) == null) return Answer.error("Choose the complaint place");
		if (r.data.find("departments", "value", r.get("deptId")) == null) return Answer.error("Choose the department");
		String userId = Data.str(r.user(), "userId");
		int no = 1;
		for (JsonElement element : r.data.list("complaints")) {
			JsonObject c = element.getAsJsonObject();
			if (userId.equals(Data.str(c, "cmplnerId"))) no = Math.max(no, Data.intOf(c, "cmplntNo", 0) + 1);
		}
		JsonObject complaint = obj("cmplntNo", no, "cmplnerId", userId, "date", LocalDate.now().toString(), "closeDate", "");
		for (String field : new String[] {"complaintType", "complaintPlace", "deptId", "complaintPlaceDesc", "complaintTitle",
				"complaintDesc", "name", "phoneNum", "email"}) {
			put(complaint, field, r.get(field, "").trim());
		}
		r.data.list("complaints").add(complaint);
		return Answer.ok("Complaint registered with number " + userId + " - 00" + no);
	}

	private static String dashed(String iso) {
		LocalDate date = Data.date(iso);
		return date == null ? iso : date.format(Timetable.DASHED);
	}
}
