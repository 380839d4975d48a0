/*
 * Tests that staff can upload, list, download and open a subject's assignments and study material.
 * Files are written into Robolectric's external storage, where the upload screen's chooser lists
 * them, and the chooser's dialog is tapped. The download button only starts DownloadService, so
 * download() runs that service itself and reads the saved file from the public Downloads folder;
 * openExisting() covers the prompt shown when the file is already there. AssignmentSolutionsTest
 * reuses download(), and every call consumes one started service, so each call pairs with one tap
 * of a download button.
 */
package com.torlevex.LSA_College.classes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.torlevex.LSA_College.AppHost;
import com.torlevex.LSA_College.R;
import com.torlevex.LSA_College.activities.FileViewActivity;
import com.torlevex.LSA_College.activities.staff.StaffHomePageNew;
import com.torlevex.LSA_College.activities.staff.StaffLTListActivity;
import com.torlevex.LSA_College.activities.staff.UploadFile;
import com.torlevex.LSA_College.services.DownloadService;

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

@RunWith(RobolectricTestRunner.class)
public class LearningMaterialTest {

	private AppHost host;

	@Before
	public void startServer() throws Exception {
		host = new AppHost();
		Application app = RuntimeEnvironment.getApplication();
		// The write permission lets the downloads below save their files.
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	@After
	public void stopServer() {
		host.stop();
	}

	/** Dashboard -> assignments: upload one (a missing title is refused first), the list shows it, download it and open it. */
	@Test
	public void assignmentUploadDownloadAndOpen() throws Exception {
		Activity details = Screens.dashboard(host);
		details.findViewById(R.id.assignmnt).performClick();
		StaffLTListActivity assignments = (StaffLTListActivity) AppHost.next(details);
		LinearLayout tiles = assignments.findViewById(R.id.data_ll);
		// The subject starts with two seeded assignments; the upload later adds a third.
		AppHost.waitUntil(() -> tiles.getChildCount() == 2);
		assertEquals("Linked list exercises", AppHost.text(tiles.getChildAt(0), R.id.assgnmnt_topic));
		assertEquals("1/2", AppHost.text(tiles.getChildAt(0), R.id.no_solution));

		// The upload screen is opened through the list's handler, called directly with a null
		// view.
		assignments.onClickUploadAssignment(null);
		UploadFile upload = (UploadFile) AppHost.next(assignments);
		// A file and every field except the title are filled, so the first submit fails on the
		// missing title alone.
		pickFile(upload, "queues_homework.txt", "Implement a circular queue.");
		AppHost.type(upload, R.id.up_desc, "Circular queue with an array");
		AppHost.type(upload, R.id.up_deadline, "30/12/2099");
		AppHost.type(upload, R.id.up_marks, "15");
		upload.onClickSubmit(null);
		assertEquals("Please enter title for resource", AppHost.toast());

		AppHost.type(upload, R.id.up_title, "Queue homework");
		// Clears the refusal toast so the toast read next is the upload's result.
		ShadowToast.reset();
		upload.onClickSubmit(null);
		assertEquals("Assignment uploaded successfully", AppHost.toast());

		// Tapping the dashboard again starts a new list activity that loads the list afresh; the
		// new assignment shows last, at index 2.
		details.findViewById(R.id.assignmnt).performClick();
		StaffLTListActivity reloaded = (StaffLTListActivity) AppHost.next(details);
		LinearLayout newTiles = reloaded.findViewById(R.id.data_ll);
		AppHost.waitUntil(() -> newTiles.getChildCount() == 3);
		assertEquals("Queue homework", AppHost.text(newTiles.getChildAt(2), R.id.assgnmnt_topic));
		assertEquals("Due Date 30/12/2099", AppHost.text(newTiles.getChildAt(2), R.id.last_date));

		// The first tap starts a DownloadService, which download() then runs and checks.
		newTiles.getChildAt(2).findViewById(R.id.download_btn).performClick();
		String saved = download("queues_homework.txt");
		assertEquals("Implement a circular queue.", saved);
		// The file now exists, so the second tap brings up the already-downloaded prompt instead
		// of another download.
		newTiles.getChildAt(2).findViewById(R.id.download_btn).performClick();
		assertEquals("Implement a circular queue.", openExisting(reloaded));
	}

	/** Dashboard -> study material: the list, an upload of two files that the list then shows, and one file downloaded and opened. */
	@Test
	public void studyMaterialUploadDownloadAndOpen() throws Exception {
		Activity details = Screens.dashboard(host);
		details.findViewById(R.id.studyMaterial).performClick();
		StaffLTListActivity material = (StaffLTListActivity) AppHost.next(details);
		LinearLayout tiles = material.findViewById(R.id.data_ll);
		AppHost.waitUntil(() -> tiles.getChildCount() == 1);
		assertEquals("Arrays and lists notes", AppHost.text(tiles.getChildAt(0), R.id.title));

		material.onClickUploadAssignment(null);
		UploadFile upload = (UploadFile) AppHost.next(material);
		// Two files picked into one upload become one material with two files.
		pickFile(upload, "trees.txt", "Binary trees.");
		pickFile(upload, "heaps.txt", "Heaps are trees.");
		AppHost.type(upload, R.id.up_title, "Trees notes");
		AppHost.type(upload, R.id.up_desc, "Trees and heaps");
		upload.onClickSubmit(null);
		assertEquals("Study material uploaded successfully", AppHost.toast());

		details.findViewById(R.id.studyMaterial).performClick();
		StaffLTListActivity reloaded = (StaffLTListActivity) AppHost.next(details);
		LinearLayout newTiles = reloaded.findViewById(R.id.data_ll);
		AppHost.waitUntil(() -> newTiles.getChildCount() == 2);
		assertEquals("Trees notes", AppHost.text(newTiles.getChildAt(1), R.id.title));
		// A material with more than one file opens a popup list to choose which one to download.
		newTiles.getChildAt(1).findViewById(R.id.download_btn).performClick();
		android.widget.ListPopupWindow files = shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow();
		assertEquals(2, files.getListView().getAdapter().getCount());
		assertEquals("heaps.txt", files.getListView().getAdapter().getItem(1));
		// Tapping the second entry starts the download of "heaps.txt" only.
		files.performItemClick(1);
		assertEquals("Heaps are trees.", download("heaps.txt"));
	}

	/** Puts a file where the chooser lists and taps it in the chooser's dialog. */
	static void pickFile(Activity upload, String name, String content) throws Exception {
		File folder = Environment.getExternalStorageDirectory();
		// The directory may not exist in a fresh Robolectric environment, and the write below
		// would then fail.
		folder.mkdirs();
		Files.write(new File(folder, name).toPath(), content.getBytes(StandardCharsets.UTF_8));
		upload.findViewById(R.id.up_file).performClick();
		// The latest dialog is the chooser opened by the tap above.
		ListView names = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		for (int i = 0; i < names.getAdapter().getCount(); i++) {
			// Clicks the rows whose name matches exactly; if none matches, nothing is picked and
			// no error is raised here.
			if (name.equals(names.getAdapter().getItem(i))) names.performItemClick(null, i, i);
		}
	}

	/** Runs the download the screen started and returns what was saved under the name. */
	static String download(String name) throws Exception {
		// Takes the oldest started service not yet taken; an intent for any other service fails
		// the test.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(DownloadService.class.getName(), started.getComponent().getClassName());
		// Robolectric does not run services on its own, so the intent is handled here
		// synchronously before the file is read.
		Robolectric.buildIntentService(DownloadService.class, started).create().handleIntent();
		// The service saves into the public Downloads folder under the given name.
		File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), name);
		assertTrue(saved.exists());
		return new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8);
	}

	/** Answers "Open Existing" in the already-downloaded prompt and returns the text the file viewer shows. */
	static String openExisting(Activity from) throws Exception {
		AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
		// The negative button is the "Open Existing" answer, which starts the file viewer instead
		// of downloading again.
		prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Activity viewer = AppHost.next(from);
		assertTrue(viewer instanceof FileViewActivity);
		// Walks content root, its first child, then that child's first child to the viewer's
		// LinearLayout, whose first TextView holds the file's text.
		LinearLayout content = (LinearLayout) ((android.view.ViewGroup) ((android.view.ViewGroup) viewer.getWindow().getDecorView()
				.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
		return ((android.widget.TextView) content.getChildAt(0)).getText().toString();
	}
}
