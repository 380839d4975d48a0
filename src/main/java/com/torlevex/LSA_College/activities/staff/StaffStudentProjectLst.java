/*
 * Shows the projects of one owner, whose id comes in the "ownerId" intent extra, as a list of
 * tiles. Three server requests run one after another: project types, then project statuses, then
 * the owner's projects. Each request is started only from the success path of the one before it,
 * so both lookup maps are filled before the adapter is built. A String result is shown as a toast
 * and a null result is ignored. In either case, as with any caught exception, the chain stops and
 * the list stays empty.
 */
package com.torlevex.LSA_College.activities.staff;

import android.os.Bundle;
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
import com.torlevex.LSA_College.util.common.MobileUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class StaffStudentProjectLst extends LSAStaffActionBarBaseClass {

    RecyclerView staffStuProjectListRecyclrView;
    /**
     * Project type code to display label, filled by setProjectTypeMap and read when each row is
     * bound; looking up a code that was never sent yields null.
     */
    Map<String, String> projectTypeMap = new HashMap<>();
    /**
     * Status key to status text, copied from the status response object; it is filled before the
     * project list is requested.
     */
    Map<String, String> projectStatusMap = new HashMap<>();
    /**
     * Sent as the ownerId parameter of the project request; it is null if the launching intent
     * lacked the extra.
     */
    String ownerId;
    RecyclerViewAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_staff_stu_proj_list);

        staffStuProjectListRecyclrView = findViewById(R.id.staffStuProjectListRecyclrView);
        ownerId = getIntent().getStringExtra("ownerId");
        // Starts the request chain; fetchProjectType leads in turn to fetchProjectStatus and then
        // fetchProjectLst.
        fetchProjectType();
    }

    private void fetchProjectType() {
        LSAsyncTask task = new LSAsyncTask<>(this, new DoAsASyncTask() {

                    @Override
                    public void onProgressUpdate(Object[] params) {
                    }

                    @Override
                    public void onPostExecute(Object result) {
                        if (result instanceof String) {
                            Toast.makeText(StaffStudentProjectLst.this, (String) result, Toast.LENGTH_SHORT).show();
                        } else if (result == null) {
                        } else {
                            try {
                                // If the server returns something other than an array, the cast
                                // fails, the exception is caught below, and the status request is
                                // never made.
                                JSONArray array = (JSONArray) result;
                                setProjectTypeMap(array);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public Object doInBackground(Object[] params) {

                        ArrayList<BasicNameValuePair> paramsList = new ArrayList<>();
                        paramsList.add(new BasicNameValuePair("moduleId", "studentModule"));
                        paramsList.add(new BasicNameValuePair("operationId", "PROJECT_TYPE_LIST"));

                        return ServerMethods.connectToServer(paramsList);
                    }

                    @Override
                    public void onCancelled() {
                    }

                    @Override
                    public void onPreExecute() {
                    }

                    @Override
                    public void onCancelled(Object result) {

                    }
                }
        );
        task.execute();
    }

    /**
     * Expects an array of arrays whose items are objects with "value" and "label"; each value
     * becomes a key mapped to its label. The first label seen for a value wins, so
     * [[{value:"1",label:"Thesis"}],[{value:"1",label:"Other"}]] leaves "1" -> "Thesis". An
     * exception while reading skips the status request.
     */
    private void setProjectTypeMap(JSONArray array) {

        try {
            for (int i = 0; i < array.length(); ++i) {
                JSONArray matrixArray = MobileUtils.getJSONArray(array, i);
                for (int j = 0; j < matrixArray.length(); ++j) {
                    JSONObject projTypeObj = MobileUtils.getJSONObject(matrixArray, j);
                    if (projectTypeMap.containsKey(MobileUtils.getJSONString(projTypeObj, "value")))
                        continue;
                    projectTypeMap.put(MobileUtils.getJSONString(projTypeObj, "value"), MobileUtils.getJSONString(projTypeObj, "label"));
                }
            }
            // Called only once the map is complete, so rows bound later can find every type label.
            fetchProjectStatus();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void fetchProjectStatus() {
        LSAsyncTask task = new LSAsyncTask<>(this, new DoAsASyncTask() {

                    @Override
                    public void onProgressUpdate(Object[] params) {
                    }

                    @Override
                    public void onPostExecute(Object result) {
                        if (result instanceof String) {
                            Toast.makeText(StaffStudentProjectLst.this, (String) result, Toast.LENGTH_SHORT).show();
                        } else if (result == null) {
                        } else {
                            try {
                                // As with the type request, a result that is not an object fails
                                // this cast and ends the chain here.
                                JSONObject array = (JSONObject) result;
                                setProjectStatusMap(array);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public Object doInBackground(Object[] params) {

                        ArrayList<BasicNameValuePair> paramsList = new ArrayList<>();
                        paramsList.add(new BasicNameValuePair("moduleId", "studentModule"));
                        paramsList.add(new BasicNameValuePair("operationId", "PROJECT_STATUS_LIST"));

                        return ServerMethods.connectToServer(paramsList);
                    }

                    @Override
                    public void onCancelled() {
                    }

                    @Override
                    public void onPreExecute() {
                    }

                    @Override
                    public void onCancelled(Object result) {

                    }
                }
        );
        task.execute();
    }

    /**
     * Copies every key of the status object, with its string value, into projectStatusMap and then
     * requests the project list. An object with no keys makes names() return null, so the loop
     * throws, the exception is caught and the list is never fetched.
     */
    private void setProjectStatusMap(JSONObject array) {

        try {
            for (int i = 0; i < array.names().length(); ++i) {
                projectStatusMap.put(array.names().getString(i), MobileUtils.getJSONString(array, array.names().getString(i)));
            }
            fetchProjectLst();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Asks for the projects of ownerId; a JSONArray result becomes the adapter's data, and other
     * results end the chain as the earlier requests do.
     */
    private void fetchProjectLst() {

        LSAsyncTask task = new LSAsyncTask<>(this, new DoAsASyncTask() {

                    @Override
                    public void onProgressUpdate(Object[] params) {
                    }

                    @Override
                    public void onPostExecute(Object result) {
                        if (result instanceof String) {
                            Toast.makeText(StaffStudentProjectLst.this, (String) result, Toast.LENGTH_SHORT).show();
                        } else if (result == null) {
                        } else {
                            try {
                                JSONArray array = (JSONArray) result;
                                setProjData(array);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public Object doInBackground(Object[] params) {

                        ArrayList<BasicNameValuePair> paramsList = new ArrayList<>();
                        paramsList.add(new BasicNameValuePair("moduleId", "studentModule"));
                        paramsList.add(new BasicNameValuePair("operationId", "PROJECT_FETCH_FOR_OWNER"));
                        // This is the only request parameter in this file that comes from the
                        // caller rather than a fixed value.
                        paramsList.add(new BasicNameValuePair("ownerId", ownerId));

                        return ServerMethods.connectToServer(paramsList);
                    }

                    @Override
                    public void onCancelled() {
                    }

                    @Override
                    public void onPreExecute() {
                    }

                    @Override
                    public void onCancelled(Object result) {

                    }
                }
        );
        task.execute();

    }

    /**
     * Each call builds a new adapter and layout manager and attaches them, replacing whatever was
     * shown; the adapter holds this array reference itself.
     */
    private void setProjData(JSONArray array) {
        adapter = new RecyclerViewAdapter(array);
        LinearLayoutManager mStaggeredLayoutManager = new LinearLayoutManager(StaffStudentProjectLst.this);
        staffStuProjectListRecyclrView.setLayoutManager(mStaggeredLayoutManager);
        staffStuProjectListRecyclrView.setAdapter(adapter);
        // Tells RecyclerView that changes to the adapter contents may alter its size, so it
        // re-measures instead of assuming a fixed size.
        staffStuProjectListRecyclrView.setHasFixedSize(false);
    }

    /**
     * Binds one tile per element of the JSON array; the array must be non-null because
     * getItemCount calls length() on it.
     */
    class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.MyViewHolder> {

        private JSONArray data;

        public RecyclerViewAdapter(JSONArray data) {
            this.data = data;
        }

        /**
         * Replaces the data and asks for a full rebind of every row, since no finer change notice
         * is sent.
         */
        public void swapData(JSONArray data) {
            this.data = data;
            this.notifyDataSetChanged();

        }

        @Override
        public int getItemCount() {
            return data.length();
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.staff_student_project_list_tile, parent, false);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            // When getJSONObject returns null the holder is left untouched, so a recycled tile
            // keeps the texts it showed before.
            JSONObject obj = MobileUtils.getJSONObject(data, position);
            if (obj != null) {
                // The row stores a type code and the label comes from projectTypeMap; an unknown
                // code gives null, which the TextView shows as empty text.
                holder.staffStuProjctType.setText(projectTypeMap.get(MobileUtils.getJSONString(obj, "projectType")));
                holder.staffStuProjctTitle.setText(MobileUtils.getJSONString(obj, "projectTtl"));
                holder.staffStuProjctFaculty.setText(MobileUtils.getJSONString(obj, "facultyName"));
                holder.staffStuProjctDepartment.setText(MobileUtils.getJSONString(obj, "deptName"));
                String startDate = MobileUtils.getJSONString(obj, "startDate");
                // A null or empty start date shows a fixed placeholder, so "" becomes "Start Date
                // Not specified".
                holder.staffStuProjctStartDate.setText((startDate == null || startDate.isEmpty() || startDate.equalsIgnoreCase("")) ? "Start Date Not specified" : startDate);
                // Status text is shown exactly as sent in statusStr; it is not looked up in
                // projectStatusMap.
                holder.staffStuProjctStatus.setText(MobileUtils.getJSONString(obj, "statusStr"));
            }
        }

        /**
         * Holds the six TextViews of one tile so that binding doesn't search the view tree again.
         */
        class MyViewHolder extends RecyclerView.ViewHolder {

            TextView staffStuProjctType;
            TextView staffStuProjctTitle;
            TextView staffStuProjctFaculty;
            TextView staffStuProjctDepartment;
            TextView staffStuProjctStartDate;
            TextView staffStuProjctStatus;

            public MyViewHolder(View itemView) {
                super(itemView);
                staffStuProjctType = itemView.findViewById(R.id.staffStuProjctType);
                staffStuProjctTitle = itemView.findViewById(R.id.staffStuProjctTitle);
                staffStuProjctFaculty = itemView.findViewById(R.id.staffStuProjctFaculty);
                staffStuProjctDepartment = itemView.findViewById(R.id.staffStuProjctDepartment);
                staffStuProjctStartDate = itemView.findViewById(R.id.staffStuProjctStartDate);
                staffStuProjctStatus = itemView.findViewById(R.id.staffStuProjctStatus);
            }
        }
    }
}
