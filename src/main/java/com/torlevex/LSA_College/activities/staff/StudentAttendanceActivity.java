/*
 * Lets staff pick a subject and a date range for one student's attendance, then opens
 * StudentSubjectWiseAttendanceActivity with those choices. onCreate reads the studentId extra and
 * requests that student's subject list in the background. A String[] result reveals the input
 * fields and wires the subject picker, while anything else shows the no-data view. Choosing a
 * subject stores its name and id, and only then are the date-field handlers attached, so the dates
 * can be set once a subject is chosen. The submit handler checks that all three text fields are
 * filled before starting the next screen.
 */
package com.torlevex.LSA_College.activities.staff;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.torlevex.LSA_College.R;
import com.torlevex.LSA_College.server.staff.ServerMethods;
import com.torlevex.LSA_College.system.common.DoAsASyncTask;
import com.torlevex.LSA_College.system.common.LSAsyncTask;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class StudentAttendanceActivity extends LSAStaffActionBarBaseClass {

    TextView txt_subject;
    TextView fromDatePicker;
    TextView toDatePicker;
    String[] subject;
    String subjectName;
    String studentId;
    /**
     * Static, so the last chosen subject id is shared by every instance of this activity and
     * outlives it; btn_submit_onClick reads it back.
     */
    public static String subjId;
    Context context;

    public void onCreate(Bundle savedInstanceState) {
        context = StudentAttendanceActivity.this;
        setContentView(R.layout.student_attendance_screen);
        super.onCreate(savedInstanceState);
        LinearLayout draw = (LinearLayout) getLayoutInflater().inflate(R.layout.student_attendance_screen, null);
        txt_subject = (TextView) findViewById(R.id.tv_subject);
        fromDatePicker = (TextView) findViewById(R.id.tv_fromDate);
        toDatePicker = (TextView) findViewById(R.id.tv_toDate);
        LinearLayout ll=new LinearLayout(this);
        ll.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
        ll.setGravity(Gravity.CENTER);
        ProgressBar pb = new ProgressBar(this,null,android.R.attr.progressBarStyleLargeInverse);
        pb.setIndeterminate(true);
        ll.addView(pb);
        // The same id is sent with the subject request and later passed on to the next screen.
        studentId = getIntent().getStringExtra("studentId");
        getSubjectList(studentId);
    }


    /**
     * studentId is final because the background callback captures it.
     */
    private void getSubjectList( final String studentId ) {
       new LSAsyncTask(StudentAttendanceActivity.this, new DoAsASyncTask() {
            @Override
            public Object doInBackground(Object... objects) {
                ArrayList<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("moduleId", "studentAttendanceModule"));
                nameValuePairs.add(new BasicNameValuePair("operationId", "FETCH_SUBJECTS"));
                nameValuePairs.add(new BasicNameValuePair("studentId", studentId));
               return ServerMethods.fetch_subject_list_for_attendance(nameValuePairs);
            }

            @Override
            public void onPreExecute() {
            }

            @Override
            public void onProgressUpdate(Object... objects) {
            }

            @Override
            public void onCancelled(Object o) {
            }

            @Override
            public void onCancelled() {
            }

            @Override
            public void onPostExecute(Object o) {
                // Only a String[] result counts as success; any other object, including null,
                // shows the no-data view and leaves the fields as they are.
                if (o instanceof String[]) {
                    setSubjects((String[]) o);
                } else {
                    findViewById(R.id.no_Data_Found).setVisibility(View.VISIBLE);
                }
            }

        }).execute();
    }

    /**
     * Makes the subject, date and submit views visible and keeps the array in the field, so the
     * dialog's click handler can read the chosen name by index.
     */
    private void setSubjects( final String[] subject ) {
        final ArrayAdapter<String> adapter_subjects = new ArrayAdapter<String>(
                context, R.layout.staff_suggestion, subject);
        TextView subjectTextView = (TextView)findViewById(R.id.tv_subject);
        subjectTextView.setVisibility(View.VISIBLE);
        TextView fromDateTextView = (TextView)findViewById(R.id.tv_fromDate);
        fromDateTextView.setVisibility(View.VISIBLE);
        TextView toDateTextView = (TextView)findViewById(R.id.tv_toDate);
        toDateTextView.setVisibility(View.VISIBLE);
        Button clickButton = (Button)findViewById(R.id.select_attndnce_submit);
        clickButton.setVisibility(View.VISIBLE);
        this.subject = subject;
        // Both focus and click open the dialog, so moving focus into the field shows the picker as
        // well as a tap does.
        txt_subject.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            public void onFocusChange( View v, boolean hasFocus ) {
                if (hasFocus)
                    onSubjectClick(adapter_subjects);
            }
        });
        txt_subject.setOnClickListener( new View.OnClickListener() {
            public void onClick( View v ) {
                onSubjectClick(adapter_subjects);
            }
        });
    }
    // subject onclick method
    private void onSubjectClick( ArrayAdapter adapter ) {
        new AlertDialog.Builder(context).
                setTitle("Select Subject :").setAdapter(adapter,
                                new DialogInterface.OnClickListener() {

                                    // which indexes both the subject array and
                                    // ServerMethods.subjectsIds, so the two must list subjects in
                                    // the same order; choosing position 2 takes subject[2] and
                                    // subjectsIds[2].
                                    public void onClick( DialogInterface dialog, int which ) {
                                        txt_subject.setText(subject[which]);
                                        subjectName = subject[which];
                                        subjId = ServerMethods.subjectsIds[which];
                                        dialog.dismiss();
                                        // Date handlers are attached only after a subject is
                                        // chosen, and picking again attaches them again.
                                        setDateDataForAttendance();
                                    }
                                }).
                create().show();
    }
    private void setDateDataForAttendance(){
        // Setting FromDate
        fromDatePicker.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                setAttendanceFromOrToDate(fromDatePicker);
            }
        });
        // Setting ToDate
        toDatePicker.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                setAttendanceFromOrToDate(toDatePicker);
            }
        });
    }
    /**
     * Replaces the date view's click listener with one that opens the popup, so taps after this
     * call show the picker directly.
     */
    private void setAttendanceFromOrToDate(final TextView tvDate){

        tvDate.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                LinearLayout datePickerLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.staff_date_picker, null);
                final DatePicker datePicker = (DatePicker) datePickerLayout.findViewById(R.id.datePicker);
                Button set = (Button) datePickerLayout.findViewById(R.id.set);
                final PopupWindow popup = new PopupWindow(datePickerLayout, ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                popup.showAtLocation(v, Gravity.CENTER, 0, 0);
                // set button onclick
                set.setOnClickListener(new View.OnClickListener(){
                    public void onClick( View v ) {
                        // DatePicker months count from zero, so January (0) is written as 1; the
                        // text is day-month-year with no zero padding, such as 5-1-year.
                        int month = datePicker.getMonth()+1;
                        String currentDate1 = datePicker.getDayOfMonth()+"-"+month+"-"+datePicker.getYear();
                        tvDate.setText(currentDate1);
                        popup.dismiss();
                    }
                });

            }
        });

    }



    public void btn_submit_onClick( View v ) {

        // Each field is checked by its displayed text; an empty subject, from date or to date
        // shows a toast instead of navigating.
        if(!txt_subject.getText().toString().equals("")&&!fromDatePicker.getText().toString().equals("")&&!toDatePicker.getText().toString().equals("")) {
            Intent intent = new Intent(context, StudentSubjectWiseAttendanceActivity.class);
            intent.putExtra("subjName", subjectName);
            intent.putExtra("subId", subjId);
            // getText is passed directly, so these two extras use the CharSequence overload of
            // putExtra rather than the String one.
            intent.putExtra("fromDate", fromDatePicker.getText());
            intent.putExtra("studentId", studentId);
            intent.putExtra("toDate", toDatePicker.getText());
            startActivity(intent);
        }
        else {
            Toast.makeText(context, "Select all options", Toast.LENGTH_SHORT).show();
        }
    }

}
