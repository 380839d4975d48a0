// Stand-in for the institute's server (not the real one): notificationModule, the student's trash, course view and the institute's events.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * notificationModule: MOVE_TO_TRASH of an assignment or study material (the stored "assignments"
 * and "studyMaterials" of the student's classes, trashedBy [userIds]), the student's course view, and the events ("events": eventId, serialNo, eventName,
 * eventLocation, eventDescription, startDate, startTime "HHmm", endDate, endTime, registerHere,
 * entryClosingDate, eventDuration, eligibilityCriteria, shortlistingCriteria, teamSizeMin,
 * teamSizeMax, performerUnit 1 alone, 2 team, 3 either) with their registrations
 * ("eventRegistrations").
 */
public final class NotificationModuleStudent extends Module {

	static final DateTimeFormatter EVENT_DATE = DateTimeFormatter.ofPattern("MMM dd, yyyy", Locale.US);
	private static final DateTimeFormatter DAY_KEY = DateTimeFormatter.ofPattern("MM/dd/yyyy");

	public NotificationModuleStudent() {
		super("notificationModule");
		op("MOVE_TO_TRASH", this::moveToTrash);
		op("FETCH_EVENT", this::fetchEvent);
		op("FETCH_EVENT_DETAIL", this::fetchEventDetail);
		op("REGISTER_FOR_EVENT", this::registerForEvent);
		op("STUDENT_COURSE_VIEW", this::courseView);
	}

	/**
	 * The courses of learningMgmtModule/COURSE_DETAILS, each with the student's last test of the
	 * subject in "marks" (testInfoDTO{testName, scoreObt, maxScore}), the latest study material
	 * (studyMaterial) and the assignment due next (nextAssignment{resourceBasicDTO}), both as
	 * {resourceTitle, resourceUpldDate, IstSbmsnDt} (dd/MM/yyyy).
	 */
	private Answer courseView(Request r) {
		String stuId = Data.str(r.user(), "userId");
		JsonArray courses = LearningMgmtStudentCourses.courses(r);
		for (JsonElement element : courses) {
			JsonObject course = element.getAsJsonObject();
			String subjId = Data.str(course.getAsJsonObject("subjectDTO"), "subjectID");
			for (JsonElement m : r.data.list("marks")) {
				JsonObject mark = m.getAsJsonObject();
				if (!Data.str(mark, "stuId").equals(stuId) || !Data.str(mark, "subjId").equals(subjId)) continue;
				put(course, "testInfoDTO", obj("testName", Data.str(mark, "testName"), "scoreObt", mark.get("marks"), "maxScore", mark.get("maxMarks")));
			}
			JsonObject material = null, assignment = null;
			for (JsonObject res : LearningMgmtStudentCourses.resources(r, "studyMaterials", subjId)) {
				if (material == null || Data.str(res, "uploadDate").compareTo(Data.str(material, "uploadDate")) > 0) material = res;
			}
			for (JsonObject res : LearningMgmtStudentCourses.resources(r, "assignments", subjId)) {
				String due = Data.str(res, "lastDaySubmitDate");
				if (due.compareTo(LocalDate.now().toString()) >= 0
						&& (assignment == null || due.compareTo(Data.str(assignment, "lastDaySubmitDate")) < 0)) assignment = res;
			}
			if (material != null) put(course, "studyMaterial", resource(material));
			if (assignment != null) put(course, "nextAssignment", obj("resourceBasicDTO", resource(assignment)));
		}
		return Answer.ok(courses);
	}

	private static JsonObject resource(JsonObject res) {
		return obj("resourceTitle", Data.str(res, "resourceTitle"), "resourceUpldDate", LearningMgmtStudentCourses.slashed(Data.str(res, "uploadDate")),
				"IstSbmsnDt", LearningMgmtStudentCourses.slashed(Data.str(res, "lastDaySubmitDate")));
	}

