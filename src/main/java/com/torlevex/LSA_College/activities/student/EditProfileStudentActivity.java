/*
 * Loads the JSON object passed as the "personalJson" extra, fills seven text fields from it, and
 * on save writes the trimmed field texts back under the same keys before posting the whole object
 * from a background task. KEYS and FIELD_IDS are parallel arrays, so entry i of one pairs with
 * entry i of the other. The screen closes with RESULT_OK only when the server's JSON reply has
 * errorFlag false. Otherwise it stays open after showing the reply's message.
 */
package com.torlevex.LSA_College.activities.student;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.torlevex.LSA_College.R;
import com.torlevex.LSA_College.server.common.ServerConnection;
import com.torlevex.LSA_College.system.common.DoAsASyncTask;
import com.torlevex.LSA_College.system.common.LSAsyncTask;
import com.torlevex.LSA_College.system.common.LoginUtils;
import com.torlevex.LSA_College.util.common.MobileUtils;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Edits the personal details of the student profile (the "personalJson" object of StudentProfile1)
 * and sends the whole object back to the server.
 */
public class EditProfileStudentActivity extends ActionBarBaseClass {

	/**
	 * Order must match FIELD_IDS index for index. If FIELD_IDS is shorter, both loops throw
	 * ArrayIndexOutOfBoundsException; if the order differs, a value lands in the wrong field.
	 */
	private static final String[] KEYS = { "phone", "emailId", "fatherName", "motherName", "address", "nationality", "postalCode" };
	private static final int[] FIELD_IDS = { R.id.editProfileStudent_phone, R.id.editProfileStudent_email, R.id.editProfileStudent_father,
			R.id.editProfileStudent_mother, R.id.editProfileStudent_address, R.id.editProfileStudent_nationality, R.id.editProfileStudent_postalCode };

	JSONObject personalJson;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_profile_student);
		showBackButton();
		hideAttendanceButton();

		// A missing extra or malformed text makes the constructor throw. Catching Exception covers
		// both, and the screen falls back to an empty object.
		try {
			personalJson = new JSONObject(getIntent().getStringExtra("personalJson"));
		} catch (Exception e) {
			personalJson = new JSONObject();
		}

		for (int i = 0; i < KEYS.length; i++) {
			((EditText) findViewById(FIELD_IDS[i])).setText(MobileUtils.getJSONString(personalJson, KEYS[i]));
		}
	}

	public void onClickSaveProfile(View view) {
		try {
			for (int i = 0; i < KEYS.length; i++) {
				// put overwrites only these seven keys. Every other key the object arrived with is
				// sent back unchanged.
				personalJson.put(KEYS[i], ((EditText) findViewById(FIELD_IDS[i])).getText().toString().trim());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The text is captured here, before the task starts, so the background step only reads
		// this final String.
		final String obj = personalJson.toString();

		new LSAsyncTask<>(this, new DoAsASyncTask<Void, Void, Object>() {

			@Override
			public Object doInBackground(Void... params) {
				ArrayList<BasicNameValuePair> arrayList = new ArrayList<>();
				arrayList.add(new BasicNameValuePair("moduleId", "studentProfileModule"));
				arrayList.add(new BasicNameValuePair("operationId", "UPDATE_PROFILE"));
				arrayList.add(new BasicNameValuePair("obj", obj));
				// Returns the response body as a String on HTTP 200, otherwise an Integer status
				// or -1.
				return ServerConnection.connectToUrl(arrayList, LoginUtils.URL);
			}

			@Override
			public void onPostExecute(Object result) {
				// Any non-String result, such as the Integer from a failed request, is reported as
				// a connection error.
				if (!(result instanceof String)) {
					Toast.makeText(EditProfileStudentActivity.this, "Connection error!!", Toast.LENGTH_SHORT).show();
					return;
				}
				try {
					JSONObject jsonResults = new JSONObject((String) result);
					// The message is shown whether or not the update succeeded. A reply without
					// "message" or "errorFlag" throws JSONException, which is only logged, so the
					// screen stays open.
					Toast.makeText(EditProfileStudentActivity.this, jsonResults.getString("message"), Toast.LENGTH_SHORT).show();
					if (!jsonResults.getBoolean("errorFlag")) {
						setResult(RESULT_OK);
						finish();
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
}
