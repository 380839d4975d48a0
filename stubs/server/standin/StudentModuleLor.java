// Stand-in for the institute's server (not the real one): studentModule, the student's own LOR requests.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/** studentModule/FETCH_RECOMMENDATIONS_APPEAL over "lorRequests" (see {@link StaffModuleLor}). */
public final class StudentModuleLor extends Module {

	public StudentModuleLor() {
		super("studentModule");
		op("FETCH_RECOMMENDATIONS_APPEAL", this::fetch);
	}

	/** The signed-in student's requests, with their status as the staff member left it. */
	private Answer fetch(Request r) {
		String userId = Data.str(r.user(), "userId");
		JsonArray list = new JsonArray();
		for (JsonElement element : r.data.list("lorRequests")) {
			JsonObject lor = element.getAsJsonObject();
			if (!userId.equals(Data.str(lor, "stuId"))) continue;
			int status = Data.intOf(lor, "aplctnSts", 1);
			list.add(obj(
					"srNo", lor.get("srNo"),
					"staffId", Data.str(lor, "staffId"),
					"companyName", Data.str(lor, "companyName"),
					"projectTitle", Data.str(lor, "projectTitle"),
					"projectNature", Data.str(lor, "projectNature"),
					"projectDescription", Data.str(lor, "projectDescription"),
					"lttrAddrsdTo", Data.str(lor, "lttrAddrsdTo"),
					"cntctDtls", Data.str(lor, "cntctDtls"),
					"dateOfJoining", StaffModuleLor.dashed(Data.str(lor, "dateOfJoining")),
					"dateOfJoiningStr", StaffModuleLor.dashed(Data.str(lor, "dateOfJoining")),
					"dateOfReturnStr", StaffModuleLor.dashed(Data.str(lor, "dateOfReturn")),
					"finalJoiningDateStr", StaffModuleLor.dashed(Data.str(lor, "finalJoiningDate")),
					"undersigned", Data.str(lor, "undersigned"),
					"aplctnSts", status,
					"aplctnStsStr", StaffModuleLor.STATUS[status],
					"remarks", Data.str(lor, "remarks"),
					"fileName", "",
					"url", ""));
		}
		return Answer.ok(list);
	}
}
