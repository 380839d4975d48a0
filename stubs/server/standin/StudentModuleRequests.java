// Stand-in for the institute's server (not the real one): studentModule, a student's stipend, scholarships, LOR requests and doubts.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;

/**
 * studentModule requests of the signed-in student. Data: "stipends" (studentId, monthlyAmount),
 * "stipendApplications", "scholarshipApplications" (studentId, appNo, scholarship, status), "programs"
 * (label, value), "lorRequests" (see {@link StaffModuleLor}), "queryTopics" (subjId, bookId, chapterId,
 * topicId, topicName), "doubts".
 */
public final class StudentModuleRequests extends Module {

	public StudentModuleRequests() {
		super("studentModule");
		op("GET_STIPEND_AMOUNT", this::stipendAmount);
		op("APPLY_STIPEND", this::applyStipend);
		op("APPLIED_SCHOLARSHIPS", this::scholarships);
		op("FETCH_PROGRAM_LIST", r -> Answer.ok(arr(r.data.list("programs").deepCopy())));
		op("FETCH_RECOMMENDATIONS_APPEAL", this::lorList);
		op("ADD_RECOMMENDATIONS_APPEAL", r -> saveLor(r, false));
		op("UPDATE_RECOMMENDATIONS_APPEAL", r -> saveLor(r, true));
		op("DELETE_RECOMMENDATION", this::deleteLor);
		op("DOWNLOAD_LOR", this::lorLetter);
		op("QUERY_TOPICS", this::queryTopics);
		op("ADD_QUERY_DETAILS", this::addQuery);
		op("VIEW_DOUBTS_AND_QUERIES", this::doubtsForTeacher);
		op("DOUBT_AND_QUERY_DETAILS", this::doubtDetails);
	}

	private static String me(Request r) {
		return Data.str(r.user(), "userId");
	}

	private static JsonObject staff(Request r, String staffId) {
		JsonObject user = r.data.user(staffId);
		return user != null && "1".equals(Data.str(user, "idType")) && staffId.equals(Data.str(user, "userId")) ? user : null;
	}

	// ---------------------------------------------------------------- stipend and scholarships

	private Answer stipendAmount(Request r) {
		JsonObject stipend = r.data.find("stipends", "studentId", me(r));
		return stipend == null ? Answer.error("No stipend is granted to you") : Answer.ok(json(Data.str(stipend, "monthlyAmount")));
	}

	/** Fields fromDate, tillDate (d/M/yyyy), remarks, amount. Periods of one student may not overlap. */
	private Answer applyStipend(Request r) {
		JsonObject stipend = r.data.find("stipends", "studentId", me(r));
		LocalDate from = Data.date(r.get("fromDate", ""), FeePaymentModule.SLASHED), till = Data.date(r.get("tillDate", ""), FeePaymentModule.SLASHED);
		if (stipend == null) return Answer.error("No stipend is granted to you");
		if (from == null || till == null || till.isBefore(from)) return Answer.error("Select a valid period");
		for (JsonElement element : r.data.list("stipendApplications")) {
			JsonObject applied = element.getAsJsonObject();
			if (me(r).equals(Data.str(applied, "studentId")) && !from.isAfter(Data.date(Data.str(applied, "tillDate")))
					&& !till.isBefore(Data.date(Data.str(applied, "fromDate")))) {
				return Answer.error("You have already applied for a stipend in this period");
			}
		}
		r.data.list("stipendApplications").add(obj("studentId", me(r), "fromDate", from.toString(), "tillDate", till.toString(),
				"remarks", r.get("remarks", ""), "amount", Data.str(stipend, "monthlyAmount"), "status", "Applied"));
		return Answer.ok("Stipend application submitted", null);
	}

	private Answer scholarships(Request r) {
		JsonArray list = new JsonArray();
		for (JsonElement element : r.data.list("scholarshipApplications")) {
			JsonObject application = element.getAsJsonObject();
			if (me(r).equals(Data.str(application, "studentId"))) {
				list.add(obj("appNo", Data.str(application, "appNo"), "sclrShpIdName", Data.str(application, "scholarship"),
						"statusLbl", Data.str(application, "status")));
			}
		}
		return Answer.ok(list);
	}

	// ---------------------------------------------------------------- letters of recommendation

	private static String shown(String iso) {
		LocalDate date = Data.date(iso);
		return date == null ? "" : date.format(FeePaymentModule.SLASHED);
	}

	private static JsonObject lor(Request r) {
		JsonObject lor = r.data.find("lorRequests", "srNo", r.get("srNo"));
		return lor != null && me(r).equals(Data.str(lor, "stuId")) ? lor : null;
	}

