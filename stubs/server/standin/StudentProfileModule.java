// Stand-in for the institute's server (not the real one): studentProfileModule, the student's own photo and personal details.
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * studentProfileModule: CHANGE_PROFILE_PIC_STU (the multipart "file" becomes the user's "photo",
 * base64) and UPDATE_PROFILE (the edited personal details into the user and its "studentProfiles" entry);
 * the FetchProfilePic path serves the photo.
 */
public final class StudentProfileModule extends Module {

	private static final String[] PROFILE_FIELDS = {"fatherName", "motherName", "address", "nationality", "postalCode"};

	public StudentProfileModule() {
		super("studentProfileModule");
		op("CHANGE_PROFILE_PIC_STU", this::changeProfilePic);
		op("UPDATE_PROFILE", this::updateProfile);
	}

	private Answer changeProfilePic(Request r) {
		Request.Upload file = r.file("file");
		if (file == null || file.bytes.length == 0) return Answer.error("Select an image");
		r.user().addProperty("photo", Base64.getEncoder().encodeToString(file.bytes));
		r.user().addProperty("photoName", file.fileName);
		return Answer.ok("Profile picture updated successfully");
	}

	/** FetchProfilePic?id=<userId>: the photo the user uploaded (CHANGE_PROFILE_PIC_STU, CHANGE_PROFILE_PIC), else 404. */
	static void fetchProfilePic(HttpExchange exchange, StandInServer server) throws IOException {
		Request r = Request.read(exchange, server);
		String photo;
		synchronized (server.data()) {
			JsonObject user = r.user() == null ? null : r.data.user(r.get("id", ""));
			photo = user == null ? "" : Data.str(user, "photo");
		}
		if (photo.isEmpty()) StandInServer.send(exchange, 404, "text/plain", "No photo".getBytes(StandardCharsets.UTF_8));
		else StandInServer.send(exchange, 200, "image/jpeg", Base64.getDecoder().decode(photo));
	}

	/** Field obj: the personal JSON of STUDENT_PROFILE as edited (phone, emailId, fatherName, motherName, address, nationality, postalCode). */
	private Answer updateProfile(Request r) {
		JsonObject edited;
		try {
			edited = JsonParser.parseString(r.get("obj", "")).getAsJsonObject();
		} catch (Exception e) {
			return Answer.error("Invalid profile data");
		}
		String phone = Data.str(edited, "phone").trim();
		String email = Data.str(edited, "emailId").trim();
		if (!phone.matches("\\d{10}")) return Answer.error("Enter a valid 10 digit phone number");
		if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return Answer.error("Enter a valid email id");
		JsonObject user = r.user();
		String userId = Data.str(user, "userId");
		JsonObject profile = r.data.find("studentProfiles", "studentId", userId);
		if (profile == null) {
			profile = obj("studentId", userId);
			r.data.list("studentProfiles").add(profile);
		}
		user.addProperty("mobileNo", phone);
		user.addProperty("emailId", email);
		for (String field : PROFILE_FIELDS) {
			if (edited.has(field)) profile.addProperty(field, Data.str(edited, field).trim());
		}
		return Answer.ok("Profile updated successfully");
	}
}
