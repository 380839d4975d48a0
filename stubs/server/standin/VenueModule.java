// Stand-in for the institute's server (not the real one): venueModule (buildings, venues, facilities, venue requests).
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * venueModule: "buildings", "venues" (roomId, buildingId, name), "venueFacilities" (roomId, facilityCode,
 * facilityName) and "venueRequests" (userId, roomIds, startDate, fromHH, fromMM, toHH, toMM, purpose,
 * facilities, status 1 requested | 2 approved | 3 rejected).
 */
public final class VenueModule extends Module {

	private static final String[] STATUS = {"", "Requested", "Approved", "Rejected"};

	public VenueModule() {
		super("venueModule");
		op("FETCH_BUILDING_FOR_VENUE", this::buildings);
		op("FETCH_VENUE_FOR_BUILDING", this::venues);
		op("FETCH_FACILITES_FOR_VENUE", this::facilities);
		op("ADD_VENUE_REQUEST", this::request);
		op("VENUE_BOOKING_REQUEST_LIST", this::myRequests);
	}

	private Answer buildings(Request r) {
		JsonArray rows = new JsonArray();
		for (JsonElement e : r.data.list("buildings")) {
			JsonObject b = e.getAsJsonObject();
			rows.add(obj("label", Data.str(b, "name"), "value", b.get("buildingId")));
		}
		return Answer.ok(rows);
	}

	/** Field buildingId: [{label, value}] of its venues. */
	private Answer venues(Request r) {
		JsonArray rows = new JsonArray();
		for (JsonElement e : r.data.list("venues")) {
			JsonObject v = e.getAsJsonObject();
			if (Data.str(v, "buildingId").equals(r.get("buildingId"))) rows.add(obj("label", Data.str(v, "name"), "value", v.get("roomId")));
		}
		return Answer.ok(rows);
	}

	/** Field roomId ("101:102"): [{roomId, facilityCode, facilityName}] of those venues. */
	private Answer facilities(Request r) {
		List<String> rooms = Arrays.asList(r.get("roomId", "").split(":"));
		JsonArray rows = new JsonArray();
		for (JsonElement e : r.data.list("venueFacilities")) {
			if (rooms.contains(Data.str(e.getAsJsonObject(), "roomId"))) rows.add(e);
		}
		return Answer.ok(rows);
	}

	/**
	 * Fields roomId ("101:102"), facilitiesList ({roomId: {name: code}}), fromHH, fromMM, toHH, toMM, purpose,
	 * startDate (d/M/yyyy). Refused when a chosen venue is already asked for or given at an overlapping time.
	 */
	private Answer request(Request r) {
		LocalDate date = Data.date(r.get("startDate"), GuestModule.DMY);
		if (date == null || date.isBefore(LocalDate.now())) return Answer.error("Please select requested date");
		int from = minutes(r.get("fromHH"), r.get("fromMM"));
		int to = minutes(r.get("toHH"), r.get("toMM"));
		if (from < 0 || to <= from) return Answer.error("Select Time correctly");
		if (r.get("purpose", "").trim().isEmpty()) return Answer.error("Purpose cannot be empty");
		JsonArray rooms = new JsonArray();
		for (String roomId : r.get("roomId", "").split(":")) {
			JsonObject venue = r.data.find("venues", "roomId", roomId);
			if (venue == null) return Answer.error("Please select venue");
			for (JsonElement e : r.data.list("venueRequests")) {
				JsonObject other = e.getAsJsonObject();
				if (Data.intOf(other, "status", 1) == 3 || !date.toString().equals(Data.str(other, "startDate"))
						|| !Data.listHas(other, "roomIds", roomId, false)) continue;
				int otherFrom = minutes(Data.str(other, "fromHH"), Data.str(other, "fromMM"));
				int otherTo = minutes(Data.str(other, "toHH"), Data.str(other, "toMM"));
				if (from < otherTo && otherFrom < to) return Answer.error(Data.str(venue, "name") + " is already booked at that time");
			}
			rooms.add(Integer.parseInt(roomId));
		}
		r.data.list("venueRequests").add(obj("venueReqId", r.data.nextId("venueRequest"), "userId", Data.str(r.user(), "userId"),
				"roomIds", rooms, "startDate", date.toString(),
				"fromHH", from / 60, "fromMM", from % 60, "toHH", to / 60, "toMM", to % 60,
				"purpose", r.get("purpose"), "facilities", JsonParser.parseString(r.get("facilitiesList", "{}")), "status", 1));
		return Answer.ok("Venue requested");
	}

	/** The caller's requests: [{venueName, startDate, fromHH, fromMM, toHH, toMM, purpose, status}]. */
	private Answer myRequests(Request r) {
		String userId = Data.str(r.user(), "userId");
		JsonArray rows = new JsonArray();
		for (JsonElement e : r.data.list("venueRequests")) {
			JsonObject q = e.getAsJsonObject();
			if (!userId.equals(Data.str(q, "userId"))) continue;
			List<String> names = new ArrayList<>();
			for (JsonElement room : q.getAsJsonArray("roomIds")) names.add(Data.str(r.data.find("venues", "roomId", room.getAsString()), "name"));
			rows.add(obj("venueName", String.join(", ", names), "startDate", StaffModuleRequests.slashed(Data.str(q, "startDate")),
					"fromHH", q.get("fromHH"), "fromMM", q.get("fromMM"), "toHH", q.get("toHH"), "toMM", q.get("toMM"),
					"purpose", Data.str(q, "purpose"), "status", STATUS[Data.intOf(q, "status", 1)]));
		}
		return Answer.ok(rows);
	}

	private static int minutes(String hh, String mm) {
		try {
			return Integer.parseInt(hh.trim()) * 60 + Integer.parseInt(mm.trim());
		} catch (Exception e) {
			return -1;
		}
	}
}
