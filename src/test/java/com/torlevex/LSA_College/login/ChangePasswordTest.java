/*
 * Opens the change-password screen from each side's home menu and checks the full change. The
 * staff path first goes through the OTP screen, delivered to the mobile, before the change form.
 * The student path goes straight to the form and shows the order of its checks: a missing old
 * password, then a mismatched confirmation, then a wrong old password, and finally success. Both
 * tests check the new password against the server's record, then start the app again and expect it
 * to reach the matching home screen.
 */
package com.torlevex.LSA_College.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.torlevex.LSA_College.AppHost;
import com.torlevex.LSA_College.R;
import com.torlevex.LSA_College.activities.staff.NewChangePasswordActivity;
import com.torlevex.LSA_College.activities.staff.SendOTPActivity;
import com.torlevex.LSA_College.activities.staff.StaffHomePageNew;
import com.torlevex.LSA_College.activities.student.NewChangePasswordStudentActivity;
import com.torlevex.LSA_College.activities.student.StudentHomePageActivityNew;
import com.torlevex.LSA_College.system.common.LoginUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Data;

/** Change password from each side's menu, after login. */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordTest {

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
	public void staffChangesThePasswordThroughAnOtp() throws Exception {
		StaffHomePageNew home = (StaffHomePageNew) host.signIn("staff1", "Staff@123");
		// The menu handler is called directly with null, not through a real menu item.
		home.onChangePWDSelection(null);

		SendOTPActivity otp = (SendOTPActivity) AppHost.next(home);
		// The OTP screen shows the server's user id STF1001, not the login name staff1.
		assertEquals("STF1001", AppHost.text(otp.getWindow().getDecorView(), R.id.sendOtp_userId));
		// Mobile is chosen as the delivery channel, so the confirmation shows the masked mobile
		// number.
		otp.findViewById(R.id.sendOtp_mobile).performClick();
		otp.findViewById(R.id.sendOtp_send).performClick();
		AppHost.toast("OTP has been sent to your mobile 98xxxxxx10");
		// The code comes from the server's record of the last OTP for staff1, so the test needs no
		// real message.
		AppHost.type(otp, R.id.sendOtp_code, host.server.lastOtp("staff1"));
		otp.findViewById(R.id.sendOtp_verify).performClick();

		NewChangePasswordActivity change = (NewChangePasswordActivity) AppHost.next(otp);
		AppHost.type(change, R.id.editText_oldPassword, "Staff@123");
		AppHost.type(change, R.id.editText_newPassword, "Asha@2025");
		AppHost.type(change, R.id.editText_confirmPassword, "Asha@2025");
		change.findViewById(R.id.button_changePassword).performClick();
		// On success the staff flow leaves the change form for the staff home screen.
		Activity back = AppHost.next(change);
		AppHost.toast("Password Changed Successfully!");
		assertTrue(back instanceof StaffHomePageNew);
		// This checks the password held in the server data, not only the toast.
		assertTrue(Data.passwordMatches(host.server.data().user("staff1"), "Asha@2025"));
		assertTrue(AppHost.next(restart()) instanceof StaffHomePageNew); // signed in again with the new password
	}

	@Test
	public void studentChangesThePasswordAndTheFormsChecksComeFirst() throws Exception {
		StudentHomePageActivityNew home = (StudentHomePageActivityNew) host.signIn("student1", "Student@123");
		home.onChangePWDSelection(null);

		NewChangePasswordStudentActivity change = (NewChangePasswordStudentActivity) AppHost.next(home);
		// With every field empty, the form rejects the old password first.
		change.findViewById(R.id.button_changePassword).performClick();
		AppHost.toast("Enter old password");
		AppHost.type(change, R.id.editText_oldPassword, "Student@000");
		AppHost.type(change, R.id.editText_newPassword, "Neha@2025");
		// The confirmation differs from the new password, so the mismatch is reported even though
		// the old password is also wrong.
		AppHost.type(change, R.id.editText_confirmPassword, "Neha@2026");
		change.findViewById(R.id.button_changePassword).performClick();
		AppHost.toast("Password Mismatch");
		AppHost.type(change, R.id.editText_confirmPassword, "Neha@2025");
		change.findViewById(R.id.button_changePassword).performClick();
		// The old password is checked only once the new and confirmed passwords match. A wrong old
		// password leaves the form open.
		AppHost.toast("Old password is incorrect");
		assertFalse(change.isFinishing());

		AppHost.type(change, R.id.editText_oldPassword, "Student@123");
		change.findViewById(R.id.button_changePassword).performClick();
		AppHost.toast("Password Changed Successfully!");
		// Unlike the staff flow, the student form just finishes itself on success.
		assertTrue(change.isFinishing());
		assertTrue(Data.passwordMatches(host.server.data().user("student1"), "Neha@2025"));
		assertTrue(AppHost.next(restart()) instanceof StudentHomePageActivityNew);
	}

	/** The next start, in a new process (without the address in memory). */
	private static Activity restart() throws Exception {
		// Activation was done at sign-in, so clearing this static field tests that the launch
		// still reaches a home screen without it.
		LoginUtils.URL = null;
		return AppHost.launch();
	}
}
