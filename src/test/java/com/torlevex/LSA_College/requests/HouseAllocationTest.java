/*
 * Follows a staff member through the house-allocation history, an own-house application and a
 * change request. At first the history lists two past houses and offers only the add button.
 * Applying with an own house is checked for a missing distance, then stored, and the history gains
 * an "Applied" row at the top. The test then writes an allotment and an "allotted" status straight
 * into the server data. The history now shows the allotted house and offers the change button,
 * whose form needs a reason and stores it on the server.
 */
package com.torlevex.LSA_College.requests;

import static com.torlevex.LSA_College.AppHost.text;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import com.google.gson.JsonObject;
import com.torlevex.LSA_College.AppHost;
import com.torlevex.LSA_College.R;
import com.torlevex.LSA_College.activities.staff.LSAStaffActionBarBaseClass;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HouseAllocationTest {

	private AppHost host;

	@Before
	public void startServer() throws Exception {
		host = new AppHost();
	}

	@After
	public void stopServer() {
		host.stop();
	}

	@Test
	public void staffAppliesForAHouseThenAsksToChangeIt() throws Exception {
		Activity home = host.signIn("staff1", "Staff@123");
		((LSAStaffActionBarBaseClass) home).onHouseAllocationOptionClick(null);
		Activity history = AppHost.next(home);
		List<View> rows = Ui.rows(history.findViewById(R.id.recyclerView_viewHouseAllocationRequests_list), 2);
		assertEquals("B-12", text(rows.get(0), R.id.textView_houseHistoryTile_houseNumber));
		assertEquals("C-7", text(rows.get(1), R.id.textView_houseHistoryTile_houseNumber));
		View add = history.findViewById(R.id.button_viewHouseAllocationRequests_addAccommodation);
		assertEquals(View.VISIBLE, add.getVisibility());
		// The change button stays hidden while the user has no allotted house.
		assertEquals(View.GONE, history.findViewById(R.id.button_viewHouseAllocationRequests_changeAccommodation).getVisibility());

		add.performClick();
		Activity apply = AppHost.next(history);
		// Answering yes opens the owner-details section.
		apply.findViewById(R.id.radioButton_newHouseAllocationRequest_yes).performClick();
		assertEquals(View.VISIBLE, apply.findViewById(R.id.scrollView_newHouseAllocationRequest_details).getVisibility());
		AppHost.type(apply, R.id.editText_newHouseAllocationRequest_ownerName, "Kamala Verma");
		AppHost.type(apply, R.id.editText_newHouseAllocationRequest_ownerRelationship, "Mother");
		// With distance, income and address all empty, the distance message is the one shown.
		apply.findViewById(R.id.button_newHouseAllocationRequest_submit).performClick();
		assertEquals("Please enter distance from house", AppHost.toast());
		AppHost.type(apply, R.id.editText_newHouseAllocationRequest_ownerDistance, "35");
		AppHost.type(apply, R.id.editText_newHouseAllocationRequest_ownerIncome, "12000");
		AppHost.type(apply, R.id.editText_newHouseAllocationRequest_ownerAddress, "7 Station Road, Lonavala");
		apply.findViewById(R.id.button_newHouseAllocationRequest_submit).performClick();
		// A successful submit finishes the form.
		AppHost.waitUntil(apply::isFinishing);
		assertEquals("Your application for a house has been submitted", AppHost.toast());
		JsonObject application = host.server.data().list("houseApplications").get(0).getAsJsonObject();
		assertEquals("Mother", application.get("relation").getAsString());
		// The distance is stored as the string "35".
		assertEquals("35", application.get("distanceFromCampus").getAsString());

		((LSAStaffActionBarBaseClass) home).onHouseAllocationOptionClick(null);
		// The history now has three rows, with the new application first.
		rows = Ui.rows(AppHost.next(home).findViewById(R.id.recyclerView_viewHouseAllocationRequests_list), 3);
		assertEquals("Applied", text(rows.get(0), R.id.textView_houseHistoryTile_houseNumber));
		assertEquals("Own house declared", text(rows.get(0), R.id.textView_houseHistoryTile_houseType));

		// The estate office allots a house; the history then offers the change request.
		host.server.data().list("houseAllotments").add(com.google.gson.JsonParser.parseString(
				"{\"allotmentId\": 9, \"userId\": \"STF1001\", \"houseNo\": \"D-2\", \"houseType\": \"Type III\", \"orderDate\": \"2099-01-01\"}"));
		// application is the same object held in the server's list, so this change is live for the
		// next request.
		application.addProperty("status", "allotted");
		((LSAStaffActionBarBaseClass) home).onHouseAllocationOptionClick(null);
		Activity again = AppHost.next(home);
		rows = Ui.rows(again.findViewById(R.id.recyclerView_viewHouseAllocationRequests_list), 3);
		// The top row now shows the allotted house in place of "Applied", and the count stays at
		// three.
		assertEquals("D-2", text(rows.get(0), R.id.textView_houseHistoryTile_houseNumber));
		// No occupation date is set yet, so "--" is shown.
		assertEquals("--", text(rows.get(0), R.id.textView_houseHistoryTile_occupationDate));
		View change = again.findViewById(R.id.button_viewHouseAllocationRequests_changeAccommodation);
		// The change button appears only after the history has loaded, hence the wait.
		AppHost.waitUntil(() -> change.getVisibility() == View.VISIBLE);
		change.performClick();
		Activity changeForm = AppHost.next(again);
		changeForm.findViewById(R.id.changeHouseAllocationRequest_submit).performClick();
		assertEquals("Please enter reason for change", AppHost.toast());
		AppHost.type(changeForm, R.id.changeHouseAllocationRequest_reason, "Need a ground floor house");
		changeForm.findViewById(R.id.changeHouseAllocationRequest_submit).performClick();
		AppHost.waitUntil(changeForm::isFinishing);
		// The confirmation names the allotted house.
		assertEquals("Request to change house D-2 submitted", AppHost.toast());
		assertEquals("Need a ground floor house",
				host.server.data().list("houseChangeRequests").get(0).getAsJsonObject().get("reason").getAsString());
	}
}
