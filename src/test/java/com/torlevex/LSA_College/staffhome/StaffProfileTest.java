/*
 * Checks the staff profile screen and a photo change. The profile fields load from the server. A
 * gallery pick is then answered with a 4 by 4 red PNG written to a temp file; the photo must be
 * uploaded, stored Base64-encoded on the server with the same bytes, and shown on screen. Finally
 * another staff user signs in from the profile screen, and their profile image must not be the red
 * one.
 */
package com.torlevex.LSA_College.staffhome;

import static com.torlevex.LSA_College.AppHost.text;
import static com.torlevex.LSA_College.staffhome.ScheduleChangeTest.toastIs;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;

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

import java.io.ByteArrayOutputStream;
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
		// The profile loads asynchronously, so the test waits for the name before reading the
		// other fields from the decor view.
		AppHost.waitUntil(() -> "Asha Verma".equals(text(profile.getWindow().getDecorView(), R.id.spm_name)));
		assertEquals("Assistant Professor", text(profile.getWindow().getDecorView(), R.id.spm_designation));
		assertEquals("B+", text(profile.getWindow().getDecorView(), R.id.spc_blood_group));
		assertEquals("22 Civil Lines, Nagpur 440001", text(profile.getWindow().getDecorView(), R.id.spc_home_address));

		profile.findViewById(R.id.spm_user_round_image).performClick();
		// Item 1 of the photo dialog starts a pick for a result; its intent is kept so the pick
		// can be answered.
		shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		Intent pick = shadowOf(profile).getNextStartedActivityForResult().intent;
		shadowOf(profile).getNextStartedActivity(); // the same gallery pick, not a screen of the app
		File photo = File.createTempFile("photo", ".png");
		// The 4 by 4 bitmap is filled with red, so any pixel, such as (1, 1) below, reads
		// Color.RED once it is shown.
		Bitmap red = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// PNG is lossless and ignores the quality value; the exact bytes are kept to compare with
		// what the server stores.
		red.compress(Bitmap.CompressFormat.PNG, 100, png);
		byte[] bytes = png.toByteArray();
		Files.write(photo.toPath(), bytes);
		// The pick is answered with RESULT_OK and the temp file's Uri as its data.
		shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		toastIs("Profile picture updated successfully");
		// The server holds the photo as Base64 text, and decoding it must give back the same PNG
		// bytes, so the uploaded file arrives unchanged.
		assertArrayEquals(bytes, Base64.getDecoder().decode(host.server.data().user("staff1").get("photo").getAsString()));
		ImageView shown = profile.findViewById(R.id.spm_user_round_image); // the new photo replaces the old picture
		// Waits until the image is a BitmapDrawable whose pixel (1, 1) is red, which shows that
		// the uploaded photo is the one displayed.
		AppHost.waitUntil(() -> shown.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) shown.getDrawable()).getBitmap().getPixel(1, 1) == Color.RED);

		// Signed out from the profile, staff3's My profile shows staff3's own (no) photo, not staff1's.
		StaffHomePageNew next = (StaffHomePageNew) AppHost.switchUser(profile, "staff3", "Staff@789");
		next.onStaffProfileSelection(null);
		ImageView theirs = AppHost.next(next).findViewById(R.id.spm_user_round_image);
		AppHost.waitUntil(() -> theirs.getDrawable() instanceof BitmapDrawable);
		// staff3's picture is also a bitmap, but its pixel (1, 1) is not red, so staff1's photo
		// does not carry over.
		assertNotEquals(Color.RED, ((BitmapDrawable) theirs.getDrawable()).getBitmap().getPixel(1, 1));
	}
}
