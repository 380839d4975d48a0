package com.torlevex.LSA_College.requests;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListAdapter;
import android.widget.Spinner;
import android.widget.TimePicker;

import androidx.recyclerview.widget.RecyclerView;

import com.torlevex.LSA_College.AppHost;
import com.torlevex.LSA_College.R;
import com.torlevex.LSA_College.services.DownloadService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/** What the tests of the staff requests do on screens: rows of a list, spinners, the file chooser, downloads. */
public final class Ui {

	private Ui() {
	}

	/** Waits until the list holds that many rows, then binds and returns them as the list shows them. */
	@SuppressWarnings({"unchecked", "rawtypes"})
	static List<View> rows(RecyclerView list, int count) {
		// The count must match exactly. A list holding more or fewer rows keeps this waiting.
		AppHost.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count);
		RecyclerView.Adapter adapter = list.getAdapter();
		List<View> rows = new ArrayList<>();
		for (int i = 0; i < count; i++) {
			// Rows are built and bound straight from the adapter rather than taken from the
			// laid-out children, so each one exists even if the list drew nothing. Each call
			// returns new views.
			RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
			adapter.bindViewHolder(holder, i);
			rows.add(holder.itemView);
		}
		return rows;
	}

	/** As {@link #rows(RecyclerView, int)}, waiting until a row's view of that id shows the text (the list was reloaded). */
	static List<View> rows(RecyclerView list, int count, int id, String shown) {
		// Holds the rows of the pass that matched, since the lambda cannot assign a local. add
		// returns true, which ends the wait.
		List<List<View>> found = new ArrayList<>();
		AppHost.waitUntil(() -> {
			List<View> rows = rows(list, count);
			for (View row : rows) {
				if (shown.equals(AppHost.text(row, id))) return found.add(rows);
			}
			return false;
		});
		return found.get(0);
	}

	/** Waits until the spinner offers that many choices. */
	static void choices(Spinner spinner, int count) {
		AppHost.waitUntil(() -> spinner.getAdapter() != null && spinner.getAdapter().getCount() == count);
	}

	/** Chooses the item of the spinner as a user would (and lets its listener run). */
	static void choose(Spinner spinner, int position) {
		spinner.setSelection(position);
		// The selection and its listener may run later, so this waits until the spinner reports
		// the position.
		AppHost.waitUntil(() -> spinner.getSelectedItemPosition() == position);
	}

	/** Taps the field, sets the time in the picker it pops up and taps its set button. */
	static void pickTime(View field, int hour, int minute) {
		field.performClick();
		View picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		TimePicker time = picker.findViewById(R.id.timePicker);
		time.setHour(hour);
		time.setMinute(minute);
		picker.findViewById(R.id.set).performClick();
	}

	/** Taps the field, sets the date in the picker it pops up and taps its set button. */
	static void pickDate(View field, LocalDate date) {
		field.performClick();
		View picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((DatePicker) picker.findViewById(R.id.datePicker)).updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
		picker.findViewById(R.id.set).performClick();
	}

	/** A file in the folder the in-app file chooser opens. */
	static File storageFile(String name, String text) throws Exception {
		File file = new File(Environment.getExternalStorageDirectory(), name);
		// The storage folder may not exist yet in the test environment.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	/** Taps the file's name in the file chooser dialog the screen has just opened. */
	static void pickInChooser(File file) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ListAdapter items = dialog.getListView().getAdapter();
		for (int i = 0; i < items.getCount(); i++) {
			// Items are compared by their text, whatever type the adapter holds.
			if (file.getName().equals(String.valueOf(items.getItem(i)))) {
				shadowOf(dialog).clickOnItem(i);
				return;
			}
		}
		throw new AssertionError(file.getName() + " is not offered by the file chooser");
	}

	/**
	 * Lets the screens write to external storage, which downloads need.
	 */
	static void grantStorage() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	/** Runs the download the screen has just started and returns the saved file. */
	public static File download() {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertTrue("a download was started", intent != null);
		// The Downloads folder is made first so the service has a place to write the file.
		Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).mkdirs();
		Robolectric.buildIntentService(DownloadService.class, intent).create().handleIntent();
		// The saved name is the one the screen put into the intent.
		return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
				intent.getStringExtra(DownloadService.EXTRA_FILE_NAME));
	}
}
