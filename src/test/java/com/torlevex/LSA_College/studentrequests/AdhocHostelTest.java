/*
 * Exercises the student's ad hoc hostel screens under Robolectric, with a new AppHost built before
 * each test and stopped after it. The test signs in, opens the request list, pays and then cancels
 * the pending request through its popup options, and places a new request whose total follows the
 * chosen room and stay length. It then reopens the list to see the new request. Assertions read
 * both the rendered views and the records the host's server stored. The steps share the same
 * screens in order, so each waitUntil holds the next step back until the asynchronous load it
 * reads has arrived.
 */
package com.torlevex.LSA_College.studentrequests;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.torlevex.LSA_College.AppHost;
import com.torlevex.LSA_College.R;
import com.torlevex.LSA_College.activities.student.ActionBarBaseClass;
import com.torlevex.LSA_College.activities.student.PaymentActivity;
import com.torlevex.LSA_College.activities.student.StudentAdhocHostelFacilityActivity;
import com.torlevex.LSA_College.activities.student.StudentAdhocHostelRequestActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdhocHostelTest {

	private AppHost host;

	@Before
	public void startServer() throws Exception {
		host = new AppHost();
	}

	@After
	public void stopServer() {
		// Runs after every test, even a failing one, so the host started in @Before does not
		// outlive its test.
		host.stop();
	}

	/** My requests: pay one (amount with its fine), then cancel it; a new request from head, sub-head and rule (too long a stay first). */
	@Test
	public void paysCancelsAndPlacesRequests() throws Exception {
		ActionBarBaseClass home = (ActionBarBaseClass) host.signIn("student1", "Student@123");
		home.adhoc_hostel_click(null);
		// The list screen opens as a separate activity, which AppHost.next takes from the home
		// screen.
		StudentAdhocHostelFacilityActivity list = (StudentAdhocHostelFacilityActivity) AppHost.next(home);
		RecyclerView requests = list.findViewById(R.id.hostelReqList);
		// Both counts are checked: the adapter can report two items before the RecyclerView has
		// laid out its rows, and getChildAt below needs the laid-out rows.
		AppHost.waitUntil(() -> requests.getAdapter().getItemCount() == 2 && requests.getChildCount() == 2);
		View pending = requests.getChildAt(0);
		assertEquals("Guest stay - Single room (AH-1002)", AppHost.text(pending, R.id.reqListHeadName));
		assertEquals("Payment pending", AppHost.text(pending, R.id.reqListStatus));
		// The second request has its options button hidden, while the pending one exposes Pay and
		// Cancel.
		assertEquals(View.GONE, requests.getChildAt(1).findViewById(R.id.reqListmoreOptions).getVisibility());

		// Option 0 is Pay, which leads to PaymentActivity.
		choose(pending, 0);
		PaymentActivity payment = (PaymentActivity) AppHost.next(list);
		WebView web = payment.findViewById(R.id.webView);
		// The payment order is read only after the web view has loaded a URL, so the order has
		// been requested before the test looks for it.
		AppHost.waitUntil(() -> shadowOf(web).getLastLoadedUrl() != null);
		// The fresh host has no earlier orders, so the order made by this payment is at index 0.
		JsonObject order = host.server.data().list("paymentOrders").get(0).getAsJsonObject();
		assertEquals("1550.0", order.get("TXN_AMOUNT").getAsString());
		assertEquals("1002", order.get("SERIAL_ID").getAsString());
		assertEquals("13", order.get("REGISTRATION_FOR").getAsString());

		// Option 1 is Cancel. The same tile is reused because the list screen is still the one
		// behind the payment screen.
		choose(pending, 1);
		AppHost.toast("Request AH-1002 cancelled");
		// The status changes only after the cancel call returns, so the test polls for it instead
		// of asserting at once.
		AppHost.waitUntil(() -> "Cancelled".equals(AppHost.text(requests.getChildAt(0), R.id.reqListStatus)));

		list.placeNewRequest(null);
		StudentAdhocHostelRequestActivity request = (StudentAdhocHostelRequestActivity) AppHost.next(list);
		Pick.item((Spinner) request.findViewById(R.id.headName), "Guest stay");
		Pick.item((Spinner) request.findViewById(R.id.subHeadName), "Double room");
		// Picking the head and then the sub-head loads that sub-head's rate. The test waits for
		// the rate of 800 before it reads the unit.
		AppHost.waitUntil(() -> "800".equals(AppHost.text(request.getWindow().getDecorView(), R.id.hostelAmount)));
		assertEquals("PER DAY", AppHost.text(request.getWindow().getDecorView(), R.id.hostelAmountType));
		// Twelve days is over this sub-head's limit, so the entry is rejected with a toast.
		AppHost.type(request, R.id.stuHostelDuration, "12");
		AppHost.toast("Duration of use cannot be greater than max limit");
		AppHost.type(request, R.id.stuHostelDuration, "3");
		// The total is 800 per day × 3 days = 2400.0.
		assertEquals("2400.0", AppHost.text(request.getWindow().getDecorView(), R.id.stuTotalAmount));
		Pick.item((Spinner) request.findViewById(R.id.subHeadName), "Single room");
		// Three days of Single room give 1500.0, which is 500 per day. Switching back must give
		// 2400.0 again, which shows the total follows the sub-head picked last.
		AppHost.waitUntil(() -> "1500.0".equals(AppHost.text(request.getWindow().getDecorView(), R.id.stuTotalAmount)));
		Pick.item((Spinner) request.findViewById(R.id.subHeadName), "Double room");
		AppHost.waitUntil(() -> "2400.0".equals(AppHost.text(request.getWindow().getDecorView(), R.id.stuTotalAmount)));
		AppHost.type(request, R.id.hostelRemarks, "Sister's visit");
		request.placeRequest(null);
		AppHost.toast("Request AH-1003 placed");

		// A new list activity is opened from home, so it loads the request just placed from the
		// server.
		home.adhoc_hostel_click(null);
		StudentAdhocHostelFacilityActivity again = (StudentAdhocHostelFacilityActivity) AppHost.next(home);
		RecyclerView all = again.findViewById(R.id.hostelReqList);
		AppHost.waitUntil(() -> all.getChildCount() == 3);
		// The new request is in the first row, above the two older ones.
		assertEquals("Guest stay - Double room (AH-1003)", AppHost.text(all.getChildAt(0), R.id.reqListHeadName));
		assertEquals("2400.0", AppHost.text(all.getChildAt(0), R.id.reqListTotAmount));
	}

	/** Opens the tile's options (Pay, Cancel) and taps one. */
	private static void choose(View tile, int option) {
		// Tapping the tile's options button opens a popup window whose content view is a ListView
		// of the options.
		tile.findViewById(R.id.reqListmoreOptions).performClick();
		ListView options = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// The position and the id are both set to the option index. No view is passed, because the
		// click handler is expected to need only the position.
		options.performItemClick(null, option, option);
	}
}
