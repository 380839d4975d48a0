/*
 * Clears the static ContentMap, signs a student in, and waits until the home page's load has
 * filled the exam list. It then opens Exams and Results from the options page and checks its two
 * announcements in order.
 */
package com.torlevex.LSA_College.studenthome;

import static org.junit.Assert.assertEquals;

import android.widget.ListAdapter;
import android.widget.ListView;

import com.torlevex.LSA_College.AppHost;
import com.torlevex.LSA_College.R;
import com.torlevex.LSA_College.activities.student.ExamsAndResults;
import com.torlevex.LSA_College.activities.student.StudentHomePageActivityNew;
import com.torlevex.LSA_College.util.student.ContentMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Exam and result announcements from the content the home page loaded at sign-in, opened from the options page. */
@RunWith(RobolectricTestRunner.class)
public class ExamsAndResultsTest {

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
	public void examsAndResultsListTheAnnouncements() throws Exception {
		// ContentMap.map is static and outlives a test in the same process, so without clearing,
		// an earlier test's content would satisfy the wait below at once.
		ContentMap.map.clear(); // as in a newly started app
		StudentHomePageActivityNew home = (StudentHomePageActivityNew) host.signIn("student1", "Student@123");
		// The screen builds its list from ContentMap when it opens, so opening it before this
		// content arrives would show fewer rows.
		AppHost.waitUntil(() -> ContentMap.getExamList().size() > 0);
		home.btn_option_on_click(null);
		home.findViewById(R.id.tv_exams_results).performClick();
		ExamsAndResults exams = (ExamsAndResults) AppHost.next(home);
		ListView list = exams.findViewById(R.id.content_lay);
		ListAdapter rows = list.getAdapter();
		// Rows are built through the adapter's getView with no recycled view, so they can be read
		// without any layout pass.
		assertEquals(2, rows.getCount());
		assertEquals("Mid-term examination schedule", AppHost.text(rows.getView(0, null, list), R.id.tv_book));
		assertEquals("Semester 2 results", AppHost.text(rows.getView(1, null, list), R.id.tv_book));
	}
}
