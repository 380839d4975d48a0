/*
 * Fetches the student list for one exam, date, room and shift as soon as the screen opens. It then
 * shows a check box per student and sends the edited list back with MARK_EXAM_ATTENDANCE. Both
 * requests start from getExamPairs, so they carry the same exam, date, room and shift values taken
 * from the extras in onCreate. The JSONArray studentList is the shared state: setStudentList
 * writes a status into each student object, each box's listener keeps that status in step, and
 * markAttendance sends the array whole as "data". markAttendance therefore needs studentList from
 * a successful fetch.
 */
package com.torlevex.LSA_College.activities.staff;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torlevex.LSA_College.R;
import com.torlevex.LSA_College.server.common.ServerConnection;
import com.torlevex.LSA_College.system.common.DoAsASyncTask;
import com.torlevex.LSA_College.system.common.LSAsyncTask;
import com.torlevex.LSA_College.system.common.LoginUtils;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Marks exam attendance for one exam, date, room and shift: each student is ticked present or
 * left absent, and the whole list is sent back on submit.
 */
public class MarkExamAttendanceStaffActivity extends LSAStaffActionBarBaseClass {

    /**
     * Set once from the extras and reused by both requests. date is also shown in the header and
     * sent as examDate.
     */
    private String examId, date, roomId, shiftId;
    private JSONArray studentList;
    private LinearLayout listLayout;

