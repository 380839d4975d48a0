/*
 * Builds and posts a notification when the broadcast fires; tapping it opens the student home
 * page.
 */
package com.torlevex.LSA_College.system.student;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.torlevex.LSA_College.R;
import com.torlevex.LSA_College.activities.student.StudentHomePageActivityNew;

public class TodoReminder extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		Intent intent1 = new Intent(context, StudentHomePageActivityNew.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TASK);
		// The pending intent wraps intent1, and FLAG_UPDATE_CURRENT refreshes the extras of any
		// matching pending intent.
		PendingIntent pf = PendingIntent.getActivity(context, 0, intent1,
				PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationManager mgr = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		// The incoming intent must carry a "Detail" extra, because its text becomes the
		// notification ticker.
		Notification n = new Notification(R.drawable.student_logo, String.valueOf(intent.getExtras().get("Detail")
				.toString()), System.currentTimeMillis());
		n.defaults = Notification.DEFAULT_ALL;
		n.flags |= Notification.FLAG_AUTO_CANCEL;
		n.contentIntent = pf;
		// The fixed id 1 means each new reminder replaces the previous one.
		mgr.notify(1, n);
	}
}
