/*
 * Lets a staff member find students and add remarks about them. On start it checks for remark
 * types, loads the teacher's classes as a row of tappable tiles and auto-selects the first one.
 * Choosing a tile loads that class's students as rows with photos. Each row opens the student's
 * profile and may offer an add-remarks dialog. Name-or-id suggestions feed the autocomplete box,
 * which reports a chosen student back through showSelectedStudent so the profile can be opened.
 */
package com.torlevex.LSA_College.activities.staff;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.torlevex.LSA_College.R;
import com.torlevex.LSA_College.activities.student.StudentProfile1;
import com.torlevex.LSA_College.components.CustomiseAutoCompleteTextView;
import com.torlevex.LSA_College.components.RoundedCornerImageView;
import com.torlevex.LSA_College.components.StudentSearchCallBack;
import com.torlevex.LSA_College.server.staff.ServerMethods;
import com.torlevex.LSA_College.system.common.DoAsASyncTask;
import com.torlevex.LSA_College.system.common.JSonHelper;
import com.torlevex.LSA_College.system.common.LSAsyncTask;
import com.torlevex.LSA_College.system.common.LoginUtils;
import com.torlevex.LSA_College.util.common.ImageFetcher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Pattern;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the StudentSearchCallBack of its own autocomplete field, so the field can ask for
 * suggestions and report picks back here.
 */
public class SearchStudentActivity extends LSAStaffActionBarBaseClass implements StudentSearchCallBack {

