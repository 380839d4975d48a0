/*
 * Builds the rows of a SimpleAdapter-backed list from maps that hold their text under the key "s",
 * and fills both the date field and the detail field of each tile from that one value.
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

public class DropSearchAdapter extends SimpleAdapter {
    public ArrayList<HashMap<String, Object>> data;
    public Context context;
    public DropSearchAdapter(Context context,
                             List<? extends Map<String, ?>> data, int resource,
                             String[] from, int[] to) {
        super(context, data, resource, from, to);
        // The caller must pass an ArrayList of HashMap; any other List type throws
        // ClassCastException here.
        this.data = (ArrayList<HashMap<String, Object>>) data;
        this.context = context;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RelativeLayout relatedCon = null;
        try {
            // A new tile is inflated on every call and convertView is not reused. Any exception,
            // such as a value under "s" that is not a CharSequence, is printed, and the method
            // returns whatever was built so far, which is null if inflation itself failed.
            LayoutInflater mlnf = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            relatedCon = (RelativeLayout) mlnf.inflate(
                    R.layout.student_dropbox_tile, null);
            TextView dateText = (TextView) relatedCon.findViewById(R.id.date_tv);
            TextView detailText = (TextView) relatedCon.findViewById(R.id.detail_tv);
            dateText.setText((CharSequence) data.get(position).get("s"));
            detailText.setText((CharSequence) data.get(position).get("s"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return relatedCon;
    }
}
