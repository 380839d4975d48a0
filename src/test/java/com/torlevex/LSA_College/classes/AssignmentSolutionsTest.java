/*
 * Covers the staff views of an assignment's solutions: who submitted and who did not, downloading
 * a submission, and entering marks. Every path starts at a subject dashboard opened through the
 * package's Screens.dashboard, and the assignments list is reached through the private helper.
 * Assertions read both the screens and the server's "assignments" and "assignmentSolutions" lists;
 * one test adds its own rows to those lists before opening the screens. Storage write permission
 * is granted in @Before so the download button can save files, and each test gets and stops its
 * own AppHost.
 */
package com.torlevex.LSA_College.classes;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.torlevex.LSA_College.AppHost;
import com.torlevex.LSA_College.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

@RunWith(RobolectricTestRunner.class)
public class AssignmentSolutionsTest {

	private AppHost host;

	@Before
	public void startServer() throws Exception {
		host = new AppHost();
		// Granted up front so the download started from a solution's button can write its file to
		// external storage.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	@After
	public void stopServer() {
		host.stop();
	}

	/**
	 * Opens the first subject's assignments list and returns its tile container once the two
	 * seeded assignments are shown; the tests work on tile 0.
	 */
	private LinearLayout assignments() throws Exception {
		Activity details = Screens.dashboard(host);
		details.findViewById(R.id.assignmnt).performClick();
		Activity list = AppHost.next(details);
		LinearLayout tiles = list.findViewById(R.id.data_ll);
		AppHost.waitUntil(() -> tiles.getChildCount() == 2);
		return tiles;
	}

	/** An assignment's solutions: who handed in (the student's upload) and who did not; the solution downloads. */
	@Test
	public void whoSubmittedAndDownloadASolution() throws Exception {
		LinearLayout tiles = assignments();
		tiles.getChildAt(0).findViewById(R.id.no_solution).performClick();
		// The tiles' context is the list activity, which is the one that started the solutions
		// screen.
		Activity solutions = AppHost.next((Activity) tiles.getContext());
		ViewPager pages = solutions.findViewById(R.id.stu_list_vp);
		// The ViewPager only creates its pages once laid out, so without this the getChildAt calls
		// below would find no pages.
		Screens.layout(solutions);
		// Page 0 lists students who submitted and page 1 those who did not; each page holds its
		// own "data_ll".
		ViewGroup submitted = ((ViewGroup) pages.getChildAt(0)).findViewById(R.id.data_ll);
		ViewGroup notSubmitted = ((ViewGroup) pages.getChildAt(1)).findViewById(R.id.data_ll);
		AppHost.waitUntil(() -> submitted.getChildCount() == 1 && notSubmitted.getChildCount() == 1);
		assertEquals("Neha Sharma", AppHost.text(submitted.getChildAt(0), R.id.stu_name));
		assertEquals("Karan Joshi", AppHost.text(notSubmitted.getChildAt(0), R.id.stu_name));
		// A student without an upload has nothing to download, so the button is hidden.
		assertEquals(View.GONE, notSubmitted.getChildAt(0).findViewById(R.id.download_btn).getVisibility());

		submitted.getChildAt(0).findViewById(R.id.download_btn).performClick();
		// The saved file is named after the assignment and the student (5001 and STU2001), and its
		// text is the student's upload.
		assertEquals("reversed: 3 -> 2 -> 1\n", LearningMaterialTest.download("5001-STU2001-assignmentSolution"));
	}

	/** Another subject's dashboard -> its last assignment's solutions: that class's students; an empty page says so. */
	@Test
	public void solutionsOfAnotherSubjectFromItsDashboard() throws Exception {
		// One date, yesterday, serves as upload day, last submit day and submission day of the
		// added rows.
		String due = LocalDate.now().minusDays(1).toString();
		// Adds assignment 5401 for class C4 and, below, one solution to it by STU2003; dashboard
		// position 2 is the subject whose list then shows Priya Nair as the one who submitted.
		host.server.data().list("assignments").add(JsonParser.parseString(
				"{resourceId: '5401', classId: 'C4', resourceTitle: 'Subnetting', uploadDate: '" + due + "', lastDaySubmitDate: '" + due + "', maxMarks: 10, files: []}"));
		host.server.data().list("assignmentSolutions").add(JsonParser.parseString(
				"{assignmentNo: '5401', studentId: 'STU2003', submissionDate: '" + due + "', fileName: 'subnets.txt', content: '', status: 1, marks: '0'}"));
		Activity details = Screens.dashboard(host, 2);
		details.findViewById(R.id.no_solution).performClick();
		Activity solutions = AppHost.next(details);
		ViewPager pages = solutions.findViewById(R.id.stu_list_vp);
		Screens.layout(solutions);
		ViewGroup submitted = ((ViewGroup) pages.getChildAt(0)).findViewById(R.id.data_ll);
		// The whole page is kept, not just its list, because the empty-state text lives beside the
		// list on the same page.
		ViewGroup notSubmitted = (ViewGroup) pages.getChildAt(1);
		AppHost.waitUntil(() -> submitted.getChildCount() == 1);
		assertEquals("Priya Nair", AppHost.text(submitted.getChildAt(0), R.id.stu_name));
		assertEquals(0, ((ViewGroup) notSubmitted.findViewById(R.id.data_ll)).getChildCount());
		assertEquals(View.VISIBLE, notSubmitted.findViewById(R.id.no_Data_Found).getVisibility());
		assertEquals("No data found", AppHost.text(notSubmitted, R.id.no_Data_Found));
	}

	/** Marks of an assignment's solutions: marks above the maximum are refused, then saved, and the reloaded list shows them. */
	@Test
	public void enterAndSubmitAssignmentMarks() throws Exception {
		LinearLayout tiles = assignments();
		tiles.getChildAt(0).findViewById(R.id.marks).performClick();
		Activity marks = AppHost.next((Activity) tiles.getContext());
		RecyclerView rows = marks.findViewById(R.id.marks_recycleView);
		// The adapter is set only after the marks arrive from the server.
		AppHost.waitUntil(() -> rows.getAdapter() != null);
		Screens.layout(marks);
		// Only Neha Sharma's solution is listed for marking.
		assertEquals(1, rows.getAdapter().getItemCount());
		assertEquals(View.GONE, marks.findViewById(R.id.no_Data_Found).getVisibility()); // no empty message under a full list
		View row = rows.getChildAt(0);
		assertEquals("Neha Sharma", AppHost.text(row, R.id.tv_name));
		((CheckBox) row.findViewById(R.id.chkbox)).performClick();
		// 25 is above the assignment's maximum, so submit is refused with a toast and nothing
		// reaches the server.
		Screens.marksField(row).setText("25");
		marks.findViewById(R.id.btn_submit).performClick();
		assertEquals("Enter Marks Properly !!", AppHost.toast());

		Screens.marksField(row).setText("18");
		marks.findViewById(R.id.btn_submit).performClick();
		// Saving reloads the list with a new adapter; keeping the old one lets the test wait for
		// that reload.
		RecyclerView.Adapter<?> before = rows.getAdapter(); // the list reloaded after saving gets a new one
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Clears the earlier refusal toast so the next read returns the message of this save.
		ShadowToast.reset();
		assertEquals("Marks saved successfully", AppHost.toast());
		JsonObject solution = host.server.data().find("assignmentSolutions", "studentId", "STU2001");
		assertEquals("18", solution.get("marks").getAsString());
		// Saving marks also changes the solution's status on the server to 4.
		assertEquals(4, solution.get("status").getAsInt());

		// After the reload the rows must be laid out again before the field can be read back.
		AppHost.waitUntil(() -> rows.getAdapter() != before);
		Screens.layout(marks);
		assertEquals("18", Screens.marksField(rows.getChildAt(0)).getText().toString());
	}
}
