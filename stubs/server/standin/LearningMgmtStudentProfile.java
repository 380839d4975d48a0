// Stand-in for the institute's server (not the real one): learningMgmtModule/STUDENT_PROFILE, a student's profile as staff and the student see it.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

/**
 * learningMgmtModule/STUDENT_PROFILE: the student's user record joined with its "studentProfiles"
 * entry (studentId, stuGender, dob yyyy-MM-dd, motherName, fatherName, address, nationality,
 * postalCode, and optional hostel {hostelName, room} and scholarship {scholarshipName,
 * scholarshipAmount, scholarshipDetails}).
 */
public final class LearningMgmtStudentProfile extends Module {

	private static final DateTimeFormatter DOB = DateTimeFormatter.ofPattern("MMM dd, yyyy", Locale.US);

	public LearningMgmtStudentProfile() {
		super("learningMgmtModule");
		op("STUDENT_PROFILE", this::studentProfile);
	}

	/** Field studentId (else the signed-in student); answers [{type 0, obj: profile}, {type 2, obj: hostel}?, {type 9, obj: scholarship}?]. */
	private Answer studentProfile(Request r) {
		String id = r.get("studentId", "");
		JsonObject student = r.data.user(id.isEmpty() || "null".equals(id) ? Data.str(r.user(), "userId") : id);
		if (student == null) return Answer.error("Student not found");
		JsonObject profile = r.data.find("studentProfiles", "studentId", Data.str(student, "userId"));
		if (profile == null) return Answer.error("Profile not found");
		LocalDate dob = Data.date(Data.str(profile, "dob"));
		JsonObject hostel = profile.has("hostel") ? profile.getAsJsonObject("hostel") : null;
		JsonArray entries = new JsonArray();
		entries.add(obj("type", 0, "obj", obj(
				"stuGender", Data.str(profile, "stuGender"),
				"phone", Data.str(student, "mobileNo"),
				"dob", dob == null ? "" : dob.format(DOB),
				"emailId", Data.str(student, "emailId"),
				"motherName", Data.str(profile, "motherName"),
				"fatherName", Data.str(profile, "fatherName"),
				"address", Data.str(profile, "address"),
				"nationality", Data.str(profile, "nationality"),
				"postalCode", Data.str(profile, "postalCode"),
				"reqHostel", false,
				"billDetailsRDTOList", new JsonArray())));
		if (hostel != null) {
			entries.add(obj("type", 2, "obj", obj("hstlFlg", 1, "hostelName", Data.str(hostel, "hostelName"), "room", Data.str(hostel, "room"))));
		}
		if (profile.has("scholarship")) entries.add(obj("type", 9, "obj", profile.get("scholarship")));
		return Answer.ok(entries);
	}
}
