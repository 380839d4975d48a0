/*
 * Builds one attendance tile per student row, showing the photo, name, id and a button that flips
 * the row's status between "P" and "A". The rows live in a public static list that the constructor
 * points at the list it is given, so each status set by a tile or a click can be read through
 * AttendanceAdapter.data. Each tile is built on the first getView for its position and cached in
 * an array, and that tile is returned from then on, with convertView ignored.
 */
package com.torlevex.LSA_College.adapter.staff;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.torlevex.LSA_College.R;
import com.torlevex.LSA_College.activities.staff.LSAStaffActionBarBaseClass;
import com.torlevex.LSA_College.components.RoundedCornerImageView;
import com.torlevex.LSA_College.system.common.LoginUtils;
import com.torlevex.LSA_College.util.common.ImageFetcher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AttendanceAdapter extends SimpleAdapter {

    public static int positionPointer;
    /**
     * Static, so every instance shares it, and it holds the list of whichever adapter was
     * constructed last.
     */
    public static ArrayList<HashMap<String, Object>> data;
    /**
     * One cached tile per position, sized from the list at construction, so the list must not grow
     * afterwards or getView indexes past the end.
     */
    RelativeLayout attendanceTile[];
    LayoutInflater layoutInflater;
    public Context context;
    /**
     * Sets the status a row with a blank status gets: 1 gives "P", and any other value gives "A".
     */
    int defaultAttendance=4;

    public AttendanceAdapter(Context context, List<? extends Map<String, ?>> data, int resource,
                             String[] from, int[] to, int defaultAttendance) {
        super(context, data, resource, from, to);
        // The cast requires the caller to pass an ArrayList of HashMaps; any other list type fails
        // here with a ClassCastException.
        AttendanceAdapter.data = (ArrayList<HashMap<String, Object>>) data;
        this.context = context;
        attendanceTile = new RelativeLayout[data.size()];
        layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.defaultAttendance = defaultAttendance;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Tiles are built once per position and reused afterwards
        if (attendanceTile[position] != null)
            return attendanceTile[position];

        final RelativeLayout view = (RelativeLayout) layoutInflater.inflate(R.layout.staff_attendance_tile, null);
        TextView rollNoView = view.findViewById(R.id.tv_rollNo);
        TextView nameView = view.findViewById(R.id.tv_name);
        final Button attendanceToggleButton = view.findViewById(R.id.btn_attendanceToggleButton);
        RoundedCornerImageView studentImageView = view.findViewById(R.id.iv_studentImage);
        // Integer division runs first, so a measured height of 140 gives 140 / 7 * 6 = 120.
        int height = view.getMeasuredHeight() / 7 * 6;


        ImageFetcher imageFetcher = new ImageFetcher(context, studentImageView, height);

        imageFetcher
                .executeOnExecutor(LSAStaffActionBarBaseClass.threadPoolExecutor
                        , LoginUtils.IMAGE_URL + data.get(position).get("stuId").toString());

        String data_stuNam = data.get(position).get("stuNam").toString();
        if (data_stuNam != null && !data_stuNam.equals(""))
            nameView.setText(data_stuNam);

        String data_rollNo = data.get(position).get("stuId").toString();
        if (data_rollNo != null && !data_rollNo.equals(""))
            rollNoView.setText(data_rollNo);

        // A blank status is replaced by the default and written back into the row, so once its
        // tile is built a row always holds a non-blank status.
        String attendanceState = data.get(position).get("status").toString().trim();

        if (!attendanceState.equals("")) {
            attendanceToggleButton.setText(attendanceState);
        } else
            switch (defaultAttendance) {
                case 0:
                default:
                    attendanceToggleButton.setText("A");
                    data.get(position).put("status", "A");
                    break;
                case 1:
                    attendanceToggleButton.setText("P");
                    data.get(position).put("status", "P");
                    break;
            }

        // Only "P" and "A" flip, so a tile showing any other status text ignores clicks. Each flip
        // is written to the row at once.
        attendanceToggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (attendanceToggleButton.getText().equals("P")) {
                    attendanceToggleButton.setText("A");
                    data.get(position).put("status", "A");
                } else if (attendanceToggleButton.getText().equals("A")) {
                    attendanceToggleButton.setText("P");
                    data.get(position).put("status", "P");
                }
            }
        });
        attendanceTile[position] = view;
        return attendanceTile[position];
    }

}
