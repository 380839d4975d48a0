/*
 * Collects a short-attendance appeal: the student picks a class from a spinner, writes a
 * description and may attach a file, and the appeal is posted as a multipart form. onCreate wires
 * the file browser and submit button, then starts fetchClasses. fetchClasses fills classList for
 * display and keeps the raw JSONArray in classListData, so a spinner position maps back to its
 * program, section and subject ids. onSubmitAppeal checks the text, builds and sends the form in
 * the background, and shows the server's message, closing the screen when the response has no
 * error flag.
 */
package com.torlevex.LSA_College.activities.student;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.torlevex.LSA_College.R;
import com.torlevex.LSA_College.server.staff.ServerMethods;
import com.torlevex.LSA_College.system.common.DoAsASyncTask;
import com.torlevex.LSA_College.system.common.LSAsyncTask;
import com.torlevex.LSA_College.system.common.LoginUtils;
import com.torlevex.LSA_College.system.common.Utility;
import com.torlevex.LSA_College.util.common.FileChooser;
import com.torlevex.LSA_College.util.common.MultiPartUtility;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StudentAttendanceAppeal extends ActionBarBaseClass {
	
	
	Spinner spinner;
	EditText appealDescription;
	Button submit;
	TextView browse;
	/**
	 * Chosen attachment; while it is null the form is sent without any file fields.
	 */
	File Myfile;
	/**
	 * Raw class data kept in the same order as classList, so one spinner position indexes both.
	 */
	JSONArray classListData	;
	ArrayAdapter<String> classNameAdapter;
	List<String> classList;
	public static final String DATA = "data";
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		classList	=	new ArrayList<String>();
		setContentView(R.layout.activity_student_attendance_appeal);
		spinner = (Spinner)findViewById(R.id.spinner_attendanceAppeal_subject);
		appealDescription	=	(EditText) findViewById(R.id.editText_attendanceAppeal_description);
		Utility.checkLength(this, appealDescription, 150);
		browse = (TextView)findViewById(R.id.textview_student_appeal_browse);
		browse.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Each tap creates a new chooser; a picked file replaces any earlier choice and
				// its name replaces the browse text.
				FileChooser fileChooser = new FileChooser(StudentAttendanceAppeal.this);
				fileChooser.setFileListener(new FileChooser.FileSelectedListener() {
							@Override
							public void fileSelected(final File file) {
								browse.setText(file.getName());
								Myfile = file;
								}
							});
				fileChooser.showDialog();
				
			}
		});
		submit = (Button)findViewById(R.id.button_attendanceAppeal);
		submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				onSubmitAppeal(Myfile);
				
			}
		});
		// The adapter wraps classList itself, so entries added in fetchClasses appear once
		// notifyDataSetChanged is called.
		classNameAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_dropdown_item, classList);
		classNameAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(classNameAdapter);
		fetchClasses();
		
		
			}
	
	/**
	 * Fetches the course list. A String or null result leaves the spinner hidden and the list
	 * empty.
	 */
	void fetchClasses()
	{
		new LSAsyncTask<>(this, new DoAsASyncTask() {
			@Override
			public void onPreExecute() {
			}
			@Override
			public Object doInBackground(Object... params) {
				
				ArrayList<BasicNameValuePair> params1 = new ArrayList<BasicNameValuePair>();
				params1.add(new BasicNameValuePair("moduleId",
						"learningMgmtModule"));
				params1.add(new BasicNameValuePair("operationId",
						"COURSE_DETAILS"));
				return ServerMethods.connectToServer(params1);
			}

			@Override
			public void onProgressUpdate(Object... progressValue) {
			}

			@Override
			public void onPostExecute(Object result) {

				if (!(result instanceof String)) {
					if (result == null)
						return;
					
					try {
						
						classListData	=	(JSONArray) result;
						String classname	=	"";
						for(int i=0;i<classListData.length();i++)
						{
							// Each entry nests a subjectDTO; the label joins name and code, so
							// name X with code Y gives "X - Y".
							JSONObject getSubJsonData	=	classListData.getJSONObject(i).getJSONObject("subjectDTO");
							classname	=	getSubJsonData.getString("subjectName") + " - "+ getSubJsonData.getString("subjectCode");
							classList.add(classname);
						}
						classNameAdapter.notifyDataSetChanged();
						spinner.setVisibility(View.VISIBLE);
					} catch (Exception e) {
						e.printStackTrace();
					}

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
	 * The parameter shadows the field of the same name. The description must be non-empty and at
	 * most 200 characters before any network work starts.
	 */
	public void onSubmitAppeal(final File Myfile)
	{
		if(TextUtils.isEmpty(appealDescription.getText()))
		{
			Toast.makeText(this, "Enter Description", Toast.LENGTH_SHORT).show();
			return;
		}
		
		if(appealDescription.getText().toString().length()>200)
		{
			Toast.makeText(this, "Max 200 character allowed", Toast.LENGTH_SHORT).show();
			return;
		}
			
	// Text and spinner position are read here on the UI thread and captured as finals for the
	// background task.
	final	String description	=	appealDescription.getText().toString();	
	final	int position =	spinner.getSelectedItemPosition();
		
	new LSAsyncTask<>(this, new DoAsASyncTask() {
		@Override
		public void onPreExecute() {
		
			
		}
		@Override
		public Object doInBackground(Object... params) {
			String response;
			try {
				// Prepare url to establish connection
		
				ArrayList<BasicNameValuePair> params1 = new ArrayList<BasicNameValuePair>();
				params1.add(new BasicNameValuePair("moduleId", "studentModule"));
				params1.add(new BasicNameValuePair("operationId","SUBMIT_SHORT_ATTENDANCE_APPEAL"));
		
				// Each pair is appended to LoginUtils.URL as name=value followed by &, so the
				// finished URL ends with a trailing &.
				StringBuilder uriBuilder = new StringBuilder(LoginUtils.URL);
			
				for (BasicNameValuePair p : params1) {
					uriBuilder.append(p.getName()).append("=")
							.append(p.getValue()).append("&");
				}
				String finalUrl = uriBuilder.toString();

				MultiPartUtility multipart = new MultiPartUtility(finalUrl,"UTF-8");
				// The spinner position selects the matching classListData entry. If classes never
				// loaded or nothing is selected, this throws and the task returns the error
				// string.
				JSONObject SubJsonData	=	classListData.getJSONObject(position).getJSONObject("subjectDTO");
				
				JSONObject ProgJsonData	=	classListData.getJSONObject(position);
				multipart.addFormField("prgmId", ""+ProgJsonData.get("prgrmId"));
				multipart.addFormField("prgmMode", ""+ProgJsonData.get("prgrmMode"));
				multipart.addFormField("sxnId", ""+ProgJsonData.get("sectionId"));
				multipart.addFormField("subjId", ""+SubJsonData.get("subjectID"));
				multipart.addFormField("description",description);
		
						
				if(Myfile != null)
				{
					String fileName = Myfile.getName();
					multipart.addFormField("docName", "Attachment");
					multipart.addFilePart("file", Myfile);
					// Splits at the last dot: notes.pdf sends extension pdf and fileName notes. A
					// name with no dot makes the substring call throw, giving the error string.
					multipart.addFormField("extension", fileName.substring(fileName.lastIndexOf(".")+1));
					multipart.addFormField("fileName", fileName.substring(0, fileName.lastIndexOf(".")));
				}
		
				// The string from finish() is parsed as a JSON object. Any exception above,
				// including a parse failure, is swallowed and replaced by the fixed error message
				// below.
				response = multipart.finish();
				JSONObject jsonResponse = new JSONObject(response);			

				return jsonResponse;
			} catch (Exception e) {
			}
			return "Error in Response";
		}

		@Override
		public void onProgressUpdate(Object... progressValue) {
		}

		@Override
		public void onPostExecute(Object result) {

			// A String result can only be the fallback message from doInBackground, shown as is.
			if (result instanceof String) {
				String message = (String) result;
				Toast.makeText(StudentAttendanceAppeal.this, message, Toast.LENGTH_SHORT).show();
			}
			else{
				try {

					JSONObject jsonObject = (JSONObject) result;

					// When errorFlag is true the form stays open for another try; otherwise the
					// message is shown and the activity finishes.
					if (jsonObject.getBoolean("errorFlag")) {
						Toast.makeText(StudentAttendanceAppeal.this,
								jsonObject.getString("message"), Toast.LENGTH_SHORT)
								.show();
					} else {
						Toast.makeText(StudentAttendanceAppeal.this,jsonObject.getString("message"), Toast.LENGTH_SHORT).show(); 
						finish();
					}
				} catch (JSONException e) {

					e.printStackTrace();
					}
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

}
