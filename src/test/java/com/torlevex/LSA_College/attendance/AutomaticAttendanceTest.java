/*
 * Checks the staff marking screen's two automatic modes, biometric devices and beacons, with
 * CS301's lecture set up for today before each test by Screens.lectureToday. Each test signs in
 * staff1, chooses CS301, opens the marking screen through its own ActivityController, and ends by
 * submitting and reading back the statuses the server stored for today. LoginUtils.UUID is reset
 * to null after each test, so a UUID set by one test's login does not carry into the next test.
 */
package com.torlevex.LSA_College.attendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.torlevex.LSA_College.AppHost;
import com.torlevex.LSA_College.R;
import com.torlevex.LSA_College.activities.staff.MarkAttendanceStaffActivity;
import com.torlevex.LSA_College.activities.staff.MarkAttendanceStaffSelectionActivity;
import com.torlevex.LSA_College.activities.staff.StaffHomePageNew;
import com.torlevex.LSA_College.system.common.LoginUtils;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import standin.BiometricDevices;

@RunWith(RobolectricTestRunner.class)
public class AutomaticAttendanceTest {

	/**
	 * Put into the server's settings for the beacon test and expected back as the ranged region's
	 * first identifier.
	 */
	private static final String UUID = "2f234454-cf6d-4a0f-adf2-f4911ba9ffa6";

	private AppHost host;

	@Before
	public void startServer() throws Exception {
		host = new AppHost();
		// Sets up today's CS301 lecture in the server's data so that the selection screen has a
		// class to mark.
		Screens.lectureToday(host.server);
	}

	@After
	public void stopServer() {
		host.stop();
		// Reset after stopping the server, so the next test starts with no UUID set from a login.
		LoginUtils.UUID = null;
	}

	/** Job 4: the device list and its punches come from the device server; who punched in is marked present. */
	@Test
	public void marksPresentWhoPunchedOnTheBiometricDevice() throws Exception {
		// STU2002 punches on the Lab-2 device and STU2001 on the main one; only Lab-2 is chosen,
		// so STU2001 is expected absent although they punched.
		BiometricDevices.punch(host.server, "BIO-LAB2", "STU2002");
		BiometricDevices.punch(host.server, "BIO-MAIN", "STU2001");
		MarkAttendanceStaffSelectionActivity selection = chooseCs301();
		selection.findViewById(R.id.radioButton_attendanceSelection_biometric).performClick();
		Spinner devices = selection.findViewById(R.id.spinner_attendanceSelection_device);
		// Three spinner entries once the device list has come from the server.
		AppHost.waitUntil(() -> devices.getAdapter().getCount() == 3);
		assertEquals(View.VISIBLE, devices.getVisibility());
		// Submitting before a device is chosen must be refused with a toast.
		selection.findViewById(R.id.select_attndnce_submit).performClick();
		assertEquals("Please select biometric device", AppHost.toast());
		Screens.select(devices, "Lab-2 entrance");
		ActivityController<MarkAttendanceStaffActivity> marking = open(selection);

		RecyclerView students = MarkAttendanceTest.rows(marking.get());
		// Punches are applied after the screen loads, so wait until the present count reads 1.
		AppHost.waitUntil(() -> "1".equals(AppHost.text(marking.get().getWindow().getDecorView(), R.id.textView_mark_attendance_staff_num_present)));
		// Row 1 is STU2002, present from the Lab-2 punch; row 0 is STU2001, absent.
		assertTrue(((RadioButton) students.getChildAt(1).findViewById(R.id.radioP)).isChecked());
		assertTrue(((RadioButton) students.getChildAt(0).findViewById(R.id.radioA)).isChecked());
		submit(marking);
		assertEquals("{\"STU2001\":\"A\",\"STU2002\":\"P\"}",
				Screens.markedToday(host.server).get(0).get("statuses").toString());
	}

	/**
	 * Job 5: with a UUID in the login answer beacon mode is offered and chosen; AltBeacon ranges the
	 * region (there is no radio: a ranging result is handed to the screen's notifier as a scan would);
	 * the rest is marked by hand.
	 */
	@Test
	public void rangesBeaconsAndStillMarksByHand() throws Exception {
		host.server.data().settings().addProperty("uuid", UUID);
		// The Bluetooth and location permissions and the BLE feature are set up so the screen can
		// start ranging beacons.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_ADMIN,
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_CONNECT);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		MarkAttendanceStaffSelectionActivity selection = chooseCs301();
		// With a UUID in the login answer the beacon mode is already selected.
		assertTrue(((RadioButton) selection.findViewById(R.id.radioButton_attendanceSelection_beacon)).isChecked());
		ActivityController<MarkAttendanceStaffActivity> marking = open(selection);
		RecyclerView students = MarkAttendanceTest.rows(marking.get());

		BeaconManager beacons = BeaconManager.getInstanceForApplication(marking.get());
		// Ranging starts after the screen opens, so wait until a region is ranged; its first
		// identifier must be the configured UUID.
		AppHost.waitUntil(() -> !beacons.getRangedRegions().isEmpty());
		Region region = beacons.getRangedRegions().iterator().next();
		assertEquals(UUID, region.getId1().toString());
		// A beacon with major 2 and minor 2001 under the configured UUID; the screen marks the
		// student in row 0 present from it, and STU2001 is stored as P.
		Beacon neha = new Beacon.Builder().setId1(UUID).setId2("2").setId3("2001").build();
		// The result is handed to every registered notifier, as a scan would.
		for (RangeNotifier notifier : beacons.getRangingNotifiers()) {
			notifier.didRangeBeaconsInRegion(Collections.singletonList(neha), region);
		}
		AppHost.waitUntil(() -> ((RadioButton) students.getChildAt(0).findViewById(R.id.radioP)).isChecked());
		((RadioButton) students.getChildAt(1).findViewById(R.id.radioL)).performClick();
		MarkAttendanceTest.assertCounts(marking.get(), "1", "0", "1");
		submit(marking);
		assertEquals("{\"STU2001\":\"P\",\"STU2002\":\"L\"}",
				Screens.markedToday(host.server).get(0).get("statuses").toString());
	}

	private MarkAttendanceStaffSelectionActivity chooseCs301() throws Exception {
		return Screens.chooseCs301((StaffHomePageNew) host.signIn("staff1", "Staff@123"));
	}

	/** Submits the selection and opens the marking screen, kept so that it can be closed (which stops the detection). */
	private static ActivityController<MarkAttendanceStaffActivity> open(MarkAttendanceStaffSelectionActivity selection) {
		selection.findViewById(R.id.select_attndnce_submit).performClick();
		Intent[] started = new Intent[1];
		AppHost.waitUntil(() -> (started[0] = shadowOf(selection).getNextStartedActivity()) != null);
		return Robolectric.buildActivity(MarkAttendanceStaffActivity.class, started[0]).setup();
	}

	private static void submit(ActivityController<MarkAttendanceStaffActivity> marking) {
		marking.get().findViewById(R.id.button_mark_attendance_staff_submit).performClick();
		// The confirmation dialog appears only after the submit request answers; its neutral
		// button closes the screen.
		AppHost.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		// The screen's own finish is awaited before the controller pauses, stops and destroys it.
		AppHost.waitUntil(() -> marking.get().isFinishing());
		marking.pause().stop().destroy();
	}
}
