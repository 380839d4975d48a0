/*
 * Lets a student pick a subject and lists that subject's conducted tests with name, date and
 * score. onCreate attaches an empty test list to the RecyclerView, puts a prompt entry at the head
 * of the spinner list and starts an asynchronous subject fetch that appends to subjectNames,
 * subjectCodes and subjectIds in the same order, so spinner position p corresponds to subjectIds
 * index p-1. Choosing any entry after the prompt sends that subject's id to the server. The reply
 * is filtered to tests flagged as conducted and handed to TestDetailsAdapter, which binds one JSON
 * object per row.
 */
package com.torlevex.LSA_College.activities.student;

import android.os.Bundle;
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
import com.torlevex.LSA_College.server.common.ServerConnection;
import com.torlevex.LSA_College.server.staff.ServerMethods;
import com.torlevex.LSA_College.system.common.DoAsASyncTask;
import com.torlevex.LSA_College.system.common.LSAsyncTask;
import com.torlevex.LSA_College.system.common.LoginUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Displays TestName, TestDate and TestMarks for a selected subject
 */
public class SubjectWiseTestActivity extends ActionBarBaseClass {

    Spinner spinnerSubjects;
    /**
     * Static so the static nested adapter can reach it in swapData and make the list visible again
     * after an empty result hid it.
     */
    static RecyclerView recyclerViewTests;
    /**
     * array starts empty so the adapter has a list to show before any subject is chosen; each
     * successful fetch replaces it with a new array rather than clearing it.
     */
    JSONArray array; TestDetailsAdapter testAdapter; int totalCount=0;
    /**
     * subjectNames also carries the prompt at index 0, so its entries sit one position after the
     * matching entries of subjectCodes and subjectIds.
     */
    private List<String> subjectNames, subjectCodes;
    private List<Integer> subjectIds;

