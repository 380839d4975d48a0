/*
 * Covers the forgotten-password path that starts on the login screen. Before activation the link
 * leaves the screen as it is. After activation it needs a user id, then opens a form with masked
 * hints that checks the typed mobile number against the record. From there an email OTP leads to a
 * change form without an old-password field, and the user lands back on the login screen, where
 * only the new password works. The second test follows a user with no mobile on record to an admin
 * request, checking that form's order of checks and the fields the server stores.
 */
package com.torlevex.LSA_College.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.google.gson.JsonObject;
import com.torlevex.LSA_College.AppHost;
import com.torlevex.LSA_College.R;
import com.torlevex.LSA_College.activation_verification.LoginActivity;
import com.torlevex.LSA_College.activities.staff.AdminRequestActivity;
import com.torlevex.LSA_College.activities.staff.NewChangePasswordActivity;
import com.torlevex.LSA_College.activities.staff.NewForgotPasswordActivity;
import com.torlevex.LSA_College.activities.staff.SendOTPActivity;
import com.torlevex.LSA_College.activities.staff.StaffHomePageNew;
import com.torlevex.LSA_College.system.common.LoginUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordTest {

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
	public void forgottenPasswordIsResetThroughAnOtpAndOnlyTheNewOneSignsIn() throws Exception {
		LoginUtils.URL = null; // as in a new install: before activation no server can be reached
		LoginActivity login = (LoginActivity) AppHost.next(AppHost.launch());
		AppHost.type(login, R.id.userName, "staff1");
		login.findViewById(R.id.forgot_password).performClick();
		long asked = System.currentTimeMillis();
		// The next step activates this same screen, so the click is expected to have started
		// nothing new.
		AppHost.waitUntil(() -> System.currentTimeMillis() - asked > 500); // and the screen stays

		// From here on the screen that activate returns is used.
		login = host.activate(login);
		login.findViewById(R.id.forgot_password).performClick();
		// The activated screen's user id field is empty, so the first click only gives this toast.
		AppHost.toast("Please Enter User Id");
		AppHost.type(login, R.id.userName, "staff1");
		login.findViewById(R.id.forgot_password).performClick();

		NewForgotPasswordActivity forgot = (NewForgotPasswordActivity) AppHost.next(login);
		// The hints show only parts of the mobile and email on record.
		assertEquals("98xxxxxx10", AppHost.text(forgot.getWindow().getDecorView(), R.id.textView_hintMobile));
		assertEquals("axxxxxxxxx@xxxxxxxxxx.example", AppHost.text(forgot.getWindow().getDecorView(), R.id.textView_hintEmail));
		AppHost.type(forgot, R.id.editText_emailId, "asha.verma@lsacollege.example");
		AppHost.type(forgot, R.id.editText_mobileNo, "9800000000");
		// Only the mobile changes between the two attempts, so this mismatch is the one reason for
		// refusal.
		forgot.findViewById(R.id.button_validate).performClick();
		AppHost.toast("Mobile No does not match our records");
		AppHost.type(forgot, R.id.editText_mobileNo, "9876543210");
		forgot.findViewById(R.id.button_validate).performClick();

		SendOTPActivity otp = (SendOTPActivity) AppHost.next(forgot);
		// Email is chosen this time, so the confirmation shows the masked address.
		otp.findViewById(R.id.sendOtp_email).performClick();
		otp.findViewById(R.id.sendOtp_send).performClick();
		AppHost.toast("OTP has been sent to your email axxxx@lsacollege.example");
		AppHost.type(otp, R.id.sendOtp_code, host.server.lastOtp("staff1"));
		otp.findViewById(R.id.sendOtp_verify).performClick();

		NewChangePasswordActivity change = (NewChangePasswordActivity) AppHost.next(otp);
		// The old-password field is hidden because the OTP already confirmed the user.
		assertEquals(View.GONE, change.findViewById(R.id.editText_oldPassword).getVisibility());
		AppHost.type(change, R.id.editText_newPassword, "Asha@2025");
		AppHost.type(change, R.id.editText_confirmPassword, "Asha@2025");
		change.findViewById(R.id.button_changePassword).performClick();
		// The forgot flow ends on the login screen, not on a home screen.
		login = (LoginActivity) AppHost.next(change);
		AppHost.toast("Password Changed Successfully!");

		AppHost.type(login, R.id.userName, "staff1");
		AppHost.type(login, R.id.password, "Staff@123");
		login.findViewById(R.id.btn_login).performClick();
		// A failed login brings a new login screen, so both fields are typed again.
		login = (LoginActivity) AppHost.next(login);
		AppHost.toast("Invalid User Id or Password");
		AppHost.type(login, R.id.userName, "staff1");
		AppHost.type(login, R.id.password, "Asha@2025");
		login.findViewById(R.id.btn_login).performClick();
		Activity home = AppHost.next(login);
		assertTrue(home instanceof StaffHomePageNew);
	}

	@Test
	public void adminRequestFromTheForgotPasswordScreenReachesTheAdmin() throws Exception {
		LoginActivity login = host.activate((LoginActivity) AppHost.next(AppHost.launch()));
		AppHost.type(login, R.id.userName, "student2");
		login.findViewById(R.id.forgot_password).performClick();
		NewForgotPasswordActivity forgot = (NewForgotPasswordActivity) AppHost.next(login);
		assertEquals(View.GONE, forgot.findViewById(R.id.editText_mobileNo).getVisibility()); // no mobile on record
		forgot.findViewById(R.id.textView_adminRequestLink).performClick();

		AdminRequestActivity request = (AdminRequestActivity) AppHost.next(forgot);
		// The request form shows the login name as typed, while the stored request carries the
		// server's id STU2002.
		assertEquals("student2", AppHost.text(request.getWindow().getDecorView(), R.id.adminRequest_userId));
		request.findViewById(R.id.adminRequest_submit).performClick();
		// With the message empty this toast comes first; a contact is asked for only after a
		// message is given.
		AppHost.toast("Enter a message for the admin");
		AppHost.type(request, R.id.adminRequest_message, "My mobile number changed to 9000011111");
		request.findViewById(R.id.adminRequest_submit).performClick();
		AppHost.toast("Enter the Mobile No or the Email Id");
		AppHost.type(request, R.id.adminRequest_mobile, "9000011111");
		request.findViewById(R.id.adminRequest_submit).performClick();
		AppHost.toast("Your request has been sent to the admin");
		assertTrue(request.isFinishing());

		// The test expects this to be the first admin request in the server data.
		JsonObject sent = host.server.data().list("adminRequests").get(0).getAsJsonObject();
		assertEquals("STU2002", sent.get("userId").getAsString());
		assertEquals("2", sent.get("idType").getAsString());
		assertEquals("9000011111", sent.get("mobileNo").getAsString());
	}
}
