package com.torlevex.LSA_College.attendance;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.torlevex.LSA_College.AppHost;
import com.torlevex.LSA_College.R;
import com.torlevex.LSA_College.activities.staff.MarkAttendanceStaffSelectionActivity;
import com.torlevex.LSA_College.activities.staff.StaffHomePageNew;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

/** What the attendance tests share: finding views, choosing spinner rows, a lecture of CS301 today. */
final class Screens {

	private Screens() {
	}

	/** CS301 (class C1) is timetabled for period 1 from Monday to Saturday; on a Sunday the institute adds it as an extra lecture. */
	static void lectureToday(StandInServer server) {
		if (LocalDate.now().getDayOfWeek() == DayOfWeek.SUNDAY) extraLecture(server, 91, 1, "Linked lists");
	}

	/** An extra CS301 lecture (Theory) today in the period. */
	static void extraLecture(StandInServer server, int ttId, int periodNo, String topic) {
		JsonObject extra = new JsonObject();
		extra.addProperty("ttId", ttId);
		extra.addProperty("date", LocalDate.now().toString());
		extra.addProperty("classId", "C1");
		extra.addProperty("periodNo", periodNo);
		extra.addProperty("actvityTypeId", 1);
		extra.addProperty("topicLinked", topic);
		server.data().list("extraLectures").add(extra);
	}

	/** The attendance records saved for today (the seed holds earlier days' records too). */
	static List<JsonObject> markedToday(StandInServer server) {
		List<JsonObject> records = new ArrayList<>();
		for (JsonElement record : server.data().list("attendance")) {
			if (LocalDate.now().toString().equals(record.getAsJsonObject().get("date").getAsString())) records.add(record.getAsJsonObject());
		}
		return records;
	}

	/**
	 * Chooses the spinner row whose text contains the label, as a tap in its drop-down would: the
	 * listener hears of it once (the host's setSelection(int) would tell it twice).
	 */
	static void select(Spinner spinner, String label) {
		AppHost.waitUntil(() -> indexOf(spinner, label) > 0);
		int row = indexOf(spinner, label);
		spinner.setSelection(row, false);
		AppHost.waitUntil(() -> spinner.getSelectedItemPosition() == row);
	}

	static int indexOf(Spinner spinner, String label) {
		Adapter adapter = spinner.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (String.valueOf(adapter.getItem(i)).contains(label)) return i;
		}
		return -1;
	}

	static List<String> rows(Spinner spinner) {
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < spinner.getAdapter().getCount(); i++) rows.add(String.valueOf(spinner.getAdapter().getItem(i)));
		return rows;
	}

	/** Every view with the id under the root. */
	static List<View> all(View root, int id) {
		List<View> found = new ArrayList<>();
		if (root.getId() == id) found.add(root);
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) found.addAll(all(((ViewGroup) root).getChildAt(i), id));
		}
		return found;
	}

	/** Opens the attendance selection from the staff home and chooses CS301, Theory and its period. */
	static MarkAttendanceStaffSelectionActivity chooseCs301(StaffHomePageNew home) throws Exception {
		home.onAttendanceOptionSelection(null);
		MarkAttendanceStaffSelectionActivity selection = (MarkAttendanceStaffSelectionActivity) AppHost.next(home);
		select(selection.findViewById(R.id.spinner_mark_attendance_staff_selection_class), "CS301");
		select(selection.findViewById(R.id.spinner_mark_attendance_staff_selection_activity), "Theory");
		Spinner periods = selection.findViewById(R.id.spinner_mark_attendance_staff_selection_period);
		AppHost.waitUntil(() -> periods.getSelectedItemPosition() == 1);
		return selection;
	}

	/** The home page's schedule tile of CS301, period 1 (topic "Linked lists"). */
	static View cs301Tile(Activity home) {
		View[] tile = new View[1];
		AppHost.waitUntil(() -> {
			for (View code : all(home.getWindow().getDecorView(), R.id.subj_code)) {
				View card = (View) code.getParent();
				if ("CS301".equals(((TextView) code).getText().toString())
						&& "Linked lists".equals(AppHost.text(card, R.id.topic))) {
					tile[0] = card;
					return true;
				}
			}
			return false;
		});
		assertTrue(tile[0] != null);
		return tile[0];
	}
}
