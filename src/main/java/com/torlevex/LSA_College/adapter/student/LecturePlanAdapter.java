/*
 * Shows lecture plan rows, each a map of strings, as list tiles with period, chapter, topic and
 * date fields. getView reuses a recycled tile when it is given one. For each field, it shows the
 * text when the value is present and non-empty and hides the field otherwise, so a reused tile
 * never keeps a previous row's text or visibility.
 */
package com.torlevex.LSA_College.adapter.student;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.torlevex.LSA_College.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LecturePlanAdapter extends SimpleAdapter {
    private final Context context;
    private final ArrayList<HashMap<String, String>> data;
    private final LayoutInflater layoutInflater;

    public LecturePlanAdapter(Context context, List<? extends Map<String, String>> data, int resource,
                              String[] from, int[] to) {
        super(context, data, resource, from, to);
        // The caller must pass an ArrayList of HashMap, or this cast throws.
        this.data = (ArrayList<HashMap<String, String>>) data;
        this.context = context;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RelativeLayout mainFrameLayout;
        if (convertView == null) {
            mainFrameLayout = (RelativeLayout) layoutInflater.inflate(
                    R.layout.student_lecture_tile, null);
        } else {
            mainFrameLayout = (RelativeLayout) convertView;
        }
        // Keys are read with get, so a missing key yields null and hides the field instead of
        // throwing.
        String period_str = data.get(position).get("periodNo");
        TextView periodText = mainFrameLayout.findViewById(R.id.tv_period);
        // A period of "0" counts as no period: "3" shows as 3, while "0", an empty string or a
        // missing key hides the field.
        if (period_str != null && !period_str.equals("") && !period_str.equals("0")) {
            periodText.setVisibility(View.VISIBLE);
            periodText.setText(period_str);
        } else {
            periodText.setVisibility(View.GONE);
        }

        String chapter_str = data.get(position).get("chptrNm");
        TextView chapterText = mainFrameLayout.findViewById(R.id.tv_chapter);
        if (chapter_str != null && !chapter_str.equals("")) {
            chapterText.setVisibility(View.VISIBLE);
            chapterText.setText(chapter_str);
        } else {
            chapterText.setVisibility(View.GONE);
        }

        String topic_str = data.get(position).get("tpcNm");
        TextView topicText = mainFrameLayout.findViewById(R.id.tv_topic);
        if (topic_str != null && !topic_str.equals("")) {
            topicText.setVisibility(View.VISIBLE);
            topicText.setText(topic_str);
        } else {
            topicText.setVisibility(View.GONE);
        }

        String date_str = data.get(position).get("date");
        TextView dateText = mainFrameLayout.findViewById(R.id.tv_date);
        if (date_str != null && !date_str.equals("")) {
            dateText.setVisibility(View.VISIBLE);
            dateText.setText(date_str);
        } else {
            dateText.setVisibility(View.GONE);
        }

        return mainFrameLayout;

    }
}
