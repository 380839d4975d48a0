/*
 * Shows a student's final result summary and one tile per semester. It also offers exam-based
 * admit card downloads and seating plans. On creation it starts two independent background
 * requests, a final result and a semester aggregate, using the studentId field, and fills the
 * layout from whichever returns. Tapping a semester tile opens StudentPerformanceDetailedActivity
 * with that semester's key and JSON. The admit card and seating actions share one exam-list
 * request and branch on an action code. Pressing back returns to StudentHomePageActivityNew and
 * finishes this screen.
 */
package com.torlevex.LSA_College.activities.student;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torlevex.LSA_College.R;
import com.torlevex.LSA_College.server.staff.ServerMethods;
import com.torlevex.LSA_College.services.DownloadService;
import com.torlevex.LSA_College.system.common.DoAsASyncTask;
import com.torlevex.LSA_College.system.common.LSAsyncTask;
import com.torlevex.LSA_College.system.common.LoginUtils;
import com.torlevex.LSA_College.util.common.MobileUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The studentName and studentId fields used here are not declared in this class, so they come from
 * ActionBarBaseClass.
 */
public class StudentPerformanceActivity extends ActionBarBaseClass {
    LinearLayout semesterLayout,currentStudentPerformanceLayout;
    TextView Loading;
    TextView status,marksObtained,totalMarks;
    ImageView imageViewLine;
    TextView
            tv_downloadAdmitCard,
            tv_marks,
            tv_semesterResults,
            tv_status,
            tv_marksObtained,
            tv_totalMarks;

