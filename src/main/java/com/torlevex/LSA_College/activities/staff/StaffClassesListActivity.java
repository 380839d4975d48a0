/*
 * Loads the staff member's class sections from the class-section module and builds one tile per
 * section, showing subject code, subject name, section, and the counts of assignments and study
 * materials. Each section is matched against the shared ServerMethods.sexnIds list to get the
 * index that tile taps pass to ClassActivity, StaffLecturePlan and StaffLTListActivity. A section
 * with no matching entry still gets a tile but no click handlers. A match that differs only by a
 * stored discipline of 0 appends a copy with the real discipline to sexnIds and classesLabels, so
 * those shared lists grow while tiles are built.
 */
package com.torlevex.LSA_College.activities.staff;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torlevex.LSA_College.R;
import com.torlevex.LSA_College.server.staff.ServerMethods;
import com.torlevex.LSA_College.system.common.DoAsASyncTask;
import com.torlevex.LSA_College.system.common.LSAsyncTask;
import com.torlevex.LSA_College.system.common.Utility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StaffClassesListActivity extends LSAStaffActionBarBaseClass {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_staff_class_list);
        // Tiles are filled in asynchronously after the layout is set.
        setClassSxnTiles();
    }

    private void setClassSxnTiles() {
        new LSAsyncTask(this, new DoAsASyncTask() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public void onProgressUpdate(Object... values) {

            }

            @Override
            public Object doInBackground(Object... params) {
                ArrayList<BasicNameValuePair> params1 = new ArrayList<>();
                params1.add(new BasicNameValuePair("moduleId", "classSectionModule"));
                params1.add(new BasicNameValuePair("operationId", "CLASS_SECTION_DETAILS_NEW"));
                return ServerMethods.connectToServer(params1);
            }

            @Override
            public void onPostExecute(Object output) {
                // A String result is error text shown as a toast; anything else is treated as a
                // JSONObject holding an elements array.
                if (!(output instanceof String)) {
                    LinearLayout tileList = (LinearLayout) findViewById(R.id.learn_trigger_LL);
                    // Clears existing tiles so that a reload doesn't duplicate them.
                    tileList.removeAllViews();
                    JSONObject jsonObject = (JSONObject) output;
                    try {
                        JSONArray jsonArray = jsonObject.getJSONArray("elements");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject element = jsonArray.getJSONObject(i);
                            // A malformed element throws out of this loop, so tiles added before
                            // it stay and later elements are skipped.
                            setClassTile(element, tileList);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (output instanceof String) {
                    Toast.makeText(StaffClassesListActivity.this, (String) output, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onCancelled() {

            }

            @Override
            public void onCancelled(Object output) {

            }
        }).execute();
    }

    /**
     * Adds one tile for each entry of courseSectionDetailses, and every tile built from one
     * element shares that element's subjectDTO.
     */
    private void setClassTile(JSONObject element, LinearLayout tileList) throws JSONException {
        JSONObject sub = element.getJSONObject("subjectDTO");
        JSONArray sxnDetailsList = element.getJSONArray("courseSectionDetailses");
        for (int j = 0; j < sxnDetailsList.length(); j++) {

            JSONObject sxnDetails = sxnDetailsList.getJSONObject(j);
            // Resolved before the tile is inflated; this lookup may append to the shared sexnIds
            // and classesLabels.
            final int nClassSxnIdIndex = getClassSectionIdIndex(sub, sxnDetails);
            // Add tile
            View tile = getLayoutInflater().inflate(R.layout.learning_trigger_class_tile, tileList, false);

            ((TextView) tile.findViewById(R.id.class_sxn)).setText(String.format(Locale.US, "%s : %s : %s", sub.getString("subjectCode"),
                    sub.getString("subjectName"), sxnDetails.getString("sxnName")));
            ((TextView) tile.findViewById(R.id.prev_lect)).setText("");
            ((TextView) tile.findViewById(R.id.nxt_lect)).setText("");
            // The lecture-plan link starts invisible, although a matched section still gets its
            // click handler below.
            tile.findViewById(R.id.view_lect_P).setVisibility(View.INVISIBLE);
            // Counts are shown wrapped in brackets, e.g. a count of 3 shows as "( 3 )".
            Utility.setText((TextView) tile.findViewById(R.id.no_assgnmnt), "( " + sxnDetails.get("asgnmntCnt") + " )");
            Utility.setText((TextView) tile.findViewById(R.id.no_study_m), "( " + sxnDetails.get("stdyMtrlCnt") + " )");
            // The tile is added before the index check, so unmatched sections stay visible without
            // click actions.
            tileList.addView(tile);
            if (nClassSxnIdIndex < 0)
                continue;
            // A tap plays the press animation, and ClassActivity opens when the animation ends.
            tile.setOnClickListener(v -> startClickAnimation(nClassSxnIdIndex, v));
            (tile.findViewById(R.id.view_lect_P)).setOnClickListener(v -> {
                Intent intent = new Intent(this, StaffLecturePlan.class);
                intent.putExtra("index", nClassSxnIdIndex);
                startActivity(intent);
            });
            (tile.findViewById(R.id.assgnmnt_LL)).setOnClickListener(v -> {
                Intent intent = new Intent(this, StaffLTListActivity.class);
                // StaffLTListActivity gets option 2 for assignments and option 1 for study
                // materials, with the same section index.
                intent.putExtra("option", 2);
                intent.putExtra("index", nClassSxnIdIndex);
                startActivity(intent);
            });
            (tile.findViewById(R.id.study_mat_ll)).setOnClickListener(v -> {
                Intent intent = new Intent(this, StaffLTListActivity.class);
                intent.putExtra("option", 1);
                intent.putExtra("index", nClassSxnIdIndex);
                startActivity(intent);
            });

        }
    }

    /**
     * Builds the prefix "[prgrmId,prgrmMode,disciplineID,stageId,subjectID,sectionId" and compares
     * it with each entry's JSON text, accepting either a closing "]" or a following ","; e.g.
     * values 1..6 match [1,2,3,4,5,6] and [1,2,3,4,5,6,7] but not [1,2,3,4,5,60].
     */
    private int getClassSectionIdIndex(JSONObject sub, JSONObject sxnDetails) throws JSONException {
        // A null sexnIds skips the loop, so the result is -1 and the tile gets no handlers.
        for (int i = 0; ServerMethods.sexnIds != null && i < ServerMethods.sexnIds.size(); i++) {
            String idsArray = ServerMethods.sexnIds.get(i).toString();
            String sxnsIdStr = "[" + sxnDetails.getString("prgrmId") + "," + sxnDetails.getString("prgrmMode") + "," + sxnDetails.getString
                    ("disciplineID") + "," + sxnDetails.getString("stageId") + "," + sub.get("subjectID") + "," + sxnDetails.getString("sectionId");
            // Fallback key with the discipline position replaced by 0.
            String sxnsIdStrSH = "[" + sxnDetails.getString("prgrmId") + "," + sxnDetails.getString("prgrmMode") + "," + 0 + "," + sxnDetails
                    .getString("stageId") + "," + sub.get("subjectID") + "," + sxnDetails.getString("sectionId");

            // Entries are checked in list order and the first match wins; for each entry the exact
            // discipline is tried before the 0 form.
            if (idsArray.startsWith(sxnsIdStr + ",") || idsArray.equals(sxnsIdStr + "]")) {
                return i;
            } else if (idsArray.startsWith(sxnsIdStrSH + ",") || idsArray.equals(sxnsIdStrSH + "]")) {
                // an entry stored with discipline 0 is copied with this section's discipline and appended
                String[] newArray = Arrays.copyOf(ServerMethods.classesLabels, ServerMethods.classesLabels.length + 1);
                // Entry i's label is repeated at the end, so the new label sits at the end just as
                // the new id does.
                newArray[newArray.length - 1] = ServerMethods.classesLabels[i];
                ServerMethods.classesLabels = newArray;
                JSONArray sxnIdContent = ServerMethods.sexnIds.get(i);
                JSONArray mservice = new JSONArray();
                // Copies positions 0 and 1, puts this section's disciplineID at position 2, then
                // copies from position 3 on, so the copy differs from entry i only in its
                // discipline.
                for (int j = 0; j < 2; j++) {
                    mservice.put(sxnIdContent.get(j));
                }
                mservice.put(sxnDetails.getString("disciplineID"));
                for (int k = 3; k < sxnIdContent.length(); k++) {
                    mservice.put(sxnIdContent.get(k));
                }
                ServerMethods.sexnIds.add(mservice);
                // Returns the index of the appended copy.
                return ServerMethods.sexnIds.size() - 1;
            }
        }
        return -1;
    }

    /**
     * Starts four 100 ms animations together (scale to 90% on X and Y, move down 10 px, fade to
     * 0.8). Each reverses once, so the tile is back to normal after about 200 ms, and the activity
     * opens only when the alpha animation ends.
     */
    private void startClickAnimation(final int index, View v) {
        final ObjectAnimator xRight = ObjectAnimator.ofFloat(v, "scaleX", 0.9f);
        xRight.setDuration(100);
        xRight.setRepeatMode(ObjectAnimator.REVERSE);
        xRight.setRepeatCount(1);
        xRight.start();

        final ObjectAnimator yRight = ObjectAnimator.ofFloat(v, "scaleY", 0.9f);
        yRight.setDuration(100);
        yRight.setRepeatMode(ObjectAnimator.REVERSE);
        yRight.setRepeatCount(1);
        yRight.start();

        final ObjectAnimator downTile = ObjectAnimator.ofFloat(v, "translationY", 0.0f, 10.0f);
        downTile.setDuration(100);
        downTile.setRepeatMode(ObjectAnimator.REVERSE);
        downTile.setRepeatCount(1);
        downTile.start();

        final ObjectAnimator alphaTile = ObjectAnimator.ofFloat(v, "alpha", 1.0f, 0.8f);
        alphaTile.setDuration(100);
        alphaTile.setRepeatMode(ObjectAnimator.REVERSE);
        alphaTile.setRepeatCount(1);
        alphaTile.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                // index is the position in sexnIds, passed on as cls_id.
                Intent classIntent = new Intent(StaffClassesListActivity.this, ClassActivity.class);
                classIntent.putExtra("cls_id", index);
                startActivity(classIntent);
            }
        });
        alphaTile.start();
    }

    /**
     * Builds five placeholder rows; e.g. i = 2 gives "Class-Section 2", "Next Lecture2", "Prev
     * Lect2" and both counts set to 2.
     */
    private ArrayList<HashMap<String, Object>> getLTList() {
        ArrayList<HashMap<String, Object>> list = new ArrayList<>();
        for (int i = 1; i <= 5; i++) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("cls_sxn", "Class-Section " + i);
            map.put("nxt_lect", "Next Lecture" + i);
            map.put("prev_lect", "Prev Lect" + i);
            map.put("no_assgnmnt", i);
            map.put("no_study_mat", i);
            list.add(map);
        }
        return list;
    }

}
