/*
 * Static helpers shared across screens. They show or hide TextViews depending on whether a value
 * is present, convert between Date objects, DatePicker fields and d/m/yyyy or d-m-yyyy strings,
 * and measure or size views. A download starts in startContentDownload and can first pass through
 * a background request that reads the server's file name. It then reaches downloadManager, which
 * offers to open an existing copy or queues the system DownloadManager, and opens the file once a
 * completion broadcast matches its id. Download requests carry the session cookies held in
 * ServerConnection.cookies, and a CommonDatabase table caches JSON by URL and records attendance
 * keys.
 */
package com.torlevex.LSA_College.system.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.torlevex.LSA_College.R;
import com.torlevex.LSA_College.server.common.ServerConnection;
import com.torlevex.LSA_College.services.DownloadService;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Holds only static methods and no state.
 */
public class Utility {


    /**
     * Method to set the value to the textview
     *
     * @param title,value
     */
    public static void setTextView(TextView title, TextView text, String value) {
        // A null or empty value hides both the label and the value view, so an absent field leaves
        // no gap in the layout; otherwise title is given the value and both views keep their
        // current visibility.
        if (TextUtils.isEmpty(value)) {
            title.setVisibility(View.GONE);
            text.setVisibility(View.GONE);
        } else {
            title.setText(value);
        }
    }


    /**
     * Method to set the value , if not empty
     */
    public static void setText(TextView view, String value) {
        // This only ever hides the view; it never sets it back to VISIBLE when a later call passes
        // a value.
        if (TextUtils.isEmpty(value))
            view.setVisibility(View.GONE);
        else
            view.setText(value);
    }

    public static void setText(TextView view, String value, boolean b) {
        // With b true the standard emptiness test applies; with b false a single space also counts
        // as empty, so " " hides the view while "  " (two spaces) is shown.
        if (b)
            setText(view, value);
        else {
            if (value != null && !value.equals("") && !value.equals(" "))
                view.setText(value);
            else
                view.setVisibility(View.GONE);
        }
    }

    /**
     * Method to check 2 dates falls on same day of week
     *
     * @param date
     * @param date2
     * @return
     */
    public static boolean isSameDayOfWeek(Date date, Date date2) {
        // Each Calendar uses the default time zone, so the weekday is judged in the device's zone;
        // any two Mondays weeks apart give true.
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(date2);
        return cal.get(Calendar.DAY_OF_WEEK) == cal2.get(Calendar.DAY_OF_WEEK);
    }

    /**
     * Method to check download manager is available
     *
     * @param context
     * @return
     */
    public static boolean isDownloadManagerAvailable(Context context) {
        try {
            // The DownloadManager API does not exist before Gingerbread, so false is returned
            // without a lookup.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
                return false;
            }
            // Availability is judged by whether the system Downloads list activity resolves; if
            // that activity cannot be resolved the list is empty and the result is false.
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setClassName("com.android.providers.downloads.ui", "com.android.providers.downloads.ui.DownloadList");
            List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent,
                    PackageManager.MATCH_DEFAULT_ONLY);
            return list.size() > 0;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    //Converts date to string
    public static String dateToString(Date date) {
        // The deprecated getters give years since 1900 and a zero-based month, so 5 March 2021
        // gives "5/3/2021" with no zero padding; newDateFromString reverses this.
        return date.getDate() + "/" + (date.getMonth() + 1) + "/" + (date.getYear() + 1900);
    }

    //Gets current date string from DatePicker
    public static String dateStringFromDatePicker(DatePicker picker) {
        // DatePicker months are zero-based, so a picker showing March gives month 3 and a string
        // such as "5-3-2021", the format newDateddmmyyy parses.
        int month = picker.getMonth() + 1;
        return picker.getDayOfMonth() + "-" + month + "-" + picker.getYear();
    }

    // get the Date object from Datepicker
    public static Date newDateFromDatePicker(DatePicker picker) {
        // The deprecated constructor takes years since 1900 and a zero-based month, which
        // DatePicker already returns, so only the year is shifted; the time is midnight in the
        // default zone.
        return new Date(picker.getYear() - 1900, picker.getMonth(), picker.getDayOfMonth());
    }

    public static void setDatePickerDate(DatePicker picker, Date date) {
        // Inverse of newDateFromDatePicker: the year is shifted back by 1900 and the zero-based
        // month is passed unchanged.
        picker.updateDate(date.getYear() + 1900, date.getMonth(), date.getDate());
    }

