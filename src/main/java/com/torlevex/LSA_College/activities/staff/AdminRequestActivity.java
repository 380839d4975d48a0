/*
 * Sends an ADMIN_REQUEST to the login module on behalf of the user, institution and id type given
 * in the extras, together with a message and at least one way to reach the user. onCreate copies
 * the extras into fields once; the background task later sends those fields unchanged alongside
 * the typed values. Input is checked on the UI thread before LSAsyncTask runs the request. The
 * reply must come back as a String, which is parsed as JSON; its message is toasted, and the
 * screen closes only when errorFlag is false.
 */
package com.torlevex.LSA_College.activities.staff;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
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

/**
 * Sends the admin a request with the user's message and a mobile number or e-mail to reach the
 * user, for when the contact details on record are missing.
 */
public class AdminRequestActivity extends Activity {

	TextView textViewUserId;
	EditText editTextMessage;
	EditText editTextMobile;
	EditText editTextEmail;
	Button buttonSubmit;
	private String instId;
	private String userId;
	private String idType;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_admin_request);

		// getActionBar returns null for themes without an action bar, so the check avoids calling
		// hide on null.
		if(getActionBar() != null) {
			getActionBar().hide();
		}

		textViewUserId = findViewById(R.id.adminRequest_userId);
		editTextMessage = findViewById(R.id.adminRequest_message);
		editTextMobile = findViewById(R.id.adminRequest_mobile);
		editTextEmail = findViewById(R.id.adminRequest_email);
		buttonSubmit = findViewById(R.id.adminRequest_submit);

		Intent intent = getIntent();
		// None of the three extras is checked; a missing one stays null and is sent that way.
		instId = intent.getStringExtra("instId");
		userId = intent.getStringExtra("userId");
		idType = intent.getStringExtra("idType");

		textViewUserId.setText(userId);

		buttonSubmit.setOnClickListener(view -> submit());
	}

	private void submit() {
		// The inputs are trimmed and captured as final locals, so the background thread never
		// reads the views.
		final String message = editTextMessage.getText().toString().trim();
		final String mobileNo = editTextMobile.getText().toString().trim();
		final String emailId = editTextEmail.getText().toString().trim();

		if (TextUtils.isEmpty(message)) {
			Toast.makeText(AdminRequestActivity.this, "Enter a message for the admin", Toast.LENGTH_SHORT).show();
			return;
		}
		// At least one contact is required, but both may be given. An empty one is still sent, as
		// an empty string.
		if (TextUtils.isEmpty(mobileNo) && TextUtils.isEmpty(emailId)) {
			Toast.makeText(AdminRequestActivity.this, "Enter the Mobile No or the Email Id", Toast.LENGTH_SHORT).show();
			return;
		}

		new LSAsyncTask<>(AdminRequestActivity.this, new DoAsASyncTask<Void, Void, Object>() {

			@Override
			public Object doInBackground(Void... params) {
				ArrayList<BasicNameValuePair> nvPairs = new ArrayList<>();
				nvPairs.add(new BasicNameValuePair("moduleId", "loginModule"));
				nvPairs.add(new BasicNameValuePair("operationId", "ADMIN_REQUEST"));
				nvPairs.add(new BasicNameValuePair("instId", instId));
				nvPairs.add(new BasicNameValuePair("userId", userId));
				nvPairs.add(new BasicNameValuePair("idType", idType));
				nvPairs.add(new BasicNameValuePair("message", message));
				nvPairs.add(new BasicNameValuePair("mobileNo", mobileNo));
				nvPairs.add(new BasicNameValuePair("emailId", emailId));
				// The raw reply goes to onPostExecute, which requires a String before it parses
				// anything.
				return ServerConnection.connectToUrl(nvPairs, LoginUtils.URL);
			}

			@Override
			public void onPostExecute(Object result) {
				// Any result that is not a String, including null, is reported as a connection
				// error without any parsing.
				if (!(result instanceof String)) {
					Toast.makeText(AdminRequestActivity.this, "Connection error!!", Toast.LENGTH_SHORT).show();
					return;
				}
				try {
					// If the reply is not JSON or a key is missing, the JSONException is only
					// logged; nothing is toasted and the form stays open.
					JSONObject jsonResults = new JSONObject((String) result);
					Toast.makeText(AdminRequestActivity.this, jsonResults.getString("message"), Toast.LENGTH_SHORT).show();
					// When errorFlag is true the typed values stay in place, so the user can
					// correct them and submit again.
					if (!jsonResults.getBoolean("errorFlag")) {
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// These callbacks are required by DoAsASyncTask and are left empty on purpose.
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
}
