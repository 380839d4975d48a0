/*
 * Lists the student's complaints and queries as tiles and offers a form for filing a new one.
 * onCreate starts two background calls: getCNQ loads the list, and fetchSpinnerVal loads the
 * choices for type, place and department. Each call handles its own result in onPostExecute, and
 * the two can finish in either order. getAdapter splits each choice list into values at index 0
 * and labels at index 1. A spinner shows the labels, and submitCNQ sends the value at the same
 * position. A submit that the server accepts with errorFlag false closes the activity.
 */
package com.torlevex.LSA_College.activities.student;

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

/**
 * Complaints and Queries. Students can view their complaints and queries
 * and add new ones.
 */
public class StudentCompAndQueries extends ActionBarBaseClass {

	/**
	 * Set to the number of entries in the last non-empty list result; it is not reset when a later
	 * result is empty.
	 */
	private int compSize;
	/**
	 * complaint type list
	 */
	ArrayList<ArrayList> compTypeList;
	/**
	 * cq_type spinner
	 */
	Spinner cqType;
	/**
	 * cq_place spinner
	 */
	Spinner cqPlace;
	/**
	 * complaint place list
	 */
	ArrayList<ArrayList> compPlaceList;
	/**
	 * cq_dept spinner
	 */
	Spinner cqDept;
	/**
	 * departments list
	 */
	ArrayList<ArrayList> deptList;
	/**
	 * Both tasks are started before the views are prepared, and the three list fields and spinners
	 * stay null until fetchSpinnerVal's result arrives, which is why submitCNQ and resetCNQ check
	 * the lists for null first.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_comp_and_queries);

		// If this result is a String, noCNQ replaces the list with the add form.
		getCNQ();
		
		// The email field is filled in only when a login email is held; otherwise it keeps the
		// layout's content and the student must type it.
		if(LoginUtils.EMAIL_ID != null)
		{
			((TextView) findViewById(R.id.cq_email)).setText( LoginUtils.EMAIL_ID);
		}
		fetchSpinnerVal();
		
		// Limits passed are 50 characters for subject and contact name and 100 for problem and
		// place description.
		Utility.checkLength(this, (TextView) findViewById(R.id.cq_subj), 50);
		Utility.checkLength(this, (TextView) findViewById(R.id.cq_contact_name), 50);
		Utility.checkLength(this, (TextView) findViewById(R.id.cq_problem), 100);
		Utility.checkLength(this, (TextView) findViewById(R.id.cq_place_desc), 100);
	}

	/**
	 * show cq add view
	 * @param v
	 */
	public void addCNQ(View v){
		// Click handler for the add button; it only hides the tiles, which stay in cq_view_ll and
		// return if getCNQ runs again.
		noCNQ();
	}
	
