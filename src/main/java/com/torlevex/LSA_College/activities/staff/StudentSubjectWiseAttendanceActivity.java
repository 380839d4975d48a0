/*
 * Shows one student's attendance in a single subject over a date range. onCreate copies the
 * subject, date range and student id from the launching intent into fields, shows the subject
 * name, and starts a background request with them. If the request yields a JSON object, its counts
 * fill the labelled table. Any other result replaces the attendance container's contents with a
 * centred "No Attendance Record Found" message.
 */
package com.torlevex.LSA_College.activities.staff;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torlevex.LSA_College.R;
import com.torlevex.LSA_College.server.staff.ServerMethods;
import com.torlevex.LSA_College.system.common.DoAsASyncTask;
import com.torlevex.LSA_College.system.common.LSAsyncTask;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class StudentSubjectWiseAttendanceActivity extends LSAStaffActionBarBaseClass {

	/**
	 * These fields are filled from intent extras in onCreate. The background request reads
	 * studentId through its field rather than a parameter, so it must be set before
	 * getStudentAttendance runs.
	 */
	String subjectId;
	String subjectName;
	String studentId;
	String fromDate;
	String toDate;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.subject_wise_attendance);

		LinearLayout linearLayout = (LinearLayout) getLayoutInflater().inflate(
				R.layout.subject_wise_attendance, null);

		RelativeLayout attendanceRecord = (RelativeLayout) findViewById(R.id.attendanceRelativeLayout);

		final LinearLayout layout = new LinearLayout(this);
		layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		layout.setGravity(Gravity.CENTER);

		ProgressBar progressBar = new ProgressBar(this, null,
				android.R.attr.progressBarStyleLargeInverse);

		progressBar.setIndeterminate(true);
		layout.addView(progressBar);

		Intent intent = getIntent();

		// These keys must match the ones used by the launching activity; a missing extra leaves
		// the field null, and the null is sent on in the request.
		subjectName = intent.getStringExtra("subjName");
		subjectId = intent.getStringExtra("subId");
		fromDate = intent.getStringExtra("fromDate");
		toDate = intent.getStringExtra("toDate");
		studentId = intent.getStringExtra("studentId");

		TextView subjectNameTV = (TextView) findViewById(R.id.tv_subjectName);

		subjectNameTV.setText(subjectName);
	
		// Read during onCreate, before any layout pass, so this is typically 0; the "no record"
		// text prefers the laid-out height when it is available.
		int deviceHeight = attendanceRecord.getMeasuredHeight();

		getStudentAttendance(subjectId, fromDate, toDate, attendanceRecord,
				deviceHeight);
	}

	/**
	 * Builds the request on a background task and picks the display branch from the type of the
	 * object that comes back.
	 */
	private void getStudentAttendance(final String subjectId,
			final String fromDate, final String toDate,
			final RelativeLayout attendanceLayout, final int height) {

		new LSAsyncTask<>(StudentSubjectWiseAttendanceActivity.this,
				new DoAsASyncTask() {

					@Override
					public void onPreExecute() {
					}

					@Override
					public Object doInBackground(Object... params) {

						// The module and operation ids choose the server action; the subject, date
						// range and student id narrow the record. All are sent as string
						// name-value pairs.
						ArrayList<BasicNameValuePair> data = new ArrayList<BasicNameValuePair>();

						data.add(new BasicNameValuePair("moduleId",
								"studentAttendanceModule"));
						data.add(new BasicNameValuePair("operationId",
								"FETCH_SPECIFIC_SUBJECT_ATTENDANCE"));
						data.add(new BasicNameValuePair("subId", subjectId));
						data.add(new BasicNameValuePair("fromDate", fromDate));
						data.add(new BasicNameValuePair("toDate", toDate));
						data.add(new BasicNameValuePair("studentId", studentId));

						Object json = ServerMethods.connectToServerJSON(data);
						return json;
					}

					@Override
					public void onProgressUpdate(Object... values) {
					}

					@Override
					public void onCancelled(Object result) {
					}

					@Override
					public void onCancelled() {
					}

					@Override
					public void onPostExecute(Object json) {

						// Every result that is not a JSONObject takes the no-record branch,
						// including null or an error value.
						if (json instanceof JSONObject)
							setAttendanceRecord((JSONObject) json);

						else {
							// The height is read before the children are removed, so the message
							// can keep the space the container already has. If the container has
							// not been laid out yet, the height passed in from onCreate is used
							// instead.
							int laidOutHeight = attendanceLayout.getHeight();
							attendanceLayout.removeAllViews();

							TextView textView = new TextView(
									getApplicationContext());

							textView.setHeight(laidOutHeight > 0 ? laidOutHeight : height);
							textView.setText("No Attendance Record Found");

							attendanceLayout.setGravity(Gravity.CENTER);
							textView.setGravity(Gravity.CENTER);

							attendanceLayout.addView(textView);

						}
					}
				}).execute();
	}

	/**
	 * Sets the row headings in code and then fills each value from its JSON key. If a key is
	 * missing, json.get throws, so the rows after it stay unfilled. The rows already set keep
	 * their values, and the stack trace is printed.
	 */
	private void setAttendanceRecord(JSONObject json) {

		TextView tv_lec = (TextView) findViewById(R.id.tv_lec);
		tv_lec.setText("Lecture");

		TextView tv_tut = (TextView) findViewById(R.id.tv_tut);
		tv_tut.setText("Tutorial");

		TextView tv_pract = (TextView) findViewById(R.id.tv_pract);
		tv_pract.setText("Practical");

		TextView tv_totalPeriod = (TextView) findViewById(R.id.tv_totalPeriod);
		tv_totalPeriod.setText("Total Conducted Period");

		TextView tv_attended = (TextView) findViewById(R.id.tv_attended);
		tv_attended.setText("Total Attended Period");

		TextView tv_aggregatePercentage = (TextView) findViewById(R.id.tv_aggregatePercentage);
		tv_aggregatePercentage.setText("Aggregate Percentage");

		try {
			TextView lec = (TextView) findViewById(R.id.lec);
			// Counts arriving as doubles are shown as whole numbers; for example, 12.0 becomes
			// "12".
			lec.setText(""
					+ String.valueOf(json.get("totalLec")).replace(".0", ""));

			TextView tut = (TextView) findViewById(R.id.tut);
			tut.setText(""
					+ String.valueOf(json.get("totalTut")).replace(".0", ""));

			TextView pract = (TextView) findViewById(R.id.pract);
			pract.setText(""
					+ String.valueOf(json.get("totalPract")).replace(".0", ""));

			TextView totalPeriod = (TextView) findViewById(R.id.totalPeriod);
			totalPeriod.setText(""
					+ String.valueOf(json.get("totalPeriod")).replace(".0", ""));

			TextView attended = (TextView) findViewById(R.id.attended);
			attended.setText(""
					+ String.valueOf(json.get("totalAttended")).replace(".0",
							""));

			TextView aggregatePercentage = (TextView) findViewById(R.id.aggregatePercentage);
			// The percentage is shown as received with no trimming and a sign appended; for
			// example, 82.5 becomes "82.5%".
			aggregatePercentage.setText(json.get("aggregatePercentage") + "%");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
