/*
 * Shows the student's exam seating plan for the semester passed in by the launching intent.
 * onCreate sets the layout and calls getPlan, which sends a FETCH_SEATING_PLAN request off the
 * main thread. Its onPostExecute either shows the no_data view when the response is a String, or
 * builds the list. That list is one name header per exam and one inflated seating_tile per
 * subject, filled with subject, shift, timing, exam date and room. Headers and tiles are appended
 * to seating_tile_ll in the order the response lists them.
 */
package com.torlevex.LSA_College.activities.student;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torlevex.LSA_College.R;
import com.torlevex.LSA_College.server.staff.ServerMethods;
import com.torlevex.LSA_College.system.common.DoAsASyncTask;
import com.torlevex.LSA_College.system.common.LSAsyncTask;
import com.torlevex.LSA_College.util.common.MobileUtils;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class SeatingPlan extends ActionBarBaseClass {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.seating_plan);
        // getPlan runs after setContentView because onPostExecute looks up no_data, exam_name and
        // seating_tile_ll in this layout.
        getPlan();


    }

    private void getPlan() {
        new LSAsyncTask(this, new DoAsASyncTask() {
            @Override
            public Object doInBackground(Object... param) {


                ArrayList<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("moduleId", "studentPerformanceModule"));
                nameValuePairs.add(new BasicNameValuePair("operationId", "FETCH_SEATING_PLAN"));
                // The semester number is read from the intent as a String extra named "semester".
                nameValuePairs.add(new BasicNameValuePair("semesterNo", String.valueOf(getIntent().getStringExtra("semester"))));

                // The value returned here is what onPostExecute inspects: a String there means
                // failure, and anything else is cast to JSONArray.
                return ServerMethods.connectToServerJSONArray(nameValuePairs);
            }

            @Override
            public void onPostExecute(Object result) {

                // A String result, such as an error text, takes the else branch and shows no_data;
                // any other result is cast to JSONArray just below, so it must be one.
                if (!(result instanceof String)) {
                    findViewById(R.id.no_data).setVisibility(View.GONE);
                    JSONObject examObj;
                    JSONArray seatingArr = (JSONArray) result;
                    LinearLayout view_tile = (LinearLayout) findViewById(R.id.seating_tile_ll);
                    // The first exam's name goes in the exam_name view; each later exam gets its
                    // own name header in the list, ahead of its subject tiles.
                    for (int i = 0; i < seatingArr.length(); i++) {
                        examObj = MobileUtils.getJSONObject(seatingArr, i);

                        if (i == 0) {
                            ((TextView) findViewById(R.id.exam_name)).setText(MobileUtils.getJSONString(examObj, "examName"));
                        } else {
                            TextView examHeader = new TextView(SeatingPlan.this);
                            examHeader.setText(MobileUtils.getJSONString(examObj, "examName"));
                            view_tile.addView(examHeader);
                        }

                        // An exam whose subjectDtls lookup yields null still gets its name shown,
                        // but the inner loop is skipped and no tiles follow it.
                        JSONArray detailsArr = MobileUtils.getJSONArray(examObj, "subjectDtls");
                        RelativeLayout rl = null;
                        if(detailsArr!=null)
                        {

                            for (int j = 0; j < detailsArr.length(); j++) {
                                // Inflated against view_tile with attachToRoot false, so the tile
                                // takes the parent's layout params but is only added once all five
                                // fields are filled.
                                rl = (RelativeLayout) getLayoutInflater().inflate(R.layout.seating_tile, view_tile, false);

                                JSONObject subObj = MobileUtils.getJSONObject(detailsArr, j);

                                ((TextView)rl.findViewById(R.id.sub_name)).setText(MobileUtils.getJSONString(subObj,"subjectName"));
                                ((TextView)rl.findViewById(R.id.shift)).setText(MobileUtils.getJSONString(subObj,"shiftName"));
                                ((TextView)rl.findViewById(R.id.shift_time)).setText(MobileUtils.getJSONString(subObj,"shiftTiming"));
                                ((TextView)rl.findViewById(R.id.ex_date)).setText(MobileUtils.getJSONString(subObj,"examDate"));
                                ((TextView)rl.findViewById(R.id.room_num)).setText(MobileUtils.getJSONString(subObj,"roomName"));

                                view_tile.addView(rl);
                            }
                        }

                    }
                } else {
                    findViewById(R.id.no_data).setVisibility(View.VISIBLE);
                }


            }

            @Override
            public void onPreExecute() {

            }

            @Override
            public void onProgressUpdate(Object... values) {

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
