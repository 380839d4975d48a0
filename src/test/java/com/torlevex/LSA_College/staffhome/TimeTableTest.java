/*
 * Signs a staff member in against the test host, opens the weekly timetable from the home page,
 * and checks the lectures listed for the first two day tiles. Each test gets a fresh AppHost in
 * startServer and stops it in stopServer. Every check polls the lecture container's child count
 * rather than sleeping, because the timetable loads in background tasks.
 */
package com.torlevex.LSA_College.staffhome;

import static com.torlevex.LSA_College.AppHost.text;
import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.ListView;

import com.torlevex.LSA_College.AppHost;
import com.torlevex.LSA_College.R;
import com.torlevex.LSA_College.activities.staff.NewTimeTableActivity;
import com.torlevex.LSA_College.activities.staff.StaffHomePageNew;
import com.torlevex.LSA_College.server.staff.ServerMethods;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TimeTableTest {

	private AppHost host;

	@Before
	public void startServer() throws Exception {
		host = new AppHost();
		ServerMethods.staffSchedule = null; // the app keeps the week's schedule of an earlier sign-in in this process
	}

	@After
	public void stopServer() {
		host.stop();
	}

	/** The week strip opens on today's lectures; Monday and Wednesday show theirs. */
	@Test
	public void weeklyTimetableByDay() throws Exception {
		StaffHomePageNew home = (StaffHomePageNew) host.signIn("staff1", "Staff@123");
		// The handler is called directly, with no view, as the option's click would call it;
		// AppHost.next then returns the activity it started.
		home.onTimeTableOptionSelection(null);
		NewTimeTableActivity timetable = (NewTimeTableActivity) AppHost.next(home);
		ListView days = timetable.findViewById(R.id.ntt_days);
		ViewGroup lectures = timetable.findViewById(R.id.ntt_ll1);
		// On a Sunday the strip may open with no lectures, so a wait for children could never end;
		// only the task wait below applies then.
		if (java.time.LocalDate.now().getDayOfWeek() != java.time.DayOfWeek.SUNDAY) AppHost.waitUntil(() -> lectures.getChildCount() > 0);
		AppHost.waitForTasks(); // today's answer is in (on Sunday too): the strip ignores taps before it

		// performItemClick needs a row view, so the adapter builds one for position 0, the Monday
		// tile.
		days.performItemClick(days.getAdapter().getView(0, null, days), 0, 0);
		// Three rows are expected for Monday, and the first two subjects are checked by name.
		AppHost.waitUntil(() -> lectures.getChildCount() == 3);
		assertEquals("Data Structures", text(lectures.getChildAt(0), R.id.subject_tt));
		assertEquals("Operating Systems Lab", text(lectures.getChildAt(1), R.id.subject_tt));

		days.performItemClick(days.getAdapter().getView(1, null, days), 1, 1);
		// The count alone would already be 3 from Monday's list, so the wait also needs the second
		// subject to have changed to Wednesday's.
		AppHost.waitUntil(() -> lectures.getChildCount() == 3 && "Computer Networks".equals(text(lectures.getChildAt(1), R.id.subject_tt)));
	}
}
