/*
 * Shows a month grid of attendance days for one subject and lists the periods recorded for the day
 * a staff member taps. Each time the month changes or the screen resumes, fetchUnmarkedAttendance
 * asks the server for the month's data. Its result fills the marked, unmarked and holiday
 * collections, which updateCalendar copies into the per-cell arrays that CalendarAdapter reads.
 * Tapping a cell routes through onItemClickListener to showList, which fills the ListView through
 * AttendanceAdapter. Tapping a period row opens the marking screen for it. The subject identifiers
 * parsed in onCreate must exist before any fetch, and onCreate runs before onResume, so they do.
 */
package com.torlevex.LSA_College.activities.staff;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torlevex.LSA_College.R;
import com.torlevex.LSA_College.server.staff.ServerMethods;
import com.torlevex.LSA_College.system.common.DoAsASyncTask;
import com.torlevex.LSA_College.system.common.LSAsyncTask;
import com.torlevex.LSA_College.system.common.Utility;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StaffAttendanceCalendar extends LSAStaffActionBarBaseClass {

    public static final String EXTRA_SUBJECT = "EXTRA_SUBJECT";
    public static final String EXTRA_SUBJECT_NAME = "EXTRA_SUBJECT_NAME";
    /**
     * Six rows of seven columns: the largest grid a month can need. For example, a 31-day month
     * whose first day is a Saturday has firstDay 6 and ends at cell 36.
     */
    private static final int MAX_CALENDAR_CELLS = 42;
    private DateFormat dateFormatter;

    private RecyclerView calendarView;
    private CalendarAdapter calendarAdapter;
    /**
     * These four arrays are shared by reference with CalendarAdapter, so updateCalendar writes
     * into them in place and then notifies the adapter instead of building new arrays.
     */
    private String[] calendarCells = new String[MAX_CALENDAR_CELLS];
    private boolean[] unmarkedCells = new boolean[MAX_CALENDAR_CELLS];
    private boolean[] markedCells = new boolean[MAX_CALENDAR_CELLS];
    private boolean[] holidayCells = new boolean[MAX_CALENDAR_CELLS];
    private TextView textViewMonthAndYear;
    private Calendar calendar;
    private ListView listViewList;
    /**
     * Both objects are keyed by day-of-month strings such as "7", and each key maps to an array of
     * period objects. showList looks them up with the selected cell's text.
     */
    private JSONObject unmarkedAttendance = new JSONObject();
    private JSONObject markedAttendance = new JSONObject();
    private JSONArray holidaysList = new JSONArray();
    /**
     * Holds nine positional identifiers, indices 0 to 8, that are sent with each request and
     * passed on when a period is opened.
     */
    private JSONArray subjectDetails;
    private String selectedDate;
    private String subjectName;
    /**
     * Padding cells hold an empty string and are ignored. Otherwise a marked day takes precedence
     * over an unmarked one when choosing which list to show. fetchUnmarkedAttendance also calls
     * this after each load, so the list matches the auto-selected cell.
     */
    private OnItemClickListener onItemClickListener = position -> {
        if (calendarCells[position].isEmpty()) {
            return;
        }
        selectedDate = calendarCells[position];

        if (markedCells[position]) {
            showMarkedList();
        } else if (unmarkedCells[position]) {
            showUnmarkedList();
        } else {
            showEmptyList();
        }

        calendarAdapter.setSelected(position);
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.staff_attendance_calendar);
        String subjectName = getIntent().getStringExtra(EXTRA_SUBJECT_NAME);
        ((TextView)findViewById(R.id.textView_subjectHeading)).setText(subjectName);

        textViewMonthAndYear = findViewById(R.id.textView_staffAttendanceCalendar_monthAndYear);
        listViewList = findViewById(R.id.listView_staffAttendanceCalendar_list);

        dateFormatter = new SimpleDateFormat("MMMM yyyy", Locale.US);
        calendar = Calendar.getInstance(Locale.US);


        // The adapter must exist before updateCalendar runs, because that method calls setSelected
        // and notifyDataSetChanged on it.
        calendarAdapter = new CalendarAdapter(this, calendarCells, markedCells, unmarkedCells, holidayCells, onItemClickListener);

        calendarView = findViewById(R.id.recyclerView_staffAttendanceCalendar_calendar);
        calendarView.setHasFixedSize(true);
        calendarView.setAdapter(calendarAdapter);
        // Seven columns line up with the grid's Sunday-first layout, where cell index modulo 7 is
        // the weekday.
        calendarView.setLayoutManager(new GridLayoutManager(this, 7));

        // Draws an empty grid for the current month at once. Attendance colours come later, when
        // onResume triggers the fetch.
        updateCalendar(Collections.<Integer>emptySet(), Collections.<Integer>emptySet(), Collections.<Integer>emptySet());

        findViewById(R.id.imageButton_staffAttendanceCalendar_left).setOnClickListener(v -> decreaseMonth());

        findViewById(R.id.imageButton_staffAttendanceCalendar_right).setOnClickListener(v -> increaseMonth());

        try {
            // If this parse fails, subjectDetails stays null. The background request then throws
            // inside its own try block and returns null, so no data is shown.
            subjectDetails = new JSONArray(getIntent().getStringExtra(EXTRA_SUBJECT));
            this.subjectName = getIntent().getStringExtra(EXTRA_SUBJECT_NAME);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Clearing the task makes the class list the only screen left after going back.
        Intent intent = new Intent(StaffAttendanceCalendar.this, StaffYourClassesActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on first display and whenever the user returns, for example after marking
        // attendance elsewhere, so the colours reflect the latest server state.
        fetchUnmarkedAttendance();
    }

    // This method increases month of calendar
    private void increaseMonth() {

        // Forward navigation stops at the current month, so months after the current one are never
        // requested.
        Calendar currentCal = Calendar.getInstance(Locale.US);
        if (calendar.get(Calendar.YEAR) == currentCal.get(Calendar.YEAR) && calendar.get(Calendar.MONTH) == currentCal.get(Calendar.MONTH)) {
            return;
        }

        calendar.add(Calendar.MONTH, 1);
        // The old month's JSON is discarded before refetching, so a tap during the request shows
        // an empty list rather than another month's periods.
        updateCalendar(Collections.<Integer>emptySet(), Collections.<Integer>emptySet(), Collections.<Integer>emptySet());

        markedAttendance = new JSONObject();
        unmarkedAttendance = new JSONObject();
        holidaysList = new JSONArray();
        fetchUnmarkedAttendance();
    }

    private void decreaseMonth() {
        calendar.add(Calendar.MONTH, -1);
        updateCalendar(Collections.<Integer>emptySet(), Collections.<Integer>emptySet(), Collections.<Integer>emptySet());

        markedAttendance = new JSONObject();
        unmarkedAttendance = new JSONObject();
        holidaysList = new JSONArray();
        fetchUnmarkedAttendance();
    }

    // this method updates the current month
    private void updateCalendar(Collection<Integer> markedDays, Collection<Integer> unmarkedDays, Collection<Integer> holidays) {
        // This moves the shared calendar to day 1 of its month. DAY_OF_WEEK then runs from 1 for
        // Sunday to 7 for Saturday, so firstDay is the number of blank leading cells: for a month
        // starting on Wednesday it is 3.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        int firstDay = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        int i;
        for (i = 0; i < firstDay; i++) {
            calendarCells[i] = "";
            unmarkedCells[i] = false;
            markedCells[i] = false;
            holidayCells[i] = false;
        }

        int lastDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

        int selectedPosition = 1;
        Calendar currentCal = Calendar.getInstance(Locale.US);

        // For the current month the default is the latest unmarked day on or before today. The
        // list is sorted in descending order so the first match is the closest one. With today =
        // 15 and unmarked days {20, 12, 3}, the result is 12. With no match it stays on today.
        if (calendar.get(Calendar.MONTH) == currentCal.get(Calendar.MONTH)) {
            List<Integer> unmarkedList = new ArrayList<>(unmarkedDays);
            Collections.sort(unmarkedList, (left, right) -> Integer.compare(left, right) * -1);

            selectedPosition = currentCal.get(Calendar.DAY_OF_MONTH);
            for (int j = 0; j < unmarkedList.size(); j++) {
                if (unmarkedList.get(j) <= selectedPosition) {
                    selectedPosition = unmarkedList.get(j);
                    break;
                }
            }
        } else {
            // For other months the default is the last unmarked day. Collections.max throws on an
            // empty set, which leaves the value at 1, so the first day is selected.
            try {
                selectedPosition = Collections.max(unmarkedDays);
            } catch (Exception e) {
            }
        }

        // Converts a day number to a cell index: with firstDay 3, day 12 maps to cell 14.
        selectedPosition = selectedPosition + firstDay - 1;
        calendarAdapter.setSelected(selectedPosition);

        // Day d sits at index d + firstDay - 1, so the text and flags are looked up with i -
        // firstDay + 1.
        for (; i < lastDay + firstDay; i++) {
            calendarCells[i] = "" + (i - firstDay + 1);
            unmarkedCells[i] = unmarkedDays.contains(i - firstDay + 1);
            markedCells[i] = markedDays.contains(i - firstDay + 1);
            holidayCells[i] = holidays.contains(i - firstDay + 1);
        }

        for (; i < MAX_CALENDAR_CELLS; i++) {
            calendarCells[i] = "";
            unmarkedCells[i] = false;
            markedCells[i] = false;
        }

        calendarAdapter.notifyDataSetChanged();
        calendarView.scheduleLayoutAnimation();

        textViewMonthAndYear.setText(dateFormatter.format(calendar.getTime()));

        // Clears the period list, since the selection has changed and its day's entries are not
        // yet known.
        listViewList.setAdapter(null);
    }

    private void showMarkedList() {
        showList(markedAttendance);

    }

    private void showUnmarkedList() {
        showList(unmarkedAttendance);
    }

    private void showEmptyList() {
        showList(new JSONObject());
    }

    private void showList(final JSONObject attendanceList) {
        JSONArray array;
        try {
            // When the day has no key, an empty array is used. This yields an empty list rather
            // than the previous day's rows.
            if (attendanceList.length() > 0 && attendanceList.has(selectedDate)) {
                array = attendanceList.getJSONArray(selectedDate);
            } else {
                array = new JSONArray();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            array = new JSONArray();
        }
        AttendanceAdapter adapter = new AttendanceAdapter(this, array);
        listViewList.setAdapter(adapter);
        listViewList.setOnItemClickListener((parent, view, position, id) -> {
            try {
                JSONObject obj;
                // This re-reads the tapped row from the same day-keyed object the list was built
                // from, so position lines up with the adapter's array.
                obj = attendanceList.getJSONArray(selectedDate).getJSONObject(position);
                // This moves the shared calendar to the chosen day to build the date.
                // updateCalendar resets it to day 1 on the next redraw, so month navigation is not
                // affected.
                calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(selectedDate));
                Date date = calendar.getTime();

                String periodList;
                // The period list is optional, and an empty string is passed when it is absent.
                if (obj.has("periodList")) {
                    periodList = obj.getJSONArray("periodList").toString();
                } else {
                    periodList = "";
                }
                startActivity(MarkAttendanceStaffSelectionActivity.getIntent(this, subjectName, obj.getString("sxnGrpLabel"), Utility.dateToString(date), subjectDetails.getString(0), subjectDetails.getString(1), subjectDetails.getString(2), subjectDetails.getString(4), subjectDetails.getString(3), subjectDetails.getString(5), subjectDetails.getString(6), subjectDetails.getString(7), subjectDetails.getString(8), obj.get("activityType").toString(), obj.get("sxnGrp").toString(), obj.get("period").toString(), periodList));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.item_animation_appear);
        listViewList.startAnimation(animation);

    }

    private void fetchUnmarkedAttendance() {
        new LSAsyncTask<>(this, new DoAsASyncTask() {
            @Override
            public Object doInBackground(Object[] params) {
                try {
                    ArrayList list = new ArrayList<>();
                    list.add(new BasicNameValuePair("moduleId", "attendanceModule"));
                    // Calendar.MONTH is zero-based, so January is sent as "0".
                    list.add(new BasicNameValuePair("operationId", "UNMARKED_ATTENDANCE"));
                    list.add(new BasicNameValuePair("prgmId", subjectDetails.get(0).toString()));
                    list.add(new BasicNameValuePair("prgmMode", subjectDetails.get(1).toString()));
                    list.add(new BasicNameValuePair("dscplnId", subjectDetails.get(2).toString()));
                    list.add(new BasicNameValuePair("stageId", subjectDetails.get(3).toString()));
                    list.add(new BasicNameValuePair("subjId", subjectDetails.get(4).toString()));
                    list.add(new BasicNameValuePair("sxnId", subjectDetails.get(5).toString()));
                    list.add(new BasicNameValuePair("ssnYr", subjectDetails.get(6).toString()));
                    list.add(new BasicNameValuePair("ssnGrp", subjectDetails.get(7).toString()));
                    list.add(new BasicNameValuePair("ssnNo", subjectDetails.get(8).toString()));
                    list.add(new BasicNameValuePair("month", calendar.get(Calendar.MONTH) + ""));
                    list.add(new BasicNameValuePair("year", calendar.get(Calendar.YEAR) + ""));

                    // The reply is used in onPostExecute: a JSONArray is treated as data, and a
                    // String is shown as a message.
                    return ServerMethods.connectToServer(list);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            public void onPostExecute(Object unmarkedAttendanceAsyncResult) {
                if (unmarkedAttendanceAsyncResult instanceof JSONArray) {
                    JSONArray unmarkedAttendanceDataObjectsArray = (JSONArray) unmarkedAttendanceAsyncResult;
                    try {
                        // This expects a three-element array: marked days object, unmarked days
                        // object, holiday day numbers. A missing element throws JSONException, and
                        // the grid keeps its blank state.
                        markedAttendance = unmarkedAttendanceDataObjectsArray.getJSONObject(0);
                        unmarkedAttendance = unmarkedAttendanceDataObjectsArray.getJSONObject(1);
                        holidaysList = unmarkedAttendanceDataObjectsArray.getJSONArray(2);

                        if (markedAttendance.length() == 0 && unmarkedAttendance.length() == 0) {
                            Toast.makeText(StaffAttendanceCalendar.this, "No attendance details found", Toast.LENGTH_SHORT).show();
                        }

                        Collection<Integer> unmarked = new HashSet<>();
                        // The keys of markedAttendance end up as updateCalendar's first argument,
                        // markedDays. The keys of unmarkedAttendance end up as its second,
                        // unmarkedDays, despite the local variable names. A non-numeric key would
                        // throw NumberFormatException here, and it is not caught.
                        Iterator<String> keys = markedAttendance.keys();
                        while (keys.hasNext()) {
                            unmarked.add(Integer.parseInt(keys.next()));
                        }

                        Collection<Integer> marked = new HashSet<>();
                        Iterator<String> markedKeys = unmarkedAttendance.keys();
                        while (markedKeys.hasNext()) {
                            marked.add(Integer.parseInt(markedKeys.next()));
                        }

                        Collection<Integer> holidays = new HashSet<>();
                        for (int i = 0; i < holidaysList.length(); i++) {
                            holidays.add(holidaysList.getInt(i));
                        }

                        Calendar currentCal = Calendar.getInstance(Locale.US);


                        // In the current month, days after today are dropped from the set built
                        // from unmarkedAttendance. Future days are therefore not coloured as
                        // unmarked, and they are not picked as the default selection.
                        if (currentCal.get(Calendar.MONTH) == calendar.get(Calendar.MONTH) && currentCal.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)) {
                            int today = currentCal.get(Calendar.DAY_OF_MONTH);

                            for (Iterator<Integer> iterator = marked.iterator(); iterator.hasNext(); ) {
                                int day = iterator.next();
                                if (day > today) {
                                    iterator.remove();
                                }
                            }
                        }

                        updateCalendar(unmarked, marked, holidays);
                        // This replays a tap on the cell chosen by updateCalendar so the period
                        // list fills without user action. If that index points at a padding cell,
                        // the listener returns early.
                        onItemClickListener.onItemClicked(calendarAdapter.getSelected());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (unmarkedAttendanceAsyncResult instanceof String) {
                    Toast.makeText(StaffAttendanceCalendar.this, unmarkedAttendanceAsyncResult.toString(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onCancelled() {
            }

            @Override
            public void onCancelled(Object result) {
            }

            @Override
            public void onPreExecute() {
            }

            @Override
            public void onProgressUpdate(Object[] values) {
            }
        }).execute();
    }

    private interface OnItemClickListener {
        void onItemClicked(int position);
    }

    /**
     * Renders all 42 cells and keeps a single highlighted index. Its arrays are owned and updated
     * by the activity.
     */
    private static class CalendarAdapter extends RecyclerView.Adapter<CalendarAdapter.CalendarViewHolder> {
        private LayoutInflater inflater;
        private String[] data;
        private boolean[] markedAttendance;
        private boolean[] unmarkedAttendance;
        private boolean[] holiday;
        private OnItemClickListener onItemClickListener;
        /**
         * Starts at -1, so no cell is highlighted until the activity's first updateCalendar call.
         */
        private int selectedPosition = -1;

        CalendarAdapter(Context context, String[] data, boolean[] markedAttendance, boolean[] unmarkedAttendance, boolean[] holiday, OnItemClickListener onItemClickListener) {
            this.inflater = LayoutInflater.from(context);
            this.data = data;
            this.markedAttendance = markedAttendance;
            this.unmarkedAttendance = unmarkedAttendance;
            this.holiday = holiday;
            this.onItemClickListener = onItemClickListener;
        }

        @Override
        public CalendarViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.item_staff_attendance_calendar_cell, parent, false);
            return new CalendarViewHolder(view, onItemClickListener);
        }

        @Override
        public void onBindViewHolder(CalendarViewHolder holder, int position) {
            holder.setDate(data[position], markedAttendance[position], unmarkedAttendance[position], holiday[position]);
            if (position == selectedPosition) {
                holder.setSelected();
            } else {
                holder.setNotSelected();
            }
        }

        int getSelected() {
            return selectedPosition;
        }

        /**
         * Both the old and the new positions are rebound, so the previous highlight is cleared and
         * the new one is drawn.
         */
        void setSelected(int newSelected) {
            int oldSelected = selectedPosition;
            selectedPosition = newSelected;
            notifyItemChanged(oldSelected);
            notifyItemChanged(selectedPosition);
        }

        @Override
        public int getItemCount() {
            return MAX_CALENDAR_CELLS;
        }

        static class CalendarViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            private OnItemClickListener onItemClickListener;
            private TextView textView;

            CalendarViewHolder(View itemView, OnItemClickListener onItemClickListener) {
                super(itemView);
                // The cell layout's root view is the TextView itself, so the cast depends on that
                // layout.
                textView = (TextView) itemView;
                textView.setOnClickListener(this);
                this.onItemClickListener = onItemClickListener;
            }

            void setDate(String date, boolean marked, boolean unmarked, boolean holiday) {
                textView.setText(date);
                int textColorResource = R.color.lsa_white;

                // Colour precedence runs marked, then unmarked, then holiday, then the default
                // white. A day that is both marked and a holiday shows as marked.
                if (marked) {
                    textColorResource = R.color.green;
                } else if (unmarked) {
                    textColorResource = R.color.unmarked_attendance;
                } else if (holiday) {
                    textColorResource = R.color.color_holiday;
                }

                textView.setTextColor(textView.getResources().getColor(textColorResource));
            }

            public void setSelected() {
                textView.setBackground(textView.getResources().getDrawable(
                        R.drawable.background_staff_attendance_calendar_selected_cell
                ));
            }

            public void setNotSelected() {
                textView.setBackground(textView.getResources().getDrawable(
                        R.drawable.background_staff_attendance_calendar_cell
                ));
            }

            @Override
            public void onClick(View view) {
                // The adapter position is also the index into the activity's cell arrays, so the
                // listener can use it directly.
                onItemClickListener.onItemClicked(getAdapterPosition());
            }
        }
    }

    /**
     * Builds one row per period object in the selected day's array.
     */
    private static class AttendanceAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private JSONArray data;

        AttendanceAdapter(Context context, JSONArray data) {
            this.inflater = LayoutInflater.from(context);
            this.data = data;
        }

        @Override
        public int getCount() {
            return data.length();
        }

        @Override
        public Object getItem(int position) {
            try {
                return data.getJSONObject(position);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so the click handler relies on position and not on id.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_staff_attendance_calendar_period, parent, false);
            }

            ViewGroup element = (ViewGroup) convertView;

            TextView textViewperiod = element.findViewById(R.id.textView_staffAttendanceCalendarPeriod_period);
            TextView textViewactivity = element.findViewById(R.id.textView_staffAttendanceCalendarPeriod_activity);
            TextView textViewGrp = element.findViewById(R.id.textView_staffAttendanceCalendarPeriod_group);
            TextView textViewcount = element.findViewById(R.id.textView_staffAttendanceCalendarPeriod_count);

            try {
                JSONObject obj = data.getJSONObject(position);
                String period = obj.getString("periodLabel");
                // Only the text before the first hyphen is shown. For example, "P1-Morning"
                // becomes "P1", and a label without a hyphen is kept whole.
                period = period.split("-")[0];
                textViewperiod.setText(period);
                textViewactivity.setText(obj.getString("activityLabel"));
                textViewGrp.setText(obj.getString("sxnGrpLabel"));
                JSONArray array;
                if (obj.has("periodList")) {
                    array = obj.getJSONArray("periodList");
                } else {
                    array = new JSONArray();
                }


                // The count badge appears only when an entry covers more than one period. A single
                // period or a missing periodList hides it.
                if (array.length() > 1) {
                    textViewcount.setText(array.length() + "");
                    textViewcount.setVisibility(View.VISIBLE);
                } else {
                    textViewcount.setVisibility(View.GONE);
                }

                int colorId;
                // Rows whose isMarked is false get the unmarked highlight, and marked rows are
                // transparent. Recycled views are always recoloured, so old highlights do not
                // carry over.
                if (!obj.getBoolean("isMarked")) {
                    colorId = R.color.unmarked_att_color;
                } else {
                    colorId = R.color.transparent;
                }

                element.setBackgroundColor(element.getResources().getColor(colorId));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return convertView;
        }
    }
}
