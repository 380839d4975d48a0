/*
 * Follows a staff member from the Students screen into one student's profile and checks the
 * attendance and results screens built from the server's seed data. Attendance needs a subject and
 * both dates before Submit opens a totals screen. Results drill down from overall marks to
 * semesters, then to a semester's subjects, then to a subject's tests. The test ends by starting
 * both screens directly for a second student to check their empty states, removing a class from
 * the server data between the two.
 */
package com.torlevex.LSA_College.students;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torlevex.LSA_College.AppHost;
import com.torlevex.LSA_College.R;
import com.torlevex.LSA_College.activities.staff.StaffHomePageNew;
import com.torlevex.LSA_College.activities.staff.StudentAttendanceActivity;
import com.torlevex.LSA_College.activities.staff.StudentPerformanceActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

/** A student's attendance and results as staff see them, opened from the student's profile on the Students screen. */
@RunWith(RobolectricTestRunner.class)
public class StudentRecordsTest {

	private AppHost host;

	@Before
	public void startServer() throws Exception {
		host = new AppHost();
	}

	@After
	public void stopServer() {
		host.stop();
	}

	/** Subjects and dates, then a subject's totals from marked attendance; results overall (no seating plan, admit card or test marks), per semester, per test. */
	@Test
	public void showsAStudentsAttendanceAndResults() throws Exception {
		StaffHomePageNew home = (StaffHomePageNew) host.signIn("staff1", "Staff@123");
		home.btn_option_on_click(null);
		// The options menu opened above exposes the entry whose tap starts the student search
		// screen.
		home.findViewById(R.id.textView2).performClick();
		Activity search = AppHost.next(home);
		ViewGroup students = search.findViewById(R.id.studlistscroll);
		AppHost.waitUntil(() -> students.getChildCount() == 2);
		// The first listed student is the one whose profile is opened, and whose name appears on
		// the results screen below.
		students.getChildAt(0).performClick();
		Activity profile = AppHost.next(search);

		assertEquals(View.VISIBLE, profile.findViewById(R.id.student_attendance_bt).getVisibility());
		profile.findViewById(R.id.student_attendance_bt).performClick();
		StudentAttendanceActivity attendance = (StudentAttendanceActivity) AppHost.next(profile);
		TextView subject = attendance.findViewById(R.id.tv_subject);
		// Waiting for the listener avoids tapping the field before it can open its subject dialog.
		AppHost.waitUntil(subject::hasOnClickListeners);
		subject.performClick();
		AlertDialog subjects = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(3, subjects.getListView().getAdapter().getCount());
		shadowOf(subjects).clickOnItem(0);
		assertEquals("Data Structures", subject.getText().toString());
		// Earlier toasts are cleared, so the message read after this submit can only come from it.
		ShadowToast.reset();
		attendance.btn_submit_onClick(null);
		assertEquals("Select all options", AppHost.toast());
		// The window runs from ten days ago to today, and the totals below show that the marked
		// attendance falls inside it.
		pickDate(attendance.findViewById(R.id.tv_fromDate), LocalDate.now().minusDays(10));
		pickDate(attendance.findViewById(R.id.tv_toDate), LocalDate.now());
		attendance.btn_submit_onClick(null);
		Activity totals = AppHost.next(attendance);
		View page = totals.getWindow().getDecorView();
		AppHost.waitUntil(() -> !AppHost.text(page, R.id.lec).isEmpty());
		assertEquals("Data Structures", AppHost.text(page, R.id.tv_subjectName));
		// Totals: 3 lectures + 1 tutorial + 0 practicals = 4 periods, with 3 attended, so 3/4 =
		// 75.0%.
		assertEquals("3", AppHost.text(page, R.id.lec));
		assertEquals("1", AppHost.text(page, R.id.tut));
		assertEquals("0", AppHost.text(page, R.id.pract));
		assertEquals("4", AppHost.text(page, R.id.totalPeriod));
		assertEquals("3/4", AppHost.text(page, R.id.attended));
		assertEquals("75.0%", AppHost.text(page, R.id.aggregatePercentage));

		profile.findViewById(R.id.student_results_bt).performClick();
		StudentPerformanceActivity results = (StudentPerformanceActivity) AppHost.next(profile);
		assertEquals("Neha Sharma", AppHost.text(results.getWindow().getDecorView(), R.id.tv_studentName));
		ViewGroup semesters = results.findViewById(R.id.subjectWiseResultLayout);
		AppHost.waitUntil(() -> semesters.getChildCount() == 2);
		assertEquals("PASS", AppHost.text(results.getWindow().getDecorView(), R.id.status));
		// In this staff view, the seating plan, admit card and test marks entries stay hidden.
		assertEquals(View.GONE, results.findViewById(R.id.seatingPlan).getVisibility());
		assertEquals(View.GONE, results.findViewById(R.id.downloadAdmitCard).getVisibility());
		assertEquals(View.GONE, results.findViewById(R.id.textView_studentPerformance_testMarks).getVisibility());
		assertEquals("218", AppHost.text(results.getWindow().getDecorView(), R.id.marksObtained));
		assertEquals("300", AppHost.text(results.getWindow().getDecorView(), R.id.totalMarks));
		assertEquals("Semester 2", AppHost.text(semesters.getChildAt(0), R.id.tv_subjectName));
		assertEquals("Semester 3", AppHost.text(semesters.getChildAt(1), R.id.tv_subjectName));
		assertEquals("81.0%", AppHost.text(semesters.getChildAt(1), R.id.tv_percentage));
		semesters.getChildAt(1).performClick();
		Activity semester = AppHost.next(results);
		ViewGroup subjectTiles = semester.findViewById(R.id.content_lay);
		assertEquals(2, subjectTiles.getChildCount());
		assertEquals("Data Structures", AppHost.text(subjectTiles.getChildAt(0), R.id.tv_subjectName));
		// The two subjects give 54/70 + 27/30 = 81/100, which matches the semester aggregate of 81
		// and the 81.0% on its row.
		assertEquals("54/70", AppHost.text(subjectTiles.getChildAt(0), R.id.tv_percentage));
		assertEquals("27/30", AppHost.text(subjectTiles.getChildAt(1), R.id.tv_percentage));
		assertEquals("81", AppHost.text(semester.findViewById(R.id.semesterAggregateResult), R.id.marksObtained));
		// Opening the first subject lists its tests, which fill in after the screen starts, hence
		// the wait.
		subjectTiles.getChildAt(0).performClick();
		Activity tests = AppHost.next(semester);
		ViewGroup testTiles = tests.findViewById(R.id.content_lay);
		AppHost.waitUntil(() -> testTiles.getChildCount() == 2);
		assertEquals("Class Test 1", AppHost.text(testTiles.getChildAt(0), R.id.tv_subjectName));
		assertEquals("38/50", AppHost.text(testTiles.getChildAt(1), R.id.tv_percentage));
		assertEquals(View.GONE, tests.findViewById(R.id.No_Details).getVisibility());

		// The screen is started directly with extras for a second student; with no results for
		// that student, it shows its no-data view.
		Activity noResults = AppHost.start(new Intent(home, StudentPerformanceActivity.class)
				.putExtra("studentId", "STU2003").putExtra("studentName", "Priya Nair"));
		AppHost.waitUntil(() -> noResults.findViewById(R.id.no_Data_Found).getVisibility() == View.VISIBLE);

		// A student with no subjects: "No data found" alone, without the subject, dates and Submit.
		host.server.data().list("classes").remove(host.server.data().find("classes", "subjId", "501"));
		Activity noSubjects = AppHost.start(new Intent(home, StudentAttendanceActivity.class).putExtra("studentId", "STU2003"));
		AppHost.waitUntil(() -> noSubjects.findViewById(R.id.no_Data_Found).getVisibility() == View.VISIBLE);
		for (int id : new int[] {R.id.tv_subject, R.id.tv_fromDate, R.id.tv_toDate, R.id.select_attndnce_submit}) {
			assertEquals(View.GONE, noSubjects.findViewById(id).getVisibility());
		}
	}

	/** The date field's first tap arms it, the second opens the picker; Set writes the date. */
	private static void pickDate(TextView field, LocalDate date) {
		field.performClick();
		field.performClick();
		// The DatePicker month is zero-based, hence the minus one on the LocalDate month; for
		// example, April (4) becomes 3.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((DatePicker) popup.getContentView().findViewById(R.id.datePicker)).updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
		popup.getContentView().findViewById(R.id.set).performClick();
	}
}
