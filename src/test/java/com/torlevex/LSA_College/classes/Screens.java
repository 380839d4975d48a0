package com.torlevex.LSA_College.classes;

import android.app.Activity;
import android.view.View;
import android.view.View.MeasureSpec;

import android.widget.ListView;

import com.torlevex.LSA_College.AppHost;
import com.torlevex.LSA_College.R;
import com.torlevex.LSA_College.activities.staff.StaffHomePageNew;

/** Small helpers shared by the class screens' tests. */
final class Screens {

	/**
	 * Holds only static helpers and is never instantiated.
	 */
	private Screens() {
	}

	/** Signs in as staff1 and opens the first subject's dashboard from the home menu's "your classes". */
	static Activity dashboard(AppHost host) throws Exception {
		return dashboard(host, 0);
	}

	/** As above, the subject at the position of the list. */
	static Activity dashboard(AppHost host, int position) throws Exception {
		StaffHomePageNew home = (StaffHomePageNew) host.signIn("staff1", "Staff@123");
		home.showTeacherClasses(null);
		Activity classes = AppHost.next(home);
		ListView list = classes.findViewById(R.id.listViewClasses);
		AppHost.waitUntil(() -> list.getAdapter() != null);
		// Passes a null view, and the position as both position and id.
		list.performItemClick(null, position, position);
		return AppHost.next(classes);
	}

	/** The marks field of a marks row (the adapters renumber its id by the row). */
	static android.widget.EditText marksField(View row) {
		// Breadth-first, so the EditText nearest the row's root is returned; null when the row
		// holds none.
		java.util.ArrayDeque<View> queue = new java.util.ArrayDeque<>();
		queue.add(row);
		while (!queue.isEmpty()) {
			View view = queue.poll();
			if (view instanceof android.widget.EditText) return (android.widget.EditText) view;
			if (view instanceof android.view.ViewGroup) {
				for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) queue.add(((android.view.ViewGroup) view).getChildAt(i));
			}
		}
		return null;
	}

	static String text(Activity activity, int id) {
		// Searches the whole window from the decor view, not only the content view.
		return AppHost.text(activity.getWindow().getDecorView(), id);
	}

	/** Measures and lays out the screen, as a frame would, so that lists bind their rows. */
	static void layout(Activity activity) {
		View root = activity.getWindow().getDecorView();
		// A fixed 1080 x 1920 frame; a RecyclerView binds only the rows that fit inside it.
		root.measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(1920, MeasureSpec.EXACTLY));
		root.layout(0, 0, 1080, 1920);
	}
}