	/** Fields slctdAssignmentArray and slctdStudyMtrlArray: contentIds (comma separated; " " when none). */
	private Answer moveToTrash(Request r) {
		String userId = Data.str(r.user(), "userId");
		int moved = trash(r, "assignments", r.get("slctdAssignmentArray", ""), userId)
				+ trash(r, "studyMaterials", r.get("slctdStudyMtrlArray", ""), userId);
		if (moved == 0) return Answer.error("Select an item to move to trash");
		return Answer.ok("Moved to trash successfully");
	}

	private static int trash(Request r, String list, String ids, String userId) {
		int moved = 0;
		for (String id : ids.split(",")) {
			if (id.trim().isEmpty()) continue;
			for (JsonObject item : LearningMgmtStudentCourses.resources(r, list, null)) {
				if (!Data.str(item, "resourceId").equals(id.trim())) continue;
				if (!item.has("trashedBy")) item.add("trashedBy", new JsonArray());
				if (!Data.listHas(item, "trashedBy", userId, false)) item.getAsJsonArray("trashedBy").add(userId);
				moved++;
			}
		}
		return moved;
	}

	/**
	 * Field month (1-12, of the current year): {dateWiseMnthDtl: {"MM/dd/yyyy": [event]} for the
	 * days of the month an event runs on, futureEvntDtlLst: [event] of the events not yet ended}.
	 */
	private Answer fetchEvent(Request r) {
		int month = Integer.parseInt(r.get("month", String.valueOf(LocalDate.now().getMonthValue())).trim());
		LocalDate first = LocalDate.now().withDayOfMonth(1).withMonth(month);
		JsonObject byDay = new JsonObject();
		JsonArray future = new JsonArray();
		List<JsonObject> events = events(r.data);
		for (LocalDate day = first; day.getMonthValue() == month; day = day.plusDays(1)) {
			JsonArray list = new JsonArray();
			for (JsonObject e : events) {
				if (!day.isBefore(Data.date(Data.str(e, "startDate"))) && !day.isAfter(end(e))) list.add(tile(e));
			}
			if (list.size() > 0) byDay.add(day.format(DAY_KEY), list);
		}
		for (JsonObject e : events) {
			if (!end(e).isBefore(LocalDate.now())) future.add(tile(e));
		}
		return Answer.ok(obj("dateWiseMnthDtl", byDay, "futureEvntDtlLst", future));
	}

	/** Fields eventId, serialNo: {eventDtlsDTO, evntRgstrtnDTO, registerHere} (registerHere false once the student registered). */
	private Answer fetchEventDetail(Request r) {
		JsonObject e = event(r);
		if (e == null) return Answer.error("Event not found");
		boolean registered = registration(r, e) != null;
		return Answer.ok(obj(
				"eventDtlsDTO", obj(
						"eventName", Data.str(e, "eventName"),
						"eventLocation", Data.str(e, "eventLocation"),
						"eventStartDate", date(Data.str(e, "startDate")) + " " + time(Data.str(e, "startTime")),
						"eventEndDate", date(Data.str(e, "endDate")) + " " + time(Data.str(e, "endTime")),
						"eventDescription", Data.str(e, "eventDescription")),
				"evntRgstrtnDTO", obj(
						"entryClosingDate", date(Data.str(e, "entryClosingDate")),
						"eventDuration", e.get("eventDuration"),
						"eligibilityCriteria", Data.str(e, "eligibilityCriteria"),
						"shortlistingCriteria", Data.str(e, "shortlistingCriteria"),
						"teamSizeMin", Data.intOf(e, "teamSizeMin", 1),
						"teamSizeMax", Data.intOf(e, "teamSizeMax", 1),
						"performerUnit", Data.intOf(e, "performerUnit", 1)),
				"registerHere", Data.bool(e, "registerHere") && !registered));
	}

