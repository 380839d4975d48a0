/*
 * Lets staff compose a poll for one class and post it to the server with the CREATE_POLL
 * operation. onCreate reads the class identifiers from a JSON array inside the classData extra and
 * builds four option rows. The add and remove buttons keep between two and eight rows, and the
 * radio buttons switch between option answers (type 1) and open text (type 2). On save, the
 * question, instruction, non-empty options and stored class identifiers are posted in the
 * background. The JSON reply then decides whether to show the server's message or report success
 * and close.
 */
package com.torlevex.LSA_College.activities.staff;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torlevex.LSA_College.R;
import com.torlevex.LSA_College.server.common.ServerConnection;
import com.torlevex.LSA_College.system.common.DoAsASyncTask;
import com.torlevex.LSA_College.system.common.LSAsyncTask;
import com.torlevex.LSA_College.system.common.LoginUtils;
import com.torlevex.LSA_College.system.common.Utility;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StaffPollCreateActivity extends LSAStaffActionBarBaseClass {

	EditText question, instruction;
	LinearLayout optionsLinearLayout;

	/**
	 * Sent as ansType: 1 means option answers and 2 open text; StaffPollAnswerActivity checks for
	 * the same value 1 to show option ids.
	 */
	short questionType = 1;
	/**
	 * Each entry is one option row whose child 0 is the number label and child 1 the EditText that
	 * onClickSaveButton reads; rows are only added or removed at the end.
	 */
	ArrayList<LinearLayout> optionsViewList;

	// class data
	JSONObject classData;
	/**
	 * These start as empty strings and are posted as they are if the class data cannot be parsed.
	 */
	String subjId = "", sxnId = "", dscplnId = "", prgmId = "", prgmMode = "", ssnYr = "", ssnGrp = "",
			ssnNo = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.staff_create_poll);
		showBackButton();

		question = findViewById(R.id.edittext_staff_create_poll_question);
		Utility.checkLength(this, question, 150);

		instruction = findViewById(R.id.edittext_staff_create_poll_instructions);
		Utility.checkLength(this, instruction, 200);

		optionsViewList = new ArrayList<LinearLayout>();

		try {
			classData = new JSONObject(getIntent().getStringExtra("classData"));
			// valueStr is itself a JSON array in text form, and the class fields are read from it
			// by position from 0 to 8, with index 3 not read.
			JSONArray cardData = new JSONArray(classData.getString("valueStr"));

			// fetch class details
			subjId = "" + cardData.getInt(4);
			dscplnId = "" + cardData.getInt(2);
			sxnId = "" + cardData.getInt(5);
			prgmId = "" + cardData.getInt(0);
			prgmMode = "" + cardData.getInt(1);
			ssnYr = "" + cardData.getInt(6);
			ssnGrp = "" + cardData.getInt(7);
			ssnNo = "" + cardData.getInt(8);

		} catch (JSONException e) {
			// Only prints the trace: fields read before the failure keep their values and the rest
			// stay empty.
			e.printStackTrace();
		}

		optionsLinearLayout = findViewById(R.id.linearLayout_staff_create_poll_general_query);

		// setting default 4 options
		addOption();
		addOption();
		addOption();
		addOption();

	}

	/************************************************************************************************************/

	public void addBtnClicked(View v) {
		addOption();
	}

	public void removeBtnClicked(View v) {
		removeOption();
	}

	/**
	 * Appends one row to both optionsViewList and the screen while fewer than eight rows exist; at
	 * eight it only shows a toast.
	 */
	void addOption() {
		// min 2 options and max 8 options
		if (optionsViewList.size() < 8) {
			// add new option to linearLayout
			LinearLayout parentLL = new LinearLayout(this);
			parentLL.setLayoutParams(
					new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			parentLL.setOrientation(LinearLayout.HORIZONTAL);
			parentLL.setPadding(12, 12, 12, 12);

			// add index number [1] to parentLl
			TextView optionNumber = new TextView(this);
			// The label is the row count before adding plus one, so with three rows the new one
			// reads [4]; since removal only takes the last row, labels stay numbered 1 to n.
			optionNumber.setText("[" + (optionsViewList.size() + 1) + "]");
			LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			textViewParams.setMargins(4, 0, 14, 0);
			optionNumber.setTextColor(Color.WHITE);
			optionNumber.setGravity(Gravity.CENTER);
			optionNumber.setLayoutParams(textViewParams);
			optionNumber.setTextSize(14);

			parentLL.addView(optionNumber);

			// add Edittext for option
			EditText optionEditText = new EditText(this);
			LinearLayout.LayoutParams editTextParams = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			editTextParams.setMargins(0, 4, 18, 4);
			// Each option's text gets a limit of 100, below the question's 150 and the
			// instruction's 200.
			Utility.checkLength(this, optionEditText, 100);

			optionEditText.setBackgroundColor(Color.WHITE);
			optionEditText.setTextColor(Color.BLACK);
			optionEditText.setGravity(Gravity.LEFT);
			optionEditText.setTextSize(14);
			optionEditText.setSingleLine(true);
			optionEditText.setMaxLines(1);
			optionEditText.setLayoutParams(editTextParams);
			// The window pans instead of resizing when the keyboard opens; this is set again for
			// every added row.
			this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

			parentLL.addView(optionEditText);

			// add parentLL to optionsViewList and also to screen
			optionsViewList.add(parentLL);
			optionsLinearLayout.addView(parentLL);

		} else if (optionsViewList.size() >= 8) {
			Toast.makeText(getApplicationContext(), "Maximum options limit reached", Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Removes the last row from the screen and from the list together so both stay in step; at two
	 * rows or fewer it only shows a toast.
	 */
	void removeOption() {
		// if view size > 2 we can remove or else we cannot remove
		if (optionsViewList.size() > 2) {
			LinearLayout childView = optionsViewList.get(optionsViewList.size() - 1);
			((ViewGroup) childView.getParent()).removeView(childView);
			optionsViewList.remove(optionsViewList.size() - 1);
		} else if (optionsViewList.size() <= 2) {
			Toast.makeText(getApplicationContext(), "Polls must contain 2 options", Toast.LENGTH_SHORT)
					.show();
		}
	}

	/************************************************************************************************************/
	public void onRadioBoxSelection(View v) {
		// Both branches hide the keyboard first. Choosing open field hides the option rows but
		// keeps them in optionsViewList, so their text is still collected on save.
		if (v.getId() == R.id.radio_button_staff_create_poll_multiple_choice) {
			// multiple choice
			((InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);

			optionsLinearLayout.setVisibility(View.VISIBLE);
			LinearLayout ln = findViewById(R.id.linearLayout_staff_create_poll_add_remove_option);
			ln.setVisibility(View.VISIBLE);
			questionType = 1;// multiple type

		} else {
			// open field
			((InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
			optionsLinearLayout.setVisibility(View.GONE);
			@SuppressLint("WrongViewCast")
			LinearLayout ln = findViewById(R.id.linearLayout_staff_create_poll_add_remove_option);
			// INVISIBLE, unlike the GONE used above, keeps the button bar's space in the layout.
			ln.setVisibility(View.INVISIBLE);
			questionType = 2;// open text type
		}
	}

	/************************************************************************************************************/
	// on click listener for save button
	public void onClickSaveButton(View v) {

		// get question and instructions
		String ques = question.getText().toString();
		String ins = instruction.getText().toString();

		// get options if any options
		JSONObject optionArr = new JSONObject();

		try {
			// Options are renumbered from 1 over non-empty rows only, so rows a, blank, c become
			// {"1":"a","2":"c"}.
			int mCounter = 1;
			// Rows are read in the order they were added, which is also their order on screen.
			for (LinearLayout obj : optionsViewList) {
				String option = ((EditText) obj.getChildAt(1)).getText().toString();
				if (!option.isEmpty()) {
					optionArr.put("" + mCounter, option);
					mCounter++;
				}
			}

		} catch (Exception e) {
			Log.e("JSON Error", e.toString());
		}

		// nothing to send without a question
		if (ques.equals(""))
			return;

		// send data to server
		new LSAsyncTask(this, new DoAsASyncTask() {

			@Override
			public void onPreExecute() {
			}

			@Override
			public Object doInBackground(Object... params) {
				ArrayList<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
				// POST data
				nameValuePairs.add(new BasicNameValuePair("subjId", subjId));
				nameValuePairs.add(new BasicNameValuePair("sxnId", sxnId));
				// ques, ins and optionArr were read on the UI thread before the task started, so
				// edits made after tapping save are not posted.
				nameValuePairs.add(new BasicNameValuePair("question", ques));
				nameValuePairs.add(new BasicNameValuePair("ansType", "" + questionType));
				nameValuePairs.add(new BasicNameValuePair("instruction", ins));
				nameValuePairs.add(new BasicNameValuePair("answers", optionArr.toString()));
				nameValuePairs.add(new BasicNameValuePair("ssnYr", ssnYr));
				nameValuePairs.add(new BasicNameValuePair("ssnGrp", ssnGrp));
				nameValuePairs.add(new BasicNameValuePair("ssnNo", ssnNo));

				// post request operation Id
				nameValuePairs.add(new BasicNameValuePair("moduleId", "staffModule"));
				nameValuePairs.add(new BasicNameValuePair("operationId", "CREATE_POLL"));

				// On the background thread a String reply is parsed into a JSONObject, and any
				// other reply or a parse failure becomes the fixed error text. onPostExecute
				// therefore only ever receives a JSONObject or a String.
				Object mObj = ServerConnection.connectToUrl(nameValuePairs, LoginUtils.URL);

				if (mObj instanceof String) {
					try {
						mObj = new JSONObject((String) mObj);
					} catch (JSONException e) {
						e.printStackTrace();
						mObj = "Some error occurred";
					}
				} else {
					mObj = "Some error occurred";
				}

				return mObj;
			}

			@Override
			public void onPostExecute(Object obj) {
				// any server response other than an error text is reported to the caller
				boolean sendToCaller = !(obj instanceof String);
				if (obj instanceof String) {
					Toast.makeText(StaffPollCreateActivity.this, (String) obj, Toast.LENGTH_SHORT).show();
				} else {
					try {
						JSONObject tempObj = (JSONObject) obj;
						// errorFlag true shows the server's message and keeps the screen open;
						// false reports success, returns RESULT_OK and closes this activity. A
						// reply without errorFlag or message only prints the exception.
						if (tempObj.getBoolean("errorFlag")) {
							Toast.makeText(StaffPollCreateActivity.this, tempObj.getString("message"),
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(StaffPollCreateActivity.this, "Poll created", Toast.LENGTH_SHORT)
									.show(); // POLL created
							setResult(RESULT_OK);
							finish();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Runs for every JSONObject reply, including one with errorFlag true, and sets
				// RESULT_OK again. finishActivity(911) closes an activity this one started for a
				// result with request code 911, not this activity.
				if (sendToCaller) {
					setResult(RESULT_OK);
					finishActivity(911);
				}

			}

			@Override
			public void onCancelled() {
			}

			@Override
			public void onCancelled(Object resultOfDoInBackground) {
			}

			@Override
			public void onProgressUpdate(Object... values) {
			}
		}).execute();

	}

}
