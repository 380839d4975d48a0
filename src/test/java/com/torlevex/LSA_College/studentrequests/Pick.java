package com.torlevex.LSA_College.studentrequests;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.torlevex.LSA_College.AppHost;

import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;

/** What a user picks in the app's dialogs: a date in a DatePickerDialog, a file in the app's file chooser, a spinner item. */
final class Pick {

	/**
	 * Static helpers only.
	 */
	private Pick() {
	}

	/** Taps the field, sets the date in the picker dialog it opens and confirms. */
	static void date(View field, LocalDate date) {
		field.performClick();
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePickerDialog months run 0 to 11, while LocalDate's run 1 to 12, so March is passed
		// as 2.
		dialog.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work the OK listener posted before the caller checks the field.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Writes a file on the phone's storage, then chooses it in the chooser dialog the action opens. */
	static File file(String name, String content, Runnable openChooser) throws IOException {
		// The file is written under external storage so the chooser lists it. "Invitation" comes
		// to 10 bytes.
		File file = new File(Environment.getExternalStorageDirectory(), name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(content.getBytes(StandardCharsets.UTF_8));
		}
		openChooser.run();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		ListAdapter items = dialog.getListView().getAdapter();
		for (int i = 0; i < items.getCount(); i++) {
			// Items are matched on their text, which must equal the file name exactly.
			if (name.equals(items.getItem(i).toString())) {
				shadowOf(dialog).clickOnItem(i);
				return file;
			}
		}
		throw new AssertionError(name + " is not offered by the file chooser");
	}

	/** Selects the spinner item with this text and lets its listener run. */
	static void item(AdapterView<?> spinner, String text) {
		// Items may load late, so this waits until the text is offered before selecting it.
		AppHost.waitUntil(() -> indexOf(spinner, text) >= 0);
		spinner.setSelection(indexOf(spinner, text));
		AppHost.waitUntil(() -> true);
	}

	private static int indexOf(AdapterView<?> spinner, String text) {
		if (spinner.getAdapter() == null) return -1;
		for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
			// String.valueOf keeps a null item from throwing.
			if (text.equals(String.valueOf(spinner.getAdapter().getItem(i)))) return i;
		}
		return -1;
	}
}
