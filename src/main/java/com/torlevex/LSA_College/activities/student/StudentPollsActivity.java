/*
 * Shows a student the polls for a subject chosen from a spinner. onCreate wires the spinner and a
 * RecyclerView, then fetchClasses loads course entries, keeps one per subject, programme, mode and
 * discipline, and fills the spinner with their subject names. Choosing an entry, or resuming while
 * the spinner has items, calls fetchPolls with the spinner position, which looks up section and
 * subject ids in classListData at that index. The returned poll array replaces pollsListData and
 * is swapped into the adapter. Each row shows the question, date and options, marks the user's own
 * answer, and opens StudentPollsAnswerActivity for unanswered polls.
 */
package com.torlevex.LSA_College.activities.student;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torlevex.LSA_College.R;
import com.torlevex.LSA_College.server.staff.ServerMethods;
import com.torlevex.LSA_College.system.common.DoAsASyncTask;
import com.torlevex.LSA_College.system.common.LSAsyncTask;
import com.torlevex.LSA_College.system.common.LoginUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class StudentPollsActivity extends ActionBarBaseClass {

    RecyclerView recyclerView;
    JSONArray pollsListData;
    MyRecycleViewAdapter adapter;
    /**
     * Course entries after de-duplication; index i here matches spinner item i in classList,
     * because both are filled from the same array in the same order.
     */
    JSONArray classListData;
    ArrayAdapter<String> classNameAdapter;
    Spinner spinner;
    TextView message;
    /**
     * Backing list of classNameAdapter, filled in place so notifyDataSetChanged shows the new
     * names.
     */
    List<String> classList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before the ArrayAdapter below, which keeps this list as its data.
        classList = new ArrayList<>();
        setContentView(R.layout.student_poll_view);
        // Starts empty so the adapter reports zero rows until the first poll fetch returns.
        pollsListData = new JSONArray();
        recyclerView = (RecyclerView)findViewById(R.id.recycler_view_student_poll);
        spinner = (Spinner)findViewById(R.id.spinner_student_view_poll_subject);
        message = (TextView)findViewById(R.id.textview_student_view_poll_msg) ;
        classNameAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, classList);
        classNameAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(classNameAdapter);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Same value as i; used as the index into classListData.
                int position = spinner.getSelectedItemPosition();
                fetchPolls(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        adapter = new MyRecycleViewAdapter(pollsListData);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(false);

        fetchClasses();

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent = new Intent(this, StudentHomePageActivityNew.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Requests polls for the class entry at the given spinner position and shows either the poll
     * list or a message text in place of it.
     */
    private void fetchPolls(final int position) {
        LSAsyncTask lsAsyncTask = new LSAsyncTask(this, new DoAsASyncTask() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public Object doInBackground(Object... params) {
                try {
                    // Sends the entry's sectionId and its subjectDTO's subjectID; any exception,
                    // such as a missing key or bad index, yields the text "Error in Response",
                    // which onPostExecute shows in the message view.
                    JSONObject obj = classListData.getJSONObject(position);
                    JSONObject subjectDTO = obj.getJSONObject("subjectDTO");
                    ArrayList<BasicNameValuePair> data = new ArrayList<BasicNameValuePair>();
                    data.add(new BasicNameValuePair("sxnId", "" + obj.get("sectionId")));
                    data.add(new BasicNameValuePair("subjId", "" + subjectDTO.get("subjectID")));
                    data.add(new BasicNameValuePair("moduleId", "studentModule"));
                    data.add(new BasicNameValuePair("operationId", "VIEW_POLLS"));
                    return ServerMethods.connectToServer(data);
                } catch (Exception e) {
                    return "Error in Response";
                }
            }

            @Override
            public void onPostExecute(Object result) {
                // A String result is treated as text to show instead of the list; anything else is
                // cast to a JSONArray of polls.
                if (result instanceof String){
                    message.setText(result.toString());
                    recyclerView.setVisibility(View.GONE);
                    message.setVisibility(View.VISIBLE);
                }
                else {
                    message.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    // Both the field and the adapter's array are updated, since onBindViewHolder
                    // reads this field while getItemCount reads the adapter's copy.
                    pollsListData = (JSONArray)result;
                    adapter.swapData(pollsListData);
                }
            }

            @Override
            public void onCancelled() {

            }

            @Override
            public void onCancelled(Object result) {

            }

            @Override
            public void onProgressUpdate(Object... values) {

            }
        });
        lsAsyncTask.execute();
    }

    /**
     * Loads the student's course entries and fills the spinner with one subject name per distinct
     * entry.
     */
    void fetchClasses(){
        LSAsyncTask lsAsyncTask1 = new LSAsyncTask(this, new DoAsASyncTask() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public Object doInBackground(Object... params) {
                ArrayList<BasicNameValuePair> data = new ArrayList<BasicNameValuePair>();
                data.add(new BasicNameValuePair("moduleId", "learningMgmtModule"));
                data.add(new BasicNameValuePair("operationId", "COURSE_DETAILS"));
                return ServerMethods.connectToServer(data);
            }

            @Override
            public void onPostExecute(Object result) {
                // String and null results are ignored, leaving the spinner empty.
                if (!(result  instanceof String)) {
                    if (result == null)
                        return;
                    try {
                        classListData = (JSONArray)result;
                        // Keep one entry per subject, programme, mode and discipline
                        JSONArray newClassListData = new JSONArray();
                        // Each entry is compared with those already kept and added only if no kept
                        // entry has the same subjectID, prgmId, prgmMode and dscplnId; sectionId
                        // is not compared. Example: A (subject 5, programme 1, mode 0, discipline
                        // 2, section 10), B (same but section 11), C (subject 6) keep A and C, so
                        // the first spinner item sends sectionId 10.
                        for (int i=0; i < classListData.length(); i++){
                            JSONObject obj = classListData.getJSONObject(i);
                            JSONObject currentSubject = obj.getJSONObject("subjectDTO");
                            boolean flag = true;
                            for (int j=0; j < newClassListData.length(); j++){
                                JSONObject newObj = newClassListData.getJSONObject(j);
                                JSONObject subjectObj = newObj.getJSONObject("subjectDTO");
                                if (currentSubject.getInt("subjectID") == subjectObj.getInt("subjectID") &&
                                        obj.getInt("prgmId") == newObj.getInt("prgmId") &&
                                        obj.getInt("prgmMode") == newObj.getInt("prgmMode") &&
                                        obj.getInt("dscplnId") == newObj.getInt("dscplnId")){
                                    flag = false;
                                    break;
                                }
                            }
                            if (flag){
                                newClassListData.put(obj);
                            }
                        }
                        // Replaced so that spinner positions index the de-duplicated list.
                        classListData = newClassListData;
                        for (int i=0; i < classListData.length(); i++){
                            String subjectName = classListData.getJSONObject(i).getJSONObject("subjectDTO").getString("subjectName");
                            // Names are appended without clearing; fetchClasses is called only
                            // from onCreate here.
                            classList.add(subjectName);
                        }
                        classNameAdapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }

            @Override
            public void onCancelled() {

            }

            @Override
            public void onCancelled(Object result) {

            }

            @Override
            public void onProgressUpdate(Object... values) {

            }
        });
        lsAsyncTask1.execute();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Polls are fetched only once classes have loaded, since fetchPolls indexes classListData;
        // this also refreshes rows after returning from the answer screen.
        if (spinner.getAdapter().getCount() > 0){
            fetchPolls(spinner.getSelectedItemPosition());
        }
    }

    /**
     * Binds each poll JSON object to a tile with question, date, answer state and options.
     */
    class MyRecycleViewAdapter extends RecyclerView.Adapter<MyRecycleViewAdapter.MyViewHolder> {

        JSONArray data;
        class MyViewHolder extends RecyclerView.ViewHolder {

            TextView ques;
            LinearLayout optionsLayout;
            TextView pollDate;
            TextView answer;

            public MyViewHolder (View view) {
                super(view);
                ques = (TextView)view.findViewById(R.id.textview_student_view_poll_tile_question);
                optionsLayout = (LinearLayout)view.findViewById(R.id.linearLayout_student_view_poll_tile_options);
                pollDate = (TextView)view.findViewById(R.id.textview_student_view_poll_tile_date);
                answer = (TextView)view.findViewById(R.id.textview_student_view_poll_tile_no_of_answers);
            }
        }

        public MyRecycleViewAdapter (JSONArray data) {
            this.data = data;
        }

        /**
         * Replaces the array used for the row count and redraws all rows.
         */
        public void swapData(JSONArray data) {
            this.data = data;
            notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            // Blank defaults so the texts are still set when parsing fails part way.
            String question = "";
            String pollDate = "";
            final String pollData;
            try {
                // Reads the activity's pollsListData, which fetchPolls keeps in step with data.
                JSONObject obj = pollsListData.getJSONObject(position);
                pollData = obj.toString();
                // Example: qusId 7 and qusDtl "Best day?" give "[7] Best day?".
                question += "[" + obj.getString("qusId") + "] " + obj.getString("qusDtl");
                pollDate = obj.getString("dateCreated");
                JSONArray answers = obj.getJSONArray("pollUsrAnsDTOLst");
                // Stays -10 when this user has no answer; an option is checked only when its optId
                // equals ansId.
                int ansId = -10;
                JSONObject answerObj = null;
                for (int j = 0; j < answers.length(); j++) {
                    JSONObject object = answers.getJSONObject(j);
                    // The first answer whose userName equals the logged-in username is taken as
                    // this user's.
                    if (LoginUtils.USERNAME.equals(object.get("userName"))) {
                        ansId = object.getInt("optId");
                        answerObj = object;
                        break;
                    }
                }
                // Unanswered polls get a clickable "Answer" that passes the poll's JSON text to
                // the answer screen.
                if (answerObj == null) {
                    holder.answer.setText("Answer");
                    holder.answer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(getApplicationContext(), StudentPollsAnswerActivity.class);
                            intent.putExtra("quesData", pollData);
                            startActivity(intent);
                        }
                    });
                }
                else {
                    holder.answer.setText("Answered");
                    // Clears a listener left by an earlier binding, since holders are reused
                    // across rows.
                    holder.answer.setOnClickListener(null);
                }
                // Removes option views left from the poll this recycled holder showed before.
                holder.optionsLayout.removeAllViews();
                // ansType 1 lists choices as radio buttons; any other type shows a single text
                // view.
                if (obj.getInt("ansType") == 1) {
                    JSONArray options = obj.getJSONArray("pollAnsOptDTOLst");
                    for (int i = 0; i < options.length(); i++) {
                        JSONObject optionObj = options.getJSONObject(i);
                        RadioButton radioButton = new RadioButton(getApplicationContext());
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        radioButton.setPadding(pixelsFromDip(4), pixelsFromDip(4), pixelsFromDip(4), pixelsFromDip(4));
                        radioButton.setLayoutParams(layoutParams);
                        radioButton.setText(optionObj.getString("ansDes"));
                        radioButton.setTextSize(14);
                        radioButton.setTextColor(getResources().getColor(R.color.lsa_white));
                        if (optionObj.getInt("optId") == ansId) {
                            radioButton.setChecked(true);
                        }
                        // Display only; choosing happens in the answer screen.
                        radioButton.setClickable(false);
                        holder.optionsLayout.addView(radioButton);
                    }
                } else {
                    TextView textView = new TextView(getApplicationContext());
                    textView.setPadding(pixelsFromDip(4), pixelsFromDip(4), pixelsFromDip(4), pixelsFromDip(4));
                    textView.setLayoutParams(new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    // Shows the user's own text from "ans", or a placeholder when unanswered.
                    if (answerObj != null)
                        textView.setText(answerObj.getString("ans"));
                    else
                        textView.setText("Answer in sentence");
                    textView.setTextColor(getResources().getColor(R.color.lsa_white));
                    holder.optionsLayout.addView(textView);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Set after the try block so a row still gets whatever text was parsed before an
            // error.
            holder.pollDate.setText(pollDate);
            holder.ques.setText(question);
        }

        /**
         * Converts dp to whole pixels by multiplying by screen density and truncating, e.g. 4 dp
         * at density 1.5 gives 6 px.
         */
        private int pixelsFromDip(int dip) {
            float px =  dip * getResources().getDisplayMetrics().density;
            return (int)px;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View v = LayoutInflater.from(viewGroup.getContext()).
                    inflate(R.layout.student_view_poll_tile, viewGroup, false);
            return new MyViewHolder(v);
        }

        @Override
        public int getItemCount() {
            return data.length();
        }
    }
}
