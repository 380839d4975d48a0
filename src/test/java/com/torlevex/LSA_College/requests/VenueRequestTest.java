/*
 * Walks a staff member through requesting a venue: the status list, the form's building spinner,
 * the venue and facility dialogs made of check boxes, the date and time pickers, and the submit.
 * Helpers look for a check box by its label anywhere in the latest alert dialog's view tree. The
 * test checks that ticks belong to one building, since another building's room of the same name
 * shows unticked and with no facilities. Facilities appear only for ticked venues, after their
 * answer arrives. It ends by reading the stored request and the refreshed status list.
 */
package com.torlevex.LSA_College.requests;

import static com.torlevex.LSA_College.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.google.gson.JsonArray;
import com.torlevex.LSA_College.AppHost;
import com.torlevex.LSA_College.R;
import com.torlevex.LSA_College.activities.staff.LSAStaffActionBarBaseClass;
import com.torlevex.LSA_College.activities.staff.VenueRequestActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.LocalDate;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VenueRequestTest {

	private AppHost host;

	@Before
	public void startServer() throws Exception {
		host = new AppHost();
	}

	@After
	public void stopServer() {
		host.stop();
	}

	/** Taps the check box of that label in the dialog the screen has just shown. */
	private static void tick(String label) {
		// Fails with the label in the message when no such box exists, rather than with a
		// NullPointerException.
		View found = find(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), label);
		if (found == null) throw new AssertionError(label + " is not offered");
		found.performClick();
	}

	/**
	 * Depth-first search returning the first CheckBox whose text equals the label exactly. A view
	 * that is neither a match nor a group ends its branch with null.
	 */
	private static View find(View view, String label) {
		if (view instanceof CheckBox && label.equals(((CheckBox) view).getText().toString())) return view;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), label);
				if (found != null) return found;
			}
		}
		return null;
	}

	/** Once every answer of the building's venues has come, opens the venue picker until it offers that venue. */
	private static void venuesOffer(VenueRequestActivity form, String label) {
		// onVenueSelected builds the dialog from the venues known so far. When the label is
		// missing, the dialog is dismissed, so the next poll opens a fresh one instead of stacking
		// dialogs.
		AppHost.waitForTasks();
		AppHost.waitUntil(() -> {
			form.onVenueSelected(null);
			boolean offered = find(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), label) != null;
			if (!offered) ShadowAlertDialog.getLatestAlertDialog().dismiss();
			return offered;
		});
	}

	@Test
	public void staffRequestsAVenueFromTheMenu() throws Exception {
		Activity home = host.signIn("staff1", "Staff@123");
		((LSAStaffActionBarBaseClass) home).onVenueRequestOptionClick(null);
		Activity status = AppHost.next(home);
		List<View> rows = Ui.rows(status.findViewById(R.id.requestedVenueStatus_list), 1);
		assertEquals("Physics Auditorium", text(rows.get(0), R.id.requestedVenueStatusTile_venue));
		assertEquals("Approved", text(rows.get(0), R.id.requestedVenueStatusTile_status));

		status.findViewById(R.id.requestedVenueStatus_newRequest).performClick();
		VenueRequestActivity form = (VenueRequestActivity) AppHost.next(status);
		Spinner buildings = form.findViewById(R.id.spinner_venueRequest_building);
		// The form offers three buildings, and the one at position 2 is chosen.
		Ui.choices(buildings, 3);
		Ui.choose(buildings, 2);
		// Submitting with no venue ticked is refused with a toast.
		form.onSubmitVenueRequestClick(null);
		assertEquals("Please select venue", AppHost.toast());

		venuesOffer(form, "Physics Auditorium");
		tick("Seminar Hall");
		// Closes the venue dialog through its negative button, with Seminar Hall ticked.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppHost.waitForTasks(); // its facilities have come
		Ui.choose(buildings, 1);
		venuesOffer(form, "Conference Room");
		// The venue list of the building at position 1 lacks Physics Auditorium, so the venues
		// were replaced on the building change rather than added to.
		assertNull(find(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), "Physics Auditorium"));
		// The Science Block's Seminar Hall was ticked: the Main Block's is another room, unticked, with no facilities yet.
		assertFalse(((CheckBox) find(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), "Seminar Hall")).isChecked());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		form.onFacilitiesClick(null);
		// With no venue of this building ticked, the facility button has nothing to offer.
		assertEquals("No Facilities Available", AppHost.toast());
		form.onVenueSelected(null);
		tick("Seminar Hall");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// The ticked hall's facilities arrive later, so the facility dialog is reopened until
		// Microphone is offered.
		AppHost.waitUntil(() -> {
			form.onFacilitiesClick(null);
			return find(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), "Microphone") != null;
		});
		tick("Microphone");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

		// A day three days ahead keeps the requested date after today on any run.
		LocalDate day = LocalDate.now().plusDays(3);
		Ui.pickDate(form.findViewById(R.id.textView_venueRequest_requestDate), day);
		Ui.pickTime(form.findViewById(R.id.textView_venueRequest_fromTime), 10, 0);
		Ui.pickTime(form.findViewById(R.id.textView_venueRequest_toTime), 12, 30);
		AppHost.type(form, R.id.editText_venueRequest_purpose, "Alumni meet");
		form.onSubmitVenueRequestClick(null);
		AppHost.waitUntil(form::isFinishing);
		assertEquals("Venue Requested", AppHost.toast());
		JsonArray requests = host.server.data().list("venueRequests");
		// The second stored request's facilities are compared as their exact JSON text.
		assertEquals("{\"101\":{\"Projector\":\"PRJ\"}}", requests.get(1).getAsJsonObject().get("facilities").toString());

		((LSAStaffActionBarBaseClass) home).onVenueRequestOptionClick(null);
		rows = Ui.rows(AppHost.next(home).findViewById(R.id.requestedVenueStatus_list), 2);
		assertEquals("Seminar Hall", text(rows.get(1), R.id.requestedVenueStatusTile_venue));
		// The picked 10:00 and 12:30 are shown as one "from - to" range.
		assertEquals("10:00 - 12:30", text(rows.get(1), R.id.requestedVenueStatusTile_time));
		// The tile shows the date as dd/MM/yyyy, so the expected text is built from the same day
		// with that pattern.
		assertEquals(day.format(java.time.format.DateTimeFormatter.ofPattern("dd/MM/yyyy")), text(rows.get(1), R.id.requestedVenueStatusTile_date));
		assertEquals("Requested", text(rows.get(1), R.id.requestedVenueStatusTile_status));
	}
}
