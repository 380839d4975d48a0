/*
 * Lets a student apply for a stipend over a chosen date range. onCreate wires two date pickers
 * that fill appliedFromDate, appliedTillDate and their TextViews, then calls fetchStipendAmount,
 * which asks the server for the amount and writes it into the amount view. onSubmit has the
 * View-argument shape of a layout click handler. It checks that the amount has arrived and that
 * both dates are set and in order, then posts APPLY_STIPEND with the dates, remarks and amount. It
 * closes the screen when the server reports no error. The Date fields serve only for validation;
 * the request carries the text shown in the date views.
 */
package com.torlevex.LSA_College.activities.student;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.torlevex.LSA_College.R;
import com.torlevex.LSA_College.server.common.ServerConnection;
import com.torlevex.LSA_College.system.common.DoAsASyncTask;
import com.torlevex.LSA_College.system.common.LSAsyncTask;
import com.torlevex.LSA_College.system.common.LoginUtils;
import com.torlevex.LSA_College.system.common.Utility;

import java.util.ArrayList;
import java.util.Date;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class StipendApplyActivity extends ActionBarBaseClass {
    /**
     * amount is filled only from the server's reply; onSubmit treats an empty amount as "not
     * fetched" and quietly does nothing.
     */
    private TextView amount, textViewAppliedFrom, textViewAppliedTill;
    private EditText remarks;
    /**
     * Each stays null until its picker is confirmed, and onSubmit refuses to send while either is
     * null.
     */
    private Date appliedFromDate, appliedTillDate;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_stipend);
        textViewAppliedFrom = findViewById(R.id.textView_applyStipend_appliedFrom);
        textViewAppliedTill = findViewById(R.id.textView_applyStipend_appliedTill);
        amount = findViewById(R.id.textView_applyStipend_amount);
        remarks = findViewById(R.id.editText_applyStipend_remarks);
        Utility.checkLength(this, remarks, 200);
        // today is captured once in onCreate and used as the starting date of both pickers, so a
        // screen left open past midnight still opens them on the earlier day.
        Date today = new Date();
        textViewAppliedFrom.setOnClickListener(view -> {
            DatePickerDialog datePickerDialog = new DatePickerDialog(this, (datePicker, year, month, day) -> {
                // DatePicker reports months from 0, as java.util.Date does, so month passes
                // through unchanged. The deprecated Date constructor counts years from 1900, hence
                // year - 1900 here and getYear() + 1900 for the picker's start.
                appliedFromDate = new Date(year - 1900, month, day);
                textViewAppliedFrom.setText(Utility.dateToString(appliedFromDate));
            }, today.getYear() + 1900, today.getMonth(), today.getDate());
            datePickerDialog.setCanceledOnTouchOutside(true);
            datePickerDialog.show();
        });
        textViewAppliedTill.setOnClickListener(view -> {
            DatePickerDialog datePickerDialog = new DatePickerDialog(this, (datePicker, year, month, day) -> {
                appliedTillDate = new Date(year - 1900, month, day);
                textViewAppliedTill.setText(Utility.dateToString(appliedTillDate));
            }, today.getYear() + 1900, today.getMonth(), today.getDate());
            datePickerDialog.setCanceledOnTouchOutside(true);
            datePickerDialog.show();
        });
        fetchStipendAmount();
    }

    void fetchStipendAmount() {
        new LSAsyncTask(this, new DoAsASyncTask() {
            public Object doInBackground(Object[] param) {
                try {
                    ArrayList<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
                    nameValuePairs.add(new BasicNameValuePair("moduleId", "studentModule"));
                    nameValuePairs.add(new BasicNameValuePair("operationId", "GET_STIPEND_AMOUNT"));

                    // A String response is parsed as JSON and any other object is returned as is.
                    // A parse failure or any other exception becomes the fixed error text, which
                    // onPostExecute shows as a toast.
                    Object responseObject = ServerConnection.connectToUrl(nameValuePairs, LoginUtils.URL);

                    if (responseObject instanceof String) {
                        JSONObject jsonObject = new JSONObject(responseObject.toString());
                        return jsonObject;
                    }

                    return responseObject;
                } catch (Exception e) {
                    e.printStackTrace();
                    return "Some error occurred!!!";
                }
            }

            public void onPostExecute(Object result) {
                // Strings here are error texts from doInBackground; a JSONObject is checked for
                // errorFlag; a result of any other type shows nothing.
                if (result instanceof String) {
                    Toast.makeText(StipendApplyActivity.this, (String) result, Toast.LENGTH_SHORT).show();
                } else if (result instanceof JSONObject) {
                    try {
                        JSONObject resultObj = (JSONObject) result;
                        if (resultObj.getBoolean("errorFlag")) {
                            Toast.makeText(StipendApplyActivity.this, resultObj.getString("message"), Toast.LENGTH_SHORT).show();
                        } else {
                            // The amount arrives as the screenObj value. If errorFlag or screenObj
                            // is missing, the JSON getter throws into the catch below, leaving
                            // amount empty, which keeps onSubmit from sending.
                            amount.setText(resultObj.getString("screenObj"));
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            public void onPreExecute() {

            }

            public void onProgressUpdate(Object[] values) {

            }

            public void onCancelled() {

            }

            public void onCancelled(Object o) {
            }
        }).execute();
    }

    public void onSubmit(View view) {
        // Returns without a message when the amount is empty, as it is when fetchStipendAmount
        // failed or has not yet finished.
        if(TextUtils.isEmpty(amount.getText().toString())) {
            return;
        }
        if(appliedFromDate == null) {
            Toast.makeText(this, "Select Applied From", Toast.LENGTH_SHORT).show();
            return;
        }
        if(appliedTillDate == null) {
            Toast.makeText(this, "Select Applied Till", Toast.LENGTH_SHORT).show();
            return;
        }
        // compareTo is above 0 only when the from date is strictly later, so equal dates pass and
        // a single-day application is allowed.
        if(appliedFromDate.compareTo(appliedTillDate) > 0) {
            Toast.makeText(this, "Applied From Date cannot be after Applied Till Date", Toast.LENGTH_SHORT).show();
            return;
        }
        new LSAsyncTask(this, new DoAsASyncTask() {
            public Object doInBackground(Object[] param) {
                try {
                    ArrayList<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
                    nameValuePairs.add(new BasicNameValuePair("moduleId", "studentModule"));
                    nameValuePairs.add(new BasicNameValuePair("operationId", "APPLY_STIPEND"));
                    // The dates are sent as the text that Utility.dateToString put in the views,
                    // not as the Date fields, so the server receives that display format.
                    nameValuePairs.add(new BasicNameValuePair("fromDate", textViewAppliedFrom.getText().toString()));
                    nameValuePairs.add(new BasicNameValuePair("tillDate", textViewAppliedTill.getText().toString()));
                    nameValuePairs.add(new BasicNameValuePair("remarks", remarks.getText().toString()));
                    nameValuePairs.add(new BasicNameValuePair("amount", amount.getText().toString()));

                    Object responseObject = ServerConnection.connectToUrl(nameValuePairs, LoginUtils.URL);

                    // Same handling as in fetchStipendAmount: String replies are parsed,
                    // exceptions become the fixed error text shown as a toast.
                    if (responseObject instanceof String) {
                        JSONObject jsonObject = new JSONObject(responseObject.toString());
                        return jsonObject;
                    }

                    return responseObject;
                } catch (Exception e) {
                    e.printStackTrace();
                    return "Some error occurred!!!";
                }
            }

            public void onPostExecute(Object result) {
                if (result instanceof String) {
                    Toast.makeText(StipendApplyActivity.this, (String) result, Toast.LENGTH_SHORT).show();
                } else if (result instanceof JSONObject) {
                    try {
                        JSONObject resultObj = (JSONObject) result;
                        // On errorFlag the server's message is shown and the screen stays open so
                        // the user can change the input and submit again.
                        if (resultObj.getBoolean("errorFlag")) {
                            Toast.makeText(StipendApplyActivity.this, resultObj.getString("message"), Toast.LENGTH_SHORT).show();
                        } else {
                            // On success the server's message is shown too, and finish() closes
                            // the form; the toast is tied to the application window and remains
                            // visible after the activity ends.
                            Toast.makeText(StipendApplyActivity.this, resultObj.getString("message"), Toast.LENGTH_SHORT).show();
                            finish();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            public void onPreExecute() {

            }

            public void onProgressUpdate(Object[] values) {

            }

            public void onCancelled() {

            }

            public void onCancelled(Object o) {
            }
        }).execute();
    }
}
