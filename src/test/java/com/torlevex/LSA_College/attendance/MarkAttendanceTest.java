/*
 * Drives the staff attendance screens end to end under Robolectric against the server held by
 * AppHost, checking both the widgets and the records the server keeps. Each test signs in as staff
 * and moves from the home page to the selection screen and on to the marking screen, using the
 * Screens helpers to find tiles and read today's records. The setup adds a second CS301 Theory
 * lecture in period 2 so the class has two periods today, which lets the first test check that the
 * home tile fixes the period. The rows and assertCounts helpers are also used by
 * OfflineAttendanceTest.
 */
package com.torlevex.LSA_College.attendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.torlevex.LSA_College.AppHost;
import com.torlevex.LSA_College.R;
import com.torlevex.LSA_College.activities.staff.MarkAttendanceStaffActivity;
import com.torlevex.LSA_College.activities.staff.MarkAttendanceStaffSelectionActivity;
import com.torlevex.LSA_College.activities.staff.StaffHomePageNew;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MarkAttendanceTest {

	/**
	 * A new host is built before each test and stopped after it.
	 */
	private AppHost host;

	@Before
	public void startServer() throws Exception {
		host = new AppHost();
		Screens.lectureToday(host.server);
		// The extra period 2 lecture gives the period spinner a second CS301 row that the home
		// tile must not pick.
		Screens.extraLecture(host.server, 92, 2, "Trees");
	}

	@After
	public void stopServer() {
		host.stop();
	}

	/**
	 * Job 2: from the home tile, marks by hand and submits (only the tile's period, not the class's
	 * other Theory period that day); the home page then knows; reopened it shows what was saved;
	 * reset deletes it.
	 */
	@Test
	public void marksByHandFromTheHomeTileThenReopensAndDeletes() throws Exception {
		StaffHomePageNew home = (StaffHomePageNew) host.signIn("staff1", "Staff@123");
		// Starting from the tile's mark button, rather than the menu, makes the selection screen
		// take its class and period from the tile.
		Screens.cs301Tile(home).findViewById(R.id.mark_attn).performClick();
		MarkAttendanceStaffSelectionActivity selection = (MarkAttendanceStaffSelectionActivity) AppHost.next(home);
		Spinner periods = selection.findViewById(R.id.spinner_mark_attendance_staff_selection_period);
		// Row 1 holds the tile's period 1, and a disabled spinner shows the period cannot be
		// switched to the extra period 2.
		AppHost.waitUntil(() -> periods.getSelectedItemPosition() == 1);
		assertTrue(!periods.isEnabled());
		selection.findViewById(R.id.select_attndnce_submit).performClick();
		MarkAttendanceStaffActivity marking = (MarkAttendanceStaffActivity) AppHost.next(selection);

		RecyclerView students = rows(marking);
		assertEquals("Neha Sharma", AppHost.text(students.getChildAt(0), R.id.stu_name));
		assertEquals("CS23-015", AppHost.text(students.getChildAt(1), R.id.stu_id));
		// Before any tap, every student counts as absent: 0 present, 2 absent, 0 on leave.
		assertCounts(marking, "0", "2", "0");
		((RadioButton) students.getChildAt(0).findViewById(R.id.radioP)).performClick();
		((RadioButton) students.getChildAt(1).findViewById(R.id.radioL)).performClick();
		// Tapping P on the first row and L on the second moves one student each out of absent,
		// giving 1, 0, 1.
		assertCounts(marking, "1", "0", "1");
		marking.findViewById(R.id.button_mark_attendance_staff_submit).performClick();
		// The saved dialog appears only after submission completes, so the server's records are
		// read after it is showing.
		AppHost.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
		AlertDialog saved = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(1, Screens.markedToday(host.server).size());
		JsonObject record = Screens.markedToday(host.server).get(0);
		// Statuses are keyed by student id in row order. A periodNo of 1 shows that the record
		// took the tile's period and not the extra one.
		assertEquals("{\"STU2001\":\"P\",\"STU2002\":\"L\"}", record.get("statuses").toString());
		assertEquals("1", record.get("periodNo").getAsString());
		saved.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		AppHost.waitUntil(marking::isFinishing);

		// Reloading the planner makes the tile's button text reflect the saved record.
		home.onPlannerRefresh(null);
		AppHost.waitUntil(() -> "Attendance Marked".equals(AppHost.text(Screens.cs301Tile(home), R.id.mark_attn)));

		// Reopened through the menu path, which chooses CS301, Theory and period 1.
		MarkAttendanceStaffSelectionActivity again = Screens.chooseCs301(home);
		again.findViewById(R.id.select_attndnce_submit).performClick();
		MarkAttendanceStaffActivity reopened = (MarkAttendanceStaffActivity) AppHost.next(again);
		RecyclerView savedRows = rows(reopened);
		// The reopened screen loads the saved statuses into the radio buttons and the counters.
		assertTrue(((RadioButton) savedRows.getChildAt(0).findViewById(R.id.radioP)).isChecked());
		assertTrue(((RadioButton) savedRows.getChildAt(1).findViewById(R.id.radioL)).isChecked());
		assertCounts(reopened, "1", "0", "1");

		// Clearing earlier toasts means the check below sees only the toast raised by the delete.
		ShadowToast.reset();
		reopened.findViewById(R.id.button_mark_attendance_staff_delete).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals("Attendance deleted successfully", AppHost.toast());
		assertEquals(0, Screens.markedToday(host.server).size());
	}

	/** A colleague's lecture handed over today (MA303, of another session) is marked with its own session from the home tile. */
	@Test
	public void marksAHandedOverLectureWithItsSession() throws Exception {
		// Moves class C3 to session 2, then rewrites the newest extra lecture, added for C1 in
		// period 3, so that it belongs to class C3 and staff STF1001.
		host.server.data().find("classes", "classId", "C3").addProperty("ssnNo", 2);
		Screens.extraLecture(host.server, 93, 3, "Matrices");
		JsonArray extras = host.server.data().list("extraLectures");
		// The lecture just appended is the last entry of extraLectures.
		JsonObject handed = extras.get(extras.size() - 1).getAsJsonObject();
		handed.addProperty("classId", "C3");
		handed.addProperty("staffId", "STF1001");
		StaffHomePageNew home = (StaffHomePageNew) host.signIn("staff1", "Staff@123");
		// The lambda can only capture effectively final locals, so a one-element array carries the
		// found tile out of it.
		View[] tile = new View[1];
		AppHost.waitUntil(() -> {
			for (View code : Screens.all(home.getWindow().getDecorView(), R.id.subj_code)) {
				if ("MA303".equals(((TextView) code).getText().toString())) tile[0] = (View) code.getParent();
			}
			return tile[0] != null;
		});
		tile[0].findViewById(R.id.mark_attn).performClick();
		MarkAttendanceStaffSelectionActivity selection = (MarkAttendanceStaffSelectionActivity) AppHost.next(home);
		Spinner periods = selection.findViewById(R.id.spinner_mark_attendance_staff_selection_period);
		// Any real period will do, since only the session of the record is checked.
		AppHost.waitUntil(() -> periods.getSelectedItemPosition() > 0);
		selection.findViewById(R.id.select_attndnce_submit).performClick();
		MarkAttendanceStaffActivity marking = (MarkAttendanceStaffActivity) AppHost.next(selection);
		RecyclerView students = marking.findViewById(R.id.recyclerview_mark_attendance_staff_stulist);
		// Submitted without any taps, so each row keeps its default status.
		AppHost.waitUntil(() -> students.getChildCount() > 0);
		marking.findViewById(R.id.button_mark_attendance_staff_submit).performClick();
		AppHost.waitUntil(() -> Screens.markedToday(host.server).size() == 1);
		// A session of 2, the value just given to C3, shows the record uses the handed-over
		// class's session.
		assertEquals("2", Screens.markedToday(host.server).get(0).get("ssnNo").getAsString());
	}

	/**
	 * Returns only once the list has laid out exactly two child rows, so callers can use
	 * getChildAt(0) and getChildAt(1).
	 */
	static RecyclerView rows(MarkAttendanceStaffActivity marking) {
		RecyclerView students = marking.findViewById(R.id.recyclerview_mark_attendance_staff_stulist);
		AppHost.waitUntil(() -> students.getChildCount() == 2);
		return students;
	}

	/**
	 * Reads the three counters from the window's decor view and also requires the exempted counter
	 * to be hidden, so any screen showing exemptions fails this check.
	 */
	static void assertCounts(MarkAttendanceStaffActivity marking, String present, String absent, String leave) {
		assertEquals(present, AppHost.text(marking.getWindow().getDecorView(), R.id.textView_mark_attendance_staff_num_present));
		assertEquals(absent, AppHost.text(marking.getWindow().getDecorView(), R.id.textView_mark_attendance_staff_num_absent));
		assertEquals(leave, AppHost.text(marking.getWindow().getDecorView(), R.id.textView_mark_attendance_staff_num_leave));
		assertEquals(View.GONE, marking.findViewById(R.id.textView_mark_attendance_staff_num_exempted).getVisibility());
	}
}
