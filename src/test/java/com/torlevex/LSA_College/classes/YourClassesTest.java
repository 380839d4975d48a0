/*
 * Walks a signed-in staff member through the teaching screens: the subject list, one subject's
 * dashboard, then the class tiles screen and the pager it opens. Each step takes the activity the
 * previous screen started and waits for its asynchronously loaded data. It then checks texts and
 * counts against the host's seeded data. A new host is built before the test and stopped after it.
 */
package com.torlevex.LSA_College.classes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;

import androidx.viewpager.widget.ViewPager;

import com.torlevex.LSA_College.AppHost;
import com.torlevex.LSA_College.R;
import com.torlevex.LSA_College.activities.staff.ClassActivity;
import com.torlevex.LSA_College.activities.staff.StaffClassesListActivity;
import com.torlevex.LSA_College.activities.staff.StaffHomePageNew;
import com.torlevex.LSA_College.activities.staff.YourClassesDetailsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.view.View;

@RunWith(RobolectricTestRunner.class)
public class YourClassesTest {

	/**
	 * Created in startServer and stopped in stopServer, so each test runs against its own host.
	 */
	private AppHost host;

	@Before
	public void startServer() throws Exception {
		host = new AppHost();
	}

	@After
	public void stopServer() {
		host.stop();
	}

	/** Home menu -> your classes (subjects) -> a subject's dashboard; the class tiles -> the class pager. */
	@Test
	public void subjectsDashboardTilesAndPager() throws Exception {
		StaffHomePageNew home = (StaffHomePageNew) host.signIn("staff1", "Staff@123");
		home.showTeacherClasses(null);
		Activity classes = AppHost.next(home);
		ListView list = classes.findViewById(R.id.listViewClasses);
		// The adapter is only set once the subjects have loaded, so reading the count before this
		// wait would hit a null adapter.
		AppHost.waitUntil(() -> list.getAdapter() != null);
		// staff1 teaches three subjects; items 0 and 2 pin the order in which the list shows them.
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("Data Structures : CS301", list.getAdapter().getItem(0));
		assertEquals("Computer Networks : CS501", list.getAdapter().getItem(2));

		// Position 0 opens the first subject, Data Structures : CS301, whose dashboard is checked
		// below.
		list.performItemClick(null, 0, 0);
		YourClassesDetailsActivity details = (YourClassesDetailsActivity) AppHost.next(classes);
		// A single section radio button, matching the one section (A) that the heading names.
		assertEquals(1, ((RadioGroup) details.findViewById(R.id.radioGroup_sections)).getChildCount());
		assertEquals("B.Sc CS Sem 3 : A : Data Structures", Screens.text(details, R.id.textView_subjectHeading));
		// Only the title before the opening parenthesis is pinned; what follows it is left
		// unchecked.
		assertTrue(Screens.text(details, R.id.assign_data2_1).startsWith("Linked list exercises ("));
		assertTrue(Screens.text(details, R.id.assign_data1).startsWith("Stack applications ("));
		assertTrue(Screens.text(details, R.id.study_data1).startsWith("Arrays and lists notes"));
		assertTrue(Screens.text(details, R.id.test_date_marks).startsWith("Class Test 1 (Max Marks-20)"));

		// Nothing in the app starts the class tiles screen: it is opened by its own intent.
		Activity tiles = AppHost.start(new Intent(home, StaffClassesListActivity.class));
		LinearLayout tileList = tiles.findViewById(R.id.learn_trigger_LL);
		// The tiles are added to the LinearLayout after loading, so counting children earlier
		// would see an empty layout.
		AppHost.waitUntil(() -> tileList.getChildCount() == 3);
		View first = tileList.getChildAt(0);
		assertEquals("CS301 : Data Structures : A", AppHost.text(first, R.id.class_sxn));
		// The counters put the totals in parentheses with inner spaces: two assignments and one
		// study material for CS301, as on the dashboard above.
		assertEquals("( 2 )", AppHost.text(first, R.id.no_assgnmnt));
		assertEquals("( 1 )", AppHost.text(first, R.id.no_study_m));
		first.performClick();
		Activity pager = AppHost.next(tiles);
		assertTrue(pager instanceof ClassActivity);
		ViewPager viewPager = pager.findViewById(R.id.classActivity_vp);
		assertEquals(3, viewPager.getAdapter().getCount());
		// On the pager the title follows a newline at the end of the text, unlike the dashboard
		// where it starts the text; the wait covers the page content loading after the pager
		// appears.
		AppHost.waitUntil(() -> AppHost.text(viewPager, R.id.assign_data1).endsWith("\nStack applications"));
		assertTrue(AppHost.text(viewPager, R.id.assign_data2_1).endsWith("\nLinked list exercises"));
		// This heading ends with the subject code, while the dashboard heading ends with the
		// subject name.
		assertEquals("B.Sc CS Sem 3 : A : CS301", AppHost.text(viewPager, R.id.tv_classHeading));
	}
}
