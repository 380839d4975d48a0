/*
 * Tests a student's LOR requests under Robolectric against a new AppHost for each test. The list
 * helper opens the request list from home and waits for its rows. The test opens the approved
 * request to set a final joining date and the pending one to set a new closing date, and checks
 * each change in the server's stored records. It builds a new request, picking staff from a search
 * screen whose result is delivered by hand and being refused for a missing staff id and for a bad
 * date order. Finally it deletes a request and lays the list out tall enough to reach the new one.
 */
package com.torlevex.LSA_College.studentrequests;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.torlevex.LSA_College.AppHost;
import com.torlevex.LSA_College.R;
import com.torlevex.LSA_College.activities.student.ActionBarBaseClass;
import com.torlevex.LSA_College.activities.student.StudentLORRequestDetailsActivity;
import com.torlevex.LSA_College.activities.student.StudentLORRequestlistActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;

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

	/** My LOR requests with the teacher's answer; the approved one takes a final joining date; the pending one a new closing date; a new one (no staff first); a pending one deleted. */
	@Test
	public void listsEditsAddsAndDeletesRequests() throws Exception {
		ActionBarBaseClass home = (ActionBarBaseClass) host.signIn("student1", "Student@123");
		RecyclerView rows = list(home).findViewById(R.id.recyclerView_LOR_Request_list);
		// The first row is the approved request, which shows the teacher's answer after its
		// status.
		assertEquals("Approved: Letter issued", AppHost.text(rows.getChildAt(0), R.id.textview_lor_request_status));
		assertEquals("Course Name:MBA", AppHost.text(rows.getChildAt(1), R.id.textview_CourseName));
		// The approved request cannot be deleted, so its delete button is hidden.
		assertEquals(View.GONE, rows.getChildAt(0).findViewById(R.id.btn_delete_lor).getVisibility());

		// The list activity is recovered from the RecyclerView's context because the helper's
		// return value was not kept.
		Activity listScreen = (Activity) rows.getContext();
		rows.getChildAt(0).findViewById(R.id.textview_lor_request_status).performClick();
		// Tapping a row's status text opens the details screen for that request.
		StudentLORRequestDetailsActivity approved = (StudentLORRequestDetailsActivity) AppHost.next(listScreen);
		assertEquals(View.VISIBLE, approved.findViewById(R.id.tv_guest_house_download).getVisibility());
		assertEquals("University of Pune", AppHost.text(approved.getWindow().getDecorView(), R.id.editText_university));
		// Dates are set relative to today so the test keeps working as time passes.
		LocalDate joining = LocalDate.now().plusDays(60);
		Pick.date(approved.findViewById(R.id.tv_application_final_joining_date), joining);
		// The approved request is saved with onUpdate, not onSubmit.
		approved.onUpdate(null);
		AppHost.toast("Request submitted");
		// The stored date is in ISO form, the same text LocalDate.toString gives.
		assertEquals(joining.toString(), host.server.data().find("lorRequests", "srNo", "1").get("finalJoiningDate").getAsString());

		rows.getChildAt(1).findViewById(R.id.textview_lor_request_status).performClick();
		StudentLORRequestDetailsActivity pending = (StudentLORRequestDetailsActivity) AppHost.next(listScreen);
		LocalDate closing = LocalDate.now().plusDays(100);
		Pick.date(pending.findViewById(R.id.tv_application_closing_date), closing);
		pending.onSubmit(null);
		// Submitting the pending request closes its screen, and the test waits for that instead of
		// a toast.
		AppHost.waitUntil(pending::isFinishing);
		// The new closing date is stored under dateOfReturn.
		assertEquals(closing.toString(), host.server.data().find("lorRequests", "srNo", "2").get("dateOfReturn").getAsString());

		((StudentLORRequestlistActivity) listScreen).onCreateLORRequestClick(null);
		StudentLORRequestDetailsActivity request = (StudentLORRequestDetailsActivity) AppHost.next(listScreen);
		// The empty form is refused for the staff id first.
		request.onSubmit(null);
		AppHost.toast("Enter Staff Id");
		Pick.item((Spinner) request.findViewById(R.id.spinner_course_list), "M.Sc Computer Science");
		// Tapping the faculty field opens the staff search screen, which AppHost.next picks up.
		request.findViewById(R.id.tv_faculty_incharge_id).performClick();
		Activity search = AppHost.next(request);
		RecyclerView staff = search.findViewById(R.id.recyclerView_staffSearch_list);
		// At least two staff rows must be laid out, because the second row is the one picked.
		AppHost.waitUntil(() -> staff.getChildCount() >= 2);
		staff.getChildAt(1).performClick(); // straight from the list: the search box never had focus
		// Robolectric does not pass a finished activity's result back to its caller. The search
		// screen's result intent is handed to the request screen explicitly.
		shadowOf(request).receiveResult(search.getIntent(), Activity.RESULT_OK, shadowOf(search).getResultIntent());
		Pick.date(request.findViewById(R.id.tv_application_closing_date), LocalDate.now().plusDays(90)); // before any opening date
		// The toast text is matched exactly, including its two spaces.
		AppHost.toast("Please select  Correct Date");
		Pick.date(request.findViewById(R.id.tv_application_opening_date), LocalDate.now().plusDays(30));
		// The closing date is picked again now that an opening date comes before it.
		Pick.date(request.findViewById(R.id.tv_application_closing_date), LocalDate.now().plusDays(90));
		AppHost.type(request, R.id.editText_address, "Kothrud, Pune");
		AppHost.type(request, R.id.editText_university, "IISER Pune");
		AppHost.type(request, R.id.editText_specializationDetails, "Data science");
		AppHost.type(request, R.id.tv_contact_no, "020 2590 8000");
		AppHost.type(request, R.id.tv_letter_addressed_to, "The Admissions Office");
		AppHost.type(request, R.id.editText_studentUndertakiung, "I confirm the details are true");
		request.onSubmit(null);
		AppHost.toast("Request submitted");
		// The stored record is found by projectTitle, which holds the text typed into the
		// university field.
		JsonObject added = host.server.data().find("lorRequests", "projectTitle", "IISER Pune");
		// The staff id comes from the second search row and the course code from the chosen
		// course.
		assertEquals("STF1002", added.get("staffId").getAsString());
		assertEquals("11", added.get("courseCode").getAsString());

		RecyclerView again = list(home).findViewById(R.id.recyclerView_LOR_Request_list);
		// The new request brings the total to four. The wait also needs the rows laid out before
		// one is clicked.
		AppHost.waitUntil(() -> again.getAdapter().getItemCount() == 4 && again.getChildCount() >= 2);
		// The request in the second row is deleted.
		again.getChildAt(1).findViewById(R.id.btn_delete_lor).performClick();
		AppHost.toast(" Deleted Successfully");
		AppHost.waitUntil(() -> again.getAdapter().getItemCount() == 3);
		// The RecyclerView lays out only the rows that fit. Measuring and laying it out 4000
		// pixels tall binds the third row so it can be read.
		again.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		again.layout(0, 0, 480, 4000);
		// After the delete, the new request is in the third row of three.
		assertEquals("Course Name:M.Sc Computer Science", AppHost.text(again.getChildAt(2), R.id.textview_CourseName));
	}

	private static Activity list(ActionBarBaseClass home) throws Exception {
		home.onLORRequestOptionClick(null);
		Activity list = AppHost.next(home);
		RecyclerView rows = list.findViewById(R.id.recyclerView_LOR_Request_list);
		// The helper returns once at least two rows are laid out, which is as many as the callers
		// read straight away.
		AppHost.waitUntil(() -> rows.getChildCount() >= 2);
		return list;
	}
}
