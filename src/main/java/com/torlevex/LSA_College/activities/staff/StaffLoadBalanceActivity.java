/*
 * Lets a staff member decide, for each scheduled lecture handed in through an intent extra,
 * whether to give it to a peer, cancel it or reschedule it, and returns the decisions to the
 * caller. onCreate sets up an empty ScheduleAdapter that reports taps through showOptionsForLoad,
 * then fetchStaffList loads the staff list; only after that succeeds are the schedules parsed and
 * shown. The three actions edit the schedule's JSONObject in scheduleArray, either directly or
 * through onActivityResult for request codes 119 and 4545. Each action removes the markers of the
 * other two. onSubmitClick returns the whole list as EXTRA_LOAD only when every schedule carries
 * one of staffId, cancelled or rescheduled.
 */
package com.torlevex.LSA_College.activities.staff;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torlevex.LSA_College.R;
import com.torlevex.LSA_College.adapter.staff.ScheduleAdapter;
import com.torlevex.LSA_College.server.common.ServerConnection;
import com.torlevex.LSA_College.system.common.DoAsASyncTask;
import com.torlevex.LSA_College.system.common.LSAsyncTask;
import com.torlevex.LSA_College.system.common.LoginUtils;
import com.torlevex.LSA_College.util.LoadBalanceListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StaffLoadBalanceActivity extends LSAStaffActionBarBaseClass implements LoadBalanceListener {

    /**
     * Keys for the date range, the schedule JSON and the update flag; EXTRA_LOAD is used both for
     * input and for the result.
     */
    public static final String EXTRA_FROM = "EXTRA_FROM";
    public static final String EXTRA_TO = "EXTRA_TO";
    public static final String EXTRA_LOAD = "EXTRA_LOAD";
    public static final String EXTRA_SHOULD_ALLOW_UPDATE = "SHOULD_ALLOW_UPDATE";

    /**
     * scheduleArray stays null until the staff list loads and the schedule JSON parses, so
     * onSubmitClick and onActivityResult check for null before using it.
     */
    private JSONArray scheduleArray,staffList;
    private ScheduleAdapter scheduleAdapter;
    private RecyclerView recyclerViewSchedules;
    private boolean loadDistributionMandatory;
    private String fromDate,toDate;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_staff_load_balance);
        showBackButton();

        fromDate = getIntent().getStringExtra(EXTRA_FROM);
        toDate = getIntent().getStringExtra(EXTRA_TO);
        loadDistributionMandatory = getIntent().getBooleanExtra(EXTRA_SHOULD_ALLOW_UPDATE, true);

        recyclerViewSchedules = (RecyclerView) findViewById(R.id.recyclerView_staffLoadBalance_schedule);

        recyclerViewSchedules.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        // The adapter starts with an empty array and this activity as its listener, and gets real
        // data through swapData once the staff list has loaded.
        scheduleAdapter = new ScheduleAdapter(this, new JSONArray(), this);
        recyclerViewSchedules.setAdapter(scheduleAdapter);

        fetchStaffList();
    }

    private void fetchStaffList() {
        new LSAsyncTask<>(this, new DoAsASyncTask<Void, Void, Object>() {
            @Override
            public Object doInBackground(Void[] params) {
                ArrayList<BasicNameValuePair> nameValuePairs = new ArrayList<>();
                nameValuePairs.add(new BasicNameValuePair("moduleId", "staffModule"));
                nameValuePairs.add(new BasicNameValuePair("operationId", "GET_STAFF_LIST"));
                // A String reply is parsed and its "screenObj" array is returned. If parsing
                // fails, or the reply is not a String, the raw object is returned and
                // onPostExecute skips it.
                Object object = ServerConnection.connectToUrl(nameValuePairs, LoginUtils.URL);
                if (object instanceof String) {
                    try {
                        JSONObject jsonObj = new JSONObject((String) object);
                        return jsonObj.getJSONArray("screenObj");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                return object;
            }

            @Override
            public void onPostExecute(Object result) {
                // Schedules are loaded only after the staff list succeeds, because assignToPeer
                // needs staffList; if the fetch fails, the list stays empty.
                if (result instanceof JSONArray) {
                    staffList = (JSONArray) result;

                    try {
                        // An earlier result passed back as EXTRA_LOAD is used first, which keeps
                        // previous choices; otherwise the plain "scheduleData" extra is read.
                        String load = getIntent().getStringExtra(EXTRA_LOAD);
                        if (TextUtils.isEmpty(load))
                            scheduleArray = new JSONArray(getIntent().getStringExtra("scheduleData"));
                        else
                            scheduleArray = new JSONArray(load);
                        scheduleAdapter.swapData(scheduleArray);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onProgressUpdate(Void[] values) {
            }

            @Override
            public void onPreExecute() {
            }

            @Override
            public void onCancelled() {
            }

            @Override
            public void onCancelled(Object o) {
            }
        }).execute();
    }

    public void onSubmitClick(View view) {

        if (scheduleArray == null) return;

        try {
            JSONArray assignedLoads = new JSONArray();
            for (int i = 0; i < scheduleArray.length(); i++) {
                JSONObject schedule = scheduleArray.getJSONObject(i);
                // Stops at the first schedule with no action, shows a toast and scrolls to it, and
                // sets no result. If every schedule passes, assignedLoads holds all of them in the
                // same order.
                if (schedule.has("staffId") || schedule.has("cancelled") || schedule.has("rescheduled"))
                    assignedLoads.put(schedule);
                else {
                    Toast.makeText(this, "Action required for all lectures", Toast.LENGTH_SHORT).show();
                    recyclerViewSchedules.scrollToPosition(i);
                    return;
                }
            }

            Intent intent = new Intent();
            intent.putExtra(EXTRA_LOAD, assignedLoads.toString());
            // The list is sent back as a JSON string with a flag, and RESULT_OK closes this
            // screen.
            intent.putExtra("isLoadDistributed", true);
            setResult(RESULT_OK, intent);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showDetails() {

        if (scheduleArray == null) return;

        for (int i = 0; i < scheduleArray.length(); ++i) {
            try {
                JSONObject eachLoad = scheduleArray.getJSONObject(i);
                eachLoad.getString("periodLabel");
                TextUtils.isEmpty(eachLoad.getString("staffId"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void showOptionsForLoad(final int position) {
        try {
            // The tapped schedule must have fromTime, subjectCode, subjName and fromDate, or
            // getString throws and no dialog appears.
            final JSONObject schedule = scheduleArray.getJSONObject(position);

            String fromTime = schedule.getString("fromTime");
            // Seconds are dropped only when there are more than two parts: "09:30:00" shows
            // "09:30", while "09:30" shows as is.
            String arr[] = fromTime.split("[:]");
            String timeInfo = arr.length > 2 ? arr[0] + ":" + arr[1] : fromTime;
            new AlertDialog.Builder(this)
                    .setTitle("What would you like  to do?")
                    .setMessage(String.format("%s: %s on %s at %s",
                            schedule.getString("subjectCode"), schedule.getString("subjName"),
                            schedule.getString("fromDate"), timeInfo))
                    .setPositiveButton("Assign to peer", (dialog, which) -> assignToPeer(position))
                    .setNegativeButton("Cancel lecture", (dialog, which) -> cancelLecture(position))
                    .setNeutralButton("Reschedule", (dialog, which) -> reschedule(position))
                    .create()
                    .show();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The position goes out with the request and comes back in the result, so the reply updates
     * the schedule that was picked.
     */
    private void assignToPeer(int position) {
        Intent staffSelectIntent = new Intent(this, StaffSearchActivity.class);
        staffSelectIntent.putExtra("EXTRA_STAFF_LIST", staffList.toString());
        staffSelectIntent.putExtra("OPERATION", (short) 2);
        staffSelectIntent.putExtra("EXTRA_SOME_POSITION",position);
        startActivityForResult(staffSelectIntent, 119);
    }

    /**
     * Marks the lecture cancelled and removes the peer and reschedule markers, so that each
     * schedule carries only one action.
     */
    private void cancelLecture(final int position) {
        try {
            JSONObject schedule = scheduleArray.getJSONObject(position);
            schedule.put("cancelled", true);
            schedule.remove("staffId");
            schedule.remove("staffName");
            schedule.remove("rescheduled");
            schedule.remove("rescheduleUrl");
            scheduleAdapter.notifyItemChanged(position);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies fromTime into "time" for the planner screen. fromDate must be "dd/MM/yyyy"; if
     * parsing fails, the exception is logged and no screen opens.
     */
    private void reschedule(int position) {
        try {
            JSONObject schedule = scheduleArray.getJSONObject(position);
            schedule.put("time", schedule.getString("fromTime"));
            Date date = new SimpleDateFormat("dd/MM/yyyy", Locale.US).parse(schedule.getString("fromDate"));

            Intent intent = new Intent(this, AddEditPlannerActivity.class);
            intent.putExtra("SCHEDULE_DATE", date);
            intent.putExtra("SCHEDULE_DATA", schedule.toString());
            intent.putExtra("EXTRA_SOME_POSITION", position);
            intent.putExtra("IS_FOR_LEAVE", true);
            intent.putExtra("OPERATION", (short) 1);
            intent.putExtra("IS_NOT_STANDALONE", true);
            startActivityForResult(intent, 4545);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A picked peer replaces any cancel or reschedule marker. The returned staff JSON must
        // have "staffId" and "name". If the position is missing, it defaults to 0.
        if (requestCode == 119 && resultCode == RESULT_OK) {

            String selectedStaffList = null;
            try {
                selectedStaffList = data.getStringExtra("EXTRA_SELECTED_STAFF");
                JSONObject selectedStaff = new JSONObject(selectedStaffList);
                int position = data.getIntExtra("EXTRA_SOME_POSITION", 0);
                if (scheduleArray == null) return;
                JSONObject schedule = scheduleArray.getJSONObject(position);
                schedule.remove("cancelled");
                schedule.put("staffId", selectedStaff.getString("staffId"));
                schedule.put("staffName", selectedStaff.getString("name"));
                schedule.remove("rescheduled");
                schedule.remove("rescheduleUrl");
                scheduleAdapter.notifyItemChanged(position);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else if (requestCode == 4545 && resultCode == RESULT_OK) {
            // rescheduled
            try {
                // A finished reschedule clears the cancel and peer markers and keeps the URL
                // returned by the planner screen.
                String rescheduleUrl = data.getStringExtra("RESCHEDULE_URL");
                int position = data.getIntExtra("EXTRA_SOME_POSITION", 0);
                if (scheduleArray == null) return;
                JSONObject obj = scheduleArray.getJSONObject(position);
                obj.remove("cancelled");
                obj.remove("staffId");
                obj.remove("staffName");
                obj.put("rescheduled", true);
                obj.put("rescheduleUrl", rescheduleUrl);
                scheduleAdapter.notifyItemChanged(position);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // Other request codes, and any result other than RESULT_OK, go to the base class.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

}
