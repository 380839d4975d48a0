/*
 * Checks the stipend application flow and the student's scholarship list against the per-test
 * server from AppHost. Submits are tried in a set order: first with no dates, then with a period
 * that overlaps an existing claim, then with a period the server accepts. Each attempt is checked
 * by the toast it raises.
 */
package com.torlevex.LSA_College.studentrequests;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;

import com.torlevex.LSA_College.AppHost;
import com.torlevex.LSA_College.R;
import com.torlevex.LSA_College.activities.student.ActionBarBaseClass;
import com.torlevex.LSA_College.activities.student.StipendApplyActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;

@RunWith(RobolectricTestRunner.class)
public class StipendAndScholarshipsTest {

	private AppHost host;

	@Before
	public void startServer() throws Exception {
		host = new AppHost();
	}

	@After
	public void stopServer() {
		host.stop();
	}

	/** Stipend from the menu: its amount, a period missing, a period already claimed, then a new one; my scholarship applications. */
	@Test
	public void appliesForAStipendAndListsScholarships() throws Exception {
		ActionBarBaseClass home = (ActionBarBaseClass) host.signIn("student1", "Student@123");
		home.onStipendClick(null);
		StipendApplyActivity stipend = (StipendApplyActivity) AppHost.next(home);
		// The amount of 5000 is awaited before the first submit, so the form is filled only after
		// the screen has loaded.
		AppHost.waitUntil(() -> "5000".equals(AppHost.text(stipend.getWindow().getDecorView(), R.id.textView_applyStipend_amount)));
		stipend.onSubmit(null);
		AppHost.toast("Select Applied From");
		// The refusal that follows shows that the period from 20 Jan to 19 Feb 2025 is already
		// covered by a stored application.
		Pick.date(stipend.findViewById(R.id.textView_applyStipend_appliedFrom), LocalDate.of(2025, 1, 20));
		Pick.date(stipend.findViewById(R.id.textView_applyStipend_appliedTill), LocalDate.of(2025, 2, 19));
		AppHost.type(stipend, R.id.editText_applyStipend_remarks, "Lab assistant");
		stipend.onSubmit(null);
		AppHost.toast("You have already applied for a stipend in this period");
		Pick.date(stipend.findViewById(R.id.textView_applyStipend_appliedFrom), LocalDate.of(2025, 2, 1));
		// Dates are shown as day/month/year without zero padding, so 1 February 2025 reads
		// 1/2/2025.
		assertEquals("1/2/2025", AppHost.text(stipend.getWindow().getDecorView(), R.id.textView_applyStipend_appliedFrom));
		stipend.onSubmit(null);
		AppHost.toast("Stipend application submitted");
		// The list holds two entries once the third submit is accepted.
		assertEquals(2, host.server.data().list("stipendApplications").size());

		home.onScholarshipsClick(null);
		ViewGroup applications = AppHost.next(home).findViewById(R.id.layout_studentScholarshipApplications_list);
		// Application rows are added as child views after the list loads, so the child count is
		// awaited before the rows are read by index.
		AppHost.waitUntil(() -> applications.getChildCount() == 2);
		assertEquals("SCH-2025-014", AppHost.text(applications.getChildAt(0), R.id.textView_studentScholarshipApplication_appNo));
		assertEquals("Need-based Grant", AppHost.text(applications.getChildAt(1), R.id.textView_studentScholarshipApplication_scholarship));
		assertEquals("Under review", AppHost.text(applications.getChildAt(1), R.id.textView_studentScholarshipApplication_status));
	}
}
