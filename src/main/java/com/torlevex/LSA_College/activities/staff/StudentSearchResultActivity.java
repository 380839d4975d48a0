/*
 * Lists the students that a staff search finds and also drives a type-ahead search box. onCreate
 * either shows the student maps passed in the "list" extra or runs getSearchedStudent on the
 * "search" text. Each map becomes a row through addStudentInResultList, and tapping a row opens
 * StudentProfile1. The StudentSearchCallBack methods, registered with the text view in onCreate,
 * fill its suggestions for a typed prefix (fetchStudentNameAndSxn) and fetch one student's name
 * and semester before opening the profile (showSelectedStudent). The Go button stacks a new copy
 * of this screen for the typed text.
 */
package com.torlevex.LSA_College.activities.staff;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.torlevex.LSA_College.R;
import com.torlevex.LSA_College.activities.student.StudentProfile1;
import com.torlevex.LSA_College.components.CustomiseAutoCompleteTextView;
import com.torlevex.LSA_College.components.RoundedCornerImageView;
import com.torlevex.LSA_College.components.StudentSearchCallBack;
import com.torlevex.LSA_College.server.staff.ServerMethods;
import com.torlevex.LSA_College.system.common.DoAsASyncTask;
import com.torlevex.LSA_College.system.common.LSAsyncTask;
import com.torlevex.LSA_College.system.common.LoginUtils;
import com.torlevex.LSA_College.util.common.ImageFetcher;
import com.torlevex.LSA_College.util.common.ObjectSerializer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Pattern;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class StudentSearchResultActivity extends LSAStaffActionBarBaseClass implements StudentSearchCallBack {

	/**
	 * Rows are only ever appended to this layout; a new search shows its results in a new
	 * activity, not here.
	 */
	LinearLayout searchedStudentLayout;
	ProgressBar findStudentProgressBar;
	CustomiseAutoCompleteTextView autoCompleteTextView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.staff_student_search_result);
		
		searchedStudentLayout = (LinearLayout) findViewById(R.id.searchedStudentLayout);
		findStudentProgressBar = (ProgressBar) findViewById(R.id.findStudentProgressBar);
		autoCompleteTextView = (CustomiseAutoCompleteTextView) findViewById(R.id.autoCompleteTextView);
		autoCompleteTextView.initialise(this,StudentSearchResultActivity.this);

		// The "list" extra is an ObjectSerializer holding a list of student maps; without it the
		// "search" extra (the text typed before Go) is searched.
		if (!getIntent().hasExtra("list")) {
			getSearchedStudent(getIntent().getStringExtra("search"));
			return;
		}
		// The extra must be an ObjectSerializer whose object is an ArrayList of HashMaps, or these
		// casts throw ClassCastException.
		ArrayList<HashMap> studentMapList = (ArrayList<HashMap>) ((ObjectSerializer) getIntent().getSerializableExtra("list")).object;
		// An empty list just leaves the screen blank; unlike the search path, it shows no toast
		// and does not close.
		for(HashMap hashMap2 : studentMapList){
			searchedStudentLayout.addView(addStudentInResultList(hashMap2));
		}
		
	}

	/**
	 * Starts a new copy of this activity, which searches for the typed text.
	 */
	public void onSearchGoBtnClick(View v){
			 // The new copy is stacked on top of this one, so Back returns to the earlier results.
			 startActivity(new Intent(this, StudentSearchResultActivity.class).putExtra("search", autoCompleteTextView.getText().toString().trim()));
	}

	public void btn_advanced_search_onClick(View v){
		 startActivity(new Intent(this, AdvanceSearchStudentActivity.class));
	}

	/**
	 * Searches as the type-ahead does (text with a digit as an id prefix, otherwise as a name
	 * prefix) and lists the students found.
	 */
	private void getSearchedStudent(final String nameOrId) {


		new LSAsyncTask<>(this, new DoAsASyncTask() {
			@Override
			public void onProgressUpdate(Object... values) {
			}

			@Override
			public void onPreExecute() {
			}

			@Override
			public Object doInBackground(Object... params) {
				ArrayList<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("moduleId", "clgStudentSearchModule"));
				nameValuePairs.add(new BasicNameValuePair("operationId", "FETCH_STUDENT_ADVANCED"));
				// nameOrId must not be null for the matcher; "ab12" contains a digit and is sent
				// as idStartingWith, while "abc" is sent as studentNameStartingWith.
				nameValuePairs.add(new BasicNameValuePair(Pattern.compile(".*[0-9].*").matcher(nameOrId).matches() ? "idStartingWith" : "studentNameStartingWith", nameOrId));
				return ServerMethods.connectToServerJSONtoArrayList(nameValuePairs);
			}

			@Override
			public void onCancelled() {
			}

			@Override
			public void onCancelled(Object result) {
			}

			@Override
			public void onPostExecute(Object result) {
				// Rows are built only from a non-empty ArrayList; a String, null or empty result
				// takes the else branch.
				if (result instanceof ArrayList && !((ArrayList) result).isEmpty()) {
					ArrayList<HashMap> studentMapList = (ArrayList<HashMap>) result;
					for(HashMap hashMap2 : studentMapList){
						searchedStudentLayout.addView(addStudentInResultList(hashMap2));
					}
				}
				else{
					
					// Any failure or empty result is reported as no results, and the screen then closes.
					Toast.makeText(getApplicationContext(), "No results found", Toast.LENGTH_SHORT).show();
					// The toast uses the application context, so it stays visible after this
					// screen closes.
					StudentSearchResultActivity.this.onBackPressed();
				}
					
			}
		}).execute();
	}


	private LinearLayout addStudentInResultList(HashMap<String, String> studentMap) {

		// With a null parent, the root's layout_ attributes are dropped, so addView gives the row
		// default LinearLayout parameters.
		final LinearLayout linearLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.staff_studentlist, null);

		RoundedCornerImageView lav = (RoundedCornerImageView) linearLayout.findViewById(R.id.studImageView);
		int imgWidth = (int)getResources().getDimension(R.dimen.img_bounds);

		String stringPath = LoginUtils.IMAGE_URL + studentMap.get("studentId");
		new ImageFetcher(getApplicationContext(), lav, imgWidth).executeOnExecutor(
				threadPoolExecutor, stringPath);

		TextView nameTV = (TextView) linearLayout.findViewById(R.id.name);
		TextView detailsTV = (TextView) linearLayout.findViewById(R.id.details);
		nameTV.setText(studentMap.get("fullName"));

		detailsTV.setText(studentMap.get("studentId"));
		// The background is swapped before the profile opens, and this intent carries the name and
		// id but no classSxn.
		linearLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				linearLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.student_performance_click_states));

				Intent intent = new Intent(getApplicationContext(), StudentProfile1.class);
				intent.putExtra("studentName", studentMap.get("fullName"));
				intent.putExtra("studentId", studentMap.get("studentId"));
				startActivity(intent);

			}
		});
		

		return linearLayout;
	}

	/**
	 * Loads one student by id (FETCH_STUDENT) and opens the profile with the fullName and semester
	 * fields of the returned object.
	 */
	@Override
	public void showSelectedStudent(final String studId) {

			new LSAsyncTask<>(this, new DoAsASyncTask() {
				@Override
				public void onProgressUpdate(Object... values) {
					
				}
	
				@Override
				public void onPreExecute() {
					
				}
	
				@Override
				public Object doInBackground(Object... params) {
					ArrayList<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
					nameValuePairs.add(new BasicNameValuePair("moduleId", "clgStudentSearchModule"));
					nameValuePairs.add(new BasicNameValuePair("operationId", "FETCH_STUDENT"));
					nameValuePairs.add(new BasicNameValuePair("studentId", studId));
					
					return ServerMethods.connectToServerJSON(nameValuePairs);
				}
	
				@Override
				public void onCancelled() {
					
				}
	
				@Override
				public void onCancelled(Object result) {
					
				}
	
				@Override
				public void onPostExecute(Object result) {
					
					
					// A String result counts as failure, and nothing opens; a missing fullName or
					// semester key is logged, and nothing opens either.
					if(!(result instanceof String))
					{
						JSONObject jsonObject = (JSONObject)result;
						
						try {
							showStudentProfile(jsonObject.getString("fullName"), jsonObject.getString("semester"), studId);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}).execute();
			
	}

	/**
	 * The semester is passed under the "classSxn" key, the same key the profile screens read for
	 * class and section.
	 */
	private void showStudentProfile(String studName, String studSem, String studId) {
		Intent intent = new Intent(this,StudentProfile1.class);
		intent.putExtra("studentName", studName);
		intent.putExtra("classSxn", studSem);
		intent.putExtra("studentId", studId);
		startActivity(intent);
	}

	/**
	 * Sends the same FETCH_STUDENT_ADVANCED request as getSearchedStudent and turns the matches
	 * into suggestions for the text view.
	 */
	@Override
	public void fetchStudentNameAndSxn( final String nameOrIdStartingWith) {
		
		new LSAsyncTask<>(this, new DoAsASyncTask() {
			@Override
			public void onProgressUpdate(Object... values) {
				
			}

			@Override
			public void onPreExecute() {
				
			}
			
			@Override
			public Object doInBackground(Object... params) {
				
				ArrayList<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("moduleId", "clgStudentSearchModule"));
				nameValuePairs.add(new BasicNameValuePair("operationId", "FETCH_STUDENT_ADVANCED"));
				
				// Input containing any digit is searched as an id prefix, otherwise as a name prefix
				boolean isNumeric;
				Pattern pattern = Pattern.compile(".*[0-9].*");
				if(pattern.matcher(nameOrIdStartingWith).matches()){
					isNumeric = true;
				}
				else{
					isNumeric = false;
				}
				
				if(isNumeric)
					nameValuePairs.add(new BasicNameValuePair("idStartingWith", nameOrIdStartingWith));
				else
					nameValuePairs.add(new BasicNameValuePair("studentNameStartingWith", nameOrIdStartingWith));
				
				
				return ServerMethods.connectToServerJSONtoArrayList(nameValuePairs);
			}

			@Override
			public void onCancelled() {
				
			}

			@Override
			public void onCancelled(Object result) {
				
			}

			@Override
			public void onPostExecute(Object result) {
				
				if(!(result instanceof String))
				{
					ArrayList<HashMap> studentMapList = (ArrayList<HashMap>) result;
					ArrayList<String> fullNameList = new ArrayList<String>();
					HashMap<String, String> nameIdHashMap = new HashMap<String, String>();
					
					for(HashMap hashMap2 : studentMapList){
						// Each label is the name and the id on two lines, so students with the
						// same name still get different labels; a missing fullName shows as
						// "null".
						String fullName = (String) hashMap2.get("fullName") + "\n" + (String) hashMap2.get("studentId");
						fullNameList.add(fullName);
						// Maps each label back to its id, so a picked suggestion can be resolved
						// to a student id; a repeated label overwrites its entry here, while the
						// list keeps both.
						nameIdHashMap.put(fullName, (String) hashMap2.get("studentId"));
						
					}
					autoCompleteTextView.setData(fullNameList, nameIdHashMap);
				}
			}
		}).execute();
	}

	@Override
	public void showSelectedStudentNew(HashMap<String, Object> resultJSONObject) {
		
	}
	
	
}
