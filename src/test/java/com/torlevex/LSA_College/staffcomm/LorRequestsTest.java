/*
 * Runs the request flow end to end under Robolectric, against the local server that AppHost starts
 * before each test and stops after it. A staff user opens the request list, opens the first
 * request, types remarks and accepts it. The list is then reopened and filtered by status, and a
 * student account reached through switchUser checks that its own request shows the approval and
 * the remarks. Each screen is reached through AppHost.next. Screens.rows waits until the list
 * adapter reports the expected row count, so each count asserted here also waits for the server's
 * reply.
 */
package com.torlevex.LSA_College.staffcomm;

import static com.torlevex.LSA_College.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.torlevex.LSA_College.AppHost;
import com.torlevex.LSA_College.R;
import com.torlevex.LSA_College.activities.staff.StaffHomePageNew;
import com.torlevex.LSA_College.activities.student.StudentHomePageActivityNew;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LorRequestsTest {

	private AppHost host;

	@Before
	public void startServer() throws Exception {
		host = new AppHost();
	}

	@After
	public void stopServer() {
		host.stop();
	}

	@Test
	public void staffApprovesAStudentsRequestAndTheStudentSeesIt() throws Exception {
		StaffHomePageNew home = (StaffHomePageNew) host.signIn("staff1", "Staff@123");
		// null is passed as the View argument; the click handler is called directly rather than
		// through a button.
		home.onLORRequestsClick(null);
		Activity list = AppHost.next(home);
		List<View> rows = Screens.rows(list.findViewById(R.id.recyclerView_LOR_Request_list_staff), 2);
		assertEquals("Neha Sharma", text(rows.get(0), R.id.textview_StudentName));
		assertEquals("Karan Joshi", text(rows.get(1), R.id.textview_StudentName));
		assertEquals("Applied", text(rows.get(0), R.id.textview_appStatus_lor));

		rows.get(0).findViewById(R.id.textview_lor_request_view_details).performClick();
		Activity details = AppHost.next(list);
		assertEquals("University of Pune", AppHost.text(details.getWindow().getDecorView(), R.id.textview_UniversityName));
		assertEquals("M.Sc Data Science", AppHost.text(details.getWindow().getDecorView(), R.id.textview_CourseName));
		AppHost.type(details, R.id.editText_LOR_Remarks, "Strong in machine learning.");
		details.findViewById(R.id.button_staffLOR_Request_accept).performClick();
		assertEquals("Request approved", AppHost.toast());
		assertTrue(details.isFinishing());

		// After the approval the reopened list drops from 2 rows to 1, so waiting for exactly one
		// row also waits for the reload.
		home.onLORRequestsClick(null);
		list = AppHost.next(home);
		assertEquals("Karan Joshi", text(Screens.rows(list.findViewById(R.id.recyclerView_LOR_Request_list_staff), 1).get(0), R.id.textview_StudentName));
		((Spinner) list.findViewById(R.id.spinner_lor_status)).setSelection(2);
		RecyclerView staffRows = list.findViewById(R.id.recyclerView_LOR_Request_list_staff);
		AppHost.waitUntil(() -> Screens.texts(Screens.rows(staffRows, 2).get(0)).contains("Approved"));
		View approved = Screens.rows(staffRows, 2).get(0);
		assertEquals("Neha Sharma", text(approved, R.id.textview_StudentName));
		assertEquals("Approved", text(approved, R.id.textview_appStatus_lor));

		// switchUser returns the student's home page; that student's request list has three rows,
		// and the approved request is the third (index 2).
		StudentHomePageActivityNew student = (StudentHomePageActivityNew) AppHost.switchUser(home, "student1", "Student@123");
		student.onLORRequestOptionClick(null);
		View mine = Screens.rows(AppHost.next(student).findViewById(R.id.recyclerView_LOR_Request_list), 3).get(2);
		assertEquals("University of Pune", text(mine, R.id.textview_UniversityName));
		// The status line joins "Approved: " and the remark typed by the staff user above.
		assertEquals("Approved: Strong in machine learning.", text(mine, R.id.textview_lor_request_status));
	}
}
