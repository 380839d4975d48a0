package com.torlevex.LSA_College.leaves;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torlevex.LSA_College.AppHost;
import com.torlevex.LSA_College.R;
import com.torlevex.LSA_College.activities.staff.LSAStaffActionBarBaseClass;
import com.torlevex.LSA_College.activities.staff.StaffLeavesActivity;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/** The user's steps on the leave and load screens that several tests take. */
final class Steps {

	/**
	 * Holds only static steps, so it is never instantiated.
	 */
	private Steps() {
	}

	/** Menu "Leaves": the leave screen once its history has loaded. */
	static StaffLeavesActivity openLeaves(Activity home) throws Exception {
		((LSAStaffActionBarBaseClass) home).onLeaveOptionClick(null);
		StaffLeavesActivity leaves = (StaffLeavesActivity) AppHost.next(home);
		// The history loads in the background. Waiting for the total as well as the hidden loading
		// text means the figures have arrived, not just that loading has stopped.
		AppHost.waitUntil(() -> leaves.findViewById(R.id.loading_tv).getVisibility() == View.GONE
				&& !text(leaves, R.id.slh_total_leaves).isEmpty());
		return leaves;
	}

	/** The leave screen's "More" popup, item at the position (0 Approve, 1 Apply, 2 History). */
	static Activity more(StaffLeavesActivity leaves, int position) throws Exception {
		leaves.moreOptions(leaves.findViewById(R.id.leaveRecyclerView));
		// The "More" popup is a list popup, so the item is chosen by position rather than by its
		// text.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow().performItemClick(position);
		return AppHost.next(leaves);
	}

	/** Taps a date field that opens the date popup, sets the date and taps "Set". */
	static void pickPopupDate(View field, LocalDate date) {
		field.performClick();
		// The popup is read only after the click that creates it. DatePicker takes a zero-based
		// month, so March (3) is passed as 2.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((DatePicker) popup.getContentView().findViewById(R.id.datePicker))
				.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
		popup.getContentView().findViewById(R.id.set).performClick();
	}

	/** Taps a date field that opens a DatePickerDialog, sets the date and confirms. */
	static void pickDialogDate(View field, LocalDate date) {
		field.performClick();
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePickerDialog also counts months from zero.
		dialog.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/**
	 * Picks a spinner item as a tap would: the spinner lays out the chosen item and then tells its
	 * listener (Robolectric's default selection skips the layout and hands the listener no view).
	 */
	static void select(Spinner spinner, int position) {
		// Robolectric reads this property during the selection. It is cleared in finally so other
		// tests keep the default selection, even when the listener throws.
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
		try {
			spinner.setSelection(position);
			// Without a layout the spinner has no item view to give the listener.
			layOut(spinner.getRootView());
			// Runs the selection callback that the spinner posts to the main looper.
			shadowOf(Looper.getMainLooper()).idle();
		} finally {
			System.clearProperty("robolectric.useRealSpinnerSelection");
		}
	}

	/** Lays the view out on a phone-sized screen. */
	static void layOut(View root) {
		// The exact 480 by 4000 size lays out every child of a long form.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 4000);
	}

	/** The rows a recycler view shows, laid out on a phone-sized screen. */
	static List<View> rows(RecyclerView list) {
		// The 4000 height lets every row get a view holder. A row that is not laid out has no
		// holder, and the next loop would then throw.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 4000);
		List<View> rows = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getItemCount(); i++) rows.add(list.findViewHolderForAdapterPosition(i).itemView);
		return rows;
	}

	static List<View> children(ViewGroup group) {
		List<View> children = new ArrayList<>();
		for (int i = 0; i < group.getChildCount(); i++) children.add(group.getChildAt(i));
		return children;
	}

	/** The row whose text view (id) contains the text, or null. */
	static View rowWith(List<View> rows, int id, String text) {
		for (View row : rows) {
			// Every row must hold a TextView with this id, or this throws. The first row that
			// matches wins.
			if (((TextView) row.findViewById(id)).getText().toString().contains(text)) return row;
		}
		return null;
	}

	/** Hands the finished activity's result back to its caller, as the phone does. */
	static void returnResult(Activity caller, Activity finished) {
		// The finished screen's own intent stands in for the request. Idling runs whatever the
		// caller posts in onActivityResult.
		shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Taps a button of the dialog on screen. */
	static void tapDialog(int which) {
		((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for a toast with exactly this text. */
	static void toast(String text) {
		// Polls, because the toast may follow a server reply that arrives later.
		AppHost.waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The next Saturday after today (1 to 7 days on). */
	static LocalDate nextSaturday() {
		// Starts from tomorrow, so on a Saturday this gives the next week's Saturday (7 days on),
		// and on a Friday it gives tomorrow.
		LocalDate date = LocalDate.now().plusDays(1);
		while (date.getDayOfWeek() != DayOfWeek.SATURDAY) date = date.plusDays(1);
		return date;
	}
}
