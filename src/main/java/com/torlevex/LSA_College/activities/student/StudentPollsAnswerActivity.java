/*
 * Lets a student answer one poll whose JSON arrives as the "quesData" extra. onCreate builds
 * either a RadioGroup of choices (ansType 1) or an EditText as the only child of linearLayout and
 * shows the question. onClickSubmitButton reads that child at index 0, turns the input into the
 * chosen option's optId or the typed text, and sends it with the question id and type under
 * SUBMIT_POLL. A JSON reply either shows the server's error message or confirms and closes the
 * screen.
 */
package com.torlevex.LSA_College.activities.student;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.torlevex.LSA_College.R;
import com.torlevex.LSA_College.server.common.ServerConnection;
import com.torlevex.LSA_College.system.common.DoAsASyncTask;
import com.torlevex.LSA_College.system.common.LSAsyncTask;
import com.torlevex.LSA_College.system.common.LoginUtils;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StudentPollsAnswerActivity extends ActionBarBaseClass {

    TextView question;
    LinearLayout linearLayout;
    /**
     * Decides both which input onCreate builds and how onClickSubmitButton reads it.
     */
    int ansType;

    /**
     * Parsed poll; onClickSubmitButton reads its options and ids again when submitting.
     */
    JSONObject quesData;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.student_poll_answer);
        showBackButton();
        linearLayout = (LinearLayout)findViewById(R.id.linearLayout_student_poll_answer_options);
        String stringRes = "";
        String question = "";
        try {
            // If the extra is missing or not valid JSON the exception is caught, no input is
            // added, and the heading reads "Q. ".
            quesData = new JSONObject(getIntent().getStringExtra("quesData"));
            question += quesData.getString("qusDtl");
            stringRes += quesData.getString("qusId");
            ansType = quesData.getInt("ansType");
            if (ansType == 1) {
                // A RadioGroup lets only one choice be checked; buttons are added in
                // pollAnsOptDTOLst order so a child index maps back to an option index on submit.
                RadioGroup radioGroup = new RadioGroup(this);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(pixelsFromDip(4), pixelsFromDip(4), pixelsFromDip(4), pixelsFromDip(4));
                radioGroup.setLayoutParams(layoutParams);
                JSONArray options = quesData.getJSONArray("pollAnsOptDTOLst");
                for (int i=0; i < options.length(); i++){
                    JSONObject optionObj = options.getJSONObject(i);
                    RadioButton radioButton = new RadioButton(getApplicationContext());
                    radioButton.setLayoutParams(new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    radioButton.setPadding(pixelsFromDip(4), pixelsFromDip(8), pixelsFromDip(8), pixelsFromDip(4));
                    radioButton.setText(optionObj.getString("ansDes"));
                    radioButton.setTextSize(14);
                    radioButton.setClickable(true);
                    radioButton.setTextColor(getResources().getColor(R.color.lsa_white));
                    radioGroup.addView(radioButton);
                }
                // Must be linearLayout's first child, since submit reads index 0 and casts it by
                // ansType.
                linearLayout.addView(radioGroup);
            } else {
                EditText editText = new EditText(this);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(pixelsFromDip(4), pixelsFromDip(4), pixelsFromDip(4), pixelsFromDip(4));
                editText.setLayoutParams(layoutParams);
                editText.setHint("Enter your answer here....");
                editText.setTextColor(getResources().getColor(R.color.lsa_white));
                linearLayout.addView(editText);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        this.question = (TextView)findViewById(R.id.textview_student_poll_answer_question);
        // Example: qusId 7 and qusDtl "Best day?" give "Q7. Best day?".
        this.question.setText("Q" + stringRes + ". " + question);
    }

    /**
     * Converts dp to whole pixels by density with truncation, e.g. 8 dp at density 2 gives 16 px.
     */
    private int pixelsFromDip(int dip) {
        float px =  dip * getResources().getDisplayMetrics().density;
        return (int)px;
    }

    /**
     * Sends the student's answer; nothing is sent when no choice is checked, the text is empty, or
     * the option lookup fails.
     */
    public void onClickSubmitButton(View view) {
        final String answer;
        if (ansType == 1) {
            RadioGroup radioGroup = (RadioGroup) linearLayout.getChildAt(0);
            int ansId = radioGroup.getCheckedRadioButtonId();
            // The index is used only after the -1 check below rules out an empty selection.
            int index = radioGroup.indexOfChild(radioGroup.findViewById(ansId));
            if (ansId == -1) {
                return;
            }
            try {
                // Example: the second button checked gives index 1, so the optId of option 1 is
                // sent as text.
                answer = quesData.getJSONArray("pollAnsOptDTOLst").getJSONObject(index).getString("optId");
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
        } else {
            EditText editText = (EditText)linearLayout.getChildAt(0);
            answer = editText.getText().toString();
            // Only an empty string is blocked; text of spaces is sent.
            if (answer.equals("")) {
                return;
            }
        }
        LSAsyncTask lsAsyncTask = new LSAsyncTask(this, new DoAsASyncTask() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public Object doInBackground(Object... params) {
                ArrayList<BasicNameValuePair> data = new ArrayList<>();
                try {
                    // If quesData lacks a key, the fields after it are left out and the request
                    // still goes with the module and operation ids.
                    data.add(new BasicNameValuePair("question", ""+quesData.get("qusId")));
                    data.add(new BasicNameValuePair("ansType", ""+quesData.get("ansType")));
                    data.add(new BasicNameValuePair("answer", ""+answer));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                data.add(new BasicNameValuePair("moduleId", "studentModule"));
                data.add(new BasicNameValuePair("operationId", "SUBMIT_POLL"));
                // A String reply is parsed as JSON, an unparsable one becomes "Some error
                // occurred", and any other result type is passed on unchanged.
                Object result = ServerConnection.connectToUrl(data, LoginUtils.URL);
                if (result instanceof String)
                    try {
                         return new JSONObject((String)result);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return "Some error occurred";
                    }
                return result;
            }

            @Override
            public void onPostExecute(Object result) {
                // Only JSONObject results are acted on: errorFlag true toasts the server's message
                // and stays, false toasts "Poll answered" and finishes, returning to the list that
                // refetches in onResume.
                if (result instanceof JSONObject){
                    JSONObject json = (JSONObject)result;
                    try {
                        if (json.getBoolean("errorFlag"))
                            Toast.makeText(StudentPollsAnswerActivity.this, json.getString("message"), Toast.LENGTH_SHORT).show();
                        else {
                            Toast.makeText(StudentPollsAnswerActivity.this, "Poll answered", Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    } catch (JSONException e) {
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
        lsAsyncTask.execute();
    }
}
