/*
 * Checks the staff attendance flow when the server or the network is unavailable. The first test
 * stops the server partway through marking, so the submission is kept in the local
 * AttendanceTable. It then starts a server on the same port with the same data, launches the app
 * again and runs the AttendanceSubmissionService that launch starts, checking the server record
 * and the notification. The second test loads a class list online, then drops the network and
 * reopens the marking screen for the same day and for the day before. Marking screens are read
 * through MarkAttendanceTest.rows, and queued counts the locally held rows.
 */
package com.torlevex.LSA_College.attendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.torlevex.LSA_College.AppHost;
import com.torlevex.LSA_College.R;
import com.torlevex.LSA_College.activities.staff.MarkAttendanceStaffActivity;
import com.torlevex.LSA_College.activities.staff.MarkAttendanceStaffSelectionActivity;
import com.torlevex.LSA_College.activities.staff.StaffHomePageNew;
import com.torlevex.LSA_College.services.staff.AttendanceSubmissionService;
import com.torlevex.LSA_College.system.common.CommonDatabase;
import com.torlevex.LSA_College.system.common.Utility;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Date;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class OfflineAttendanceTest {

	private AppHost host;
	/**
	 * Set only when a test restarts the server after stopping host's own, which is why the
	 * teardown checks it for null.
	 */
	private StandInServer restarted;

	@Before
	public void startServer() throws Exception {
		host = new AppHost();
		Screens.lectureToday(host.server);
	}

	@After
	public void stopServer() {
		host.stop();
		if (restarted != null) restarted.stop();
	}

	/** Job 3: with the server down the attendance is saved offline; the next sign-in sends it through AttendanceSubmissionService. */
	@Test
	public void savesOfflineAndSendsAtTheNextSignIn() throws Exception {
		StaffHomePageNew home = (StaffHomePageNew) host.signIn("staff1", "Staff@123");
		MarkAttendanceStaffSelectionActivity selection = Screens.chooseCs301(home);
		selection.findViewById(R.id.select_attndnce_submit).performClick();
		MarkAttendanceStaffActivity marking = (MarkAttendanceStaffActivity) AppHost.next(selection);
		RecyclerView students = MarkAttendanceTest.rows(marking);
		((RadioButton) students.getChildAt(1).findViewById(R.id.radioP)).performClick();

		// The port is saved before stopping so the restarted server listens on the same port the
		// app has been using.
		int port = host.server.port();
		host.stop();
		marking.findViewById(R.id.button_mark_attendance_staff_submit).performClick();
		AppHost.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertEquals("Attendance Submitted Successfully", AppHost.toast());
		assertEquals(1, queued());

		// With the server still down, the class list cannot load and the selection screen says so.
		home.onAttendanceOptionSelection(null);
		AppHost.next(home);
		AppHost.toast("Some error occurred!!");

		// The restarted server is handed host's data, so it serves the same seed and accounts.
		restarted = StandInServer.start(port, host.server.data());
		// Launching the app again and moving past its first screen is what starts the submission
		// service.
		AppHost.next(AppHost.launch());
		Intent started;
		// Takes started service intents in order, skipping others, until the submission service's
		// intent or none is left.
		do {
			started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		} while (started != null && !AttendanceSubmissionService.class.getName().equals(started.getComponent().getClassName()));
		assertTrue(started != null);
		// The local table is already empty before the service has run.
		assertEquals(0, queued());
		// Robolectric does not run started services by itself, so the service is built with the
		// captured intent and run here synchronously.
		Robolectric.buildIntentService(AttendanceSubmissionService.class, started).create().handleIntent();

		JsonObject record = Screens.markedToday(restarted).get(0);
		// STU2001 kept its default A, and STU2002 has the P tapped before the server went down.
		assertEquals("{\"STU2001\":\"A\",\"STU2002\":\"P\"}", record.get("statuses").toString());
		NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		Notification sent = shadowOf(notifications).getAllNotifications().get(0);
		assertEquals("Attendance submitted", shadowOf(sent).getContentTitle().toString());
	}

	/** Opened offline, a class shows what was loaded online for the same date and period, and no other day's list. */
	@Test
	public void offlineShowsOnlyTheSameDaysList() throws Exception {
		StaffHomePageNew home = (StaffHomePageNew) host.signIn("staff1", "Staff@123");
		MarkAttendanceStaffSelectionActivity selection = Screens.chooseCs301(home);
		selection.findViewById(R.id.select_attndnce_submit).performClick();
		MarkAttendanceStaffActivity online = (MarkAttendanceStaffActivity) AppHost.next(selection);
		MarkAttendanceTest.rows(online);
		// The online screen's intent holds the class, period and date extras, so it can be started
		// again unchanged.
		Intent today = online.getIntent();

		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the app treats itself as offline, while the server itself keeps
		// running.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		MarkAttendanceTest.rows((MarkAttendanceStaffActivity) AppHost.start(today));
		// Subtracting 86400000 ms (24 hours) changes only the DATE extra to the previous day, for
		// which nothing was loaded online.
		Intent yesterday = new Intent(today).putExtra("DATE", Utility.dateToString(new Date(System.currentTimeMillis() - 86400000L)));
		MarkAttendanceStaffActivity other = (MarkAttendanceStaffActivity) AppHost.start(yesterday);
		AppHost.toast("Some error occurred!!!");
		assertEquals(0, ((RecyclerView) other.findViewById(R.id.recyclerview_mark_attendance_staff_stulist)).getChildCount());
	}

	/**
	 * Opens the app's CommonDatabase anew and counts every row of AttendanceTable, closing the
	 * cursor and the database before returning.
	 */
	private static int queued() {
		CommonDatabase database = new CommonDatabase(RuntimeEnvironment.getApplication());
		Cursor rows = database.getReadableDatabase().query("AttendanceTable", null, null, null, null, null, null);
		int count = rows.getCount();
		rows.close();
		database.close();
		return count;
	}
}
