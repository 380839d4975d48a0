/*
 * Signs a student in, opens their profile from the options page and checks the details. It then
 * replaces the photo through the gallery pick, first cancelled and then with a real image, and
 * edits the personal details, first with an invalid email id and then with valid values. Last, it
 * clears the hostel room on the server and opens the profile again to check the saved values.
 * openProfile always opens the profile the same way and returns it only once its details are
 * visible.
 */
package com.torlevex.LSA_College.studenthome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;

import com.torlevex.LSA_College.AppHost;
import com.torlevex.LSA_College.R;
import com.torlevex.LSA_College.activities.student.EditProfileStudentActivity;
import com.torlevex.LSA_College.activities.student.StudentHomePageActivityNew;
import com.torlevex.LSA_College.activities.student.StudentProfile1;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Base64;

import standin.Data;

/** The student's own profile: details, a new photo from the gallery, and edited personal details. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	private AppHost host;

	@Before
	public void startServer() throws Exception {
		host = new AppHost();
	}

	@After
	public void stopServer() {
		host.stop();
	}

	@Test
	public void theStudentChangesThePhotoAndEditsThePersonalDetails() throws Exception {
		StudentHomePageActivityNew home = (StudentHomePageActivityNew) host.signIn("student1", "Student@123");
		StudentProfile1 profile = openProfile(home);
		// Each value is read from the profile window's decor view by its view id.
		assertEquals("9911002233", AppHost.text(profile.getWindow().getDecorView(), R.id.personalDetailsPhoneNo));
		assertEquals("Girls Hostel A", AppHost.text(profile.getWindow().getDecorView(), R.id.hostelDetailsHostelName));
		assertEquals("Yes", AppHost.text(profile.getWindow().getDecorView(), R.id.personalDetailsAvailingHostel));
		// The fees of the student's bills (30000 + 20000 + 40000 + 25000 + 15000) and payments (20000 + 10000 + 25000 + 10000).
		assertEquals("130000", AppHost.text(profile.getWindow().getDecorView(), R.id.personalDetailsTotalFees));
		assertEquals("65000", AppHost.text(profile.getWindow().getDecorView(), R.id.personalDetailsFeesPaid));
		// Here the dues equal the total minus the paid amount: 130000 - 65000 = 65000.
		assertEquals("65000", AppHost.text(profile.getWindow().getDecorView(), R.id.personalDetailsDues));

		// Photo: a cancelled pick is refused, a picked image is uploaded.
		profile.findViewById(R.id.spm_user_round_image).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
		// The second entry of the photo dialog starts a pick for a result; the shadow returns that
		// intent so a result can be answered to it.
		Intent pick = shadowOf(profile).getNextStartedActivityForResult().intent;
		// A cancelled pick comes back with no data intent.
		shadowOf(profile).receiveResult(pick, Activity.RESULT_CANCELED, null);
		AppHost.toast("Select another Image");
		// A 4x4 PNG filled with red goes in the cache directory, and its file URI is the picked
		// image.
		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "me.jpg");
		Bitmap red = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		try (FileOutputStream out = new FileOutputStream(photo)) { red.compress(Bitmap.CompressFormat.PNG, 100, out); }
		profile.findViewById(R.id.spm_user_round_image).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
		pick = shadowOf(profile).getNextStartedActivityForResult().intent;
		shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		AppHost.toast("Profile picture updated successfully");
		// The server keeps the uploaded image as base64, so the stored string must equal the
		// base64 of the exact file bytes.
		assertEquals(Base64.getEncoder().encodeToString(Files.readAllBytes(photo.toPath())),
				Data.str(host.server.data().user("student1"), "photo"));
		ImageView shown = profile.findViewById(R.id.spm_user_round_image); // the new photo, not the picture shown before it
		// Pixel (1, 1) being red shows that the new bitmap is the one displayed.
		AppHost.waitUntil(() -> shown.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) shown.getDrawable()).getBitmap().getPixel(1, 1) == Color.RED);

		// Edit: the server refuses a bad email id; the saved details show in the profile opened again.
		profile.onClickEditProfile(null);
		EditProfileStudentActivity edit = (EditProfileStudentActivity) AppHost.next(profile);
		// The edit form opens filled from the stored profile.
		assertEquals("Sunita Sharma", ((android.widget.EditText) edit.findViewById(R.id.editProfileStudent_mother)).getText().toString());
		AppHost.type(edit, R.id.editProfileStudent_phone, "9822334455");
		// An email id without an @ and a domain, to be refused on save.
		AppHost.type(edit, R.id.editProfileStudent_email, "neha.sharma");
		edit.onClickSaveProfile(null);
		AppHost.toast("Enter a valid email id");
		AppHost.type(edit, R.id.editProfileStudent_email, "neha@lsacollege.example");
		AppHost.type(edit, R.id.editProfileStudent_postalCode, "411005");
		edit.onClickSaveProfile(null);
		AppHost.toast("Profile updated successfully");
		// A successful save finishes the edit screen.
		assertTrue(edit.isFinishing());

		// With no room allotted (yet), the hostel shows as requested.
		host.server.data().find("studentProfiles", "studentId", "STU2001").getAsJsonObject("hostel").addProperty("room", "");
		// A second profile screen, opened from home, reads the details back from the server.
		StudentProfile1 again = openProfile(home);
		// An empty room makes the hostel read "Hostel Requested" instead of "Yes".
		assertEquals("Hostel Requested", AppHost.text(again.getWindow().getDecorView(), R.id.personalDetailsAvailingHostel));
		assertEquals("9822334455", AppHost.text(again.getWindow().getDecorView(), R.id.personalDetailsPhoneNo));
		assertEquals("neha@lsacollege.example", AppHost.text(again.getWindow().getDecorView(), R.id.personalDetailsEmailId));
		assertEquals("411005", AppHost.text(again.getWindow().getDecorView(), R.id.personalDetailsPostalCode));
	}

	/** Options page, the student's photo: the own profile, once its details arrived. */
	private static StudentProfile1 openProfile(StudentHomePageActivityNew home) throws Exception {
		// The options page holds the student's photo, whose click opens the profile.
		home.btn_option_on_click(null);
		home.findViewById(R.id.user_image).performClick();
		StudentProfile1 profile = (StudentProfile1) AppHost.next(home);
		// The home page is switched back with btn_logo_on_click before the wait.
		home.btn_logo_on_click(null);
		// The details' scroll view turns visible once they have arrived, so the caller reads
		// filled fields.
		AppHost.waitUntil(() -> profile.findViewById(R.id.scrollView).getVisibility() == android.view.View.VISIBLE);
		return profile;
	}
}
