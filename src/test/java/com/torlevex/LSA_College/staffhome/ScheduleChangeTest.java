/*
 * Tests the lecture changes on the staff home page: a reschedule (first refused by a clash
 * dialog), a cancel, and a transfer to another staff user, who then sees the lecture. @Before
 * clears the app's static schedule and adds two late periods and two extra lectures for today, so
 * the home page has editable tiles at 23:56 and 23:58. editDialog finds a tile by its time text
 * and opens its edit dialog, and tile() also serves as a wait condition. toastIs waits for an
 * expected toast and is imported by the other tests in this package.
 */
package com.torlevex.LSA_College.staffhome;

import static com.torlevex.LSA_College.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.torlevex.LSA_College.AppHost;
import com.torlevex.LSA_College.R;
import com.torlevex.LSA_College.activities.staff.AddEditPlannerActivity;
import com.torlevex.LSA_College.activities.staff.StaffHomePageNew;
import com.torlevex.LSA_College.activities.staff.StaffSearchActivity;
import com.torlevex.LSA_College.server.staff.ServerMethods;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

@RunWith(RobolectricTestRunner.class)
public class ScheduleChangeTest {

	private AppHost host;

	@Before
	public void startServer() throws Exception {
		host = new AppHost();
		ServerMethods.staffSchedule = null; // the app keeps the week's schedule of an earlier sign-in in this process
		// Two lectures late today, so they have not started whatever the hour of the run.
		host.server.data().list("periods").add(JsonParser.parseString(
				"{periodNo: 7, fromTime: '23:56:00', toTime: '23:57:00', periodLabel: '23:56 - 23:57'}"));
		host.server.data().list("periods").add(JsonParser.parseString(
				"{periodNo: 8, fromTime: '23:58:00', toTime: '23:59:00', periodLabel: '23:58 - 23:59'}"));
		// The extra lectures are dated LocalDate.now() so they appear on today's page; periodNo 7
		// and 8 refer to the periods added above.
		host.server.data().list("extraLectures").add(JsonParser.parseString(
				"{ttId: 901, classId: 'C2', date: '" + LocalDate.now() + "', periodNo: 7, actvityTypeId: 2}"));
		host.server.data().list("extraLectures").add(JsonParser.parseString(
				"{ttId: 902, classId: 'C4', date: '" + LocalDate.now() + "', periodNo: 8, actvityTypeId: 1}"));
	}

	@After
	public void stopServer() {
		host.stop();
	}

	/** Reschedule (refused on a clash first), then cancel; the home page shows each change. */
	@Test
	public void rescheduleAndCancelALecture() throws Exception {
		StaffHomePageNew home = (StaffHomePageNew) host.signIn("staff1", "Staff@123");
		// Rescheduling the 23:58 lecture, which is period 8, opens the planner form.
		editDialog(home, "23:58:00").findViewById(R.id.reschedule).performClick();
		AddEditPlannerActivity planner = (AddEditPlannerActivity) AppHost.next(home);
		Spinner period = planner.findViewById(R.id.spinner_addEditPlanner_period);
		// The period spinner fills asynchronously and preselects the lecture's own period.
		// Position 1 holds Period 1, so spinner positions match period numbers, and position 8 is
		// period 8.
		AppHost.waitUntil(() -> period.getSelectedItemPosition() == 8);
		assertEquals("Period 1 (09:00 - 09:50)", period.getAdapter().getItem(1));
		// A room other than the first entry must already be selected.
		assertTrue(((Spinner) planner.findViewById(R.id.spinner_addEditPlanner_room)).getSelectedItemPosition() > 0);

		// The staff user's 23:56 lecture is in period 7, so submitting it brings up a clash
		// AlertDialog; its negative button closes the dialog and leaves the form open.
		period.setSelection(7);
		planner.onSubmitClick();
		AppHost.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
		AlertDialog clash = (AlertDialog) ShadowDialog.getLatestDialog();
		clash.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

		// Period 4 gives no clash. The success toast appears and the planner starts a new home
		// page.
		period.setSelection(4);
		planner.onSubmitClick();
		toastIs("Lecture rescheduled successfully");
		home = (StaffHomePageNew) AppHost.next(planner);
		// Copied into an effectively final local so the lambda can use it, because home is
		// reassigned later.
		StaffHomePageNew rescheduled = home;
		// The moved lecture appears at 12:00:00, the start of period 4.
		AppHost.waitUntil(() -> tile(rescheduled, "12:00:00") != null);

		editDialog(home, "23:56:00").findViewById(R.id.cancel).performClick();
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		toastIs("Lecture cancelled successfully");
		home = (StaffHomePageNew) AppHost.next(home);
		StaffHomePageNew restarted = home;
		AppHost.waitUntil(() -> tile(restarted, "12:00:00") != null);
		// After both changes neither late tile remains: the 23:58 lecture moved to 12:00 and the
		// 23:56 lecture was cancelled.
		assertTrue(tile(restarted, "23:56:00") == null && tile(restarted, "23:58:00") == null);
		// The last extra lecture on the server is the rescheduled one, and its periodNo reads 4.
		JsonObject moved = host.server.data().list("extraLectures").get(host.server.data().list("extraLectures").size() - 1).getAsJsonObject();
		assertEquals("4", moved.get("periodNo").getAsString());
	}

