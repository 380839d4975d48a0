/*
 * Sends one queued attendance submission to the server and reports the outcome in a notification.
 * The URL extra is treated as a query string, which is decoded, split into name-value pairs and
 * posted through ServerConnection.connectToUrl to LoginUtils.URL. When the reply parses as JSON,
 * the matching row in CommonDatabase's AttendanceTable is deleted. A notification is then shown
 * whose text comes from the submitted label pairs and whose title is either the server's message
 * or a success line.
 */
package com.torlevex.LSA_College.services.staff;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.torlevex.LSA_College.R;
import com.torlevex.LSA_College.activation_verification.LandingActivity;
import com.torlevex.LSA_College.server.common.ServerConnection;
import com.torlevex.LSA_College.system.common.CommonDatabase;
import com.torlevex.LSA_College.system.common.LoginUtils;
import com.torlevex.LSA_College.system.common.Utility;

import java.net.URLDecoder;
import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class AttendanceSubmissionService extends IntentService {
    /**
     * Key of the encoded query string to submit; after decoding, the same string is the url value
     * matched when deleting from AttendanceTable.
     */
    public static final String EXTRA_URL = "extraURL";
    private static final String TAG = "AttendanceSubmissionService";


    public AttendanceSubmissionService() {
        super("Attendance");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // When offline, the intent is dropped with no notification and the table row stays in
        // place.
        if (!Utility.isConnectedToNetwork(this))
            return;
        if (intent != null) {
            if (intent.hasExtra(EXTRA_URL)) {
                String url = intent.getStringExtra(EXTRA_URL);
                // The whole query is decoded before splitting, so a decoded '&' or '=' inside a
                // value would change the split. Each parameter needs an '=', or indexing [1]
                // throws; an empty value is kept as an empty string.
                url = URLDecoder.decode(url);
                String urlParams[] = url.split("&");
                ArrayList<BasicNameValuePair> pairs = new ArrayList<>(urlParams.length + 1);
                for (String eachParam : urlParams) {
                    String[] eachParamSplit = eachParam.split("=", -1);
                    pairs.add(new BasicNameValuePair(eachParamSplit[0], eachParamSplit[1]));
                }
                Object result = ServerConnection.connectToUrl(pairs, LoginUtils.URL);
                // Any result that is not a String leaves the row untouched and shows nothing.
                if (result instanceof String) {
                    try {
                        JSONObject jsonObject = new JSONObject((String) result);
                        CommonDatabase dbHelper = new CommonDatabase(this);
                        SQLiteDatabase db = dbHelper.getWritableDatabase();
                        // The row is removed as soon as a JSON reply parses, before errorFlag is
                        // read, so a reply flagged as an error also removes it; the match uses the
                        // decoded string.
                        db.delete("AttendanceTable", "url = ?", new String[]{url});
                        dbHelper.close();
                        String date = "";
                        String classSection = "";
                        String groupName = "";
                        String activityName = "";
                        String periodName = "";
                        // A later pair with the same name overrides an earlier one, and labels
                        // that were not sent stay empty.
                        for (BasicNameValuePair pair : pairs) {
                            if (pair.getName().equals("date")) {
                                date = pair.getValue();
                            }
                            if (pair.getName().equals("classLabel"))
                                classSection = pair.getValue();
                            if (pair.getName().equals("groupLabel"))
                                groupName = pair.getValue();
                            if (pair.getName().equals("activityLabel"))
                                activityName = pair.getValue();
                            if (pair.getName().equals("periodLabel"))
                                periodName = pair.getValue();
                        }
                        // For example, classLabel A, groupLabel G1, activityLabel Lab, periodLabel
                        // P2 and date d give A - G1 - Lab - P2 - d; a missing label leaves an
                        // empty segment between dashes.
                        String scheduleLabel = classSection + " - " + groupName + " - " + activityName + " - " + periodName + " - " + date;
                        // getBoolean throws if errorFlag is absent, and that exception, like any
                        // database or parse error above, is only printed, so no notification
                        // appears.
                        if (jsonObject.getBoolean("errorFlag")) {
                            showNotification(jsonObject.getString("message"), scheduleLabel);
                        } else {
                            showNotification("Attendance submitted", scheduleLabel);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Builds an auto-cancelling, high-priority notification with BigTextStyle so the full schedule
     * label shows when expanded; tapping it opens LandingActivity.
     */
    private void showNotification(String title, String message) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        final NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent(this, LandingActivity.class);
        // Request code 0 with FLAG_ONE_SHOT means this pending intent can be sent only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);
        builder.setContentIntent(pendingIntent);
        builder.setSmallIcon(R.drawable.staff_logo);
        builder.setContentText(message);
        builder.setContentTitle(title);
        builder.setAutoCancel(true);
        builder.setStyle(new NotificationCompat.BigTextStyle().bigText(message));
        builder.getNotification().flags |= Notification.FLAG_AUTO_CANCEL;
        builder.setColor(getResources().getColor(R.color.lsa_background_dark));
        builder.setPriority(Notification.PRIORITY_MAX);
        builder.setDefaults(Notification.DEFAULT_ALL);

        // The channel is needed from Android O onward; it shares the lsa_college id with the
        // download notifications.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getString(R.string.app_name);
            String description = getString(R.string.app_name);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel mChannel = new NotificationChannel("lsa_college", name, importance);
            mChannel.setDescription(description);
            notificationManager.createNotificationChannel(mChannel);

            builder.setChannelId("lsa_college");
        }
        // A time-derived id lets several results stand side by side instead of replacing one
        // another, unless two fall in the same millisecond.
        int notificationId = (int) System.currentTimeMillis();
        notificationManager.notify(notificationId, builder.build());
    }
}
