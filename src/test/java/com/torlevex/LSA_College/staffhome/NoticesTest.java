/*
 * Tests staff notices through two views of the same alert data on the local server: the
 * notification panel on the home page, and the NotificationActivity pager with an inbox page and a
 * completed page. The alerts are first removed so that the panel shows its empty message, then put
 * back and the panel reopened. A click and two moves to trash are checked against the per-user
 * status the server stores, which status() reads back. shown() lists the visible words of a row.
 */
package com.torlevex.LSA_College.staffhome;

import static com.torlevex.LSA_College.AppHost.text;
import static com.torlevex.LSA_College.staffhome.ScheduleChangeTest.toastIs;
import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.ActionMode;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.torlevex.LSA_College.AppHost;
import com.torlevex.LSA_College.R;
import com.torlevex.LSA_College.activities.staff.NotificationActivity;
import com.torlevex.LSA_College.activities.staff.StaffHomePageNew;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NoticesTest {

	private AppHost host;

	@Before
	public void startServer() throws Exception {
		host = new AppHost();
	}

	@After
	public void stopServer() {
		host.stop();
	}

	/** The panel lists the staff notices; one is marked read; the inbox sorts them and one goes to trash. */
	@Test
	public void readAndTrashNotices() throws Exception {
		// The removed alerts element is kept so it can be added back; without it the panel has
		// nothing to list and shows its empty text.
		JsonElement alerts = host.server.data().root().remove("alerts"); // no notices yet
		StaffHomePageNew home = (StaffHomePageNew) host.signIn("staff1", "Staff@123");
		home.btn_profile_on_click(null);
		// The empty message carries a trailing space, and the comparison includes it.
		AppHost.waitUntil(() -> "No Notifications ".equals(text(home.getWindow().getDecorView(), R.id.Noti_Data_Not_Found)));
		host.server.data().root().add("alerts", alerts); // the notices are posted; schedule -> bell again
		// Clicking the logo and then the profile button again makes the panel fetch again, now
		// with the alerts present.
		home.btn_logo_on_click(null);
		home.btn_profile_on_click(null);
		ViewGroup panel = home.findViewById(R.id.noti_list_ll);
		AppHost.waitUntil(() -> panel.getChildCount() == 3);
		assertEquals(View.VISIBLE, home.findViewById(R.id.noti_scroll).getVisibility());
		assertEquals(Arrays.asList("Campus closed", "The campus is closed on Founders' Day."), shown(panel.getChildAt(0)));
		panel.getChildAt(0).performClick();
		// Clicking the first notice changes its stored status for this staff user; the wait on
		// alert 5 reaching 2 shows that the request landed.
		AppHost.waitUntil(() -> status(5) == 2);

		home.findViewById(R.id.view_all_btn).performClick();
		NotificationActivity notices = (NotificationActivity) AppHost.next(home);
		// The pager's adapter is set only after the notices load, so its pages are read only after
		// this wait.
		AppHost.waitUntil(() -> ((ViewPager) notices.findViewById(R.id.viewPager)).getAdapter() != null);
		ViewPager pager = notices.findViewById(R.id.viewPager);
		ViewGroup inbox = pager.getChildAt(0).findViewById(R.id.data_ll);
		assertEquals(3, inbox.getChildCount());
		// An inbox tile shows the title, the body and a date; the date is read from the tile
		// itself rather than written into the test.
		assertEquals(Arrays.asList("Campus closed", "The campus is closed on Founders' Day.", text(inbox.getChildAt(0), R.id.date)), shown(inbox.getChildAt(0)));
		ViewGroup completed = pager.getChildAt(1).findViewById(R.id.data_ll);
		assertEquals(2, completed.getChildCount());

		inbox.getChildAt(1).performLongClick();
		// The trash item of the selection's action bar.
		java.lang.reflect.Field callback = NotificationActivity.class.getDeclaredField("actionModeCall");
		java.lang.reflect.Field mode = NotificationActivity.class.getDeclaredField("actionMode");
		// actionModeCall and actionMode are private fields of NotificationActivity, read by
		// reflection so that the trash action can be invoked and the confirm dialog accepted.
		callback.setAccessible(true);
		mode.setAccessible(true);
		((ActionMode.Callback) callback.get(notices)).onActionItemClicked((ActionMode) mode.get(notices), null);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		toastIs("Moved to trash");
		// The trashed notice is alert 1: its stored status becomes 4, and the inbox drops from 3
		// tiles to 2.
		assertEquals(4, status(1));
		assertEquals(2, inbox.getChildCount());
		// the next tile moved up into the trashed one's place; it is a completed notice, so Completed loses it too
		inbox.getChildAt(1).performLongClick();
		((ActionMode.Callback) callback.get(notices)).onActionItemClicked((ActionMode) mode.get(notices), null);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The second trash targets alert 2 and goes through the server, so the test waits for the
		// status to reach 4.
		AppHost.waitUntil(() -> status(2) == 4);
		assertEquals(1, inbox.getChildCount());
		// That notice was also on the completed page, which drops from 2 tiles to 1.
		assertEquals(1, completed.getChildCount());
	}

	/** The words a row shows: of each of its visible text views, the text, or the hint where there is no text. */
	public static List<String> shown(View row) {
		List<String> words = new ArrayList<>();
		for (int i = 0; i < ((ViewGroup) row).getChildCount(); i++) {
			View view = ((ViewGroup) row).getChildAt(i);
			// Views that are not TextViews or are not visible are skipped. An empty TextView
			// contributes its hint, and a view with neither text nor hint adds nothing, so the
			// list length varies from row to row.
			if (!(view instanceof TextView) || view.getVisibility() != View.VISIBLE) continue;
			CharSequence word = ((TextView) view).getText().length() > 0 ? ((TextView) view).getText() : ((TextView) view).getHint();
			if (word != null && word.length() > 0) words.add(word.toString());
		}
		return words;
	}

	private int status(int alertId) {
		// Finds the alert by alertId in the server data and reads this staff user's entry in
		// statusByUser; a missing entry counts as 1, which is how an untouched notice reads.
		JsonObject byUser = host.server.data().find("alerts", "alertId", String.valueOf(alertId)).getAsJsonObject("statusByUser");
		return byUser.has("STF1001") ? byUser.get("STF1001").getAsInt() : 1;
	}
}
