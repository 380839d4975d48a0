/*
 * Tests the student's Fees and Dues screen under Robolectric against a new AppHost for each test.
 * The first test reads the College Fee bills, expands a bill's payments and fetches a receipt from
 * the URL handed to the download service. It opens and closes the break-up with Back on both
 * pages, then pays online. The gateway page is fetched directly to show the dues left unpaid, and
 * the server's records are checked. The second test toggles to the July–December bills and checks
 * each bill's own payments, the break-up, the fee summary popup, the pay dialog total and the flag
 * passed when a concession is opened from a bill.
 */
package com.torlevex.LSA_College.studentrequests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.torlevex.LSA_College.AppHost;
import com.torlevex.LSA_College.R;
import com.torlevex.LSA_College.activities.student.ActionBarBaseClass;
import com.torlevex.LSA_College.activities.student.PaymentActivity;
import com.torlevex.LSA_College.activities.student.StudentPaymentAndDuesActivity;
import com.torlevex.LSA_College.server.common.ServerConnection;
import com.torlevex.LSA_College.services.DownloadService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class FeesAndPaymentTest {

	private AppHost host;

	@Before
	public void startServer() throws Exception {
		host = new AppHost();
	}

	@After
	public void stopServer() {
		host.stop();
	}

	/** Bills, payments, receipt and break-up per fee head; paying online hands the dues to the gateway, which leaves them unpaid. */
	@Test
	public void showsDuesAndHandsTheRestToTheGateway() throws Exception {
		// The permission is granted before the receipt download below.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		ActionBarBaseClass home = (ActionBarBaseClass) host.signIn("student1", "Student@123");
		home.payment_n_dues_click(null);
		StudentPaymentAndDuesActivity fees = (StudentPaymentAndDuesActivity) AppHost.next(home);
		ViewPager pager = fees.findViewById(R.id.viewPager);
		// The adapter and both laid-out pages must exist before the first page's views are read.
		AppHost.waitUntil(() -> pager.getAdapter() != null && pager.getChildCount() == 2);
		assertEquals("College Fee", pager.getAdapter().getPageTitle(0));
		View college = pager.getChildAt(0);
		ViewGroup bills = college.findViewById(R.id.pay_ll);
		assertEquals(2, bills.getChildCount());
		assertEquals("30000.0", AppHost.text(bills.getChildAt(0), R.id.amt_gen));
		assertEquals("2", AppHost.text(bills.getChildAt(1), R.id.num));
		// Tapping the first bill's expand control reveals its list of payments.
		bills.getChildAt(0).findViewById(R.id.hide).performClick();
		ViewGroup payments = bills.getChildAt(0).findViewById(R.id.installment_ll);
		assertEquals(View.VISIBLE, payments.getVisibility());
		assertEquals(2, payments.getChildCount());
		assertEquals("Cheque", AppHost.text(payments.getChildAt(1), R.id.pay_mode));
		// The second bill has no payments to show, so it has no expand control.
		assertEquals(View.GONE, bills.getChildAt(1).findViewById(R.id.hide).getVisibility());

		payments.getChildAt(0).findViewById(R.id.dwnld_fee).performClick();
		// The tap starts a service rather than downloading in place. The test takes the service's
		// intent and reads the receipt URL from DownloadService.EXTRA_URL.
		Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		// The test fetches the receipt URL itself through ServerConnection instead of running the
		// service.
		String receipt = (String) ServerConnection.connectToUrl("", download.getStringExtra(DownloadService.EXTRA_URL));
		// The receipt text is the failure message, so a mismatch prints what was actually
		// received.
		assertTrue(receipt, receipt.startsWith("Receipt R-1001") && receipt.contains("Paid 20000.0 by Online"));

		college.findViewById(R.id.break_up).performClick();
		ViewGroup items = college.findViewById(R.id.yearly_fee);
		// The break-up loads asynchronously and holds three fee heads.
		AppHost.waitUntil(() -> items.getChildCount() == 3);
		assertEquals("Laboratory fee", AppHost.text(items.getChildAt(1), R.id.item_val));
		// The first Back closes the open break-up and leaves the screen showing.
		fees.onBackPressed();
		assertEquals(View.GONE, college.findViewById(R.id.year_fee_scroll).getVisibility());
		// The Hostel Fee page holds a single bill.
		assertEquals(1, ((ViewGroup) pager.getChildAt(1).findViewById(R.id.pay_ll)).getChildCount());
		// On the Hostel Fee page too the first Back closes the open break-up, and the screen stays.
		pager.setCurrentItem(1);
		// The page is taken after setCurrentItem, so the break-up clicked belongs to the Hostel
		// Fee page.
		View hostel = pager.getChildAt(1);
		hostel.findViewById(R.id.break_up).performClick();
		AppHost.waitUntil(() -> hostel.findViewById(R.id.year_fee_scroll).getVisibility() == View.VISIBLE);
		fees.onBackPressed();
		assertEquals(View.GONE, hostel.findViewById(R.id.year_fee_scroll).getVisibility());
		assertFalse(fees.isFinishing());

		college.findViewById(R.id.pay_online).performClick();
		// Pay online shows an AlertDialog with the fine and the total before any gateway is
		// involved.
		AlertDialog pay = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("500.0", ((android.widget.TextView) pay.findViewById(R.id.fine_amt)).getText().toString());
		// The total of 20500.0 is 20000.0 due plus the 500.0 fine.
		assertEquals("20500.0", ((android.widget.TextView) pay.findViewById(R.id.total)).getText().toString());
		// The dialog's own pay button moves on to PaymentActivity.
		pay.findViewById(R.id.pay_online).performClick();
		PaymentActivity payment = (PaymentActivity) AppHost.next(fees);
		WebView web = payment.findViewById(R.id.webView);
		AppHost.waitUntil(() -> shadowOf(web).getLastLoadedUrl() != null);
		String gateway = shadowOf(web).getLastLoadedUrl();
		// The gateway URL points at the host's local server on its own port and carries the
		// payment request model as a query parameter.
		assertTrue(gateway, gateway.startsWith("http://127.0.0.1:" + host.server.port() + "/paymentGateway/onlinePayment.jsp?PAYMENT_REQUEST_MODEL="));
		String page = get(gateway);
		// The page is read outside the web view. It shows the full amount still UNPAID, because no
		// payment completes.
		assertTrue(page, page.contains("Amount 20500.0") && page.contains("Status UNPAID"));
		JsonObject order = host.server.data().list("paymentOrders").get(0).getAsJsonObject();
		// A fee payment order carries REGISTRATION_FOR "0", where the ad hoc hostel order carries
		// "13".
		assertEquals("0", order.get("REGISTRATION_FOR").getAsString());
		// Handing the dues to the gateway adds no entry to feePayments; the count stays at 4.
		assertEquals(4, host.server.data().list("feePayments").size());
	}

	/** July-Dec: each bill lists its own payments, the break-up the last bill's own heads; the balance adds the opening balance, the fine and the bounced-cheque charge. */
	@Test
	public void julyToDecemberBillsListTheirOwnPayments() throws Exception {
		ActionBarBaseClass home = (ActionBarBaseClass) host.signIn("student1", "Student@123");
		home.payment_n_dues_click(null);
		StudentPaymentAndDuesActivity fees = (StudentPaymentAndDuesActivity) AppHost.next(home);
		ViewPager pager = fees.findViewById(R.id.viewPager);
		AppHost.waitUntil(() -> pager.getAdapter() != null && pager.getChildCount() == 2);
		// The old adapter is kept so the toggle can be detected. Both periods have two pages, so
		// only the adapter's identity shows that the new bills have loaded.
		Object janToMay = pager.getAdapter();
		fees.findViewById(R.id.textView_toggleBill).performClick();
		AppHost.waitUntil(() -> pager.getAdapter() != janToMay && pager.getChildCount() == 2);
		View college = pager.getChildAt(0);
		ViewGroup bills = college.findViewById(R.id.pay_ll);
		assertEquals(2, bills.getChildCount());
		ViewGroup first = bills.getChildAt(0).findViewById(R.id.installment_ll);
		// The first July–December bill lists only its own single payment, none of the other
		// bill's.
		assertEquals(1, first.getChildCount());
		// This amount is shown as "25000" with no decimal part, unlike the other amounts.
		assertEquals("25000", AppHost.text(first.getChildAt(0), R.id.paid_amt));
		View expand = bills.getChildAt(1).findViewById(R.id.hide);
		// Unlike the January–May view, the second bill here has payments, so its expand control is
		// shown.
		assertEquals(View.VISIBLE, expand.getVisibility());
		expand.performClick();
		ViewGroup second = bills.getChildAt(1).findViewById(R.id.installment_ll);
		assertEquals("Cheque", AppHost.text(second.getChildAt(0), R.id.pay_mode));
		college.findViewById(R.id.break_up).performClick();
		ViewGroup items = college.findViewById(R.id.yearly_fee);
		AppHost.waitUntil(() -> items.getChildCount() > 0);
		// The break-up holds the last bill's own heads, which is one item here.
		assertEquals(1, items.getChildCount());

		college.findViewById(R.id.fee_det).performClick();
		// The fee details tap opens a popup window, which is read through the latest popup's
		// content view.
		View summary = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		assertEquals("1500.0", AppHost.text(summary, R.id.opening_bal));
		// The popup shows an opening balance of 1500.0 and a balance of 6500.0.
		assertEquals("6500.0", AppHost.text(summary, R.id.balance));
		college.findViewById(R.id.pay_online).performClick();
		AlertDialog pay = (AlertDialog) ShadowDialog.getLatestDialog();
		// The pay dialog total is 7000.0, which is 500.0 more than the balance in the popup.
		assertEquals("7000.0", ((android.widget.TextView) pay.findViewById(R.id.total)).getText().toString());
		bills.getChildAt(1).findViewById(R.id.applyConcession).performClick();
		// Opening a concession from this bill passes advanceConcessionBillFlag 1. The default of 0
		// is what a missing extra would read as.
		assertEquals(1, shadowOf(fees).getNextStartedActivity().getIntExtra("advanceConcessionBillFlag", 0));
	}

	/** The test's own look at the gateway page. */
	static String get(String url) throws Exception {
		// NO_PROXY sends the request straight to the local server, bypassing any system proxy
		// settings.
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection(java.net.Proxy.NO_PROXY);
		try (InputStream in = connection.getInputStream()) {
			// The whole body is read and decoded as UTF-8. The try block closes the stream even if
			// reading fails.
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
