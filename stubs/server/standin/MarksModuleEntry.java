// Stand-in for the institute's server (not the real one): marksModule, the staff marks entry of a class section's tests.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.List;
import java.util.Map;

/**
 * marksModule for marks entry: the tests of a subject's assessment plan, the students of a section
 * with their marks of one test, saving marks and locking a test for a section ("marks", the records
 * the results read: stuId, subjId, testName, maxMarks, marks, attStat; "tests".lockedSections).
 */
public final class MarksModuleEntry extends Module {

	public MarksModuleEntry() {
		super("marksModule");
		op("FETCH_TEST_LIST", this::fetchTestList);
		op("FETCH_ATTENDANCE_STATUS_NEW", r -> Answer.ok(r.data.list("marksAttendanceStatuses")));
		op("FETCH_STUDENT", this::fetchStudents);
		op("UPDATE_MARKS_NEW", this::updateMarks);
		op("LOCK_TEST_NEW", this::lockTest);
	}

	/** Fields subId, sxnId; answers {courseSectionGroupIds, assessmentPlanId, testsMap: {testId: {...}}}. */
	private Answer fetchTestList(Request r) {
		String subjId = r.get("subId", "");
		String sxnId = r.get("sxnId", "");
		JsonObject plan = r.data.find("assessmentPlans", "subjId", subjId);
		JsonObject tests = new JsonObject();
		for (JsonElement element : r.data.list("tests")) {
			JsonObject t = element.getAsJsonObject();
			if (!Data.str(t, "subjId").equals(subjId)) continue;
			boolean locked = Data.listHas(t, "lockedSections", sxnId, false);
			tests.add(Data.str(t, "testId"), obj("testName", Data.str(t, "testName"), "inventoryRowId", t.get("inventoryRowId"),
					"inventoryType", t.get("inventoryType"), "lockStatus", locked ? 2 : 1, "maxMarks", t.get("maxMarks"), "isDisabled", locked));
		}
		if (plan == null || tests.size() == 0) return Answer.error("No tests found");
		return Answer.ok(obj("courseSectionGroupIds", arr(0), "assessmentPlanId", plan.get("assessmentPlanId"), "testsMap", tests));
	}

	/** Fields testId, subjId, sxnId; answers {recordMarksRDTOs: [{studentId, studentName, universityRollNo, testWiseMarksDataMap}]}. */
	private Answer fetchStudents(Request r) {
		JsonObject cls = ClassSectionModule.classOf(r.data, r.get("subjId"), r.get("sxnId"));
		if (cls == null) return Answer.error(LearningMgmtModuleClasses.NO_CLASS);
		String testId = r.get("testId", "");
		JsonObject test = r.data.find("tests", "testId", testId);
		JsonArray rows = new JsonArray();
		for (JsonObject student : ClassSectionModule.students(r.data, cls)) {
			JsonObject mark = test == null ? null : mark(r.data, test, Data.str(student, "userId"));
			rows.add(obj("studentId", Data.str(student, "userId"), "studentName", Data.str(student, "personName"),
					"universityRollNo", Data.str(student, "rollNo"),
					"testWiseMarksDataMap", obj(testId, obj("dataVal", mark == null ? json(0) : mark.get("marks"),
							"attStat", mark == null ? -100 : Data.intOf(mark, "attStat", -100)))));
		}
		return Answer.ok(obj("recordMarksRDTOs", rows));
	}

	/** Field data: the marks rows as the app's Gson writes them (org.json objects show as {"nameValuePairs": {...}}). */
	private Answer updateMarks(Request r) {
		JsonObject test = r.data.find("tests", "testId", r.get("testId"));
		JsonObject cls = ClassSectionModule.classOf(r.data, r.get("subjId"), r.get("sxnId"));
		if (test == null || cls == null) return Answer.error("Test not found");
		String sxnId = Data.str(cls, "sxnId");
		if (Data.listHas(test, "lockedSections", sxnId, false)) return Answer.error("Marks are locked for this test");
		double max = Double.parseDouble(Data.str(test, "maxMarks"));
		JsonArray rows = JsonParser.parseString(r.get("data", "[]")).getAsJsonArray();
		for (JsonElement element : rows) {
			JsonObject entry = entry(element.getAsJsonObject(), Data.str(test, "testId"));
			if (entry != null && Data.intOf(entry, "attStat", -101) < 0 && number(entry) > max) {
				return Answer.error("Marks of " + Data.str(element.getAsJsonObject(), "studentId") + " are above the maximum marks " + Data.str(test, "maxMarks"));
			}
		}
		for (JsonElement element : rows) {
			String studentId = Data.str(element.getAsJsonObject(), "studentId");
			JsonObject entry = entry(element.getAsJsonObject(), Data.str(test, "testId"));
			if (entry == null) continue;
			JsonObject mark = mark(r.data, test, studentId);
			if (mark == null) {
				mark = obj("stuId", studentId, "subjId", test.get("subjId"), "testName", Data.str(test, "testName"), "maxMarks", test.get("maxMarks"));
				r.data.list("marks").add(mark);
			}
			int attStat = Data.intOf(entry, "attStat", -101);
			mark.addProperty("attStat", attStat < 0 ? -101 : attStat);
			mark.addProperty("marks", attStat < 0 ? Data.str(entry, "dataVal").trim() : "0");
		}
		return Answer.ok("Marks saved successfully");
	}

	/** Fields testId, sxnId, lockStatus (2 locks). */
	private Answer lockTest(Request r) {
		JsonObject test = r.data.find("tests", "testId", r.get("testId"));
		if (test == null) return Answer.error("Test not found");
		if (!"2".equals(r.get("lockStatus"))) return Answer.error("Unknown lock status");
		if (!test.has("lockedSections")) test.add("lockedSections", new JsonArray());
		if (!Data.listHas(test, "lockedSections", r.get("sxnId", ""), false)) test.getAsJsonArray("lockedSections").add(r.get("sxnId", ""));
		return Answer.ok("Test locked successfully");
	}

	/** The student's record of the test in "marks" (by subject and test name). */
	static JsonObject mark(Data data, JsonObject test, String studentId) {
		for (JsonElement element : data.list("marks")) {
			JsonObject m = element.getAsJsonObject();
			if (Data.str(m, "stuId").equals(studentId) && Data.str(m, "subjId").equals(Data.str(test, "subjId"))
					&& Data.str(m, "testName").equals(Data.str(test, "testName"))) return m;
		}
		return null;
	}

	/** The {dataVal, attStat} of the test in a row's testWiseMarksDataMap. */
	private static JsonObject entry(JsonObject row, String testId) {
		JsonObject map = unwrap(row.get("testWiseMarksDataMap"));
		return map == null ? null : unwrap(map.get(testId));
	}

	private static JsonObject unwrap(JsonElement element) {
		if (element == null || !element.isJsonObject()) return null;
		JsonObject object = element.getAsJsonObject();
		return object.has("nameValuePairs") && object.size() == 1 ? unwrap(object.get("nameValuePairs")) : object;
	}

	private static double number(JsonObject entry) {
		try {
			return Double.parseDouble(Data.str(entry, "dataVal").trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
