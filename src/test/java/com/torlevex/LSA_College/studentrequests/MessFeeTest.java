/*
 * Drives the student mess-fee screen end to end against the local server that AppHost sets up
 * before each test and stops after it. The test signs in, opens the mess fee screen from the home
 * menu, and reads the consolidated totals and the monthly list. It then taps Pay and checks both
 * the payment page and the order the server recorded.
 */
package com.torlevex.LSA_College.studentrequests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.torlevex.LSA_College.AppHost;
import com.torlevex.LSA_College.R;
import com.torlevex.LSA_College.activities.student.ActionBarBaseClass;
import com.torlevex.LSA_College.activities.student.PaymentActivity;
import com.torlevex.LSA_College.activities.student.StuMessFeeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessFeeTest {

	private AppHost host;

	@Before
	public void startServer() throws Exception {
		host = new AppHost();
	}

	@After
	public void stopServer() {
		host.stop();
	}

	/** Consolidated totals and the months; Pay hands fine plus due to the gateway as mess fee (registration 11). */
	@Test
	public void showsTheMessBillAndPaysTheNetAmount() throws Exception {
		ActionBarBaseClass home = (ActionBarBaseClass) host.signIn("student1", "Student@123");
		home.stu_mess_fee_click(null);
		StuMessFeeActivity mess = (StuMessFeeActivity) AppHost.next(home);
		ViewPager tabs = mess.findViewById(R.id.stuMessViewPager);
		// The test waits until the pager has an adapter and the net payable field exists, because
		// reading any value before both are present would fail.
		AppHost.waitUntil(() -> tabs.getAdapter() != null && mess.findViewById(R.id.netPayable) != null);
		View page = mess.getWindow().getDecorView();
		assertEquals("Girls Hostel A", AppHost.text(page, R.id.hostelName));
		assertEquals("9200.0", AppHost.text(page, R.id.totalMessBill));
		assertEquals("3200.0", AppHost.text(page, R.id.totalDue));
		// Net payable exceeds the total due by 3350 − 3200 = 150, which is the fine that the
		// method comment adds to the due amount.
		assertEquals("3350.0", AppHost.text(page, R.id.netPayable));
		RecyclerView months = mess.findViewById(R.id.monthlyDetails);
		// The monthly rows are read from a separate adapter, so the test waits for their count of
		// three instead of asserting it at once.
		AppHost.waitUntil(() -> months != null && months.getAdapter().getItemCount() == 3);
		assertEquals("Consolidated Details", tabs.getAdapter().getPageTitle(0));

		mess.findViewById(R.id.payBtn).performClick();
		PaymentActivity payment = (PaymentActivity) AppHost.next(mess);
		WebView web = payment.findViewById(R.id.webView);
		AppHost.waitUntil(() -> shadowOf(web).getLastLoadedUrl() != null);
		assertTrue(FeesAndPaymentTest.get(shadowOf(web).getLastLoadedUrl()).contains("Status UNPAID"));
		// The first stored payment order is the one Pay created, and its amount must match the net
		// payable shown above.
		JsonObject order = host.server.data().list("paymentOrders").get(0).getAsJsonObject();
		assertEquals("3350.0", order.get("TXN_AMOUNT").getAsString());
		assertEquals("11", order.get("REGISTRATION_FOR").getAsString());
		assertEquals("31", order.get("BILL_TYPE").getAsString());
	}
}
