// Stand-in for the institute's server (not the real one): vehicleModule (transport requests, withdrawal, reimbursement).
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.Arrays;
import java.util.Base64;

/**
 * vehicleModule: "vehicleTypes", "fuelTypes" (names; the app sends their 1-based place) and
 * "vehicleRequests" (requestSerialNo, userId, vehicleType, fuelType, fromDate, fromTime, toDate, toTime,
 * purpose, source, destination, capacity, distance, status 1 pending | 2 approved | 3 rejected | 4 withdrawn,
 * allocationStatus 1 none | 2 vehicle allotted | 3 trip done | 4 reimbursement applied, vehicle and driver).
 */
public final class VehicleModule extends Module {

	private static final String[] STATUS = {"", "Pending", "Approved", "Rejected", "Withdrawn"};

	public VehicleModule() {
		super("vehicleModule");
		op("FETCH_VEHICLE_REQUEST", this::requests);
		op("FETCH_DRIVER_DETAIL", this::drivers);
		op("FETCH_VEHICLE_AND_FUEL_TYPE_LIST", r -> Answer.ok(arr(r.data.list("vehicleTypes"), r.data.list("fuelTypes"))));
		op("SUBMIT_TRANSPORT_REQUEST", this::submit);
		op("VEHICLE_REQUEST_WITHDRAW", this::withdraw);
		op("APPLY_FOR_REIMBURSEMENT", this::reimburse);
	}

	/** The caller's requests, newest trip first, as the list and the transport screen read them. */
	private Answer requests(Request r) {
		String userId = Data.str(r.user(), "userId");
		JsonArray rows = new JsonArray();
		for (JsonElement e : r.data.list("vehicleRequests")) {
			JsonObject q = e.getAsJsonObject();
			if (!userId.equals(Data.str(q, "userId"))) continue;
			int type = Data.intOf(q, "vehicleType", 1);
			JsonArray types = r.data.list("vehicleTypes");
			rows.add(obj("requestSerialNo", q.get("requestSerialNo"),
					"vehicleType", type, "vehicleTypeStr", type >= 1 && type <= types.size() ? types.get(type - 1).getAsString() : "",
					"fuelType", Data.intOf(q, "fuelType", 1),
					"fromDateTime", StaffModuleRequests.slashed(Data.str(q, "fromDate")) + " " + Data.str(q, "fromTime"),
					"toDateTime", StaffModuleRequests.slashed(Data.str(q, "toDate")) + " " + Data.str(q, "toTime"),
					"purpose", Data.str(q, "purpose"), "source", Data.str(q, "source"), "destination", Data.str(q, "destination"),
					"capacity", Data.intOf(q, "capacity", 0), "distance", q.has("distance") ? q.get("distance") : json(0),
					"status", Data.intOf(q, "status", 1), "statusStr", STATUS[Data.intOf(q, "status", 1)],
					"allocationStatus", Data.intOf(q, "allocationStatus", 1),
					"vehicleNo", Data.str(q, "vehicleNo"), "vehicleMake", Data.str(q, "vehicleMake"), "vehicleModel", Data.str(q, "vehicleModel"),
					"driverId", Data.str(q, "driverId"), "driverName", Data.str(q, "driverName")));
		}
		return Answer.ok(rows);
	}

	/** The drivers of the caller's allotted vehicles: [{requestSerialNo, driverId, driverName, vehicleNo}]. */
	private Answer drivers(Request r) {
		String userId = Data.str(r.user(), "userId");
		JsonArray rows = new JsonArray();
		for (JsonElement e : r.data.list("vehicleRequests")) {
			JsonObject q = e.getAsJsonObject();
			if (userId.equals(Data.str(q, "userId")) && Data.intOf(q, "allocationStatus", 1) == 2) {
				rows.add(obj("requestSerialNo", q.get("requestSerialNo"), "driverId", Data.str(q, "driverId"),
						"driverName", Data.str(q, "driverName"), "vehicleNo", Data.str(q, "vehicleNo")));
			}
		}
		return Answer.ok(rows);
	}

