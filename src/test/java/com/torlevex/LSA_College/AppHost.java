package com.torlevex.LSA_College;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.torlevex.LSA_College.activation_verification.LoginActivity;
import com.torlevex.LSA_College.activities.staff.LSAStaffActionBarBaseClass;
import com.torlevex.LSA_College.activities.student.ActionBarBaseClass;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * The host's part in tests: the stand-in server, the start from the launcher, the QR scan result a
 * scanner hands back, and waiting for the app's background tasks.
 */
public final class AppHost {

	public final StandInServer server;

	public AppHost() throws Exception {
		AndroidKeyStore.install(); // the phone's keystore, which Robolectric lacks (the saved password and the payment screen need it)
		server = StandInServer.start(0);
	}

	/** Lets the app's background tasks end against the server (not refused by a stopped one), then stops it. */
	public void stop() {
		waitForTasks();
		server.stop();
	}

	/**
	 * Runs the main looper until no background task of the app runs (10 s at most). A task that hands on to
	 * the next queued one leaves the pool idle for a moment, so the pool must stay idle for five checks.
	 */
	public static void waitForTasks() {
		ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		int[] idleChecks = { 0 };
		waitUntil(() -> (idleChecks[0] = tasks.getActiveCount() == 0 ? idleChecks[0] + 1 : 0) >= 5);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The scanned text that activates this server. */
	public String qrText() {
		return "URL=127.0.0.1:" + server.port() + ";CONTEXT=college;VERSION=V2";
	}

	/** Starts the app from the manifest's launcher intent; the phone's owner allows the permission the start asks for. */
	public static Activity launch() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity landing = start(launch);
		ShadowActivity.PermissionsRequest asked = shadowOf(landing).getLastRequestedPermission();
		if (asked != null) { // the system's permission dialog, where the phone's owner taps Allow
			assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(landing).getNextStartedActivityForResult().intent.getAction());
			shadowOf(landing).getNextStartedActivity();
			shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
			landing.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
		}
		return landing;
	}

	/** Builds and shows the activity an intent names, as the phone would. */
	public static Activity start(Intent intent) throws Exception {
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Waits for the activity (or the app) to start the next screen, then shows it. */
	public static Activity next(Activity from) throws Exception {
		Intent[] started = new Intent[1];
		waitUntil(() -> (started[0] = nextStarted(from)) != null);
		return start(started[0]);
	}

	private static Intent nextStarted(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null) intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return intent;
	}

	/** Activates the server through the login screen's help dialog and the scanner's result. */
	public LoginActivity activate(LoginActivity login) throws Exception {
		login.showHelp(null);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.rightBtn).performClick();
		Intent scan = shadowOf(login).getNextStartedActivityForResult().intent;
		shadowOf(login).getNextStartedActivity();
		assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());
		Intent result = new Intent().putExtra("SCAN_RESULT", qrText()).putExtra("SCAN_RESULT_FORMAT", "QR_CODE");
		shadowOf(login).receiveResult(scan, Activity.RESULT_OK, result);
		return (LoginActivity) next(login);
	}

	/** From the start: activates this server and signs in; returns the home page that opens. */
	public Activity signIn(String user, String password) throws Exception {
		LoginActivity login = activate((LoginActivity) next(launch()));
		type(login, R.id.userName, user);
		type(login, R.id.password, password);
		login.findViewById(R.id.btn_login).performClick();
		return next(login);
	}

	/** Signs the user of the home page out through its menu and the other user in; returns the new home page. */
	public static Activity switchUser(Activity home, String user, String password) throws Exception {
		if (home instanceof LSAStaffActionBarBaseClass) ((LSAStaffActionBarBaseClass) home).onSignOutOptionSelection(null);
		else ((ActionBarBaseClass) home).onSignOutOptionSelection(null);
		Activity login = next(home);
		type(login, R.id.userName, user);
		type(login, R.id.password, password);
		login.findViewById(R.id.btn_login).performClick();
		return next(login);
	}

	public static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Runs the main looper and lets background tasks finish until the condition holds (10 s at most). */
	public static void waitUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) return;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		fail("timed out waiting");
	}

	/** Waits for a toast and returns its text. */
	public static String toast() {
		waitUntil(() -> ShadowToast.getLatestToast() != null);
		String text = ShadowToast.getTextOfLatestToast();
		assertNotNull(text);
		return text;
	}

	/** Waits until the latest toast shows this text (a step's own toast, not an earlier one). */
	public static void toast(String expected) {
		try {
			waitUntil(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
		} catch (AssertionError timedOut) {
			assertEquals(expected, ShadowToast.getTextOfLatestToast());
		}
	}
}