    /**
     * examLabel and roomLabel are used only for the header text; the ids and the date are what
     * reach the server.
     */
    public static Intent getIntent(Context context, String examId, String examLabel, String date,
                                   String roomId, String shiftId, String roomLabel) {
        Intent i = new Intent(context, MarkExamAttendanceStaffActivity.class);
        i.putExtra("examId", examId);
        i.putExtra("examLabel", examLabel);
        i.putExtra("date", date);
        i.putExtra("roomId", roomId);
        i.putExtra("shiftId", shiftId);
        i.putExtra("roomLabel", roomLabel);
        return i;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mark_exam_attendance_staff);
        showBackButton();
        Intent intent = getIntent();
        examId = intent.getStringExtra("examId");
        date = intent.getStringExtra("date");
        roomId = intent.getStringExtra("roomId");
        shiftId = intent.getStringExtra("shiftId");
        ((TextView) findViewById(R.id.markExamAttendance_details)).setText(intent.getStringExtra("examLabel") + "\n"
                + date + "\n" + intent.getStringExtra("roomLabel"));
        listLayout = findViewById(R.id.markExamAttendance_list);
        findViewById(R.id.markExamAttendance_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                markAttendance();
            }
        });
        // The fetch starts from onCreate, so each time the activity is created the list is loaded
        // again from the server.
        fetchStudentList();
    }

    /**
     * Builds a new list on each call, so markAttendance can append "data" without changing
     * anything used by the fetch.
     */
    private ArrayList<BasicNameValuePair> getExamPairs(String operationId) {
        ArrayList<BasicNameValuePair> pairs = new ArrayList<>();
        pairs.add(new BasicNameValuePair("moduleId", "attendanceModule"));
        pairs.add(new BasicNameValuePair("operationId", operationId));
        pairs.add(new BasicNameValuePair("examId", examId));
        pairs.add(new BasicNameValuePair("examDate", date));
        pairs.add(new BasicNameValuePair("roomId", roomId));
        pairs.add(new BasicNameValuePair("shiftId", shiftId));
        return pairs;
    }

    private void fetchStudentList() {
        new LSAsyncTask<>(this, new DoAsASyncTask<Object, Void, Object>() {
            @Override
            public Object doInBackground(Object[] params) {
                // A String reply is parsed here. On a parse error the result is null, which
                // onPostExecute ignores without a toast.
                Object obj = ServerConnection.connectToUrl(getExamPairs("FETCH_STUDENT_LIST_FOR_EXAM_ATTENDANCE"), LoginUtils.URL);
                if (obj instanceof String) {
                    try {
                        return new JSONObject(obj.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return null;
                    }
                }
                return obj;
            }

            @Override
            public void onPostExecute(Object obj) {
                // Results that are not a JSONObject, including null, are dropped without a
                // message, unlike the submit path.
                if (obj instanceof JSONObject) {
                    try {
                        JSONObject json = (JSONObject) obj;
                        if (json.getBoolean("errorFlag")) {
                            Toast.makeText(MarkExamAttendanceStaffActivity.this, json.getString("message"), Toast.LENGTH_SHORT).show();
                        } else {
                            // The objects in screenObj are edited in place later, so this array is
                            // exactly what submit sends.
                            studentList = json.getJSONArray("screenObj");
                            setStudentList();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onProgressUpdate(Void[] values) {
            }

            @Override
            public void onPreExecute() {
            }

            @Override
            public void onCancelled() {
            }

            @Override
            public void onCancelled(Object o) {
            }
        }).execute();
    }

    /**
     * One check box per student; ticked means "P", unticked "A". The status is written back into
     * the student's JSON object, which is what submit sends.
     */
    private void setStudentList() throws JSONException {
        // Clearing first keeps a second call from adding duplicate check boxes.
        listLayout.removeAllViews();
        for (int i = 0; i < studentList.length(); i++) {
            // Declared final so each box's listener writes to its own student's object.
            final JSONObject student = studentList.getJSONObject(i);
            CheckBox checkBox = new CheckBox(this);
            checkBox.setText(student.getString("stuNam") + " (" + student.getString("stuId") + ")");
            // Only the exact value "P" counts as present. A missing status, "A", or any other
            // value leaves the box unticked.
            checkBox.setChecked("P".equals(student.optString("status")));
            // The status is written before the listener is attached, because setChecked above
            // fires no listener yet. This way untouched students still send an explicit value; for
            // example, a status of "" becomes "A".
            student.put("status", checkBox.isChecked() ? "P" : "A");
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    try {
                        // put declares JSONException, so the catch is needed even though a String
                        // value is stored.
                        student.put("status", isChecked ? "P" : "A");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            listLayout.addView(checkBox);
        }
        // Submit is made visible only once a list has been drawn.
        findViewById(R.id.markExamAttendance_submit).setVisibility(View.VISIBLE);
    }

    private void markAttendance() {
        new LSAsyncTask<>(this, new DoAsASyncTask<Object, Void, Object>() {
            @Override
            public Object doInBackground(Object[] params) {
                ArrayList<BasicNameValuePair> pairs = getExamPairs("MARK_EXAM_ATTENDANCE");
                // The whole array is sent as JSON text: each student object as received, plus its
                // "P" or "A" status.
                pairs.add(new BasicNameValuePair("data", studentList.toString()));
                Object obj = ServerConnection.connectToUrl(pairs, LoginUtils.URL);
                if (obj instanceof String) {
                    try {
                        return new JSONObject(obj.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return null;
                    }
                }
                return obj;
            }

            @Override
            public void onPostExecute(Object obj) {
                if (obj instanceof JSONObject) {
                    try {
                        JSONObject json = (JSONObject) obj;
                        // When errorFlag is true, the long toast shows the message and the screen
                        // stays open with the ticks unchanged, so the user can submit again.
                        if (json.getBoolean("errorFlag")) {
                            Toast.makeText(MarkExamAttendanceStaffActivity.this, json.getString("message"), Toast.LENGTH_LONG).show();
                        } else {
                            // On success the activity closes only through the dialog's OK button.
                            new AlertDialog.Builder(MarkExamAttendanceStaffActivity.this)
                                    .setMessage(json.getString("message"))
                                    .setNeutralButton("OK", (dialog, id) -> finish())
                                    .create().show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Reached for a null result, from a reply that failed to parse, and for any
                    // result that is not a JSONObject.
                    Toast.makeText(MarkExamAttendanceStaffActivity.this, "Some error occurred!!", Toast.LENGTH_SHORT).show();
                }
            }

            // DoAsASyncTask requires these callbacks; none of them is used here.
            @Override
            public void onProgressUpdate(Void[] values) {
            }

            @Override
            public void onPreExecute() {
            }

            @Override
            public void onCancelled() {
            }

            @Override
            public void onCancelled(Object o) {
            }
        }).execute();
    }
}
