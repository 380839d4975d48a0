// Stand-in for the institute's server (not the real one): studentModule operations of the project database.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;

/**
 * studentModule, projects of the students and their guides: "projectTypes" ({value, label}), "projectStatuses"
 * ({code: label}), "projectClosingReasons" ({code: label}) and "projects" (projectId, ownerId, projectTtl,
 * projectArea, projectDtls, projectType, facultyId, status 1 requested | 3 active | 4 rejected | 8 closing
 * asked | 9 closed, requestedOn, startDate, endDate (ISO), projectAbstract, remarks, closingReason,
 * members [{memberId, memberName}], publications [{title, jurnlNm, jurnlCntnt}]).
 */
public final class StudentModuleProjects extends Module {

	public StudentModuleProjects() {
		super("studentModule");
		op("PROJECT_STATUS_LIST", r -> Answer.ok(r.data.object("projectStatuses")));
		op("PROJECT_TYPE_LIST", r -> Answer.ok(arr(r.data.list("projectTypes"))));
		op("PROJECT_CLOSING_REASON", r -> Answer.ok(r.data.object("projectClosingReasons")));
		op("PROJECT_SAVE", this::save);
		op("PROJECT_FOR_FACULTY", this::forFaculty);
		op("PROJECT_FETCH_FOR_OWNER", this::forOwner);
		op("PROJECT_DETAILS", this::details);
		op("PROJECT_APPROVE_REJECT_REQUEST", this::approveReject);
		op("PROJECT_FETCH", this::mine);
		op("PROJECT_REQUEST", this::askCompletion);
		op("PROJECT_CLOSING", this::close);
	}

	/** Whether the user owns the project, guides it or is one of its members. */
	private static boolean involves(JsonObject p, String userId) {
		if (userId.equals(Data.str(p, "ownerId")) || userId.equals(Data.str(p, "facultyId"))) return true;
		for (JsonElement member : p.getAsJsonArray("members")) {
			if (userId.equals(Data.str(member.getAsJsonObject(), "memberId"))) return true;
		}
		return false;
	}

	/** The project of field projectId when it involves the caller, else null. */
	private static JsonObject project(Request r) {
		JsonObject p = r.data.find("projects", "projectId", r.get("projectId"));
		return p != null && involves(p, Data.str(r.user(), "userId")) ? p : null;
	}

	/** A student's project request (projectId 0) or a change of it while still requested. */
	private Answer save(Request r) {
		JsonObject owner = r.user();
		JsonObject faculty = r.data.user(r.get("facultyId"));
		if (faculty == null || !"1".equals(Data.str(faculty, "idType"))) return Answer.error("Enter Faculty ID");
		if (r.data.find("projectTypes", "value", r.get("prjctType")) == null) return Answer.error("Enter Project Type");
		JsonObject project;
		if ("0".equals(r.get("projectId", "0"))) {
			project = obj("projectId", StaffModuleRequests.nextNo(r.data, "projects", "projectId"),
					"ownerId", Data.str(owner, "userId"), "status", 1, "requestedOn", LocalDate.now().toString(), "startDate", "", "endDate", "",
					"projectAbstract", "", "remarks", "", "members", arr(obj("memberId", Data.str(owner, "userId"), "memberName", Data.str(owner, "personName"))),
					"publications", new JsonArray());
			r.data.list("projects").add(project);
		} else {
			project = r.data.find("projects", "projectId", r.get("projectId"));
			if (project == null || !Data.str(project, "ownerId").equals(Data.str(owner, "userId"))) return Answer.error("No such project");
			if (Data.intOf(project, "status", 0) != 1) return Answer.error("Only a requested project can be changed");
		}
		put(project, "projectTtl", r.get("prjctTitle", ""));
		put(project, "projectArea", r.get("projectArea", ""));
		put(project, "projectDtls", r.get("prjctDtls", ""));
		put(project, "projectType", r.get("prjctType"));
		put(project, "facultyId", Data.str(faculty, "userId"));
		return Answer.ok("Project request sent to " + Data.str(faculty, "personName"));
	}

	/** The projects the caller guides: [{projectId, projectTtl, ownerId, ownerName, status}]. */
	private Answer forFaculty(Request r) {
		String staffId = Data.str(r.user(), "userId");
		JsonArray rows = new JsonArray();
		for (JsonElement e : r.data.list("projects")) {
			JsonObject p = e.getAsJsonObject();
			if (!staffId.equals(Data.str(p, "facultyId"))) continue;
			rows.add(obj("projectId", p.get("projectId"), "projectTtl", Data.str(p, "projectTtl"), "ownerId", Data.str(p, "ownerId"),
					"ownerName", Data.str(r.data.user(Data.str(p, "ownerId")), "personName"), "status", Data.intOf(p, "status", 1)));
		}
		return Answer.ok(rows);
	}

	/** Field ownerId: all that owner's projects [{projectType, projectTtl, facultyName, deptName, startDate, statusStr}]. */
	private Answer forOwner(Request r) {
		JsonObject statuses = r.data.object("projectStatuses");
		JsonArray rows = new JsonArray();
		for (JsonElement e : r.data.list("projects")) {
			JsonObject p = e.getAsJsonObject();
			if (!Data.str(p, "ownerId").equals(r.get("ownerId"))) continue;
			JsonObject faculty = r.data.user(Data.str(p, "facultyId"));
			JsonElement status = statuses.get(Data.str(p, "status"));
			rows.add(obj("projectId", p.get("projectId"), "projectType", Data.str(p, "projectType"), "projectTtl", Data.str(p, "projectTtl"),
					"facultyName", Data.str(faculty, "personName"), "deptName", Data.str(faculty, "department"),
					"startDate", StaffModuleRequests.slashed(Data.str(p, "startDate")),
					"statusStr", status == null ? "" : status.getAsString()));
		}
		return Answer.ok(rows);
	}

