/*
 * Lists a student's assignments under two tabs, pending and all, and lets each row download the
 * assignment file or upload a solution. onCreate wires both lists and starts one background fetch.
 * Its result fills the all list and, filtered on isPendng, the pending list, or marks either one
 * as empty. Each tab keeps a state value that the tab handlers read to choose between the list and
 * its empty label, and allSelected records which tab is current. Each upload runs as its own
 * background multipart post for the chosen file.
 */
package com.torlevex.LSA_College.activities.student;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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

public class AssignListStu extends ActionBarBaseClass {
    RecyclerView pendingAssignment,allAssignment;
    TextView noPendingAssgnFound,noAssgnFound;
    /**
     * false means the pending tab is current. It starts false, matching the dimmed all tab set in
     * onCreate.
     */
    boolean allSelected ;
    /**
     * 0 means the fetch has not finished, 1 means an adapter is set, and 2 means there is nothing
     * to show. A tab switch while the state is 0 shows neither the list nor the empty label.
     */
    int allAssignmentState = 0,pendingAssignmentState = 0;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assign_list_stu);

        pendingAssignment = (RecyclerView)findViewById(R.id.pendingAssgn);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        pendingAssignment.setLayoutManager(llm);

        allAssignment = (RecyclerView)findViewById(R.id.allAssgn);
        LinearLayoutManager allLlm = new LinearLayoutManager(this);
        allAssignment.setLayoutManager(allLlm);

        noPendingAssgnFound = (TextView)findViewById(R.id.no_pending_asgn_found);
        noAssgnFound = (TextView)findViewById(R.id.no_asgn_found);

        // The fetch starts before the tab listeners exist, so a tap before it finishes sees state
        // 0 for both lists.
        fetchAssignments();

        final TextView pending = (TextView) findViewById(R.id.tv_pending);
        final TextView all = (TextView)findViewById(R.id.tv_all);
        all.setAlpha(0.4f);
        pending.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the tab that is already current does nothing. Otherwise the alphas swap,
                // the flag flips, and the other tab's list and label are hidden.
                if(!allSelected)
                    return;
                pending.setAlpha(1);
                all.setAlpha(0.4f);
                allSelected = false;
                if(pendingAssignmentState == 1){
                    pendingAssignment.setVisibility(View.VISIBLE);

                }else if(pendingAssignmentState == 2){
                    noPendingAssgnFound.setVisibility(View.VISIBLE);
                }
                allAssignment.setVisibility(View.GONE);
                noAssgnFound.setVisibility(View.GONE);
            }
        });
        all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(allSelected)
                    return;
                pending.setAlpha(0.4f);
                all.setAlpha(1);
                allSelected = true;
                if(allAssignmentState == 1){
                    allAssignment.setVisibility(View.VISIBLE);
                }else if(allAssignmentState == 2){
                    noAssgnFound.setVisibility(View.VISIBLE);
                }
                noPendingAssgnFound.setVisibility(View.GONE);
                pendingAssignment.setVisibility(View.GONE);
            }
        });
    }
    /**
     * After the default back handling, starts the student home screen with CLEAR_TOP and NEW_TASK,
     * so activities above an existing home screen in the task are cleared, then finishes this one.
     */
    @Override
    public void onBackPressed(){
        super.onBackPressed();
        Intent i = new Intent(this,StudentHomePageActivityNew.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        finish();
    }

    private void fetchAssignments(){
        new LSAsyncTask<>(this, new DoAsASyncTask() {
            @Override
            public Object doInBackground(Object... paramArrayOfParams) {
                ArrayList<BasicNameValuePair> contentDwnList = new ArrayList<BasicNameValuePair>();
                contentDwnList.add(new BasicNameValuePair("moduleId", "learningMgmtModule"));
                contentDwnList.add(new BasicNameValuePair("operationId","FETCH_ALL_ASSIGNMENT"));
                return ServerMethods.connectToServerScreen(contentDwnList);
            }

            @Override
            public void onPostExecute(Object result) {
                // Any result that is not a JSONArray, including null or an error object, is
                // treated as no assignments for both tabs.
                if(result instanceof JSONArray){
                    JSONArray assgnList = (JSONArray)result;
                    // An empty array marks both tabs empty. Each helper shows its label only if
                    // its own tab is current.
                    if(assgnList.length() == 0){
                        setNoAllAssgn();
                        setNoPendingAssgn();
                        return;
                    }
                    // The pending list is built first from the same array. The all adapter
                    // receives the array itself and reads rows by index at bind time.
                    setPendingList(assgnList);
                    allAssignmentState = 1;
                    AsgnRecycleAdapter aa = new AsgnRecycleAdapter(assgnList);
                    allAssignment.setAdapter(aa);
                }else {
                    setNoAllAssgn();
                    setNoPendingAssgn();
                }
            }

            @Override
            public void onCancelled() {

            }

            @Override
            public void onCancelled(Object result) {

            }

            @Override
            public void onPreExecute() {

            }

            @Override
            public void onProgressUpdate(Object... paramArrayOfVoid) {

            }
        }).execute();
    }

    /**
     * Keeps the rows whose isPendng flag is true. With three rows of which one is flagged, the
     * pending adapter gets a list of one; with none flagged, the pending tab becomes empty.
     */
    private void setPendingList(JSONArray rawJson){
        int n = rawJson.length();
        ArrayList<JSONObject> pendingAssgns = new ArrayList<>();
        for(int i=0;i<n;i++){
            JSONObject each = MobileUtils.getJSONObject(rawJson,i);
            if(MobileUtils.getJSONBoolean(each,"isPendng")){
                pendingAssgns.add(each);
            }
        }
        if(pendingAssgns.size() == 0){
         setNoPendingAssgn();
        }else {
            pendingAssignmentState = 1;
            AsgnRecycleAdapter aa = new AsgnRecycleAdapter(pendingAssgns);
            pendingAssignment.setAdapter(aa);
        }
    }

    /**
     * Sets state 2 so that a later switch to the pending tab shows the label. The label is shown
     * now only while the pending tab is current.
     */
    private void setNoPendingAssgn(){
        pendingAssignment.setVisibility(View.GONE);
        if(!allSelected)
            noPendingAssgnFound.setVisibility(View.VISIBLE);
        else noPendingAssgnFound.setVisibility(View.GONE);
        pendingAssignmentState = 2;
    }

    /**
     * Mirror of setNoPendingAssgn for the all tab; here the label is shown only when allSelected
     * is true.
     */
    private void setNoAllAssgn(){
        allAssignment.setVisibility(View.GONE);
        if(allSelected)
            noAssgnFound.setVisibility(View.VISIBLE);
        else
            noAssgnFound.setVisibility(View.GONE);
        allAssignmentState = 2;
    }

    /**
     * resourceId ties the uploaded solution to the assignment row the file was chosen from.
     */
    private void uploadSelectedFile(final File fileToUpload,final String resourceId){
        new LSAsyncTask<>(this, new DoAsASyncTask() {
            @Override
            public Object doInBackground(Object... paramArrayOfParams) {

                ArrayList<BasicNameValuePair> login = new ArrayList<BasicNameValuePair>();
                login.add(new BasicNameValuePair("moduleId", "learningMgmtModule"));
                login.add(new BasicNameValuePair("operationId", "UPLOAD_ASSIGNMENT_SOLU"));

                try {
                    // query string is built as plain name=value& pairs
                    StringBuilder query = new StringBuilder();
                    for (BasicNameValuePair pair : login) {
                        query.append(pair.getName());
                        query.append("=");
                        query.append(pair.getValue());
                        query.append("&");
                    }
                    MultiPartUtility result = new MultiPartUtility(LoginUtils.URL+ query, "UTF-8");

                    result.addFilePart("file0", fileToUpload);
                    String name = fileToUpload.getName();
                    // The text after the last dot is the extension, so answer.docx gives docx; a
                    // name with no dot is sent whole.
                    String extension = name.substring(name.lastIndexOf(".") + 1);
                    result.addFormField("extension", extension);

                    result.addFormField("fileName", name);
                    // size is the file length in bytes, sent as a decimal string.
                    result.addFormField("size",""+fileToUpload.length());
                    result.addFormField("resourceId",resourceId);
                    result.addFormField("xx","vvv");

                    // An IO or JSON parse failure is caught and the result becomes null, which
                    // onPostExecute reports as Error occurred!!.
                    String response = result.finish();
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
            public void onPostExecute(Object result) {
                // A JSONObject reply shows its message field; any other non-null result is shown
                // through toString.
                if(result != null && result instanceof JSONObject){
                    JSONObject uploadResult = (JSONObject) result;
                    Toast.makeText(AssignListStu.this, MobileUtils.getJSONString(uploadResult, "message"), Toast.LENGTH_SHORT).show();
                }else {
                    Toast.makeText(AssignListStu.this,result != null ?result.toString():"Error occurred!!",Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onCancelled() {

            }

            @Override
            public void onCancelled(Object result) {

            }

            @Override
            public void onPreExecute() {

            }

            @Override
            public void onProgressUpdate(Object... paramArrayOfVoid) {

            }
        }).execute();
    }

    /**
     * Serves one of two sources, chosen by constructor: a filtered ArrayList for the pending tab
     * or the raw JSONArray for the all tab. count is fixed at construction, so the data must not
     * change while the adapter is attached.
     */
    class AsgnRecycleAdapter extends RecyclerView.Adapter<AssignmentVH>{

        ArrayList<JSONObject> pendingAssgnList;
        /**
         * Inside the adapter this boolean hides the activity's allAssignment RecyclerView. true
         * means rows are read from allAssignmentList.
         */
        boolean allAssignment;
        int count;
        JSONArray allAssignmentList;
        public AsgnRecycleAdapter(ArrayList<JSONObject> pendingAssgnList){
            this.pendingAssgnList = pendingAssgnList;
            allAssignment  =false;
            count = pendingAssgnList.size();
        }

        public AsgnRecycleAdapter(JSONArray des){
            allAssignment = true;
            allAssignmentList = des;
            count = des.length();
        }

        @Override
        public AssignmentVH onCreateViewHolder(ViewGroup parent, int viewType) {
            View item = getLayoutInflater().inflate(R.layout.stu_assgn_tile_new,parent,false);
            return new AssignmentVH(item);
        }

        @Override
        public void onBindViewHolder(AssignmentVH holder, int position) {
            final JSONObject assignmentData;
            if(allAssignment)
                assignmentData = MobileUtils.getJSONObject(allAssignmentList,position);
            else
                assignmentData = pendingAssgnList.get(position);

            final String assignmentName = MobileUtils.getJSONString(assignmentData,"resourceTitle");
            final String assignmentId = MobileUtils.getJSONString(assignmentData,"resourceId");
            holder.title.setText(assignmentName);
            holder.subject.setText(MobileUtils.getJSONString(assignmentData, "subjNm"));
            String uploadedOn = MobileUtils.getJSONString(assignmentData,"resourceUpldDate");
            // Upload and due dates arrive as strings and are parsed, then formatted, by
            // MobileUtils before display.
            holder.assgn_on.setText(MobileUtils.formatDateMMDDE(MobileUtils.newDateFromString(uploadedOn)));
            String dueDate = MobileUtils.getJSONString(assignmentData, "lastSubmtnDt");
            holder.due_date.setText(MobileUtils.formatDateMMDDE(MobileUtils.newDateFromString(dueDate)));

            holder.download_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // By default the URL is LoginUtils.DOWNLOAD_URL with requestType=download,
                    // contentId, filetype 1 and resourceTitle, and the file is saved under the
                    // assignment title.
                    String contentId = MobileUtils.getJSONString(assignmentData,"resourceId");
                    ArrayList<BasicNameValuePair>params = new ArrayList<BasicNameValuePair>();
                    params.add(new BasicNameValuePair("requestType", "download"));
                    params.add(new BasicNameValuePair("contentId", contentId));
                    params.add(new BasicNameValuePair("filetype", "1"));
                    params.add(new BasicNameValuePair("resourceTitle", assignmentName));
                    String url =  LoginUtils.DOWNLOAD_URL + Utility.urlBuilder(params);
                    String fileName = assignmentName;
                    // When CDN_PATH is set and not blank, the name comes from the row's fileName.
                    // The URL switches to the CDN only if both path and fileName are present:
                    // resourcePath a/b with fileName x.pdf gives CDN_URL followed by a/b/x.pdf.
                    if(LoginUtils.CDN_PATH != null && !TextUtils.isEmpty(LoginUtils.CDN_PATH.trim())){
                        String path = MobileUtils.getJSONString(assignmentData, "resourcePath");
                        fileName = MobileUtils.getJSONString(assignmentData, "fileName");
                        if(!TextUtils.isEmpty(path) && !TextUtils.isEmpty(fileName))
                            url = LoginUtils.CDN_URL+path+ "/" +fileName;
                    }
                    DownloadService.openOrDownloadAsRequired(AssignListStu.this, url,fileName);
                }
            });

            // Each row opens its own chooser. The picked file is posted with this row's
            // resourceId, read from the row data when the file is chosen.
            holder.upload_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FileChooser fc = new FileChooser(AssignListStu.this);
                    fc.setFileListener(new FileChooser.FileSelectedListener() {
                        public void fileSelected(final File file) {
                            uploadSelectedFile(file, MobileUtils.getJSONString(assignmentData, "resourceId"));
                        }
                    });
                    fc.showDialog();
                }
            });
        }

        @Override
        public int getItemCount() {
            return count;
        }
    }

    /**
     * Looks up the six tile views once per inflated item, so binding only sets text and listeners.
     */
    class AssignmentVH extends RecyclerView.ViewHolder{
        TextView title;
        TextView subject;
        TextView assgn_on;
        TextView due_date;
        ImageView upload_btn;
        ImageView download_btn;
        public AssignmentVH(View itemView) {
            super(itemView);
            title = (TextView)itemView.findViewById(R.id.title);
            subject = (TextView)itemView.findViewById(R.id.subject);
            assgn_on = (TextView)itemView.findViewById(R.id.assgn_on);
            due_date = (TextView)itemView.findViewById(R.id.due_date);
            upload_btn = (ImageView)itemView.findViewById(R.id.upload_btn);
            download_btn = (ImageView)itemView.findViewById(R.id.download_btn);
        }
    }
}
