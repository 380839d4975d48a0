/*
 * Shows one student's results: an overall summary and one tile per semester. onCreate hides the
 * seating plan, admit card and test marks views, fills in the name from the intent and starts
 * FETCH_FINAL_RESULTS for the studentId extra. When that finishes, whatever its result,
 * FETCH_AGGREGATE_RESULTS is started, so the two requests run one after the other and any summary
 * is filled before the tiles arrive. Each element of the aggregate array becomes a semester tile
 * showing a percentage. A tap on a tile opens StudentSemesterWiseResultActivity with that
 * semester's JSON.
 */
package com.torlevex.LSA_College.activities.staff;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torlevex.LSA_College.R;
import com.torlevex.LSA_College.server.staff.ServerMethods;
import com.torlevex.LSA_College.system.common.DoAsASyncTask;
import com.torlevex.LSA_College.system.common.LSAsyncTask;

import java.util.ArrayList;
import java.util.Iterator;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StudentPerformanceActivity extends LSAStaffActionBarBaseClass {
    /**
     * Container that the semester tiles are appended to.
     */
    private LinearLayout semesterLayout;
    private TextView marksObtained,totalMarks;
    private TextView tv_status, tv_marksObtained, tv_totalMarks, status;
    private LinearLayout currentStudentPerformanceLayout;
    /**
     * Set in onCreate and captured by each tile's click handler and by the aggregate request.
     */
    private String studentId;
    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.student_performance_screen);
        findViewById(R.id.seatingPlan).setVisibility(View.GONE);
        findViewById(R.id.downloadAdmitCard).setVisibility(View.GONE);
        findViewById(R.id.textView_studentPerformance_testMarks).setVisibility(View.GONE);
        semesterLayout = (LinearLayout)findViewById(R.id.subjectWiseResultLayout);
        TextView studentName = (TextView)findViewById(R.id.tv_studentName);
        currentStudentPerformanceLayout = (LinearLayout)findViewById(R.id.currentperformanceSummaryLayout);
        status = (TextView)findViewById(R.id.status);
        tv_status = (TextView)findViewById(R.id.tv_status);
        tv_marksObtained = (TextView)findViewById(R.id.tv_marksObtained);
        tv_totalMarks = (TextView)findViewById(R.id.tv_totalMarks);
        marksObtained = (TextView)findViewById(R.id.marksObtained);
        totalMarks = (TextView)findViewById(R.id.totalMarks);
        Intent ii = getIntent() ;
        String name = ii.getStringExtra("studentName");
        studentId = ii.getStringExtra("studentId");
        studentName.setText(name);
       fetchFinalResult(studentId);

    }
    /**
     * Only the last key from the iterator is kept, so an object with several keys yields one tile,
     * for its last key.
     */
    private void setSemesterList (JSONObject studentResultData){
        Iterator keys = studentResultData.keys();
        String keyValue = null;

        while( keys.hasNext() ) {
            // json key will be different
            keyValue = String.valueOf( keys.next() );
        }
        currentStudentPerformanceLayout.setVisibility( View.VISIBLE);
        findViewById(R.id.tv).setVisibility(View.VISIBLE);
        findViewById(R.id.imageView1).setVisibility(View.VISIBLE);
        final RelativeLayout rl = (RelativeLayout)getLayoutInflater().inflate(R.layout.student_subject_tile,null);
        final TextView tv_subjectName = (TextView)rl.findViewById(R.id.tv_subjectName);
        final TextView tv_percentage = (TextView)rl.findViewById(R.id.tv_percentage);
        // The semester label is the text before the first colon of the key; key "3:Odd" gives
        // "Semester 3", and no key gives "Semester ".
        String semester = keyValue !=null? keyValue.split(":")[0]:"";
        final String finalKey = keyValue;
        String percentage = null;
        JSONObject subjectMarksListData = null;

        try {
            // The value under the key is an object that holds, under the same key, an array; its
            // first element carries Score Obtained and Max Score.
            subjectMarksListData = (JSONObject) studentResultData.get(keyValue);
            JSONArray subjectMarksListDataArray1 = (JSONArray) subjectMarksListData.get(keyValue);
            JSONObject subjectMarksListDataObject1 = (JSONObject) subjectMarksListDataArray1.get(0);
            String marks = String.valueOf(subjectMarksListDataObject1.get("Score Obtained"));
            String total = String.valueOf(subjectMarksListDataObject1.get("Max Score"));
            // The percentage is marks divided by total, times 100, as a double string. For 45 of
            // 60 it is "75.0" and is shown whole. For 2 of 3 it is "66.66666666666667", longer
            // than five characters, so only its first four are shown: "66.6%". A string of exactly
            // five characters, such as "100.0", is shown whole.
            percentage = String.valueOf(((Double.parseDouble(marks) / Double.parseDouble(total))) * 100);
            if(percentage.length()>5){
            tv_percentage.setText(percentage.substring(0,4)+"%");}
            else{
            tv_percentage.setText(percentage+"%");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Final copies let the click handler read the key and the object; the object is null if
        // the first lookup failed.
        final JSONObject finalSemesterSubjectListDataObject = subjectMarksListData;
        tv_subjectName.setText("Semester "+semester);

        rl.setOnClickListener( new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(), StudentSemesterWiseResultActivity.class);
                i.putExtra("keyValue", finalKey);
                i.putExtra("studentId", studentId);
                i.putExtra("jsonObject", finalSemesterSubjectListDataObject.toString());
                startActivity(i);
                }
            });
        semesterLayout.addView( rl );
    }
    /**
     * Sets the column labels first, then the values.
     */
    private void setStudentCurrentPerformance(JSONObject studentCurrentPerformanceData) {
        tv_status.setText("Status");
        tv_marksObtained.setText("Score Obtained");
        tv_totalMarks.setText("Max Score");

        try {
            // Compares the value with the string "false": only that string shows PASS, and any
            // other value shows FAIL.
            if(studentCurrentPerformanceData.get("Status").equals("false"))
            status.setText("PASS");
            else
                status.setText("FAIL");
            // Prefixing "" turns any JSON value, such as a number, into its text.
            marksObtained.setText(""+studentCurrentPerformanceData.get("Score Obtained"));
            totalMarks.setText(""+studentCurrentPerformanceData.get("Max Score"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void fetchStudentSemesterWisePerformanceData(final String studentId){
        new LSAsyncTask(this, new DoAsASyncTask(){
            @Override
            public Object doInBackground( Object... objects ) {
                final ArrayList<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("moduleId","studentPerformanceModule"));
                nameValuePairs.add(new BasicNameValuePair("operationId","FETCH_AGGREGATE_RESULTS"));
                nameValuePairs.add(new BasicNameValuePair("studentId",studentId));
                return ServerMethods.connectToServerScreen(nameValuePairs);
            }
            @Override
            public void onPreExecute(){}
            @Override
            public void onProgressUpdate( Object[] values ) {}
            @Override
            public void onCancelled() {}

            @Override
            public void onCancelled( Object o ) {}

            @Override
            public void onPostExecute( Object result ) {
                // Any non-String result is cast to JSONArray; a String result shows the no-data
                // view.
                if(!(result instanceof String)){
                    JSONArray jsonData = (JSONArray)result;
                    // An empty array adds no tiles and shows nothing else.
                    if(jsonData.length() >0){
                        for(int j=0;j<jsonData.length();j++){

                            JSONObject studentResultData;
                            // A failing element is logged and skipped, and the loop carries on
                            // with the rest.
                            try {
                                studentResultData = (JSONObject)jsonData.get(j);
                                setSemesterList(studentResultData);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } else {
                    findViewById(R.id.no_Data_Found).setVisibility(View.VISIBLE);
                }
                }
        }).execute();
    }


    private void fetchFinalResult(final String studentId){

        new LSAsyncTask(this, new DoAsASyncTask(){
            @Override
            public Object doInBackground( Object... objects ) {
                final ArrayList<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("moduleId","studentPerformanceModule"));
                nameValuePairs.add(new BasicNameValuePair("operationId","FETCH_FINAL_RESULTS"));
                nameValuePairs.add(new BasicNameValuePair("studentId",studentId));
                return ServerMethods.connectToServerJSON(nameValuePairs);
                }

            @Override
            public void onPreExecute(){}
            @Override
            public void onProgressUpdate( Object[] values ) {}
            @Override
            public void onCancelled() {}
            @Override
            public void onCancelled( Object o ) {}
            @Override
            public void onPostExecute( Object result ) {
                // A result that is not a JSONObject leaves the summary labels and values
                // unchanged.
                if((result instanceof JSONObject)){
                    JSONObject studentCurrentPerformanceData=(JSONObject) result;
                    setStudentCurrentPerformance(studentCurrentPerformanceData);

                }
                // Started here, after the final result has been handled, so the semester tiles
                // always follow the summary request.
                fetchStudentSemesterWisePerformanceData( studentId );

            }
        }).execute();

    }

}
