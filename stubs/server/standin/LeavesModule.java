// Stand-in for the institute's server (not the real one): leavesModule, staff leaves and the load of their lectures.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Leave types ("leaveTypes": lvType, leaveTypeStr, allowance), reasons, "leaves" (see seed-leaves.json)
 * and "loadTransfers" (a lecture of a leave handed to a colleague). A balance is the allowance less
 * the days of the applied, recommended and approved leaves of that type.
 */
public final class LeavesModule extends Module {

	static final DateTimeFormatter SHOWN = DateTimeFormatter.ofPattern("dd-MM-yyyy");
	static final DateTimeFormatter LOAD_TIME = DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.US);
	static final String[] LEAVE_STATUS = {"", "Applied", "Recommended", "Approved", "Rejected", "Withdrawn"};
	static final String[] LOAD_STATUS = {"", "Pending", "Accepted", "", "", "Rejected", "Withdrawn"};

	public LeavesModule() {
		super("leavesModule");
		op("IS_LOAD_MANDATORY", this::isLoadMandatory);
		op("FETCH_LEAVE_TYPE", this::fetchLeaveType);
		op("FETCH_LEAVE_REASON", r -> Answer.ok(reasons(r.data)));
		op("FETCH_LEAVE_BALANCES", this::fetchBalances);
		op("FETCH_LEAVE_HISTORY", this::fetchHistory);
		op("UPDATE_LEAVES", this::updateLeaves);
		op("WITHDRAW_LEAVES", this::withdraw);
		op("FETCH_LEAVES_TO_APPROVE", this::fetchToApprove);
		op("UPDATE_STATUS", this::updateStatus);
		op("FETCH_LOAD_DISTRIBUTION_FOR_LEAVE", this::loadForLeave);
		op("VIEW_LOAD_DISTRIBUTION_FOR_SELF", this::loadForSelf);
	}

	// ---------------------------------------------------------------- apply form

	/** [loadMandatory, [leave type ids whose lectures must be handed over]]. */
	private Answer isLoadMandatory(Request r) {
		JsonObject settings = r.data.object("leaveSettings");
		return Answer.ok(arr(Data.bool(settings, "loadMandatory"),
				settings.has("distributionTypes") ? settings.get("distributionTypes") : new JsonArray()));
	}

	/** [[{label, value}] leave types, [{label, value}] reasons, address, contact]. */
	private Answer fetchLeaveType(Request r) {
		JsonArray types = new JsonArray();
		for (JsonElement element : r.data.list("leaveTypes")) {
			JsonObject type = element.getAsJsonObject();
			types.add(obj("label", Data.str(type, "leaveTypeStr"), "value", type.get("lvType")));
		}
		String userId = Data.str(r.user(), "userId");
		return Answer.ok(arr(types, reasons(r.data), Data.str(r.data.object("staffAddresses"), userId),
				Data.str(r.user(), "mobileNo")));
	}

	private static JsonArray reasons(Data data) {
		JsonArray reasons = new JsonArray();
		for (JsonElement element : data.list("leaveReasons")) {
			JsonObject reason = element.getAsJsonObject();
			reasons.add(obj("label", Data.str(reason, "label"), "value", reason.get("value")));
		}
		return reasons;
	}

	// ---------------------------------------------------------------- balances and history

	private Answer fetchBalances(Request r) {
		String userId = Data.str(r.user(), "userId");
		JsonArray balances = new JsonArray();
		for (JsonElement element : r.data.list("leaveTypes")) {
			JsonObject type = element.getAsJsonObject();
			balances.add(obj("lvType", type.get("lvType"), "leaveTypeStr", Data.str(type, "leaveTypeStr"),
					"lvAvlbl", balance(r.data, userId, Data.str(type, "lvType"))));
		}
		return Answer.ok(balances);
	}

	/** The days of the type still free to the user. */
	static double balance(Data data, String userId, String lvType) {
		JsonObject type = data.find("leaveTypes", "lvType", lvType);
		double left = type == null ? 0 : type.get("allowance").getAsDouble();
		for (JsonObject leave : leavesOf(data, userId)) {
			int status = Data.intOf(leave, "status", 0);
			JsonObject split = leave.getAsJsonObject("split");
			if (status >= 1 && status <= 3 && split.has(lvType)) left -= split.get(lvType).getAsDouble();
		}
		return left;
	}

	private static List<JsonObject> leavesOf(Data data, String userId) {
		List<JsonObject> leaves = new ArrayList<>();
		for (JsonElement element : data.list("leaves")) {
			if (userId.equals(Data.str(element.getAsJsonObject(), "userId"))) leaves.add(element.getAsJsonObject());
		}
		return leaves;
	}

	/** Newest leave first; each row carries the keys of both leave screens. */
	private Answer fetchHistory(Request r) {
		List<JsonObject> leaves = leavesOf(r.data, Data.str(r.user(), "userId"));
		leaves.sort(Comparator.comparing((JsonObject l) -> Data.str(l, "fromDate")).reversed());
		JsonArray rows = new JsonArray();
		for (JsonObject leave : leaves) {
			int status = Data.intOf(leave, "status", 0);
			LocalDate from = Data.date(Data.str(leave, "fromDate"));
			LocalDate to = Data.date(Data.str(leave, "toDate"));
			String types = typeNames(r.data, leave);
			String days = number(days(leave));
			String reason = reasonLabel(r.data, Data.str(leave, "reasonId"));
			boolean canWithdraw = status == 1 || status == 2;
			rows.add(obj(
					"serialNo", leave.get("serialNo"),
					"leaveStartDate", from.format(SHOWN), "leaveEndDate", to.format(SHOWN),
					"fromDate", from.toString(), "toDate", to.toString(),
					"leaveTypeString", types, "leaveTypeStr", types,
					"numDaysOnLeave", days, "numLvDays", days,
					"reasonStr", reason,
					"dateOfApplication", Data.date(Data.str(leave, "appliedOn")).format(SHOWN),
					"dateApplied", Data.str(leave, "appliedOn"),
					"applicationStatus", status, "aplctnStsStr", LEAVE_STATUS[status],
					"canWithdraw", canWithdraw));
		}
		return Answer.ok(rows);
	}

	static double days(JsonObject leave) {
		double days = 0;
		for (Map.Entry<String, JsonElement> type : leave.getAsJsonObject("split").entrySet()) days += type.getValue().getAsDouble();
		return days;
	}

	static String typeNames(Data data, JsonObject leave) {
		StringBuilder names = new StringBuilder();
		for (String lvType : leave.getAsJsonObject("split").keySet()) {
			if (names.length() > 0) names.append(", ");
			names.append(Data.str(data.find("leaveTypes", "lvType", lvType), "leaveTypeStr"));
		}
		return names.toString();
	}

	private static String reasonLabel(Data data, String reasonId) {
		JsonObject reason = data.find("leaveReasons", "value", reasonId);
		return reason == null ? null : Data.str(reason, "label");
	}

	/** 2.0 as "2", 1.5 as "1.5". */
	static String number(double value) {
		return value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(value);
	}

	// ---------------------------------------------------------------- apply and withdraw

	/**
	 * withdraw=1: withdraws the leave (fromDate, serialNo). Otherwise a new leave from fromDate to toDate
	 * (dd-MM-yyyy) less the half days, of one type (lvType) or split over types (leaveTypeNumDaysMap);
	 * "load" lists the lectures handed to colleagues (staffId) as FETCH_SCHEDULE gave them.
	 */
	private Answer updateLeaves(Request r) {
		if ("1".equals(r.get("withdraw"))) return withdraw(r);
		Data data = r.data;
		String userId = Data.str(r.user(), "userId");
		LocalDate from = parseDate(r.get("fromDate"));
		LocalDate to = parseDate(r.get("toDate"));
		if (from == null || to == null || to.isBefore(from)) return Answer.error("Select valid From and To dates");
		double days = ChronoUnit.DAYS.between(from, to) + 1;
		if ("1".equals(r.get("halfDayFirst"))) days -= 0.5;
		if ("1".equals(r.get("halfDayLast"))) days -= 0.5;
		JsonObject split = new JsonObject();
		if (r.has("leaveTypeNumDaysMap")) {
			double total = 0;
			for (Map.Entry<String, JsonElement> type : JsonParser.parseString(r.get("leaveTypeNumDaysMap")).getAsJsonObject().entrySet()) {
				if (type.getValue().getAsDouble() > 0) split.add(type.getKey(), type.getValue());
				total += type.getValue().getAsDouble();
			}
			if (total != days) return Answer.error("The days of the leave types (" + number(total) + ") do not match the leave (" + number(days) + " days)");
		} else {
			split.addProperty(r.get("lvType", ""), days);
		}
		for (String lvType : split.keySet()) {
			JsonObject type = data.find("leaveTypes", "lvType", lvType);
			if (type == null) return Answer.error("Select a leave type");
			double left = balance(data, userId, lvType);
			if (split.get(lvType).getAsDouble() > left) {
				return Answer.error("Not enough " + Data.str(type, "leaveTypeStr") + ": " + number(left) + " day(s) left");
			}
		}
		for (JsonObject leave : leavesOf(data, userId)) {
			int status = Data.intOf(leave, "status", 0);
			if (status >= 1 && status <= 3 && !from.isAfter(Data.date(Data.str(leave, "toDate")))
					&& !to.isBefore(Data.date(Data.str(leave, "fromDate")))) {
				return Answer.error("A leave from " + Data.date(Data.str(leave, "fromDate")).format(SHOWN) + " already covers these dates");
			}
		}
		int serialNo = 0;
		for (JsonObject leave : leavesOf(data, userId)) serialNo = Math.max(serialNo, Data.intOf(leave, "serialNo", 0));
		int leaveId = data.nextId("leaveId");
		JsonObject leave = obj("leaveId", leaveId, "userId", userId, "serialNo", serialNo + 1,
				"fromDate", from.toString(), "toDate", to.toString(),
				"halfDayFirst", "1".equals(r.get("halfDayFirst")) ? 1 : 0, "halfDayLast", "1".equals(r.get("halfDayLast")) ? 1 : 0,
				"split", split, "reasonId", r.get("reasonId"), "addInfo", r.get("addInfo", ""),
				"attachmentInfo", r.get("attachmentInfo", ""), "appliedOn", LocalDate.now().toString(), "status", 1);
		Request.Upload file = r.file("file");
		if (file != null) put(leave, "attachment", file.fileName);
		data.list("leaves").add(leave);
		if (r.has("load")) {
			for (JsonElement element : JsonParser.parseString(r.get("load")).getAsJsonArray()) {
				JsonObject lecture = element.getAsJsonObject();
				if (!lecture.has("staffId")) continue;
				JsonObject entry = data.find("timetable", "ttId", Data.str(lecture, "ttId"));
				data.list("loadTransfers").add(obj("transferId", data.nextId("transferId"), "leaveId", leaveId,
						"fromStaffId", userId, "toStaffId", Data.str(lecture, "staffId"),
						"date", parseDate(Data.str(lecture, "fromDate")).toString(),
						"ttId", lecture.get("ttId"), "periodNo", lecture.get("periodNo"),
						"classId", entry != null ? Data.str(entry, "classId") : Data.str(lecture, "classId"), "status", 1));
			}
		}
		return Answer.ok("Leave applied for " + number(days) + " day(s)", obj("serialNo", serialNo + 1));
	}

	/** fromDate (dd-MM-yyyy or yyyy-MM-dd) and serialNo of one of the user's leaves still open. */
	private Answer withdraw(Request r) {
		LocalDate from = parseDate(r.get("fromDate"));
		for (JsonObject leave : leavesOf(r.data, Data.str(r.user(), "userId"))) {
			if (Data.str(leave, "serialNo").equals(r.get("serialNo")) && from != null
					&& from.toString().equals(Data.str(leave, "fromDate"))) {
				int status = Data.intOf(leave, "status", 0);
				if (status != 1 && status != 2) return Answer.error("This leave can no longer be withdrawn");
				leave.addProperty("status", 5);
				for (JsonElement element : r.data.list("loadTransfers")) {
					JsonObject transfer = element.getAsJsonObject();
					if (Data.str(transfer, "leaveId").equals(Data.str(leave, "leaveId"))) transfer.addProperty("status", 6);
				}
				return Answer.ok("Leave withdrawn");
			}
		}
		return Answer.error("No such leave");
	}

	// ---------------------------------------------------------------- approval

	/** Open leaves (applied or recommended) of the staff whose approver is the caller. */
	private Answer fetchToApprove(Request r) {
		String me = Data.str(r.user(), "userId");
		JsonObject approvers = r.data.object("leaveApprovers");
		JsonArray rows = new JsonArray();
		for (JsonElement element : r.data.list("leaves")) {
			JsonObject leave = element.getAsJsonObject();
			int status = Data.intOf(leave, "status", 0);
			if ((status != 1 && status != 2) || !me.equals(Data.str(approvers, Data.str(leave, "userId")))) continue;
			rows.add(obj("leaveId", leave.get("leaveId"), "staffId", Data.str(leave, "userId"),
					"staffName", Data.str(r.data.user(Data.str(leave, "userId")), "personName"),
					"fromDate", Data.date(Data.str(leave, "fromDate")).format(SHOWN),
					"toDate", Data.date(Data.str(leave, "toDate")).format(SHOWN),
					"lvTypeStr", typeNames(r.data, leave), "noOfLvs", number(days(leave)),
					"reasonStr", reasonLabel(r.data, Data.str(leave, "reasonId")),
					"lvAppledOn", Data.date(Data.str(leave, "appliedOn")).format(SHOWN),
					"status", status, "statusStr", LEAVE_STATUS[status]));
		}
		return Answer.ok(rows);
	}

	/** list: the rows of FETCH_LEAVES_TO_APPROVE with currAppStatus 2 (recommend), 3 (approve) or 4 (reject). */
	private Answer updateStatus(Request r) {
		if (!r.has("list")) return Answer.error("Choose approve, recommend or reject for a leave first");
		String me = Data.str(r.user(), "userId");
		JsonObject approvers = r.data.object("leaveApprovers");
		int done = 0;
		for (JsonElement element : JsonParser.parseString(r.get("list")).getAsJsonArray()) {
			JsonObject row = element.getAsJsonObject();
			JsonObject leave = r.data.find("leaves", "leaveId", Data.str(row, "leaveId"));
			int status = Data.intOf(row, "currAppStatus", 0);
			if (leave == null || status < 2 || status > 4 || !me.equals(Data.str(approvers, Data.str(leave, "userId")))) continue;
			leave.addProperty("status", status);
			done++;
		}
		return done == 0 ? Answer.error("No leave was updated") : Answer.ok(done + " leave(s) updated");
	}

	// ---------------------------------------------------------------- load of a leave

	/** dateStart and leaveSerialNo of one of the caller's leaves. */
	private Answer loadForLeave(Request r) {
		String me = Data.str(r.user(), "userId");
		LocalDate start = parseDate(r.get("dateStart"));
		JsonArray rows = new JsonArray();
		for (JsonObject leave : leavesOf(r.data, me)) {
			if (Data.str(leave, "serialNo").equals(r.get("leaveSerialNo")) && start != null
					&& start.toString().equals(Data.str(leave, "fromDate"))) {
				for (JsonObject transfer : transfers(r.data, t -> Data.str(t, "leaveId").equals(Data.str(leave, "leaveId")))) {
					rows.add(loadRow(r.data, transfer));
				}
			}
		}
		return Answer.ok(rows);
	}

	private Answer loadForSelf(Request r) {
		String me = Data.str(r.user(), "userId");
		JsonArray rows = new JsonArray();
		for (JsonObject transfer : transfers(r.data, t -> me.equals(Data.str(t, "fromStaffId")))) rows.add(loadRow(r.data, transfer));
		return Answer.ok(rows);
	}

	static List<JsonObject> transfers(Data data, java.util.function.Predicate<JsonObject> filter) {
		List<JsonObject> result = new ArrayList<>();
		for (JsonElement element : data.list("loadTransfers")) {
			if (filter.test(element.getAsJsonObject())) result.add(element.getAsJsonObject());
		}
		result.sort(Comparator.comparing((JsonObject t) -> Data.str(t, "date")).thenComparing(t -> Data.intOf(t, "periodNo", 0)));
		return result;
	}

	/** fromDate as "dd MMM yyyy hh:mm a" of the period's start. */
	private static JsonObject loadRow(Data data, JsonObject transfer) {
		JsonObject cls = data.find("classes", "classId", Data.str(transfer, "classId"));
		JsonObject period = Timetable.period(data, Data.str(transfer, "periodNo"));
		String time = java.time.LocalTime.parse(Data.str(period, "fromTime")).format(DateTimeFormatter.ofPattern("hh:mm a", Locale.US));
		return obj("fromDate", Data.date(Data.str(transfer, "date")).format(LOAD_TIME) + " " + time,
				"subjName", Data.str(cls, "subjName"), "periodNo", transfer.get("periodNo"),
				"staffInLoadId", Data.str(transfer, "toStaffId"),
				"staffInLoadName", Data.str(data.user(Data.str(transfer, "toStaffId")), "personName"),
				"statusStr", LOAD_STATUS[Data.intOf(transfer, "status", 1)]);
	}

	/** dd-MM-yyyy, dd/MM/yyyy (one or two digits) or yyyy-MM-dd; null otherwise. */
	static LocalDate parseDate(String text) {
		if (text == null) return null;
		String value = text.trim();
		LocalDate iso = Data.date(value);
		if (iso != null) return iso;
		LocalDate dashed = Data.date(value, DateTimeFormatter.ofPattern("d-M-yyyy"));
		return dashed != null ? dashed : Data.date(value, DateTimeFormatter.ofPattern("d/M/yyyy"));
	}
}