	CustomiseAutoCompleteTextView autoCompleteTextView;
	Context context;
	LinearLayout main;
	ProgressBar findStudentProgressBar;
	private LinearLayout scrollLL;
	ScrollView scrollView;
	View view;
	/**
	 * Next position to give a class tile; it is never reset, so tile positions keep counting
	 * across calls and must line up with the entries of ServerMethods.sexnIds.
	 */
	int classIndex=0;
	/**
	 * Position of the tile whose students are shown; the recently-contacted label sends it on as
	 * cls_id.
	 */
	private int selectedClass;
	/**
	 * The student-list request still in flight, kept so a new class selection can cancel it first.
	 */
	private LSAsyncTask asyncTaskStuList;
	LinearLayout studList;
	AlertDialog alertDialog;
	/**
	 * Parallel lists from the remark-type response: the spinner shows label entries, and the same
	 * index picks the value that is sent.
	 */
	ArrayList label,value;
	/**
	 * Static, so it starts false and keeps its value across instances. It is set true when the
	 * remark-type request returns a String and false otherwise. Rows built while it is true hide
	 * the add-remarks button.
	 */
	private static boolean remarkTypeAvailable;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context=this;
		setContentView(R.layout.staff_search_student);
		LayoutInflater inflater = getLayoutInflater();
		LinearLayout mainLayout = (LinearLayout) inflater.inflate(R.layout.staff_search_student, null);
		// With both arguments empty, addRemarks only fetches the remark types and sets
		// remarkTypeAvailable; it returns before any dialog is built.
		addRemarks("","");
		fetchTeacherClasses();
		findStudentProgressBar = (ProgressBar) findViewById(R.id.findStudentProgressBar);
		autoCompleteTextView = (CustomiseAutoCompleteTextView) findViewById(R.id.autoCompleteTextView);
		autoCompleteTextView.initialise(this, this);
		scrollLL = (LinearLayout) findViewById(R.id.scrollLL);
		main= (LinearLayout)findViewById(R.id.studsearchlay);
		scrollView=(ScrollView)findViewById(R.id.scrollView);
		// Hides the soft keyboard so it does not open over the class tiles when the screen
		// appears.
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
		findViewById(R.id.sss_recently_contacted).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent=new Intent(SearchStudentActivity.this,ClassActivity.class);
				intent.putExtra("cls_id",selectedClass);
				startActivity(intent);
			}
		});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		Intent intent = new Intent(this, StaffHomePageNew.class);
		// CLEAR_TOP drops any activities stacked above an existing home screen, so Back lands on
		// home rather than on an older screen.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}


	public void btn_advanced_search_onClick(View view) {
		startActivity(new Intent(this, AdvanceSearchStudentActivity.class));
	}

	public void onSearchGoBtnClick(View view) {
		// The trimmed query is the only thing passed on, under the "search" extra.
		startActivity(new Intent(this, StudentSearchResultActivity.class).putExtra("search", autoCompleteTextView.getText().toString().trim()));
	}

	/**
	 * ASyncTask to fetch Suggestion of Student Name and student id
	 */
	public void fetchStudentNameAndSxn(final String namestartingWith) 
	{

		new LSAsyncTask(this, new DoAsASyncTask() {

			@Override
			public void onPreExecute() {

			}

			@Override
			public Object doInBackground(Object... params) 
			{

				ArrayList<BasicNameValuePair> parameters = new ArrayList<BasicNameValuePair>();

				parameters.add(new BasicNameValuePair("moduleId", "clgStudentSearchModule"));
				parameters.add(new BasicNameValuePair("operationId", "FETCH_STUDENT_ADVANCED"));

				// The regex needs a digit anywhere in the prefix. "ab12" is sent as
				// idStartingWith, while "Ann" is sent as studentNameStartingWith.
				if (Pattern.compile(".*[0-9].*").matcher(namestartingWith).matches()) 
				{
					parameters.add(new BasicNameValuePair("idStartingWith", namestartingWith));
				}

				else
				{
					parameters.add(new BasicNameValuePair("studentNameStartingWith", namestartingWith));
				}

				return ServerMethods.connectToServerJSONtoArrayList(parameters);
			}

			@Override
			public void onProgressUpdate(Object... values) {

			}

			@Override
			public void onPostExecute(Object result) 
			{
				// A String result carries an error, and the suggestions are then left unchanged.
				if (!(result instanceof String))
				{
					@SuppressWarnings("unchecked")
					ArrayList<HashMap<String, String>> studentsArrList = (ArrayList<HashMap<String, String>>) result;

					ArrayList<String> studentNameIdsArrList = new ArrayList<String>();
					HashMap<String, String> nameIdCodeMap = new HashMap<String, String>();
					for (HashMap<String, String> hashMap : studentsArrList) 
					{
						// A suggestion is shown as the full name on one line and the id on the
						// next. The map lets the field recover the id from the chosen text; two
						// identical entries appear twice in the list but share one map key.
						String studentNameAndId = hashMap.get("fullName") + "\n" + hashMap.get("studentId");
						studentNameIdsArrList.add(studentNameAndId);									// studentNameAndId (fullName + studentId) used for search
						nameIdCodeMap.put(studentNameAndId, hashMap.get("studentId"));					// studentId used to show the selected student details
					}
					
					autoCompleteTextView.setData(studentNameIdsArrList, nameIdCodeMap);
				} 
			}

			@Override
			public void onCancelled() {

			}

			@Override
			public void onCancelled(Object obj) {

			}

		}).execute();
	}

	@Override
	public void showSelectedStudentNew(final HashMap<String,Object> result) {
	}

	@Override
	public void showSelectedStudent(final String studentId) {

		new LSAsyncTask(this, new DoAsASyncTask() {

			@Override
			public void onPreExecute() {

			}

			@Override
			public Object doInBackground(Object... params) {

				ArrayList<BasicNameValuePair> parameters = new ArrayList<BasicNameValuePair>();

				parameters.add(new BasicNameValuePair("moduleId", "clgStudentSearchModule"));
				parameters.add(new BasicNameValuePair("operationId", "FETCH_STUDENT"));
				parameters.add(new BasicNameValuePair("studentId", studentId));

				return ServerMethods.connectToServerJSON(parameters);
			}

			@Override
			public void onProgressUpdate(Object... values) {

			}

			@Override
			public void onPostExecute(Object result)
			{
				// A null or String result ends the lookup quietly, without opening a profile.
				if (result == null || result instanceof String) 
				{

				} 

				else 
				{
					JSONObject studentJsonObj = (JSONObject) result;
					try 
					{
						// The student's semester is passed as the classSxn extra of the profile
						// screen.
						showStudentProfile(studentJsonObj.getString("fullName"), studentJsonObj.getString("semester"), studentId);
					} 
					catch (JSONException e) 
					{
						e.printStackTrace();
					}
				}

			}

			@Override
			public void onCancelled() {

			}

			@Override
			public void onCancelled(Object obj) {

			}

		}).execute();
	}

	private void showStudentProfile(String studentName, String classSxn, String studentId)
	{
		Intent showStudentProfileIntent = new Intent(this, StudentProfile1.class);
		showStudentProfileIntent.putExtra("studentName", studentName);
		showStudentProfileIntent.putExtra("classSxn", classSxn);
		showStudentProfileIntent.putExtra("studentId", studentId);
		startActivity(showStudentProfileIntent);
	}
	/**
	 * Asks for the teacher's section list through ServerMethods.getClassesList. This callback's
	 * own doInBackground returns null, and only onPostExecute handles the result it is given.
	 */
	private void fetchTeacherClasses()
	{
		ArrayList<BasicNameValuePair> parameters = new ArrayList<BasicNameValuePair>();
		parameters.add(new BasicNameValuePair("moduleId", "attendanceModule"));
		parameters.add(new BasicNameValuePair("operationId", "FETCH_SXN_LIST"));
		ServerMethods.getClassesList(parameters, this, new DoAsASyncTask() {
			@Override
			public void onProgressUpdate(Object[] values) {}

			@Override
			public void onPreExecute() {}

			@Override
			public Object doInBackground(Object[] params) {
				return null;
			}

			@Override
			public void onPostExecute(Object result) {
				// Any result that is not a String is taken to be an array of class names.
				if (!(result instanceof String)) {
					fetchTeacherClassesNew((String[]) result);
				}
			}

			@Override
			public void onCancelled(Object obj) {}

			@Override
			public void onCancelled() {}
		});
	}
	private void fetchTeacherClassesNew(String[] result) {
		// A null list hides the class heading, the recently-contacted label and the image, so no
		// empty class strip is shown.
		if (result == null) {
			findViewById(R.id.sss_classes_tv).setVisibility(View.GONE);
			findViewById(R.id.sss_recently_contacted).setVisibility(View.GONE);
			findViewById(R.id.imageView).setVisibility(View.GONE);
			return;
		}
		// Tiles get consecutive positions; for three classes these are 0, 1 and 2. Each position
		// picks the matching section ids in showClasses1.
		for (String data : result) {
			scrollLL = (LinearLayout) findViewById(R.id.scrollLL);
			scrollLL.addView(showClasses1(data, classIndex));
			classIndex++;
		}
		findViewById(R.id.sss_classes_tv).setVisibility(View.VISIBLE);
		findViewById(R.id.sss_recently_contacted).setVisibility(View.VISIBLE);
		findViewById(R.id.imageView).setVisibility(View.VISIBLE);
	}
	/**
	 * Builds one class tile. Position 0 starts selected and loads its students at once; every
	 * other tile starts dimmed to 0.42 alpha. Any exception is only printed, and the tile is still
	 * returned, perhaps without its click handler.
	 */
	private TextView showClasses1(final String data, final int position)
	{
		final TextView txt_class=new TextView(context);
		txt_class.setWidth(700);
		txt_class.setHeight(370);
		try
		{
			// Colons become line breaks and spaces are dropped, so "CSE 3:A" is shown as "CSE3"
			// over "A".
			String temp=data.replace(":","\n").replace(" ", "");
			txt_class.setText(temp);
			// The section ids for this tile come from ServerMethods.sexnIds by position. Its
			// string form is later split on commas in addRemarks, which reads the fourth piece as
			// the stage id.
			final JSONArray values= ServerMethods.sexnIds.get(position);
			final String progStagDispSxn = JSonHelper.jsonArrayToString(ServerMethods.sexnIds.get(position)).toString();
			// Only the tile at position 1 gets the staff_frame background; all others get
			// staff_frame2.
			if (position==1) {
				txt_class.setBackgroundResource(R.drawable.staff_frame);
			} else {
				txt_class.setBackgroundResource(R.drawable.staff_frame2);
			}
			txt_class.setPadding((int)getResources().getDimension(R.dimen.padding_med), (int)getResources().getDimension(R.dimen.padding_med), (int)getResources().getDimension(R.dimen.padding_med), 0);
			txt_class.setAlpha(0.42f);
			txt_class.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view)
				{
					// The view field holds the highlighted tile. Tapping it again does nothing,
					// and tapping another tile dims the old one before the new one is highlighted.
					if (SearchStudentActivity.this.view != null) {
						if (SearchStudentActivity.this.view == txt_class) {
							return;
						}
						SearchStudentActivity.this.view.setAlpha(0.42f);
					}
					txt_class.setAlpha(1.0f);
					SearchStudentActivity.this.view = txt_class;
					SearchStudentActivity.this.selectedClass= position;
					// Empties the scroll view's first child before the new class's students are
					// requested.
					ViewGroup vg = (ViewGroup) scrollView.getChildAt(0);
					vg.removeAllViews();
					((TextView) SearchStudentActivity.this.findViewById(R.id.sss_recently_contacted)).setText("Class " + data);
					SearchStudentActivity.this.populateClassList(progStagDispSxn, values);
				}
			});
			if (position == 0) {
				SearchStudentActivity.this.view = txt_class;
				txt_class.setAlpha(1.0f);
				((TextView)SearchStudentActivity.this.findViewById(R.id.sss_recently_contacted)).setText("Class " + data);
				populateClassList(progStagDispSxn, values);
				// The first tile is recorded as the selected class without a tap.
				selectedClass=position;
			}

		}catch (Exception e)
		{
			e.printStackTrace();
		}
		return txt_class;
	}

	private void populateClassList(final String progStageDispSxn, final JSONArray values)
	{
		// A pending or running request for an earlier class is cancelled before the new one
		// starts, so only one student-list request is kept at a time.
		if (asyncTaskStuList != null && (asyncTaskStuList.getStatus() == AsyncTask.Status.RUNNING || asyncTaskStuList.getStatus() == AsyncTask.Status.PENDING)) {
			asyncTaskStuList.cancel(true);
		}
		asyncTaskStuList = new LSAsyncTask(this, new DoAsASyncTask() {
			@Override
			public Object doInBackground(Object... params) {
				ArrayList<BasicNameValuePair> nameValuePairArrayList = new ArrayList<BasicNameValuePair>();
				int year = 0;
				int no = 0;
				int group = 0;
				// session year, group and number sit at fixed positions of the section ids
				try {
					year= values.getInt(6);
					group=values.getInt(7);
					// Index 8 goes to ssnNo and index 7 to ssnGrp, so the request order differs
					// from the read order.
					no= values.getInt(8);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				nameValuePairArrayList.add(new BasicNameValuePair("moduleId", "clgStudentSearchModule"));
				nameValuePairArrayList.add(new BasicNameValuePair("operationId", "FETCH_STUDENT_LIST_NEW"));
				nameValuePairArrayList.add(new BasicNameValuePair("progDispStageSubjSxn", progStageDispSxn));
				nameValuePairArrayList.add(new BasicNameValuePair("ssnYr", String.valueOf(year)));
				nameValuePairArrayList.add(new BasicNameValuePair("ssnNo", String.valueOf(no)));
				nameValuePairArrayList.add(new BasicNameValuePair("ssnGrp", String.valueOf(group)));
				return ServerMethods.connectToServerJSONtoArrayList(nameValuePairArrayList);
			}

			@Override
			public void onPreExecute() {

			}

			@Override
			public void onProgressUpdate(Object... values) {

			}

			@Override
			public void onPostExecute(Object result)
			{
				if (!(result instanceof String)) {
					@SuppressWarnings("unchecked")
					ArrayList<HashMap<String, String>> result_ArrList= (ArrayList<HashMap<String, String>>)result;
					// The old list is cleared first so rows from a previous class do not stay
					// under the new ones.
					studList = (LinearLayout) findViewById(R.id.studlistscroll);
					studList.removeAllViews();
					for (HashMap<String, String> studListHashMap : result_ArrList) {
						studList.addView(addStudentList(studListHashMap,progStageDispSxn));
					}
				} else {
					// A String result is shown to the user as the error message.
					showMessage(result.toString());
				}
			}

			@Override
			public void onCancelled() {

			}

			@Override
			public void onCancelled(Object obj) {

			}
		});
		asyncTaskStuList.execute();
	}

	private LinearLayout addStudentList(final HashMap<String, String> studListHashMap, final String progStageDispSxn)
	{
		LayoutInflater inflater = getLayoutInflater();
		final LinearLayout lisRelativeLay = (LinearLayout) inflater.inflate(R.layout.staff_studentlist, null);
		RoundedCornerImageView studImageView = (RoundedCornerImageView) lisRelativeLay.findViewById(R.id.studImageView);
		final String studentId = studListHashMap.get("studentId");
		final String regId=studListHashMap.get("universityRollNo");
		TextView nameView = (TextView) lisRelativeLay.findViewById(R.id.name);
		TextView detailsView = (TextView) lisRelativeLay.findViewById(R.id.details);
		// idRollFlag comes from the launching intent and defaults to 0. A university roll number
		// of "0" means none is set.
		short Flag=getIntent().getShortExtra("idRollFlag", (short) 0);
		// With flag 2 only one id is shown: the roll number when set, else the student id. With
		// flag 3 and a roll number both are shown, as "S101 (7788)". Every other case shows the
		// student id.
		if(Flag== 2) {
			if (regId.equalsIgnoreCase("0")) {
				detailsView.setText(studentId);
			} else {
				detailsView.setText(regId);
			}
		}else if(Flag == 3 & !regId.equalsIgnoreCase("0"))

		{
			detailsView.setText(studentId + " (" + regId + ")");
		}
		else
		{
			detailsView.setText(studentId);
		}
		nameView.setText(studListHashMap.get("studentName"));
		lisRelativeLay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Switches the row to the pressed-state drawable before the profile opens.
				lisRelativeLay.setBackgroundDrawable(getResources().getDrawable(R.drawable.student_performance_click_states));
				Intent studprofileIntent = new Intent(getApplicationContext(), StudentProfile1.class);
				studprofileIntent.putExtra("studentName", studListHashMap.get("studentName"));
				studprofileIntent.putExtra("classSxn", studListHashMap.get("semester"));
				studprofileIntent.putExtra("studentId", studListHashMap.get("studentId"));
				startActivity(studprofileIntent);

			}
		});
		// This reads the flag's value at the time the row is built, so rows made before the
		// remark-type answer arrives use the old value.
		if(remarkTypeAvailable)
		{
			lisRelativeLay.findViewById(R.id.add_remarks).setVisibility(View.INVISIBLE);
		}
		else
		{
			lisRelativeLay.findViewById(R.id.add_remarks).setVisibility(View.VISIBLE);
			// The button carries this row's student id and the class's section string into the
			// remarks dialog.
			lisRelativeLay.findViewById(R.id.add_remarks).setOnClickListener(
				(v) -> addRemarks(studentId,progStageDispSxn)
			);
		}
		int img_size = (int)getResources().getDimension(R.dimen.img_bounds);
		ImageFetcher imageFetcher = new ImageFetcher(this, studImageView, img_size);
		// Each row's photo loads on the inherited threadPoolExecutor, not the serial default
		// executor. The URL is IMAGE_URL followed by the student id.
		imageFetcher.executeOnExecutor(threadPoolExecutor, LoginUtils.IMAGE_URL + studentId);
		return lisRelativeLay;
	}

	/**
	 * Fetches the remark types and, for a real student, opens a dialog to write and send a remark.
	 * Empty arguments only refresh remarkTypeAvailable, as onCreate does.
	 */
	private void addRemarks(final String studentId,final String prog)
	{
		new LSAsyncTask(this, new DoAsASyncTask() {
			@Override
			public Object doInBackground(Object... datas) {
				ArrayList<BasicNameValuePair> parameters = new ArrayList<BasicNameValuePair>();
				parameters.add(new BasicNameValuePair("moduleId","clgStudentSearchModule"));
				parameters.add(new BasicNameValuePair("operationId","GET_REMARKS_TYPE"));
				return ServerMethods.connectToServerJSONArray(parameters);
			}
			@Override
			public void onPreExecute() {
			}
			@Override
			public void onProgressUpdate(Object... values) {
			}
			@Override
			public void onPostExecute(Object result) {
				if(!(result instanceof String)) {
					// Cleared even when the list turns out empty, so the add-remarks button stays
					// visible in that case.
					remarkTypeAvailable=false;
					ArrayList<HashMap<String, Object>> entries = JSonHelper.jsonArrayToArrayList((JSONArray) result);
					if(entries.size()==0)
					{
						Toast.makeText(SearchStudentActivity.this,"No remarks type available", Toast.LENGTH_SHORT).show();
						return;
					}
					// Both arguments empty marks the probe call from onCreate, which needs no
					// dialog.
					if(studentId.equalsIgnoreCase("") && prog.equalsIgnoreCase("") )
					{
						return;
					}
					label = new ArrayList();
					value = new ArrayList();
					for(int i=0;i<entries.size();i++){
						HashMap<String, Object> map=entries.get(i);
						label.add(map.get("label"));
						value.add(map.get("value"));
					}
					AlertDialog.Builder builder = new AlertDialog.Builder(SearchStudentActivity.this);
					LinearLayout remarkLayout = (LinearLayout) (SearchStudentActivity.this.getLayoutInflater().inflate(R.layout.add_remarks_for_student,(ViewGroup) null,false));
					builder.setView(remarkLayout);
					alertDialog = builder.create();
					TextView remarksTitle=remarkLayout.findViewById(R.id.remarks_title);
					TextView remarksDesc=remarkLayout.findViewById(R.id.remarks_desc);
					Spinner remarksType =remarkLayout.findViewById(R.id.remarks_type);
					ArrayAdapter adapter=new ArrayAdapter(SearchStudentActivity.this, R.layout.staff_suggestion,label);
					remarksType.setAdapter(adapter);
					// The section string must split into at least four comma-separated pieces,
					// because the fourth is sent as stageId.
					final String[] parts=prog.split(",");
					remarkLayout.findViewById(R.id.remarks_submit).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							final String rmrkTitle=remarksTitle.getText().toString();
							final String rmrkDesc=remarksDesc.getText().toString();
							// Title and description must both be non-empty. Each missing field
							// shows a toast and leaves the dialog open.
							if(TextUtils.isEmpty(rmrkTitle))
							{
								Toast.makeText(SearchStudentActivity.this,"Fill Remarks Title", Toast.LENGTH_SHORT).show();
								return;
							}
							if(TextUtils.isEmpty(rmrkDesc))
							{
								Toast.makeText(SearchStudentActivity.this,"Fill Remarks Description", Toast.LENGTH_SHORT).show();
								return;
							}
							new LSAsyncTask(SearchStudentActivity.this, new DoAsASyncTask() {
								@Override
								public Object doInBackground(Object... datas) {
									ArrayList<BasicNameValuePair> parameters = new ArrayList<BasicNameValuePair>();
									parameters.add(new BasicNameValuePair("moduleId","clgStudentSearchModule"));
									parameters.add(new BasicNameValuePair("operationId","ADD_REMARKS"));
									parameters.add(new BasicNameValuePair("studentId",studentId));
									parameters.add(new BasicNameValuePair("title", rmrkTitle));
									parameters.add(new BasicNameValuePair("description",rmrkDesc));
									// A position of -1 means nothing is selected; remarksType is
									// then left out, otherwise the parallel value list gives the
									// id sent.
									if (remarksType.getSelectedItemPosition()!=-1) {
										parameters.add(new BasicNameValuePair("remarksType", String.valueOf(value.get(remarksType.getSelectedItemPosition()))));
									}
									parameters.add(new BasicNameValuePair("stageId", parts[3]));
									return ServerMethods.saveAtAcademiaServerJSON(parameters);
								}
								@Override
								public void onPreExecute() {
								}
								@Override
								public void onProgressUpdate(Object... values) {
								}
								@Override
								public void onPostExecute(Object result) {
									if(result  instanceof String)
									{
										// A String result is shown as it is; a JSON result shows
										// its "message" field.
										Toast.makeText(SearchStudentActivity.this,result.toString(), Toast.LENGTH_SHORT).show();
									}else
									{
										JSONObject jsonObject = (JSONObject) result;
										try {
											Toast.makeText(SearchStudentActivity.this,jsonObject.get("message").toString(), Toast.LENGTH_SHORT).show();
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
								}
								@Override
								public void onCancelled() {
								}
								@Override
								public void onCancelled(Object obj) {
								}
							}).execute();
							// The dialog closes as soon as the request starts, without waiting for
							// it to finish; the outcome arrives later as a toast.
							alertDialog.dismiss();
						}
					});
					remarkLayout.findViewById(R.id.remarks_cancel).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							alertDialog.dismiss();
						}
					});
					alertDialog.show();
				}
				else
				{
					// On failure any dialog still open is closed, the error is shown, and
					// add-remarks buttons are hidden on rows built after this.
					if(alertDialog!=null && alertDialog.isShowing())
					{
						alertDialog.dismiss();
					}
					Toast.makeText(SearchStudentActivity.this,result.toString(), Toast.LENGTH_SHORT).show();
					remarkTypeAvailable=true;
				}
			}
			@Override
			public void onCancelled(Object obj) {
			}
			@Override
			public void onCancelled() {
			}
		}).execute();
	}

	/**
	 * Fills the given spinner with remark-type labels and rebuilds the shared label and value
	 * lists. On a String result it closes alertDialog, so that dialog must already exist.
	 */
	private void getRemarkType(final Spinner remarksType)
	{
		new LSAsyncTask(this, new DoAsASyncTask() {
			@Override
			public Object doInBackground(Object... datas) {
				ArrayList<BasicNameValuePair> parameters = new ArrayList<BasicNameValuePair>();
				parameters.add(new BasicNameValuePair("moduleId","clgStudentSearchModule"));
				parameters.add(new BasicNameValuePair("operationId","GET_REMARKS_TYPE"));
				return ServerMethods.connectToServerJSONArray(parameters);
			}
			@Override
			public void onPreExecute() {
			}

			@Override
			public void onProgressUpdate(Object... values) {
			}
			@Override
			public void onPostExecute(Object result) {
				if(!(result instanceof String)) {
					ArrayList<HashMap<String, Object>> entries = JSonHelper.jsonArrayToArrayList((JSONArray) result);
					label = new ArrayList();
					value = new ArrayList();
					for(int i=0;i<entries.size();i++){
						HashMap<String, Object> map=entries.get(i);
						label.add(map.get("label"));
						value.add(map.get("value"));
					}
					ArrayAdapter<String> adapter=new ArrayAdapter<String>(SearchStudentActivity.this, R.layout.staff_suggestion,label);
					remarksType.setAdapter(adapter);
				}
				else
				{
					// alertDialog is dismissed without a null check here.
					alertDialog.dismiss();
					Toast.makeText(SearchStudentActivity.this,result.toString(), Toast.LENGTH_SHORT).show();
				}
			}
			@Override
			public void onCancelled() {
			}
			@Override
			public void onCancelled(Object obj) {
			}
		}).execute();
	}
}
