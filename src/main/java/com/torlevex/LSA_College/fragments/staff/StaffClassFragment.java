/*
 * Shows one class's dashboard for a staff user: today's attendance, pending attendance dates,
 * previous and next lectures, assignments, study material and exams, with taps leading into
 * related activities. onCreateView turns the "index" argument into a zero-based position. It then
 * either draws the details cached in ServerMethods.classDetails or fetches them in the background
 * through LSAsyncTask, which caches the result and clears that class's classDtlChngd flag.
 * setClassDetails writes the JSON into the views, and collapseAll and visibleAll fade the rows of
 * mainLL out and animate them back in. Every listener reads ServerMethods' shared per-class lists
 * (sexnIds, classesLabels) at the same index, and the heading opens a class picker reported
 * through StaffClassFragmentListener.
 */
package com.torlevex.LSA_College.fragments.staff;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.torlevex.LSA_College.R;
import com.torlevex.LSA_College.activities.staff.AsgnmntSoluList;
import com.torlevex.LSA_College.activities.staff.MarkAttendanceStaffSelectionActivity;
import com.torlevex.LSA_College.activities.staff.MarksEntryActivity;
import com.torlevex.LSA_College.activities.staff.StaffAssessmentActivity;
import com.torlevex.LSA_College.activities.staff.StaffLTListActivity;
import com.torlevex.LSA_College.activities.staff.StaffLecturePlan;
import com.torlevex.LSA_College.components.call_back_interfaces.StaffClassFragmentListener;
import com.torlevex.LSA_College.server.staff.ServerMethods;
import com.torlevex.LSA_College.system.common.DoAsASyncTask;
import com.torlevex.LSA_College.system.common.JSonHelper;
import com.torlevex.LSA_College.system.common.LSAsyncTask;
import com.torlevex.LSA_College.system.common.LoginUtils;
import com.torlevex.LSA_College.system.common.Utility;
import com.torlevex.LSA_College.util.common.MobileUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StaffClassFragment extends Fragment {
    /**
     * Callback set by the host; while it is null, tapping the class heading does nothing, and
     * otherwise it receives the picked class position.
     */
    StaffClassFragmentListener classNameClickListener;

    public StaffClassFragmentListener getClassNameClickListener() {
        return classNameClickListener;
    }

    public void setClassNameClickListener(StaffClassFragmentListener classNameClickListener) {
        this.classNameClickListener = classNameClickListener;
    }

    /**
     * Root view inflated in onCreateView; null before that, which is why collapseAll and
     * visibleAll check it first.
     */
    View classLayout;
    /**
     * Zero-based position of this class in ServerMethods' per-class lists (sexnIds, classDetails,
     * classDtlChngd, classesLabels).
     */
    int index;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The argument is one-based, so "index" 1 maps to position 0; a missing argument reads as
        // 0, giving -1, and the block below is skipped, leaving an empty layout with no data or
        // listeners.
        index = getArguments().getInt("index") - 1;
        classLayout = inflater.inflate(R.layout.class_details2, container, false);

        if (index >= 0) {
            // Fetches when nothing is cached yet or this class's slot is still null, refetches
            // when its classDtlChngd flag is true, and otherwise redraws the cached object with
            // the fade-in animation.
            if (ServerMethods.classDetails == null || ServerMethods.classDetails.get(index) == null) {
                fetchClassDetails();
            } else if (ServerMethods.classDtlChngd.get(index)) {
                fetchClassDetails();
            } else {
                setClassDetails(ServerMethods.classDetails.get(index), true);
            }

            ((TextView) classLayout.findViewById(R.id.tv_classHeading)).setText(MobileUtils.getClassName(index));
            // Listeners are attached only for a valid index, because each one reads the shared
            // per-class lists at that position.
            setListeners();
        }

        return classLayout;
    }

    /**
     * Loads this class's details from the server off the main thread; the result is cached in
     * ServerMethods and then drawn, so later visits can skip the request.
     */
    private void fetchClassDetails() {
        new LSAsyncTask<>(getActivity(), new DoAsASyncTask() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public Object doInBackground(Object... params) {

                // The request key is this class's sexnIds entry turned into a string by
                // JSonHelper; if that conversion throws, a String is returned as the error marker.
                String sxn = "";
                try {
                    sxn = JSonHelper.jsonArrayToString(ServerMethods.sexnIds.get(index)).toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                    // onPostExecute treats any String result as failure and returns without
                    // touching the views.
                    return "Some error occurred!!";
                }

                ArrayList<BasicNameValuePair> apiParams = new ArrayList<>();
                apiParams.add(new BasicNameValuePair("moduleId", "learningMgmtModule"));
                apiParams.add(new BasicNameValuePair("operationId", "FETCH_DTLS"));
                apiParams.add(new BasicNameValuePair("progDispStageSubjSxn", sxn));

                // A non-String result is expected to be a JSONArray whose element 1 holds the
                // class details.
                return ServerMethods.getClassDetails(apiParams);
            }

            @Override
            public void onProgressUpdate(Object... values) {

            }

            @Override
            public void onCancelled() {

            }

            @Override
            public void onCancelled(Object o) {

            }

            @Override
            public void onPostExecute(Object s) {
                if (s instanceof String) {
                    return;
                }
                try {
                    JSONArray jsonArray = (JSONArray) s;
                    // Element 0 is only read here; an array with fewer than two objects throws,
                    // the catch below logs it, and nothing is cached or drawn.
                    jsonArray.getJSONObject(0);
                    JSONObject jsonObject2 = jsonArray.getJSONObject(1);
                    // Both cache lists are created on the first successful fetch, sized to sexnIds
                    // and filled with null and true, so every other class still counts as not
                    // fetched; with 3 classes they start as [null, null, null] and [true, true,
                    // true].
                    if (ServerMethods.classDetails == null) {
                        ServerMethods.classDetails = new ArrayList<>(ServerMethods.sexnIds.size());
                        ServerMethods.classDtlChngd = new ArrayList<>(ServerMethods.sexnIds.size());
                        for (int i = 0; i < ServerMethods.sexnIds.size(); i++) {
                            ServerMethods.classDetails.add(null);
                            ServerMethods.classDtlChngd.add(true);
                        }
                    }
                    // The slot is stored and its flag cleared before drawing, so onResume and the
                    // next onCreateView use this copy instead of refetching.
                    ServerMethods.classDetails.set(index, jsonObject2);
                    ServerMethods.classDtlChngd.set(index, false);
                    // Drawn without the collapse and fade-in because the views are already visible
                    // by the time the fetch returns.
                    setClassDetails(jsonObject2, false);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).execute();
    }

    /**
     * Fills every section present in the details object; sections whose key is missing keep their
     * current text. With animate set, the rows are hidden first and animated in at the end.
     */
    private void setClassDetails(JSONObject jsonObject, boolean animate) {
        // A single catch wraps all regions, so a JSONException in one region stops the rest from
        // being filled; visibleAll below still runs.
        try {
            if (animate) {
                collapseAll();
            }

            //region AttendanceDTO
            if (jsonObject.has("attendanceDTO")) {
                JSONObject attDTO = jsonObject.getJSONObject("attendanceDTO");
                if (attDTO != null) {
                    ((TextView) classLayout.findViewById(R.id.attn_data1)).setText(attDTO.getString("today"));
                    ((TextView) classLayout.findViewById(R.id.attn_stats)).setText(attDTO.getString("present") + "/" + attDTO.getString("strength"));
                }
            }
            //endregion

            //region Mark Attendance
            if (jsonObject.has("unmrkdDtDTOs")) {
                // The pending dates become a list of maps; the first entry is shown inline, and
                // the rest go in the popup opened from mark_all.
                final ArrayList<HashMap<String, Object>> list = JSonHelper.jsonArrayToArrayList(jsonObject.getJSONArray("unmrkdDtDTOs"));
                if (list.size() == 0) {
                    ((TextView) classLayout.findViewById(R.id.attn_date)).setText("No pending Attendance");
                } else {
                    final HashMap<String, Object> map = list.get(0);
                    String dt = map.get("unMrkDt").toString();
                    // Keeps all but the last 11 characters of the date string;
                    // MarkAttendanceAdapter.getView trims the same way so the popup rows match
                    // this label.
                    dt = dt.substring(0, dt.length() - 11);
                    String lbl = dt + " " + map.get("acvtyLbl") + " (" + map.get("sxnGrpLbl") + ")";
                    ((TextView) classLayout.findViewById(R.id.attn_date)).setText(lbl);
                    // The listener captures the first pending entry and checks the
                    // LEAVES_AND_ATTENDANCE permission at tap time rather than at draw time.
                    classLayout.findViewById(R.id.attn_date).setOnClickListener(view -> {
                        if (MobileUtils.getJSONBoolean(LoginUtils.modulePermissions, "LEAVES_AND_ATTENDANCE")) {
                            try {
                                // The untrimmed unMrkDt string is parsed with Date(String) and
                                // reformatted by Utility.dateToString for the next screen.
                                Date d = new Date(map.get("unMrkDt").toString());
                                JSONArray jsonArray = ServerMethods.sexnIds.get(index);
                                // Passes the class's sexnIds entries in the order 0, 1, 2, 4, 3,
                                // 5, 6, 7, 8, so that array needs at least nine entries; a failing
                                // getString lands in the catch and no screen opens.
                                startActivity(MarkAttendanceStaffSelectionActivity.getIntent(
                                        getActivity(), MobileUtils.getClassName(index),
                                        (map.get("sxnGrp").toString().equals("0") ? "All Groups" : "Specific Group"),
                                        Utility.dateToString(d), jsonArray.getString(0),
                                        jsonArray.getString(1), jsonArray.getString(2),
                                        jsonArray.getString(4), jsonArray.getString(3),
                                        jsonArray.getString(5), jsonArray.getString(6),
                                        jsonArray.getString(7), jsonArray.getString(8),
                                        map.get("acvtyTyp").toString(), map.get("sxnGrp").toString(),
                                        "0", ""));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            Toast.makeText(getContext(), "You don't have permission for attendance", Toast.LENGTH_SHORT).show();
                        }
                    });

                    // The extra button appears only with two or more pending dates, because the
                    // popup leaves out the entry already shown inline.
                    if (list.size() > 1) {
                        classLayout.findViewById(R.id.mark_all).setVisibility(View.VISIBLE);
                        classLayout.findViewById(R.id.mark_all).setOnClickListener(view -> {
                            ListPopupWindow listPopupWindow = new ListPopupWindow(getActivity());
                            MarkAttendanceAdapter adapter = new MarkAttendanceAdapter(list);
                            listPopupWindow.setAdapter(adapter);
                            listPopupWindow.setModal(true);
                            listPopupWindow.setAnchorView(view);
                            // Sizes the popup to the widest row measured from the adapter so the
                            // labels are not clipped.
                            listPopupWindow.setContentWidth(Utility.measureWidth(adapter, getActivity()));
                            listPopupWindow.setOnItemClickListener((adapterView, view1, i, l) -> {
                                try {
                                    if (MobileUtils.getJSONBoolean(LoginUtils.modulePermissions, "LEAVES_AND_ATTENDANCE")) {
                                        // the popup leaves out the first entry, so row i is entry i + 1
                                        HashMap<String, Object> item = list.get(i + 1);
                                        Date d = new Date(item.get("unMrkDt").toString());
                                        JSONArray jsonArray = ServerMethods.sexnIds.get(index);
                                        // Same arguments as the inline tap, taken from the chosen
                                        // popup entry instead of the first one.
                                        startActivity(MarkAttendanceStaffSelectionActivity.getIntent(
                                                getActivity(), MobileUtils.getClassName(index),
                                                (item.get("sxnGrp").toString().equals("0") ? "All Groups" : "Specific Group"),
                                                Utility.dateToString(d), jsonArray.getString(0),
                                                jsonArray.getString(1), jsonArray.getString(2),
                                                jsonArray.getString(4), jsonArray.getString(3),
                                                jsonArray.getString(5), jsonArray.getString(6),
                                                jsonArray.getString(7), jsonArray.getString(8),
                                                item.get("acvtyTyp").toString(), item.get("sxnGrp").toString(),
                                                "0", ""));
                                    } else {
                                        Toast.makeText(getContext(), "You don't have permission for attendance", Toast.LENGTH_SHORT).show();
                                    }
                                    // Dismissed after either branch, so a denied permission also
                                    // closes the popup.
                                    listPopupWindow.dismiss();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            });
                            listPopupWindow.show();
                        });
                    }
                }
            }
            //endregion

            //region prevLecture
            if (jsonObject.has("prevLecture")) {
                // Previous lecture text is the lecture date followed directly by the linked topic,
                // each included only when present.
                JSONObject lecDTO = jsonObject.getJSONObject("prevLecture");
                if (lecDTO == null) {
                    ((TextView) classLayout.findViewById(R.id.lect_data1)).setText(" \n ");
                } else {
                    String lecture = "";
                    if (lecDTO.has("lectDt")) {
                        lecture += lecDTO.getString("lectDt");
                    }
                    if (lecDTO.has("lecturePlanDTO") && lecDTO.getJSONObject("lecturePlanDTO").has("topicLinked")) {
                        lecture += lecDTO.getJSONObject("lecturePlanDTO").getString("topicLinked");
                    }
                    ((TextView) classLayout.findViewById(R.id.lect_data1)).setText(lecture);
                }
            }
            //endregion

            //region nextLecture
            if (jsonObject.has("nextLecture")) {
                // Next lecture uses the same date-plus-topic rule as the previous lecture, written
                // to lect_data2.
                JSONObject lecDTO = jsonObject.getJSONObject("nextLecture");
                if (lecDTO == null) {
                    ((TextView) classLayout.findViewById(R.id.lect_data2)).setText(" \n ");
                } else {
                    String lecture = "";
                    if (lecDTO.has("lectDt")) {
                        lecture += lecDTO.getString("lectDt");
                    }
                    if (lecDTO.has("lecturePlanDTO") && lecDTO.getJSONObject("lecturePlanDTO").has("topicLinked")) {
                        lecture += lecDTO.getJSONObject("lecturePlanDTO").getString("topicLinked");
                    }
                    ((TextView) classLayout.findViewById(R.id.lect_data2)).setText(lecture);
                }
            }
            //endregion

            //region Assignment
            if (jsonObject.has("nextAssignment")) {
                // Shows the next assignment's upload date, formatted by MobileUtils.dateMonth, on
                // one line and its title on the next; both are taken from resourceBasicDTO.
                JSONObject resoNAs = jsonObject.getJSONObject("nextAssignment");
                if (resoNAs.has("resourceBasicDTO")) {
                    JSONObject resBdjo = resoNAs.getJSONObject("resourceBasicDTO");
                    String assgDis = "";
                    if (resBdjo.has("resourceUpldDate")) {
                        assgDis += MobileUtils.dateMonth(MobileUtils.newDateFromString(resBdjo.getString("resourceUpldDate"))) + "\n";
                    }

                    if (resBdjo.has("resourceTitle")) {
                        assgDis += resBdjo.getString("resourceTitle");
                    }
                    ((TextView) classLayout.findViewById(R.id.assign_data1)).setText(assgDis);
                }
            }
            //endregion

            //region previous Assignement
            if (jsonObject.has("prevAssignment")) {
                JSONObject prevAss = jsonObject.getJSONObject("prevAssignment");
                // An empty prevAssignment object leaves both the solution count and the assignment
                // text unchanged.
                if (prevAss != null && prevAss.length() > 0) {
                    if (prevAss.has("submissionDTO")) {
                        JSONObject submiDto = prevAss.getJSONObject("submissionDTO");
                        String data = "";
                        if (submiDto.has("totalSol") && submiDto.has("sectionStrength")) {
                            // The two int counts are added before string concatenation starts, so
                            // totalSol 20, lateSubmitCount 3 and sectionStrength 30 give "23/30".
                            data = submiDto.getInt("totalSol") + submiDto.getInt("lateSubmitCount") + "/" + submiDto.getInt("sectionStrength");
                        }
                        ((TextView) classLayout.findViewById(R.id.no_solution)).setText(data);
                    }

                    if (prevAss.has("resourceBasicDTO")) {
                        JSONObject prevAss2 = prevAss.getJSONObject("resourceBasicDTO");
                        final String resourceTitle = prevAss2.getString("resourceTitle");
                        final String resourceId = prevAss2.getString("resourceId");
                        // Tapping the solution count opens the solution list for this assignment,
                        // identified by resourceId together with the class index.
                        classLayout.findViewById(R.id.no_solution).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(getActivity(), AsgnmntSoluList.class);
                                intent.putExtra("resourceTitle", resourceTitle);
                                intent.putExtra("index", index);
                                intent.putExtra("resourceId", resourceId);
                                startActivity(intent);
                            }
                        });
                        // Unlike the count above, the upload date here is read without a has
                        // check.
                        String data = MobileUtils.dateMonth(MobileUtils.newDateFromString(prevAss2.getString("resourceUpldDate"))) + "\n" + resourceTitle;
                        ((TextView) classLayout.findViewById(R.id.assign_data2_1)).setText(data);
                    }
                }
            }
            //endregion

            //region Study Material
            if (jsonObject.has("studyMaterial")) {
                JSONObject studMaterial = jsonObject.getJSONObject("studyMaterial");
                String data = "";
                if (studMaterial.has("resourceUpldDate")) {
                    // The study material date is shown as the raw server string, not passed
                    // through MobileUtils.dateMonth as the assignment dates are.
                    data += studMaterial.getString("resourceUpldDate");
                }

                if (studMaterial.has("resourceTitle")) {
                    data += "\n" + studMaterial.getString("resourceTitle");
                }
                ((TextView) classLayout.findViewById(R.id.study_data1)).setText(data);
            }
            //endregion

            //region nextExam
            if (jsonObject.has("nextExam")) {
                JSONObject exam = jsonObject.getJSONObject("nextExam");
                if (exam.has("testReportngNm")) {
                    ((TextView) classLayout.findViewById(R.id.prev_exam)).setText(exam.getString("testReportngNm"));
                }
            }
            //endregion

            //region prevExam
            if (jsonObject.has("prevExam")) {
                JSONObject prevExam = jsonObject.getJSONObject("prevExam");
                // Requires at least two keys in prevExam before anything is shown.
                if (prevExam != null && prevExam.length() > 1) {
                    String data = "";
                    if (prevExam.has("testReportngNm")) {
                        data = prevExam.getString("testReportngNm");
                    }

                    if (prevExam.has("testConductionDt")) {
                        data += "\n" + prevExam.getString("testConductionDt");
                    }

                    if (prevExam.has("maxMarks")) {
                        // The value follows the label with no separator, so maxMarks 100 shows "
                        // Max Marks100".
                        data += "   Max Marks" + prevExam.get("maxMarks");
                    }
                    ((TextView) classLayout.findViewById(R.id.test_date_marks)).setText(data);

                    // The result statistics are filled only once results are declared; otherwise
                    // the three result views keep their current text.
                    if (prevExam.getBoolean("resultDeclared")) {
                        if (prevExam.has("result")) {
                            JSONObject result = prevExam.getJSONObject("result");
                            data = "";
                            if (result.has("highestMarks")) {
                                // Each statistic is added only when present and joined with "--";
                                // highest 95, min 20 and average 61.5 give "Highest Marks :95--Min
                                // Marks :20--Avg Score :61.5".
                                data = "Highest Marks :" + result.get("highestMarks");
                            }

                            if (result.has("minMarks")) {
                                data += "--Min Marks :" + result.get("minMarks");
                            }

                            if (result.has("avgScore")) {
                                data += "--Avg Score :" + result.get("avgScore");
                            }
                            ((TextView) classLayout.findViewById(R.id.marks)).setText(data);
                            // data is reset before each of the three views so their texts do not
                            // run together.
                            data = "";
                            if (result.has("strength")) {
                                data = "Strength :" + result.get("strength");
                            }

                            if (result.has("absent")) {
                                data += "--Absent :" + result.get("absent");
                            }

                            ((TextView) classLayout.findViewById(R.id.strength)).setText(data);
                            data = "";
                            if (result.has("pass")) {
                                data = "Pass :" + result.get("pass");
                            }

                            if (result.has("fail")) {
                                data += " --Fail :" + result.get("fail");
                            }

                            ((TextView) classLayout.findViewById(R.id.pass)).setText(data);
                        }
                    }
                }
            }
            //endregion
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Runs even after a JSONException above, so the rows hidden by collapseAll always become
        // visible again.
        if (animate) {
            visibleAll();
        }
    }

    /**
     * Wires the section taps once per view creation. Each one that checks a module permission
     * reads it from LoginUtils.modulePermissions at tap time and shows a toast when it is missing.
     */
    private void setListeners() {
        classLayout.findViewById(R.id.study_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (MobileUtils.getJSONBoolean(LoginUtils.modulePermissions, "LEARNING_TRIGGERS")) {
                    Intent intent = new Intent(getActivity(),
                            StaffLTListActivity.class);
                    // Study material and assignments open the same list activity; option 1 here
                    // and 2 below pick which list it shows.
                    intent.putExtra("option", 1);
                    intent.putExtra("cls_sxn", ServerMethods.classesLabels[index]);
                    intent.putExtra("index", index);
                    startActivity(intent);
                } else {
                    Toast.makeText(getContext(), "You don't have permission for study material", Toast.LENGTH_SHORT).show();
                }
            }
        });

        classLayout.findViewById(R.id.enterMarks).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (MobileUtils.getJSONBoolean(LoginUtils.modulePermissions, "MARKS_ENTRY")) {
                    Intent intent = new Intent(getActivity(),
                            StaffAssessmentActivity.class);
                    try {
                        // The subject id is element 4 of this class's sexnIds entry; if reading it
                        // throws, the activity still starts, but without any of these three
                        // extras.
                        intent.putExtra("subjectID", String.valueOf(ServerMethods.sexnIds.get(index).get(4)));
                        intent.putExtra("cls_sxn", ServerMethods.classesLabels[index]);
                        intent.putExtra("index", index);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    startActivity(intent);
                } else {
                    Toast.makeText(getContext(), "You don't have permission for Marks entry", Toast.LENGTH_SHORT).show();
                }
            }
        });

        classLayout.findViewById(R.id.assignmnt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (MobileUtils.getJSONBoolean(LoginUtils.modulePermissions, "LEARNING_TRIGGERS")) {
                    Intent intent = new Intent(getActivity(),
                            StaffLTListActivity.class);
                    intent.putExtra("option", 2);
                    intent.putExtra("cls_sxn", ServerMethods.classesLabels[index]);
                    intent.putExtra("index", index);
                    startActivity(intent);
                } else {
                    Toast.makeText(getContext(), "You don't have permission for assignments", Toast.LENGTH_SHORT).show();
                }
            }
        }
        );

        classLayout.findViewById(R.id.lect_plan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the lecture plan with only the class index, with no permission check.
                Intent intent = new Intent(getActivity(), StaffLecturePlan.class);
                intent.putExtra("index", index);
                startActivity(intent);
            }
        });

        classLayout.findViewById(R.id.tv_classHeading).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (classNameClickListener == null)
                    return;

                // Lists every class name from MobileUtils.getClassNamesList, and the chosen row's
                // position is handed to the listener.
                ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(getActivity(),
                        R.layout.staff_suggestion, MobileUtils.getClassNamesList());
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("Select Class :").setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        classNameClickListener.changeClass(which);
                    }
                });

                builder.create().show();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        // Replays the fade-in on every resume; if the cached slot is flagged as changed, it is
        // redrawn from cache with animation, which leaves the flag set because only a fetch clears
        // it.
        visibleAll();
        if (classLayout != null) {
            if ((ServerMethods.classDetails != null) && (ServerMethods.classDetails.get(index) != null))
                if (ServerMethods.classDtlChngd.get(index)) {
                    setClassDetails(ServerMethods.classDetails.get(index), true);
                }
        }
        super.onResume();
    }

    /**
     * Fetches the test list for this class and, through GetTestList, offers a picker that opens
     * marks entry.
     */
    private void getTestList() {
        new LSAsyncTask<>(getActivity(), new GetTestList()).execute();
    }

    /**
     * Hides rather than removes each direct child of mainLL by setting its alpha to 0, so the
     * layout keeps its size until visibleAll restores the rows.
     */
    public void collapseAll() {
        if (classLayout == null)
            return;
        LinearLayout mainLL = (LinearLayout) classLayout.findViewById(R.id.mainLL);

        for (int i = 0; i < mainLL.getChildCount(); i++) {
            View child = mainLL.getChildAt(i);
            child.setAlpha(0.0f);
        }
    }

    /**
     * Builds three animators per direct child of mainLL and plays all of them together; 4 rows
     * give 12 animators.
     */
    private void visibleAll() {
        if (classLayout == null)
            return;
        LinearLayout mainLL = (LinearLayout) classLayout.findViewById(R.id.mainLL);

        ArrayList<Animator> animatorList = new ArrayList<>();
        int count = mainLL.getChildCount();

        for (int i = 0; i < count; i++) {
            View child = mainLL.getChildAt(i);

            // Alpha always starts at 0, so rows that are already visible also flash in again.
            ObjectAnimator alpha = ObjectAnimator.ofFloat(child, "alpha", 0.0f, 1.0f);
            // Each row slides up 50 pixels into place while growing from half height to full
            // height.
            ObjectAnimator botTop = ObjectAnimator.ofFloat(child, "translationY", 50, 0);
            ObjectAnimator Yzoom = ObjectAnimator.ofFloat(child, "scaleY", 0.5f, 1f);

            animatorList.add(alpha);
            animatorList.add(botTop);
            animatorList.add(Yzoom);
        }

        AnimatorSet set = new AnimatorSet();
        set.playTogether(animatorList);
        // All rows animate at once over 1000 ms with a decelerating curve, rather than one after
        // another.
        set.setDuration(1000);
        set.setInterpolator(new DecelerateInterpolator());
        set.start();
    }

    /**
     * Public entry for replaying the reveal: rows are hidden, then animated back in.
     */
    public void animate() {
        collapseAll();
        visibleAll();
    }

    /**
     * Lists the pending attendance entries after the first one.
     */
    class MarkAttendanceAdapter extends BaseAdapter {
        /**
         * A private copy of the pending entries, so removing the first one does not change the
         * list the click handler indexes with i + 1.
         */
        ArrayList<HashMap<String, Object>> datalist;

        public MarkAttendanceAdapter(ArrayList<HashMap<String, Object>> datalist) {
            this.datalist = new ArrayList<>();
            this.datalist.addAll(datalist);
            // Removing index 0 requires a non-empty list; setClassDetails builds this adapter only
            // when there are at least two entries.
            this.datalist.remove(0);
        }

        @Override
        public int getCount() {
            return datalist.size();
        }

        @Override
        public Object getItem(int i) {
            return datalist.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Every row reports id 0; clicks are resolved by position, not by id.
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Reuses the recycled row view when one is passed in and inflates a new one only
            // otherwise.
            if (view == null)
                view = getActivity().getLayoutInflater().inflate(R.layout.popup_list_menu, viewGroup, false);

            HashMap<String, Object> map = datalist.get(i);
            String dt = map.get("unMrkDt").toString();
            // Same label format as the inline attendance date: trimmed date, activity label, and
            // group label in parentheses.
            dt = dt.substring(0, dt.length() - 11);
            String lbl = dt + " " + map.get("acvtyLbl") + " (" + map.get("sxnGrpLbl") + ")";
            ((TextView) view.findViewById(R.id.menuText)).setText(lbl);
            return view;
        }
    }

    /**
     * Background task behind getTestList; it sends this class's key and shows the returned test
     * names in a dialog.
     */
    private class GetTestList implements DoAsASyncTask {

        @Override
        public void onPreExecute() {

        }

        @Override
        public Object doInBackground(Object... objects) {

            StringBuilder sxnString = new StringBuilder();
            JSONArray sxnJsonArray = ServerMethods.sexnIds.get(index);
            // Joins every sexnIds element with a trailing colon, so [12, 3, 7] becomes "12:3:7:";
            // an element whose get throws is left out.
            for (int i = 0; i < sxnJsonArray.length(); i++) {
                try {
                    sxnString.append(sxnJsonArray.get(i)).append(":");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            ArrayList<BasicNameValuePair> apiParams = new ArrayList<>();
            apiParams.add(new BasicNameValuePair("moduleId", "marksModule"));
            apiParams.add(new BasicNameValuePair("operationId", "FETCH_TEST_LIST"));
            apiParams.add(new BasicNameValuePair("progDispStageSubjSxn", sxnString.toString()));

            return ServerMethods.getTestsList(apiParams);
        }

        @Override
        public void onProgressUpdate(Object... values) {

        }

        @Override
        public void onCancelled() {

        }

        @Override
        public void onCancelled(Object o) {

        }

        @Override
        public void onPostExecute(Object o) {
            // A String result means no list came back and shows "No tests found"; anything else is
            // cast to an array of test names.
            if (!(o instanceof String)) {
                final String[] items = (String[]) o;
                ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(getActivity(),
                        R.layout.staff_suggestion, items);

                AlertDialog.Builder builderSingle = new AlertDialog.Builder(getActivity());
                builderSingle.setTitle("Select Test Type :").setAdapter(arrayAdapter, new
                        DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                Intent intent = new Intent(getActivity(), MarksEntryActivity.class);
                                // maxMarks, lockStatus, inventoryType and inventoryRowID are read
                                // at the row position i, so each must hold at least as many
                                // entries as items.
                                intent.putExtra("maxMarks", ServerMethods.maxMarks[i]);
                                intent.putExtra("lockStatus", ServerMethods.lockStatus[i]);
                                intent.putExtra("testType", items[i]);
                                intent.putExtra("testIndex", i);
                                intent.putExtra("className", ServerMethods.classesLabels[index]);
                                intent.putExtra("index", index);
                                // Inventory type and row id are packed into one extra, separated
                                // by "#".
                                intent.putExtra("inventory", ServerMethods.inventoryType[i] + "#" + ServerMethods.inventoryRowID[i]);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                startActivity(intent);
                                dialogInterface.dismiss();
                            }
                        });

                builderSingle.create().show();
            } else {
                Toast.makeText(getActivity(), "No tests found", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
