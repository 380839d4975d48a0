/*
 * Masks the stored email and mobile of a staff user who forgot a password, asks the user to retype
 * both in full, and sends the typed values to the login module for checking. onCreate reads the
 * user's details from the launching intent, fills the masked hints and hides whatever is missing.
 * validate posts the typed values through LSAsyncTask and, on a success reply, opens
 * SendOTPActivity. A link opens AdminRequestActivity instead when the user cannot go on. The
 * fields set in onCreate are shared by both later steps.
 */
package com.torlevex.LSA_College.activities.staff;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.torlevex.LSA_College.R;
import com.torlevex.LSA_College.server.common.ServerConnection;
import com.torlevex.LSA_College.system.common.DoAsASyncTask;
import com.torlevex.LSA_College.system.common.LSAsyncTask;
import com.torlevex.LSA_College.system.common.LoginUtils;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class NewForgotPasswordActivity extends LSAStaffActionBarBaseClass {

	TextView textViewUserId;
	TextView textViewEmail;
	TextView textViewMobile;
	TextView textViewHintEmail;
	TextView textViewHintMobile;
	TextView textViewAdmin;
	EditText editTextEmail;
	EditText editTextMobile;
	Button buttonValidate;
	private String userId;
	private String instId;
	/**
	 * Full values from the intent; these, never the masked hints, are forwarded to the OTP screen.
	 */
	private String emailId;
	private String mobileNo;
	private String idType;
	private String newEmailId;
	private String newMobileNo;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_forgot_pwd);
		
		if(getActionBar() != null) {
			getActionBar().hide();
		}
		
		
		textViewUserId = (TextView) findViewById(R.id.textView_userId);
		textViewEmail = (TextView) findViewById(R.id.textView_emailId);
		textViewMobile = (TextView) findViewById(R.id.textView_mobileNo);
		textViewHintEmail = (TextView) findViewById(R.id.textView_hintEmail);
		textViewHintMobile = (TextView) findViewById(R.id.textView_hintMobile);
		textViewAdmin = (TextView) findViewById(R.id.textView_adminRequestLink);
		editTextEmail = (EditText) findViewById(R.id.editText_emailId);
		editTextMobile = (EditText) findViewById(R.id.editText_mobileNo);
		buttonValidate = (Button) findViewById(R.id.button_validate);

		Intent intent = getIntent();
		userId = intent.getStringExtra("u");
		emailId = intent.getStringExtra("emailId");
		mobileNo = intent.getStringExtra("mobileNo");
		instId = intent.getStringExtra("instId");
		idType = intent.getStringExtra("idType");
		
		textViewUserId.setText(userId);
		// With neither contact known there is nothing to verify, so the validate button is removed
		// and the admin link text invites an admin request instead.
		if (TextUtils.isEmpty(emailId) && TextUtils.isEmpty(mobileNo)) {
			Toast.makeText(NewForgotPasswordActivity.this, "No details found for this User Id", Toast.LENGTH_SHORT).show();
			buttonValidate.setVisibility(View.GONE);
			textViewAdmin.setText("You may request admin and send your details");
		}

		if(TextUtils.isEmpty(emailId)) {
			textViewEmail.setVisibility(View.GONE);
			editTextEmail.setVisibility(View.GONE);
			// The hidden field gets a fixed non-empty value so the emptiness check in validate
			// passes when only a mobile number exists; that value is then sent as emailId.
			editTextEmail.setText("q3eTz0Y");
		}
		else {
			//hiding the correct one with x
			//get the index at which @ is
			int index = emailId.indexOf("@");
			StringBuilder sb = new StringBuilder(emailId.length());

			//append one x for every character after the first and before the first "." after "@"
			String str = emailId.substring(emailId.indexOf(".", index) + 1);
			int k = str.length();

			int size = emailId.indexOf(".", index) < 0 ? emailId.length() + 1 : emailId.length() - k;
			for(int j=0;j<size-2;j++){
				sb.append("x");
			}
			sb.setCharAt(index - 1, '@');
			newEmailId = emailId.replace(emailId.substring(1, size - 1), sb);
			textViewHintEmail.setText(newEmailId);
		}

		if(TextUtils.isEmpty(mobileNo)) {
			textViewMobile.setVisibility(View.GONE);
			editTextMobile.setVisibility(View.GONE);
			editTextMobile.setText("q3eTz0Y");
		}
		else {
			// Keeps the first two and last two digits: "9876543210" builds six x's that replace
			// "765432", giving "98xxxxxx10".
			StringBuffer newNum = new StringBuffer(mobileNo.length() - 4);
			for (int i = 0; i < mobileNo.length() - 4; i++) {
				newNum.append("x");
			}
			newMobileNo = mobileNo.replace(mobileNo.substring(2, mobileNo.length() - 2), newNum);
			textViewHintMobile.setText(newMobileNo);
		}

		buttonValidate.setOnClickListener(view -> validate());

		textViewAdmin.setOnClickListener(view -> {
			Intent adminIntent = new Intent(NewForgotPasswordActivity.this, AdminRequestActivity.class);
			adminIntent.putExtra("instId", instId);
			adminIntent.putExtra("userId", userId);
			adminIntent.putExtra("idType", idType);
			startActivity(adminIntent);
		});
	}

	/**
	 * Both fields must be non-empty. A field hidden in onCreate already holds the placeholder, so
	 * only visible fields can block the request.
	 */
	private void validate() {

		if(TextUtils.isEmpty(editTextEmail.getText().toString())){
			Toast.makeText(NewForgotPasswordActivity.this, "Enter the Email Id first", Toast.LENGTH_SHORT).show();
			return;
		}

		if(TextUtils.isEmpty(editTextMobile.getText().toString())){
			Toast.makeText(NewForgotPasswordActivity.this, "Enter the Mobile No first", Toast.LENGTH_SHORT).show();
			return;
		}

		final LSAsyncTask task = new LSAsyncTask<>(
				NewForgotPasswordActivity.this, new DoAsASyncTask() {

				public Object doInBackground(Object[] param) {
					ArrayList<BasicNameValuePair> nvPairs = new ArrayList<>();
					nvPairs.add(new BasicNameValuePair("moduleId", "loginModule"));
					nvPairs.add(new BasicNameValuePair("operationId", "VALIDATE_MOBILE_AND_EMAIL"));
					nvPairs.add(new BasicNameValuePair("instId", instId));
					nvPairs.add(new BasicNameValuePair("userId", userId));
					// The typed values are sent, not the stored ones, so the server compares what
					// the user entered.
					nvPairs.add(new BasicNameValuePair("emailId", editTextEmail.getText().toString()));
					nvPairs.add(new BasicNameValuePair("mobileNo", editTextMobile.getText().toString()));

					return ServerConnection.connectToUrl(nvPairs, LoginUtils.URL);
				}


				public void onPostExecute(Object result) {
					// A JSONObject result is dropped with no message; only a String reply is
					// parsed below.
					if (result instanceof JSONObject)
						return;
					try {
						JSONObject jsonResults = new JSONObject((String) result);
						// Both branches show the server's message. Only a false errorFlag moves on
						// to the OTP screen, and this screen is not finished, so back returns
						// here.
						if (jsonResults.getBoolean("errorFlag")) {
							Toast.makeText(NewForgotPasswordActivity.this, jsonResults.getString("message"), Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(NewForgotPasswordActivity.this, jsonResults.getString("message"), Toast.LENGTH_SHORT).show();
							Intent sendOTPintent = new Intent(NewForgotPasswordActivity.this, SendOTPActivity.class);
							sendOTPintent.putExtra("userId", userId);
							sendOTPintent.putExtra("instId", instId);
							sendOTPintent.putExtra("emailId", emailId);
							sendOTPintent.putExtra("mobileNo", mobileNo);
							startActivity(sendOTPintent);
						}
					} catch (JSONException e) {
						// A malformed reply only logs the stack trace; the user sees nothing.
						e.printStackTrace();
					}
				}

				public void onPreExecute() {}
				public void onProgressUpdate(Object[] values) {}
				public void onCancelled(Object result) {}
				public void onCancelled() {}
			});
		task.execute();
	}
}
