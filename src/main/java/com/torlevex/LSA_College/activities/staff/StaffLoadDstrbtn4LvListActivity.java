/*
 * Lists the rows the server returns for the FETCH_LOAD_DISTRIBUTION_FOR_LEAVE operation of one
 * leave. onCreate reads the leave start date and serial number from the launching intent, attaches
 * an empty adapter and then starts the fetch. The background call posts both values to the leaves
 * module. onPostExecute either toasts a text reply, shows a no-data label for an empty array, or
 * swaps the array into the adapter. The adapter draws each JSON object as one tile and splits its
 * fromDate into separate date and time texts.
 */
package com.torlevex.LSA_College.activities.staff;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torlevex.LSA_College.R;
import com.torlevex.LSA_College.server.staff.ServerMethods;
import com.torlevex.LSA_College.system.common.DoAsASyncTask;
import com.torlevex.LSA_College.system.common.LSAsyncTask;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StaffLoadDstrbtn4LvListActivity extends LSAStaffActionBarBaseClass {

	RecyclerView recyclerView;
	private RecyclerViewAdapter adapter;

	// to be send to server to fetch data
	private String leaveStartDate;
	/**
	 * Both come from intent extras in onCreate and are posted unchanged as dateStart and
	 * leaveSerialNo.
	 */
	private String serialNo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_staff_load_distribution_list);
		recyclerView = findViewById(R.id.recyclerView_load_distribution_list);

		// getIntent data values
		leaveStartDate = getIntent().getStringExtra("leaveStartDate");
		serialNo = getIntent().getStringExtra("serialNo");

		// set layout to linear with vertical orientation
		recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));

		// set adapter
		adapter = new RecyclerViewAdapter(new JSONArray());
		// The adapter starts with an empty JSONArray, so getItemCount is 0 and nothing is drawn
		// until swapData replaces the data.
		recyclerView.setAdapter(adapter);

		// Runs after the adapter is attached, because onPostExecute calls adapter.swapData.
		fetch_load_distribution_list();

	}

	@Override
	protected void onResume() {
		super.onResume();

	}


	/**
	 * The server call runs in doInBackground and every view change in onPostExecute, so views are
	 * only touched after the reply arrives.
	 */
	private void fetch_load_distribution_list() { // fetch load distribution for the leave
		new LSAsyncTask(this, new DoAsASyncTask() {

			@Override
			public void onPreExecute() {
			}

			@Override
			public Object doInBackground(Object... params) {
				ArrayList<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("moduleId", "leavesModule"));
				nameValuePairs.add(new BasicNameValuePair("operationId",
						"FETCH_LOAD_DISTRIBUTION_FOR_LEAVE"));
				nameValuePairs.add(new BasicNameValuePair("dateStart", leaveStartDate));
				nameValuePairs.add(new BasicNameValuePair("leaveSerialNo", serialNo));

				// The returned object goes straight to onPostExecute, where a String is treated as
				// a message to show and anything else as list data.
				return ServerMethods.connectToServer(nameValuePairs);
			}

			@Override
			public void onPostExecute(Object obj) {

				// A String result is only toasted, and the list and no-data label keep their
				// current visibility.
				if (obj instanceof String)
					Toast.makeText(StaffLoadDstrbtn4LvListActivity.this, (String) obj, Toast.LENGTH_SHORT)
							.show();
				else
					try {
						// The result's text form is parsed once only to count rows: zero rows
						// hides the list and shows the no-data label, and one or more does the
						// reverse.
						if (new JSONArray(obj.toString()).length() < 1) {
							TextView tv = findViewById(R.id.tv_load_distribution_list_no_Data_Found);
							tv.setVisibility(View.VISIBLE);
							recyclerView.setVisibility(View.GONE);
						} else {
							recyclerView.setVisibility(View.VISIBLE);
							findViewById(R.id.tv_load_distribution_list_no_Data_Found).setVisibility(View.GONE);

							if (obj == null) {
								return;
							}
							// else populate
							adapter.swapData(((JSONArray) obj));

						}
					} catch (Exception e) {
						// Any parse or cast failure is only printed, so the screen keeps whatever
						// state the visibility changes above left it in.
						e.printStackTrace();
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

	/******************************************************** RecyclerViewAdapter
													  **********************************************************/
	private class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.ViewHolder> {

		private JSONArray data;

		public RecyclerViewAdapter(JSONArray jsonArray) {
			this.data = jsonArray;
		}

		/**
		 * Replaces the whole array rather than merging, then redraws every row.
		 */
		void swapData(JSONArray data) {
			this.data = data;
			notifyDataSetChanged();
		}

		// ViewHolder class
		class ViewHolder extends RecyclerView.ViewHolder {
			private TextView fromDate, time, subjectName, period, staffId, staffName, status;

			public ViewHolder(View itemView) {
				super(itemView);
				fromDate = itemView.findViewById(R.id.textView_staffLoadBalance_date);
				time = itemView.findViewById(R.id.textView_staffLoadBalance_time);
				subjectName = itemView.findViewById(R.id.textView_staffLoadBalance_subject);
				period = itemView.findViewById(R.id.textView_staffLoadBalance_period);
				staffId = itemView.findViewById(R.id.textView_staffLoadBalance_StaffId);
				staffName = itemView.findViewById(R.id.textView_staffLoadBalance_StaffName);
				status = itemView.findViewById(R.id.textView_staffLoadBalance_status);

			}
		}

		@Override
		public RecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View listItem = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.staff_load_distribution_tile, parent, false);
			ViewHolder viewHolder = new ViewHolder(listItem);
			return viewHolder;
		}

		@Override
		public void onBindViewHolder(final RecyclerViewAdapter.ViewHolder holder, int position) {
			JSONObject obj;
			try {
				obj = data.getJSONObject(position);

				// Expects fromDate to hold at least five space-separated tokens: for tokens a b c
				// d e the date shows as abc and the time as de, with the spaces dropped.
				String d = obj.getString("fromDate");
				String[] parts = d.split(" ");
				d = parts[0] + parts[1] + parts[2];
				String t = parts[3] + parts[4];
				holder.fromDate.setText(d);
				holder.time.setText(t);
				holder.subjectName.setText(obj.getString("subjName"));
				holder.period.setText("PeriodNo." + obj.getString("periodNo"));
				holder.staffId.setText(obj.getString("staffInLoadId"));
				holder.staffName.setText(obj.getString("staffInLoadName"));
				holder.status.setText(obj.getString("statusStr"));

			} catch (JSONException e) {
				// A missing key stops filling the row at that point, so fields set before it show
				// new text and later ones keep whatever the recycled view held.
				Log.e("Json Error", e.toString());
				e.printStackTrace();
			}
		}

		@Override
		public int getItemCount() {
			// Counts whatever array swapData last supplied.
			return data.length();
		}
	}
	/**********************************************************************************************************/

}
