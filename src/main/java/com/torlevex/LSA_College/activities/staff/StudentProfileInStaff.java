/*
 * Shows a student's profile to staff, from the extras of the intent that opens it or of a later
 * one passed to onNewIntent. The name, id and class/section go into the header, and a photo is
 * fetched from LoginUtils.IMAGE_URL followed by the id. A STUDENT_PROFILE request then runs for
 * the id. The detail scroll view stays hidden until a response entry of type 0 reaches setProfile,
 * which fills the personal fields and shows the view again. A String result shows the notFound
 * view instead. Both entry points run the same header-then-request sequence.
 */
package com.torlevex.LSA_College.activities.staff;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torlevex.LSA_College.R;
import com.torlevex.LSA_College.components.RoundedCornerImageView;
import com.torlevex.LSA_College.server.staff.ServerMethods;
import com.torlevex.LSA_College.system.common.DoAsASyncTask;
import com.torlevex.LSA_College.system.common.JSonHelper;
import com.torlevex.LSA_College.system.common.LSAsyncTask;
import com.torlevex.LSA_College.system.common.LoginUtils;
import com.torlevex.LSA_College.system.common.Utility;
import com.torlevex.LSA_College.util.common.ImageFetcher;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StudentProfileInStaff extends LSAStaffActionBarBaseClass 
{
	boolean isSelfProfile;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_student_profile_in_staff);
		
		Intent intent = getIntent();
		// A missing extra comes back as null, and a missing isSelfProfile flag reads as false.
		String studId = intent.getStringExtra("studentId");
		String studName = intent.getStringExtra("studentName");
		String studClassSxn = intent.getStringExtra("classSxn");
		isSelfProfile = intent.getBooleanExtra("isSelfProfile", false);
		setMiniProfileData(studId, studName,studClassSxn);
		setCompleteProfileData(studId);
		// Only onCreate hides the edit button, so it stays hidden for any later intent that
		// onNewIntent handles.
		findViewById(R.id.edit_pro_bt).setVisibility(View.GONE);
	}


	private void setMiniProfileData(String studId, String studName,String studClassSxn) 
	{
		((TextView)findViewById(R.id.tv_name)).setText(studName);
		((TextView)findViewById(R.id.tv_id)).setText(studId);
		((TextView)findViewById(R.id.tv_branch)).setText(studClassSxn);
		
		RelativeLayout rl_miniProfile = (RelativeLayout)findViewById(R.id.csps_rl_mini_profile);
		RoundedCornerImageView imageRL = (RoundedCornerImageView)findViewById(R.id.spm_user_round_image);
		int width = (int) getResources().getDimension(R.dimen.img_bounds);
		
		// The id is appended as is, so a null id makes the path end in the text "null".
		String stringPath = LoginUtils.IMAGE_URL + studId;
		new ImageFetcher(getApplicationContext(), imageRL, width).executeOnExecutor(
				threadPoolExecutor, stringPath);
	}
	
	private void setCompleteProfileData(final String studId) 
	{
		// The details stay hidden until setProfile runs; if no entry of type 0 arrives, or the
		// result is a String, they never reappear.
		findViewById(R.id.scrollView).setVisibility(View.GONE);
		
		new LSAsyncTask<>(StudentProfileInStaff.this, new DoAsASyncTask() 
		{
			@Override
			public void onProgressUpdate(Object... values) 
			{
			}
			
			@Override
			public void onPreExecute() 
			{
			}
			
			@Override
			public Object doInBackground(Object... params) 
			{
				ArrayList<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("moduleId", "learningMgmtModule"));
				nameValuePairs.add(new BasicNameValuePair("operationId", "STUDENT_PROFILE"));
				nameValuePairs.add(new BasicNameValuePair("studentId", studId));
				
				return ServerMethods.connectToServerJSONArray(nameValuePairs);
			}
			
			@Override
			public void onCancelled() 
			{
			}
			
			@Override
			public void onCancelled(Object result) 
			{
			}
			
			@Override
			public void onPostExecute(Object result) 
			{
				// A String result counts as failure; anything else is cast to JSONArray, and a
				// null array shows neither the details nor the notFound view.
				if(!(result instanceof String))
				{
					JSONArray jsonArray = (JSONArray) result;
					if(jsonArray!= null)
					{
						for(int i=0;i<jsonArray.length();i++)
						{
							try 
							{
								JSONObject jsonObject = (JSONObject) jsonArray.get(i);
								HashMap<String, Object> hashMap = JSonHelper.jsonToHM(jsonObject);
								// The type value must be an Integer for this cast; only type 0 is
								// handled, and entries of any other type are skipped.
								int type = (int) hashMap.get("type");
								switch (type) 
								{
									case 0:
										setProfile((JSONObject) hashMap.get("obj"));
										break;
								}
							} 
							catch (JSONException e) 
							{
								// A JSONException skips only the current entry, and the loop goes
								// on to the next one.
								e.printStackTrace();
							}
						}
					}
				}
				else
				{
					findViewById(R.id.notFound).setVisibility(View.VISIBLE);
				}
			}
		}).execute();
	}
	private void setProfile(JSONObject jsonObject)
	{
		try 
		{
			String gender = jsonObject.getString("stuGender");
			TextView personalDetailGenderTV = (TextView)findViewById(R.id.personalDetailsGender);
			// Only the first letter is checked, in either case: "m…" gives Male, "f…" gives
			// Female, and any other value is shown upper-cased, so "other" becomes "OTHER" and an
			// empty value stays empty.
			if(gender.startsWith("M") || gender.startsWith("m"))
			{
				personalDetailGenderTV.setText("Male");
			}
			else if(gender.startsWith("F") || gender.startsWith("f"))
			{
				personalDetailGenderTV.setText("Female");
			}
			else
			{
				personalDetailGenderTV.setText(gender.toUpperCase());
			}
			Utility.setTextView((TextView)findViewById(R.id.personalDetailsPhoneNo), (TextView)findViewById(R.id.phoneTV),jsonObject.getString("phone"));
			// The output is a two-digit day, the full month name in the default locale, a comma
			// and a four-digit year.
			SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM, yyyy");
			// new Date(String) parses with the legacy Date.parse rules; unparseable text
			// throws IllegalArgumentException, and then the date is shown as sent.
			String dob = jsonObject.getString("dob");
			String reportDate;
			try
			{
				reportDate = sdf.format(new Date(dob));
			}
			catch (IllegalArgumentException e)
			{
				reportDate = dob;
			}
			Utility.setTextView((TextView)findViewById(R.id.personalDetailsDOB), (TextView)findViewById(R.id.dobTV),reportDate);
			Utility.setTextView((TextView)findViewById(R.id.personalDetailsEmailId), (TextView)findViewById(R.id.emailTV),jsonObject.getString("emailId"));
			
			Utility.setTextView((TextView)findViewById(R.id.personalDetailsMothersName), (TextView)findViewById(R.id.motherTV),jsonObject.getString("motherName"));
			
			Utility.setTextView((TextView)findViewById(R.id.personalDetailsFathersName), (TextView)findViewById(R.id.fatherTV),jsonObject.getString("fatherName"));
			
			Utility.setTextView((TextView)findViewById(R.id.personalDetailsAddress),(TextView)findViewById(R.id.addressTV), jsonObject.getString("address"));
			
			Utility.setTextView((TextView)findViewById(R.id.personalDetailsNationality), (TextView)findViewById(R.id.nationalityTV), jsonObject.getString("nationality"));
			
		} 
		catch (JSONException e) 
		{
			// A missing key throws at its getString, so the fields after it keep their earlier
			// text.
			e.printStackTrace();
		}
		// This runs even after a JSONException, so the details show even when only some fields
		// were filled.
		findViewById(R.id.scrollView).setVisibility(View.VISIBLE);
	}

	@Override
	public void onBackPressed() 
	{
		super.onBackPressed();
		overridePendingTransition(R.anim.student_slide_in_right,R.anim.student_slide_out_left);
	}
	
	@Override
	protected void onNewIntent(Intent intent) 
	{
		// getIntent() still returns the first intent here, because setIntent is not called, so the
		// new values are taken straight from the intent argument.
		String studId = intent.getStringExtra("studentId");
		String studName = intent.getStringExtra("studentName");
		String studClassSxn = intent.getStringExtra("classSxn");
		isSelfProfile = intent.getBooleanExtra("isSelfProfile", false);
		setMiniProfileData(studId, studName,studClassSxn);
		setCompleteProfileData(studId);
		
		super.onNewIntent(intent);
	}

}
