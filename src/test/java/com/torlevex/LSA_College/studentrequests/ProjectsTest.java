/*
 * Robolectric tests drive the student project screens against an AppHost, signing in and then
 * moving from the home screen to the project list, a new request and the details of a project,
 * asserting on views, toasts and the server's stored records. Each test gets its own AppHost,
 * created before it and stopped after it. Screens are reached through AppHost.next, which takes
 * the activity that the previous screen started.
 */
package com.torlevex.LSA_College.studentrequests;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.torlevex.LSA_College.AppHost;
import com.torlevex.LSA_College.R;
import com.torlevex.LSA_College.activities.student.ActionBarBaseClass;
import com.torlevex.LSA_College.activities.student.StudentProjectsActivityNew;
import com.torlevex.LSA_College.activities.student.StudentProjectsDetailsActivity;
import com.torlevex.LSA_College.activities.student.StudentProjectsListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ProjectsTest {

	private AppHost host;

	/**
	 * A new host for every test keeps one test's edits to the server data, such as the changed
	 * project id, out of the other test.
	 */
	@Before
	public void startServer() throws Exception {
		host = new AppHost();
	}

	@After
	public void stopServer() {
		host.stop();
	}

	/** My projects; a new request with guide and type (no title first); the active one completed with a publication and its abstract. */
	@Test
	public void requestsAndCompletesProjects() throws Exception {
		ActionBarBaseClass home = (ActionBarBaseClass) host.signIn("student1", "Student@123");
		home.projects_click(null);
		StudentProjectsListActivity list = (StudentProjectsListActivity) AppHost.next(home);
		RecyclerView rows = list.findViewById(R.id.recyclerView_project_list);
		// The rows are read only after both are present. Row 0 is taken to be the active "Campus
		// energy monitor" project and row 1 the one still requested, and the later clicks depend
		// on that order.
		AppHost.waitUntil(() -> rows.getChildCount() == 2);
		assertEquals("Campus energy monitor", AppHost.text(rows.getChildAt(0), R.id.textview_Project_title));
		assertEquals("Asha Verma", AppHost.text(rows.getChildAt(0), R.id.textview_faculty));
		assertEquals("Requested", AppHost.text(rows.getChildAt(1), R.id.textview_project_status));

		list.onCreateNewProjectsClick(null);
		StudentProjectsActivityNew request = (StudentProjectsActivityNew) AppHost.next(list);
		// Submitting before anything is filled in checks that the missing title is reported first.
		request.onSubmit(null);
		AppHost.toast("Enter project Title");
		Pick.item((Spinner) request.findViewById(R.id.spinner_projecttype), "Major Project");
		// Clicking the faculty field starts a search screen for a result. The test catches that
		// intent and answers it with a staff JSON, so the search screen itself never runs.
		request.findViewById(R.id.edittext_faculty_id).performClick();
		Intent search = shadowOf(request).getNextStartedActivityForResult().intent;
		shadowOf(request).receiveResult(search, Activity.RESULT_OK,
				new Intent().putExtra("EXTRA_SELECTED_STAFF", "{\"staffId\":\"STF1002\",\"name\":\"Ravi Menon\"}"));
		AppHost.type(request, R.id.edittext_project_title, "Rainwater harvesting model");
		AppHost.type(request, R.id.editText_projectArea, "Civil engineering");
		AppHost.type(request, R.id.editText_project_details, "A scale model of the hostel roof catchment.");
		request.onSubmit(null);
		AppHost.toast("Project request sent to Ravi Menon");
		// The new request is looked up by its title. The assertions below show that the chosen
		// guide is stored by staff id and that "Major Project" is stored as type "2".
		JsonObject saved = host.server.data().find("projects", "projectTtl", "Rainwater harvesting model");
		assertEquals("STF1002", saved.get("facultyId").getAsString());
		assertEquals("2", saved.get("projectType").getAsString());

		// Row 0 is the active project, whose details show the complete button.
		rows.getChildAt(0).performClick();
		StudentProjectsDetailsActivity active = (StudentProjectsDetailsActivity) AppHost.next(list);
		AppHost.waitUntil(() -> "Campus energy monitor".equals(AppHost.text(active.getWindow().getDecorView(), R.id.edittext_project_title)));
		assertEquals("Major Project", ((Spinner) active.findViewById(R.id.spinner_projecttype)).getSelectedItem());
		assertEquals(View.VISIBLE, active.findViewById(R.id.button_project_complete).getVisibility());
		// Completing before an abstract is typed must fail with the abstract toast, even though a
		// publication has not been added yet.
		active.onComplete(null);
		AppHost.toast("Enter Project Abstract");
		active.addPublication(null);
		RecyclerView publications = active.findViewById(R.id.recyclerView_project_publications_list);
		// addPublication adds one publication row. Clicking that row opens the journal dialog.
		AppHost.waitUntil(() -> publications.getChildCount() == 1);
		publications.getChildAt(0).performClick();
		// The dialog opened by the row click is the latest one, so its fields can be filled
		// through findViewById on it.
		AlertDialog journal = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) journal.findViewById(R.id.editText_project_journal_title)).setText("Energy metering at low cost");
		((EditText) journal.findViewById(R.id.editText_project_journal_name)).setText("Campus Tech Review");
		((EditText) journal.findViewById(R.id.editText_project_journal_content)).setText("Vol 3");
		journal.findViewById(R.id.submitAlrtDisLog).performClick();
		AppHost.type(active, R.id.edittext_project_abstract, "Floor-wise power use logged every minute.");
		active.onComplete(null);
		AppHost.toast("Completion request sent to your guide");
		// Project "1" is the active project completed above. After the completion request it holds
		// status 8 and the publication's journal name under "jurnlNm".
		JsonObject completed = host.server.data().find("projects", "projectId", "1");
		assertEquals(8, completed.get("status").getAsInt());
		assertEquals("Campus Tech Review", completed.getAsJsonArray("publications").get(0).getAsJsonObject().get("jurnlNm").getAsString());
	}

	/** A project whose id is past 32767 opens like any other. */
	@Test
	public void opensAProjectWithALargeId() throws Exception {
		// The stored record is changed in place before sign-in, so the list and the details both
		// read the new id. 40000 is above 32767, the largest value a Java short can hold.
		host.server.data().find("projects", "projectId", "2").addProperty("projectId", 40000);
		ActionBarBaseClass home = (ActionBarBaseClass) host.signIn("student1", "Student@123");
		home.projects_click(null);
		StudentProjectsListActivity list = (StudentProjectsListActivity) AppHost.next(home);
		RecyclerView rows = list.findViewById(R.id.recyclerView_project_list);
		AppHost.waitUntil(() -> rows.getChildCount() == 2);
		// Row 1 is the project whose id was changed. The test passes when its details load the
		// "Library seat finder" title.
		rows.getChildAt(1).performClick();
		StudentProjectsDetailsActivity details = (StudentProjectsDetailsActivity) AppHost.next(list);
		AppHost.waitUntil(() -> "Library seat finder".equals(AppHost.text(details.getWindow().getDecorView(), R.id.edittext_project_title)));
	}
}
