/*
 * Downloads a file from a URL into the public Downloads directory on the service's worker thread.
 * While it runs, a progress notification is shown; it is cancelled on success or turned into an
 * error message on failure. Callers go through openOrDownloadAsRequired, which checks storage
 * permission and then either starts the service through getIntent or, if a file of that name
 * already exists, asks whether to open it in FileViewActivity or download it again under a
 * timestamped name. The request carries the session cookies held in ServerConnection.cookies and
 * runs on ServerConnection.OK_HTTP_CLIENT. A finished download is announced by a broadcast whose
 * EXTRA_FILE_PATH holds the saved file's path.
 */
package com.torlevex.LSA_College.services;

import android.Manifest;
import android.app.AlertDialog;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;

import com.torlevex.LSA_College.R;
import com.torlevex.LSA_College.activities.FileViewActivity;
import com.torlevex.LSA_College.server.common.ServerConnection;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.commons.io.IOUtils;

/**
 * <p>
 * Simple IntentService implementation for downloading various files like notes, announcements, timetables etc. Features include:<br/>
 * <ul>
 * <li>Authentication via the cookies of the ServerConnection provider to download privileged resources</li>
 * <li>Notification showing indeterminate progress or an error message</li>
 * <li>Intent to open an existing file in FileViewActivity for in-app display</li>
 * </ul>
 * </p>
 * <p>
 * Use {@link #getIntent(Context, String, String)} to get an intent that can be started with any convenient mechanism.
 * </p>
 */

public class DownloadService extends IntentService {

    /**
     * Extra on the completion broadcast that holds the saved file's path; EXTRA_URL and
     * EXTRA_FILE_NAME are read by onHandleIntent from the starting intent.
     */
    public static final String EXTRA_FILE_PATH = "kExtraFilePath";
    public static final String EXTRA_URL = "kExtraUrl";
    public static final String EXTRA_FILE_NAME = "kExtraFileName";

