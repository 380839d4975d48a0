/*
 * Shows a subject's assessment plan and starts marks entry for a chosen test. onCreate reads
 * "cls_sxn" and "index" from the intent, shows the heading and calls getPlan, which requests the
 * plan and hands its "assessmentInfoDTO" to setPlan to build one tile per inner assessment. The
 * enter-marks button runs GetTestList, which joins the ServerMethods.sexnIds entry at index into a
 * colon key, stores subject, session and section values in fields, and requests the tests. Picking
 * a test opens MarksEntryActivity with values read from ServerMethods arrays at the dialog
 * position, so those arrays must line up with the returned labels.
 */
package com.torlevex.LSA_College.activities.staff;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torlevex.LSA_College.R;
import com.torlevex.LSA_College.server.staff.ServerMethods;
import com.torlevex.LSA_College.system.common.DoAsASyncTask;
import com.torlevex.LSA_College.system.common.JSonHelper;
import com.torlevex.LSA_College.system.common.LSAsyncTask;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows assessment plan information
 */
public class StaffAssessmentActivity extends LSAStaffActionBarBaseClass {
    /**
     * selectedTest is the dialog position of the picked test; index is the class position into
     * sexnIds and classesLabels, defaulting to 0.
     */
    int selectedTest, index;
    JSONObject selectedTestObj;
    /**
     * Written by GetTestList on the background thread and read later in the dialog click handler.
     */
    String selectedTestId, subjId, ssnYr, ssnGrp, ssnNo, sectionId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.assessment_plan_staff);
        findViewById(R.id.inv_dtls).setVisibility(View.GONE);
        // Needs at least one colon, otherwise tokens[1] throws; "A:B" is shown as "B : A".
        String cls_sxn = getIntent().getStringExtra("cls_sxn");
        String[] tokens = cls_sxn.split(":");
        index = getIntent().getIntExtra("index", 0);
        ((TextView)findViewById(R.id.ap_subj)).setText(tokens[1] + " : " + tokens[0]);
        getPlan();

        // Each click starts a new request and, on success, a new dialog.
        findViewById(R.id.btn_enterMarks).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LSAsyncTask lsAsyncTask = new LSAsyncTask(StaffAssessmentActivity.this, new GetTestList());
                lsAsyncTask.execute();
            }
        });
    }

    /**
     * @description fetches assessment plan
     */
    private void getPlan() {
        LSAsyncTask lsAsyncTask = new LSAsyncTask(StaffAssessmentActivity.this, new DoAsASyncTask() {
            @Override
            public Object doInBackground(Object... objects) {
                ArrayList<BasicNameValuePair> network = new ArrayList<>();
                network.add(new BasicNameValuePair("moduleId", "learningMgmtModule"));
                network.add(new BasicNameValuePair("operationId", "FETCH_ASSESSMENT_PLAN"));
                // The plan request uses the subject and session extras passed by the calling
                // screen.
                network.add(new BasicNameValuePair("currentSubject",getIntent().getStringExtra("subjectID")));
                network.add(new BasicNameValuePair("ssnYr",getIntent().getStringExtra("ssnYr")));
                network.add(new BasicNameValuePair("ssnGrp",getIntent().getStringExtra("ssnGrp")));
                network.add(new BasicNameValuePair("ssnNo",getIntent().getStringExtra("ssnNo")));
                return ServerMethods.connectToServerJSON(network);
            }

            @Override
            public void onPostExecute(Object result) {
                // A non-String result is treated as a JSONObject; a String means no plan, shown by
                // the not-found view.
                if (!(result instanceof String)) {
                    findViewById(R.id.ap_total_mark).setVisibility(View.VISIBLE);
                    findViewById(R.id.no_asess_found).setVisibility(View.GONE);
                    // The response is converted to a map only to pull out the nested plan object.
                    LinkedHashMap linkedHashMap = JSonHelper.jsonObjectToLinkedHashMapStrObj((JSONObject)result);
                    setPlan((JSONObject)linkedHashMap.get("assessmentInfoDTO"));
                } else {
                    findViewById(R.id.no_asess_found).setVisibility(View.VISIBLE);
                    findViewById(R.id.ap_total_mark).setVisibility(View.GONE);
                }
            }

            @Override
            public void onPreExecute() {

            }

            @Override
            public void onCancelled() {

            }

            @Override
            public void onProgressUpdate(Object... progress) {

            }

            @Override
            public void onCancelled(Object cancelledObj) {

            }
        });
        lsAsyncTask.execute();
    }

    /**
     * @param availablePlan : initializes the assessment plan UI
     */
    public void setPlan(JSONObject availablePlan){
        // Total marks comes from the plan itself, while each tile shows the per-test values from
        // innerAssessmentInfoDTOList.
        LinkedHashMap linkedHashMap = JSonHelper.jsonObjectToLinkedHashMapStrObj(availablePlan);
        ((TextView)findViewById(R.id.ap_total_mark)).setText("Total Marks : " + linkedHashMap.get("testMaxMarks"));
        LinearLayout list_ll = (LinearLayout)findViewById(R.id.list_ll);
        JSONArray innerDtlsList = (JSONArray)linkedHashMap.get("innerAssessmentInfoDTOList");
        // Each inner entry becomes one tile holding one detail row.
        for (int i = 0; i < innerDtlsList.length(); i++) {
            RelativeLayout relativeLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.assessment_tile_staff,list_ll, false);
            // Starts empty so a failed read still yields an object; the later gets then throw and
            // the tile's texts stay blank.
            JSONObject examDtl = new JSONObject();
            try {
                examDtl = innerDtlsList.getJSONObject(i);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                ((TextView)relativeLayout.findViewById(R.id.testName)).setText(String.valueOf(examDtl.get("testName")));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            LinearLayout assessPlanDetail = (LinearLayout)relativeLayout.findViewById(R.id.assessPlanDetail);
            LinearLayout ll = (LinearLayout)getLayoutInflater().inflate(R.layout.assessment_detail_tile_staff,assessPlanDetail, false);
            try {
                ((TextView)ll.findViewById(R.id.ad_paper)).setText(String.valueOf(examDtl.get("testName")));
                ((TextView)ll.findViewById(R.id.ad_weightage)).setText(examDtl.get("testWeightage") + "%");
                ((TextView)ll.findViewById(R.id.ad_max_marks)).setText(String.valueOf(examDtl.get("testMaxMarks")));
                // The value is turned into text and parsed, so both a boolean true and the text
                // "true" in any case show the tick.
                if (Boolean.parseBoolean(String.valueOf(examDtl.get("isRegistrationRequired")))) {
                     ((ImageView)ll.findViewById(R.id.ad_reg_rqd)).setImageDrawable(getResources().getDrawable(R.drawable.white_tick));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The detail row goes into its tile, then the tile into the list, in server order.
            assessPlanDetail.addView(ll);
            list_ll.addView(relativeLayout);
        }
    }
    private class GetTestList implements DoAsASyncTask {
        @Override
        public Object doInBackground(Object... params) {
            // Builds "t0:t1:...:" with a trailing colon; split drops the empty last piece.
            StringBuilder progDispStageSubSxn = new StringBuilder();
            JSONArray tokens = ServerMethods.sexnIds.get(index);
            for (int j = 0; j < tokens.length(); j++) {
                try {
                    progDispStageSubSxn.append(tokens.get(j));
                    progDispStageSubSxn.append(":");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            ArrayList<BasicNameValuePair> attReqData = new ArrayList<>();
            attReqData.add(new BasicNameValuePair("moduleId", "marksModule"));
            attReqData.add(new BasicNameValuePair("operationId", "FETCH_TEST_LIST"));
            attReqData.add(new BasicNameValuePair("progDispStageSubjSxn", progDispStageSubSxn.toString()));
            // Needs at least nine parts: position 4 is the subject, 5 the section and 6 to 8 the
            // session year, group and number.
            String[] tok = progDispStageSubSxn.toString().split(":");
            subjId = tok[4];
            ssnYr = tok[6];
            ssnGrp = tok[7];
            ssnNo = tok[8];
            sectionId = tok[5];
            attReqData.add(new BasicNameValuePair("subId", subjId));
            attReqData.add(new BasicNameValuePair("ssnYr", ssnYr));
            attReqData.add(new BasicNameValuePair("ssnGrp", ssnGrp));
            attReqData.add(new BasicNameValuePair("ssnNo", ssnNo));
            attReqData.add(new BasicNameValuePair("sxnId", sectionId));
            // Result is either a String array of test labels or a String message.
            return ServerMethods.getTestsListNew(attReqData);
        }

        @Override
        public void onPostExecute(Object returnedObj) {
            // A String result means no tests, reported by a toast.
            if (!(returnedObj instanceof String)) {
                final String[] temp = (String[]) returnedObj;
                ArrayAdapter<String> typesAdapter = new ArrayAdapter<String>(StaffAssessmentActivity.this, R.layout.staff_suggestion, temp);
                AlertDialog.Builder stateSelector = new AlertDialog.Builder(StaffAssessmentActivity.this).setTitle("Select Test Type :")
                        .setAdapter(typesAdapter, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, final int which) {
                                Intent intent = new Intent(StaffAssessmentActivity.this, MarksEntryActivity.class);
                                // which indexes both temp and the ServerMethods test arrays, which
                                // are assumed to be parallel.
                                intent.putExtra("maxMarks", ServerMethods.maxMarks[which]);
                                intent.putExtra("lockStatus", ServerMethods.lockStatus[which]);
                                intent.putExtra("testType", temp[which]);
                                intent.putExtra("testIndex", which);
                                intent.putExtra("className", ServerMethods.classesLabels[index]);
                                intent.putExtra("index", index);
                                // Type and row id are joined with "#" into one extra.
                                intent.putExtra("inventory",ServerMethods.inventoryType[which] + "#" + ServerMethods.inventoryRowID[which]);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

                                selectedTest = which;
                                // The selection is also kept in fields before the extras are
                                // filled.
                                selectedTestId = ServerMethods.testIds[selectedTest];
                                try {
                                    selectedTestObj = ServerMethods.tests.getJSONObject(selectedTest);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // If the getJSONObject call failed, selectedTestObj keeps its
                                // earlier value and is null on the first pick.
                                intent.putExtra("testObj", selectedTestObj.toString());
                                intent.putExtra("testId", selectedTestId);
                                intent.putExtra("assessmentPlanId", ServerMethods.assessmentPlanId);
                                intent.putExtra("assessmentPlanId", ServerMethods.assessmentPlanId);
                                intent.putExtra("ssnYr", ssnYr);
                                intent.putExtra("ssnGrp", ssnGrp);
                                intent.putExtra("ssnNo", ssnNo);
                                intent.putExtra("subjId", subjId);
                                intent.putExtra("sxnId", sectionId);
                                startActivity(intent);
                                // The dialog is dismissed after the marks screen starts.
                                dialog.dismiss();
                            }
                        });
                AlertDialog stateSelectorDialog = stateSelector.create();
                stateSelectorDialog.show();
            } else {
                Toast.makeText(StaffAssessmentActivity.this, "No tests found", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onPreExecute() {

        }

        @Override
        public void onCancelled() {

        }

        @Override
        public void onProgressUpdate(Object... progress) {

        }

        @Override
        public void onCancelled(Object cancelledObj) {

        }
    }
}
