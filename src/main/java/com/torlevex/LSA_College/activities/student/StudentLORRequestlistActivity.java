/*
 * Lists the student's recommendation requests from the server and lets the student open, create or
 * delete one. Each onResume runs fetchAppealsList, whose reply either fills the
 * RecyclerViewAdapter or shows the no-data view in place of the list. A row's delete button copies
 * that row's dateOfJoining and srNo into activity fields and then starts deleteAppealsList, which
 * reads them in the background. Both delete outcomes end in a fresh fetch. Opening a request
 * passes an isNew flag and a JSON string to StudentLORRequestDetailsActivity, either a blank
 * template or the tapped row.
 */
package com.torlevex.LSA_College.activities.student;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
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

public class StudentLORRequestlistActivity extends ActionBarBaseClass {

    RecyclerView recyclerView;
    Button newRequest;
    /**
     * Values for the pending delete. The delete listener sets both from the tapped row, and
     * deleteAppealsList's background step reads them, so they are shared state between the two.
     */
    String dateJoining, serialNo;
    /**
     * Starts with an empty array, so the list shows no rows until the first fetch reply arrives.
     */
    private RecyclerViewAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stu_lor_request_list);
        newRequest = (Button) findViewById(R.id.button_student_LOR_Request_new);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView_LOR_Request_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        adapter = new RecyclerViewAdapter(new JSONArray());
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching here rather than in onCreate reloads the list each time the screen returns to
        // the foreground. That includes coming back from the details screen after creating or
        // editing a request.
        fetchAppealsList();
    }

    @Override
    public void onBackPressed() {
        // The superclass call finishes this screen. The home page is then started with CLEAR_TOP,
        // which brings an existing home instance forward and drops the activities above it.
        super.onBackPressed();
        Intent intent = new Intent(this, StudentHomePageActivityNew.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    private void fetchAppealsList() {
        LSAsyncTask<Void, Void, Object> task = new LSAsyncTask<>(this, new DoAsASyncTask() {
            @Override
            public Object doInBackground(Object... params) {

                    ArrayList<BasicNameValuePair> nameValuePairs = new ArrayList<>();
                    nameValuePairs.add(new BasicNameValuePair("moduleId", "studentModule"));
                    nameValuePairs.add(new BasicNameValuePair("operationId", "FETCH_RECOMMENDATIONS_APPEAL"));

                    return ServerMethods.connectToServer(nameValuePairs);

            }

            @Override
            public void onProgressUpdate(Object... newData) {

            }

            @Override
            public void onPostExecute(Object result) {
                // A String result is treated as a message. It is shown as a toast and the no-data
                // view replaces the list.
                if (result instanceof String) {
                    Toast.makeText(StudentLORRequestlistActivity.this, (String) result, Toast.LENGTH_SHORT).show();
                    findViewById(R.id.student_LOR_Request_list_no_Data_Found).setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                } else {
                    try {
                        // The reply's text form is parsed only to test its length. Text that is
                        // not a JSON array throws and is caught below, which leaves the views as
                        // they were. The adapter is given the original result object, not this
                        // parsed copy.
                        JSONArray ticketList = new JSONArray(result.toString());
                        if (ticketList.length() < 1){
                            findViewById(R.id.student_LOR_Request_list_no_Data_Found).setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                        }else {
                            recyclerView.setVisibility(View.VISIBLE);
                            findViewById(R.id.student_LOR_Request_list_no_Data_Found).setVisibility(View.GONE);
                            if (result == null) return;
                            adapter.swapData((JSONArray) result);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onCancelled() {

            }

            @Override
            public void onCancelled(Object result) {

            }

            @Override
            public void onPreExecute() {

            }
        });
        task.execute();
    }

    /**
     * Sends DELETE_RECOMMENDATION with the dateJoining and serialNo fields as fromDate and srNo.
     * Those fields must be set before this runs.
     */
    private void deleteAppealsList () {
        LSAsyncTask<Void, Void, Object> task = new LSAsyncTask<>(this, new DoAsASyncTask() {
            @Override
            public Object doInBackground(Object... params) {

                    ArrayList<BasicNameValuePair> nameValuePairs = new ArrayList<>();
                    nameValuePairs.add(new BasicNameValuePair("moduleId", "studentModule"));
                    nameValuePairs.add(new BasicNameValuePair("operationId", "DELETE_RECOMMENDATION"));
                    nameValuePairs.add(new BasicNameValuePair("fromDate", dateJoining));
                    nameValuePairs.add(new BasicNameValuePair("srNo", serialNo));

                    return ServerMethods.connectToServer(nameValuePairs);

            }

            @Override
            public void onPostExecute(Object result) {
                // A String reply shows the success toast and calls onResume, which refetches. Any
                // other reply refetches directly, so both paths reload the list.
                if (result instanceof String) {
                    Toast.makeText(StudentLORRequestlistActivity.this, " Deleted Successfully", Toast.LENGTH_SHORT).show();
                    onResume();
                } else {
                    fetchAppealsList();
                }
            }

            @Override
            public void onPreExecute() {

            }

            @Override
            public void onCancelled() {

            }

            @Override
            public void onCancelled(Object result) {

            }

            @Override
            public void onProgressUpdate(Object[] newData) {

            }
        });
        task.execute();
    }

    /**
     * For a new request, isNew is "1" and the data uses the same keys a fetched row carries: srNo
     * 0, empty text fields and aplctnSts 1. The details screen can therefore read both cases the
     * same way.
     */
    public void onCreateLORRequestClick(View view) {
        Intent intent = new Intent(this, StudentLORRequestDetailsActivity.class);
        intent.putExtra("isNew", "1");
        intent.putExtra("data", "{\"srNo\":0,\"dateOfJoiningStr\":\"\",\"dateOfReturnStr\":\"\",\"cntctDtls\":\"\",\"projectDescription\":\"\",\"staffId\":\"\",\"lttrAddrsdTo\":\"\",\"projectNature\":\"\",\"projectTitle\":\"\",\"companyName\":\"\",\"aplctnSts\":1}");
        startActivity(intent);
    }

    private class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.ViewHolder> {


        /**
         * Replaced as a whole by swapData. The delete listener also removes single rows from it in
         * place.
         */
        private JSONArray data;

        public RecyclerViewAdapter(JSONArray data) {
            this.data = data;
        }

        void swapData(JSONArray data) {
            this.data = data;
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public RecyclerViewAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view;
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.student_lor_list_tile, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerViewAdapter.ViewHolder holder, int position) {
            try {
                // Each row needs companyName, dateOfJoining, projectTitle, staffId, aplctnStsStr
                // and aplctnSts. A missing key throws, and the catch below logs it. The fields not
                // yet set then keep the values from the holder's previous bind.
                final JSONObject jsonObject = (JSONObject) data.getJSONObject(position);
                holder.courseName.setText("Course Name:" + jsonObject.getString("companyName"));
                // Using get().toString() accepts dateOfJoining whatever JSON type it arrives as,
                // such as a string or a number.
                holder.closingdate.setText("Opening Date:" + jsonObject.get("dateOfJoining").toString());
                holder.universityName.setText(jsonObject.getString("projectTitle"));
                holder.staffId.setText("Staff Id:" +jsonObject.getString("staffId"));
                holder.status.setText(jsonObject.getString("aplctnStsStr"));
                // Tapping the status opens the details screen with isNew "0" and this row's full
                // JSON.
                holder.status.setOnClickListener(view -> {
                    Intent intent = new Intent(StudentLORRequestlistActivity.this, StudentLORRequestDetailsActivity.class);
                    intent.putExtra("isNew", "0");
                    intent.putExtra("data", jsonObject.toString());
                    startActivity(intent);
                });
                // Status 2 or 3 hides the delete button; any other value, such as the template's
                // 1, shows it. Both branches set the visibility because a reused holder would
                // otherwise keep the last row's state.
                short applicationStatus = (short) jsonObject.getInt("aplctnSts");
                if (applicationStatus==3 || applicationStatus==2){
                    holder.delete.setVisibility(View.GONE);
                }else {
                    holder.delete.setVisibility(View.VISIBLE);
                    // The listener captures this bind's object and reads the holder's current
                    // position when tapped. RecyclerView rebinds a holder when it is reused, which
                    // replaces the listener.
                    holder.delete.setOnClickListener(view -> {
                        try {
                            dateJoining = jsonObject.get("dateOfJoining").toString();
                            serialNo = jsonObject.get("srNo").toString();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        deleteAppealsList();
                        // The row is removed from the data and the view at once. The refetch after
                        // the delete reply then replaces the whole data set.
                        int currentPosition = holder.getAdapterPosition();
                        if (currentPosition != RecyclerView.NO_POSITION) {
                            data.remove(currentPosition);
                            notifyItemRemoved(currentPosition);
                        }
                    });
                }
            } catch (JSONException e) {
                Log.e("Json Error", e.toString());
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return data.length();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            private TextView courseName;
            private TextView status;
            private Button delete;
            private TextView universityName;
            private TextView closingdate;
            private TextView staffId;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                courseName = itemView.findViewById(R.id.textview_CourseName);
                status = itemView.findViewById(R.id.textview_lor_request_status);
                delete = itemView.findViewById(R.id.btn_delete_lor);
                universityName = itemView.findViewById(R.id.textview_UniversityName);
                staffId = itemView.findViewById(R.id.textview_Staff_ID);
                closingdate = itemView.findViewById(R.id.textview_lor_closing_date);
            }
        }
    }
}
