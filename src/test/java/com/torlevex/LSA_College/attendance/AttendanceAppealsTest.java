/*
 * Adds an appeal to the server's data and signs in as staff1. It then opens the appeal list from
 * the home page and checks the newest tile and the one after it. Next it opens the newest appeal's
 * details, types a remark and approves it. The result is checked on the server's own objects: the
 * added appeal becomes APPROVED and gains a staff entry, while the appeal with requestId 1 keeps
 * APPLIED.
 */
package com.torlevex.LSA_College.attendance;

import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.torlevex.LSA_College.AppHost;
import com.torlevex.LSA_College.R;
import com.torlevex.LSA_College.activities.staff.StaffAttendanceAppeal;
import com.torlevex.LSA_College.activities.staff.StaffAttendanceAppealResponse;
import com.torlevex.LSA_College.activities.staff.StaffHomePageNew;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;

@RunWith(RobolectricTestRunner.class)
public class AttendanceAppealsTest {

	private AppHost host;

	@Before
	public void startServer() throws Exception {
		host = new AppHost();
	}

	@After
	public void stopServer() {
		host.stop();
	}

	/** Job 8: the appeals about my classes are listed, the one a student just sent first; approving it answers the student. */
	@Test
	public void listsTheAppealsOfMyClassesAndApprovesOne() throws Exception {
		JsonObject sent = new JsonObject();
		sent.addProperty("requestId", host.server.data().nextId("attendanceAppeal"));
		sent.addProperty("userId", "STU2002");
		sent.addProperty("prgmId", 1);
		sent.addProperty("prgmMode", 1);
		sent.addProperty("sxnId", 1);
		sent.addProperty("subjId", 301);
		sent.addProperty("remark", "I was in the NSS camp that week.");
		sent.addProperty("requestStatus", "APPLIED");
		sent.addProperty("documentName", "");
		sent.addProperty("documentFile", "camp-letter"); // an attachment whose file name has no extension
		sent.addProperty("appliedOn", LocalDate.now().toString());
		// Starts empty; approving is expected to add the approving staff member here.
		sent.add("staffDtlsRDTOList", new JsonArray());
		// Added before sign-in, so the first load already lists it. The later checks read the
		// result from this same object, so they hold only if the server updates the stored object
		// in place.
		host.server.data().list("attendanceAppeals").add(sent);

		StaffHomePageNew home = (StaffHomePageNew) host.signIn("staff1", "Staff@123");
		home.onAttendanceAppealOptionClick(null);
		StaffAttendanceAppeal appeals = (StaffAttendanceAppeal) AppHost.next(home);
		RecyclerView list = appeals.findViewById(R.id.recyclerView_staffAttendanceAppeal_list);
		// Four items means the added appeal plus the three others the test expects. At least two
		// laid-out rows are needed because rows 0 and 1 are read below.
		AppHost.waitUntil(() -> list.getAdapter().getItemCount() == 4 && list.getChildCount() > 1);
		View newest = list.getChildAt(0);
		assertEquals("Karan Joshi (STU2002)", AppHost.text(newest, R.id.textView_staffAttendanceAppealTile_name));
		assertEquals("Data Structures", AppHost.text(newest, R.id.textView_staffAttendanceAppealTile_subjName));
		assertEquals("Operating Systems Lab", AppHost.text(list.getChildAt(1), R.id.textView_staffAttendanceAppealTile_subjName));

		newest.findViewById(R.id.textView_staffAttendanceAppealTile_details).performClick();
		StaffAttendanceAppealResponse response = (StaffAttendanceAppealResponse) AppHost.next(appeals);
		assertEquals("I was in the NSS camp that week.", AppHost.text(response.getWindow().getDecorView(), R.id.textView_staffAttendanceAppealResponse_description));
		AppHost.type(response, R.id.textView_staffAttendanceAppealResponse_remarks, "Camp letter seen");
		response.findViewById(R.id.button_staffAttendanceAppealResponse_accept).performClick();
		assertEquals("Appeal approved", AppHost.toast());
		assertEquals("APPROVED", sent.get("requestStatus").getAsString());
		assertEquals("Asha Verma", sent.getAsJsonArray("staffDtlsRDTOList").get(0).getAsJsonObject().get("staffName").getAsString());
		// Only the approved appeal changes; the one with requestId 1 is untouched.
		assertEquals("APPLIED", host.server.data().find("attendanceAppeals", "requestId", "1").get("requestStatus").getAsString());
	}
}
