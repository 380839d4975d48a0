package com.torlevex.LSA_College;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.torlevex.LSA_College.activation_verification.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.Data;

/**
 * The start command of the README (not one of the tests): starts the stand-in server and the app's
 * launcher activity in Robolectric, does the host's part (the scanned QR code, typing the seed user
 * given by -Duser and -Dpassword, default staff1 and the user's seed password) and prints what each
 * screen shows.
 *
 * <pre>mvn -B test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false [-Duser=student1] [-Dpassword=...]</pre>
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

	@Test
	public void start() throws Exception {
		AppHost host = new AppHost();
		try {
			String user = System.getProperty("user", "staff1");
			JsonObject seedUser = host.server.data().user(user);
			// A user missing from the seed data gets an empty default password.
			String password = System.getProperty("password", seedUser == null ? "" : Data.str(seedUser, "password"));
			System.out.println("Stand-in server: http://127.0.0.1:" + host.server.port() + "/college/MobileServlet");

			Activity landing = AppHost.launch();
			System.out.println("Host: allows the phone-state permission the start asks for");
			show(landing);
			LoginActivity login = (LoginActivity) AppHost.next(landing);
			show(login);

			System.out.println("Host: the scanner hands back " + host.qrText());
			login = host.activate(login);
			show(login);

			System.out.println("Host: types " + user + " / " + password + " and taps Login");
			AppHost.type(login, R.id.userName, user);
			AppHost.type(login, R.id.password, password);
			login.findViewById(R.id.btn_login).performClick();
			Activity next = AppHost.next(login);
			long shown = System.currentTimeMillis();
			// The condition only holds after 2000 ms, so the looper and tasks run for the whole 2
			// s, well under the 10 s limit.
			AppHost.waitUntil(() -> System.currentTimeMillis() - shown > 2000); // the screen's own loads
			// The latest toast may come from an earlier screen, not necessarily this one.
			if (ShadowToast.getTextOfLatestToast() != null) {
				System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
			}
			show(next);
		} finally {
			// stop waits for the app's tasks before the server stops.
			host.stop();
		}
	}

	/** Prints the screen's name and the visible texts of its view tree, top to bottom. */
	private static void show(Activity activity) {
		System.out.println("=== " + activity.getClass().getSimpleName() + " ===");
		walk(activity.getWindow().getDecorView());
	}

	private static void walk(View view) {
		// A hidden view is skipped together with all its children.
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView) {
			TextView textView = (TextView) view;
			String text = textView.getText().toString().trim();
			// An empty text field prints its hint in brackets, so input fields still show up.
			if (text.isEmpty() && view instanceof EditText && textView.getHint() != null) {
				text = "[" + textView.getHint() + "]";
			}
			// Newlines become spaces so that each view prints on one line.
			if (!text.isEmpty()) System.out.println("  " + text.replace('\n', ' '));
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) walk(group.getChildAt(i));
		}
	}
}
