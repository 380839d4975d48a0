// Stand-in for the institute's server (not the real one): loginModule, sign-in, passwords, OTP and session.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.interfaces.RSAPublicKey;
import java.util.Map;

import javax.crypto.Cipher;

/** loginModule: the operations of the sign-in screens, forgot/change password and the session. */
public final class LoginModule extends Module {

	/** What NewForgotPasswordActivity sends for a contact the user has none of on record. */
	static final String NOT_AVAILABLE = "q3eTz0Y";
	static final String PASSWORD_CHANGED = "Password Changed Successfully!";
	static final String WRONG_CREDENTIALS = "Invalid User Id or Password";
	static final String UNKNOWN_USER = "User does not exist";

	public LoginModule() {
		super("loginModule");
		openOp("VERIFY_USER_CREDENTIALS", this::verifyUserCredentials);
		openOp("FETCH_CAMPUSES_FOR_STAFF", this::fetchCampuses);
		openOp("GET_USER_DETAILS", this::getUserDetails);
		openOp("VALIDATE_MOBILE_AND_EMAIL", this::validateMobileAndEmail);
		openOp("SEND_OTP", this::sendOtp);
		openOp("VALIDATE_OTP", this::validateOtp);
		openOp("ADMIN_REQUEST", this::adminRequest);
		openOp("CHANGE_PASSWORD_BEFORE_LOGIN", this::changePasswordBeforeLogin);
		op("CHANGE_PASSWORD_AFTER_LOGIN", this::changePasswordAfterLogin);
		openOp("LOGOUT", this::logout);
		op("ADD_TOKEN", this::addToken);
		op("GET_INSTITUTE_INFO", this::getInstituteInfo);
	}

	// ---------------------------------------------------------------- sign-in

	/** Fields u, p, hiddenSalt (non-empty: p is the app's salted hash), campusId, sessionId, deviceType, appVersion. */
	private Answer verifyUserCredentials(Request r) {
		Data data = r.data;
		JsonObject user = data.user(r.get("u"));
		if (user == null) return Answer.error(UNKNOWN_USER);
		String password = r.get("p", "");
		String salt = r.get("hiddenSalt", "");
		boolean matches = salt.isEmpty() ? Data.passwordMatches(user, password)
				: Data.saltedHash(Data.str(user, "passwordSha1"), salt).equalsIgnoreCase(password);
		if (!matches) return Answer.error(WRONG_CREDENTIALS);
		String campusId = r.get("campusId", "");
		if (!campusId.isEmpty() && !Data.listHas(user, "campusIds", campusId, true)) {
			return Answer.error("You are not registered in the selected campus");
		}

		JsonObject settings = data.settings();
		String userId = Data.str(user, "userId");
		String uuid = Data.str(settings, "uuid");
		JsonObject userInfo = obj(
				"userName", Data.str(user, "userName"),
				"idType", Data.str(user, "idType"),
				"mobileNo", Data.str(user, "mobileNo"),
				"userId", userId,
				"emailId", Data.str(user, "emailId"),
				"gateway", Data.str(user, "gateway"),
				"rsaKey", r.server.rsaModulusHex(),
				"instId", data.institute().get("instId"),
				"personName", Data.str(user, "personName"));
		if (!uuid.isEmpty()) {
			put(userInfo, "personId", Data.str(user, "personId"));
			put(userInfo, "major", Data.str(user, "major"));
			put(userInfo, "minor", Data.str(user, "minor"));
		}

		JsonObject moduleObj = permissions(data, user);
		put(moduleObj, "CAN_LOGIN_WITH_OLDER_VERSION", Data.bool(settings, "canLoginWithOlderVersion"));
		put(moduleObj, "USE_OTP_FOR_STAFF", Data.bool(user, "useOtp"));

		String host = r.baseUrl();
		JsonArray screenObj = arr(
				userInfo,                                                  // 0
				moduleObj,                                                 // 1
				Data.intOf(settings, "mobileEnabled", 1),                  // 2
				host + "/cdn/",                                            // 3
				settings.has("idRollMap") ? settings.get("idRollMap") : new JsonObject(), // 4
				Data.intOf(settings, "paymentIntegrated", 0),              // 5
				uuid,                                                      // 6
				host + "/biometric",                                       // 7
				Data.str(settings, "cdnFolder"),                           // 8
				Data.str(settings, "staffWeeklyHoliday"),                  // 9
				Data.str(settings, "androidVersion"),                      // 10
				"", "", "",                                                // 11-13, not read by the app
				Data.intOf(settings, "currentSession", 0));                // 14

		r.server.endSession(r.get("sessionId"));
		String session = r.server.newSession(userId);
		return Answer.ok("Login Successful", screenObj)
				.cookie(StandInServer.SESSION_COOKIE + "=" + session + "; Path=/");
	}

