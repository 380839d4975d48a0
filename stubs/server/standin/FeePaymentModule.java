// Stand-in for the institute's server (not the real one): feePaymentModule, a student's fees, mess fee, ad hoc hostel requests and concessions.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.Locale;

/**
 * feePaymentModule for the signed-in student. Data: "feeHeads" (value, label), "feeBills" (studentId,
 * billType, sessionSem, instlNo, billId, dueDate, amount, fine, bounceCharge, advanceConcessionFlag,
 * items [{itemStr, amount}], concessionStart/End), "feePayments" (studentId, billType, instlNo, billId, txnDate,
 * amt, pymntMode, serialNo, revisionNo, receiptNo), "feeAccounts" (studentId, billType, sessionSem,
 * openingBalance), "feeConcessionFlags" (studentId, ewsFlag, staffChildFlag, stuSpecificConcsnFlag),
 * "messFees", "adhocHeads", "adhocRequests", "concessionDocTypes", "concessions".
 * Amounts are computed from these; nothing here marks anything paid.
 */
public final class FeePaymentModule extends Module {

	static final DateTimeFormatter SLASHED = DateTimeFormatter.ofPattern("d/M/yyyy");
	static final DateTimeFormatter SHOWN = DateTimeFormatter.ofPattern("MMM dd, yyyy", Locale.US);
	static final DateTimeFormatter SHOWN_TIME = DateTimeFormatter.ofPattern("MMM dd, yyyy '12:00:00'", Locale.US);

	public FeePaymentModule() {
		super("feePaymentModule");
		op("IS_NEW_FEE_USED", r -> Answer.ok(json(Data.bool(r.data.settings(), "newFeeUsed"))));
		op("FETCH_STUDENT_INSTALLMENTS", this::installments);
		op("FETCH_STUDENT_INSTALLMENT_DTLS", this::installmentDetails);
		op("DOWNLOAD_RECIEPT", this::receipt);
		op("FETCH_MESS_FEE_DETAILS", this::messFee);
		op("HOSTEL_ADHOC_FACILITY_FETCH_FETCH_PREV_REQUEST", this::adhocRequests);
		op("HOSTEL_ADHOC_FACILITY_CANCEL_REQUEST", this::adhocCancel);
		op("HOSTEL_ADHOC_FACILITY_FETCH_HEADS", this::adhocHeads);
		op("HOSTEL_ADHOC_FACILITY_FETCH_SUBHEADS", this::adhocSubHeads);
		op("HOSTEL_ADHOC_FACILITY_FETCH_SUBHEAD_RULE", this::adhocRule);
		op("HOSTEL_ADHOC_FACILITY_PLACE_REQUEST", this::adhocPlace);
		op("CONCESSION_DOC", this::concessionDocTypes);
		op("FETCH_CONCESSION_LIST_FOR_STUDENT", this::concessionOfBill);
		op("APPLY_FOR_NEW_CONCESSION", this::applyConcession);
		op("DOWNLOAD_CONCESSION_DOC", this::concessionDocument);
	}

	private static String me(Request r) {
		return Data.str(r.user(), "userId");
	}

	private static String shown(String iso) {
		LocalDate date = Data.date(iso);
		return date == null ? "" : date.format(SHOWN);
	}

	private static double paidFor(Request r, JsonObject bill) {
		double paid = 0;
		for (JsonElement element : r.data.list("feePayments")) {
			JsonObject payment = element.getAsJsonObject();
			if (me(r).equals(Data.str(payment, "studentId")) && Data.str(bill, "billId").equals(Data.str(payment, "billId"))) {
				paid += payment.get("amt").getAsDouble();
			}
		}
		return paid;
	}

	/** The caller's opening balance of a bill type in a session, as kept in "feeAccounts" (none kept: 0). */
	private static double openingBalance(Request r, int billType, int sem) {
		for (JsonElement element : r.data.list("feeAccounts")) {
			JsonObject account = element.getAsJsonObject();
			if (me(r).equals(Data.str(account, "studentId")) && Data.intOf(account, "billType", 0) == billType
					&& Data.intOf(account, "sessionSem", 0) == sem) return account.get("openingBalance").getAsDouble();
		}
		return 0;
	}

	// ---------------------------------------------------------------- fees and dues

