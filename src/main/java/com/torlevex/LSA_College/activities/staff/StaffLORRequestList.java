/*
 * Lists recommendation requests for staff, filtered by a status spinner. Each fetch reads the
 * spinner position and sends it, with fixed filter values, to the server through an LSAsyncTask.
 * On completion it either shows a message in place of the list or hands the returned array to the
 * adapter. Both the spinner's selection listener and onResume start a fetch, so the list reloads
 * when the filter changes and whenever the screen returns, for example after a details screen
 * finishes. Tapping a row passes that row's JSON as a string to StaffLORResponseDetails.
 */
package com.torlevex.LSA_College.activities.staff;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torlevex.LSA_College.R;
import com.torlevex.LSA_College.server.staff.ServerMethods;
import com.torlevex.LSA_College.system.common.DoAsASyncTask;
import com.torlevex.LSA_College.system.common.LSAsyncTask;
import com.torlevex.LSA_College.util.common.MobileUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StaffLORRequestList extends LSAStaffActionBarBaseClass {

    /**
     * These are the spinner labels. Their order fixes the status codes sent to the server, so
     * reordering them changes which requests are fetched.
     */
    public static final String APPLIED = "Applied";
    public static final String REJECTED = "Rejected";
    public static final String APPROVED = "Approved";
    RecyclerView recyclerView;
    RecyclerViewAdapter adapter;
    TextView message;
    Spinner spinner;
    ArrayAdapter<String> statusAdapter;
    List<String> statusList;
    /**
     * Holds the last array received. It starts empty so the adapter reports zero items before the
     * first response arrives.
     */
    JSONArray lorRequestList;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_staff_lor_list);
        lorRequestList = new JSONArray();
        statusList = new ArrayList<>();
        message = (TextView) findViewById(R.id.staff_LOR_Request_list_no_Data_Found);
        spinner = findViewById(R.id.spinner_lor_status);
        // Positions 0, 1 and 2 become codes 1, 2 and 3 in fetchLORRequests. The details screen
        // sends 2 to reject and 3 to approve, which matches these positions.
        statusList.add(APPLIED);
        statusList.set(0, APPLIED);
        statusList.add(REJECTED);
        statusList.set(1, REJECTED);
        statusList.add(APPROVED);
        statusList.set(2, APPROVED);
        statusAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, statusList);
        statusAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(statusAdapter);
        // The adapter starts with the same empty array. Later results replace it through swapData
        // rather than being added to it.
        adapter = new RecyclerViewAdapter(lorRequestList);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView_LOR_Request_list_staff);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(false);

        // Every selection starts a new fetch for the chosen status. A cleared selection does
        // nothing.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long l) {
                fetchLORRequests();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        spinner.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        fetchLORRequests();
    }

    @Override
    public void onBackPressed() {
        // After the default back handling, the staff home screen is started with CLEAR_TOP so
        // activities above it are removed, and this list finishes.
        super.onBackPressed();
        Intent intent = new Intent(this, StaffHomePageNew.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Reads the spinner position on the calling thread and captures it as a final value for the
     * task. All view updates are left to onPostExecute.
     */
    void fetchLORRequests() {
        // Spinner positions map to server status codes starting at 1
        final short appstatus = (short) (spinner.getSelectedItemPosition() + 1);
        LSAsyncTask asyncTask = new LSAsyncTask<>(this, new DoAsASyncTask() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public Object doInBackground(Object... params) {
                try {
                    List<NameValuePair> nameValuePairs = new ArrayList<>();
                    // The first five filter fields are always sent as "0", and only aplctnSts
                    // varies. For example, it is "2" while Rejected is selected.
                    nameValuePairs.add(new BasicNameValuePair("progmId", "0"));
                    nameValuePairs.add(new BasicNameValuePair("prgrmMode", "0"));
                    nameValuePairs.add(new BasicNameValuePair("dscplnId", "0"));
                    nameValuePairs.add(new BasicNameValuePair("sectionId", "0"));
                    nameValuePairs.add(new BasicNameValuePair("stageId", "0"));
                    nameValuePairs.add(new BasicNameValuePair("aplctnSts", appstatus + ""));
                    nameValuePairs.add(new BasicNameValuePair("moduleId", "staffModule"));
                    nameValuePairs.add(new BasicNameValuePair("operationId", "FETCH_RECOMMENDATION_STAFF"));
                    return ServerMethods.connectToServer(nameValuePairs);
                } catch (Exception e) {
                    return "Error in Response";
                }
            }

            @Override
            public void onProgressUpdate(Object... values) {

            }

            @Override
            public void onPostExecute(Object result) {
                // A String result hides the list and shows the text. Anything else is cast to
                // JSONArray, so a successful call must return a JSONArray.
                if (result instanceof String) {
                    message.setText(result.toString());
                    recyclerView.setVisibility(View.INVISIBLE);
                    message.setVisibility(View.VISIBLE);
                } else {
                    message.setVisibility(View.INVISIBLE);
                    recyclerView.setVisibility(View.VISIBLE);
                    lorRequestList = (JSONArray) result;
                    adapter.swapData(lorRequestList);
                }
            }

            @Override
            public void onCancelled(Object result) {

            }

            @Override
            public void onCancelled() {

            }
        });
        asyncTask.execute();
    }

    /**
     * Binds each JSON object in the current array to one tile. The item count follows the array
     * length, so an empty array shows no rows.
     */
    class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.ViewHolder> {
        JSONArray data;

        public RecyclerViewAdapter(JSONArray data) {
            this.data = data;
        }

        /**
         * Replaces the array reference and redraws every row. The old data is dropped, not merged.
         */
        public void swapData(JSONArray data) {
            this.data = data;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return data.length();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.staff_lor_list_tile, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            try {
                // The object is final so the click listener captures this row's own data instead
                // of reading the array at click time.
                final JSONObject object = data.getJSONObject(position);
                // If getJSONObject throws, the catch below skips binding, and the holder keeps
                // whatever text and listeners it had before.
                holder.studentName.setText(MobileUtils.getJSONString(object, "stuNm"));
                holder.appStatus.setText(MobileUtils.getJSONString(object, "sts"));
                holder.universityName.setText("University Name:" + MobileUtils.getJSONString(object, "projectTitle"));
                holder.openingDate.setText(MobileUtils.getJSONString(object, "jngDt"));
                holder.courseName.setText("Course Name:" + MobileUtils.getJSONString(object, "cmpnyNm"));
                holder.studentId.setText(MobileUtils.getJSONString(object, "stuId"));
                // Both the whole row and the view-details text open the details screen. The object
                // is serialized under the "data" extra, which StaffLORResponseDetails parses back.
                View.OnClickListener clickListener = v -> {
                    if (object != null) {
                        Intent intent = new Intent(StaffLORRequestList.this, StaffLORResponseDetails.class);
                        intent.putExtra("data", object.toString());
                        startActivity(intent);
                    }
                };
                holder.itemView.setOnClickListener(clickListener);
                holder.viewDetails.setOnClickListener(clickListener);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            TextView studentName;
            TextView studentId;
            TextView universityName;
            TextView openingDate;
            TextView viewDetails;
            TextView courseName;
            TextView appStatus;

            public ViewHolder(View view) {
                super(view);
                studentName = (TextView) view.findViewById(R.id.textview_StudentName);
                studentId = view.findViewById(R.id.textview_stuId);
                universityName = (TextView) view.findViewById(R.id.textview_UniversityName_staff);
                openingDate = (TextView) view.findViewById(R.id.textview_lor_opening_date);
                viewDetails = (TextView) view.findViewById(R.id.textview_lor_request_view_details);
                courseName = (TextView) view.findViewById(R.id.textview_CourseName);
                appStatus = (TextView) view.findViewById(R.id.textview_appStatus_lor);
            }
        }
    }
}
