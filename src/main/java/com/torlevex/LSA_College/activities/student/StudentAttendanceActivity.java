/*
 * Lets a student pick a subject and a date range, then opens StudentSubjectWiseAttendanceActivity
 * for that choice. onCreate starts a background fetch of the student's subjects. On success,
 * setSubjects reveals the subject field, both date fields and the submit button, and makes the
 * subject field open a picker dialog. Choosing a subject records its name and id and only then
 * gives the date fields their listeners, each of which leads to a date-picker popup.
 * btn_submit_onClick passes the subject, the two date texts and studentId as intent extras.
 */
package com.torlevex.LSA_College.activities.student;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.torlevex.LSA_College.R;
import com.torlevex.LSA_College.server.student.ServerMethods;
import com.torlevex.LSA_College.system.common.DoAsASyncTask;
import com.torlevex.LSA_College.system.common.LSAsyncTask;
import com.torlevex.LSA_College.system.common.Utility;

import java.util.ArrayList;
import java.util.Date;

import org.apache.http.message.BasicNameValuePair;

public class StudentAttendanceActivity extends ActionBarBaseClass {
	TextView txt_subject;
	/**
	 * Static, so the most recently chosen subject id is shared by every instance of this activity.
	 */
	public static String subjId;
	String subjectName;
	TextView fromDatePicker,toDatePicker;
	/**
	 * Subject names in server order; a dialog position indexes both this array and
	 * ServerMethods.subjectsIds.
	 */
	String[] subject;
	Context context;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		context=this;
		setContentView(com.torlevex.LSA_College.R.layout.student_attendance_screen);
		super.onCreate(savedInstanceState);
		LinearLayout sice_layout = (LinearLayout) getLayoutInflater().inflate(R.layout.student_attendance_screen, null);
		txt_subject = (TextView) findViewById(R.id.tv_subject);
		LinearLayout layout = new LinearLayout(this);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		layout.setLayoutParams (params);
		layout.setGravity (Gravity.CENTER);

		ProgressBar progressBar = new ProgressBar (this,
				null, android.R.attr.progressBarStyleLargeInverse);
		progressBar.setIndeterminate (true);
		layout.addView (progressBar);
		fromDatePicker=	(TextView) findViewById(R.id.tv_fromDate);
		toDatePicker	=	(TextView)findViewById(R.id.tv_toDate);


