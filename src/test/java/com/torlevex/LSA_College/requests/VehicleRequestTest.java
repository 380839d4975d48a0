/*
 * Drives a staff member's transport requests. The test opens a driver's details, submits a new
 * request with a computed distance, files a reimbursement claim with an uploaded bill, and
 * withdraws a request. Each step is checked on screen and in the server's stored record.
 * PlacesGeocoder replaces the platform geocoder with two fixed places and records whether any
 * lookup ran on the main thread. openList reopens the request list and openLink follows a row's
 * link into TransportRequestActivity.
 */
package com.torlevex.LSA_College.requests;

import static com.torlevex.LSA_College.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.torlevex.LSA_College.AppHost;
import com.torlevex.LSA_College.R;
import com.torlevex.LSA_College.activities.staff.LSAStaffActionBarBaseClass;
import com.torlevex.LSA_College.activities.staff.TransportRequestActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = VehicleRequestTest.PlacesGeocoder.class)
public class VehicleRequestTest {

	/** The phone's geocoder, which Robolectric lacks (a lookup waits 15 s and fails): two places, and a note of a lookup on the main thread. */
	@Implements(Geocoder.class)
	public static class PlacesGeocoder {
		/**
		 * Static and only ever OR-ed to true, so one main-thread lookup anywhere leaves it set.
		 */
		static boolean onMainThread;

		@Implementation
		protected List<Address> getFromLocationName(String name, int maxResults) {
			// Records the thread of each lookup so the test can require a background lookup.
			onMainThread |= Looper.getMainLooper().isCurrentThread();
			Address place = new Address(Locale.ENGLISH);
			// "Main Campus" gets one fixed point and every other name gets the other. Main Campus
			// to the village gives the distance 34.01 shown and about 34.0057 stored.
			place.setLatitude("Main Campus".equals(name) ? 18.5204 : 18.2950);
			place.setLongitude("Main Campus".equals(name) ? 73.8567 : 73.6380);
			// One address per lookup, whatever maxResults asks for.
			return List.of(place);
		}
	}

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
	 * Reopens the list from home, so the rows reflect the server after each change.
	 */
	private List<View> openList(Activity home, int count) throws Exception {
		((LSAStaffActionBarBaseClass) home).onVehicleRequestOptionClick(null);
		return Ui.rows(AppHost.next(home).findViewById(R.id.recycler_vehiclerequest), count);
	}

	/**
	 * Follows the clicked link to the request screen it opens.
	 */
	private TransportRequestActivity openLink(View link, Activity list) throws Exception {
		link.performClick();
		TransportRequestActivity screen = (TransportRequestActivity) AppHost.next(list);
		Ui.choices(screen.findViewById(R.id.vehicle_type_spinner), 3);
		return screen;
	}