	/**
	 * get student complaints and queries details
	 */
	private void getCNQ(){
		// The result is either a String, meaning an error or no data, or a JSONArray of complaint
		// objects.
		new LSAsyncTask<>(this, new DoAsASyncTask<Object, Object, Object>(){
			@Override
			public Object doInBackground(Object... params) {
				ArrayList<BasicNameValuePair> jsonValues = new ArrayList<BasicNameValuePair>();
				jsonValues.add(new BasicNameValuePair("moduleId", "staffProfileModule"));
				jsonValues.add(new BasicNameValuePair("operationId", "VIEW_COMPLAINTS_QUERIES"));
				
				return ServerMethods.connectToServerScreen(jsonValues);
			}
			@Override
			public void onPreExecute() {
			}
			@Override
			public void onCancelled() {
			}
			@Override
			public void onCancelled(Object result) {
			}
			@Override
			public void onProgressUpdate(Object... values) {
			}
			@Override
			public void onPostExecute(Object result) {
				// Any non-String result takes this branch, so a null or empty array shows an empty
				// list that still has the add button.
				if(!(result instanceof String)){
					findViewById(R.id.cq_view_ll).setVisibility(View.VISIBLE);
					findViewById(R.id.add_cq).setVisibility(View.VISIBLE);
					// Reverses noCNQ so that only the list and the add button are visible.
					findViewById(R.id.cnq_add_sv).setVisibility(View.GONE);
					findViewById(R.id.cq_cancel).setVisibility(View.GONE);
					findViewById(R.id.cq_submit).setVisibility(View.GONE);
					
					JSONArray convert = (JSONArray)result; 
					JSONObject jo;
					LinearLayout ll = (LinearLayout)findViewById(R.id.cq_view_ll);
					// Tiles from an earlier load are cleared first, so running this again does not
					// duplicate them.
					ll.removeAllViews();
					if(convert != null && convert.length() > 0){
						compSize = convert.length();
						for(int i = 0; i < convert.length(); i++){
							jo = MobileUtils.getJSONObject(convert, i);
							
							// The tile layout's view ids are named after holidays; the key texts
							// are replaced below so the tile reads as a complaint.
							RelativeLayout rl = (RelativeLayout)getLayoutInflater().inflate(R.layout.view_cq_tile, ll, false);
							TextView callID = (TextView) rl.findViewById(R.id.call_no); 
							TextView title_key = (TextView) rl.findViewById(R.id.holiday_name_tv);
							TextView title = (TextView) rl.findViewById(R.id.holiday_name);
							TextView date_key = (TextView) rl.findViewById(R.id.holi_campus_tv);
							TextView date = (TextView) rl.findViewById(R.id.holi_campus);
							TextView closeDate_key = (TextView) rl.findViewById(R.id.holi_date_tv);
							TextView closeDate = (TextView) rl.findViewById(R.id.holi_date);
							// Call ID is the complainer id followed by the complaint number
							callID.setVisibility(View.VISIBLE);
							// For example, cmplnerId "S12" and cmplntNo 7 give "S12 - 007"; the
							// "00" is fixed, so number 15 gives "S12 - 0015".
							callID.setText(MobileUtils.getJSONString(jo, "cmplnerId")+" - 00"+MobileUtils.getJSONShort(jo, "cmplntNo"));
							
							title_key.setText("Title");
							title.setText(MobileUtils.getJSONString(jo, "cmplntTtl"));
							date_key.setText("Date");
							date.setText(MobileUtils.getJSONString(jo, "cmplntDate"));
							closeDate_key.setText("Close Date");
							String closeDateStr = MobileUtils.getJSONString(jo, "cmplntCloseDate");
							// isEmpty is true for both null and "", so an open complaint shows
							// "--".
							if(TextUtils.isEmpty(closeDateStr)){
								closeDate.setText("--");
							}else{
								closeDate.setText(closeDateStr);
							}
							ll.addView(rl);
						}
					}					
				}else{
					//There are no complaints in the database
					noCNQ();
				}
			} 
		}).execute();
	}
	
	/**
	 * show the add form when there are no complaints and queries to list
	 */
	private void noCNQ(){
		// cq_cancel is left as it is, while getCNQ's success path hides it.
		findViewById(R.id.cq_view_ll).setVisibility(View.GONE);
		findViewById(R.id.add_cq).setVisibility(View.GONE);
		findViewById(R.id.cnq_add_sv).setVisibility(View.VISIBLE);
		findViewById(R.id.cq_submit).setVisibility(View.VISIBLE);
	}
	
