/*
 * Checks the staff help screen. Rate and recommend each start an intent, and its action is
 * asserted through the Robolectric activity shadow. Feedback is refused while the description is
 * empty, then accepted and stored on the local server. The mobile connect URL system property
 * points at the local server's port in @Before and is cleared in @After, so the feedback request
 * reaches that server and later tests do not see the property.
 */
package com.torlevex.LSA_College.staffhome;

import static com.torlevex.LSA_College.staffhome.ScheduleChangeTest.toastIs;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.gson.JsonObject;
import com.torlevex.LSA_College.AppHost;
import com.torlevex.LSA_College.R;
import com.torlevex.LSA_College.activities.staff.FeedbackActivity;
import com.torlevex.LSA_College.activities.staff.StaffHelpActivity;
import com.torlevex.LSA_College.activities.staff.StaffHomePageNew;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelpTest {

	private AppHost host;

	@Before
	public void startServer() throws Exception {
		host = new AppHost();
		// Set before sign-in so that the app's feedback request goes to this test's server port.
		System.setProperty("lsa.mobileConnectUrl", "http://127.0.0.1:" + host.server.port() + "/mobile_connect/LicensingServlet?");
	}

	@After
	public void stopServer() {
		System.clearProperty("lsa.mobileConnectUrl");
		host.stop();
	}

	/** Rate and share open their intents; feedback (refused while empty) reaches the vendor's stand-in. */
	@Test
	public void rateShareAndFeedback() throws Exception {
		StaffHomePageNew home = (StaffHomePageNew) host.signIn("staff1", "Staff@123");
		home.onHelpOptionSelection(null);
		StaffHelpActivity help = (StaffHelpActivity) AppHost.next(home);
		help.rating(null);
		// getNextStartedActivity removes the recorded intent it returns, so each assertion sees
		// only the intent started by the call just before it.
		assertEquals(Intent.ACTION_VIEW, shadowOf(help).getNextStartedActivity().getAction());
		help.recommend(null);
		assertEquals(Intent.ACTION_SEND, shadowOf(help).getNextStartedActivity().getAction());

		help.feedback(null);
		FeedbackActivity feedback = (FeedbackActivity) AppHost.next(help);
		AppHost.type(feedback, R.id.title, "Timetable");
		feedback.submit(null);
		// Only the title has been typed, so the form refuses to submit.
		toastIs("Enter all Fields");
		AppHost.type(feedback, R.id.Description, "Please show the room on the weekly timetable.");
		feedback.submit(null);
		toastIs("Thank you for your feedback");
		// The first entry in the server's feedback list is the one just sent, and its title must
		// match the typed title.
		JsonObject sent = host.server.data().list("feedback").get(0).getAsJsonObject();
		assertEquals("Timetable", sent.get("title").getAsString());
	}
}