	/** Staff and student permission keys: the defaults of the user's side, then the user's own "permissions". */
	private static JsonObject permissions(Data data, JsonObject user) {
		JsonObject all = data.object("permissions");
		String side = "1".equals(Data.str(user, "idType")) ? "staff" : "student";
		JsonObject result = new JsonObject();
		if (all.has(side)) {
			for (Map.Entry<String, JsonElement> entry : all.getAsJsonObject(side).entrySet()) {
				result.add(entry.getKey(), entry.getValue());
			}
		}
		if (user.has("permissions") && user.get("permissions").isJsonObject()) {
			for (Map.Entry<String, JsonElement> entry : user.getAsJsonObject("permissions").entrySet()) {
				result.add(entry.getKey(), entry.getValue());
			}
		}
		return result;
	}

	/** Field u; answers [{campusId, campusName}] of the user's campuses. */
	private Answer fetchCampuses(Request r) {
		JsonObject user = r.data.user(r.get("u"));
		if (user == null) return Answer.error(UNKNOWN_USER);
		JsonArray campuses = new JsonArray();
		for (JsonElement element : r.data.list("campuses")) {
			JsonObject campus = element.getAsJsonObject();
			if (Data.listHas(user, "campusIds", Data.str(campus, "campusId"), true)) {
				campuses.add(obj("campusId", Data.str(campus, "campusId"), "campusName", Data.str(campus, "campusName")));
			}
		}
		return Answer.ok(campuses);
	}

	// ---------------------------------------------------------------- forgot password

	/** Field u; answers {RSAKEY, UserLoginRDTO: {u, userId, emailId, mobileNo, instId, idType}}. */
	private Answer getUserDetails(Request r) {
		JsonObject user = r.data.user(r.get("u"));
		if (user == null) return Answer.error(UNKNOWN_USER);
		JsonObject details = obj(
				"u", Data.str(user, "userName"),
				"userId", Data.str(user, "userId"),
				"emailId", Data.str(user, "emailId"),
				"mobileNo", Data.str(user, "mobileNo"),
				"instId", r.data.instId(),
				"idType", Data.str(user, "idType"));
		return Answer.ok(obj("RSAKEY", r.server.rsaModulusHex(), "UserLoginRDTO", details));
	}

	/** Fields instId, userId, emailId, mobileNo (q3eTz0Y for a contact not on record). */
	private Answer validateMobileAndEmail(Request r) {
		JsonObject user = r.data.user(r.get("userId"));
		if (user == null || !sameInstitute(r)) return Answer.error(UNKNOWN_USER);
		boolean emailOk = contactMatches(Data.str(user, "emailId"), r.get("emailId", ""), true);
		boolean mobileOk = contactMatches(Data.str(user, "mobileNo"), r.get("mobileNo", ""), false);
		if (!emailOk && !mobileOk) return Answer.error("Email Id and Mobile No do not match our records");
		if (!emailOk) return Answer.error("Email Id does not match our records");
		if (!mobileOk) return Answer.error("Mobile No does not match our records");
		return Answer.ok("Details verified successfully");
	}

	private static boolean contactMatches(String onRecord, String given, boolean ignoreCase) {
		if (NOT_AVAILABLE.equals(given)) return onRecord.isEmpty();
		return ignoreCase ? onRecord.equalsIgnoreCase(given.trim()) : onRecord.equals(given.trim());
	}

	private static boolean sameInstitute(Request r) {
		String instId = r.get("instId", "");
		return instId.isEmpty() || instId.equals(r.data.instId());
	}

