/*
 * Shows a staff member's detail screen for one subject, built from the JSON in the "data" intent
 * extra. onCreate makes one radio button per entry of courseSectionDetailses. Checking a button
 * runs a listener that fills the attendance, lecture, assignment, study material and exam panels
 * from that section's object, then rebinds the navigation buttons through setListeners.
 * getClassSectionIdIndex finds or appends the section's key array in the static
 * ServerMethods.sexnIds list and keeps ServerMethods.classesLabels at the same position; the
 * resulting index field is what each launched screen receives. The listener is attached before the
 * buttons are added, because the first programmatic check is what populates the screen.
 */
package com.torlevex.LSA_College.activities.staff;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.torlevex.LSA_College.R;
import com.torlevex.LSA_College.server.staff.ServerMethods;
import com.torlevex.LSA_College.system.common.JSonHelper;
import com.torlevex.LSA_College.system.common.LoginUtils;
import com.torlevex.LSA_College.system.common.Utility;
import com.torlevex.LSA_College.util.common.MobileUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YourClassesDetailsActivity extends LSAStaffActionBarBaseClass {
    /**
     * detailsObject is the whole subject payload. detailedObject is the section entry currently
     * selected; it is reassigned on each radio change and read by getClassSectionIdIndex, so that
     * method only has data to work with after a selection.
     */
    JSONObject detailsObject, detailedObject;
    /**
     * Parallel lists: position i holds the sxnName of array entry i and the integer i, which
     * becomes that radio button's tag and is used to pick the entry back out.
     */
    List<String> sections;
    List<Integer> sectionIds;
    String subjectId;
    /**
     * Position in ServerMethods.sexnIds and classesLabels for the selected section. It is set on
     * each selection and again on a mark_all click, and every click handler reads the field at
     * click time rather than a captured copy.
     */
    int index;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_your_classes_details);

        sectionIds = new ArrayList<>();
        sections = new ArrayList<>();

        try {
            // A missing or malformed extra raises JSONException, caught at the end of onCreate,
            // which leaves the screen without section buttons.
            detailsObject = new JSONObject(getIntent().getStringExtra("data"));
            subjectId = detailsObject.getJSONObject("subjectDTO").getString("subjectID");
            final TextView tv = (TextView) findViewById(R.id.textView_subjectHeading);

            final JSONArray jsonArray = detailsObject.getJSONArray("courseSectionDetailses");
            // The heading starts with the first entry's tmpSxnName. An empty array throws here, so
            // no buttons are built.
            tv.setText(jsonArray.getJSONObject(0).getString("tmpSxnName"));
            for (int i = 0; i < jsonArray.length(); i++) {
                String section = jsonArray.getJSONObject(i).getString("sxnName");
                sections.add(section);
                // The tag is the array position, not a server id: three sections get tags 0, 1 and
                // 2.
                sectionIds.add(new Integer(i));
            }
            final RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radioGroup_sections);

            // Runs on every selection change, including the programmatic checks made in the button
            // loop below.
            radioGroup.setOnCheckedChangeListener((group1, checkedId) -> {

                View v = findViewById(R.id.layout_courses_details);

                // The checked button's tag, cast back to int, selects which courseSectionDetailses
                // entry is shown.
                RadioButton rb = (RadioButton) findViewById(radioGroup.getCheckedRadioButtonId());
                String value = rb.getText().toString();
                int j = (int) rb.getTag();

                try {
                    v.setVisibility(View.VISIBLE);
                    detailedObject = jsonArray.getJSONObject(j);
                    setListeners(detailedObject);
                    tv.setText(detailedObject.getString("tmpSxnName"));

                    // Computed before any handler below can fire, so the index-based extras refer
                    // to this selection.
                    index = getClassSectionIdIndex(detailsObject.getJSONObject("subjectDTO"));
                    View markAll = findViewById(R.id.mark_all);
                    markAll.setVisibility(View.VISIBLE);
                    // Without LEAVES_AND_ATTENDANCE this handler does nothing at all; unlike the
                    // attn_date handler it shows no toast.
                    markAll.setOnClickListener(v1 -> {

                        if (MobileUtils.getJSONBoolean(LoginUtils.modulePermissions, "LEAVES_AND_ATTENDANCE")) {
                            try {
                                index = getClassSectionIdIndex(detailsObject.getJSONObject("subjectDTO"));
                                // The entry is the nine-value key array built by
                                // getClassSectionIdIndex, passed to the calendar in its JSON text
                                // form.
                                JSONArray sections1 = ServerMethods.sexnIds.get(index);
                                Intent i1 = new Intent(this, StaffAttendanceCalendar.class);
                                i1.putExtra("EXTRA_SUBJECT", sections1.toString());
                                i1.putExtra("EXTRA_SUBJECT_NAME", MobileUtils.getClassName(index));
                                startActivity(i1);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });


                    // Without unmrkdDtDTOs, the pending text is cleared. Any click handler
                    // from an earlier selection is detached first.
                    findViewById(R.id.attn_date).setOnClickListener(null);
                    if (detailedObject.has("unmrkdDtDTOs")) {
                        // Only the first pending item is displayed and made clickable; the rest
                        // are not shown here.
                        ArrayList<HashMap<String, Object>> attendance = JSonHelper.jsonArrayToArrayList(detailedObject.getJSONArray("unmrkdDtDTOs"));
                        if (attendance.size() == 0)
                            ((TextView) findViewById(R.id.attn_date)).setText("No pending Attendance");
                        else {
                            HashMap<String, Object> attendanceItem = attendance.get(0);
                            String temp = attendanceItem.get("unMrkDt").toString();
                            // Drops the last 11 characters of unMrkDt, then appends the activity
                            // label and the section group label in parentheses; a 30-character
                            // date string keeps its first 19 characters. A string shorter than 11
                            // characters throws StringIndexOutOfBoundsException, which the
                            // JSONException catch below does not handle.
                            temp = temp.substring(0, temp.length() - 11) + " " + attendanceItem.get("acvtyLbl") + " (" + attendanceItem.get("sxnGrpLbl") + ")";
                            ((TextView) findViewById(R.id.attn_date)).setText(temp);
                            // attendanceItem is captured from this selection, so a later click
                            // opens the item currently displayed.
                            findViewById(R.id.attn_date).setOnClickListener(v1 -> {
                                if (MobileUtils.getJSONBoolean(LoginUtils.modulePermissions, "LEAVES_AND_ATTENDANCE")) {
                                    try {
                                        // Parsed with the Date(String) constructor; a parse
                                        // failure lands in the catch below and is only logged.
                                        Date pendingAttendanceDate = new Date(attendanceItem.get("unMrkDt").toString());
                                        JSONArray sections1 = ServerMethods.sexnIds.get(index);
                                        String periodId = "0";
                                        String periodsList = "";
                                        // periodList is optional. Its string form is parsed as a
                                        // JSON array and the first element becomes periodId.
                                        // Without the key the values stay "0" and an empty string;
                                        // if parsing fails, periodId stays "0" while periodsList
                                        // keeps the raw text.
                                        if (attendanceItem.get("periodList") != null) {
                                            periodsList = attendanceItem.get("periodList").toString();
                                            try {
                                                JSONArray temp1 = new JSONArray(periodsList);
                                                periodId = temp1.getString(0);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        // Key array elements are passed in the order 0, 1, 2, 4,
                                        // 3, 5, 6, 7, 8, so subject comes before stage in the
                                        // argument list. A sxnGrp of "0" is labelled "All Groups",
                                        // and any other value "Specific Group".
                                        startActivity(MarkAttendanceStaffSelectionActivity.getIntent(this,
                                                MobileUtils.getClassName(index),
                                                (attendanceItem.get("sxnGrp").toString().equals("0")) ? "All Groups" : "Specific Group",
                                                Utility.dateToString(pendingAttendanceDate), sections1.getString(0), sections1.getString(1), sections1.getString(2), sections1.getString(4), sections1.getString(3), sections1.getString(5), sections1.getString(6), sections1.getString(7), sections1.getString(8), attendanceItem.get("acvtyTyp").toString(),
                                                attendanceItem.get("sxnGrp").toString(), periodId, periodsList));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else
                                    Toast.makeText(this, "You don't have permission for attendance", Toast.LENGTH_SHORT).show();
                            });
                        }
                    } else {
                        ((TextView) findViewById(R.id.attn_date)).setText("");
                    }

                    // Shows today's figure and present over strength; present 28 with strength 30
                    // gives "28/30".
                    if (detailedObject.has("attendanceDTO")) {
                        JSONObject attendance = detailedObject.getJSONObject("attendanceDTO");
                        if (attendance != null) {
                            findViewById(R.id.attn_right).setVisibility(View.VISIBLE);
                            ((TextView) findViewById(R.id.attn_data1)).setText(attendance.getString("today"));
                            ((TextView) findViewById(R.id.attn_stats)).setText(attendance.getString("present") + "/" + attendance.getString("strength"));
                        }
                    } else {
                        // Without attendanceDTO the block is hidden and its texts cleared, so
                        // values from an earlier section do not remain.
                        findViewById(R.id.attn_right).setVisibility(View.INVISIBLE);
                        ((TextView) findViewById(R.id.attn_data1)).setText("");
                        ((TextView) findViewById(R.id.attn_stats)).setText("");
                    }

                    // The red arrow is only ever set visible, never hidden, so it stays shown
                    // after switching to a section without prevLecture.
                    if (detailedObject.has("prevLecture")) {
                        findViewById(R.id.lect_red_arrow).setVisibility(View.VISIBLE);
                        JSONObject prevLecture = detailedObject.getJSONObject("prevLecture");

                        String text = "";
                        if (prevLecture == null) {
                            ((TextView) findViewById(R.id.lect_data2)).setText(" \n ");
                        } else {
                            if (prevLecture.has("lectDt")) {
                                // Takes the first 12 characters of lectDt and appends topicLinked
                                // directly with no separator. A shorter lectDt throws, and the
                                // exception aborts the remaining panels for this selection.
                                text += prevLecture.getString("lectDt").substring(0, 12);
                            }
                            if (prevLecture.has("lecturePlanDTO")
                                    && prevLecture.getJSONObject("lecturePlanDTO").has("topicLinked")) {
                                text += prevLecture.getJSONObject("lecturePlanDTO").getString("topicLinked");
                            }
                            ((TextView) findViewById(R.id.lect_data2)).setText(text);
                        }
                    } else {
                        ((TextView) findViewById(R.id.lect_data2)).setText("");
                    }

                    // Same construction as the previous-lecture block, written to lect_data1 with
                    // the green arrow.
                    if (detailedObject.has("nextLecture")) {
                        findViewById(R.id.lect_green_arrow).setVisibility(View.VISIBLE);
                        JSONObject nextLecture = detailedObject.getJSONObject("nextLecture");

                        String text = "";
                        if (nextLecture == null) {
                            ((TextView) findViewById(R.id.lect_data1)).setText(" \n ");
                        } else {
                            if (nextLecture.has("lectDt")) {
                                text += nextLecture.getString("lectDt").substring(0, 12);
                            }
                            if (nextLecture.has("lecturePlanDTO")
                                    && nextLecture.getJSONObject("lecturePlanDTO").has("topicLinked")) {
                                text += nextLecture.getJSONObject("lecturePlanDTO").getString("topicLinked");
                            }
                            ((TextView) findViewById(R.id.lect_data1)).setText(text);
                        }
                    } else {
                        ((TextView) findViewById(R.id.lect_data1)).setText("");
                    }

                    // Shows the title, followed by the last submission date in parentheses. With
                    // no nextAssignment key, assign_data1 keeps whatever text an earlier selection
                    // left.
                    if (detailedObject.has("nextAssignment")) {
                        JSONObject nextAssignment = detailedObject.getJSONObject("nextAssignment");

                        if (nextAssignment.has("resourceBasicDTO")) {
                            findViewById(R.id.assign_green).setVisibility(View.VISIBLE);
                            JSONObject assignment = nextAssignment.getJSONObject("resourceBasicDTO");

                            String text = "";
                            if (assignment.has("resourceTitle")) {
                                text += assignment.getString("resourceTitle") + " ";
                            }
                            if (assignment.has("lstSbmsnDt")) {
                                text += "(" + assignment.getString("lstSbmsnDt") + ")";
                            }
                            ((TextView) findViewById(R.id.assign_data1)).setText(text);
                        } else {
                            ((TextView) findViewById(R.id.assign_data1)).setText("");
                        }
                    }

                    // An empty prevAssignment object is skipped entirely, leaving earlier text and
                    // handlers in place.
                    if (detailedObject.has("prevAssignment")) {
                        JSONObject prevAssignment = detailedObject.getJSONObject("prevAssignment");

                        if (prevAssignment != null && prevAssignment.length() > 0) {
                            if (prevAssignment.has("resourceBasicDTO")) {
                                findViewById(R.id.assign_red).setVisibility(View.VISIBLE);
                                JSONObject assignment = prevAssignment.getJSONObject("resourceBasicDTO");

                                // resourceTitle and resourceId are required here; getString throws
                                // on a missing key, which ends the listener before the later
                                // panels.
                                final String resourceTitle = assignment.getString("resourceTitle");
                                final String resourceId = assignment.getString("resourceId");
                                // Rebinds no_solution so it opens the solution list for this
                                // resource; index is read when clicked.
                                findViewById(R.id.no_solution).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(YourClassesDetailsActivity.this, AsgnmntSoluList.class);
                                        intent.putExtra("resourceTitle", resourceTitle);
                                        intent.putExtra("resourceId", resourceId);
                                        intent.putExtra("index", index);
                                        startActivity(intent);

                                    }
                                });

                                String text = resourceTitle + " (" + assignment.getString("lstSbmsnDt") + ")";
                                ((TextView) findViewById(R.id.assign_data2_1)).setText(text);
                            } else {
                                ((TextView) findViewById(R.id.assign_data2_1)).setText("");
                            }
                        }
                    }

                    // Title and upload date go on separate lines. A section without studyMaterial
                    // leaves study_data1 unchanged.
                    if (detailedObject.has("studyMaterial")) {
                        String text = "";
                        if (detailedObject.getJSONObject("studyMaterial").has("resourceTitle")) {
                            findViewById(R.id.study_green).setVisibility(View.VISIBLE);

                            text += detailedObject.getJSONObject("studyMaterial").getString("resourceTitle");
                        }
                        if (detailedObject.getJSONObject("studyMaterial").has("resourceUpldDate")) {
                            text += "\n" + detailedObject.getJSONObject("studyMaterial").getString("resourceUpldDate");
                        }
                        ((TextView) findViewById(R.id.study_data1)).setText(text);
                    }

                    // The next exam's text is written into the prev_exam view. The three checks
                    // run in order and each match overwrites the previous text. With name N,
                    // maxMarks 50 and a date D, the final text is "N (Max Marks-50) scheduled on
                    // D".
                    if (detailedObject.has("nextExam")) {
                        JSONObject nextExam = detailedObject.getJSONObject("nextExam");
                        if (nextExam.has("testReportngNm")) {
                            findViewById(R.id.study_green).setVisibility(View.VISIBLE);
                            ((TextView) findViewById(R.id.prev_exam)).setText(nextExam.getString("testReportngNm"));

                        }

                        if (nextExam.has("testReportngNm") && nextExam.has("maxMarks")) {
                            ((TextView) findViewById(R.id.prev_exam)).setText(nextExam.getString("testReportngNm") + " (Max Marks-" + nextExam.getString("maxMarks") + ")");
                        }

                        // This branch adds maxMarks only when it is present.
                        if (nextExam.has("testReportngNm") && nextExam.has("testConductionDt")) {
                            ((TextView) findViewById(R.id.prev_exam)).setText(nextExam.getString("testReportngNm") + (nextExam.has("maxMarks") ? " (Max Marks-" + nextExam.getString("maxMarks") + ")" : "") + " scheduled on " + nextExam.get("testConductionDt"));
                        } else if (!nextExam.has("testReportngNm")) {
                            ((TextView) findViewById(R.id.prev_exam)).setText("");
                        }
                    }

                    // Builds "name (Max Marks-m) held on date" in test_date_marks; with no
                    // testReportngNm the text is empty.
                    if (detailedObject.has("prevExam")) {
                        JSONObject prevExam = detailedObject.getJSONObject("prevExam");
                        String text = "";
                        if (prevExam.has("testReportngNm")) {
                            findViewById(R.id.test_red).setVisibility(View.VISIBLE);
                            text += prevExam.getString("testReportngNm");
                        }
                        if (prevExam.has("testReportngNm") && prevExam.has("maxMarks")) {
                            text += " (Max Marks-" + prevExam.get("maxMarks") + ")";
                        }
                        if (prevExam.has("testReportngNm") && prevExam.has("testConductionDt")) {
                            text += " held on " + prevExam.getString("testConductionDt");
                        }
                        ((TextView) findViewById(R.id.test_date_marks)).setText(text);

                        // resultDeclared is required: a missing key throws and ends the listener.
                        // When the value is false, the statistics panel is hidden.
                        if (!prevExam.getBoolean("resultDeclared"))
                            findViewById(R.id.values).setVisibility(View.GONE);

                        // If a result is declared but the result object is absent, the panel keeps
                        // its earlier visibility and values.
                        if (prevExam.getBoolean("resultDeclared") && prevExam.has("result")) {
                            findViewById(R.id.values).setVisibility(View.VISIBLE);
                            JSONObject result = prevExam.getJSONObject("result");

                            if (result.has("minMarks"))
                                ((TextView) findViewById(R.id.tv_min)).setText(result.get("minMarks").toString());
                            else
                                ((TextView) findViewById(R.id.tv_min)).setText("");
                            if (result.has("avgScore")) {
                                // avgScore is parsed as a double and shown with one decimal;
                                // Locale.US fixes the decimal separator as a period, so 67.456
                                // becomes "67.5".
                                double d = Double.parseDouble(result.get("avgScore").toString());
                                ((TextView) findViewById(R.id.tv_avg)).setText(String.format(Locale.US, "%.1f", d));
                            } else
                                ((TextView) findViewById(R.id.tv_avg)).setText("");
                            if (result.has("highestMarks"))
                                ((TextView) findViewById(R.id.tv_max)).setText(result.get("highestMarks").toString());
                            else
                                ((TextView) findViewById(R.id.tv_max)).setText("");
                            if (result.has("pass"))
                                ((TextView) findViewById(R.id.tv_pass)).setText(result.get("pass").toString());
                            else
                                ((TextView) findViewById(R.id.tv_pass)).setText("");
                            if (result.has("fail"))
                                ((TextView) findViewById(R.id.tv_fail)).setText(result.get("fail").toString());
                            else
                                ((TextView) findViewById(R.id.tv_fail)).setText("");
                            if (result.has("absent"))
                                ((TextView) findViewById(R.id.tv_absent)).setText(result.get("absent").toString());
                            else
                                ((TextView) findViewById(R.id.tv_absent)).setText("");
                        }
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            });


            // One params object is shared by every button: wrap width, match height, 4dp side and
            // 8dp top and bottom margins, converted by pixelsToInt.
            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            );
            p.setMargins(pixelsToInt(4), pixelsToInt(8), pixelsToInt(4), pixelsToInt(8));
            List<Integer> buttonIds = new ArrayList<>();
            for (int i = 0, sectionsSize = sections.size(); i < sectionsSize; i++) {
                RadioButton rb = new RadioButton(this);
                rb.setLayoutParams(p);
                // A generated id is needed so that check() and getCheckedRadioButtonId can address
                // a button created in code.
                rb.setId(View.generateViewId());
                int x = rb.getId();
                rb.setText(sections.get(i));
                rb.setTag(sectionIds.get(i));
                radioGroup.addView(rb);
                // The first button is checked once, so the first section ends up selected
                // unless a later button matches sectionName. Every check that changes the
                // selection re-runs the full listener.
                if (i == 0)
                    radioGroup.check(radioGroup.getChildAt(0).getId());
                radioGroup.setSelected(true);
                buttonIds.add(rb.getId());
                // The sectionName extra is compared case-insensitively. A null extra never
                // matches, which leaves the first section selected; if several names match, the
                // last one checked wins.
                if (sections.get(i).equalsIgnoreCase(getIntent().getStringExtra("sectionName"))) {
                    radioGroup.check(rb.getId());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // Looks up the section id entry of the selected class section, registering it (and its label) if absent.
    private int getClassSectionIdIndex(JSONObject subjectObject) throws JSONException {
        // Both static structures are created together so their positions stay aligned.
        if (ServerMethods.sexnIds == null) {
            ServerMethods.sexnIds = new ArrayList<>();
            ServerMethods.classesLabels = new String[0];
        }
        // Entries are compared as text by prefix. For prgrmId 5, mode 1, discipline 7, stage 2,
        // subject 30 and section 4, s1 is "[5,1,7,2,30,4," and s2 is "[5,1,0,2,30,4,". The
        // trailing comma keeps section 4 from matching 41. The match works only while the stored
        // values serialize to the same text as these getString results.
        for (int i = 0; i < ServerMethods.sexnIds.size(); i++) {
            String s = ServerMethods.sexnIds.get(i).toString();
            String s1 = "[" + detailedObject.getString("prgrmId") + "," + detailedObject.getString("prgrmMode") + "," + detailedObject.getString("disciplineID") + "," + detailedObject.getString("stageId") + "," + subjectId + "," + detailedObject.getString("sectionId") + ",";
            String s2 = "[" + detailedObject.getString("prgrmId") + "," + detailedObject.getString("prgrmMode") + "," + 0 + "," + detailedObject.getString("stageId") + "," + subjectId + "," + detailedObject.getString("sectionId") + ",";
            // The first entry matching the exact prefix is reused without adding anything.
            if (s.startsWith(s1))
                return i;
            else if (s.startsWith(s2)) {
                ServerMethods.classesLabels = Arrays.copyOf(ServerMethods.classesLabels, ServerMethods.classesLabels.length + 1);
                ServerMethods.classesLabels[ServerMethods.classesLabels.length - 1] = ServerMethods.classesLabels[i];
                JSONArray temp = ServerMethods.sexnIds.get(i);
                JSONArray temp1 = new JSONArray();
                for (int i1 = 0; i1 < 2; i1++)
                    temp1.put(temp.get(i1));
                temp1.put(detailedObject.getString("disciplineID"));
                for (int i1 = 3; i1 < temp.length(); i1++)
                    temp1.put(temp.get(i1));
                ServerMethods.sexnIds.add(temp1);
                return ServerMethods.sexnIds.size() - 1;
            }
        }
        // No match: a new key array is built in the order prgrmId, prgrmMode, disciplineID,
        // stageId, subjectId, sectionId, ssnYr, ssnGrp, ssnNo. The marks handler reads positions
        // 4, 6, 7 and 8 from it.
        JSONArray jsonArray = new JSONArray();
        jsonArray.put(detailedObject.getInt("prgrmId"));
        jsonArray.put(detailedObject.getInt("prgrmMode"));
        jsonArray.put(detailedObject.getInt("disciplineID"));
        jsonArray.put(detailedObject.getInt("stageId"));
        jsonArray.put(Integer.parseInt(subjectId));
        jsonArray.put(detailedObject.getInt("sectionId"));
        jsonArray.put(detailsObject.getInt("ssnYr"));
        jsonArray.put(detailsObject.getInt("ssnGrp"));
        jsonArray.put(detailsObject.getInt("ssnNo"));
        ServerMethods.sexnIds.add(jsonArray);
        ServerMethods.classesLabels = Arrays.copyOf(ServerMethods.classesLabels, ServerMethods.classesLabels.length + 1);
        String temp = detailedObject.getString("tmpSxnName");
        // When tmpSxnName has a colon, subjectCode is inserted before the last part. "A:B" with
        // code X gives [A, X, B]; Arrays.toString yields "[A, X, B]", the commas become colons,
        // and stripping the brackets leaves "A: X: B". A name without a colon is kept as is.
        String[] temp1 = temp.split(":");
        if (temp1.length > 1) {
            temp1 = Arrays.copyOf(temp1, temp1.length + 1);
            temp1[temp1.length - 1] = temp1[temp1.length - 2];
            temp1[temp1.length - 2] = subjectObject.getString("subjectCode");
            temp = Arrays.toString(temp1).replace(",", ":");
            temp = temp.substring(1, temp.length() - 1);
        }
        ServerMethods.classesLabels[ServerMethods.classesLabels.length - 1] = temp;
        return ServerMethods.sexnIds.size() - 1;
    }

    /**
     * Binds the five navigation buttons for the selected section. Each handler reads the index
     * field when clicked, so it follows the latest selection. study_view and studyMaterial open
     * the list with option 1 and assignmnt with option 2, all gated on LEARNING_TRIGGERS;
     * enterMarks needs MARKS_ENTRY; lect_plan is not gated.
     */
    private void setListeners(JSONObject detailObject) {
        try {
            // study_view is shown only when studyMaterial has a title. A missing studyMaterial
            // throws, is caught, and leaves the visibility unchanged, while the listeners below
            // are still bound.
            if (detailObject.getJSONObject("studyMaterial").has("resourceTitle"))
                findViewById(R.id.study_view).setVisibility(View.VISIBLE);
            else
                findViewById(R.id.study_view).setVisibility(View.GONE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        findViewById(R.id.study_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MobileUtils.getJSONBoolean(LoginUtils.modulePermissions, "LEARNING_TRIGGERS")) {
                    Intent intent = new Intent(YourClassesDetailsActivity.this, StaffLTListActivity.class);
                    intent.putExtra("option", 1);
                    intent.putExtra("cls_sxn", ServerMethods.classesLabels[index]);
                    intent.putExtra("index", index);
                    startActivity(intent);
                } else
                    Toast.makeText(YourClassesDetailsActivity.this, "You don't have permission for study material", Toast.LENGTH_SHORT).show();
            }
        });

        findViewById(R.id.studyMaterial).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MobileUtils.getJSONBoolean(LoginUtils.modulePermissions, "LEARNING_TRIGGERS")) {
                    Intent intent = new Intent(YourClassesDetailsActivity.this, StaffLTListActivity.class);
                    intent.putExtra("option", 1);
                    intent.putExtra("cls_sxn", ServerMethods.classesLabels[index]);
                    intent.putExtra("index", index);
                    startActivity(intent);
                } else
                    Toast.makeText(YourClassesDetailsActivity.this, "You don't have permission for study material", Toast.LENGTH_SHORT).show();
            }
        });

        findViewById(R.id.enterMarks).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MobileUtils.getJSONBoolean(LoginUtils.modulePermissions, "MARKS_ENTRY")) {
                    Intent intent = new Intent(YourClassesDetailsActivity.this, StaffAssessmentActivity.class);
                    try {
                        // Subject and session values come from key array positions 4, 6, 7 and 8.
                        // If a read fails, the activity still starts with only the extras already
                        // added.
                        intent.putExtra("subjectID", String.valueOf(ServerMethods.sexnIds.get(index).get(4)));
                        intent.putExtra("ssnYr", String.valueOf(ServerMethods.sexnIds.get(index).get(6)));
                        intent.putExtra("ssnGrp", String.valueOf(ServerMethods.sexnIds.get(index).get(7)));
                        intent.putExtra("ssnNo", String.valueOf(ServerMethods.sexnIds.get(index).get(8)));
                        intent.putExtra("cls_sxn", ServerMethods.classesLabels[index]);
                        intent.putExtra("index", index);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    startActivity(intent);
                } else
                    Toast.makeText(YourClassesDetailsActivity.this, "You don't have permission for Marks entry", Toast.LENGTH_SHORT).show();
            }
        });

        findViewById(R.id.assignmnt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MobileUtils.getJSONBoolean(LoginUtils.modulePermissions, "LEARNING_TRIGGERS")) {
                    Intent intent = new Intent(YourClassesDetailsActivity.this, StaffLTListActivity.class);
                    intent.putExtra("option", 2);
                    intent.putExtra("cls_sxn", ServerMethods.classesLabels[index]);
                    intent.putExtra("index", index);
                    startActivity(intent);
                } else
                    Toast.makeText(YourClassesDetailsActivity.this, "You don't have permission for assignments", Toast.LENGTH_SHORT).show();
            }
        });
        findViewById(R.id.lect_plan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(YourClassesDetailsActivity.this, StaffLecturePlan.class);
                intent.putExtra("index", index);
                startActivity(intent);
            }
        });

    }

    /**
     * Converts a dp value to whole pixels using the display density: 8 at density 2.0 gives 16.0,
     * rounded to 16.
     */
    private int pixelsToInt(int size) {
        Resources r = getResources();
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                size,
                r.getDisplayMetrics());

        return Math.round(px);
    }

    /**
     * Lists the pending attendance items after the first, using the same label format as the
     * attn_date text.
     */
    class MarkAttendanceAdapter extends BaseAdapter {
        ArrayList<HashMap<String, Object>> datalist;

        public MarkAttendanceAdapter(ArrayList<HashMap<String, Object>> datalist) {
            this.datalist = new ArrayList<>();
            this.datalist.addAll(datalist);
            // The first item is dropped because it is the one already shown in attn_date; an empty
            // input list throws IndexOutOfBoundsException here.
            this.datalist.remove(0);
        }

        @Override
        public int getCount() {
            return datalist.size();
        }

        @Override
        public Object getItem(int position) {
            return datalist.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so rows cannot be told apart by id.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row view is reused when one is offered; otherwise popup_list_menu is
            // inflated.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.popup_list_menu, parent, false);
            }
            HashMap<String, Object> temp = datalist.get(position);
            String temp1 = temp.get("unMrkDt").toString();
            // Trims the last 11 characters of unMrkDt and appends the activity and group labels,
            // so dates shorter than 11 characters throw here as well.
            temp1 = temp1.substring(0, temp1.length() - 11) + " " + temp.get("acvtyLbl") + " (" + temp.get("sxnGrpLbl") + ")";
            ((TextView) convertView.findViewById(R.id.menuText)).setText(temp1);
            return convertView;
        }
    }
}
