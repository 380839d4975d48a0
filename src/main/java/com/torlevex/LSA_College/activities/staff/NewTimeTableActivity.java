/*
 * Shows a staff member's timetable as a Monday-to-Saturday day strip above a scrolling list of
 * periods. onCreate hides the date-navigation controls, builds the day list, highlights today's
 * box and loads today's periods. Tapping another day highlights it and loads that day's periods.
 * Loading goes through ServerMethods.fetchStaffSchedule, whose callback stores the result in
 * timeTableData and rebuilds the rows in linearLayout. lastSelectedView records which day box is
 * enlarged, so only one stays highlighted.
 */
package com.torlevex.LSA_College.activities.staff;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.torlevex.LSA_College.R;
import com.torlevex.LSA_College.server.staff.ServerMethods;
import com.torlevex.LSA_College.system.common.DoAsASyncTask;
import com.torlevex.LSA_College.util.common.MobileUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;

import org.apache.http.message.BasicNameValuePair;

public class NewTimeTableActivity extends LSAStaffActionBarBaseClass {

    private LinearLayout linearLayout;
    /**
     * The highlighted day box. It is 10 px larger in each dimension and fully opaque, and it is
     * shrunk back before another box is enlarged.
     */
    private View lastSelectedView;
    /**
     * Null until the first list or Boolean reply. Each entry maps keys such as time, subjName,
     * classNm, roomName and subjectCode to display text.
     */
    private ArrayList<HashMap<String, String>> timeTableData;
    private ListView listView;
    private View dataView;

