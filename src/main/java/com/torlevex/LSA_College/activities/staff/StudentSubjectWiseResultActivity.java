/*
 * Displays a student's internal test scores for one subject. onCreate takes the subject name from
 * the "keyValue" extra and shows it. It then requests stage-wise results for that student, stage
 * and subject on a background task. The JSON reply is walked from subjects to test lists to single
 * tests, and each test becomes an inflated tile with its name and "obtained/max" score, appended
 * to the content list.
 */
package com.torlevex.LSA_College.activities.staff;

import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torlevex.LSA_College.R;
import com.torlevex.LSA_College.server.staff.ServerMethods;
import com.torlevex.LSA_College.system.common.DoAsASyncTask;
import com.torlevex.LSA_College.system.common.LSAsyncTask;

import java.util.ArrayList;
import java.util.Iterator;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StudentSubjectWiseResultActivity extends LSAStaffActionBarBaseClass {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.subject_wise_internal_performance);

		LinearLayout contentList = (LinearLayout) findViewById(R.id.content_lay);
		
		LinearLayout aggregateResult = (LinearLayout) findViewById(R.id.semesterAggregateResult);
		
		TextView subjectName = (TextView) findViewById(R.id.tv_subjectName);

		Intent intent = getIntent();

		// The value is expected to hold an id and a name joined by a colon.
		String subjIdPlusName = intent.getStringExtra("keyValue");
		String stageId = intent.getStringExtra("stageId");
		String studentId = intent.getStringExtra("studentId");

		// For "S101:Physics" the name is "Physics". A value with no colon has no index 1, so the
		// split throws.
		String subjName = subjIdPlusName.split(":")[1];

		subjectName.setText(subjName);

		getInternalTestMarks(stageId, studentId, subjName, contentList);
	}

	private void getInternalTestMarks(final String stageId,
			final String studentId, final String subjName,
			final LinearLayout testResultList) {

		new LSAsyncTask<>(StudentSubjectWiseResultActivity.this,
				new DoAsASyncTask() {

					@Override
					public void onPreExecute() {

					}

					@Override
					public Object doInBackground(Object... params) {

						ArrayList<BasicNameValuePair> data = new ArrayList<BasicNameValuePair>();

						data.add(new BasicNameValuePair("moduleId",
								"studentPerformanceModule"));
						data.add(new BasicNameValuePair("operationId",
								"FETCH_STAGE_WISE_RESULTS"));
						data.add(new BasicNameValuePair(
								"studentId", studentId));
						data.add(new BasicNameValuePair("stageId",
								stageId));
						data.add(new BasicNameValuePair("subjName",
								subjName));

						Object json = ServerMethods.connectToServerJSON(data);

						return json;
					}

					@Override
					public void onProgressUpdate(Object... values) {

					}

					@Override
					public void onCancelled(Object result) {

					}

					@Override
					public void onCancelled() {

					}

					@Override
					public void onPostExecute(Object json) {

						try {

							// A reply that is not a JSON object adds no tiles, and only the
							// subject name is left on screen.
							if (json instanceof JSONObject) {

								JSONObject subjectList = ((JSONObject) json);

								// To get subject list of student
								Iterator<?> it = subjectList.keys();

								// Every subject key in the reply is rendered. The loop does not
								// filter again by the requested subject name.
								while (it.hasNext()) {

									// get subject name
									String key = String.valueOf(it.next());
									// get rest of the data
									JSONArray subDetails = (JSONArray) subjectList
											.get(key);

									// Each element of a subject's array is an object whose keys
									// are test names.
									for (int i = 0; i < subDetails.length(); i++) {

										JSONObject testDetail = (JSONObject) subDetails
												.get(i);
										// to retrive all internal test
										Iterator<?> rkeys = testDetail.keys();

										while (rkeys.hasNext()) {

											String testName = String
													.valueOf(rkeys.next());

											JSONArray testDetails = (JSONArray) testDetail
													.get(testName);

											// Only the first entry of each test's array is used
											// for the tile.
											JSONObject result = (JSONObject) testDetails
													.get(0);

											RelativeLayout testTile = showTestWisePerformance(
													result, testName);

											// Tiles are added as they are built. If a
											// JSONException is thrown midway, the tiles already
											// added stay, and the rest of the reply is skipped.
											testResultList.addView(testTile);
										}

									}

								}
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				}).execute();

	}

	/**
	 * Inflates a fresh student_subject_tile for each test and reuses its tv_subjectName view for
	 * the test name. The score reads like "18/25". If either key is missing, the score view keeps
	 * its inflated text.
	 */
	private RelativeLayout showTestWisePerformance(JSONObject resultDetails,
			String testName) {
		RelativeLayout testTile = (RelativeLayout) getLayoutInflater()
				.inflate(R.layout.student_subject_tile, null);

		TextView testNameLabel = (TextView) testTile
				.findViewById(R.id.tv_subjectName);
		testNameLabel.setText(testName);

		try {
			TextView resultValue = (TextView) testTile
					.findViewById(R.id.tv_percentage);
			resultValue.setText(resultDetails.get("Score Obtained") + "/"
					+ resultDetails.get("Max Score"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return testTile;
	}
}
