// Stand-in for the institute's server (not the real one): staffModule announcements.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * staffModule announcements ("announcements": ancmntId, staffId, prgmId, prgmMode, dscplnId, stageId,
 * sxnId, subjId, ssnYr, ssnGrp, ssnNo, title, desc, dateCreated (ISO), students [userIds]).
 */
public final class StaffModuleAnnouncements extends Module {

	public StaffModuleAnnouncements() {
		super("staffModule");
		op("GET_ANNOUNCEMENTS", this::getAnnouncements);
		op("NEW_ANNOUNCEMENT", this::newAnnouncement);
	}

	/**
	 * Fields sxnId, subjId (and ssnYr, ssnGrp, ssnNo from staff). Staff get the ones they made for the
	 * class, a student the ones of the class made for them; newest first, as
	 * [{ancmntId, title, desc, dateCreated, ancmntSxnDTOLst: [{sxnId, stuLst}]}].
	 */
	private Answer getAnnouncements(Request r) {
		JsonObject user = r.user();
		String userId = Data.str(user, "userId");
		boolean staff = StaffComm.isStaff(user);
		List<JsonObject> found = new ArrayList<>();
		for (JsonElement element : r.data.list("announcements")) {
			JsonObject a = element.getAsJsonObject();
			if (!Data.str(a, "sxnId").equals(r.get("sxnId", "")) || !Data.str(a, "subjId").equals(r.get("subjId", ""))) continue;
			if (staff ? !userId.equals(Data.str(a, "staffId")) || !sameSession(a, r) : !Data.listHas(a, "students", userId, false)) continue;
			found.add(a);
		}
		found.sort(Comparator.comparing((JsonObject a) -> Data.str(a, "dateCreated")).reversed());
		JsonArray list = new JsonArray();
		for (JsonObject a : found) {
			list.add(obj(
					"ancmntId", a.get("ancmntId"),
					"title", Data.str(a, "title"),
					"desc", Data.str(a, "desc"),
					"dateCreated", StaffComm.created(Data.str(a, "dateCreated")),
					"ancmntSxnDTOLst", arr(obj("sxnId", a.get("sxnId"), "stuLst", a.get("students")))));
		}
		return Answer.ok(list);
	}

	private static boolean sameSession(JsonObject a, Request r) {
		for (String field : new String[] {"ssnYr", "ssnGrp", "ssnNo"}) {
			if (r.has(field) && !Data.str(a, field).equals(r.get(field))) return false;
		}
		return true;
	}

	/** Fields prgmId, prgmMode, dscplnId, subjId, stageId, sxnId, title, description, students "[id,...]", ssnYr, ssnGrp, ssnNo. */
	private Answer newAnnouncement(Request r) {
		String title = r.get("title", "").trim();
		String desc = r.get("description", "").trim();
		if (title.isEmpty() || desc.isEmpty()) return Answer.error("Title and description are required");
		JsonArray students = new JsonArray();
		for (String id : r.get("students", "").replaceAll("[\\[\\]\"]", "").split(",")) {
			if (!id.trim().isEmpty()) students.add(id.trim());
		}
		if (students.size() == 0) return Answer.error("Select students");
		JsonObject a = obj("ancmntId", r.data.nextId("ancmntId"), "staffId", Data.str(r.user(), "userId"));
		for (String field : new String[] {"prgmId", "prgmMode", "dscplnId", "stageId", "sxnId", "subjId", "ssnYr", "ssnGrp", "ssnNo"}) {
			put(a, field, r.get(field, ""));
		}
		put(a, "title", title);
		put(a, "desc", desc);
		put(a, "dateCreated", StaffComm.now());
		a.add("students", students);
		r.data.list("announcements").add(a);
		return Answer.ok("Announcement created successfully");
	}
}
