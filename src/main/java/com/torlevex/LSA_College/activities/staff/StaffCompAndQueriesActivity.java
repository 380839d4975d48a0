/*
 * Shows a staff member's complaints and queries, or a form for raising a new one, and posts that
 * form to the server. onCreate starts two independent async tasks. getCNQ fetches the existing
 * complaints and lists them as tiles, or switches to the form when the result is a String.
 * fetchSpinnerVal loads the type, place and department lookups and binds them to spinners. Until
 * fetchSpinnerVal finishes, the spinner fields and the three lists stay null, which is why
 * submitCNQ and resetCNQ check the lists first.
 */
package com.torlevex.LSA_College.activities.staff;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.torlevex.LSA_College.R;
import com.torlevex.LSA_College.server.staff.ServerMethods;
import com.torlevex.LSA_College.system.common.DoAsASyncTask;
import com.torlevex.LSA_College.system.common.LSAsyncTask;
import com.torlevex.LSA_College.system.common.LoginUtils;
import com.torlevex.LSA_College.system.common.Utility;
import com.torlevex.LSA_College.util.common.MobileUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StaffCompAndQueriesActivity extends LSAStaffActionBarBaseClass {
	
	/**
	 * Assigned only in fetchSpinnerVal's onPostExecute, so they are null until the lookup request
	 * returns.
	 */
	Spinner cqType, cqPlace,cqDept;
	/**
	 * Each holds the [values, labels] pair built by getAdapter. A spinner position indexes both
	 * inner lists, so they must keep the same length and order.
	 */
	ArrayList<ArrayList> compTypeList, compPlaceList, deptList;
	/**
	 * Number of complaint tiles built by the last non-empty getCNQ result.
	 */
	private int compSize;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comp_and_queries);
		
		// Runs asynchronously, so the complaint list and the spinner lookups may arrive in either
		// order.
		getCNQ();
		// Prefills the email from the login state when there is one; submitCNQ still rejects an
		// empty email.
		if(LoginUtils.EMAIL_ID != null) {
			TextView t = findViewById(R.id.cq_email);
			t.setText(LoginUtils.EMAIL_ID);
		}

		fetchSpinnerVal();
		
		TextView tv = findViewById(R.id.cq_subj);
		Utility.checkLength(this, tv , 50);
		
		tv = findViewById(R.id.cq_contact_name);
		Utility.checkLength(this, tv , 50);

		
		tv = findViewById(R.id.cq_problem);
		Utility.checkLength(this, tv , 100);
		
		tv = findViewById(R.id.cq_place_desc);
		Utility.checkLength(this, tv , 100);

		
		// The subject is checked right after the layout is set, so the submit button shows here
		// only if the field already holds text; noCNQ also shows it.
		TextView tv2 = findViewById(R.id.cq_subj);
		if(!TextUtils.isEmpty(tv2.getText().toString())) {
			findViewById(R.id.cq_submit).setVisibility(View.VISIBLE);
		} 

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// CLEAR_TOP removes any activities above an existing home screen, so back returns there
		// rather than to earlier screens.
		Intent i = new Intent(this, StaffHomePageNew.class);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
		finish();

	}
	
	/**
	 * Click handler that switches from the list view to the entry form.
	 */
	public void addCNQ(View v) {
		noCNQ();
	}
	
	/**
	 * Loads the user's complaints; a String result means there is no list to show.
	 */
	private void getCNQ() {
		new LSAsyncTask<>(this, new DoAsASyncTask() {

			@Override
			public void onProgressUpdate(Object... progress) {

			}

			@Override
			public Object doInBackground(Object... params) {
				
				final ArrayList<BasicNameValuePair> paramFields = new ArrayList<BasicNameValuePair>();
				final BasicNameValuePair param = new BasicNameValuePair(
						"moduleId", "staffProfileModule");
				paramFields.add(param);
				final BasicNameValuePair param1 = new BasicNameValuePair(
						"operationId", "VIEW_COMPLAINTS_QUERIES");
				paramFields.add(param1);
				return ServerMethods.connectToServerScreen(paramFields);
			}


			@Override
			public void onPostExecute(Object value) {

				// Any non-String result is cast to JSONArray: the list and add button are shown,
				// and the form and its buttons are hidden.
				if(!(value instanceof String)) {
					
					findViewById(R.id.cq_view_ll).setVisibility(View.VISIBLE);
					findViewById(R.id.add_cq).setVisibility(View.VISIBLE);
					findViewById(R.id.cnq_add_sv).setVisibility(View.GONE);
					findViewById(R.id.cq_cancel).setVisibility(View.GONE);
					findViewById(R.id.cq_submit).setVisibility(View.GONE);

					JSONArray   cqListArray = (JSONArray )value;
					
					LinearLayout ll = findViewById(R.id.cq_view_ll);
					// Cleared first so calling this again does not duplicate tiles; an empty array
					// leaves the list visible but blank.
					ll.removeAllViews();
					if(cqListArray != null && cqListArray.length()>0) 
					{
						compSize = cqListArray.length();
						
						for(int i = 0;i<cqListArray.length();i++)
						{
							JSONObject req = MobileUtils.getJSONObject(cqListArray, i);
							// Inflated against ll for its layout params but not attached, because
							// it is added explicitly once its fields are filled.
							RelativeLayout rlParam =  (RelativeLayout) getLayoutInflater().inflate(R.layout.view_cq_tile, ll, false);
							
							// The tile's view ids are reused: its three label/value pairs are
							// relabelled Title, Date and Close Date.
							TextView cNqNo = rlParam.findViewById(R.id.call_no);
							TextView ticketName = rlParam.findViewById(R.id.holiday_name_tv);
							TextView ticketNameValue = rlParam.findViewById(R.id.holiday_name);
							TextView cNqDate = rlParam.findViewById(R.id.holi_campus_tv);
							TextView cNqDateValue = rlParam.findViewById(R.id.holi_campus);
							TextView cNqClsDate = rlParam.findViewById(R.id.holi_date_tv);
							TextView cNqClsDateValue = rlParam.findViewById(R.id.holi_date);
							
							cNqNo.setVisibility(View.VISIBLE);
							// The number is the complainant id, a literal " - 00", then the
							// complaint number; id "ST12" with number 7 gives "ST12 - 007", and
							// number 15 gives "ST12 - 0015".
							cNqNo.setText(MobileUtils.getJSONString(req, "cmplnerId")+" - 00"+MobileUtils.getJSONShort(req, "cmplntNo"));
							
							ticketName.setText("Title");
							ticketNameValue.setText(MobileUtils.getJSONString(req, "cmplntTtl"));
						
							cNqDate.setText("Date");
							cNqDateValue.setText(MobileUtils.getJSONString(req, "cmplntDate"));
							
							cNqClsDate.setText("Close Date");
							String date = MobileUtils.getJSONString(req, "cmplntCloseDate");
							// An empty close date is shown as "--".
							if(TextUtils.isEmpty(date)) {
								cNqClsDateValue.setText("--");
							}else {
								cNqClsDateValue.setText(date);
							}
							

							ll.addView(rlParam);
						
						}
					
					}
				
				}else {
					// A String result shows the entry form instead.
					noCNQ();
				}
			}

			@Override
			public void onCancelled(Object value) {

			}

			@Override
			public void onCancelled() {

			}

			@Override
			public void onPreExecute() {
				
			}
		}).execute();

	}
	/**
	 * Hides the list and add button, and shows the form with its submit button.
	 */
	private void noCNQ() {
		findViewById(R.id.cq_view_ll).setVisibility(View.GONE);
		findViewById(R.id.add_cq).setVisibility(View.GONE);
		findViewById(R.id.cnq_add_sv).setVisibility(View.VISIBLE);
		findViewById(R.id.cq_submit).setVisibility(View.VISIBLE);
	}
	
	/**
	 * Refuses to submit until all three lookups have loaded, then checks the required fields in
	 * order and reports only the first empty one. The place description is optional.
	 */
	public void submitCNQ(final View view) {
		
		if(compPlaceList == null) {
			Toast.makeText(this, "Complaint Place list not defined", Toast.LENGTH_SHORT).show();
			return;
		} else if(compTypeList == null) {
			Toast.makeText(this, "Complaint Type list not defined", Toast.LENGTH_SHORT).show();
			return;
		} else if(deptList == null) {
			Toast.makeText(this, "Department list not defined", Toast.LENGTH_SHORT).show();
			return;
		} 
		
		final String subject = ((TextView) findViewById(R.id.cq_subj)).getText().toString();
		final String problem = ((TextView) findViewById(R.id.cq_problem)).getText().toString();

		final String name = ((TextView) findViewById(R.id.cq_contact_name)).getText().toString();
		final String phone = ((TextView) findViewById(R.id.cq_phone)).getText().toString();
		final String email = ((TextView) findViewById(R.id.cq_email)).getText().toString();
		
		
		if(TextUtils.isEmpty(subject)) {
			Toast.makeText(this, "Enter Subject", Toast.LENGTH_SHORT).show();
		} else if(TextUtils.isEmpty(problem)) {
			Toast.makeText(this, "Enter Problem", Toast.LENGTH_SHORT).show();
		} else if(TextUtils.isEmpty(name)) {
			Toast.makeText(this, "Enter your Name", Toast.LENGTH_SHORT).show();
		} else if(TextUtils.isEmpty(phone)) {
			Toast.makeText(this, "Enter  your Phone Number", Toast.LENGTH_SHORT).show();
		} else if(TextUtils.isEmpty(email)) {
			Toast.makeText(this, "Enter your Email Id", Toast.LENGTH_SHORT).show();
		}else {
			new LSAsyncTask<>(this, new DoAsASyncTask() {

				@Override
				public void onProgressUpdate(Object... progress) {

				}

				@Override
				public Object doInBackground(Object... params) {
					
					final ArrayList<BasicNameValuePair> paramFields = new ArrayList<BasicNameValuePair>();
					final BasicNameValuePair param = new BasicNameValuePair(
							"moduleId", "staffProfileModule");
					paramFields.add(param);
					final BasicNameValuePair param1 = new BasicNameValuePair(
							"operationId", "COMPLAINTS_QUERIES");
					paramFields.add(param1);
					
					// A Spinner returns -1 when nothing is selected, and an empty string is sent
					// then. Otherwise the position indexes the values list: labels
					// ["Hostel","Library"] with values [3,5] and position 1 send "5".
					if(cqPlace.getSelectedItemPosition() != -1) {
						final BasicNameValuePair param2 = new BasicNameValuePair(
								"complaintPlace", compPlaceList.get(0).get(cqPlace.getSelectedItemPosition()).toString());
						paramFields.add(param2);
					} else {
						final BasicNameValuePair param2 = new BasicNameValuePair(
								"complaintPlace", "");
						paramFields.add(param2);
					}

					if(cqType.getSelectedItemPosition() != -1) {
						final BasicNameValuePair param3 = new BasicNameValuePair(
								"complaintType", compTypeList.get(0).get(cqType.getSelectedItemPosition()).toString());
						paramFields.add(param3);
					} else {
						final BasicNameValuePair param2 = new BasicNameValuePair(
								"complaintType",  "");
						paramFields.add(param2);
					}
					if(cqDept.getSelectedItemPosition() != -1) {
						final BasicNameValuePair param4 = new BasicNameValuePair(
								"deptId", deptList.get(0).get(cqDept.getSelectedItemPosition()).toString());
						paramFields.add(param4);
					} else {
						final BasicNameValuePair param2 = new BasicNameValuePair(
								"deptId",  "");
						paramFields.add(param2);
					}
					
					// Read here with no emptiness check, so a blank description is sent as "".
					final String description = ((TextView) findViewById(R.id.cq_place_desc)).getText().toString();
					
					final BasicNameValuePair param5 = new BasicNameValuePair(
							"complaintPlaceDesc", description);
					paramFields.add(param5);
					
					final BasicNameValuePair param6 = new BasicNameValuePair(
							"complaintTitle", subject);
					paramFields.add(param6);
					final BasicNameValuePair param7 = new BasicNameValuePair(
							"complaintDesc", problem);
					paramFields.add(param7);

					final BasicNameValuePair param8 = new BasicNameValuePair(
							"name", name);
					paramFields.add(param8);
					final BasicNameValuePair param9 = new BasicNameValuePair(
							"phoneNum", phone);
					paramFields.add(param9);
					final BasicNameValuePair param10 = new BasicNameValuePair(
							"email", email);
					paramFields.add(param10);
					
					// The result is handled below as either a String or a JSONObject.
					return ServerMethods.saveAtAcademiaServerJSON(paramFields);
				}


				@Override
				public void onPostExecute(Object value) {

					// Hides the keyboard before any message appears.
					Utility.hideSoftInput(StaffCompAndQueriesActivity.this, view);
					if(value instanceof String) {
						Toast.makeText(StaffCompAndQueriesActivity.this, value.toString(), Toast.LENGTH_SHORT).show();
					}else {
						// The screen closes only when errorFlag is false. If "message" is missing,
						// get throws, the exception is printed, and the screen stays open.
						final JSONObject seat = (JSONObject) value;
						try {
							Toast.makeText(StaffCompAndQueriesActivity.this, seat.get("message").toString(), Toast.LENGTH_SHORT).show();
							if(!MobileUtils.getJSONBoolean(seat,"errorFlag")) {
								finish();
							} 
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					}
				}

				@Override
				public void onCancelled(Object value) {

				}

				@Override
				public void onCancelled() {

				}

				@Override
				public void onPreExecute() {
					
				}
			}).execute();
		}
		
	}
	
	/**
	 * Also clears the prefilled email. Each spinner is reset only when its list is non-null,
	 * because the spinner field is assigned in the same callback as the lists and is null before
	 * it.
	 */
	public void resetCNQ(View v) {
		
			
			((TextView) findViewById(R.id.cq_place_desc)).setText("");
			((TextView) findViewById(R.id.cq_subj)).setText("");
			((TextView) findViewById(R.id.cq_problem)).setText("");
			((TextView) findViewById(R.id.cq_contact_name)).setText("");
			((TextView) findViewById(R.id.cq_phone)).setText("");
			((TextView) findViewById(R.id.cq_email)).setText("");
		
			if(compTypeList != null)
			cqType.setSelection(0);
			if(compPlaceList != null)
			cqPlace.setSelection(0);
			if(deptList != null)
				cqDept.setSelection(0);
		
	}
	
	/**
	 * Requests the lookup lists for the form's three spinners.
	 */
	private void fetchSpinnerVal() {

		new LSAsyncTask<>(this, new DoAsASyncTask() {

			@Override
			public void onProgressUpdate(Object... progress) {

			}

			@Override
			public Object doInBackground(Object... params) {
				
				final ArrayList<BasicNameValuePair> paramFields = new ArrayList<BasicNameValuePair>();
				final BasicNameValuePair param = new BasicNameValuePair(
						"moduleId", "collegeNewsFeedModule");
				paramFields.add(param);
				final BasicNameValuePair param1 = new BasicNameValuePair(
						"operationId", "FETCH_PREREQUISITES_FOR_CNQ");
				paramFields.add(param1);

				return ServerMethods.connectToServerJSONtoHashMap(paramFields);
			}


			@Override
			public void onPostExecute(Object value) {

				if(value instanceof HashMap) {
					// Keyed by list name; each value is a list of label/value maps that getAdapter
					// splits.
					final HashMap<String,ArrayList> map = (HashMap) value;
					
					// A missing key leaves the field unchanged (null on first load), which hides
					// the matching spinner below.
					if(map.containsKey("complTypeList")) {
						compTypeList = getAdapter(map.get("complTypeList"));
					}
					if(map.containsKey("complPlaceList")) {
						compPlaceList = getAdapter(map.get("complPlaceList"));
					}
					if(map.containsKey("deptList")) {
						deptList = getAdapter(map.get("deptList"));
					}
					
					ArrayAdapter<String> postAdapter = null;
					ArrayAdapter<String> eventAdapter = null;
					ArrayAdapter<String> staffAdapter = null;
				
					if(compTypeList != null) {
						// Adapters display the labels at index 1, while submitCNQ sends the values
						// at index 0.
						staffAdapter = new ArrayAdapter<String>(StaffCompAndQueriesActivity.this,
								R.layout.staff_suggestion, compTypeList.get(1));
					}
					if(compPlaceList != null) {
						eventAdapter = new ArrayAdapter<String>(StaffCompAndQueriesActivity.this,
								R.layout.staff_suggestion, compPlaceList.get(1));
					}
					if(deptList != null) {
						postAdapter = new ArrayAdapter<String>(StaffCompAndQueriesActivity.this,
								R.layout.staff_suggestion, deptList.get(1));
					}
					

					// Looked up only here, so the spinner fields remain null until this response
					// arrives.
					cqType = findViewById(R.id.cq_type);
					cqPlace = findViewById(R.id.cq_place);
					cqDept = findViewById(R.id.cq_dept);
					
					if(staffAdapter != null) {
						cqType.setAdapter(staffAdapter);
					}else {
						cqType.setVisibility(View.GONE);
					}
					
					if(eventAdapter != null) {
						cqPlace.setAdapter(eventAdapter);
					}else {
						cqPlace.setVisibility(View.GONE);
					}
					
					if(postAdapter != null) {
						cqDept.setAdapter(postAdapter);
					} else {
						cqDept.setVisibility(View.GONE);
					}
				
				} else if (value instanceof String) {
					Toast.makeText(StaffCompAndQueriesActivity.this, value.toString(), Toast.LENGTH_SHORT).show();
				} 
				
			}

			@Override
			public void onCancelled(Object value) {

			}

			@Override
			public void onCancelled() {

			}

			@Override
			public void onPreExecute() {
				
			}
		}).execute();
		
	}


	// Splits label/value maps into a list holding [values, labels]
	public ArrayList getAdapter(final ArrayList array) {
		
		// arrData is the returned pair, arrData1 collects values and arrData2 collects labels.
		final ArrayList arrData = new ArrayList<>();
		final ArrayList arrData1 = new ArrayList<>();
		final ArrayList arrData2 = new ArrayList<>();
		
		// Null entries are skipped, and label and value are collected separately. An entry lacking
		// one key shifts the lists: [{label:A,value:1},{label:B}] gives values [1] and labels
		// [A,B].
		for (int i = 0; i < array.size(); i++) {
			final HashMap<Object, Object> hash = (HashMap) array.get(i);
			if (hash != null) {
				if (hash.containsKey("label")) {
					arrData2.add(hash.get("label"));
				}
				if (hash.containsKey("value")) {
					arrData1.add(hash.get("value"));
				}
			}
		}

		// Values go at index 0 and labels at index 1. An empty input gives [[],[]], which yields a
		// spinner with no items.
		arrData.add(0,arrData1);
		arrData.add(1,arrData2);
    	return arrData;
		
	}
}
