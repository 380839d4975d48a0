/*
 * Covers staff1's leave screens against the host's seeded leave data. The tests check balances and
 * history, and applying a leave whose lectures must each be handed to a colleague or cancelled.
 * They also check refusing a request beyond the balance, withdrawing an applied leave, and
 * deciding on colleagues' leaves. Two tests switch to staff3 to see the same stored data from the
 * other side. Host data is also read directly to check what was saved. History rows are found by
 * the start-date label that history and from build.
 */
package com.torlevex.LSA_College.leaves;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.torlevex.LSA_College.AppHost;
import com.torlevex.LSA_College.R;
import com.torlevex.LSA_College.activities.staff.ApplyLeave;
import com.torlevex.LSA_College.activities.staff.ApproveLeavesActivity;
import com.torlevex.LSA_College.activities.staff.LoadHomeActivity;
import com.torlevex.LSA_College.activities.staff.PlannerLoadStatusActivity;
import com.torlevex.LSA_College.activities.staff.StaffLeavesActivity;
import com.torlevex.LSA_College.activities.staff.StaffLoadBalanceActivity;
import com.torlevex.LSA_College.activities.staff.StaffLoadDstrbtn4LvListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StaffLeavesTest {

	/**
	 * Two-digit day and month, then the four-digit year, with dashes, as the history rows show
	 * dates.
	 */
	private static final DateTimeFormatter SHOWN = DateTimeFormatter.ofPattern("dd-MM-yyyy");

	private AppHost host;

	@Before
	public void startServer() throws Exception {
		host = new AppHost();
	}

	@After
	public void stopServer() {
		host.stop();
	}

	private static List<View> history(Activity leaves) {
		// The history rows are the container's children, in layout order.
		return Steps.children((LinearLayout) leaves.findViewById(R.id.historycontainer));
	}

	private static String from(LocalDate date) {
		// Builds the label prefix of a history row, so rowWith can match a row by contains.
		return "From: " + date.format(SHOWN);
	}

	@Test
	public void balancesAndHistoryShowTheLeavesTaken() throws Exception {
		StaffLeavesActivity leaves = Steps.openLeaves(host.signIn("staff1", "Staff@123"));

		// allowances 8 + 15 + 10 + 1, less 2 approved casual days and 1 applied earned day
		assertEquals("31.0", Steps.text(leaves, R.id.slh_total_leaves));
		// Leave types are shown two per row, left and right, so two rows hold the four types.
		List<View> pairs = Steps.rows((RecyclerView) leaves.findViewById(R.id.leaveRecyclerView));
		assertEquals(2, pairs.size());
		// 6 is the allowance of 8 less the 2 approved casual days.
		assertEquals("Casual Leave : 6", AppHost.text(pairs.get(0), R.id.leavesViewleft));
		// 14 is the allowance of 15 less the 1 applied earned day.
		assertEquals("Earned Leave : 14", AppHost.text(pairs.get(0), R.id.leavesViewRight));
		List<View> rows = history(leaves);
		assertEquals(2, rows.size());
		assertEquals(from(LocalDate.now().plusDays(10)), AppHost.text(rows.get(0), R.id.lhc_from));
		assertEquals("Status : Applied", AppHost.text(rows.get(0), R.id.lhc_status));
		assertEquals("LeaveType : Casual Leave", AppHost.text(rows.get(1), R.id.lhc_leave_type));
		assertEquals("Days:2", AppHost.text(rows.get(1), R.id.lhc_num_of_days));
		assertEquals("Status : Approved", AppHost.text(rows.get(1), R.id.lhc_status));
		// An approved leave has no withdraw button; the withdraw test shows that an applied one
		// does.
		assertEquals(View.GONE, rows.get(1).findViewById(R.id.lhc_withdraw).getVisibility());
	}

	@Test
	public void applyingHandsTheLecturesOfTheLeaveToAColleague() throws Exception {
		Activity home = host.signIn("staff1", "Staff@123");
		ApplyLeave apply = (ApplyLeave) Steps.more(Steps.openLeaves(home), 1);
		Spinner types = apply.findViewById(R.id.slha_spinner_add_leave_type);
		// Both spinners are filled after loading, so selecting earlier would pick from empty
		// lists.
		AppHost.waitUntil(() -> types.getCount() == 5 && ((Spinner) apply.findViewById(R.id.slha_spinner_reason)).getCount() == 4);
		Steps.select(types, 1);
		Steps.select(apply.findViewById(R.id.slha_spinner_reason), 1);
		// Applying is only tried once the load-balance text has appeared for the chosen type and
		// reason.
		AppHost.waitUntil(() -> apply.findViewById(R.id.textView_staffApplyLeaves_loadBalance).getVisibility() == View.VISIBLE);
		LocalDate saturday = Steps.nextSaturday();
		Steps.pickPopupDate(apply.findViewById(R.id.sal_from_date), saturday);
		Steps.pickPopupDate(apply.findViewById(R.id.slhs_to_date), saturday);
		// The start and end are the same Saturday, counted as 1 day.
		assertEquals("1 Days", Steps.text(apply, R.id.numOfDays));

		// the first Apply asks for the lectures of the leave: Saturday's CS301 and CS501
		apply.apply(null);
		// The balance screen is started for a result after the apply request returns, so the test
		// waits before taking it.
		AppHost.waitUntil(() -> org.robolectric.Shadows.shadowOf(apply).peekNextStartedActivityForResult() != null);
		StaffLoadBalanceActivity balance = (StaffLoadBalanceActivity) AppHost.next(apply);
		RecyclerView lectures = balance.findViewById(R.id.recyclerView_staffLoadBalance_schedule);
		AppHost.waitUntil(() -> lectures.getAdapter().getItemCount() == 2);
		balance.onSubmitClick(null);
		// Submitting is refused while any lecture is undecided.
		Steps.toast("Action required for all lectures");

		Steps.rows(lectures).get(0).findViewById(R.id.textView_staffLoadBalance_status).performClick();
		// The positive button assigns the lecture and opens the staff search; the negative one,
		// used at the second row, marks it to be cancelled.
		Steps.tapDialog(DialogInterface.BUTTON_POSITIVE);
		Activity staffSearch = AppHost.next(balance);
		RecyclerView staff = staffSearch.findViewById(R.id.recyclerView_staffSearch_list);
		// Two colleagues are listed; typing "meera" in lower case still keeps the one whose name
		// is capitalised, leaving one row.
		assertEquals(2, staff.getAdapter().getItemCount());
		android.widget.EditText box = staffSearch.findViewById(R.id.editText_staffSearch_search);
		box.setText("meera");
		List<View> found = Steps.rows(staff);
		assertEquals(1, found.size());
		assertEquals("Meera Iyer", AppHost.text(found.get(0), R.id.textView_staffSearch_userName));
		found.get(0).performClick();
		// The chosen colleague only reaches the balance screen when the search screen's result is
		// handed back by hand.
		Steps.returnResult(balance, staffSearch);
		Steps.rows(lectures).get(1).findViewById(R.id.textView_staffLoadBalance_status).performClick();
		Steps.tapDialog(DialogInterface.BUTTON_NEGATIVE);
		List<View> marked = Steps.rows(lectures);
		assertEquals("Assigned to Meera Iyer", AppHost.text(marked.get(0), R.id.textView_staffLoadBalance_status));
		assertEquals("To be cancelled", AppHost.text(marked.get(1), R.id.textView_staffLoadBalance_status));
		balance.onSubmitClick(null);
		// Hands the decisions back to the apply screen, so the second apply below goes through
		// instead of opening the balance screen again.
		Steps.returnResult(apply, balance);

		apply.apply(null);
		Steps.toast("Leave applied for 1 day(s)");
		assertTrue(apply.isFinishing());
		JsonObject cancelled = host.server.data().list("cancelledLectures").get(0).getAsJsonObject();
		// The lecture marked to be cancelled is stored with ttId 3 and Saturday's ISO date.
		assertEquals("3", cancelled.get("ttId").getAsString());
		assertEquals(saturday.toString(), cancelled.get("date").getAsString());

		StaffLeavesActivity leaves = Steps.openLeaves(home);
		// 31 less the 1 new day gives 30.
		assertEquals("30.0", Steps.text(leaves, R.id.slh_total_leaves));
		View applied = Steps.rowWith(history(leaves), R.id.lhc_from, from(saturday));
		assertEquals("Status : Applied", AppHost.text(applied, R.id.lhc_status));
		applied.findViewById(R.id.lhc_distribution_list).performClick();
		StaffLoadDstrbtn4LvListActivity load = (StaffLoadDstrbtn4LvListActivity) AppHost.next(leaves);
		RecyclerView handed = load.findViewById(R.id.recyclerView_load_distribution_list);
		// Only the assigned lecture is listed, not the cancelled one.
		AppHost.waitUntil(() -> handed.getAdapter().getItemCount() == 1);
		View row = Steps.rows(handed).get(0);
		assertEquals("Data Structures", AppHost.text(row, R.id.textView_staffLoadBalance_subject));
		assertEquals("09:00AM", AppHost.text(row, R.id.textView_staffLoadBalance_time));
		assertEquals("Meera Iyer", AppHost.text(row, R.id.textView_staffLoadBalance_StaffName));
		assertEquals("Pending", AppHost.text(row, R.id.textView_staffLoadBalance_status));

		// the colleague finds the lecture among the load handed to her
		Activity colleague = AppHost.switchUser(load, "staff3", "Staff@789");
		((com.torlevex.LSA_College.activities.staff.LSAStaffActionBarBaseClass) colleague).onLoadDistributionOptionClick(null);
		LoadHomeActivity loadHome = (LoadHomeActivity) AppHost.next(colleague);
		loadHome.onIncomingPlannerLoadClicked(null);
		PlannerLoadStatusActivity incoming = (PlannerLoadStatusActivity) AppHost.next(loadHome);
		// The end date is set to the leave's Saturday so that the incoming list reaches the
		// handed-over lecture.
		Steps.pickDialogDate(incoming.findViewById(R.id.textView_plannerLoadStatus_toDate), saturday);
		RecyclerView list = incoming.findViewById(R.id.recyclerView_plannerLoadStatus);
		AppHost.waitUntil(() -> list.getAdapter().getItemCount() == 1);
		View lecture = Steps.rows(list).get(0);
		assertEquals("Asha Verma (STF1001 )", AppHost.text(lecture, R.id.textView_viewLoadDistribution_staff));
		assertEquals("Data Structures", AppHost.text(lecture, R.id.textView_viewLoadDistribution_subject));
		assertEquals("Pending", AppHost.text(lecture, R.id.textView_viewLoadDistribution_status));
	}

	@Test
	public void moreDaysThanTheBalanceAreRefused() throws Exception {
		ApplyLeave apply = (ApplyLeave) Steps.more(Steps.openLeaves(host.signIn("staff1", "Staff@123")), 1);
		Spinner types = apply.findViewById(R.id.slha_spinner_add_leave_type);
		AppHost.waitUntil(() -> types.getCount() == 5);
		Steps.select(types, 4); // Special Leave, 1 day left, no lectures to hand over
		// Two days are asked for while only 1 is left.
		Steps.pickPopupDate(apply.findViewById(R.id.sal_from_date), LocalDate.now().plusDays(20));
		Steps.pickPopupDate(apply.findViewById(R.id.slhs_to_date), LocalDate.now().plusDays(21));
		// With no reason chosen, this apply is stopped by the reason check before the balance is
		// looked at.
		apply.apply(null);
		Steps.toast("Select Reason");
		Steps.select(apply.findViewById(R.id.slha_spinner_reason), 2);
		apply.apply(null);
		Steps.toast("Not enough Special Leave: 1 day(s) left");
		// The refusal keeps the screen open so the request can be changed.
		assertFalse(apply.isFinishing());
		// Every stored leave is checked, so a partly saved request would also fail the test.
		for (JsonElement leave : host.server.data().list("leaves")) {
			assertFalse(leave.getAsJsonObject().getAsJsonObject("split").has("4"));
		}
	}

	@Test
	public void withdrawingAnAppliedLeaveGivesTheDaysBack() throws Exception {
		Activity home = host.signIn("staff1", "Staff@123");
		StaffLeavesActivity leaves = Steps.openLeaves(home);
		View pending = Steps.rowWith(history(leaves), R.id.lhc_from, from(LocalDate.now().plusDays(10)));
		pending.findViewById(R.id.lhc_withdraw).performClick();
		Steps.toast("Leave withdrawn");
		// Withdrawing hides the button on the same row without reloading the screen.
		assertEquals(View.GONE, pending.findViewById(R.id.lhc_withdraw).getVisibility());

		leaves = Steps.openLeaves(home);
		// 31 plus the 1 earned day given back by the withdrawal makes 32.
		assertEquals("32.0", Steps.text(leaves, R.id.slh_total_leaves));
		pending = Steps.rowWith(history(leaves), R.id.lhc_from, from(LocalDate.now().plusDays(10)));
		assertEquals("Status : Withdrawn", AppHost.text(pending, R.id.lhc_status));
		assertEquals(View.GONE, pending.findViewById(R.id.lhc_withdraw).getVisibility());
	}

	@Test
	public void approverDecidesOnColleaguesLeaves() throws Exception {
		Activity home = host.signIn("staff1", "Staff@123");
		ApproveLeavesActivity approve = (ApproveLeavesActivity) Steps.more(Steps.openLeaves(home), 0);
		LinearLayout tiles = approve.findViewById(R.id.historycontainer);
		// Two colleagues' leaves are waiting for a decision.
		AppHost.waitUntil(() -> tiles.getChildCount() == 2);
		approve.findViewById(R.id.button).performClick();
		// Submitting before any choice is refused, and the screen stays open.
		Steps.toast("Choose approve, recommend or reject for a leave first");
		assertFalse(approve.isFinishing());

		List<View> rows = Steps.children(tiles);
		// Rows are found by staff id, since their order is not checked.
		View meera = Steps.rowWith(rows, R.id.lhc_staffId, "STF1003");
		View ravi = Steps.rowWith(rows, R.id.lhc_staffId, "STF1002");
		assertEquals("Days:2", AppHost.text(meera, R.id.lhc_num_of_days));
		assertEquals("LeaveType : Medical Leave", AppHost.text(ravi, R.id.lhc_leave_type));
		meera.findViewById(R.id.lhc_approve).performClick();
		ravi.findViewById(R.id.lhc_reject).performClick();
		approve.findViewById(R.id.button).performClick();
		// Both the approval and the rejection are counted in the toast.
		Steps.toast("2 leave(s) updated");
		assertTrue(approve.isFinishing());

		StaffLeavesActivity applicant = Steps.openLeaves(AppHost.switchUser(approve, "staff3", "Staff@789"));
		// staff3's leave starting in 3 days is the one approved above.
		View leave = Steps.rowWith(history(applicant), R.id.lhc_from, from(LocalDate.now().plusDays(3)));
		assertEquals("Status : Approved", AppHost.text(leave, R.id.lhc_status));
		assertNotNull(leave);
	}
}
