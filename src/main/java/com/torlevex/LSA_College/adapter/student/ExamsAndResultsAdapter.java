/*
 * Shows exam and result entries as list tiles and lets the user download an entry's attachment.
 * getView fills the title, subject, upload date and description through Utility.setText and hides
 * the uploader line. It then either hides the download area or wires it to
 * getStudyMaterialOrAssignments. That method appends the entry's ancmntNo and attchmntNo to
 * LoginUtils.DOWNLOAD_URL, passes the URL to ServerMethods.downloadStudyMaterial, and shows a
 * toast when the call reports failure.
 */
package com.torlevex.LSA_College.adapter.student;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.torlevex.LSA_College.R;
import com.torlevex.LSA_College.server.student.ServerMethods;
import com.torlevex.LSA_College.system.common.LoginUtils;
import com.torlevex.LSA_College.system.common.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExamsAndResultsAdapter extends SimpleAdapter {
    private final Context context;
    private final ArrayList<HashMap<String, Object>> data;
    private final LayoutInflater layoutInflater;

    public ExamsAndResultsAdapter(Context context,
                                  List<? extends Map<String, ?>> data,
                                  int resource, String[] from, int[] to) {
        super(context, data, resource, from, to);
        this.data = (ArrayList<HashMap<String, Object>>) data;
        this.context = context;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RelativeLayout mainFrameLayout = (RelativeLayout) layoutInflater.inflate(
                R.layout.student_content_layout_tile, null);
        // The map is captured as final so that the click listener created below can read it when
        // the user taps.
        final HashMap<String, Object> exam = this.data.get(position);

        //Sets Exam Title
        TextView tv_book = mainFrameLayout.findViewById(R.id.tv_book);
        // String.valueOf turns a missing key into the text "null" instead of throwing.
        Utility.setText(tv_book, String.valueOf(exam.get("title")), false);

        //Sets Exam Subject
        TextView tv_chapter = mainFrameLayout.findViewById(R.id.tv_chapter);
        Utility.setText(tv_chapter, String.valueOf(exam.get("subject")), false);

        //Sets Exam Upload Date
        TextView tv_topic = mainFrameLayout.findViewById(R.id.tv_topic);
        Utility.setText(tv_topic, String.valueOf(exam.get("uploadDate")), false);

        //Sets Exam Description
        TextView tv_description = mainFrameLayout.findViewById(R.id.tv_description);
        Utility.setText(tv_description, String.valueOf(exam.get("description")), false);

        mainFrameLayout.findViewById(R.id.clt_uploaded_by).setVisibility(View.GONE);

        LinearLayout downloadLayout = mainFrameLayout.findViewById(R.id.downloadLL);
        // The download area is drawn at 40% opacity whether or not a listener is attached.
        downloadLayout.setAlpha((float) 0.4);

        // Only the exact string "false" hides the download controls; any other value, including
        // "False", keeps them and installs the listener. A missing isAttchmnt key throws here.
        if (exam.get("isAttchmnt").toString().equals("false")) {
            downloadLayout.setVisibility(View.GONE);
            mainFrameLayout.findViewById(R.id.iv_clt_dwnload).setVisibility(View.GONE);
        } else {
            downloadLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The file name is the title with the upload date appended directly and no
                    // separator, so title "A" and date "B" give "AB".
                    getStudyMaterialOrAssignments(exam.get("ancmntNo").toString(),data.get(position).get("attchmntNo").toString(),
                            data.get(position).get("title").toString()+data.get(position).get("uploadDate").toString());
                }
            });
        }
        return mainFrameLayout;
    }
    public void getStudyMaterialOrAssignments(String studyMaterialId,String type,String fileName) {
        String downloadUrl = LoginUtils.DOWNLOAD_URL;
        // Example: studyMaterialId "12" and type "3" append
        // "requestType=placementData&ancmntNo=12&attchmntNo=3" directly after DOWNLOAD_URL, with
        // no separator added.
        downloadUrl += "requestType=placementData&ancmntNo=" + studyMaterialId+"&attchmntNo="+type;
        boolean response = ServerMethods.downloadStudyMaterial(downloadUrl,
                context, fileName);
        // Only a false return is reported to the user; a successful download shows nothing here.
        if (!response) {
            Toast.makeText(context, "Downloading Failed", Toast.LENGTH_SHORT)
                    .show();
        }
    }
}
