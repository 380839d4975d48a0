/*
 * Shows fee entries as list tiles and downloads an entry's attachment on tap. getView fills each
 * text field only when its value is non-empty and hides it otherwise, and it hides the uploader
 * line. It then either hides the download area or wires it to read the announcement number from
 * the entry's fileDtlsDTO array. getAttachment appends that number and the entry's type to
 * LoginUtils.DOWNLOAD_URL, asks ServerMethods.downloadStudyMaterial for the file, and shows a
 * toast when that call reports failure.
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
import com.torlevex.LSA_College.system.common.JSonHelper;
import com.torlevex.LSA_College.system.common.LoginUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class FeesAdapter extends SimpleAdapter {
    private final Context context;
    private final ArrayList<HashMap<String, Object>> data;
    private final LayoutInflater layoutInflater;

    public FeesAdapter(Context context, List<? extends Map<String, ?>> data, int resource,
                       String[] from, int[] to) {
        super(context, data, resource, from, to);
        this.data = (ArrayList<HashMap<String, Object>>) data;
        this.context = context;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new tile is inflated for every row, so the GONE settings below never carry over to
        // another row.
        RelativeLayout mainFrameLayout = (RelativeLayout) layoutInflater.inflate(
                R.layout.student_content_layout_tile, null);

        // Each of title, subject, uploadDate and description must be present, since toString is
        // called on it before any test. An empty string hides the matching field.
        String title_str = data.get(position).get("title").toString();
        if (title_str != null && !title_str.equals("")) {
            TextView tv_book = mainFrameLayout.findViewById(R.id.tv_book);
            tv_book.setText(data.get(position).get("title").toString());
        } else {
            mainFrameLayout.findViewById(R.id.tv_book).setVisibility(View.GONE);
        }
        String subject_str = data.get(position).get("subject").toString();
        if (subject_str != null && !subject_str.equals("")) {
            TextView tv_chapter = mainFrameLayout.findViewById(R.id.tv_chapter);
            tv_chapter.setText(data.get(position).get("subject").toString());
        } else {
            mainFrameLayout.findViewById(R.id.tv_chapter).setVisibility(View.GONE);
        }
        String uploadDate_str = data.get(position).get("uploadDate").toString();
        if (uploadDate_str != null && !uploadDate_str.equals("")) {
            TextView tv_topic = mainFrameLayout.findViewById(R.id.tv_topic);
            tv_topic.setText(data.get(position).get("uploadDate").toString());
        } else {
            mainFrameLayout.findViewById(R.id.tv_topic).setVisibility(View.GONE);
        }
        String description_str = data.get(position).get("description")
                .toString();
        if (description_str != null && !description_str.equals("")) {
            TextView tv_description = mainFrameLayout
                    .findViewById(R.id.tv_description);
            tv_description.setText(data.get(position).get("description")
                    .toString());
        } else {
            mainFrameLayout.findViewById(R.id.tv_description).setVisibility(View.GONE);
        }
        // This overwrites the subject text set above with a single space. When the subject was
        // empty the view stays hidden; otherwise it shows as blank.
        TextView tv_chapter = mainFrameLayout.findViewById(R.id.tv_chapter);
        tv_chapter.setText(" ");
        mainFrameLayout.findViewById(R.id.clt_uploaded_by).setVisibility(View.GONE);

        LinearLayout downloadLayout = mainFrameLayout.findViewById(R.id.downloadLL);
        // The download area is drawn at 40% opacity whether or not it gets a listener.
        downloadLayout.setAlpha((float) 0.4);

        // Only the exact string "false" hides the download area; a missing isAttchmnt key throws.
        if (data.get(position).get("isAttchmnt").toString().equals("false")) {
            downloadLayout.setVisibility(View.GONE);
        } else {
            downloadLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The fileDtlsDTO value must be a JSONArray. ancmntNo is read from the map
                    // that JSonHelper.jsonToMap returns, and a value there that is not a String
                    // fails the cast.
                    Map fileDetails = JSonHelper
                            .jsonToMap((JSONArray) data.get(position).get("fileDtlsDTO"));
                    String id = (String) fileDetails.get("ancmntNo");
                    getAttachment(id, data.get(position).get("type").toString(), data.get(position).get("title").toString()+data.get(position).get("uploadDate").toString());
                }
            });
        }
        return mainFrameLayout;

    }
    public void getAttachment(String ancmntNo, String flag, String fileName) {
        String downloadUrl = LoginUtils.DOWNLOAD_URL;
        // This query starts with "&". Example: ancmntNo "7" and flag "2" append
        // "&requestType=announcementData&announcementId=7&type=2" to DOWNLOAD_URL.
        downloadUrl += "&requestType=announcementData&announcementId=" + ancmntNo
                + "&type=" + flag;
        boolean response = ServerMethods.downloadStudyMaterial(downloadUrl,
                context, fileName);
        // Only a false return from the download call shows the failure toast.
        if (!response) {
            Toast.makeText(context, "Downloading Failed", Toast.LENGTH_SHORT)
                    .show();
        }
    }

}
