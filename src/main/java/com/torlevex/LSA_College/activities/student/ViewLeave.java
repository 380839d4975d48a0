/*
 * Lists a student's leave applications filtered by leave type and status, and opens the screen for
 * applying for leave. onCreate requests the leave types; when they arrive, setLeavesList fills the
 * type spinner from them and the status spinner from fixed labels, then calls getLeaves. getLeaves
 * reads both spinner positions, sends the chosen type value and a status number equal to the
 * position plus one, and rebuilds the leave tiles from the reply. Selection changes on either
 * spinner, and onResume when applyLeave is set, call getLeaves again.
 */
package com.torlevex.LSA_College.activities.student;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.torlevex.LSA_College.R;
import com.torlevex.LSA_College.server.staff.ServerMethods;
import com.torlevex.LSA_College.services.DownloadService;
import com.torlevex.LSA_College.system.common.DoAsASyncTask;
import com.torlevex.LSA_College.system.common.JSonHelper;
import com.torlevex.LSA_College.system.common.LSAsyncTask;
import com.torlevex.LSA_College.system.common.LoginUtils;
import com.torlevex.LSA_College.system.common.Utility;
import com.torlevex.LSA_College.util.common.MobileUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class ViewLeave extends ActionBarBaseClass {
    /**
     * Read from hideStuLvDocs only when the type reply is a JSONObject, and passed on to
     * ApplyLeaveActivity.
     */
    private short hideDoc;
    /**
     * When true at onResume it is reset and the leave list is fetched again once.
     */
    public static  boolean applyLeave;
    /**
     * Parallel lists filled by setLeavesList: spinner position i shows leaveTypeLabel.get(i) and
     * sends leaveTypeValue.get(i).
     */
    public static  ArrayList leaveTypeLabel,leaveTypeValue;

    /**
     * Index i of this array is sent as status number i+1, the same numbering getStatus turns back
     * into text.
     */
    private String[] leaveStatusLabel = { "Leave Applied", "Leave Recommended", "Leave Approved", "Leave Rejected", "Leave Cancelled", "Leave Submitted", "Leave Partially Cancelled" };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_leave);
        // The type request starts before the listeners are attached, but both spinners get their
        // adapters only when its reply reaches setLeavesList.
        getLeaveType();
        Spinner spLeaveType = (Spinner)findViewById(R.id.leave_types);
        spLeaveType.setOnItemSelectedListener(new Spinner.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,int arg2, long arg3)
            {
                getLeaves();
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0)
            {
            }
        });

        Spinner spLeaveStatus = (Spinner)findViewById(R.id.leave_status);
        spLeaveStatus.setOnItemSelectedListener(new Spinner.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,int arg2, long arg3)
            {
                getLeaves();
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0)
            {
            }
        });

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back returns to the student home page, and CLEAR_TOP removes the activities above it in
        // the task.
        Intent i = new Intent(ViewLeave.this, StudentHomePageActivityNew.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        finish();
    }

    private void getLeaveType(){
        new LSAsyncTask<Object, Object, Object>(ViewLeave.this, new DoAsASyncTask() {
            @Override
            public Object doInBackground(Object... params) {
                ArrayList<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("moduleId", "studentLeaveModule"));
                nameValuePairs.add(new BasicNameValuePair("operationId", "FETCH_LEAVES_TYPE"));
                return ServerMethods.connectToServerScreen(nameValuePairs);
            }

            @Override
            public void onPostExecute(Object response) {
                // The reply can be an object holding the leavesType array and the hideStuLvDocs
                // flag, or a bare array of types; a String reply is shown as a toast.
                if (response instanceof JSONObject) {

                    JSONObject responseObject = (JSONObject) response;
                    JSONArray leavesTypeArray = MobileUtils.getJSONArray(responseObject, "leavesType");
                    hideDoc = MobileUtils.getJSONShort(responseObject, "hideStuLvDocs");
                    setLeavesList(leavesTypeArray);
                }else if (response instanceof JSONArray) {

                    JSONArray responseArray = (JSONArray) response;

                    setLeavesList(responseArray);
                }else {
                    if (response instanceof String) {
                        Toast.makeText(ViewLeave.this, response.toString(), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onCancelled() {

            }

            @Override
            public void onProgressUpdate(Object... values) {

            }

            @Override
            public void onPreExecute() {

            }

            @Override
            public void onCancelled(Object object) {

            }
        }).execute();
    }

    private void setLeavesList(JSONArray responseArray){
        // Each element becomes a map whose label is shown in the spinner and whose value is sent
        // to the server.
        ArrayList leavesTypeArray = JSonHelper.jsonArrayToList((JSONArray) responseArray);
        leaveTypeLabel = new ArrayList();
        leaveTypeValue = new ArrayList();
        for (int i = 0; i < leavesTypeArray.size(); ) {
            HashMap leavesTypeMap = (HashMap) leavesTypeArray.get(i);
            leaveTypeLabel.add(leavesTypeMap.get("label"));
            leaveTypeValue.add(leavesTypeMap.get("value"));
            i++;
        }
        // Both spinner adapters are set only here, so neither spinner has entries until the leave
        // types have arrived.
        ArrayAdapter leavesArray = new ArrayAdapter(this, R.layout.staff_suggestion, leaveTypeLabel);
        Spinner sp = (Spinner)findViewById(R.id.leave_types);
        sp.setAdapter(leavesArray);
        ArrayAdapter leavesStatusArray = new ArrayAdapter(this, R.layout.staff_suggestion, leaveStatusLabel);
        Spinner spStatus = (Spinner)findViewById(R.id.leave_status);
        spStatus.setAdapter(leavesStatusArray);
        // The first fetch runs with the current positions of both spinners, normally the first
        // type and the first status.
        getLeaves();
    }

    private void getLeaves(){
        new LSAsyncTask<Object, Object, Object>(ViewLeave.this, new DoAsASyncTask() {
            @Override
            public Object doInBackground(Object... params) {
                ArrayList<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("moduleId", "studentLeaveModule"));
                nameValuePairs.add(new BasicNameValuePair("operationId", "LEAVES_STATUS"));
                Spinner spLeaveType = (Spinner)findViewById(R.id.leave_types);
                int leaveTypePosition = spLeaveType.getSelectedItemPosition();
                // With no leave types, type "0" is sent in place of a spinner value.
                if (leaveTypeValue.size() == 0) {
                    nameValuePairs.add(new BasicNameValuePair("leaveType", "0"));
                }
                else {
                    // For example, position 2 sends the third value received from the server.
                    nameValuePairs.add(new BasicNameValuePair("leaveType", leaveTypeValue.get(leaveTypePosition).toString()));
                }
                int leaveStatusPosition = ((Spinner)findViewById(R.id.leave_status)).getSelectedItemPosition();
                // A position of -1 means nothing is selected and is treated as the first status;
                // with "Leave Approved" at index 2 the request carries status "3".
                if (leaveStatusPosition== -1) {
                    leaveStatusPosition = 0;
                }
                nameValuePairs.add(new BasicNameValuePair("status", String.valueOf(leaveStatusPosition + 1)));
                // A successful reply arrives as a list of maps, one per leave; a String reply is
                // an error message.
                return ServerMethods.connectToServerJSONtoArrayList(nameValuePairs);
            }

            @Override
            public void onPostExecute(Object response) {
                LinearLayout leaveTileLL = (LinearLayout)findViewById(R.id.leave_tile_ll);
                // The container is emptied before each rebuild so tiles from earlier filters do
                // not pile up.
                leaveTileLL.removeAllViews();
                if (!(response instanceof String)) {
                    ArrayList leavesTileValuesList = (ArrayList) response;
                    for (int i = 0; i < leavesTileValuesList.size(); ) {
                        HashMap tilesMap = (HashMap) leavesTileValuesList.get(i);
                        setTile(tilesMap);
                        i++;
                    }
                }else {
                    Toast.makeText(ViewLeave.this, response.toString(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onCancelled() {

            }

            @Override
            public void onProgressUpdate(Object... values) {

            }

            @Override
            public void onPreExecute() {

            }

            @Override
            public void onCancelled(Object object) {

            }
        }).execute();
    }

    private void setTile(final HashMap map){
        LinearLayout leaveTileLL = (LinearLayout)findViewById(R.id.leave_tile_ll);
        RelativeLayout leaveTileRL = (RelativeLayout)getLayoutInflater().inflate(R.layout.leave_tile, leaveTileLL, false);
        TextView textView = (TextView)leaveTileRL.findViewById(R.id.apply_date);
        // map.get(...).toString() needs each of these keys present, otherwise it throws.
        Utility.setText(textView, map.get("dateOfApplctn").toString());
        textView = (TextView)leaveTileRL.findViewById(R.id.leave_from);
        Utility.setText(textView, map.get("leaveStartDate").toString());
        textView = (TextView)leaveTileRL.findViewById(R.id.leave_to);
        Utility.setText(textView, map.get("leaveEndDate").toString());
        textView = (TextView)leaveTileRL.findViewById(R.id.leave_approved);
        Utility.setText(textView, map.get("acceptedBy").toString());
        textView = (TextView)leaveTileRL.findViewById(R.id.leave_status);
        // The numeric status is turned into its label; an unknown number shows a single space.
        textView.setText(getStatus(Integer.parseInt(map.get("status").toString())));
        // The download button shows only when the leave has an attached document.
        if (map.containsKey("fileName")) {
            leaveTileRL.findViewById(R.id.dwnldLeaveDoc).setVisibility(View.VISIBLE);
        } else {
            leaveTileRL.findViewById(R.id.dwnldLeaveDoc).setVisibility(View.GONE);
        }
        leaveTileRL.findViewById(R.id.dwnldLeaveDoc).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (map.containsKey("fileName")) {
                    ArrayList params = new ArrayList();
                    params.add(new BasicNameValuePair("requestType", "leavesDoc"));
                    params.add(new BasicNameValuePair("studentId", studentId));
                    params.add(new BasicNameValuePair("srNo", map.get("srNo").toString()));
                    params.add(new BasicNameValuePair("fileName", String.valueOf(map.get("fileName"))));
                    // The URL is DOWNLOAD_URL followed by a query built from params; the local
                    // name is fileName, a dot and fileExtn, so "note" and "pdf" give "note.pdf".
                    DownloadService.openOrDownloadAsRequired(ViewLeave.this, new StringBuilder(String.valueOf(LoginUtils.DOWNLOAD_URL)).append(Utility.urlBuilder(params)).toString(), new StringBuilder(String.valueOf(String.valueOf(map.get("fileName")))).append(".").append(String.valueOf(map.get("fileExtn"))).toString());
                }
            }
        });
        leaveTileLL.addView(leaveTileRL);
    }

    /**
     * Public with a single View parameter, so it can serve as a click handler named in the layout.
     */
    public void onClickApply(View view){
        Intent i = new Intent(ViewLeave.this, ApplyLeaveActivity.class);
        // Passes the flag read from the type reply so the apply screen can hide its document
        // option.
        i.putExtra("hideDoc",hideDoc);
        startActivity(i);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (applyLeave){
            applyLeave = false;
            getLeaves();
        }
    }

    /**
     * Turns status numbers 1 to 7 into the labels shown on each tile; any other number gives a
     * single space so the tile still shows a value.
     */
    private String getStatus(int statusNo) {
        switch (statusNo) {
            case 1:
                return "Leave Applied";
            case 2:
                return "Leave Recommended";
            case 3:
                return "Leave Approved";
            case 4:
                return "Leave Rejected";
            case 5:
                return "Leave Cancelled";
            case 6:
                return "Leave Submitted";
            case 7:
                return "Leave Partially Canceled";
            default:
                return " ";
        }
    }

}
