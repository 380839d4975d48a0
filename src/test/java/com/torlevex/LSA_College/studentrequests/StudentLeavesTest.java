/*
 * Exercises the student leave screens: filtering the leave list by type and status, applying for a
 * leave with a date check and an attached document, and downloading that document from the list.
 * The list screen is built through an ActivityController so the test can pause and resume it when
 * the apply screen closes. The download step installs a process-wide crash handler, which the
 * teardown removes.
 */
package com.torlevex.LSA_College.studentrequests;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.torlevex.LSA_College.AppHost;
import com.torlevex.LSA_College.R;
import com.torlevex.LSA_College.activities.student.ActionBarBaseClass;
import com.torlevex.LSA_College.activities.student.ApplyLeaveActivity;
import com.torlevex.LSA_College.activities.student.ViewLeave;
import com.torlevex.LSA_College.server.common.ServerConnection;
import com.torlevex.LSA_College.services.DownloadService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.LocalDate;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class StudentLeavesTest {

	private AppHost host;

	@Before
	public void startServer() throws Exception {
		host = new AppHost();
	}

	@After
	public void stopServer() {
		// The test installs a default uncaught exception handler, and clearing it here keeps it
		// from catching crashes in later tests run in the same JVM.
		Thread.setDefaultUncaughtExceptionHandler(null);
		host.stop();
	}

	/** My leaves by type and status; applying (a date missing first) with a document lists the new leave as applied; Leaves opened again downloads it. */
	@Test
	public void listsMyLeavesAndAppliesWithADocument() throws Exception {
		ActionBarBaseClass home = (ActionBarBaseClass) host.signIn("student1", "Student@123");
		home.leavesClick(null);
		// The screen is built from the started intent instead of through AppHost, so that
		// screen.pause().resume() below can replay the return to the list.
		ActivityController<ViewLeave> screen = Robolectric.buildActivity(ViewLeave.class, shadowOf(home).getNextStartedActivity()).setup();
		ViewLeave leaves = screen.get();
		Spinner types = leaves.findViewById(R.id.leave_types);
		Spinner statuses = leaves.findViewById(R.id.leave_status);
		ViewGroup tiles = leaves.findViewById(R.id.leave_tile_ll);
		AppHost.waitUntil(() -> types.getAdapter() != null && types.getAdapter().getCount() == 2);
		Pick.item(statuses, "Leave Approved");
		AppHost.waitUntil(() -> tiles.getChildCount() == 2);
		assertEquals("3/2/2025", AppHost.text(tiles.getChildAt(0), R.id.leave_from));
		assertEquals("Asha Verma", AppHost.text(tiles.getChildAt(1), R.id.leave_approved));
		assertEquals("Leave Approved", AppHost.text(tiles.getChildAt(1), R.id.leave_status));

		leaves.onClickApply(null);
		ApplyLeaveActivity apply = (ApplyLeaveActivity) AppHost.next(leaves);
		Pick.item((Spinner) apply.findViewById(R.id.leave_types), "Duty leave");
		// Submitting before any date is picked must be refused with the from-date toast.
		apply.submitApplyLeave(null);
		AppHost.toast("Select Leave From Date");
		// Dates are relative to today so the check does not depend on the day the test runs; the
		// leave spans from the chosen day to the day after.
		LocalDate from = LocalDate.now().plusDays(3);
		pickDate(apply, R.id.leave_from, from);
		pickDate(apply, R.id.leave_to, from.plusDays(1));
		AppHost.type(apply, R.id.leave_reason, "Sports meet");
		AppHost.type(apply, R.id.leave_desc, "State level athletics");
		// The file is written first and then chosen in the chooser that the upload button opens.
		// Its ten-character content is what the size check and the download check below expect.
		Pick.file("meet_letter.pdf", "Invitation", () -> apply.onClickUpload(apply.findViewById(R.id.leave_upload_doc)));
		apply.submitApplyLeave(null);
		AppHost.toast("Leave applied successfully");
		screen.pause().resume(); // the apply screen closes: back on the list

		Pick.item(statuses, "Leave Applied");
		Pick.item(types, "Duty leave");
		// The string is built the way the list prints dates, as day/month/year without padding, so
		// a leave from 5 March 2025 shows as 5/3/2025.
		String shown = from.getDayOfMonth() + "/" + from.getMonthValue() + "/" + from.getYear();
		// Under Leave Applied and Duty leave, the new leave is the second tile; the first tile is
		// an older leave from 20/3/2025.
		AppHost.waitUntil(() -> tiles.getChildCount() == 2 && shown.equals(AppHost.text(tiles.getChildAt(1), R.id.leave_from)));
		assertEquals("20/3/2025", AppHost.text(tiles.getChildAt(0), R.id.leave_from));
		assertEquals("Leave Applied", AppHost.text(tiles.getChildAt(1), R.id.leave_status));
		// Index 3 is the fourth stored leave, the one just applied. Its file name is kept without
		// the .pdf extension, and its size is the 10 UTF-8 bytes of "Invitation".
		JsonObject stored = host.server.data().list("studentLeaves").get(3).getAsJsonObject();
		assertEquals("meet_letter", stored.get("fileName").getAsString());
		assertEquals(10, stored.get("fileSize").getAsInt());

		// Write permission is granted before the list is reopened, so the download runs with
		// storage write access.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		List<Throwable> crashes = new CopyOnWriteArrayList<>();
		Thread.setDefaultUncaughtExceptionHandler((thread, crash) -> crashes.add(crash)); // a crash on any thread stops the app
		home.leavesClick(null);
		ViewLeave again = (ViewLeave) AppHost.next(home);
		ViewGroup rows = again.findViewById(R.id.leave_tile_ll);
		Pick.item((Spinner) again.findViewById(R.id.leave_types), "Duty leave");
		AppHost.waitUntil(() -> rows.getChildCount() == 2);
		// A crash on another thread while the list loaded would be caught by the handler and
		// appear here, instead of ending the run.
		assertEquals(List.of(), crashes);
		rows.getChildAt(1).findViewById(R.id.dwnldLeaveDoc).performClick();
		Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		// The URL handed to the download service is fetched directly, and its body must equal the
		// uploaded content.
		assertEquals("Invitation", ServerConnection.connectToUrl("", download.getStringExtra(DownloadService.EXTRA_URL)));
	}

	/** The date field opens the picker popup; Set writes the date. */
	private static void pickDate(ApplyLeaveActivity apply, int field, LocalDate date) {
		TextView view = apply.findViewById(field);
		view.performClick();
		// The popup's DatePicker takes a zero-based month, so the LocalDate month is lowered by
		// one; for example, March (3) becomes 2.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((DatePicker) popup.getContentView().findViewById(R.id.datePicker)).updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
		popup.getContentView().findViewById(R.id.set).performClick();
	}
}
