/*
 * Handles a OneSignal notification being opened by restarting the app at LandingActivity in a new
 * task. The launch intent carries a boolean extra so that activity can tell it was started from a
 * notification; any other action type does nothing.
 */
package com.torlevex.LSA_College.system.common;

import android.app.Application;
import android.content.Intent;

import com.torlevex.LSA_College.activation_verification.LandingActivity;
import com.onesignal.OSNotificationAction;
import com.onesignal.OSNotificationOpenedResult;
import com.onesignal.OneSignal;

/**
 * Called when a notification is opened.
 */
public class AppNotficationOpenedHandler implements OneSignal.OSNotificationOpenedHandler {
    /**
     * Key of the boolean extra, always set to true on the launch intent.
     */
    public static final String IS_OPENED_FROM_NOTIFICATION = "isOpenedFromNotification";
    private Application application;

    public AppNotficationOpenedHandler(Application application) {
        this.application = application;
    }

    @Override
    public void notificationOpened(OSNotificationOpenedResult result) {
        // Only the Opened action type starts the activity; any other action type falls through
        // with no effect.
        if (result.getAction().getType() == OSNotificationAction.ActionType.Opened) {

            // Start the LandingActivity
            Intent intent = new Intent(application, LandingActivity.class);
            // NEW_TASK is required because the start comes from an Application context rather than
            // an activity. CLEAR_TASK removes the task's existing activities so LandingActivity
            // becomes its root.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra(IS_OPENED_FROM_NOTIFICATION, true);

            application.startActivity(intent);
        }
    }
}
