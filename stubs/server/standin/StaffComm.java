// Stand-in for the institute's server (not the real one): shared pieces of announcements, polls, complaints, files and LOR requests.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** Dates as these screens read them, and the students of a class. */
final class StaffComm {

	/** "Jan 05, 2025 03:04:05 PM", as the announcement and poll lists parse dateCreated. */
	static final DateTimeFormatter CREATED = DateTimeFormatter.ofPattern("MMM dd, yyyy hh:mm:ss a", Locale.US);

	private StaffComm() {
	}

	/** Now, to the second, as stored (ISO). */
	static String now() {
		return LocalDateTime.now().truncatedTo(ChronoUnit.SECONDS).toString();
	}

	/** A stored ISO date-time (or date) as CREATED text. */
	static String created(String iso) {
		try {
			return LocalDateTime.parse(iso).format(CREATED);
		} catch (Exception e) {
			return Data.date(iso) == null ? iso : Data.date(iso).atStartOfDay().format(CREATED);
		}
	}

	static boolean isStaff(JsonObject user) {
		return "1".equals(Data.str(user, "idType"));
	}

	/** The students (idType 2) whose progId, disciplineId, stageId and sxnId are those of "progId,progMode,disciplineId,stageId,subjId,sxnId,...". */
	static List<JsonObject> classStudents(Data data, String ids) {
		String[] parts = ids == null ? new String[0] : ids.split(",");
		List<JsonObject> students = new ArrayList<>();
		if (parts.length < 6) return students;
		for (JsonElement element : data.list("users")) {
			JsonObject u = element.getAsJsonObject();
			if ("2".equals(Data.str(u, "idType")) && Data.str(u, "progId").equals(parts[0].trim())
					&& Data.str(u, "disciplineId").equals(parts[2].trim()) && Data.str(u, "stageId").equals(parts[3].trim())
					&& Data.str(u, "sxnId").equals(parts[5].trim())) {
				students.add(u);
			}
		}
		return students;
	}

	/** Whether the class row (sxnId, subjId) has the student (same progId, disciplineId, stageId, sxnId). */
	static boolean inClass(JsonObject cls, JsonObject student) {
		return Data.str(cls, "progId").equals(Data.str(student, "progId")) && Data.str(cls, "disciplineId").equals(Data.str(student, "disciplineId"))
				&& Data.str(cls, "stageId").equals(Data.str(student, "stageId")) && Data.str(cls, "sxnId").equals(Data.str(student, "sxnId"));
	}
}
