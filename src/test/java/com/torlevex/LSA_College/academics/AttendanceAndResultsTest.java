/*
 * Drives the student's attendance, appeal, beacon, result and exam screens on Robolectric against
 * the server AppHost starts before each test and stops after it. Each test signs in, reaches a
 * screen with AppHost.next, waits for the background request that fills it, and checks the shown
 * texts. Some tests first change the server's seeded data (an attachment name, a beacon UUID in
 * the settings, a removed class) to reach a branch. Downloads are checked by running
 * DownloadService on the intent the screen started and reading the saved file back. The app's list
 * dialogs are answered with pick, and the exam chooser is awaited with examChooser.
 */
package com.torlevex.LSA_College.academics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.torlevex.LSA_College.AppHost;
import com.torlevex.LSA_College.R;
import com.torlevex.LSA_College.activities.student.BluetoothAttendanceActivity;
import com.torlevex.LSA_College.activities.student.SeatingPlan;
import com.torlevex.LSA_College.activities.student.StuConsolidatedAttn;
import com.torlevex.LSA_College.activities.student.StudentAttendanceAppeal;
import com.torlevex.LSA_College.activities.student.StudentAttendanceAppealList;
import com.torlevex.LSA_College.activities.student.StudentHomePageActivityNew;
import com.torlevex.LSA_College.activities.student.StudentPerformanceActivity;
import com.torlevex.LSA_College.activities.student.StudentPerformanceDetailedActivity;
import com.torlevex.LSA_College.activities.student.SubjectWiseTestActivity;
import com.torlevex.LSA_College.services.DownloadService;

import org.achartengine.GraphicalView;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/** Consolidated and subject-wise attendance, attendance appeals, beacon attendance, results, exams and seating. */
@RunWith(RobolectricTestRunner.class)
public class AttendanceAndResultsTest {

	/**
	 * A new host per test, so every test starts with its own server and freshly seeded data.
	 */
	private AppHost host;

	@Before
	public void startServer() throws Exception {
		// The constructor installs the keystore the app needs and starts the server whose port
		// qrText later places in the scanned activation text.
		host = new AppHost();
	}

	@After
	public void stopServer() {
		// stop first waits for the app's background tasks, so requests still running reach a live
		// server before it shuts down.
		host.stop();
	}

	/** Consolidated attendance per subject from what teachers marked; a subject's absent dates; its totals and pie. */
	@Test
	public void consolidatedAttendanceLeadsToAbsencesAndTheSubjectsPie() throws Exception {
		StudentHomePageActivityNew home = (StudentHomePageActivityNew) host.signIn("student1", "Student@123");
		home.attendanceClick(null);
		StuConsolidatedAttn consolidated = (StuConsolidatedAttn) AppHost.next(home);
		ViewGroup rows = consolidated.findViewById(R.id.list_ll);
		// The rows are added only after the attendance request answers, so the test waits for four
		// children; indexes 1 to 3 are then read as subject rows.
		AppHost.waitUntil(() -> rows.getChildCount() == 4);
		View structures = rows.getChildAt(1);
		assertEquals("Data Structures", AppHost.text(structures, R.id.subject));
		// The lecture text is attended over total, 3 of 5, so the percent is 3 / 5 × 100 = 60.0;
		// some rows end with a newline and the one at index 3 does not, and the assertions pin
		// each as rendered.
		assertEquals("3/5\n", AppHost.text(structures, R.id.lecture));
		assertEquals("60.0%", AppHost.text(structures, R.id.percent));
		assertEquals("1/1\n", AppHost.text(rows.getChildAt(2), R.id.lecture));
		assertEquals("4/6", AppHost.text(rows.getChildAt(3), R.id.lecture));

		// Tapping the lecture count opens the absent dates, while tapping the row outside it opens
		// the subject's own screen.
		structures.findViewById(R.id.lecture).performClick();
		Activity absences = AppHost.next(consolidated);
		RecyclerView dates = absences.findViewById(R.id.absentRecyclerView);
		// Two absent dates, which is 5 lectures minus 3 attended.
		assertEquals(2, dates.getAdapter().getItemCount());

		structures.performClick();
		Activity subject = AppHost.next(consolidated);
		// The subject's figures come from a request made after the screen opens, so wait until the
		// lecture field is no longer empty.
		AppHost.waitUntil(() -> !AppHost.text(subject.getWindow().getDecorView(), R.id.lec).isEmpty());
		// 4 lectures plus 1 tutorial make the 5 classes counted in 3/5.
		assertEquals("4", AppHost.text(subject.getWindow().getDecorView(), R.id.lec));
		assertEquals("1", AppHost.text(subject.getWindow().getDecorView(), R.id.tut));
		assertEquals("3/5", AppHost.text(subject.getWindow().getDecorView(), R.id.attended));
		// An achartengine GraphicalView as the first child of the graph layout means the pie was
		// drawn.
		assertTrue(((ViewGroup) subject.findViewById(R.id.graphLayout)).getChildAt(0) instanceof GraphicalView);
	}

