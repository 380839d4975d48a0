/*
 * Checks a subject's lecture plan screen and the staff learning-trigger shortcuts, each reached
 * through the home page of staff1. On the plan screen a selector switches activity, and each
 * choice asks the server again, so a change to "lecturePlans" in the middle of the test shows up
 * on the next choice. The triggers screen lists classes whose shortcuts stay hidden until the
 * class row is tapped; the shortcuts open the same assignments and study material lists as the
 * dashboard. Every test starts and stops its own AppHost.
 */
package com.torlevex.LSA_College.classes;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.torlevex.LSA_College.AppHost;
import com.torlevex.LSA_College.R;
import com.torlevex.LSA_College.activities.staff.LearningTriggers;
import com.torlevex.LSA_College.activities.staff.StaffHomePageNew;
import com.torlevex.LSA_College.activities.staff.StaffLTListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LecturePlanAndTriggersTest {

	private AppHost host;

	@Before
	public void startServer() throws Exception {
		host = new AppHost();
	}

	@After
	public void stopServer() {
		host.stop();
	}

	/** Dashboard -> lecture plan of the first activity, then another activity chosen from the selector. */
	@Test
	public void lecturePlanAndActivityChoice() throws Exception {
		Activity details = Screens.dashboard(host);
		details.findViewById(R.id.lect_plan).performClick();
		Activity plan = AppHost.next(details);
		RecyclerView sessions = plan.findViewById(R.id.recylerView);
		// The adapter appears only once the plan has loaded.
		AppHost.waitUntil(() -> sessions.getAdapter() != null);
		assertEquals("Data Structures - Lectures", Screens.text(plan, R.id.lpName));
		assertEquals(3, sessions.getAdapter().getItemCount());
		assertEquals("3/3", Screens.text(plan, R.id.totalSsns));
		// The not-published note is hidden while the plan is published.
		assertEquals(View.GONE, plan.findViewById(R.id.plan_nt_pub).getVisibility());
		View activity = plan.findViewById(R.id.activity);
		assertEquals(View.VISIBLE, activity.getVisibility());
		assertEquals("Lecture", Screens.text(plan, R.id.activity));

		// The selector's click listener is set only after the activities load, so tapping earlier
		// would do nothing.
		AppHost.waitUntil(() -> activity.hasOnClickListeners());
		activity.performClick();
		ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		assertEquals(2, choices.getAdapter().getCount());
		assertEquals("Tutorial", choices.getAdapter().getItem(1));
		// Choosing "Tutorial" reloads the screen with that activity's plan of one session.
		choices.performItemClick(null, 1, 1);
		AppHost.waitUntil(() -> Screens.text(plan, R.id.lpName).equals("Data Structures - Tutorials"));
		assertEquals(1, ((RecyclerView) plan.findViewById(R.id.recylerView)).getAdapter().getItemCount());

		// Lecture's plan unpublished meanwhile: Lecture says so, then Tutorial's plan shows without that note
		host.server.data().find("lecturePlans", "lecturePlanName", "Data Structures - Lectures").addProperty("isPublished", 0);
		// Choosing Lecture again fetches its plan anew, now unpublished, so the note is shown.
		activity.performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
		AppHost.waitUntil(() -> plan.findViewById(R.id.plan_nt_pub).getVisibility() == View.VISIBLE);
		activity.performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
		// Switching to the still-published Tutorial plan must hide the note again and not leave it
		// from the previous choice.
		AppHost.waitUntil(() -> Screens.text(plan, R.id.lpName).equals("Data Structures - Tutorials"));
		assertEquals(View.GONE, plan.findViewById(R.id.plan_nt_pub).getVisibility());
	}

	/** Dashboard of a subject without a lecture plan -> its lecture plan: the screen says it is not published. */
	@Test
	public void lecturePlanNotPublished() throws Exception {
		// Position 2 is a subject with no lecture plan.
		Activity details = Screens.dashboard(host, 2);
		details.findViewById(R.id.lect_plan).performClick();
		Activity plan = AppHost.next(details);
		AppHost.waitUntil(() -> plan.findViewById(R.id.plan_nt_pub).getVisibility() == View.VISIBLE);
		assertEquals("Lecture plan not published", Screens.text(plan, R.id.plan_nt_pub));
	}

	/** Staff learning triggers from the options menu: a class's two shortcuts. */
	@Test
	public void learningTriggerShortcuts() throws Exception {
		StaffHomePageNew home = (StaffHomePageNew) host.signIn("staff1", "Staff@123");
		// The options menu is opened through its handler, called with a null view, so that its
		// learning-triggers entry can be tapped.
		home.btn_option_on_click(null);
		home.findViewById(R.id.tv_learning_triggers).performClick();
		Activity triggers = AppHost.next(home);
		assertEquals(LearningTriggers.class, triggers.getClass());
		LinearLayout classes = triggers.findViewById(R.id.scrollLL);
		// Three rows are staff1's three classes.
		AppHost.waitUntil(() -> classes.getChildCount() == 3);
		View row = classes.getChildAt(0);
		assertEquals("B.Sc CS Sem 3   A   CS301   Data Structures", AppHost.text(row, R.id.txt_class));
		// Shortcuts stay hidden until the class row is tapped.
		assertEquals(View.GONE, row.findViewById(R.id.assign_tv).getVisibility());
		row.findViewById(R.id.txt_class).performClick();
		assertEquals(View.VISIBLE, row.findViewById(R.id.assign_tv).getVisibility());

		// the second class's shortcuts open its own lists, as the class dashboard does
		View lab = classes.getChildAt(1);
		// The lab row is expanded first; its shortcuts are hidden until then.
		lab.findViewById(R.id.txt_class).performClick();
		lab.findViewById(R.id.assign_tv).performClick();
		StaffLTListActivity assignments = (StaffLTListActivity) AppHost.next(triggers);
		// The list gets the class as one "cls_sxn" string joined with " : ", unlike the spaced row
		// text above.
		assertEquals("B.Sc CS Sem 3 : A : CS302L : Operating Systems Lab", assignments.getIntent().getStringExtra("cls_sxn"));
		LinearLayout tiles = assignments.findViewById(R.id.data_ll);
		AppHost.waitUntil(() -> tiles.getChildCount() == 2);
		assertEquals("Shell scripting lab", AppHost.text(tiles.getChildAt(0), R.id.assgnmnt_topic));
		// The study-material shortcut of the same expanded row opens the lab's own material list.
		lab.findViewById(R.id.study_tv).performClick();
		StaffLTListActivity material = (StaffLTListActivity) AppHost.next(triggers);
		LinearLayout files = material.findViewById(R.id.data_ll);
		AppHost.waitUntil(() -> files.getChildCount() == 2);
		assertEquals("Lab manual", AppHost.text(files.getChildAt(0), R.id.title));
	}
}
