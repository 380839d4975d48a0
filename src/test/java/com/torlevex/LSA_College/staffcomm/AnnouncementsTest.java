/*
 * Checks that an announcement sent to chosen students of a class reaches only them. Staff sign in,
 * see the seeded announcement, and are refused at first for an empty title. They then create one
 * for the first listed student. Afterwards the staff list, a student's list and another student's
 * list are compared, with AppHost.switchUser moving from one signed-in home screen to the next
 * user's. New announcements are expected at the top of each list.
 */
package com.torlevex.LSA_College.staffcomm;

import static com.torlevex.LSA_College.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.torlevex.LSA_College.AppHost;
import com.torlevex.LSA_College.R;
import com.torlevex.LSA_College.activities.staff.CreateAnnouncementActivity;
import com.torlevex.LSA_College.activities.staff.StaffAnnouncementsActivity;
import com.torlevex.LSA_College.activities.staff.StaffHomePageNew;
import com.torlevex.LSA_College.activities.student.StudentAnnouncementsActivity;
import com.torlevex.LSA_College.activities.student.StudentHomePageActivityNew;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AnnouncementsTest {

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
	 * Opens the staff list from the home menu and returns its rows once there are count of them.
	 */
	private static List<View> staffList(StaffHomePageNew home, int count) throws Exception {
		home.onAnnouncementsOptionClick(null);
		Activity list = AppHost.next(home);
		return Screens.rows(list.findViewById(R.id.recycler_announcements), count);
	}

	/**
	 * The cast fails at once if the student menu opens any screen other than
	 * StudentAnnouncementsActivity.
	 */
	private static List<View> studentList(StudentHomePageActivityNew home, int count) throws Exception {
		home.onAnnouncementsOptionClick(null);
		StudentAnnouncementsActivity list = (StudentAnnouncementsActivity) AppHost.next(home);
		return Screens.rows(list.findViewById(R.id.recycler_announcements), count);
	}

	@Test
	public void staffAnnouncesToChosenStudentsOfAClassAndOnlyTheySeeIt() throws Exception {
		StaffHomePageNew home = (StaffHomePageNew) host.signIn("staff1", "Staff@123");
		home.onAnnouncementsOptionClick(null);
		StaffAnnouncementsActivity list = (StaffAnnouncementsActivity) AppHost.next(home);
		List<View> rows = Screens.rows(list.findViewById(R.id.recycler_announcements), 1);
		assertEquals("Lab record submission", text(rows.get(0), R.id.textview_announcements_tile_title));
		// While there are announcements, the screen's message view is expected to stay empty.
		assertEquals("", text(list.getWindow().getDecorView(), R.id.textview_announcements_msg));

		list.onCreateAnnouncementClick(null);
		CreateAnnouncementActivity create = (CreateAnnouncementActivity) AppHost.next(list);
		ListView students = create.findViewById(R.id.listView_create_announcement_student_list);
		// The class's student list loads after the screen opens. The test waits for both students
		// before submitting.
		AppHost.waitUntil(() -> students.getAdapter().getCount() == 2);
		create.findViewById(R.id.submitButton).performClick();
		assertEquals("Enter title", AppHost.toast());

		create.findViewById(R.id.radioButton_create_announcement_selected_students).performClick();
		// Choosing selected students shows the student list.
		assertEquals(View.VISIBLE, students.getVisibility());
		// With a null convertView the adapter builds a fresh CheckBox row, and checking it is how
		// the first student is chosen.
		CheckBox neha = (CheckBox) students.getAdapter().getView(0, null, students);
		assertEquals("Neha Sharma (STU2001)", neha.getText().toString());
		neha.setChecked(true);
		AppHost.type(create, R.id.editText_create_announcement_title, "Extra class");
		AppHost.type(create, R.id.editText_create_announcement_description, "Extra class on Saturday at 10.");
		// Clears earlier toasts so the toast read next comes from this submit, not the earlier
		// "Enter title".
		ShadowToast.reset();
		create.findViewById(R.id.submitButton).performClick();
		assertEquals("Announcement created", AppHost.toast());
		// The screen is already finishing when the click returns, with no wait in between.
		assertTrue(create.isFinishing());

		rows = staffList(home, 2);
		assertEquals("Extra class", text(rows.get(0), R.id.textview_announcements_tile_title));

		StudentHomePageActivityNew student = (StudentHomePageActivityNew) AppHost.switchUser(home, "student1", "Student@123");
		rows = studentList(student, 2);
		assertEquals("Extra class", text(rows.get(0), R.id.textview_announcements_tile_title));
		assertEquals("Extra class on Saturday at 10.", text(rows.get(0), R.id.textview_announcements_description));

		StudentHomePageActivityNew other = (StudentHomePageActivityNew) AppHost.switchUser(student, "student2", "Student@456");
		// The other student sees only the seeded announcement.
		rows = studentList(other, 1);
		assertEquals("Lab record submission", text(rows.get(0), R.id.textview_announcements_tile_title));
	}
}