	/** Field session (1 July-Dec, anything else Jan-May): the caller's bills and payments per bill type. */
	private Answer installments(Request r) {
		int sem = "1".equals(r.get("session")) ? 1 : 2;
		JsonObject installments = new JsonObject();
		for (JsonElement headElement : r.data.list("feeHeads")) {
			int billType = Data.intOf(headElement.getAsJsonObject(), "value", 0);
			JsonArray bills = new JsonArray();
			JsonArray payments = new JsonArray();
			double demanded = 0, received = 0, fine = 0, bounce = 0, opening = openingBalance(r, billType, sem);
			for (JsonElement element : r.data.list("feeBills")) {
				JsonObject bill = element.getAsJsonObject();
				if (!me(r).equals(Data.str(bill, "studentId")) || Data.intOf(bill, "billType", 0) != billType
						|| Data.intOf(bill, "sessionSem", 0) != sem) continue;
				int instlNo = Data.intOf(bill, "instlNo", 0);
				double amount = bill.get("amount").getAsDouble();
				double paid = paidFor(r, bill);
				demanded += amount;
				received += paid;
				if (paid < amount) {
					fine += Data.intOf(bill, "fine", 0);
					bounce += Data.intOf(bill, "bounceCharge", 0);
				}
				JsonObject concession = concessionFor(r, Data.intOf(bill, "billId", 0));
				bills.add(obj("instlNo", instlNo, "billId", bill.get("billId"), "dueDate", shown(Data.str(bill, "dueDate")),
						"amount", amount, "lastModified", shown(Data.str(bill, "generatedOn")),
						"concessionStatus", concession == null ? 0 : Data.intOf(concession, "concessionStatus", 0),
						"concessionStartDate", Data.date(Data.str(bill, "concessionStart")) == null ? "" : Data.date(Data.str(bill, "concessionStart")).format(SHOWN_TIME),
						"concessionLastDate", Data.date(Data.str(bill, "concessionEnd")) == null ? "" : Data.date(Data.str(bill, "concessionEnd")).format(SHOWN_TIME),
						"advanceConcessionFlag", Data.intOf(bill, "advanceConcessionFlag", 0)));
				for (JsonElement paymentElement : r.data.list("feePayments")) {
					JsonObject payment = paymentElement.getAsJsonObject();
					if (!me(r).equals(Data.str(payment, "studentId")) || !Data.str(bill, "billId").equals(Data.str(payment, "billId"))) continue;
					payments.add(obj("instlNo", instlNo, "txnDate", shown(Data.str(payment, "txnDate")), "amt", payment.get("amt"),
							"pymntMode", Data.str(payment, "pymntMode"), "serialNo", payment.get("serialNo"),
							"revisionNo", payment.get("revisionNo"), "receiptNo", Data.str(payment, "receiptNo")));
				}
			}
			JsonObject settings = r.data.settings();
			installments.add(String.valueOf(billType), obj("amtDemanded", demanded, "amtReceived", received,
					"amtDue", opening + demanded - received, "openingBalnce", opening, "calcFineAmt", fine, "calcBounceChqAmt", bounce,
					"currency", Data.str(settings, "currency"), "currencyType", Data.intOf(settings, "currencyType", 1),
					"gatewayId", Data.intOf(settings, "gatewayId", 1),
					"stuFeeInstlmntGenBillRDTOsList", bills, "stuFeeInstlmntPymntRDTOList", payments));
		}
		JsonObject flags = r.data.find("feeConcessionFlags", "studentId", me(r));
		return Answer.ok(obj("codesList", r.data.list("feeHeads").deepCopy(), "installments", installments,
				"concession", obj("ewsFlag", Data.intOf(flags, "ewsFlag", 0), "staffChildFlag", Data.intOf(flags, "staffChildFlag", 0),
						"stuSpecificConcsnFlag", Data.intOf(flags, "stuSpecificConcsnFlag", 0))));
	}

	/** Fields instlNo, billType: {feeInstlDtlsLst: [{itemStr, amount}]} of the caller's bill. */
	private Answer installmentDetails(Request r) {
		for (JsonElement element : r.data.list("feeBills")) {
			JsonObject bill = element.getAsJsonObject();
			if (me(r).equals(Data.str(bill, "studentId")) && r.get("billType", "").equals(Data.str(bill, "billType"))
					&& r.get("instlNo", "").equals(Data.str(bill, "instlNo"))) {
				return Answer.ok(obj("feeInstlDtlsLst", bill.get("items").deepCopy()));
			}
		}
		return Answer.error("No such instalment");
	}

