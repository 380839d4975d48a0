/*
 * Exercises polls across both roles. A student answers the one open poll; a staff user then sees
 * the answer count and each student's answer, and creates a second poll, which is refused until
 * two options are filled. Screens.rows also serves as a wait for the server's list replies,
 * AppHost.next hands over the activity each click starts, and AppHost.toast reads the toast that
 * confirms each server action.
 */
package com.torlevex.LSA_College.staffcomm;

import static com.torlevex.LSA_College.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.torlevex.LSA_College.AppHost;
import com.torlevex.LSA_College.R;
import com.torlevex.LSA_College.activities.staff.StaffHomePageNew;
import com.torlevex.LSA_College.activities.staff.StaffPollCreateActivity;
import com.torlevex.LSA_College.activities.staff.StaffPollsActivity;
import com.torlevex.LSA_College.activities.student.StudentHomePageActivityNew;
import com.torlevex.LSA_College.activities.student.StudentPollsAnswerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PollsTest {

	private AppHost host;

	@Before
	public void startServer() throws Exception {
		host = new AppHost();
	}

	@After
	public void stopServer() {
		host.stop();
	}

	/**
	 * Fills option row index of the create form. Each option row is a LinearLayout whose second
	 * child (index 1) is its EditText, so a change to that row's layout breaks this helper. Rows 0
	 * and 1 already exist when the form opens, because both are filled without adding rows.
	 */
	private static void option(StaffPollCreateActivity create, int index, String text) {
		LinearLayout options = create.findViewById(R.id.linearLayout_staff_create_poll_general_query);
		((EditText) ((LinearLayout) options.getChildAt(index)).getChildAt(1)).setText(text);
	}

	@Test
	public void studentAnswersAPollStaffSeesTheAnswersAndCreatesAnother() throws Exception {
		StudentHomePageActivityNew student = (StudentHomePageActivityNew) host.signIn("student1", "Student@123");
		student.onPollsOptionClick(null);
		Activity studentPolls = AppHost.next(student);
		View poll = Screens.rows(studentPolls.findViewById(R.id.recycler_view_student_poll), 1).get(0);
		// Before the student answers, the tile shows the word Answer instead of a count, and
		// clicking that same text opens the answer screen.
		assertEquals("Answer", text(poll, R.id.textview_student_view_poll_tile_no_of_answers));
		poll.findViewById(R.id.textview_student_view_poll_tile_no_of_answers).performClick();
		StudentPollsAnswerActivity answer = (StudentPollsAnswerActivity) AppHost.next(studentPolls);
		// The choices sit in a RadioGroup that is the first child of the options layout; there are
		// three, and the second (index 1) is picked.
		RadioGroup choices = (RadioGroup) ((LinearLayout) answer.findViewById(R.id.linearLayout_student_poll_answer_options)).getChildAt(0);
		assertEquals(3, choices.getChildCount());
		choices.getChildAt(1).performClick();
		answer.onClickSubmitButton(null);
		assertEquals("Poll answered", AppHost.toast());

		StaffHomePageNew home = (StaffHomePageNew) AppHost.switchUser(student, "staff1", "Staff@123");
		home.onPollsOptionClick(null);
		StaffPollsActivity polls = (StaffPollsActivity) AppHost.next(home);
		View row = Screens.rows(polls.findViewById(R.id.recycler_view_poll), 1).get(0);
		// The count is 2 rather than 1 because another student's answer is already on the server;
		// both appear in the answer text checked below.
		assertEquals("2 Answers", text(row, R.id.textview_view_poll_tile_no_of_answers));
		row.performClick();
		Activity answers = AppHost.next(polls);
		// Screens.texts walks the whole root view starting from the first answer row and ends each
		// TextView's text with a newline, so each answer reads as a name line followed by "[n]
		// option".
		String shown = Screens.texts(Screens.rows(answers.findViewById(R.id.recycler_view_poll_answer), 2).get(0).getRootView());
		assertTrue(shown, shown.contains("student2 (STU2002)\n[3] Hashing") && shown.contains("student1 (STU2001)\n[2] Graphs"));

		polls.createPoll(null);
		StaffPollCreateActivity create = (StaffPollCreateActivity) AppHost.next(polls);
		AppHost.type(create, R.id.edittext_staff_create_poll_question, "Shall we move the quiz to Monday?");
		option(create, 0, "Yes");
		// Clearing the toast shadow means the toast read after this save comes from the save
		// itself and not from "Poll answered".
		ShadowToast.reset();
		create.onClickSaveButton(null);
		// Only one option is filled, so the save is refused.
		assertEquals("A poll needs at least two options", AppHost.toast());
		option(create, 1, "No");
		ShadowToast.reset();
		create.onClickSaveButton(null);
		assertEquals("Poll created", AppHost.toast());

		// The list is reopened from home. The new poll is second, numbered Q.2, with its options
		// shown one per line as "[n] text", each ending in a newline, and with no answers yet.
		home.onPollsOptionClick(null);
		List<View> rows = Screens.rows(AppHost.next(home).findViewById(R.id.recycler_view_poll), 2);
		assertEquals("Q.2 Shall we move the quiz to Monday?", text(rows.get(1), R.id.textview_view_poll_tile_question));
		assertEquals("[1] Yes\n[2] No\n", text(rows.get(1), R.id.textview_view_poll_tile_options));
		assertEquals("0 Answers", text(rows.get(1), R.id.textview_view_poll_tile_no_of_answers));
	}
}
