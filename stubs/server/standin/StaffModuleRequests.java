// Stand-in for the institute's server (not the real one): staffModule operations of staff housing and store requests.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * staffModule, requests part. Housing: "houseAllotments" (userId, houseNo, houseType, orderDate, fromDate,
 * toDate when vacated), "houseApplications", "houseChangeRequests". Store: "storeTypes", "storeReqTypes",
 * "storeStatuses", "storeHods", "storeGroups", "storeItems", "storeRequests".
 */
public final class StaffModuleRequests extends Module {

	public StaffModuleRequests() {
		super("staffModule");
		op("HOUSE_ALOTMENT_HISTORY", this::houseHistory);
		op("APPLY_FOR_HOUSE", this::applyForHouse);
		op("HOUSE_CHANGE_REQUEST", this::houseChange);
		op("STORE_REQUEST_INIT", this::storeInit);
		op("STORE_REQUEST_LIST", this::storeList);
		op("STORE_GRP_LIST", this::storeGroups);
		op("STORE_ITEM_LIST", this::storeItems);
		op("STORE_REQUEST_SUBMIT", this::storeSubmit);
		op("STORE_REQUEST_DELETE", this::storeDelete);
	}

	// ---------------------------------------------------------------- housing

	/**
	 * {isChangeVisible: the caller holds a house now, data: [{houseNo, houseType, orderDate?, fromDate?}]}: the
	 * allotments, newest first, then the pending application (houseNo "Applied") if any.
	 */
	private Answer houseHistory(Request r) {
		String userId = Data.str(r.user(), "userId");
		List<JsonObject> allotments = new ArrayList<>();
		boolean holdsHouse = false;
		for (JsonElement e : r.data.list("houseAllotments")) {
			JsonObject a = e.getAsJsonObject();
			if (!userId.equals(Data.str(a, "userId"))) continue;
			allotments.add(a);
			if (Data.str(a, "toDate").isEmpty()) holdsHouse = true;
		}
		allotments.sort(Comparator.comparing((JsonObject a) -> Data.str(a, "orderDate")).reversed());
		JsonArray rows = new JsonArray();
		for (JsonObject pending : pendingApplications(r.data, userId)) {
			rows.add(obj("houseNo", "Applied", "houseType", Data.bool(pending, "ownHouse") ? "Own house declared" : "No own house",
					"orderDate", "Applied on " + slashed(Data.str(pending, "appliedOn"))));
		}
		for (JsonObject a : allotments) {
			JsonObject row = obj("houseNo", Data.str(a, "houseNo"), "houseType", Data.str(a, "houseType"));
			if (!Data.str(a, "orderDate").isEmpty()) put(row, "orderDate", slashed(Data.str(a, "orderDate")));
			if (!Data.str(a, "fromDate").isEmpty()) put(row, "fromDate", slashed(Data.str(a, "fromDate")));
			rows.add(row);
		}
		return Answer.ok(obj("isChangeVisible", holdsHouse, "data", rows));
	}

	/** Fields ownHouse 1/0 and, with 1, ownerName, relation, houseAddress, rentalIncome, distanceFromCampus. */
	private Answer applyForHouse(Request r) {
		String userId = Data.str(r.user(), "userId");
		if (!pendingApplications(r.data, userId).isEmpty()) return Answer.error("Your application for a house is already pending");
		boolean ownHouse = "1".equals(r.get("ownHouse"));
		JsonObject application = obj("applicationId", r.data.nextId("houseApplication"), "userId", userId,
				"ownHouse", ownHouse, "appliedOn", LocalDate.now().toString(), "status", "pending");
		if (ownHouse) {
			for (String field : new String[] {"ownerName", "relation", "houseAddress", "rentalIncome", "distanceFromCampus"}) {
				if (r.get(field, "").trim().isEmpty()) return Answer.error("Please fill in the details of the own house");
				put(application, field, r.get(field));
			}
		}
		r.data.list("houseApplications").add(application);
		return Answer.ok("Your application for a house has been submitted");
	}