	/** Fields serialNo, receiptNo (studentId, txnDate, revisionNo): the receipt of one of the caller's payments. */
	private Answer receipt(Request r) {
		for (JsonElement element : r.data.list("feePayments")) {
			JsonObject payment = element.getAsJsonObject();
			if (me(r).equals(Data.str(payment, "studentId")) && r.get("receiptNo", "").equals(Data.str(payment, "receiptNo"))
					&& r.get("serialNo", "").equals(Data.str(payment, "serialNo"))) {
				String text = "Receipt " + Data.str(payment, "receiptNo") + "\nStudent " + me(r) + " " + Data.str(r.user(), "personName")
						+ "\nPaid " + payment.get("amt").getAsDouble() + " by " + Data.str(payment, "pymntMode") + " on " + shown(Data.str(payment, "txnDate")) + "\n";
				return Answer.bytes("text/plain;charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
			}
		}
		return Answer.error("No such receipt");
	}

	// ---------------------------------------------------------------- mess fee

	/** The caller's mess bill: hostelName, totalMessBill, totalPaid, totalFinePaid, totalFine, due, billId, uploadMessFeeDTOs. */
	private Answer messFee(Request r) {
		JsonObject mess = r.data.find("messFees", "studentId", me(r));
		if (mess == null) return Answer.error("Mess Fee Details not found.");
		double total = 0;
		for (JsonElement month : mess.getAsJsonArray("months")) total += month.getAsJsonObject().get("amount").getAsDouble();
		double paid = mess.get("paid").getAsDouble();
		return Answer.ok(obj("hostelName", Data.str(mess, "hostelName"), "totalMessBill", total, "totalPaid", paid,
				"totalFinePaid", mess.get("finePaid"), "totalFine", mess.get("fine"), "due", total - paid,
				"billId", mess.get("billId"), "uploadMessFeeDTOs", mess.get("months").deepCopy()));
	}

	// ---------------------------------------------------------------- ad hoc hostel facilities

	private static JsonObject head(Request r, String headId) {
		return r.data.find("adhocHeads", "headId", headId);
	}

	private static JsonObject subHead(JsonObject head, String subHeadId) {
		if (head == null || !head.has("subHeads")) return null;
		for (JsonElement element : head.getAsJsonArray("subHeads")) {
			if (subHeadId != null && subHeadId.equals(Data.str(element.getAsJsonObject(), "subHeadId"))) return element.getAsJsonObject();
		}
		return null;
	}

	private static JsonObject rule(JsonObject head, String subHeadId) {
		if (head == null) return null;
		if (head.has("rule")) return head.getAsJsonObject("rule");
		JsonObject sub = subHead(head, subHeadId);
		return sub == null ? null : sub.getAsJsonObject("rule");
	}

	/** The caller's requests, newest first. */
	private Answer adhocRequests(Request r) {
		JsonArray list = new JsonArray();
		JsonArray all = r.data.list("adhocRequests");
		for (int i = all.size() - 1; i >= 0; i--) {
			JsonObject request = all.get(i).getAsJsonObject();
			if (!me(r).equals(Data.str(request, "studentId"))) continue;
			JsonObject head = head(r, Data.str(request, "headId"));
			JsonObject sub = subHead(head, Data.str(request, "subHeadId"));
			boolean open = "Payment pending".equals(Data.str(request, "status"));
			list.add(obj("serialId", request.get("serialId"), "applicationRefNo", "AH-" + Data.str(request, "serialId"),
					"headName", Data.str(head, "headName") + (sub == null ? "" : " - " + Data.str(sub, "name")),
					"headId", request.get("headId"), "subHeadId", Data.str(request, "subHeadId"),
					"totalAmount", request.get("totalAmount"), "fineAmount", request.has("fineAmount") ? request.get("fineAmount") : json(0),
					"status", Data.str(request, "status"), "stuRemarks", Data.str(request, "remarks"),
					"requestDate", shown(Data.str(request, "requestDate")), "canPay", open, "canCancel", open));
		}
		return list.size() == 0 ? Answer.error("No Previous Requests Found") : Answer.ok(list);
	}

	/** Field serialId: cancels the caller's request while it awaits payment. */
	private Answer adhocCancel(Request r) {
		JsonObject request = r.data.find("adhocRequests", "serialId", r.get("serialId"));
		if (request == null || !me(r).equals(Data.str(request, "studentId"))) return Answer.error("No such request");
		if (!"Payment pending".equals(Data.str(request, "status"))) return Answer.error("This request can no longer be cancelled");
		request.addProperty("status", "Cancelled");
		return Answer.ok(json("Request AH-" + Data.str(request, "serialId") + " cancelled"));
	}

	/** {headId: headName}. */
	private Answer adhocHeads(Request r) {
		JsonObject heads = new JsonObject();
		for (JsonElement element : r.data.list("adhocHeads")) {
			heads.addProperty(Data.str(element.getAsJsonObject(), "headId"), Data.str(element.getAsJsonObject(), "headName"));
		}
		return Answer.ok(heads);
	}

	/** Field headId: [true, rule] for a head with one rule, else [false, {subHeadId: name}]. */
	private Answer adhocSubHeads(Request r) {
		JsonObject head = head(r, r.get("headId"));
		if (head == null) return Answer.error("No such head");
		if (head.has("rule")) return Answer.ok(arr("true", head.getAsJsonObject("rule").deepCopy()));
		JsonObject subs = new JsonObject();
		for (JsonElement element : head.getAsJsonArray("subHeads")) {
			subs.addProperty(Data.str(element.getAsJsonObject(), "subHeadId"), Data.str(element.getAsJsonObject(), "name"));
		}
		return Answer.ok(arr("false", subs));
	}

	/** Fields headId, subHeadId: {amount, itemUseLimit, amountType}. */
	private Answer adhocRule(Request r) {
		JsonObject rule = rule(head(r, r.get("headId")), r.get("subHeadId"));
		return rule == null ? Answer.error("No rule for this facility") : Answer.ok(rule.deepCopy());
	}

	/** Fields headId, subHeadId, quantity, totalAmount, remarks. The amount must be the rule's amount times the quantity. */
	private Answer adhocPlace(Request r) {
		JsonObject head = head(r, r.get("headId"));
		JsonObject rule = rule(head, r.get("subHeadId"));
		if (rule == null) return Answer.error("Select a facility");
		int quantity;
		try {
			quantity = Integer.parseInt(r.get("quantity", "").trim());
		} catch (NumberFormatException e) {
			return Answer.error("Enter the duration of use");
		}
		if (quantity < 1 || quantity > Data.intOf(rule, "itemUseLimit", 0)) return Answer.error("Duration of use must be from 1 to " + Data.str(rule, "itemUseLimit"));
		double total = rule.get("amount").getAsDouble() * quantity;
		double sent;
		try {
			sent = Double.parseDouble(r.get("totalAmount", ""));
		} catch (NumberFormatException e) {
			sent = -1;
		}
		if (Math.abs(sent - total) > 0.001) return Answer.error("Total amount does not match the rule");
		int serial = r.data.nextId("adhocRequest");
		r.data.list("adhocRequests").add(obj("serialId", serial, "studentId", me(r), "headId", head.get("headId"),
				"subHeadId", head.has("rule") ? "" : r.get("subHeadId"), "quantity", quantity, "totalAmount", total, "fineAmount", 0,
				"remarks", r.get("remarks", ""), "requestDate", LocalDate.now().toString(), "status", "Payment pending"));
		return Answer.ok(json("Request AH-" + serial + " placed"));
	}

	// ---------------------------------------------------------------- concessions

	private static JsonObject concessionFor(Request r, int billId) {
		for (JsonElement element : r.data.list("concessions")) {
			JsonObject concession = element.getAsJsonObject();
			if (me(r).equals(Data.str(concession, "studentId")) && Data.intOf(concession, "billId", 0) == billId) return concession;
		}
		return null;
	}

	/** [[code, name, code, name, ...]] of the documents a concession needs. */
	private Answer concessionDocTypes(Request r) {
		JsonArray flat = new JsonArray();
		for (JsonElement element : r.data.list("concessionDocTypes")) {
			flat.add(element.getAsJsonObject().get("docCode"));
			flat.add(element.getAsJsonObject().get("docName"));
		}
		return Answer.ok(arr(flat));
	}

	/** Fields billId, instlNo: the caller's application for the bill, or a blank one (status 0). */
	private Answer concessionOfBill(Request r) {
		JsonObject concession = concessionFor(r, Data.intOf(obj("b", r.get("billId")), "b", 0));
		JsonArray docs = new JsonArray();
		for (JsonElement element : r.data.list("concessionDocTypes")) {
			String code = Data.str(element.getAsJsonObject(), "docCode");
			JsonObject uploaded = concession == null ? null : concession.getAsJsonObject("docs").getAsJsonObject(code);
			JsonObject doc = obj("docCode", Integer.parseInt(code), "isUploaded", uploaded == null ? 0 : 1);
			if (uploaded != null) {
				put(doc, "docExtension", Data.str(uploaded, "ext"));
				put(doc, "docURL", r.baseUrl() + r.path + "?moduleId=feePaymentModule&operationId=DOWNLOAD_CONCESSION_DOC&serialNo="
						+ Data.str(concession, "serialNo") + "&docCode=" + code);
			}
			docs.add(doc);
		}
		if (concession == null) {
			return Answer.ok(obj("concessionStatus", 0, "serialNo", 0, "concessionRate", "", "appliedRemarks", "",
					"refundRemarks", "", "approveRejectRemarks", "", "maintAppDocRDTOList", docs));
		}
		return Answer.ok(obj("concessionStatus", concession.get("concessionStatus"), "serialNo", concession.get("serialNo"),
				"concessionRate", Data.str(concession, "concessionRate"), "appliedRemarks", Data.str(concession, "appliedRemarks"),
				"refundRemarks", Data.str(concession, "refundRemarks"), "approveRejectRemarks", Data.str(concession, "approveRejectRemarks"),
				"maintAppDocRDTOList", docs));
	}

	/** Multipart: billId, instlNo, serialNo, appliedRemarks, fileData<code> and fileExt<code> for every document type. */
	private Answer applyConcession(Request r) {
		int billId = Data.intOf(obj("b", r.get("billId")), "b", 0);
		boolean ownBill = false;
		for (JsonElement element : r.data.list("feeBills")) {
			ownBill |= me(r).equals(Data.str(element.getAsJsonObject(), "studentId")) && Data.intOf(element.getAsJsonObject(), "billId", -1) == billId;
		}
		if (!ownBill) return Answer.error("No such bill");
		JsonObject concession = concessionFor(r, billId);
		if (concession != null && Data.intOf(concession, "concessionStatus", 0) != 1) return Answer.error("This concession has already been decided");
		JsonObject docs = concession == null ? new JsonObject() : concession.getAsJsonObject("docs").deepCopy();
		for (JsonElement element : r.data.list("concessionDocTypes")) {
			String code = Data.str(element.getAsJsonObject(), "docCode");
			Request.Upload file = r.file("fileData" + code);
			if (file != null) {
				docs.add(code, obj("ext", r.get("fileExt" + code, ""), "bytes", Base64.getEncoder().encodeToString(file.bytes)));
			} else if (!docs.has(code)) {
				return Answer.error("Upload " + Data.str(element.getAsJsonObject(), "docName"));
			}
		}
		if (r.get("appliedRemarks", "").trim().isEmpty()) return Answer.error("Enter your remarks");
		if (concession == null) {
			concession = obj("serialNo", r.data.nextId("concession"), "studentId", me(r), "billId", billId,
					"instlNo", r.get("instlNo"), "concessionStatus", 1);
			r.data.list("concessions").add(concession);
		}
		concession.add("docs", docs);
		put(concession, "appliedRemarks", r.get("appliedRemarks").trim());
		return Answer.ok("Concession application submitted", null);
	}

	/** Fields serialNo, docCode: a document uploaded with the caller's application. */
	private Answer concessionDocument(Request r) {
		JsonObject concession = r.data.find("concessions", "serialNo", r.get("serialNo"));
		if (concession == null || !me(r).equals(Data.str(concession, "studentId"))) return Answer.error("No such document");
		JsonObject doc = concession.getAsJsonObject("docs").getAsJsonObject(r.get("docCode", ""));
		if (doc == null) return Answer.error("No such document");
		return Answer.bytes("application/octet-stream", Base64.getDecoder().decode(Data.str(doc, "bytes")));
	}
}
