package com.torlevex.LSA_College.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.torlevex.LSA_College.AppHost;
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
	public void signOutEndsTheSessionAndForgetsTheUserButNotTheServer() throws Exception {
		// The code sends LOGOUT only with the phone-state permission, which the phone's owner has given.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		StaffHomePageNew home = (StaffHomePageNew) host.signIn("staff1", "Staff@123");
		String session = ServerConnection.cookies.get(0).split(";")[0].split("=")[1];
		assertEquals("STF1001", host.server.sessionUser(session));

		home.onSignOutOptionSelection(null);
		Activity login = AppHost.next(home);
		assertTrue(login instanceof LoginActivity);
		assertNull(host.server.sessionUser(session));
		assertFalse(LoginUtils.isUserLoggedIn(login));
		assertTrue(LoginUtils.isAccountActivated(login));
	}

	@Test
	public void reactivateForgetsTheServerAndTheUserAndStartsAgainFromTheStart() throws Exception {
		StudentHomePageActivityNew home = (StudentHomePageActivityNew) host.signIn("student1", "Student@123");
		home.onReactivateApp(null);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.waitUntil(() -> !LoginUtils.isUserLoggedIn(home));
		assertFalse(LoginUtils.isAccountActivated(home));

		List<String> started = new ArrayList<>();
		Intent landing = null;
		for (Intent intent; (intent = shadowOf(home).getNextStartedActivity()) != null; ) {
			started.add(intent.getComponent().getClassName());
			if (intent.getComponent().getClassName().equals(LandingActivity.class.getName())) landing = intent;
		}
		assertTrue(started.toString(), landing != null);
		Activity start = AppHost.next(AppHost.start(landing));
		assertTrue(start instanceof LoginActivity);
	}
}
