/*
 * Lists a student's internal test scores as tiles, one for each subject entry inside each test of
 * the reply. onCreate chooses the request inputs from the intent. A flag of "1" uses the student
 * id held in ActionBarBaseClass with an empty stage id, while no flag takes the stage, the student
 * and the subject name from extras. getInternalTestMarks sends the request in the background and,
 * on a JSON object reply, walks it test by test, building each tile with showTestWisePerformance
 * and appending it to the content list. A reply that is not a JSON object shows the no-details
 * message instead.
 */
package com.torlevex.LSA_College.activities.student;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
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

public class StudentSubjectWiseResultActivity extends ActionBarBaseClass {
    SubjectWiseTestActivity.TestDetailsAdapter adapter;
    JSONArray array = new JSONArray();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.subject_wise_internal_performance);

        LinearLayout performanceList = (LinearLayout) findViewById(R.id.content_lay);
        LinearLayout testResultList = (LinearLayout) findViewById(R.id.semesterAggregateResult);
        TextView tv_subName = (TextView) findViewById(R.id.tv_subjectName);
        Intent intent = getIntent();
        // Any non-null flag other than "1" matches neither branch, so no request is sent and the
        // screen shows no tiles.
        String studentId, flag = intent.getStringExtra("flag");
        String stageId;
        if (flag != null) {
            if (flag.equals("1")) {
                studentId = ActionBarBaseClass.studentId;
                // An empty stage id makes doInBackground leave out the student, stage and subject
                // parameters, so this request carries only the module and operation ids.
                stageId = "";
                String subjectId = intent.getStringExtra("subId");
                getInternalTestMarks(stageId, subjectId, studentId, performanceList);
            }
        } else {
            stageId = intent.getStringExtra("stageId");
            studentId = intent.getStringExtra("studentId");
            String subjectName = intent.getStringExtra("subjectName");
            String subjectId = intent.getStringExtra("subjectId");

            tv_subName.setText(subjectName);
            getInternalTestMarks(stageId, studentId, subjectName, performanceList);
        }

    }

    private void getInternalTestMarks(String stageId, String studentId, String subjName, LinearLayout testResultList) {
        LSAsyncTask lsAsyncTask = new LSAsyncTask(this, new DoAsASyncTask() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public Object doInBackground(Object... params) {
                ArrayList<BasicNameValuePair> basicNameValuePairArrayList = new ArrayList<BasicNameValuePair>();
                basicNameValuePairArrayList.add(new BasicNameValuePair("moduleId", "studentPerformanceModule"));
                basicNameValuePairArrayList.add(new BasicNameValuePair("operationId", "FETCH_STAGE_WISE_RESULTS"));
                // The comparison is against "" using equals, so a null stageId counts as present
                // and all three parameters are still sent.
                if (!"".equals(stageId)) {
                    basicNameValuePairArrayList.add(new BasicNameValuePair("studentId", studentId));
                    basicNameValuePairArrayList.add(new BasicNameValuePair("stageId", stageId));
                    basicNameValuePairArrayList.add(new BasicNameValuePair("subjName", subjName));
                }

                Object jsonObject = ServerMethods.connectToServerJSON(basicNameValuePairArrayList);
                return jsonObject;
            }

            @Override
            public void onProgressUpdate(Object... values) {
            }

            @Override
            public void onCancelled() {
            }

            @Override
            public void onPostExecute(Object jsonObject) {
                JSONObject j;
                try {
                    // The reply is expected to be an object keyed by test name. Each value is an
                    // array of objects keyed by subject name, and each of those is an array whose
                    // first element holds the scores. For example, {"Test 1":[{"Maths":[{"Score
                    // Obtained":18,"Max Score":25}]}]} gives one tile titled "Maths" that shows
                    // "18/25".
                    if (jsonObject instanceof JSONObject) {
                        j = (JSONObject) jsonObject;
                        Iterator iterator = j.keys();
                        // The divider is shown for any object reply, even one that produces no
                        // tiles.
                        findViewById(R.id.divider_line).setVisibility(View.VISIBLE);
                        while (iterator.hasNext()) {
                            String testname = String.valueOf(iterator.next());
                            JSONArray testRecord = ((JSONArray) j.get(testname));
                            for (int i = 0; i < testRecord.length(); i++) {
                                JSONObject subjectNameRecord = (JSONObject) testRecord.get(i);
                                Iterator iterator1 = subjectNameRecord.keys();
                                while (iterator1.hasNext()) {
                                    RelativeLayout performanceTile;
                                    String subName = String.valueOf(iterator1.next());
                                    JSONArray array1 = (JSONArray) subjectNameRecord.get(subName);
                                    // Only element 0 of each subject's array is shown, and the
                                    // tile title is the subject key rather than the test name.
                                    performanceTile = showTestWisePerformance((JSONObject) array1.get(0), subName);
                                    testResultList.addView(performanceTile);
                                }
                            }
                        }
                        // Hides the divider icon on the last tile so no separator follows the
                        // final row. An empty object leaves no child here, so nothing is hidden.
                        if (testResultList.getChildCount() > 0) {
                            View item = testResultList.getChildAt(testResultList.getChildCount() - 1);
                            item.findViewById(R.id.imageView).setVisibility(View.INVISIBLE);
                        }
                    } else {
                        findViewById(R.id.No_Details).setVisibility(View.VISIBLE);
                    }

                } catch (JSONException e) {
                    // A JSONException stops the walk, and any tiles already added stay in the
                    // list.
                    e.printStackTrace();
                }


            }

            @Override
            public void onCancelled(Object o) {
            }
        });
        lsAsyncTask.execute();
    }
    /**
     * Inflates one tile and sets its title and its "obtained/max" score. The checks compare the
     * raw values with the strings "NaN" and "null", so only string values can match them, and
     * numeric values always pass. When either check matches, the title, score and divider icon are
     * hidden, which leaves an empty tile in the list. A missing key throws JSONException, which is
     * caught here, and the tile comes back with only its title set.
     */
    private RelativeLayout showTestWisePerformance(JSONObject jsonObject,String testName) {
        RelativeLayout performanceTile = (RelativeLayout) getLayoutInflater().inflate(R.layout.student_subject_tile, null);
        TextView subjectName = (TextView) performanceTile.findViewById(R.id.tv_subjectName);
        subjectName.setText(testName);
        try {
            if(!jsonObject.get("Score Obtained").equals("NaN") && !jsonObject.get("Max Score").equals("null"))
                ((TextView) performanceTile.findViewById(R.id.tv_percentage)).setText(jsonObject.get("Score Obtained")+"/"+jsonObject.get("Max Score"));
            else {
                ((TextView) performanceTile.findViewById(R.id.tv_subjectName)).setVisibility(View.GONE);
                ((TextView) performanceTile.findViewById(R.id.tv_percentage)).setVisibility(View.GONE);
                ((ImageView) performanceTile.findViewById(R.id.imageView)).setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return performanceTile;
    }
}
