// Stand-in for the institute's server (not the real one): attendanceModule, exam attendance by room and shift.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

/**
 * attendanceModule: the ongoing exams ("exams"), the rooms and shifts the signed-in staff member
 * invigilates ("examRooms"), their students and what was marked for them ("examAttendance").
 */
public final class ExamAttendanceModule extends Module {

	/** How the exam dates are sent ("Jan 5, 2025 09:30:00 AM") and how the app sends one back ("Jan 05, 2025"). */
	static final DateTimeFormatter EXAM_DATE = DateTimeFormatter.ofPattern("MMM d, yyyy", Locale.US);
	static final DateTimeFormatter SHOWN_DATE = DateTimeFormatter.ofPattern("MMM dd, yyyy", Locale.US);

	public ExamAttendanceModule() {
		super("attendanceModule");
		op("FETCH_ON_GOING_EXAM_LIST", this::ongoingExams);
		op("FETCH_SHIFT_AND_ROOM_DETAILS", this::roomsAndShifts);
		op("FETCH_STUDENT_LIST_FOR_EXAM_ATTENDANCE", this::students);
		op("MARK_EXAM_ATTENDANCE", this::markAttendance);
	}

	/** Exams with a date from today on: [{examId, examName, examDates: ["MMM d, yyyy 09:30:00 AM"]}]. */
	private Answer ongoingExams(Request r) {
		LocalDate today = LocalDate.now();
		JsonArray exams = new JsonArray();
		for (JsonElement element : r.data.list("exams")) {
			JsonObject exam = element.getAsJsonObject();
			JsonArray dates = new JsonArray();
			boolean ongoing = false;
			for (JsonElement date : exam.getAsJsonArray("dates")) {
				LocalDate day = Data.date(date.getAsString());
				if (day == null) continue;
				if (!day.isBefore(today)) ongoing = true;
				dates.add(day.format(EXAM_DATE) + " 09:30:00 AM");
			}
			if (ongoing) {
				exams.add(obj("examId", Data.str(exam, "examId"), "examName", Data.str(exam, "examName"), "examDates", dates));
			}
		}
		if (exams.size() == 0) return Answer.error("No ongoing exams");
		return Answer.ok(exams);
	}

	/** Fields examId, examDate ("MMM dd, yyyy"): the rooms the staff member invigilates, [{roomId, roomName, shiftId, shiftName}]. */
	private Answer roomsAndShifts(Request r) {
		LocalDate date = Data.date(r.get("examDate"), SHOWN_DATE);
		String staffId = Data.str(r.user(), "userId");
		JsonArray rooms = new JsonArray();
		for (JsonElement element : r.data.list("examRooms")) {
			JsonObject room = element.getAsJsonObject();
			if (date != null && matches(room, r.get("examId"), date) && staffId.equals(Data.str(room, "invigilatorId"))) {
				rooms.add(obj("roomId", Data.str(room, "roomId"), "roomName", Data.str(room, "roomName"),
						"shiftId", Data.str(room, "shiftId"), "shiftName", Data.str(room, "shiftName")));
			}
		}
		if (rooms.size() == 0) return Answer.error("No room is allotted to you on " + r.get("examDate"));
		return Answer.ok(rooms);
	}

	/** Fields examId, examDate, roomId, shiftId: [{stuId, stuNam, status}], status as marked before or "". */
	private Answer students(Request r) {
		JsonObject room = room(r);
		if (room == null) return Answer.error("No such room and shift for this exam");
		JsonObject marked = record(r);
		JsonArray list = new JsonArray();
		for (JsonElement id : room.getAsJsonArray("studentIds")) {
			JsonObject student = r.data.user(id.getAsString());
			list.add(obj("stuId", id.getAsString(), "stuNam", Data.str(student, "personName"),
					"status", marked == null ? "" : Data.str(marked.getAsJsonObject("statuses"), id.getAsString())));
		}
		return Answer.ok(list);
	}

	/** Fields as the student list plus data ([{stuId, status}]): keeps the room's attendance. */
	private Answer markAttendance(Request r) {
		JsonObject room = room(r);
		if (room == null) return Answer.error("No such room and shift for this exam");
		JsonObject statuses = new JsonObject();
		int present = 0;
		for (JsonElement element : JsonParser.parseString(r.get("data", "[]")).getAsJsonArray()) {
			JsonObject student = element.getAsJsonObject();
			String id = Data.str(student, "stuId");
			if (!Data.listHas(room, "studentIds", id, false)) return Answer.error(id + " is not seated in this room");
			String status = "P".equals(Data.str(student, "status")) ? "P" : "A";
			statuses.addProperty(id, status);
			if ("P".equals(status)) present++;
		}
		if (statuses.size() == 0) return Answer.error("No students to mark");
		JsonObject old = record(r);
		if (old != null) r.data.list("examAttendance").remove(old);
		r.data.list("examAttendance").add(obj("examId", Data.str(room, "examId"), "date", Data.str(room, "date"),
				"roomId", Data.str(room, "roomId"), "shiftId", Data.str(room, "shiftId"), "statuses", statuses,
				"markedBy", Data.str(r.user(), "userId")));
		return Answer.ok("Exam attendance saved: " + present + " present, " + (statuses.size() - present) + " absent");
	}

	private static JsonObject room(Request r) {
		LocalDate date = Data.date(r.get("examDate"), SHOWN_DATE);
		for (JsonElement element : r.data.list("examRooms")) {
			JsonObject room = element.getAsJsonObject();
			if (date != null && matches(room, r.get("examId"), date) && Data.str(room, "roomId").equals(r.get("roomId"))
					&& Data.str(room, "shiftId").equals(r.get("shiftId"))) {
				return room;
			}
		}
		return null;
	}

	private static JsonObject record(Request r) {
		LocalDate date = Data.date(r.get("examDate"), SHOWN_DATE);
		for (JsonElement element : r.data.list("examAttendance")) {
			JsonObject record = element.getAsJsonObject();
			if (date != null && matches(record, r.get("examId"), date) && Data.str(record, "roomId").equals(r.get("roomId"))
					&& Data.str(record, "shiftId").equals(r.get("shiftId"))) {
				return record;
			}
		}
		return null;
	}

	private static boolean matches(JsonObject row, String examId, LocalDate date) {
		return Data.str(row, "examId").equals(examId) && date.toString().equals(Data.str(row, "date"));
	}
}
