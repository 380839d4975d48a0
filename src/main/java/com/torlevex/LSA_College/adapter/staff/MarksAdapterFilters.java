/*
 * Shows a read-only result row per student in a RecyclerView, with a photo, the name, the student
 * id, and one text holding either the entered marks or an attendance status label. Each bind reads
 * the first test in the row's testWiseMarksDataMap and picks the text from its attStat code,
 * looking the code up in the parallel attStatusCodes and attStatusList lists. Binding a row in
 * marks mode also writes MarksEntryActivity.testToLock, so that static value follows the marks
 * rows bound most recently.
 */
package com.torlevex.LSA_College.adapter.staff;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torlevex.LSA_College.R;
import com.torlevex.LSA_College.activities.staff.LSAStaffActionBarBaseClass;
import com.torlevex.LSA_College.activities.staff.MarksEntryActivity;
import com.torlevex.LSA_College.activities.staff.MarksEntrySelectionCriteria;
import com.torlevex.LSA_College.components.RoundedCornerImageView;
import com.torlevex.LSA_College.system.common.LoginUtils;
import com.torlevex.LSA_College.util.common.ImageFetcher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MarksAdapterFilters extends RecyclerView.Adapter<MarksAdapterFilters.ViewHolder> {

    private Context context;
    private List attStatusList = new ArrayList();
    private List attStatusCodes = new ArrayList();
    /**
     * Public and static, and set by each new instance, like the list in MarksAdapter.
     */
    public static List<HashMap<String, Object>> dataList;
    /**
     * Photo cache keyed by student id, passed to the fetcher together with the id.
     */
    private HashMap<String, Bitmap> stuImgMap;
    public boolean filter;

    public MarksAdapterFilters(List dataList,
                               List immutableAttStatusList,
                               List attStatusCodes,
                               Context context) {
        MarksAdapterFilters.dataList = dataList;
        this.attStatusCodes = attStatusCodes;
        this.attStatusList = immutableAttStatusList;
        this.context = context;
        this.stuImgMap = new HashMap<>();
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.staff_marks_tile_filter, null);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int i) {
        final String stuId = dataList.get(i).get("studentId").toString();
        viewHolder.marks.setCursorVisible(true);
        viewHolder.stuName.setText(dataList.get(i).get("studentName").toString());
        viewHolder.stuRollNo.setText(dataList.get(i).get("studentId").toString());
        JSONObject jsonObject = (JSONObject) dataList.get(i).get("testWiseMarksDataMap");
        Iterator iter = jsonObject.keys();
        // Only the first test is shown. An empty map throws NoSuchElementException here, since
        // next is called without checking hasNext.
        final String test = (String) iter.next();
        JSONObject testMarksObject = new JSONObject();
        try {
            testMarksObject = jsonObject.getJSONObject(test);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        iter = testMarksObject.keys();
        viewHolder.marks.setText("");
        try {
            // A missing attStat throws JSONException, which is caught below and leaves the text
            // blank. Unlike MarksAdapter, only -101 and -102 count as marks here, so -100 shows a
            // status label.
            int status = Integer.parseInt(testMarksObject.getString("attStat"));
            if (status != -102 && status != -101) {
                int statusNo = attStatusCodes.indexOf(status);
                if (statusNo != -1) {
                    // Codes and labels are parallel lists: the label at the code's index is shown,
                    // and an unknown code falls back to the first label.
                    viewHolder.marks.setText("" + attStatusList.get(statusNo));
                } else {
                    viewHolder.marks.setText("" + attStatusList.get(0));
                }
            }
            while (iter.hasNext()) {
                String key = (String) iter.next();
                if (!key.equals("attStat")) {
                    // For a marks row, each key other than attStat sets testToLock to checkedTest
                    // and that key joined by "#" (for example "Unit1#dataVal") and shows dataVal.
                    // The last marks row bound decides the final value.
                    if (status == -102 || status == -101) {
                        MarksEntryActivity.testToLock = MarksEntrySelectionCriteria.checkedTest + "#" + key;
                        viewHolder.marks.setText(String.valueOf("" + testMarksObject.get("dataVal")));
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The cache skips refetching a photo already stored for this id.
        Bitmap bitmap = stuImgMap.get(stuId);
        if (bitmap == null) {
            int height = viewHolder.imageView.getMeasuredHeight();
            new ImageFetcher(context, viewHolder.imageView, height, stuImgMap, stuId)
                    .executeOnExecutor(LSAStaffActionBarBaseClass.threadPoolExecutor, LoginUtils.IMAGE_URL + stuId);
        } else {
            viewHolder.imageView.setImageBitmap(bitmap);
        }
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView marks;
        TextView stuRollNo, stuName;
        View view;
        RoundedCornerImageView imageView;

        public ViewHolder(View view) {
            super(view);
            this.view = view;
            stuRollNo = view.findViewById(R.id.tv_rollNo);
            stuName = view.findViewById(R.id.tv_name);
            marks = view.findViewById(R.id.et_marks);
            imageView = view.findViewById(R.id.imageView);
        }

        public void setVisibility(int visibility) {
            this.view.setVisibility(visibility);
        }

    }
}
