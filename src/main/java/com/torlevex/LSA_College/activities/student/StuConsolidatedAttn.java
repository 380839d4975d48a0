/*
 * Shows the logged-in student's attendance per subject for the semester, with a Total row and the
 * semester's date range. fetchConsolidatedattn requests OVERALL_ATTENDANCE, and onPostExecute
 * reads a JSONArray by position. The elements are subject entries, attended and percentage maps
 * keyed by subject id, the semester timetable, and per-student absence lists. Each subject becomes
 * a tile that opens the subject-wise attendance screen, and its lecture count opens the absence
 * list when one exists. A non-array response or a missing element switches to the no-data view
 * through setNoAttn.
 */
package com.torlevex.LSA_College.activities.student;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torlevex.LSA_College.R;
import com.torlevex.LSA_College.server.staff.ServerMethods;
import com.torlevex.LSA_College.system.common.DoAsASyncTask;
import com.torlevex.LSA_College.system.common.LSAsyncTask;
import com.torlevex.LSA_College.system.common.LoginUtils;
import com.torlevex.LSA_College.util.common.MobileUtils;

import java.util.ArrayList;
import java.util.Iterator;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class StuConsolidatedAttn extends ActionBarBaseClass {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stu_consolidated_attn);
        showBackButton();

        fetchConsolidatedattn();
    }

    private void fetchConsolidatedattn() {
        new LSAsyncTask(this, new DoAsASyncTask() {
            @Override
            public Object doInBackground(Object... param) {

                ArrayList<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("moduleId", "studentLeaveModule"));
                nameValuePairs.add(new BasicNameValuePair("operationId", "OVERALL_ATTENDANCE"));
                // The list is built only when this result is a JSONArray; any other result leads
                // to setNoAttn.
                return ServerMethods.connectToServerScreen(nameValuePairs);
            }

            @Override
            public void onPostExecute(Object result) {
                if (result instanceof JSONArray) {

                    JSONArray consolidated_attnData = (JSONArray) result;
                    // Positions are fixed: 0 holds subject entries with subjId and subjNam, 1
                    // holds atnded, percentag, aggregate and aggregPrcnt, 2 holds semester,
                    // fromDate and toDate, and 3 holds absence lists keyed by student id.
                    JSONObject attendData = MobileUtils.getJSONObject(consolidated_attnData,0);
                    JSONObject paramData = MobileUtils.getJSONObject(consolidated_attnData,1);
                    JSONObject semTimeTableObj = MobileUtils.getJSONObject(consolidated_attnData,2);
                    JSONObject subWiseAttdObj = MobileUtils.getJSONObject(consolidated_attnData,3);

                    if(attendData!=null && paramData!=null &&semTimeTableObj!=null)
                    {
                        // The first element of getCurrentUserId is upper-cased at the lookup
                        // below, so the keys of element 3 must be in upper case to match.
                        String studentId = LoginUtils.getCurrentUserId(StuConsolidatedAttn.this)[0];

                        Iterator keys = null;

                        JSONObject attendedData = MobileUtils.getJSONObject(paramData,"atnded");
                        JSONObject percentageData = MobileUtils.getJSONObject(paramData,"percentag");
                        JSONObject stuSubWiseAttndData = MobileUtils.getJSONObject(subWiseAttdObj,studentId.toUpperCase());

                        String aggregate_percentage = MobileUtils.getJSONString(paramData,"aggregPrcnt");
                        String aggregate = MobileUtils.getJSONString(paramData,"aggregate");

                        LinearLayout parentLayout = (LinearLayout)findViewById(R.id.list_ll);

                        // Attached at once with attachToRoot true, so this stu_conso_attn_tile is
                        // the first child, ahead of every subject row; the same layout is reused
                        // for the Total row.
                        getLayoutInflater().inflate(R.layout.stu_conso_attn_tile,parentLayout,true);


                        keys = attendData.keys();
                        String fromDateStr = MobileUtils.getJSONString(semTimeTableObj,"fromDate");
                        String tillDateStr = MobileUtils.getJSONString(semTimeTableObj, "toDate");
                        while(keys.hasNext())
                        {
                            JSONObject absentObj = MobileUtils.getJSONObject(attendData,keys.next().toString());

                            View listTileLayout = getLayoutInflater().inflate(R.layout.stu_conso_attn_tile1,parentLayout,false);
                            String subId = MobileUtils.getJSONString(absentObj,"subjId");
                            // absentData is null when the student has no absence list for this
                            // subject; the lecture count then loses its drawables and gets no
                            // click listener.
                            JSONArray absentData = MobileUtils.getJSONArray(stuSubWiseAttndData,subId);
                            ((TextView)listTileLayout.findViewById(R.id.subject)).setText(MobileUtils.getJSONString(absentObj, "subjNam"));
                            ((TextView)listTileLayout.findViewById(R.id.lecture)).setText(MobileUtils.getJSONString(attendedData, subId) + "\n");

                            TextView tv = (TextView)listTileLayout.findViewById(R.id.lecture);
                            if(absentData != null) {
                                // The absence list travels as JSON text in the absentJSONArray
                                // extra, since an Intent extra cannot hold a JSONArray directly.
                                tv.setOnClickListener(v-> {
                                    Intent intent = new Intent(StuConsolidatedAttn.this , StudentAttendanceInfo.class);
                                    intent.putExtra("absentJSONArray",absentData.toString());
                                    startActivity(intent);
                                });
                            }
                            else
                                tv.setCompoundDrawables(null,null,null,null);


                            ((TextView)listTileLayout.findViewById(R.id.percent)).setText(MobileUtils.getJSONString(percentageData, subId));

                            // Tapping the tile outside the lecture count opens subject-wise
                            // attendance; a tap on a clickable lecture count is taken by that
                            // view's own listener instead.
                            listTileLayout.setOnClickListener(v->{
                                Intent i = new Intent(StuConsolidatedAttn.this,StudentSubjectWiseAttendanceActivity.class);
                                i.putExtra("subjName",MobileUtils.getJSONString(absentObj, "subjNam"));
                                i.putExtra("subId",subId);
                                // This passes the static ActionBarBaseClass.studentId, not the
                                // local studentId read from LoginUtils above.
                                i.putExtra("studentId",ActionBarBaseClass.studentId);
                                i.putExtra("fromDate",fromDateStr);
                                i.putExtra("toDate",tillDateStr);
                                startActivity(i);
                            });
                            parentLayout.addView(listTileLayout);
                        }

                        //creating layout for total

                        View listTileLayout = getLayoutInflater().inflate(R.layout.stu_conso_attn_tile,parentLayout,false);
                        ((TextView)listTileLayout.findViewById(R.id.subject)).setText("Total");
                        ((TextView)listTileLayout.findViewById(R.id.lecture)).setText(aggregate);
                        ((TextView)listTileLayout.findViewById(R.id.percent)).setText(aggregate_percentage);
                        // The Total row is added after every subject row, showing the aggregate
                        // count and percentage from element 1.
                        parentLayout.addView(listTileLayout);

                        ((TextView)findViewById(R.id.semester)).setText("Semester : " + MobileUtils.getJSONString(semTimeTableObj,"semester"));

                        TextView txtview = (TextView)findViewById(R.id.from);

                        // The range is shown only when both dates are non-empty; each is parsed
                        // and reformatted through MobileUtils, otherwise the view is cleared.
                        if(!TextUtils.isEmpty(fromDateStr) && !TextUtils.isEmpty(tillDateStr)) {
                            txtview.setText(MobileUtils.dateToString(MobileUtils.getDateFromString(fromDateStr)) + " to " + MobileUtils.dateToString(MobileUtils.getDateFromString(tillDateStr)));
                        } else txtview.setText("");
                    }
                    else
                        setNoAttn();

                } else {
                    setNoAttn();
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

    /**
     * Used both for a non-array response and for a missing element, replacing the scrolling list
     * with the no-data message.
     */
    private void setNoAttn() {
        findViewById(R.id.no_Data_Found).setVisibility(View.VISIBLE);
        findViewById(R.id.scroll).setVisibility(View.GONE);
    }

    /**
     * Has the View-argument shape of a layout click handler and acts exactly like the back key.
     */
    public void changeView(View view) {
        onBackPressed();
    }

}