	/**
	 * add student complaints and queries details
	 * @param view
	 */
	public void submitCNQ(final View view){
		// A list stays null if the prerequisites call failed or omitted its key, and submitting is
		// then blocked even though that spinner is hidden.
		if(compPlaceList == null) {
			Toast.makeText(this, "Complaint Place list not defined", Toast.LENGTH_SHORT).show();
			return;
		}
		if(compTypeList == null) {
			Toast.makeText(this, "Complaint Type list not defined", Toast.LENGTH_SHORT).show();
			return;
		}
		if(deptList == null) {
			Toast.makeText(this, "Department list not defined", Toast.LENGTH_SHORT).show();
			return;
		}
		
		final String subject = ((TextView) findViewById(R.id.cq_subj)).getText().toString();
		final String problem = ((TextView) findViewById(R.id.cq_problem)).getText().toString();
		final String name = ((TextView) findViewById(R.id.cq_contact_name)).getText().toString();
		final String phone =((TextView) findViewById(R.id.cq_phone)).getText().toString();
		final String email =((TextView) findViewById(R.id.cq_email)).getText().toString();
		
		// Fields are checked in this order, and only the first empty one is reported; the place
		// description may be left empty.
		if(TextUtils.isEmpty(subject)){
			Toast.makeText(this, "Enter Subject", Toast.LENGTH_SHORT).show();
		}else if(TextUtils.isEmpty(problem)){
			Toast.makeText(this, "Enter Problem", Toast.LENGTH_SHORT).show();
		}else if(TextUtils.isEmpty(name)){
			Toast.makeText(this, "Enter your Name", Toast.LENGTH_SHORT).show();
		}else if(TextUtils.isEmpty(phone)){
			Toast.makeText(this, "Enter  your Phone Number", Toast.LENGTH_SHORT).show();
		}else if(TextUtils.isEmpty(email)){
			Toast.makeText(this, "Enter your Email Id", Toast.LENGTH_SHORT).show();
		}else{
			// subject, problem, name, phone and email are read before the task starts and captured
			// as finals.
			new LSAsyncTask<>(this, new DoAsASyncTask<Object, Object, Object>(){
				@Override
				public Object doInBackground(Object... params) {
					ArrayList<BasicNameValuePair> jsonValues = new ArrayList<BasicNameValuePair>();
					jsonValues.add(new BasicNameValuePair("moduleId", "staffProfileModule"));
					jsonValues.add(new BasicNameValuePair("operationId", "COMPLAINTS_QUERIES"));
					
					// The position indexes the values list at index 0, parallel to the labels the
					// spinner shows. For example, from [{label:"Hostel", value:"3"}], position 0
					// sends "3". A position of -1 (no selection) sends "".
					if(cqPlace.getSelectedItemPosition() != -1)
						jsonValues.add(new BasicNameValuePair("complaintPlace", compPlaceList.get(0).get(cqPlace.getSelectedItemPosition()).toString()));
					else
						jsonValues.add(new BasicNameValuePair("complaintPlace", ""));
					
					if(cqType.getSelectedItemPosition() != -1)
						jsonValues.add(new BasicNameValuePair("complaintType", compTypeList.get(0).get(cqType.getSelectedItemPosition()).toString()));
					else
						jsonValues.add(new BasicNameValuePair("complaintType", ""));
					
					if(cqDept.getSelectedItemPosition() != -1)
						jsonValues.add(new BasicNameValuePair("deptId", deptList.get(0).get(cqDept.getSelectedItemPosition()).toString()));
					else
						jsonValues.add(new BasicNameValuePair("deptId", ""));
					
					
					jsonValues.add(new BasicNameValuePair("complaintPlaceDesc", ((TextView) findViewById(R.id.cq_place_desc)).getText().toString()));
					jsonValues.add(new BasicNameValuePair("complaintTitle", subject));
					jsonValues.add(new BasicNameValuePair("complaintDesc", problem));
					jsonValues.add(new BasicNameValuePair("name", name));
					jsonValues.add(new BasicNameValuePair("phoneNum", phone));
					jsonValues.add(new BasicNameValuePair("email", email));
					
					// Uses a different server method and operation from the list load.
					return ServerMethods.saveAtAcademiaServerJSON(jsonValues);
				}
				@Override
				public void onPreExecute() {
				}
				@Override
				public void onCancelled() {
				}
				@Override
				public void onCancelled(Object result) {
				}
				@Override
				public void onProgressUpdate(Object... values) {
				}
				@Override 
				public void onPostExecute(Object result) {
					// The keyboard is hidden before the toast, whatever the outcome.
					Utility.hideSoftInput(StudentCompAndQueries.this, view);
					// A String result is an error text; the form and its input stay as they are.
					if(result instanceof String){
						//error message
						Toast.makeText(StudentCompAndQueries.this, result.toString(), Toast.LENGTH_SHORT).show();						
					}else{
						try{
							//server response message
							JSONObject jo = (JSONObject)result;
							// If "message" is missing, get throws JSONException, so the activity
							// neither shows a toast nor closes, and the exception is only printed.
							Toast.makeText(StudentCompAndQueries.this, jo.get("message").toString(), Toast.LENGTH_SHORT).show();
							// The screen closes only when the server reports errorFlag false;
							// otherwise the message is shown and the form stays open.
							if( !MobileUtils.getJSONBoolean(jo, "errorFlag")){
								finish();
							}
						}catch(JSONException je){
							je.printStackTrace();
						}	
					}
				}
			}).execute();
		}
	}
			
	/**
	 * reset student complaints and queries details
	 * @param view
	 */
	public void resetCNQ(View view){
		((TextView) findViewById(R.id.cq_place_desc)).setText("");
		((TextView) findViewById(R.id.cq_subj)).setText("");
		((TextView) findViewById(R.id.cq_problem)).setText("");
		((TextView) findViewById(R.id.cq_contact_name)).setText("");
		((TextView) findViewById(R.id.cq_phone)).setText("");
		((TextView) findViewById(R.id.cq_email)).setText("");
		// cqType, cqPlace and cqDept are assigned in fetchSpinnerVal's result, so each is reset
		// only once its list is known to be loaded.
		if(compTypeList != null)
			cqType.setSelection(0);
		if(compPlaceList != null)
			cqPlace.setSelection(0);
		if(deptList != null)
			cqDept.setSelection(0);
	}
	
