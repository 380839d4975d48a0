/*
 * Exercises staff marks entry under Robolectric: choosing a class and a test through list dialogs,
 * entering, checking, saving and locking marks, filtering rows, and starting entry from a subject
 * dashboard's assessment plan. Each test builds its own AppHost and reaches MarksEntryActivity
 * through the helpers below. classTest1 follows the menu path, marksRows waits for the list and
 * lays it out, pick taps a row of the newest list dialog, and submit types a mark and confirms it.
 * Results are checked on the screens, in the static MarksAdapter.dataList, and in the server's
 * marks list through savedMark. One test switches to a student account to see the saved mark in
 * the results.
 */
package com.torlevex.LSA_College.classes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.torlevex.LSA_College.AppHost;
import com.torlevex.LSA_College.R;
import com.torlevex.LSA_College.activities.staff.MarksEntryActivity;
import com.torlevex.LSA_College.activities.staff.MarksEntrySelectionCriteria;
import com.torlevex.LSA_College.activities.staff.StaffHomePageNew;
import com.torlevex.LSA_College.activities.student.StudentHomePageActivityNew;
import com.torlevex.LSA_College.adapter.staff.MarksAdapter;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class MarksEntryTest {

	private AppHost host;

	@Before
	public void startServer() throws Exception {
		// A fresh host is built for each test.
		host = new AppHost();
		// as on a phone, a spinner reports a selection when it is laid out (a hidden row's spinner never is)
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
	}

	@After
	public void stopServer() {
		// Clearing the property means later test classes get Robolectric's default spinner
		// behaviour.
		System.clearProperty("robolectric.useRealSpinnerSelection");
		host.stop();
	}

	/** Menu -> marks entry: class and test chosen, a mark above the maximum refused, marks saved, the test locked. */
	@Test
	public void enterSaveAndLockMarks() throws Exception {
		StaffHomePageNew home = (StaffHomePageNew) host.signIn("staff1", "Staff@123");
		home.onMarksEntryOptionSelection(null);
		MarksEntrySelectionCriteria criteria = (MarksEntrySelectionCriteria) AppHost.next(home);
		// Submitting before a class and a test are chosen is refused with a toast.
		criteria.selection_submit_clicked(null);
		assertEquals("Select all options", AppHost.toast());

		View classField = criteria.findViewById(R.id.txt_select_class);
		// The field is tapped only once it has a click listener, which is given to it later rather
		// than at once.
		AppHost.waitUntil(() -> classField.hasOnClickListeners());
		classField.performClick();
		// Picks row 0 of the class dialog and checks its text, which shows course, section and
		// subject code.
		assertEquals("B.Sc CS Sem 3 : A : CS301", pick(0));
		View testField = criteria.findViewById(R.id.txt_select_test_type);
		AppHost.waitUntil(() -> testField.hasOnClickListeners());
		testField.performClick();
		assertEquals("Class Test 1", pick(0));
		criteria.selection_submit_clicked(null);
		MarksEntryActivity entry = (MarksEntryActivity) AppHost.next(criteria);
		RecyclerView rows = marksRows(entry);
		assertEquals("Neha Sharma", AppHost.text(rows.getChildAt(0), R.id.tv_name));
		EditText neha = Screens.marksField(rows.getChildAt(0));
		assertEquals("16", neha.getText().toString());
		// The first row shows its saved mark of 16, while the second row's marks field is hidden.
		assertEquals(View.GONE, Screens.marksField(rows.getChildAt(1)).getVisibility());

		// With a maximum of 20, 25 is refused with a toast naming the student id, and 18 is then
		// saved.
		submit(entry, neha, "25");
		assertEquals("Marks of STU2001 are above the maximum marks 20", AppHost.toast());
		submit(entry, neha, "18");
		assertEquals("Marks saved successfully", AppHost.toast());

		ShadowToast.reset();
		entry.findViewById(R.id.lock).performClick();
		assertEquals("Test locked successfully", AppHost.toast());
		assertEquals(View.VISIBLE, entry.findViewById(R.id.lockTV).getVisibility());
		RecyclerView before = rows;
		// Locking gives the list a new adapter, so the old one is kept in order to wait for the
		// change and lay out again before touching rows.
		RecyclerView.Adapter<?> old = before.getAdapter();
		AppHost.waitUntil(() -> rows.getAdapter() != old);
		Screens.layout(entry);
		ShadowToast.reset();
		// Once locked, tapping a marks field only raises a toast.
		Screens.marksField(rows.getChildAt(0)).performClick();
		assertEquals("Marks already locked for this class-section", AppHost.toast());
		// Filter Absent lists Karan; then Medical, which matches nobody, shows the message alone.
		View filter = entry.findViewById(R.id.filter);
		RecyclerView filtered = entry.findViewById(R.id.marks_recycleViewFilter);
		// The filter dialog's row 1 is Absent, which leaves one matching row in the filtered list.
		filter.performClick();
		assertEquals("Absent", pick(1));
		assertEquals(1, filtered.getAdapter().getItemCount());
		filter.performClick();
		assertEquals("Medical", pick(3));
		assertEquals(View.VISIBLE, entry.findViewById(R.id.notFound).getVisibility());
		assertEquals(View.GONE, filtered.getVisibility());

		// The student's results hold the saved 18 (of 20) instead of the 16 before: 218 - 16 + 18.
		StudentHomePageActivityNew student = (StudentHomePageActivityNew) AppHost.switchUser(home, "student1", "Student@123");
		student.performance_click(null);
		Activity results = AppHost.next(student);
		ViewGroup semesters = results.findViewById(R.id.subjectWiseResultLayout);
		// Waits for both semester views to be added before reading the total.
		AppHost.waitUntil(() -> semesters.getChildCount() == 2);
		assertEquals("220", Screens.text(results, R.id.marksObtained));
	}

	/** Checking a marks row's box switches it to a status, which stays and is saved. */
	@Test
	public void checkBoxSwitchesRowToStatus() throws Exception {
		MarksEntryActivity entry = classTest1(host);
		RecyclerView rows = marksRows(entry);
		// Ticking the box turns the first row from a mark into a status.
		rows.getChildAt(0).findViewById(R.id.chkbox).performClick();
		// Laying out, finishing pending tasks and laying out again lets the row rebind after the
		// change takes effect.
		Screens.layout(entry);
		AppHost.waitForTasks();
		Screens.layout(entry);
		assertTrue(((CheckBox) rows.getChildAt(0).findViewById(R.id.chkbox)).isChecked());
		assertEquals(View.GONE, Screens.marksField(rows.getChildAt(0)).getVisibility());
		ShadowToast.reset();
		entry.marks_submit_clicked(null);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("Marks saved successfully", AppHost.toast());
		// The server stores status 1 for the student instead of a mark.
		assertEquals("1", savedMark("STU2001").get("attStat").getAsString());
	}

	/** A row whose map holds another test before the shown one keeps both when its box is checked. */
	@Test
	public void rowKeepsItsOtherTest() throws Exception {
		MarksEntryActivity entry = classTest1(host);
		RecyclerView rows = marksRows(entry);
		// The adapter's static dataList holds each row's map, and the first entry is changed
		// directly.
		HashMap<String, Object> neha = MarksAdapter.dataList.get(0);
		// Test 900 is put before the shown test's 901 entry, which is copied over unchanged.
		JSONObject tests = new JSONObject();
		tests.put("900", new JSONObject("{\"dataVal\":12,\"attStat\":-101}"));
		tests.put("901", ((JSONObject) neha.get("testWiseMarksDataMap")).getJSONObject("901"));
		neha.put("testWiseMarksDataMap", tests);
		// Notifying the adapter rebinds the row from the changed map before its box is ticked.
		rows.getAdapter().notifyItemChanged(0);
		Screens.layout(entry);
		rows.getChildAt(0).findViewById(R.id.chkbox).performClick();
		Screens.layout(entry);
		AppHost.waitForTasks();
		JSONObject kept = (JSONObject) MarksAdapter.dataList.get(0).get("testWiseMarksDataMap");
		// Entry 900 is unchanged, while the shown test's entry now has status 1.
		assertEquals("{\"dataVal\":12,\"attStat\":-101}", kept.getJSONObject("900").toString());
		assertEquals(1, kept.getJSONObject("901").getInt("attStat"));
	}

	/** Dashboard -> assessment plan: its tests, then marks entry started from it for the chosen test. */
	@Test
	public void assessmentPlanStartsMarksEntry() throws Exception {
		Activity details = Screens.dashboard(host);
		details.findViewById(R.id.enterMarks).performClick();
		Activity plan = AppHost.next(details);
		LinearLayout tests = plan.findViewById(R.id.list_ll);
		// Waits for both test rows of the plan: the 70 total, and a second test with a 30% weight
		// and a maximum of 50.
		AppHost.waitUntil(() -> tests.getChildCount() == 2);
		assertEquals("Total Marks : 70", Screens.text(plan, R.id.ap_total_mark));
		assertEquals("Mid Term", AppHost.text(tests.getChildAt(1), R.id.testName));
		assertEquals("30%", AppHost.text(tests.getChildAt(1), R.id.ad_weightage));
		assertEquals("50", AppHost.text(tests.getChildAt(1), R.id.ad_max_marks));

		plan.findViewById(R.id.btn_enterMarks).performClick();
		// The button opens a list dialog, and the check waits until its list view exists before
		// picking row 1, Mid Term.
		AppHost.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
				&& ((AlertDialog) ShadowDialog.getLatestDialog()).getListView() != null);
		assertEquals("Mid Term", pick(1));
		MarksEntryActivity entry = (MarksEntryActivity) AppHost.next(plan);
		// The entry screen opens for the chosen test, showing its name and its maximum of 50.
		assertEquals("Mid Term", Screens.text(entry, R.id.tv_testType));
		assertEquals("Max Marks :50", Screens.text(entry, R.id.tv_maxMarks));
		RecyclerView rows = marksRows(entry);
		assertEquals(2, rows.getAdapter().getItemCount());
		assertEquals("15", Screens.marksField(rows.getChildAt(1)).getText().toString());
	}

	/** Dashboard of a subject without tests -> assessment plan: the screen says there is none. */
	@Test
	public void noAssessmentPlan() throws Exception {
		// Opens the dashboard with argument 2, a subject with no tests.
		Activity details = Screens.dashboard(host, 2);
		details.findViewById(R.id.enterMarks).performClick();
		Activity plan = AppHost.next(details);
		// Hiding the total is the sign that loading has finished, after which the no-plan message
		// should show.
		AppHost.waitUntil(() -> plan.findViewById(R.id.ap_total_mark).getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, plan.findViewById(R.id.no_asess_found).getVisibility());
		assertEquals("No assessment plan found", Screens.text(plan, R.id.no_asess_found));
	}

	/** Menu -> marks entry of CS301's "Class Test 1". */
	private static MarksEntryActivity classTest1(AppHost host) throws Exception {
		// Follows the same menu path as the first test, picking row 0 of each dialog without
		// checking the texts.
		StaffHomePageNew home = (StaffHomePageNew) host.signIn("staff1", "Staff@123");
		home.onMarksEntryOptionSelection(null);
		MarksEntrySelectionCriteria criteria = (MarksEntrySelectionCriteria) AppHost.next(home);
		View classField = criteria.findViewById(R.id.txt_select_class);
		AppHost.waitUntil(() -> classField.hasOnClickListeners());
		classField.performClick();
		pick(0);
		View testField = criteria.findViewById(R.id.txt_select_test_type);
		AppHost.waitUntil(() -> testField.hasOnClickListeners());
		testField.performClick();
		pick(0);
		criteria.selection_submit_clicked(null);
		return (MarksEntryActivity) AppHost.next(criteria);
	}

	/** The server's record of the student's "Class Test 1" marks. */
	private JsonObject savedMark(String studentId) {
		// Returns the first marks record matching both the student id and the test name, or null
		// if none matches.
		for (JsonElement mark : host.server.data().list("marks")) {
			JsonObject m = mark.getAsJsonObject();
			if (studentId.equals(m.get("stuId").getAsString()) && "Class Test 1".equals(m.get("testName").getAsString())) return m;
		}
		return null;
	}

	/** Taps a row of the latest list dialog and returns its text. */
	private static String pick(int row) {
		// Clicks through the list view with no item view, using the row as both position and id.
		ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		String text = String.valueOf(list.getAdapter().getItem(row));
		list.performItemClick(null, row, row);
		return text;
	}

	private static RecyclerView marksRows(Activity entry) {
		RecyclerView rows = entry.findViewById(R.id.marks_recycleView);
		// Waits for an adapter, then lays out the screen so the rows exist as child views.
		AppHost.waitUntil(() -> rows.getAdapter() != null);
		Screens.layout(entry);
		return rows;
	}

	/** Types the mark, then submits as the screen's button and its confirmation would. */
	private static void submit(MarksEntryActivity entry, EditText field, String marks) {
		field.setText(marks);
		// The field loses focus as the screen clears it before submitting.
		field.getOnFocusChangeListener().onFocusChange(field, false);
		// Earlier toasts are cleared so that the caller reads the one raised by this submission.
		ShadowToast.reset();
		// The positive button of the confirmation dialog is what actually sends the marks.
		entry.marks_submit_clicked(null);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}
}
