package com.torlevex.LSA_College.staffhome;

import static com.torlevex.LSA_College.staffhome.ScheduleChangeTest.toastIs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.torlevex.LSA_College.AppHost;
import com.torlevex.LSA_College.R;
import com.torlevex.LSA_College.activities.staff.AddTodoActivity;
import com.torlevex.LSA_College.activities.staff.StaffHomePageNew;
import com.torlevex.LSA_College.activities.staff.TodoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TodoTest {

	private AppHost host;

	@Before
	public void startServer() throws Exception {
		host = new AppHost();
	}

	@After
	public void stopServer() {
		host.stop();
	}

	/** The panel lists the open notes; add (an empty one is refused), edit and delete; the lists follow. */
	@Test
	public void addEditAndDeleteNotes() throws Exception {
		StaffHomePageNew home = (StaffHomePageNew) host.signIn("staff1", "Staff@123");
		home.btn_profile_on_click(null);
		home.findViewById(R.id.todo_btn).performClick();
		ViewGroup panel = home.findViewById(R.id.todo_list_ll);
		// Two children are two expiry-date groups, not two notes; the seeded note is matched as
		// the whole content of one group.
		AppHost.waitUntil(() -> panel.getChildCount() == 2);
		// The panel groups the notes by expiry date, in no set order.
		assertTrue(Arrays.asList(NoticesTest.shown(panel.getChildAt(0)), NoticesTest.shown(panel.getChildAt(1)))
				.contains(Arrays.asList("Submit internal marks for CS301")));

		home.findViewById(R.id.add_todo).performClick();
		AddTodoActivity add = (AddTodoActivity) AppHost.next(home);
		// Saving before any field is filled checks the refusal of an empty description.
		add.findViewById(R.id.addTodo_save).performClick();
		toastIs("Enter the description");
		AppHost.type(add, R.id.addTodo_desc, "Book the seminar hall");
		((RadioGroup) add.findViewById(R.id.addTodo_priority)).check(R.id.addTodo_low);
		// The expiry date is computed from today's clock, so the test holds on any run date;
		// Calendar.MONTH is zero-based, as DatePicker.updateDate expects.
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DATE, 1);
		((DatePicker) add.findViewById(R.id.addTodo_expiry)).updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
		add.findViewById(R.id.addTodo_save).performClick();
		toastIs("Todo added successfully");
		// The note expires tomorrow, a date no other note has, so the panel grows from two groups
		// to three once the result reaches home.
		returnResult(home, add);
		AppHost.waitUntil(() -> panel.getChildCount() == 3);

		home.findViewById(R.id.view_todo_btn).performClick();
		TodoActivity list = (TodoActivity) AppHost.next(home);
		// Four tiles after the add; titles leaves out rows without an edit button.
		AppHost.waitUntil(() -> titles(list).size() == 4);
		assertTrue(titles(list).contains("Book the seminar hall"));

		tile(list, "Prepare lab manual for CS302L").findViewById(R.id.edit).performClick();
		AddTodoActivity edit = (AddTodoActivity) AppHost.next(list);
		AppHost.type(edit, R.id.addTodo_desc, "Prepare lab manual for CS302L and CS303L");
		edit.findViewById(R.id.addTodo_save).performClick();
		toastIs("Todo updated successfully");
		returnResult(list, edit);
		// The list reloads after the result, so the wait is on the new text rather than on a
		// count.
		AppHost.waitUntil(() -> titles(list).contains("Prepare lab manual for CS302L and CS303L"));

		// Delete opens a confirmation dialog; its positive button confirms.
		tile(list, "Return library books").findViewById(R.id.delete).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		toastIs("Todo deleted successfully");
		AppHost.waitUntil(() -> titles(list).size() == 3);
		assertFalse(titles(list).contains("Return library books"));
		// The server's store is checked as well, so the delete reached the server and not only the
		// view: four notes minus the deleted one is three.
		assertEquals(3, host.server.data().list("todos").size());

		// Each opening of the bell, on the home page and in a new panel, shows the notices view, not the to-do view left open.
		home.btn_logo_on_click(null);
		home.btn_profile_on_click(null);
		// The list screen's bell opens a popup window; the loop then checks both the home page's
		// root view and that popup's content view.
		list.btn_profile_on_click(list.profileBtn);
		for (View bell : new View[] {home.findViewById(R.id.noti_btn).getRootView(), shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()}) {
			assertEquals(View.VISIBLE, bell.findViewById(R.id.noti_scroll).getVisibility());
			assertEquals(View.GONE, bell.findViewById(R.id.todo_scroll).getVisibility());
			assertEquals(View.GONE, bell.findViewById(R.id.bttn_ll_bottom).getVisibility());
		}
	}

	/** With no notes, the panel's Todo tab says "No Todo found" and View todo says "No data found". */
	@Test
	public void noNotesSayNoData() throws Exception {
		// This account has no notes, so both screens must show their empty messages.
		StaffHomePageNew home = (StaffHomePageNew) host.signIn("staff3", "Staff@789");
		home.btn_profile_on_click(null);
		home.findViewById(R.id.todo_btn).performClick();
		// There is no view change to poll for, so the test waits for the background tasks to end
		// before reading the message.
		AppHost.waitForTasks();
		assertEquals(View.VISIBLE, home.findViewById(R.id.Todo_Data_not_Found).getVisibility());
		assertEquals("No Todo found", AppHost.text(home.getWindow().getDecorView(), R.id.Todo_Data_not_Found));

		home.findViewById(R.id.view_todo_btn).performClick();
		TodoActivity list = (TodoActivity) AppHost.next(home);
		AppHost.waitForTasks();
		assertEquals(View.VISIBLE, list.findViewById(R.id.no_Data_Found).getVisibility());
		assertEquals("No data found", AppHost.text(list.getWindow().getDecorView(), R.id.no_Data_Found));
		// The more button opens a popup list; its second entry is chosen, and the empty message
		// must still show afterwards.
		list.findViewById(R.id.more).performClick();
		((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).performItemClick(null, 1, 1);
		assertEquals("No data found", AppHost.text(list.getWindow().getDecorView(), R.id.no_Data_Found));
	}

	/**
	 * Waits until the child is finishing, so its result code and intent are set, then delivers
	 * them to the parent through receiveResult, with an intent naming the child's class.
	 */
	private static void returnResult(Activity to, Activity from) {
		AppHost.waitUntil(from::isFinishing);
		shadowOf(to).receiveResult(new Intent(to, from.getClass()), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
	}

	/**
	 * A row counts only if it has both a title and an edit button; other rows in dataLL are
	 * skipped.
	 */
	private static List<String> titles(TodoActivity list) {
		List<String> titles = new ArrayList<>();
		ViewGroup rows = list.findViewById(R.id.dataLL);
		for (int i = 0; i < rows.getChildCount(); i++) {
			View title = rows.getChildAt(i).findViewById(R.id.title);
			if (title != null && rows.getChildAt(i).findViewById(R.id.edit) != null) titles.add(((TextView) title).getText().toString());
		}
		return titles;
	}

	/**
	 * Same row filter as titles, matched on the exact title text; when nothing matches, the
	 * AssertionError names the title instead of failing later on a null view.
	 */
	private static View tile(TodoActivity list, String title) {
		ViewGroup rows = list.findViewById(R.id.dataLL);
		for (int i = 0; i < rows.getChildCount(); i++) {
			View row = rows.getChildAt(i);
			if (row.findViewById(R.id.edit) != null && title.equals(((TextView) row.findViewById(R.id.title)).getText().toString())) return row;
		}
		throw new AssertionError("no tile " + title);
	}
}
