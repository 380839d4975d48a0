/*
 * Drives the staff file circulation screen, where each file is a row holding a reply panel with
 * status and receiver-group spinners, an attachment area and a send button. The test replies to
 * one file with an attachment picked in the file chooser, forwards another, and opens each file's
 * timeline. It then downloads the attachment from a timeline stage through DownloadService and
 * filters the list. Helpers idle the main looper and tell list popups apart, because choices and
 * popups lead to work that finishes later.
 */
package com.torlevex.LSA_College.staffcomm;

import static com.torlevex.LSA_College.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ListPopupWindow;
import android.widget.Spinner;

import com.torlevex.LSA_College.AppHost;
import com.torlevex.LSA_College.R;
import com.torlevex.LSA_College.activities.staff.StaffHomePageNew;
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
public class FileCirculationTest {

	private AppHost host;

	@Before
	public void startServer() throws Exception {
		host = new AppHost();
	}

	@After
	public void stopServer() {
		host.stop();
	}

	/** Picks the item of the list popup the screen shows next (after the one it showed before). */
	private static void pickFromPopup(ListPopupWindow before, int position) {
		// getLatestListPopupWindow keeps returning the last popup until a new one appears, so the
		// wait needs one other than before. Passing null accepts any popup that is showing.
		AppHost.waitUntil(() -> latestPopup() != null && latestPopup() != before && latestPopup().isShowing());
		latestPopup().performItemClick(position);
		// Idling after the click runs what the item click posted before the test goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static ListPopupWindow latestPopup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow();
	}

	/** Lets the screen's pending requests finish (the phone's user waits for the lists to fill). */
	private static void settle() throws InterruptedException {
		// 25 rounds of 20 ms give about half a second for answers to post back and for the main
		// looper to run them.
		for (int i = 0; i < 25; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/** Opens the row's reply panel and chooses the status and receiver group at those positions. */
	private static void reply(View row, int status, int group) throws InterruptedException {
		// The panel is opened only when hidden, so a second call on the same row does not tap name
		// and reply again.
		if (row.findViewById(R.id.reply_lay).getVisibility() != View.VISIBLE) {
			row.findViewById(R.id.name).performClick();
			row.findViewById(R.id.reply).performClick();
		}
		Spinner statuses = row.findViewById(R.id.file_status);
		// Three statuses and two receiver groups are expected. After each choice the screen
		// settles, so any request it starts is done before the next spinner is read.
		AppHost.waitUntil(() -> statuses.getAdapter() != null && statuses.getAdapter().getCount() == 3);
		statuses.setSelection(status);
		settle();
		Spinner groups = row.findViewById(R.id.rcv_grp);
		AppHost.waitUntil(() -> groups.getAdapter() != null && groups.getAdapter().getCount() == 2);
		groups.setSelection(group);
		settle();
	}

	@Test
	public void staffRepliesWithAnAttachmentForwardsTracksAndSearchesFiles() throws Exception {
		StaffHomePageNew home = (StaffHomePageNew) host.signIn("staff1", "Staff@123");
		home.onFileCirClick(null);
		Activity files = AppHost.next(home);
		LinearLayout list = files.findViewById(R.id.files_list_lay);
		AppHost.waitUntil(() -> list.getChildCount() == 2);
		View lab = list.getChildAt(0);
		View syllabus = list.getChildAt(1);
		assertEquals("Computer lab upgrade", text(lab, R.id.name));
		assertEquals("Purchase", text(lab, R.id.file_type));
		assertEquals("Ravi Menon", text(lab, R.id.created_by));

		lab.findViewById(R.id.name).performClick();
		lab.findViewById(R.id.reply).performClick();
		// Sending before a status is chosen is refused.
		lab.findViewById(R.id.send).performClick();
		assertEquals("Please Select Status", AppHost.toast());

		// Status 1 and group 0 lead to the Head of Department toast.
		reply(lab, 1, 0);
		// The file goes to the external storage root, which the file chooser lists.
		File minutes = new File(Environment.getExternalStorageDirectory(), "minutes.txt");
		Files.write(minutes.toPath(), "Budget approved in the meeting.".getBytes(StandardCharsets.UTF_8));
		lab.findViewById(R.id.upload_btn).performClick();
		ListView chooser = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		for (int i = 0; i < chooser.getAdapter().getCount(); i++) {
			// The chooser's items are plain file names. Clicking the match attaches the file, as
			// the single child of upload_file_lay shows.
			if ("minutes.txt".equals(chooser.getAdapter().getItem(i))) chooser.performItemClick(null, i, 0);
		}
		assertEquals(1, ((LinearLayout) lab.findViewById(R.id.upload_file_lay)).getChildCount());
		((android.widget.EditText) lab.findViewById(R.id.remarks)).setText("Budget is fine.");
		ShadowToast.reset();
		lab.findViewById(R.id.send).performClick();
		assertEquals("File Computer lab upgrade sent to Head of Department", AppHost.toast());

		// Status 0 and group 1 forward the file to the Principal's Office, without an attachment.
		reply(syllabus, 0, 1);
		ShadowToast.reset();
		syllabus.findViewById(R.id.send).performClick();
		assertEquals("File Syllabus revision sent to Principal's Office", AppHost.toast());

		syllabus.findViewById(R.id.timeline).performClick();
		Activity track = AppHost.next(files);
		LinearLayout stages = track.findViewById(R.id.file_track_lay);
		// The syllabus file has one Forward stage, and its download button is hidden because
		// nothing was attached.
		AppHost.waitUntil(() -> stages.getChildCount() == 1);
		assertEquals("Forward", text(stages.getChildAt(0), R.id.status));
		assertEquals(View.GONE, stages.getChildAt(0).findViewById(R.id.download_file).getVisibility());

		lab.findViewById(R.id.timeline).performClick();
		track = AppHost.next(files);
		LinearLayout labStages = track.findViewById(R.id.file_track_lay);
		// The lab file shows the seeded forward stage, then the reply just sent.
		AppHost.waitUntil(() -> labStages.getChildCount() == 2);
		assertEquals("Forward", text(labStages.getChildAt(0), R.id.status));
		assertEquals("Reply", text(labStages.getChildAt(1), R.id.status));
		assertEquals("Forwarded By : Asha Verma", text(labStages.getChildAt(1), R.id.user_name));
		assertEquals("Reply To : Head of Department", text(labStages.getChildAt(1), R.id.reply_to));
		// Storage permission is granted before the download tap, so the download can start.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		labStages.getChildAt(1).findViewById(R.id.download_file).performClick();
		// The download button opens a popup of the stage's attachments, and position 0 is
		// minutes.txt.
		pickFromPopup(null, 0);
		Intent download = shadowOf(track).getNextStartedService();
		File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "minutes.txt");
		saved.getParentFile().mkdirs(); // the phone's Downloads folder
		// Runs the download service on the started intent right away, which writes the file into
		// Downloads.
		Robolectric.buildIntentService(DownloadService.class, download).create().handleIntent();
		assertEquals("Budget approved in the meeting.", new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));

		// Keeps the attachment popup so that pickFromPopup waits for the filter's own popup.
		ListPopupWindow attachments = latestPopup();
		files.findViewById(R.id.filter).performClick();
		// The filter at position 2 leaves only the syllabus file in the list.
		pickFromPopup(attachments, 2);
		AppHost.waitUntil(() -> list.getChildCount() == 1);
		assertEquals("Syllabus revision", text(list.getChildAt(0), R.id.name));
	}
}
