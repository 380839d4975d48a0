package com.torlevex.LSA_College.studenthome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.torlevex.LSA_College.AppHost;
import com.torlevex.LSA_College.R;
import com.torlevex.LSA_College.activities.student.StudentHomePageActivityNew;
import com.torlevex.LSA_College.staffhome.NoticesTest;
import com.torlevex.LSA_College.util.student.ContentMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

/** The student home page: the day's timetable, the options the permissions open, the notifications, the institute. */
@RunWith(RobolectricTestRunner.class)
public class StudentHomeTest {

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
	public void homeShowsTheDaysLecturesTheOptionsAndTheNotifications() throws Exception {
		JsonObject own = new JsonObject();
		// With both of these off, the options page hides mess fee and placements (see the checks
		// further down).
		own.addProperty("MESS_FEE", false);
		own.addProperty("PLACEMENT", false);
		host.server.data().user("student1").add("permissions", own);
		Bitmap red = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888); // the photo the student uploaded earlier
		red.eraseColor(Color.RED);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		red.compress(Bitmap.CompressFormat.PNG, 100, png);
		// The photo is stored as Base64 of the PNG bytes, the same form the upload in the profile
		// test leaves.
		host.server.data().user("student1").addProperty("photo", Base64.getEncoder().encodeToString(png.toByteArray()));
		ContentMap.map.clear(); // as in a newly started app
		StudentHomePageActivityNew home = (StudentHomePageActivityNew) host.signIn("student1", "Student@123");

		// Timetable page: a tile per day of the week; Monday holds four lectures of the section.
		LinearLayout days = home.findViewById(R.id.relay_tt);
		// Tile index 1 is Monday; the count of 7 means the week's tiles are all built.
		AppHost.waitUntil(() -> days.getChildCount() == 7);
		days.getChildAt(1).findViewById(R.id.tt_day).performClick();
		LinearLayout cards = home.findViewById(R.id.clas_ll);
		assertEquals(4, cards.getChildCount());
		assertEquals("Data Structures", AppHost.text(cards.getChildAt(0), R.id.subject));
		assertEquals("Asha Verma", AppHost.text(cards.getChildAt(0), R.id.staff_name));
		assertEquals("Room : R-101", AppHost.text(cards.getChildAt(0), R.id.tv_room_no));
		assertEquals("Linked lists", AppHost.text(cards.getChildAt(0), R.id.topic));
		assertEquals("Discrete Mathematics", AppHost.text(cards.getChildAt(1), R.id.subject));

