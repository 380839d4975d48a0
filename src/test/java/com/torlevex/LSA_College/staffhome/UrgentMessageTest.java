/*
 * Seeds one urgent message from STF1002 to STF1001 into the host's data before a staff sign-in,
 * then checks that the home page badge opens a screen showing it. The row's title is expected to
 * be a person's name, not the sender id.
 */
package com.torlevex.LSA_College.staffhome;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.torlevex.LSA_College.AppHost;
import com.torlevex.LSA_College.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** An urgent message for the staff member: the badge on the home page opens it. */
@RunWith(RobolectricTestRunner.class)
public class UrgentMessageTest {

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
	public void badgeOpensTheUrgentMessage() throws Exception {
		JsonObject message = new JsonObject();
		message.addProperty("fromUserId", "STF1002");
		JsonArray to = new JsonArray();
		to.add("STF1001");
		message.add("userIds", to);
		message.addProperty("msg", "Staff meeting at 3 pm in the board room.");
		message.addProperty("time", "10:15 AM");
		// Added before signIn, so the message is already in the data when the home page first
		// loads.
		host.server.data().list("urgentMessages").add(message);
		Activity home = host.signIn("staff1", "Staff@123");

		View badge = home.findViewById(R.id.outer_circle_ll);
		// The badge is only clicked after it turns visible, since it shows once the message has
		// arrived.
		AppHost.waitUntil(() -> badge.getVisibility() == View.VISIBLE);
		badge.performClick();
		Activity shown = AppHost.next(home);
		View row = shown.findViewById(R.id.urgentMsgLayout);
		assertEquals("Ravi Menon", AppHost.text(row, R.id.title));
		assertEquals("Staff meeting at 3 pm in the board room.", AppHost.text(row, R.id.content));
		// The time string is shown exactly as it was stored.
		assertEquals("10:15 AM", AppHost.text(row, R.id.date));
	}
}