	/** Fields userId, instId, otpMode (email | mobile; both when absent), emailId / mobileNo. Issues a 6-digit OTP. */
	private Answer sendOtp(Request r) {
		JsonObject user = r.data.user(r.get("userId"));
		if (user == null || !sameInstitute(r)) return Answer.error(UNKNOWN_USER);
		String mode = r.get("otpMode", "");
		String email = Data.str(user, "emailId");
		String mobile = Data.str(user, "mobileNo");
		String sentTo;
		if ("email".equalsIgnoreCase(mode)) {
			if (email.isEmpty()) return Answer.error("No Email Id on record");
			if (r.has("emailId") && !email.equalsIgnoreCase(r.get("emailId").trim())) return Answer.error("Email Id does not match our records");
			sentTo = "email " + mask(email);
		} else if ("mobile".equalsIgnoreCase(mode)) {
			if (mobile.isEmpty()) return Answer.error("No Mobile No on record");
			if (r.has("mobileNo") && !mobile.equals(r.get("mobileNo").trim())) return Answer.error("Mobile No does not match our records");
			sentTo = "mobile " + mask(mobile);
		} else {
			if (email.isEmpty() && mobile.isEmpty()) return Answer.error("No Email Id or Mobile No on record");
			sentTo = email.isEmpty() ? "mobile " + mask(mobile) : mobile.isEmpty() ? "email " + mask(email)
					: "email " + mask(email) + " and mobile " + mask(mobile);
		}
		String userId = Data.str(user, "userId");
		r.server.issueOtp(userId);
		user.remove("otpVerified");
		return Answer.ok("OTP has been sent to your " + sentTo);
	}

	/** "98xxxxxx10", "nxxxx@example.org": the first and last two characters of a number, the first of a mailbox. */
	private static String mask(String contact) {
		int at = contact.indexOf('@');
		if (at > 0) return contact.charAt(0) + "xxxx" + contact.substring(at);
		if (contact.length() <= 4) return contact;
		return contact.substring(0, 2) + "x".repeat(contact.length() - 4) + contact.substring(contact.length() - 2);
	}

	/** Fields userId, instId, otp. */
	private Answer validateOtp(Request r) {
		JsonObject user = r.data.user(r.get("userId"));
		if (user == null || !sameInstitute(r)) return Answer.error(UNKNOWN_USER);
		String userId = Data.str(user, "userId");
		String issued = r.server.otpOf(userId);
		if (issued == null) return Answer.error("Please request an OTP first");
		if (!issued.equals(r.get("otp", "").trim())) return Answer.error("Invalid OTP");
		r.server.clearOtp(userId);
		user.addProperty("otpVerified", true);
		return Answer.ok("OTP verified successfully");
	}

	/** Fields instId, userId, idType, message, mobileNo, emailId: kept in "adminRequests". */
	private Answer adminRequest(Request r) {
		JsonObject user = r.data.user(r.get("userId"));
		if (user == null || !sameInstitute(r)) return Answer.error(UNKNOWN_USER);
		JsonObject request = obj(
				"requestId", r.data.nextId("adminRequest"),
				"userId", Data.str(user, "userId"),
				"instId", r.get("instId", r.data.instId()),
				"idType", r.get("idType", Data.str(user, "idType")),
				"message", r.get("message", ""),
				"mobileNo", r.get("mobileNo", ""),
				"emailId", r.get("emailId", ""),
				"requestDate", java.time.LocalDate.now().toString(),
				"status", "PENDING");
		r.data.list("adminRequests").add(request);
		return Answer.ok("Your request has been sent to the admin");
	}

	// ---------------------------------------------------------------- passwords

	/** Fields instId, userId, newPass (plain, or RSA of its SHA-1 for V2_NEW); needs a validated OTP first. */
	private Answer changePasswordBeforeLogin(Request r) {
		JsonObject user = r.data.user(r.get("userId"));
		if (user == null || !sameInstitute(r)) return Answer.error(UNKNOWN_USER);
		if (!Data.bool(user, "otpVerified")) return Answer.error("Please verify the OTP first");
		String newPass = r.get("newPass", "");
		if (newPass.isEmpty()) return Answer.error("Enter new password");
		setPassword(r, user, newPass);
		user.remove("otpVerified");
		return Answer.ok(PASSWORD_CHANGED);
	}