    /**
     * Action codes passed to showExamList. The code compares only against ACTION_SITTING_PLAN, so
     * any other value, including this one, leads to the admit card download.
     */
    private static final int ACTION_ADMIT_CARD = 1;
    private static final int ACTION_SITTING_PLAN = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.student_performance_screen);
        semesterLayout = findViewById(R.id.subjectWiseResultLayout);
        TextView tv_studentName = findViewById(R.id.tv_studentName);
        currentStudentPerformanceLayout=findViewById(R.id.currentperformanceSummaryLayout);
        status=findViewById(R.id.status);
        tv_status=findViewById(R.id.tv_status);
        tv_marksObtained=findViewById(R.id.tv_marksObtained);
        tv_totalMarks=findViewById(R.id.tv_totalMarks);
        marksObtained=findViewById(R.id.marksObtained);
        totalMarks=findViewById(R.id.totalMarks);
        Loading=findViewById(R.id.Loading);
        tv_downloadAdmitCard=findViewById(R.id.downloadAdmitCard);
        tv_semesterResults=findViewById(R.id.textView_semesterResults);
        imageViewLine=findViewById(R.id.imageView_line2);
        // A false ADMIT_CARD permission hides the admit card button. That view is looked up again
        // by id rather than through tv_downloadAdmitCard.
        if(!MobileUtils.getJSONBoolean(LoginUtils.modulePermissions,"ADMIT_CARD")){
            findViewById(R.id.downloadAdmitCard).setVisibility(View.GONE);
        }
        tv_marks=findViewById(R.id.textView_studentPerformance_testMarks);
        // When the VIEW_MARKS key is absent, the test-marks link stays visible. Only an explicit
        // false value hides it.
        if(LoginUtils.modulePermissions.has("VIEW_MARKS")){
            if(!MobileUtils.getJSONBoolean(LoginUtils.modulePermissions,"VIEW_MARKS"))
                tv_marks.setVisibility(View.GONE);
            else
                tv_marks.setVisibility(View.VISIBLE);
        }
        else
            tv_marks.setVisibility(View.VISIBLE);
        tv_studentName.setText(studentName);
        // Both requests start together and may finish in either order. Each one hides the
        // Loading view.
        fetchFinalResult(studentId);
        fetchStudentSemesterWisePerformanceData(studentId);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // CLEAR_TOP with NEW_TASK brings an existing home activity to the front and drops the
        // screens above it. finish() then removes this screen in case it is still in the stack.
        Intent intent = new Intent(StudentPerformanceActivity.this, StudentHomePageActivityNew.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * Each map is expected to hold one semester key, such as "2:5", mapped to a JSONObject. That
     * object holds the same key mapped to an array, and the array's first element carries "Score
     * Obtained" and "Max Score". Only the map's first key is read. Each call inflates one tile and
     * appends it to semesterLayout, so the tiles follow list order.
     */
    private void setSemesterList(HashMap map) {
        tv_semesterResults.setVisibility(View.VISIBLE);
        imageViewLine.setVisibility(View.VISIBLE);
        final String keyValue = map.keySet().toArray()[0].toString();
        LayoutInflater inflater = getLayoutInflater();
        RelativeLayout relativeLayout = (RelativeLayout) inflater.inflate(R.layout.student_subject_tile, null);
        TextView subjectName = (TextView) relativeLayout.findViewById(R.id.tv_subjectName);
        TextView percentage = (TextView) relativeLayout.findViewById(R.id.tv_percentage);
        final JSONObject object = (JSONObject) map.get(keyValue);
        // Score stays null if the JSON lookup fails. The tile is still added, but tapping it only
        // shows the "No details to show" toast.
        String score=null;
        try {
            JSONArray array = (JSONArray) object.get(keyValue);
            final JSONObject object2 = (JSONObject) array.get(0);
            StringBuilder stringBuilder = new StringBuilder();
            percentage.setText(stringBuilder.append(object2.getString("Score Obtained")).append("/").append(object2.getString("Max Score")));
            score=(String)object2.get("Score Obtained");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only the text before the first colon is kept, with no space added: key "2:5" gives
        // "Semester2".
        subjectName.setText("Semester"+keyValue.split(":")[0]);
        final String scoreValue=score;
        relativeLayout.setOnClickListener(v -> {
            // Only the exact strings "0" and "0.0" count as a zero score. Any other non-null score
            // opens the detailed screen.
            if(scoreValue!=null&&!scoreValue.equals("0")&&!scoreValue.equals("0.0")) {
                Intent intent = new Intent(getApplicationContext(), StudentPerformanceDetailedActivity.class);
                intent.putExtra("keyValue", keyValue);
                intent.putExtra("studentId", studentId);
                // The detailed screen reads the "keyValue" and "studentId" extras. keyValue
                // becomes its stageId.
                intent.putExtra("jsonObject", object.toString());
                startActivity(intent);
            }
            else{
                Toast.makeText(getApplicationContext(),"No details to show",Toast.LENGTH_SHORT).show();
            }
        });
        semesterLayout.addView(relativeLayout);
    }

    private void setStudentCurrentPerformance(JSONObject data){
        tv_status.setText("Status");
        tv_marksObtained.setText("Score Obtained");
        tv_totalMarks.setText("Max Score");
        currentStudentPerformanceLayout.setVisibility(View.VISIBLE);
        findViewById(R.id.tv).setVisibility(View.VISIBLE);
        findViewById(R.id.imageView1).setVisibility(View.VISIBLE);

        try {
            // get() returns the raw JSON value, so only the string "false" shows PASS. Any other
            // value, including a JSON boolean false, shows FAIL. A missing key throws and leaves
            // the status text unset, although the labels and the layout are already shown.
            if(data.get("Status").equals("false"))
                status.setText("PASS");
            else
                status.setText("FAIL");
            // Concatenating with "" turns a numeric or string JSON value into text.
            marksObtained.setText("" + data.get("Score Obtained"));
            totalMarks.setText("" + data.get("Max Score"));
        } catch (JSONException e){
            e.printStackTrace();
        }
    }

    private void fetchStudentSemesterWisePerformanceData(final String studentId){
        new LSAsyncTask(this, new DoAsASyncTask(){
            @Override
            public void onPreExecute() {

            }

            @Override
            public Object doInBackground(Object... params) {
                ArrayList<BasicNameValuePair> postData = new ArrayList<>();
                postData.add(new BasicNameValuePair("moduleId", "studentPerformanceModule"));
                postData.add(new BasicNameValuePair("operationId", "FETCH_AGGREGATE_RESULTS"));
                postData.add(new BasicNameValuePair("studentId",studentId));
                return ServerMethods.fetchStudentSemesterWisePerformanceData(postData);
            }

            @Override
            public void onPostExecute(Object result) {
                // Loading is hidden even when this response arrives before the final-result one.
                Loading.setVisibility(View.GONE);
                // An ArrayList result draws the tiles. An empty list draws nothing and shows no
                // "no data" view. Any other result type, such as an error string, shows
                // no_Data_Found.
                if(result instanceof ArrayList){
                    ArrayList semesterList=(ArrayList)result;
                    if(semesterList.size()>0){
                        for(Object map:semesterList){
                            setSemesterList((HashMap)map);
                        }
                        // After all tiles are added, the imageView inside the last tile is made
                        // INVISIBLE. Its space is kept but it is not drawn.
                        semesterLayout.getChildAt(semesterLayout.getChildCount() - 1).findViewById(R.id.imageView).setVisibility(View.INVISIBLE);
                    }
                }
                else{
                    findViewById(R.id.no_Data_Found).setVisibility(View.VISIBLE);
                }
            }


            @Override
            public void onCancelled() {

            }

            @Override
            public void onProgressUpdate(Object... params) {

            }

            @Override
            public void onCancelled(Object result) {

            }
        }).execute();
    }

    private void fetchFinalResult(final String studentId){
        new LSAsyncTask(this, new DoAsASyncTask(){
            @Override
            public void onPreExecute() {

            }

            @Override
            public Object doInBackground(Object... params) {
                ArrayList<BasicNameValuePair> postData = new ArrayList<>();
                postData.add(new BasicNameValuePair("moduleId", "studentPerformanceModule"));
                postData.add(new BasicNameValuePair("operationId", "FETCH_FINAL_RESULTS"));
                postData.add(new BasicNameValuePair("studentId",studentId));
                return ServerMethods.fetchFinalResult(postData);
            }

            @Override
            public void onPostExecute(Object result) {
                // A JSONObject fills the summary. Only the exact string "No Data Found For
                // Student" triggers the toast and the move to SubjectWiseTestActivity. Any other
                // result leaves the summary hidden.
                if (result instanceof JSONObject) {
                    setStudentCurrentPerformance((JSONObject) result);
                }
                else if((result instanceof String)&&result.equals("No Data Found For Student")) {
                    Toast.makeText(StudentPerformanceActivity.this, "Result Not Generated", Toast.LENGTH_SHORT).show();
                    Intent k = new Intent(StudentPerformanceActivity.this, SubjectWiseTestActivity.class);
                    // This activity is not finished, so back returns here from the subject-wise
                    // test screen.
                    startActivity(k);
                }
                // Runs after every final-result response and hides Loading.
                Loading.setVisibility(View.GONE);

            }


            @Override
            public void onCancelled() {

            }

            @Override
            public void onProgressUpdate(Object... params) {

            }

            @Override
            public void onCancelled(Object result) {

            }
        }).execute();
    }

    public void downloadAdmitCard(View view) {
        showExamList(view, ACTION_ADMIT_CARD);
    }

    /**
     * Fetches the exam list and acts on it. With one exam, it goes straight to the download or the
     * seating plan. With several exams, it shows a chooser with the list. A String result is
     * ignored silently.
     */
    private void showExamList(View view, int action) {
        new LSAsyncTask(this, new DoAsASyncTask() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public Object doInBackground(Object... params) {
                ArrayList<BasicNameValuePair> postData;
                postData = new ArrayList<>();
                postData.add(new BasicNameValuePair("moduleId", "studentPerformanceModule"));
                postData.add(new BasicNameValuePair("operationId", "FETCH_EXAM_LIST_STU"));
                // The request carries only the module and operation ids, with no student id.
                return ServerMethods.connectToServerJSONtoArrayList(postData);
            }

            @Override
            public void onPostExecute(Object result) {
                if (result instanceof String) {
                } else {
                    // Each item must have a "label" and a "value" whose text is an integer, for
                    // example "12" becomes 12. labels and values are filled in step, so a dialog
                    // index points to the same exam in both.
                    ArrayList<HashMap<String, Object>> items = (ArrayList<HashMap<String, Object>>) result;
                    ArrayList<Object> labels = new ArrayList<>();
                    ArrayList<Integer> values = new ArrayList<>();
                    for (int i = 0; i < items.size(); i++) {
                        labels.add(items.get(i).get("label"));
                        values.add(Integer.parseInt(items.get(i).get("value").toString()));
                    }

                    // With two or more exams, the chooser lists the labels through the
                    // staff_suggestion row layout. The tapped position "which" picks the exam id
                    // from values.
                    if (items.size() > 1) {
                        ArrayAdapter<Object> adapter = new ArrayAdapter<Object>(StudentPerformanceActivity.this, R.layout.staff_suggestion, labels);
                        final AlertDialog.Builder builder=new AlertDialog.Builder(StudentPerformanceActivity.this)
                                .setTitle("Select Exam")
                                .setAdapter(adapter, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (action == ACTION_SITTING_PLAN) {
                                            Intent intent = new Intent(StudentPerformanceActivity.this, SeatingPlan.class);
                                            // SeatingPlan receives the exam id as a String extra
                                            // named "semester", for example 7 becomes "7".
                                            intent.putExtra("semester", values.get(which) + "");
                                            startActivity(intent);
                                            dialog.dismiss();
                                        } else
                                            downloadHallTicket(values.get(which));
                                    }
                                });

                        builder.create().show();
                    } else if(values.size()!=0) {
                        if (action == ACTION_SITTING_PLAN) {
                            Intent intent = new Intent(StudentPerformanceActivity.this, SeatingPlan.class);
                            intent.putExtra("semester", values.get(0) + "");
                            startActivity(intent);
                        } else
                            downloadHallTicket(values.get(0));
                    }
                    else{
                        Toast.makeText(StudentPerformanceActivity.this,"Admit Card Not Available",Toast.LENGTH_SHORT).show();
                    }
                }
            }
            @Override
            public void onCancelled() {

            }

            @Override
            public void onProgressUpdate(Object... params) {

            }

            @Override
            public void onCancelled(Object result) {
            }
        }).execute();
    }

    private void downloadHallTicket(Integer examsSno) {
        // Query parameters are appended straight onto LoginUtils.URL. Exam 7 gives
        // "...moduleId=studentPerformanceModule&operationId=GET_HALL_TICKET&examId=7". The file
        // name, such as "AdmitCard_7-<first user id>.pdf", differs for each exam and user.
        String extra = "&examId=" + examsSno;
        DownloadService.openOrDownloadAsRequired(this,
                LoginUtils.URL +
                        "moduleId=" + "studentPerformanceModule" +
                        "&operationId=" + "GET_HALL_TICKET" +
                        extra,
                "AdmitCard_" + examsSno + "-" + LoginUtils.getCurrentUserId(this)[0] + ".pdf");
    }

    /**
     * Opens the subject-wise test marks screen. This method does not check the VIEW_MARKS
     * permission; the permission only controls whether the link is visible.
     */
    public void viewTestMarks(View v) {
        Intent intent = new Intent(StudentPerformanceActivity.this, SubjectWiseTestActivity.class);
        startActivity(intent);
    }

    public void seating(View view) {
        showExamList(view, ACTION_SITTING_PLAN);
    }
}
