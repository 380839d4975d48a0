/*
 * Shows one class section's study material, assignments or lecture plan to a staff member, picked
 * by the "option" and "index" intent extras read in onCreate. setData dispatches on option, and
 * options 1 and 2 start an LSAsyncTask that posts a fetch request built from that section's entry
 * in ServerMethods.sexnIds. The task's onPostExecute then rebuilds the tiles inside the data_ll
 * layout. Assignment tiles lead to the solution list, the marks screen or a download, while
 * study-material tiles open a popup of files to download. The static updateReq flag is cleared
 * when a fetch completes, and while it is set, onResume loads the list again.
 */
package com.torlevex.LSA_College.activities.staff;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torlevex.LSA_College.R;
import com.torlevex.LSA_College.server.staff.ServerMethods;
import com.torlevex.LSA_College.services.DownloadService;
import com.torlevex.LSA_College.system.common.DoAsASyncTask;
import com.torlevex.LSA_College.system.common.JSonHelper;
import com.torlevex.LSA_College.system.common.LSAsyncTask;
import com.torlevex.LSA_College.system.common.LoginUtils;
import com.torlevex.LSA_College.system.common.Utility;
import com.torlevex.LSA_College.util.common.MobileUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

public class StaffLTListActivity extends LSAStaffActionBarBaseClass {
    /**
     * option selects the screen: 1 is study material, 2 is assignments and 3 is the lecture plan.
     * A missing extra gives -1, which matches no case, so nothing is loaded. index picks the
     * section for the heading and is the key into ServerMethods.sexnIds.
     */
    int option, index;
    /**
     * Being static, the flag is shared by every instance of this activity. When it is true,
     * onResume refetches, and the onPostExecute of either fetch sets it back to false.
     */
    static boolean updateReq;
    /**
     * Holds the latest fetch task; each setData call replaces it with a new task.
     */
    LSAsyncTask fetchResources;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_staff_ltlist);
        option = getIntent().getIntExtra("option", -1);
        index = getIntent().getIntExtra("index", 0);
        ((TextView) findViewById(R.id.class_sxn)).setText(MobileUtils.getClassNameOnly(index));
        setData();
    }

    @Override
    protected void onResume() {
        // The reload is started before super.onResume runs.
        if (updateReq)
            setData();
        super.onResume();
    }

    private void setData() {
        // Case 3 only sets the heading: no list is fetched, and the upload button keeps the label
        // from the layout.
        switch (option) {
            case 1: {
                setStudyMatScreen();
                ((Button) findViewById(R.id.up_file_bt)).setText("Upload Study Material");
                break;
            }
            case 2: {
                setAsgnmntScreen();
                ((Button) findViewById(R.id.up_file_bt)).setText("Upload Assignment");
                break;
            }
            case 3: {
                setLectPlanScreen();
                break;
            }
        }
    }

    private void setLectPlanScreen() {
        ((TextView) findViewById(R.id.resource)).setText("Lecture Plan");
    }

    private void setAsgnmntScreen() {
        ((TextView) findViewById(R.id.resource)).setText("Assignments");
        // Declared final so the asynchronous callback can clear and refill the same layout.
        final LinearLayout listLL = findViewById(R.id.data_ll);
        fetchResources = new LSAsyncTask<>(this, new DoAsASyncTask() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public Object doInBackground(Object... inputs) {
                try {
                    // The section's JSON array is turned into a string and sent as
                    // progDispStageSubjSxn; a JSONException skips the request and falls through to
                    // the error string.
                    String sxn_data = JSonHelper.jsonArrayToString(ServerMethods.sexnIds.get(index)).toString();
                    ArrayList<BasicNameValuePair> params = new ArrayList<>();
                    params.add(new BasicNameValuePair("moduleId", "learningMgmtModule"));
                    params.add(new BasicNameValuePair("operationId", "FETCH_ASSNG_LIST"));
                    params.add(new BasicNameValuePair("progDispStageSubjSxn", sxn_data));
                    return ServerMethods.fetchAssignmentList(params);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // A String result marks failure. onPostExecute shows no_Data_Found for any String
                // and casts every other result to a list of maps.
                return "Some error occurred!!";
            }

            @Override
            public void onPostExecute(Object o) {
                updateReq = false;
                if (!(o instanceof String)) {
                    // Old tiles are removed before the empty check, so an empty result shows only
                    // the no-data notice.
                    listLL.removeAllViews();
                    ArrayList<HashMap> list = (ArrayList<HashMap>) o;
                    if (list == null || list.size() == 0) {
                        findViewById(R.id.no_Data_Found).setVisibility(View.VISIBLE);
                        return;
                    }
                    // INVISIBLE hides the notice but keeps its layout space.
                    findViewById(R.id.no_Data_Found).setVisibility(View.INVISIBLE);
                    for (HashMap assignment : list) {
                        setAssignmentTile(assignment, listLL);
                    }
                } else {
                    findViewById(R.id.no_Data_Found).setVisibility(View.VISIBLE);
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
        });
        fetchResources.execute();
    }

    /**
     * Inflates one assignment_tile per map and fills it from fixed keys; each listener captures
     * this tile's own map.
     */
    private void setAssignmentTile(final HashMap<String, String> assignment, LinearLayout listLL) {
        View tile = getLayoutInflater().inflate(R.layout.assignmnt_tile, listLL, false);
        ((TextView) tile.findViewById(R.id.assgnmnt_topic)).setText(assignment.get("resourceTitle"));
        ((TextView) tile.findViewById(R.id.last_date)).setText("Due Date " + assignment.get("lastDaySubmitDate"));
        ((TextView) tile.findViewById(R.id.assigned_on)).setText("Assigned On " + assignment.get("resourceUpldDate"));
        ((TextView) tile.findViewById(R.id.txt_desc)).setText(assignment.get("description"));
        // For example, distinctStudentTotalSol "12" and sectionStrength "40" give "12/40". A
        // missing key shows as "null" because of string concatenation.
        String solutions = assignment.get("distinctStudentTotalSol") + "/" + assignment.get("sectionStrength");
        ((TextView) tile.findViewById(R.id.no_solution)).setText(solutions);
        tile.findViewById(R.id.no_solution).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the solution count opens the solution list for this resourceId.
                Intent intent = new Intent(StaffLTListActivity.this, AsgnmntSoluList.class);
                intent.putExtra("resourceId", assignment.get("resourceId"));
                intent.putExtra("resourceTitle", assignment.get("resourceTitle"));
                intent.putExtra("index", index);
                startActivity(intent);
            }
        });
        tile.findViewById(R.id.marks).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(StaffLTListActivity.this, AssignmentMarksActivity.class);
                // The marks screen receives the resourceId under the key "assignmentNo".
                intent.putExtra("assignmentNo", assignment.get("resourceId"));
                // Reads the intent extra again with the same default of 0, so it matches the index
                // field.
                intent.putExtra("index", getIntent().getIntExtra("index", 0));
                intent.putExtra("resourceTitle", assignment.get("resourceTitle"));
                intent.putExtra("maxMarks", assignment.get("maxMarks"));
                intent.putExtra("lastDaySubmitDate", assignment.get("lastDaySubmitDate"));
                startActivity(intent);
            }
        });
        tile.findViewById(R.id.download_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startDwnld(assignment);
            }
        });

        listLL.addView(tile);
    }

    /**
     * Builds a download URL from DOWNLOAD_URL plus the query that Utility.urlBuilder makes from
     * the parameters, with filetype 1 for assignments. The local name is contentId and title
     * joined by '_', so resourceId "57" and title "Essay" give "57_Essay".
     */
    private void startDwnld(final HashMap<String, String> assignment) {
        String contentId = assignment.get("resourceId");
        ArrayList<BasicNameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("requestType", "download"));
        params.add(new BasicNameValuePair("contentId", contentId));
        params.add(new BasicNameValuePair("filetype", "1"));
        params.add(new BasicNameValuePair("resourceTitle", assignment.get("resourceTitle")));
        String url = LoginUtils.DOWNLOAD_URL + Utility.urlBuilder(params);
        String pseudoName = contentId + '_' + assignment.get("resourceTitle");
        // With a CDN configured, the file is fetched directly from the CDN path
        if (LoginUtils.CDN_PATH != null && !TextUtils.isEmpty(LoginUtils.CDN_PATH.trim())) {
            String filePath = assignment.get("resFilePath");
            String fileName = assignment.get("fileName");
            // With a non-blank CDN_PATH, the name becomes fileName even when the URL below stays
            // on the server.
            pseudoName = fileName;
            if (!TextUtils.isEmpty(filePath) && !TextUtils.isEmpty(fileName)) {
                // The URL switches to the CDN only when resFilePath and fileName are both
                // non-empty.
                url = LoginUtils.CDN_URL + filePath + "/" + fileName;
            }
        }
        DownloadService.openOrDownloadAsRequired(this, url, pseudoName);
    }

    /**
     * Builds a modal popup that lists this study entry's files; choosing a row downloads or opens
     * that file. The study map must hold a "resourceFileDTOs" list, which the cast in the loop
     * assumes.
     */
    private void getList(final HashMap<String, Object> study, final View v) {
        final ArrayList<HashMap> array = new ArrayList<>();
        // Entries without "fileNm" are left out, so every popup row has a name to show.
        for (HashMap file : (ArrayList<HashMap>) study.get("resourceFileDTOs"))
            if (file.containsKey("fileNm"))
                array.add(file);

        String[] nameArray = new String[array.size()];
        for(int i = 0; i<array.size(); i++) {
            HashMap map = array.get(i);
            // Each position in nameArray matches its position in array for the click handler.
            if(map.containsKey("fileNm"))
                nameArray[i] = map.get("fileNm").toString() + "." + map.get("fileExt").toString();
        }

        ListPopupWindow listPopupWindow = new ListPopupWindow(this);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.popup_list_menu, nameArray);
        listPopupWindow.setAdapter(adapter);
        listPopupWindow.setAnchorView(v);
        // The content width comes from Utility.measureWidth applied to the adapter's names.
        int width = Utility.measureWidth(adapter, this);
        listPopupWindow.setContentWidth(width);
        // A modal popup takes focus, so a touch outside closes it.
        listPopupWindow.setModal(true);
        listPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                // pos indexes both array and nameArray, so the request and the saved file name
                // refer to the same file.
                String contentId = String.valueOf(study.get("resourceId"));

                ArrayList<BasicNameValuePair> params = new ArrayList<>();
                params.add(new BasicNameValuePair("requestType","download"));
                params.add(new BasicNameValuePair("contentId",contentId));
                params.add(new BasicNameValuePair("fileNo",array.get(pos).get("fileNo").toString()));
                // filetype 2 marks a study-material file, which is why fileNo, fileName and
                // fileExt are sent as well.
                params.add(new BasicNameValuePair("filetype","2"));
                params.add(new BasicNameValuePair("assignmentName",String.valueOf(study.get("resourceTitle"))));
                params.add(new BasicNameValuePair("fileName", array.get(pos).get("fileNm").toString()));
                params.add(new BasicNameValuePair("fileExt", array.get(pos).get("fileExt").toString()));

                String url = LoginUtils.DOWNLOAD_URL+ Utility.urlBuilder(params);
                DownloadService.openOrDownloadAsRequired(StaffLTListActivity.this, url, nameArray[pos]);
            }
        });
        listPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                v.setSelected(false);
            }
        });
        // The anchor stays selected while the popup is open, and the dismiss listener clears it.
        v.setSelected(true);
        listPopupWindow.show();
    }

    /**
     * Sets the heading and the upload label, then fetches the section's study material with the
     * same request shape as the assignment fetch, using operationId FETCH_STUDY_MATERIAL_LIST.
     */
    private void setStudyMatScreen() {
        ((TextView) findViewById(R.id.resource)).setText("Study Material");
        ((TextView) findViewById(R.id.up_file_bt)).setText("Upload Study Material");
        fetchResources = new LSAsyncTask<>(this, new DoAsASyncTask() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public Object doInBackground(Object... inputs) {
                try {
                    String sxn_data = JSonHelper.jsonArrayToString(ServerMethods.sexnIds.get(index)).toString();
                    ArrayList<BasicNameValuePair> params = new ArrayList<>();
                    params.add(new BasicNameValuePair("moduleId", "learningMgmtModule"));
                    params.add(new BasicNameValuePair("operationId", "FETCH_STUDY_MATERIAL_LIST"));
                    params.add(new BasicNameValuePair("progDispStageSubjSxn", sxn_data));
                    return ServerMethods.fetchStudyMList(params);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return "Some error occurred!!";
            }

            @Override
            public void onPostExecute(Object o) {
                updateReq = false;
                if (!(o instanceof String)) {
                    ArrayList<HashMap> list = (ArrayList<HashMap>) o;
                    if (list == null || list.size() == 0) {
                        findViewById(R.id.no_Data_Found).setVisibility(View.VISIBLE);
                        return;
                    }
                    // Here the layout is cleared only after the empty check, once data is known to
                    // exist.
                    LinearLayout listLL = findViewById(R.id.data_ll);
                    findViewById(R.id.no_Data_Found).setVisibility(View.INVISIBLE);
                    listLL.removeAllViews();
                    for (final HashMap study : list) {
                        View tile = getLayoutInflater().inflate(R.layout.study_mat_tile, listLL, false);
                        ((TextView) tile.findViewById(R.id.title)).setText(String.valueOf(study.get("resourceTitle")));
                        ((TextView) tile.findViewById(R.id.uploaded_on)).setText("Uploaded on: " + study.get("resourceUpldDate"));
                        final View.OnClickListener listener = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The loop variable is final for each iteration, so each listener
                                // opens the popup for its own entry.
                                getList(study, v);
                            }
                        };

                        tile.findViewById(R.id.download_btn).setOnClickListener(listener);

                        // Without resourceFileDTOs the button is hidden, so getList is never
                        // reached for an entry that has no file list.
                        if(!study.containsKey("resourceFileDTOs"))
                            ((View)tile.findViewById(R.id.download_btn)).setVisibility(View.INVISIBLE);

                        listLL.addView(tile);
                    }

                } else {
                    findViewById(R.id.no_Data_Found).setVisibility(View.VISIBLE);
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
        });
        fetchResources.execute();
    }

    /**
     * Opens UploadFile with option as uploadType and the section index, so the upload screen knows
     * what kind of resource to send and for which section.
     */
    public void onClickUploadAssignment(View view) {
        Intent intent = new Intent(this, UploadFile.class);
        intent.putExtra("uploadType", option);
        intent.putExtra("index", index);
        startActivity(intent);
    }
}