	/** Fields oldPassword, newPass, cnfrmPass (plain, or RSA of their SHA-1 for V2_NEW); the session's user. */
	private Answer changePasswordAfterLogin(Request r) {
		JsonObject user = r.user();
		String oldHash = sha1Of(r, r.get("oldPassword", ""));
		String newHash = sha1Of(r, r.get("newPass", ""));
		String confirmHash = sha1Of(r, r.get("cnfrmPass", ""));
		if (!oldHash.equalsIgnoreCase(Data.str(user, "passwordSha1"))) return Answer.error("Old password is incorrect");
		if (r.get("newPass", "").isEmpty()) return Answer.error("Enter new password");
		if (!newHash.equalsIgnoreCase(confirmHash)) return Answer.error("New password and confirm password do not match");
		if (newHash.equalsIgnoreCase(oldHash)) return Answer.error("New password must differ from the old password");
		setPassword(r, user, r.get("newPass"));
		return Answer.ok(PASSWORD_CHANGED);
	}

	private void setPassword(Request r, JsonObject user, String sent) {
		String decrypted = rsaDecrypt(r, sent);
		if (decrypted != null) Data.setPasswordSha1(user, decrypted);
		else Data.setPassword(user, sent);
	}

	/** SHA-1 hex of a password field: decrypted from the app's RSA form (V2_NEW), else hashed from plain text. */
	private String sha1Of(Request r, String sent) {
		String decrypted = rsaDecrypt(r, sent);
		return decrypted != null ? decrypted : Data.sha1Hex(sent);
	}

	/**
	 * Undoes LoginUtils.generateRSAHash (RSA/ECB/PKCS1 with the handed-out key, hex without padding).
	 * Returns the 40-hex SHA-1 it carried, or null when the value is not such a cipher text.
	 */
	private static String rsaDecrypt(Request r, String hex) {
		if (hex == null || hex.length() < 64 || !hex.matches("[0-9a-fA-F]+")) return null;
		try {
			int size = (((RSAPublicKey) r.server.rsaKeys().getPublic()).getModulus().bitLength() + 7) / 8;
			byte[] raw = new BigInteger(hex, 16).toByteArray();
			byte[] block = new byte[size];
			int copy = Math.min(raw.length, size);
			System.arraycopy(raw, raw.length - copy, block, size - copy, copy);
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.DECRYPT_MODE, r.server.rsaKeys().getPrivate());
			String text = new String(cipher.doFinal(block), StandardCharsets.UTF_8);
			return text.matches("[0-9a-fA-F]{40}") ? text.toLowerCase() : null;
		} catch (Exception e) {
			return null;
		}
	}

	// ---------------------------------------------------------------- session

	/** Field deviceId; ends the caller's session and forgets the device's push tokens. */
	private Answer logout(Request r) {
		JsonObject user = r.user();
		String deviceId = r.get("deviceId", "");
		if (user != null && user.has("tokens") && !deviceId.isEmpty()) {
			JsonArray kept = new JsonArray();
			for (JsonElement token : user.getAsJsonArray("tokens")) {
				if (!deviceId.equals(Data.str(token.getAsJsonObject(), "deviceId"))) kept.add(token);
			}
			user.add("tokens", kept);
		}
		r.server.endSession(r.session());
		return Answer.ok("Logged out successfully");
	}

	/** Fields tokenId, deviceId, deviceType: the push token of the user's device. */
	private Answer addToken(Request r) {
		JsonObject user = r.user();
		String tokenId = r.get("tokenId", "");
		if (tokenId.isEmpty()) return Answer.error("Token is missing");
		if (!user.has("tokens")) user.add("tokens", new JsonArray());
		JsonArray tokens = user.getAsJsonArray("tokens");
		String deviceId = r.get("deviceId", "");
		for (int i = tokens.size() - 1; i >= 0; i--) {
			if (deviceId.equals(Data.str(tokens.get(i).getAsJsonObject(), "deviceId"))) tokens.remove(i);
		}
		tokens.add(obj("tokenId", tokenId, "deviceId", deviceId, "deviceType", r.get("deviceType", "")));
		return Answer.ok("Token added successfully");
	}

	/** Answers {schoolName, phoneNoTxt, emailIdTxt, address, instId}. */
	private Answer getInstituteInfo(Request r) {
		JsonObject institute = r.data.institute();
		return Answer.ok(obj(
				"instId", institute.get("instId"),
				"schoolName", Data.str(institute, "schoolName"),
				"phoneNoTxt", Data.str(institute, "phoneNoTxt"),
				"emailIdTxt", Data.str(institute, "emailIdTxt"),
				"address", Data.str(institute, "address")));
	}
}