	/**
	 * Fields eventId, eventSerial, eventName, teamName, eventDuratn, participationType (0 alone, 1
	 * team) and participantsData (JSON [{pId, pName, pContact, pEmailId, pContactFlag}], the
	 * members besides the student).
	 */
	private Answer registerForEvent(Request r) {
		JsonObject e = find(r.data, r.get("eventId"), r.get("eventSerial"));
		if (e == null) return Answer.error("Event not found");
		if (!Data.bool(e, "registerHere") || LocalDate.now().isAfter(Data.date(Data.str(e, "entryClosingDate")))) {
			return Answer.error("Registration for this event is closed");
		}
		if (registration(r, e) != null) return Answer.error("You have already registered for this event");
		boolean team = "1".equals(r.get("participationType"));
		int unit = Data.intOf(e, "performerUnit", 1);
		if (unit == 2 && !team) return Answer.error("It is a team event");
		if (unit == 1 && team) return Answer.error("It is an individual event");
		JsonArray members = new JsonArray();
		if (team) {
			try {
				members = JsonParser.parseString(r.get("participantsData", "[]")).getAsJsonArray();
			} catch (Exception ex) {
				return Answer.error("Invalid participants data");
			}
			if (members.size() < Data.intOf(e, "teamSizeMin", 1) || members.size() + 1 > Data.intOf(e, "teamSizeMax", 1)) {
				return Answer.error("Team size must be between " + Data.intOf(e, "teamSizeMin", 1) + " and " + Data.intOf(e, "teamSizeMax", 1));
			}
		}
		r.data.list("eventRegistrations").add(obj(
				"registrationId", r.data.nextId("eventRegistration"),
				"eventId", Data.str(e, "eventId"),
				"serialNo", Data.str(e, "serialNo"),
				"userId", Data.str(r.user(), "userId"),
				"teamName", r.get("teamName", ""),
				"eventDuratn", r.get("eventDuratn", ""),
				"participationType", team ? 1 : 0,
				"participants", members));
		return Answer.ok("Registered for " + Data.str(e, "eventName") + " successfully");
	}

	private static JsonObject registration(Request r, JsonObject e) {
		String userId = Data.str(r.user(), "userId");
		for (JsonElement element : r.data.list("eventRegistrations")) {
			JsonObject reg = element.getAsJsonObject();
			if (Data.str(reg, "eventId").equals(Data.str(e, "eventId")) && Data.str(reg, "serialNo").equals(Data.str(e, "serialNo"))
					&& Data.str(reg, "userId").equals(userId)) return reg;
		}
		return null;
	}

	private static JsonObject event(Request r) {
		return find(r.data, r.get("eventId"), r.get("serialNo"));
	}

	private static JsonObject find(Data data, String eventId, String serialNo) {
		for (JsonObject e : events(data)) {
			if (Data.str(e, "eventId").equals(eventId) && Data.str(e, "serialNo").equals(serialNo)) return e;
		}
		return null;
	}

	private static List<JsonObject> events(Data data) {
		List<JsonObject> events = new ArrayList<>();
		for (JsonElement element : data.list("events")) events.add(element.getAsJsonObject());
		events.sort(Comparator.comparing((JsonObject e) -> Data.str(e, "startDate")));
		return events;
	}

	private static LocalDate end(JsonObject e) {
		LocalDate end = Data.date(Data.str(e, "endDate"));
		return end == null ? Data.date(Data.str(e, "startDate")) : end;
	}

	/** One event as the calendar reads it. */
	private static JsonObject tile(JsonObject e) {
		return obj(
				"eventId", Data.str(e, "eventId"),
				"serialNo", Data.str(e, "serialNo"),
				"title", Data.str(e, "eventName"),
				"eventDescription", Data.str(e, "eventDescription"),
				"eventStartDate", date(Data.str(e, "startDate")),
				"eventStartTime", Data.str(e, "startTime"),
				"eventEndDate", date(Data.str(e, "endDate")),
				"eventEndTime", Data.str(e, "endTime"));
	}

	private static String date(String iso) {
		LocalDate date = Data.date(iso);
		return date == null ? iso : date.format(EVENT_DATE);
	}

	private static String time(String hhmm) {
		return hhmm.length() < 3 ? hhmm : hhmm.substring(0, hhmm.length() - 2) + ":" + hhmm.substring(hhmm.length() - 2);
	}
}
