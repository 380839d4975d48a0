package com.torlevex.LSA_College.activities.staff;

/**
 * This class contains all the leave details or data.
 *
 */
public class LeaveFormData {
	/**
	 * Static fields are shared by every screen in the process and keep their values until the
	 * process ends or they are reassigned.
	 */
	public static float NUM_OF_DAYS = 0;

	public static Float LEAVE_DAYS = 0.0f;
}
