/*
 * Loads one subject's assessment plan from the server in the background and shows it as a
 * two-level list, with one tile per test and one row per paper inside each tile. getPlan runs the
 * request off the UI thread. On a non-String result it fills the header with the inventory level
 * and plan name, then hands the nested assessmentInfoDTO to setPlan. setPlan appends tiles to the
 * list_ll container and wires each tile's view button to a popup with that test's weightage, paper
 * count and max marks. The subject name and id come from the launching intent's subjectName and
 * subId extras.
 */
package com.torlevex.LSA_College.activities.student;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torlevex.LSA_College.R;
import com.torlevex.LSA_College.server.staff.ServerMethods;
import com.torlevex.LSA_College.system.common.DoAsASyncTask;
import com.torlevex.LSA_College.system.common.JSonHelper;
import com.torlevex.LSA_College.system.common.LSAsyncTask;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StudentAssessmentPlan extends ActionBarBaseClass{

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.assessment_plan_staff);

		((TextView)findViewById(R.id.ap_subj)).setText(getIntent().getStringExtra("subjectName"));

		// The request only starts here; its result is applied later in onPostExecute on the UI
		// thread.
		getPlan();

		// The shared layout has a marks-entry button that this student screen hides.
		findViewById(R.id.btn_enterMarks).setVisibility(View.GONE);

	}

	/**
	 * Fetches the plan for the subId extra. A String result from the server call counts as failure
	 * and shows the no-assessment message in place of the total marks.
	 */
	private void getPlan() 
	{
		new LSAsyncTask<>(this, new DoAsASyncTask() {

			@Override
			public void onPreExecute() {
			}

			@Override
			public Object doInBackground(Object... params) {

				ArrayList<BasicNameValuePair> params1 = new ArrayList<BasicNameValuePair>();
				params1.add(new BasicNameValuePair("moduleId", "studentPerformanceModule"));
				params1.add(new BasicNameValuePair("operationId", "VIEW_ASSESSMENT_PLAN"));
				params1.add(new BasicNameValuePair("subjId", getIntent().getStringExtra("subId") ));
				// Runs on a background thread; the returned object goes unchanged to
				// onPostExecute.
				return ServerMethods.connectToServerJSON(params1);
			}

			@Override
			public void onProgressUpdate(Object... progressValue) {
			}

			@Override
			public void onPostExecute(Object result) {
				if(!(result instanceof String)){
					// Expects an object carrying inventoryLevel, inventoryName and a nested
					// assessmentInfoDTO object.
					LinkedHashMap<String, Object> mainInfoMap = JSonHelper.jsonObjectToLinkedHashMapStrObj((JSONObject) result);

					findViewById(R.id.ap_total_mark).setVisibility(View.VISIBLE);
					findViewById(R.id.no_asess_found).setVisibility(View.GONE);

					((TextView)findViewById(R.id.inv_dtls)).
					setText("Inventory Level: " + getInvLevel(Integer.parseInt(String.valueOf(mainInfoMap.get("inventoryLevel")))) + " \n \n" 
							+ "Plan Name:"+ mainInfoMap.get("inventoryName") );	

					// Only the nested DTO is passed on; the header fields above come from the
					// outer map.
					setPlan((JSONObject) mainInfoMap.get("assessmentInfoDTO") );

				}
				else{
					findViewById(R.id.no_asess_found).setVisibility(View.VISIBLE);
					findViewById(R.id.ap_total_mark).setVisibility(View.GONE);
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
	 * Builds tiles from a DTO whose innerAssessmentInfoDTOList holds tests, each with its own
	 * innerAssessmentInfoDTOList of papers. Total marks come from this DTO's testMaxMarks.
	 */
	public void setPlan(JSONObject assessPlan)
	{
		
		final LinkedHashMap<String, Object> mainMap= JSonHelper.jsonObjectToLinkedHashMapStrObj(assessPlan); 
		
		LinearLayout layout= (LinearLayout)findViewById(R.id.list_ll);
		((TextView)findViewById(R.id.ap_total_mark)).setText("Total Marks : " + mainMap.get("testMaxMarks"));

		JSONArray jsonAry=(JSONArray)mainMap.get("innerAssessmentInfoDTOList");


		for(int i=0; i<jsonAry.length(); i++)
		{
            // The container is given as parent only so the tile gets its layout params;
            // attachToRoot is false because the tile is added explicitly at the end of the
            // iteration.
            final	RelativeLayout loMain = (RelativeLayout) getLayoutInflater().inflate(R.layout.assessment_tile_staff,layout, false);

			LinkedHashMap<String, Object>     innerMap= null;
			try {

				innerMap= JSonHelper.jsonObjectToLinkedHashMapStrObj(jsonAry.getJSONObject(i));

			} catch (JSONException e) {
				e.printStackTrace();
			}

			((TextView) loMain.findViewById(R.id.testName)).setText(String.valueOf(innerMap.get("testName")));
			
		// Final copy so the click listener below captures this iteration's test rather than
		// whatever innerMap holds later.
		final	LinkedHashMap<String, Object>     innerAssessDTO= innerMap;
			
			((View)loMain.findViewById(R.id.ap_view)).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Inflated with no parent because the popup window becomes its container.
					LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(R.layout.pop_up_assessment_staff,
			                  null);
			            
			          //create a popup window just like alertDialogue  
			            final PopupWindow popup = new PopupWindow(layout, 
			                               LayoutParams.WRAP_CONTENT,
			                               LayoutParams.WRAP_CONTENT);

			            popup.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.lsa_white)));
			            // Focusable, so the popup takes input focus while shown.
			            popup.setFocusable(true);
			              
			            ((TextView)layout.findViewById(R.id.view_weight)).
								setText("Weightage " + String.valueOf(innerAssessDTO.get("testWeightage")) + "%");
						((TextView)layout.findViewById(R.id.view_ppr_count)).
								setText("No. of Paper " +String.valueOf(innerAssessDTO.get("subTestsCount")));
						((TextView)layout.findViewById(R.id.view_max_mark)).
								setText("Max Marks " +String.valueOf(innerAssessDTO.get("testMaxMarks")));
						 // Drops the popup below the tile's view button, shifted 50 pixels right
						 // and 30 pixels up.
						 popup.showAsDropDown(loMain.findViewById(R.id.ap_view), 50, -30);
			            
					
				}
			});
			
			// Each test keeps its papers under the same key used for the top-level list of tests.
			JSONArray innerJsonAry = (JSONArray) innerMap.get("innerAssessmentInfoDTOList");
			
			LinearLayout loList=(LinearLayout)loMain.findViewById(R.id.assessPlanDetail);
			
			for(int j=0; j<innerJsonAry.length(); j++)
			{
				final	LinearLayout loInner = (LinearLayout) getLayoutInflater().inflate(R.layout.assessment_detail_tile_staff,loList, false);

			
			LinkedHashMap<String, Object>     childInnerMap= null;
			try {

				childInnerMap= JSonHelper.jsonObjectToLinkedHashMapStrObj(innerJsonAry.getJSONObject(j));

			} catch (JSONException e) {
				e.printStackTrace();
			}

			((TextView)loInner.findViewById(R.id.ad_paper)).setText(String.valueOf(childInnerMap.get("testName")));
			((TextView)loInner.findViewById(R.id.ad_weightage)).setText(String.valueOf(childInnerMap.get("testWeightage")));
		    ((TextView)loInner.findViewById(R.id.ad_max_marks)).setText(String.valueOf(childInnerMap.get("testMaxMarks")));
		
		   // Parsing the string form means only a value reading true, in any case, shows the tick;
		   // a missing key becomes "null", which parses as false.
		   boolean tickSet= Boolean.parseBoolean(String.valueOf(childInnerMap.get("isRegistrationRequired")));
		   
		   // With no else branch, the image stays as the tile layout defines it.
		   if(tickSet==true)
		   {
			   ((ImageView)loInner.findViewById(R.id.ad_reg_rqd)).setImageDrawable(getResources().getDrawable(R.drawable.white_tick));
		   }
			
		    loList.addView(loInner);
			}
		    // The test tile is attached only after all its paper rows have been added.
		    layout.addView(loMain);
		}
		
	
	}

	/**
	 * Maps the numeric inventory level to a label: 1 PROGRAM, 2 DEPARTMENT, 3 TEACHER, 4 COURSE.
	 * Any other code yields an empty string, so the header then reads just "Inventory Level: ".
	 */
	private String getInvLevel(int invLevelCode) 
	{
		String invLevel="";
		switch (invLevelCode) {
		case 1:
			invLevel="PROGRAM";
			break;
		case 2:
			invLevel="DEPARTMENT";
			break;
		case 3:
			invLevel="TEACHER";
			break;
		case 4:
			invLevel="COURSE";
			break;
		default:
			break;
		}
		return invLevel;
	}

}
