/*
 * Shows one recommendation request, passed in as a JSON string, and lets staff approve or reject
 * it. onCreate parses the string, fills the detail views, and uses the "sts" field to decide
 * whether the request is still open or already processed. An open request keeps the remarks box
 * and both buttons active, while a processed one is shown read-only. Either button calls
 * onAppealAccept with a status code. That method sends the request's identifying fields and the
 * typed remarks to the server, shows the reply message, and closes the screen when errorFlag is
 * false.
 */
package com.torlevex.LSA_College.activities.staff;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.torlevex.LSA_College.R;
import com.torlevex.LSA_College.server.common.ServerConnection;
import com.torlevex.LSA_College.system.common.DoAsASyncTask;
import com.torlevex.LSA_College.system.common.LSAsyncTask;
import com.torlevex.LSA_College.system.common.LoginUtils;
import com.torlevex.LSA_College.util.common.MobileUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class StaffLORResponseDetails extends LSAStaffActionBarBaseClass implements View.OnClickListener {

    /**
     * These are the status codes sent to the server. They match the list screen's mapping of
     * spinner position plus one: Applied 1, Rejected 2, Approved 3.
     */
    public static final short REJECTED = 2;
    public static final short APPROVED = 3;
    /**
     * Intent extra key under which the list screen stores the selected request's JSON text.
     */
    public static final String DATA = "data";
    private TextView remarksLbl;
    private TextView joiningDate;
    private TextView joiningDateLbl;
    private TextView stuUndersigned;
    private TextView openingDate;
    private TextView closingDate;
    private TextView contactNo;
    private TextView studentName;
    private TextView address;
    private TextView addrsdTo;
    private TextView specialization;
    private TextView universityname;
    private TextView courseName;
    private TextView stuId;
    private EditText remarks;
    private Button reject;
    private Button approved;
    /**
     * Parsed request. onAppealAccept reads its identifying keys when it builds the update call.
     */
    JSONObject object;
    /**
     * Copied from the EditText on the UI thread before the task starts, so doInBackground never
     * reads the view.
     */
    private String teacherremarks;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_staff_lor_request_details);
        String data = getIntent().getStringExtra(DATA);
        // A single-space extra is treated as no data, and the screen closes before any view is
        // bound.
        if (data.equalsIgnoreCase(" ")) {
            finish();
            return;
        }
        showBackButton();
        openingDate = (TextView) findViewById(R.id.textview_openingDate);
        studentName = (TextView) findViewById(R.id.textview_StudentName);
        closingDate = (TextView) findViewById(R.id.textview_Closing_Date);
        contactNo = (TextView) findViewById(R.id.textview_ContactNo);
        address = (TextView) findViewById(R.id.textview_address);
        stuId = (TextView) findViewById(R.id.textview_StudentID);
        addrsdTo = (TextView) findViewById(R.id.textview_addressTo);
        specialization = (TextView) findViewById(R.id.textview_specialization);
        universityname = (TextView) findViewById(R.id.textview_UniversityName);
        courseName = (TextView) findViewById(R.id.textview_CourseName);
        remarks = (EditText) findViewById(R.id.editText_LOR_Remarks);
        remarksLbl = (TextView) findViewById(R.id.remarkslbl);
        reject = (Button) findViewById(R.id.button_staffstaffLOR_Request_accept_reject);
        reject.setOnClickListener(this);
        approved = (Button) findViewById(R.id.button_staffLOR_Request_accept);
        stuUndersigned = (TextView) findViewById(R.id.textview_undersigned);
        joiningDate = (TextView) findViewById(R.id.textview_joingingDate);
        joiningDateLbl = (TextView) findViewById(R.id.textview_joingingDateLbl);
        approved.setOnClickListener(this);
        try {
            // getString throws when a key is missing. One absent field therefore jumps to the
            // catch below, which skips the remaining binding and the status check and leaves the
            // views as laid out.
            object = new JSONObject(data);
            openingDate.setText(object.getString("jngDt"));
            closingDate.setText(object.getString("cmpltnDt"));
            studentName.setText(object.getString("stuNm"));
            contactNo.setText(object.getString("phNo"));
            courseName.setText(object.getString("cmpnyNm"));
            universityname.setText(object.getString("projectTitle"));
            specialization.setText(object.getString("projectNature"));
            addrsdTo.setText(object.getString("lttrAddrssTo"));
            stuId.setText(object.getString("stuId"));
            address.setText(object.getString("projectDescription"));
            stuUndersigned.setText(MobileUtils.getJSONString(object, "undersigned"));
            joiningDate.setText(MobileUtils.getJSONString(object, "finalJoiningDateStr"));
            // A status of Applied or New (case-insensitive) means the request is still open: the
            // joining date is hidden, and remarks and both buttons stay usable. Any other status,
            // for example Approved, makes the screen read-only.
            if (object.getString("sts").equalsIgnoreCase("Applied") || object.getString("sts").equalsIgnoreCase("New")) {
                joiningDate.setVisibility(View.GONE);
                joiningDateLbl.setVisibility(View.GONE);
            } else {
                // Request already processed: show read-only details
                remarks.setFocusable(false);
                remarks.setClickable(false);
                reject.setVisibility(View.GONE);
                joiningDate.setVisibility(View.VISIBLE);
                joiningDateLbl.setVisibility(View.VISIBLE);
                approved.setVisibility(View.GONE);
                // A remarks value of a single space counts as empty and hides both the field and
                // its label. Any other value is shown, and a missing key makes getString throw
                // into the catch.
                if (object.has("remarks") && object.getString("remarks").equals(" ")) {
                    remarks.setVisibility(View.GONE);
                    remarksLbl.setVisibility(View.GONE);
                } else {
                    remarks.setText(object.getString("remarks"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onClick(View v) {
        // Dispatches by view id, because both buttons share this listener, which is set in
        // onCreate.
        switch (v.getId()) {
            case R.id.button_staffLOR_Request_accept:
                onAppealAccept(APPROVED);
                break;
            case R.id.button_staffstaffLOR_Request_accept_reject:
                onAppealAccept(REJECTED);
                break;
        }

    }

    /**
     * Each click starts one update call with the given code, APPROVED (3) or REJECTED (2),
     * together with the remarks text as it is at that moment.
     */
    public void onAppealAccept(final short status) {
        teacherremarks = remarks.getText().toString();
        LSAsyncTask asyncTask = new LSAsyncTask<>(this, new DoAsASyncTask() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public Object doInBackground(Object... params) {
                List<NameValuePair> nameValuePairs = new ArrayList<>();
                nameValuePairs.add(new BasicNameValuePair("moduleId", "staffModule"));
                nameValuePairs.add(new BasicNameValuePair("operationId", "UPDATE_RECOMMENDATION_STAFF"));
                // The short status is sent as its decimal text, for example "3" for approve.
                nameValuePairs.add(new BasicNameValuePair("aplctnStatus", status + ""));
                // These values come from the object the list screen passed in, so they identify
                // the same request that was fetched.
                nameValuePairs.add(new BasicNameValuePair("ssnYr", MobileUtils.getJSONString(object, "ssnYr")));
                nameValuePairs.add(new BasicNameValuePair("ssnGrp", MobileUtils.getJSONString(object, "ssnGrp")));
                nameValuePairs.add(new BasicNameValuePair("ssnNo", MobileUtils.getJSONString(object, "ssnNo")));
                nameValuePairs.add(new BasicNameValuePair("stuId", MobileUtils.getJSONString(object, "stuId")));
                nameValuePairs.add(new BasicNameValuePair("cmpsId", MobileUtils.getJSONString(object, "cmpsId")));
                nameValuePairs.add(new BasicNameValuePair("srNo", MobileUtils.getJSONString(object, "srNo")));
                nameValuePairs.add(new BasicNameValuePair("jngDt", MobileUtils.getJSONString(object, "jngDt")));
                nameValuePairs.add(new BasicNameValuePair("remarks", teacherremarks));
                // Only a String reply is parsed, and it must hold a JSON object. Otherwise the
                // generic error text is returned.
                Object result = ServerConnection.connectToUrl(nameValuePairs, LoginUtils.URL);
                if (result instanceof String) {
                    try {
                        JSONObject object = new JSONObject(result.toString());
                        return object;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return "Some error occurred";
                    }
                } else {
                    return "Some error occurred";
                }
            }

            @Override
            public void onProgressUpdate(Object... values) {

            }

            @Override
            public void onPostExecute(Object result) {
                // A String here is always the error text from doInBackground. It is shown as a
                // toast, and the screen stays open.
                if (result instanceof String) {
                    Toast.makeText(StaffLORResponseDetails.this, result.toString(), Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        JSONObject object = (JSONObject) result;
                        // If errorFlag is true, the server message is shown and the screen stays
                        // open for another try. Otherwise the message is shown and the screen
                        // finishes, and the list's onResume fetches again.
                        if (object.getBoolean("errorFlag"))
                            Toast.makeText(StaffLORResponseDetails.this, object.getString("message"), Toast.LENGTH_SHORT).show();
                        else {
                            Toast.makeText(StaffLORResponseDetails.this, object.getString("message"), Toast.LENGTH_SHORT).show();
                            finish();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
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
}
