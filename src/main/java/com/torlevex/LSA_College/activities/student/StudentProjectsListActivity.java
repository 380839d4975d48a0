/*
 * Shows the student's project requests in a RecyclerView and opens the details screen for a tapped
 * one. The list is fetched again in every onResume, so returning from StudentProjectsActivityNew
 * after a save reloads it. fetchProjectList sends PROJECT_FETCH; an array with entries is swapped
 * into RecyclerViewAdapter, while an error String or an empty array shows the no-data view
 * instead. Back navigation goes to StudentHomePageActivityNew and clears the activities above it.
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
import com.torlevex.LSA_College.util.common.MobileUtils;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StudentProjectsListActivity extends ActionBarBaseClass {

    Button newRequest;
    RecyclerView recyclerView;
    private RecyclerViewAdapter adapter;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stu_project_list);

        newRequest = findViewById(R.id.button_student_project_new);

        recyclerView = findViewById(R.id.recyclerView_project_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));

        // Starts with an empty array so getItemCount returns 0 until the first fetch succeeds.
        adapter = new RecyclerViewAdapter(new JSONArray());
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, so each visit to the screen makes exactly one
        // fetch.
        fetchProjectList();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent i = new Intent(this, StudentHomePageActivityNew.class);
        // With FLAG_ACTIVITY_CLEAR_TOP, if the home page is already in the task, the activities
        // above it are finished and it is brought forward instead of a new copy being stacked.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        finish();
    }

    private void fetchProjectList() {
        LSAsyncTask lsAsyncTask = new LSAsyncTask(this, new DoAsASyncTask() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public Object doInBackground(Object... params) {
                ArrayList<BasicNameValuePair> list = new ArrayList<>();
                list.add(new BasicNameValuePair("moduleId", "studentModule"));
                list.add(new BasicNameValuePair("operationId", "PROJECT_FETCH"));
                return ServerMethods.connectToServer(list);
            }

            @Override
            public void onProgressUpdate(Object... Values) {

            }

            @Override
            public void onPostExecute(Object result) {
                // A String result is an error message: it is shown and the list is swapped for the
                // no-data view.
                if (result instanceof String) {
                    Toast.makeText(StudentProjectsListActivity.this, (String) result, Toast.LENGTH_SHORT)
                            .show();
                    findViewById(R.id.student_project_list_no_Data_Found).setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                } else {
                    try {
                        // The result's text is parsed only to check its length; the result itself
                        // is what reaches the adapter, so it must be a JSONArray. Any other reply
                        // fails here or at the cast and is only logged, so the views keep their
                        // previous state.
                        JSONArray list = new JSONArray(result.toString());
                        if (list.length() < 1) {
                            findViewById(R.id.student_project_list_no_Data_Found).setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                        } else {
                            recyclerView.setVisibility(View.VISIBLE);
                            findViewById(R.id.student_project_list_no_Data_Found).setVisibility(View.GONE);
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
        });
        lsAsyncTask.execute();
    }

    /**
     * Opens the new-project form without waiting for a result; the list refresh comes from
     * onResume when the user returns.
     */
    public void onCreateNewProjectsClick(View view) {
        Intent i = new Intent(this, StudentProjectsActivityNew.class);
        startActivity(i);
    }

    /**
     * Binds each object in a JSONArray to one stu_project_list_tile row.
     */
    private class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.ViewHolder>{

        private JSONArray data;

        public RecyclerViewAdapter(JSONArray data) {
            this.data = data;
        }

        /**
         * Replaces the whole array without comparing it to the old one; notifyDataSetChanged
         * redraws every visible row.
         */
        void swapData(JSONArray data) {
            this.data = data;
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.stu_project_list_tile, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            try {
                // Reads projectTtl, facultyName and statusStr. If one is missing, the exception is
                // logged and the rest of the row's views are left as they were.
                JSONObject project = data.getJSONObject(position);
                holder.projectTitle.setText(project.getString("projectTtl"));
                holder.faculty.setText(project.getString("facultyName"));
                holder.status.setText(project.getString("statusStr"));
                holder.itemView.setOnClickListener(v -> {
                    Intent i = new Intent(StudentProjectsListActivity.this, StudentProjectsDetailsActivity.class);
                    // projectId must be a decimal integer string. It is parsed when the row is
                    // tapped, not when it is bound, and is passed as the int extra "data" together
                    // with NAVIGATOR 2.
                    i.putExtra("data", Integer.parseInt(MobileUtils.getJSONString(project, "projectId")));
                    i.putExtra("NAVIGATOR", 2);
                    startActivity(i);
                });
            } catch (JSONException e) {
                Log.e("Json Error", e.toString());
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            // data is never null: the constructor receives a new empty array, and swapData is
            // reached only after a null check.
            return data.length();
        }

        /**
         * Holds the tile's three TextViews, looked up once per inflated view rather than on every
         * bind.
         */
        class ViewHolder extends RecyclerView.ViewHolder{

            private TextView status;
            private TextView projectTitle;
            private TextView faculty;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);

                status = itemView.findViewById(R.id.textview_project_status);
                projectTitle = itemView.findViewById(R.id.textview_Project_title);
                faculty = itemView.findViewById(R.id.textview_faculty);
            }
        }
    }
}
