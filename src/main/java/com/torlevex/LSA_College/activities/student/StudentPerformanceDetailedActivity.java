/*
 * Shows the detailed result for one semester. It reads the "studentId" and "keyValue" extras,
 * titles the screen from the key and requests FETCH_DETAILED_RESULT in the background. Summary
 * rows (total, result, SGPA, grade, reappear) are revealed one by one, only for the keys present
 * in the response. The response's "subjectInfos" array then drives a RecyclerView of subject rows
 * through the inner adapter, which also receives the response's "headers". Tapping a row opens
 * StudentSubjectWiseResultActivity with that subject's JSON, the headers and both ids.
 */
package com.torlevex.LSA_College.activities.student;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torlevex.LSA_College.R;
import com.torlevex.LSA_College.server.staff.ServerMethods;
import com.torlevex.LSA_College.system.common.DoAsASyncTask;
import com.torlevex.LSA_College.system.common.LSAsyncTask;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StudentPerformanceDetailedActivity extends ActionBarBaseClass {

    /**
     * Each container is made visible only when its key is in the response. Nothing in this class
     * hides them again.
     */
    private LinearLayout containerTotal, containerResult, containerSGPA, containerGrade, containerReappear;
    private TextView examName, finalTotal, result, SGPA, grade, reappear;

    private RecyclerView recyclerView;

    /**
     * Latest detailed-result response, set only when the request returns a JSONObject.
     */
    private JSONObject jsonObject;
    private ResultRecyclerViewAdapter adapter;
    /**
     * stageId holds the "keyValue" extra, which is the semester key chosen on the previous screen.
     */
    private String studentId, stageId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showBackButton();

        setContentView(R.layout.activity_student_performance);

        containerTotal = (LinearLayout) findViewById(R.id.linearLayout_studentPerformance_containerTotal);
        containerResult = (LinearLayout) findViewById(R.id.linearLayout_studentPerformance_containerResult);
        containerSGPA = (LinearLayout) findViewById(R.id.linearLayout_studentPerformance_containerSGPA);
        containerGrade = (LinearLayout) findViewById(R.id.linearLayout_studentPerformance_containerGrade);
        containerReappear = (LinearLayout) findViewById(R.id.linearLayout_studentPerformance_containerReappear);

        examName = (TextView) findViewById(R.id.textView_studentPerformance_ExamName);
        finalTotal = (TextView) findViewById(R.id.textView_studentPerformance_FinalTotal);
        result = (TextView) findViewById(R.id.textView_studentPerformance_Result);
        SGPA = (TextView) findViewById(R.id.textView_studentPerformance_SGPA);
        grade = (TextView) findViewById(R.id.textView_studentPerformance_Grade);
        reappear = (TextView) findViewById(R.id.textView_studentPerformance_Reappear);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView_studentPerformance);

        studentId = getIntent().getStringExtra("studentId");
        stageId = getIntent().getStringExtra("keyValue");
        // The "keyValue" extra must be present, because split is called on it directly. A key of
        // "2:5" gives the title "Semester2".
        this.examName.setText("Semester" + stageId.split(":")[0]);

        // The adapter starts with an empty array so that getItemCount works before the response
        // arrives. swap later replaces it.
        adapter = new ResultRecyclerViewAdapter(new JSONArray());
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);

        getDetailedResult(stageId, studentId);
    }

    private void getDetailedResult(final String stageId, final String studentId) {
        new LSAsyncTask(this, new DoAsASyncTask() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public Object doInBackground(Object... params) {
                ArrayList<BasicNameValuePair>
                        postData = new ArrayList<>();
                postData.add(new BasicNameValuePair("moduleId", "studentPerformanceModule"));
                postData.add(new BasicNameValuePair("operationId", "FETCH_DETAILED_RESULT"));
                // stageId cannot be null here, because the title line would already have thrown.
                // When it is empty, both studentId and stageId are left out of the request.
                if (!"".equals(stageId)) {
                    postData.add(new BasicNameValuePair("studentId", studentId));
                    postData.add(new BasicNameValuePair("stageId", stageId));
                }


                return ServerMethods.connectToServerJSON(postData);
            }

            @Override
            public void onPostExecute(Object response) {
                try {
                    if (response instanceof JSONObject) {
                        jsonObject = (JSONObject) response;
                        // The total row needs both keys. getString turns numeric values into text,
                        // so 40 and 50 show as "40/50".
                        if (jsonObject.has("scoreObtained") && jsonObject.has("maxScore")) {
                            containerTotal.setVisibility(View.VISIBLE);
                            finalTotal.setText(jsonObject.getString("scoreObtained") + "/" + jsonObject.getString("maxScore"));
                        }
                        if (jsonObject.has("resultString")) {
                            containerResult.setVisibility(View.VISIBLE);
                            result.setText(jsonObject.getString("resultString"));
                            // Only a "FAIL" result, compared case-insensitively, turns red. Other
                            // values keep the layout's color.
                            if (jsonObject.getString("resultString").equalsIgnoreCase("FAIL")) {
                                result.setTextColor(getResources().getColor(R.color.red));
                            }
                        }
                        if (jsonObject.has("sgpa")) {
                            containerSGPA.setVisibility(View.VISIBLE);
                            SGPA.setText(jsonObject.getString("sgpa"));
                        }
                        if (jsonObject.has("strGrade")) {
                            containerGrade.setVisibility(View.VISIBLE);
                            grade.setText(jsonObject.getString("strGrade"));
                        }
                        if (jsonObject.has("reappearSubjectCode")) {
                            containerReappear.setVisibility(View.VISIBLE);
                            reappear.setText(jsonObject.getString("reappearSubjectCode"));
                        }

                        // Both "subjectInfos" and "headers" are required. If either is missing, a
                        // JSONException skips the list update, but the summary rows already set
                        // stay visible.
                        JSONArray array = jsonObject.getJSONArray("subjectInfos");
                        // Headers are assigned before swap, because the row click handlers read
                        // adapter.headers and rows only exist after swap.
                        adapter.headers = jsonObject.getJSONArray("headers");
                        adapter.swap(array);
                    }
                    else if(response instanceof String){
                        // Any String response, such as a server message, is shown as-is in a
                        // toast.
                        Toast.makeText(StudentPerformanceDetailedActivity.this, response.toString(), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onProgressUpdate(Object... values) {
            }

            @Override
            public void onCancelled() {

            }

            @Override
            public void onCancelled(Object result) {

            }
        }).execute();
    }


    /**
     * Binds one row per subject object. headers is shared by all rows and is only passed on to the
     * next screen.
     */
    private class ResultRecyclerViewAdapter extends RecyclerView.Adapter<ResultRecyclerViewAdapter.ViewHolder> {
        JSONArray subjectsArray, headers;

        public ResultRecyclerViewAdapter(JSONArray subjectsArray) {
            this.subjectsArray = subjectsArray;
        }

        /**
         * Replaces the whole array and redraws every row. No item-level changes are computed.
         */
        public void swap(JSONArray array) {
            subjectsArray = array;
            notifyDataSetChanged();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = getLayoutInflater().inflate(R.layout.tile_student_performance, parent, false);
            ViewHolder viewHolder = new ViewHolder(v);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            try {
                // Each subject object needs an "infos" array and a "subjectName". A missing key
                // throws here, and the row keeps whatever its recycled views showed before.
                final JSONObject jsonObject = subjectsArray.getJSONObject(position);

                JSONArray infos = jsonObject.getJSONArray("infos");
                String result = "";
                if (infos.length() > 0) {
                    // Only the last entry in infos supplies the marks. If its marks are
                    // {scoreObtained: 40, maxScore: 50}, the row shows "40/50". An empty infos
                    // array leaves the marks blank.
                    JSONObject marks = infos.getJSONObject(infos.length() - 1).getJSONObject("marks");
                    result = marks.getString("scoreObtained") + "/" + marks.getString("maxScore");
                }
                holder.subjectName.setText(jsonObject.getString("subjectName"));
                holder.marks.setText(result);
                // The listener captures this position's subject object. Rebinding a recycled
                // holder replaces the listener, so a tap always uses the currently bound subject.
                holder.layout.setOnClickListener(v -> {
                    Intent intent = new Intent(getApplicationContext(), StudentSubjectWiseResultActivity.class);
                    intent.putExtra("data", jsonObject.toString());
                    intent.putExtra("headers",headers.toString());
                    intent.putExtra("studentId",studentId);
                    intent.putExtra("stageId",stageId);
                    // Only the subjectName and subjId lookups are guarded here. A missing "subjId"
                    // still starts the activity, just without the subjectId extra.
                    try {
                        intent.putExtra("subjectName",jsonObject.getString("subjectName"));
                        intent.putExtra("subjectId",jsonObject.getString("subjId"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    startActivity(intent);
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return subjectsArray.length();
        }


        /**
         * Holds the subject and marks text views and the clickable row layout from
         * tile_student_performance.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            TextView subjectName, marks;
            LinearLayout layout;

            public ViewHolder(View itemView) {
                super(itemView);
                subjectName = (TextView) itemView.findViewById(R.id.textView_tileStudentPerformance_Subject);
                marks = (TextView) itemView.findViewById(R.id.textView_tileStudentPerformance_Marks);

                layout = (LinearLayout) itemView.findViewById(R.id.linearLayout_tileStudentPerformance);
            }

        }
    }

}
