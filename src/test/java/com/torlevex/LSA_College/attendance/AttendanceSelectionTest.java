/*
 * Walks the marking selection screen opened from the staff home menu. The date field starts at
 * today, and submitting with no class chosen is refused with a toast. Switching between Tutorial
 * and Theory changes the group and period lists. The final submit is checked on the queued intent
 * before AppHost.next opens MarkAttendanceStaffActivity from it.
 */
package com.torlevex.LSA_College.attendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.Spinner;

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
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

@RunWith(RobolectricTestRunner.class)
public class AttendanceSelectionTest {

	private AppHost host;

	@Before
	public void startServer() throws Exception {
		host = new AppHost();
		Screens.lectureToday(host.server);
	}

	@After
	public void stopServer() {
		host.stop();
	}

	/**
	 * Job 1: from the menu, class, activity, group, period and date are chosen; a missing choice is
	 * refused; switching the activity back and forth lists each one's own periods (the group lands
	 * on the same row).
	 */
	@Test
	public void choosesClassActivityGroupAndPeriodFromTheMenu() throws Exception {
		StaffHomePageNew home = (StaffHomePageNew) host.signIn("staff1", "Staff@123");
		home.onAttendanceOptionSelection(null);
		MarkAttendanceStaffSelectionActivity selection = (MarkAttendanceStaffSelectionActivity) AppHost.next(home);
		Spinner classes = selection.findViewById(R.id.spinner_mark_attendance_staff_selection_class);
		Spinner activities = selection.findViewById(R.id.spinner_mark_attendance_staff_selection_activity);
		Spinner groups = selection.findViewById(R.id.spinner_mark_attendance_staff_selection_group);
		Spinner periods = selection.findViewById(R.id.spinner_mark_attendance_staff_selection_period);
		LocalDate today = LocalDate.now();
		// Day and month are not zero-padded, so the fifth of the third month reads 5/3/ followed
		// by the year.
		assertEquals(today.getDayOfMonth() + "/" + today.getMonthValue() + "/" + today.getYear(), ((android.widget.TextView) selection.findViewById(R.id.selectDate)).getText().toString());

		// Waits for the class list to load, so the refused submit happens with the lists filled
		// but nothing chosen.
		AppHost.waitUntil(() -> classes.getAdapter().getCount() == 4);
		selection.findViewById(R.id.select_attndnce_submit).performClick();
		assertEquals("Please select subject", AppHost.toast());

		Screens.select(classes, "CS301");
		Screens.select(activities, "Tutorial");
		assertEquals(3, activities.getAdapter().getCount());
		// Choosing Tutorial loads its own group list, so this waits for its three entries before
		// choosing one.
		AppHost.waitUntil(() -> groups.getAdapter().getCount() == 3);
		Screens.select(groups, "Batch A2");
		// Back on Theory, the group is expected to fall back to All Groups and the 09:00 - 09:50
		// period to be preselected at position 1.
		Screens.select(activities, "Theory");
		AppHost.waitUntil(() -> String.valueOf(groups.getSelectedItem()).contains("All Groups"));
		AppHost.waitUntil(() -> periods.getSelectedItemPosition() == 1 && String.valueOf(periods.getSelectedItem()).contains("09:00 - 09:50"));
		Screens.select(activities, "Tutorial");
		// Tutorial has no 09:00 period; an indexOf below 0 means absent.
		AppHost.waitUntil(() -> Screens.indexOf(periods, "09:00") < 0);
		Screens.select(activities, "Theory");
		AppHost.waitUntil(() -> Screens.indexOf(periods, "09:00 - 09:50") == 1);

		// Clears the earlier refusal toast before the final submit.
		ShadowToast.reset();
		selection.findViewById(R.id.select_attndnce_submit).performClick();
		// peek leaves the intent queued, so AppHost.next below still finds it.
		Intent marking = org.robolectric.Shadows.shadowOf(selection).peekNextStartedActivity();
		assertEquals(MarkAttendanceStaffActivity.class.getName(), marking.getComponent().getClassName());
		assertEquals("Theory", marking.getStringExtra("activityLabel"));
		// With All Groups shown, the group id is sent as "0"; the period list and subject id also
		// travel as strings.
		assertEquals("0", marking.getStringExtra("grpId"));
		assertEquals("[1]", marking.getStringExtra("periodsList"));
		assertEquals("301", marking.getStringExtra("subjId"));
		Activity screen = AppHost.next(selection);
		assertTrue(screen instanceof MarkAttendanceStaffActivity);
	}
}