	@Test
	public void staffRequestsTransportClaimsAndWithdraws() throws Exception {
		// Granted here for the new request; revoked later to check the claim path.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Activity home = host.signIn("staff1", "Staff@123");
		((LSAStaffActionBarBaseClass) home).onVehicleRequestOptionClick(null);
		Activity list = AppHost.next(home);
		List<View> rows = Ui.rows(list.findViewById(R.id.recycler_vehiclerequest), 3);
		assertEquals("Car", text(rows.get(0), R.id.tv_vehiclerequest_vehicletype));
		assertEquals("Approved", text(rows.get(0), R.id.tv_vehiclerequest_status));
		// The driver link of an approved request opens a dialog with the vehicle number and the
		// driver's name.
		rows.get(0).findViewById(R.id.tv_vehiclerequest_driverLink).performClick();
		AlertDialog driver = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("VEHICLE NO : MH12 AB 4521", ((TextView) driver.findViewById(R.id.tv_vehiclerequest_vehicle_no)).getText().toString());
		assertEquals("DRIVER NAME : Suresh Patil", ((TextView) driver.findViewById(R.id.tv_vehiclerequest_driver_name)).getText().toString());
		driver.dismiss();

		list.findViewById(R.id.button_vehiclerequest_new).performClick();
		TransportRequestActivity form = (TransportRequestActivity) AppHost.next(list);
		Spinner types = form.findViewById(R.id.vehicle_type_spinner);
		Ui.choices(types, 3);
		// Submitting the empty form stops at the first check, the from date.
		form.findViewById(R.id.button_transportrequest_submit).performClick();
		assertEquals("Enter From Date", AppHost.toast());
		// One week ahead keeps the request in the future. The pattern gives day/month/year without
		// leading zeros.
		String day = LocalDate.now().plusDays(7).format(DateTimeFormatter.ofPattern("d/M/yyyy"));
		((TextView) form.findViewById(R.id.tv_from_date)).setText(day);
		((TextView) form.findViewById(R.id.tv_from_time)).setText("08:00");
		((TextView) form.findViewById(R.id.tv_to_date)).setText(day);
		((TextView) form.findViewById(R.id.tv_to_time)).setText("20:00");
		AppHost.type(form, R.id.tv_purpose, "NSS camp");
		AppHost.type(form, R.id.tv_source, "Main Campus");
		AppHost.type(form, R.id.tv_destination, "Velhe village");
		AppHost.type(form, R.id.tv_capacity, "30");
		Ui.choose(types, 2);
		// Computes the distance from the source and destination through the geocoder; the result
		// appears only after the wait below.
		form.OnCalculateDistance(null);
		AppHost.waitUntil(() -> text(form.getWindow().getDecorView(), R.id.tv_distance).equals("Distance : 34.01"));
		// Checked after the distance appears, so both lookups have already run.
		assertFalse("the places were looked up on the main thread", PlacesGeocoder.onMainThread);
		form.findViewById(R.id.button_transportrequest_submit).performClick();
		AppHost.waitUntil(form::isFinishing);
		assertEquals("Transport request submitted", AppHost.toast());
		// The new request is stored under serial 704. Its vehicle type is stored as 3, and its
		// distance is the unrounded value.
		JsonObject stored = host.server.data().find("vehicleRequests", "requestSerialNo", "704");
		assertEquals(3, stored.get("vehicleType").getAsInt());
		assertEquals("Velhe village", stored.get("destination").getAsString());
		assertEquals(34.0057, stored.get("distance").getAsDouble(), 0.0001);

		// Without the location permission the claim below asks for it and goes on.
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		// The list now has four rows; the new bus request is last and pending.
		rows = openList(home, 4);
		assertEquals("Bus", text(rows.get(3), R.id.tv_vehiclerequest_vehicletype));
		assertEquals("Pending", text(rows.get(3), R.id.tv_vehiclerequest_status));
		// Row 1 is request 702; its reimbursement link opens the form with its vehicle type
		// already selected.
		TransportRequestActivity claim = openLink(rows.get(1).findViewById(R.id.tv_vehiclerequest_reimburseLink), home);
		assertEquals("Mini Bus", ((Spinner) claim.findViewById(R.id.vehicle_type_spinner)).getSelectedItem());
		// A claim without a document is refused.
		claim.findViewById(R.id.button_transportrequest_reimburse).performClick();
		assertEquals("Upload the document", AppHost.toast());
		File bill = Ui.storageFile("fuel-bill.txt", "Fuel bill: CNG 1840.00");
		claim.findViewById(R.id.tv_transportrequest_browse).performClick();
		// The chosen file's name appears on the form before the claim is sent.
		Ui.pickInChooser(bill);
		assertEquals("fuel-bill.txt", text(claim.getWindow().getDecorView(), R.id.tv_transportrequest_selected_file));
		claim.findViewById(R.id.button_transportrequest_reimburse).performClick();
		AppHost.waitUntil(claim::isFinishing);
		assertEquals("Reimbursement claim submitted", AppHost.toast());
		JsonObject claimed = host.server.data().find("vehicleRequests", "requestSerialNo", "702");
		// The claim sets request 702's allocation status to 4, and the server received the whole
		// file.
		assertEquals(4, claimed.get("allocationStatus").getAsInt());
		assertEquals(bill.length(), claimed.get("reimbursementBytes").getAsLong());

		rows = openList(home, 4);
		// Row 2 is request 703; its link opens a form that offers withdrawal.
		TransportRequestActivity withdraw = openLink(rows.get(2).findViewById(R.id.tv_vehiclerequest_reimburseLink), home);
		withdraw.findViewById(R.id.button_transportrequest_withdraw).performClick();
		AppHost.waitUntil(withdraw::isFinishing);
		assertEquals("Vehicle request 703 withdrawn", AppHost.toast());
		rows = openList(home, 4);
		// The reopened list shows row 2 as withdrawn.
		assertEquals("Withdrawn", text(rows.get(2), R.id.tv_vehiclerequest_status));
	}
}
