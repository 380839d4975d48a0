/*
 * Drives the login screen under Robolectric against the test host to check the campus choice that
 * follows a user id. The test first shows that before activation the choice stays hidden. After
 * activation it expects two campuses, picks the second, and sees the server refuse that campus
 * once the user's record no longer lists it. With a single campus left, the choice is hidden, no
 * campus id is stored and the login reaches the staff home. A fresh AppHost is created before each
 * test and stopped after it.
 */
package com.torlevex.LSA_College.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.gson.JsonArray;
import com.google.gson.JsonPrimitive;
import com.torlevex.LSA_College.AppHost;
import com.torlevex.LSA_College.R;
import com.torlevex.LSA_College.activation_verification.LoginActivity;
import com.torlevex.LSA_College.activities.staff.StaffHomePageNew;
import com.torlevex.LSA_College.system.common.LoginUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CampusTest {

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
	public void enteredUserIdFillsTheCampusChoiceWhichGoesWithTheLogin() throws Exception {
		// With the address cleared, the app behaves as not yet activated, so it has no server to
		// look campuses up on.
		LoginUtils.URL = null; // as in a new install
		LoginActivity login = (LoginActivity) AppHost.next(AppHost.launch());
		enterUserId(login, "staff1"); // before activation: no server to ask, the choice stays hidden
		// A fixed half-second wait gives any lookup the chance to show the choice; the next
		// assertion proves that none did.
		long asked = System.currentTimeMillis();
		AppHost.waitUntil(() -> System.currentTimeMillis() - asked > 500);
		assertEquals(View.GONE, login.findViewById(R.id.campusLayout).getVisibility());

		login = host.activate(login);
		enterUserId(login, "staff1");
		Spinner campuses = login.findViewById(R.id.campusId);
		// The spinner gets its adapter only once the campus list has arrived, so waiting on it
		// puts the checks below after the answer.
		AppHost.waitUntil(() -> campuses.getAdapter() != null);
		assertEquals(View.VISIBLE, login.findViewById(R.id.campusLayout).getVisibility());
		assertEquals(2, campuses.getAdapter().getCount());
		assertEquals("Main Campus", campuses.getAdapter().getItem(0));
		assertEquals("City Campus", campuses.getAdapter().getItem(1));
		// Position 1 is "City Campus", whose id the app stores as "2".
		campuses.setSelection(1);
		// The lambda needs an effectively final variable, and login is reassigned later, so a copy
		// is taken.
		LoginActivity chosen = login;
		AppHost.waitUntil(() -> "2".equals(LoginUtils.getCampusId(chosen)));

		// The institute has meanwhile taken staff1 off the City Campus: the server refuses the campus sent.
		JsonArray campusIds = host.server.data().user("staff1").getAsJsonArray("campusIds");
		// This edits the live record in the server data, so the server now refuses campus 2 while
		// the app still sends it.
		campusIds.remove(new JsonPrimitive("2"));
		AppHost.type(login, R.id.password, "Staff@123");
		login.findViewById(R.id.btn_login).performClick();
		// After the refusal a new LoginActivity is expected, so every later lookup uses this
		// screen.
		login = (LoginActivity) AppHost.next(login);
		assertEquals("You are not registered in the selected campus", AppHost.toast());

		// With one campus left the choice is hidden and no campus goes with the login.
		enterUserId(login, "staff1");
		LoginActivity single = login;
		// An empty campus id means no campus goes with the next login.
		AppHost.waitUntil(() -> "".equals(LoginUtils.getCampusId(single)));
		assertEquals(View.GONE, login.findViewById(R.id.campusLayout).getVisibility());
		AppHost.type(login, R.id.password, "Staff@123");
		login.findViewById(R.id.btn_login).performClick();
		Activity home = AppHost.next(login);
		assertTrue(home instanceof StaffHomePageNew);
	}

	/**
	 * The keyboard's Next action is fired after the text is set, because these tests use it to
	 * start the campus lookup.
	 */
	private static void enterUserId(LoginActivity login, String userId) {
		EditText field = login.findViewById(R.id.userName);
		field.setText(userId);
		field.onEditorAction(EditorInfo.IME_ACTION_NEXT);
	}
}
