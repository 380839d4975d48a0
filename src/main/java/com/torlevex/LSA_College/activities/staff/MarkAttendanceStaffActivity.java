/*
 * Runs a staff screen for taking attendance for one class session. It loads which status letters
 * are offered, then the student list. Each student is shown with a radio group, and the edited
 * list is sent to the server or queued offline. Loading is a chain: onCreate calls
 * fetchAttendanceStatus, its result calls fetchStudentListNew, and that result fills studentList,
 * builds the adapter and may start beacon or biometric marking. studentList and filteredList share
 * the same student maps. Every path that changes a status also adjusts the four noOf counters by
 * hand, and updateOverallStatus copies them to the screen.
 */
package com.torlevex.LSA_College.activities.staff;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.torlevex.LSA_College.R;
import com.torlevex.LSA_College.components.RoundedCornerImageView;
import com.torlevex.LSA_College.server.common.ServerConnection;
import com.torlevex.LSA_College.system.common.CommonDatabase;
import com.torlevex.LSA_College.system.common.DoAsASyncTask;
import com.torlevex.LSA_College.system.common.JSonHelper;
import com.torlevex.LSA_College.system.common.LSAsyncTask;
import com.torlevex.LSA_College.system.common.LoginUtils;
import com.torlevex.LSA_College.system.common.Utility;
import com.torlevex.LSA_College.util.common.ImageFetcher;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconConsumer;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.MonitorNotifier;
import org.altbeacon.beacon.Region;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements BeaconConsumer so the beacon library can bind to this activity.
 * onBeaconServiceConnect is the callback that starts scanning once a bind completes.
 */
