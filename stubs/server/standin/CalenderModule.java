// Stand-in for the institute's server (not the real one): calenderModule, the institute calendar's events.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

/** "calendarEvents" ({eventId, date yyyy-MM-dd, heading, details, userId}) and the "holidays" of the seed. */
public final class CalenderModule extends Module {

	/** Accepts both "5-3-2026" and "05-03-2026", as the app sends either. */
	static final DateTimeFormatter DAY_MONTH_YEAR = DateTimeFormatter.ofPattern("d-M-yyyy");

	public CalenderModule() {
		super("calenderModule");
		op("FETCH_NOTIFICATION", this::fetchNotification);
		op("ADD_EVENT", this::addEvent);
	}

	/** Fields fromDate, toDate. Answers {"yyyy-MM-dd": {"events": [{heading, details}], "holidays": [...]}} for days that have some. */
	private Answer fetchNotification(Request r) {
		LocalDate from = Data.date(r.get("fromDate"), DAY_MONTH_YEAR);
		LocalDate to = Data.date(r.get("toDate"), DAY_MONTH_YEAR);
		if (from == null || to == null) return Answer.error("Invalid date range");
		JsonObject byDate = new JsonObject();
		for (JsonElement element : r.data.list("calendarEvents")) add(byDate, element.getAsJsonObject(), "events", from, to);
		for (JsonElement element : r.data.list("holidays")) {
			JsonObject holiday = element.getAsJsonObject();
			add(byDate, obj("date", Data.str(holiday, "date"), "heading", Data.str(holiday, "title"), "details", "Holiday"), "holidays", from, to);
		}
		return Answer.ok(byDate);
	}

	private static void add(JsonObject byDate, JsonObject item, String kind, LocalDate from, LocalDate to) {
		LocalDate date = Data.date(Data.str(item, "date"));
		if (date == null || date.isBefore(from) || date.isAfter(to)) return;
		String key = date.toString();
		if (!byDate.has(key)) byDate.add(key, new JsonObject());
		JsonObject day = byDate.getAsJsonObject(key);
		if (!day.has(kind)) day.add(kind, new JsonArray());
		day.getAsJsonArray(kind).add(obj("heading", Data.str(item, "heading"), "details", Data.str(item, "details")));
	}

	/** Fields heading, details, date (d-M-yyyy). Answers the message. */
	private Answer addEvent(Request r) {
		String heading = r.get("heading", "").trim();
		String details = r.get("details", "").trim();
		LocalDate date = Data.date(r.get("date"), DAY_MONTH_YEAR);
		if (heading.isEmpty() || details.isEmpty()) return Answer.error("Enter Both Entry");
		if (date == null) return Answer.error("Invalid date");
		if (date.isBefore(LocalDate.now())) return Answer.error("Event date cannot be in the past");
		r.data.list("calendarEvents").add(obj("eventId", r.data.nextId("event"), "date", date.toString(), "heading", heading,
				"details", details, "userId", Data.str(r.user(), "userId")));
		return Answer.ok("Event added successfully");
	}
}
