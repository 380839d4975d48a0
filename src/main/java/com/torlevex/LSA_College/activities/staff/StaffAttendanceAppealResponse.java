/*
 * Shows one attendance appeal passed in as JSON under DATA, opens its attachment, and submits an
 * approve or reject response with the entered remarks. onCreate parses the JSON into fields
 * (studentId, requestId, docPath, documentName) that the click handlers read later. When the
 * status is no longer "APPLIED" it hides the buttons and locks the remarks, and it lists other
 * staff members' non-empty remarks. Both buttons route through onAppealAccept, which posts the
 * response in the background and closes the screen only when the server reply has errorFlag false.
 */
package com.torlevex.LSA_College.activities.staff;

import android.app.DownloadManager;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torlevex.LSA_College.R;
import com.torlevex.LSA_College.server.common.ServerConnection;
import com.torlevex.LSA_College.services.DownloadService;
import com.torlevex.LSA_College.system.common.DoAsASyncTask;
import com.torlevex.LSA_College.system.common.LSAsyncTask;
import com.torlevex.LSA_College.system.common.LoginUtils;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StaffAttendanceAppealResponse extends LSAStaffActionBarBaseClass implements View.OnClickListener {

    private EditText appealRemarks;
    private TextView studentName, subjectName, appealDescription, submittedFile, remarksLabel;
    /**
     * Intent extra key; the list screen puts the row JSON under the same literal "data".
     */
    public static final String DATA = "data";
    private Button accept, reject;
    /**
     * Filled in onCreate and read later by the attachment listener and onAppealAccept; docPath,
     * documentName and extension stay null when the JSON has no "documentPath".
     */
    private String studentId, docPath, documentName, docName, extension, teacherremarks;
    /**
     * Sent to the server as text through "" + requestId; it stays 0 if parsing fails before it is
     * set.
     */
    private int requestId;
    DownloadManager downloadManager;
    RecyclerView recyclerView;
    private MyRecyclerViewAdapter adapter;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_staff_attendance_appeal_response);
        showBackButton();
        // set up the RecyclerView
        recyclerView = findViewById(R.id.recyclerView_otherTeacherRemarksList1);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        remarksLabel = findViewById(R.id.textView_Other_Teachers_Remarks_label);
        studentName = (TextView) findViewById(R.id.textView_staffAttendanceAppealResponse_name);
        subjectName = (TextView) findViewById(R.id.textView_staffAttendanceAppealResponse_subject);
        appealDescription = (TextView) findViewById(R.id.textView_staffAttendanceAppealResponse_description);
        appealRemarks = (EditText) findViewById(R.id.textView_staffAttendanceAppealResponse_remarks);
        submittedFile = (TextView) findViewById(R.id.textView_staffAttendanceAppealResponse_submitted_file);
        accept = (Button) findViewById(R.id.button_staffAttendanceAppealResponse_accept);
        accept.setOnClickListener(this);
        downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        reject = (Button) findViewById(R.id.button_staffAttendanceAppealResponse_reject);
        reject.setOnClickListener(this);

        Intent intent = getIntent();
        final String studentData = intent.getStringExtra(DATA);
        try {
            JSONObject jsonObject = new JSONObject(studentData);
            if (jsonObject.has("documentPath")) {
                docPath = jsonObject.getString("documentPath");
                docName = jsonObject.getString("documentName");
                // The local name is the current time in milliseconds rather than the server's
                // document name, so it changes on each visit to this screen.
                documentName = "" + System.currentTimeMillis();
                // Takes the text after the last "/" of the path before any "?", and returns the
                // part between its first and second dot. For "a/b/report.pdf?x=1" that gives
                // "pdf". A file name without a dot gives an empty extension.
                extension = (docPath.split("[?]")[0].substring(docPath.split("[?]")[0].lastIndexOf("/") + 1) + ".").split("[.]", -1)[1];
            } else {
                // INVISIBLE rather than GONE keeps the attachment row's space in the layout.
                submittedFile.setVisibility(View.INVISIBLE);
            }
            // Read again outside the documentPath branch. It may be absent when there is no
            // attachment, in which case docName stays null.
            docName = jsonObject.optString("documentName", null);
            // getString and getInt throw JSONException on a missing key, which skips the rest of
            // the try, including the status check and the remarks list.
            studentId = jsonObject.getString("studentId");
            requestId = jsonObject.getInt("requestId");
            studentName.setText(jsonObject.getString("studentName") + " (" + studentId + ")");
            subjectName.setText(jsonObject.getString("subjName"));
            // The text is a fixed label; the document's own name is not displayed.
            submittedFile.setText("Attachment");
            appealDescription.setText(jsonObject.getString("remark"));
            // Any status other than "APPLIED", such as the "APPROVED" or "REJECTED" this screen
            // sends, counts as already answered, so the stored teacher remarks are shown
            // read-only.
            if (!"APPLIED".equals(jsonObject.getString("requestStatus"))) {
                accept.setVisibility(View.GONE);
                reject.setVisibility(View.GONE);
                appealRemarks.setText(jsonObject.getString("teacherRemarks"));
                appealRemarks.setEnabled(false);
            }

            if (jsonObject.has("staffDtlsRDTOList")) {
                JSONArray resultsArr = new JSONArray();
                JSONArray jArray = jsonObject.getJSONArray("staffDtlsRDTOList");
                // Only entries with a non-empty "staffRemarks" are kept, so the list can be empty
                // while the label above it still shows.
                if (jArray != null && jArray.length() > 0) {
                    for (int i = 0; i < jArray.length(); i++) {
                        // Each element is expected to be a JSON object holding at least
                        // "staffName" for the row binding.
                        JSONObject res = (JSONObject) jArray.get(i);
                        if (res.has("staffRemarks") && !res.getString("staffRemarks").equals("")) {
                            resultsArr.put(res);
                        }

                    }
                }

                adapter = new MyRecyclerViewAdapter(resultsArr);
                // Bind adapter to recycler view object
                recyclerView.setAdapter(adapter);
            } else {
                remarksLabel.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
            }

        } catch (JSONException e) {
            // After a parse error the screen keeps whatever was filled before the failure;
            // studentId stays null and requestId 0.
            e.printStackTrace();
        }

        // Registered outside the try so it is set even when parsing fails; the view is invisible
        // when there is no attachment.
        submittedFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses docPath and documentName from onCreate, which are null when no
                // "documentPath" was present.
                DownloadService.openOrDownloadAsRequired(StaffAttendanceAppealResponse.this, docPath, documentName);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Both buttons share this handler; only the status string passed on differs.
        switch (v.getId()) {

            case R.id.button_staffAttendanceAppealResponse_accept:
                onAppealAccept("APPROVED");
                break;
            case R.id.button_staffAttendanceAppealResponse_reject:
                onAppealAccept("REJECTED");
                break;
        }
    }

    /**
     * Handles both outcomes: status is "APPROVED" or "REJECTED", as passed from onClick.
     */
    public void onAppealAccept(final String status) {
        // The remarks are read on the UI thread before the task starts, so the background work
        // never touches the EditText.
        teacherremarks = appealRemarks.getText().toString();
        LSAsyncTask<Object, Object, Object> lsAsyncTask = new LSAsyncTask<Object, Object, Object>(this, new DoAsASyncTask<Object, Object, Object>() {
            @Override
            public Object doInBackground(Object... params) {
                ArrayList<BasicNameValuePair> nameValuePairArrayList = new ArrayList<>();
                nameValuePairArrayList.add(new BasicNameValuePair("moduleId", "staffModule"));
                nameValuePairArrayList.add(new BasicNameValuePair("operationId", "SUBMIT_ATTENDANCE_APPEAL_RESPONSE"));
                nameValuePairArrayList.add(new BasicNameValuePair("remarks", teacherremarks));
                nameValuePairArrayList.add(new BasicNameValuePair("status", status));
                nameValuePairArrayList.add(new BasicNameValuePair("requestId", "" + requestId));
                nameValuePairArrayList.add(new BasicNameValuePair("studentId", studentId));
                // A non-String result and text that does not parse as JSON both turn into the same
                // generic message.
                Object result = ServerConnection.connectToUrl(nameValuePairArrayList, LoginUtils.URL);
                if (result instanceof String) {
                    try {
                        return new JSONObject((String) result);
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
            public void onCancelled(Object o) {

            }

            @Override
            public void onCancelled() {

            }

            @Override
            public void onPreExecute() {

            }


            @Override
            public void onPostExecute(Object result) {
                // A String here is the generic error from doInBackground, since a successful parse
                // returns a JSONObject.
                if (result instanceof String) {
                    Toast.makeText(StaffAttendanceAppealResponse.this, (String) result, Toast.LENGTH_SHORT).show();

                } else {
                    try {
                        JSONObject jsonObject = (JSONObject) result;
                        boolean errorFlag = jsonObject.getBoolean("errorFlag");
                        // Both branches show the server's message; only success finishes the
                        // activity, returning to the list, whose onResume fetches again.
                        if (errorFlag) {
                            Toast.makeText(StaffAttendanceAppealResponse.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(StaffAttendanceAppealResponse.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    } catch (JSONException e) {
                        // A reply missing "errorFlag" or "message" is only logged; the screen
                        // stays open and no toast appears.
                        e.printStackTrace();
                    }
                }
            }
        });
        lsAsyncTask.execute();
    }

    /**
     * An inner class; each row shows one staff name and remark from the filtered array built in
     * onCreate.
     */
    class MyRecyclerViewAdapter extends RecyclerView.Adapter<MyRecyclerViewAdapter.MyViewHolder> {

        private JSONArray data;

        // data is passed into the constructor
        public MyRecyclerViewAdapter(JSONArray data) {
            this.data = data;
        }

        // inflates the cell layout from xml when needed
        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.student_attendance_appeal_remarks_tile, parent, false);
            MyViewHolder myViewHolder = new MyViewHolder(view);
            return myViewHolder;
        }

        // binds the data to the TextView in each cell
        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            try {
                JSONObject jsonObject = data.getJSONObject(position);
                holder.TeacherName.setText(jsonObject.getString("staffName"));
                holder.remarks.setText(jsonObject.getString("staffRemarks"));
            } catch (JSONException e) {
                // A row missing "staffName" or "staffRemarks" keeps the text from its previous
                // bind.
                Log.e("Json Error", e.toString());
                e.printStackTrace();
            }

        }

        @Override
        public int getItemCount() {
            return data.length();
        }

        // This class hold the UI components for each cell
        class MyViewHolder extends RecyclerView.ViewHolder {
            private TextView TeacherName, remarks;

            MyViewHolder(View itemView) {
                super(itemView);

                TeacherName = itemView.findViewById(R.id.textView_studentAttendanceAppealRemarks_Detail_TeacherName);
                remarks = itemView.findViewById(R.id.textView_studentAttendanceAppealRemarks_Detail_Tile_Teacherremarks);

            }
        }

    }
}