	/**
	 * get spinner values for complaints and queries
	 * 
	 */
	private void fetchSpinnerVal()
	{
		// Uses a different module from the complaint calls; the result is expected as a map from
		// list name to a list of label/value maps.
		new LSAsyncTask<>(this, new DoAsASyncTask<Object, Object, Object>(){
			@Override
			public Object doInBackground(Object... params) {
				ArrayList<BasicNameValuePair> jsonValues = new ArrayList<BasicNameValuePair>();
				jsonValues.add(new BasicNameValuePair("moduleId", "collegeNewsFeedModule"));
				jsonValues.add(new BasicNameValuePair("operationId", "FETCH_PREREQUISITES_FOR_CNQ"));
				
				return ServerMethods.connectToServerJSONtoHashMap(jsonValues);
			}
			@Override
			public void onPreExecute() {
			}
			@Override
			public void onCancelled() {
			}
			@Override
			public void onCancelled(Object result) {
			}
			@Override
			public void onProgressUpdate(Object... values) {
			}
			@Override
			public void onPostExecute(Object result) {
				// Any key that is absent leaves its list field unchanged, so it stays null on the
				// first load.
				if(result instanceof HashMap){
					//Unchecked cast; the inner maps are not checked for their types.
					HashMap<String, ArrayList<HashMap>> hmap = (HashMap<String, ArrayList<HashMap>>) result;
					if(hmap.containsKey("complTypeList")){
						ArrayList<HashMap> tempObj = hmap.get("complTypeList");
						compTypeList = getAdapter(tempObj);
					}
					if(hmap.containsKey("complPlaceList")){
						ArrayList<HashMap> tempObj = hmap.get("complPlaceList");
						compPlaceList = getAdapter(tempObj);
					}
					if(hmap.containsKey("deptList")){
						ArrayList<HashMap> tempObj = hmap.get("deptList");
						deptList = getAdapter(tempObj);
					}
					
					// A spinner whose list was never loaded gets no adapter and is hidden further
					// down.
					ArrayAdapter<String> type = null, place = null, dept = null; 
					
					if(compTypeList != null){
						type =  new ArrayAdapter<String>(StudentCompAndQueries.this, R.layout.staff_suggestion, compTypeList.get(1));
					}
					if(compPlaceList != null){
						place =  new ArrayAdapter<String>(StudentCompAndQueries.this, R.layout.staff_suggestion, compPlaceList.get(1));
					}
					if(deptList != null){
						dept =  new ArrayAdapter<String>(StudentCompAndQueries.this, R.layout.staff_suggestion, deptList.get(1));
					}
					
					// The spinner fields are assigned only on this branch; after a String or any
					// other result they stay null.
					cqType = (Spinner) findViewById(R.id.cq_type);
					cqPlace = (Spinner) findViewById(R.id.cq_place);
					cqDept = (Spinner) findViewById(R.id.cq_dept);
					
					if(type != null)
						cqType.setAdapter(type);
					else
						cqType.setVisibility(View.GONE);
					if(place != null)
						cqPlace.setAdapter(place);
					else
						cqPlace.setVisibility(View.GONE);
					if(dept != null)
						cqDept.setAdapter(dept);
					else
						cqDept.setVisibility(View.GONE);
				}else if(result instanceof String){
					// Any result that is neither a map nor a String is ignored without a message.
					Toast.makeText(StudentCompAndQueries.this, result.toString(), Toast.LENGTH_SHORT).show();
				}
			}
		}).execute();
	}
		/**
		 * split a list of label/value maps into a list of values and a list of labels
		 * @param temp list of maps with "label" and "value" entries
		 * @return list holding the values at index 0 and the labels at index 1
		 */
		public ArrayList getAdapter(ArrayList temp)
		{
			// Labels and values are collected independently, so a map missing one key puts later
			// pairs out of step. For example, [{label:A}, {label:B, value:2}] gives values [2] and
			// labels [A, B], so choosing A sends 2. Null entries are skipped, and an empty input
			// still returns two empty lists.
			ArrayList valuesAndLabels = new ArrayList();
			ArrayList values = new ArrayList();
			ArrayList labels = new ArrayList();
			int size = temp.size(); 
			HashMap<String,Object> temp2;
			for(int i = 0 ; i < size; i++ )
			{
				temp2 = (HashMap) temp.get(i);
				if(temp2 != null){
					if(temp2.containsKey("label")){
						labels.add(temp2.get("label"));
					}
					if(temp2.containsKey("value")){
						values.add(temp2.get("value"));
					}
				}
			}
			valuesAndLabels.add(0,values);
			valuesAndLabels.add(1,labels);
			return valuesAndLabels;
		}
		
		@Override
		public void onBackPressed() {
			// super finishes this activity; the home page is then started with CLEAR_TOP, which
			// removes any activities above an existing home instance in the task.
			super.onBackPressed();
			Intent intent = new Intent(this, StudentHomePageActivityNew.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}
}
