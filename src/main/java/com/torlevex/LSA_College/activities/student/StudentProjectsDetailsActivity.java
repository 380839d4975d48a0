/*
 * Shows one student project loaded from the server and lets the user edit, submit, approve,
 * reject, complete or close it, depending on the project status and the NAVIGATOR extra. Loading
 * is a strict chain of background requests: project types, then closing reasons, then project
 * details, then the staff list. Each step starts from the previous one's success handler, so the
 * lookup maps exist before the details are bound to the spinners. The loaded JSON fills the form
 * and fields such as projectId, ownerId, memberList and status, which the later action requests
 * read back. Publications live in the adapter's JSONArray, are edited in place through a dialog,
 * and are joined into one string when the project is completed.
 */
package com.torlevex.LSA_College.activities.student;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torlevex.LSA_College.R;
import com.torlevex.LSA_College.activities.staff.StaffSearchActivity;
import com.torlevex.LSA_College.server.common.ServerConnection;
import com.torlevex.LSA_College.server.staff.ServerMethods;
import com.torlevex.LSA_College.system.common.DoAsASyncTask;
import com.torlevex.LSA_College.system.common.LSAsyncTask;
import com.torlevex.LSA_College.system.common.LoginUtils;
import com.torlevex.LSA_College.util.common.MobileUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Single screen for one project; which controls are usable comes from the pair (navigator,
 * status), and every action request ends the screen when the server reports success.
 */
public class StudentProjectsDetailsActivity extends ActionBarBaseClass {

    /**
     * Must be positive. It is read from the DATA extra and then replaced by the id in the details
     * response, and every request after loading sends it as projectId.
     */
    private int projectId;
    /**
     * Intent extra key under which callers pass the int project id; a missing or non-positive
     * value closes the screen before any view is built.
     */
    public static final String DATA = "data";
    EditText projectTitle;
    EditText projectArea;
    EditText projectDetails;
    EditText facultyId;
    TextView addPublication;
    EditText pabstract;
    Spinner spinner;
    /**
     * Wraps projectTypeList directly, so adding labels to that list and calling
     * notifyDataSetChanged is enough to refresh the spinner.
     */
    ArrayAdapter<String> projectTypeAdapter;
    Button submit, complete, approve, reject, close;
    /**
     * Type labels in the order the server sent them; a label's index here is its spinner position,
     * which setData relies on when it selects the saved type.
     */
    List<String> projectTypeList;
    /**
     * projectListMap maps a project type value to its label and keeps the first label seen for
     * each value. closingReasonMap maps a spinner position, stored as a string such as "0", to the
     * closing reason key sent to the server.
     */
    HashMap<String, String> projectListMap, closingReasonMap;
    JSONArray projectListJsonArray;
    /**
     * typeName is the selected type label, captured on the UI thread before each request.
     * memberList is the raw JSON text of projectMembersList, parsed again by submitData and
     * approveReject.
     */
    String typeName, memberList, memberId, memberName;
    Date sDate;
    Calendar calendar;
    TextView startDate, endDate, endDateTv, starDateTV;
    LinearLayout projectAbstract, publicationDtls, approvalRemarksLayout, closingLayout;
    EditText approvalRemarks;
    Spinner closingReason;
    /**
     * Last dialog opened from a publication row; its Save and Cancel buttons dismiss it through
     * this field.
     */
    AlertDialog journalDialog;
    List<String> closingReasonList;
    ArrayAdapter<String> closingReasonAdapter;
    RecyclerView recyclerView;
    /**
     * Its JSONArray is the only copy of the publication rows; onComplete serialises it straight
     * from the adapter.
     */
    private RecyclerViewAdapter adapter;
    /**
     * Taken from the details response and sent back unchanged by the close, submit and
     * approve/reject requests.
     */
    String ownerId, ownerName;
    /**
     * Stays null until fetchStaffList receives a JSONArray; while it is null, clicks on the
     * faculty id field do nothing.
     */
    private JSONArray staffList;
    /**
     * NAVIGATOR extra, 0 when absent. Value 1 selects the first table in setVisibiltyForComponents
     * and any other value the second. The adapter allows row editing only for 2.
     */
    int navigator = 0;
    /**
     * Project status from the details response. The adapter reads it too and shows delete buttons
     * only for status 3.
     */
    int status = 0;
    int listSize = 0;
    TextView studentProjectErrLbl;
    LinearLayout stuProjDtlsLayout;