	/** Fields fromDateTime, toDateTime ("d/M/yyyy HH:mm"), purpose, vehicleType, fuelType, source, destination, capacity, distance. */
	private Answer submit(Request r) {
		LocalDateTime from = dateTime(r.get("fromDateTime"));
		LocalDateTime to = dateTime(r.get("toDateTime"));
		if (from == null || to == null) return Answer.error("Enter valid dates and times");
		if (!to.isAfter(from)) return Answer.error("The trip must end after it starts");
		int type = Data.intOf(obj("n", r.get("vehicleType")), "n", 0);
		int fuel = Data.intOf(obj("n", r.get("fuelType")), "n", 0);
		if (type < 1 || type > r.data.list("vehicleTypes").size() || fuel < 1 || fuel > r.data.list("fuelTypes").size()) {
			return Answer.error("Please select the vehicle and fuel type");
		}
		int capacity = Data.intOf(obj("n", r.get("capacity")), "n", 0);
		if (capacity < 1) return Answer.error("Enter the number of passengers");
		r.data.list("vehicleRequests").add(obj("requestSerialNo", StaffModuleRequests.nextNo(r.data, "vehicleRequests", "requestSerialNo"),
				"userId", Data.str(r.user(), "userId"), "vehicleType", type, "fuelType", fuel,
				"fromDate", from.toLocalDate().toString(), "fromTime", from.toLocalTime().toString(),
				"toDate", to.toLocalDate().toString(), "toTime", to.toLocalTime().toString(),
				"purpose", r.get("purpose", ""), "source", r.get("source", ""), "destination", r.get("destination", ""),
				"capacity", capacity, "distance", number(r.get("distance")), "status", 1, "allocationStatus", 1));
		return Answer.ok("Transport request submitted");
	}

	/** Field reqSerialNo; answers {msgLst: [{errCode: message}]}. */
	private Answer withdraw(Request r) {
		JsonObject q = own(r, r.get("reqSerialNo"));
		if (q == null) return Answer.error("No such vehicle request");
		if (Data.intOf(q, "status", 1) == 4) return Answer.error("The request is already withdrawn");
		if (Data.intOf(q, "allocationStatus", 1) == 4) return Answer.error("A request with a reimbursement claim cannot be withdrawn");
		put(q, "status", 4);
		return Answer.ok(obj("msgLst", arr(obj("errCode", "Vehicle request " + Data.str(q, "requestSerialNo") + " withdrawn"))));
	}

	/**
	 * Multipart: requestString (the request as listed, with distance, source and destination), the bill as
	 * "file" (fileName, extension) and fileByte, the same bytes in Base64.
	 */
	private Answer reimburse(Request r) {
		JsonObject sent = JsonParser.parseString(r.get("requestString", "{}")).getAsJsonObject();
		JsonObject q = own(r, Data.str(sent, "requestSerialNo"));
		if (q == null) return Answer.error("No such vehicle request");
		if (Data.intOf(q, "allocationStatus", 1) != 3) return Answer.error("Reimbursement is not open for this request");
		Request.Upload file = r.file("file");
		if (file == null) return Answer.error("Upload the document");
		if (!Arrays.equals(file.bytes, Base64.getDecoder().decode(r.get("fileByte", "")))) return Answer.error("The document did not arrive whole");
		put(q, "distance", number(Data.str(sent, "distance")));
		put(q, "source", Data.str(sent, "source"));
		put(q, "destination", Data.str(sent, "destination"));
		put(q, "reimbursementFile", r.get("fileName", "") + "." + r.get("extension", ""));
		put(q, "reimbursementBytes", file.bytes.length);
		put(q, "allocationStatus", 4);
		return Answer.ok("Reimbursement claim submitted");
	}

	private static JsonObject own(Request r, String serialNo) {
		JsonObject q = r.data.find("vehicleRequests", "requestSerialNo", serialNo);
		return q != null && Data.str(q, "userId").equals(Data.str(r.user(), "userId")) ? q : null;
	}

	private static LocalDateTime dateTime(String text) {
		String[] parts = text == null ? new String[0] : text.trim().split(" ");
		LocalDate date = parts.length == 2 ? Data.date(parts[0], GuestModule.DMY) : null;
		try {
			return date == null ? null : LocalDateTime.of(date, LocalTime.parse(parts[1]));
		} catch (Exception e) {
			return null;
		}
	}

	private static double number(String text) {
		try {
			return Double.parseDouble(text.trim());
		} catch (Exception e) {
			return 0;
		}
	}
}
