/*
 * Collects a student's leave request (type, from and to dates, reason, description and an optional
 * document) and posts it as a multipart form in a background task. onCreate fills the type spinner
 * from ViewLeave.leaveTypeLabel and shows or hides the document row based on the hideDoc extra.
 * onClickUpload and the date handlers fill the fields and the state that submitApplyLeave later
 * reads. The server reply decides the outcome: its message is toasted and, when errorFlag is
 * false, ViewLeave.applyLeave is set and the screen is closed.
 */
package com.torlevex.LSA_College.activities.student;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.torlevex.LSA_College.R;
import com.torlevex.LSA_College.system.common.DoAsASyncTask;
import com.torlevex.LSA_College.system.common.LSAsyncTask;
import com.torlevex.LSA_College.system.common.LoginUtils;
import com.torlevex.LSA_College.system.common.Utility;
import com.torlevex.LSA_College.util.common.FileChooser;
import com.torlevex.LSA_College.util.common.MobileUtils;
import com.torlevex.LSA_College.util.common.MultiPartUtility;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ApplyLeaveActivity extends ActionBarBaseClass {
	/**
	 * Inflated on the first date tap and reused for every later popup, so the From and To fields
	 * share one picker.
	 */
	private LinearLayout								datePickerLayout;
	private DatePicker	datePicker;
	/**
	 * Null until a file is picked. name and extension are set in the same callback, stay null
	 * otherwise, and are sent as they are.
	 */
	private File		fileToUpload;
	TextView			uploadFile;
	String name;
	String extension;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.apply_leave);
		
		// Spinner positions index ViewLeave.leaveTypeLabel here and ViewLeave.leaveTypeValue at
		// submit, so the two lists must keep the same order and length.
		ArrayAdapter adapter = new ArrayAdapter<>(this, R.layout.staff_suggestion, ViewLeave.leaveTypeLabel);
		final Spinner sp = (Spinner) findViewById(R.id.leave_types);
		sp.setAdapter(adapter);
		
		
		// A missing hideDoc extra reads as 0 and shows the upload row; any other value hides it.
		if(getIntent().getShortExtra("hideDoc", (short) 0) == 0){
			findViewById(R.id.leave_upload_doc).setVisibility(View.VISIBLE);
		}else{
			findViewById(R.id.leave_upload_doc).setVisibility(View.GONE);
		}
		
		Utility.checkLength(this, (TextView) findViewById(R.id.leave_reason), 100);
		Utility.checkLength(this, (TextView) findViewById(R.id.leave_desc), 200);
	}
	
	public void submitApplyLeave(View v){
		final String reason = ((TextView) findViewById(R.id.leave_reason)).getText().toString();
		final String desc = ((TextView) findViewById(R.id.leave_desc)).getText().toString();
		final String to = ((TextView) findViewById(R.id.leave_to)).getText().toString();
		final String from = ((TextView) findViewById(R.id.leave_from)).getText().toString();
		final Spinner sp = (Spinner) findViewById(R.id.leave_types);
		// Checks run in the order from, to, reason and stop at the first empty one. The
		// description may be empty and no file is required.
		if(TextUtils.isEmpty(from)){
			Toast.makeText(this, "Select Leave From Date", Toast.LENGTH_SHORT).show();
			return;
		}
		if(TextUtils.isEmpty(to)){
			Toast.makeText(this, "Select Leave To Date", Toast.LENGTH_SHORT).show();
			return;
		}
		if(TextUtils.isEmpty(reason)){
			Toast.makeText(this, "Enter Leave Reason", Toast.LENGTH_SHORT).show();
			return;
		}
		new LSAsyncTask<>(this, new DoAsASyncTask() {
			@Override
			public void onProgressUpdate(Object... paramArrayOfVoid) {}
			
			@Override
			public void onPreExecute() {}
			
			@Override
			public Object doInBackground(Object... paramArrayOfParams) {
				ArrayList<BasicNameValuePair> login = new ArrayList<BasicNameValuePair>();
				login.add(new BasicNameValuePair("moduleId", "studentLeaveModule"));
				login.add(new BasicNameValuePair("operationId", "APPLY_LEAVES"));
				
				try {
					// query string is built as plain name=value& pairs
					StringBuilder query = new StringBuilder();
					// For these two pairs the loop yields
					// moduleId=studentLeaveModule&operationId=APPLY_LEAVES&, trailing ampersand
					// included, which is appended straight to LoginUtils.URL.
					for (BasicNameValuePair pair : login) {
						query.append(pair.getName());
						query.append("=");
						query.append(pair.getValue());
						query.append("&");
					}
					MultiPartUtility result = new MultiPartUtility(LoginUtils.URL+query, "UTF-8");
					// The file part is added only when a document was chosen; the other fields are
					// always sent.
					if(fileToUpload != null){
						result.addFilePart("file", fileToUpload);
					}
					result.addFormField("toDate", to);
					result.addFormField("fromDate", from);
					result.addFormField("reason", reason);
					result.addFormField("description", desc);
					// The selected position is read inside doInBackground, mapped to its value in
					// ViewLeave.leaveTypeValue and trimmed.
					result.addFormField("leaveType", ViewLeave.leaveTypeValue.get(sp.getSelectedItemPosition()).toString().trim());
					result.addFormField("aa", "dsad");
					result.addFormField("fileName", name);
					result.addFormField("extension", extension);
					
					// finish returns the response text. An IOException or a reply that is not a
					// JSON object is caught below, and the result becomes null.
					String response = result.finish();
					JSONObject obj = new JSONObject(response);
					return obj;
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				return null;
			}
			
			@Override
			public void onPostExecute(Object result) {
				// null means the request or the parse failed. A String result is shown as is;
				// otherwise the JSONObject's message is toasted.
				if (result == null) {
					Toast.makeText(ApplyLeaveActivity.this, "Error occurred!!", Toast.LENGTH_SHORT).show();
				} else if (result instanceof String) {
					Toast.makeText(ApplyLeaveActivity.this, result.toString(), Toast.LENGTH_SHORT).show();
				} else {
					JSONObject	obj	= (JSONObject) result;
					try {
						Toast.makeText(ApplyLeaveActivity.this, obj.getString("message"), Toast.LENGTH_SHORT).show();
						// Only a reply whose errorFlag is false sets ViewLeave.applyLeave and
						// leaves the screen; on error the form stays filled for another try. A
						// missing message throws JSONException before this check, so the screen
						// does not close.
						if(!MobileUtils.getJSONBoolean(obj, "errorFlag")){
							ViewLeave.applyLeave = true;
							ApplyLeaveActivity.this.onBackPressed();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onCancelled() {}
			
			@Override
			public void onCancelled(Object result) {}
		}).execute();
	}
	
	/**
	 * The tapped view is kept as the label that later shows the chosen file's path.
	 */
	public void onClickUpload(final View v){
		
		uploadFile = (TextView)v;
		FileChooser fc = new FileChooser(this);
		fc.setFileListener(new FileChooser.FileSelectedListener() {
			public void fileSelected(final File file) {
				fileToUpload = file;
				name = fileToUpload.getName();
				uploadFile.setText(file.getAbsolutePath());
				// Takes the text after the last dot, so notes.final.pdf gives pdf. With no dot,
				// lastIndexOf is -1, so the whole name is used.
				extension = name.substring(name.lastIndexOf(".") + 1);
			}
		});
		fc.showDialog();
	}
	
	/**
	 * Both date handlers pass the tapped TextView to setDatePicker, which writes the picked date
	 * into it.
	 */
	public void onClickTo(View v){
		TextView tv = (TextView) v;
		setDatePicker(tv);
	}
	
	public void onClickFrom(View v){
		TextView tv = (TextView) v;
		setDatePicker(tv);
	}
	
	private void setDatePicker(final TextView dateView){
		// Returns early while the shared layout is on screen, so a second tap cannot open another
		// popup holding the same view.
		if(datePickerLayout == null){
			datePickerLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.staff_date_picker, null);
			datePicker = (DatePicker) datePickerLayout.findViewById(R.id.datePicker);
		}else if(datePickerLayout.isShown()){
			return;
		}

		Date d = new Date();
		// Date.getYear counts from 1900, so 1900 is added. getMonth is zero-based, as
		// DatePicker.updateDate expects, and the picker is reset to today on every open.
		datePicker.updateDate(d.getYear()+1900, d.getMonth(), d.getDate());
		Button set = (Button) datePickerLayout.findViewById(R.id.set);
		final PopupWindow datePopup = new PopupWindow(datePickerLayout, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        datePopup.setBackgroundDrawable(getResources().getDrawable(R.color.transparent_white));
        datePopup.setFocusable(true);
        datePopup.showAtLocation(dateView, Gravity.CENTER, 0, 0);
        final DatePicker finalDatePicker = datePicker;
        // A new listener is set for each popup, so Set writes to the view tapped this time and
        // dismisses only this popup.
        set.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// DatePicker months are zero-based, hence the +1: day 5 of month index 0 gives
				// 5/1/ followed by the year, with no zero padding.
				dateView.setText(""+finalDatePicker.getDayOfMonth()+"/"+(finalDatePicker.getMonth()+1)+"/"+finalDatePicker.getYear());
				datePopup.dismiss();
			}
		});
	}
}
