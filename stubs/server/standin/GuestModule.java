// Stand-in for the institute's server (not the real one): guestModule (guest house choices, bookings).
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

/**
 * guestModule: "guestHouses" (guestHouseId, name; listed in that order, the app numbers them from 1),
 * "visitorCategories", "guestIdProofs" and "guestBookings" (what BOOK_GUEST_HOUSE stored).
 */
public final class GuestModule extends Module {

	/** d/M/yyyy, as the app's pickers write dates (also reads 05/03/2025). */
	static final DateTimeFormatter DMY = DateTimeFormatter.ofPattern("d/M/yyyy");

	public GuestModule() {
		super("guestModule");
		op("FETCH_GUEST_HOUSE_DDL_LST", this::choices);
		op("BOOK_GUEST_HOUSE", this::book);
		op("FETCH_BOOKING_LST", this::bookings);
	}

	/** {FETCH_GUEST_HOUSE_LST, FETCH_VISITOR_CATEGORY_LST, FETCH_GUEST_ID_PROFF_LST}: each [{label, value}]. */
	private Answer choices(Request r) {
		JsonArray houses = new JsonArray();
		for (JsonElement e : r.data.list("guestHouses")) {
			JsonObject house = e.getAsJsonObject();
			houses.add(obj("label", Data.str(house, "name"), "value", house.get("guestHouseId")));
		}
		return Answer.ok(obj("FETCH_GUEST_HOUSE_LST", houses,
				"FETCH_VISITOR_CATEGORY_LST", r.data.list("visitorCategories"),
				"FETCH_GUEST_ID_PROFF_LST", r.data.list("guestIdProofs")));
	}

	/** Multipart form of the booking (see GuestHouseActivity.uploadDoc); the stay is checked and stored. */
	private Answer book(Request r) {
		JsonObject house = r.data.find("guestHouses", "guestHouseId", r.get("prfrdGst"));
		if (house == null) return Answer.error("Please select a guest house");
		LocalDate arrival = Data.date(r.get("arrdate"), DMY);
		LocalDate departure = Data.date(r.get("deptDate"), DMY);
		if (arrival == null || departure == null) return Answer.error("Enter valid arrival and departure dates");
		if (departure.isBefore(arrival)) return Answer.error("Departure date cannot be before arrival date");
		int rooms = Data.intOf(obj("n", r.get("rooms")), "n", 0);
		int members = Data.intOf(obj("n", r.get("noOfMem")), "n", 0);
		if (rooms < 1 || members < 1) return Answer.error("Enter the number of rooms and members");
		JsonObject booking = obj(
				"bookingId", r.data.nextId("guestBooking"),
				"bookedBy", Data.str(r.user(), "userId"),
				"guestHouseId", house.get("guestHouseId"),
				"category", r.get("category", ""),
				"fName", r.get("fName", ""), "middleName", r.get("middleName", ""), "lastName", r.get("lastName", ""),
				"email", r.get("email", ""), "contact", r.get("contact", ""), "address", r.get("add", ""),
				"prposeOfVisit", r.get("prposeOfVisit", ""), "payBy", r.get("payBy", ""), "dept", r.get("dept", ""),
				"arrDate", arrival.toString(), "arrTime", r.get("arrTime", ""),
				"deptDate", departure.toString(), "deptTime", r.get("deptTime", ""),
				"noOfMem", members, "rooms", rooms, "bookingStatus", 1);
		Request.Upload file = r.file("file");
		if (file != null) put(booking, "document", r.get("fileName", "") + "." + r.get("extension", "") + " (" + file.bytes.length + " bytes)");
		r.data.list("guestBookings").add(booking);
		return Answer.ok("Booking request for " + Data.str(house, "name") + " submitted");
	}

	/**
	 * Fields guestId (1-based place of the house in the list) and bookingDate (d/M/yyyy; empty = any day).
	 * Answers the caller's bookings of that house whose stay covers the date:
	 * [{gstFullNm, paymentStatus, gustRoomBookingTbl: {gustEmail, noOfMembrs, noOfRoomsRequrd, expctdArrvl, expctdDprtr, bookingStatus}}].
	 */
	private Answer bookings(Request r) {
		int place = Data.intOf(obj("n", r.get("guestId")), "n", 0);
		JsonArray houses = r.data.list("guestHouses");
		if (place < 1 || place > houses.size()) return Answer.ok(new JsonArray());
		String houseId = Data.str(houses.get(place - 1).getAsJsonObject(), "guestHouseId");
		LocalDate day = Data.date(r.get("bookingDate"), DMY);
		String userId = Data.str(r.user(), "userId");
		JsonArray result = new JsonArray();
		for (JsonElement e : r.data.list("guestBookings")) {
			JsonObject b = e.getAsJsonObject();
			if (!houseId.equals(Data.str(b, "guestHouseId")) || !userId.equals(Data.str(b, "bookedBy"))) continue;
			LocalDate from = Data.date(Data.str(b, "arrDate"));
			LocalDate to = Data.date(Data.str(b, "deptDate"));
			if (day != null && (day.isBefore(from) || day.isAfter(to))) continue;
			String name = (Data.str(b, "fName") + " " + Data.str(b, "middleName") + " " + Data.str(b, "lastName")).replaceAll("\\s+", " ").trim();
			result.add(obj("gstFullNm", name,
					"paymentStatus", "Unpaid, to be paid by " + payer(Data.str(b, "payBy")),
					"gustRoomBookingTbl", obj(
							"gustEmail", Data.str(b, "email"),
							"noOfMembrs", Data.intOf(b, "noOfMem", 0),
							"noOfRoomsRequrd", Data.intOf(b, "rooms", 0),
							"expctdArrvl", from.format(Timetable.SLASHED) + " " + Data.str(b, "arrTime"),
							"expctdDprtr", to.format(Timetable.SLASHED) + " " + Data.str(b, "deptTime"),
							"bookingStatus", Data.intOf(b, "bookingStatus", 1))));
		}
		return Answer.ok(result);
	}

	/** payBy as the form sends it: 1 self, 2 guest, 3 department. */
	private static String payer(String payBy) {
		switch (payBy) {
			case "2": return "guest";
			case "3": return "department";
			default: return "self";
		}
	}

	/** studentProfileModule/FETCH_COMPLETE_PROFILE as the guest house form reads it for a student: names, "Email Id", dob. */
	static final class StudentProfile extends Module {

		StudentProfile() {
			super("studentProfileModule");
			op("FETCH_COMPLETE_PROFILE", this::profile);
		}

		private Answer profile(Request r) {
			JsonObject student = r.data.user(r.get("studentId", Data.str(r.user(), "userId")));
			if (student == null) return Answer.error("No such student");
			String[] names = Data.str(student, "personName").trim().split("\\s+");
			return Answer.ok(obj("name", Data.str(student, "personName"),
					"firstName", names[0],
					"middleName", names.length > 2 ? names[1] : "",
					"lastName", names.length > 1 ? names[names.length - 1] : "",
					"Email Id", Data.str(student, "emailId"),
					"dob", Data.str(student, "dob")));
		}
	}
}
