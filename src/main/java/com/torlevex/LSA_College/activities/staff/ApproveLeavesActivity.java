/*
 * Loads the leave requests waiting for this staff member's action and shows one tile per request,
 * each with a radio group to choose approve, recommend or reject. The user's choices are posted
 * back to the server. setLeaveHistoryData runs from onCreate, rebuilds the tiles and starts a
 * fresh changedLeaveList. Each radio change writes a "currAppStatus" code into that request's map
 * and moves the map into changedLeaveList. submitLeavesStatus sends that list as JSON and closes
 * the activity when the server reports no error.
 */
package com.torlevex.LSA_College.activities.staff;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torlevex.LSA_College.R;
import com.torlevex.LSA_College.server.staff.ServerMethods;
import com.torlevex.LSA_College.system.common.DoAsASyncTask;
import com.torlevex.LSA_College.system.common.JSonHelper;
import com.torlevex.LSA_College.system.common.LSAsyncTask;
import com.torlevex.LSA_College.util.common.MobileUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ApproveLeavesActivity extends LSAStaffActionBarBaseClass {
	/**
	 * Holds the same map objects the tiles were built from, changed in place by the radio
	 * listeners. It is null until the first fetch returns a non-String result, and the submit
	 * request leaves out "list" while it is null or empty.
	 */
	ArrayList<HashMap<String, String>> changedLeaveList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_approve_leaves);
		setLeaveHistoryData();
	}

	public void setLeaveHistoryData() {
		new LSAsyncTask<>(ApproveLeavesActivity.this, new DoAsASyncTask() {
			@Override
			public void onPreExecute() {
			}

			@Override
			public Object doInBackground(Object... params) {
				ArrayList<BasicNameValuePair> postParameters = new ArrayList<BasicNameValuePair>();
				postParameters.add(new BasicNameValuePair("moduleId", "leavesModule"));
				postParameters.add(new BasicNameValuePair("operationId", "FETCH_LEAVES_TO_APPROVE"));
				postParameters.add(new BasicNameValuePair("pageNo", 1 + ""));
				return ServerMethods.connectToServerJSONtoArrayList(postParameters);
			}

			@Override
			public void onPostExecute(final Object result) {
				// A String result is treated as a failed fetch and takes the else branch, which
				// shows the no-data view and hides the submit button.
				if (!(result instanceof String)) {
					changedLeaveList = new ArrayList<HashMap<String, String>>();
					LinearLayout container = (LinearLayout) findViewById(R.id.historycontainer);
					ArrayList<HashMap<String, String>> leaveHistoryList = (ArrayList<HashMap<String, String>>) result;
					// Clears earlier tiles so that calling this method again does not duplicate
					// them.
					container.removeAllViews();
					if (leaveHistoryList != null && leaveHistoryList.size() > 0) {
						findViewById(R.id.no_Data_Found).setVisibility(View.GONE);
						findViewById(R.id.button).setVisibility(View.VISIBLE);
						int len = leaveHistoryList.size();
						for (int i = 0; i < len; i++) {
							// Declared final so the radio listener below can capture this
							// request's map and update it later.
							final HashMap<String, String> leaveHistory = leaveHistoryList.get(i);
							RelativeLayout approveleaves = (RelativeLayout) getLayoutInflater().inflate(R.layout.approve_tile, null);
							((TextView) approveleaves.findViewById(R.id.lhc_from)).setText("From: " + (String) leaveHistory.get("fromDate"));
							String fromDate = (String) leaveHistory.get("fromDate");
							((TextView) approveleaves.findViewById(R.id.lhc_to)).setText("To: " + (String) leaveHistory.get("toDate"));
							((TextView) approveleaves.findViewById(R.id.lhc_leave_type)).setText("LeaveType : " + (String) leaveHistory.get("lvTypeStr"));
							((TextView) approveleaves.findViewById(R.id.lhc_num_of_days)).setText("Days:" + (String) leaveHistory.get("noOfLvs"));
							((TextView) approveleaves.findViewById(R.id.lhc_reason)).setText("Reason: " + (String) leaveHistory.get("reasonStr"));
							((TextView) approveleaves.findViewById(R.id.lhc_date_applied)).setText("Date Applied: " + (String)leaveHistory.get("lvAppledOn"));
							((TextView) approveleaves.findViewById(R.id.lhc_status)).setText("Status : " + (String) leaveHistory.get("statusStr"));
							((TextView) approveleaves.findViewById(R.id.lhc_staffId)).setText("Staff ID : " + (String) leaveHistory.get("staffId"));
							RadioGroup rg = (RadioGroup) approveleaves.findViewById(R.id.btn);
							rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
								@Override
								public void onCheckedChanged(RadioGroup group, int checkedId) {
									// HashMap.indexOf and remove compare map contents, so a
									// request whose choice is changed is first taken out and then
									// added once below. This keeps changedLeaveList from holding
									// the same request twice.
									int position = changedLeaveList.indexOf(leaveHistory);
									if (position >=0 ) {
										changedLeaveList.remove(leaveHistory);
									}
									// Status codes are stored as strings: approve is 3, recommend
									// is 2, reject is 4. Any other checkedId, such as -1 when the
									// group is cleared, leaves the old code and still re-adds the
									// map.
									switch (checkedId) {
										case R.id.lhc_approve:
											leaveHistory.put("currAppStatus", 3+"");
											break;

										case R.id.lhc_recommend:
											leaveHistory.put("currAppStatus",2+"");
											break;

										case R.id.lhc_reject:
											leaveHistory.put("currAppStatus", 4+"");
											break;
									}
									changedLeaveList.add(leaveHistory);
								}
							});
							container.addView(approveleaves);
						}
					}
				} else {
					findViewById(R.id.no_Data_Found).setVisibility(View.VISIBLE);
					findViewById(R.id.button).setVisibility(View.GONE);
				}
			}

			@Override
			public void onCancelled() {
			}

			@Override
			public void onCancelled(Object result) {
			}

			@Override
			public void onProgressUpdate(Object... values) {
			}
		}).execute();
	}

	public void submitLeavesStatus(View v){
		new LSAsyncTask<>(ApproveLeavesActivity.this, new DoAsASyncTask() {

			@Override
			public void onCancelled() {
			}

			@Override
			public void onCancelled(Object result) {
			}

			@Override
			public void onPreExecute() {
			}

			@Override
			public Object doInBackground(Object... params) {
				ArrayList<BasicNameValuePair> postParameters = new ArrayList<BasicNameValuePair>();
				postParameters.add(new BasicNameValuePair("moduleId", "leavesModule"));
				postParameters.add(new BasicNameValuePair("operationId", "UPDATE_STATUS"));

				if (changedLeaveList != null && changedLeaveList.size() > 0) {
					// When nothing was changed, "list" is not sent at all, so the server gets only
					// the module and operation ids.
					postParameters.add(new BasicNameValuePair("list", JSonHelper.listToJson2(changedLeaveList).toString()));
				}
				return ServerMethods.saveAtAcademiaServerJSON(postParameters);
			}

			@Override
			public void onPostExecute(Object result) {

				// The result is cast straight to JSONObject. When "errorFlag" is true, only the
				// message is shown and the screen stays open so the user can resubmit. Otherwise
				// the message is shown and the activity finishes.
				JSONObject jsonObject = (JSONObject) result;
				if (MobileUtils.getJSONBoolean(jsonObject, "errorFlag")) {
					Toast.makeText(ApproveLeavesActivity.this, MobileUtils.getJSONString(jsonObject, "message"), Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(ApproveLeavesActivity.this, MobileUtils.getJSONString(jsonObject, "message"), Toast.LENGTH_SHORT).show();
					finish();
				}
			}

			@Override
			public void onProgressUpdate(Object... values) {
			}
		}).execute();
	}
}