    /**
     * Reads the project id and, when it is not positive, calls finish() and returns before the
     * layout is inflated. Otherwise it binds the error label and the content layout, finds both
     * spinners and starts the load chain. The spinners must be found first because
     * fetchProjectTypeList and fetchClosingReasonMap attach adapters to them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before any request because fetchProjectTypeList wraps this same list instance in
        // the spinner adapter.
        projectTypeList = new ArrayList<>();

        // getIntExtra returns 0 when the extra is missing, so a missing id and a zero or negative
        // id both take the early exit below.
        projectId = getIntent().getIntExtra(DATA, 0);
        if (projectId <= 0) {
            finish();
            return;
        }

        // Read after the id check; the default 0 routes every visibility decision to the second
        // branch.
        navigator = getIntent().getIntExtra("NAVIGATOR", 0);
        setContentView(R.layout.activity_stu_project_details);
        studentProjectErrLbl = findViewById(R.id.student_project_errLbl);
        stuProjDtlsLayout = findViewById(R.id.stu_proj_dtls_layout);
        showBackButton();

        new Date();
        spinner = findViewById(R.id.spinner_projecttype);
        closingReason = findViewById(R.id.spinner_project_closing);
        // The first step of the chain. Nothing after this line runs until the server replies, and
        // the content layout is shown only when the details arrive.
        fetchProjectTypeList();
    }

    /**
     * Binds the details object to the form. All views except the spinners and the two status views
     * are looked up here, so those fields stay null until the details request succeeds. It needs
     * projectListMap from the first load step, which the chain order guarantees. A missing key
     * read with getString or getInt throws JSONException, and the catch then skips every later
     * step, including the visibility setup and fetchStaffList.
     */
    void setData(JSONObject data) {
        projectTitle = findViewById(R.id.edittext_project_title);
        projectDetails = findViewById(R.id.editText_project_details);
        projectArea = findViewById(R.id.editText_projectArea);
        facultyId = findViewById(R.id.edittext_faculty_id);
        submit = findViewById(R.id.button_project_submit);
        starDateTV = findViewById(R.id.tv_project_start_date_tv);
        startDate = findViewById(R.id.tv_project_start_date);
        endDateTv = findViewById(R.id.tv_project_end_date_tv);
        complete = findViewById(R.id.button_project_complete);
        endDate = findViewById(R.id.tv_project_end_date);
        closingLayout = findViewById(R.id.layout_project_closing);
        approvalRemarksLayout = findViewById(R.id.layout_project_staff_approveRemarks);
        approvalRemarks = findViewById(R.id.edittext_project_staff_remarks);
        publicationDtls = findViewById(R.id.layout_publication_dtls);
        addPublication = findViewById(R.id.tv_addPublication);
        projectAbstract = findViewById(R.id.layout_project_abstract);
        pabstract = findViewById(R.id.edittext_project_abstract);
        recyclerView = findViewById(R.id.recyclerView_project_publications_list);
        // A vertical list; it starts with an empty array so that getItemCount has data before the
        // real publications are assigned below.
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        adapter = new RecyclerViewAdapter(new JSONArray());
        recyclerView.setAdapter(adapter);
        approve = findViewById(R.id.button_project_approve);
        reject = findViewById(R.id.button_project_reject);
        close = findViewById(R.id.button_project_close);
        try {
            // The whole member array is kept as JSON text. Only the first member's id and name are
            // read into fields, and an empty member array makes getJSONObject(0) throw, which
            // jumps to the catch.
            memberList = data.getString("projectMembersList");
            memberId = (String) ((JSONArray) data.get("projectMembersList")).getJSONObject(0).get("memberId");
            memberName = (String) ((JSONArray) data.get("projectMembersList")).getJSONObject(0).get("memberName");
            if (data != null) {
                // The id from the server replaces the one from the intent. Later requests send
                // this value.
                projectId = data.getInt("projectId");
                ownerId = MobileUtils.getJSONString(data, "ownerId");
                ownerName = MobileUtils.getJSONString(data, "ownerName");
                // getString throws when a key is absent, unlike the MobileUtils.getJSONString
                // reads used for the optional keys further down.
                projectArea.setText(data.getString("projectArea"));
                projectDetails.setText(data.getString("projectDtls"));
                projectTitle.setText(data.getString("projectTtl"));
                facultyId.setText(data.getString("facultyId"));
                // Turns the stored type value into its label through projectListMap, then into a
                // spinner position. For example, with map {"R": "Research"} and list ["Other",
                // "Research"], type "R" selects position 1. A value missing from the map looks up
                // a null label, and indexOf gives -1.
                spinner.setSelection(projectTypeList.indexOf(projectListMap.get(data.getString("projectType"))));
                // The staff list is loaded only after the details are bound, so the faculty picker
                // becomes usable last.
                fetchStaffList();

                // Opens the staff search with the loaded list passed as JSON text; the chosen
                // staff member returns through onActivityResult under request code 119.
                facultyId.setOnClickListener(view -> {
                    if (staffList == null) {
                        return;
                    }
                    Intent startSearch = new Intent(StudentProjectsDetailsActivity.this, StaffSearchActivity.class);
                    startSearch.putExtra("EXTRA_STAFF_LIST", staffList.toString());
                    startActivityForResult(startSearch, 119);
                });

                startDate.setText(MobileUtils.getJSONString(data, "startDate"));
                endDate.setText(MobileUtils.getJSONString(data, "endDate"));
                pabstract.setText(MobileUtils.getJSONString(data, "projectAbstract"));
                // Stored before the views are configured so that the adapter, which reads this
                // field when it binds rows, sees the same status.
                status = data.getInt("status");
                setVisibiltyForComponents(data.getInt("status"));
                // Replaces the adapter's empty array with the saved publications; the check below
                // also covers a null result.
                adapter.data = (MobileUtils.getJSONArray(data, "usrPublicationDtlsDTOs"));
                adapter.notifyDataSetChanged();
                // With navigator 1, an empty publication list hides the section, overriding the
                // VISIBLE that statuses 3, 8 and 9 set above.
                if ((adapter.data == null || adapter.data.length() <= 0) && navigator == 1) {
                    publicationDtls.setVisibility(View.GONE);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies a fixed table of enabled and visible states for each status: navigator 1 uses the
     * first branch and every other navigator value the second. Only statuses 1, 3, 4, 8 and 9 are
     * handled; any other status leaves the views as the layout inflated them. The action buttons
     * reachable this way are Approve and Reject (navigator 1, status 1), Close (navigator 1,
     * status 8), Submit (other navigator, status 1) and Complete (other navigator, status 3).
     */
    private void setVisibiltyForComponents(int status) {

        if (navigator == 1) {
            // Navigator 1, status 1: the text fields and the type spinner stay editable while the
            // faculty id is locked, and the approval remarks show with the Approve and Reject
            // buttons.
            if (status == 1) {
                projectTitle.setEnabled(true);
                projectDetails.setEnabled(true);
                projectArea.setEnabled(true);
                facultyId.setEnabled(false);
                spinner.setEnabled(true);
                startDate.setVisibility(View.GONE);
                endDate.setVisibility(View.GONE);
                starDateTV.setVisibility(View.GONE);
                endDateTv.setVisibility(View.GONE);
                closingLayout.setVisibility(View.GONE);
                closingReason.setEnabled(false);
                approvalRemarksLayout.setVisibility(View.VISIBLE);
                approvalRemarks.setEnabled(true);
                projectAbstract.setVisibility(View.GONE);
                pabstract.setEnabled(false);
                publicationDtls.setVisibility(View.GONE);
                addPublication.setVisibility(View.GONE);
                addPublication.setEnabled(false);
                submit.setVisibility(View.GONE);
                complete.setVisibility(View.GONE);
                approve.setVisibility(View.VISIBLE);
                reject.setVisibility(View.VISIBLE);
                close.setVisibility(View.GONE);
            } else if (status == 3) {//Active
                projectTitle.setEnabled(false);
                projectDetails.setEnabled(false);
                projectArea.setEnabled(false);
                facultyId.setEnabled(false);
                spinner.setEnabled(false);
                startDate.setVisibility(View.GONE);
                endDate.setVisibility(View.GONE);
                starDateTV.setVisibility(View.GONE);
                endDateTv.setVisibility(View.GONE);
                closingLayout.setVisibility(View.GONE);
                closingReason.setEnabled(false);
                approvalRemarksLayout.setVisibility(View.GONE);
                approvalRemarks.setEnabled(false);
                projectAbstract.setVisibility(View.VISIBLE);
                pabstract.setEnabled(false);
                publicationDtls.setVisibility(View.VISIBLE);
                addPublication.setVisibility(View.GONE);
                addPublication.setEnabled(false);
                submit.setVisibility(View.GONE);
                complete.setVisibility(View.GONE);
                approve.setVisibility(View.GONE);
                reject.setVisibility(View.GONE);
                close.setVisibility(View.GONE);
            } else if (status == 4) {//Rejected
                projectTitle.setEnabled(false);
                projectDetails.setEnabled(false);
                projectArea.setEnabled(false);
                facultyId.setEnabled(false);
                spinner.setEnabled(false);
                startDate.setVisibility(View.GONE);
                endDate.setVisibility(View.GONE);
                starDateTV.setVisibility(View.GONE);
                endDateTv.setVisibility(View.GONE);
                closingLayout.setVisibility(View.GONE);
                closingReason.setEnabled(false);
                approvalRemarksLayout.setVisibility(View.GONE);
                approvalRemarks.setEnabled(false);
                projectAbstract.setVisibility(View.GONE);
                pabstract.setEnabled(false);
                publicationDtls.setVisibility(View.GONE);
                addPublication.setVisibility(View.GONE);
                addPublication.setEnabled(false);
                submit.setVisibility(View.GONE);
                complete.setVisibility(View.GONE);
                approve.setVisibility(View.GONE);
                reject.setVisibility(View.GONE);
                close.setVisibility(View.GONE);
            } else if (status == 8) {
                projectTitle.setEnabled(false);
                projectDetails.setEnabled(false);
                projectArea.setEnabled(false);
                facultyId.setEnabled(false);
                spinner.setEnabled(false);
                startDate.setVisibility(View.VISIBLE);
                endDate.setVisibility(View.GONE);
                starDateTV.setVisibility(View.VISIBLE);
                endDateTv.setVisibility(View.GONE);
                closingLayout.setVisibility(View.VISIBLE);
                closingReason.setEnabled(true);
                approvalRemarksLayout.setVisibility(View.GONE);
                approvalRemarks.setEnabled(false);
                projectAbstract.setVisibility(View.VISIBLE);
                pabstract.setEnabled(false);
                publicationDtls.setVisibility(View.VISIBLE);
                addPublication.setVisibility(View.GONE);
                addPublication.setEnabled(false);
                submit.setVisibility(View.GONE);
                complete.setVisibility(View.GONE);
                approve.setVisibility(View.GONE);
                reject.setVisibility(View.GONE);
                close.setVisibility(View.VISIBLE);
            } else if (status == 9) {
                projectTitle.setEnabled(false);
                projectDetails.setEnabled(false);
                projectArea.setEnabled(false);
                facultyId.setEnabled(false);
                spinner.setEnabled(false);
                startDate.setVisibility(View.VISIBLE);
                endDate.setVisibility(View.VISIBLE);
                starDateTV.setVisibility(View.VISIBLE);
                endDateTv.setVisibility(View.VISIBLE);
                closingLayout.setVisibility(View.GONE);
                closingReason.setEnabled(false);
                approvalRemarksLayout.setVisibility(View.GONE);
                approvalRemarks.setEnabled(false);
                projectAbstract.setVisibility(View.VISIBLE);
                pabstract.setEnabled(false);
                publicationDtls.setVisibility(View.VISIBLE);
                addPublication.setVisibility(View.GONE);
                addPublication.setEnabled(false);
                submit.setVisibility(View.GONE);
                complete.setVisibility(View.GONE);
                approve.setVisibility(View.GONE);
                reject.setVisibility(View.GONE);
                close.setVisibility(View.GONE);
            }
        } else {
            // Other navigator, status 1: all core fields, including the faculty id, are editable,
            // and only the Submit button is shown.
            if (status == 1) {
                projectTitle.setEnabled(true);
                projectDetails.setEnabled(true);
                projectArea.setEnabled(true);
                facultyId.setEnabled(true);
                spinner.setEnabled(true);
                startDate.setVisibility(View.GONE);
                endDate.setVisibility(View.GONE);
                starDateTV.setVisibility(View.GONE);
                endDateTv.setVisibility(View.GONE);
                closingLayout.setVisibility(View.GONE);
                closingReason.setEnabled(false);
                approvalRemarksLayout.setVisibility(View.GONE);
                approvalRemarks.setEnabled(false);
                projectAbstract.setVisibility(View.GONE);
                pabstract.setEnabled(false);
                publicationDtls.setVisibility(View.GONE);
                addPublication.setEnabled(false);
                submit.setVisibility(View.VISIBLE);
                complete.setVisibility(View.GONE);
                approve.setVisibility(View.GONE);
                reject.setVisibility(View.GONE);
                close.setVisibility(View.GONE);
            } else if (status == 3) {//Active
                projectTitle.setEnabled(false);
                projectDetails.setEnabled(false);
                projectArea.setEnabled(false);
                facultyId.setEnabled(false);
                spinner.setEnabled(false);
                startDate.setVisibility(View.GONE);
                endDate.setVisibility(View.GONE);
                starDateTV.setVisibility(View.GONE);
                endDateTv.setVisibility(View.GONE);
                closingLayout.setVisibility(View.GONE);
                closingReason.setEnabled(false);
                approvalRemarksLayout.setVisibility(View.GONE);
                approvalRemarks.setEnabled(false);
                projectAbstract.setVisibility(View.VISIBLE);
                pabstract.setEnabled(true);
                publicationDtls.setVisibility(View.VISIBLE);
                addPublication.setVisibility(View.VISIBLE);
                addPublication.setEnabled(true);
                submit.setVisibility(View.GONE);
                complete.setVisibility(View.VISIBLE);
                approve.setVisibility(View.GONE);
                reject.setVisibility(View.GONE);
                close.setVisibility(View.GONE);
            } else if (status == 4) {//Rejected
                projectTitle.setEnabled(false);
                projectDetails.setEnabled(false);
                projectArea.setEnabled(false);
                facultyId.setEnabled(false);
                spinner.setEnabled(false);
                startDate.setVisibility(View.GONE);
                endDate.setVisibility(View.GONE);
                starDateTV.setVisibility(View.GONE);
                endDateTv.setVisibility(View.GONE);
                closingLayout.setVisibility(View.GONE);
                closingReason.setEnabled(false);
                approvalRemarksLayout.setVisibility(View.GONE);
                approvalRemarks.setEnabled(false);
                projectAbstract.setVisibility(View.GONE);
                pabstract.setEnabled(false);
                publicationDtls.setVisibility(View.GONE);
                addPublication.setVisibility(View.GONE);
                addPublication.setEnabled(false);
                submit.setVisibility(View.GONE);
                complete.setVisibility(View.GONE);
                approve.setVisibility(View.GONE);
                reject.setVisibility(View.GONE);
                close.setVisibility(View.GONE);
            } else if (status == 8) {
                projectTitle.setEnabled(false);
                projectDetails.setEnabled(false);
                projectArea.setEnabled(false);
                facultyId.setEnabled(false);
                spinner.setEnabled(false);
                startDate.setVisibility(View.VISIBLE);
                endDate.setVisibility(View.GONE);
                starDateTV.setVisibility(View.VISIBLE);
                endDateTv.setVisibility(View.GONE);
                closingLayout.setVisibility(View.GONE);
                closingReason.setEnabled(false);
                approvalRemarksLayout.setVisibility(View.GONE);
                approvalRemarks.setEnabled(false);
                projectAbstract.setVisibility(View.VISIBLE);
                pabstract.setEnabled(false);
                publicationDtls.setVisibility(View.VISIBLE);
                addPublication.setVisibility(View.GONE);
                addPublication.setEnabled(false);
                submit.setVisibility(View.GONE);
                complete.setVisibility(View.GONE);
                approve.setVisibility(View.GONE);
                reject.setVisibility(View.GONE);
                close.setVisibility(View.GONE);
            } else if (status == 9) {
                projectTitle.setEnabled(false);
                projectDetails.setEnabled(false);
                projectArea.setEnabled(false);
                facultyId.setEnabled(false);
                spinner.setEnabled(false);
                startDate.setVisibility(View.VISIBLE);
                endDate.setVisibility(View.VISIBLE);
                starDateTV.setVisibility(View.VISIBLE);
                endDateTv.setVisibility(View.VISIBLE);
                closingLayout.setVisibility(View.GONE);
                closingReason.setEnabled(false);
                approvalRemarksLayout.setVisibility(View.GONE);
                approvalRemarks.setEnabled(false);
                projectAbstract.setVisibility(View.VISIBLE);
                pabstract.setEnabled(false);
                publicationDtls.setVisibility(View.VISIBLE);
                addPublication.setVisibility(View.GONE);
                addPublication.setEnabled(false);
                submit.setVisibility(View.GONE);
                complete.setVisibility(View.GONE);
                approve.setVisibility(View.GONE);
                reject.setVisibility(View.GONE);
                close.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Handles only the staff picker result (code 119 with RESULT_OK). The extra holds one staff
     * member as JSON text, and its staffId is copied into the faculty field. A cancelled pick or
     * any other request code goes to the superclass; a malformed reply is only printed and leaves
     * the field unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 119 && resultCode == RESULT_OK) {
            try {
                String staffId = data.getStringExtra("EXTRA_SELECTED_STAFF");
                JSONObject jsonObj = new JSONObject(staffId);
                facultyId.setText(jsonObj.getString("staffId"));

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Attaches the spinner adapter to the shared list before the request, so the reply only has to
     * append labels. The reply is a JSON array of arrays of {label, value} objects. Every label is
     * appended in order, and the map keeps the first label for each value. For example
     * [[{"label":"Research","value":"R"},{"label":"Thesis","value":"R"}]] lists both labels but
     * maps R to Research. Success starts fetchClosingReasonMap.
     */
    void fetchProjectTypeList() {
        projectTypeAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, projectTypeList);
        projectTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(projectTypeAdapter);
        new LSAsyncTask<>(this, new DoAsASyncTask() {
            // Runs off the UI thread and only builds the two request parameters; parsing is left
            // to onPostExecute on the UI thread.
            @Override
            public Object doInBackground(Object[] params) {
                ArrayList<BasicNameValuePair> values = new ArrayList<>();
                values.add(new BasicNameValuePair("moduleId", "studentModule"));
                values.add(new BasicNameValuePair("operationId", "PROJECT_TYPE_LIST"));
                return ServerMethods.connectToServer(values);
            }

            @Override
            public void onPreExecute() {

            }

            @Override
            public void onProgressUpdate(Object[] result) {

            }

            @Override
            public void onCancelled() {

            }

            @Override
            public void onCancelled(Object result) {

            }

            // A String reply is shown as a toast and a null reply is ignored; both stop the load
            // chain. Any other type is cast, and a wrong type throws ClassCastException, which the
            // catch prints, so the chain stops there too.
            @Override
            public void onPostExecute(Object object) {
                if (object instanceof String) {
                    Toast.makeText(StudentProjectsDetailsActivity.this, (String) object, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (object == null) {
                    return;
                }
                try {
                    projectListJsonArray = (JSONArray) object;
                    projectListMap = new HashMap<>();
                    for (int i = 0; i < projectListJsonArray.length(); i++) {
                        JSONArray array = MobileUtils.getJSONArray(projectListJsonArray, i);
                        for (int j = 0; j < array.length(); j++) {
                            JSONObject object1 = MobileUtils.getJSONObject(array, j);
                            projectTypeList.add(MobileUtils.getJSONString(object1, "label"));
                            if (!projectListMap.containsKey(MobileUtils.getJSONString(object1, "value"))) {
                                projectListMap.put(MobileUtils.getJSONString(object1, "value"), MobileUtils.getJSONString(object1, "label"));
                            }
                        }
                    }
                    projectTypeAdapter.notifyDataSetChanged();
                    // Started only after projectListMap is complete, because setData further down
                    // the chain reads it.
                    fetchClosingReasonMap();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).execute();
    }

    /**
     * Builds a new list and adapter on every call and attaches them before the request. The reply
     * is a JSON object mapping each closing reason key to its display text.
     */
    private void fetchClosingReasonMap() {
        closingReasonList = new ArrayList<>();
        closingReasonAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, closingReasonList);
        closingReasonAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        closingReason.setAdapter(closingReasonAdapter);
        new LSAsyncTask<>(this, new DoAsASyncTask() {
            @Override
            public Object doInBackground(Object[] params) {
                ArrayList<BasicNameValuePair> values = new ArrayList<>();
                values.add(new BasicNameValuePair("moduleId", "studentModule"));
                values.add(new BasicNameValuePair("operationId", "PROJECT_CLOSING_REASON"));
                return ServerMethods.connectToServer(values);
            }

            @Override
            public void onPreExecute() {
            }

            @Override
            public void onProgressUpdate(Object[] result) {
            }

            @Override
            public void onCancelled() {
            }

            @Override
            public void onCancelled(Object result) {
            }

            // Same reply handling as the project type step: a String becomes a toast and null is
            // dropped, and either one stops the chain before the details load.
            @Override
            public void onPostExecute(Object object) {
                if (object instanceof String) {
                    Toast.makeText(StudentProjectsDetailsActivity.this, (String) object, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (object == null) {
                    return;
                }
                try {
                    JSONObject data = (JSONObject) object;
                    setCLosingReasonData(data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).execute();
    }

    /**
     * Fills the list and the map in one pass over the key names, so spinner position i and map key
     * "i" always refer to the same entry, whatever order names() returns. For example {"F":"Funds
     * over","D":"Done"} with names [F, D] gives list ["Funds over", "Done"] and map {"0":"F",
     * "1":"D"}. An object with no keys makes names() return null; the exception is caught and the
     * details are never fetched.
     */
    private void setCLosingReasonData(JSONObject data) {
        try {
            closingReasonMap = new HashMap<>();
            for (int i = 0; i < data.names().length(); i++) {
                // spinner position -> closing reason key
                closingReasonMap.put(String.valueOf(i), data.names().getString(i));
                closingReasonList.add(MobileUtils.getJSONString(data, data.names().getString(i)));
            }
            closingReasonAdapter.notifyDataSetChanged();
            // The last lookup is ready, so the details request can now bind both spinners.
            fetchProjectDetails();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests the single project by projectId. The reply is an array whose first element is the
     * project object. On success the content layout replaces the error label even if setData
     * caught a JSON error internally.
     */
    private void fetchProjectDetails() {
        new LSAsyncTask<>(this, new DoAsASyncTask() {
            @Override
            public Object doInBackground(Object[] params) {
                ArrayList<BasicNameValuePair> values = new ArrayList<>();
                values.add(new BasicNameValuePair("moduleId", "studentModule"));
                values.add(new BasicNameValuePair("operationId", "PROJECT_DETAILS"));
                values.add(new BasicNameValuePair("projectId", String.valueOf(projectId)));
                return ServerMethods.connectToServer(values);
            }

            @Override
            public void onPreExecute() {

            }

            @Override
            public void onProgressUpdate(Object[] result) {

            }

            @Override
            public void onCancelled() {

            }

            @Override
            public void onCancelled(Object result) {

            }

            @Override
            public void onPostExecute(Object object) {
                if (object instanceof String) {
                    Toast.makeText(StudentProjectsDetailsActivity.this, (String) object, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (object == null) {
                    return;
                }
                try {
                    JSONArray list = (JSONArray) object;
                    // Only element 0 is used; further elements in the reply are ignored.
                    setData(MobileUtils.getJSONObject(list, 0));
                    stuProjDtlsLayout.setVisibility(View.VISIBLE);
                    studentProjectErrLbl.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).execute();
    }

    public void onSubmit(View view) {
        submitData(view);
    }

    /**
     * Status 3 is the value whose branch in setVisibiltyForComponents is marked Active, and
     * onReject sends 4, the branch marked Rejected.
     */
    public void onApprove(View view) {
        approveReject(view, 3);
    }

    public void onReject(View view) {
        approveReject(view, 4);
    }

    public void onClose(View view) {
        closeRequest();
    }

    /**
     * Needs a selected closing reason; getSelectedItemPosition returns -1 when the spinner has
     * nothing selected, for example when its list is empty. The type label is read into typeName
     * on the UI thread. The background part turns the reason position into its key through
     * closingReasonMap and the type label back into its value, then posts the form with owner
     * details.
     */
    private void closeRequest() {
        if (closingReason.getSelectedItemPosition() < 0) {
            Toast.makeText(this, "Enter closing reason", Toast.LENGTH_SHORT).show();
            return;
        }
        typeName = spinner.getSelectedItem().toString();
        new LSAsyncTask<>(this, new DoAsASyncTask() {
            @Override
            public Object doInBackground(Object[] params) {
                try {
                    String spinner, spinner_selected_value = "";
                    ArrayList<BasicNameValuePair> values = new ArrayList<>();
                    values.add(new BasicNameValuePair("moduleId", "studentModule"));
                    values.add(new BasicNameValuePair("operationId", "PROJECT_CLOSING"));
                    values.add(new BasicNameValuePair("projectId", projectId + ""));
                    // For example, with map {"0":"F", "1":"D"} a selection at position 1 sends
                    // closingReason "D".
                    values.add(new BasicNameValuePair("closingReason", closingReasonMap.get(String.valueOf(closingReason.getSelectedItemPosition()))));
                    values.add(new BasicNameValuePair("prjctTitle", projectTitle.getText().toString()));
                    values.add(new BasicNameValuePair("projectArea", projectArea.getText().toString()));
                    values.add(new BasicNameValuePair("prjctDtls", projectDetails.getText().toString()));
                    values.add(new BasicNameValuePair("facultyId", facultyId.getText().toString()));
                    values.add(new BasicNameValuePair("prjctAbstract", pabstract.getText().toString()));
                    // Reverse lookup from label to type value: every entry is scanned and the last
                    // key whose label matches, ignoring case, wins. No match sends an empty
                    // string. HashMap iteration order is not defined, so when two values share a
                    // label either one may be sent.
                    for (String key : projectListMap.keySet()) {
                        spinner = String.valueOf(key);
                        if (projectListMap.get(spinner).equalsIgnoreCase(typeName)) {
                            spinner_selected_value = spinner;
                        }
                    }
                    values.add(new BasicNameValuePair("prjctType", spinner_selected_value));
                    values.add(new BasicNameValuePair("ownerId", ownerId));
                    values.add(new BasicNameValuePair("ownerName", ownerName));
                    // Action requests post to LoginUtils.URL through ServerConnection rather than
                    // ServerMethods. A String reply is parsed into a JSONObject, any other result
                    // becomes "Some error occurred", and any exception, including a parse error,
                    // becomes "Error in Response".
                    Object object = ServerConnection.connectToUrl(values, LoginUtils.URL);
                    if (object instanceof String) {
                        JSONObject data = new JSONObject((String) object);
                        return data;
                    } else {
                        return "Some error occurred";
                    }
                } catch (Exception e) {
                    return "Error in Response";
                }
            }

            @Override
            public void onPreExecute() {
            }

            @Override
            public void onProgressUpdate(Object[] result) {
            }

            @Override
            public void onCancelled() {

            }

            @Override
            public void onCancelled(Object result) {

            }

            // A String here is one of the two error texts above. A JSON reply with errorFlag false
            // shows its message and closes the screen, while errorFlag true shows the message and
            // keeps the form open. A reply without errorFlag or message throws JSONException,
            // which is only printed.
            @Override
            public void onPostExecute(Object object) {
                if (object instanceof String) {
                    Toast.makeText(StudentProjectsDetailsActivity.this, (String) object, Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        JSONObject obj = (JSONObject) object;
                        if (!obj.getBoolean("errorFlag")) {
                            Toast.makeText(StudentProjectsDetailsActivity.this, obj.getString("message"), Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            Toast.makeText(StudentProjectsDetailsActivity.this, obj.getString("message"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).execute();
    }

    /**
     * Checks run in order and the first failure shows its toast and stops: the four required
     * fields must be non-empty, the title and area at most 200 characters, the details at most
     * 1000, and the type label non-empty. For example a 201-character title passes the empty check
     * and is then rejected. Lengths count the UTF-16 units of the text.
     */
    private void submitData(View view) {
        if (TextUtils.isEmpty(projectTitle.getText())) {
            Toast.makeText(this, "Enter project Title", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(projectArea.getText())) {
            Toast.makeText(this, "Enter Project Area", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(projectDetails.getText())) {
            Toast.makeText(this, "Enter Project Details", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(facultyId.getText())) {
            Toast.makeText(this, "Enter Faculty ID", Toast.LENGTH_SHORT).show();
            return;
        }
        if (projectTitle.getText().toString().length() > 200) {
            Toast.makeText(this, "Max 200 character allowed", Toast.LENGTH_SHORT).show();
            return;
        }
        if (projectArea.getText().toString().length() > 200) {
            Toast.makeText(this, "Max 200 character allowed", Toast.LENGTH_SHORT).show();
            return;
        }
        if (projectDetails.getText().toString().length() > 1000) {
            Toast.makeText(this, "Max 1000 character allowed", Toast.LENGTH_SHORT).show();
            return;
        }
        if (spinner.getSelectedItem().toString().equals("")) {
            Toast.makeText(this, "Enter Project Type", Toast.LENGTH_SHORT).show();
            return;
        }
        typeName = spinner.getSelectedItem().toString();
        new LSAsyncTask<>(this, new DoAsASyncTask() {
            @Override
            public Object doInBackground(Object[] params) {
                try {
                    String spinner, spinner_selected_value = "";
                    ArrayList<BasicNameValuePair> values = new ArrayList<>();
                    values.add(new BasicNameValuePair("moduleId", "studentModule"));
                    values.add(new BasicNameValuePair("operationId", "PROJECT_SAVE"));
                    values.add(new BasicNameValuePair("prjctTitle", projectTitle.getText().toString()));
                    values.add(new BasicNameValuePair("projectArea", projectArea.getText().toString()));
                    values.add(new BasicNameValuePair("prjctDtls", projectDetails.getText().toString()));
                    values.add(new BasicNameValuePair("facultyId", facultyId.getText().toString()));
                    // Same label-to-value reverse lookup as in closeRequest, with the same
                    // empty-string result when nothing matches.
                    for (String key : projectListMap.keySet()) {
                        spinner = String.valueOf(key);
                        if (projectListMap.get(spinner).equalsIgnoreCase(typeName)) {
                            spinner_selected_value = spinner;
                        }
                    }
                    values.add(new BasicNameValuePair("prjctType", spinner_selected_value));
                    values.add(new BasicNameValuePair("projectId", projectId + ""));
                    // Members are sent twice: as the raw JSON text and as one memberId and one
                    // memberName pair per member. The pair list allows repeated names, so two
                    // members give two memberId entries. Parsing reads the memberList field set by
                    // setData; if that text cannot be parsed, the catch returns "Error in
                    // Response".
                    values.add(new BasicNameValuePair("memberList", memberList));
                    JSONArray array = new JSONArray(memberList);
                    for (int i = 0; i < array.length(); i++) {

                        values.add(new BasicNameValuePair("memberId", MobileUtils.getJSONString(MobileUtils.getJSONObject(array, i), "memberId")));
                        values.add(new BasicNameValuePair("memberName", MobileUtils.getJSONString(MobileUtils.getJSONObject(array, i), "memberName")));
                    }
                    values.add(new BasicNameValuePair("ownerId", ownerId));
                    values.add(new BasicNameValuePair("ownerName", ownerName));
                    Object object = ServerConnection.connectToUrl(values, LoginUtils.URL);
                    if (object instanceof String) {
                        JSONObject data = new JSONObject((String) object);
                        return data;
                    } else {
                        return "Some error occurred";
                    }
                } catch (Exception e) {
                    return "Error in Response";
                }
            }

            @Override
            public void onPreExecute() {
            }

            @Override
            public void onProgressUpdate(Object[] result) {
            }

            @Override
            public void onCancelled() {

            }

            @Override
            public void onCancelled(Object result) {

            }

            @Override
            public void onPostExecute(Object object) {
                if (object instanceof String) {
                    Toast.makeText(StudentProjectsDetailsActivity.this, (String) object, Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        JSONObject obj = (JSONObject) object;
                        if (!obj.getBoolean("errorFlag")) {
                            Toast.makeText(StudentProjectsDetailsActivity.this, obj.getString("message"), Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            Toast.makeText(StudentProjectsDetailsActivity.this, obj.getString("message"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).execute();
    }

    /**
     * Runs the same checks as submitData, then posts the form with the given status (3 from
     * onApprove, 4 from onReject), the approval remarks and the owner details. The reply is
     * handled as in the other action requests.
     */
    private void approveReject(View view, int status) {
        if (TextUtils.isEmpty(projectTitle.getText())) {
            Toast.makeText(this, "Enter project Title", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(projectArea.getText())) {
            Toast.makeText(this, "Enter Project Area", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(projectDetails.getText())) {
            Toast.makeText(this, "Enter Project Details", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(facultyId.getText())) {
            Toast.makeText(this, "Enter Faculty ID", Toast.LENGTH_SHORT).show();
            return;
        }
        if (projectTitle.getText().toString().length() > 200) {
            Toast.makeText(this, "Max 200 character allowed", Toast.LENGTH_SHORT).show();
            return;
        }
        if (projectArea.getText().toString().length() > 200) {
            Toast.makeText(this, "Max 200 character allowed", Toast.LENGTH_SHORT).show();
            return;
        }
        if (projectDetails.getText().toString().length() > 1000) {
            Toast.makeText(this, "Max 1000 character allowed", Toast.LENGTH_SHORT).show();
            return;
        }
        if (spinner.getSelectedItem().toString().equals("")) {
            Toast.makeText(this, "Enter Project Type", Toast.LENGTH_SHORT).show();
            return;
        }
        typeName = spinner.getSelectedItem().toString();
        new LSAsyncTask<>(this, new DoAsASyncTask() {
            @Override
            public Object doInBackground(Object[] params) {
                try {
                    String spinner, spinner_selected_value = "";
                    ArrayList<BasicNameValuePair> values = new ArrayList<>();
                    values.add(new BasicNameValuePair("moduleId", "studentModule"));
                    values.add(new BasicNameValuePair("operationId", "PROJECT_APPROVE_REJECT_REQUEST"));
                    values.add(new BasicNameValuePair("prjctTitle", projectTitle.getText().toString()));
                    values.add(new BasicNameValuePair("projectArea", projectArea.getText().toString()));
                    values.add(new BasicNameValuePair("prjctDtls", projectDetails.getText().toString()));
                    values.add(new BasicNameValuePair("facultyId", facultyId.getText().toString()));
                    // Same label-to-value reverse lookup as the other requests.
                    for (String key : projectListMap.keySet()) {
                        spinner = String.valueOf(key);
                        if (projectListMap.get(spinner).equalsIgnoreCase(typeName)) {
                            spinner_selected_value = spinner;
                        }
                    }
                    values.add(new BasicNameValuePair("prjctType", spinner_selected_value));
                    values.add(new BasicNameValuePair("projectId", projectId + ""));
                    // Both values start with a fixed header followed by a comma, and each id or
                    // name is followed by a comma too. For example, member ids "7" and "9" give
                    // "MemberList,7,9,".
                    StringBuilder memberListStringBuilder = new StringBuilder();
                    memberListStringBuilder.append("MemberList" + ",");
                    StringBuilder memberNameStringBuilder = new StringBuilder();
                    memberNameStringBuilder.append("MemberName" + ",");
                    JSONArray array = new JSONArray(memberList);
                    for (int i = 0; i < array.length(); i++) {
                        memberListStringBuilder.append(MobileUtils.getJSONString(MobileUtils.getJSONObject(array, i), "memberId") + ",");
                        memberNameStringBuilder.append(MobileUtils.getJSONString(MobileUtils.getJSONObject(array, i), "memberName") + ",");
                    }
                    values.add(new BasicNameValuePair("memberList", memberListStringBuilder.toString()));
                    values.add(new BasicNameValuePair("memberNme", memberNameStringBuilder.toString()));
                    // Sent as typed, with no check that it is non-empty; the remarks field is only
                    // visible in the navigator 1, status 1 layout.
                    values.add(new BasicNameValuePair("remarks", approvalRemarks.getText().toString()));
                    values.add(new BasicNameValuePair("status", String.valueOf(status)));
                    values.add(new BasicNameValuePair("ownerId", ownerId));
                    values.add(new BasicNameValuePair("ownerName", ownerName));
                    Object object = ServerConnection.connectToUrl(values, LoginUtils.URL);
                    if (object instanceof String) {
                        JSONObject data = new JSONObject((String) object);
                        return data;
                    } else {
                        return "Some error occurred";
                    }
                } catch (Exception e) {
                    return "Error in Response";
                }
            }

            @Override
            public void onPreExecute() {
            }

            @Override
            public void onProgressUpdate(Object[] result) {
            }

            @Override
            public void onCancelled() {

            }

            @Override
            public void onCancelled(Object result) {

            }

            @Override
            public void onPostExecute(Object object) {
                if (object instanceof String) {
                    Toast.makeText(StudentProjectsDetailsActivity.this, (String) object, Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        JSONObject obj = (JSONObject) object;
                        if (!obj.getBoolean("errorFlag")) {
                            Toast.makeText(StudentProjectsDetailsActivity.this, obj.getString("message"), Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            Toast.makeText(StudentProjectsDetailsActivity.this, obj.getString("message"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).execute();
    }

    /**
     * Keeps the dialog in journalDialog so that the row dialog's buttons can dismiss it. Each call
     * replaces the reference, so only the most recent dialog can be dismissed through it.
     */
    private void showAlertDialog(LinearLayout ll) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setView(ll);
        journalDialog = alertDialog.create();
        journalDialog.show();
    }

    /**
     * Requires a non-empty abstract, but no other field is checked; the rest of the form is sent
     * as it stands. It also sends every publication row joined into one string. The reply is
     * handled like the other action requests.
     */
    public void onComplete(View view) {
        if (TextUtils.isEmpty(pabstract.getText())) {
            Toast.makeText(this, "Enter Project Abstract", Toast.LENGTH_SHORT).show();
            return;
        }
        typeName = spinner.getSelectedItem().toString();
        new LSAsyncTask<>(this, new DoAsASyncTask() {
            @Override
            public Object doInBackground(Object[] params) {
                try {
                    String spinner, spinner_selected_value = "";
                    ArrayList<BasicNameValuePair> values = new ArrayList<>();
                    values.add(new BasicNameValuePair("moduleId", "studentModule"));
                    values.add(new BasicNameValuePair("operationId", "PROJECT_REQUEST"));
                    values.add(new BasicNameValuePair("prjctTitle", projectTitle.getText().toString()));
                    values.add(new BasicNameValuePair("projectArea", projectArea.getText().toString()));
                    values.add(new BasicNameValuePair("prjctDtls", projectDetails.getText().toString()));
                    values.add(new BasicNameValuePair("facultyId", facultyId.getText().toString()));
                    for (String key : projectListMap.keySet()) {
                        spinner = String.valueOf(key);
                        if (projectListMap.get(spinner).equalsIgnoreCase(typeName)) {
                            spinner_selected_value = spinner;
                        }
                    }
                    values.add(new BasicNameValuePair("prjctType", spinner_selected_value));
                    values.add(new BasicNameValuePair("projectId", projectId + ""));
                    // Reads the adapter's live array, so edits made through the row dialogs and
                    // rows removed with delete are included.
                    JSONArray array = adapter.data;
                    // Rows are joined as title-journal name-content, with "::" between rows and
                    // nothing at the ends. For example rows (T1, J1, C1) and (T2, J2, C2) give
                    // "T1-J1-C1::T2-J2-C2". A null or empty array sends an empty string.
                    StringBuilder stringBuilder = new StringBuilder();
                    if (array != null && array.length() > 0) {
                        for (int i = 0; i < array.length(); i++) {
                            if (i != 0) {
                                stringBuilder.append("::");
                            }
                            JSONObject object = MobileUtils.getJSONObject(array, i);
                            stringBuilder.append(MobileUtils.getJSONString(object, "title"));
                            stringBuilder.append("-");
                            stringBuilder.append(MobileUtils.getJSONString(object, "jurnlNm"));
                            stringBuilder.append("-");
                            stringBuilder.append(MobileUtils.getJSONString(object, "jurnlCntnt"));
                        }
                    }

                    values.add(new BasicNameValuePair("publications", stringBuilder.toString()));
                    values.add(new BasicNameValuePair("prjctAbstract", pabstract.getText().toString()));
                    Object object = ServerConnection.connectToUrl(values, LoginUtils.URL);
                    if (object instanceof String) {
                        JSONObject data = new JSONObject((String) object);
                        return data;
                    } else {
                        return "Some error occurred";
                    }
                } catch (Exception e) {
                    return "Error in Response";
                }
            }

            @Override
            public void onPreExecute() {
            }

            @Override
            public void onProgressUpdate(Object[] result) {
            }

            @Override
            public void onCancelled() {

            }

            @Override
            public void onCancelled(Object result) {

            }

            @Override
            public void onPostExecute(Object object) {
                if (object instanceof String) {
                    Toast.makeText(StudentProjectsDetailsActivity.this, (String) object, Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        JSONObject obj = (JSONObject) object;
                        if (!obj.getBoolean("errorFlag")) {
                            Toast.makeText(StudentProjectsDetailsActivity.this, obj.getString("message"), Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            Toast.makeText(StudentProjectsDetailsActivity.this, obj.getString("message"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).execute();
    }

    /**
     * Refuses when exactly five rows exist; otherwise it appends an empty object as a new row.
     * That row can be filled only through the row dialog, which opens only when navigator is 2.
     */
    public void addPublication(View view) {
        if (adapter.data.length() == 5) {
            Toast.makeText(this, "More than 5 publications cannot be added", Toast.LENGTH_SHORT).show();
            return;
        }
        adapter.swapData(new JSONObject());
    }

    /**
     * Lists the publication rows straight from a JSONArray. Rows are edited in place through a
     * dialog and deleted by rebuilding the array; the same array is what onComplete serialises.
     */
    private class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.ViewHolder> {
        /**
         * Replaced as a whole by setData and by delete, and appended to in place by swapData.
         */
        private JSONArray data;

        public RecyclerViewAdapter(JSONArray data) {
            this.data = data;
        }

        /**
         * Appends the given object, creating the array first if it is null, scrolls to the new
         * last row and redraws the whole list.
         */
        void swapData(JSONObject object) {
            if (data == null) {
                data = new JSONArray();
            }
            data.put(object);
            recyclerView.scrollToPosition(adapter.data.length() - 1);
            notifyDataSetChanged();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.stu_project_publication_tile, parent, false);
            return new ViewHolder(v);
        }

        /**
         * Fills the three text views from the row object. The object is the instance stored in
         * data, so values saved in the dialog change what onComplete later sends. Editing and
         * deleting are wired only when navigator is 2, and the delete button is visible only at
         * status 3.
         */
        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            final JSONObject object = MobileUtils.getJSONObject(data, position);
            if (object != null) {
                holder.title.setText(MobileUtils.getJSONString(object, "title"));
                holder.name.setText(MobileUtils.getJSONString(object, "jurnlNm"));
                holder.content.setText(MobileUtils.getJSONString(object, "jurnlCntnt"));
            }
            if (navigator == 2) {
                if (status == 3) {
                    holder.delete.setVisibility(View.VISIBLE);
                } else {
                    holder.delete.setVisibility(View.GONE);
                }
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Inflated against recyclerView for layout parameters only (attach is
                        // false); showAlertDialog then places it in a new dialog.
                        final LinearLayout publicationDetails = (LinearLayout) getLayoutInflater().inflate(R.layout.project_publication_details, recyclerView, false);
                        publicationDetails.findViewById(R.id.submitAlrtDisLog).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String title = ((EditText) publicationDetails.findViewById(R.id.editText_project_journal_title)).getText().toString();
                                String name = ((EditText) publicationDetails.findViewById(R.id.editText_project_journal_name)).getText().toString();
                                String content = ((EditText) publicationDetails.findViewById(R.id.editText_project_journal_content)).getText().toString();
                                // Updates both the visible row and the backing JSON object. A
                                // failing put is only printed, so the row text and the stored data
                                // can then differ.
                                holder.title.setText(title);
                                holder.name.setText(name);
                                holder.content.setText(content);
                                try {
                                    object.put("title", title);
                                    object.put("jurnlNm", name);
                                    object.put("jurnlCntnt", content);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                journalDialog.dismiss();
                            }
                        });
                        publicationDetails.findViewById(R.id.cancelAlrtDisLog).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                journalDialog.dismiss();
                            }
                        });
                        showAlertDialog(publicationDetails);
                    }
                });

                // Rebuilds the array without the row at this bind-time position. For example rows
                // [A, B, C] with a delete at position 1 give [A, C]. notifyDataSetChanged then
                // rebinds every row, so each listener receives its new position. The null check
                // leaves the array unchanged when the position is past its end.
                holder.delete.setOnClickListener(view -> {
                    if (MobileUtils.getJSONObject(data, position) != null) {
                        JSONArray array = new JSONArray();
                        for (int i = 0; i < data.length(); i++) {
                            if (i != position) {
                                array.put(MobileUtils.getJSONObject(data, i));
                            }
                        }
                        data = array;
                    }
                    notifyDataSetChanged();
                });
            } else {
                holder.delete.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            return data.length();
        }

        /**
         * Holds the row's three text views and delete button, found by ids in the row tile layout.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            private TextView title;
            private TextView name;
            private TextView content;
            private Button delete;

            public ViewHolder(View itemView) {
                super(itemView);
                title = itemView.findViewById(R.id.editText_project_journal_title);
                name = itemView.findViewById(R.id.editText_project_journal_name);
                content = itemView.findViewById(R.id.editText_project_journal_content);
                delete = itemView.findViewById(R.id.btn_delete_tile);
            }
        }
    }

    /**
     * Loads the staff list for the faculty id picker from a different module than the other load
     * steps. The background step parses a String reply and returns its screenObj array. If parsing
     * fails, the raw reply is returned instead, and onPostExecute keeps only a JSONArray. Any
     * failure therefore leaves staffList null and the picker inactive, and this step shows no
     * toast.
     */
    private void fetchStaffList() {
        new LSAsyncTask<>(this, new DoAsASyncTask<Void, Void, Object>() {
            @Override
            public Object doInBackground(Void[] params) {
                ArrayList<BasicNameValuePair> values = new ArrayList<>();
                values.add(new BasicNameValuePair("moduleId", "staffModule"));
                values.add(new BasicNameValuePair("operationId", "GET_STAFF_LIST"));
                Object object = ServerConnection.connectToUrl(values, LoginUtils.URL);
                if (object instanceof String) {
                    try {
                        JSONObject data = new JSONObject((String) object);
                        return data.getJSONArray("screenObj");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                return object;
            }

            @Override
            public void onPreExecute() {

            }

            @Override
            public void onProgressUpdate(Void[] result) {

            }

            @Override
            public void onCancelled() {

            }

            @Override
            public void onCancelled(Object result) {

            }

            @Override
            public void onPostExecute(Object data) {
                // Anything other than an array, such as an error text or an unparsed reply, is
                // dropped silently.
                if (data instanceof JSONArray) {
                    staffList = (JSONArray) data;
                }
            }
        }).execute();
    }

}
