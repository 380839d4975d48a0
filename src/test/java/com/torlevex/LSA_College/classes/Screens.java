package com.torlevex.LSA_College.classes;

import android.app.Activity;
import android.view.View;
import android.view.View.MeasureSpec;

import com.torlevex.LSA_College.AppHost;

/** Small helpers shared by the class screens' tests. */
final class Screens {

	private Screens() {
	}

	static String text(Activity activity, int id) {
		return AppHost.text(activity.getWindow().getDecorView(), id);
	}

	/** Measures and lays out the screen, as a frame would, so that lists bind their rows. */
	static void layout(Activity activity) {
		View root = activity.getWindow().getDecorView();
		root.measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(1920, MeasureSpec.EXACTLY));
		root.layout(0, 0, 1080, 1920);
	}
}
