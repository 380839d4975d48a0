package com.torlevex.LSA_College.staffcomm;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torlevex.LSA_College.AppHost;

import java.util.ArrayList;
import java.util.List;

/** Small steps the tests of this package share. */
final class Screens {

	private Screens() {
	}

	/** Lays the list out and returns its rows once it has the given number (waiting for the server). */
	static List<View> rows(RecyclerView list, int count) {
		// Waits for the exact item count, so a list still holding older or partial data is not
		// read.
		AppHost.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count);
		// A RecyclerView makes its row views only on layout. 480x4000 px is tall enough for every
		// row to get a child view.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 4000);
		List<View> rows = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) rows.add(list.getChildAt(i));
		// Fails if the rows do not all fit in the 4000 px laid out.
		assertTrue(rows.size() == count);
		return rows;
	}

	/** All the text shown under the view. */
	static String texts(View view) {
		// Each text ends in a newline, so the texts of adjacent views can be matched as "a\nb".
		// Views that are not text contribute nothing.
		if (view instanceof TextView) return ((TextView) view).getText() + "\n";
		StringBuilder all = new StringBuilder();
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) all.append(texts(((ViewGroup) view).getChildAt(i)));
		}
		return all.toString();
	}
}
