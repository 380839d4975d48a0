/*
 * Four optional search fields are trimmed and sent as FETCH_STUDENT_ADVANCED to the student search
 * module. No field is checked, so all four may be empty.
 * ServerMethods.connectToServerJSONtoArrayList runs in the background, and onPostExecute handles
 * two shapes of result: a String, shown as a toast, or a list of matches. A non-empty list is
 * wrapped in ObjectSerializer and passed as the "list" extra to StudentSearchResultActivity; an
 * empty list shows "No results found".
 */
package com.torlevex.LSA_College.activities.staff;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.torlevex.LSA_College.R;
import com.torlevex.LSA_College.server.staff.ServerMethods;
import com.torlevex.LSA_College.system.common.DoAsASyncTask;
import com.torlevex.LSA_College.system.common.LSAsyncTask;
import com.torlevex.LSA_College.util.common.ObjectSerializer;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

/**
 * Searches students by first name, last name, roll number and student id, and shows the matches
 * in StudentSearchResultActivity.
 */
public class AdvanceSearchStudentActivity extends LSAStaffActionBarBaseClass {

	/**
	 * searchStudents has parameters with the same names; inside it those names mean the trimmed
	 * strings, not these views.
	 */
	EditText firstName, lastName, rollNo, studentId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_advance_search_student);
		showBackButton();
		firstName = findViewById(R.id.advanceSearch_firstName);
		lastName = findViewById(R.id.advanceSearch_lastName);
		rollNo = findViewById(R.id.advanceSearch_rollNo);
		studentId = findViewById(R.id.advanceSearch_studentId);
		findViewById(R.id.advanceSearch_search).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The text is read on the UI thread and handed over as final parameters, so the
				// background task never touches the views.
				searchStudents(firstName.getText().toString().trim(), lastName.getText().toString().trim(),
						rollNo.getText().toString().trim(), studentId.getText().toString().trim());
			}
		});
	}

	private void searchStudents(final String firstName, final String lastName, final String rollNo, final String studentId) {
		new LSAsyncTask<>(this, new DoAsASyncTask<Void, Void, Object>() {
			@Override
			public Object doInBackground(Void[] params) {
				ArrayList<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("moduleId", "clgStudentSearchModule"));
				nameValuePairs.add(new BasicNameValuePair("operationId", "FETCH_STUDENT_ADVANCED"));
				nameValuePairs.add(new BasicNameValuePair("firstName", firstName));
				nameValuePairs.add(new BasicNameValuePair("rollNo", rollNo));
				nameValuePairs.add(new BasicNameValuePair("lastName", lastName));
				nameValuePairs.add(new BasicNameValuePair("studentId", studentId));
				// Any String returned here is shown as-is by onPostExecute; every other result is
				// treated as a list.
				return ServerMethods.connectToServerJSONtoArrayList(nameValuePairs);
			}

			@Override
			public void onPostExecute(Object result) {
				if (result instanceof String) {
					Toast.makeText(AdvanceSearchStudentActivity.this, (String) result, Toast.LENGTH_SHORT).show();
				} else if (((ArrayList) result).isEmpty()) {
					Toast.makeText(AdvanceSearchStudentActivity.this, "No results found", Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent(AdvanceSearchStudentActivity.this, StudentSearchResultActivity.class);
					// The whole list travels to the result screen as one extra, wrapped in
					// ObjectSerializer.
					intent.putExtra("list", new ObjectSerializer(result));
					startActivity(intent);
				}
			}

			// Required by DoAsASyncTask; none of these callbacks does anything here.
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
}
