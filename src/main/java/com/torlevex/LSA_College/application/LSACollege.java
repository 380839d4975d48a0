/*
 * Runs once when the process starts. It stores the application in the static APPLICATION field and
 * sets up OneSignal push notifications. The OneSignal app id is read from the manifest meta-data
 * key "OneSignalAppId".
 */
package com.torlevex.LSA_College.application;

import android.app.Application;
import android.content.pm.PackageManager;

import com.torlevex.LSA_College.system.common.AppNotficationOpenedHandler;
import com.onesignal.OSNotification;
import com.onesignal.OSNotificationReceivedEvent;
import com.onesignal.OneSignal;

public class LSACollege extends Application
{
	public static LSACollege APPLICATION;

	@Override
	public void onCreate() 
	{
		super.onCreate();

		// This is set before anything else so that other code can reach the application
		// statically.
		APPLICATION = this;

		String mOneSignalAppId = null;
		try {
			// If the package lookup fails, the id stays null and is still passed to setAppId
			// below.
			mOneSignalAppId = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData.getString("OneSignalAppId");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		OneSignal.initWithContext(this);
		OneSignal.setAppId(mOneSignalAppId);

		OneSignal.setNotificationWillShowInForegroundHandler(new OneSignal.OSNotificationWillShowInForegroundHandler() {
			@Override
			public void notificationWillShowInForeground(OSNotificationReceivedEvent osNotificationReceivedEvent) {
				OSNotification osNotification = osNotificationReceivedEvent.getNotification();
				// Completing the event with the same notification lets it be shown even while the
				// app is in the foreground.
				osNotificationReceivedEvent.complete(osNotification);
			}
		});

		//Allow unsubscribe
		OneSignal.unsubscribeWhenNotificationsAreDisabled(true);

		// Taps on notifications go to AppNotficationOpenedHandler, which is given this
		// application.
		OneSignal.setNotificationOpenedHandler(new AppNotficationOpenedHandler(this));

		// Prompt for push notifications
		OneSignal.promptForPushNotifications();

		// Log Level
		OneSignal.setLogLevel(OneSignal.LOG_LEVEL.VERBOSE, OneSignal.LOG_LEVEL.NONE);
	}
}
