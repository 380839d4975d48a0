/*
 * Shows one student's header (name, id, class section and photo) from the intent extras and lets
 * staff pick one of their classes. onCreate passes the extras to setStuProfile, then requests the
 * class list through ServerMethods.getClassesList, and finally wires the class picker. The picker
 * stays inert until that list has arrived and built adapter_classes. The More button opens
 * StudentProfile1 with the same three extras.
 */
package com.torlevex.LSA_College.activities.staff;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torlevex.LSA_College.R;
import com.torlevex.LSA_College.activities.student.StudentProfile1;
import com.torlevex.LSA_College.components.RoundedCornerImageView;
import com.torlevex.LSA_College.server.staff.ServerMethods;
import com.torlevex.LSA_College.system.common.DoAsASyncTask;
import com.torlevex.LSA_College.system.common.LSAsyncTask;
import com.torlevex.LSA_College.system.common.LoginUtils;
import com.torlevex.LSA_College.util.common.ImageFetcher;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;

public class StudentActivity extends LSAStaffActionBarBaseClass {

	String  className;
	/**
	 * classes and adapter_classes are filled together from the class-list result, so a dialog
	 * index is also a valid index into classes.
	 */
	ArrayAdapter<String> adapter_classes;
	String[] classes;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_studentprofile);

		Intent intent = getIntent();
		String studentId = intent.getStringExtra("studentId");
		String studentName = intent.getStringExtra("studentName");
		String classSxn = intent.getStringExtra("classSxn");

		setStuProfile(studentId,studentName,classSxn);
		fetchStudentRecords();
		settingListeners();
		
	}

	private void setStuProfile(final String studentId, final String studentName, final String classSxn) {
		((TextView)findViewById(R.id.tv_name)).setText(studentName);
		((TextView)findViewById(R.id.tv_id)).setText(studentId);
		((TextView)findViewById(R.id.tv_branch)).setText(classSxn);
		
		RelativeLayout miniProfileLayout = (RelativeLayout)findViewById(R.id.csps_rl_mini_profile);
		RoundedCornerImageView imgView = (RoundedCornerImageView)findViewById(R.id.spm_user_round_image);
		// Six sevenths of the layout's measured height, dividing first: 140 gives 20*6 = 120, and
		// 100 gives 14*6 = 84.
		int imageHeight = (miniProfileLayout.getMeasuredHeight() / 7)*6;
		
		ImageFetcher photoFetcher = new ImageFetcher(getApplicationContext(), imgView, imageHeight);
		// The photo is loaded on the shared thread pool, from the image URL base followed by the
		// student id.
		photoFetcher.executeOnExecutor(threadPoolExecutor, LoginUtils.IMAGE_URL + studentId);
		
		findViewById(R.id.more).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), StudentProfile1.class);
				intent.putExtra("studentName", studentName);
				intent.putExtra("classSxn", classSxn);
				intent.putExtra("studentId", studentId);
				
				startActivity(intent);
			}
		});

	}

	private void settingListeners() {
		findViewById(R.id.txt_select_class).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clicks before the class list has loaded are ignored.
				if(adapter_classes != null)
					onClassClick();
			}
		});
	}

	private void onClassClick() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Select Class :")
			.setAdapter(adapter_classes, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					((TextView)findViewById(R.id.txt_select_class)).setText(classes[which]);
					className = classes[which];
					// The chosen position also indexes ServerMethods.sexnIds, the same position
					// used for classes.
					JSONArray sxn = ServerMethods.sexnIds.get(which);

					dialog.dismiss();
				}
			})
			.create().show();
	}

	private void fetchStudentRecords() {
		GetClasses();

	}

	/**
	 * Requests the student list for one class section; a null result is ignored, a String is shown
	 * as a message, and any other result goes to populateData.
	 */
	private void FetchRecords(final String classSxn) {

		LSAsyncTask<Object, Object, Object> task = new LSAsyncTask<Object, Object, Object>(StudentActivity.this, new DoAsASyncTask() {
			
			public void onProgressUpdate(Object... values) {}
			public void onPreExecute() {}
			public void onCancelled() {}
			public void onCancelled(Object result) {}
			
			public void onPostExecute(final Object result) {
				
				if (result == null)
					return;
				
				if (!(result instanceof String)) {
					populateData();
					return;
				}
				
				showMessage(result.toString());
				
			}
			
			public Object doInBackground(Object...params) {
	            ArrayList<BasicNameValuePair> inpmessageArray = new ArrayList<BasicNameValuePair>();
				inpmessageArray.add(new BasicNameValuePair("moduleId", "clgStudentSearchModule"));
				inpmessageArray.add(new BasicNameValuePair("operationId", "FETCH_STUDENT_LIST_BY_TEACHER"));
				inpmessageArray.add(new BasicNameValuePair("progDispStageSubjSxn", classSxn));
				return ServerMethods.fetchData(inpmessageArray);
			}
		});

		task.execute();
	}

	private void populateData() {

	}

	private void GetClasses() {
				
		ArrayList<BasicNameValuePair> inpArray = new ArrayList<BasicNameValuePair>();
        inpArray.add(new BasicNameValuePair("moduleId", "marksModule"));
        inpArray.add(new BasicNameValuePair("operationId", "FETCH_CLASS_SECTION"));
		
		// Only onPostExecute in this callback does work; its doInBackground returns null.
		ServerMethods.getClassesList(inpArray, this, new DoAsASyncTask() {
			
			public void onProgressUpdate(Object... values) {}
			public void onPreExecute() {}
			public void onCancelled() {}
			public void onCancelled(Object result) {}
			public Object doInBackground(Object[] params) {
				return null;
			}

			public void onPostExecute(Object result) {
				// A String[] result becomes the dialog list; any other non-null result is reported
				// as a missing marks-entry permission, and null shows nothing.
				if (result != null) {
					if (result instanceof String[]) {
						String[] classes = (String[]) result;

						adapter_classes = new ArrayAdapter<String> (StudentActivity.this, R.layout.staff_suggestion, classes);
						StudentActivity.this.classes = classes;

					} else
						Toast.makeText(getApplicationContext(),
								"Sorry, You don't have permission for marks entry", Toast.LENGTH_SHORT)
								.show();
				}
			}
		});
	}

}
