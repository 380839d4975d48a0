package com.torlevex.LSA_College.staffhome;

import static com.torlevex.LSA_College.AppHost.text;
import static com.torlevex.LSA_College.staffhome.ScheduleChangeTest.toastIs;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.torlevex.LSA_College.AppHost;
import com.torlevex.LSA_College.R;
import com.torlevex.LSA_College.activities.staff.StaffHomePageNew;
import com.torlevex.LSA_College.activities.staff.StaffProfileActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;

@RunWith(RobolectricTestRunner.class)
public class StaffProfileTest {

	private AppHost host;

	@Before
	public void startServer() throws Exception {
		host = new AppHost();
	}

	@After
	public void stopServer() {
		host.stop();
	}

	/** The full profile, and a photo picked from the gallery goes to the server and comes back. */
	@Test
	public void profileAndPhotoChange() throws Exception {
		StaffHomePageNew home = (StaffHomePageNew) host.signIn("staff1", "Staff@123");
		home.onStaffProfileSelection(null);
		StaffProfileActivity profile = (StaffProfileActivity) AppHost.next(home);
		AppHost.waitUntil(() -> "Asha Verma".equals(text(profile.getWindow().getDecorView(), R.id.spm_name)));
		assertEquals("Assistant Professor", text(profile.getWindow().getDecorView(), R.id.spm_designation));
		assertEquals("B+", text(profile.getWindow().getDecorView(), R.id.spc_blood_group));

		profile.findViewById(R.id.spm_user_round_image).performClick();
		shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		Intent pick = shadowOf(profile).getNextStartedActivityForResult().intent;
		File photo = File.createTempFile("photo", ".jpg");
		byte[] bytes = { (byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0, 1, 2, 3, 4, 5, (byte) 0xFF, (byte) 0xD9 };
		Files.write(photo.toPath(), bytes);
		shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		toastIs("Profile picture updated successfully");
		assertArrayEquals(bytes, Base64.getDecoder().decode(host.server.data().user("staff1").get("photo").getAsString()));
	}
}