    public static Date newDateFromString(String date) {
        // Expects day/month/year, so "5/3/2021" gives Date(121, 2, 5). Fewer than three parts
        // throw ArrayIndexOutOfBoundsException and non-digits throw NumberFormatException, both
        // unchecked.
        return new Date(Integer.parseInt(date.split("/")[2]) - 1900, Integer.parseInt(date.split("/")[1]) - 1, Integer.parseInt(date.split("/")[0]));
    }

    public static Date newDateddmmyyy(String date) {
        // Same parsing as newDateFromString but with '-' as the separator, matching
        // dateStringFromDatePicker.
        return new Date(Integer.parseInt(date.split("-")[2]) - 1900, Integer.parseInt(date.split("-")[1]) - 1, Integer.parseInt(date.split("-")[0]));
    }

    /**
     * Shows the popup info window on anchor view
     *
     * @param anchor
     * @param context
     * @param msg
     */
    public static void showInfo(View anchor, Context context, String msg) {
        // A new popup is created on each call and no reference to it is returned to the caller.
        PopupWindow popupWindow = new PopupWindow(context);
        popupWindow.setWidth(WindowManager.LayoutParams.FILL_PARENT);
        popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        TextView infoLbl = new TextView(context);
        infoLbl.setTextColor(context.getResources().getColor(R.color.noti_color));
        infoLbl.setText(msg);
        popupWindow.setContentView(infoLbl);
        popupWindow.setFocusable(true);
        // Shown directly below the anchor with no offset, spanning the full window width.
        popupWindow.showAsDropDown(anchor, 0, 0);
    }

    /*Convertion to string..*/
    public static String getString(String data) {
        // Null and "" both map to ""; whitespace such as " " is returned unchanged.
        return TextUtils.isEmpty(data) ? "" : data;
    }

    public static String getString(Object object) {
        // Overload choice is by static type: a String-typed argument goes to the method above and
        // anything else comes here, where only null becomes "".
        return object == null ? "" : object.toString();
    }

    /**
     * Measures the width of the list adapter
     *
     * @param mAdapter
     * @param context
     * @return
     */
    public static int measureWidth(ListAdapter mAdapter, Context context) {
        // Returns the widest item view the adapter produces plus 20 pixels of padding; an empty
        // adapter gives 20.
        int mMeasuredWidth = 0;
        View mView = null;
        FrameLayout mFrameLayout = null;

        // UNSPECIFIED specs let each row report its natural width with no parent constraint.
        int mWidthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int mHeightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int count = mAdapter.getCount();
        for (int i = 0; i < count; i++) {
            // One parent and one reused convertView serve every position, so an adapter that
            // recycles views inflates only once; the parent is created lazily, so an empty adapter
            // creates none.
            if (mFrameLayout == null) {
                mFrameLayout = new FrameLayout(context);
            }
            mView = mAdapter.getView(i, mView, mFrameLayout);
            mView.measure(mWidthMeasureSpec, mHeightMeasureSpec);
            int mMeasure = mView.getMeasuredWidth();
            if (mMeasure > mMeasuredWidth) {
                mMeasuredWidth = mMeasure;
            }
        }
        // A fixed extra in raw pixels, not dp.
        mMeasuredWidth += 20;
        return mMeasuredWidth;
    }

