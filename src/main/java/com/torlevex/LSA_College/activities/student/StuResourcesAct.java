/*
 * Lists the resources of one subject in a RecyclerView, downloads their files, and uploads a
 * selected file against a resource. The resourceType intent extra drives every step: "2" switches
 * the labels to study materials and hides the upload button, and it also selects which download
 * parameters are sent. onCreate reads the extras and calls fetchAssignments once. The returned
 * JSONArray is flattened into one list and handed to AsgnRecycleAdapter. In each row, the download
 * button either opens one file URL or shows the getList popup of files, and the upload button
 * opens a FileChooser whose selection goes to uploadSelectedFile as a multipart request.
 */
package com.torlevex.LSA_College.activities.student;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torlevex.LSA_College.R;
import com.torlevex.LSA_College.server.staff.ServerMethods;
import com.torlevex.LSA_College.services.DownloadService;
import com.torlevex.LSA_College.system.common.DoAsASyncTask;
import com.torlevex.LSA_College.system.common.LSAsyncTask;
import com.torlevex.LSA_College.system.common.LoginUtils;
import com.torlevex.LSA_College.system.common.Utility;
import com.torlevex.LSA_College.util.common.FileChooser;
import com.torlevex.LSA_College.util.common.MobileUtils;
import com.torlevex.LSA_College.util.common.MultiPartUtility;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StuResourcesAct extends ActionBarBaseClass {

    RecyclerView assignmentRV;
    String resourceType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stu_assign_course);
        assignmentRV = findViewById(R.id.assgn_recycle);
        assignmentRV.setLayoutManager(new LinearLayoutManager(this));
        // The extra is required: equals is called on it below and in every row binding, so a
        // missing value throws.
        resourceType = getIntent().getStringExtra("resourceType");
        TextView subjectTV = findViewById(R.id.subject);
        subjectTV.setText(getIntent().getStringExtra("subjectName"));

        if(resourceType.equals("2")){
            ((TextView) findViewById(R.id.title)).setText("Study Materials");
            ((TextView) findViewById(R.id.no_asgn_found)).setText("No Study Materials found");
        }

        // Fetched once at creation, not on resume, so the list is not refreshed when the screen is
        // revisited.
        fetchAssignments();
    }

    private void fetchAssignments() {
        //fetch assignments.
        new LSAsyncTask(this, new DoAsASyncTask() {
            @Override
            public void onCancelled() {

            }

            @Override
            public void onProgressUpdate(Object... values) {

            }

            @Override
            public void onCancelled(Object result) {

            }

            @Override
            public Object doInBackground(Object... objects) {
                ArrayList<BasicNameValuePair> params = new ArrayList<>();
                params.add(new BasicNameValuePair("moduleId", "learningMgmtModule"));
                params.add(new BasicNameValuePair("operationId", "FETCH_ASSGN_FOR_COURSE"));
                // The subject id is read from the intent at request time and sent with the current
                // resourceType.
                params.add(new BasicNameValuePair("subjectId", getIntent().getStringExtra("subjectId")));
                params.add(new BasicNameValuePair("resourceType", resourceType));
                return ServerMethods.connectToServerScreen(params);
            }

            @Override
            public void onPreExecute() {

            }

            @Override
            public void onPostExecute(Object o) {
                // Any result that is not a JSONArray, including null or a message string, shows
                // the empty-state text.
                if ((o instanceof JSONArray)) {
                    JSONArray arrayOfJSON = (JSONArray) o;
                    if(arrayOfJSON.length() == 0){
                        setNoAssgn();
                        return;
                    }

                    // Only the first two array entries are read, and from each only the resources
                    // of its first category. Example: if entry 0's first category holds 3
                    // resources and entry 1's holds 2, the list has 5 items, entry 0's first.
                    ArrayList<JSONObject> assignmentList = new ArrayList<>();
                    String tchrNaame = "";
                    JSONObject jsonObject = MobileUtils.getJSONObject(arrayOfJSON, 0);
                    if (jsonObject != null) {
                        JSONArray catArr = MobileUtils.getJSONArray(jsonObject, "resourceCatDTOLst");
                        // The teacher name comes from the first entry's tchrInfoDTO and is shown
                        // on every row.
                        tchrNaame = MobileUtils.getJSONString(MobileUtils.getJSONObject(jsonObject, "tchrInfoDTO"), "teacherName");
                        if (catArr != null) {
                            JSONObject firstCat = MobileUtils.getJSONObject(catArr, 0);
                            if (firstCat != null) {
                                JSONArray arr = MobileUtils.getJSONArray(firstCat, "resources");
                                if (arr != null) {
                                    final int limit = arr.length();
                                    for (int i = 0; i < limit; i++) {
                                        assignmentList.add(MobileUtils.getJSONObject(arr, i));
                                    }
                                }
                            }
                        }
                    }

                    // The second entry is optional; when the helper returns null for it, only the
                    // first entry's resources are used.
                    JSONObject secondObject = MobileUtils.getJSONObject(arrayOfJSON, 1);
                    if (secondObject != null) {
                        JSONArray catArr = MobileUtils.getJSONArray(secondObject, "resourceCatDTOLst");
                        // Teacher name is still taken from the first entry
                        tchrNaame = MobileUtils.getJSONString(MobileUtils.getJSONObject(jsonObject, "tchrInfoDTO"), "teacherName");

                        if (catArr != null) {
                            JSONArray arr = MobileUtils.getJSONArray(MobileUtils.getJSONObject(catArr, 0), "resources");
                            if (arr != null) {
                                final int limit = arr.length();
                                for (int i = 0; i < limit; i++) {
                                    assignmentList.add(MobileUtils.getJSONObject(arr, i));
                                }
                            }
                        }
                    }
                    // Both entries can be present yet contribute no resources, which also counts
                    // as empty.
                    if(assignmentList.size() == 0){
                        setNoAssgn();
                        return;
                    }
                    // Rows keep the gathered order, and every row gets the same teacher name.
                    AsgnRecycleAdapter adapter = new AsgnRecycleAdapter(assignmentList, tchrNaame);
                    assignmentRV.setAdapter(adapter);
                } else {
                    setNoAssgn();
                }
            }
        }).execute();
    }

    /**
     * Hides the list and shows the "no items" text, which onCreate may already have relabelled for
     * study materials.
     */
    private void setNoAssgn(){
        assignmentRV.setVisibility(View.GONE);
        findViewById(R.id.no_asgn_found).setVisibility(View.VISIBLE);
    }

    class AsgnRecycleAdapter extends RecyclerView.Adapter<AssignmentVH> {

        ArrayList<JSONObject> assignmentList;
        String tchrName;

        public AsgnRecycleAdapter(ArrayList<JSONObject> assignmentList, String tchrName) {
            this.assignmentList = assignmentList;
            this.tchrName = tchrName;
        }

        @Override
        public AssignmentVH onCreateViewHolder(final ViewGroup viewGroup, int i) {
            // Inflates with the parent for layout params but does not attach, because RecyclerView
            // attaches the row itself.
            return new AssignmentVH(getLayoutInflater().inflate(R.layout.stu_resource_tile, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(AssignmentVH assignmentVH, int i) {
            // Declared final so the click listeners below can read this row's data after binding.
            final JSONObject assignmentData = assignmentList.get(i);
            String assignmentName = MobileUtils.getJSONString(assignmentData, "resourceTitle");
            String uploadDate = MobileUtils.getJSONString(assignmentData, "resourceUpldDate");
            final JSONArray fileLst = MobileUtils.getJSONArray(assignmentData, "resourceFileDTOs");

            assignmentVH.title.setText(assignmentName);
            assignmentVH.tchr.setText(tchrName);
            assignmentVH.uploadDate.setText(uploadDate);
            assignmentVH.download_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A direct single-file download is used only when the item has no file list
                    // and resourceType is "1". For example, with resourceType "2" and no file
                    // list, nothing is opened, because getList needs a file list.
                    if (fileLst == null && resourceType.equals("1")) {
                        // The row's resourceId is sent as contentId.
                        String resourceId = MobileUtils.getJSONString(assignmentData, "resourceId");
                        ArrayList<BasicNameValuePair> nVP = new ArrayList<>();
                        nVP.add(new BasicNameValuePair("requestType", "download"));
                        nVP.add(new BasicNameValuePair("contentId", resourceId));
                        if (resourceType.equals("1")) {
                            nVP.add(new BasicNameValuePair("filetype", "1"));
                            // Default saved name is the title plus "_Assgn", e.g. "Essay" becomes
                            // "Essay_Assgn".
                            String fileName = assignmentName + "_Assgn";
                            String fileURL = LoginUtils.DOWNLOAD_URL + Utility.urlBuilder(nVP);
                            // With a non-blank CDN_PATH, the URL becomes CDN_URL + path + "/" +
                            // name, e.g. path "res/7" and name "a.pdf" give CDN_URL +
                            // "res/7/a.pdf". fileName is replaced by resFileName even when a blank
                            // path or name keeps the download URL.
                            if(LoginUtils.CDN_PATH != null && !TextUtils.isEmpty(LoginUtils.CDN_PATH.trim())){
                                String filePath = MobileUtils.getJSONString(assignmentData, "resFilePath");
                                fileName = MobileUtils.getJSONString(assignmentData, "resFileName");
                                if(!TextUtils.isEmpty(filePath.trim()) && !TextUtils.isEmpty(fileName.trim())){
                                    fileURL = LoginUtils.CDN_URL + filePath + "/" + fileName;
                                }
                            }
                            nVP.add(new BasicNameValuePair("resourceTitle", MobileUtils.getJSONString(assignmentData, "resourceTitle")));
                            DownloadService.openOrDownloadAsRequired(StuResourcesAct.this, fileURL, fileName);
                        }
                    } else if (fileLst != null) {
                        getList(fileLst, view, assignmentName);
                    }
                }
            });

            // For type "2" the upload button is hidden in every row; for any other type it opens
            // the file chooser.
            if (resourceType.equals("2")) {
                assignmentVH.upload_btn.setVisibility(View.GONE);
            } else {
                assignmentVH.upload_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        FileChooser fileChooser = new FileChooser(StuResourcesAct.this);
                        fileChooser.setFileListener(new FileChooser.FileSelectedListener() {
                            @Override
                            public void fileSelected(final File file) {
                                // The chosen file is uploaded against the resourceId of the row
                                // whose button was pressed.
                                uploadSelectedFile(file, MobileUtils.getJSONString(assignmentData, "resourceId"));
                            }
                        });
                        fileChooser.showDialog();
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return assignmentList.size();
        }
    }

    /**
     * Sends a file to the server as a multipart request in the background and shows the server's
     * message, or an error text, as a toast.
     */
    private void uploadSelectedFile(final File file, final String resourceId) {
        new LSAsyncTask(this, new DoAsASyncTask() {
            @Override
            public void onCancelled() {

            }

            @Override
            public void onProgressUpdate(Object... values) {

            }

            @Override
            public void onCancelled(Object result) {

            }

            @Override
            public Object doInBackground(Object... objects) {
                ArrayList<BasicNameValuePair> params = new ArrayList<>();
                params.add(new BasicNameValuePair("moduleId", "learningMgmtModule"));
                params.add(new BasicNameValuePair("operationId", "UPLOAD_ASSIGNMENT_SOLU"));

                try {
                    // Query string of name=value pairs, each followed by '&'
                    StringBuilder query = new StringBuilder();
                    for (BasicNameValuePair param : params) {
                        query.append(param.getName());
                        query.append("=");
                        query.append(param.getValue());
                        query.append("&");
                    }
                    // The endpoint is LoginUtils.URL with the built query appended directly,
                    // ending in "operationId=UPLOAD_ASSIGNMENT_SOLU&".
                    MultiPartUtility multipart = new MultiPartUtility(LoginUtils.URL + query, "UTF-8");
                    multipart.addFilePart("file0",file);
                    String fileName = file.getName();
                    // Takes the text after the last dot: "report.final.pdf" gives "pdf". With no
                    // dot, lastIndexOf is -1, so "README" gives the whole name.
                    String extension = fileName.substring(fileName.lastIndexOf(".") +1);
                    multipart.addFormField("extension", extension);
                    multipart.addFormField("fileName", file.getName());
                    multipart.addFormField("size", file.length() +"");
                    multipart.addFormField("resourceType", resourceType);
                    multipart.addFormField("resourceId", resourceId);
                    multipart.addFormField("xx", "vvv");

                    // The response body must parse as a JSON object. An I/O or parse failure is
                    // logged and the task returns null.
                    String response = multipart.finish();
                    JSONObject obj = new JSONObject(response);
                    return obj;
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            public void onPreExecute() {

            }

            @Override
            public void onPostExecute(Object o) {
                // A null result shows the generic text, and any other non-JSONObject shows its
                // toString. A JSONObject shows its "message" field.
                if (o == null || !(o instanceof JSONObject)) {
                    Toast.makeText(StuResourcesAct.this, o != null ? o.toString() : "Error occurred!!", Toast.LENGTH_SHORT).show();
                } else {
                    JSONObject object = (JSONObject) o;
                    Toast.makeText(StuResourcesAct.this, MobileUtils.getJSONString(object, "message"), Toast.LENGTH_SHORT).show();
                }
            }
        }).execute();
    }

    /**
     * Caches the row's views so binding does not look them up again.
     */
    class AssignmentVH extends RecyclerView.ViewHolder {
        TextView title;
        TextView tchr;
        TextView uploadDate;

        ImageView upload_btn;
        ImageView download_btn;

        public AssignmentVH(View view) {
            super(view);

            title = (TextView) view.findViewById(R.id.title);
            tchr = (TextView) view.findViewById(R.id.tchr);
            uploadDate = (TextView) view.findViewById(R.id.upload_date);

            upload_btn = (ImageView) view.findViewById(R.id.upload_btn);
            download_btn = (ImageView) view.findViewById(R.id.download_btn);
        }
    }

    /**
     * Shows a popup of the files in one resource, anchored on the pressed button, and downloads
     * the file the user picks. The study array is kept so that a click position maps back to the
     * same file object.
     */
    private void getList(final JSONArray study, final View v ,final String assignmentName) {
        // Names are stored at the same index as their file in study, so paramInt in the click
        // handler addresses both.
        final String[] nameArray = new String[study.length()];
        for (int i = 0; i < study.length(); i++) {
            JSONObject obj = MobileUtils.getJSONObject(study, i);
            if(MobileUtils.getJSONString(obj,"fileNm") != null || !MobileUtils.getJSONString(obj,"fileNm").isEmpty()){
                String nm = MobileUtils.getJSONString(obj, "fileNm");
                String ext = MobileUtils.getJSONString(obj, "fileExt");
                // A name that already contains a dot is kept as is; otherwise the extension is
                // appended, so "notes" with "pdf" becomes "notes.pdf".
                if(nm.contains(".")){
                    nameArray[i] = nm;
                }else{
                    nameArray[i] = nm +"."+ext;
                }
            }
        }

        final ListPopupWindow listPopupWindow = new ListPopupWindow(this);
        ArrayAdapter<String> listMedium = new ArrayAdapter<String>(this,
                R.layout.popup_list_menu, nameArray);
        listPopupWindow.setAdapter(listMedium);
        listPopupWindow.setAnchorView(v);
        // Sizes the popup to the widest measured item instead of the anchor's width.
        listPopupWindow.setContentWidth(Utility
                .measureWidth(listMedium, StuResourcesAct.this));
        // Modal, so a touch outside dismisses the popup without reaching the views behind it.
        listPopupWindow.setModal(true);

        listPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> paramAdapterView,
                                    View paramView, int paramInt, long paramLong) {
                // The picked file's contentId identifies it in the download request and prefixes
                // the saved name.
                String resourceId = MobileUtils.getJSONString(MobileUtils.getJSONObject(study, paramInt), "contentId");
                ArrayList<BasicNameValuePair> nVP = new ArrayList<>();
                nVP.add(new BasicNameValuePair("requestType", "download"));
                nVP.add(new BasicNameValuePair("contentId", resourceId));

                // Either type starts a download here. The saved name is prefixed with contentId,
                // for example "42_notes.pdf".
                if (resourceType.equals("1")) {
                    nVP.add(new BasicNameValuePair("filetype", "1"));
                    DownloadService.openOrDownloadAsRequired(StuResourcesAct.this, LoginUtils.DOWNLOAD_URL + Utility.urlBuilder(nVP), resourceId+"_"+nameArray[paramInt] );
                } else if (resourceType.equals("2")) {
                    // Type "2" also sends the file number, the raw name, the extension and the
                    // resource title.
                    nVP.add(new BasicNameValuePair("fileNo",MobileUtils.getJSONString(MobileUtils.getJSONObject(study,paramInt),"fileNo").toString() ));
                    nVP.add(new BasicNameValuePair("filetype", "2"));
                    nVP.add(new BasicNameValuePair("fileName",MobileUtils.getJSONString(MobileUtils.getJSONObject(study,paramInt),"fileNm").toString()));
                    nVP.add(new BasicNameValuePair("fileExt",MobileUtils.getJSONString(MobileUtils.getJSONObject(study,paramInt),"fileExt").toString()));
                    nVP.add(new BasicNameValuePair("assignmentName", assignmentName));

                    DownloadService.openOrDownloadAsRequired(StuResourcesAct.this, LoginUtils.DOWNLOAD_URL + Utility.urlBuilder(nVP), resourceId+"_"+nameArray[paramInt] );
                }

            }
        });

        // Clears the button's selected state when the popup closes, mirroring the state set just
        // before showing it.
        listPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                v.setSelected(false);

            }
        });
        v.setSelected(true);
        listPopupWindow.show();
    }

}
