/*
 * Checks signing in from the login screen: each role reaches its own home page, and the password
 * is not left in the plain preferences. Empty fields and a wrong password keep the user on the
 * login screen, each with its own toast. A host is built before each test and stopped after it.
 */
package com.torlevex.LSA_College.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.torlevex.LSA_College.AppHost;
import com.torlevex.LSA_College.R;
import com.torlevex.LSA_College.activation_verification.LoginActivity;
import com.torlevex.LSA_College.activities.staff.StaffHomePageNew;
import com.torlevex.LSA_College.activities.student.StudentHomePageActivityNew;
import com.torlevex.LSA_College.system.common.Constants;
import com.torlevex.LSA_College.system.common.LoginUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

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
	public void staffSignsInToTheStaffHome() throws Exception {
		// signIn returns the home page that the login screen opened.
		Activity home = host.signIn("staff1", "Staff@123");
		assertTrue(home instanceof StaffHomePageNew);
		// isUserLoggedIn reads from the activity's context, so the sign-in has already been saved
		// by the time the home page is shown.
		assertTrue(LoginUtils.isUserLoggedIn(home));
		// the saved password is kept in the encrypted preferences, not in the plain ones
		assertNull(home.getSharedPreferences(Constants.SHARED_PREFERENCES, 0).getString("password", null));
	}

	@Test
	public void studentSignsInToTheStudentHome() throws Exception {
		Activity home = host.signIn("student1", "Student@123");
		assertTrue(home instanceof StudentHomePageActivityNew);
	}

	@Test
	public void emptyFieldsAndAWrongPasswordKeepTheUserOnTheLoginScreen() throws Exception {
		// No saved credentials, so the launch leads to the login screen.
		LoginActivity login = host.activate((LoginActivity) AppHost.next(AppHost.launch()));
		// Both fields empty gives the combined message; the next two clicks check each field
		// alone.
		login.findViewById(R.id.btn_login).performClick();
		assertEquals("Enter Username and Password", AppHost.toast());
		AppHost.type(login, R.id.userName, "staff1");
		login.findViewById(R.id.btn_login).performClick();
		assertEquals("Enter Password", AppHost.toast());
		AppHost.type(login, R.id.userName, "");
		AppHost.type(login, R.id.password, "Staff@123");
		login.findViewById(R.id.btn_login).performClick();
		assertEquals("Enter Username", AppHost.toast());

		AppHost.type(login, R.id.userName, "staff1");
		AppHost.type(login, R.id.password, "Staff@999");
		// Wrong password: the app still moves on, but only to a login screen again, with the error
		// toast and no saved sign-in.
		login.findViewById(R.id.btn_login).performClick();
		Activity next = AppHost.next(login);
		assertTrue(next instanceof LoginActivity);
		assertEquals("Invalid User Id or Password", AppHost.toast());
		assertFalse(LoginUtils.isUserLoggedIn(next));
	}
}
