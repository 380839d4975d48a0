/*
 * Shows a list of row maps read-only, with the student name, the student id as roll number, and
 * either the marks or a status name. Nothing is written back. Pictures are looked up by student id
 * in stuImgMap, and an ImageFetcher is started with that map when one is absent.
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
import com.torlevex.LSA_College.activities.staff.AssignmentMarksActivity;
import com.torlevex.LSA_College.activities.staff.LSAStaffActionBarBaseClass;
import com.torlevex.LSA_College.components.RoundedCornerImageView;
import com.torlevex.LSA_College.system.common.LoginUtils;
import com.torlevex.LSA_College.util.common.CommonConstants;
import com.torlevex.LSA_College.util.common.ImageFetcher;
import com.torlevex.LSA_College.util.common.MobileUtils;

import java.util.HashMap;
import java.util.List;

/**
 * Read-only list of assignment rows filtered by status. Each row shows the marks of an ACCEPTED
 * solution, or the status label otherwise.
 */
public class AssignmentMarksFilterAdapter extends RecyclerView.Adapter<AssignmentMarksFilterAdapter.ViewHolder> {

    /**
     * Labels of the status codes 1 to 5, as AssignmentMarksActivity names them.
     */
    private static final String[] STATUS_LABELS = {"UNCHECKED", "REJECTED", "REDO", "ACCEPTED", "RESUBMITTED"};

    private Context context;
    private List<HashMap<String, Object>> dataList;
    private HashMap<String, Bitmap> stuImgMap;

    public AssignmentMarksFilterAdapter(List<HashMap<String, Object>> dataList, AssignmentMarksActivity activity) {
        this.dataList = dataList;
        this.context = activity;
        this.stuImgMap = new HashMap<>();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.staff_marks_tile_filter, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int i) {
        HashMap<String, Object> dataRow = dataList.get(i);
        final String stuId = String.valueOf(dataRow.get("studentId"));
        // String.valueOf on a missing value shows the text "null".
        viewHolder.stuName.setText(String.valueOf(dataRow.get("studentName")));
        viewHolder.stuRollNo.setText(stuId);
        int status = MobileUtils.toInt(dataRow.get("status"));
        // An ACCEPTED row shows its marks. Status n from 1 to 5 shows STATUS_LABELS[n-1], so
        // status 3 shows "REDO". Any other code shows empty text.
        if (status == CommonConstants.Assignments.ACCEPTED)
            viewHolder.marks.setText(String.valueOf(dataRow.get("marks")));
        else if (status >= 1 && status <= STATUS_LABELS.length)
            viewHolder.marks.setText(STATUS_LABELS[status - 1]);
        else
            viewHolder.marks.setText("");

        Bitmap bitmap = stuImgMap.get(stuId);
        if (bitmap == null) {
            // 0 until the view has been measured.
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
        /**
         * Plain TextView here, although it uses the same et_marks id as the editing tile.
         */
        TextView marks;
        TextView stuRollNo, stuName;
        RoundedCornerImageView imageView;

        public ViewHolder(View view) {
            super(view);
            stuRollNo = view.findViewById(R.id.tv_rollNo);
            stuName = view.findViewById(R.id.tv_name);
            marks = view.findViewById(R.id.et_marks);
            imageView = view.findViewById(R.id.imageView);
        }
    }
}