	/** A transfer asks for the new faculty first; the colleague, without other lectures this week, sees it at home. */
	@Test
	public void transferALectureToAColleague() throws Exception {
		StaffHomePageNew home = (StaffHomePageNew) host.signIn("staff1", "Staff@123");
		editDialog(home, "23:58:00").findViewById(R.id.transfer).performClick();
		AddEditPlannerActivity planner = (AddEditPlannerActivity) AppHost.next(home);
		Spinner period = planner.findViewById(R.id.spinner_addEditPlanner_period);
		AppHost.waitUntil(() -> period.getSelectedItemPosition() == 8);
		// With no new faculty chosen, the form refuses the submit itself, so the latest toast is
		// read at once without waiting.
		planner.onSubmitClick();
		assertEquals("Select New Faculty", ShadowToast.getTextOfLatestToast()); // the form's own check, before any request

		// The search screen filters as text is typed; "Meera" leaves exactly one result, and
		// clicking it sets that screen's result.
		planner.findViewById(R.id.textView_addEditPlanner_newStaff).performClick();
		StaffSearchActivity search = (StaffSearchActivity) AppHost.next(planner);
		AppHost.type(search, R.id.editText_staffSearch_search, "Meera");
		RecyclerView staff = search.findViewById(R.id.recyclerView_staffSearch_list);
		AppHost.waitUntil(() -> staff.getChildCount() == 1);
		staff.getChildAt(0).performClick();
		// The result the search screen set is handed to the planner through receiveResult, using
		// the search shadow's result code and intent.
		shadowOf(planner).receiveResult(search.getIntent(), shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
		planner.onSubmitClick();
		toastIs("Lecture transferred successfully");

		home = (StaffHomePageNew) AppHost.next(planner);
		// staff3 has no other lectures this week, so the transferred 23:58 tile on their home page
		// confirms the transfer.
		StaffHomePageNew colleague = (StaffHomePageNew) AppHost.switchUser(home, "staff3", "Staff@789");
		AppHost.waitUntil(() -> tile(colleague, "23:58:00") != null);
	}

	/**
	 * Waits instead of reading once, because the toast follows a server reply.
	 */
	static void toastIs(String text) {
		AppHost.waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * Returns the first tile whose time text equals time exactly, seconds included, or null;
	 * callers treat null as not yet shown.
	 */
	private static View tile(StaffHomePageNew home, String time) {
		ViewGroup tiles = home.findViewById(R.id.clas_ll);
		for (int i = 0; i < tiles.getChildCount(); i++) {
			if (time.equals(text(tiles.getChildAt(i), R.id.time))) return tiles.getChildAt(i);
		}
		return null;
	}

	/**
	 * Waits for the tile, checks that its edit icon is visible and clicks it. It returns the
	 * latest dialog, whose reschedule, cancel and transfer views the tests click.
	 */
	private static AlertDialog editDialog(StaffHomePageNew home, String time) {
		AppHost.waitUntil(() -> tile(home, time) != null);
		View edit = tile(home, time).findViewById(R.id.icon_edit);
		assertEquals(View.VISIBLE, edit.getVisibility());
		edit.performClick();
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}
}
