// Stand-in for the institute's server (not the real one): staffToDoModule, adding, changing and deleting notes.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

/** ADD_TODO, UPDATE_TODO, DELETE_TODO on the "todos" list that FETCH_TODOLIST reads. */
public final class StaffToDoModuleEdits extends Module {

	/** The app's date picker text, e.g. "5-3-2026". */
	static final DateTimeFormatter PICKER = DateTimeFormatter.ofPattern("d-M-yyyy");

	public StaffToDoModuleEdits() {
		super("staffToDoModule");
		op("ADD_TODO", this::addTodo);
		op("UPDATE_TODO", this::updateTodo);
		op("DELETE_TODO", this::deleteTodo);
	}

	/** Fields noteDesc, notePrty (1 high, 2 low, 3 medium), expryDt (d-M-yyyy). */
	private Answer addTodo(Request r) {
		String error = check(r);
		if (error != null) return Answer.error(error);
		JsonObject note = obj("noteId", r.data.nextId("todo"), "userId", Data.str(r.user(), "userId"),
				"crtdDate", LocalDate.now().toString());
		fill(note, r);
		r.data.list("todos").add(note);
		return Answer.ok("Todo added successfully");
	}

	/** As ADD_TODO plus noteId (and crtdDate, which is kept as stored). */
	private Answer updateTodo(Request r) {
		JsonObject note = own(r);
		if (note == null) return Answer.error("Todo not found");
		String error = check(r);
		if (error != null) return Answer.error(error);
		fill(note, r);
		return Answer.ok("Todo updated successfully");
	}

	/** Field noteId. */
	private Answer deleteTodo(Request r) {
		JsonObject note = own(r);
		if (note == null) return Answer.error("Todo not found");
		r.data.list("todos").remove(note);
		return Answer.ok("Todo deleted successfully");
	}

	private static JsonObject own(Request r) {
		String userId = Data.str(r.user(), "userId");
		for (JsonElement element : r.data.list("todos")) {
			JsonObject note = element.getAsJsonObject();
			if (Data.str(note, "noteId").equals(r.get("noteId", "").trim()) && userId.equals(Data.str(note, "userId"))) return note;
		}
		return null;
	}

	private static String check(Request r) {
		if (r.get("noteDesc", "").trim().isEmpty()) return "Enter the description";
		if (expiry(r) == null) return "Invalid expiry date";
		return null;
	}

	private static LocalDate expiry(Request r) {
		try {
			return LocalDate.parse(r.get("expryDt", "").trim(), PICKER);
		} catch (Exception e) {
			return null;
		}
	}

	private static void fill(JsonObject note, Request r) {
		note.addProperty("noteDesc", r.get("noteDesc").trim());
		note.addProperty("notePrty", Data.intOf(obj("p", r.get("notePrty")), "p", 1));
		note.addProperty("expryDt", expiry(r).toString());
	}
}
