/*
 * Lets a student submit a new project request. It loads project types into a spinner and a staff
 * list used to pick a faculty member, checks the form, and posts it. onCreate starts two
 * background fetches: fetchStaffList fills staffList, which the faculty field's tap handler sends
 * to StaffSearchActivity under request code 119, and onActivityResult writes the chosen staffId
 * back into that field. fetchProjectTypeList fills projectTypeList with the labels the spinner
 * shows and projectListMap with value-to-label pairs. onSubmit validates the fields, maps the
 * selected label back to its value, sends PROJECT_SAVE, and closes the screen when the server
 * reports no error.
 */
package com.torlevex.LSA_College.activities.student;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.torlevex.LSA_College.R;
import com.torlevex.LSA_College.activities.staff.StaffSearchActivity;
import com.torlevex.LSA_College.server.common.ServerConnection;
import com.torlevex.LSA_College.server.staff.ServerMethods;
import com.torlevex.LSA_College.system.common.DoAsASyncTask;
import com.torlevex.LSA_College.system.common.LSAsyncTask;
import com.torlevex.LSA_College.system.common.LoginUtils;
import com.torlevex.LSA_College.util.common.MobileUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StudentProjectsActivityNew extends ActionBarBaseClass {
    /**
     * Raw reply of the type fetch: an array whose entries are themselves arrays of {value, label}
     * objects.
     */
    JSONArray projectListJsonArray;
    /**
     * Maps each project type value to the first label seen for it; onSubmit searches it in reverse
     * to turn the spinner label into the value sent to the server.
     */
    HashMap<String, String> projectListMap;
    ArrayAdapter<String> projectTypeAdapter;
    /**
     * Backing list shared with projectTypeAdapter, so labels added here appear in the spinner once
     * the adapter is notified.
     */
    List<String> projectTypeList;
    EditText projectTitle;
    EditText projectDetails;
    EditText projectArea;
    EditText facultyId;
    Spinner spinner;
    Button submit;
    /**
     * Stays null until fetchStaffList gets a JSONArray; the faculty tap handler checks for null.
     */
    private JSONArray staffList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stu_project_new);

        projectTypeList = new ArrayList<>();

        projectTitle = findViewById(R.id.edittext_project_title);
        projectDetails = findViewById(R.id.editText_project_details);
        projectArea = findViewById(R.id.editText_projectArea);
        facultyId = findViewById(R.id.edittext_faculty_id);

        // Started before the click listener is attached, but it runs asynchronously. A tap on the
        // faculty field before it finishes finds staffList still null, and the tap is then
        // ignored.
        fetchStaffList();

        facultyId.setOnClickListener(v -> {
            if (staffList == null) {
                return;
            }
            Intent intent = new Intent(this, StaffSearchActivity.class);
            // The whole staff list goes to StaffSearchActivity as its JSON text under
            // EXTRA_STAFF_LIST.
            intent.putExtra("EXTRA_STAFF_LIST", staffList.toString());
            // Request code 119 is the value onActivityResult matches to recognise the staff pick.
            startActivityForResult(intent, 119);
        });

        spinner = findViewById(R.id.spinner_projecttype);

        submit = findViewById(R.id.button_project_submit);

        // ArrayAdapter uses projectTypeList itself rather than a copy, so the spinner starts empty
        // and fills when fetchProjectTypeList adds labels and calls notifyDataSetChanged.
        projectTypeAdapter = new ArrayAdapter<String>(
                this, android.R.layout.simple_spinner_dropdown_item, projectTypeList);
        projectTypeAdapter.setDropDownViewResource
                (android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(projectTypeAdapter);

        // Started only after the adapter and spinner are set up, because its onPostExecute
        // notifies the adapter and changes the spinner's visibility.
        fetchProjectTypeList();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful return for request 119 is handled here; every other result, including
        // a cancelled staff pick, goes to the superclass.
        if (requestCode == 119
                && resultCode == Activity.RESULT_OK) {
            try {
                String selectedStaffStr = data.getStringExtra("EXTRA_SELECTED_STAFF");
                // A reply that is not valid JSON, or that has no staffId, throws JSONException; it
                // is only logged and the faculty field keeps its old text.
                JSONObject selectedStaff = new JSONObject(selectedStaffStr);
                facultyId.setText(selectedStaff.getString("staffId"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Requests PROJECT_TYPE_LIST through ServerMethods.connectToServer. The result is read three
     * ways: a String is a message to show, null is ignored, and anything else is treated as the
     * nested type array.
     */
    void fetchProjectTypeList() {
        LSAsyncTask lsAsyncTask = new LSAsyncTask(this, new DoAsASyncTask() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public Object doInBackground(Object... params) {
                ArrayList<BasicNameValuePair> paramsList = new ArrayList<>();
                paramsList.add(new BasicNameValuePair("moduleId", "studentModule"));
                paramsList.add(new BasicNameValuePair("operationId", "PROJECT_TYPE_LIST"));
                return ServerMethods.connectToServer(paramsList);
            }

            @Override
            public void onProgressUpdate(Object... Values) {

            }

            @Override
            public void onPostExecute(Object result) {
                if (result instanceof String) {
                    // The message is shown and the spinner stays as it was, empty if this is the
                    // first load.
                    Toast.makeText(StudentProjectsActivityNew.this, (String) result, Toast.LENGTH_SHORT)
                            .show();
                } else if (result == null) {
                    return;
                } else {
                    try {
                        // A result of any other type fails this cast; the catch below only logs
                        // it, so no types are shown.
                        projectListJsonArray = (JSONArray) result;
                        projectListMap = new HashMap<>();
                        // Flattens the nested arrays. Example:
                        // [[{value:"1",label:"Thesis"}],[{value:"1",label:"Other"}]] puts Thesis
                        // and Other in the spinner, but the map keeps only 1→Thesis, so Other has
                        // no value to send.
                        for (int i = 0; i < projectListJsonArray.length(); i++) {
                            JSONArray type = MobileUtils.getJSONArray(projectListJsonArray, i);
                            for (int j = 0; j < type.length(); j++) {
                                JSONObject projectType = MobileUtils.getJSONObject(type, j);
                                projectTypeList.add(MobileUtils.getJSONString(projectType, "label"));
                                if (!projectListMap.containsKey(MobileUtils.getJSONString(projectType, "value"))) {
                                    projectListMap.put(MobileUtils.getJSONString(projectType, "value"), MobileUtils.getJSONString(projectType, "label"));
                                }
                            }
                        }
                        projectTypeAdapter.notifyDataSetChanged();
                        // The spinner is made visible only after the types load, so its starting
                        // visibility comes from the layout.
                        spinner.setVisibility(View.VISIBLE);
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

    public void onSubmit(View view) {
        // Checks run in order and the first failure shows a toast and stops. All four text fields
        // must be non-empty, then title and area may hold at most 200 characters and details at
        // most 1000.
        if (TextUtils.isEmpty(projectTitle.getText())) {
            Toast.makeText(this, "Enter project Title", Toast.LENGTH_SHORT).show();
            return;
        } else if (TextUtils.isEmpty(projectArea.getText())) {
            Toast.makeText(this, "Enter Project Area", Toast.LENGTH_SHORT).show();
            return;
        } else if (TextUtils.isEmpty(projectDetails.getText())) {
            Toast.makeText(this, "Enter Project Details", Toast.LENGTH_SHORT).show();
            return;
        } else if (TextUtils.isEmpty(facultyId.getText())) {
            Toast.makeText(this, "Enter Faculty ID", Toast.LENGTH_SHORT).show();
            return;
        } else if (projectTitle.getText().toString().length() > 200) {
            Toast.makeText(this, "Max 200 character allowed", Toast.LENGTH_SHORT).show();
            return;
        } else if (projectArea.getText().toString().length() > 200) {
            Toast.makeText(this, "Max 200 character allowed", Toast.LENGTH_SHORT).show();
            return;
        } else if (projectDetails.getText().toString().length() > 1000) {
            Toast.makeText(this, "Max 1000 character allowed", Toast.LENGTH_SHORT).show();
            return;
        } else if (spinner.getSelectedItem() == null || spinner.getSelectedItem().toString().equals("")) {
            Toast.makeText(this, "Enter Project Type", Toast.LENGTH_SHORT).show();
            return;
        }

        // The selected label is read on the UI thread before the task starts and captured by the
        // background code.
        String type = spinner.getSelectedItem().toString();
        LSAsyncTask lsAsyncTask = new LSAsyncTask(this, new DoAsASyncTask() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public Object doInBackground(Object... params) {
                try {
                    ArrayList<BasicNameValuePair> savePrjct = new ArrayList<>();
                    savePrjct.add(new BasicNameValuePair("moduleId", "studentModule"));
                    savePrjct.add(new BasicNameValuePair("operationId", "PROJECT_SAVE"));
                    savePrjct.add(new BasicNameValuePair("prjctTitle", projectTitle.getText().toString()));
                    savePrjct.add(new BasicNameValuePair("projectArea", projectArea.getText().toString()));
                    savePrjct.add(new BasicNameValuePair("prjctDtls", projectDetails.getText().toString()));
                    savePrjct.add(new BasicNameValuePair("facultyId", facultyId.getText().toString()));
                    String projectID = "";
                    // Reverse lookup from label to value, ignoring case. If several values share
                    // the label, the last one in HashMap iteration order wins; if none match, an
                    // empty string is sent as prjctType.
                    for (Object key : projectListMap.keySet()) {
                        String Key = String.valueOf(key);
                        if (projectListMap.get(Key).equalsIgnoreCase(type)) {
                            projectID = Key;
                        }
                    }
                    savePrjct.add(new BasicNameValuePair("prjctType", projectID));
                    // projectId is always sent as the constant "0" from this screen.
                    savePrjct.add(new BasicNameValuePair("projectId", "0"));
                    // The save goes through ServerConnection.connectToUrl to LoginUtils.URL, not
                    // through the ServerMethods helper used for the type list.
                    Object savePrjctResponse = ServerConnection.connectToUrl(savePrjct, LoginUtils.URL);

                    // A String reply is parsed into a JSONObject for onPostExecute. A reply of any
                    // other type becomes "Some error occurred", and any exception, including a
                    // parse failure, becomes "Error in Response".
                    if (savePrjctResponse instanceof String)
                        return new JSONObject((String) savePrjctResponse);
                    return "Some error occurred";
                } catch (Exception e) {
                    return "Error in Response";
                }
            }

            @Override
            public void onProgressUpdate(Object... Values) {

            }

            @Override
            public void onPostExecute(Object result) {
                if (result instanceof String) {
                    //Some Error
                    Toast.makeText(StudentProjectsActivityNew.this, (String) result, Toast.LENGTH_SHORT)
                            .show();
                } else {
                    //JSON Returned
                    try {
                        JSONObject response = (JSONObject) result;
                        // Both branches show the server's message, but only errorFlag false closes
                        // the activity and returns to the screen below it. A reply without
                        // errorFlag or message throws JSONException, which is only logged, so
                        // nothing is shown.
                        if (response.getBoolean("errorFlag")) {
                            Toast.makeText(StudentProjectsActivityNew.this, response.getString("message"), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(StudentProjectsActivityNew.this, response.getString("message"), Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    } catch (JSONException e) {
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
     * Requests GET_STAFF_LIST and takes the screenObj array from the JSON reply. If parsing fails,
     * the raw String is returned unchanged, so onPostExecute ignores it and staffList stays null.
     */
    private void fetchStaffList() {
        LSAsyncTask<Void, Void, Object> lsAsyncTask = new LSAsyncTask<Void, Void, Object>(this, new DoAsASyncTask<Void, Void, Object>() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public Object doInBackground(Void[] params) {
                ArrayList<BasicNameValuePair> staffParams = new ArrayList<>();
                staffParams.add(new BasicNameValuePair("moduleId", "staffModule"));
                staffParams.add(new BasicNameValuePair("operationId", "GET_STAFF_LIST"));
                Object staffResponse = ServerConnection.connectToUrl(staffParams, LoginUtils.URL);

                if (staffResponse instanceof String) {
                    try {
                        staffResponse = new JSONObject((String) staffResponse).getJSONArray("screenObj");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                return staffResponse;
            }

            @Override
            public void onProgressUpdate(Void[] Values) {

            }

            @Override
            public void onPostExecute(Object result) {
                // Only a JSONArray is stored. Any other result is dropped without a message, which
                // leaves the faculty field doing nothing when tapped.
                if (result instanceof JSONArray) {
                    staffList = (JSONArray) result;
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

}
