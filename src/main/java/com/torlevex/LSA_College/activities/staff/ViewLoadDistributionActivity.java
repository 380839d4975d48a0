/*
 * Shows, for each lecture of the staff member's own leave, the date, subject and period, the
 * colleague the lecture was handed to and the hand-over status. One request runs on create, and
 * its JSONArray reply is rendered by inflating one tile per element into a LinearLayout rather
 * than a RecyclerView. A String reply is toasted instead, and a "no data" view appears when the
 * array is empty.
 */
package com.torlevex.LSA_College.activities.staff;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torlevex.LSA_College.R;
import com.torlevex.LSA_College.server.staff.ServerMethods;
import com.torlevex.LSA_College.system.common.DoAsASyncTask;
import com.torlevex.LSA_College.system.common.LSAsyncTask;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Leave load status: every lecture of the staff's own leaves, with the staff it was handed to and
 * the status of that hand-over.
 */
public class ViewLoadDistributionActivity extends LSAStaffActionBarBaseClass {

	LinearLayout listLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_load_distribution);
		showBackButton();
		listLayout = findViewById(R.id.viewLoadDistribution_list);
		fetchLoadDistribution();
	}

	private void fetchLoadDistribution() {
		new LSAsyncTask<>(this, new DoAsASyncTask<Void, Void, Object>() {
			@Override
			public Object doInBackground(Void[] params) {
				ArrayList<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("moduleId", "leavesModule"));
				nameValuePairs.add(new BasicNameValuePair("operationId", "VIEW_LOAD_DISTRIBUTION_FOR_SELF"));
				return ServerMethods.connectToServer(nameValuePairs);
			}

			@Override
			public void onPostExecute(Object obj) {
				// A String reply is an error or server message and leaves the list untouched;
				// reply types other than String and JSONArray are ignored without notice.
				if (obj instanceof String) {
					Toast.makeText(ViewLoadDistributionActivity.this, (String) obj, Toast.LENGTH_SHORT).show();
				} else if (obj instanceof JSONArray) {
					JSONArray data = (JSONArray) obj;
					// Clearing first keeps tiles from piling up if the list is rendered again, and
					// the no-data view is shown only for a zero-length array.
					listLayout.removeAllViews();
					findViewById(R.id.viewLoadDistribution_noData).setVisibility(data.length() < 1 ? View.VISIBLE : View.GONE);
					// One try wraps the whole loop, so a missing key in any element stops
					// rendering there; tiles added before that element stay, and later ones are
					// dropped.
					try {
						for (int i = 0; i < data.length(); i++) {
							// The subject line joins name and period with two spaces, for example
							// "Physics  (Period 3)", and the staff line reads "Name
							// (staffInLoadId)".
							JSONObject load = data.getJSONObject(i);
							View tile = getLayoutInflater().inflate(R.layout.activity_view_load_distribution_tile, listLayout, false);
							((TextView) tile.findViewById(R.id.viewLoadDistribution_date)).setText(load.getString("fromDate"));
							((TextView) tile.findViewById(R.id.viewLoadDistribution_subject)).setText(
									load.getString("subjName") + "  (Period " + load.getString("periodNo") + ")");
							((TextView) tile.findViewById(R.id.viewLoadDistribution_staff)).setText(
									load.getString("staffInLoadName") + " (" + load.getString("staffInLoadId") + ")");
							((TextView) tile.findViewById(R.id.viewLoadDistribution_status)).setText(load.getString("statusStr"));
							listLayout.addView(tile);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onProgressUpdate(Void[] values) {
			}

			@Override
			public void onPreExecute() {
			}

			@Override
			public void onCancelled() {
			}

			@Override
			public void onCancelled(Object o) {
			}
		}).execute();
	}
}
