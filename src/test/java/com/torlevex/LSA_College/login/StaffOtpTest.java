/*
 * Checks the staff OTP step between login and home. A staff account with the OTP flag goes to the
 * OTP screen, with a login screen started under it. The test sends the code to the mobile number,
 * reads the issued code from the server, and tries a wrong code before the right one. A student
 * flagged for OTP goes straight to the student home, with no login screen started.
 */
package com.torlevex.LSA_College.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.torlevex.LSA_College.AppHost;
import com.torlevex.LSA_College.R;
import com.torlevex.LSA_College.activation_verification.LoginActivity;
import com.torlevex.LSA_College.activities.staff.SendOTPActivity;
import com.torlevex.LSA_College.activities.staff.StaffHomePageNew;
import com.torlevex.LSA_College.activities.student.StudentHomePageActivityNew;
import com.torlevex.LSA_College.system.common.LoginUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StaffOtpTest {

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
	public void staffWithTheOtpGateReachesHomeOnceTheOtpIsVerified() throws Exception {
		// staff2 is the account flagged for OTP in the server data, so the login leads to
		// SendOTPActivity rather than home.
		LoginActivity login = host.activate((LoginActivity) AppHost.next(AppHost.launch()));
		AppHost.type(login, R.id.userName, "staff2");
		AppHost.type(login, R.id.password, "Staff@456");
		login.findViewById(R.id.btn_login).performClick();

		SendOTPActivity otp = (SendOTPActivity) AppHost.next(login);
		// The code restarts the login screen under the OTP screen (the way back without an OTP).
		assertEquals(LoginActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		// The OTP screen shows the staff ID, not the username that was typed.
		assertEquals("STF1002", AppHost.text(otp.getWindow().getDecorView(), R.id.sendOtp_userId));
		// Send without a destination is refused until the mobile option is chosen.
		otp.findViewById(R.id.sendOtp_send).performClick();
		AppHost.toast("Select where to send the OTP");
		otp.findViewById(R.id.sendOtp_mobile).performClick();
		otp.findViewById(R.id.sendOtp_send).performClick();
		// The toast shows the mobile number masked.
		AppHost.toast("OTP has been sent to your mobile 98xxxxxx22");

		String issued = host.server.lastOtp("staff2");
		// Builds a wrong code by changing only the first digit: "123456" becomes "923456" and
		// "912345" becomes "012345", so it always differs from the issued code.
		AppHost.type(otp, R.id.sendOtp_code, (issued.startsWith("9") ? "0" : "9") + issued.substring(1));
		otp.findViewById(R.id.sendOtp_verify).performClick();
		AppHost.toast("Invalid OTP");
		AppHost.type(otp, R.id.sendOtp_code, issued);
		otp.findViewById(R.id.sendOtp_verify).performClick();

		Activity home = AppHost.next(otp);
		assertTrue(home instanceof StaffHomePageNew);
		// The verified OTP is saved, not only used to open home.
		assertTrue(LoginUtils.isOTPVerified(home));
	}

	@Test
	public void studentWhereTheStaffOtpIsOnGoesOnlyToTheStudentHome() throws Exception {
		host.server.data().user("student1").addProperty("useOtp", true); // the institute's staff OTP flag reaches students too
		LoginActivity login = host.activate((LoginActivity) AppHost.next(AppHost.launch()));
		AppHost.type(login, R.id.userName, "student1");
		AppHost.type(login, R.id.password, "Student@123");
		login.findViewById(R.id.btn_login).performClick();

		assertTrue(AppHost.next(login) instanceof StudentHomePageActivityNew);
		assertNull(shadowOf(login).getNextStartedActivity()); // no login screen started beside the home
	}
}
