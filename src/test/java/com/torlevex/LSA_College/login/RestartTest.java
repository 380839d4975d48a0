/*
 * Checks that a start with saved credentials signs the user in again without the login screen,
 * both from a launch and from a tapped push notification. Each test first signs in through the
 * host, which leaves credentials saved. It then sets LoginUtils.URL to null to act as a new
 * process, and follows the screens that the landing screen opens. The notification tests read
 * OneSignal's opened-handler through reflection and call it directly. They then start the intent
 * it produced. A fresh host is built before each test and stopped after it.
 */
package com.torlevex.LSA_College.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.view.ViewGroup;
import android.widget.ViewFlipper;

import androidx.viewpager.widget.ViewPager;

import com.onesignal.OSNotificationAction;
import com.onesignal.OSNotificationOpenedResult;
import com.onesignal.OneSignal;
import com.torlevex.LSA_College.AppHost;
import com.torlevex.LSA_College.R;
import com.torlevex.LSA_College.activation_verification.LandingActivity;
import com.torlevex.LSA_College.activities.staff.StaffHomePageNew;
import com.torlevex.LSA_College.activities.student.StudentHomePageActivityNew;
import com.torlevex.LSA_College.system.common.AppNotficationOpenedHandler;
import com.torlevex.LSA_College.system.common.CommonDatabase;
import com.torlevex.LSA_College.system.common.Constants;
import com.torlevex.LSA_College.system.common.LoginUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/** A start with saved credentials: from the launcher (online and offline), and from a tapped push notification. */
@RunWith(RobolectricTestRunner.class)
public class RestartTest {

	/**
	 * Built in startServer and stopped in stopServer; the tests read its server's port and data
	 * through it.
	 */
	private AppHost host;

	@Before
	public void startServer() throws Exception {
		host = new AppHost();
	}

	@After
	public void stopServer() {
		// Pairs with startServer, so each test stops the host it started.
		host.stop();
	}

	@Test
	public void savedStaffUserIsSignedInAgainOnTheNextStart() throws Exception {
		// Signing in first leaves the saved credentials that the launch below depends on.
		host.signIn("staff1", "Staff@123");
		LoginUtils.URL = null; // a new process starts without the address in memory
		// the password as an earlier version saved it, in the plain preferences
		Context app = RuntimeEnvironment.getApplication();
		// Drops the password from the preferences that saveSecretValue returns and writes it into
		// the plain preferences, so the launch finds only the plain copy.
		LoginUtils.saveSecretValue(app).edit().remove("password").commit();
		app.getSharedPreferences(Constants.SHARED_PREFERENCES, 0).edit().putString("password", "Staff@123").commit();

		// With credentials saved, the launch has to open the landing screen, which decides where
		// to go next.
		Activity landing = AppHost.launch();
		assertTrue(landing instanceof LandingActivity);
		Activity home = AppHost.next(landing);
		assertTrue(home instanceof StaffHomePageNew);
		// After the automatic sign-in the plain preferences no longer hold a password.
		assertNull(app.getSharedPreferences(Constants.SHARED_PREFERENCES, 0).getString("password", null));
		// URL was null before the launch, so the restart must have rebuilt it from the test
		// server's port and the servlet path.
		assertEquals("http://127.0.0.1:" + host.server.port() + "/college/MobileServlet?", LoginUtils.URL);
		// A launch opens the staff pager on page 1; a notification opens it on page 2, as the
		// later test checks.
		assertEquals(1, ((ViewPager) home.findViewById(R.id.viewPager)).getCurrentItem());
	}

	@Test
	public void savedStudentIsSignedInOfflineFromTheSavedAnswerWhoseKeyHoldsNoPassword() throws Exception {
		host.signIn("student1", "Student@123");
		LoginUtils.URL = null;
		ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network, so the restart has to sign in offline from what was saved during the
		// online sign-in.
		shadowOf(network).setActiveNetworkInfo(null);

		assertTrue(AppHost.next(AppHost.launch()) instanceof StudentHomePageActivityNew);
		// Every url saved in CommonTable is read back. None may hold the password in its
		// URL-encoded form, where "@" becomes "%40".
		CommonDatabase database = new CommonDatabase(RuntimeEnvironment.getApplication());
		Cursor rows = database.getReadableDatabase().query("CommonTable", new String[] { "url" }, null, null, null, null, null);
		while (rows.moveToNext()) assertFalse(rows.getString(0).contains("Student%40123"));
		rows.close();
		database.close();
	}

	@Test
	public void tappedNotificationStartsTheLandingScreenWhichOpensTheStudentsNotices() throws Exception {
		Activity home = openFromNotification("student1", "Student@123");
		assertTrue(home instanceof StudentHomePageActivityNew);
		// The notification path shows child 2 of the main flipper, the notices page, not the
		// default page.
		assertEquals(2, ((ViewFlipper) home.findViewById(R.id.vf_mainFlipper)).getDisplayedChild());
		ViewGroup rows = home.findViewById(R.id.data_ll);
		// Only waits for at least one notice row, because the count comes from the server.
		AppHost.waitUntil(() -> rows.getChildCount() > 0);
	}

	@Test
	public void tappedNotificationOpensTheStaffNotices() throws Exception {
		Activity home = openFromNotification("staff1", "Staff@123");
		assertTrue(home instanceof StaffHomePageNew);
		assertEquals(2, ((ViewPager) home.findViewById(R.id.viewPager)).getCurrentItem());
		ViewGroup rows = home.findViewById(R.id.noti_list_ll);
		// The staff notice list has to show exactly three rows from the server data.
		AppHost.waitUntil(() -> rows.getChildCount() == 3);
	}

	/** Signs in, then taps a push notification in a new process; returns the home page that opens. */
	private Activity openFromNotification(String user, String password) throws Exception {
		// LSACollege.onCreate set OneSignal up without a crash and gave it the app's opened-handler.
		OneSignal.OSNotificationOpenedHandler handler = oneSignalOpenedHandler();
		// The app's start-up must already have installed this handler; otherwise the field read
		// would give null or another type.
		assertTrue(handler instanceof AppNotficationOpenedHandler);

		host.signIn(user, password);
		// Cleared after the sign-in so the handler's path must rebuild the address, as a fresh
		// process would.
		LoginUtils.URL = null;
		// A null notification with an Opened action mimics a plain tap on the notification body.
		handler.notificationOpened(new OSNotificationOpenedResult(null,
				new OSNotificationAction(OSNotificationAction.ActionType.Opened, null)));
		// The handler starts an activity on the application context; it must be the landing
		// screen, not a home page directly.
		Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(LandingActivity.class.getName(), opened.getComponent().getClassName());
		// Starts that intent, then follows the landing screen to the home page it opens.
		return AppHost.next(AppHost.start(opened));
	}

	private static OneSignal.OSNotificationOpenedHandler oneSignalOpenedHandler() throws Exception {
		// OneSignal keeps the handler in a private static field. A rename in the library makes
		// getDeclaredField throw NoSuchFieldException.
		Field field = OneSignal.class.getDeclaredField("notificationOpenedHandler");
		field.setAccessible(true);
		// The field is static, so get receives null in place of an instance.
		return (OneSignal.OSNotificationOpenedHandler) field.get(null);
	}
}
