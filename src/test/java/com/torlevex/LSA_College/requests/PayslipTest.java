/*
 * Drives the staff payslip screen against a fresh AppHost, which is built before each test and
 * stopped after it. The test signs in, opens the payslip list and checks the months it shows. It
 * then taps the first month three times. The first tap is refused because storage permission is
 * missing, the second downloads the PDF through Ui.download, and the third shows a dialog whose
 * negative button starts FileViewActivity on the saved file's path.
 */
package com.torlevex.LSA_College.requests;

import static com.torlevex.LSA_College.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.LinearLayout;

import com.torlevex.LSA_College.AppHost;
import com.torlevex.LSA_College.R;
import com.torlevex.LSA_College.activities.FileViewActivity;
import com.torlevex.LSA_College.activities.staff.LSAStaffActionBarBaseClass;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class PayslipTest {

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
	public void staffDownloadsAndOpensAMonthsPayslip() throws Exception {
		Activity home = host.signIn("staff1", "Staff@123");
		((LSAStaffActionBarBaseClass) home).onPaySlipOptionSelection(null);
		Activity payslips = AppHost.next(home);
		LinearLayout months = payslips.findViewById(R.id.payslipLayout);
		// Month rows are added once the server answers, so the test waits for exactly two children
		// before reading them, with the newest month first.
		AppHost.waitUntil(() -> months.getChildCount() == 2);
		assertEquals("June 2025", text(months.getChildAt(0), R.id.month_tv));
		assertEquals("May 2025", text(months.getChildAt(1), R.id.month_tv));

		months.getChildAt(0).performClick();
		// This tap comes before Ui.grantStorage, so the screen must answer with this toast instead
		// of starting a download.
		assertEquals("Unable to download! Access to storage has not been granted.", AppHost.toast());
		Ui.grantStorage();
		months.getChildAt(0).performClick();
		File pdf = Ui.download();
		assertEquals("202506-payslip.pdf", pdf.getName());
		// ISO-8859-1 maps each byte to one char, so the binary PDF survives the conversion and its
		// plain-text markers can be searched.
		String content = new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.ISO_8859_1);
		assertTrue(content.startsWith("%PDF-"));
		assertTrue(content.contains("(Payslip for June 2025)"));
		assertTrue(content.contains("(Net pay: 64250)"));

		months.getChildAt(0).performClick();
		AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
		choice.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// The viewer is asked to show the saved file (its PDF renderer itself is not run here).
		Intent[] started = new Intent[1];
		// The start is polled because it may come after the click returns, and
		// getNextStartedActivity removes the intent it returns, so the array keeps the one the
		// lambda found.
		AppHost.waitUntil(() -> (started[0] = shadowOf(payslips).getNextStartedActivity()) != null);
		Intent viewer = started[0];
		assertEquals(FileViewActivity.class.getName(), viewer.getComponent().getClassName());
		assertEquals(pdf.getPath(), viewer.getStringExtra("kExtraPath"));
	}
}
