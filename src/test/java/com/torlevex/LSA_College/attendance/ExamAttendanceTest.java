/*
 * Drives the staff exam-attendance flow end to end in Robolectric against the server data that
 * AppHost holds. The test signs in, opens the criteria screen, and chooses exam, date, and room
 * with shift, waiting after each choice for the next spinner to fill. It then ticks students on
 * the marking screen, submits, and reads the stored record back from the server's "examAttendance"
 * list. Each test gets a fresh host in @Before, which is stopped in @After.
 */
package com.torlevex.LSA_College.attendance;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.google.gson.JsonObject;
import com.torlevex.LSA_College.AppHost;
import com.torlevex.LSA_College.R;
import com.torlevex.LSA_College.activities.staff.ExamAttendanceCriteria;
import com.torlevex.LSA_College.activities.staff.MarkExamAttendanceStaffActivity;
import com.torlevex.LSA_College.activities.staff.StaffHomePageNew;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class ExamAttendanceTest {

	/**
	 * Month abbreviation, two-digit day and four-digit year in US English, so the labels built
	 * here match the date spinner's rows whatever the machine's locale.
	 */
	private static final DateTimeFormatter SHOWN = DateTimeFormatter.ofPattern("MMM dd, yyyy", Locale.US);

	private AppHost host;

	@Before
	public void startServer() throws Exception {
		// A new host per test keeps saved attendance from one test out of the next.
		host = new AppHost();
	}

	@After
	public void stopServer() {
		host.stop();
	}

	/** Job 6: exam, date, room and shift are chosen (a date without a room of mine is refused); the room's students are marked and submitted. */
	@Test
	public void marksTheStudentsOfMyExamRoom() throws Exception {
		StaffHomePageNew home = (StaffHomePageNew) host.signIn("staff1", "Staff@123");
		// Calls the tile's click handler directly; the view argument is passed as null.
		home.onExamAttendanceOptionSelection(null);
		ExamAttendanceCriteria criteria = (ExamAttendanceCriteria) AppHost.next(home);
		Spinner exams = criteria.findViewById(R.id.spinner_exam_attendance_exam_selection);
		Spinner dates = criteria.findViewById(R.id.spinner_exam_attendance_date_selection);
		Spinner rooms = criteria.findViewById(R.id.spinner_exam_attendance_room_and_shift_selection);
		// Five rows means the "Select Exam" placeholder plus the four exams loaded from the
		// server; until then the spinner is still filling.
		AppHost.waitUntil(() -> exams.getAdapter().getCount() == 5);
		assertEquals("[Select Exam, Internal Assessment I, Lab Practical Exam, Mid Semester Exam, End Semester Exam]", Screens.rows(exams).toString());

		Screens.select(exams, "Internal Assessment I");
		// Yesterday has no room allotted to staff1, so choosing it must produce the refusal toast
		// rather than fill the room spinner.
		Screens.select(dates, LocalDate.now().minusDays(1).format(SHOWN));
		assertEquals("No room is allotted to you on " + LocalDate.now().minusDays(1).format(SHOWN), AppHost.toast());
		Screens.select(dates, LocalDate.now().format(SHOWN));
		// Three rows are the placeholder plus today's two rooms.
		AppHost.waitUntil(() -> rooms.getAdapter().getCount() == 3);
		assertEquals("[Select Room and Shift, R-101 (Morning), R-103 (Afternoon)]", Screens.rows(rooms).toString());
		// Screens.select matches by substring, so "R-101" picks "R-101 (Morning)".
		Screens.select(rooms, "R-101");
		criteria.onSubmitButtonClicked(null);
		MarkExamAttendanceStaffActivity marking = (MarkExamAttendanceStaffActivity) AppHost.next(criteria);

		LinearLayout list = marking.findViewById(R.id.markExamAttendance_list);
		// Two rows are the room's two students, and both must be bound before any is ticked.
		AppHost.waitUntil(() -> list.getChildCount() == 2);
		assertEquals("Karan Joshi (STU2002)", ((CheckBox) list.getChildAt(1)).getText().toString());
		((CheckBox) list.getChildAt(0)).performClick();
		marking.findViewById(R.id.markExamAttendance_submit).performClick();
		// The dialog appears only after the server answers, so the test waits for both the dialog
		// and its exact message.
		AppHost.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "Exam attendance saved: 1 present, 1 absent".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
		// Takes the first entry of "examAttendance" as the record this submit saved.
		JsonObject saved = host.server.data().list("examAttendance").get(0).getAsJsonObject();
		assertEquals("{\"STU2001\":\"P\",\"STU2002\":\"A\"}", saved.get("statuses").toString());
		assertEquals("101", saved.get("roomId").getAsString());
	}
}
