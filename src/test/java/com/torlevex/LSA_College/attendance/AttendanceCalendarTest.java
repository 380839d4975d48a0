/*
 * Follows the class calendar through one marking. After sign-in it opens StaffAttendanceCalendar
 * with the extras the class details page passes and checks that today's first period is unmarked.
 * It then marks one student through the selection and marking screens. Finally it steps the month
 * back and forward and checks that today turns green, with its first period marked as Theory and
 * its second still unmarked. The cell helper finds a day's number in the calendar grid by polling.
 */
package com.torlevex.LSA_College.attendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torlevex.LSA_College.AppHost;
import com.torlevex.LSA_College.R;
import com.torlevex.LSA_College.activities.staff.MarkAttendanceStaffActivity;
import com.torlevex.LSA_College.activities.staff.MarkAttendanceStaffSelectionActivity;
import com.torlevex.LSA_College.activities.staff.StaffAttendanceCalendar;
import com.torlevex.LSA_College.activities.staff.StaffHomePageNew;
import com.torlevex.LSA_College.server.staff.ServerMethods;
import com.torlevex.LSA_College.util.common.MobileUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;

@RunWith(RobolectricTestRunner.class)
public class AttendanceCalendarTest {

	private AppHost host;

	@Before
	public void startServer() throws Exception {
		host = new AppHost();
		Screens.lectureToday(host.server);
		// Adds the second lecture of today, the period the test finally expects to stay unmarked.
		Screens.extraLecture(host.server, 92, 2, "Trees");
	}

	@After
	public void stopServer() {
		host.stop();
	}

	/**
	 * Job 7: the class calendar (opened as the class details page opens it) shows today unmarked;
	 * its first period opens marking; once marked, the day shows marked and still lists its
	 * second period, unmarked.
	 */
	@Test
	public void showsMarkedAndUnmarkedDaysFromWhatWasMarked() throws Exception {
		StaffHomePageNew home = (StaffHomePageNew) host.signIn("staff1", "Staff@123");
		// Both static fields are filled by the home page's own loads after sign-in, so the search
		// below must wait for them.
		AppHost.waitUntil(() -> ServerMethods.sexnIds != null && ServerMethods.classesLabels != null);
		int index = 0;
		while (!ServerMethods.classesLabels[index].contains("CS301")) index++;
		Intent open = new Intent(home, StaffAttendanceCalendar.class);
		// The section id at the same index as the matched label, passed as a string.
		open.putExtra("EXTRA_SUBJECT", ServerMethods.sexnIds.get(index).toString());
		open.putExtra("EXTRA_SUBJECT_NAME", MobileUtils.getClassName(index));
		home.startActivity(open);
		StaffAttendanceCalendar calendar = (StaffAttendanceCalendar) AppHost.next(home);

		// Unpadded, like the grid's cells: the 7th gives "7".
		String today = String.valueOf(LocalDate.now().getDayOfMonth());
		ListView periods = calendar.findViewById(R.id.listView_staffAttendanceCalendar_list);
		AppHost.waitUntil(() -> periods.getAdapter() != null && periods.getAdapter().getCount() > 0);
		JSONObject first = (JSONObject) periods.getAdapter().getItem(0);
		assertEquals("09:00 - 09:50", first.getString("periodLabel"));
		assertFalse(first.getBoolean("isMarked"));
		assertEquals(calendar.getColor(R.color.unmarked_attendance), cell(calendar, today).getCurrentTextColor());

		periods.performItemClick(null, 0, 0);
		MarkAttendanceStaffSelectionActivity selection = (MarkAttendanceStaffSelectionActivity) AppHost.next(calendar);
		Spinner slots = selection.findViewById(R.id.spinner_mark_attendance_staff_selection_period);
		// Position 1 is where the clicked period is expected to be preselected.
		AppHost.waitUntil(() -> slots.getSelectedItemPosition() == 1);
		selection.findViewById(R.id.select_attndnce_submit).performClick();
		MarkAttendanceStaffActivity marking = (MarkAttendanceStaffActivity) AppHost.next(selection);
		RecyclerView students = MarkAttendanceTest.rows(marking);
		((RadioButton) students.getChildAt(0).findViewById(R.id.radioP)).performClick();
		marking.findViewById(R.id.button_mark_attendance_staff_submit).performClick();
		// Waits for the alert that follows the submit; its neutral button closes it.
		AppHost.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();

		// Stepping one month back and then forward returns to the current month, and the wait
		// below then expects today's cell to turn green from the reloaded data.
		calendar.findViewById(R.id.imageButton_staffAttendanceCalendar_left).performClick();
		calendar.findViewById(R.id.imageButton_staffAttendanceCalendar_right).performClick();
		AppHost.waitUntil(() -> cell(calendar, today).getCurrentTextColor() == calendar.getColor(R.color.green));
		cell(calendar, today).performClick();
		// optBoolean treats a missing isMarked as false, so the wait keeps polling until the
		// reloaded list has it true.
		AppHost.waitUntil(() -> periods.getAdapter() != null && periods.getAdapter().getCount() > 0
				&& ((JSONObject) periods.getAdapter().getItem(0)).optBoolean("isMarked"));
		assertEquals("Theory", ((JSONObject) periods.getAdapter().getItem(0)).getString("activityLabel"));
		JSONObject second = (JSONObject) periods.getAdapter().getItem(1);
		assertEquals("10:00 - 10:50", second.getString("periodLabel"));
		assertFalse(second.getBoolean("isMarked"));
	}

	/** The calendar cell showing the day of the month. */
	private static TextView cell(StaffAttendanceCalendar calendar, String day) {
		RecyclerView grid = calendar.findViewById(R.id.recyclerView_staffAttendanceCalendar_calendar);
		TextView[] found = new TextView[1];
		AppHost.waitUntil(() -> {
			for (int i = 0; i < grid.getChildCount(); i++) {
				// There is no break, so if several visible cells show the same number the last one
				// wins; found keeps its value between polls.
				if (day.equals(((TextView) grid.getChildAt(i)).getText().toString())) found[0] = (TextView) grid.getChildAt(i);
			}
			return found[0] != null;
		});
		return found[0];
	}
}