	/** Field reason; only one who holds a house may ask to change it. */
	private Answer houseChange(Request r) {
		String userId = Data.str(r.user(), "userId");
		JsonObject current = null;
		for (JsonElement e : r.data.list("houseAllotments")) {
			JsonObject a = e.getAsJsonObject();
			if (userId.equals(Data.str(a, "userId")) && Data.str(a, "toDate").isEmpty()) current = a;
		}
		if (current == null) return Answer.error("You do not hold a house to change");
		if (r.get("reason", "").trim().isEmpty()) return Answer.error("Please enter reason for change");
		r.data.list("houseChangeRequests").add(obj("userId", userId, "allotmentId", current.get("allotmentId"),
				"houseNo", Data.str(current, "houseNo"), "reason", r.get("reason"), "requestedOn", LocalDate.now().toString()));
		return Answer.ok("Request to change house " + Data.str(current, "houseNo") + " submitted");
	}

	private static List<JsonObject> pendingApplications(Data data, String userId) {
		List<JsonObject> pending = new ArrayList<>();
		for (JsonElement e : data.list("houseApplications")) {
			JsonObject a = e.getAsJsonObject();
			if (userId.equals(Data.str(a, "userId")) && "pending".equals(Data.str(a, "status"))) pending.add(a);
		}
		return pending;
	}

	// ---------------------------------------------------------------- store

	/** {STORE_TYPE, STORE_REQ_TYPE, STORE_REQ_STATUS: [statuses], STORE_REQ_IS_HOD}. */
	private Answer storeInit(Request r) {
		return Answer.ok(obj("STORE_TYPE", r.data.list("storeTypes"),
				"STORE_REQ_TYPE", r.data.list("storeReqTypes"),
				"STORE_REQ_STATUS", arr(r.data.list("storeStatuses")),
				"STORE_REQ_IS_HOD", isHod(r)));
	}

	/** Fields statusType, storeType, fromDate, toDate (d/M/yyyy; an absent filter lets all through): the caller's requests. */
	private Answer storeList(Request r) {
		String userId = Data.str(r.user(), "userId");
		LocalDate from = Data.date(r.get("fromDate"), GuestModule.DMY);
		LocalDate to = Data.date(r.get("toDate"), GuestModule.DMY);
		JsonArray rows = new JsonArray();
		for (JsonElement e : r.data.list("storeRequests")) {
			JsonObject q = e.getAsJsonObject();
			if (!userId.equals(Data.str(q, "userId"))) continue;
			if (r.has("statusType") && !r.get("statusType").equals(Data.str(q, "status"))) continue;
			if (r.has("storeType") && !r.get("storeType").equals(Data.str(q, "storeType"))) continue;
			LocalDate date = Data.date(Data.str(q, "reqDate"));
			if (from != null && date.isBefore(from) || to != null && date.isAfter(to)) continue;
			rows.add(storeRow(r.data, q));
		}
		return Answer.ok(rows);
	}

	/** One request as the list and the detail screen read it. */
	private static JsonObject storeRow(Data data, JsonObject q) {
		JsonObject group = data.find("storeGroups", "grpId", Data.str(q, "grpId"));
		JsonObject item = data.find("storeItems", "itemId", Data.str(q, "itemTypeId"));
		JsonObject row = obj("reqNo", q.get("reqNo"), "accId", Data.str(q, "userId"),
				"reqDate", slashed(Data.str(q, "reqDate")), "storeType", q.get("storeType"),
				"grpId", q.get("grpId"), "grplbl", Data.str(group, "label"),
				"itemTypeId", q.get("itemTypeId"), "itemLbl", Data.str(item, "label"),
				"qty", q.get("qty"), "specificRemarks", Data.str(q, "specificRemarks"),
				"qtyAlloted", Data.intOf(q, "qtyAlloted", 0), "status", q.get("status"),
				"reqType", Data.str(q, "reqType"), "maintReqId", Data.intOf(q, "maintReqId", 0), "version", q.get("version"));
		if (q.has("remarks")) put(row, "remarks", Data.str(q, "remarks"));
		if (q.has("allotedDate")) put(row, "allotedDate", slashed(Data.str(q, "allotedDate")));
		if (q.has("receivedDate")) put(row, "receivedDate", slashed(Data.str(q, "receivedDate")));
		return row;
	}

