/*
 * Drives a two-step one-time-password check for a staff user: the user picks e-mail or mobile,
 * sendOtp asks the server to send a code, and validateOtp checks the typed code. Identity comes
 * either from intent extras (userId, instId, emailId, mobileNo) or, when there is no userId extra,
 * from the LoginUtils values of the logged-in user. The code field and Verify button stay hidden
 * until the server accepts a send. onOtpVerified then routes the user by how the screen was
 * opened: to the staff home page, or to NewChangePasswordActivity with or without the before-login
 * ids.
 */
package com.torlevex.LSA_College.activities.staff;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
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

/**
 * Sends a one-time password to the e-mail or mobile on record and checks it. Reached from the
 * login (isFromLogin), from the forgot-password screen (ids in the extras) and from the staff menu
 * change-password entry (no extras, the logged-in user).
 */
public class SendOTPActivity extends Activity {

	TextView textViewUserId;
	RadioButton radioEmail;
	RadioButton radioMobile;
	Button buttonSend;
	EditText editTextOtp;
	Button buttonVerify;
	/**
	 * Set once in onCreate from the extras or LoginUtils, then read by both server calls and by
	 * onOtpVerified.
	 */
	private String userId;
	private String instId;
	private String emailId;
	private String mobileNo;
	/**
	 * isFromLogin comes from its own extra and is checked first in onOtpVerified. afterLogin is
	 * true only when no userId extra was passed.
	 */
	private boolean isFromLogin;
	private boolean afterLogin;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_send_otp);

		if(getActionBar() != null) {
			getActionBar().hide();
		}

		textViewUserId = findViewById(R.id.sendOtp_userId);
		radioEmail = findViewById(R.id.sendOtp_email);
		radioMobile = findViewById(R.id.sendOtp_mobile);
		buttonSend = findViewById(R.id.sendOtp_send);
		editTextOtp = findViewById(R.id.sendOtp_code);
		buttonVerify = findViewById(R.id.sendOtp_verify);

		Intent intent = getIntent();
		isFromLogin = intent.getBooleanExtra("isFromLogin", false);
		// The presence of userId alone chooses the source; instId, emailId and mobileNo are then
		// read from the extras as well and may be null.
		if (intent.hasExtra("userId")) {
			userId = intent.getStringExtra("userId");
			instId = intent.getStringExtra("instId");
			emailId = intent.getStringExtra("emailId");
			mobileNo = intent.getStringExtra("mobileNo");
		} else {
			afterLogin = true;
			userId = LoginUtils.USER_ID;
			instId = String.valueOf(LoginUtils.INST_ID);
			emailId = LoginUtils.EMAIL_ID;
			mobileNo = LoginUtils.MOBILE_NO;
		}

		textViewUserId.setText(userId);

		// TextUtils.isEmpty treats null and "" alike, so a missing contact hides its radio button.
		// Only the masked form is ever displayed.
		if (TextUtils.isEmpty(emailId)) {
			radioEmail.setVisibility(View.GONE);
		} else {
			radioEmail.setText("E-mail: " + maskEmail(emailId));
		}
		if (TextUtils.isEmpty(mobileNo)) {
			radioMobile.setVisibility(View.GONE);
		} else {
			radioMobile.setText("Mobile: " + maskMobile(mobileNo));
		}
		// With neither contact there is nowhere to send a code, so Send is disabled and the screen
		// can only be left.
		if (TextUtils.isEmpty(emailId) && TextUtils.isEmpty(mobileNo)) {
			Toast.makeText(SendOTPActivity.this, "No details found for this User Id", Toast.LENGTH_SHORT).show();
			buttonSend.setEnabled(false);
		}

		// Hidden until a send succeeds, so a code cannot be verified before one was requested from
		// this screen.
		editTextOtp.setVisibility(View.GONE);
		buttonVerify.setVisibility(View.GONE);

		buttonSend.setOnClickListener(view -> sendOtp());
		buttonVerify.setOnClickListener(view -> validateOtp());
	}

	private String maskEmail(String email) {
		int index = email.indexOf("@");
		if (index < 1) {
			return email;
		}
		StringBuilder sb = new StringBuilder(email.substring(0, 1));
		for (int i = 1; i < index; i++) {
			sb.append("x");
		}
		return sb.append(email.substring(index)).toString();
	}

	/**
	 * Keeps the first two and last two characters, so "1234567890" becomes "12xxxxxx90". Values of
	 * four characters or fewer are returned unmasked.
	 */
	private String maskMobile(String mobile) {
		if (mobile.length() <= 4) {
			return mobile;
		}
		StringBuilder sb = new StringBuilder(mobile.substring(0, 2));
		for (int i = 2; i < mobile.length() - 2; i++) {
			sb.append("x");
		}
		return sb.append(mobile.substring(mobile.length() - 2)).toString();
	}

	/**
	 * The chosen radio decides both otpMode and which single contact value is sent; with neither
	 * checked, no request is made.
	 */
	private void sendOtp() {
		final boolean byEmail;
		if (radioEmail.isChecked()) {
			byEmail = true;
		} else if (radioMobile.isChecked()) {
			byEmail = false;
		} else {
			Toast.makeText(SendOTPActivity.this, "Select where to send the OTP", Toast.LENGTH_SHORT).show();
			return;
		}

		new LSAsyncTask<>(SendOTPActivity.this, new DoAsASyncTask<Void, Void, Object>() {

			@Override
			public Object doInBackground(Void... params) {
				ArrayList<BasicNameValuePair> nvPairs = new ArrayList<>();
				nvPairs.add(new BasicNameValuePair("moduleId", "loginModule"));
				nvPairs.add(new BasicNameValuePair("operationId", "SEND_OTP"));
				nvPairs.add(new BasicNameValuePair("userId", userId));
				nvPairs.add(new BasicNameValuePair("instId", instId));
				if (byEmail) {
					nvPairs.add(new BasicNameValuePair("otpMode", "email"));
					nvPairs.add(new BasicNameValuePair("emailId", emailId));
				} else {
					nvPairs.add(new BasicNameValuePair("otpMode", "mobile"));
					nvPairs.add(new BasicNameValuePair("mobileNo", mobileNo));
				}
				return ServerConnection.connectToUrl(nvPairs, LoginUtils.URL);
			}

			@Override
			public void onPostExecute(Object result) {
				// Anything other than a String reply from ServerConnection is treated as a
				// connection failure.
				if (!(result instanceof String)) {
					Toast.makeText(SendOTPActivity.this, "Connection error!!", Toast.LENGTH_SHORT).show();
					return;
				}
				try {
					JSONObject jsonResults = new JSONObject((String) result);
					// The server message is toasted whether or not errorFlag is set; only a false
					// errorFlag reveals the code entry and turns Send into Resend.
					Toast.makeText(SendOTPActivity.this, jsonResults.getString("message"), Toast.LENGTH_SHORT).show();
					if (!jsonResults.getBoolean("errorFlag")) {
						buttonSend.setText("Resend OTP");
						editTextOtp.setVisibility(View.VISIBLE);
						buttonVerify.setVisibility(View.VISIBLE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onPreExecute() {}
			@Override
			public void onProgressUpdate(Void... values) {}
			@Override
			public void onCancelled(Object result) {}
			@Override
			public void onCancelled() {}
		}).execute();
	}

	private void validateOtp() {
		final String otp = editTextOtp.getText().toString().trim();
		if (TextUtils.isEmpty(otp)) {
			Toast.makeText(SendOTPActivity.this, "Enter the OTP first", Toast.LENGTH_SHORT).show();
			return;
		}

		new LSAsyncTask<>(SendOTPActivity.this, new DoAsASyncTask<Void, Void, Object>() {

			@Override
			public Object doInBackground(Void... params) {
				ArrayList<BasicNameValuePair> nvPairs = new ArrayList<>();
				nvPairs.add(new BasicNameValuePair("moduleId", "loginModule"));
				nvPairs.add(new BasicNameValuePair("operationId", "VALIDATE_OTP"));
				nvPairs.add(new BasicNameValuePair("userId", userId));
				nvPairs.add(new BasicNameValuePair("instId", instId));
				nvPairs.add(new BasicNameValuePair("otp", otp));
				return ServerConnection.connectToUrl(nvPairs, LoginUtils.URL);
			}

			@Override
			public void onPostExecute(Object result) {
				if (!(result instanceof String)) {
					Toast.makeText(SendOTPActivity.this, "Connection error!!", Toast.LENGTH_SHORT).show();
					return;
				}
				try {
					JSONObject jsonResults = new JSONObject((String) result);
					// Only failures are toasted here; on success the next screen is opened without
					// a message.
					if (jsonResults.getBoolean("errorFlag")) {
						Toast.makeText(SendOTPActivity.this, jsonResults.getString("message"), Toast.LENGTH_SHORT).show();
					} else {
						onOtpVerified();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onPreExecute() {}
			@Override
			public void onProgressUpdate(Void... values) {}
			@Override
			public void onCancelled(Object result) {}
			@Override
			public void onCancelled() {}
		}).execute();
	}

	/**
	 * isFromLogin wins even if afterLogin is also true. The after-login branch relies on
	 * LoginUtils for identity, while the before-login branch passes instId and userId on with
	 * beforeLogin=true. finish() closes this screen on every branch.
	 */
	private void onOtpVerified() {
		if (isFromLogin) {
			LoginUtils.setOTPVerified(SendOTPActivity.this, true);
			Intent intent = new Intent(getApplicationContext(), StaffHomePageNew.class);
			// NEW_TASK together with CLEAR_TASK empties the task, so Back from the home page
			// cannot return to the login or OTP screens.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			intent.putExtra("isOpenedFromNotification", false);
			startActivity(intent);
		} else if (afterLogin) {
			startActivity(new Intent(SendOTPActivity.this, NewChangePasswordActivity.class));
		} else {
			Intent intent = new Intent(SendOTPActivity.this, NewChangePasswordActivity.class);
			intent.putExtra("beforeLogin", true);
			intent.putExtra("instId", instId);
			intent.putExtra("userId", userId);
			startActivity(intent);
		}
		finish();
	}
}