    /**
     * The containers are created here, before onCreate, because onCreate hands array to the
     * adapter and subjectNames to the spinner adapter right away.
     */
    public SubjectWiseTestActivity() {
        array= new JSONArray();
        subjectNames= new ArrayList<String>();
        subjectCodes= new ArrayList<String>();
        subjectIds =  new ArrayList<Integer>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subjectwise_test);
        spinnerSubjects = (Spinner) findViewById(R.id.spinner_subjects);
        recyclerViewTests = (RecyclerView) findViewById(R.id.recyclerView_testDetails);
        // The adapter wraps the initially empty array, so it shows zero rows until swapData gives
        // it fetched tests.
        testAdapter = new TestDetailsAdapter(array);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL,false);
        recyclerViewTests.setLayoutManager(linearLayoutManager);
        recyclerViewTests.setAdapter(testAdapter);
        // Position 0 is only a prompt with no subject id; the selection listener ignores it.
        subjectNames.add("Select Subject to view tests");
        // The fetch runs asynchronously, so the subject list is usually still empty when the
        // spinner adapter below is created; entries appended later reach the adapter's shared list
        // and the adapter is notified once they are added.
        getSubjects();
        ArrayAdapter dataAdapter = new ArrayAdapter(this, R.layout.multiline_spinner_dropdown_item, subjectNames);
        spinnerSubjects.setAdapter(dataAdapter);
        // Starting on the prompt means the initial selection event reaches onItemSelected with
        // position 0 and sends no request.
        spinnerSubjects.setSelection(0);
        spinnerSubjects.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Example: position 3 is the third fetched subject and requests tests for
                // subjectIds.get(2).
                if(position>0) {
                    getTestsForSelectedSubject(position);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Connects to server to fetch test details for the subject selected by the student
     * @param position: Specifies the position of the current selected subject
     */
    private void  getTestsForSelectedSubject(final int position){

        new LSAsyncTask<Object, Object, Object>(SubjectWiseTestActivity.this, new DoAsASyncTask() {
            @Override
            public Object doInBackground(Object... params) {
                ArrayList<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("moduleId", "studentPerformanceModule"));
                nameValuePairs.add(new BasicNameValuePair("operationId", "FETCH_TEST_DETAILS"));
                // position-1 skips the prompt entry, which has no id.
                nameValuePairs.add(new BasicNameValuePair("subjectId", String.valueOf(subjectIds.get(position-1))));
                return ServerConnection.connectToUrl(nameValuePairs, LoginUtils.URL);
            }

            @Override
            public void onPostExecute(Object object) {
                JSONObject result = null;
                // Only a reply that is not already a JSONObject is parsed; it is cast to String
                // and read as JSON text, and a JSONObject reply is left unhandled.
                if (!(object instanceof JSONObject)) {
                    String res =  null;
                    res = (String) object;
                    try {
                        result = new JSONObject(res);
                        // When errorFlag is true the user sees a toast and the list keeps whatever
                        // it showed before.
                        if (result.getBoolean("errorFlag")) {
                            Toast.makeText(SubjectWiseTestActivity.this, "Unable to fetch tests", Toast.LENGTH_SHORT).show();
                        } else {
                            // screenObj holds one wrapper object per test, each carrying its data
                            // under testInfoDTO.
                            JSONArray responseArray = (JSONArray) result.get("screenObj");
                            if (responseArray.length() > 0) {
                                // A new array is built on each fetch so tests of the previously
                                // chosen subject do not carry over.
                                JSONObject object1 = null;array = new JSONArray();
                                for (int index = 0; index < responseArray.length(); index++) {
                                    object1 = (JSONObject) ((JSONObject) responseArray.getJSONObject(index)).get("testInfoDTO");
                                    // Tests not yet conducted are dropped; for example four
                                    // returned tests with one not conducted give three rows.
                                    if (((Boolean) object1.get("isCndctd")).booleanValue()) {
                                        array.put(object1);
                                    }
                                }
                                testAdapter.swapData(array);
                                // If every test was filtered out, the adapter has already been
                                // given the empty array, so the list is blank and a toast explains
                                // why.
                                if(array.length()==0){
                                    Toast.makeText(SubjectWiseTestActivity.this,"No tests for the selected subject",Toast.LENGTH_SHORT).show();
                                }

                            } else {
                                Toast.makeText(SubjectWiseTestActivity.this, "No tests found for the selected subject", Toast.LENGTH_SHORT).show();
                                // Here the adapter is not given the new empty array; the
                                // RecyclerView is hidden instead, and the next swapData shows it
                                // again.
                                array=  new JSONArray();
                                recyclerViewTests.setVisibility(View.GONE);

                            }

                        }
                    } catch (JSONException e) {

                    }
                }
            }

            @Override
            public void onCancelled() {

            }

            @Override
            public void onProgressUpdate(Object... values) {

            }

            @Override
            public void onPreExecute() {

            }

            @Override
            public void onCancelled(Object object) {

            }
        }).execute();
    }

    /**
     * Fetches the student's course details and appends one spinner entry per subject, keeping
     * names, codes and ids in step so a spinner position can be turned into a subject id.
     */
    private void getSubjects(){
        new LSAsyncTask<Object, Object, Object>(SubjectWiseTestActivity.this, new DoAsASyncTask() {
            @Override
            public Object doInBackground(Object... params) {
                ArrayList<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("moduleId", "learningMgmtModule"));
                nameValuePairs.add(new BasicNameValuePair("operationId", "COURSE_DETAILS"));
                // A String result is treated as failure, which leaves the spinner holding only the
                // prompt.
                return ServerMethods.connectToServerJSONArray(nameValuePairs);
            }

            @Override
            public void onPostExecute(Object object) {
                if (!(object instanceof String)) {
                    JSONArray response = (JSONArray) object;
                    for (int i=0;i<response.length();i++) {
                        try {
                            JSONObject perRecordObj = ((JSONObject) response.get(i));
                            JSONObject nestedObj = (JSONObject) perRecordObj.get("subjectDTO");
                            // The label joins code and name with a space, so a code followed by
                            // its name reads as one line in the dropdown.
                            subjectNames.add(nestedObj.get("subjectCode")+" "+nestedObj.get("subjectName"));
                            subjectCodes.add((String) nestedObj.get("subjectCode"));
                            subjectIds.add(nestedObj.getInt("subjectID"));
                        }
                        catch (JSONException e)
                        {
                            // A record that throws is logged and the loop moves on to the next
                            // record.
                            e.printStackTrace();
                        }
                    }
                    ((ArrayAdapter) spinnerSubjects.getAdapter()).notifyDataSetChanged();
                }
            }

            @Override
            public void onCancelled() {

            }

            @Override
            public void onProgressUpdate(Object... values) {

            }

            @Override
            public void onPreExecute() {

            }

            @Override
            public void onCancelled(Object object) {

            }
        }).execute();
    }

    /**
     *
     * Adapter which displays TestName, TestDate and TestMarks
     */
    public static class TestDetailsAdapter extends RecyclerView.Adapter<TestDetailsAdapter.TestViewHolder> {

        /**
         * Holds the data currently shown; swapData replaces the reference as a whole.
         */
        JSONArray testArray;
        public TestDetailsAdapter(JSONArray jsonArray) {
            testArray = jsonArray;}

        @Override
        public TestViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.student_test_marks_tile, parent, false);
            TestViewHolder vh=new TestViewHolder(view);
            return vh;
        }

        /**
         * Makes the RecyclerView visible first because an earlier empty result may have hidden it,
         * then swaps the data and redraws every row.
         */
        public void swapData(JSONArray dataArray) {
            recyclerViewTests.setVisibility(View.VISIBLE);
            testArray =  dataArray;
            notifyDataSetChanged();
        }


        @Override
        public void onBindViewHolder(TestViewHolder holder, int position) {
            JSONObject currentJSONObject = null;
            try {
                // Each row needs testName, testConductionDate, scoreObt and maxScore; for example
                // a score of 18 with a maximum of 25 shows as "18/25".
                currentJSONObject = testArray.getJSONObject(position);
                String testName = (String) currentJSONObject.get("testName");
                String testDate = (String) currentJSONObject.get("testConductionDate");
                String testMarks = String.valueOf(currentJSONObject.get("scoreObt"))+"/"+ String.valueOf(currentJSONObject.get("maxScore"));
                holder.textViewTestName.setText(testName);
                holder.textViewTestDate.setText(testDate);
                holder.textViewTestMarks.setText(testMarks);
            } catch (JSONException e) {
                // When a key is missing the exception is logged and the recycled holder keeps the
                // text it showed for its previous row.
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            // The row count follows whichever array swapData set last.
            return testArray.length();
        }

        /**
         * Looks up the three TextViews once per inflated tile so binding does not search the view
         * tree again.
         */
        public class TestViewHolder extends RecyclerView.ViewHolder {
            TextView textViewTestName, textViewTestDate,textViewTestMarks;

            public TestViewHolder(View itemView) {
                super(itemView);
                textViewTestName = (TextView) itemView.findViewById(R.id.textView_testName);
                textViewTestDate = (TextView) itemView.findViewById(R.id.textView_testDate);
                textViewTestMarks = (TextView) itemView.findViewById(R.id.textView_testMarks);
            }
        }

    }

}
