/*
 * Drives the student's course tiles and assignment screens against AppHost's server, reaching a
 * course's plans, material and assignments through the tile's "more" popup. Lists are read through
 * rows, which binds every adapter item into a fresh view; titles and row build on it, and rows is
 * package-visible for reuse by other tests. Downloads are checked by the URL in the intent handed
 * to DownloadService, and the solution upload by the record the server stores.
 */
package com.torlevex.LSA_College.academics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.torlevex.LSA_College.AppHost;
import com.torlevex.LSA_College.R;
import com.torlevex.LSA_College.activities.student.AssignListStu;
import com.torlevex.LSA_College.activities.student.LecturePlan;
import com.torlevex.LSA_College.activities.student.StuResourcesAct;
import com.torlevex.LSA_College.activities.student.StudentAssessmentPlan;
import com.torlevex.LSA_College.activities.student.StudentCourseActivity;
import com.torlevex.LSA_College.activities.student.StudentHomePageActivityNew;
import com.torlevex.LSA_College.services.DownloadService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The student's courses with their lecture plan, material and assessment plan; assignments, download and solution upload. */
@RunWith(RobolectricTestRunner.class)
public class CoursesAndAssignmentsTest {

	/**
	 * A new host per test, so each test gets its own server and freshly seeded data.
	 */
	private AppHost host;

	@Before
	public void startServer() throws Exception {
		// The constructor installs the keystore the app needs and starts the server.
		host = new AppHost();
	}

	@After
	public void stopServer() {
		// Waits for the app's background tasks before stopping the server, so requests still
		// running are answered.
		host.stop();
	}

	/** Courses menu: a tile per subject; its "more" popup opens the lecture plan, study material, assignments (a file picked from an assignment's list downloads) and assessment plan. */
	@Test
	public void coursesOpenTheirPlansAndMaterial() throws Exception {
		StudentHomePageActivityNew home = (StudentHomePageActivityNew) host.signIn("student1", "Student@123");
		home.courses(null);
		StudentCourseActivity courses = (StudentCourseActivity) AppHost.next(home);
		ViewGroup tiles = courses.findViewById(R.id.courseLL);
		// Three tiles once the courses have loaded; index 1 is the lab course used through the
		// rest of the test.
		AppHost.waitUntil(() -> tiles.getChildCount() == 3);
		assertEquals("CS302L : Operating Systems Lab", AppHost.text(tiles.getChildAt(1), R.id.cd_subj));
		assertEquals("Asha Verma", AppHost.text(tiles.getChildAt(1), R.id.cd_staff));
		assertEquals("1", AppHost.text(tiles.getChildAt(1), R.id.attn_red));

		more(tiles.getChildAt(1), R.id.view_lecture_plan);
		LecturePlan lecturePlan = (LecturePlan) AppHost.next(courses);
		ListView sessions = lecturePlan.findViewById(R.id.content_lay);
		// The plan's adapter is set only after its request answers; getView then builds the first
		// session's row with the adapter's own layout.
		AppHost.waitUntil(() -> sessions.getAdapter() != null);
		assertEquals(2, sessions.getAdapter().getCount());
		View first = sessions.getAdapter().getView(0, null, sessions);
		assertEquals("Shell basics", AppHost.text(first, R.id.tv_chapter));
		// The topic text ends with a newline as the screen renders it.
		assertEquals("Pipes and filters\n", AppHost.text(first, R.id.tv_topic));

		more(tiles.getChildAt(1), R.id.view_study);
		StuResourcesAct material = (StuResourcesAct) AppHost.next(courses);
		assertEquals(List.of("Lab manual", "Linux commands"), titles(material.findViewById(R.id.assgn_recycle)));
		assertEquals(View.GONE, material.findViewById(R.id.no_asgn_found).getVisibility());

		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// A second file is added to assignment 5201 before the screen opens, so its download
		// button offers a list; item 0 is the seeded file, which the URL asks for as filetype 1.
		host.server.data().find("assignments", "resourceId", "5201").getAsJsonArray("files")
				.add(JsonParser.parseString("{\"fileNo\": 2, \"fileNm\": \"shell_notes\", \"fileExt\": \"txt\"}"));
		more(tiles.getChildAt(1), R.id.view_assignment);
		StuResourcesAct assignments = (StuResourcesAct) AppHost.next(courses);
		row(assignments.findViewById(R.id.assgn_recycle), "Shell scripting lab").findViewById(R.id.download_btn).performClick();
		ListPopupWindow files = shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow();
		assertEquals("shell_lab.txt", files.getListView().getAdapter().getItem(0));
		files.performItemClick(0);
		Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertTrue(download.getStringExtra(DownloadService.EXTRA_URL).contains("requestType=download&contentId=5201&filetype=1"));

		more(tiles.getChildAt(1), R.id.view_assessment);
		StudentAssessmentPlan assessment = (StudentAssessmentPlan) AppHost.next(courses);
		ViewGroup tests = assessment.findViewById(R.id.list_ll);
		AppHost.waitUntil(() -> tests.getChildCount() == 2);
		assertEquals("Lab Viva", AppHost.text(tests.getChildAt(1), R.id.testName));
		assertEquals("Total Marks : 50", AppHost.text(assessment.getWindow().getDecorView(), R.id.ap_total_mark));

		// The tile at index 2 has no lecture plan, so the "nothing" view must become visible.
		more(tiles.getChildAt(2), R.id.view_lecture_plan);
		LecturePlan none = (LecturePlan) AppHost.next(courses);
		AppHost.waitUntil(() -> none.findViewById(R.id.nothing).getVisibility() == View.VISIBLE);
	}

