// Stand-in for the institute's server (not the real one): teacherPayrollModule (payslip months and the payslip PDF).
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** teacherPayrollModule: "payrolls" (userId, month yyyyMM, label, basic, allowances, deductions). */
public final class TeacherPayrollModule extends Module {

	public TeacherPayrollModule() {
		super("teacherPayrollModule");
		op("FETCH_SAL_GEN_MONTHS", this::months);
		op("FETCH_PAY_SLIP", this::payslip);
	}

	/** The caller's months with a salary generated: [{label, value}], newest first. */
	private Answer months(Request r) {
		String userId = Data.str(r.user(), "userId");
		JsonArray rows = new JsonArray();
		for (JsonElement e : r.data.list("payrolls")) {
			JsonObject p = e.getAsJsonObject();
			if (userId.equals(Data.str(p, "userId"))) rows.add(obj("label", Data.str(p, "label"), "value", Data.str(p, "month")));
		}
		JsonArray newestFirst = new JsonArray();
		for (int i = rows.size() - 1; i >= 0; i--) newestFirst.add(rows.get(i));
		return Answer.ok(newestFirst);
	}

	/** Field month (yyyyMM): the caller's payslip of that month as a PDF. */
	private Answer payslip(Request r) {
		JsonObject user = r.user();
		for (JsonElement e : r.data.list("payrolls")) {
			JsonObject p = e.getAsJsonObject();
			if (!Data.str(user, "userId").equals(Data.str(p, "userId")) || !Data.str(p, "month").equals(r.get("month"))) continue;
			int basic = Data.intOf(p, "basic", 0);
			int allowances = Data.intOf(p, "allowances", 0);
			int deductions = Data.intOf(p, "deductions", 0);
			List<String> lines = new ArrayList<>();
			lines.add(Data.str(r.data.institute(), "schoolName"));
			lines.add("Payslip for " + Data.str(p, "label"));
			lines.add(Data.str(user, "personName") + " (" + Data.str(user, "userId") + "), " + Data.str(user, "designation"));
			lines.add("Basic pay: " + basic);
			lines.add("Allowances: " + allowances);
			lines.add("Deductions: " + deductions);
			lines.add("Net pay: " + (basic + allowances - deductions));
			return Answer.bytes("application/pdf", pdf(lines));
		}
		return Answer.error("No payslip for that month");
	}

	/** A one-page PDF showing the lines. */
	static byte[] pdf(List<String> lines) {
		StringBuilder text = new StringBuilder("BT /F1 12 Tf 50 780 Td 16 TL\n");
		for (String line : lines) text.append('(').append(line.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") Tj T*\n");
		text.append("ET");
		String[] objects = {
				"<< /Type /Catalog /Pages 2 0 R >>",
				"<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
				"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
				"<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream",
				"<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		List<Integer> offsets = new ArrayList<>();
		write(out, "%PDF-1.4\n");
		for (int i = 0; i < objects.length; i++) {
			offsets.add(out.size());
			write(out, (i + 1) + " 0 obj\n" + objects[i] + "\nendobj\n");
		}
		int xref = out.size();
		StringBuilder table = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
		for (int offset : offsets) table.append(String.format("%010d 00000 n \n", offset));
		table.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
		write(out, table.toString());
		return out.toByteArray();
	}

	private static void write(ByteArrayOutputStream out, String text) {
		byte[] bytes = text.getBytes(StandardCharsets.ISO_8859_1);
		out.write(bytes, 0, bytes.length);
	}
}