	/** Field projectId: [the project], for its owner, members or guide. */
	private Answer details(Request r) {
		JsonObject p = project(r);
		if (p == null) return Answer.error("No such project");
		JsonObject owner = r.data.user(Data.str(p, "ownerId"));
		return Answer.ok(arr(obj("projectId", p.get("projectId"), "ownerId", Data.str(p, "ownerId"), "ownerName", Data.str(owner, "personName"),
				"projectTtl", Data.str(p, "projectTtl"), "projectArea", Data.str(p, "projectArea"), "projectDtls", Data.str(p, "projectDtls"),
				"projectType", Data.str(p, "projectType"), "facultyId", Data.str(p, "facultyId"), "status", Data.intOf(p, "status", 1),
				"startDate", StaffModuleRequests.slashed(Data.str(p, "startDate")), "endDate", StaffModuleRequests.slashed(Data.str(p, "endDate")),
				"projectAbstract", Data.str(p, "projectAbstract"), "remarks", Data.str(p, "remarks"),
				"usrPublicationDtlsDTOs", p.get("publications").deepCopy(), "projectMembersList", p.get("members").deepCopy())));
	}

	/** The guide's answer to a request: projectId, status 3 (approve) or 4 (reject), remarks and the details (and type) as shown. */
	private Answer approveReject(Request r) {
		JsonObject p = r.data.find("projects", "projectId", r.get("projectId"));
		if (p == null || !Data.str(p, "facultyId").equals(Data.str(r.user(), "userId"))) return Answer.error("No such project");
		if (Data.intOf(p, "status", 0) != 1) return Answer.error("The project is not awaiting approval");
		String status = r.get("status", "");
		if (!"3".equals(status) && !"4".equals(status)) return Answer.error("Approve or reject the project");
		put(p, "status", Integer.parseInt(status));
		put(p, "remarks", r.get("remarks", ""));
		put(p, "projectTtl", r.get("prjctTitle", Data.str(p, "projectTtl")));
		put(p, "projectArea", r.get("projectArea", Data.str(p, "projectArea")));
		put(p, "projectDtls", r.get("prjctDtls", Data.str(p, "projectDtls")));
		put(p, "projectType", r.get("prjctType", Data.str(p, "projectType")));
		if ("3".equals(status)) put(p, "startDate", LocalDate.now().toString());
		return Answer.ok("3".equals(status) ? "Project approved" : "Project rejected");
	}

	/** The caller's projects (owned, guided or as a member): [{projectId, projectTtl, facultyName, statusStr}]. */
	private Answer mine(Request r) {
		JsonObject statuses = r.data.object("projectStatuses");
		JsonArray rows = new JsonArray();
		for (JsonElement e : r.data.list("projects")) {
			JsonObject p = e.getAsJsonObject();
			if (!involves(p, Data.str(r.user(), "userId"))) continue;
			JsonElement status = statuses.get(Data.str(p, "status"));
			rows.add(obj("projectId", p.get("projectId"), "projectTtl", Data.str(p, "projectTtl"),
					"facultyName", Data.str(r.data.user(Data.str(p, "facultyId")), "personName"), "statusStr", status == null ? "" : status.getAsString()));
		}
		return Answer.ok(rows);
	}

	/** Fields projectId, publications ("title-journal-content::..."), prjctAbstract: the owner asks to complete an active project. */
	private Answer askCompletion(Request r) {
		JsonObject p = project(r);
		if (p == null || !Data.str(r.user(), "userId").equals(Data.str(p, "ownerId"))) return Answer.error("No such project");
		if (Data.intOf(p, "status", 0) != 3) return Answer.error("Only an active project can be completed");
		if (r.get("prjctAbstract", "").trim().isEmpty()) return Answer.error("Enter Project Abstract");
		JsonArray publications = new JsonArray();
		for (String entry : r.get("publications", "").split("::")) {
			if (entry.trim().isEmpty()) continue;
			String[] parts = entry.split("-", 3);
			publications.add(obj("title", parts[0], "jurnlNm", parts.length > 1 ? parts[1] : "", "jurnlCntnt", parts.length > 2 ? parts[2] : ""));
		}
		p.add("publications", publications);
		put(p, "projectAbstract", r.get("prjctAbstract").trim());
		put(p, "status", 8);
		return Answer.ok("Completion request sent to your guide", null);
	}

	/** Fields projectId, closingReason: the project's guide closes a project whose completion was asked. */
	private Answer close(Request r) {
		JsonObject p = project(r);
		if (p == null || !Data.str(r.user(), "userId").equals(Data.str(p, "facultyId"))) return Answer.error("Only the project's guide can close it");
		if (Data.intOf(p, "status", 0) != 8) return Answer.error("The student has not asked to complete this project");
		if (!r.data.object("projectClosingReasons").has(r.get("closingReason", ""))) return Answer.error("Enter closing reason");
		put(p, "status", 9);
		put(p, "closingReason", r.get("closingReason"));
		put(p, "endDate", LocalDate.now().toString());
		return Answer.ok("Project closed", null);
	}
}
