/*
 * Runs the bill flow of the project screens for staff. The test lists two projects and adds a bill
 * to the first with per-head amounts. Typed amounts are cut to two decimals and the total is
 * recomputed. A bill without an attachment is refused and then saved once a receipt is attached.
 * Next the expense list is padded with copies so that tiles get recycled. Heads are opened and
 * closed, including two quick taps, and no heads may show on recycled tiles. Finally the receipt
 * is downloaded and the bill edited, and the test checks the new total and the stored version.
 * typeAmount and projects are shared by the steps.
 */
package com.torlevex.LSA_College.requests;

import static com.torlevex.LSA_College.AppHost.text;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.torlevex.LSA_College.AppHost;
import com.torlevex.LSA_College.R;
import com.torlevex.LSA_College.activities.staff.ICSRAddBill;
import com.torlevex.LSA_College.activities.staff.LSAStaffActionBarBaseClass;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IcsrProjectTest {

	private AppHost host;

	@Before
	public void startServer() throws Exception {
		host = new AppHost();
	}

	@After
	public void stopServer() {
		host.stop();
	}

	/** Types the amount key by key into the head's field, then moves on to the bill's name. */
	private static void typeAmount(ICSRAddBill bill, int head, String keys) {
		// head is the child index of a head row in the bill's list of heads.
		EditText amount = ((LinearLayout) bill.findViewById(R.id.headsLl)).getChildAt(head).findViewById(R.id.head_value);
		// The field is focused and cleared, and each character is appended separately, as a
		// keyboard would type them. Focus then moves to the name field, as a user leaving the
		// amount would.
		amount.requestFocus();
		amount.setText("");
		for (char key : keys.toCharArray()) amount.append(String.valueOf(key));
		bill.findViewById(R.id.expense_name).requestFocus();
	}

	/**
	 * Opens the project list from the home menu and returns its rows; the first project is at
	 * index 0.
	 */
	private List<View> projects(Activity home) throws Exception {
		((LSAStaffActionBarBaseClass) home).onIcsrProjectClick(null);
		return Ui.rows(AppHost.next(home).findViewById(R.id.projectRv), 2);
	}

	@Test
	public void staffAddsEditsAndDownloadsABill() throws Exception {
		Ui.grantStorage();
		Activity home = host.signIn("staff1", "Staff@123");
		List<View> rows = projects(home);
		assertEquals("Low-cost Air Quality Sensors", text(rows.get(0), R.id.project_name));
		assertEquals("Regional Language OCR", text(rows.get(1), R.id.project_name));

		rows.get(0).findViewById(R.id.upload_expense).performClick();
		ICSRAddBill bill = (ICSRAddBill) AppHost.next(home);
		// The three heads load after the screen opens, so the test waits for all three rows.
		AppHost.waitUntil(() -> ((LinearLayout) bill.findViewById(R.id.headsLl)).getChildCount() == 3);
		Ui.choices(bill.findViewById(R.id.stage_spinner), 3);
		Ui.choose(bill.findViewById(R.id.stage_spinner), 1);
		typeAmount(bill, 0, "1200.456");
		// The third decimal is dropped, not rounded: "1200.456" becomes "1200.45".
		assertEquals("1200.45", text(bill.getWindow().getDecorView(), R.id.head_value));
		typeAmount(bill, 1, "250");
		// The total is 1200.45 + 250 = 1450.45.
		assertEquals("Expense Amount : 1450.45", text(bill.getWindow().getDecorView(), R.id.bill_amt));
		AppHost.type(bill, R.id.expense_name, "Sensor kit");
		Ui.pickDate(bill.findViewById(R.id.effective_date), LocalDate.now().minusDays(2));
		// Every other field is filled, so the missing attachment is the only reason for refusal.
		bill.submitBill(null);
		assertEquals("Please Attach Expense Details", AppHost.toast());
		File receipt = Ui.storageFile("sensor-kit.txt", "Invoice 77: sensor kit 1450.45");
		bill.findViewById(R.id.upload_exp).performClick();
		Ui.pickInChooser(receipt);
		bill.submitBill(null);
		AppHost.waitUntil(bill::isFinishing);
		assertEquals("Expense of 1450.45 saved", AppHost.toast());
		JsonArray expenseData = host.server.data().list("icsrExpenses");
		for (int n = 1; n <= 5; n++) { // more expenses than the screen shows: the list recycles its tiles
			// Each copy is a deep copy with its own expenseNo, 9101 to 9105, so editing one never
			// alters another or the original.
			JsonObject copy = expenseData.get(0).getAsJsonObject().deepCopy();
			copy.addProperty("expenseNo", 9100 + n);
			expenseData.add(copy);
		}

		rows = projects(home);
		rows.get(0).findViewById(R.id.view_expense).performClick();
		Activity expenses = AppHost.next(home);
		// The two expenses plus the five copies make seven rows.
		rows = Ui.rows(expenses.findViewById(R.id.expenseRV), 7);
		assertEquals("Field survey", text(rows.get(0), R.id.expense_name));
		assertEquals("Sensor kit", text(rows.get(1), R.id.expense_name));
		assertEquals("Submitted", text(rows.get(1), R.id.status));
		assertEquals("Travel claim", text(rows.get(0), R.id.expense_type));
		assertEquals("Invoice", text(rows.get(1), R.id.expense_type));

		RecyclerView list = expenses.findViewById(R.id.expenseRV);
		// The tile shown for position 0 is taken now, before any scrolling.
		View tile = list.findViewHolderForAdapterPosition(0).itemView;
		tile.findViewById(R.id.show_head).performClick();
		LinearLayout heads = tile.findViewById(R.id.headsLL);
		AppHost.waitUntil(() -> heads.getChildCount() == 1);
		assertEquals("Travel", text(heads, R.id.head_name));
		tile.findViewById(R.id.hide_head).performClick();
		// Hiding removes every head view from the tile.
		assertEquals(0, heads.getChildCount());
		tile.findViewById(R.id.show_head).performClick();
		tile.findViewById(R.id.show_head).performClick(); // two quick taps
		AppHost.waitUntil(() -> heads.getChildCount() > 0);
		AppHost.waitForTasks(); // the second answer too
		// Exactly one head is left after both answers, so the second answer did not add a
		// duplicate.
		assertEquals(1, heads.getChildCount());
		list.scrollBy(0, 10000); // to the last rows: row 0's open tile now shows a later row, with no heads
		// Every tile on screen must have an empty heads list, including the one that showed row 0.
		for (int i = 0; i < list.getChildCount(); i++) assertEquals(0, ((LinearLayout) list.getChildAt(i).findViewById(R.id.headsLL)).getChildCount());

		rows.get(1).findViewById(R.id.dwnld_exp).performClick();
		// The download must hold exactly the text of the receipt attached earlier.
		assertEquals("Invoice 77: sensor kit 1450.45", new String(Files.readAllBytes(Ui.download().toPath())));

		rows.get(1).findViewById(R.id.edit_expense).performClick();
		ICSRAddBill edit = (ICSRAddBill) AppHost.next(expenses);
		AppHost.waitUntil(() -> ((LinearLayout) edit.findViewById(R.id.headsLl)).getChildCount() == 3);
		// The edit form reloads the stored total and stage.
		assertEquals("Expense Amount : 1450.45", text(edit.getWindow().getDecorView(), R.id.bill_amt));
		Ui.choices(edit.findViewById(R.id.stage_spinner), 3);
		assertEquals("Invoice", ((Spinner) edit.findViewById(R.id.stage_spinner)).getSelectedItem());
		// The head at index 1 held 250; setting it to 300 makes 1200.45 + 300 = 1500.45.
		EditText travel = ((LinearLayout) edit.findViewById(R.id.headsLl)).getChildAt(1).findViewById(R.id.head_value);
		travel.requestFocus();
		travel.setText("300"); // and submitted while the field still has focus
		edit.submitBill(null);
		AppHost.waitUntil(edit::isFinishing);
		assertEquals("Expense of 1500.45 saved", AppHost.toast());
		JsonObject stored = host.server.data().find("icsrExpenses", "expenseName", "Sensor kit");
		// A single edit raises the stored version to 2.
		assertEquals(2, stored.get("version").getAsInt());
		// A delta of 0 is enough here because 300 is exact as a double.
		assertEquals(300.0, stored.getAsJsonArray("items").get(1).getAsJsonObject().get("amount").getAsDouble(), 0);
	}
}
