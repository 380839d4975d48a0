// Stand-in for the institute's server (not the real one): staffToDoModule.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/** staffToDoModule: the signed-in staff member's notes ("todos": noteId, userId, noteDesc, notePrty, crtdDate, expryDt). */
public final class StaffToDoModule extends Module {

	/** The form the app's Date(String) constructor reads. */
	static final DateTimeFormatter US_DATE = DateTimeFormatter.ofPattern("MM/dd/yyyy");

	public StaffToDoModule() {
		super("staffToDoModule");
		op("FETCH_TODOLIST", this::fetchTodoList);
	}

	/**
	 * Field all ("true": every note; otherwise the notes not yet expired). Answers
	 * {"dd-MM-yyyy" (expiry date): [{noteId, noteDesc, notePrty, crtdDate, expryDt}]}, soonest first;
	 * no notes, an error answer (the screens read it as empty data).
	 */
	private Answer fetchTodoList(Request r) {
		String userId = Data.str(r.user(), "userId");
		boolean all = "true".equalsIgnoreCase(r.get("all", "false"));
		LocalDate today = LocalDate.now();
		List<JsonObject> notes = new ArrayList<>();
		for (JsonElement element : r.data.list("todos")) {
			JsonObject note = element.getAsJsonObject();
			LocalDate expiry = Data.date(Data.str(note, "expryDt"));
			if (!userId.equals(Data.str(note, "userId")) || expiry == null) continue;
			if (all || !expiry.isBefore(today)) notes.add(note);
		}
		if (notes.isEmpty()) return Answer.error("No todo found");
		notes.sort(Comparator.comparing((JsonObject n) -> Data.str(n, "expryDt")));
		JsonObject byDate = new JsonObject();
		for (JsonObject note : notes) {
			String key = Data.date(Data.str(note, "expryDt")).format(Timetable.DASHED);
			if (!byDate.has(key)) byDate.add(key, new JsonArray());
			byDate.getAsJsonArray(key).add(obj(
					"noteId", note.get("noteId"),
					"noteDesc", Data.str(note, "noteDesc"),
					"notePrty", Data.intOf(note, "notePrty", 1),
					"crtdDate", usDate(Data.str(note, "crtdDate")),
					"expryDt", usDate(Data.str(note, "expryDt"))));
		}
		return Answer.ok(byDate);
	}

	private static String usDate(String iso) {
		LocalDate date = Data.date(iso);
		return date == null ? "" : date.format(US_DATE);
	}
}
