/*
 * Drives the load-distribution hub as staff1 in three stages: the load it handed out for its
 * leave, its own planner load, and the load colleagues handed to it. It then accepts or rejects
 * that incoming load. Before each Accept, the test adds a clashing lecture straight into the
 * host's extraLectures list so the app's clash check finds it. It answers the warning dialog with
 * Yes or No. The outcome is checked both on screen (statuses, hidden buttons) and in the host's
 * stored lectures.
 */
package com.torlevex.LSA_College.leaves;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonParser;
import com.torlevex.LSA_College.AppHost;
import com.torlevex.LSA_College.R;
import com.torlevex.LSA_College.activities.staff.LSAStaffActionBarBaseClass;
import com.torlevex.LSA_College.activities.staff.LoadHomeActivity;
import com.torlevex.LSA_College.activities.staff.PlannerLoadStatusActivity;
import com.torlevex.LSA_College.activities.staff.ViewLoadDistributionActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoadDistributionTest {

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
	public void ownAndIncomingLoadAcceptedOrRejected() throws Exception {
		// Cast to the action-bar base class, which declares the menu handler called next.
		LSAStaffActionBarBaseClass home = (LSAStaffActionBarBaseClass) host.signIn("staff1", "Staff@123");
		home.onLoadDistributionOptionClick(null);
		LoadHomeActivity hub = (LoadHomeActivity) AppHost.next(home);

		hub.onLeaveLoadStatusClicked(null);
		ViewLoadDistributionActivity leaveLoad = (ViewLoadDistributionActivity) AppHost.next(hub);
		LinearLayout handed = leaveLoad.findViewById(R.id.viewLoadDistribution_list);
		// The handed-over rows are added after loading; one is already accepted and the other
		// still pending.
		AppHost.waitUntil(() -> handed.getChildCount() == 2);
		assertEquals("Ravi Menon (STF1002)", AppHost.text(handed.getChildAt(0), R.id.viewLoadDistribution_staff));
		assertEquals("Accepted", AppHost.text(handed.getChildAt(0), R.id.viewLoadDistribution_status));
		assertEquals("Meera Iyer (STF1003)", AppHost.text(handed.getChildAt(1), R.id.viewLoadDistribution_staff));
		assertEquals("Pending", AppHost.text(handed.getChildAt(1), R.id.viewLoadDistribution_status));

		hub.onPlannerLoadStatusClicked(null);
		PlannerLoadStatusActivity own = (PlannerLoadStatusActivity) AppHost.next(hub);
		// The list reloads once the end date is picked; for a range ending 14 days ahead the wait
		// below expects exactly one row.
		Steps.pickDialogDate(own.findViewById(R.id.textView_plannerLoadStatus_toDate), LocalDate.now().plusDays(14));
		RecyclerView ownList = own.findViewById(R.id.recyclerView_plannerLoadStatus);
		AppHost.waitUntil(() -> ownList.getAdapter().getItemCount() == 1);
		View mine = Steps.rows(ownList).get(0);
		assertEquals("Meera Iyer", AppHost.text(mine, R.id.textView_staffLoadBalance_StaffName));
		assertEquals("Data Structures", AppHost.text(mine, R.id.textView_staffLoadBalance_subject));

		hub.onIncomingPlannerLoadClicked(null);
		PlannerLoadStatusActivity incoming = (PlannerLoadStatusActivity) AppHost.next(hub);
		Steps.pickDialogDate(incoming.findViewById(R.id.textView_plannerLoadStatus_toDate), LocalDate.now().plusDays(7));
		RecyclerView list = incoming.findViewById(R.id.recyclerView_plannerLoadStatus);
		AppHost.waitUntil(() -> list.getAdapter().getItemCount() == 2);
		List<View> rows = Steps.rows(list);
		// In incoming rows the staff id is followed by a space before the closing parenthesis,
		// unlike the format on the leave-load screen above.
		assertEquals("Ravi Menon (STF1002 )", AppHost.text(rows.get(0), R.id.textView_viewLoadDistribution_staff));
		assertEquals("Discrete Mathematics", AppHost.text(rows.get(1), R.id.textView_viewLoadDistribution_subject));
		// staff1 already holds a lecture in the first one's period: the accept warns, and "Yes" forces it
		host.server.data().list("extraLectures").add(JsonParser.parseString(
				"{ttId: 903, classId: 'C4', date: '" + LocalDate.now().plusDays(1) + "', periodNo: 2, staffId: 'STF1001'}"));
		// The clash check runs on this tap, so the clashing lecture must already be in the host's
		// data; the warning then names its period 2.
		rows.get(0).findViewById(R.id.button_viewLoadDistribution_accept).performClick();
		// Until now the latest dialog is the date picker opened above, so a different latest
		// dialog means the warning is showing.
		AppHost.waitUntil(() -> !(ShadowDialog.getLatestDialog() instanceof DatePickerDialog));
		String warning = shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
		// The full message is passed as the failure text, so a mismatch prints what the app
		// actually said.
		assertTrue(warning, warning.startsWith("You already have a lecture in period 2 on ") && warning.endsWith("\nDo you still want to accept it?"));
		Steps.tapDialog(AlertDialog.BUTTON_POSITIVE);
		// Rows are looked up again on each poll, so the check reads whatever view the list
		// currently shows at position 0.
		AppHost.waitUntil(() -> "Accepted".equals(AppHost.text(Steps.rows(list).get(0), R.id.textView_viewLoadDistribution_status)));
		// a later clash warns again ("Yes" forced only that retry); "No" leaves it for the reject below
		host.server.data().list("extraLectures").add(JsonParser.parseString(
				"{ttId: 904, classId: 'C4', date: '" + LocalDate.now().plusDays(2) + "', periodNo: 2, staffId: 'STF1001'}"));
		// Kept so the wait below can tell when the second accept has put up a new dialog.
		Dialog first = ShadowDialog.getLatestDialog();
		Steps.rows(list).get(1).findViewById(R.id.button_viewLoadDistribution_accept).performClick();
		AppHost.waitUntil(() -> ShadowDialog.getLatestDialog() != first);
		// "No" declines the forced accept, leaving row 1 undecided so it can still be rejected.
		Steps.tapDialog(AlertDialog.BUTTON_NEGATIVE);
		Steps.rows(list).get(1).findViewById(R.id.button_viewLoadDistribution_reject).performClick();
		AppHost.waitUntil(() -> "Rejected".equals(AppHost.text(Steps.rows(list).get(1), R.id.textView_viewLoadDistribution_status)));
		rows = Steps.rows(list);
		// Once a row is decided its buttons are hidden: row 0 was accepted and row 1 rejected.
		assertEquals(View.GONE, rows.get(0).findViewById(R.id.button_viewLoadDistribution_accept).getVisibility());
		assertEquals(View.GONE, rows.get(1).findViewById(R.id.button_viewLoadDistribution_reject).getVisibility());
		// the accepted lecture is now in this staff member's schedule for its date
		assertEquals("STF1001", host.server.data().list("extraLectures").get(1).getAsJsonObject().get("staffId").getAsString());
	}
}