	/** Appeals list with the teacher's answer; a new appeal with a document (not without a description) joins the list. */
	@Test
	public void appealsShowTheTeachersAnswerAndANewOneIsSubmitted() throws Exception {
		// Appeal 1's document gets a name with no extension before sign-in, so its download at the
		// end goes through a bare file name.
		host.server.data().find("attendanceAppeals", "requestId", "1").addProperty("documentFile", "participation-certificate"); // no extension
		StudentHomePageActivityNew home = (StudentHomePageActivityNew) host.signIn("student1", "Student@123");
		home.attendanceAppealClick(null);
		StudentAttendanceAppealList list = (StudentAttendanceAppealList) AppHost.next(home);
		RecyclerView appeals = list.findViewById(R.id.recyclerView_studentAttendanceAppeal_list);
		// The adapter is set only when the appeal list's request answers, so both its presence and
		// the count of 3 are awaited.
		AppHost.waitUntil(() -> appeals.getAdapter() != null && appeals.getAdapter().getItemCount() == 3);
		// rows binds every item through the adapter, so the check does not depend on which rows
		// the RecyclerView has laid out; index 2 is the appeal with the teacher's answer.
		View answered = CoursesAndAssignmentsTest.rows(appeals).get(2);
		assertEquals("APPROVED", AppHost.text(answered, R.id.textView_studentAttendanceAppealTile_status));
		answered.performClick();
		Activity details = AppHost.next(list);
		RecyclerView remarks = details.findViewById(R.id.recyclerView_studentAttendanceAppeal_RemarksList1);
		assertEquals("Approved, certificate seen.", AppHost.text(CoursesAndAssignmentsTest.rows(remarks).get(0),
				R.id.textView_studentAttendanceAppealRemarks_Detail_Tile_Teacherremarks));

		list.onCreateAttendanceAppealClick(null);
		StudentAttendanceAppeal appeal = (StudentAttendanceAppeal) AppHost.next(list);
		Spinner subjects = appeal.findViewById(R.id.spinner_attendanceAppeal_subject);
		// Three subjects must be loaded before a selection; index 2 is the subject that the new
		// appeal later shows as Discrete Mathematics.
		AppHost.waitUntil(() -> subjects.getAdapter() != null && subjects.getAdapter().getCount() == 3);
		subjects.setSelection(2);
		// Submitting with no description is refused; toast(expected) waits for that exact text, so
		// an earlier toast cannot satisfy the check.
		appeal.findViewById(R.id.button_attendanceAppeal).performClick();
		AppHost.toast("Enter Description");
		AppHost.type(appeal, R.id.editText_attendanceAppeal_description, "I was ill, certificate attached.");
		// The document is written to external storage before Browse is tapped, so the browse
		// dialog has it to offer and pick can choose it by name.
		File document = new File(Environment.getExternalStorageDirectory(), "medical.pdf");
		Files.write(document.toPath(), "certificate".getBytes());
		appeal.findViewById(R.id.textview_student_appeal_browse).performClick();
		pick((AlertDialog) ShadowDialog.getLatestDialog(), "medical.pdf");
		appeal.findViewById(R.id.button_attendanceAppeal).performClick();
		AppHost.toast("Appeal submitted successfully");
		// Reopening the list from the home fetches it again: the 3 seeded appeals plus the new one
		// make 4, and the new one comes first.
		home.attendanceAppealClick(null);
		Activity listAgain = AppHost.next(home);
		RecyclerView again = listAgain.findViewById(R.id.recyclerView_studentAttendanceAppeal_list);
		AppHost.waitUntil(() -> again.getAdapter() != null && again.getAdapter().getItemCount() == 4);
		View added = CoursesAndAssignmentsTest.rows(again).get(0);
		assertEquals("Discrete Mathematics", AppHost.text(added, R.id.textView_studentAttendanceAppealTile_subjectName));
		assertEquals("APPLIED", AppHost.text(added, R.id.textView_studentAttendanceAppealTile_status));

		// Its attachment, and the seeded appeal's: the documents from the appeals' CDN links.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		added.performClick();
		AppHost.next(listAgain).findViewById(R.id.textView_attendanceAppealDocFile).performClick();
		// The new appeal's attachment downloads back the "certificate" bytes written above.
		assertEquals("certificate", downloaded(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()));
		// Index 2 is again the seeded appeal whose document was given a name without an extension.
		CoursesAndAssignmentsTest.rows(again).get(2).performClick();
		AppHost.next(listAgain).findViewById(R.id.textView_attendanceAppealDocFile).performClick();
		assertEquals("Certificate of participation: Neha Sharma, inter-college coding contest\n",
				downloaded(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()));
	}

