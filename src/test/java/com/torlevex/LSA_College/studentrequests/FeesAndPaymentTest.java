package com.torlevex.LSA_College.studentrequests;

import static org.junit.Assert.assertEquals;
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
import com.torlevex.LSA_College.AndroidKeyStore;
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
		AndroidKeyStore.install();
		host = new AppHost();
	}

	@After
	public void stopServer() {
		host.stop();
	}

	/** Bills, payments, receipt and break-up per fee head; paying online hands the dues to the gateway, which leaves them unpaid. */
	@Test
	public void showsDuesAndHandsTheRestToTheGateway() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		ActionBarBaseClass home = (ActionBarBaseClass) host.signIn("student1", "Student@123");
		home.payment_n_dues_click(null);
		StudentPaymentAndDuesActivity fees = (StudentPaymentAndDuesActivity) AppHost.next(home);
		ViewPager pager = fees.findViewById(R.id.viewPager);
		AppHost.waitUntil(() -> pager.getAdapter() != null && pager.getChildCount() == 2);
		assertEquals("College Fee", pager.getAdapter().getPageTitle(0));
		View college = pager.getChildAt(0);
		ViewGroup bills = college.findViewById(R.id.pay_ll);
		assertEquals(2, bills.getChildCount());
		assertEquals("30000.0", AppHost.text(bills.getChildAt(0), R.id.amt_gen));
		assertEquals("2", AppHost.text(bills.getChildAt(1), R.id.num));
		bills.getChildAt(0).findViewById(R.id.hide).performClick();
		ViewGroup payments = bills.getChildAt(0).findViewById(R.id.installment_ll);
		assertEquals(View.VISIBLE, payments.getVisibility());
		assertEquals(2, payments.getChildCount());
		assertEquals("Cheque", AppHost.text(payments.getChildAt(1), R.id.pay_mode));
		assertEquals(View.GONE, bills.getChildAt(1).findViewById(R.id.hide).getVisibility());

		payments.getChildAt(0).findViewById(R.id.dwnld_fee).performClick();
		Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		String receipt = (String) ServerConnection.connectToUrl("", download.getStringExtra(DownloadService.EXTRA_URL));
		assertTrue(receipt, receipt.startsWith("Receipt R-1001") && receipt.contains("Paid 20000.0 by Online"));

		college.findViewById(R.id.break_up).performClick();
		ViewGroup items = college.findViewById(R.id.yearly_fee);
		AppHost.waitUntil(() -> items.getChildCount() == 3);
		assertEquals("Laboratory fee", AppHost.text(items.getChildAt(1), R.id.item_val));
		assertEquals(1, ((ViewGroup) pager.getChildAt(1).findViewById(R.id.pay_ll)).getChildCount());

		college.findViewById(R.id.pay_online).performClick();
		AlertDialog pay = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("500.0", ((android.widget.TextView) pay.findViewById(R.id.fine_amt)).getText().toString());
		assertEquals("20500.0", ((android.widget.TextView) pay.findViewById(R.id.total)).getText().toString());
		pay.findViewById(R.id.pay_online).performClick();
		PaymentActivity payment = (PaymentActivity) AppHost.next(fees);
		WebView web = payment.findViewById(R.id.webView);
		AppHost.waitUntil(() -> shadowOf(web).getLastLoadedUrl() != null);
		String gateway = shadowOf(web).getLastLoadedUrl();
		assertTrue(gateway, gateway.startsWith("http://127.0.0.1:" + host.server.port() + "/paymentGateway/onlinePayment.jsp?PAYMENT_REQUEST_MODEL="));
		String page = get(gateway);
		assertTrue(page, page.contains("Amount 20500.0") && page.contains("Status UNPAID"));
		JsonObject order = host.server.data().list("paymentOrders").get(0).getAsJsonObject();
		assertEquals("0", order.get("REGISTRATION_FOR").getAsString());
		assertEquals(2, host.server.data().list("feePayments").size());
	}

	/** The test's own look at the gateway page. */
	static String get(String url) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection(java.net.Proxy.NO_PROXY);
		try (InputStream in = connection.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