	private JsonObject lorRow(Request r, JsonObject lor) {
		int status = Data.intOf(lor, "aplctnSts", 1);
		JsonObject row = obj("srNo", lor.get("srNo"), "staffId", Data.str(lor, "staffId"), "companyName", Data.str(lor, "companyName"),
				"courseCode", Data.str(lor, "courseCode"), "projectTitle", Data.str(lor, "projectTitle"), "projectNature", Data.str(lor, "projectNature"),
				"projectDescription", Data.str(lor, "projectDescription"), "lttrAddrsdTo", Data.str(lor, "lttrAddrsdTo"), "cntctDtls", Data.str(lor, "cntctDtls"),
				"dateOfJoining", shown(Data.str(lor, "dateOfJoining")), "dateOfJoiningStr", shown(Data.str(lor, "dateOfJoining")),
				"dateOfReturnStr", shown(Data.str(lor, "dateOfReturn")), "finalJoiningDateStr", shown(Data.str(lor, "finalJoiningDate")),
				"undersigned", Data.str(lor, "undersigned"), "aplctnSts", status, "remarks", Data.str(lor, "remarks"),
				"aplctnStsStr", StaffModuleLor.STATUS[status] + (Data.str(lor, "remarks").isEmpty() ? "" : ": " + Data.str(lor, "remarks")));
		if (status == 3) {
			put(row, "fileName", "LOR_" + Data.str(lor, "srNo") + ".txt");
			put(row, "url", r.baseUrl() + r.path + "?moduleId=studentModule&operationId=DOWNLOAD_LOR&srNo=" + Data.str(lor, "srNo"));
		}
		return row;
	}

	/** The student's requests in the order made (srNo). */
	private Answer lorList(Request r) {
		java.util.List<JsonObject> mine = new java.util.ArrayList<>();
		for (JsonElement element : r.data.list("lorRequests")) {
			if (me(r).equals(Data.str(element.getAsJsonObject(), "stuId"))) mine.add(element.getAsJsonObject());
		}
		mine.sort(java.util.Comparator.comparingInt(lor -> Data.intOf(lor, "srNo", 0)));
		JsonArray list = new JsonArray();
		for (JsonObject lor : mine) list.add(lorRow(r, lor));
		return Answer.ok(list);
	}

	/** ADD (multipart; isNew 1 new, else srNo edits an applied request) or UPDATE (an approved request's final joining date). */
	private Answer saveLor(Request r, boolean update) {
		if (staff(r, r.get("staffId", "").trim()) == null) return Answer.error("Unknown staff id " + r.get("staffId", ""));
		LocalDate from = Data.date(r.get("fromDate", ""), FeePaymentModule.SLASHED), to = Data.date(r.get("toDate", ""), FeePaymentModule.SLASHED);
		if (from == null || to == null) return Answer.error("Enter the opening and closing dates");
		JsonObject lor;
		if ("1".equals(r.get("isNew"))) {
			lor = obj("srNo", StaffModuleRequests.nextNo(r.data, "lorRequests", "srNo"), "stuId", me(r), "ssnYr", LocalDate.now().getYear(),
					"ssnGrp", 1, "ssnNo", 1, "cmpsId", r.user().getAsJsonArray("campusIds").get(0).getAsInt(),
					"finalJoiningDate", "", "aplctnSts", 1, "remarks", "");
			r.data.list("lorRequests").add(lor);
		} else {
			lor = lor(r);
			if (lor == null) return Answer.error("No such request");
			int status = Data.intOf(lor, "aplctnSts", 1);
			if (!update && status != 1) return Answer.error("This request has already been answered");
			if (update && status != 3) return Answer.error("Only an approved request takes a final joining date");
		}
		if (update) {
			LocalDate joining = Data.date(r.get("finalJoiningDate", ""), FeePaymentModule.SLASHED);
			if (joining == null) return Answer.error("Enter the final joining date");
			put(lor, "finalJoiningDate", joining.toString());
			return Answer.ok("Request updated", null);
		}
		put(lor, "dateOfJoining", from.toString());
		put(lor, "dateOfReturn", to.toString());
		put(lor, "projectDescription", r.get("address", ""));
		put(lor, "projectTitle", r.get("universityName", ""));
		put(lor, "projectNature", r.get("specialization", ""));
		put(lor, "lttrAddrsdTo", r.get("addrsdTo", ""));
		put(lor, "cntctDtls", r.get("contactNo", ""));
		put(lor, "staffId", r.get("staffId").trim());
		put(lor, "undersigned", r.get("underSigned", ""));
		put(lor, "companyName", r.get("courseLabel", ""));
		put(lor, "courseCode", r.get("code", "0"));
		return Answer.ok("Request submitted", null);
	}

	/** Fields srNo (fromDate): removes a request not yet answered. */
	private Answer deleteLor(Request r) {
		JsonObject lor = lor(r);
		if (lor == null) return Answer.error("No such request");
		if (Data.intOf(lor, "aplctnSts", 1) != 1) return Answer.error("An answered request cannot be deleted");
		r.data.list("lorRequests").remove(lor);
		return Answer.ok(json("Deleted"));
	}