	/** With a beacon UUID in the login, the home's attendance button opens the beacon screen; Robolectric's phone cannot advertise. */
	@Test
	public void beaconAttendanceIsOfferedWhenTheLoginGivesAUuid() throws Exception {
		// A uuid in the server's settings makes the login answer carry one, and that is what shows
		// the home's attendance button.
		host.server.data().settings().addProperty("uuid", "2f234454-cf6d-4a0f-adf2-f4911ba9ffa6");
		StudentHomePageActivityNew home = (StudentHomePageActivityNew) host.signIn("student1", "Student@123");
		assertEquals(View.VISIBLE, home.findViewById(R.id.btn_attendance).getVisibility());
		home.attendance_btn_on_click(home.findViewById(R.id.btn_attendance));
		BluetoothAttendanceActivity beacon = (BluetoothAttendanceActivity) AppHost.next(home);
		assertEquals("Roll No: CS23-014", AppHost.text(beacon.getWindow().getDecorView(), R.id.bluetoothAttendance_info));
		// The status must report that the device cannot send, and with that the start/stop button
		// stays disabled.
		assertTrue(AppHost.text(beacon.getWindow().getDecorView(), R.id.bluetoothAttendance_status).startsWith("This device cannot send"));
		assertFalse(beacon.findViewById(R.id.bluetoothAttendance_startStop).isEnabled());
	}

	/** Attendance by subject and dates for a student with no subjects: "No data found" alone, without the subject, dates and Submit. */
	@Test
	public void attendanceBySubjectWithoutSubjects() throws Exception {
		// Removing the class with subjId 501 before student3 signs in leaves that student no
		// subjects, the case this test covers.
		host.server.data().list("classes").remove(host.server.data().find("classes", "subjId", "501"));
		StudentHomePageActivityNew home = (StudentHomePageActivityNew) host.signIn("student3", "Student@789");
		home.attendance_precise_click(null);
		Activity attendance = AppHost.next(home);
		// "No data found" appears only once the subject request has answered, so it is awaited
		// before the four controls are checked as GONE.
		AppHost.waitUntil(() -> attendance.findViewById(R.id.no_Data_Found).getVisibility() == View.VISIBLE);
		for (int id : new int[] {R.id.tv_subject, R.id.tv_fromDate, R.id.tv_toDate, R.id.select_attndnce_submit}) {
			assertEquals(View.GONE, attendance.findViewById(id).getVisibility());
		}
	}

