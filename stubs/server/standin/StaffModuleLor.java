// Stand-in for the institute's server (not the real one): staffModule letter-of-recommendation requests.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;

/**
 * staffModule LOR requests ("lorRequests", also kept by the student's requests in {@link StudentModuleRequests}:
 * srNo (unique), stuId, staffId, ssnYr, ssnGrp, ssnNo, cmpsId, companyName (course), courseCode, projectTitle
 * (university), projectNature (specialization), lttrAddrsdTo, projectDescription (address), cntctDtls, dateOfJoining and dateOfReturn (opening and closing, ISO),
 * finalJoiningDate (ISO), undersigned, aplctnSts 1 applied | 2 rejected | 3 approved, remarks).
 */
public final class StaffModuleLor extends Module {

	static final String[] STATUS = {"", "Applied", "Rejected", "Approved"};

	public StaffModuleLor() {
		super("staffModule");
		op("FETCH_RECOMMENDATION_STAFF", this::fetch);
		op("UPDATE_RECOMMENDATION_STAFF", this::update);
	}

	static String dashed(String iso) {
		LocalDate date = Data.date(iso);
		return date == null ? iso : date.format(Timetable.DASHED);
	}

	/** Field aplctnSts: the requests addressed to the signed-in staff member with that status. */
	private Answer fetch(Request r) {
		String staffId = Data.str(r.user(), "userId");
		JsonArray list = new JsonArray();
		for (JsonElement element : r.data.list("lorRequests")) {
			JsonObject lor = element.getAsJsonObject();
			if (!staffId.equals(Data.str(lor, "staffId")) || !Data.str(lor, "aplctnSts").equals(r.get("aplctnSts", "1"))) continue;
			JsonObject student = r.data.user(Data.str(lor, "stuId"));
			list.add(obj(
					"srNo", lor.get("srNo"),
					"stuId", Data.str(lor, "stuId"),
					"stuNm", Data.str(student, "personName"),
					"sts", STATUS[Data.intOf(lor, "aplctnSts", 1)],
					"cmpnyNm", Data.str(lor, "companyName"),
					"projectTitle", Data.str(lor, "projectTitle"),
					"projectNature", Data.str(lor, "projectNature"),
					"lttrAddrssTo", Data.str(lor, "lttrAddrsdTo"),
					"projectDescription", Data.str(lor, "projectDescription"),
					"phNo", Data.str(lor, "cntctDtls"),
					"jngDt", dashed(Data.str(lor, "dateOfJoining")),
					"cmpltnDt", dashed(Data.str(lor, "dateOfReturn")),
					"finalJoiningDateStr", dashed(Data.str(lor, "finalJoiningDate")),
					"undersigned", Data.str(lor, "undersigned"),
					"remarks", Data.str(lor, "remarks").isEmpty() ? " " : Data.str(lor, "remarks"),
					"ssnYr", lor.get("ssnYr"),
					"ssnGrp", lor.get("ssnGrp"),
					"ssnNo", lor.get("ssnNo"),
					"cmpsId", lor.get("cmpsId")));
		}
		return Answer.ok(list);
	}

	/** Fields aplctnStatus (2 reject, 3 approve), stuId, srNo, remarks (and the session fields): answers an applied request. */
	private Answer update(Request r) {
		String staffId = Data.str(r.user(), "userId");
		JsonObject lor = null;
		for (JsonElement element : r.data.list("lorRequests")) {
			JsonObject each = element.getAsJsonObject();
			if (Data.str(each, "stuId").equals(r.get("stuId")) && Data.str(each, "srNo").equals(r.get("srNo"))
					&& staffId.equals(Data.str(each, "staffId"))) lor = each;
		}
		if (lor == null) return Answer.error("No such request");
		if (Data.intOf(lor, "aplctnSts", 1) != 1) return Answer.error("The request is already " + STATUS[Data.intOf(lor, "aplctnSts", 1)]);
		String status = r.get("aplctnStatus", "");
		if (!status.equals("2") && !status.equals("3")) return Answer.error("Unknown status");
		put(lor, "aplctnSts", Integer.parseInt(status));
		put(lor, "remarks", r.get("remarks", "").trim());
		return Answer.ok("Request " + STATUS[Integer.parseInt(status)].toLowerCase());
	}
}
