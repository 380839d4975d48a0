/*
 * Drives project requests from both sides. A guide lists requests, filters them by status, opens
 * an owner's other projects and approves a request. The approval is then checked in the server's
 * stored project. A second test approves a project whose id is too large for a short. A third has
 * a student submit a request, then signs the staff member in on the same device and finds it in
 * the guide's list. The projects helper opens the staff request list from a home page.
 */
package com.torlevex.LSA_College.requests;

import static com.torlevex.LSA_College.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Spinner;

import com.google.gson.JsonObject;
import com.torlevex.LSA_College.AppHost;
import com.torlevex.LSA_College.R;
import com.torlevex.LSA_College.activities.staff.LSAStaffActionBarBaseClass;
import com.torlevex.LSA_College.activities.student.ActionBarBaseClass;
import com.torlevex.LSA_College.activities.student.StudentProjectsDetailsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProjectDatabaseTest {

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
	 * Opens the request list through the home page's own click handler and returns the screen that
	 * opens.
	 */
	private Activity projects(Activity home) throws Exception {
		((LSAStaffActionBarBaseClass) home).onProjectRequestsClick(null);
		Activity list = AppHost.next(home);
		Ui.choices(list.findViewById(R.id.statusSpinner), 6);
		return list;
	}

	@Test
	public void guideFiltersSeesAnOwnersProjectsAndApprovesARequest() throws Exception {
		Activity home = host.signIn("staff1", "Staff@123");
		Activity list = projects(home);
		List<View> rows = Ui.rows(list.findViewById(R.id.staffProjectListRecyclrView), 3);
		// The owner column joins the student's name and ID in the form "Name(ID)".
		assertEquals("Campus Wi-Fi Heat Map", text(rows.get(0), R.id.staffProjctLstTitle));
		assertEquals("Karan Joshi(STU2002)", text(rows.get(0), R.id.staffProjctLstOwner));
		assertEquals("Requested", text(rows.get(1), R.id.staffProjctLstStatus));
		Ui.choose(list.findViewById(R.id.statusSpinner), 2);
		Ui.rows(list.findViewById(R.id.staffProjectListRecyclrView), 2, R.id.staffProjctLstStatus, "Active");

		// Back to the first status choice before the rows are read again for the clicks below.
		Ui.choose(list.findViewById(R.id.statusSpinner), 0);
		rows = Ui.rows(list.findViewById(R.id.staffProjectListRecyclrView), 3);
		// The first row's other-projects link opens that owner's project list.
		rows.get(0).findViewById(R.id.staffProjctLstOthProj).performClick();
		Activity owners = AppHost.next(list);
		List<View> ownRows = Ui.rows(owners.findViewById(R.id.staffStuProjectListRecyclrView), 2);
		assertEquals("Mini Project", text(ownRows.get(0), R.id.staffStuProjctType));
		assertEquals("Graph Colouring Heuristics", text(ownRows.get(1), R.id.staffStuProjctTitle));
		assertEquals("Ravi Menon", text(ownRows.get(1), R.id.staffStuProjctFaculty));
		assertEquals("Closed", text(ownRows.get(1), R.id.staffStuProjctStatus));

		// rows still refers to the list screen's rows, so the second request opens its details.
		rows.get(1).performClick();
		StudentProjectsDetailsActivity details = (StudentProjectsDetailsActivity) AppHost.next(list);
		AppHost.waitUntil(() -> "Library Footfall Predictor".equals(text(details.getWindow().getDecorView(), R.id.edittext_project_title)));
		// The approve button is visible to the guide for a request in this state.
		assertEquals(View.VISIBLE, details.findViewById(R.id.button_project_approve).getVisibility());
		// An empty project area is refused before any request goes to the server.
		AppHost.type(details, R.id.editText_projectArea, "");
		details.findViewById(R.id.button_project_approve).performClick();
		assertEquals("Enter Project Area", AppHost.toast());
		AppHost.type(details, R.id.editText_projectArea, "Data Science");
		AppHost.type(details, R.id.edittext_project_staff_remarks, "Use two terms of gate data");
		details.findViewById(R.id.button_project_approve).performClick();
		// The details screen finishes only after the approval succeeds.
		AppHost.waitUntil(details::isFinishing);
		assertEquals("Project approved", AppHost.toast());
		// Project 43 is the one opened from the second row; the server stores status 3, the typed
		// area and remarks, and project type "3".
		JsonObject approved = host.server.data().find("projects", "projectId", "43");
		assertEquals(3, approved.get("status").getAsInt());
		assertEquals("Data Science", approved.get("projectArea").getAsString());
		assertEquals("Use two terms of gate data", approved.get("remarks").getAsString());
		assertEquals("3", approved.get("projectType").getAsString());
	}

	/** A request whose project id is past 32767 opens and is approved like any other. */
	@Test
	public void approvesAProjectWithALargeId() throws Exception {
		// Renames project 43 to id 40000 before signing in, so the list and details carry the
		// large id.
		host.server.data().find("projects", "projectId", "43").addProperty("projectId", 40000);
		Activity list = projects(host.signIn("staff1", "Staff@123"));
		Ui.rows(list.findViewById(R.id.staffProjectListRecyclrView), 3).get(1).performClick();
		StudentProjectsDetailsActivity details = (StudentProjectsDetailsActivity) AppHost.next(list);
		AppHost.waitUntil(() -> "Library Footfall Predictor".equals(text(details.getWindow().getDecorView(), R.id.edittext_project_title)));
		details.findViewById(R.id.button_project_approve).performClick();
		AppHost.waitUntil(details::isFinishing);
		assertEquals("Project approved", AppHost.toast());
		// The lookup by 40000 finds the approved record, so the id went to the server unchanged.
		assertEquals(3, host.server.data().find("projects", "projectId", "40000").get("status").getAsInt());
	}

	@Test
	public void aProjectAStudentRequestsReachesTheGuide() throws Exception {
		Activity studentHome = host.signIn("student1", "Student@123");
		((ActionBarBaseClass) studentHome).projects_click(null);
		Activity mine = AppHost.next(studentHome);
		mine.findViewById(R.id.button_student_project_new).performClick();
		Activity form = AppHost.next(mine);
		Spinner types = form.findViewById(R.id.spinner_projecttype);
		Ui.choices(types, 3);
		Ui.choose(types, 1);
		AppHost.type(form, R.id.edittext_project_title, "Attendance Face Match");
		AppHost.type(form, R.id.editText_projectArea, "Computer Vision");
		AppHost.type(form, R.id.editText_project_details, "Match faces in class photos");
		form.findViewById(R.id.button_project_submit).performClick();
		// Faculty ID is checked last; the other fields are already filled.
		assertEquals("Enter Faculty ID", AppHost.toast());
		AppHost.type(form, R.id.edittext_faculty_id, "STF1001");
		form.findViewById(R.id.button_project_submit).performClick();
		// The toast names the guide that the faculty ID resolves to.
		AppHost.waitUntil(() -> "Project request sent to Asha Verma".equals(ShadowToast.getTextOfLatestToast()));

		// The guide uses the same phone: the student signs out and the staff member signs in.
		Activity staffHome = AppHost.switchUser(studentHome, "staff1", "Staff@123");
		// The list now has four rows, with the new request last and in Requested state.
		List<View> rows = Ui.rows(projects(staffHome).findViewById(R.id.staffProjectListRecyclrView), 4);
		assertEquals("Attendance Face Match", text(rows.get(3), R.id.staffProjctLstTitle));
		assertEquals("Neha Sharma(STU2001)", text(rows.get(3), R.id.staffProjctLstOwner));
		assertEquals("Requested", text(rows.get(3), R.id.staffProjctLstStatus));
	}
}