	/** A subject's attendance asked for without dates opens the from-date picker in the screen's own window (a phone refuses a popup without it). */
	@Test
	public void attendanceBySubjectWithoutDatesAsksForThem() throws Exception {
		StudentHomePageActivityNew home = (StudentHomePageActivityNew) host.signIn("student1", "Student@123");
		home.attendance_precise_click(null);
		Activity attendance = AppHost.next(home);
		// The subject field becomes visible only after the subjects have loaded.
		AppHost.waitUntil(() -> attendance.findViewById(R.id.tv_subject).getVisibility() == View.VISIBLE);
		attendance.findViewById(R.id.tv_subject).performClick();
		pick((AlertDialog) ShadowDialog.getLatestDialog(), "Data Structures");
		// Submit is tapped with a subject but no from or to date.
		attendance.findViewById(R.id.select_attndnce_submit).performClick();
		Activity subject = AppHost.next(attendance);
		// The latest popup is the date picker; comparing its layout token with the subject
		// screen's window token checks it was attached to that screen.
		PopupWindow picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(picker.isShowing());
		assertEquals("Set from Date", AppHost.text(picker.getContentView(), R.id.set));
		assertEquals(subject.getWindow().getDecorView().getWindowToken(),
				((WindowManager.LayoutParams) picker.getContentView().getRootView().getLayoutParams()).token);
	}

