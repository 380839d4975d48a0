/*
 * Shows learning-trigger content as list tiles, reusing a recycled tile when one is given, and
 * downloads a row's attached file on tap. The click handler passes the row's contentId and type to
 * getStudyMaterialOrAssignments. That method appends them to LoginUtils.DOWNLOAD_URL, hands the
 * URL to ServerMethods.downloadStudyMaterial, and shows a toast when the call reports failure.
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LearningTriggersAdapter extends SimpleAdapter {
    private final Context context;
    private final ArrayList<HashMap<String, Object>> data;
    private final LayoutInflater layoutInflater;

    public LearningTriggersAdapter(Context context,
                                   List<? extends Map<String, ?>> data, int resource,
                                   String[] from, int[] to) {
        super(context, data, resource, from, to);
        this.data = (ArrayList<HashMap<String, Object>>) data;

        this.context = context;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RelativeLayout mainFrameLayout;
        if (convertView == null)
            mainFrameLayout = (RelativeLayout) layoutInflater
                    .inflate(R.layout.student_content_layout_tile, null);
        else
            mainFrameLayout = (RelativeLayout) convertView;

        TextView tv_book = mainFrameLayout.findViewById(R.id.tv_book);
        // toString is called on title, subject, uploadDate, uploadedBy and isAttchmnt, and on
        // contentId and type when the user taps, so each must be present. Only description may be
        // missing.
        tv_book.setText(data.get(position).get("title").toString());

        TextView tv_chapter = mainFrameLayout.findViewById(R.id.tv_chapter);
        tv_chapter.setText(data.get(position).get("subject").toString());

        TextView tv_topic = mainFrameLayout.findViewById(R.id.tv_topic);
        tv_topic.setText(data.get(position).get("uploadDate").toString());

        // Visibility is set both ways, since a recycled row may carry a hidden description or
        // a hidden download area.
        mainFrameLayout.findViewById(R.id.clt_uploaded_by).setVisibility(View.GONE);
        // A missing description hides the field, while a present one, even an empty string, shows
        // it.
        if (data.get(position).get("description") == null) {
            mainFrameLayout.findViewById(R.id.tv_description).setVisibility(View.GONE);
        } else {
            TextView tv_description = mainFrameLayout
                    .findViewById(R.id.tv_description);
            tv_description.setVisibility(View.VISIBLE);
            tv_description.setText(data.get(position).get("description")
                    .toString());
        }

        TextView tv_chapterName = mainFrameLayout.findViewById(R.id.tv_chapter);
        // tv_chapter was filled with the subject above and is now overwritten with uploadedBy, so
        // the row shows the uploader in that field.
        tv_chapterName.setText(data.get(position).get("uploadedBy").toString());

        LinearLayout downloadLayout = mainFrameLayout.findViewById(R.id.downloadLL);
        downloadLayout.setAlpha((float) 0.4);

        // Only the exact string "false" hides the download controls.
        if (data.get(position).get("isAttchmnt").toString().equals("false")) {
            downloadLayout.setVisibility(View.GONE);
            mainFrameLayout.findViewById(R.id.iv_clt_dwnload).setVisibility(View.GONE);
        } else {
            downloadLayout.setVisibility(View.VISIBLE);
            mainFrameLayout.findViewById(R.id.iv_clt_dwnload).setVisibility(View.VISIBLE);
            // Each bind sets a new listener that replaces the one a recycled tile carried, so a
            // tap uses this row's position.
            downloadLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    getStudyMaterialOrAssignments(data.get(position).get("contentId").toString(),data.get(position).get("type").toString(),
                            data.get(position).get("title").toString()+data.get(position).get("uploadDate").toString());
                }
            });
        }
        return mainFrameLayout;

    }
    public void getStudyMaterialOrAssignments(String studyMaterialId,String type,String fileName) {
        String downloadUrl = LoginUtils.DOWNLOAD_URL;
        // Example: id "15" and type "pdf" append "requestType=download&contentId=15&type=pdf" to
        // DOWNLOAD_URL, with no separator added.
        downloadUrl += "requestType=download" + "&contentId=" + studyMaterialId+"&type="+type;
        boolean response = ServerMethods.downloadStudyMaterial(downloadUrl,
                context, fileName);
        if (!response) {
            Toast.makeText(context, "Downloading Failed", Toast.LENGTH_SHORT)
                    .show();
        }
    }
}