		// A lecture's card opens the subject pager on that subject; beside it the lab's test, material and assignment.
		cards.getChildAt(1).performClick();
		// The subject pager opens on the tapped lecture's subject, which is item 2. It may move
		// there only after loading, hence the wait.
		Activity subjects = AppHost.next(home);
		ViewPager pager = subjects.findViewById(R.id.vp);
		FragmentPagerAdapter courses = (FragmentPagerAdapter) pager.getAdapter();
		AppHost.waitUntil(() -> pager.getCurrentItem() == 2);
		assertEquals("Discrete Mathematics  ( MA303 )", AppHost.text(courses.getItem(2).getView(), R.id.txt_select_class));
		// Item 1 sits next to the current item 2, so with the pager's default off-screen limit of
		// one its view already exists.
		View lab = courses.getItem(1).getView();
		assertEquals("27/30", AppHost.text(lab, R.id.tv_angMarks));
		assertEquals("Linux commands", AppHost.text(lab, R.id.tv_lastStudyMaterial));
		assertEquals("Shell scripting lab", AppHost.text(lab, R.id.tv_lastAssignment));
		// Its Assignments and Study material links list the stored ones of the student's classes, the named ones among them.
		AppHost.waitUntil(() -> ContentMap.getAssignmentList().size() > 0);
		lab.findViewById(R.id.viewAssignment_tv).performClick();
		ListView assignments = AppHost.next(subjects).findViewById(R.id.slt_lv_assignments);
		// Five stored assignments in all; the lab's own is at position 2.
		assertEquals(5, assignments.getAdapter().getCount());
		assertEquals("Shell scripting lab", AppHost.text(assignments.getAdapter().getView(2, null, assignments), R.id.tv_book));
		lab.findViewById(R.id.viewMaterial_tv).performClick();
		Activity material = AppHost.next(subjects);
		ListView materials = material.findViewById(R.id.slt_lv_study_material);
		assertEquals(3, materials.getAdapter().getCount());
		// Only the study material shows on its tab: no assignments, no "NA".
		assertEquals(View.GONE, material.findViewById(R.id.slt_lv_assignments).getVisibility());
		assertEquals(View.GONE, material.findViewById(R.id.slt_tv_NA).getVisibility());
		View linux = materials.getAdapter().getView(2, null, materials);
		assertEquals("Linux commands", AppHost.text(linux, R.id.tv_book));
		// Its download gets the material's file: the host does the download manager's part, with the app's cookie.
		linux.findViewById(R.id.downloadLL).performClick();
		// The id the download manager gave the enqueued request is not known here. Ids 0 to 4 are
		// tried and the first request found is used.
		DownloadManager.Request request = null;
		for (long id = 0; request == null && id < 5; id++) request = shadowOf((DownloadManager) material.getSystemService(Context.DOWNLOAD_SERVICE)).getRequest(id);
		HttpURLConnection connection = (HttpURLConnection) new URL(shadowOf(request).getUri().toString()).openConnection();
		// The request's own headers, the cookie among them, go with the fetch, so a 200 shows the
		// server accepts them.
		for (Pair<String, String> header : shadowOf(request).getRequestHeaders()) connection.addRequestProperty(header.first, header.second);
		assertEquals(200, connection.getResponseCode());
		assertEquals("ls cd pwd\n", new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
		// Its exam link: the student's tests of the current semester (not the earlier semester's End Term).
		lab.findViewById(R.id.viewExam_tv).performClick();
		Activity exams = AppHost.next(subjects);
		LinearLayout tests = exams.findViewById(R.id.content_lay);
		// Three tests of the current semester; the earlier semester's End Term must not add a
		// fourth.
		AppHost.waitUntil(() -> tests.getChildCount() == 3);
		assertEquals(View.GONE, exams.findViewById(R.id.No_Details).getVisibility());
		assertEquals("Lab Test 1", AppHost.text(tests.getChildAt(2), R.id.tv_subjectName));
		assertEquals("27/30", AppHost.text(tests.getChildAt(2), R.id.tv_percentage));

		// Options page: the entries the permissions open, the student's name, the institute.
		home.btn_option_on_click(null);
		// The root view lets lookups reach the whole window, not only the options layout.
		View options = home.findViewById(R.id.optionmainlay).getRootView();
		AppHost.waitUntil(() -> "Neha Sharma".equals(AppHost.text(options, R.id.spm_name)));
		assertEquals(View.GONE, options.findViewById(R.id.tv_stu_mess_fee).getVisibility());
		assertEquals(View.GONE, options.findViewById(R.id.tv_placements).getVisibility());
		assertEquals(View.VISIBLE, options.findViewById(R.id.tv_performance).getVisibility());
		assertEquals(View.VISIBLE, options.findViewById(R.id.tv_notices).getVisibility());
		AppHost.waitUntil(() -> "LSA College of Arts and Science".equals(AppHost.text(options, R.id.college_name)));
		ImageView photo = options.findViewById(R.id.user_image);
		// A red pixel shows the stored photo was decoded and displayed, not a default picture.
		AppHost.waitUntil(() -> photo.getDrawable() != null && ((BitmapDrawable) photo.getDrawable()).getBitmap().getPixel(1, 1) == Color.RED);

		// Notifications page: the student's notices, newest first.
		home.btn_profile_on_click(null);
		LinearLayout rows = home.findViewById(R.id.data_ll);
		AppHost.waitUntil(() -> rows.getChildCount() > 0);
		assertEquals(10, rows.getChildCount());
		assertEquals("Campus closed", AppHost.text(rows.getChildAt(0), R.id.title_tv));
		assertEquals("Library timings", AppHost.text(rows.getChildAt(2), R.id.title_tv));
		assertEquals(Arrays.asList("Campus closed", "The campus is closed on Founders' Day."), NoticesTest.shown(rows.getChildAt(0)));
		assertEquals(View.VISIBLE, home.findViewById(R.id.view_all_btn).getVisibility());
		// Schedule -> bell again: the same ten notices, not ten more.
		home.btn_logo_on_click(null);
		home.btn_profile_on_click(null);
		// A count of 10 after going back to the bell shows the rows were replaced, not appended.
		AppHost.waitUntil(() -> home.findViewById(R.id.Noti_Data_Not_Found).getVisibility() == View.GONE);
		assertEquals(10, rows.getChildCount());
		// An empty answer hides the list; once notices come again, schedule -> bell shows it again.
		String[] kinds = {"alerts", "announcements", "assignments", "studyMaterials"};
		JsonElement[] kept = new JsonElement[kinds.length];
		// The removed values are kept so that each kind can be restored under its own key below.
		for (int i = 0; i < kinds.length; i++) kept[i] = host.server.data().root().remove(kinds[i]);
		home.btn_logo_on_click(null);
		home.btn_profile_on_click(null);
		AppHost.waitUntil(() -> "No New Notifications Found".equals(AppHost.text(home.getWindow().getDecorView(), R.id.Noti_Data_Not_Found)));
		for (int i = 0; i < kinds.length; i++) host.server.data().root().add(kinds[i], kept[i]);
		home.btn_logo_on_click(null);
		home.btn_profile_on_click(null);
		AppHost.waitUntil(() -> home.findViewById(R.id.Noti_Data_Not_Found).getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, home.findViewById(R.id.noti_scroll).getVisibility());

		// Back on the timetable page asks for a second press before leaving.
		home.btn_logo_on_click(null);
		// The first Back only toasts, and the activity must stay. The second Back finishes it.
		home.onBackPressed();
		AppHost.toast("Press back again to exit");
		assertFalse(home.isFinishing());
		home.onBackPressed();
		assertTrue(home.isFinishing());
	}
}
