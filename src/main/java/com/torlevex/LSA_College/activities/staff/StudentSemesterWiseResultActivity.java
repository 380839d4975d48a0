/*
 * Shows one semester's results for a student from a JSON object passed as a string in the
 * "jsonObject" extra. setSubjectOrTestWisePerformance walks every key, each holding a JSONArray
 * whose first element has the scores. Keys with more than three colon-separated parts add an
 * aggregate tile with max score, score obtained and pass/fail. The other keys add subject tiles
 * that open StudentSubjectWiseResultActivity with the key, the stage id and the student id. The
 * heading is "Semester" followed by the first part of the "keyValue" extra.
 */
package com.torlevex.LSA_College.activities.staff;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torlevex.LSA_College.R;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StudentSemesterWiseResultActivity extends LSAStaffActionBarBaseClass {

	String stageId;
	String studentId;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.student_internal_external_result);
		LinearLayout contentLinearLayout = (LinearLayout) findViewById(R.id.content_lay);
		LinearLayout semesterTotalMarksLinearLayout = (LinearLayout) findViewById(R.id.semesterAggregateResult);
		TextView semesterTV = (TextView)findViewById(R.id.textView);
		// The shared layout has a seating-plan view that this screen does not use.
		findViewById(R.id.seatingPlan).setVisibility(View.GONE);
		
		Intent intent = getIntent();
		String semesterTestWiseJSONObjectString = intent.getStringExtra("jsonObject");
		studentId = intent.getStringExtra("studentId");
		setSubjectOrTestWisePerformance(semesterTestWiseJSONObjectString, contentLinearLayout, semesterTotalMarksLinearLayout);
		// The tile listeners read stageId only when tapped, so assigning it after the tiles are
		// built still passes the right value.
		stageId = intent.getStringExtra("keyValue");
		// There is no space in the heading, so a keyValue of "3:x" gives "Semester3"; the extra
		// must be present, or split throws.
		semesterTV.setText("Semester" + stageId.split(":")[0]);
		
	}
	
	private  RelativeLayout showSubjectOrTestWisePerformance(JSONObject jsonObject, String keyValue){
		 RelativeLayout relativeLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.student_subject_tile,null);

		 TextView testOrSubjectNameTV = (TextView) relativeLayout.findViewById(R.id.tv_subjectName);
		 // The second colon part is the tile name, so "a:b:c" shows "b"; a key without a colon
		 // throws ArrayIndexOutOfBoundsException.
		 testOrSubjectNameTV.setText(keyValue.split(":")[1]);
		 TextView marksTV = (TextView) relativeLayout.findViewById(R.id.tv_percentage);
		 try {
			// The tile shows the obtained score over the maximum, for example 45 and 50 become
			// "45/50".
			marksTV.setText(jsonObject.get("Score Obtained") + "/" + jsonObject.get("Max Score"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return relativeLayout;
		
	}
	
	private void setSubjectOrTestWisePerformance(String jsonObject, LinearLayout contentLinearLayout, LinearLayout semesterTotalMarksLinearLayout){
		
		 JSONObject resultJSONObject;
		try {
			// Invalid JSON is only logged and leaves both layouts empty; a key without a JSONArray
			// stops the loop at that key.
			resultJSONObject = new JSONObject(jsonObject);
			
			 Iterator<String> keys = resultJSONObject.keys();
			 
			 while(keys.hasNext()){
				
				 final String key = String.valueOf(keys.next());
				 // Keys with more than three parts hold the semester aggregate
				 if(key.split(":").length > 3){
					 semesterTotalMarksLinearLayout.addView(showSemesterTotalResult((JSONObject)((JSONArray)resultJSONObject.get(key)).get(0), key));
				 }
				 else{
					 RelativeLayout relativeLayout = showSubjectOrTestWisePerformance((JSONObject)((JSONArray)resultJSONObject.get(key)).get(0), key);					 
					 relativeLayout.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(getApplicationContext(), StudentSubjectWiseResultActivity.class);
							intent.putExtra("keyValue", key);
							intent.putExtra("stageId", stageId);
							intent.putExtra("studentId", studentId);
							startActivity(intent);
							
						}
					});
					 contentLinearLayout.addView(relativeLayout);
				 }
				 
			 }
			 
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	private  LinearLayout showSemesterTotalResult(JSONObject jsonObject, String keyValue){
		 LinearLayout linearLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.student_test_wise_result_tile,null);

		 TextView testOrSubjectNameTV = (TextView) linearLayout.findViewById(R.id.tv_testOrSubjectName);
		 testOrSubjectNameTV.setVisibility(View.GONE);
		 ((TextView) linearLayout.findViewById(R.id.tv_totalMarks)).setText("Max Score");
		 ((TextView) linearLayout.findViewById(R.id.tv_status)).setText("Status");
		 ((TextView) linearLayout.findViewById(R.id.tv_marksObtained)).setText("Score Obtained");
		 
		 TextView totalMarksTV = (TextView) linearLayout.findViewById(R.id.totalMarks);
		 TextView marksObtainedTV = (TextView) linearLayout.findViewById(R.id.marksObtained);
		 TextView status = (TextView) linearLayout.findViewById(R.id.status);
		 
		try {
			totalMarksTV.setText("" + jsonObject.get("Max Score"));
			marksObtainedTV.setText("" + jsonObject.get("Score Obtained"));

			// Only a Status equal to the string "false" shows PASS; every other value shows FAIL.
			if (jsonObject.get("Status").equals("false"))
				status.setText("PASS");
			else
				status.setText("FAIL");


		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return linearLayout;
		
	}
	
	private void setListener(){
		
	}
	
}
