/*
 * Builds and submits a student's doubt or query for one program, subject and section, whose ids
 * arrive as int intent extras. On create it fetches the topics for that subject into a checkbox
 * list; checked rows are kept as adapter positions in topicSelectionList. The radio group hides or
 * shows that list. On submit, the list's visibility picks query type 1 or 2, and type 2 sends the
 * checked topics' ids. A reply without an error flag closes the screen.
 */
package com.torlevex.LSA_College.activities.student;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torlevex.LSA_College.R;
import com.torlevex.LSA_College.server.common.ServerConnection;
import com.torlevex.LSA_College.server.staff.ServerMethods;
import com.torlevex.LSA_College.system.common.DoAsASyncTask;
import com.torlevex.LSA_College.system.common.LSAsyncTask;
import com.torlevex.LSA_College.system.common.LoginUtils;
import com.torlevex.LSA_College.system.common.Utility;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StudentNewDoubtAndQueryActivity extends ActionBarBaseClass {

    RecyclerViewAdapter adapter;
    RecyclerView recyclerView;
    /**
     * Intent extra keys read in onCreate. Callers put int values under these names.
     */
    public static final String DISCIPLINE_ID = "disciplineID";
    public static final String PRGRM_ID = "prgrmId";
    public static final String PRGRM_MODE = "prgrmMode";
    public static final String SUBJECT_ID = "subjectID";
    public static final String STAGE_ID = "stageId";
    public static final String SECTION_ID = "sectionId";
    private EditText newQuery;
    private Button onSubmit;
    private RadioGroup queryTopics;
    private int programId;
    private int programMode;
    private int disciplineId;
    private int subjectId;
    private int stageId;
    private int sectionId;
    /**
     * Adapter positions of the checked topic rows. They index into queryTopicList, because the
     * adapter and this field hold the same array.
     */
    Set<Integer> topicSelectionList;
    /**
     * Topic objects from the server, each holding an ltTopicDTO with names and ids. The array is
     * empty until the fetch reply arrives, and the radio listener reads its length.
     */
    JSONArray queryTopicList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_new_query);
        showBackButton();
        // Any missing extra becomes -1 and is sent to the server as the text "-1".
        programId = getIntent().getIntExtra(PRGRM_ID, -1);
        programMode = getIntent().getIntExtra(PRGRM_MODE, -1);
        disciplineId = getIntent().getIntExtra(DISCIPLINE_ID, -1);
        subjectId = getIntent().getIntExtra(SUBJECT_ID, -1);
        stageId = getIntent().getIntExtra(STAGE_ID, -1);
        sectionId = getIntent().getIntExtra(SECTION_ID, -1);
        topicSelectionList = new HashSet<>();
        queryTopicList = new JSONArray();
        recyclerView = findViewById(R.id.query_topics_list);
        adapter = new RecyclerViewAdapter(new JSONArray());
        recyclerView.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false));
        recyclerView.setAdapter(adapter);
        onSubmit = findViewById(R.id.button_doubtnquery_new);
        newQuery = findViewById(R.id.newQuery);
        Utility.checkLength(this,newQuery,250);
        queryTopics = findViewById(R.id.radiogroup_querytype);
        // Choosing general query hides the list. Any other choice shows it only once topics are
        // loaded, and otherwise leaves the visibility unchanged. onSubmit reads this visibility to
        // decide the query type.
        queryTopics.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                if (i == R.id.radio_general_query)
                    recyclerView.setVisibility(View.GONE);
                else if (queryTopicList.length()>0)
                    recyclerView.setVisibility(View.VISIBLE);
            }
        });

        fetchQueryTopics();

    }

    /**
     * Asks QUERY_TOPICS for program, mode, discipline, stage and subject; the section id is not
     * part of this request.
     */
    void fetchQueryTopics() {

        LSAsyncTask<Void, Void, Object> task = new LSAsyncTask<>(this, new DoAsASyncTask() {
            @Override
            public Object doInBackground(Object... params) {
                try {
                    ArrayList<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
                    nameValuePairs.add(new BasicNameValuePair("prgmId", "" + programId));
                    nameValuePairs.add(new BasicNameValuePair("prgmMode", "" + programMode));
                    nameValuePairs.add(new BasicNameValuePair("dscplnId", "" + disciplineId));
                    nameValuePairs.add(new BasicNameValuePair("stageId", "" + stageId));
                    nameValuePairs.add(new BasicNameValuePair("subjId", "" + subjectId));
                    nameValuePairs.add(new BasicNameValuePair("moduleId", "studentModule"));
                    nameValuePairs.add(new BasicNameValuePair("operationId", "QUERY_TOPICS"));

                    return ServerMethods.connectToServer(nameValuePairs);

                } catch (Exception e) {
                    // Any exception becomes a String, which onPostExecute skips, so the topic list
                    // stays empty.
                    return "Error in Response";
                }
            }

            @Override
            public void onProgressUpdate(Object... newData) {

            }

            @Override
            public void onPostExecute(Object result) {
                if (!(result instanceof String)) {
                    // The same array goes into the field and the adapter. This keeps adapter
                    // positions valid indexes into queryTopicList when the query is submitted.
                    queryTopicList = (JSONArray) result;
                    adapter.swapData(queryTopicList);
                }
            }

            @Override
            public void onPreExecute() {

            }

            @Override
            public void onCancelled() {

            }

            @Override
            public void onCancelled(Object result) {

            }
        });
        task.execute();
    }

    public void onSubmit(View v) {
        // Empty query text only shows a toast, and no request is made.
        if (TextUtils.isEmpty(newQuery.getText())) {
            Toast.makeText(StudentNewDoubtAndQueryActivity.this, "Enter Query", Toast.LENGTH_SHORT).show();
            return;
        }
        // Example: with general query chosen the list is GONE, so queryType is 1 and no topicLst
        // is sent. With topics shown it is 2.
        final int queryType = (recyclerView.getVisibility() == View.VISIBLE) ? 2 : 1;
        // The text is read on the main thread before the task starts; the background step uses
        // this final copy.
        final String desc = newQuery.getText().toString();

        LSAsyncTask<Void, Void, Object> task = new LSAsyncTask<>(this, new DoAsASyncTask() {
            @Override
            public Object doInBackground(Object... params) {
                try {
                    ArrayList<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
                    nameValuePairs.add(new BasicNameValuePair("prgmId", "" + programId));
                    nameValuePairs.add(new BasicNameValuePair("prgmMode", "" + programMode));
                    nameValuePairs.add(new BasicNameValuePair("sxnId", "" + sectionId));
                    nameValuePairs.add(new BasicNameValuePair("subjId", "" + subjectId));
                    nameValuePairs.add(new BasicNameValuePair("queryType", "" + queryType));
                    nameValuePairs.add(new BasicNameValuePair("queryDesc", desc));

                    // Builds one object with bookId, chptrId and topicId for each checked
                    // position. HashSet iteration order is unspecified, so the array order may
                    // differ from the list order. With nothing checked, the text "[]" is sent.
                    if(queryType==2) {
                        JSONArray array=new JSONArray();
                        for(int i : topicSelectionList){
                            JSONObject obj =new JSONObject();
                            obj.put("bookId",queryTopicList.getJSONObject(i).getJSONObject("ltTopicDTO").getInt("bookId"));
                            obj.put("chptrId",queryTopicList.getJSONObject(i).getJSONObject("ltTopicDTO").getInt("chapterId"));
                            obj.put("topicId",queryTopicList.getJSONObject(i).getJSONObject("ltTopicDTO").getInt("topicId"));
                            array.put(obj);
                        }
                        nameValuePairs.add(new BasicNameValuePair("topicLst", array.toString()));
                    }
                    nameValuePairs.add(new BasicNameValuePair("moduleId", "studentModule"));
                    nameValuePairs.add(new BasicNameValuePair("operationId", "ADD_QUERY_DETAILS"));

                    // A String reply is parsed into a JSONObject for onPostExecute. Any other
                    // reply type becomes a message, and a parse failure falls into the catch.
                    Object response = ServerConnection.connectToUrl(nameValuePairs, LoginUtils.URL);

                    if (response instanceof String)
                        return new JSONObject((String) response);
                    else
                        return "Some error occurred";

                } catch (Exception e) {
                    return "Error in Response";
                }
            }

            @Override
            public void onProgressUpdate(Object... newData) {

            }

            @Override
            public void onPostExecute(Object result) {
                if (result instanceof String)
                    Toast.makeText(StudentNewDoubtAndQueryActivity.this, (String) result, Toast.LENGTH_SHORT).show();
                else {
                    try{
                        JSONObject json = (JSONObject) result;
                        // errorFlag true shows the server's message and keeps the screen open.
                        // False confirms and finishes it. A missing key throws, is printed, and
                        // shows no toast.
                        if(json.getBoolean("errorFlag")) {
                            Toast.makeText(StudentNewDoubtAndQueryActivity.this, json.getString("message"), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(StudentNewDoubtAndQueryActivity.this, "Query submitted", Toast.LENGTH_SHORT).show();
                            StudentNewDoubtAndQueryActivity.this.finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onPreExecute() {

            }

            @Override
            public void onCancelled() {

            }

            @Override
            public void onCancelled(Object result) {

            }
        });
        task.execute();
    }

    class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.MyViewHolder>{

        JSONArray data;

        public RecyclerViewAdapter(JSONArray data) { this.data = data; }

        public void swapData(JSONArray data) {
            this.data=data;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return data.length();
        }

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.student_new_doubt_and_query_tile,parent,false);

            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
            try {
                String name=data.getJSONObject(position).getJSONObject("ltTopicDTO").getString("topicName");
                holder.queryTopic.setText(name);

                // Removing the listener first stops the previous bind's listener on a reused
                // holder from toggling its own position while setChecked restores this row's
                // state.
                holder.queryTopic.setOnCheckedChangeListener(null);
                holder.queryTopic.setChecked(topicSelectionList.contains(position));

                holder.queryTopic.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        // Toggle this topic's position in the selection set
                        if(topicSelectionList.contains(position))
                            topicSelectionList.remove(position);
                        else
                            topicSelectionList.add(position);
                    }
                });

            } catch (Exception e) {
                Log.e("Json Error", e.toString());
            }
        }

        /**
         * The row view itself is cast to CheckBox, so the tile layout's root must be a CheckBox.
         */
        class MyViewHolder extends RecyclerView.ViewHolder {

            CheckBox queryTopic;

            public MyViewHolder(@NonNull View itemView) {
                super(itemView);
                queryTopic = (CheckBox) itemView;

            }

        }
    }
}
