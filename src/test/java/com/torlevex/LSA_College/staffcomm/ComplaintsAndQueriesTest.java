/*
 * Covers the staff complaints and queries screen: the list of earlier entries, the add panel with
 * its type and place spinners, the check for a subject, and the submit. open reopens the screen
 * from the home menu and waits until the list holds the expected number of rows. The new entry is
 * then checked both on screen and in the server's stored complaints.
 */
package com.torlevex.LSA_College.staffcomm;

import static com.torlevex.LSA_College.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.torlevex.LSA_College.AppHost;
import com.torlevex.LSA_College.R;
import com.torlevex.LSA_College.activities.staff.StaffCompAndQueriesActivity;
import com.torlevex.LSA_College.activities.staff.StaffHomePageNew;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ComplaintsAndQueriesTest {

	private AppHost host;

	@Before
	public void startServer() throws Exception {
		host = new AppHost();
	}

	@After
	public void stopServer() {
		host.stop();
	}

	/**
	 * Entries are added as children of cq_view_ll once the server answers, so the child count
	 * tells when the list is ready.
	 */
	private static StaffCompAndQueriesActivity open(StaffHomePageNew home, int count) throws Exception {
		home.onCompAndQueriesOptionSelection(null);
		StaffCompAndQueriesActivity screen = (StaffCompAndQueriesActivity) AppHost.next(home);
		LinearLayout list = screen.findViewById(R.id.cq_view_ll);
		AppHost.waitUntil(() -> list.getChildCount() == count);
		return screen;
	}

	@Test
	public void staffListsComplaintsAndRaisesAQuery() throws Exception {
		StaffHomePageNew home = (StaffHomePageNew) host.signIn("staff1", "Staff@123");
		StaffCompAndQueriesActivity screen = open(home, 2);
		View first = ((LinearLayout) screen.findViewById(R.id.cq_view_ll)).getChildAt(0);
		// The number is shown as the staff id, " - ", and the complaint number as three digits.
		assertEquals("STF1001 - 001", text(first, R.id.call_no));
		assertEquals("Projector not working", text(first, R.id.holiday_name));
		// The second entry has no date and shows "--".
		assertEquals("--", text(((LinearLayout) screen.findViewById(R.id.cq_view_ll)).getChildAt(1), R.id.holi_date));

		screen.addCNQ(null);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.cnq_add_sv).getVisibility());
		Spinner type = screen.findViewById(R.id.cq_type);
		AppHost.waitUntil(() -> type.getAdapter() != null && type.getAdapter().getCount() == 2);
		// With an empty subject the submit stops at this toast.
		screen.submitCNQ(screen.findViewById(R.id.cq_submit));
		assertEquals("Enter Subject", AppHost.toast());

		type.setSelection(1);
		((Spinner) screen.findViewById(R.id.cq_place)).setSelection(2);
		AppHost.type(screen, R.id.cq_subj, "Wi-Fi in the library");
		AppHost.type(screen, R.id.cq_problem, "Is there Wi-Fi on the second floor?");
		AppHost.type(screen, R.id.cq_contact_name, "Asha Verma");
		AppHost.type(screen, R.id.cq_phone, "9876543210");
		AppHost.type(screen, R.id.cq_email, "asha.verma@lsacollege.example");
		ShadowToast.reset();
		screen.submitCNQ(screen.findViewById(R.id.cq_submit));
		// The new entry follows the two earlier ones, so it is shown as 003 while the server
		// stores cmplntNo "3".
		assertEquals("Complaint registered with number STF1001 - 003", AppHost.toast());
		assertTrue(screen.isFinishing());

		screen = open(home, 3);
		assertEquals("Wi-Fi in the library", text(((LinearLayout) screen.findViewById(R.id.cq_view_ll)).getChildAt(2), R.id.holiday_name));
		// The type chosen at spinner position 1 is stored as complaintType "2".
		assertEquals("2", host.server.data().find("complaints", "cmplntNo", "3").get("complaintType").getAsString());
	}
}
