/*
 * Shows a staff member's polls one class at a time. On creation it asks the server for the class
 * list and fills a spinner with each class's "label". Each spinner selection, each resume and each
 * successful return from poll creation requests that class's polls and swaps them into a
 * RecyclerView. classListData keeps the server's class array and is read by spinner position, so
 * spinner order must match array order. A String result from either request is treated as an error
 * text and shown in place of the list.
 */
package com.torlevex.LSA_College.activities.staff;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torlevex.LSA_College.R;
import com.torlevex.LSA_College.server.staff.ServerMethods;
import com.torlevex.LSA_College.system.common.DoAsASyncTask;
import com.torlevex.LSA_College.system.common.LSAsyncTask;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StaffPollsActivity extends LSAStaffActionBarBaseClass{

    RecyclerView recyclerView;
    TextView message;
    /**
     * Stays null until fetchClasses succeeds; createPoll checks for that, and fetchPolls and
     * createPoll both read it by spinner position.
     */
    JSONArray classListData;
    List<String> classList;
    Spinner spinner;
    RecyclerViewAdapter adapter;
    ArrayAdapter<String> classNameAdapter;
    /**
     * Starts as an empty array so the adapter can report zero items before the first fetch. Each
     * fetchPolls result replaces it rather than adding to it, and navigateToViewAnswers reads it
     * by tile position.
     */
    JSONArray pollsListData;

    public void onCreate(Bundle bundle){
        super.onCreate(bundle);

        setContentView(R.layout.staff_view_polls);

        classList = new ArrayList<String>();
        pollsListData = new JSONArray();

        recyclerView = (RecyclerView)findViewById(R.id.recycler_view_poll);
        message = (TextView)findViewById(R.id.textview_view_poll_msg);
        spinner = (Spinner)findViewById(R.id.spinner_view_poll_subject);
        // Hidden until the class list arrives; fetchClasses makes it visible.
        spinner.setVisibility(View.INVISIBLE);

        // The adapter wraps classList itself, so adding labels to that list and calling
        // notifyDataSetChanged is enough to refresh the spinner.
        classNameAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, classList);
        classNameAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(classNameAdapter);

        adapter = new RecyclerViewAdapter(pollsListData);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(false);

        fetchClasses();

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Reads the spinner's current position, which selects the class entry in
                // classListData at the same index.
                int position = spinner.getSelectedItemPosition();
                fetchPolls(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The class list loads asynchronously and may still be empty here, leaving no valid
        // selection, so polls are requested only once the spinner holds classes.
        if(spinner.getAdapter().getCount() > 0){
            fetchPolls(spinner.getSelectedItemPosition());
        }
    }

    @Override
    public void onBackPressed() {

        // After the default back handling, the home screen is started with CLEAR_TOP and
        // SINGLE_TOP, so an existing home instance is brought forward and activities above it are
        // cleared.
        super.onBackPressed();

        Intent intent = new Intent(this, StaffHomePageNew.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    void fetchClasses(){
        new LSAsyncTask<>(StaffPollsActivity.this , new DoAsASyncTask() {
            @Override
            public Object doInBackground(Object... params) {
                List<BasicNameValuePair> requestParameterList = new ArrayList<BasicNameValuePair>();
                // Classes come from the attendance module's FETCH_SXN_LIST operation.
                requestParameterList.add(new BasicNameValuePair("moduleId", "attendanceModule"));
                requestParameterList.add(new BasicNameValuePair("operationId", "FETCH_SXN_LIST"));
                return ServerMethods.connectToServer(requestParameterList);
            }

            @Override
            public void onPostExecute(Object o) {
                // A String result is an error text; it goes to the message view and a toast, and
                // the spinner stays hidden.
                if(o instanceof String){
                    message.setText(o.toString());
                    Toast.makeText(StaffPollsActivity.this, o.toString(), Toast.LENGTH_SHORT).show();
                }
                else if(o == null){

                }
                else {

                    try {
                        // Any other non-null result is cast to the class array. A wrong type or a
                        // missing "label" lands in the catch below, leaving the spinner hidden.
                        classListData = (JSONArray) o;
                        String className;
                        JSONObject classJsonObj;
                        for(int index = 0; index < classListData.length(); index++){
                            classJsonObj = classListData.getJSONObject(index);
                            className = classJsonObj.getString("label");
                            // Labels are appended in array order, so spinner position i maps to
                            // classListData index i.
                            classList.add(className);
                        }
                        spinner.setVisibility(View.VISIBLE);
                        // The create-poll control appears only once there are classes, because
                        // createPoll needs a selected class entry.
                        findViewById(R.id.staff_view_polls_new).setVisibility(View.VISIBLE);
                        classNameAdapter.notifyDataSetChanged();
                    }
                    catch (Exception ex){
                        ex.printStackTrace();
                    }
                }
            }

            @Override
            public void onProgressUpdate(Object... params) {

            }

            @Override
            public void onPreExecute() {

            }

            @Override
            public void onCancelled() {

            }

            @Override
            public void onCancelled(Object o) {

            }
        }).execute();
    }

    void fetchPolls(final int position){
        new LSAsyncTask<>(this, new DoAsASyncTask() {
            @Override
            public Object doInBackground(Object... params) {
                try {
                    List<BasicNameValuePair> requestParameterList = new ArrayList<>();
                    JSONObject classJsonObj = classListData.getJSONObject(position);
                    // "valueStr" is itself a JSON array encoded as a string. Indexes 4 to 8 supply
                    // the subject, section and session fields. For example, entries 12, 3, 5, 1, 2
                    // at those indexes send subjId 12, sxnId 3, ssnYr 5, ssnGrp 1, ssnNo 2.
                    JSONArray array = new JSONArray(classJsonObj.getString("valueStr"));

                    int ssnYr = array.getInt(6);
                    int ssnGrp = array.getInt(7);
                    int ssnNo = array.getInt(8);

                    requestParameterList.add(new BasicNameValuePair("sxnId", "" + array.getInt(5)));
                    requestParameterList.add(new BasicNameValuePair("subjId", "" + array.getInt(4)));
                    requestParameterList.add(new BasicNameValuePair("ssnYr", String.valueOf(ssnYr)));
                    requestParameterList.add(new BasicNameValuePair("ssnGrp", String.valueOf(ssnGrp)));
                    requestParameterList.add(new BasicNameValuePair("ssnNo", String.valueOf(ssnNo)));
                    requestParameterList.add(new BasicNameValuePair("moduleId", "staffModule"));
                    requestParameterList.add(new BasicNameValuePair("operationId", "VIEW_POLLS"));

                    return ServerMethods.connectToServer(requestParameterList);
                }
                catch (Exception ex){
                    // A bad position or a malformed class entry becomes this text, which
                    // onPostExecute then shows as an error.
                    return "Error in Response";
                }
            }

            @Override
            public void onPostExecute(Object o) {
                // Error text replaces the list, so the previously shown polls disappear rather
                // than staying visible for the wrong class.
                if(o instanceof String){
                    message.setText(o.toString());
                    recyclerView.setVisibility(View.GONE);
                    message.setVisibility(View.VISIBLE);
                }
                else {
                    message.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    // The new array also replaces pollsListData, so tap positions index the same
                    // data the adapter displays.
                    pollsListData = (JSONArray)o;
                    adapter.swapData(pollsListData);
                }
            }

            @Override
            public void onProgressUpdate(Object... params) {

            }

            @Override
            public void onPreExecute() {

            }

            @Override
            public void onCancelled() {

            }

            @Override
            public void onCancelled(Object o) {

            }
        }).execute();
    }

    void navigateToViewAnswers(int position){
        Intent navigate = new Intent(this, StaffPollAnswerActivity.class);
        try {
            // The poll is re-parsed from its string form, and the same string is what the answers
            // screen receives.
            JSONObject jsonObject = new JSONObject(pollsListData.get(position).toString());
            JSONArray ansArray = jsonObject.getJSONArray("pollUsrAnsDTOLst");
            // Polls with no user answers do not open the answers screen.
            if(ansArray.length() < 1){
                return;
            }
            navigate.putExtra("data", pollsListData.get(position).toString());
        }
        catch (Exception ex){}

        startActivity(navigate);
    }

    public void createPoll(View v){
        try {
            // Tapping before the class list has loaded does nothing.
            if (classListData == null) {
                return;
            }
            Intent intent = new Intent(this, StaffPollCreateActivity.class);
            // The selected class entry is passed on as a JSON string; request code 911 is matched
            // in onActivityResult.
            intent.putExtra("classData", (new JSONObject(classListData.get(spinner.getSelectedItemPosition()).toString())).toString());
            startActivityForResult(intent, 911);
        }
        catch (JSONException ex){
            ex.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful creation triggers a reload, and it uses the class that is still
        // selected.
        if(requestCode == 911 && resultCode == Activity.RESULT_OK){
            fetchPolls(spinner.getSelectedItemPosition());
        }
    }

    class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.MyViewHolder>{

        JSONArray data;
        /**
         * Both formatters use Locale.US so the server's English month names and AM/PM markers
         * parse on any device locale. The input pattern reads timestamps with a month name and
         * 12-hour time; the display pattern prints day.month.year.
         */
        private final DateFormat inputFormatter, displayFormatter;

        public RecyclerViewAdapter(JSONArray data){
            this.data = data;
            inputFormatter = new SimpleDateFormat("MMM dd, yyyy hh:mm:ss aa", Locale.US);
            displayFormatter = new SimpleDateFormat("dd.MM.yyyy", Locale.US);
        }

        public void swapData(JSONArray data){
            this.data = data;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            // Assumes data is non-null; swapData passes through whatever fetchPolls received.
            return data.length();
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view  = LayoutInflater.from(parent.getContext()).inflate(R.layout.staff_view_poll_tile, parent, false);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {

            JSONArray answerList;
            JSONObject jsonObject;
            // Fields start empty and all four are always set below. If parsing stops partway, a
            // recycled tile shows blanks for the unfinished fields instead of text from an earlier
            // poll.
            String qusStr = "", answerCount = "", dateStr = "";
            final StringBuilder optionSB = new StringBuilder();

            try {
                jsonObject = new JSONObject(data.get(position).toString());

                // An ansType of 1 lists the choices, one per line. For example, optId 2 with
                // ansDes "No" adds "[2] No" plus a newline. Any other type shows a free-text
                // notice instead.
                if(jsonObject.getInt("ansType") == 1){
                    JSONArray options = jsonObject.getJSONArray("pollAnsOptDTOLst");
                    for(int i = 0; i < options.length(); i++){
                        optionSB.append("[" + options.getJSONObject(i).get("optId") + "] " + options.getJSONObject(i).get("ansDes") + "\n");
                    }
                }
                else {
                    optionSB.append("Answer in Sentence");
                }

                answerList = jsonObject.getJSONArray("pollUsrAnsDTOLst");
                // The date is parsed before the count and question are set, so a date that fails
                // to parse also leaves those two blank.
                dateStr = displayFormatter.format(inputFormatter.parse(jsonObject.getString("dateCreated")));
                answerCount = answerList.length() + " Answers";
                // Numbering comes from the list position, not the data: position 0 becomes "Q.1"
                // followed by the question text.
                qusStr = "Q." + (position+1) + " " + jsonObject.get("qusDtl");
            }
            catch (Exception ex){
                Log.e("Json Error", ex.toString());
            }

            holder.question.setText(qusStr);
            holder.optionList.setText(optionSB.toString());
            holder.answerCount.setText(answerCount);
            holder.date.setText(dateStr);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is captured at bind time; swapData's notifyDataSetChanged
                    // rebinds every tile, so captured positions match the new array.
                    navigateToViewAnswers(position);
                }
            });

        }



        /**
         * Looks up the tile's four text views once, so each bind only sets text on them.
         */
        class MyViewHolder extends RecyclerView.ViewHolder {

            TextView question, optionList, answerCount, date;
            public MyViewHolder(View itemView) {
                super(itemView);
                question = (TextView)itemView.findViewById(R.id.textview_view_poll_tile_question);
                optionList = (TextView)itemView.findViewById(R.id.textview_view_poll_tile_options);
                answerCount = (TextView)itemView.findViewById(R.id.textview_view_poll_tile_no_of_answers);
                date = (TextView)itemView.findViewById(R.id.textview_view_poll_tile_date);
            }
        }

    }

}