	/** Assignments menu: pending and all; download one; upload a solution that the teacher's list then holds. */
	@Test
	public void assignmentsDownloadAndUploadASolution() throws Exception {
		StudentHomePageActivityNew home = (StudentHomePageActivityNew) host.signIn("student1", "Student@123");
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		home.assignment_click(null);
		AssignListStu list = (AssignListStu) AppHost.next(home);
		RecyclerView all = list.findViewById(R.id.allAssgn);
		RecyclerView pending = list.findViewById(R.id.pendingAssgn);
		AppHost.waitUntil(() -> all.getAdapter() != null);
		// containsAll allows further assignments in the list; the pending list must hold the two
		// labs and not the set theory problems.
		assertTrue(titles(all).containsAll(List.of("Shell scripting lab", "Set theory problems", "Process scheduling lab")));
		assertTrue(titles(pending).containsAll(List.of("Shell scripting lab", "Process scheduling lab")));
		assertTrue(!titles(pending).contains("Set theory problems"));

		View row = row(pending, "Shell scripting lab");
		row.findViewById(R.id.download_btn).performClick();
		Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertTrue(download.getStringExtra(DownloadService.EXTRA_URL).contains("requestType=download&contentId=5201&filetype=1"));

		// The solution is written to external storage before Upload is tapped, so the chooser
		// lists it by name.
		File solution = new File(Environment.getExternalStorageDirectory(), "shell_solution.txt");
		Files.write(solution.toPath(), "echo done".getBytes());
		row.findViewById(R.id.upload_btn).performClick();
		AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
		ListView files = chooser.getListView();
		// Clicks every item whose label matches; with no match nothing is clicked and the toast
		// wait below times out.
		for (int i = 0; i < files.getAdapter().getCount(); i++) {
			if ("shell_solution.txt".equals(files.getAdapter().getItem(i))) shadowOf(chooser).clickOnItem(i);
		}
		AppHost.toast("Solution uploaded successfully");
		// The last stored solution for assignment 5201 is kept; if none was stored, stored stays
		// null and the first assertion below throws.
		JsonObject stored = null;
		for (JsonElement s : host.server.data().list("assignmentSolutions")) {
			if ("5201".equals(s.getAsJsonObject().get("assignmentNo").getAsString())) stored = s.getAsJsonObject();
		}
		assertEquals("STU2001", stored.get("studentId").getAsString());
		assertEquals("shell_solution.txt", stored.get("fileName").getAsString());
	}

	/**
	 * Taps the tile's more button, takes the latest popup window and clicks the option with that
	 * id inside its content.
	 */
	private static View more(View tile, int option) {
		tile.findViewById(R.id.cd_more).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		View view = popup.getContentView().findViewById(option);
		view.performClick();
		return view;
	}

	/** The rows of a list, each bound by the list's own adapter. */
	static List<View> rows(RecyclerView list) {
		// The adapter is set only when the list's request answers, so it is awaited first.
		AppHost.waitUntil(() -> list.getAdapter() != null);
		RecyclerView.Adapter adapter = list.getAdapter();
		List<View> rows = new ArrayList<>();
		for (int i = 0; i < adapter.getItemCount(); i++) {
			// Each item gets a new holder of its own view type, and binding it fills the row
			// exactly as the list would show it.
			RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
			adapter.bindViewHolder(holder, i);
			rows.add(holder.itemView);
		}
		return rows;
	}

	/**
	 * Reads every row's title field in adapter order.
	 */
	static List<String> titles(RecyclerView list) {
		List<String> titles = new ArrayList<>();
		for (View row : rows(list)) titles.add(AppHost.text(row, R.id.title));
		return titles;
	}

	/**
	 * Returns the first row with that title, or throws an AssertionError naming it.
	 */
	private static View row(RecyclerView list, String title) {
		for (View row : rows(list)) {
			if (title.equals(AppHost.text(row, R.id.title))) return row;
		}
		throw new AssertionError("no row " + title);
	}
}