	/** Results by semester, a semester's detail, a subject's tests; the admit card of a chosen exam; its seating plan. */
	@Test
	public void resultsTestsAdmitCardAndSeatingPlan() throws Exception {
		StudentHomePageActivityNew home = (StudentHomePageActivityNew) host.signIn("student1", "Student@123");
		// Granted before the admit card is requested, since its download saves to external
		// storage.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		home.performance_click(null);
		StudentPerformanceActivity results = (StudentPerformanceActivity) AppHost.next(home);
		ViewGroup semesters = results.findViewById(R.id.subjectWiseResultLayout);
		// Two children once the results have loaded; the one at index 1 is the semester opened
		// below.
		AppHost.waitUntil(() -> semesters.getChildCount() == 2);
		assertEquals("218", AppHost.text(results.getWindow().getDecorView(), R.id.marksObtained));
		semesters.getChildAt(1).performClick();
		StudentPerformanceDetailedActivity semester = (StudentPerformanceDetailedActivity) AppHost.next(results);
		RecyclerView subjects = semester.findViewById(R.id.recyclerView_studentPerformance);
		AppHost.waitUntil(() -> subjects.getAdapter().getItemCount() == 2);
		// The semester detail shows its total as obtained over maximum, and the first subject row
		// its marks as 54 of 70.
		assertEquals("81/100", AppHost.text(semester.getWindow().getDecorView(), R.id.textView_studentPerformance_FinalTotal));
		List<View> rows = CoursesAndAssignmentsTest.rows(subjects);
		assertEquals("54/70", AppHost.text(rows.get(0), R.id.textView_tileStudentPerformance_Marks));
		rows.get(0).findViewById(R.id.linearLayout_tileStudentPerformance).performClick();
		Activity tests = AppHost.next(semester);
		ViewGroup testTiles = tests.findViewById(R.id.content_lay);
		// The subject's two tests are added after a request; the first shows 16 of 20.
		AppHost.waitUntil(() -> testTiles.getChildCount() == 2);
		assertEquals("16/20", AppHost.text(testTiles.getChildAt(0), R.id.tv_percentage));

		results.viewTestMarks(null);
		SubjectWiseTestActivity marks = (SubjectWiseTestActivity) AppHost.next(results);
		Spinner subject = marks.findViewById(R.id.spinner_subjects);
		// Four spinner entries once loaded; selecting index 1 loads that subject's two tests, the
		// second scored 38 of 50.
		AppHost.waitUntil(() -> subject.getAdapter().getCount() == 4);
		subject.setSelection(1);
		RecyclerView testList = marks.findViewById(R.id.recyclerView_testDetails);
		AppHost.waitUntil(() -> testList.getAdapter() != null && testList.getAdapter().getItemCount() == 2);
		assertEquals("38/50", AppHost.text(CoursesAndAssignmentsTest.rows(testList).get(1), R.id.textView_testMarks));

		// With several exams the tap first fetches the exam list, so the chooser appears only
		// later and examChooser waits for it.
		results.findViewById(R.id.downloadAdmitCard).performClick();
		pick(examChooser(), "End Semester Exam");
		Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		// The download URL must name the hall ticket operation and exam 602, the exam picked in
		// the chooser.
		assertTrue(download.getStringExtra(DownloadService.EXTRA_URL).endsWith("operationId=GET_HALL_TICKET&examId=602"));
		String card = downloaded(download);
		// The file is read as ISO-8859-1, which maps each byte to one character, so PDF bytes can
		// be searched for the header and the card's text.
		assertTrue(card, card.startsWith("%PDF-") && card.contains("(Admit card: End Semester Exam)") && card.contains("Room R-103"));

		View seating = results.findViewById(R.id.seatingPlan);
		// seating is called directly with the seating button as its view.
		results.seating(seating);
		pick(examChooser(), "Mid Semester Exam");
		SeatingPlan plan = (SeatingPlan) AppHost.next(results);
		ViewGroup seats = plan.findViewById(R.id.seating_tile_ll);
		// Two children once the plan has loaded; index 1 is a seat row.
		AppHost.waitUntil(() -> seats.getChildCount() == 2);
		assertEquals("Mid Semester Exam", AppHost.text(plan.getWindow().getDecorView(), R.id.exam_name));
		assertEquals("Discrete Mathematics", AppHost.text(seats.getChildAt(1), R.id.sub_name));
		assertEquals("R-102", AppHost.text(seats.getChildAt(1), R.id.room_num));
	}

	/** Runs the download the screen started, as the phone would, and returns the saved file's text. */
	private static String downloaded(Intent download) throws Exception {
		// handleIntent runs the service's work on the test thread, so the file is saved by the
		// time it returns.
		Robolectric.buildIntentService(DownloadService.class, download).create().handleIntent();
		// The saved file is looked up in the public Downloads directory under the file name
		// carried by the same intent.
		return new String(Files.readAllBytes(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
				download.getStringExtra(DownloadService.EXTRA_FILE_NAME)).toPath()), StandardCharsets.ISO_8859_1);
	}

	/** With several exams one tap fetches the list and shows the chooser; waits for it. */
	private static AlertDialog examChooser() {
		// The chooser is shown only after the exam list request answers, so wait until the latest
		// dialog is an AlertDialog with a list view and is showing.
		AppHost.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ((AlertDialog) ShadowDialog.getLatestDialog()).getListView() != null
				&& ShadowDialog.getLatestDialog().isShowing());
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/**
	 * Finds the item whose String.valueOf equals the label and clicks the first such one; if no
	 * item matches it throws an AssertionError naming the label.
	 */
	static void pick(AlertDialog dialog, String item) {
		ListView items = dialog.getListView();
		for (int i = 0; i < items.getAdapter().getCount(); i++) {
			if (item.equals(String.valueOf(items.getAdapter().getItem(i)))) {
				shadowOf(dialog).clickOnItem(i);
				return;
			}
		}
		throw new AssertionError("no item " + item);
	}
}
