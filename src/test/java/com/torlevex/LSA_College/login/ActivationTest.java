/*
 * Checks activation through a QR scan, which a button in the login screen's help dialog starts for
 * a result. The first test checks that the scan intent resolves to the embedded scanner's
 * CaptureActivity. It then checks that activation through the host stores the server address,
 * context and version in preferences and sets the request URL. The second test feeds back a
 * malformed scan result. It checks the error toast and help text, and that the account stays not
 * activated.
 */
package com.torlevex.LSA_College.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;

import com.torlevex.LSA_College.AppHost;
import com.torlevex.LSA_College.R;
import com.torlevex.LSA_College.activation_verification.LoginActivity;
import com.torlevex.LSA_College.system.common.LoginUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ActivationTest {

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
	public void scannedQrCodeSavesTheServerAndTheEmbeddedScannerTakesTheScan() throws Exception {
		LoginActivity login = (LoginActivity) AppHost.next(AppHost.launch());
		// A fresh launch starts without an activated account.
		assertFalse(LoginUtils.isAccountActivated(login));

		login.showHelp(null);
		((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.rightBtn).performClick();
		Intent scan = shadowOf(login).peekNextStartedActivityForResult().intent;
		// Resolving the intent through the package manager shows which activity would take the
		// scan.
		ResolveInfo scanner = login.getPackageManager().resolveActivity(scan, 0);
		assertEquals("com.journeyapps.barcodescanner.CaptureActivity", scanner.activityInfo.name);

		// The checks below read the LoginActivity that activate returns, not the first one.
		LoginActivity restarted = host.activate(login);
		SharedPreferences prefs = restarted.getSharedPreferences("UserDetails", 0);
		assertTrue(LoginUtils.isAccountActivated(restarted));
		assertEquals("127.0.0.1:" + host.server.port(), prefs.getString("serverIpPort", null));
		assertEquals("college", prefs.getString("context", null));
		assertEquals("V2", prefs.getString("serverVersion", null));
		// The URL is built from the stored address and context.
		assertEquals("http://127.0.0.1:" + host.server.port() + "/college/MobileServlet?", LoginUtils.URL);
	}

	@Test
	public void malformedQrCodeShowsTheCodesErrorAndSavesNothing() throws Exception {
		LoginActivity login = (LoginActivity) AppHost.next(AppHost.launch());
		login.showHelp(null);
		((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.rightBtn).performClick();
		// getNext rather than peek takes the intent off Robolectric's queue of started activities,
		// so it can be answered below.
		Intent scan = shadowOf(login).getNextStartedActivityForResult().intent;
		// A scan result in a shape the app rejects, reported with the QR_CODE format as a scanner
		// would.
		Intent result = new Intent().putExtra("SCAN_RESULT", "SERVER=127.0.0.1;college").putExtra("SCAN_RESULT_FORMAT", "QR_CODE");
		shadowOf(login).receiveResult(scan, Activity.RESULT_OK, result);

		assertEquals("Some error in QR Code ,Please scan the QR code at portal.", AppHost.toast());
		// The help message changes to ask for the right code.
		assertEquals("Please scan the right QR code", AppHost.text(login.getWindow().getDecorView(), R.id.helpMsg));
		assertFalse(LoginUtils.isAccountActivated(login));
	}
}
