// Stand-in for the institute's server (not the real one): alertNtcsModule operations of ICSR projects, bills and expenses.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Base64;

/**
 * alertNtcsModule, ICSR part: "icsrProjects" (projectNo, userIds, ...), "icsrHeads" (headNo, headName),
 * "icsrExpenseTypes" (value, label) and "icsrExpenses" (expenseNo, projectNo, userId, expenseName, expenseType,
 * effectiveDate, status 0 draft | 1 submitted | 2 approved | 3 rejected, version, uploadedFileName, fileBase64
 * or fileText, items [{headNo, amount}]).
 */
public final class IcsrModule extends Module {

	private static final String[] STATUS = {"Draft", "Submitted", "Approved", "Rejected"};
	/** d-M-yyyy, as the bill's date picker writes it. */
	private static final DateTimeFormatter DASHED_DMY = DateTimeFormatter.ofPattern("d-M-yyyy");

	public IcsrModule() {
		super("alertNtcsModule");
		op("GET_ICSR_PROJECTS", this::projects);
		op("GET_HEADS", r -> {
			JsonArray heads = new JsonArray();
			for (JsonElement e : r.data.list("icsrHeads")) heads.add(obj("headName", Data.str(e.getAsJsonObject(), "headName"), "headNo", e.getAsJsonObject().get("headNo")));
			return Answer.ok(heads);
		});
		op("GET_EXPENSE_TYPE", r -> Answer.ok(r.data.list("icsrExpenseTypes")));
		op("UPDATE_EXPENSE", this::updateExpense);
		op("VIEW_EXPENSE", this::expenses);
		op("VIEW_EXPENSE_DETAIL", this::expenseDetail);
	}

	/** The caller's projects. */
	private Answer projects(Request r) {
		String userId = Data.str(r.user(), "userId");
		JsonArray rows = new JsonArray();
		for (JsonElement e : r.data.list("icsrProjects")) {
			JsonObject p = e.getAsJsonObject();
			if (!Data.listHas(p, "userIds", userId, false)) continue;
			rows.add(obj("projectNo", p.get("projectNo"), "projectName", Data.str(p, "projectName"), "projectDetails", Data.str(p, "projectDetails"),
					"dateStarted", StaffModuleRequests.slashed(Data.str(p, "dateStarted")),
					"expectedCompletionDate", StaffModuleRequests.slashed(Data.str(p, "expectedCompletionDate")),
					"category", Data.str(p, "category"), "subCategory", Data.str(p, "subCategory")));
		}
		return Answer.ok(rows);
	}

	/**
	 * Fields expenseName, expenseType, expenseNo (0 = new), version, hasFile, projectNo, effectiveDate (d-M-yyyy; kept
	 * on an edit), list ([{headName, headNo, headAmt}]); the bill as multipart "file" (fileName) when hasFile.
	 */
	private Answer updateExpense(Request r) {
		JsonObject project = ownProject(r, r.get("projectNo"));
		if (project == null) return Answer.error("No such project");
		if (r.get("expenseName", "").trim().isEmpty()) return Answer.error("Please Enter Expense Name");
		JsonArray items = new JsonArray();
		double total = 0;
		for (JsonElement e : JsonParser.parseString(r.get("list", "[]")).getAsJsonArray()) {
			JsonObject head = e.getAsJsonObject();
			double amount = Double.parseDouble(Data.str(head, "headAmt").isEmpty() ? "0" : Data.str(head, "headAmt"));
			if (amount > 0) items.add(obj("headNo", Data.intOf(head, "headNo", 0), "amount", amount));
			total += amount;
		}
		if (total <= 0) return Answer.error("Please Enter Amount");
		Request.Upload file = "true".equals(r.get("hasFile")) ? r.file("file") : null;
		if ("true".equals(r.get("hasFile")) && file == null) return Answer.error("Please Attach Expense Details");
		JsonObject expense;
		if ("0".equals(r.get("expenseNo", "0"))) {
			LocalDate date;
			try {
				date = LocalDate.parse(r.get("effectiveDate", "").trim(), DASHED_DMY);
			} catch (Exception ex) {
				return Answer.error("Please Enter Effective Date");
			}
			if (file == null) return Answer.error("Please Attach Expense Details");
			expense = obj("expenseNo", StaffModuleRequests.nextNo(r.data, "icsrExpenses", "expenseNo"), "projectNo", project.get("projectNo"),
					"userId", Data.str(r.user(), "userId"), "effectiveDate", date.toString(), "status", 1, "version", 0);
			r.data.list("icsrExpenses").add(expense);
		} else {
			expense = r.data.find("icsrExpenses", "expenseNo", r.get("expenseNo"));
			if (expense == null || !Data.str(expense, "projectNo").equals(Data.str(project, "projectNo"))) return Answer.error("No such expense");
			if (Data.intOf(expense, "status", 0) > 1) return Answer.error("An expense already processed cannot be changed");
			if (!Data.str(expense, "version").equals(r.get("version"))) return Answer.error("The expense was changed meanwhile; please reload it");
		}
		put(expense, "expenseName", r.get("expenseName").trim());
		if (r.has("expenseType")) put(expense, "expenseType", r.get("expenseType"));
		put(expense, "items", items);
		put(expense, "version", Data.intOf(expense, "version", 0) + 1);
		if (file != null) {
			put(expense, "uploadedFileName", r.get("fileName", file.fileName));
			put(expense, "fileBase64", Base64.getEncoder().encodeToString(file.bytes));
			expense.remove("fileText");
		}
		return Answer.ok(String.format("Expense of %.2f saved", total));
	}

