// Stand-in for the institute's server (not the real one): the lectures of a date, computed from the timetable data.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * Lectures come from "timetable" entries (classId, periodNo, days as Calendar.DAY_OF_WEEK numbers),
 * merged with their "classes" and "periods" rows; "cancelledLectures" ({ttId, date, periodNo?})
 * removes one for a date and "extraLectures" ({date, classId, periodNo, ...}) adds one; a "holidays"
 * date has none.
 */
final class Timetable {

	static final DateTimeFormatter SLASHED = DateTimeFormatter.ofPattern("dd/MM/yyyy");
	static final DateTimeFormatter DASHED = DateTimeFormatter.ofPattern("dd-MM-yyyy");

	private Timetable() {
	}

	/** Calendar.DAY_OF_WEEK of the date (1 Sunday ... 7 Saturday). */
	static int calendarDay(LocalDate date) {
		return date.getDayOfWeek().getValue() % 7 + 1;
	}

	/** The Sunday that starts the date's week. */
	static LocalDate weekStart(LocalDate date) {
		return date.minusDays(calendarDay(date) - 1);
	}

	static LocalDate parseDashed(String text, LocalDate fallback) {
		try {
			return text == null || text.isEmpty() ? fallback : LocalDate.parse(text.trim(), DASHED);
		} catch (Exception e) {
			return fallback;
		}
	}

	static JsonObject holiday(Data data, LocalDate date) {
		return data.find("holidays", "date", date.toString());
	}

	static JsonObject period(Data data, String periodNo) {
		return data.find("periods", "periodNo", periodNo);
	}

	/** The lectures of the date that pass the filter, each a merged class + period + timetable row, by start time. */
	static List<JsonObject> lectures(Data data, LocalDate date, Predicate<JsonObject> filter) {
		List<JsonObject> result = new ArrayList<>();
		if (holiday(data, date) != null) return result;
		String day = String.valueOf(calendarDay(date));
		for (JsonElement element : data.list("timetable")) {
			JsonObject entry = element.getAsJsonObject();
			if (!Data.listHas(entry, "days", day, false) || cancelled(data, entry, date)) continue;
			JsonObject lecture = merge(data, entry, date);
			if (lecture != null && filter.test(lecture)) result.add(lecture);
		}
		for (JsonElement element : data.list("extraLectures")) {
			JsonObject entry = element.getAsJsonObject();
			if (!date.toString().equals(Data.str(entry, "date")) || cancelled(data, entry, date)) continue;
			JsonObject lecture = merge(data, entry, date);
			if (lecture != null && filter.test(lecture)) result.add(lecture);
		}
		result.sort(Comparator.comparing((JsonObject l) -> Data.str(l, "fromTime")));
		return result;
	}

	private static boolean cancelled(Data data, JsonObject entry, LocalDate date) {
		for (JsonElement element : data.list("cancelledLectures")) {
			JsonObject cancel = element.getAsJsonObject();
			if (Data.str(cancel, "ttId").equals(Data.str(entry, "ttId"))
					&& date.toString().equals(Data.str(cancel, "date"))
					&& (!cancel.has("periodNo") || Data.str(cancel, "periodNo").equals(Data.str(entry, "periodNo")))) {
				return true;
			}
		}
		return false;
	}

	private static JsonObject merge(Data data, JsonObject entry, LocalDate date) {
		JsonObject cls = data.find("classes", "classId", Data.str(entry, "classId"));
		JsonObject period = period(data, Data.str(entry, "periodNo"));
		if (cls == null || period == null) return null;
		JsonObject lecture = new JsonObject();
		for (Map.Entry<String, JsonElement> field : cls.entrySet()) lecture.add(field.getKey(), field.getValue());
		for (Map.Entry<String, JsonElement> field : period.entrySet()) lecture.add(field.getKey(), field.getValue());
		for (Map.Entry<String, JsonElement> field : entry.entrySet()) {
			if (!field.getKey().equals("days")) lecture.add(field.getKey(), field.getValue());
		}
		lecture.addProperty("date", date.toString());
		return lecture;
	}

	/** Whether the staff member has an approved leave (status 3) covering the date in "leaves". */
	static boolean staffOnLeave(Data data, String staffId, LocalDate date) {
		for (JsonElement element : data.list("leaves")) {
			JsonObject leave = element.getAsJsonObject();
			LocalDate from = Data.date(Data.str(leave, "fromDate"));
			LocalDate to = Data.date(Data.str(leave, "toDate"));
			if (staffId.equals(Data.str(leave, "userId")) && Data.intOf(leave, "status", 0) == 3
					&& from != null && to != null && !date.isBefore(from) && !date.isAfter(to)) {
				return true;
			}
		}
		return false;
	}

	/** Whether "attendance" holds a record for the lecture's class, date and period. */
	static boolean attendanceMarked(Data data, JsonObject lecture) {
		for (JsonElement element : data.list("attendance")) {
			JsonObject record = element.getAsJsonObject();
			if (Data.str(record, "date").equals(Data.str(lecture, "date"))
					&& Data.str(record, "periodNo").equals(Data.str(lecture, "periodNo"))
					&& Data.str(record, "subjId").equals(Data.str(lecture, "subjId"))
					&& Data.str(record, "sxnId").equals(Data.str(lecture, "sxnId"))) {
				return true;
			}
		}
		return false;
	}
}
