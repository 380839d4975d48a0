package com.torlevex.LSA_College.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.torlevex.LSA_College.AppHost;
import com.torlevex.LSA_College.activities.staff.StaffHomePageNew;
import com.torlevex.LSA_College.activities.student.StudentHomePageActivityNew;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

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
	public void staffSignsInToTheStaffHome() throws Exception {
		Activity home = host.signIn("staff1", "Staff@123");
		assertTrue(home instanceof StaffHomePageNew);
	}

	@Test
	public void studentSignsInToTheStudentHome() throws Exception {
		Activity home = host.signIn("student1", "Student@123");
		assertTrue(home instanceof StudentHomePageActivityNew);
	}
}
