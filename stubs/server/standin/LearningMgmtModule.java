// Stand-in for the institute's server (not the real one): learningMgmtModule.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** learningMgmtModule: the staff schedule and, later, course material. */
public final class LearningMgmtModule extends Module {

	private static final String[] ACTIVITY_TYPES = { "Lecture", "Lecture", "Lab", "Tutorial" };

	public LearningMgmtModule() {
		super("learningMgmtModule");
		op("FETCH_SCHEDULE", this::fetchSchedule);
	}

	/**
	 * Fields fromDate (dd-MM-yyyy, default the current week's Sunday) and toDate (default fromDate + 6).
	 * Answers {ttNtGenerated, tchrTTMap: {"dd/MM/yyyy": {"HH:mm:ss": lecture or [lectures],
	 * "DayDataInformation": [{holidayOnDay: {eventType}}]}}} for the signed-in staff member. With field
	 * instCal (the institute calendar) every slot is a list, with fromTime, actvityTypeDesc and toTime as HHmm.
	 */
	private Answer fetchSchedule(Request r) {
		Data data = r.data;
		String staffId = Data.str(r.user(), "userId");
		LocalDate from = Timetable.parseDashed(r.get("fromDate"), Timetable.weekStart(LocalDate.now()));
		LocalDate to = Timetable.parseDashed(r.get("toDate"), from.plusDays(6));
		boolean generated = false;
		for (JsonElement element : data.list("timetable")) {
			JsonObject cls = data.find("classes", "classId", Data.str(element.getAsJsonObject(), "classId"));
			if (cls != null && staffId.equals(Data.str(cls, "staffId"))) generated = true;
		}
		JsonObject map = new JsonObject();
		for (LocalDate date = from; !date.isAfter(to); date = date.plusDays(1)) {
			Map<String, List<JsonObject>> byTime = new LinkedHashMap<>();
			for (JsonObject lecture : Timetable.lectures(data, date, l -> staffId.equals(Data.str(l, "staffId")))) {
				byTime.computeIfAbsent(Data.str(lecture, "fromTime"), k -> new ArrayList<>()).add(tile(data, lecture));
				generated = true; // extra and transferred lectures count too
			}
			JsonObject day = new JsonObject();
			for (Map.Entry<String, List<JsonObject>> slot : byTime.entrySet()) {
				if (r.has("instCal")) {
					// The institute calendar's form: every slot a list, the activity named, toTime as HHmm.
					JsonArray lectures = new JsonArray();
					for (JsonObject lecture : slot.getValue()) {
						lecture.addProperty("actvityTypeDesc", ACTIVITY_TYPES[Math.max(0, Math.min(3, lecture.get("actvityTypeId").getAsInt()))]);
						lecture.addProperty("toTime", Data.str(lecture, "toTime").replace(":", "").substring(0, 4));
						lecture.addProperty("fromTime", slot.getKey());
						lectures.add(lecture);
					}
					day.add(slot.getKey(), lectures);
				} else if (slot.getValue().size() == 1) {
					day.add(slot.getKey(), slot.getValue().get(0));
				} else {
					JsonArray lectures = new JsonArray();
					slot.getValue().forEach(lectures::add);
					day.add(slot.getKey(), lectures);
				}
			}
			JsonObject holiday = Timetable.holiday(data, date);
			day.add("DayDataInformation", arr(obj("holidayOnDay",
					obj("eventType", holiday != null ? 1 : 0, "title", Data.str(holiday, "title")))));
			map.add(date.format(Timetable.SLASHED), day);
		}
		return Answer.ok(obj("ttNtGenerated", !generated, "tchrTTMap", map));
	}

	/** One lecture as the staff home page reads it. */
	private static JsonObject tile(Data data, JsonObject l) {
		String periodNo = Data.str(l, "periodNo");
		return obj(
				"ttId", l.get("ttId"),
				"serialNo", l.has("serialNo") ? l.get("serialNo") : json(1),
				"actvityTypeId", Data.intOf(l, "actvityTypeId", 1),
				"isTestOnPeriod", Data.bool(l, "isTestOnPeriod"),
				"isAssignmentOnPeriod", Data.bool(l, "isAssignmentOnPeriod"),
				"subjectCode", Data.str(l, "subjectCode"),
				"subjName", Data.str(l, "subjName"),
				"classNm", Data.str(l, "className") + " - " + Data.str(l, "section"),
				"section", Data.str(l, "section"),
				"roomId", l.get("roomId"),
				"roomName", Data.str(l, "roomName"),
				"lecturePlanOfPeriod", obj("topicLinked", Data.str(l, "topicLinked")),
				"progId", l.get("progId"),
				"progMode", l.get("progMode"),
				"disciplineId", l.get("disciplineId"),
				"stageId", l.get("stageId"),
				"subjId", l.get("subjId"),
				"sxnId", l.get("sxnId"),
				"sxnGrpId", l.has("sxnGrpId") ? l.get("sxnGrpId") : json(0),
				"ssnYr", l.get("ssnYr"),
				"ssnGrp", l.get("ssnGrp"),
				"ssnNo", l.get("ssnNo"),
				"periodNo", Data.intOf(l, "periodNo", 0),
				"periodList", arr(Data.intOf(l, "periodNo", 0)),
				"periodLabelList", obj(periodNo, Data.str(l, "periodLabel")),
				"toTime", Data.str(l, "toTime"),
				"attMarked", Timetable.attendanceMarked(data, l));
	}
}
