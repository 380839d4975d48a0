/*
 * Shows one student's attendance for one subject over a date range, as period counts and a
 * two-slice absent/present pie chart. The range comes from one of two places: intent extras, which
 * trigger a fetch at once, or a chained pair of popup date pickers that ask for the from date
 * first and the to date second. Once both dates are set, getStudentAttendance sends the subject,
 * student and range to the attendance module in the background. On a JSON object reply,
 * setAttendanceRecord fills the text fields and hands the present and absent counts to
 * setGraphicalView. The fromDate and toDate fields are shared by the pickers and the fetch, so the
 * to-date check reads the from date that was picked just before it.
 */
package com.torlevex.LSA_College.activities.student;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torlevex.LSA_College.R;
import com.torlevex.LSA_College.server.staff.ServerMethods;
import com.torlevex.LSA_College.system.common.DoAsASyncTask;
import com.torlevex.LSA_College.system.common.LSAsyncTask;
import com.torlevex.LSA_College.system.common.Utility;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.model.CategorySeries;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class StudentSubjectWiseAttendanceActivity extends ActionBarBaseClass {
    /**
     * setGraphicalView replaces the renderer and the series with new instances on every chart
     * draw, so these initial values only last until the first reply is drawn.
     */
    private DefaultRenderer defaultRenderer = new DefaultRenderer();
    /**
     * Holds the chart view currently added to graphLayout, so that the next draw can remove it
     * before adding a new one; it is null before the first draw.
     */
    private GraphicalView graphicalView;
    private CategorySeries series = new CategorySeries("");
    /**
     * Colors and labels are matched by position to the {absent, present} array built in
     * setGraphicalView, so the first slice gets the first color and the label "A", and the second
     * slice gets the second color and "P".
     */
    private static int[] colors = new int[]{0x55153147, 0x552AE6F3};
    private static String[] nameList = new String[]{"A", "P"};
    /**
     * The background request reads studentId from this field rather than from a parameter, while
     * the date pickers rewrite fromDate and toDate, which then become the range of the next fetch.
     */
    String studentId, subjectName, subjectId, fromDate, toDate;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.subject_wise_attendance);
        showBackButton();
        final RelativeLayout attendanceRelativeLayout = (RelativeLayout) findViewById(R.id.attendanceRelativeLayout);

        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        linearLayout.setGravity(Gravity.CENTER);
        ProgressBar progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleLargeInverse);
        progressBar.setIndeterminate(true);
        linearLayout.addView(progressBar);

        Intent intent = getIntent();
        subjectName = intent.getStringExtra("subjName");
        subjectId = intent.getStringExtra("subId");
        fromDate = intent.getStringExtra("fromDate");
        toDate = intent.getStringExtra("toDate");
        studentId = intent.getStringExtra("studentId");
        final TextView dateTV = (TextView) findViewById(R.id.date);
        // Tapping the range text starts the two-step picking again, beginning with the from date.
        dateTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker(1, dateTV);
            }
        });
        TextView subjectNameTV = (TextView) findViewById(R.id.tv_subjectName);
        subjectNameTV.setText(subjectName);
        // Both dates must be present to fetch at once; if either is missing, the user is asked to
        // pick a range instead.
        if (!TextUtils.isEmpty(fromDate) && !TextUtils.isEmpty(toDate)) {
            // Incoming dates must match this English month-name pattern with a 12-hour clock and
            // an AM/PM marker. A string that fails to parse only leaves the label unset, and the
            // fetch below still runs with the raw strings.
            DateFormat format = new SimpleDateFormat("MMM dd, yyyy hh:mm:ss aa", Locale.ENGLISH);
            try {
                dateTV.setText(Utility.dateToString(format.parse(fromDate)) + " - " + Utility.dateToString(format.parse(toDate)));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            int height = attendanceRelativeLayout.getMeasuredHeight();
            getStudentAttendance(subjectId, fromDate, toDate, attendanceRelativeLayout, height);
        } else {
            // Posted so the popup opens once the window is attached and has a token to show it in.
            dateTV.post(() -> showDatePicker(1, dateTV));
        }
    }

    /**
     * A flag of 1 picks the from date and a flag of 2 picks the to date; both the button label and
     * the checks in the click handler depend on it. Each call inflates a new popup and shows it
     * centred in the window that holds dateTV.
     */
    private void showDatePicker(final int flag, final TextView dateTV) {
        LinearLayout popupLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.staff_date_picker, null);
        final DatePicker datePicker = (DatePicker) popupLayout.findViewById(R.id.datePicker);
        Button done = (Button) popupLayout.findViewById(R.id.set);
        if (flag == 1)
            done.setText("Set from Date");
        else
            done.setText("Set to Date");
        final PopupWindow popUpWindow = new PopupWindow(popupLayout, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        popUpWindow.showAtLocation(dateTV, Gravity.CENTER, 0, 0);

        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Two values are read from the same picker: the formatted string is what gets
                // stored and later sent to the server, and the Date is used only for the checks
                // below.
                String data = Utility.dateStringFromDatePicker(datePicker);
                Date pickedDate = Utility.newDateFromDatePicker(datePicker);
                Date nowDate = new Date();
                // A future date is refused. The picker is reset to today, nothing is stored, and
                // the popup stays open so the user can pick again.
                if (pickedDate.after(nowDate)) {
                    Toast.makeText(StudentSubjectWiseAttendanceActivity.this, "Can't select date after today", Toast.LENGTH_SHORT).show();
                    Utility.setDatePickerDate(datePicker, new Date());
                    Utility.dateStringFromDatePicker(datePicker);
                    return;
                }
                // For the to date, the pick is compared with the stored from date, which is parsed
                // back through Utility.newDateddmmyyy. A to date earlier than the from date is
                // refused the same way as a future date.
                if (flag == 2) {
                    if (pickedDate.before(Utility.newDateddmmyyy(fromDate))) {
                        Toast.makeText(StudentSubjectWiseAttendanceActivity.this, "Can't select to date after from date", Toast.LENGTH_SHORT).show();
                        Utility.setDatePickerDate(datePicker, new Date());
                        Utility.dateStringFromDatePicker(datePicker);
                        return;
                    }
                }
                if (flag == 1)
                    fromDate = data;
                else
                    toDate = data;

                // After a from pick, the label shows the new from date next to whatever toDate
                // held before, until the to date is chosen.
                dateTV.setText(fromDate + " to " + toDate);
                // The popup is dismissed before the next one is chained, so only one picker is
                // open at a time. A from pick always leads straight into the to picker, and only a
                // to pick goes on to the fetch below.
                popUpWindow.dismiss();
                if (flag == 1) {
                    showDatePicker(2, dateTV);
                    return;
                }
                // The click handler runs long after onCreate has finished, so the layout is looked
                // up again here and its current measured height is passed along.
                RelativeLayout attendanceRelativeLayout = (RelativeLayout) findViewById(R.id.attendanceRelativeLayout);
                getStudentAttendance(subjectId, fromDate, toDate, attendanceRelativeLayout, attendanceRelativeLayout.getMeasuredHeight());
            }
        });

    }

    /**
     * The request runs through LSAsyncTask. doInBackground builds the form pairs and calls the
     * server, and onPostExecute then receives that result. Only a JSONObject result counts as
     * data; any other return value switches the screen to the no-data message.
     */
    private void getStudentAttendance(final String subjectId, final String fromDate, final String toDate, final RelativeLayout attendanceRelativeLayout, int height) {
        LSAsyncTask lsAsyncTask = new LSAsyncTask(this, new DoAsASyncTask() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public Object doInBackground(Object... params) {
                ArrayList<BasicNameValuePair> basicNameValuePairArrayList = new ArrayList<BasicNameValuePair>();
                // moduleId and operationId choose the server handler, while the subject, the range
                // and studentId narrow the query. The dates are sent as they are stored, in either
                // the intent-extra format or the picker format.
                basicNameValuePairArrayList.add(new BasicNameValuePair("moduleId", "studentAttendanceModule"));
                basicNameValuePairArrayList.add(new BasicNameValuePair("operationId", "FETCH_SPECIFIC_SUBJECT_ATTENDANCE"));
                basicNameValuePairArrayList.add(new BasicNameValuePair("subId", subjectId));
                basicNameValuePairArrayList.add(new BasicNameValuePair("fromDate", fromDate));
                basicNameValuePairArrayList.add(new BasicNameValuePair("toDate", toDate));
                basicNameValuePairArrayList.add(new BasicNameValuePair("studentId", studentId));
                Object jsonObject = ServerMethods.connectToServerJSON(basicNameValuePairArrayList);
                return jsonObject;
            }

            @Override
            public void onProgressUpdate(Object... values) {
            }

            @Override
            public void onCancelled() {
            }

            @Override
            public void onPostExecute(Object jsonObject) {
                // Both views are switched on every reply, so a later successful fetch replaces an
                // earlier no-data state, and a failed fetch replaces an earlier chart.
                if (jsonObject instanceof JSONObject) {
                    attendanceRelativeLayout.setVisibility(View.VISIBLE);
                    findViewById(R.id.no_data_tv).setVisibility(View.GONE);
                    setAttendanceRecord((JSONObject) jsonObject);
                } else {
                    findViewById(R.id.no_data_tv).setVisibility(View.VISIBLE);
                    attendanceRelativeLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onCancelled(Object o) {
            }
        });
        lsAsyncTask.execute();
    }

    /**
     * Sets the fixed captions, then the values from the keys totalLec, totalTut, totalPract,
     * totalPeriod, totalAttended and aggregatePercentage. A missing key throws JSONException,
     * which is caught, and any fields set before it keep their new values.
     */
    private void setAttendanceRecord(JSONObject jsonObject) {
        ((TextView) findViewById(R.id.tv_lec)).setText("Lecture");
        ((TextView) findViewById(R.id.tv_tut)).setText("Tutorial");
        ((TextView) findViewById(R.id.tv_pract)).setText("Practical");
        ((TextView) findViewById(R.id.tv_totalPeriod)).setText("Total Conducted Period");
        ((TextView) findViewById(R.id.tv_attended)).setText("Total Attended Period");
        ((TextView) findViewById(R.id.tv_aggregatePercentage)).setText("Aggregate Percentage");
        // String.replace strips ".0", so counts that arrive as doubles show as whole numbers; for
        // example, 12.0 becomes "12".
        try {
            ((TextView) findViewById(R.id.lec)).setText("" + String.valueOf(jsonObject.get("totalLec")).replace(".0", ""));
            ((TextView) findViewById(R.id.tut)).setText("" + String.valueOf(jsonObject.get("totalTut")).replace(".0", ""));
            ((TextView) findViewById(R.id.pract)).setText("" + String.valueOf(jsonObject.get("totalPract")).replace(".0", ""));
            ((TextView) findViewById(R.id.totalPeriod)).setText("" + String.valueOf(jsonObject.get("totalPeriod")).replace(".0", ""));
            ((TextView) findViewById(R.id.attended)).setText("" + String.valueOf(jsonObject.get("totalAttended")).replace(".0", ""));
            ((TextView) findViewById(R.id.aggregatePercentage)).setText(jsonObject.get("aggregatePercentage") + "%");

            // totalAttended is read as "attended/conducted". For "18/24", present is 18 and absent
            // is 24 - 18 = 6, and they are passed as (6, 18) to match the absent-first order of
            // nameList and colors.
            String[] presentAbsent = jsonObject.getString("totalAttended").split("/");
            double present = Double.parseDouble(presentAbsent[0]);
            double absent = Double.parseDouble(presentAbsent[1]) - present;
            setGraphicalView(absent, present);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the pie chart from scratch on each call. The old view is detached, and a new series
     * and renderer are created, so repeated fetches do not stack extra slices onto earlier ones.
     */
    private void setGraphicalView(double absent, double present) {
        double[] pieChartData = new double[]{absent, present};
        DecimalFormat decimalFormat = new DecimalFormat("##.##");
        final LinearLayout layout = (LinearLayout) findViewById(R.id.graphLayout);
        if (graphicalView != null) {
            layout.removeView(graphicalView);
            graphicalView = null;
        }
        series = new CategorySeries("");
        defaultRenderer = new DefaultRenderer();
        defaultRenderer.setApplyBackgroundColor(true);

        defaultRenderer.setChartTitleTextSize(20);
        defaultRenderer.setLabelsTextSize(15);
        defaultRenderer.setLegendTextSize(15);
        defaultRenderer.setMargins(new int[]{20, 30, 15, 0});
        defaultRenderer.setZoomButtonsVisible(false);
        defaultRenderer.setStartAngle(90);

        for (int i = 0; i < pieChartData.length; i++) {
            // Each slice label joins its name with the raw double, so the (6, 18) case gives "A
            // 6.0" and "P 18.0". getItemCount() - 1 is the index of the slice just added, so slice
            // 0 takes colors[0] and slice 1 takes colors[1].
            series.add(nameList[i] + " " + pieChartData[i], pieChartData[i]);
            SimpleSeriesRenderer seriesRenderer = new SimpleSeriesRenderer();
            seriesRenderer.setColor(colors[(series.getItemCount() - 1) % colors.length]);
            defaultRenderer.addSeriesRenderer(seriesRenderer);
        }
        // graphicalView was cleared above, so a new pie view is created here and added to fill
        // graphLayout.
        if (graphicalView == null) {
            graphicalView = ChartFactory.getPieChartView(getApplicationContext(), series, defaultRenderer);
            defaultRenderer.setClickEnabled(true);
            defaultRenderer.setSelectableBuffer(10);
            layout.addView(graphicalView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            graphicalView.repaint();
        }
    }
}
