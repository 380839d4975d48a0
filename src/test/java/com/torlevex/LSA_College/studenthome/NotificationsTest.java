/*
 * Tests the student's notifications centre and the news feed. The centre test seeds one
 * announcement, then reads the inbox, completed, pending and trash pages, downloads two files,
 * uploads a solution, moves one item to trash and reads the action-bar drop-down. The news test
 * reads the feed, then empties the stored news and opens the feed again. page fetches a page's
 * FrameLayout from a private field of NotificationActivity by reflection. row binds a fresh view
 * holder through that page's adapter, and titles uses row to read every title, so no RecyclerView
 * layout is needed.
 */
package com.torlevex.LSA_College.studenthome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.os.Environment;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.torlevex.LSA_College.AppHost;
import com.torlevex.LSA_College.R;
import com.torlevex.LSA_College.activities.student.NewsActivity;
import com.torlevex.LSA_College.activities.student.NotificationActivity;
import com.torlevex.LSA_College.activities.student.StudentHomePageActivityNew;
import com.torlevex.LSA_College.requests.Ui;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

/** The notifications centre (inbox, completed, pending, trash, the action bar drop-down) and the news feed. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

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
	public void theCentreSortsNoticesIntoPagesAndMovesStudyMaterialToTrash() throws Exception {
		// An announcement a teacher made earlier for the student's class.
		JsonObject announcement = new JsonObject();
		// The students array names STU2001, the signed-in student, and dateCreated is now, so this
		// becomes the second-newest inbox item after "Campus closed"; withNano(0) keeps fractional
		// seconds out of the stored string.
		announcement.addProperty("ancmntId", 9001);
		announcement.addProperty("staffId", "STF1001");
		announcement.addProperty("sxnId", "1");
		announcement.addProperty("subjId", "301");
		announcement.addProperty("title", "Bring lab coats");
		announcement.addProperty("desc", "Lab coats are needed from Monday.");
		announcement.addProperty("dateCreated", LocalDateTime.now().withNano(0).toString());
		JsonArray students = new JsonArray();
		students.add("STU2001");
		announcement.add("students", students);
		host.server.data().list("announcements").add(announcement);

		StudentHomePageActivityNew home = (StudentHomePageActivityNew) host.signIn("student1", "Student@123");
		home.btn_profile_on_click(null);
		LinearLayout rows = home.findViewById(R.id.data_ll);
		AppHost.waitUntil(() -> rows.getChildCount() > 0);
		home.findViewById(R.id.view_all_btn).performClick();
		NotificationActivity centre = (NotificationActivity) AppHost.next(home);
		// page returns null until the screen sets the trash field, so this waits for that page
		// before the four pages are read.
		AppHost.waitUntil(() -> page(centre, "trashRL") != null);

		// The assignments and study material teachers uploaded for the student's classes, with their solutions.
		assertEquals(List.of("Campus closed", "Bring lab coats", "Process scheduling lab", "Library timings", "Lab record submission",
				"Stack applications", "Mid-term time table", "Shell scripting lab", "Linux commands", "Linked list exercises",
				"Set theory problems", "Arrays and lists notes", "Lab manual"), titles(page(centre, "inboxRL")));
		// Of the inbox's assignments, one is completed and four are pending.
		assertEquals(List.of("Linked list exercises"), titles(page(centre, "completedRL")));
		assertEquals(List.of("Process scheduling lab", "Stack applications", "Shell scripting lab", "Set theory problems"),
				titles(page(centre, "pendingRL")));
		assertEquals(List.of(), titles(page(centre, "trashRL")));

		// A bulletin's file and an assignment's, from their CDN links; a solution uploaded from the assignment's row.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		FrameLayout inbox = page(centre, "inboxRL");
		// Zero-based inbox positions: 6 is "Mid-term time table", 7 "Shell scripting lab" and 8
		// "Linux commands".
		row(inbox, 6).findViewById(R.id.download_btn).performClick();
		// The bulletin's file is read back from the path Ui.download() gives after the click.
		assertEquals("Mid-term time table: Data Structures on Monday, Operating Systems on Wednesday\n", Files.readString(Ui.download().toPath()));
		View shell = row(inbox, 7);
		shell.findViewById(R.id.download_btn).performClick();
		assertEquals("Write three scripts.\n", Files.readString(Ui.download().toPath()));
		// The file is written to external storage so that the upload's chooser dialog lists it.
		Files.writeString(new File(Environment.getExternalStorageDirectory(), "scripts.txt").toPath(), "echo done");
		shell.findViewById(R.id.upload_btn).performClick();
		ListView files = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		// The chooser entry is picked by its name, not by an assumed position.
		for (int i = 0; i < files.getAdapter().getCount(); i++) {
			if ("scripts.txt".equals(files.getAdapter().getItem(i))) files.performItemClick(null, i, i);
		}
		AppHost.toast("Solution uploaded successfully");

		// Position 8 is the "Linux commands" study material.
		row(inbox, 8).findViewById(R.id.moveToTrash).performClick();
		AppHost.toast("Moved to trash successfully");
		// Moving to trash replaces the inbox page, so the wait is until the field holds a
		// different FrameLayout from the one captured in inbox.
		AppHost.waitUntil(() -> page(centre, "inboxRL") != inbox);
		assertEquals(List.of("Linux commands"), titles(page(centre, "trashRL")));
		// 13 inbox titles minus the one moved is 12.
		assertEquals(12, titles(page(centre, "inboxRL")).size());

		// The drop-down of the action bar lists the latest notices too.
		centre.btn_profile_on_click(centre.findViewById(R.id.btn_profile));
		View dropDown = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		LinearLayout listed = dropDown.findViewById(R.id.data_ll);
		// The drop-down fills ten rows; index 1 is the seeded announcement, second after "Campus
		// closed".
		AppHost.waitUntil(() -> listed.getChildCount() == 10);
		assertEquals("Bring lab coats", AppHost.text(listed.getChildAt(1), R.id.title_tv));
	}

	@Test
	public void theNewsFeedShowsTheLastMonthsNews() throws Exception {
		StudentHomePageActivityNew home = (StudentHomePageActivityNew) host.signIn("student1", "Student@123");
		home.news_click(null);
		NewsActivity news = (NewsActivity) AppHost.next(home);
		LinearLayout feed = news.findViewById(R.id.linear);
		AppHost.waitUntil(() -> feed.getChildCount() > 0);
		assertEquals(2, feed.getChildCount());
		assertEquals("New library wing opens", AppHost.text(feed.getChildAt(0), R.id.title));
		assertEquals("B.Sc CS wins the relay.", AppHost.text(feed.getChildAt(1), R.id.content));
		// The date's value changes with the run date, so only its shape is checked: two digits,
		// two digits, four digits, joined by hyphens, after spaces are trimmed.
		assertTrue(AppHost.text(feed.getChildAt(1), R.id.date).trim().matches("\\d\\d-\\d\\d-\\d{4}"));

		// A month without news: the feed opens empty.
		host.server.data().list("news").asList().clear();
		home.news_click(null);
		NewsActivity none = (NewsActivity) AppHost.next(home);
		// The loader counts every screen's tasks, so the wait is for the background tasks to end.
		AppHost.waitForTasks();
		// No rows after the tasks end means the empty answer built nothing.
		assertEquals(0, ((LinearLayout) none.findViewById(R.id.linear)).getChildCount());
	}

	/** One page of the centre (the screen keeps each page's view in a field). */
	static FrameLayout page(Activity centre, String field) {
		try {
			java.lang.reflect.Field f = NotificationActivity.class.getDeclaredField(field);
			f.setAccessible(true);
			return (FrameLayout) f.get(centre);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** The row the page's list shows at the position, bound by the page's own adapter. */
	@SuppressWarnings({"unchecked", "rawtypes"})
	static View row(FrameLayout page, int position) {
		// createViewHolder and bindViewHolder are the adapter's public wrappers, so the page's own
		// binding runs. Raw types are used because the holder type is not known here. Each call
		// makes a new holder, so the returned view is not attached to the list.
		RecyclerView list = page.findViewById(R.id.recylerView);
		RecyclerView.Adapter adapter = list.getAdapter();
		RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
		adapter.bindViewHolder(holder, position);
		return holder.itemView;
	}

	static List<String> titles(FrameLayout page) {
		List<String> titles = new ArrayList<>();
		RecyclerView list = page.findViewById(R.id.recylerView);
		// A list with no adapter, or one not visible, counts as empty; this is how the trash reads
		// as empty before anything is moved.
		if (list.getAdapter() == null || list.getVisibility() != View.VISIBLE) return titles;
		for (int i = 0; i < list.getAdapter().getItemCount(); i++) titles.add(AppHost.text(row(page, i), R.id.title_tv));
		return titles;
	}
}