	/** Field projectNo: its expenses. */
	private Answer expenses(Request r) {
		JsonObject project = ownProject(r, r.get("projectNo"));
		if (project == null) return Answer.error("No such project");
		JsonArray rows = new JsonArray();
		for (JsonElement e : r.data.list("icsrExpenses")) {
			JsonObject x = e.getAsJsonObject();
			if (!Data.str(x, "projectNo").equals(Data.str(project, "projectNo"))) continue;
			rows.add(obj("expenseNo", x.get("expenseNo"), "projectNo", x.get("projectNo"), "expenseName", Data.str(x, "expenseName"),
					"effectiveDate", Data.date(Data.str(x, "effectiveDate")).format(DASHED_DMY),
					"expenseType", Data.str(x, "expenseType"),
					"expenseTypeStr", Data.str(r.data.find("icsrExpenseTypes", "value", Data.str(x, "expenseType")), "label"),
					"status", Data.intOf(x, "status", 0),
					"statusStr", STATUS[Data.intOf(x, "status", 0)], "version", x.get("version"),
					"uploadedFileName", Data.str(x, "uploadedFileName")));
		}
		return Answer.ok(rows);
	}

	/** Fields projectNo, expenseNo: {itemRDTOs: [{headNo, headName, amount}]}. */
	private Answer expenseDetail(Request r) {
		JsonObject x = expenseOf(r);
		if (x == null) return Answer.error("No such expense");
		JsonArray heads = new JsonArray();
		for (JsonElement e : x.getAsJsonArray("items")) {
			JsonObject item = e.getAsJsonObject();
			heads.add(obj("headNo", item.get("headNo"),
					"headName", Data.str(r.data.find("icsrHeads", "headNo", Data.str(item, "headNo")), "headName"),
					"amount", item.get("amount")));
		}
		return Answer.ok(obj("itemRDTOs", heads));
	}

	private static JsonObject expenseOf(Request r) {
		JsonObject project = ownProject(r, r.get("projectNo"));
		JsonObject x = r.data.find("icsrExpenses", "expenseNo", r.get("expenseNo"));
		return project != null && x != null && Data.str(x, "projectNo").equals(Data.str(project, "projectNo")) ? x : null;
	}

	private static JsonObject ownProject(Request r, String projectNo) {
		JsonObject p = r.data.find("icsrProjects", "projectNo", projectNo);
		return p != null && Data.listHas(p, "userIds", Data.str(r.user(), "userId"), false) ? p : null;
	}

	/** FileDwnldServlet?requestType=expense&projectNo&expenseNo&fileName: the expense's bill. */
	static final class Downloads extends Module {

		Downloads() {
			super("FileDwnldServlet");
			op("expense", r -> {
				JsonObject x = expenseOf(r);
				if (x == null) return Answer.error("No such expense");
				byte[] bytes = x.has("fileBase64") ? Base64.getDecoder().decode(Data.str(x, "fileBase64"))
						: Data.str(x, "fileText").getBytes(StandardCharsets.UTF_8);
				return Answer.bytes("application/octet-stream", bytes);
			});
		}
	}
}
