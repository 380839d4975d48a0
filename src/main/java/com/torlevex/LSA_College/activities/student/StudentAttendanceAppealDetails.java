/*
 * Shows one attendance appeal, which the caller passes as a JSON object string under the DATA
 * extra: subject, description, status, an attachment link and the staff remarks. onCreate parses
 * that JSON once and fills the text views. It hides the attachment link when there is no
 * documentPath, and hides the remarks label and list when there is no staffDtlsRDTOList. Remarks
 * whose staffRemarks is empty are filtered out before the rest go to the inner adapter. Tapping
 * the attachment passes docPath and a time-based file name to DownloadService.
 */
package com.torlevex.LSA_College.activities.student;

import android.app.DownloadManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torlevex.LSA_College.R;
import com.torlevex.LSA_College.services.DownloadService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StudentAttendanceAppealDetails extends ActionBarBaseClass {

    /**
     * Intent extra key holding the appeal as a JSON object string; the list screen puts the
     * literal "data", so the two must stay equal.
     */
    public static final String DATA = "data";
    private TextView subjectName, appealDescription, status, submittedDoc, label;
    RecyclerView recyclerView;
    private MyRecyclerViewAdapter adapter;
    /**
     * Set only when the JSON has documentPath; otherwise they stay null.
     */
    private String docPath,docName,documentName,extension;
    DownloadManager downloadManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_student_attendance_appeal_details);
        String response=getIntent().getStringExtra(DATA);
        showBackButton();

        subjectName=(TextView) findViewById(R.id.textView_studentAttendanceAppealDetails_subjectName);
        appealDescription=(TextView)findViewById(R.id.textView_studentAttendanceAppealDetails_description);
        status=(TextView)findViewById(R.id.textView_studentAttendanceAppealDetails_status);
        submittedDoc=(TextView)findViewById(R.id.textView_attendanceAppealDocFile);
        label = findViewById(R.id.textView_Teachers_Remarks_label);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView_studentAttendanceAppeal_RemarksList1);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));

        downloadManager = (DownloadManager)getSystemService(DOWNLOAD_SERVICE);

        try {
            JSONObject jsonObject = new JSONObject(response);

            if (jsonObject.has("documentPath")){
                docPath = jsonObject.getString("documentPath");
                docName = jsonObject.getString("documentName");
                // The local file name is the current time in milliseconds, so each tap-time name
                // differs from earlier downloads.
                documentName = System.currentTimeMillis() + "";
                // Keeps the text before any '?', takes the segment after the last '/', then splits
                // it on dots; for example ".../files/scan.pdf?t=1" gives "scan.pdf", then ["scan",
                // "pdf"].
                String[] nameParts = docPath.split("[?]")[0].substring(docPath.split("[?]")[0].lastIndexOf("/") + 1).split("[.]");
                // The second dot-separated part is the extension, so "scan.pdf" gives "pdf" and a
                // name with no dot gives "".
                extension = nameParts.length > 1 ? nameParts[1] : "";
            }
            else {
                // INVISIBLE keeps the link's space in the layout, unlike the GONE used for the
                // remarks section.
                submittedDoc.setVisibility(View.INVISIBLE);
            }


            if (jsonObject.has("staffDtlsRDTOList")) {
                JSONArray originalArray = jsonObject.getJSONArray("staffDtlsRDTOList");

                JSONArray jsonArray = new JSONArray();
                // Builds a new array holding only entries with a non-empty staffRemarks. An empty
                // array still gets an adapter with zero rows, and the label stays visible, because
                // only a missing key hides it.
                if (originalArray != null && originalArray.length() > 0) {
                    for (int i = 0; i < originalArray.length(); i++) {
                        JSONObject jsonObject2 = (JSONObject) originalArray.get(i);
                        if(jsonObject2.has("staffRemarks")){
                            if(!jsonObject2.getString("staffRemarks").equals("")){
                                jsonArray.put(jsonObject2); } }
                    }
                }
                adapter = new MyRecyclerViewAdapter(jsonArray);
                recyclerView.setAdapter(adapter);

            } else {
                label.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);

            }

            // getString throws JSONException for a missing key; the catch then skips the remaining
            // setText calls, so later fields keep their layout text.
            subjectName.setText(jsonObject.getString("subjName"));
            submittedDoc.setText("Attachment");
            appealDescription.setText(jsonObject.getString("remark"));
            status.setText(jsonObject.getString("requestStatus"));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // docPath and documentName are read when the view is clicked; without a documentPath they
        // are null, and the link is invisible.
        submittedDoc.setOnClickListener(view -> {
            DownloadService.openOrDownloadAsRequired(this, docPath, documentName);
        });
    }



    /**
     * Adapter over the filtered remarks array; row i binds element i's staffName and staffRemarks.
     */
    class MyRecyclerViewAdapter extends RecyclerView.Adapter<MyRecyclerViewAdapter.MyViewHolder> {
        private JSONArray data;


        public MyRecyclerViewAdapter(JSONArray jsonArray) {
            this.data = jsonArray;
        }

        @NonNull
        @Override
        public MyRecyclerViewAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.student_attendance_appeal_remarks_tile, viewGroup, false);
            return new MyRecyclerViewAdapter.MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull MyRecyclerViewAdapter.MyViewHolder myViewHolder, int i) {
            // A row whose object lacks either key is logged and keeps whatever text its recycled
            // holder last showed.
            try {
                JSONObject jsonObject = data.getJSONObject(i);
                myViewHolder.TeacherName.setText(jsonObject.getString("staffName"));
                myViewHolder.remarks.setText(jsonObject.getString("staffRemarks"));

            } catch (JSONException e) {
                Log.e("Json Error", e.toString());
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return data.length();
        }


        class MyViewHolder extends RecyclerView.ViewHolder {
            private TextView TeacherName, remarks;

            MyViewHolder(@NonNull View itemView) {
                super(itemView);
                TeacherName =(TextView) itemView.findViewById(R.id.textView_studentAttendanceAppealRemarks_Detail_TeacherName);
                remarks =(TextView) itemView.findViewById(R.id.textView_studentAttendanceAppealRemarks_Detail_Tile_Teacherremarks);
            }
        }
    }
}
