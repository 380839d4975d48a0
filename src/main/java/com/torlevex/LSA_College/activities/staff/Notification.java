/*
 * Staff screen that only inflates the notification_activity layout over the shared staff
 * action-bar base.
 */
package com.torlevex.LSA_College.activities.staff;

import android.os.Bundle;

import com.torlevex.LSA_College.R;

public class Notification extends LSAStaffActionBarBaseClass{

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.notification_activity);
	}
}
