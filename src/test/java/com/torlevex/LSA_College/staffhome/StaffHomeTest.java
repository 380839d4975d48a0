/*
 * Checks the staff home page after sign-in: today's lecture tiles, the institute details on the
 * options page, and the options rows that the staff permissions in the server data hide or show.
 * Two permissions are switched off before sign-in so the test can see their rows gone, while the
 * leaves row stays visible. The static schedule is cleared in @Before because it survives between
 * sign-ins in the same process.
 */
package com.torlevex.LSA_College.staffhome;

import static com.torlevex.LSA_College.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.torlevex.LSA_College.AppHost;
import com.torlevex.LSA_College.R;
import com.torlevex.LSA_College.activities.staff.StaffHomePageNew;
import com.torlevex.LSA_College.server.staff.ServerMethods;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StaffHomeTest {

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

	/** The day's lectures, the institute info on the options page and the rows the permissions open. */
	@Test
	public void homeShowsScheduleInstituteAndPermittedMenu() throws Exception {
		// These two permissions are set to false on the server before sign-in; the payslip and
		// learning triggers rows are expected to be GONE further down.
		host.server.data().root().getAsJsonObject("permissions").getAsJsonObject("staff").addProperty("STAFF_PAYROLL", false);
		host.server.data().root().getAsJsonObject("permissions").getAsJsonObject("staff").addProperty("LEARNING_TRIGGERS", false);
		StaffHomePageNew home = (StaffHomePageNew) host.signIn("staff1", "Staff@123");
		// On a Sunday the next-date button moves the page to the following day, whose lectures the
		// assertions below expect.
		if (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) home.findViewById(R.id.nxt_date).performClick();
		ViewGroup tiles = home.findViewById(R.id.clas_ll);
		// Waits for at least two tiles, which means the schedule reply has arrived.
		AppHost.waitUntil(() -> tiles.getChildCount() >= 2);
		List<String> subjects = new ArrayList<>();
		for (int i = 0; i < tiles.getChildCount(); i++) subjects.add(text(tiles.getChildAt(i), R.id.subject));
		assertTrue(subjects.toString(), subjects.contains("Data Structures"));
		// The subject list must include one subject of the server data and leave out another, so
		// only the lectures for that day and this staff user are shown.
		assertTrue(subjects.toString(), !subjects.contains("Discrete Mathematics"));

		home.btn_option_on_click(null);
		// The options page fills asynchronously; the college name inside the view pager shows that
		// it has loaded.
		AppHost.waitUntil(() -> "LSA College of Arts and Science".equals(text(home.findViewById(R.id.viewPager), R.id.college_name)));
		// getRootView reaches the whole options window, so the rows checked below are found from
		// there.
		View options = home.findViewById(R.id.clg_info_ll).getRootView();
		assertEquals("+91 20 2555 0100", text(options, R.id.phone_val));
		assertEquals(View.GONE, options.findViewById(R.id.tv_payslip).getVisibility());
		assertEquals(View.GONE, options.findViewById(R.id.tv_learning_triggers).getVisibility());
		assertEquals(View.VISIBLE, options.findViewById(R.id.leaves).getVisibility());
	}
}