    // Called when the activity is first created.
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_time_table);

        //To hide the next prev and week day buttons
        findViewById(R.id.prev_date).setVisibility(View.GONE);
        findViewById(R.id.nxt_date).setVisibility(View.GONE);
        findViewById(R.id.wa_date).setVisibility(View.GONE);
        findViewById(R.id.wa_view).setVisibility(View.GONE);
        findViewById(R.id.image1).setVisibility(View.GONE);

        dataView = findViewById(R.id.tt_data);
        // linearLayout must be assigned before setWeekDays, because that call starts today's load,
        // whose callback clears and fills linearLayout.
        linearLayout = (LinearLayout) dataView.findViewById(R.id.ntt_ll1);
        setWeekDays();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the default back handling, StaffHomePageNew is started with CLEAR_TOP, which drops
        // activities above it if it is already in the task, and then this screen is finished.
        Intent intent = new Intent(NewTimeTableActivity.this, StaffHomePageNew.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    private void setTimeTableForCurrentDay() {
        GregorianCalendar gregorianCalendar = new GregorianCalendar();
        int currentDay = gregorianCalendar.get(Calendar.DAY_OF_WEEK);
        // Sunday (1) would give index -1, so it is treated as Monday. Saturday (7) maps to index
        // 5, the last box.
        if (currentDay - 2 < 0) {
            currentDay = 2;
        }
        //In Calendar SUN = 1
	/* MON = 2 - 2 = 0
	   TUE = 3 - 2 = 1
	   WED = 4 - 2 = 2
	   THU = 5 - 2 = 3
	   FRI = 6 - 2 = 4
	   SAT = 7 - 2 = 5
	 */

        int itemCount = listView.getChildCount();
        // The highlight is applied only if the list already has a child view at that index;
        // today's periods are requested either way.
        if (itemCount > currentDay - 2) {
            View view = listView.getChildAt(currentDay - 2);
            lastSelectedView = view;
            view.setAlpha(1f);
            // Adds 10 px to the width and height, matching the 10 px the click handler removes
            // when the selection moves.
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(view.getLayoutParams().width + 10, view.getLayoutParams().height + 10);
            view.setLayoutParams(params);
        }
        populateTimeTable(new Date());
    }

    private void setTimeTableData() {
        // Null data only shows a toast and leaves the previous rows in place.
        if (timeTableData == null) {
            Toast.makeText(getApplicationContext(), "No TimeTable for the day", Toast.LENGTH_SHORT).show();
            return;
        }
        linearLayout.removeAllViews();
        if (timeTableData == null) {
            TextView textView = (TextView) getLayoutInflater().inflate(R.layout.nothing_to_show, linearLayout, false);
            textView.setText("No TimeTable for the day");
            ScrollView sv = (ScrollView) linearLayout.getParent();
            textView.setPadding(0, sv.getHeight() / 2 - 50, 0, 0);
            linearLayout.addView(textView);
            return;
        }
        // Adds one row per entry, in list order. The time is always set, while the subject, class,
        // room and code views are hidden when their value is null or empty. An empty list leaves
        // linearLayout with no rows.
        for (HashMap<String, String> timeTableEntry : timeTableData) {
            LinearLayout ttDetail = (LinearLayout) getLayoutInflater().inflate(R.layout.time_table_details, linearLayout, false);
            ((TextView) ttDetail.findViewById(R.id.period_tt)).setText(timeTableEntry.get("time"));
            if (timeTableEntry.get("subjName") == null || timeTableEntry.get("subjName").equals("")) {
                ttDetail.findViewById(R.id.subject_tt).setVisibility(View.GONE);
            } else {
                ((TextView) ttDetail.findViewById(R.id.subject_tt)).setText(timeTableEntry.get("subjName"));
            }
            if (timeTableEntry.get("classNm") == null || timeTableEntry.get("classNm").equals("")) {
                ttDetail.findViewById(R.id.class_tt).setVisibility(View.GONE);
            } else {
                ((TextView) ttDetail.findViewById(R.id.class_tt)).setText(timeTableEntry.get("classNm"));
            }
            if (timeTableEntry.get("roomName") == null || timeTableEntry.get("roomName").equals("")) {
                ttDetail.findViewById(R.id.room_tt).setVisibility(View.GONE);
            } else {
                ((TextView) ttDetail.findViewById(R.id.room_tt)).setText(timeTableEntry.get("roomName"));
            }
            if (timeTableEntry.get("subjectCode") == null || timeTableEntry.get("subjectCode").equals("")) {
                ttDetail.findViewById(R.id.subj_code_tt).setVisibility(View.GONE);
            } else {
                ((TextView) ttDetail.findViewById(R.id.subj_code_tt)).setText(timeTableEntry.get("subjectCode"));
            }
            linearLayout.addView(ttDetail);
        }
        // no_data_tv is hidden after every render, even for an empty list.
        findViewById(R.id.no_data_tv).setVisibility(View.GONE);
    }

    private void setWeekDays() {
        ArrayList<String> weekDays = new ArrayList<>();
        // i runs from 1 to 6, so the list holds six labels, MON to SAT. Position 0 is Monday,
        // which matches the currentDay - 2 index used for today.
        for (int i = 1; i < 7; i++) {
            String weekDay = "";
            switch (i) {
                case 1:
                    weekDay = "MON";
                    break;
                case 2:
                    weekDay = "TUE";
                    break;
                case 3:
                    weekDay = "WED";
                    break;
                case 4:
                    weekDay = "THU";
                    break;
                case 5:
                    weekDay = "FRI";
                    break;
                case 6:
                    weekDay = "SAT";
                    break;
            }
            weekDays.add(weekDay);
        }
        setWeekDaysData(weekDays);
    }

    private void setWeekDaysData(ArrayList<String> data) {
        listView = (ListView) dataView.findViewById(R.id.ntt_days);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getApplicationContext(), R.layout.time_table_box, data);
        listView.setAdapter(adapter);
        // Dims each box already created to 0.6 alpha; the selected box is raised to 1 afterwards.
        for (int i = 0, count = listView.getChildCount(); i < count; i++) {
            View childAt = listView.getChildAt(i);
            childAt.setAlpha(0.6f);
        }
        setTimeTableForCurrentDay();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicks are ignored until a day's result has been loaded once.
                if (timeTableData == null)
                    return;
                if (lastSelectedView != null) {
                    // Tapping the day that is already selected does nothing, so no repeat request
                    // is sent.
                    if (lastSelectedView == view) {
                        return;
                    }
                    lastSelectedView.setAlpha(0.6f);
                    lastSelectedView.setLayoutParams(new AbsListView.LayoutParams(lastSelectedView.getLayoutParams().width - 10,
                            lastSelectedView.getLayoutParams().height - 10));
                }
                ScrollView sv = (ScrollView) linearLayout.getParent();
                // Negative offsets send the period list back to its top before the new day's rows
                // arrive.
                sv.smoothScrollTo(-1, -1);

                lastSelectedView = view;
                view.setLayoutParams(new AbsListView.LayoutParams(view.getLayoutParams().width + 10,
                        view.getLayoutParams().height + 10));
                view.requestLayout();
                view.setAlpha(1f);
                // The tapped position is used as an index into the list from
                // MobileUtils.getDatesfrCurrWeek, and that date's periods are fetched.
                populateTimeTable((Date) MobileUtils.getDatesfrCurrWeek().get(position));
            }

        });
    }

    private void populateTimeTable(final Date currentDate) {

        ArrayList<BasicNameValuePair> nvPairs = new ArrayList<BasicNameValuePair>();
        nvPairs.add(new BasicNameValuePair("moduleId", "timeTableModule"));
        nvPairs.add(new BasicNameValuePair("operationId", "FETCH_WEEKLY_TIMETABLE"));
        // Only onPostExecute acts on the result; this callback's doInBackground just returns null.
        ServerMethods.fetchStaffSchedule(nvPairs, currentDate, NewTimeTableActivity.this, new DoAsASyncTask() {
            public Object doInBackground(Object[] values) {
                return null;
            }

            public void onPostExecute(Object result) {
                if (result instanceof ArrayList<?>) {
                    // A list result replaces timeTableData and redraws the rows.
                    timeTableData = (ArrayList<HashMap<String, String>>) result;
                    if (timeTableData != null) {
                        setTimeTableData();
                    }
                } else if (result instanceof Boolean) {
                    // Any Boolean result means no periods. An empty list is stored so day clicks
                    // stay enabled. The message is pushed down by top padding of half the
                    // ScrollView height minus 50, e.g. 350 px for an 800 px view.
                    timeTableData = new ArrayList<HashMap<String, String>>();
                    linearLayout.removeAllViews();
                    TextView textView = (TextView) getLayoutInflater().inflate(R.layout.nothing_to_show, linearLayout, false);
                    textView.setText("No TimeTable for the day");
                    ScrollView sv = (ScrollView) linearLayout.getParent();
                    textView.setPadding(0, sv.getHeight() / 2 - 50, 0, 0);
                    linearLayout.addView(textView);
                } else if (result instanceof String) {
                    Toast.makeText(NewTimeTableActivity.this, result.toString(),
                            Toast.LENGTH_SHORT).show();
                }
            }

            public void onProgressUpdate(Object[] values) {
            }

            public void onPreExecute() {
            }

            public void onCancelled(Object result) {
            }

            public void onCancelled() {
            }
        });
    }
}