    /**
     * Builds the explicit service intent; fileName is resolved relative to the Downloads
     * directory, and onHandleIntent ignores an intent without the URL extra.
     */
    public static Intent getIntent(Context context, String url, String fileName) {
        Intent intent = new Intent(context, DownloadService.class);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_FILE_NAME, fileName);
        return intent;
    }

    public static void openOrDownloadAsRequired(Context context, String url, String fileName) {
        // Only an explicit denial stops here, with a toast; no download is started and no prompt
        // is shown.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
            Toast.makeText(context, "Unable to download! Access to storage has not been granted.", Toast.LENGTH_SHORT).show();
            return;
        }

        File targetFile = getFileFromFileName(fileName);

        if (targetFile.exists()) {
            // TODO: discern if new downloadable file is same as existing:use date or name
            AlertDialog reDownloadPrompt = new AlertDialog.Builder(context)
                    .setTitle(fileName)
                    .setMessage("File already exists! What would you like to do?")
                    .setPositiveButton("Download Again", (dialogInterface, i) -> {
                        String[] fileSplit = splitIntoNameAndExtension(fileName);
                        // A repeat download gets the current millis inserted before the extension,
                        // so notes.pdf becomes notes-<millis>.pdf; a name with no dot gets the
                        // UNKNOWN placeholder as its extension, so readme becomes
                        // readme-<millis>.UNKNOWN.
                        String newFileName = String.format(Locale.US, "%s-%d.%s", fileSplit[0], System.currentTimeMillis(), fileSplit[1]);
                        context.startService(getIntent(context, url, newFileName));
                    })
                    .setNegativeButton("Open Existing", (dialogInterface, i) -> context.startActivity(getFileViewIntent(context, getFileFromFileName(fileName).getPath())))
                    .create();
            reDownloadPrompt.show();
        } else
            context.startService(getIntent(context, url, fileName));
    }

    /**
     * All existence checks, writes and the path check below resolve against the shared public
     * Downloads directory, not app-private storage.
     */
    private static File getStorageDirectory() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
    }

    private static File getFileFromFileName(String fileName) {
        File storageDirectory = getStorageDirectory();
        return new File(storageDirectory, fileName);
    }

    /**
     * Compares canonical paths, so names with '..' that resolve outside Downloads are rejected;
     * the trailing separator stops a sibling folder such as Downloads2 from matching the prefix.
     */
    private static boolean isInStorageDirectory(File file) throws IOException {
        String basePath = getStorageDirectory().getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(basePath);
    }

    private static Intent getFileViewIntent(Context context, String path) {
        return FileViewActivity.getIntent(context, path);
    }

    /**
     * Splits a fileName into its name and extension components
     *
     * @param fileName the name of a file
     * @return a list with two elements: first element is always the name component. NOTE: If the fileName doesn't have extensions, the second
     * element is "UNKNOWN".
     */
    private static String[] splitIntoNameAndExtension(String fileName) {
        String extension;
        String name;

        // The split is at the last dot, so notes.v2.pdf gives notes.v2 and pdf; a trailing dot
        // gives an empty extension, and a leading dot as in .hidden gives an empty name.
        int dotIndex = fileName.lastIndexOf('.');
        if (dotIndex == -1) {
            name = fileName;
            extension = "UNKNOWN";
        } else {
            name = fileName.substring(0, dotIndex);
            extension = fileName.substring(dotIndex + 1);
        }

        return new String[]{name, extension};
    }

    public DownloadService() {
        super("DownloadService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Returns silently, with no notification, when the intent or its URL extra is missing.
        if (intent == null || !intent.hasExtra(EXTRA_URL))
            return;

        String url = intent.getStringExtra(EXTRA_URL);
        // Only spaces are escaped, so a b.pdf becomes a%20b.pdf; other characters go to the
        // request builder unchanged.
        url = url.replaceAll("[ ]", "%20");
        String fileName = intent.getStringExtra(EXTRA_FILE_NAME);

        Request.Builder builder = new Request.Builder().url(url);
        if (ServerConnection.cookies != null)
            for (String cookie : ServerConnection.cookies)
                builder.addHeader("Cookie", cookie.split(";", 2)[0]);
        Request request = builder.build();

        //all boilerplate for a saner notification
        final NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this);
        final NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationBuilder.setSmallIcon(R.drawable.student_logo);
        notificationBuilder.setContentTitle(fileName);
        notificationBuilder.setColor(getResources().getColor(R.color.lsa_background_dark));

        notificationBuilder.setPriority(Notification.PRIORITY_MAX);
        notificationBuilder.setOnlyAlertOnce(true);

        // Notification channels are required from Android O onward; creating the channel again on
        // each download does not reset an existing channel with this id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getString(R.string.app_name);
            String description = getString(R.string.app_name);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel mChannel = new NotificationChannel("lsa_college", name, importance);
            mChannel.setDescription(description);
            notificationManager.createNotificationChannel(mChannel);

            notificationBuilder.setChannelId("lsa_college");
        }

        // The millis value truncated to int is the id shared by the progress, cancel and error
        // calls below, so the error notice replaces the progress notice.
        int notificationId = (int) System.currentTimeMillis();
        try {
            notificationBuilder.setOngoing(true);
            // Max 0 with indeterminate true shows a bar with no percentage, since the content
            // length is not tracked.
            notificationBuilder.setProgress(0, 0, true);
            notificationManager.notify(notificationId, notificationBuilder.build());

            Call call = ServerConnection.OK_HTTP_CLIENT.newCall(request);
            Response response = call.execute();
            // A non-2xx status goes to the catch block as an IOException, whose message then
            // appears in the notification.
            if (!response.isSuccessful()) {
                response.close();
                throw new IOException("Download failed: HTTP " + response.code());
            }

            InputStream inputStream;
            if (response.body() == null)
                throw new IOException("No data received");
            inputStream = response.body().byteStream();

            File targetFile = getFileFromFileName(fileName);
            // The name check runs after the HTTP request, so a rejected name still costs the round
            // trip but nothing is written.
            if (!isInStorageDirectory(targetFile))
                throw new IOException("Invalid file name: " + fileName);
            // FileOutputStream truncates an existing file, so a name that already exists is
            // overwritten whatever createNewFile returns.
            targetFile.createNewFile();

            FileOutputStream outputStream = new FileOutputStream(targetFile);
            // IOUtils.copy streams the body straight to the file; an IOException part way through
            // leaves the partly written file in place and shows the error.
            IOUtils.copy(inputStream, outputStream);

            inputStream.close();
            outputStream.close();

            //final file download broadcast and intent
            notificationManager.cancel(notificationId);

            // Receivers registered for this action get the saved path; the progress notification
            // has already been cancelled, so a success leaves no notification.
            Intent downloadCompleteIntent = new Intent("com.torlevex.academia.broadcast.DOWNLOAD_COMPLETE");
            downloadCompleteIntent.putExtra(EXTRA_FILE_PATH, targetFile.getPath());
            sendBroadcast(downloadCompleteIntent);

        } catch (IOException exception) {
            exception.printStackTrace();

            // Clearing the progress bar and the ongoing flag turns the same notification into a
            // dismissible error that shows the exception's message.
            notificationBuilder.setProgress(0, 0, false);
            notificationBuilder.setContentText(exception.getMessage());
            notificationBuilder.setOngoing(false);
            notificationManager.notify(notificationId, notificationBuilder.build());
        }
    }
}
