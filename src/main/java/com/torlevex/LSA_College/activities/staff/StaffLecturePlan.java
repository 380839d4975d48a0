/*
 * Loads and shows the lecture plan for one class section that a staff member has picked, one card
 * per session. onCreate builds the header from the section's label and calls fetchTchLecPlan,
 * which posts a VIEW_LECTURE_PLAN request built from the section's id array. A JSONObject reply
 * fills activityMap and currentAct, and setSessionList then either fills the plan header, the
 * session counts and the RecyclerView, or shows the not-published view. When the reply holds more
 * than one activity, setActivityClick turns the activity label into a picker. Each pick fetches
 * again with the chosen activity id and clears the old plan with resetView.
 */
package com.torlevex.LSA_College.activities.staff;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torlevex.LSA_College.R;
import com.torlevex.LSA_College.server.staff.ServerMethods;
import com.torlevex.LSA_College.system.common.DoAsASyncTask;
import com.torlevex.LSA_College.system.common.LSAsyncTask;
import com.torlevex.LSA_College.system.common.Utility;
import com.torlevex.LSA_College.util.common.MobileUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StaffLecturePlan  extends LSAStaffActionBarBaseClass
{
    /**
     * Position of the chosen section; the same index selects both the header label in
     * ServerMethods.classesLabels and the id array in ServerMethods.sexnIds that is sent to the
     * server.
     */
    int index;

    /**
     * Activity id to display label, taken from the latest successful reply; setSessionList and
     * setActivityClick both read it, so it must be set before either runs.
     */
    JSONObject activityMap;
    /**
     * Activity id the server reports for the plan now shown; used as the key into activityMap to
     * get the selector text.
     */
    String currentAct;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_staff_lecture_plan);

        // With no "index" extra, the first section is used.
        index = getIntent().getIntExtra("index", 0);

        ((RecyclerView) findViewById(R.id.recylerView)).setLayoutManager(new LinearLayoutManager(this));

        // The label must hold at least two colons, or split[1] or split[2] throws
        // ArrayIndexOutOfBoundsException. Parts are joined back with ":" only when both sides are
        // non-empty: "A : B : C" gives "A:B:C" and "A::C" gives "A:C". Parts 1 and 2 are tested
        // before trimming, so a part of only spaces still adds a colon.
        String[] split = ServerMethods.classesLabels[index].split(":");
        String label = split[0].trim();
        if (!TextUtils.isEmpty(split[1]))
        {
            if (!TextUtils.isEmpty(label))
                label += ":";
            label += split[1].trim();
        }
        if (!TextUtils.isEmpty(split[2]))
        {
            if (!TextUtils.isEmpty(label))
                label += ":";
            label += split[2].trim();
        }


        ((TextView) findViewById(R.id.class_sxn)).setText(label);

        // The first load sends activity id "0"; later loads send a key that the user picked from
        // activityMap.
        fetchTchLecPlan("0");
    }

    private void fetchTchLecPlan(final String actId)
    {
        new LSAsyncTask<>(this, new DoAsASyncTask()
        {
            @Override
            public Object doInBackground(Object[] params)
            {
                try
                {
                    // Fixed positions in the id array: 0 programId, 1 programMode, 2 discplnId, 3
                    // stageId, 4 subjId, 5 sxnId. A shorter array makes get throw JSONException.
                    JSONArray jsonArray = ServerMethods.sexnIds.get(index);
                    ArrayList postParameters = new ArrayList<>();
                    postParameters.add(new BasicNameValuePair("moduleId", "learningMgmtModule"));
                    postParameters.add(new BasicNameValuePair("operationId", "VIEW_LECTURE_PLAN"));
                    postParameters.add(new BasicNameValuePair("actId", actId));
                    postParameters.add(new BasicNameValuePair("sxnId", "" + jsonArray.get(5)));
                    postParameters.add(new BasicNameValuePair("subjId", "" + jsonArray.get(4)));
                    postParameters.add(new BasicNameValuePair("stageId", "" + jsonArray.get(3)));
                    postParameters.add(new BasicNameValuePair("programMode", "" + jsonArray.get(1)));
                    postParameters.add(new BasicNameValuePair("discplnId", "" + jsonArray.get(2)));
                    postParameters.add(new BasicNameValuePair("programId", "" + jsonArray.get(0)));

                    return ServerMethods.connectToServerJSON(postParameters);
                }
                catch (JSONException e)
                {
                    // Returning a String rather than a JSONObject makes onPostExecute take the
                    // failure branch.
                    e.printStackTrace();

                    return "Some error occurred!!";
                }
            }

            @Override
            public void onPostExecute(Object object)
            {
                // Any result that is not a JSONObject, including the error string above, counts as
                // "no plan".
                if (object instanceof JSONObject)
                {
                    JSONObject object1 = (JSONObject) object;
                    // These fields are stored before setSessionList because that method and
                    // setActivityClick read them.
                    activityMap = MobileUtils.getJSONObject(object1, "activityMap");
                    currentAct = MobileUtils.getJSONString(object1, "activityId");

                    setSessionList(object1);
                }
                else
                {
                    // Only this branch hides the activity selector; an unpublished plan handled in
                    // setSessionList leaves it visible so another activity can still be picked.
                    showLectPlanNtPublished();
                    // The activity selector is hidden when no plan is shown.
                    findViewById(R.id.activity).setVisibility(View.INVISIBLE);
                }
            }


            @Override
            public void onProgressUpdate(Object[] values)
            {
            }

            @Override
            public void onPreExecute()
            {

            }

            @Override
            public void onCancelled(Object o)
            {

            }

            @Override
            public void onCancelled()
            {

            }
        }).execute();
    }

    private void showLectPlanNtPublished()
    {
        findViewById(R.id.plan_nt_pub).setVisibility(View.VISIBLE);
        findViewById(R.id.lpName).setVisibility(View.INVISIBLE);
        findViewById(R.id.recylerView).setVisibility(View.GONE);
    }

    /**
     * The plan is shown only when sessionsList is present, non-empty and isPublished is exactly 1.
     * Otherwise the not-published view replaces the name and list, and the counts and the selector
     * keep whatever they held before.
     */
    private void setSessionList(JSONObject object)
    {
        JSONArray array = MobileUtils.getJSONArray(object, "sessionsList");

        if (array == null || array.length() == 0 || MobileUtils.getJSONInt(object, "isPublished") != 1)
        {
            showLectPlanNtPublished();
            return;
        }
        findViewById(R.id.plan_nt_pub).setVisibility(View.GONE);

        TextView lpName = (TextView) findViewById(R.id.lpName);
        lpName.setText(MobileUtils.getJSONString(object, "lecturePlanName"));
        lpName.setVisibility(View.VISIBLE);

        TextView activity = (TextView) findViewById(R.id.activity);
        // The selector shows the label of the current activity. A picker is wired only when there
        // is more than one activity to switch to; with one or none, a tap just shows a toast.
        activity.setText(MobileUtils.getJSONString(activityMap, currentAct));
        if (activityMap.length() > 1)
            setActivityClick(activity);
        else
        {
            activity.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Toast.makeText(StaffLecturePlan.this, "No other activities defined", Toast.LENGTH_SHORT).show();
                }
            });
        }

        // Extra sessions count as created, so they are taken out of the planned figure. For
        // example, crtdSsnCnt 12, extraSsnCnt 2 and totalSessions 10 show "10/10" and 2 extras.
        int crtdSsnCnt = MobileUtils.getJSONInt(object, "crtdSsnCnt");
        int totalSessions = MobileUtils.getJSONInt(object, "totalSessions");
        int extraSsnCnt = MobileUtils.getJSONInt(object, "extraSsnCnt");

        ((TextView) findViewById(R.id.totalSsns)).setText((crtdSsnCnt - extraSsnCnt) + "/" + totalSessions);
        ((TextView) findViewById(R.id.extraSsns)).setText(extraSsnCnt + "");

        // Sessions created beyond the plan, never negative. With 12 created and 10 planned this is
        // 2; with 8 created and 10 planned it is 0.
        int extraReq = crtdSsnCnt > totalSessions ? crtdSsnCnt - totalSessions : 0;
        ((TextView) findViewById(R.id.extraSsnsReq)).setText(extraReq + "");

        // A new adapter is made on each load, so the list always reflects the latest reply's
        // sessionsList.
        LecturePlanAdapter adapter = new LecturePlanAdapter(array);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recylerView);
        recyclerView.setAdapter(adapter);

        recyclerView.setVisibility(View.VISIBLE);
    }

    /**
     * Copies activityMap into two parallel arrays, so that the same position gives the id and its
     * label. The click listener is attached only in onPostExecute, after the arrays are filled, so
     * no tap can open the picker on half-built data. Each call replaces the earlier listener.
     */
    private void setActivityClick(final TextView activityTV)
    {
        // Both arrays are sized from the map now, so activityMap must not change before the loop
        // below finishes.
        final String[] activitiesLabel = new String[activityMap.length()];
        final String[] activitiesValue = new String[activityMap.length()];

        new LSAsyncTask<>(this, new DoAsASyncTask()
        {
            @Override
            public Object doInBackground(Object[] params)
            {
                Iterator<?> keys = activityMap.keys();
                int i = 0;
                while (keys.hasNext())
                {
                    activitiesValue[i] = keys.next().toString();
                    activitiesLabel[i] = MobileUtils.getJSONString(activityMap, activitiesValue[i]);
                    i++;
                }
                return null;
            }

            @Override
            public void onPostExecute(Object o)
            {
                activityTV.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        ArrayAdapter arrayAdapter = new ArrayAdapter(StaffLecturePlan.this, R.layout.staff_suggestion, activitiesLabel);
                        new AlertDialog.Builder(StaffLecturePlan.this)
                                .setTitle("Select Activity")
                                .setAdapter(arrayAdapter, new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        // Picking the activity already shown does nothing, which
                                        // avoids a needless fetch.
                                        if (activityTV.getText().toString().equals(activitiesLabel[which]))
                                            return;

                                        // The fetch runs asynchronously. Setting the label and
                                        // calling resetView right away clears the old plan while
                                        // the new one loads, and setSessionList fills the fields
                                        // again when the reply arrives.
                                        fetchTchLecPlan(activitiesValue[which]);
                                        activityTV.setText(activitiesLabel[which]);
                                        resetView();
                                    }
                                })
                                .create()
                                .show();
                    }
                });
            }

            @Override
            public void onProgressUpdate(Object[] values)
            {

            }

            @Override
            public void onPreExecute()
            {

            }

            @Override
            public void onCancelled(Object o)
            {

            }

            @Override
            public void onCancelled()
            {

            }
        }).execute();
    }

    /**
     * Blanks the plan name and counts and hides the list between picking an activity and its
     * reply. It does not touch the not-published view or the activity label.
     */
    private void resetView()
    {
        ((TextView) findViewById(R.id.lpName)).setText("");
        ((TextView) findViewById(R.id.totalSsns)).setText("");
        ((TextView) findViewById(R.id.extraSsns)).setText("");
        ((TextView) findViewById(R.id.extraSsnsReq)).setText("");

        findViewById(R.id.recylerView).setVisibility(View.GONE);
    }

    /**
     * Binds each element of sessionsList, a JSON object per session, to one tile. The array is
     * non-empty when built, because setSessionList checks it first.
     */
    class LecturePlanAdapter extends RecyclerView.Adapter<LecturePlanHolder>
    {
        JSONArray sessionArray;

        public LecturePlanAdapter(JSONArray array)
        {
            this.sessionArray = array;
        }

        @Override
        public LecturePlanHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            View view = getLayoutInflater().inflate(R.layout.staff_lect_plan_tile, parent, false);
            return new LecturePlanHolder(view);
        }

        @Override
        public void onBindViewHolder(LecturePlanHolder holder, int position)
        {
            // A position whose element is not an object leaves the recycled tile showing its
            // earlier contents.
            JSONObject object = MobileUtils.getJSONObject(sessionArray, position);

            if (object == null)
                return;

            String date = MobileUtils.getJSONString(object, "sessionDate");
            String time = MobileUtils.getJSONString(object, "time");

            try
            {
                // sessionDate is expected in the "MMM dd, yyyy" English form, which is reformatted
                // by MobileUtils.formatDate with the time in brackets. If parsing fails, the raw
                // date and the time are joined by a space instead.
                date = MobileUtils.formatDate(new SimpleDateFormat("MMM dd, yyyy", Locale.ENGLISH).parse(date)) + " (" + time + ")";
            }
            catch (ParseException e)
            {
                e.printStackTrace();

                date = date + " " + time;
            }

            holder.dateTime.setText(date);

            // Only the first topic and its first subtopic are shown, even when a session lists
            // more.
            JSONArray topicList = MobileUtils.getJSONArray(object, "topicsList");
            JSONObject topicJSON = MobileUtils.getJSONObject(topicList, 0);
            JSONArray subTopicList = MobileUtils.getJSONArray(topicJSON, "subTopicsList");
            JSONObject subTopicJSON = MobileUtils.getJSONObject(subTopicList, 0);

            String topic = MobileUtils.getJSONString(MobileUtils.getJSONObject(topicJSON, "topicDtlsDTO"), "tpcNm");
            String subTopic = MobileUtils.getJSONString(MobileUtils.getJSONObject(subTopicJSON, "topicDtlsDTO"), "tpcNm");

            // The text is built as follows: both names give "sub of topic", only a subtopic gives
            // the subtopic, only a topic gives the topic, and neither gives "" so that no null
            // reaches setText.
            if (!TextUtils.isEmpty(subTopic))
            {
                if (!TextUtils.isEmpty(topic))
                    topic = subTopic + " of " + topic;
                else
                    topic = subTopic;
            }
            else if (TextUtils.isEmpty(topic))
                topic = "";
            holder.subTopicOfTopic.setText(topic);

            holder.sessionName.setText(MobileUtils.getJSONString(object, "sessionName"));

            // Visibility is set in both cases because tiles are reused; without the GONE branch, a
            // finished session's tick could show on another session.
            if (MobileUtils.getJSONInt(object, "ssnStatus") == 1)
                holder.completed.setVisibility(View.VISIBLE);
            else
                holder.completed.setVisibility(View.GONE);

            // Empty book, assignment or study-material names show "----" through setText below.
            setText(holder.bookName, MobileUtils.getJSONString(object, "booksName"));
            setText(holder.assgnName, MobileUtils.getJSONString(object, "assignmentName"));
            setText(holder.studyName, MobileUtils.getJSONString(object,"studyMaterialName"));

            // Remarks are made visible on every bind before their text is set.
            holder.remarks.setVisibility(View.VISIBLE);
            Utility.setText(holder.remarks, MobileUtils.getJSONString(object, "remarks"));
        }

        @Override
        public int getItemCount()
        {
            return sessionArray.length();
        }
    }

    /**
     * Writes a placeholder dash string when the text is null or empty, so empty fields still take
     * up space.
     */
    private void setText(TextView textView, String text)
    {
        if (TextUtils.isEmpty(text))
            textView.setText("----");
        else
            textView.setText(text);
    }

    /**
     * Holds the tile's views, looked up once per tile so that binding does not search the layout
     * again.
     */
    class LecturePlanHolder extends RecyclerView.ViewHolder
    {
        TextView sessionName, dateTime, subTopicOfTopic;
        TextView bookName, studyName, assgnName;
        TextView remarks;

        ImageView completed;

        public LecturePlanHolder(View itemView)
        {
            super(itemView);

            sessionName = (TextView) itemView.findViewById(R.id.sessionName);
            dateTime = (TextView) itemView.findViewById(R.id.dateTime);
            completed = (ImageView) itemView.findViewById(R.id.completed);
            subTopicOfTopic = (TextView) itemView.findViewById(R.id.subTopicOfTopic);
            bookName = (TextView) itemView.findViewById(R.id.bookName);
            studyName = (TextView) itemView.findViewById(R.id.studyName);
            assgnName = (TextView) itemView.findViewById(R.id.assgnName);
            remarks = (TextView) itemView.findViewById(R.id.remarks);
        }
    }
}
