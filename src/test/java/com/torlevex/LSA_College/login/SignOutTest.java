/*
 * Checks what signing out and reactivating each clear. Sign-out is run after a campus login and
 * ends the server session and the local login. Activation stays, so the next user can sign in at
 * once by typing the id without Next. Reactivation, confirmed in a dialog, clears both the login
 * and the activation and starts LandingActivity, which is expected to lead to the login screen.
 * Each test gets a fresh AppHost, stopped afterwards.
 */
package com.torlevex.LSA_College.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Spinner;

import com.torlevex.LSA_College.AppHost;
import com.torlevex.LSA_College.R;
import com.torlevex.LSA_College.activation_verification.LandingActivity;
import com.torlevex.LSA_College.activation_verification.LoginActivity;
import com.torlevex.LSA_College.activities.staff.StaffHomePageNew;
import com.torlevex.LSA_College.activities.student.StudentHomePageActivityNew;
import com.torlevex.LSA_College.server.common.ServerConnection;
import com.torlevex.LSA_College.system.common.LoginUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SignOutTest {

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
	public void signOutEndsTheSessionAndForgetsTheUserAndCampusButNotTheServer() throws Exception {
		// staff1 signs in on the City Campus, which the user id's Next offers.
		LoginActivity login = host.activate((LoginActivity) AppHost.next(AppHost.launch()));
		// As in the campus test, the user id's Next action loads the campuses, and position 1
		// stores campus id "2".
		AppHost.type(login, R.id.userName, "staff1");
		((EditText) login.findViewById(R.id.userName)).onEditorAction(EditorInfo.IME_ACTION_NEXT);
		Spinner campuses = login.findViewById(R.id.campusId);
		AppHost.waitUntil(() -> campuses.getAdapter() != null);
		campuses.setSelection(1);
		AppHost.waitUntil(() -> "2".equals(LoginUtils.getCampusId(login)));
		AppHost.type(login, R.id.password, "Staff@123");
		login.findViewById(R.id.btn_login).performClick();
		StaffHomePageNew home = (StaffHomePageNew) AppHost.next(login);
		// The session value is taken from the first cookie: the part before ";" is name=value, and
		// the value follows "=", so "sid=abc; Path=/" gives "abc".
		String session = ServerConnection.cookies.get(0).split(";")[0].split("=")[1];
		// The server ties this session to staff1's server id.
		assertEquals("STF1001", host.server.sessionUser(session));

		home.onSignOutOptionSelection(null);
		LoginActivity next = (LoginActivity) AppHost.next(home);
		assertNull(host.server.sessionUser(session)); // LOGOUT goes with the permission the start asked for
		assertFalse(LoginUtils.isUserLoggedIn(next));
		// The activation survives sign-out, so the server address is kept.
		assertTrue(LoginUtils.isAccountActivated(next));

		// The next user types the id without the keyboard's Next.
		AppHost.type(next, R.id.userName, "student1");
		AppHost.type(next, R.id.password, "Student@123");
		next.findViewById(R.id.btn_login).performClick();
		assertTrue(AppHost.next(next) instanceof StudentHomePageActivityNew);
	}

	@Test
	public void reactivateForgetsTheServerAndTheUserAndStartsAgainFromTheStart() throws Exception {
		StudentHomePageActivityNew home = (StudentHomePageActivityNew) host.signIn("student1", "Student@123");
		// Reactivation asks for confirmation first; the dialog's positive button is pressed next.
		home.onReactivateApp(null);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The login is cleared after the dialog closes, so the test waits for it before checking.
		AppHost.waitUntil(() -> !LoginUtils.isUserLoggedIn(home));
		assertFalse(LoginUtils.isAccountActivated(home));

		// Every activity started from home is drained and its class recorded. The LandingActivity
		// intent is kept, the last one if there are several.
		List<String> started = new ArrayList<>();
		Intent landing = null;
		for (Intent intent; (intent = shadowOf(home).getNextStartedActivity()) != null; ) {
			started.add(intent.getComponent().getClassName());
			if (intent.getComponent().getClassName().equals(LandingActivity.class.getName())) landing = intent;
		}
		// On failure the message lists every class that was started instead.
		assertTrue(started.toString(), landing != null);
		Activity start = AppHost.next(AppHost.start(landing));
		assertTrue(start instanceof LoginActivity);
	}
}
