/*
 * Shows a staff member the projects fetched from the server, filtered by a project-status spinner.
 * Each resume first fetches the status code-to-label list, rebuilds the spinner entries and two
 * lookup maps from it, and only then loads the projects. Each project load filters the server
 * array by the selected status and hands the result to a new adapter for the RecyclerView. Rows
 * show title, owner and status label. Tapping a row opens the project details, and tapping the
 * other-projects icon opens that owner's project list. The lookup maps must exist before projects
 * are filtered or bound, which the load order ensures.
 */
package com.torlevex.LSA_College.activities.staff;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torlevex.LSA_College.R;
import com.torlevex.LSA_College.activities.student.StudentProjectsDetailsActivity;
import com.torlevex.LSA_College.server.staff.ServerMethods;
import com.torlevex.LSA_College.system.common.DoAsASyncTask;
import com.torlevex.LSA_College.system.common.LSAsyncTask;
import com.torlevex.LSA_College.util.common.MobileUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class StaffProjectListView extends LSAStaffActionBarBaseClass {

    Spinner statusSpinner;
    TextView statusLbl;
    /**
     * Labels shown in the spinner; index 0 is always "All" and index n is the label of the n-th
     * status code.
     */
    List<String> statusLst;
    ArrayAdapter<String> statusAdpated;
    RecyclerView staffProjectListRecyclrView;
    /**
     * Status code to display label, used when binding rows; also holds -999 for "All".
     */
    Map<Short,String >statusMap;
    /**
     * Spinner position to status code (as a string), used to turn the selected position into the
     * code to filter on.
     */
    Map<Short,String> projectStatusMap;
    RecyclerViewAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_staff_project_list);

        statusSpinner = findViewById(R.id.statusSpinner);
        statusLbl = findViewById(R.id.statusLbl);
        statusLst = new ArrayList<>();
        staffProjectListRecyclrView = findViewById(R.id.staffProjectListRecyclrView);


        // The adapter wraps statusLst itself, so filling that list and calling
        // notifyDataSetChanged is how the spinner gets new entries.
        statusAdpated = new ArrayAdapter<String>(StaffProjectListView.this, android.R.layout.simple_spinner_dropdown_item, statusLst);
        statusAdpated.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        statusSpinner.setAdapter(statusAdpated);

        // Every selection change reloads the project list from the server and re-filters it,
        // rather than filtering an earlier result.
        statusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                fetchProjectLst();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The status list is fetched on every resume, so the maps and the project list are rebuilt
        // each time the screen comes back into view.
        fetchProjectStatusList();
    }

    @Override
    public void onBackPressed() {
        // After the default back handling, the staff home screen is started with CLEAR_TOP and
        // NEW_TASK, and this screen is finished.
        super.onBackPressed();
        Intent goIntent = new Intent(StaffProjectListView.this, StaffHomePageNew.class);
        goIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(goIntent);
        finish();
    }

    private void fetchProjectStatusList() {
        // The request runs in doInBackground, and onPostExecute handles the result: a String is an
        // error message shown as a toast, null is ignored, and anything else is treated as a
        // JSONObject of status code to label.
        LSAsyncTask statusListTask = new LSAsyncTask<>(this,new DoAsASyncTask() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public Object doInBackground(Object... params) {

                ArrayList<BasicNameValuePair> lst =new ArrayList<BasicNameValuePair>();
                lst.add(new BasicNameValuePair("moduleId", "studentModule"));
                lst.add(new BasicNameValuePair("operationId", "PROJECT_STATUS_LIST"));
                Object response = ServerMethods.connectToServer(lst);

                return response;
            }

            @Override
            public void onProgressUpdate(Object... values) {

            }

            @Override
            public void onPostExecute(Object response) {
                if (response instanceof String) {
                    Toast.makeText(StaffProjectListView.this, (String) response, Toast.LENGTH_SHORT).show();
                } else if (response == null) {
                } else {
                    try {
                        // If the response is not a JSONObject, the cast throws, the catch logs it,
                        // and the spinner keeps its previous entries.
                        JSONObject statusList = (JSONObject) response;
                        setProjectStatusData(statusList);

                    } catch (Exception ex) {
                        ex.printStackTrace();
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
        statusListTask.execute();
    }

    /**
     * Rebuilds statusLst, projectStatusMap and statusMap from one server object, then triggers the
     * project load that depends on them.
     */
    private void setProjectStatusData(JSONObject statusList) {
        // The maps are replaced with new ones, but statusLst is cleared in place because the
        // spinner adapter holds that exact list.
        projectStatusMap = new HashMap<>();
        statusLst.clear();
        statusMap = new HashMap<>();

        try {
            // Spinner position 0 is "All"; position n maps to the n-th status code
            projectStatusMap.put((short) 0, String.valueOf(-999));
            statusLst.add("All");
            // Giving the "All" sentinel an entry keeps statusMap complete for every code that
            // projectStatusMap can hold.
            statusMap.put((short)-999,"All");
            // For a response {"3":"Open","5":"Closed"}, in names() order, position 1 maps to "3"
            // and position 2 maps to "5", the spinner reads All, Open, Closed, and statusMap holds
            // 3→Open and 5→Closed.
            for(short i=0 ; i < statusList.names().length(); i++){
                projectStatusMap.put((short) (i+1),String.valueOf(statusList.names().get(i)));
                statusLst.add(MobileUtils.getJSONString(statusList,String.valueOf(statusList.names().get(i))));
                // Keys must parse as short. Otherwise a NumberFormatException ends the loop, and
                // the catch skips both the spinner refresh and the project load.
                statusMap.put(Short.parseShort(String.valueOf(statusList.names().get(i))), MobileUtils.getJSONString(statusList,String.valueOf(statusList.names().get(i))));
            }
            statusAdpated.notifyDataSetChanged();
            // Projects are loaded only after the maps are filled, because filtering and row
            // binding both read them.
            fetchProjectLst();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Fetches all of the faculty's projects from the server and filters them on the main thread by
     * the status selected at the moment the response arrives.
     */
    private void fetchProjectLst() {

        LSAsyncTask projectListTask = new LSAsyncTask<>(this,new DoAsASyncTask() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public Object doInBackground(Object... params) {

                ArrayList<BasicNameValuePair> lst =new ArrayList<BasicNameValuePair>();
                lst.add(new BasicNameValuePair("moduleId", "studentModule"));
                lst.add(new BasicNameValuePair("operationId", "PROJECT_FOR_FACULTY"));
                Object response = ServerMethods.connectToServer(lst);

                return response;
            }

            @Override
            public void onProgressUpdate(Object... values) {

            }

            @Override
            public void onPostExecute(Object response) {
                if (response instanceof String) {
                    Toast.makeText(StaffProjectListView.this, (String) response, Toast.LENGTH_SHORT).show();
                } else if (response == null) {
                } else {
                    try {
                        // The response is expected to be a JSONArray of project objects, each with
                        // a numeric "status" string.
                        JSONArray projectList = (JSONArray) response;
                        JSONArray lst = new JSONArray();
                        for(int i = 0 ; i < projectList.length() ; i++){
                            JSONObject JSONobj = MobileUtils.getJSONObject(projectList,i);
                            // Example: with "Closed" selected at position 2,
                            // projectStatusMap.get(2) is "5", so only projects whose status parses
                            // to 5 are copied into lst.
                            if( statusSpinner.getSelectedItemPosition() != 0) {
                                if ((Short.parseShort(MobileUtils.getJSONString(JSONobj, "status")) == Short.parseShort(projectStatusMap.get(Short.parseShort(String.valueOf(statusSpinner.getSelectedItemPosition())))))) {
                                    lst.put(JSONobj);
                                }
                            }else{
                                // With "All" at position 0, lst becomes the server array itself,
                                // so no copy is made. With an empty response, lst stays the new
                                // empty array.
                                lst = projectList;
                            }
                        }
                        StaffProjectListView.this.setProjectLst(lst);
                    } catch (Exception ex) {
                        ex.printStackTrace();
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
        projectListTask.execute();
    }

    /**
     * Each load builds a new adapter and layout manager rather than updating the existing
     * adapter's data.
     */
    private void setProjectLst(JSONArray projectList) {
        adapter = new RecyclerViewAdapter(projectList);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        staffProjectListRecyclrView.setLayoutManager(manager);
        staffProjectListRecyclrView.setAdapter(adapter);
        staffProjectListRecyclrView.setHasFixedSize(false);
    }
    /**
     * Binds one project JSON object per row. It reads statusMap from the enclosing activity to
     * turn status codes into labels.
     */
    class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.MyViewHolder> {

        private JSONArray data;

        public RecyclerViewAdapter(JSONArray data) {
            this.data = data;
        }

        /**
         * Replaces the backing array and redraws every row, since no item-level change
         * notifications are sent.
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
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.staff_project_list_tile, parent, false);
            return new MyViewHolder(view);
        }
        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            final JSONObject jsonObject = MobileUtils.getJSONObject(data, position);
            // A null entry leaves the holder's views and listeners untouched for this position.
            if (jsonObject != null) {
                holder.staffProjctLstTitle.setText(MobileUtils.getJSONString(jsonObject, "projectTtl"));
                // The owner is shown as name followed by the id in parentheses, for example
                // "Asha(ST12)".
                holder.staffProjctLstOwner.setText(MobileUtils.getJSONString(jsonObject, "ownerName")+"("+MobileUtils.getJSONString(jsonObject, "ownerId")+")");
                // The status string is parsed to short so that it matches the Short keys stored in
                // statusMap.
                holder.staffProjctLstStatus.setText(statusMap.get(Short.parseShort(MobileUtils.getJSONString(jsonObject, "status"))));

                // Opens the list of projects owned by this row's owner, passing ownerId as a
                // string extra.
                holder.staffProjctLstOthProj.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(StaffProjectListView.this, StaffStudentProjectLst.class);
                        intent.putExtra("ownerId",MobileUtils.getJSONString(jsonObject, "ownerId"));
                        startActivity(intent);
                    }
                });

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent detailsIntent = new Intent(StaffProjectListView.this, StudentProjectsDetailsActivity.class);
                        // projectId is sent as an int (so it must be numeric), together with
                        // NAVIGATOR set to 1.
                        detailsIntent.putExtra("data", Integer.parseInt(MobileUtils.getJSONString(jsonObject, "projectId")));
                        detailsIntent.putExtra("NAVIGATOR", 1);
                        startActivity(detailsIntent);
                    }
                });

            }
        }

        /**
         * Caches the row's views once per inflated tile so binding does not repeat findViewById.
         */
        class MyViewHolder extends RecyclerView.ViewHolder {

            TextView staffProjctLstTitle;
            TextView staffProjctLstOwner;
            TextView staffProjctLstStatus;
            ImageView staffProjctLstViewDtls;
            ImageView staffProjctLstOthProj;

            public MyViewHolder(View itemView) {
                super(itemView);
                staffProjctLstTitle = itemView.findViewById(R.id.staffProjctLstTitle);
                staffProjctLstOwner = itemView.findViewById(R.id.staffProjctLstOwner);
                staffProjctLstStatus = itemView.findViewById(R.id.staffProjctLstStatus);
                staffProjctLstViewDtls = itemView.findViewById(R.id.staffProjctLstViewDtls);
                staffProjctLstOthProj = itemView.findViewById(R.id.staffProjctLstOthProj);
            }


        }
    }

}