	/** Field storeType: [[{label, value}]] of its groups. */
	private Answer storeGroups(Request r) {
		JsonArray groups = new JsonArray();
		for (JsonElement e : r.data.list("storeGroups")) {
			JsonObject g = e.getAsJsonObject();
			if (Data.str(g, "storeType").equals(r.get("storeType"))) groups.add(obj("label", Data.str(g, "label"), "value", g.get("grpId")));
		}
		return Answer.ok(arr(groups));
	}

	/** Field grpId: [[{label, value}]] of its items. */
	private Answer storeItems(Request r) {
		JsonArray items = new JsonArray();
		for (JsonElement e : r.data.list("storeItems")) {
			JsonObject i = e.getAsJsonObject();
			if (Data.str(i, "grpId").equals(r.get("grpId"))) items.add(obj("label", Data.str(i, "label"), "value", i.get("itemId")));
		}
		return Answer.ok(arr(items));
	}

	/**
	 * New (isNew=true: groupType, itemType) or an edit of reqNo (with its version); both: storeType, qty,
	 * spcfcRmrks, isHod, reqType (a head of department's request type).
	 */
	private Answer storeSubmit(Request r) {
		String userId = Data.str(r.user(), "userId");
		int qty = Data.intOf(obj("n", r.get("qty")), "n", 0);
		if (qty < 1) return Answer.error("Please enter a valid quantity");
		if ("true".equals(r.get("isNew"))) {
			JsonObject item = r.data.find("storeItems", "itemId", r.get("itemType"));
			JsonObject group = r.data.find("storeGroups", "grpId", r.get("groupType"));
			if (item == null || group == null || !Data.str(item, "grpId").equals(Data.str(group, "grpId"))
					|| !Data.str(group, "storeType").equals(r.get("storeType"))) {
				return Answer.error("Please select a group and an item");
			}
			r.data.list("storeRequests").add(obj("reqNo", nextNo(r.data, "storeRequests", "reqNo"), "userId", userId,
					"storeType", Data.intOf(group, "storeType", 1), "grpId", group.get("grpId"), "itemTypeId", item.get("itemId"),
					"qty", qty, "specificRemarks", r.get("spcfcRmrks", ""), "status", 1, "reqDate", LocalDate.now().toString(),
					"qtyAlloted", 0, "version", 1, "maintReqId", 0, "reqType", isHod(r) ? r.get("reqType", "1") : "1"));
			return Answer.ok("Store request submitted");
		}
		JsonObject q = r.data.find("storeRequests", "reqNo", r.get("reqNo"));
		if (q == null || !userId.equals(Data.str(q, "userId"))) return Answer.error("No such store request");
		if (Data.intOf(q, "status", 0) != 1) return Answer.error("Only a request not yet processed can be changed");
		if (!Data.str(q, "version").equals(r.get("version"))) return Answer.error("The request was changed meanwhile; please reload it");
		put(q, "qty", qty);
		put(q, "specificRemarks", r.get("spcfcRmrks", ""));
		if (isHod(r) && r.has("reqType")) put(q, "reqType", r.get("reqType"));
		put(q, "version", Data.intOf(q, "version", 1) + 1);
		return Answer.ok("Store request updated");
	}

	/** Fields accId (the requester) and reqNo; only a request not yet processed. */
	private Answer storeDelete(Request r) {
		JsonObject q = r.data.find("storeRequests", "reqNo", r.get("reqNo"));
		if (q == null || !Data.str(q, "userId").equals(r.get("accId")) || !Data.str(q, "userId").equals(Data.str(r.user(), "userId"))) {
			return Answer.error("No such store request");
		}
		if (Data.intOf(q, "status", 0) != 1) return Answer.error("Only a request not yet processed can be deleted");
		r.data.list("storeRequests").remove(q);
		return Answer.ok("Store request deleted");
	}

	private static boolean isHod(Request r) {
		return Data.listHas(r.data.root(), "storeHods", Data.str(r.user(), "userId"), false);
	}

	/** One more than the largest number in that field of the list (seeded records keep theirs). */
	static int nextNo(Data data, String list, String field) {
		int max = 0;
		for (JsonElement e : data.list(list)) max = Math.max(max, Data.intOf(e.getAsJsonObject(), field, 0));
		return max + 1;
	}

	static String slashed(String iso) {
		LocalDate date = Data.date(iso);
		return date == null ? iso : date.format(Timetable.SLASHED);
	}
}
