package com.torlevex.LSA_College.staffcomm;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torlevex.LSA_College.AppHost;
import com.torlevex.LSA_College.R;
import com.torlevex.LSA_College.activities.staff.LSAStaffActionBarBaseClass;
import com.torlevex.LSA_College.activities.student.ActionBarBaseClass;

import java.util.ArrayList;
import java.util.List;

/** Small steps the tests of this package share. */
final class Screens {

	private Screens() {
	}

	/** Signs the user of the home page out and the other user in; returns the new home page. */
	static Activity switchUser(Activity home, String user, String password) throws Exception {
		if (home instanceof LSAStaffActionBarBaseClass) ((LSAStaffActionBarBaseClass) home).onSignOutOptionSelection(null);
		else ((ActionBarBaseClass) home).onSignOutOptionSelection(null);
		Activity login = AppHost.next(home);
		AppHost.type(login, R.id.userName, user);
		AppHost.type(login, R.id.password, password);
		login.findViewById(R.id.btn_login).performClick();
		return AppHost.next(login);
	}

	/** Lays the list out and returns its rows once it has the given number (waiting for the server). */
	static List<View> rows(RecyclerView list, int count) {
		AppHost.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count);
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 4000);
		List<View> rows = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) rows.add(list.getChildAt(i));
		assertTrue(rows.size() == count);
		return rows;
	}

	/** All the text shown under the view. */
	static String texts(View view) {
		if (view instanceof TextView) return ((TextView) view).getText() + "\n";
		StringBuilder all = new StringBuilder();
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) all.append(texts(((ViewGroup) view).getChildAt(i)));
		}
		return all.toString();
	}
}
