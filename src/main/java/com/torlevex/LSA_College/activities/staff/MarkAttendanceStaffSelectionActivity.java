/*
 * Runs the staff screen where a subject, activity type, group, period, date and attendance mode
 * are chosen before MarkAttendanceStaffActivity is opened with all of them. If the launch intent
 * carries the class extras, the subject, activity and date come from it and are locked, and groups
 * and periods load at once. Otherwise the subject list is fetched, and each spinner choice starts
 * the next request: subject loads activities, activity loads groups, and group loads periods for
 * the shown date. Every list keeps a placeholder row at index 0, and the selected*Index fields
 * stay 0 until a real row is picked.
 */
package com.torlevex.LSA_College.activities.staff;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.torlevex.LSA_College.R;
import com.torlevex.LSA_College.activities.staff.MarkAttendanceStaffActivity.AttendanceType;
import com.torlevex.LSA_College.adapter.SpinnerAdapter;
import com.torlevex.LSA_College.server.common.ServerConnection;
import com.torlevex.LSA_College.server.staff.ServerMethods;
import com.torlevex.LSA_College.system.common.DoAsASyncTask;
import com.torlevex.LSA_College.system.common.JSonHelper;
import com.torlevex.LSA_College.system.common.LSAsyncTask;
import com.torlevex.LSA_College.system.common.LoginUtils;
import com.torlevex.LSA_College.system.common.Utility;
import com.torlevex.LSA_College.util.common.MobileUtils;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MarkAttendanceStaffSelectionActivity extends LSAStaffActionBarBaseClass {

    private Spinner spinnerClass;
    private Spinner spinnerActivity;
    private Spinner spinnerGroup;
    private Spinner spinnerPeriod;
    /**
     * Shown only while the biometric mode is checked; onCreate hides it and the radio listener
     * toggles it.
     */
    private Spinner spinnerDevices;
    private Button buttonSubmit;
    private RadioGroup radioGroupAttendanceType;
    private TextView textViewDate;
    private RadioButton beaconRadioBtn, normalRadioBtn;

    /**
     * Each row map holds its display text under "kLabel" and its ids under the KEY_* constants.
     * Row 0 is the placeholder added in setAdapters, and the reset methods keep it, so these lists
     * are never empty.
     */
    private List<Map<String, String>> listClasses;
    private List<Map<String, String>> listActivities;
    private List<Map<String, String>> listPeriods;
    /**
     * The list actually bound to spinnerPeriod. Each real row's KEY_VALUE is a slot string that is
     * split on '-' at submit time: the part before it is the period name and the part after it is
     * the period number.
     */
    private List<Map<String, String>> newListPeriods;
    private List<Map<String, String>> listGroups;
    private List<Map<String, String>> listDevices;

    private SpinnerAdapter adapterClass;
    private SpinnerAdapter adapterActivity;
    private SpinnerAdapter adapterPeriod;
    private SpinnerAdapter adapterGroup;
    private SpinnerAdapter adapterDevice;

    /**
     * Indices into the matching lists, written by onItemSelectedListener and by the code that
     * preselects rows. Zero means the placeholder, and validateFields refuses to continue while
     * any required one is zero.
     */
    private int selectedClassIndex = 0;
    private int selectedActivityIndex = 0;
    private int selectedGroupIndex = 0;
    private int selectedPeriodIndex = 0;
    private int selectedDeviceIndex = 0;

    /**
     * Tells setGroups whether to preselect a group and leave the spinner usable (true), or to lock
     * it on the intent's group (false). onCreate sets it to true on the route without extras. On
     * the intent route it starts false, and the first setGroups call flips it.
     */
    private boolean groupAlreadySelected = false;

    /**
     * Keys inside the row maps. classFromIntent and getPeriodsByList sometimes use the literal
     * strings ("kProgramMode", "kProgramId"), which match these values, so renaming a constant
     * means updating those literals as well.
     */
    private static final String KEY_VALUE = "kValue";
    private static final String KEY_PROGRAM_ID = "kProgramId";
    private static final String KEY_PROGRAM_MODE = "kProgramMode";
    private static final String KEY_DISCIPLINE_ID = "kDisciplineId";
    private static final String KEY_SUBJECT_ID = "kSubjectId";
    private static final String KEY_STAGE_ID = "kStageId";
    private static final String KEY_SECTION_ID = "kSectionId";
    private static final String KEY_SSN_YR = "kSsnYr";
    private static final String KEY_SSN_GRP = "kSsnGrp";
    private static final String KEY_SSN_NO = "kSsnNo";

    /**
     * Extra names of the launch intent. onCreate and the radio listener test for the presence of
     * EXTRA_CLASS_NAME and EXTRA_PROGRAM_ID to tell the preselected route from the free one.
     */
    public static final String EXTRA_CLASS_NAME = "CLASS_NAME";
    public static final String EXTRA_GROUP_NAME = "GROUP_NAME";
    public static final String EXTRA_ATTENDANCE_DATE = "ATTENDANCE_DATE";
    public static final String EXTRA_PROGRAM_ID = "PROGRAM_ID";
    public static final String EXTRA_PROGRAM_MODE = "PROGRAM_MODE";
    public static final String EXTRA_DISCIPLINE_ID = "DISCIPLINE_ID";
    public static final String EXTRA_SUBJECT_ID = "SUBJECT_ID";
    public static final String EXTRA_STAGE_ID = "STAGE_ID";
    public static final String EXTRA_SECTION_ID = "SECTION_ID";
    public static final String EXTRA_SSN_YR = "SSN_YR";
    public static final String EXTRA_SSN_GRP = "SSN_GRP";
    public static final String EXTRA_SSN_NO = "SSN_NO";
    public static final String EXTRA_ACTIVITY_ID = "ACTIVITY_ID";
    public static final String EXTRA_ACTIVITY_NAME = "ACTIVITY_NAME";
    public static final String EXTRA_GROUP_ID = "GROUP_ID";
    public static final String EXTRA_PERIOD_ID = "PERIOD_ID";
    public static final String EXTRA_PERIOD_NAME = "PERIOD_NAME";
    public static final String EXTRA_PERIOD_LIST = "PERIOD_ID_LIST";

    private ProgressDialog progressDialog;
    /**
     * Changed only by onCheckedChangeListener. It decides whether submit checks Bluetooth
     * permissions (BEACON) or requires a device (BIOMETRIC).
     */
    private AttendanceType selectedAttendanceType = AttendanceType.NORMAL;
    /**
     * Today by default, replaced by the intent's date in onCreate or by the picker. The date label
     * and the period request are both derived from it.
     */
    private Date selectedDate = new Date();
    /**
     * Request code shared by requestBluetoothPermission and onRequestPermissionsResult.
     */
    private final static int REQUEST_BLUETOOTH = 1111;
    /**
     * Slot value to label, taken from the server's "screenObj" and sorted by value. It is replaced
     * on every period response, and an error response gives an empty map, so the spinner drops
     * back to just the placeholder.
     */
    private Map<String,String> slotsAndPeriodMap;


    /**
     * Puts every argument under its extra name. Intent.putExtra stores the key even for a null
     * value, so any intent built here makes hasExtra(EXTRA_CLASS_NAME) true and sends onCreate
     * down the preselected route.
     */
    public static Intent getIntent(Context context, String className, String groupName, String attendanceDate, String programId, String programMode, String disciplineId, String subjectId, String stageId, String sectionId, String ssnYear, String ssnGroup, String ssnNumber, String activityId, String groupId, String periodId, String periodList) {
        Intent intent = new Intent(context, MarkAttendanceStaffSelectionActivity.class);
        intent.putExtra(EXTRA_CLASS_NAME, className);
        intent.putExtra(EXTRA_GROUP_NAME, groupName);
        intent.putExtra(EXTRA_ATTENDANCE_DATE, attendanceDate);
        intent.putExtra(EXTRA_PROGRAM_ID, programId);
        intent.putExtra(EXTRA_PROGRAM_MODE, programMode);
        intent.putExtra(EXTRA_DISCIPLINE_ID, disciplineId);
        intent.putExtra(EXTRA_SUBJECT_ID, subjectId);
        intent.putExtra(EXTRA_STAGE_ID, stageId);
        intent.putExtra(EXTRA_SECTION_ID, sectionId);
        intent.putExtra(EXTRA_SSN_YR, ssnYear);
        intent.putExtra(EXTRA_SSN_GRP, ssnGroup);
        intent.putExtra(EXTRA_SSN_NO, ssnNumber);
        intent.putExtra(EXTRA_ACTIVITY_ID, activityId);
        intent.putExtra(EXTRA_GROUP_ID, groupId);
        intent.putExtra(EXTRA_PERIOD_ID, periodId);
        intent.putExtra(EXTRA_PERIOD_LIST, periodList);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mark_attendance_staff_selection);
        spinnerClass = findViewById(R.id.spinner_mark_attendance_staff_selection_class);
        spinnerActivity = findViewById(R.id.spinner_mark_attendance_staff_selection_activity);
        spinnerGroup = findViewById(R.id.spinner_mark_attendance_staff_selection_group);
        spinnerPeriod = findViewById(R.id.spinner_mark_attendance_staff_selection_period);
        spinnerDevices = findViewById(R.id.spinner_attendanceSelection_device);
        textViewDate = findViewById(R.id.selectDate);
        radioGroupAttendanceType = findViewById(R.id.radioGroup_attendanceSelection_attendanceType);
        beaconRadioBtn = findViewById(R.id.radioButton_attendanceSelection_beacon);
        normalRadioBtn = findViewById(R.id.radioButton_attendanceSelection_normal);
        buttonSubmit = findViewById(R.id.select_attndnce_submit);
        // The adapters must exist before the listeners are attached and before either route runs,
        // because both routes append rows and call notifyDataSetChanged on them.
        setAdapters();
        setListeners();
        // Intent route: a fixed subject and activity from the extras. Free route: the subject list
        // is loaded from the server.
        if (getIntent().hasExtra(EXTRA_CLASS_NAME)) {
            selectedDate = Utility.newDateFromString(getIntent().getStringExtra(EXTRA_ATTENDANCE_DATE));
            classFromIntent();
        } else {
            // Set before fetching so that setGroups later preselects a group but leaves the
            // spinner enabled on this route.
            groupAlreadySelected = true;
            fetchClasses();
        }
        // Devices are irrelevant until the biometric option is checked.
        hideDevices();
        Date currentSystemDate = new Date();
        SimpleDateFormat formatter =  new SimpleDateFormat("dd/MM/yyyy");
        Date currDate = null;
        try
        {
            // Current system date as a dd/MM/yyyy string
            String currentSystemDateString=formatter.format(currentSystemDate);

            // Parsed back so the time of day is dropped
            currDate=formatter.parse(currentSystemDateString);
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }
        // Neither a biometric URL nor a beacon UUID is configured, so the whole mode choice is
        // hidden and the type stays NORMAL. Otherwise each option is hidden when its own setting
        // is missing.
        if (LoginUtils.BIOMETRIC_URL == null && LoginUtils.UUID == null) {
            radioGroupAttendanceType.setVisibility(View.GONE);
        } else {
            if (LoginUtils.BIOMETRIC_URL == null) {
                findViewById(R.id.radioButton_attendanceSelection_biometric).setVisibility(View.GONE);
            }
            if (LoginUtils.UUID == null) {
                beaconRadioBtn.setVisibility(View.GONE);
            } else if (Utility.dateToString(selectedDate).equals(Utility.dateToString(currDate))) {
                // The listener is already attached, so checking beacon here also sets BEACON and
                // locks the date label.
                beaconRadioBtn.setChecked(true);
            } else {
                beaconRadioBtn.setVisibility(View.GONE);
            }
        }
        textViewDate.setText(Utility.dateToString(selectedDate));

    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes this screen. The home page is then started with CLEAR_TOP,
        // so if an instance of it is already in the task, the activities above it are removed
        // rather than a copy being stacked.
        super.onBackPressed();
        Intent intent = new Intent(this, StaffHomePageNew.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Builds each list with a single placeholder row and binds it to its spinner. adapterPeriod is
     * bound to newListPeriods, so that is the list the period code must fill and read. Every reset
     * method copies row 0 before clearing, so each list depends on this row being present.
     */
    private void setAdapters() {
        listClasses = new ArrayList<>();
        listActivities = new ArrayList<>();
        listPeriods = new ArrayList<>();
        newListPeriods = new ArrayList<>();
        listGroups = new ArrayList<>();
        listDevices = new ArrayList<>();
        Map<String, String> m1 = new HashMap<>(1);
        m1.put("kLabel", "Select Subject");
        listClasses.add(m1);
        Map<String, String> m2 = new HashMap<>(1);
        m2.put("kLabel", "Select Activity");
        listActivities.add(m2);
        Map<String, String> m3 = new HashMap<>(1);
        m3.put("kLabel", "Select Period");
        listPeriods.add(m3);
        Map<String, String> m6 = new HashMap<>(1);
        m6.put("kLabel", "Select Period");
        newListPeriods.add(m6);
        Map<String, String> m4 = new HashMap<>(2);
        m4.put("kLabel", "Select Group");
        listGroups.add(m4);
        Map<String, String> m5 = new HashMap<>(1);
        m5.put("kLabel", "Select Biometric Device");
        listDevices.add(m5);
        // Subject names may be long, so this adapter is given a multi-line dropdown layout; the
        // others use the adapter's default.
        adapterClass = new SpinnerAdapter(this, listClasses, R.layout.multiline_spinner_dropdown_item);
        adapterActivity = new SpinnerAdapter(this, listActivities);
        adapterPeriod = new SpinnerAdapter(this, newListPeriods);
        adapterGroup = new SpinnerAdapter(this, listGroups);
        adapterDevice = new SpinnerAdapter(this, listDevices);
        spinnerClass.setAdapter(adapterClass);
        spinnerActivity.setAdapter(adapterActivity);
        spinnerPeriod.setAdapter(adapterPeriod);
        spinnerGroup.setAdapter(adapterGroup);
        spinnerDevices.setAdapter(adapterDevice);
    }

    /**
     * One listener object serves all five spinners and tells them apart by adapter identity in
     * onItemSelected.
     */
    private void setListeners() {
        spinnerClass.setOnItemSelectedListener(onItemSelectedListener);
        spinnerActivity.setOnItemSelectedListener(onItemSelectedListener);
        spinnerGroup.setOnItemSelectedListener(onItemSelectedListener);
        spinnerPeriod.setOnItemSelectedListener(onItemSelectedListener);
        spinnerDevices.setOnItemSelectedListener(onItemSelectedListener);
        textViewDate.setOnClickListener(onClickListener);
        buttonSubmit.setOnClickListener(onClickListener);
        radioGroupAttendanceType.setOnCheckedChangeListener(onCheckedChangeListener);
    }

    /**
     * The subject and activity listeners are removed first, so setSelection(1) below does not
     * start the reset-and-fetch cascade that would wipe the rows just added. They are not
     * reattached, which fits with both spinners being disabled.
     */
    private void classFromIntent() {
        spinnerClass.setOnItemSelectedListener(null);
        spinnerActivity.setOnItemSelectedListener(null);
        Bundle bundle = getIntent().getExtras();
        Map<String, String> m = new HashMap<>();
        // The map mirrors the one setClasses builds, so getPeriodsByList and
        // startAttendanceActivity can read this single row the same way as a server-loaded one.
        m.put("kLabel", bundle.getString(EXTRA_CLASS_NAME));
        m.put(KEY_PROGRAM_ID, bundle.getString(EXTRA_PROGRAM_ID));
        m.put("kProgramMode", bundle.getString(EXTRA_PROGRAM_MODE));
        m.put(KEY_DISCIPLINE_ID, bundle.getString(EXTRA_DISCIPLINE_ID));
        m.put(KEY_STAGE_ID, bundle.getString(EXTRA_STAGE_ID));
        m.put(KEY_SUBJECT_ID, bundle.getString(EXTRA_SUBJECT_ID));
        m.put(KEY_SECTION_ID, bundle.getString(EXTRA_SECTION_ID));
        m.put(KEY_SSN_YR, bundle.getString(EXTRA_SSN_YR));
        m.put(KEY_SSN_GRP, bundle.getString(EXTRA_SSN_GRP));
        m.put(KEY_SSN_NO, bundle.getString(EXTRA_SSN_NO));
        listClasses.add(m);
        adapterClass.notifyDataSetChanged();
        // Index 1 is the only real row, right after the placeholder.
        spinnerClass.setSelection(1);
        spinnerClass.setEnabled(false);
        spinnerClass.setClickable(false);
        selectedClassIndex = 1;
        // On this route the date comes from the intent and cannot be changed.
        textViewDate.setEnabled(false);
        textViewDate.setClickable(false);
        // The activity id is turned into a label locally. "1" gives Theory, "2" Practical and "3"
        // Tutorial, and any other id keeps its value but is labelled Theory. The extra must be
        // present, since a switch on a null String throws NullPointerException.
        String value = bundle.getString(EXTRA_ACTIVITY_ID);
        Map<String, String> m1 = new HashMap<>();
        m1.put(KEY_VALUE, value);
        switch (value) {
            case "1":
                m1.put("kLabel", "Theory");
                break;
            case "2":
                m1.put("kLabel", "Practical");
                break;
            case "3":
                m1.put("kLabel", "Tutorial");
                break;
            default:
                m1.put("kLabel", "Theory");
                m1.put(KEY_VALUE, value);
        }
        listActivities.add(m1);
        adapterActivity.notifyDataSetChanged();
        spinnerActivity.setSelection(1);
        spinnerActivity.setEnabled(false);
        spinnerActivity.setClickable(false);
        selectedActivityIndex = 1;
        // Both requests start right away. getPeriodsByList takes the activity and group from the
        // extras on this route, so it does not wait for the group list.
        fetchGroups();
        getPeriodsByList(Utility.dateToString(selectedDate));
    }

    /**
     * Asks the attendance module for the staff member's subject list. Only onPostExecute does
     * work. A String[] result means success, and the rows are then read by setClasses; a String is
     * shown as the server's message; anything else gets a generic toast. Both failure paths clear
     * the subject list and everything below it.
     */
    private void fetchClasses() {
        ArrayList<BasicNameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("moduleId", "attendanceModule"));
        params.add(new BasicNameValuePair("operationId", "FETCH_SXN_LIST"));
        ServerMethods.getClassesList(params, this, new DoAsASyncTask() {
            @Override
            public Object doInBackground(Object[] objects) {
                return null;
            }

            @Override
            public void onPreExecute() {

            }

            @Override
            public void onProgressUpdate(Object[] objects) {

            }

            @Override
            public void onPostExecute(Object object) {
                if (object instanceof String[]) {
                    setClasses();
                } else if (object instanceof String) {
                    resetClasses();
                    Toast.makeText(MarkAttendanceStaffSelectionActivity.this, object.toString(), Toast.LENGTH_SHORT).show();
                } else {
                    resetClasses();
                    Toast.makeText(MarkAttendanceStaffSelectionActivity.this, "Unable to fetch classes", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onCancelled() {

            }

            @Override
            public void onCancelled(Object o) {

            }
        });
    }

    /**
     * Pairs classNamesList[i] with sexnIds.get(i), whose JSON array positions 0 to 8 hold program
     * id, program mode, discipline, stage, subject, section, session year, session group and
     * session number. For example, element 5 of the third array becomes that row's KEY_SECTION_ID.
     * Any exception, such as a shorter array, is logged and ends the loop, and the rows added
     * before it stay in the list.
     */
    private void setClasses() {
        resetClasses();
        String[] classNamesList = MobileUtils.getClassNamesList();
        ArrayList<JSONArray> sexnIds = ServerMethods.sexnIds;

        try {
            for (int i = 0; i < classNamesList.length; i++) {
                Map<String, String> m = new HashMap<>(12);
                JSONArray jsonArray = sexnIds.get(i);
                m.put("kLabel", classNamesList[i]);
                m.put(KEY_PROGRAM_ID, jsonArray.getString(0));
                m.put(KEY_PROGRAM_MODE, jsonArray.getString(1));
                m.put(KEY_DISCIPLINE_ID, jsonArray.getString(2));
                m.put(KEY_STAGE_ID, jsonArray.getString(3));
                m.put(KEY_SUBJECT_ID, jsonArray.getString(4));
                m.put(KEY_SECTION_ID, jsonArray.getString(5));
                m.put(KEY_SSN_YR, jsonArray.getString(6));
                m.put(KEY_SSN_GRP, jsonArray.getString(7));
                m.put(KEY_SSN_NO, jsonArray.getString(8));
                listClasses.add(m);
            }
            adapterClass.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void periodFromIntent() {
        Bundle bundle = getIntent().getExtras();
        Map<String, String> m = new HashMap<>(2);
        m.put("kLabel", bundle.getString(EXTRA_PERIOD_NAME));
        m.put(KEY_VALUE, bundle.getString(EXTRA_PERIOD_ID));
        listPeriods.add(m);
        adapterPeriod.notifyDataSetChanged();
        spinnerPeriod.setSelection(1);
        selectedPeriodIndex = 1;
    }

    private void fetchPeriods() {
        Map<String, String> m = listClasses.get(selectedClassIndex);
        ServerMethods.getTypeList(
                this, m.get(KEY_PROGRAM_ID), m.get(KEY_PROGRAM_MODE),
                m.get(KEY_DISCIPLINE_ID), m.get(KEY_STAGE_ID),
                m.get(KEY_SECTION_ID), new DoAsASyncTask() {
                    @Override
                    public Object doInBackground(Object[] objects) {
                        return null;
                    }

                    @Override
                    public void onPreExecute() {

                    }

                    @Override
                    public void onProgressUpdate(Object[] objects) {

                    }

                    @Override
                    public void onPostExecute(Object object) {
                        if (object instanceof JSONArray) {

                        } else if (object instanceof String) {
                            Toast.makeText(MarkAttendanceStaffSelectionActivity.this, object.toString(), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(MarkAttendanceStaffSelectionActivity.this, "Unable to fetch types", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onCancelled() {

                    }

                    @Override
                    public void onCancelled(Object o) {

                    }
                });
    }

    /**
     * Runs inside an LSAsyncTask and posts FETCH_PERIODS_BY_DATES to LoginUtils.URL with the
     * selected subject's ids and the given date string. A String reply is parsed into a
     * JSONObject, any other object is passed through unchanged, and a JSONException becomes a
     * fixed error string. On the UI side, a String is toasted, a JSONObject fills the period list,
     * and other result types are ignored.
     */
    private void getPeriodsByList(final String date) {
        new LSAsyncTask<Object, Void, Object>(this, new DoAsASyncTask<Object, Void, Object>() {

            @Override
            public Object doInBackground(Object[] params) {
                try {
                    ArrayList<BasicNameValuePair> paramsList = new ArrayList<>();
                    // When the placeholder subject is selected, its row has only a label, so the
                    // id parameters are sent as null.
                    Map<String, String> classDetails = listClasses.get(selectedClassIndex);
                    paramsList.add(new BasicNameValuePair("date", date));
                    paramsList.add(new BasicNameValuePair("programId", classDetails.get("kProgramId")));
                    paramsList.add(new BasicNameValuePair("programMode", classDetails.get("kProgramMode")));
                    paramsList.add(new BasicNameValuePair("stageId", classDetails.get("kStageId")));
                    paramsList.add(new BasicNameValuePair("disciplineId", classDetails.get("kDisciplineId")));
                    paramsList.add(new BasicNameValuePair("sectionId", classDetails.get("kSectionId")));
                    paramsList.add(new BasicNameValuePair("subjectId", classDetails.get("kSubjectId")));
                    paramsList.add(new BasicNameValuePair("ssnYear", classDetails.get("kSsnYr")));
                    paramsList.add(new BasicNameValuePair("ssnGrp", classDetails.get("kSsnGrp")));
                    paramsList.add(new BasicNameValuePair("ssnNo", classDetails.get("kSsnNo")));
                    // Extras win over the spinners, so on the intent route the activity and group
                    // sent are always the launch values, even after the group spinner changes.
                    if (getIntent().hasExtra(EXTRA_ACTIVITY_ID)) {
                        paramsList.add(new BasicNameValuePair("activityType", getIntent().getStringExtra(EXTRA_ACTIVITY_ID)));
                    } else {
                        paramsList.add(new BasicNameValuePair("activityType", listActivities.get(selectedActivityIndex).get(KEY_VALUE)));
                    }
                    if (getIntent().hasExtra(EXTRA_GROUP_ID)) {
                        paramsList.add(new BasicNameValuePair("sectionGroupId", getIntent().getStringExtra(EXTRA_GROUP_ID)));
                    } else {
                        paramsList.add(new BasicNameValuePair("sectionGroupId", listGroups.get(selectedGroupIndex).get(KEY_VALUE)));

                    }
                    paramsList.add(new BasicNameValuePair("moduleId", "learningMgmtModule"));
                    paramsList.add(new BasicNameValuePair("operationId", "FETCH_PERIODS_BY_DATES"));
                    Object responseString = ServerConnection.connectToUrl(paramsList, LoginUtils.URL);
                    if (responseString instanceof String) {
                        return new JSONObject(responseString.toString());
                    }
                    return responseString;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return "Some error occurred!!!";
            }

            @Override
            public void onPreExecute() {

            }

            @Override
            public void onProgressUpdate(Void[] values) {

            }

            @Override
            public void onPostExecute(Object o) {
                if (o instanceof String) {
                    Toast.makeText(MarkAttendanceStaffSelectionActivity.this, o.toString(), Toast.LENGTH_SHORT).show();
                } else if (o instanceof JSONObject) {
                    try {
                        JSONObject jsonObject = new JSONObject(o.toString());
                        // A missing "errorFlag" or "screenObj" throws JSONException, which is only
                        // logged, and the period list is left as it was.
                        if (jsonObject.getBoolean("errorFlag")) {
                            slotsAndPeriodMap = new HashMap<String, String>();
                            setSlotsAndPeriods();
                            Toast.makeText(MarkAttendanceStaffSelectionActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                        } else {
                            // The server's map is sorted by its labels before the rows are built,
                            // so the period spinner lists slots in label order.
                            slotsAndPeriodMap = MobileUtils.sortHashMapByValue(JSonHelper.getHashMapFromJsObject2((JSONObject) jsonObject.get("screenObj")));
                            setSlotsAndPeriods();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onCancelled() {

            }

            @Override
            public void onCancelled(Object o) {

            }
        }).execute();

    }


    private void setPeriods() {
        resetPeriods();
        String[] periodNoIds = ServerMethods.periodNoIds;
        String[] periodLabels = ServerMethods.periodLabels;
        for (int i = 0; i < periodNoIds.length; i++) {
            Map<String, String> m = new HashMap<>(2);
            m.put("kLabel", periodLabels[i]);
            m.put(KEY_VALUE, periodNoIds[i]);
            listPeriods.add(m);
        }
        String periodId = getIntent().getStringExtra(EXTRA_PERIOD_ID);
        if (TextUtils.isEmpty(periodId) || periodId.equals("0")) {
            if (listPeriods.size() > 1) {
                spinnerPeriod.setSelection(1);
                selectedPeriodIndex = 1;
            }
        } else {
            for (int i = 1; i < listPeriods.size(); i++) {
                if (periodId.equals(listPeriods.get(i).get(KEY_VALUE))) {
                    spinnerPeriod.setSelection(i);
                    selectedPeriodIndex = i;
                    spinnerPeriod.setEnabled(false);
                    spinnerPeriod.setClickable(false);
                    break;
                }
            }
        }
        adapterPeriod.notifyDataSetChanged();
    }


    /**
     * Clears the periods back to the placeholder and appends one row per map entry, in the map's
     * iteration order. With no period extra, or "0", the first real row is preselected when there
     * is one. Otherwise the row whose period number matches the extra is selected and the spinner
     * is locked. For example, periodId "7" matches the value "P3-7" because its second part is
     * "7". Every value must contain a '-', or the split's [1] throws.
     */
    private void setSlotsAndPeriods(){
        resetPeriods();
        String slotValue;String slotLabel;
        for (Map.Entry<String, String> entry : slotsAndPeriodMap.entrySet())
        {
            slotValue = entry.getKey();
            slotLabel = entry.getValue();
            Map<String, String> m = new HashMap<>(2);
            m.put(KEY_VALUE, slotValue);
            m.put("kLabel", slotLabel);
            newListPeriods.add(m);
        }
        String periodId = getIntent().getStringExtra(EXTRA_PERIOD_ID);
        if (TextUtils.isEmpty(periodId) || periodId.equals("0")) {
            if (newListPeriods.size() > 1) {
                spinnerPeriod.setSelection(1);
                selectedPeriodIndex = 1;
            }
        } else {
            // Slot values are "<first>-<periodId>"
            for (int i = 1; i < newListPeriods.size(); i++) {
                if (periodId.equals(newListPeriods.get(i).get(KEY_VALUE).split("-")[1])) {
                    // setSelection also reaches onItemSelectedListener, which stores the same
                    // index.
                    spinnerPeriod.setSelection(i);
                    selectedPeriodIndex = i;
                    spinnerPeriod.setEnabled(false);
                    spinnerPeriod.setClickable(false);
                    break;
                }
            }
        }
        adapterPeriod.notifyDataSetChanged();
    }
    /**
     * Adds a single activity row from the extras and selects it, without touching the listener or
     * locking the spinner.
     */
    private void activityFromIntent() {
        Bundle bundle = getIntent().getExtras();
        Map<String, String> m = new HashMap<>(2);
        String activityValue = bundle.getString(EXTRA_ACTIVITY_ID);
        m.put("kLabel", bundle.getString(EXTRA_ACTIVITY_NAME));
        m.put(KEY_VALUE, activityValue);
        listActivities.add(m);
        adapterActivity.notifyDataSetChanged();
        spinnerActivity.setSelection(1);
        selectedActivityIndex = 1;
    }


    /**
     * Adds a single group row from the extras and selects it, leaving the spinner enabled.
     */
    private void groupFromIntent() {
        Bundle bundle = getIntent().getExtras();
        Map<String, String> m = new HashMap<>(2);
        m.put("kLabel", bundle.getString(EXTRA_GROUP_NAME));
        m.put(KEY_VALUE, bundle.getString(EXTRA_GROUP_ID));
        listGroups.add(m);
        adapterGroup.notifyDataSetChanged();
        spinnerGroup.setSelection(1);
        selectedGroupIndex = 1;
    }

    /**
     * Theory ("1"), or no activity chosen, needs no server call. Index 0 is the placeholder, whose
     * value is null, so the first test is false and the second one is true. Any other activity
     * asks FETCH_SXN_GRP_LIST for the section's groups. A String[] result fills the list from
     * ServerMethods' arrays, and every other outcome just clears the groups without a message.
     */
    private void fetchGroups() {
        if ("1".equals(listActivities.get(selectedActivityIndex).get(KEY_VALUE)) || selectedActivityIndex <= 0) {
            setGroups();
        }else {
            Map<String, String> classDetails = listClasses.get(selectedClassIndex);
            ArrayList<BasicNameValuePair> params = new ArrayList<>();

            params.add(new BasicNameValuePair("sxnId", classDetails.get(KEY_SECTION_ID)));
            params.add(new BasicNameValuePair("actId", listActivities.get(selectedActivityIndex).get(KEY_VALUE)));
            params.add(new BasicNameValuePair("moduleId", "attendanceModule"));
            params.add(new BasicNameValuePair("operationId", "FETCH_SXN_GRP_LIST"));
            ServerMethods.getSxnGrpList(params, this, new DoAsASyncTask() {
                @Override
                public Object doInBackground(Object[] objects) {
                    return null;
                }

                @Override
                public void onPreExecute() {

                }

                @Override
                public void onProgressUpdate(Object[] objects) {

                }

                @Override
                public void onPostExecute(Object object) {
                    if (object instanceof String[]) {
                        setGroups();
                    } else if (object instanceof String) {
                        resetGroups();
                    } else {
                        resetGroups();
                    }
                }

                @Override
                public void onCancelled() {

                }

                @Override
                public void onCancelled(Object o) {

                }
            });
        }
    }

    /**
     * For Theory, the only group is "All Groups" with id "0". For other activities, the labels and
     * ids come from ServerMethods as parallel arrays, matched by index. Then one row is
     * preselected. If groupAlreadySelected is true, the target id is "0" for Theory, "1" for
     * activities "2" and "3", and otherwise the intent's group, and the spinner stays enabled. If
     * it is false, the intent's group is used, defaulting to "0" or "1", and the spinner is
     * locked.
     */
    private void setGroups() {
        resetGroups();
        String[] groupIdsLabels;
        String[] groupIds;
        if ("1".equals(listActivities.get(selectedActivityIndex).get(KEY_VALUE))) {
            groupIdsLabels = new String[]{"All Groups"};
            groupIds = new String[]{"0"};
        } else {
            groupIdsLabels = ServerMethods.groupIdLabels;
            groupIds = ServerMethods.groupIds;
        }
        for (int i = 0; i < groupIds.length; i++) {
            Map<String, String> m = new HashMap<>(2);
            m.put("kLabel", groupIdsLabels[i]);
            m.put(KEY_VALUE, groupIds[i]);
            listGroups.add(m);
        }
        adapterGroup.notifyDataSetChanged();
        if (groupAlreadySelected) {
            String groupId = getIntent().getStringExtra(EXTRA_GROUP_ID);
            // Example: activity "2" gives a target of "1" whatever the intent says, so with group
            // ids ["1","2"] the row at index 1 is chosen.
            String groupIdToCheck = "1".equals(listActivities.get(selectedActivityIndex).get(KEY_VALUE)) ? "0" : groupId;
            String groupIdToCheck1 = "2".equals(listActivities.get(selectedActivityIndex).get(KEY_VALUE)) ||
                    "3".equals(listActivities.get(selectedActivityIndex).get(KEY_VALUE)) ? "1" : groupIdToCheck;
            for (int i = 1; i < listGroups.size(); i++) {
                if (listGroups.get(i).get(KEY_VALUE).equals(groupIdToCheck1)) {
                    // The listener hears nothing when the group stays at the same position, so
                    // the new activity's periods are loaded here.
                    if (spinnerGroup.getSelectedItemPosition() == i) getPeriodsByList(textViewDate.getText().toString());
                    // The selection reaches onItemSelectedListener, which records the index and
                    // requests periods for the shown date.
                    spinnerGroup.setSelection(i, true);
                    spinnerGroup.setEnabled(true);
                    spinnerGroup.setClickable(true);
                    break;
                }
            }
        } else {
            // Only the first fill on the intent route locks the group. Later fills, after the
            // activity changes, take the branch above.
            groupAlreadySelected = true;
            String groupId = getIntent().getStringExtra(EXTRA_GROUP_ID);
            if ("1".equals(listActivities.get(selectedActivityIndex).get(KEY_VALUE))) {
                // An empty or missing group extra falls back to the default group id for the
                // activity type.
                String groupIdToCheck = TextUtils.isEmpty(groupId) ? "0" : groupId;
                for (int i = 1; i < listGroups.size(); i++) {
                    if (listGroups.get(i).get(KEY_VALUE).equals(groupIdToCheck)) {
                        spinnerGroup.setSelection(i, true);
                        spinnerGroup.setEnabled(false);
                        spinnerGroup.setClickable(false);
                        break;
                    }
                }
            } else if ("2".equals(listActivities.get(selectedActivityIndex).get(KEY_VALUE)) ||
                    "3".equals(listActivities.get(selectedActivityIndex).get(KEY_VALUE))) {
                String groupIdToCheck = TextUtils.isEmpty(groupId) ? "1" : groupId;
                for (int i = 1; i < listGroups.size(); i++) {
                    if (listGroups.get(i).get(KEY_VALUE).equals(groupIdToCheck)) {
                        spinnerGroup.setSelection(i, true);
                        spinnerGroup.setEnabled(false);
                        spinnerGroup.setClickable(false);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Requests the staff module's activity types for the selected subject, using its subject,
     * section and session fields. A String[] result fills the spinner from ServerMethods' arrays,
     * and any other result just resets it. Resetting activities also resets groups.
     */
    private void fetchActivities() {
        Map<String, String> classDetails = listClasses.get(selectedClassIndex);
        ArrayList<BasicNameValuePair> params = new ArrayList<>();

        params.add(new BasicNameValuePair("subjId", classDetails.get(KEY_SUBJECT_ID)));
        params.add(new BasicNameValuePair("sxnId", classDetails.get(KEY_SECTION_ID)));
        params.add(new BasicNameValuePair("ssnNo", classDetails.get(KEY_SSN_NO)));
        params.add(new BasicNameValuePair("ssnGrp", classDetails.get(KEY_SSN_GRP)));
        params.add(new BasicNameValuePair("ssnYr", classDetails.get(KEY_SSN_YR)));
        params.add(new BasicNameValuePair("moduleId", "staffModule"));
        params.add(new BasicNameValuePair("operationId", "FETCH_ACTIVITY_TYPES"));
        ServerMethods.getActivitiesList(params, this, new DoAsASyncTask() {
            @Override
            public Object doInBackground(Object[] objects) {
                return null;
            }

            @Override
            public void onPreExecute() {

            }

            @Override
            public void onProgressUpdate(Object[] objects) {

            }

            @Override
            public void onPostExecute(Object object) {
                if (object instanceof String[]) {
                    setActivities();
                } else if (object instanceof String) {
                    resetActivities();
                } else {
                    resetActivities();
                }
            }

            @Override
            public void onCancelled() {

            }

            @Override
            public void onCancelled(Object o) {

            }
        });

    }

    /**
     * Rebuilds the activity rows from two parallel ServerMethods arrays. The number of ids sets
     * the row count, so the label array must be at least as long.
     */
    private void setActivities() {
        resetActivities();
        String[] activityIdLabels = ServerMethods.activityIdLabels;
        String[] activityIds = ServerMethods.activityIds;
        for (int i = 0; i < activityIds.length; i++) {
            Map<String, String> m = new HashMap<>(2);
            m.put("kLabel", activityIdLabels[i]);
            m.put(KEY_VALUE, activityIds[i]);
            listActivities.add(m);
        }
        adapterActivity.notifyDataSetChanged();
    }


    /**
     * Downloads the biometric device list with a blocking GET through the shared OkHttp client on
     * the task's background thread. An IOException yields null. The reply must be a JSON object
     * whose "screenObj" is an array. A null body, bad JSON or a missing key throws inside
     * onPostExecute and lands in the catch, which clears the devices and shows an error toast,
     * while an empty array gets its own toast.
     */
    private void fetchDevices() {
        new LSAsyncTask<>(this, new DoAsASyncTask<Object, Void, String>() {
            @Override
            public String doInBackground(Object[] params) {
                try {
                    Request request = new Request.Builder().get().url(LoginUtils.getBiometricDevicesURL()).build();
                    Response res = ServerConnection.OK_HTTP_CLIENT.newCall(request).execute();
                    return res.body().string();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            public void onPreExecute() {

            }

            @Override
            public void onProgressUpdate(Void[] values) {

            }

            @Override
            public void onPostExecute(String response) {
                try {
                    JSONArray dataArray = new JSONObject(response).getJSONArray("screenObj");
                    if (dataArray == null || dataArray.length() == 0) {
                        resetDevices();
                        Toast.makeText(MarkAttendanceStaffSelectionActivity.this, "No biometric devices", Toast.LENGTH_SHORT).show();
                    } else {
                        setDevices(dataArray);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    resetDevices();
                    Toast.makeText(MarkAttendanceStaffSelectionActivity.this, "Error while obtaining biometric devices", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onCancelled() {

            }

            @Override
            public void onCancelled(String s) {

            }
        }).execute();
    }
    /**
     * Each array element becomes a row labelled by "deviceFName" with "deviceId" as its value. An
     * element missing either key throws, the rest are skipped, and only the earlier rows remain.
     */
    private void setDevices (JSONArray dataArray) {
        resetDevices();
        JSONObject jsonObject;
        try {
            for (int i = 0; i < dataArray.length(); i++) {
                jsonObject = dataArray.getJSONObject(i);
                Map<String, String> m = new HashMap<>(2);
                m.put("kLabel", jsonObject.getString("deviceFName"));
                m.put(KEY_VALUE, jsonObject.getString("deviceId"));
                listDevices.add(m);
            }
            adapterDevice.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showGroups() {
        spinnerGroup.setVisibility(View.VISIBLE);
    }

    private void hideGroups() {
        spinnerGroup.setVisibility(View.GONE);
    }


    private void showDevices() {
        spinnerDevices.setVisibility(View.VISIBLE);
    }

    private void hideDevices() {
        spinnerDevices.setVisibility(View.GONE);
    }

    /**
     * Drops every subject row but the placeholder and clears all the lists that depend on the
     * subject. The selected indices are not touched here.
     */
    private void resetClasses() {
        Map<String, String> m = listClasses.get(0);
        listClasses.clear();
        listClasses.add(m);
        adapterClass.notifyDataSetChanged();
        resetPeriods();
        resetActivities();
        resetGroups();

    }

    /**
     * Clears newListPeriods, the list behind the period spinner, keeping its placeholder.
     */
    private void resetPeriods() {
        Map<String, String> m = newListPeriods.get(0);
        newListPeriods.clear();
        newListPeriods.add(m);
        adapterPeriod.notifyDataSetChanged();
    }

    /**
     * Groups depend on the activity, so they are cleared first, then the activities themselves.
     */
    private void resetActivities() {
        resetGroups();
        Map<String, String> m = listActivities.get(0);
        listActivities.clear();
        listActivities.add(m);
        adapterActivity.notifyDataSetChanged();
    }

    private void resetGroups() {
        Map<String, String> m = listGroups.get(0);
        listGroups.clear();
        listGroups.add(m);
        adapterGroup.notifyDataSetChanged();
    }

    private void resetDevices() {
        Map<String, String> m = listDevices.get(0);
        listDevices.clear();
        listDevices.add(m);
        adapterDevice.notifyDataSetChanged();
    }

    /**
     * Date's deprecated getters count years from 1900 and months from 0. Adding 1900 gives the
     * picker's calendar year, while the month passes straight through. The maximum date is now, so
     * future days cannot be chosen.
     */
    private void showDatePicker() {
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, onDateSetListener, selectedDate.getYear() + 1900, selectedDate.getMonth(), selectedDate.getDate());
        datePickerDialog.setCanceledOnTouchOutside(true);
        datePickerDialog.getDatePicker().setMaxDate(new Date().getTime());
        datePickerDialog.show();
    }

    /**
     * The new Date has the chosen day at local midnight. Label and periods are refreshed for it,
     * and the mode choice is shown only when a beacon or biometric setting exists and the day is
     * today.
     */
    private DatePickerDialog.OnDateSetListener onDateSetListener = (view, year, month, dayOfMonth) -> {
        selectedDate = new Date(year - 1900, month, dayOfMonth);
        textViewDate.setText(Utility.dateToString(selectedDate));
        getPeriodsByList(Utility.dateToString(selectedDate));
        Date currDate1 = new Date();
        // Beacon/biometric attendance is only offered for today
        if (LoginUtils.UUID != null || LoginUtils.BIOMETRIC_URL != null) {
            if (selectedDate.getYear() == currDate1.getYear() && selectedDate.getMonth() == currDate1.getMonth() && selectedDate.getDate() == currDate1.getDate()) {
                radioGroupAttendanceType.setVisibility(View.VISIBLE);
                return;
            }
        }
        // Checking normal runs onCheckedChangeListener, which sets NORMAL and hides the device
        // spinner before the whole radio group is hidden.
        radioGroupAttendanceType.check(R.id.radioButton_attendanceSelection_normal);
        radioGroupAttendanceType.setVisibility(View.GONE);
    };

    /**
     * Both clickable views share this listener: the date label opens the picker and the button
     * validates and submits.
     */
    private View.OnClickListener onClickListener = v -> {
        switch (v.getId()) {
            case R.id.selectDate:
                showDatePicker();
                break;
            case R.id.select_attndnce_submit:
                validateFields();
                break;
        }
    };

    /**
     * The checks run in screen order, and only the first missing choice is reported. A device is
     * required only in biometric mode.
     */
    private void validateFields() {
        if (selectedClassIndex == 0) {
            Toast.makeText(MarkAttendanceStaffSelectionActivity.this, "Please select subject", Toast.LENGTH_SHORT).show();
        } else if (selectedActivityIndex == 0) {
            Toast.makeText(MarkAttendanceStaffSelectionActivity.this, "Please select activity", Toast.LENGTH_SHORT).show();
        } else if (selectedGroupIndex == 0) {
            Toast.makeText(MarkAttendanceStaffSelectionActivity.this, "Please select group", Toast.LENGTH_SHORT).show();
        } else if (selectedPeriodIndex == 0) {
            Toast.makeText(MarkAttendanceStaffSelectionActivity.this, "Please select period", Toast.LENGTH_SHORT).show();
        } else if (selectedAttendanceType == AttendanceType.BIOMETRIC && selectedDeviceIndex == 0) {
            Toast.makeText(MarkAttendanceStaffSelectionActivity.this, "Please select biometric device", Toast.LENGTH_SHORT).show();
        } else {
            startAttendanceActivity();
        }
    }


    /**
     * In beacon mode on API 23 and up, missing BLUETOOTH_ADMIN or fine location starts a
     * permission request and returns. onRequestPermissionsResult calls back in here once the
     * permissions are granted. The selected slot value is split on '-': "P2-5" gives the period
     * name "P2" and the number "5". Both go into one-element lists and also as single values. When
     * no device was chosen, the device row is the placeholder, so its value is null. This screen
     * stays in the back stack.
     */
    private void startAttendanceActivity() {
        if (selectedAttendanceType == AttendanceType.BEACON
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(MarkAttendanceStaffSelectionActivity.this, Manifest.permission.BLUETOOTH_ADMIN) == PackageManager.PERMISSION_DENIED ||
                    ActivityCompat.checkSelfPermission(MarkAttendanceStaffSelectionActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_DENIED) {
                requestBluetoothPermission();
                return;
            }
        }
        List<String> periodNoList = new ArrayList<>();
        List<String> periodNameList = new ArrayList<>();
        String periodNo;
        String periodName;
        periodNameList.add(newListPeriods.get(selectedPeriodIndex).get(KEY_VALUE).split("-")[0]);
        periodNoList.add(newListPeriods.get(selectedPeriodIndex).get(KEY_VALUE).split("-")[1]);
        Map<String, String> classDetails = listClasses.get(selectedClassIndex);
        String className = classDetails.get("kLabel");
        String activityName = listActivities.get(selectedActivityIndex).get("kLabel");
        String activityId = listActivities.get(selectedActivityIndex).get(KEY_VALUE);
        String groupName = listGroups.get(selectedGroupIndex).get("kLabel");
        String groupId = listGroups.get(selectedGroupIndex).get(KEY_VALUE);
        periodName = newListPeriods.get(selectedPeriodIndex).get(KEY_VALUE).split("-")[0];
        periodNo = newListPeriods.get(selectedPeriodIndex).get(KEY_VALUE).split("-")[1];
        String sectionId = classDetails.get(KEY_SECTION_ID);
        String subjectId = classDetails.get(KEY_SUBJECT_ID);
        String stageId = classDetails.get(KEY_STAGE_ID);
        String programMode = classDetails.get(KEY_PROGRAM_MODE);
        String disciplineId = classDetails.get(KEY_DISCIPLINE_ID);
        String programId = classDetails.get(KEY_PROGRAM_ID);
        String ssnYear = classDetails.get(KEY_SSN_YR);
        String ssnGroup = classDetails.get(KEY_SSN_GRP);
        String ssnNumber = classDetails.get(KEY_SSN_NO);

        String dateString = Utility.dateToString(selectedDate);
        Intent intent = MarkAttendanceStaffActivity.getIntent(this, className, activityName, groupName, "", periodNameList, periodNoList, periodName, periodNo, sectionId, subjectId,
                stageId, programMode, disciplineId, programId, ssnYear, ssnGroup, ssnNumber, activityId, groupId, "", dateString, selectedAttendanceType, listDevices.get(selectedDeviceIndex).get(KEY_VALUE),getIntent().getStringExtra(EXTRA_PERIOD_LIST),newListPeriods);
        intent.putExtra("startTime","");
        startActivity(intent);
    }


    /**
     * Up to API 30 (R), BLUETOOTH_ADMIN and both location permissions are requested. Above it,
     * BLUETOOTH_SCAN and BLUETOOTH_ADVERTISE take its place. The order matters because
     * onRequestPermissionsResult checks the first two results by position.
     */
    private void requestBluetoothPermission() {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R){
            ActivityCompat.requestPermissions(
                    MarkAttendanceStaffSelectionActivity.this,
                    new String[] {
                            Manifest.permission.BLUETOOTH_ADMIN,
                            Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION
                    },
                    REQUEST_BLUETOOTH);
        } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R){
            ActivityCompat.requestPermissions(
                    MarkAttendanceStaffSelectionActivity.this,
                    new String[] {
                            Manifest.permission.BLUETOOTH_SCAN,
                            Manifest.permission.BLUETOOTH_ADVERTISE,
                            Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION
                    },
                    REQUEST_BLUETOOTH);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_BLUETOOTH:
                // The first two results and the fine location grant are checked; below or at API 30 these are
                // BLUETOOTH_ADMIN and coarse location, above it BLUETOOTH_SCAN and
                // BLUETOOTH_ADVERTISE, so which grants matter depends on the platform level. An
                // empty result array from a cancelled request would throw here.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED
                        && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    startAttendanceActivity();
                } else {
                    // On denial the user can ask again, which repeats the request through the same
                    // code, or dismiss and stay on this screen.
                    new AlertDialog.Builder(this)
                            .setTitle("Permission denied")
                            .setMessage("Please grant access to LOCATION SERVICES to enable automatic attendance")
                            .setNeutralButton("Dismiss", (dialog, which) -> {
                            })
                            .setPositiveButton("Request Again", (dialog, which) -> {
                                requestBluetoothPermission();
                            }).create().show();
                }
                break;
        }
    }

    private AdapterView.OnItemSelectedListener onItemSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // A new subject clears its activities and fetches them again, even for the
            // placeholder. Periods are cleared only when a real subject is chosen.
            if (parent.getAdapter() == adapterClass) {
                selectedClassIndex = position;
                resetActivities();
                fetchActivities();
                if(selectedClassIndex>0)
                resetPeriods();
            } else if (parent.getAdapter() == adapterActivity) {
                // Groups are cleared on every activity change, but fetched again only for a real
                // activity.
                selectedActivityIndex = position;
                resetGroups();
                if(selectedActivityIndex>0)
                fetchGroups();
            } else if (parent.getAdapter() == adapterGroup) {
                selectedGroupIndex = position;
                // Uses the label's text as the date string. The label is always set from
                // Utility.dateToString, so the format matches the one the other period requests
                // send.
                if(selectedGroupIndex!=0)
                getPeriodsByList(textViewDate.getText().toString());
            } else if (parent.getAdapter() == adapterPeriod) {
                selectedPeriodIndex = position;
            } else if (parent.getAdapter() == adapterDevice) {
                selectedDeviceIndex = position;
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    /**
     * Beacon locks and greys the date label and hides devices. Biometric shows the device spinner
     * and fetches devices only while the list holds just its placeholder, so the download happens
     * once. Normal re-enables the date only when the screen was opened without program extras,
     * because the intent route keeps the date fixed.
     */
    private RadioGroup.OnCheckedChangeListener onCheckedChangeListener = (group, checkedId) -> {
        switch (checkedId) {
            case R.id.radioButton_attendanceSelection_beacon:
                selectedAttendanceType = AttendanceType.BEACON;
                hideDevices();
                textViewDate.setTextColor(getResources().getColor(R.color.opac_gray));
                textViewDate.setEnabled(false);
                textViewDate.setClickable(false);
                break;
            case R.id.radioButton_attendanceSelection_biometric:
                selectedAttendanceType = AttendanceType.BIOMETRIC;
                showDevices();
                if (listDevices.size() == 1) {
                    fetchDevices();
                }
                break;
            case R.id.radioButton_attendanceSelection_normal:
                selectedAttendanceType = AttendanceType.NORMAL;
                if(!getIntent().hasExtra(EXTRA_PROGRAM_ID)) {
                    textViewDate.setTextColor(getResources().getColor(R.color.lsa_white));
                    textViewDate.setEnabled(true);
                    textViewDate.setClickable(true);
                }
                hideDevices();
                break;
        }
    };
}
