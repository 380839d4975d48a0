// Stand-in for the institute's server (not the real one): the envelope {"errorFlag","message","screenObj"} it answers with.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/** One answer of MobileServlet, plus the cookies it sets. */
public final class Answer {

	public final boolean errorFlag;
	public final String message;
	public final JsonElement screenObj;
	final List<String> cookies = new ArrayList<>();
	/** When set, the answer is this file (not the JSON envelope). */
	byte[] fileBytes;
	String fileType;

	private Answer(boolean errorFlag, String message, JsonElement screenObj) {
		this.errorFlag = errorFlag;
		this.message = message == null ? "" : message;
		this.screenObj = screenObj == null ? JsonNull.INSTANCE : screenObj;
	}

	public static Answer ok(JsonElement screenObj) {
		return new Answer(false, "", screenObj);
	}

	public static Answer ok(String message, JsonElement screenObj) {
		return new Answer(false, message, screenObj);
	}

	public static Answer ok(String message) {
		return new Answer(false, message, null);
	}

	public static Answer error(String message) {
		return new Answer(true, message, null);
	}

	/** A file answered as it is (a PDF, a download ...), with its content type. */
	public static Answer file(String contentType, byte[] bytes) {
		Answer answer = new Answer(false, "", null);
		answer.fileType = contentType;
		answer.fileBytes = bytes;
		return answer;
	}

	/** Adds a Set-Cookie header to the answer. */
	public Answer cookie(String setCookie) {
		cookies.add(setCookie);
		return this;
	}

	public String toJson() {
		JsonObject envelope = new JsonObject();
		envelope.addProperty("errorFlag", errorFlag);
		envelope.addProperty("message", message);
		envelope.add("screenObj", screenObj);
		return StandInServer.GSON.toJson(envelope);
	}
}
