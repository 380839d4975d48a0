// Stand-in for the institute's server (not the real one): studentModule, a student's stipend, scholarships, LOR requests, projects and doubts.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;

/**
 * studentModule requests of the signed-in student. Data: "stipends" (studentId, monthlyAmount),
 * "stipendApplications", "scholarshipApplications" (studentId, appNo, scholarship, status), "programs"
 * (label, value), "lorRequests", "projectTypes", "projectClosingReasons" {key: label}, "projects",
 * "queryTopics" (subjId, bookId, chapterId, topicId, topicName), "doubts".
 */
public final class StudentModuleRequests extends Module {

	private static final String[] LOR_STATUS = { "", "Applied", "Approved", "Rejected" };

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
		op("PROJECT_FETCH", this::projectList);
		op("PROJECT_TYPE_LIST", r -> Answer.ok(arr(r.data.list("projectTypes").deepCopy())));
		op("PROJECT_CLOSING_REASON", r -> Answer.ok(r.data.object("projectClosingReasons").deepCopy()));
		op("PROJECT_DETAILS", this::projectDetails);
		op("PROJECT_SAVE", this::projectSave);
		op("PROJECT_REQUEST", this::projectRequest);
		op("PROJECT_CLOSING", this::projectClosing);
		op("QUERY_TOPICS", this::queryTopics);
		op("ADD_QUERY_DETAILS", this::addQuery);
	}

	private static String me(Request r) {
		return Data.str(r.user(), "userId");
	}

	private static LocalDate slashed(String text) {
		try {
			return LocalDate.parse(text.trim(), FeePaymentModule.SLASHED);
		} catch (Exception e) {
			return null;
		}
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
		LocalDate from = slashed(r.get("fromDate", "")), till = slashed(r.get("tillDate", ""));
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

	private JsonObject lorRow(Request r, JsonObject lor) {
		JsonObject row = lor.deepCopy();
		row.remove("studentId");
		int status = Data.intOf(lor, "aplctnSts", 1);
		put(row, "aplctnStsStr", LOR_STATUS[status] + (Data.str(lor, "staffRemarks").isEmpty() ? "" : ": " + Data.str(lor, "staffRemarks")));
		put(row, "dateOfJoining", Data.str(lor, "dateOfJoiningStr"));
		if (status == 2) {
			put(row, "fileName", "LOR_" + Data.str(lor, "srNo") + ".txt");
			put(row, "url", r.baseUrl() + r.path + "?moduleId=studentModule&operationId=DOWNLOAD_LOR&srNo=" + Data.str(lor, "srNo"));
		}
		return row;
	}

	private Answer lorList(Request r) {
		JsonArray list = new JsonArray();
		for (JsonElement element : r.data.list("lorRequests")) {
			if (me(r).equals(Data.str(element.getAsJsonObject(), "studentId"))) list.add(lorRow(r, element.getAsJsonObject()));
		}
		return Answer.ok(list);
	}

	/** ADD (multipart; isNew 1 new, else srNo edits an applied request) or UPDATE (an approved request's final joining date). */
	private Answer saveLor(Request r, boolean update) {
		if (staff(r, r.get("staffId", "").trim()) == null) return Answer.error("Unknown staff id " + r.get("staffId", ""));
		if (slashed(r.get("fromDate", "")) == null || slashed(r.get("toDate", "")) == null) return Answer.error("Enter the opening and closing dates");
		JsonObject lor;
		if ("1".equals(r.get("isNew"))) {
			lor = obj("srNo", r.data.nextId("lor"), "studentId", me(r), "aplctnSts", 1, "staffRemarks", "");
			r.data.list("lorRequests").add(lor);
		} else {
			lor = r.data.find("lorRequests", "srNo", r.get("srNo"));
			if (lor == null || !me(r).equals(Data.str(lor, "studentId"))) return Answer.error("No such request");
			int status = Data.intOf(lor, "aplctnSts", 1);
			if (!update && status != 1) return Answer.error("This request has already been answered");
			if (update && status != 2) return Answer.error("Only an approved request takes a final joining date");
		}
		if (update) {
			if (slashed(r.get("finalJoiningDate", "")) == null) return Answer.error("Enter the final joining date");
			put(lor, "finalJoiningDateStr", r.get("finalJoiningDate"));
			return Answer.ok("Request updated", null);
		}
		put(lor, "dateOfJoiningStr", r.get("fromDate"));
		put(lor, "dateOfReturnStr", r.get("toDate"));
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
		JsonObject lor = r.data.find("lorRequests", "srNo", r.get("srNo"));
		if (lor == null || !me(r).equals(Data.str(lor, "studentId"))) return Answer.error("No such request");
		if (Data.intOf(lor, "aplctnSts", 1) != 1) return Answer.error("An answered request cannot be deleted");
		r.data.list("lorRequests").remove(lor);
		return Answer.ok(json("Deleted"));
	}

	private Answer lorLetter(Request r) {
		JsonObject lor = r.data.find("lorRequests", "srNo", r.get("srNo"));
		if (lor == null || !me(r).equals(Data.str(lor, "studentId")) || Data.intOf(lor, "aplctnSts", 1) != 2) return Answer.error("No such letter");
		JsonObject teacher = r.data.user(Data.str(lor, "staffId"));
		String text = "To " + Data.str(lor, "lttrAddrsdTo") + "\nI recommend " + Data.str(r.user(), "personName") + " for "
				+ Data.str(lor, "companyName") + " at " + Data.str(lor, "projectTitle") + ".\n" + Data.str(teacher, "personName") + "\n";
		return Answer.bytes("text/plain;charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
	}

	// ---------------------------------------------------------------- projects

	private static String statusStr(int status) {
		switch (status) {
			case 1: return "Requested";
			case 3: return "Active";
			case 4: return "Rejected";
			case 8: return "Completion requested";
			case 9: return "Closed";
			default: return "";
		}
	}

	private static boolean mine(Request r, JsonObject project) {
		if (me(r).equals(Data.str(project, "ownerId")) || me(r).equals(Data.str(project, "facultyId"))) return true;
		for (JsonElement member : project.getAsJsonArray("members")) {
			if (me(r).equals(Data.str(member.getAsJsonObject(), "memberId"))) return true;
		}
		return false;
	}

	private Answer projectList(Request r) {
		JsonArray list = new JsonArray();
		for (JsonElement element : r.data.list("projects")) {
			JsonObject project = element.getAsJsonObject();
			if (!mine(r, project)) continue;
			list.add(obj("projectId", project.get("projectId"), "projectTtl", Data.str(project, "projectTtl"),
					"facultyName", Data.str(r.data.user(Data.str(project, "facultyId")), "personName"),
					"statusStr", statusStr(Data.intOf(project, "status", 0))));
		}
		return Answer.ok(list);
	}

	private JsonObject project(Request r) {
		JsonObject project = r.data.find("projects", "projectId", r.get("projectId"));
		return project != null && mine(r, project) ? project : null;
	}

	private Answer projectDetails(Request r) {
		JsonObject project = project(r);
		if (project == null) return Answer.error("No such project");
		return Answer.ok(arr(obj("projectId", project.get("projectId"), "ownerId", Data.str(project, "ownerId"),
				"ownerName", Data.str(r.data.user(Data.str(project, "ownerId")), "personName"),
				"projectTtl", Data.str(project, "projectTtl"), "projectArea", Data.str(project, "projectArea"),
				"projectDtls", Data.str(project, "projectDtls"), "facultyId", Data.str(project, "facultyId"),
				"prjctType", project.get("prjctType"), "status", project.get("status"),
				"startDate", FeePaymentModule.SLASHED.format(Data.date(Data.str(project, "requestedOn"))),
				"endDate", Data.date(Data.str(project, "closedOn")) == null ? "" : FeePaymentModule.SLASHED.format(Data.date(Data.str(project, "closedOn"))),
				"projectAbstract", Data.str(project, "projectAbstract"), "projectMembersList", project.get("members").deepCopy(),
				"usrPublicationDtlsDTOs", project.get("publications").deepCopy())));
	}

	/** Fields projectId ("0" new), prjctTitle, projectArea, prjctDtls, facultyId, prjctType. */
	private Answer projectSave(Request r) {
		if (r.get("prjctTitle", "").trim().isEmpty()) return Answer.error("Enter project Title");
		if (staff(r, r.get("facultyId", "").trim()) == null) return Answer.error("Unknown faculty id " + r.get("facultyId", ""));
		if (r.data.find("projectTypes", "value", r.get("prjctType")) == null) return Answer.error("Select a project type");
		JsonObject project;
		if ("0".equals(r.get("projectId", "0"))) {
			project = obj("projectId", r.data.nextId("project"), "ownerId", me(r), "status", 1, "requestedOn", LocalDate.now().toString(),
					"projectAbstract", "", "members", arr(obj("memberId", me(r), "memberName", Data.str(r.user(), "personName"))),
					"publications", new JsonArray());
			r.data.list("projects").add(project);
		} else {
			project = project(r);
			if (project == null) return Answer.error("No such project");
			if (Data.intOf(project, "status", 0) != 1) return Answer.error("Only a project awaiting approval can be edited");
		}
		put(project, "projectTtl", r.get("prjctTitle").trim());
		put(project, "projectArea", r.get("projectArea", ""));
		put(project, "projectDtls", r.get("prjctDtls", ""));
		put(project, "facultyId", r.get("facultyId").trim());
		put(project, "prjctType", Integer.parseInt(r.get("prjctType")));
		return Answer.ok("Project request submitted to your guide", null);
	}

	/** Fields projectId, publications ("title-journal-content::..."), prjctAbstract: the owner asks to complete an active project. */
	private Answer projectRequest(Request r) {
		JsonObject project = project(r);
		if (project == null || !me(r).equals(Data.str(project, "ownerId"))) return Answer.error("No such project");
		if (Data.intOf(project, "status", 0) != 3) return Answer.error("Only an active project can be completed");
		if (r.get("prjctAbstract", "").trim().isEmpty()) return Answer.error("Enter Project Abstract");
		JsonArray publications = new JsonArray();
		for (String entry : r.get("publications", "").split("::")) {
			if (entry.trim().isEmpty()) continue;
			String[] parts = entry.split("-", 3);
			publications.add(obj("title", parts[0], "jurnlNm", parts.length > 1 ? parts[1] : "", "jurnlCntnt", parts.length > 2 ? parts[2] : ""));
		}
		project.add("publications", publications);
		put(project, "projectAbstract", r.get("prjctAbstract").trim());
		put(project, "status", 8);
		return Answer.ok("Completion request sent to your guide", null);
	}

	/** Fields projectId, closingReason, prjctAbstract: the project's guide closes a project whose completion was asked. */
	private Answer projectClosing(Request r) {
		JsonObject project = project(r);
		if (project == null || !me(r).equals(Data.str(project, "facultyId"))) return Answer.error("Only the project's guide can close it");
		if (Data.intOf(project, "status", 0) != 8) return Answer.error("The student has not asked to complete this project");
		if (!r.data.object("projectClosingReasons").has(r.get("closingReason", ""))) return Answer.error("Enter closing reason");
		put(project, "status", 9);
		put(project, "closingReason", r.get("closingReason"));
		put(project, "closedOn", LocalDate.now().toString());
		return Answer.ok("Project closed", null);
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
}
