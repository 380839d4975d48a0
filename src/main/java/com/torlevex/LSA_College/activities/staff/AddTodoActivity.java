package com.torlevex.LSA_College.activities.staff;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.torlevex.LSA_College.R;
import com.torlevex.LSA_College.server.staff.ServerMethods;
import com.torlevex.LSA_College.system.common.DoAsASyncTask;
import com.torlevex.LSA_College.system.common.LSAsyncTask;
import com.torlevex.LSA_College.system.common.Utility;
import com.torlevex.LSA_College.util.common.CommonConstants;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adds a todo, or edits the one passed in the extras when "update" is true. The result is
 * RESULT_OK once the server has saved it.
 */
public class AddTodoActivity extends LSAStaffActionBarBaseClass {

    EditText descView;
    RadioGroup priorityGroup;
    DatePicker expiryPicker;
    /**
     * Read once in onCreate. The background task reads it again to choose the operation and to
     * decide whether to add the edit-only fields.
     */
    boolean update;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_todo);
        showBackButton();
        descView = findViewById(R.id.addTodo_desc);
        priorityGroup = findViewById(R.id.addTodo_priority);
        expiryPicker = findViewById(R.id.addTodo_expiry);
        update = getIntent().getBooleanExtra("update", false);
        if (update) {
            descView.setText(getIntent().getStringExtra("noteDesc"));
            // Priority codes: 1 High, 2 Low, 3 Medium.
            switch (getIntent().getIntExtra("notePrty", 1)) {
                case CommonConstants.Todo.P_LOW:
                    priorityGroup.check(R.id.addTodo_low);
                    break;
                case CommonConstants.Todo.P_MEDIUM:
                    priorityGroup.check(R.id.addTodo_medium);
                    break;
                // Any code other than Low or Medium checks High. This includes the default of 1
                // used when notePrty is missing.
                default:
                    priorityGroup.check(R.id.addTodo_high);
            }
            // The edit extras carry dates as dd-MM-yyyy.
            Utility.setDatePickerDate(expiryPicker, Utility.newDateddmmyyy(getIntent().getStringExtra("expryDt")));
        }
        findViewById(R.id.addTodo_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All input is read at click time, not when the screen opens.
                saveTodo();
            }
        });
    }

    /**
     * The form values are read on the UI thread into final locals, so the anonymous background
     * task can capture them without touching the views.
     */
    private void saveTodo() {
        final String desc = descView.getText().toString().trim();
        // Trimming means a description of only spaces is rejected the same way as an empty one.
        if (TextUtils.isEmpty(desc)) {
            Toast.makeText(this, "Enter the description", Toast.LENGTH_SHORT).show();
            return;
        }
        final String priority;
        // Uses the same codes onCreate reads. If no button is checked, the final else sends "1".
        if (priorityGroup.getCheckedRadioButtonId() == R.id.addTodo_low) {
            priority = "2";
        } else if (priorityGroup.getCheckedRadioButtonId() == R.id.addTodo_medium) {
            priority = "3";
        } else {
            priority = "1";
        }
        final String expiryDate = Utility.dateStringFromDatePicker(expiryPicker);
        new LSAsyncTask<>(this, new DoAsASyncTask<Void, Void, Object>() {
            @Override
            public Object doInBackground(Void[] params) {
                ArrayList<BasicNameValuePair> nameValuePairs = new ArrayList<>();
                nameValuePairs.add(new BasicNameValuePair("moduleId", "staffToDoModule"));
                // One request shape serves both modes; only the operationId and the two extra
                // fields below differ.
                nameValuePairs.add(new BasicNameValuePair("operationId", update ? "UPDATE_TODO" : "ADD_TODO"));
                nameValuePairs.add(new BasicNameValuePair("noteDesc", desc));
                nameValuePairs.add(new BasicNameValuePair("notePrty", priority));
                nameValuePairs.add(new BasicNameValuePair("expryDt", expiryDate));
                if (update) {
                    // These come straight from the intent extras. If they are missing,
                    // getStringExtra yields null and that is what gets added.
                    nameValuePairs.add(new BasicNameValuePair("noteId", getIntent().getStringExtra("noteId")));
                    nameValuePairs.add(new BasicNameValuePair("crtdDate", getIntent().getStringExtra("crtdDate")));
                }
                // onPostExecute treats any result that is not a JSONObject as a failure and shows
                // the generic toast.
                return ServerMethods.saveAtAcademiaServerJSON(nameValuePairs);
            }

            @Override
            public void onPostExecute(Object resultObj) {
                if (resultObj instanceof JSONObject) {
                    JSONObject result = (JSONObject) resultObj;
                    try {
                        // If the "message" key is absent, getString throws first; the
                        // JSONException is only logged and the screen stays open.
                        Toast.makeText(AddTodoActivity.this, result.getString("message"), Toast.LENGTH_SHORT).show();
                        // When errorFlag is true the form stays as filled in, so the user can read
                        // the message and save again.
                        if (!result.getBoolean("errorFlag")) {
                            // The opener sees RESULT_OK only on this path. Leaving with back keeps
                            // Activity's default RESULT_CANCELED.
                            setResult(RESULT_OK);
                            finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(AddTodoActivity.this, "Some error occurred!!", Toast.LENGTH_SHORT).show();
                }
            }

            // DoAsASyncTask requires these callbacks; only doInBackground and onPostExecute do any
            // work here.
            @Override
            public void onProgressUpdate(Void[] values) {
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
}
