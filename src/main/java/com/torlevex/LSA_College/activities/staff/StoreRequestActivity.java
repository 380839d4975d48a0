/*
 * Lists a staff member's store requests, filtered by store type, status and a date range, and
 * opens the new-request screen either blank or with a tapped row's details. onCreate binds the two
 * spinners to empty label lists and starts one STORE_REQUEST_INIT call, whose result fills those
 * lists and keeps the matching JSON arrays. Spinner positions are later used as indexes into those
 * arrays. Every spinner change, date pick and resume calls setRequestedList, which sends
 * STORE_REQUEST_LIST with the current filters and hands the returned array to StoreAdapter. The
 * isHod flag and request-type array from the init call are forwarded to StoreNewRequestActivity.
 */
package com.torlevex.LSA_College.activities.staff;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torlevex.LSA_College.R;
import com.torlevex.LSA_College.server.staff.ServerMethods;
import com.torlevex.LSA_College.system.common.DoAsASyncTask;
import com.torlevex.LSA_College.system.common.LSAsyncTask;
import com.torlevex.LSA_College.util.common.MobileUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreRequestActivity extends LSAStaffActionBarBaseClass {

	RecyclerView recyclerView;
    RecyclerView.LayoutManager layoutManager;
    StoreAdapter adapter;

	Spinner spinner_store_type, spinner_status;
	ArrayList<String> store_type_list, status_list, request_type_list;
	ArrayAdapter<String> store_type_adapter, status_adapter;

	/**
	 * Arrays from the init call; storeTypeArray and statusArray stay null until it returns, and
	 * their element order matches the spinner label order built by setSpinnerData.
	 */
	JSONArray storeReqTypeArray, storeTypeArray, statusArray;
	/**
	 * Set from STORE_REQ_IS_HOD; while false, no request-type array is passed to the next screen.
	 */
	boolean isHod = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_store_request);

		spinner_store_type = (Spinner)findViewById(R.id.spinner_store_type);
		spinner_status = (Spinner)findViewById(R.id.spinner_status);

		store_type_list = new ArrayList<String>();
		status_list = new ArrayList<String>();
		request_type_list = new ArrayList<String>();

		store_type_adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, store_type_list);
		status_adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, status_list);

		spinner_store_type.setAdapter(store_type_adapter);
		spinner_status.setAdapter(status_adapter);

		// The init call runs asynchronously, so the spinners may still be empty when the list is
		// first requested; the null checks in setRequestedList cover that window.
		setInitialData();

		
		recyclerView = (RecyclerView) findViewById(R.id.store_req_recycler);
		layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
		recyclerView.setLayoutManager(layoutManager);
		// Starts with an empty array so getItemCount returns 0 until swapData supplies rows.
		adapter = new StoreAdapter(StoreRequestActivity.this, new JSONArray());
		recyclerView.setAdapter(adapter);

		spinner_store_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				setRequestedList();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {}

		});

		spinner_status.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				setRequestedList();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {}

		});
	}

	@Override
    protected void onResume() {
        super.onResume();
        // Refreshes on every return to this screen, for example after StoreNewRequestActivity
        // closes, so newly added requests appear.
        setRequestedList();
    }

	private void setRequestedList() {
		LSAsyncTask<Object, Object, Object> task = new LSAsyncTask<Object, Object, Object>(StoreRequestActivity.this, new DoAsASyncTask() {

			public void onProgressUpdate(Object... values) {}
			public void onPreExecute() {}
			public void onCancelled() {}
			public void onCancelled(Object result) {}

			public void onPostExecute(final Object result) {

				// A String result is treated as an error message; anything else is taken to be the
				// row array.
				if (result instanceof String) {
                    Toast.makeText(StoreRequestActivity.this, (String)result, Toast.LENGTH_SHORT).show();
                } else {
                    JSONArray jArray = (JSONArray)result;
                    adapter.swapData(jArray);
                }
            }

			public Object doInBackground(Object...params) {
				ArrayList<BasicNameValuePair> inpArray = new ArrayList<BasicNameValuePair>();
	            inpArray.add(new BasicNameValuePair("moduleId", "staffModule"));
	            inpArray.add(new BasicNameValuePair("operationId", "STORE_REQUEST_LIST"));

	            try {

	            	// Filters are added only once the init call has filled these arrays; the
	            	// selected spinner position picks the element whose value is sent, e.g. status
	            	// position 2 sends the value of statusArray element 2.
	            	if (statusArray != null) {
						JSONObject obj = statusArray.getJSONObject(spinner_status.getSelectedItemPosition());
		            	inpArray.add(new BasicNameValuePair("statusType", obj.getString("value")));
					}

	            	if (storeTypeArray != null) {
						JSONObject obj = storeTypeArray.getJSONObject(spinner_store_type.getSelectedItemPosition());
	            		inpArray.add(new BasicNameValuePair("storeType", obj.getString("value")));
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

	            String frm_date = ((TextView)findViewById(R.id.tv_from_date)).getText().toString();
	            String to_date = ((TextView)findViewById(R.id.tv_to_date)).getText().toString();

                // When no from date has been picked, both date fields are filled by a Runnable
                // posted to the main looper, since view text must be set on the UI thread and
                // doInBackground runs off it.
                if (TextUtils.isEmpty(frm_date)) {

                    final Date dt = new Date();
                    Handler handler = new Handler(getMainLooper());

                    // Default range: today until the last day of the current month
                    handler.post(new Runnable() {
                        @Override
                        public void run() {

                            ((TextView)findViewById(R.id.tv_from_date)).setText(dt.getDate() + "/" + (dt.getMonth() + 1) + "/" + (dt.getYear() + 1900));
                            // getActualMaximum gives the length of the current month, e.g. 30 for
                            // a 30-day month, so the to date ends in 30; Date.getMonth is
                            // zero-based and getYear counts from 1900, hence the +1 and +1900.
                            Calendar cal = GregorianCalendar.getInstance();
                            int dayTo = cal.getActualMaximum(GregorianCalendar.DAY_OF_MONTH);
                            ((TextView)findViewById(R.id.tv_to_date)).setText(dayTo + "/" + (dt.getMonth() + 1) + "/" + (dt.getYear() + 1900));
                        }
                    });

                }

                // The dates are sent exactly as shown in the text views, as day/month/year without
                // zero padding.
                inpArray.add(new BasicNameValuePair("fromDate", ((TextView)findViewById(R.id.tv_from_date)).getText().toString()));
                inpArray.add(new BasicNameValuePair("toDate", ((TextView)findViewById(R.id.tv_to_date)).getText().toString()));


				return ServerMethods.connectToServer(inpArray);
			}
		});

		task.execute();
	}

	private void setInitialData() {
		LSAsyncTask<Object, Object, Object> task = new LSAsyncTask<Object, Object, Object>(StoreRequestActivity.this, new DoAsASyncTask() {
			
			public void onProgressUpdate(Object... values) {}
			public void onPreExecute() {}
			public void onCancelled() {}
			public void onCancelled(Object result) {}

			public void onPostExecute(final Object result) {

				if (result instanceof String) {
                    Toast.makeText(StoreRequestActivity.this, (String)result, Toast.LENGTH_SHORT).show();
                } else {
                    JSONObject br = (JSONObject)result;

                    // Labels are appended in array order so that spinner position i matches array
                    // element i.
                    storeTypeArray = MobileUtils.getJSONArray(br, "STORE_TYPE");
                    setSpinnerData(storeTypeArray, store_type_list);

                    storeReqTypeArray = MobileUtils.getJSONArray(br, "STORE_REQ_TYPE");

                    statusArray = MobileUtils.getJSONArray(br, "STORE_REQ_STATUS");
                    // The status entry is narrowed to its element at index 0, and that inner array
                    // is what the status spinner, the request filter and the adapter all index
                    // into.
                    statusArray = MobileUtils.getJSONArray(statusArray, 0);
					setSpinnerData(statusArray, status_list);

                    isHod = MobileUtils.getJSONBoolean(br, "STORE_REQ_IS_HOD");

                    // The adapters wrap these same list objects, so notifying them is enough to
                    // show the new labels.
                    store_type_adapter.notifyDataSetChanged();
                    status_adapter.notifyDataSetChanged();

                }
            }

			public Object doInBackground(Object...params) {
				ArrayList<BasicNameValuePair> inpArray = new ArrayList<BasicNameValuePair>();
	            inpArray.add(new BasicNameValuePair("moduleId", "staffModule"));
	            inpArray.add(new BasicNameValuePair("operationId", "STORE_REQUEST_INIT"));
				return ServerMethods.connectToServer(inpArray);
			}
		});

		task.execute();


	}

	/**
	 * Appends without clearing, so each list must be filled only once; both calls come from the
	 * single init result.
	 */
	private void setSpinnerData(JSONArray jArray, ArrayList<String> list) {

		for (int i=0; i<jArray.length(); i++) {
			list.add(MobileUtils.getJSONString(MobileUtils.getJSONObject(jArray, i), "label"));
		}

	}

	/**
	 * Public click handler taking the tapped view, which must be a TextView because the chosen
	 * date is written into it. Shows a centred popup DatePicker; picker months are zero-based, so
	 * a picker month of 2 is written as 3.
	 */
	public void OnDateClick (final View view) {

		LayoutInflater inflater = (LayoutInflater)StoreRequestActivity.this.getLayoutInflater();
        final LinearLayout linearLayout = (LinearLayout)inflater.inflate(R.layout.staff_date_picker,null);
        final DatePicker datePicker = (DatePicker)linearLayout.findViewById(R.id.datePicker);
        Button b =(Button)linearLayout.findViewById(R.id.set);
        final PopupWindow pw = new PopupWindow(linearLayout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        pw.showAtLocation(view, Gravity.CENTER,0, 0);

        b.setOnClickListener(new Button.OnClickListener() {

	            public void onClick(View v) {

	            	int month = datePicker.getMonth() + 1;
	            	StringBuilder sb = new StringBuilder();

	            	sb.append(datePicker.getDayOfMonth()).append("/").append(month).append("/").append(datePicker.getYear());
	                ((TextView)view).setText(sb.toString());

	                // The request reads the date fields, so the text is set before reloading.
	                setRequestedList();

	                pw.dismiss();
	            }
        });

    }

	/**
	 * Opens a blank new-request form; the request-type array is attached only for HOD users.
	 */
	public void onStoreRequestClick(View view) {

		Intent storeNewReq = new Intent(this, StoreNewRequestActivity.class);
		storeNewReq.putExtra("isHod", isHod);

		if (isHod)
			storeNewReq.putExtra("request_array", storeReqTypeArray.toString());

		startActivity(storeNewReq);

	}

	/**
	 * Inner, non-static class so rows can read the activity's status spinner, statusArray, isHod
	 * and storeReqTypeArray.
	 */
	public class StoreAdapter extends RecyclerView.Adapter<StoreAdapter.StoreHolder> {

        private Context mContext;
        JSONArray jsonArray;

        public StoreAdapter(StoreRequestActivity context ,JSONArray jsonArray) {
            this.mContext = context;
            this.jsonArray = jsonArray;
        }

        public class StoreHolder extends RecyclerView.ViewHolder {

            TextView tv_requested_date, tv_item_requested, tv_status;
            View view;

            public StoreHolder (View view) {
                super(view);
                this.view = view;

                tv_requested_date = (TextView)view.findViewById(R.id.tv_requested_date);
                tv_item_requested = (TextView)view.findViewById(R.id.tv_item_requested);
                tv_status = (TextView)view.findViewById(R.id.tv_status);

            }

        }

        @Override
        public StoreAdapter.StoreHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.store_request_list_tile, parent, false);
            return new StoreHolder(view);
        }

        @Override
        public void onBindViewHolder(StoreHolder holder, int position) {

            // Each row is one object of the STORE_REQUEST_LIST array; its reqDate and itemLbl fill
            // the first two labels.
            final JSONObject jsonObject = MobileUtils.getJSONObject(jsonArray, position);

            holder.tv_requested_date.setText(MobileUtils.getJSONString(jsonObject, "reqDate"));
            holder.tv_item_requested.setText(MobileUtils.getJSONString(jsonObject, "itemLbl"));

            holder.tv_status.setText("");
            try {
				int selectedIndex = spinner_status.getSelectedItemPosition();
				JSONObject jSelectedStatusObj = statusArray.getJSONObject(selectedIndex);

            	// A status label is shown only when the row's status matches the status selected
            	// in the spinner. Views are reused, so the text is cleared before binding.
            	if (MobileUtils.getJSONInt(jsonObject, "status") == MobileUtils.getJSONInt(jSelectedStatusObj, "value")) {
            		holder.tv_status.setText(jSelectedStatusObj.getString("label"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

            // Tapping a row opens the same screen as onStoreRequestClick, with showDetail set and
            // the row's full JSON passed as detail_list.
            holder.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent storeNewReq = new Intent(mContext, StoreNewRequestActivity.class);
                    storeNewReq.putExtra("isHod", isHod);

                    if (isHod)
                        storeNewReq.putExtra("request_array", storeReqTypeArray.toString());

					storeNewReq.putExtra("showDetail", true);
                    storeNewReq.putExtra("detail_list", jsonObject.toString());


                    startActivity(storeNewReq);
                }
            });
        }

        @Override
        public int getItemCount() {
            return jsonArray.length();
        }

        /**
         * Replaces the whole array rather than merging, so each refresh shows only the latest
         * result.
         */
        public void swapData(JSONArray jsonArray) {
            this.jsonArray = jsonArray;
            notifyDataSetChanged();
        }
    }


}
