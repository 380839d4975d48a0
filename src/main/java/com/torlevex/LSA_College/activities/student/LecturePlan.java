/*
 * Fetches the lecture plan for the subject code passed as the subId extra and lists one row per
 * topic. The background step sends the module and operation names with that code. onPostExecute
 * expects a HashMap whose topicInfos entry holds a JSON array of topics, each with a topic object,
 * a teacher object and a subtopic list. Each topic is flattened into a map of chptrNm, tpcNm,
 * date, teacher and periodNo for LecturePlanAdapter. Any other kind of reply shows the nothing
 * view instead.
 */
package com.torlevex.LSA_College.activities.student;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.torlevex.LSA_College.R;
import com.torlevex.LSA_College.adapter.student.LecturePlanAdapter;
import com.torlevex.LSA_College.server.student.ServerMethods;
import com.torlevex.LSA_College.system.common.DoAsASyncTask;
import com.torlevex.LSA_College.system.common.JSonHelper;
import com.torlevex.LSA_College.system.common.LSAsyncTask;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class LecturePlan extends ActionBarBaseClass {

    /**
     * The subject code from the launching intent, read in onCreate before the request is built in
     * the background step.
     */
    String code;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.student_lecture_plan);
        code = getIntent().getStringExtra("subId");
        getLetureplan();
    }

    private void getLetureplan() {
        new LSAsyncTask<>(this, new DoAsASyncTask() {
            @Override
            public Object doInBackground(Object... objects) {
                ArrayList<BasicNameValuePair> basicNameValuePairs = new ArrayList<BasicNameValuePair>();
                basicNameValuePairs.add(new BasicNameValuePair("moduleId", "studentTimeTableModule"));
                basicNameValuePairs.add(new BasicNameValuePair("operationId", "VIEW_LECTURE_PLAN"));
                basicNameValuePairs.add(new BasicNameValuePair("subCode", code));
                return ServerMethods.fetch_lecture_plan(basicNameValuePairs);
            }

            @Override
            public void onProgressUpdate(Object... objects) {

            }

            @Override
            public void onCancelled() {

            }

            @Override
            public void onCancelled(Object o) {

            }

            @Override
            public void onPreExecute() {

            }

            @Override
            public void onPostExecute(Object o) {
                final HashMap response;
                // A reply that is not a HashMap is treated as a failed fetch and only reveals the
                // nothing view.
                if (o instanceof HashMap) {
                    response = (HashMap) o;
                    ArrayList<HashMap<String, String>> result = JSonHelper.jsonToArrayList(response.get("topicInfos").toString());
                    ArrayList<HashMap<String, String>> lecture_plan_array = new ArrayList<HashMap<String, String>>();
                    for (HashMap<String, String> aResult : result) {
                        // A topic whose nested JSON fails to parse is skipped, and the remaining
                        // topics still appear.
                        try {
                            HashMap<String, String> hashData = new HashMap<String, String>();
                            // Topic and teacher details arrive as nested JSON, so each is parsed
                            // into its own flat map before its fields are copied.
                            HashMap<String, String> topic_info = JSonHelper.getHashMapFromJsObject2(new JSONObject(aResult.get("topicDtlsDTO").toString()));
                            HashMap<String, String> teacher_info = JSonHelper.getHashMapFromJsObject2(new JSONObject(aResult.get("teacherInfo").toString()));
                            ArrayList<HashMap<String, String>> subtopic_info = JSonHelper.jsonToArrayList(aResult.get("subTopicLst").toString());
                            // Subtopic names are joined with a newline after each; two subtopics A
                            // and B give "A\nB\n". With none, tpcNm is left out of the row.
                            if (subtopic_info.size() > 0) {
                                String subtotpic = "";
                                for (HashMap<String, String> stringStringHashMap : subtopic_info) {
                                    subtotpic += stringStringHashMap.get("tpcNm") + "\n";
                                }
                                hashData.put("tpcNm", subtotpic);
                            }
                            // The keys are renamed here: the topic's own tpcNm becomes the row's
                            // chptrNm, and its sessionNo becomes periodNo.
                            hashData.put("chptrNm", topic_info.get("tpcNm"));
                            hashData.put("date", topic_info.get("date"));
                            hashData.put("teacher", teacher_info.get("teacherName"));
                            hashData.put("periodNo", topic_info.get("sessionNo"));
                            lecture_plan_array.add(hashData);
                        } catch (JSONException ignored) {
                        }
                    }
                    LecturePlanAdapter adapter = new LecturePlanAdapter(LecturePlan.this, lecture_plan_array, -1, null, null);
                    ListView lecture_lsview = (ListView) findViewById(R.id.content_lay);
                    // An empty result shows the not-available text, but the empty adapter is still
                    // set on the list.
                    if (adapter.getCount() == 0) {
                        (findViewById(R.id.scl_tv_NA)).setVisibility(View.VISIBLE);
                    }
                    lecture_lsview.setAdapter(adapter);
                } else {
                    (findViewById(R.id.nothing)).setVisibility(View.VISIBLE);
                }
            }
        }).execute();
    }
}
