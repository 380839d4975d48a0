/*
 * Checks the app's first start: the application is LSACollege, the launcher activity first asks
 * for READ_PHONE_STATE, and after a refusal it starts LoginActivity. No server is involved; the
 * permission request is answered by hand.
 */
package com.torlevex.LSA_College;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.torlevex.LSA_College.activation_verification.LoginActivity;
import com.torlevex.LSA_College.application.LSACollege;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherStartsTheAppAndOpensLoginWithoutASavedServer() throws Exception {
		assertTrue(RuntimeEnvironment.getApplication() instanceof LSACollege);
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// The launch intent names the manifest's launcher activity; setup runs it through create,
		// start and resume.
		Class<? extends Activity> start = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity landing = Robolectric.buildActivity(start, launch).setup().get();
		// It asks for the phone state first and goes on when answered, also when refused.
		ShadowActivity.PermissionsRequest asked = shadowOf(landing).getLastRequestedPermission();
		assertEquals(Manifest.permission.READ_PHONE_STATE, asked.requestedPermissions[0]);
		// Robolectric records the system permission screen as a started activity; taking it here
		// leaves the app's own next screen at the head of the queue.
		assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(landing).getNextStartedActivity().getAction());
		// One DENIED entry, matching the single permission asked for.
		landing.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] { PackageManager.PERMISSION_DENIED });
		Intent next = shadowOf(landing).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
	}
}
