/*
 * Exercises the staff store request flow against the test server's seeded data: the list and its
 * status filter, creating a request, reopening it to edit, and deleting it. After every finished
 * form the list is reopened from the home menu through openList, and its rows are read again. The
 * screens are checked alongside the stored records in host.server.data(). Each submit is judged
 * finished when the form's isFinishing turns true, and only then is its toast read.
 */
package com.torlevex.LSA_College.requests;

import static com.torlevex.LSA_College.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.View;
import android.widget.Spinner;

import com.google.gson.JsonObject;
import com.torlevex.LSA_College.AppHost;
import com.torlevex.LSA_College.R;
import com.torlevex.LSA_College.activities.staff.LSAStaffActionBarBaseClass;
import com.torlevex.LSA_College.activities.staff.StoreNewRequestActivity;
import com.torlevex.LSA_College.activities.staff.StoreRequestActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StoreRequestTest {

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
	 * Opens the list from the staff menu and waits until the status spinner holds its four
	 * choices, so callers read or change the filter only after it has loaded.
	 */
	private StoreRequestActivity openList(Activity home) throws Exception {
		((LSAStaffActionBarBaseClass) home).onStoreRequestOptionClick(null);
		StoreRequestActivity list = (StoreRequestActivity) AppHost.next(home);
		Ui.choices(list.findViewById(R.id.spinner_status), 4);
		return list;
	}

	@Test
	public void staffRequestsEditsAndDeletesStoreItems() throws Exception {
		Activity home = host.signIn("staff1", "Staff@123");
		StoreRequestActivity list = openList(home);
		List<View> rows = Ui.rows(list.findViewById(R.id.store_req_recycler), 1);
		assertEquals("Whiteboard Marker", text(rows.get(0), R.id.tv_item_requested));
		Ui.choose(list.findViewById(R.id.spinner_status), 1);
		// The text-matching variant is needed because the recycler still holds one row from the
		// previous filter until the reload arrives, and both lists have one row.
		rows = Ui.rows(list.findViewById(R.id.store_req_recycler), 1, R.id.tv_item_requested, "Toner Cartridge");
		assertEquals("Approved", text(rows.get(0), R.id.tv_status));

		list.onStoreRequestClick(null);
		StoreNewRequestActivity form = (StoreNewRequestActivity) AppHost.next(list);
		// On a new request the request type spinner is shown.
		assertEquals(View.VISIBLE, form.findViewById(R.id.spinner_requested_type).getVisibility());
		Ui.choices(form.findViewById(R.id.spinner_group), 2);
		Spinner items = form.findViewById(R.id.spinner_item);
		// The first group offers two items, with A4 Paper Ream selected by default.
		Ui.choices(items, 2);
		assertEquals("A4 Paper Ream", items.getSelectedItem());
		// Choosing the second group reloads the item spinner, which then offers a single item.
		Ui.choose(form.findViewById(R.id.spinner_group), 1);
		Ui.choices(items, 1);
		Ui.choose(form.findViewById(R.id.spinner_requested_type), 1);
		form.findViewById(R.id.button_store_req_new).performClick();
		// Submitting with the quantity still empty is refused before anything is sent.
		assertEquals("Please enter a valid quantity", AppHost.toast());
		AppHost.type(form, R.id.tv_quantity, "5");
		AppHost.type(form, R.id.tv_specific_remarks, "Exam hall printing");
		form.findViewById(R.id.button_store_req_new).performClick();
		AppHost.waitUntil(form::isFinishing);
		assertEquals("Store request submitted", AppHost.toast());

		list = openList(home);
		// Under the default filter the list now holds two rows, with the new request second.
		rows = Ui.rows(list.findViewById(R.id.store_req_recycler), 2);
		assertEquals("Toner Cartridge", text(rows.get(1), R.id.tv_item_requested));
		assertEquals("Requested", text(rows.get(1), R.id.tv_status));
		// Tapping a row opens StoreNewRequestActivity on that request: the quantity comes
		// prefilled and the delete button is shown.
		rows.get(1).performClick();
		StoreNewRequestActivity detail = (StoreNewRequestActivity) AppHost.next(list);
		assertEquals("5", text(detail.getWindow().getDecorView(), R.id.tv_quantity));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.button_store_req_delete).getVisibility());
		AppHost.type(detail, R.id.tv_quantity, "8");
		detail.findViewById(R.id.button_store_req_new).performClick();
		AppHost.waitUntil(detail::isFinishing);
		assertEquals("Store request updated", AppHost.toast());
		// After the update the spinners still show the request's group and item, so the edit form
		// loaded them from the stored request.
		assertEquals("Printer Supplies", ((Spinner) detail.findViewById(R.id.spinner_group)).getSelectedItem());
		assertEquals("Toner Cartridge", ((Spinner) detail.findViewById(R.id.spinner_item)).getSelectedItem());
		// The new request sits at index 2 of the server's storeRequests array. Its reqType is the
		// string "2" for the type chosen at spinner position 1.
		JsonObject stored = host.server.data().list("storeRequests").get(2).getAsJsonObject();
		assertEquals(8, stored.get("qty").getAsInt());
		assertEquals("2", stored.get("reqType").getAsString());

		list = openList(home);
		rows = Ui.rows(list.findViewById(R.id.store_req_recycler), 2);
		rows.get(1).performClick();
		StoreNewRequestActivity again = (StoreNewRequestActivity) AppHost.next(list);
		again.findViewById(R.id.button_store_req_delete).performClick();
		AppHost.waitUntil(again::isFinishing);
		assertEquals("Store request deleted", AppHost.toast());
		// After the delete, a lookup by the request's reqNo finds nothing.
		assertNull(host.server.data().find("storeRequests", "reqNo", stored.get("reqNo").getAsString()));
	}
}