	private Answer lorLetter(Request r) {
		JsonObject lor = lor(r);
		if (lor == null || Data.intOf(lor, "aplctnSts", 1) != 3) return Answer.error("No such letter");
		JsonObject teacher = r.data.user(Data.str(lor, "staffId"));
		String text = "To " + Data.str(lor, "lttrAddrsdTo") + "\nI recommend " + Data.str(r.user(), "personName") + " for "
				+ Data.str(lor, "companyName") + " at " + Data.str(lor, "projectTitle") + ".\n" + Data.str(teacher, "personName") + "\n";
		return Answer.bytes("text/plain;charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
	}

	// ---------------------------------------------------------------- doubts

	/** The student's own values stand for those the app sends as -1 (no course chosen). */
	private static String orOwn(Request r, String field, String own) {
		String value = r.get(field, "-1");
		return "-1".equals(value) ? Data.str(r.user(), own) : value;
	}

	/** Fields prgmId, prgmMode, dscplnId, stageId, subjId: [{ltTopicDTO: {topicName, bookId, chapterId, topicId}}]. */
	private Answer queryTopics(Request r) {
		String stageId = orOwn(r, "stageId", "stageId");
		String subjId = r.get("subjId", "-1");
		JsonArray list = new JsonArray();
		for (JsonElement element : r.data.list("queryTopics")) {
			JsonObject topic = element.getAsJsonObject();
			boolean ofSubject = "-1".equals(subjId) ? stageId.equals(Data.str(topic, "stageId")) : subjId.equals(Data.str(topic, "subjId"));
			if (!ofSubject) continue;
			JsonObject dto = topic.deepCopy();
			dto.remove("stageId");
			list.add(obj("ltTopicDTO", dto));
		}
		return Answer.ok(list);
	}

	/** Fields prgmId, prgmMode, sxnId, subjId, queryType (1 general, 2 on topics), queryDesc, topicLst. */
	private Answer addQuery(Request r) {
		if (r.get("queryDesc", "").trim().isEmpty()) return Answer.error("Enter Query");
		JsonArray topics = new JsonArray();
		if ("2".equals(r.get("queryType"))) {
			try {
				topics = com.google.gson.JsonParser.parseString(r.get("topicLst", "[]")).getAsJsonArray();
			} catch (Exception e) {
				topics = new JsonArray();
			}
			if (topics.size() == 0) return Answer.error("Select at least one topic");
		}
		r.data.list("doubts").add(obj("queryId", r.data.nextId("doubt"), "studentId", me(r), "prgmId", orOwn(r, "prgmId", "progId"),
				"sxnId", orOwn(r, "sxnId", "sxnId"), "subjId", r.get("subjId", "-1"), "queryType", r.get("queryType", "1"),
				"queryDesc", r.get("queryDesc").trim(), "topics", topics, "askedOn", LocalDate.now().toString()));
		return Answer.ok("Query submitted", null);
	}

	/** The doubts asked in the caller's classes (of their subject, or of no subject in their section): [{queryId, studentName, subjName, queryDate, queryDesc}]. */
	private Answer doubtsForTeacher(Request r) {
		JsonArray list = new JsonArray();
		for (JsonElement element : r.data.list("doubts")) {
			JsonObject doubt = element.getAsJsonObject();
			boolean general = "-1".equals(Data.str(doubt, "subjId"));
			JsonObject taught = null;
			for (JsonElement c : r.data.list("classes")) {
				JsonObject cls = c.getAsJsonObject();
				if (me(r).equals(Data.str(cls, "staffId")) && Data.str(cls, "sxnId").equals(Data.str(doubt, "sxnId"))
						&& (general || Data.str(cls, "subjId").equals(Data.str(doubt, "subjId")))) taught = cls;
			}
			if (taught == null) continue;
			list.add(obj("queryId", doubt.get("queryId"), "studentName", Data.str(r.data.user(Data.str(doubt, "studentId")), "personName"),
					"subjName", general ? "" : Data.str(taught, "subjName"), "queryDate", shown(Data.str(doubt, "askedOn")),
					"queryDesc", Data.str(doubt, "queryDesc")));
		}
		return Answer.ok(list);
	}

	/** Field queryId: that doubt of the caller's classes as listed, with its topics (topicLst [{topicName}]). */
	private Answer doubtDetails(Request r) {
		for (JsonElement element : doubtsForTeacher(r).screenObj.getAsJsonArray()) {
			JsonObject row = element.getAsJsonObject();
			if (!r.get("queryId", "").equals(Data.str(row, "queryId"))) continue;
			JsonArray names = new JsonArray();
			for (JsonElement asked : r.data.find("doubts", "queryId", r.get("queryId")).getAsJsonArray("topics")) {
				for (JsonElement topic : r.data.list("queryTopics")) {
					JsonObject t = topic.getAsJsonObject(), a = asked.getAsJsonObject();
					if (Data.str(t, "bookId").equals(Data.str(a, "bookId")) && Data.str(t, "chapterId").equals(Data.str(a, "chptrId"))
							&& Data.str(t, "topicId").equals(Data.str(a, "topicId"))) names.add(obj("topicName", Data.str(t, "topicName")));
				}
			}
			put(row, "topicLst", names);
			return Answer.ok(row);
		}
		return Answer.error("No such query");
	}
}