    /**
     * Method to hide the soft keyboard from the window
     *
     * @param context,view
     */
    public static void hideSoftInput(Context context, View view) {
        // The window token comes from the given view, so the view must be attached to the window
        // whose keyboard should close.
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Method to check whether either name starts with the given input, ignoring case
     *
     * @param firstName, middlename, input
     * @return
     */
    public static boolean startsWith(String firstName, String middlename, String input) {
        // Case-insensitive prefix test against either name; a null name or input throws
        // NullPointerException, and an empty input matches every name.
        return firstName.toUpperCase().startsWith(input.toUpperCase()) || middlename.toUpperCase().startsWith(input.toUpperCase());
    }

    /**
     * Method to check the input String not exceeds the max limit
     *
     * @param activity, inputView,maxLength
     */
    public static void checkLength(final Activity activity, final TextView inputText, final int maxLength) {

        // Each call adds another watcher, and it stays attached for the life of the view.
        inputText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String data = inputText.getText().toString();
                // Setting the truncated text re-enters afterTextChanged, but the new length equals
                // maxLength, so the second pass stops. For example, maxLength 5 turns "abcdef"
                // into "abcde" after the Toast and keyboard hide.
                if (data.length() > maxLength) {
                    Toast.makeText(activity, "Maximum limit reached", Toast.LENGTH_SHORT).show();
                    Utility.hideSoftInput(activity, inputText);
                    data = data.substring(0, maxLength);
                    inputText.setText(data);
                }
            }
        });
    }

    public static void startContentDownload(ArrayList<BasicNameValuePair> params, String fileName, String
            title, final Activity context, boolean toGetFileName, String url, String cnd_url) {
        // Each pair becomes name=value& with the value UTF-8 encoded, leaving a trailing '&'. The
        // string is appended to url as is, so url must already end in '?' or '&'. For example,
        // (id,7),(t,"a b") give "id=7&t=a+b&".
        if (params != null) {
            StringBuilder builder = new StringBuilder();
            for (BasicNameValuePair pair : params) {
                builder.append(pair.getName());
                builder.append("=");
                try {
                    builder.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
                } catch (Exception e) {
                    e.printStackTrace();
                    builder.append(pair.getValue());
                }
                builder.append("&");
            }
            String queryString = builder.toString();
            url = url + queryString;
        }
        // cnd_url is trimmed in both branches, so it must be non-null, and a blank one means the
        // built url is used. toGetFileName adds a network round trip to learn the server's file
        // name before downloading.
        if (toGetFileName)
            getFileNameStartDwnld(url, fileName, title, context, cnd_url);
        else
            downloadManager(TextUtils.isEmpty(cnd_url.trim()) ? url : cnd_url, fileName, title, context);
    }

    public static void downloadFromCdn(String filePath, final Activity context, String cnd_url) {
        // filePath serves both as the saved file name and as the notification title.
        downloadManager(cnd_url, filePath, filePath, context);
    }

    private static void getFileNameStartDwnld(final String url, final String fileName, final String title
            , final Activity context, final String cnd_url) {
        // Runs the header request off the main thread; onPostExecute then continues on the main
        // thread, where the dialog and Toasts in downloadManager are shown.
        AsyncTask task = new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                URL mUrl;
                try {
                    mUrl = new URL(url);
                    HttpURLConnection connection = (HttpURLConnection) mUrl.openConnection();
                    // setDoOutput makes this a POST; opening the output stream connects, and
                    // getHeaderFields then reads the response headers.
                    connection.setDoOutput(true);
                    connection.setDoInput(true);
                    connection.setRequestProperty("Accept-Charset", "UTF-8");
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=" + "UTF-8");
                    if (ServerConnection.cookies != null) {
                        for (String cookie : ServerConnection.cookies) {
                            // Only the name=value part before the first ';' of each stored cookie
                            // is sent, dropping attributes such as Path or Expires.
                            connection.addRequestProperty("Cookie", cookie.split(";", 2)[0]);
                        }
                    }
                    connection.getOutputStream();
                    Map<String, List<String>> headerFields = connection.getHeaderFields();
                    List<String> contentDisposition = headerFields.get("Content-Disposition");
                    // For example, "attachment; filename=notes.pdf" splits to "
                    // filename=notes.pdf" and then "notes.pdf". A missing header or parameter
                    // throws, and the catch turns that into the fallback name.
                    String[] items = contentDisposition.get(0).split(";");
                    return baseFileName(items[1].split("=")[1]);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                return fileName;
            }

            @Override
            protected void onPostExecute(Object result) {
                // An empty name from baseFileName falls back to the caller's fileName, as does any
                // failure in the background step.
                String fileNm = fileName;
                if (result != null && result instanceof String && !TextUtils.isEmpty(result.toString())) {
                    fileNm = result.toString();
                }
                // As in startContentDownload, a non-blank CDN address takes precedence over the
                // request url for the actual download.
                if (!TextUtils.isEmpty(cnd_url.trim()))
                    downloadManager(cnd_url, fileNm, title, context);
                else
                    downloadManager(url, fileNm, title, context);
                super.onPostExecute(result);
            }
        };
        task.execute();
    }

    private static String baseFileName(String name) {
        // Keeps only the last path segment, so "../docs/notes.pdf" becomes "notes.pdf"; a bare "."
        // or ".." yields "", which the caller treats as no name.
        String base = new File(name).getName();
        return ".".equals(base) || "..".equals(base) ? "" : base;
    }

    private static void downloadManager(final String url, final String fileName, final String title, final Activity context) {
        File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // The public Downloads directory is created if missing; mkdir creates only that last
        // level.
        file.mkdir();
        // This is the same path the download request targets, so an earlier download with the same
        // name is detected here.
        final File file2 = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + fileName);

        // Spaces in the url become %20 on both paths; no other characters are escaped here.
        if (file2.exists()) {
            //if already downloaded , ask to open it
            final AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage("This is already downloaded. Do you want to open it.");
            builder.setPositiveButton("Open", (dialog, which) -> openFile(file2, context));
            builder.setNegativeButton("Download Again", (dialog, which) -> startDownloadingFile(url.replace(" ", "%20"), fileName, title, context));
            builder.create().show();
        } else {
            startDownloadingFile(url.replace(" ", "%20"), fileName, title, context);
        }
    }

    private static void openFile(File file, Context context) {
        Intent myIntent = new Intent();
        myIntent.setAction(Intent.ACTION_VIEW);
        // The MIME type comes from the text after the last '.', so "notes.pdf" gives "pdf"; names
        // without a dot are offered with the wildcard type.
        String path = file.getName();
        if (path.contains(".")) {
            String extension = path.substring(path.lastIndexOf(".") + 1);
            String mimeType = MimeTypeMap.getSingleton()
                    .getMimeTypeFromExtension(extension);
            myIntent.setDataAndType(Uri.fromFile(file), mimeType);
        } else
            myIntent.setDataAndType(Uri.fromFile(file), "*/*");
        try {
            // A chooser lets the user pick an app; any failure to start, such as no matching
            // activity, is caught and reported with a Toast.
            Intent intent = Intent.createChooser(myIntent, "Open File");
            if (intent == null)
                throw new NullPointerException();
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, "No applications found to open this file", Toast.LENGTH_SHORT).show();
        }

    }

    private static void startDownloadingFile(final String url, final String fileName, final String title,
                                             final Activity context) {
        Toast.makeText(context, "Download Started....", Toast.LENGTH_LONG).show();
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        // The same cookie trimming as the header request, so the DownloadManager fetch carries the
        // app's session.
        if (ServerConnection.cookies != null) {
            for (String cookie : ServerConnection.cookies) {
                request.addRequestHeader("Cookie", cookie.split(";", 2)[0]);
            }
        }
        request.setDescription(title);
        request.setTitle(title);
        request.setShowRunningNotification(true);
        // Allowed on both mobile and Wi-Fi, with the notification kept visible while the download
        // runs.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE
                | DownloadManager.Request.NETWORK_WIFI);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        request.allowScanningByMediaScanner();
        try {
            // A failure here is logged and the request is still enqueued.
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // The id from enqueue is captured so the receiver can ignore completion broadcasts for
        // other downloads.
        final long id = manager.enqueue(request);
        // A receiver is registered on the activity for each download started.
        context.registerReceiver(new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // A broadcast without the extra gives -1.
                long downloaded_id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                String localPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + fileName;
                if (id == downloaded_id) {
                    try {
                        DownloadManager.Query query = new DownloadManager.Query();
                        query.setFilterById(id);
                        Cursor c = manager.query(query);
                        c.moveToFirst();
                        // status holds COLUMN_BYTES_DOWNLOADED_SO_FAR, so zero means no bytes
                        // arrived.
                        int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                        // When the query succeeds, the path reported by DownloadManager replaces
                        // the assumed Downloads path.
                        localPath = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
                        if (TextUtils.isEmpty(localPath))
                            return;
                        // nothing was downloaded: remove the empty file
                        if (status == 0) {
                            File file2 = new File(localPath);
                            if (file2.exists()) {
                                file2.delete();
                                Toast.makeText(context, "Some error occurred!!", Toast.LENGTH_SHORT).show();
                                return;
                            } else
                                return;
                        }
                    } catch (Exception e) {
                    }
                    // If the query threw, localPath keeps the assumed Downloads path and the file
                    // is opened from there if it exists.
                    if (TextUtils.isEmpty(localPath))
                        return;
                    File file2 = new File(localPath);
                    if (!file2.exists())
                        return;
                    // A completed non-empty download is opened at once through the same chooser
                    // used for an existing file.
                    openFile(file2, context);
                }
            }
        }, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    public static void downloadBulletin(HashMap<String, String> params, Activity context) {
        String filePath = params.get("filePath");
        // A missing key is concatenated as the text "null". For example, fileNm "notes" and
        // fileExtn "pdf" give "notes.pdf", fetched from LoginUtils.CDN_URL + filePath +
        // "/notes.pdf".
        String fileNm = params.get("fileNm") + "." + params.get("fileExtn");
        DownloadService.openOrDownloadAsRequired(context, LoginUtils.CDN_URL + filePath + "/" +
                fileNm, fileNm);
    }

    /**
     * Method to check user is connected to a network.
     *
     * @param context
     * @return
     */
    public static boolean isConnectedToNetwork(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean connected = false;
        if (connectivity != null) {
            // getActiveNetworkInfo is null when no network is active, and isConnected requires a
            // usable connection, not just one that is connecting.
            NetworkInfo currentNetworkInfo = connectivity.getActiveNetworkInfo();
            if (currentNetworkInfo != null && currentNetworkInfo.isConnected()) {
                connected = true;
            }
        }
        return connected;
    }

    /**
     * Produces name=value& for each pair with a trailing '&'; null values become empty, so
     * (a,null) gives "a=&". The one-argument encode uses the platform default charset.
     */
    public static String urlBuilder(List<? extends NameValuePair> urlParams) {
        StringBuilder builder = new StringBuilder();
        for (NameValuePair param : urlParams) {
            builder.append(param.getName());
            builder.append("=");
            builder.append(URLEncoder.encode(param.getValue() != null ? param.getValue() : ""));
            builder.append("&");
        }
        return builder.toString();
    }

    public static long insertToCommon(Context context, String url, String jsonData) {
        // Only url and json are written. With CONFLICT_REPLACE, a row that clashes with a table
        // constraint is deleted before the new one is inserted, and -1 is returned on error.
        ContentValues contentValues = new ContentValues(2);
        contentValues.put("url", url);
        contentValues.put("json", jsonData);
        // A new helper is opened and closed on each call, so no connection is held between calls.
        CommonDatabase commonDatabase = new CommonDatabase(context);
        SQLiteDatabase sqLiteDatabase = commonDatabase.getWritableDatabase();
        long result = sqLiteDatabase.insertWithOnConflict("CommonTable", null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
        commonDatabase.close();
        return result;
    }

    public static String jsonFromCommon(Context context, String url) {
        String result = null;
        CommonDatabase commonDatabase = new CommonDatabase(context);
        SQLiteDatabase sqLiteDatabase = commonDatabase.getReadableDatabase();
        // Only the first matching row's json is read, and no match returns null.
        Cursor cursor = sqLiteDatabase.query("CommonTable", new String[]{"json"}, "url = ?", new String[]{url}, null, null, null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            result = cursor.getString(cursor.getColumnIndex("json"));
        }
        cursor.close();
        commonDatabase.close();
        return result;
    }

    public static long insertToAttendance(Context context, String argUrl, String title, String staffPicUrl, String collegeSelected, String classSelected, String subjectSelected, String periodSelected, String dateToPost, String reason) {
        // Every field is joined with '&' into one key stored in the url column; the json column is
        // left unset.
        String url = argUrl + "&" + title + "&" + staffPicUrl + "&" + collegeSelected + "&" + classSelected + "&" + subjectSelected + "&" + periodSelected + "&" + dateToPost + "&" +
                reason;
        ContentValues contentValues = new ContentValues(2);
        contentValues.put("url", url);
        CommonDatabase commonDatabase = new CommonDatabase(context);
        SQLiteDatabase sqLiteDatabase = commonDatabase.getWritableDatabase();
        long result = sqLiteDatabase.insertWithOnConflict("CommonTable", null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
        commonDatabase.close();
        return result;

    }

    public static boolean isAttendanceMarked(Context context, String url, String title, String staffPicUrl, String collegeSelected, String classSelected, String subjectSelected, String periodSelected, String dateToPost, String reason) {
        boolean status = false;
        // The key must be built from the same fields in the same order as insertToAttendance,
        // because the lookup is by exact string equality; a null part becomes "null" in both.
        url = url + "&" + title + "&" + staffPicUrl + "&" + collegeSelected + "&" + classSelected + "&" + subjectSelected + "&" + periodSelected + "&" + dateToPost + "&" +
                reason;
        CommonDatabase commonDatabase = new CommonDatabase(context);
        SQLiteDatabase sqLiteDatabase = commonDatabase.getReadableDatabase();
        Cursor cursor = sqLiteDatabase.query("CommonTable", new String[]{"json"}, "url = ?", new String[]{url}, null, null, null);
        // Any row for the key counts as marked; the json value itself is not read.
        if (cursor.getCount() > 0)
            status = true;
        cursor.close();
        commonDatabase.close();
        return status;
    }

    /**
     *
     * @param context
     * @param pixelValue value in dp
     * @return int version of px
     */
    public static int pixelsToInt(Context context, int pixelValue) {
        Resources r = context.getResources();
        // Converts dp to pixels for the current display density and rounds: 10 gives 20 at density
        // 2.0 and 15 at density 1.5.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, pixelValue, r.getDisplayMetrics()));
    }

}