		getSubjectList();



	}


	/**
	 * Requests subjects for the studentId inherited from the base class. A String result counts as
	 * failure and shows the no-data view, and the form controls are not revealed.
	 */
	private void getSubjectList()
	{
		new LSAsyncTask<>(this, new DoAsASyncTask() {

			@Override
			public void onPreExecute() {

			}

			@Override
			public Object doInBackground(Object... params) {

				ArrayList<BasicNameValuePair> params1 = new ArrayList<BasicNameValuePair>();
				params1.add(new BasicNameValuePair("moduleId", "studentAttendanceModule"));
				params1.add(new BasicNameValuePair("operationId", "FETCH_SUBJECTS"));
				params1.add(new BasicNameValuePair("studentId",studentId));
				// onSubjectClick later reads ServerMethods.subjectsIds at the same index as this
				// name array, so the two are expected to line up.
				return ServerMethods.fetch_subject_list_for_attendance(params1);
			}

			@Override
			public void onProgressUpdate(Object... progressValue) {
			}

			@Override
			public void onPostExecute(Object result) {

				if (!(result instanceof String)) {

					String[] subjectList = (String[]) result;
					
					setSubjects(subjectList);
				}
				else{
					findViewById(R.id.no_Data_Found).setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onCancelled() {

			}

			@Override
			public void onCancelled(Object result) {

			}
		}).execute();

	}


	/**
	 * Shows the form controls and keeps the names for onSubjectClick; the adapter is final so both
	 * listeners below share one instance.
	 */
	private void setSubjects(String[] subject) 
	{
		final ArrayAdapter<String> adapterSubjects=new ArrayAdapter<String>(context,
				R.layout.staff_suggestion,subject );
		((TextView)findViewById(R.id.tv_subject)).setVisibility(View.VISIBLE);
		((TextView)findViewById(R.id.tv_fromDate)).setVisibility(View.VISIBLE);
		((TextView)findViewById(R.id.tv_toDate)).setVisibility(View.VISIBLE);
		((Button)findViewById(R.id.select_attndnce_submit)).setVisibility(View.VISIBLE);
		this.subject = subject;
		// Gaining focus opens the dialog too, so it appears even when focus arrives without a
		// click event.
		txt_subject.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if(hasFocus)
				{
					onSubjectClick(adapterSubjects);
				}

			}
		});

		txt_subject.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				onSubjectClick(adapterSubjects);
			}
		});
	}
	private void onSubjectClick(ArrayAdapter<String> adapterSubjects) 
	{
		AlertDialog.Builder alertBox=new AlertDialog.Builder(context);

		alertBox.setTitle("Select Subject :");
		// The tapped position is the index into both subject and ServerMethods.subjectsIds.
		alertBox.setAdapter(adapterSubjects, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int position) {
				txt_subject.setText(subject[position]);
				subjectName=subject[position];
				subjId=ServerMethods.subjectsIds[position];
				dialog.dismiss();
				// The date fields receive their listeners only after a subject is chosen.
				setDateDataForAttendance();
			}

		}).create().show();

	}

	private void setDateDataForAttendance() 
	{
		fromDatePicker.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setAttendanceFromOrToDate(fromDatePicker);
			}

		});
		toDatePicker.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setAttendanceFromOrToDate(toDatePicker);

			}

		});

	}

	/**
	 * Replaces the field's click listener with one that shows the picker popup, so the picker
	 * opens on the field's next click. Each later click inflates a fresh popup.
	 */
	private void setAttendanceFromOrToDate(TextView tvDate)
	{
		final TextView	dateView=tvDate ;
		dateView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(R.layout.staff_date_picker,
						null);

				final DatePicker datePicker = (DatePicker) layout.findViewById(R.id.datePicker);

				Button set = (Button) layout.findViewById(R.id.set);

				//create a popup window just like alertDialogue  
				final PopupWindow p = new PopupWindow(layout, 
						LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
				// Centered in the window that holds the clicked view.
				p.showAtLocation(v, Gravity.CENTER, 0, 0);

				set.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// DatePicker months are zero-based, hence the +1. The text is
						// day-month-year without padding, so day 5 of the third month becomes
						// "5-3-" followed by the year.
						int 
						month = datePicker.getMonth() + 1,
						day = datePicker.getDayOfMonth();


						String  date = day + "-" + month + "-" + datePicker.getYear();

						dateView.setText(date);

						// A date after now is reset to today, and the text is rewritten by Utility
						// in place of the manual format above.
						if (Utility.newDateFromDatePicker(datePicker).after((new Date())))
						{
							Toast.makeText(StudentAttendanceActivity.this, "Can't select date after today", Toast.LENGTH_SHORT).show();

							Utility.setDatePickerDate(datePicker, new Date());
							dateView.setText(Utility.dateStringFromDatePicker(datePicker));
						}

						p.dismiss();

					}
				});

			}
		});
	}


	/**
	 * Only the subject text is checked. The date extras are the fields' current CharSequence text,
	 * whatever the fields show.
	 */
	public void btn_submit_onClick(View v)
	{
		if(txt_subject.getText().toString().equals(""))
		{
			Toast.makeText(context, "Select Subject First", Toast.LENGTH_SHORT).show();
		}
		else
		{
			Intent in= new Intent(context, StudentSubjectWiseAttendanceActivity.class);
			in.putExtra("subjName", subjectName);
			in.putExtra("subId", subjId);
			in.putExtra("fromDate", fromDatePicker.getText());
			in.putExtra("studentId", studentId);
			in.putExtra("toDate", toDatePicker.getText());
			startActivity(in);
		}

	}

}
