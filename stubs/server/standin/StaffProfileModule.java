// Stand-in for the institute's server (not the real one): staffProfileModule, the staff member's profile and photo.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Base64;

/**
 * The user record (its personName also as firstName, middleName, lastName) plus its "staffProfiles" row
 * (userId, gender, bloodGroup, ...).
 */
public final class StaffProfileModule extends Module {

	private static final String[] FIELDS = { "staffType", "gender", "bloodGroup", "maritalStatus", "dob", "religion",
			"spouseName", "fatherName", "motherName", "staffGroup", "jobStatus", "status", "acctNo", "pfNo", "panNo",
			"doj", "campus", "officePhoneNo", "mailingAddress", "homeAddress" };

	public StaffProfileModule() {
		super("staffProfileModule");
		op("FETCH_COMPLETE_PROFILE", this::completeProfile);
		op("FETCH_BRIEF_PROFILE", this::completeProfile);
		op("FETCH_PROFILE_PIC", this::profilePic);
	}

	private Answer completeProfile(Request r) {
		JsonObject user = r.user();
		JsonObject row = r.data.find("staffProfiles", "userId", Data.str(user, "userId"));
		String[] names = Data.str(user, "personName").trim().split("\\s+");
		JsonObject profile = obj("name", Data.str(user, "personName"), "staffId", Data.str(user, "userId"),
				"designation", Data.str(user, "designation"), "email", Data.str(user, "emailId"), "firstName", names[0],
				"middleName", names.length > 2 ? names[1] : "", "lastName", names.length > 1 ? names[names.length - 1] : "");
		for (String field : FIELDS) put(profile, field, row != null && row.has(field) ? row.get(field) : json("N/A"));
		return Answer.ok(profile);
	}

	/** The photo's bytes, as the app's ImageFetcher reads them. */
	private Answer profilePic(Request r) {
		JsonElement photo = r.user().get("photo");
		if (photo == null || photo.isJsonNull()) return Answer.error("No photo");
		return Answer.bytes("image/jpeg", Base64.getDecoder().decode(photo.getAsString()));
	}
}