public class MarkAttendanceStaffActivity extends LSAStaffActionBarBaseClass implements BeaconConsumer {
    /**
     * Period of the beacon restart timer: 2 × 60 × 1000 = 120000 ms, so scanning is unbound and
     * bound again every two minutes. It is also the first delay, so the first restart comes two
     * minutes after setup.
     */
    private static final long BEACON_INTERVAL = 2 * 60 * 1000L;
    /**
     * A single main-thread handler shared by the biometric poll and the beacon ranging callback.
     * Their results arrive on other threads and are posted here, so list, counter and view changes
     * happen on the UI thread.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());
    EditText editTextStudentName;
    /**
     * Created only in setAdapter after the student list arrives, so it is null before then; the
     * text watcher and filter callbacks check for null for this reason.
     */
    MyRecyclerViewAdapter adapter;
    RecyclerView recyclerViewStudentList;
    private String actId;
    private String grpId;
    String classLabel;
    String activityLabel;
    String groupLabel;
    String periodLabel;
    /**
     * periodId is the single period id from the intent. periodIdList is the selectedPeriodIds
     * text, and saveOffline may copy it into periodId.
     */
    String periodId;
    String periodIdList;
    String sxnId;
    String subjId;
    String stageId;
    String programMode;
    String discplnId;
    String programId;
    String ssnYr;
    String ssnGrp;
    String ssnNo;
    /**
     * Every student of the session as a string map. The keys read here are stuId, stuNam, status,
     * major, minor and displayId. Status edits are written into these maps, and the whole list is
     * serialized on submit.
     */
    private List<Map<String, String>> studentList;
    /**
     * The rows the RecyclerView shows. It holds the same map objects as studentList, so a status
     * changed through a visible row also changes studentList.
     */
    private List<Map<String, String>> filteredList;
    String period;
    String slotPeriodsString;
    /**
     * Status letters picked in the filter dialog. An empty set means every student is shown.
     */
    private Set<String> filterValues;
    /**
     * The screenObj text from GET_ATTENDANCE_STATUS. The code only checks whether it contains P,
     * A, L or X to decide which statuses are offered, shown and counted. It starts as an empty
     * string, so every check is false until it loads.
     */
    private String attendanceStatus;
    /**
     * Running totals per status. Each change path lowers the counter of the old status and raises
     * the counter of the new one, so the totals follow the status values in studentList.
     */
    private int noOfPresent, noOfAbsent, noOfLeave, noOfExempted;
    private Date attn_date;
    ProgressDialog progressDialog;
    private Bitmap scaledBitmap;
    /**
     * List version read from the fetched reply and sent back with updates and deletes.
     */
    private int version;
    /**
     * Pixel size of the square student image, taken from img_bounds. It is used for the
     * placeholder and for scaling cached photos.
     */
    private int height;
    private TextView textViewNumPresent, textViewNumAbsent, textViewNumLeave, textViewNumExempted;
    private AttendanceType attendanceType;
    /**
     * Repeats beaconRunnable every BEACON_INTERVAL; cancelled in onDestroy.
     */
    private Timer beaconTimer;
    private String deviceId;
    private Region region;
    String periodSlot;
    String slotsList;
    String periodsList;
    /**
     * Single-thread scheduler that runs biometricRunnable. shutdownNow in stopBiometricAttendance
     * ends the polling.
     */
    private ScheduledExecutorService executor;
    /**
     * Polls the biometric service for check-ins on deviceId since the session start, and marks
     * each matching student present. It runs on the executor thread. The HTTP call is
     * asynchronous, and its reply is applied on the main thread through h.
     */
    private final Runnable biometricRunnable = new Runnable() {
        // Count of runs, only used in the log line. It persists across runs because the runnable
        // is a single object.
        private int count = 0;
        // Replaced by the server's responseTime after each successfully parsed reply.
        private String startDate = "";
        private Handler h = handler;

        @Override
        public void run() {
            System.out.println("Running biometric : " + ++count);

            List<BasicNameValuePair> params = new ArrayList<>(2);
            params.add(new BasicNameValuePair("deviceId", deviceId));

            Intent i = getIntent();
            // DATE is parsed with the pattern d/MM/yyyy and reformatted further down. startTime is
            // read as the time part of the start.
            String s = i.getStringExtra("DATE");
            String user = i.getStringExtra("startTime");
            SimpleDateFormat sdf = new SimpleDateFormat("d/MM/yyyy");
            Date date = null;
            try {
                date = sdf.parse(s);
                // parseInt only tests that startTime is a plain integer, and its value is
                // discarded. If this test or the date parse throws, the catch block supplies the
                // time instead.
                Integer.parseInt(user);
            } catch (Exception e) {
                // No usable start time: start 15 minutes before now.
                Date now = new Date();
                Date now2 = new Date(now.getTime() - 15 * 60 * 1000);
                // Hours and minutes are not zero-padded, so a time of 9 hours 5 minutes becomes
                // "9:5".
                user = now2.getHours() + ":" + now2.getMinutes();
                e.printStackTrace();
            }

            // The sent startDateTime joins the date, reformatted as yyyy-MM-dd, with the time text
            // and a fixed ":00" seconds part.
            SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
            String startDateTimeForBio = sdf2.format(date) + " " + user + ":00";
            params.add(new BasicNameValuePair("startDateTime", startDateTimeForBio));
            // Utility.urlBuilder turns deviceId and startDateTime into the query appended to the
            // biometric URL, and the request is a plain GET.
            String query = Utility.urlBuilder(params);
            Request request = new Request.Builder()
                    .get()
                    .url(LoginUtils.getBiometricAttendanceURL() + query)
                    .build();
            // enqueue runs the call on OkHttp's own threads, so this run returns at once. With a
            // five second schedule, a slow reply can still be pending when the next poll starts.
            ServerConnection.OK_HTTP_CLIENT.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    System.out.println("Call failed: " + call.request().toString());
                    e.printStackTrace();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The whole body is read on the OkHttp thread. The text is parsed later, on
                    // the main thread, inside the posted block.
                    String responseText = response.body().string();
                    System.out.println("Response for " + call.request().toString() + " " + responseText);
                    // Posting to the main looper means studentList and the counters change only on
                    // the UI thread, the same thread the radio listeners use.
                    h.post(() -> {
                        try {
                            JSONObject jObject = new JSONObject(responseText);
                            // screenObj holds one entry per check-in, each with a userId.
                            JSONArray jsonArray = jObject.getJSONArray("screenObj");
                            startDate = jObject.getString("responseTime");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                String userId = jsonArray.getJSONObject(i).getString("userId");
                                // Each userId is checked against every student. Interned strings
                                // are the same reference exactly when their texts are equal, so
                                // the == test works as a content comparison.
                                for (Map<String, String> student : studentList) {
                                    String studentId = Utility.getString(student.get("stuId"));
                                    if (userId.intern() == studentId.intern()) {
                                        String status = Utility.getString(student.get("status"));
                                        // The counter of the old status is lowered before the
                                        // student becomes P, then noOfPresent rises. For example,
                                        // a student at A with 5 absent and 10 present gives 4
                                        // absent and 11 present. A student already at P ends where
                                        // it started, and a status outside P, A, L and X lowers
                                        // nothing.
                                        switch (status) {
                                            case "P":
                                                noOfPresent--;
                                                break;
                                            case "A":
                                                noOfAbsent--;
                                                break;
                                            case "L":
                                                noOfLeave--;
                                                break;
                                            case "X":
                                                noOfExempted--;
                                                break;
                                        }
                                        student.put("status", "P");
                                        noOfPresent++;
                                    }
                                }
                            }
                            // Rebuilds the visible rows with the current status filter, so a newly
                            // present student may appear or drop out of view. Then the rows and
                            // totals are refreshed.
                            filterListForStatusCodes(studentList, filteredList, filterValues);
                            adapter.notifyDataSetChanged();
                            updateOverallStatus();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    });
                }
            });
        }
    };

    /**
     * Builds the launch intent for this screen, and onCreate reads every extra back by the same
     * key. The three list arguments are stored as their toString text, not as lists, and that text
     * is later sent as single values. NORMAL sets neither flag, so onCreate falls back to normal
     * marking.
     */
    public static Intent getIntent(Context context, String classLabel, String activityLabel,
                                   String groupLabel, String periodLabel, List<String> slotsList,
                                   List<String> periodsList, String slot, String period,
                                   String sxnId, String subjId, String stageId, String programMode,
                                   String discplnId, String programId, String ssnYr, String ssnGrp,
                                   String ssnNo, String actId, String grpId, String prdId,
                                   String date, AttendanceType type, String deviceId,
                                   String selectedPeriodIds, List<Map<String, String>> newSelectedPeriodsList) {
        Intent i = new Intent(context, MarkAttendanceStaffActivity.class);
        i.putExtra("classLabel", classLabel);
        i.putExtra("activityLabel", activityLabel);
        i.putExtra("groupLabel", groupLabel);
        i.putExtra("periodLabel", periodLabel);
        i.putExtra("periodSlot", slot);
        i.putExtra("period", period);
        // For the usual List classes, toString gives bracketed text such as [a, b], and this exact
        // text reaches the server and the cache keys.
        i.putExtra("slotsList", slotsList.toString());
        i.putExtra("periodsList", periodsList.toString());
        i.putExtra("newListPeriods", newSelectedPeriodsList.toString());
        i.putExtra("sxnId", sxnId);
        i.putExtra("subjId", subjId);
        i.putExtra("stageId", stageId);
        i.putExtra("programMode", programMode);
        i.putExtra("discplnId", discplnId);
        i.putExtra("programId", programId);
        i.putExtra("ssnYr", ssnYr);
        i.putExtra("ssnGrp", ssnGrp);
        i.putExtra("ssnNo", ssnNo);
        i.putExtra("actId", actId);
        i.putExtra("grpId", grpId);
        i.putExtra("periodId", prdId);
        i.putExtra("periodIdList", selectedPeriodIds);
        i.putExtra("DATE", date);
        i.putExtra("BIOMETRIC_ATTENDANCE_DEVICE_ID", deviceId);
        // Each type sets at most one flag. A null type makes this switch throw a
        // NullPointerException.
        switch (type) {
            case BIOMETRIC:
                i.putExtra("ENABLE_BIOMETRIC_ATTENDANCE", true);
                break;
            case BEACON:
                i.putExtra("ENABLE_BEACON_ATTENDANCE", true);
                break;
        }
        return i;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        attendanceType = AttendanceType.NORMAL;

        boolean beacon = getIntent().getBooleanExtra("ENABLE_BEACON_ATTENDANCE", false);
        boolean biometric = getIntent().getBooleanExtra("ENABLE_BIOMETRIC_ATTENDANCE", false);

        // Beacon is checked first, so if both flags are set, beacon mode wins.
        if (beacon) {
            attendanceType = AttendanceType.BEACON;
        } else if (biometric) {
            attendanceType = AttendanceType.BIOMETRIC;
        }

        // deviceId is read in every mode, but only the biometric poll uses it.
        deviceId = getIntent().getStringExtra("BIOMETRIC_ATTENDANCE_DEVICE_ID");

        // Stays empty until GET_ATTENDANCE_STATUS answers. Until then no status options or
        // counters are shown.
        attendanceStatus = "";
        setContentView(R.layout.mark_attendance_staff);
        showBackButton();
        height = (int) getResources().getDimension(R.dimen.img_bounds);
        screenDetails = findViewById(R.id.textView_mark_attendance_staff_attendance_details);
        markAll = findViewById(R.id.textView_mark_attendance_staff_markall);
        filter = findViewById(R.id.textView_mark_attendance_staff_filter);
        submit = findViewById(R.id.button_mark_attendance_staff_submit);
        delete = findViewById(R.id.button_mark_attendance_staff_delete);
        recyclerViewStudentList = findViewById(R.id.recyclerview_mark_attendance_staff_stulist);
        editTextStudentName = findViewById(R.id.edittext_mark_attendance_staff_search);
        // Each text change reruns the name filter over the full studentList. Its result replaces
        // any status-filtered rows in filteredList.
        editTextStudentName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                filterListForName(editTextStudentName.getText().toString(), studentList, filteredList);
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        });
        exempted = findViewById(R.id.textview_label_mark_attendance_staff_X);
        present = findViewById(R.id.textview_label_mark_attendance_staff_P);
        absent = findViewById(R.id.textview_label_mark_attendance_staff_A);
        leave = findViewById(R.id.textview_label_mark_attendance_staff_L);
        // The default profile image is decoded once and scaled to height × height. Every row shows
        // it until a photo is found.
        scaledBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.user_profile);
        scaledBitmap = Bitmap.createScaledBitmap(scaledBitmap, height, height, true);
        textViewNumPresent = findViewById(R.id.textView_mark_attendance_staff_num_present);
        textViewNumAbsent = findViewById(R.id.textView_mark_attendance_staff_num_absent);
        textViewNumLeave = findViewById(R.id.textView_mark_attendance_staff_num_leave);
        textViewNumExempted = findViewById(R.id.textView_mark_attendance_staff_num_exempted);
        // These numbers are only initial capacities; the lists grow as needed.
        studentList = new ArrayList<>(70);
        filteredList = new ArrayList<>(70);
        filterValues = new HashSet<>(3);

        Intent intent = getIntent();
        actId = intent.getStringExtra("actId");
        grpId = intent.getStringExtra("grpId");
        sxnId = intent.getStringExtra("sxnId");
        subjId = intent.getStringExtra("subjId");
        stageId = intent.getStringExtra("stageId");
        programMode = intent.getStringExtra("programMode");
        discplnId = intent.getStringExtra("discplnId");
        programId = intent.getStringExtra("programId");
        ssnYr = intent.getStringExtra("ssnYr");
        ssnGrp = intent.getStringExtra("ssnGrp");
        ssnNo = intent.getStringExtra("ssnNo");
        periodId = intent.getStringExtra("periodId");
        classLabel = intent.getStringExtra("classLabel");
        activityLabel = intent.getStringExtra("activityLabel");
        groupLabel = intent.getStringExtra("groupLabel");
        periodLabel = intent.getStringExtra("periodLabel");
        periodIdList = intent.getStringExtra("periodIdList");
        periodSlot = intent.getStringExtra("periodSlot");
        period = intent.getStringExtra("period");
        slotPeriodsString = intent.getStringExtra("newListPeriods");
        slotsList = intent.getStringExtra("slotsList");
        periodsList = intent.getStringExtra("periodsList");

        String date = intent.getStringExtra("DATE");
        // Without a DATE extra, the session date is the current date.
        if (date != null) {
            attn_date = Utility.newDateFromString(date);
        } else {
            attn_date = new Date();
        }

        filter.setOnClickListener(v -> showFilterDialog());
        markAll.setOnClickListener(v -> showMarkAllDialog());
        // The dialog is shown before the first fetch, and only fetchStudentsListOnPostExecute
        // dismisses it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Fetching details...");
        progressDialog.setIndeterminate(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        // Starts the chain; the student list is requested only after the allowed statuses have
        // arrived.
        fetchAttendanceStatus();
        String details = infoString();
        screenDetails.setText(details);
    }

    /**
     * Turns Bluetooth on where permitted and sets up ranging for the region. Blank statuses are
     * marked absent before the library is bound. It is called once, from
     * fetchStudentsListOnPostExecute, while beaconManager is still null.
     */
    private void setupBeaconAttendance() {
        BluetoothAdapter ba = BluetoothAdapter.getDefaultAdapter();

        if (ba != null) {
            if (!ba.isEnabled()) {
                // From VERSION_CODES.S on, enabling Bluetooth needs BLUETOOTH_CONNECT. Without it
                // the method returns before any beacon setup and beaconManager stays null. Later
                // timer restarts then do nothing, because start and stop both check for null.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                }
                ba.enable();
            }
        }

        // The region matches beacons carrying the UUID from LoginUtils.UUID. The two null
        // identifiers are left open, so beacons with any major and minor under that UUID are
        // ranged.
        region = new Region("com.ls.ios.Beacon", Identifier.fromUuid(UUID.fromString(LoginUtils.UUID)), null, null);
        beaconManager = BeaconManager.getInstanceForApplication(this);
        // The parser layout tells the library where the identifiers sit. getId2 and getId3 below
        // read the second and third identifiers it defines.
        BeaconParser beaconParser = new BeaconParser().setBeaconLayout("m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24");
        beaconManager.getBeaconParsers().add(beaconParser);
        // The monitor callbacks are empty; only ranging results change attendance.
        beaconManager.addMonitorNotifier(new MonitorNotifier() {
            @Override
            public void didEnterRegion(Region region) {
            }

            @Override
            public void didExitRegion(Region region) {
            }

            @Override
            public void didDetermineStateForRegion(int i, Region region) {
            }
        });

        // A student is marked present when their beacon (major/minor) is in range.
        beaconManager.addRangeNotifier((beacons, region1) -> handler.post(() -> {
            // Ranging results arrive on a library thread and are handled inside the posted block.
            // An empty sighting, or a list that has not loaded, changes nothing.
            if (beacons.size() != 0) {
                if (studentList == null || studentList.size() == 0) {
                    return;
                }
                for (Beacon b : beacons) {
                    for (Map<String, String> hm : studentList) {
                        // The Integer from valueOf is compared with an int, so it is unboxed and
                        // the ids are compared as numbers. For example, a student with major 12
                        // and minor 7 matches only a beacon whose second and third ids are 12 and
                        // 7.
                        String major = String.valueOf(hm.get("major"));
                        String minor = String.valueOf(hm.get("minor"));
                        if ((Integer.valueOf(major) == b.getId2().toInt()) && (Integer.valueOf(minor) == b.getId3().toInt())) {
                            // Only students not yet present are changed, so a beacon seen on every
                            // ranging cycle moves the counters once.
                            if (!"P".equals(Utility.getString(hm.get("status")))) {
                                String status = Utility.getString(hm.get("status"));
                                switch (status) {
                                    case "P":
                                        noOfPresent--;
                                        break;
                                    case "A":
                                        noOfAbsent--;
                                        break;
                                    case "L":
                                        noOfLeave--;
                                        break;
                                    case "X":
                                        noOfExempted--;
                                        break;
                                }
                                hm.put("status", "P");
                                noOfPresent++;
                            }
                        }
                    }
                }
                filterListForStatusCodes(studentList, filteredList, filterValues);
                adapter.notifyDataSetChanged();
                updateOverallStatus();
            }
        }));

        // Students whose status is blank after trimming become A and count as absent before
        // scanning starts. A null status is left as it is.
        for (Map<String, String> student : studentList) {
            if (student.get("status") != null && student.get("status").trim().equals("")) {
                student.put("status", "A");
                noOfAbsent += 1;
            }
        }

        filterListForStatusCodes(studentList, filteredList, filterValues);
        adapter.notifyDataSetChanged();
        updateOverallStatus();

        // bind leads to onBeaconServiceConnect, which starts the actual monitoring and ranging.
        startBeaconAttendance();
    }

    /**
     * Stops ranging and monitoring only while the library reports a bound consumer, then unbinds
     * in every case. A RemoteException from the service is only printed.
     */
    private void stopMonitoring() {
        try {
            if (beaconManager.isAnyConsumerBound()) {
                beaconManager.stopRangingBeaconsInRegion(region);
                beaconManager.stopMonitoringBeaconsInRegion(region);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        beaconManager.unbind(this);
    }

    /**
     * Timer task that runs on the Timer's own thread every BEACON_INTERVAL and restarts scanning.
     */
    private final TimerTask beaconRunnable = new TimerTask() {
        @Override
        public void run() {
            restartBeacon();
        }
    };

    /**
     * Stopping unbinds and starting binds again. The new bind brings a fresh
     * onBeaconServiceConnect, which starts ranging the region again.
     */
    private void restartBeacon() {
        System.out.println("Restarting beacon...");
        stopBeaconAttendance();
        startBeaconAttendance();
    }

    @Override
    public void onBeaconServiceConnect() {
        try {
            beaconManager.startMonitoringBeaconsInRegion(region);
            beaconManager.startRangingBeaconsInRegion(region);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        if (attendanceType == MarkAttendanceStaffActivity.AttendanceType.BEACON) {
            stopBeaconAttendance();
            if (beaconTimer != null) {
                beaconTimer.cancel();
            }
            BluetoothAdapter ba = BluetoothAdapter.getDefaultAdapter();
            if (ba != null && ba.isEnabled()) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S
                        || ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED) {
                    ba.disable();
                }
            }
        } else if (attendanceType == MarkAttendanceStaffActivity.AttendanceType.BIOMETRIC) {
            stopBiometricAttendance();
        }
        super.onDestroy();
    }

    private void startBeaconAttendance() {
        if (beaconManager != null) {
            beaconManager.bind(this);
        }
    }

    private void stopBeaconAttendance() {
        if (beaconManager != null) {
            stopMonitoring();
        }
    }

    private void stopBiometricAttendance() {
        // shutdownNow cancels future scheduled polls and interrupts a running one. A reply already
        // enqueued with OkHttp can still post its update to the handler.
        if (executor != null) {
            executor.shutdownNow();
            System.out.println("Stopping executor");
        }
    }

    /**
     * Marks blank statuses absent and refreshes the list. It then starts polling every 5 seconds
     * with no initial delay.
     */
    private void setupBiometricAttendance() {
        for (Map<String, String> student : studentList) {
            if (student.get("status") != null && student.get("status").trim().equals("")) {
                student.put("status", "A");
                noOfAbsent += 1;
            }
        }
        filterListForStatusCodes(studentList, filteredList, filterValues);
        adapter.notifyDataSetChanged();
        updateOverallStatus();

        executor = Executors.newSingleThreadScheduledExecutor();
        executor.scheduleAtFixedRate(biometricRunnable, 0, 5, TimeUnit.SECONDS);
        // submit queues one more run on the same single thread, so the poll runs twice in a row at
        // setup before settling into the 5 second rhythm.
        executor.submit(biometricRunnable);
        System.out.println("Creating executor");
    }

    /**
     * Attaches a new adapter to the given list. The adapter keeps the list reference, so later
     * changes to filteredList show after notifyDataSetChanged without calling this again.
     */
    public void setAdapter(List<Map<String, String>> data) {
        adapter = new MyRecyclerViewAdapter(data);
        recyclerViewStudentList.setAdapter(adapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerViewStudentList.setLayoutManager(linearLayoutManager);
    }

    /**
     * Requests the allowed statuses as staffModule GET_ATTENDANCE_STATUS. Online, the raw reply is
     * cached under the query string of the two pairs and then parsed. Offline, the cached text is
     * used instead, or "{}" if nothing is cached.
     */
    private void fetchAttendanceStatus() {
        final ArrayList<BasicNameValuePair> pairs = new ArrayList<>();
        pairs.add(new BasicNameValuePair("moduleId", "staffModule"));
        pairs.add(new BasicNameValuePair("operationId", "GET_ATTENDANCE_STATUS"));
        if (Utility.isConnectedToNetwork(this)) {
            new LSAsyncTask<>(this, new DoAsASyncTask() {
                @Override
                public void onPreExecute() {

                }

                @Override
                public Object doInBackground(Object[] params) {
                    try {
                        Object response = ServerConnection.connectToUrl(pairs, LoginUtils.URL);
                        // Only a String reply is cached and parsed; any other object is passed on
                        // unchanged.
                        if (response instanceof String) {
                            Utility.insertToCommon(MarkAttendanceStaffActivity.this,
                                    Utility.urlBuilder(pairs), (String) response);
                            response = new JSONObject(response.toString());
                        }
                        return response;
                    } catch (Exception e) {
                        e.printStackTrace();
                        // On an exception this returns a String. The cast to JSONObject in
                        // fetchAttendanceStatusOnPostExecute then throws and is caught there, so
                        // no student list is requested.
                        return "Some error occurred!!!";
                    }
                }

                @Override
                public void onProgressUpdate(Object[] value) {

                }

                @Override
                public void onCancelled(Object o) {

                }

                @Override
                public void onCancelled() {

                }

                @Override
                public void onPostExecute(Object result) {
                    fetchAttendanceStatusOnPostExecute(result);
                }
            }).execute();
        } else {
            String object = Utility.jsonFromCommon(this, Utility.urlBuilder(pairs));
            // "{}" has no errorFlag, so getBoolean throws in fetchAttendanceStatusOnPostExecute
            // and nothing further loads.
            if (object == null) {
                object = "{}";
            }
            try {
                JSONObject jObject = new JSONObject(object);
                fetchAttendanceStatusOnPostExecute(jObject);
            } catch (JSONException e) {
                e.printStackTrace();
                fetchAttendanceStatusOnPostExecute(new JSONObject());
            }
        }
    }

    /**
     * Expects a JSONObject carrying errorFlag. On success it stores screenObj and moves on to
     * fetchStudentListNew. A wrong type or a missing key only prints the exception.
     */
    private void fetchAttendanceStatusOnPostExecute(Object o) {
        try {
            JSONObject jObject = (JSONObject) o;
            if (jObject.getBoolean("errorFlag")) {
                Toast.makeText(MarkAttendanceStaffActivity.this, "Error in Fetching Attendance Status", Toast.LENGTH_SHORT).show();
            } else {
                // attendanceStatus must be set before the list loads, because the rows and the
                // counters read it.
                attendanceStatus = jObject.getString("screenObj");
                fetchStudentListNew();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the students with FETCH_ATTENDANCE for a single period. actId, grpId, prdId and date
     * go only into the request values, not into studentPairs, so the cache key built from
     * studentPairs does not include them.
     */
    private void fetchStudentList() {
        final ArrayList<BasicNameValuePair> studentPairs = new ArrayList<>();
        studentPairs.add(new BasicNameValuePair("sxnId", "" + sxnId));
        studentPairs.add(new BasicNameValuePair("subjId", "" + subjId));
        studentPairs.add(new BasicNameValuePair("stageId", "" + stageId));
        studentPairs.add(new BasicNameValuePair("programMode", "" + programMode));
        studentPairs.add(new BasicNameValuePair("discplnId", "" + discplnId));
        studentPairs.add(new BasicNameValuePair("programId", "" + programId));
        studentPairs.add(new BasicNameValuePair("ssnYr", "" + ssnYr));
        studentPairs.add(new BasicNameValuePair("ssnGrp", "" + ssnGrp));
        studentPairs.add(new BasicNameValuePair("ssnNo", "" + ssnNo));
        studentPairs.add(new BasicNameValuePair("moduleId", "attendanceModule"));
        studentPairs.add(new BasicNameValuePair("operationId", "FETCH_ATTENDANCE"));

        if (Utility.isConnectedToNetwork(this)) {
            new LSAsyncTask<>(this, new DoAsASyncTask<Object, Void, Object>() {
                @Override
                public void onPreExecute() {

                }

                @Override
                public Object doInBackground(Object[] params) {
                    try {
                        // Copies the shared pairs, so the extra keys stay out of studentPairs,
                        // which also serves as the cache key.
                        ArrayList<BasicNameValuePair> values = new ArrayList<>(studentPairs.size() + 5);
                        values.addAll(studentPairs);
                        values.add(new BasicNameValuePair("actId", actId));
                        values.add(new BasicNameValuePair("grpId", grpId));
                        values.add(new BasicNameValuePair("prdId", periodId));
                        values.add(new BasicNameValuePair("date", Utility.dateToString(attn_date)));

                        Object response = ServerConnection.connectToUrl(values, LoginUtils.URL);
                        if (response instanceof String) {
                            response = new JSONObject(response.toString());
                        }
                        return response;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return "Some error occurred!!!";
                    }
                }

                @Override
                public void onProgressUpdate(Void[] value) {

                }

                @Override
                public void onCancelled(Object o) {

                }

                @Override
                public void onCancelled() {

                }

                @Override
                public void onPostExecute(Object result) {
                    // Only a parsed reply is cached, keyed by the query string of studentPairs.
                    if (result instanceof JSONObject) {
                        Utility.insertToCommon(MarkAttendanceStaffActivity.this, Utility.urlBuilder(studentPairs),
                                result.toString());
                    }
                    fetchStudentsListOnPostExecute(result);
                }
            }).execute();
        } else {
            // Offline: use the cached response
            String res = Utility.jsonFromCommon(this, Utility.urlBuilder(studentPairs));
            // A missing cache entry becomes a String message shown as a toast. Cached text that
            // fails to parse is also passed on as a String.
            if (res == null) {
                fetchStudentsListOnPostExecute("Some error occurred!!!");
            } else {
                try {
                    JSONObject jObj = new JSONObject(res);
                    fetchStudentsListOnPostExecute(jObj);
                } catch (JSONException e) {
                    e.printStackTrace();
                    fetchStudentsListOnPostExecute(res);
                }
            }
        }
    }

    /**
     * Follows the same flow as fetchStudentList, but uses FETCH_ATTENDANCE_NEW and sends the slot
     * and period lists instead of one prdId. The result always reaches
     * fetchStudentsListOnPostExecute, as a JSONObject on success or a String on failure.
     */
    private void fetchStudentListNew() {
        final ArrayList<BasicNameValuePair> studentPairs = new ArrayList<>();
        studentPairs.add(new BasicNameValuePair("sxnId", "" + sxnId));
        studentPairs.add(new BasicNameValuePair("subjId", "" + subjId));
        studentPairs.add(new BasicNameValuePair("stageId", "" + stageId));
        studentPairs.add(new BasicNameValuePair("programMode", "" + programMode));
        studentPairs.add(new BasicNameValuePair("discplnId", "" + discplnId));
        studentPairs.add(new BasicNameValuePair("programId", "" + programId));
        studentPairs.add(new BasicNameValuePair("ssnYr", "" + ssnYr));
        studentPairs.add(new BasicNameValuePair("ssnGrp", "" + ssnGrp));
        studentPairs.add(new BasicNameValuePair("ssnNo", "" + ssnNo));
        studentPairs.add(new BasicNameValuePair("moduleId", "attendanceModule"));
        studentPairs.add(new BasicNameValuePair("operationId", "FETCH_ATTENDANCE_NEW"));
        // The activity, group, periods and date are part of the cache key too, so an offline read
        // finds only the list saved for the same lecture and day.
        studentPairs.add(new BasicNameValuePair("actId", actId));
        studentPairs.add(new BasicNameValuePair("grpId", grpId));
        // slotsList and periodsList are the List.toString text from the intent, sent as single
        // values.
        studentPairs.add(new BasicNameValuePair("slotsList", slotsList));
        studentPairs.add(new BasicNameValuePair("periodsList", periodsList));
        studentPairs.add(new BasicNameValuePair("date", Utility.dateToString(attn_date)));

        if (Utility.isConnectedToNetwork(this)) {
            new LSAsyncTask<>(this, new DoAsASyncTask<Object, Void, Object>() {
                @Override
                public void onPreExecute() {

                }

                @Override
                public Object doInBackground(Object[] params) {
                    try {
                        ArrayList<BasicNameValuePair> values = new ArrayList<>(studentPairs.size() + 5);
                        values.addAll(studentPairs);

                        Object response = ServerConnection.connectToUrl(values, LoginUtils.URL);
                        if (response instanceof String) {
                            response = new JSONObject(response.toString());
                        }
                        return response;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return "Some error occurred!!!";
                    }
                }

                @Override
                public void onProgressUpdate(Void[] value) {

                }

                @Override
                public void onCancelled(Object o) {

                }

                @Override
                public void onCancelled() {

                }

                @Override
                public void onPostExecute(Object result) {
                    if (result instanceof JSONObject) {
                        // Cached under every pair sent.
                        Utility.insertToCommon(MarkAttendanceStaffActivity.this, Utility.urlBuilder(studentPairs),
                                result.toString());
                    }
                    fetchStudentsListOnPostExecute(result);
                }
            }).execute();
        } else {
            // Offline: use the cached response
            String res = Utility.jsonFromCommon(this, Utility.urlBuilder(studentPairs));
            if (res == null) {
                fetchStudentsListOnPostExecute("Some error occurred!!!");
            } else {
                try {
                    JSONObject jObj = new JSONObject(res);
                    fetchStudentsListOnPostExecute(jObj);
                } catch (JSONException e) {
                    e.printStackTrace();
                    fetchStudentsListOnPostExecute(res);
                }
            }
        }
    }

    /**
     * Builds the screen from the list reply. A String result is shown as a toast. A JSONObject
     * with errorFlag hides Submit and shows the server message. Otherwise each student is added to
     * studentList and counted, the rows are shown, and beacon or biometric marking may start.
     */
    private void fetchStudentsListOnPostExecute(Object result) {
        // Dismissed first, so the dialog closes on every result, whether it is an error or not.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (result instanceof String) {
            Toast.makeText(MarkAttendanceStaffActivity.this, result.toString(), Toast.LENGTH_SHORT).show();
        } else if (result instanceof JSONObject) {
            try {
                JSONObject jObj = (JSONObject) result;
                if (jObj.getBoolean("errorFlag")) {
                    submit.setVisibility(View.INVISIBLE);
                    Toast.makeText(MarkAttendanceStaffActivity.this, jObj.getString("message"), Toast.LENGTH_SHORT).show();
                } else {
                    submit.setVisibility(View.VISIBLE);
                    JSONObject object = jObj.getJSONObject("screenObj");
                    JSONArray stuAtndRDTOLst = object.getJSONArray("mrkAtndRDTO1Lst");
                    // Saved for the later update and delete requests.
                    version = object.getInt("version");
                    // The counters are zeroed before counting, so they start from the statuses as
                    // loaded.
                    noOfLeave = noOfExempted = noOfAbsent = noOfPresent = 0;
                    for (int i = 0; i < stuAtndRDTOLst.length(); i++) {
                        JSONObject obj = stuAtndRDTOLst.getJSONObject(i);
                        Map<String, String> student = (JSonHelper.getHashMapFromJsObject2(obj));

                        studentList.add(student);
                        // Statuses other than P, A, L and X are added to the list but not counted.
                        switch ((String) student.get("status")) {
                            case "P":
                                noOfPresent++;
                                break;
                            case "A":
                                noOfAbsent++;
                                break;
                            case "L":
                                noOfLeave++;
                                break;
                            case "X":
                                noOfExempted++;
                                break;
                        }
                    }
                    // If the server reports attendance already marked, Delete is shown and the
                    // loaded statuses are kept. Otherwise every student with a non-null status is
                    // reset to A, and noOfAbsent rises by one for each.
                    if (object.has("attendancemarked") && object.getBoolean("attendancemarked")) {
                        delete.setVisibility(View.VISIBLE);
                    } else {
                        for (Map<String, String> student : studentList) {
                            if (student.get("status") != null) {
                                student.put("status", "A");
                                noOfAbsent += 1;
                            }
                        }
                    }

                    // filteredList starts as the full list, because nothing has been filtered yet.
                    filteredList.addAll(studentList);
                    updateOverallStatus();
                    setAdapter(filteredList);

                    // The null check keeps the beacon setup and the restart timer from being
                    // created a second time.
                    if (attendanceType == AttendanceType.BEACON) {
                        if (beaconManager == null) {
                            setupBeaconAttendance();
                            beaconTimer = new Timer();
                            beaconTimer.scheduleAtFixedRate(beaconRunnable, BEACON_INTERVAL, BEACON_INTERVAL);
                        }
                    }

                    if (attendanceType == AttendanceType.BIOMETRIC) {
                        // Biometric polling starts only when LoginUtils.BIOMETRIC_URL is set.
                        if (LoginUtils.BIOMETRIC_URL != null) {
                            setupBiometricAttendance();
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(MarkAttendanceStaffActivity.this, "Some error occurred", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Fills output with students whose stuNam contains searchString, ignoring case by upper-casing
     * both. For example, "ann" matches "JOANNA". A null or empty search copies the whole list.
     * output is cleared first, so this result replaces any status filter.
     */
    void filterListForName(String searchString, List<Map<String, String>> fullList, List<Map<String, String>> output) {
        if (searchString == null || searchString.isEmpty()) {
            output.clear();
            output.addAll(fullList);
            return;
        }
        output.clear();
        for (Map<String, String> hm : fullList) {
            if (hm.get("stuNam").toUpperCase().contains(searchString.toUpperCase())) {
                output.add(hm);
            }
        }
    }

    /**
     * Fills output with students whose status is in statusCodes, and a null or empty set copies
     * the whole list. For example, {A, L} over statuses P, A, L keeps the second and third
     * students. output is cleared first, so an earlier name search is dropped.
     */
    void filterListForStatusCodes(List<Map<String, String>> fullList, List<Map<String, String>> output, Set<String> statusCodes) {
        if (statusCodes == null || statusCodes.size() == 0) {
            output.clear();
            output.addAll(fullList);
            return;
        }
        output.clear();
        for (Map<String, String> hm : fullList) {
            for (String code : statusCodes) {
                // Each student has one status and the set holds distinct codes, so a student is
                // added at most once.
                if (hm.get("status").intern() == code.intern()) {
                    output.add(hm);
                }
            }
        }
    }

    /**
     * Builds the UPDATE_ATTENDANCE request from the labels, the four counters, the session ids,
     * the version and the whole student list as JSON. If periodIdList is non-empty, the single
     * prdId pair is removed and prdId carries the list instead, as the last pair.
     * BasicNameValuePair equality is by name and value.
     */
    private ArrayList<BasicNameValuePair> getValuesForAttendance() {
        ArrayList<BasicNameValuePair> values = new ArrayList<>();
        try {
            values.add(new BasicNameValuePair("classLabel", classLabel));
            values.add(new BasicNameValuePair("activityLabel", activityLabel));
            values.add(new BasicNameValuePair("groupLabel", groupLabel));
            values.add(new BasicNameValuePair("periodLabel", periodLabel));
            values.add(new BasicNameValuePair("absNo", String.valueOf(noOfAbsent)));
            values.add(new BasicNameValuePair("leaveNo", String.valueOf(noOfLeave)));
            values.add(new BasicNameValuePair("exptdNo", String.valueOf(noOfExempted)));
            values.add(new BasicNameValuePair("prsntNo", String.valueOf(noOfPresent)));
            values.add(new BasicNameValuePair("date", Utility.dateToString(attn_date)));
            values.add(new BasicNameValuePair("sxnId", sxnId));
            values.add(new BasicNameValuePair("subjId", subjId));
            values.add(new BasicNameValuePair("stageId", stageId));
            values.add(new BasicNameValuePair("programMode", programMode));
            values.add(new BasicNameValuePair("discplnId", "" + discplnId));
            values.add(new BasicNameValuePair("programId", "" + programId));
            values.add(new BasicNameValuePair("actId", actId));
            values.add(new BasicNameValuePair("grpId", grpId));
            values.add(new BasicNameValuePair("prdId", periodId));
            values.add(new BasicNameValuePair("version", String.valueOf(version)));
            // Gson serializes every student map with its current status, not only the filtered
            // rows.
            values.add(new BasicNameValuePair("data", new Gson().toJson(studentList)));
            values.add(new BasicNameValuePair("moduleId", "attendanceModule"));
            values.add(new BasicNameValuePair("operationId", "UPDATE_ATTENDANCE"));
            String pIdList = getIntent().getStringExtra("periodIdList");
            if (!TextUtils.isEmpty(pIdList)) {
                values.remove(new BasicNameValuePair("prdId", periodId));
                values.add(new BasicNameValuePair("prdId", pIdList));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return values;
    }

    /**
     * Builds the UPDATE_ATTENDANCE_NEW request, with slot and period lists and session numbers in
     * place of prdId and periodLabel. It is used for the online submit and, as a query string, for
     * the offline queue.
     */
    private ArrayList<BasicNameValuePair> getValuesForAttendanceNew() {
        ArrayList<BasicNameValuePair> values = new ArrayList<>();
        try {
            values.add(new BasicNameValuePair("classLabel", classLabel));
            values.add(new BasicNameValuePair("activityLabel", activityLabel));
            values.add(new BasicNameValuePair("groupLabel", groupLabel));
            values.add(new BasicNameValuePair("absNo", String.valueOf(noOfAbsent)));
            values.add(new BasicNameValuePair("leaveNo", String.valueOf(noOfLeave)));
            values.add(new BasicNameValuePair("exptdNo", String.valueOf(noOfExempted)));
            values.add(new BasicNameValuePair("prsntNo", String.valueOf(noOfPresent)));
            values.add(new BasicNameValuePair("date", Utility.dateToString(attn_date)));
            values.add(new BasicNameValuePair("sxnId", sxnId));
            values.add(new BasicNameValuePair("subjId", subjId));
            values.add(new BasicNameValuePair("stageId", stageId));
            values.add(new BasicNameValuePair("programMode", programMode));
            values.add(new BasicNameValuePair("discplnId", "" + discplnId));
            values.add(new BasicNameValuePair("programId", "" + programId));
            values.add(new BasicNameValuePair("actId", actId));
            values.add(new BasicNameValuePair("grpId", grpId));
            values.add(new BasicNameValuePair("slotsList", slotsList));
            values.add(new BasicNameValuePair("periodsList", periodsList));
            values.add(new BasicNameValuePair("version", String.valueOf(version)));
            values.add(new BasicNameValuePair("data", new Gson().toJson(studentList)));
            values.add(new BasicNameValuePair("ssnYr", ssnYr));
            values.add(new BasicNameValuePair("ssnGrp", ssnGrp));
            values.add(new BasicNameValuePair("ssnNo", ssnNo));
            values.add(new BasicNameValuePair("moduleId", "attendanceModule"));
            values.add(new BasicNameValuePair("operationId", "UPDATE_ATTENDANCE_NEW"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return values;
    }

    /**
     * Stops beacon or biometric marking first, so statuses stop changing, then submits. A
     * JSONObject reply shows an error or a success dialog, and an Integer reply offers offline
     * saving. With no network, the offline dialog is shown straight away.
     */
    void updateAttendance() {
        if (attendanceType == MarkAttendanceStaffActivity.AttendanceType.BEACON) {
            stopBeaconAttendance();
        }
        if (attendanceType == MarkAttendanceStaffActivity.AttendanceType.BIOMETRIC) {
            stopBiometricAttendance();
        }
        if (Utility.isConnectedToNetwork(this)) {
            new LSAsyncTask<>(this, new DoAsASyncTask<Object, Void, Object>() {
                @Override
                public void onPreExecute() {

                }

                @Override
                public Object doInBackground(Object[] params) {
                    try {
                        Object response = ServerConnection.connectToUrl(getValuesForAttendanceNew(), LoginUtils.URL);
                        if (response instanceof String) {
                            response = new JSONObject((String) response);
                        }
                        return response;
                    } catch (Exception e) {
                        e.printStackTrace();
                        // An exception returns a plain Object, which matches neither branch in
                        // onPostExecute, so no message is shown.
                        return new Object();
                    }
                }

                @Override
                public void onProgressUpdate(Void[] value) {

                }

                @Override
                public void onCancelled(Object o) {

                }

                @Override
                public void onCancelled() {

                }

                @Override
                public void onPostExecute(Object o) {
                    if (o instanceof JSONObject) {
                        try {
                            JSONObject object = (JSONObject) o;
                            if (object.getBoolean("errorFlag")) {
                                Toast.makeText(MarkAttendanceStaffActivity.this, object.getString("message"), Toast.LENGTH_LONG).show();
                            } else {
                                String message = object.getString("message");
                                // On success the session is also recorded locally with the single
                                // periodId, and closing the dialog finishes the screen.
                                Utility.insertToAttendance(MarkAttendanceStaffActivity.this, programId, programMode, discplnId,
                                        stageId, subjId, sxnId, grpId, periodId, Utility.dateToString(attn_date));

                                new AlertDialog.Builder(MarkAttendanceStaffActivity.this)
                                        .setMessage(message)
                                        .setNeutralButton("OK", (dialog, id) -> finish())
                                        .create().show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (o instanceof Integer) {
                        saveOffline();
                    }
                }
            }).execute();
        } else {
            saveOffline();
        }
    }

    /**
     * Offers a retry or an offline queue. Retry calls updateAttendance again. Save Offline records
     * the session locally and stores the full UPDATE_ATTENDANCE_NEW query string in the url column
     * of AttendanceTable, then finishes. With CONFLICT_REPLACE, a row rejected by a table
     * constraint replaces the older one.
     */
    private void saveOffline() {
        new AlertDialog.Builder(this)
                .setTitle("Network Problem")
                .setMessage("Your are experiencing network connectivity issues. Would you like to retry connecting or save attendance offline for later upload?")
                .setPositiveButton("Retry", (dialog, which) -> updateAttendance())
                .setNegativeButton("Save Offline", (dialog, which) -> {

                    // periodId is overwritten with the period list when one was given, so the
                    // local record covers every selected period. The queued query string itself
                    // carries slot and period lists, not periodId.
                    String pIdList = getIntent().getStringExtra("periodIdList");
                    if (!TextUtils.isEmpty(pIdList)) {
                        periodId = pIdList;
                    }
                    Utility.insertToAttendance(MarkAttendanceStaffActivity.this, programId, programMode, discplnId,
                            stageId, subjId, sxnId, grpId, periodId, Utility.dateToString(attn_date));

                    CommonDatabase db = new CommonDatabase(MarkAttendanceStaffActivity.this);
                    ContentValues cv = new ContentValues(1);
                    cv.put("url", Utility.urlBuilder(getValuesForAttendanceNew()));
                    db.getWritableDatabase().insertWithOnConflict("AttendanceTable", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
                    db.close();
                    Toast.makeText(MarkAttendanceStaffActivity.this, "Attendance Submitted Successfully",
                            Toast.LENGTH_SHORT).show();
                    finish();
                })
                .create().show();
    }

    /**
     * A two-line header: the class label, then activity, group, period and date joined by " -- ".
     */
    private String infoString() {
        return classLabel + "\n" + activityLabel + " -- " + groupLabel + " -- " + periodLabel + " -- " + Utility.dateToString(attn_date);
    }

    TextView screenDetails;
    Button submit;
    Button delete;

    /**
     * Builds one checkbox per status letter found in attendanceStatus, each pre-checked from
     * filterValues. A click edits filterValues at once, so the set is already changed however the
     * dialog closes. Clear All empties it first. Pressing a button also dismisses the dialog, so
     * the rebuild runs twice with the same result.
     */
    private void showFilterDialog() {
        LinearLayout linearLayout = new LinearLayout(MarkAttendanceStaffActivity.this);
        {
            LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            linearLayout.setLayoutParams(lparams);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
        }
        linearLayout.setPadding(pixelsToInt(16), pixelsToInt(16), pixelsToInt(16), pixelsToInt(16));
        if (attendanceStatus.contains("P")) {
            CheckBox checkBoxP = new CheckBox(MarkAttendanceStaffActivity.this);
            {
                checkBoxP.setText("Present");
                LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                checkBoxP.setLayoutParams(lparams);
                checkBoxP.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                checkBoxP.setPadding(pixelsToInt(4), pixelsToInt(4), pixelsToInt(4), pixelsToInt(4));
                checkBoxP.setChecked(filterValues.contains("P"));
                checkBoxP.setOnClickListener(v -> {
                    if (checkBoxP.isChecked()) {
                        filterValues.add("P");
                    } else {
                        filterValues.remove("P");
                    }
                });
            }
            linearLayout.addView(checkBoxP);
        }
        if (attendanceStatus.contains("A")) {
            CheckBox checkBoxA = new CheckBox(MarkAttendanceStaffActivity.this);
            {
                checkBoxA.setText("Absent");
                LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                checkBoxA.setLayoutParams(lparams);
                checkBoxA.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                checkBoxA.setPadding(pixelsToInt(4), pixelsToInt(4), pixelsToInt(4), pixelsToInt(4));
                checkBoxA.setChecked(filterValues.contains("A"));
                checkBoxA.setOnClickListener(v -> {
                    if (checkBoxA.isChecked()) {
                        filterValues.add("A");
                    } else {
                        filterValues.remove("A");
                    }
                });
            }
            linearLayout.addView(checkBoxA);
        }
        if (attendanceStatus.contains("L")) {
            CheckBox checkBoxL = new CheckBox(MarkAttendanceStaffActivity.this);
            {
                checkBoxL.setText("Leave");
                LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                checkBoxL.setLayoutParams(lparams);
                checkBoxL.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                checkBoxL.setPadding(pixelsToInt(4), pixelsToInt(4), pixelsToInt(4), pixelsToInt(4));
                checkBoxL.setChecked(filterValues.contains("L"));
                checkBoxL.setOnClickListener(v -> {
                    if (checkBoxL.isChecked()) {
                        filterValues.add("L");
                    } else {
                        filterValues.remove("L");
                    }
                });
            }
            linearLayout.addView(checkBoxL);
        }
        if (attendanceStatus.contains("X")) {
            CheckBox checkBoxX = new CheckBox(MarkAttendanceStaffActivity.this);
            {
                checkBoxX.setText("Exempted");
                LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                checkBoxX.setLayoutParams(lparams);
                checkBoxX.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                checkBoxX.setPadding(pixelsToInt(4), pixelsToInt(4), pixelsToInt(4), pixelsToInt(4));
                checkBoxX.setChecked(filterValues.contains("X"));
                checkBoxX.setOnClickListener(v -> {
                    if (checkBoxX.isChecked()) {
                        filterValues.add("X");
                    } else {
                        filterValues.remove("X");
                    }
                });
            }
            linearLayout.addView(checkBoxX);
        }
        new AlertDialog.Builder(this)
                .setTitle("Filter Students")
                .setView(linearLayout)
                .setNegativeButton("Clear All", (dialog, which) -> {
                    filterValues.clear();
                    filterListForStatusCodes(studentList, filteredList, filterValues);
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                })
                .setPositiveButton("OK", (dialog, which) -> {
                    filterListForStatusCodes(studentList, filteredList, filterValues);
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                })
                .setOnDismissListener(dialog -> {
                    filterListForStatusCodes(studentList, filteredList, filterValues);
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                })
                .create().show();
    }

    /**
     * Null until setupBeaconAttendance runs; startBeaconAttendance and stopBeaconAttendance check
     * it.
     */
    private BeaconManager beaconManager;

    /**
     * Has the public void (View) signature that Android's onClick attribute needs. It submits with
     * no confirmation.
     */
    public void onSubmitClick(View v) {
        updateAttendance();
    }

    /**
     * Asks for confirmation first: Yes runs deleteAttendanceNew, and No does nothing.
     */
    public void onDeleteClick(View v) {
        new AlertDialog.Builder(this)
                .setTitle("Reset Attendance")
                .setMessage("Do you want to reset attendance?")
                .setPositiveButton("Yes", (dialog, which) -> deleteAttendanceNew())
                .setNegativeButton("No", (dialog, which) -> {
                })
                .create().show();
    }

    /**
     * Sends DELETE_ATTENDANCE for one period plus periodIdList. It shows the server message
     * whatever errorFlag says, and finishes the screen in every case, including a failed request
     * that returns null.
     */
    private void deleteAttendance() {
        new LSAsyncTask<>(this, new DoAsASyncTask<Object, Void, Object>() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public Object doInBackground(Object[] params) {
                try {
                    ArrayList<BasicNameValuePair> data = new ArrayList<>();
                    data.add(new BasicNameValuePair("date", Utility.dateToString(attn_date)));
                    data.add(new BasicNameValuePair("sxnId", sxnId));
                    data.add(new BasicNameValuePair("subjId", subjId));
                    data.add(new BasicNameValuePair("stageId", stageId));
                    data.add(new BasicNameValuePair("programMode", programMode));
                    data.add(new BasicNameValuePair("discplnId", "" + discplnId));
                    data.add(new BasicNameValuePair("programId", "" + programId));
                    data.add(new BasicNameValuePair("actId", actId));
                    data.add(new BasicNameValuePair("grpId", grpId));
                    data.add(new BasicNameValuePair("prdId", periodId));
                    data.add(new BasicNameValuePair("classLabel", classLabel));
                    data.add(new BasicNameValuePair("activityLabel", activityLabel));
                    data.add(new BasicNameValuePair("groupLabel", groupLabel));
                    data.add(new BasicNameValuePair("periodLabel", periodLabel));
                    data.add(new BasicNameValuePair("periodIdList", periodIdList));
                    data.add(new BasicNameValuePair("version", String.valueOf(version)));
                    data.add(new BasicNameValuePair("moduleId", "attendanceModule"));
                    data.add(new BasicNameValuePair("operationId", "DELETE_ATTENDANCE"));
                    Object response = ServerConnection.connectToUrl(data, LoginUtils.URL);
                    if (response instanceof String) {
                        response = new JSONObject((String) response);
                    }
                    return response;
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            public void onProgressUpdate(Void[] value) {

            }

            @Override
            public void onCancelled(Object o) {

            }

            @Override
            public void onCancelled() {

            }

            @Override
            public void onPostExecute(Object o) {
                if (o instanceof JSONObject) {
                    try {
                        JSONObject object = (JSONObject) o;
                        if (object.getBoolean("errorFlag")) {
                            Toast.makeText(MarkAttendanceStaffActivity.this, object.getString("message"), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(MarkAttendanceStaffActivity.this, object.getString("message"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                finish();
            }
        }).execute();
    }

    /**
     * Works like deleteAttendance but sends DELETE_ATTENDANCE_NEW, with slot and period lists and
     * session numbers. It also finishes the screen in every case.
     */
    private void deleteAttendanceNew() {
        new LSAsyncTask<>(this, new DoAsASyncTask<Object, Void, Object>() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public Object doInBackground(Object[] params) {
                try {
                    ArrayList<BasicNameValuePair> data = new ArrayList<>();
                    data.add(new BasicNameValuePair("date", Utility.dateToString(attn_date)));
                    data.add(new BasicNameValuePair("sxnId", sxnId));
                    data.add(new BasicNameValuePair("subjId", subjId));
                    data.add(new BasicNameValuePair("stageId", stageId));
                    data.add(new BasicNameValuePair("programMode", programMode));
                    data.add(new BasicNameValuePair("discplnId", "" + discplnId));
                    data.add(new BasicNameValuePair("programId", "" + programId));
                    data.add(new BasicNameValuePair("actId", actId));
                    data.add(new BasicNameValuePair("grpId", grpId));
                    data.add(new BasicNameValuePair("classLabel", classLabel));
                    data.add(new BasicNameValuePair("activityLabel", activityLabel));
                    data.add(new BasicNameValuePair("groupLabel", groupLabel));
                    data.add(new BasicNameValuePair("periodLabel", periodLabel));
                    data.add(new BasicNameValuePair("slotsList", slotsList));
                    data.add(new BasicNameValuePair("periodsList", periodsList));
                    data.add(new BasicNameValuePair("ssnYr", ssnYr));
                    data.add(new BasicNameValuePair("ssnGrp", ssnGrp));
                    data.add(new BasicNameValuePair("ssnNo", ssnNo));
                    data.add(new BasicNameValuePair("version", String.valueOf(version)));
                    data.add(new BasicNameValuePair("moduleId", "attendanceModule"));
                    data.add(new BasicNameValuePair("operationId", "DELETE_ATTENDANCE_NEW"));
                    Object response = ServerConnection.connectToUrl(data, LoginUtils.URL);
                    if (response instanceof String) {
                        response = new JSONObject((String) response);
                    }
                    return response;
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            public void onProgressUpdate(Void[] value) {

            }

            @Override
            public void onCancelled(Object o) {

            }

            @Override
            public void onCancelled() {

            }

            @Override
            public void onPostExecute(Object o) {
                if (o instanceof JSONObject) {
                    try {
                        JSONObject object = (JSONObject) o;
                        if (object.getBoolean("errorFlag")) {
                            Toast.makeText(MarkAttendanceStaffActivity.this, object.getString("message"), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(MarkAttendanceStaffActivity.this, object.getString("message"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                finish();
            }
        }).execute();
    }

    /**
     * Offers one radio button per allowed status, with Absent pre-selected when A is allowed.
     * Apply maps the checked id back to its letter and calls markAllStudents.
     */
    private void showMarkAllDialog() {
        RadioGroup radioGroup = new RadioGroup(MarkAttendanceStaffActivity.this);
        {
            radioGroup.setLayoutParams(new RadioGroup.LayoutParams(
                    android.widget.RadioGroup.LayoutParams.MATCH_PARENT,
                    android.widget.RadioGroup.LayoutParams.WRAP_CONTENT));
            radioGroup.setOrientation(LinearLayout.VERTICAL);
        }
        radioGroup.setPadding(pixelsToInt(16), pixelsToInt(16), pixelsToInt(16), pixelsToInt(16));
        RadioButton rbP = new RadioButton(MarkAttendanceStaffActivity.this);
        RadioButton rbA = new RadioButton(MarkAttendanceStaffActivity.this);
        RadioButton rbL = new RadioButton(MarkAttendanceStaffActivity.this);
        RadioButton rbX = new RadioButton(MarkAttendanceStaffActivity.this);
        if (attendanceStatus.contains("P")) {
            {
                // Ids are generated only for buttons added to the group. A button left out keeps
                // View.NO_ID, and Apply returns early on NO_ID, so it can never match.
                rbP.setId(View.generateViewId());
                rbP.setText("Present");
                rbP.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                rbP.setPadding(pixelsToInt(4), pixelsToInt(4), pixelsToInt(4), pixelsToInt(4));
                rbP.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
            }
            radioGroup.addView(rbP);
        }
        if (attendanceStatus.contains("A")) {
            {
                rbA.setId(View.generateViewId());
                rbA.setText("Absent");
                rbA.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                // A child that is already checked when added becomes the group's checked button,
                // so A is the default choice.
                rbA.setChecked(true);
                rbA.setPadding(pixelsToInt(4), pixelsToInt(4), pixelsToInt(4), pixelsToInt(4));
                rbA.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
            }
            radioGroup.addView(rbA);
        }
        if (attendanceStatus.contains("L")) {
            {
                rbL.setId(View.generateViewId());
                rbL.setText("Leave");
                rbL.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                rbL.setPadding(pixelsToInt(4), pixelsToInt(4), pixelsToInt(4), pixelsToInt(4));
                rbL.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
            }
            radioGroup.addView(rbL);
        }
        if (attendanceStatus.contains("X")) {
            {
                rbX.setId(View.generateViewId());
                rbX.setText("Exempted");
                rbX.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                rbX.setPadding(pixelsToInt(4), pixelsToInt(4), pixelsToInt(4), pixelsToInt(4));
                rbX.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
            }
            radioGroup.addView(rbX);
        }
        new AlertDialog.Builder(this)
                .setTitle("Mark Students")
                .setView(radioGroup)
                .setPositiveButton("Apply", (dialog, which) -> {
                    int selected = radioGroup.getCheckedRadioButtonId();
                    if (selected == View.NO_ID) {
                        return;
                    }
                    if (selected == rbP.getId()) {
                        markAllStudents("P");
                    } else if (selected == rbA.getId()) {
                        markAllStudents("A");
                    } else if (selected == rbL.getId()) {
                        markAllStudents("L");
                    } else if (selected == rbX.getId()) {
                        markAllStudents("X");
                    }
                })
                .create().show();
    }

    /**
     * Sets every student to the letter, not only the visible rows. The counters are then set
     * directly: 40 students marked L gives noOfLeave 40 and the other three 0.
     */
    private void markAllStudents(String switchValue) {
        for (Map<String, String> hm : studentList) {
            hm.put("status", switchValue);
        }
        filterListForStatusCodes(studentList, filteredList, filterValues);
        noOfPresent = noOfAbsent = noOfLeave = noOfExempted = 0;
        switch (switchValue) {
            case "P":
                noOfPresent = studentList.size();
                break;
            case "A":
                noOfAbsent = studentList.size();
                break;
            case "L":
                noOfLeave = studentList.size();
                break;
            case "X":
                noOfExempted = studentList.size();
                break;
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        updateOverallStatus();
    }

    /**
     * Converts dp to whole pixels using the screen density, rounding the result; 16 dp at density
     * 2.0 gives 32.
     */
    private int pixelsToInt(int dp) {
        return Math.round(
                TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        dp,
                        getResources().getDisplayMetrics()));
    }

    TextView markAll, filter;
    private TextView present, absent, leave, exempted;

    /**
     * Shows and fills the counter for each letter in attendanceStatus. Counters for other letters
     * keep their layout visibility, because this method never hides anything.
     */
    private void updateOverallStatus() {
        if (attendanceStatus.contains("P")) {
            textViewNumPresent.setVisibility(View.VISIBLE);
            present.setVisibility(View.VISIBLE);
            textViewNumPresent.setText(noOfPresent + "");
        }
        if (attendanceStatus.contains("A")) {
            textViewNumAbsent.setVisibility(View.VISIBLE);
            absent.setVisibility(View.VISIBLE);
            textViewNumAbsent.setText(noOfAbsent + "");
        }
        if (attendanceStatus.contains("L")) {
            textViewNumLeave.setVisibility(View.VISIBLE);
            leave.setVisibility(View.VISIBLE);
            textViewNumLeave.setText(noOfLeave + "");
        }
        if (attendanceStatus.contains("X")) {
            textViewNumExempted.setVisibility(View.VISIBLE);
            exempted.setVisibility(View.VISIBLE);
            textViewNumExempted.setText(noOfExempted + "");
        }
    }

    /**
     * Mode of the screen; NORMAL means no automatic marking.
     */
    public enum AttendanceType {
        NORMAL, BIOMETRIC, BEACON
    }

    /**
     * Shows each map of its list as a tile with a photo, name, id and status radios. A radio
     * change writes the new status into the shared map and adjusts the activity's counters.
     */
    private class MyRecyclerViewAdapter extends RecyclerView.Adapter<MyRecyclerViewAdapter.MyViewHolder> {

        private List<Map<String, String>> data;

        class MyViewHolder extends RecyclerView.ViewHolder {

            TextView tv_name, tv_rollNo;
            RadioGroup rg_attendance_state;
            RoundedCornerImageView rciv_student_image;
            RadioButton present, absent, exempted, leave;

            MyViewHolder(View v) {
                super(v);
                tv_name = v.findViewById(R.id.stu_name);
                tv_rollNo = v.findViewById(R.id.stu_id);
                rg_attendance_state = v.findViewById(R.id.radio_group);
                rciv_student_image = v.findViewById(R.id.stu_image);
                present = v.findViewById(R.id.radioP);
                absent = v.findViewById(R.id.radioA);
                exempted = v.findViewById(R.id.radioX);
                leave = v.findViewById(R.id.radioL);
            }
        }

        MyRecyclerViewAdapter(List<Map<String, String>> data) {
            this.data = data;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.stu_attn_tile, parent, false);
            MyViewHolder vh = new MyViewHolder(v);
            return vh;
        }

        /**
         * Fills a recycled tile for one student and wires its radio group to that student's map.
         */
        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            Map<String, String> student = data.get(position);

            // The placeholder is set first, so a recycled view does not keep the previous
            // student's photo while the new one loads.
            holder.rciv_student_image.setImageBitmap(scaledBitmap);
            String url = LoginUtils.IMAGE_URL + student.get("stuId");
            // ImageFetcher.cache is looked up by IMAGE_URL plus stuId. A hit is scaled to height
            // on every bind. A miss starts an ImageFetcher on threadPoolExecutor for this image
            // view.
            Bitmap b = ImageFetcher.cache.get(url);
            if (b != null) {
                b = Bitmap.createScaledBitmap(b, height, height, true);
                holder.rciv_student_image.setImageBitmap(b);
            } else {
                new ImageFetcher(MarkAttendanceStaffActivity.this, holder.rciv_student_image, height, student.get("stuId").toString())
                        .executeOnExecutor(threadPoolExecutor, url);
            }

            // Radios for statuses not found in attendanceStatus are hidden with GONE.
            if (attendanceStatus.contains("P")) {
                holder.present.setVisibility(View.VISIBLE);
            } else {
                holder.present.setVisibility(View.GONE);
            }

            if (attendanceStatus.contains("A")) {
                holder.absent.setVisibility(View.VISIBLE);
            } else {
                holder.absent.setVisibility(View.GONE);
            }

            if (attendanceStatus.contains("L")) {
                holder.leave.setVisibility(View.VISIBLE);
            } else {
                holder.leave.setVisibility(View.GONE);
            }

            if (attendanceStatus.contains("X")) {
                holder.exempted.setVisibility(View.VISIBLE);
            } else {
                holder.exempted.setVisibility(View.GONE);
            }

            holder.tv_name.setText(student.get("stuNam"));
            String displayId = student.get("displayId");
            // The roll number falls back to stuId when displayId is null or empty.
            if (displayId == null || TextUtils.isEmpty(displayId)) {
                displayId = student.get("stuId");
            }
            holder.tv_rollNo.setText(displayId);

            // The listener is removed before check(), so setting the stored status does not run
            // the counter logic. Otherwise, rebinding a recycled row would shift the totals.
            holder.rg_attendance_state.setOnCheckedChangeListener(null);
            if (student.get("status").equals("P")) {
                holder.rg_attendance_state.check(R.id.radioP);
            } else if (student.get("status").equals("A")) {
                holder.rg_attendance_state.check(R.id.radioA);
            } else if (student.get("status").equals("L")) {
                holder.rg_attendance_state.check(R.id.radioL);
            } else if (student.get("status").equals("X")) {
                holder.rg_attendance_state.check(R.id.radioX);
            } else {
                // A blank or unknown status leaves no radio checked.
                holder.rg_attendance_state.clearCheck();
            }
            // The listener holds this row's map. It lowers the counter of the old status, raises
            // the new one and refreshes the totals; for example, A to L gives one fewer absent and
            // one more on leave.
            holder.rg_attendance_state.setOnCheckedChangeListener((group, checkedId) -> {
                switch ((String) student.get("status")) {
                    case "P":
                        noOfPresent--;
                        break;
                    case "A":
                        noOfAbsent--;
                        break;
                    case "L":
                        noOfLeave--;
                        break;
                    case "X":
                        noOfExempted--;
                        break;
                }
                if (group.getCheckedRadioButtonId() == R.id.radioP) {
                    noOfPresent++;
                    student.put("status", "P");
                } else if (group.getCheckedRadioButtonId() == R.id.radioA) {
                    noOfAbsent++;
                    student.put("status", "A");
                } else if (group.getCheckedRadioButtonId() == R.id.radioL) {
                    noOfLeave++;
                    student.put("status", "L");
                } else if (group.getCheckedRadioButtonId() == R.id.radioX) {
                    noOfExempted++;
                    student.put("status", "X");
                }
                updateOverallStatus();
            });
        }

        @Override
        public int getItemCount() {
            // Counts the list given to the constructor, which this screen passes as filteredList.
            return data.size();
        }
    }

}
