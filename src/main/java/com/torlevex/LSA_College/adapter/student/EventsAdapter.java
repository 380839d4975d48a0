/*
 * Renders event maps as list tiles in a SimpleAdapter-based list. A fresh tile is inflated for
 * each row, and the title, subject, upload date and description are written into its text fields.
 * The subject field is filled and then hidden, so only the title, date and description show.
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

public class EventsAdapter extends SimpleAdapter {
    private final Context context;
    private final ArrayList<HashMap<String, Object>> data;
    private final LayoutInflater layoutInflater;

    public EventsAdapter(Context context,
                         List<? extends Map<String, ?>> data, int resource,
                         String[] from, int[] to) {
        super(context, data, resource, from, to);
        // The caller must pass an ArrayList of HashMap, or this cast fails.
        this.data = (ArrayList<HashMap<String, Object>>) data;

        this.context = context;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored, so every call inflates a new tile.
        RelativeLayout mainFrameLayout = (RelativeLayout) layoutInflater.inflate(
                R.layout.content_layout_tile, null);

        TextView tv_book = (TextView) mainFrameLayout
                .findViewById(R.id.tv_book);
        // toString is called on each value, so all four keys must be present and non-null in every
        // map, or getView throws NullPointerException.
        tv_book.setText(data.get(position).get("title").toString());

        TextView tv_chapter = (TextView) mainFrameLayout
                .findViewById(R.id.tv_chapter);
        tv_chapter.setText(data.get(position).get("subject").toString());

        TextView tv_topic = (TextView) mainFrameLayout
                .findViewById(R.id.tv_topic);
        tv_topic.setText(data.get(position).get("uploadDate").toString());

        TextView tv_description = (TextView) mainFrameLayout
                .findViewById(R.id.tv_description);
        tv_description.setText(data.get(position).get("description")
                .toString());

        mainFrameLayout.findViewById(R.id.tv_chapter).setVisibility(View.GONE);
        return mainFrameLayout;

    }

}
