// Stand-in for the institute's server (not the real one): learningMgmtModule/STUDENT_PROFILE, a student's profile as staff and the student see it.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

/**
 * learningMgmtModule/STUDENT_PROFILE: the student's user record joined with its "studentProfiles"
 * entry (studentId, stuGender, dob yyyy-MM-dd, motherName, fatherName, address, nationality,
 * postalCode, and optional hostel {hostelName, room, empty while the hostel request awaits a room} and
 * scholarship {scholarshipName, scholarshipAmount, scholarshipDetails}); the fees summed over the
 * student's "feeBills" (amount) and "feePayments" (amt).
 */
public final class LearningMgmtStudentProfile extends Module {

	private static final DateTimeFormatter DOB = DateTimeFormatter.ofPattern("MMM dd, yyyy", Locale.US);

	public LearningMgmtStudentProfile() {
		super("learningMgmtModule");
		op("STUDENT_PROFILE", this::studentProfile);
	}

	/** Field studentId (else the signed-in student); answers [{type 0, obj: profile}, {type 2, obj: hostel}?, {type 9, obj: scholarship}?]. */
	private Answer studentProfile(Request r) {
		JsonObject student = StaffStudentAttendanceModule.studentOf(r);
		if (student == null) return Answer.error("Student not found");
		JsonObject profile = r.data.find("studentProfiles", "studentId", Data.str(student, "userId"));
		if (profile == null) return Answer.error("Profile not found");
		LocalDate dob = Data.date(Data.str(profile, "dob"));
		JsonObject hostel = profile.has("hostel") ? profile.getAsJsonObject("hostel") : null;
		BigDecimal total = BigDecimal.ZERO, paid = BigDecimal.ZERO;
		for (JsonElement bill : r.data.list("feeBills")) {
			if (Data.str(bill.getAsJsonObject(), "studentId").equals(Data.str(student, "userId"))) total = total.add(bill.getAsJsonObject().get("amount").getAsBigDecimal());
		}
		for (JsonElement payment : r.data.list("feePayments")) {
			if (Data.str(payment.getAsJsonObject(), "studentId").equals(Data.str(student, "userId"))) paid = paid.add(payment.getAsJsonObject().get("amt").getAsBigDecimal());
		}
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
				"reqHostel", hostel != null && Data.str(hostel, "room").isEmpty(),
				"billDetailsRDTOList", total.signum() == 0 ? new JsonArray() : arr(obj("totalFee", total, "feesPaid", paid, "feesDue", total.subtract(paid))))));
		if (hostel != null) {
			entries.add(obj("type", 2, "obj", obj("hstlFlg", 1, "hostelName", Data.str(hostel, "hostelName"), "room", Data.str(hostel, "room"))));
		}
		if (profile.has("scholarship")) entries.add(obj("type", 9, "obj", profile.get("scholarship")));
		return Answer.ok(entries);
	}
}
