/*
 * Shows one tile per course from the course-details call, with attendance, the next lecture, the
 * subject and the teacher. getCourses builds the tiles in its onPostExecute. Each tile's cd_more
 * button passes that course's subject id and shown subject text to setMoreOptions. setMoreOptions
 * opens a popup whose four entries start other activities with those values as extras. Back
 * returns to the student home page.
 */
package com.torlevex.LSA_College.activities.student;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.torlevex.LSA_College.R;
import com.torlevex.LSA_College.server.staff.ServerMethods;
import com.torlevex.LSA_College.system.common.DoAsASyncTask;
import com.torlevex.LSA_College.system.common.LSAsyncTask;
import com.torlevex.LSA_College.system.common.Utility;
import com.torlevex.LSA_College.util.common.MobileUtils;

import java.util.ArrayList;
import java.util.Date;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StudentCourseActivity extends ActionBarBaseClass {

	/**
	 * Set in onCreate before getCourses runs, because the task callback and setMoreOptions both
	 * inflate with it.
	 */
	private LayoutInflater inflater;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflater = getLayoutInflater();
		setContentView(R.layout.student_courses);
		getCourses();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		Intent intent = new Intent(StudentCourseActivity.this,
				StudentHomePageActivityNew.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	/**
	 * get the student's course details and show a tile per course
	 */
	private void getCourses() {
		new LSAsyncTask<>(this, new DoAsASyncTask<Object, Object, Object>() {
			@Override
			public Object doInBackground(Object... params) {
				ArrayList<BasicNameValuePair> jsonValues = new ArrayList<BasicNameValuePair>();
				jsonValues
						.add(new BasicNameValuePair("moduleId", "learningMgmtModule"));
				jsonValues.add(new BasicNameValuePair("operationId",
						"COURSE_DETAILS"));
				return ServerMethods.connectToServerJSONArray(jsonValues);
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
				// A String result is treated as an error and nothing is shown.
				if (!(result instanceof String)) {
					TextView tv;
					JSONArray jArray = (JSONArray) result;
					JSONObject jsonObject, sceduleObject, subjectObject, lecturePlan;
					LinearLayout courseLL = (LinearLayout) findViewById(R.id.courseLL);
					for (int i = 0; i < jArray.length(); i++) {
						final RelativeLayout rl = (RelativeLayout) inflater.inflate(
								R.layout.course_detail_tile, courseLL, false);
						String subId = null;
						// A JSONException on any field stops filling that tile, but the tile is
						// still added below with its partial data and its more button.
						try {
							jsonObject = jArray.getJSONObject(i);
							tv = (TextView) rl.findViewById(R.id.attn_red);
							// Attendance reads as attended over marked; for example, atndncCnt 18
							// and atndcMarkCnt 20 show "18" and " / 20".
							tv.setText(jsonObject.getString("atndncCnt"));
							tv = (TextView) rl.findViewById(R.id.attn_total);
							tv.setText(" / "
									+ jsonObject.getString("atndcMarkCnt"));

							if (jsonObject.has("nextLecture")) {
								sceduleObject = jsonObject
										.getJSONObject("nextLecture");
								tv = (TextView) (rl
										.findViewById(R.id.cd_time));
								Utility.setText(tv, sceduleObject.getString("lctrTm"));
								tv = (TextView) (rl
										.findViewById(R.id.cd_date));
								// lectDt is parsed with the Date(String) constructor before
								// MobileUtils.dateMonth formats it.
								Utility.setText(tv, MobileUtils.dateMonth(new Date(sceduleObject.getString("lectDt"))));
								tv = (TextView) (rl
										.findViewById(R.id.lec_det));
								// Conducted lectures over the schedule's totalCount, for example
								// "12/40".
								tv.setText(jsonObject.getString("cndctdLctrCnt")
										+"/"+sceduleObject.getString("totalCount"));
								if(sceduleObject.has("lecturePlanDTO")){
									lecturePlan = sceduleObject.getJSONObject("lecturePlanDTO");
									tv = (TextView) (rl
											.findViewById(R.id.cd_topic));
									Utility.setText(tv, lecturePlan.getString("topicLinked"));
								}
							} else {
								// With no next lecture, only the date shows "--"; time, topic and
								// lecture count keep the layout's text.
								tv = (TextView) (rl
										.findViewById(R.id.cd_date));
								tv.setText("--");
							}

							if (jsonObject.has("subjectDTO")) {
								subjectObject = jsonObject.getJSONObject("subjectDTO");
								// subId stays null when subjectDTO is absent, and the popup then
								// passes null extras.
								subId = subjectObject.getString("subjectID");
								if (subjectObject.has("subjectName")) {
									tv = (TextView) (rl
											.findViewById(R.id.cd_subj));
									// Shown as code and name, for example "CS101 : Data
									// Structures".
									Utility.setText(tv, subjectObject.getString("subjectCode") + " : "
											+ subjectObject.getString("subjectName"));
								}

								if (subjectObject.has("subjTchrName")){
									tv = (TextView) (rl
											.findViewById(R.id.cd_staff));
									Utility.setText(tv, subjectObject.getString("subjTchrName"));
								} else {
									tv = (TextView) (rl
											.findViewById(R.id.cd_staff));
									tv.setVisibility(View.GONE);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						courseLL.addView(rl);
						// Copied to a final local so the listener can capture it; the subject text
						// is read from cd_subj when the button is clicked.
						final String finalSubId = subId;
						rl.findViewById(R.id.cd_more).setOnClickListener(
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										setMoreOptions(v, finalSubId, ((TextView)(rl.findViewById(R.id.cd_subj))).getText().toString());
									}
								});
					}
				}
			}
		}).execute();
	}
	
	/**
	 * show a pop-up with study material, assessment, assignment and lecture plan options
	 * 
	 * @param anchor
	 */
	private void setMoreOptions(View anchor,final String subId,final String subjectName) {
		// The popup is focusable and has a background drawable, so a touch outside it closes it.
		ScrollView more = (ScrollView) inflater.inflate(
				R.layout.pop_up_course, null, false);
		final PopupWindow morePw = new PopupWindow(more,
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		morePw.setBackgroundDrawable(new ColorDrawable(getResources().getColor(
				R.color.lsa_white)));
		more.findViewById(R.id.view_study).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(StudentCourseActivity.this,StuResourcesAct.class);
						intent.putExtra("subjectId", subId);
						intent.putExtra("subjectName", subjectName);
						// StuResourcesAct is used for both study material ("2") and assignments
						// ("1"), with the key "subjectId". The assessment and lecture-plan screens
						// use the key "subId".
						intent.putExtra("resourceType", "2");
						startActivity(intent);
						morePw.dismiss();
					}
				});
		more.findViewById(R.id.view_assessment).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						morePw.dismiss();
						Intent a = new Intent(StudentCourseActivity.this,
								StudentAssessmentPlan.class);
						a.putExtra("subId", subId);
						a.putExtra("subjectName", subjectName);
						startActivity(a);
					}
				});
		more.findViewById(R.id.view_assignment).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						morePw.dismiss();
						Intent sas = new Intent(StudentCourseActivity.this,StuResourcesAct.class);
						sas.putExtra("subjectId", subId);
						sas.putExtra("subjectName", subjectName);
						sas.putExtra("resourceType", "1");
						startActivity(sas);
					}
				});
		more.findViewById(R.id.view_lecture_plan).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						morePw.dismiss();
						Intent am = new Intent(StudentCourseActivity.this,LecturePlan.class);
						am.putExtra("subId", subId);
						// Only the subject id and flag "1" are passed; no subject name.
						am.putExtra("flag", "1");
						startActivity(am);
					}
				});
		// Anchored under the tile's more button, shifted 70 pixels left and 1 pixel down.
		morePw.showAsDropDown(anchor, -70, 1);
	}

}
