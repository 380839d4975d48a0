/*
 * Lists the student's attendance appeals from the server and opens the details screen for the one
 * tapped. The list is requested with moduleId studentModule and operationId
 * FETCH_ATTENDANCE_APPEALS through LSAsyncTask, from both onCreate and onResume. So coming back
 * from the new-appeal or details screen reloads it, and on first launch, where onResume follows
 * onCreate, it is requested twice. onPostExecute switches between a no-data message and the list
 * and hands the array to the adapter's swapData. Each row passes its whole JSON object as a string
 * to StudentAttendanceAppealDetails. Back goes to the student home page.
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

public class StudentAttendanceAppealList extends ActionBarBaseClass {
    Button newAppeal;
    RecyclerView recyclerView;
    private RecyclerViewAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_student_attendance_appeal_status_list);

        newAppeal=(Button)findViewById(R.id.button_student_attendance_appeal_new);
        recyclerView=(RecyclerView)findViewById(R.id.recyclerView_studentAttendanceAppeal_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));

        // Starts on an empty array so the RecyclerView has an adapter before any answer arrives;
        // swapData replaces it later.
        adapter = new RecyclerViewAdapter(new JSONArray());
        recyclerView.setAdapter(adapter);
        fetchAppealsList();
    }

    @Override
    protected void onResume() {
        super.onResume();
        fetchAppealsList();
    }

    @Override
    public void onBackPressed() {
        // After the default back handling, NEW_TASK with CLEAR_TOP brings the home page forward
        // and removes activities above an existing instance of it.
        super.onBackPressed();
        Intent intent=new Intent(this,StudentHomePageActivityNew.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }



    /**
     * doInBackground builds the two request pairs and calls the server; onPostExecute receives
     * whatever connectToServer returned and updates the views.
     */
    private void fetchAppealsList() {
        new LSAsyncTask(this, new DoAsASyncTask() {
            @Override
            public Object doInBackground(Object[] params) {
                ArrayList<BasicNameValuePair> data = new ArrayList<>();
                data.add(new BasicNameValuePair("moduleId", "studentModule"));
                data.add(new BasicNameValuePair("operationId", "FETCH_ATTENDANCE_APPEALS"));
                return ServerMethods.connectToServer(data);
            }

            @Override
            public void onPreExecute() {

            }

            @Override
            public void onPostExecute(Object result) {
                // A String result leaves the list and the no-data message as they were.
                if (result instanceof String) {
                }
                else {
                    try {
                        // The result's text is parsed only to count entries. For example "[]" has
                        // length 0, which shows the no-data view and hides the list. A parse
                        // failure lands in the catch and changes nothing.
                        JSONArray jsonArray=new JSONArray(result.toString());
                        if (jsonArray.length()<1){
                            TextView noDataFound=findViewById(R.id.student_attendance_appeal_no_Data_Found);
                            noDataFound.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                        }
                        else {
                            recyclerView.setVisibility(View.VISIBLE);
                            findViewById(R.id.student_attendance_appeal_no_Data_Found).setVisibility(View.GONE);
                            if (result==null){return;}
                            // The adapter gets the result object itself, cast to JSONArray, rather
                            // than the parsed copy used for the count.
                            adapter.swapData((JSONArray) result);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onProgressUpdate(Object[] values) {

            }

            @Override
            public void onCancelled() {

            }

            @Override
            public void onCancelled(Object o) {

            }

        }).execute();
    }


    private class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.ViewHolder> {
        private JSONArray data;


        public RecyclerViewAdapter(JSONArray jsonArray) {
            this.data = jsonArray;
        }

        /**
         * Replaces the whole array and calls notifyDataSetChanged, so every visible row is rebound
         * from the new data.
         */
        void swapData(JSONArray jsonArray){

            this.data = jsonArray;
            notifyDataSetChanged();
        }



        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.student_attendance_appeal_list_tile, viewGroup, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
            try {
                // Declared final so the click listener below can capture this row's object.
                final JSONObject jsonObject = data.getJSONObject(i);
                viewHolder.Subjectname.setText(jsonObject.getString("subjName"));
                viewHolder.description.setText(jsonObject.getString("remark"));
                String status = jsonObject.getString("requestStatus");
                viewHolder.status.setText(status);

                // A new listener is set on every bind, replacing the one a recycled row had, so a
                // reused row opens the appeal it now shows.
                View.OnClickListener clickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(StudentAttendanceAppealList.this, StudentAttendanceAppealDetails.class);
                        // The "data" key must match StudentAttendanceAppealDetails.DATA, which the
                        // details screen reads back and parses.
                        intent.putExtra("data",jsonObject.toString());
                        startActivity(intent);
                    }
                };

                viewHolder.itemView.setOnClickListener(clickListener);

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
            private TextView Subjectname,description,status;

            ViewHolder(@NonNull View itemView) {
                super(itemView);
                Subjectname =(TextView) itemView.findViewById(R.id.textView_studentAttendanceAppealTile_subjectName);
                description =(TextView) itemView.findViewById(R.id.textView_studentAttendanceAppealTile_description);
                status =(TextView) itemView.findViewById(R.id.textView_studentAttendanceAppealTile_status);
            }
        }
    }


    /**
     * Public and takes a View, the signature Android requires for a layout onClick handler;
     * returning from StudentAttendanceAppeal triggers onResume, which reloads the list.
     */
    public void onCreateAttendanceAppealClick(View view) {
        startActivity(new Intent(this,StudentAttendanceAppeal.class));
    }
}
