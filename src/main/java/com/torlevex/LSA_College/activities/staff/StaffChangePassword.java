/*
 * Collects a new password together with email, mobile number and date of birth, checks the fields
 * on the UI thread, then posts either a forgot-password or a change-password request to the login
 * module on a background task. The intent's screen number picks the request: 3 sends the
 * forgot-password operation with the user and question id carried in the intent, and any other
 * value sends a change-password operation. When the server version is V2_NEW, passwords are SHA-1
 * hashed and then passed through the RSA helper with the shared key; otherwise they are sent as
 * typed. A successful reply stores the new password as the last credential and closes the screen.
 */
package com.torlevex.LSA_College.activities.staff;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.torlevex.LSA_College.R;
import com.torlevex.LSA_College.server.staff.ServerMethods;
import com.torlevex.LSA_College.system.common.Constants;
import com.torlevex.LSA_College.system.common.DoAsASyncTask;
import com.torlevex.LSA_College.system.common.LSAsyncTask;
import com.torlevex.LSA_College.system.common.LoginUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class StaffChangePassword extends LSAStaffActionBarBaseClass {
    /**
     * Read from the intent in onCreate: 4 hides the title and question views but keeps the action
     * bar, other values hide the action bar, and 3 also selects the forgot-password request in
     * chPWDSubmit.
     */
    private short screenNo;
    String emailId;
    String mobileNo;
    /**
     * Inflated once on the first showDatePicker call and reused afterwards; the layout also tells
     * whether a popup is already on screen.
     */
    DatePicker datePicker;
    LinearLayout datePickerLayout;
    String dob;
    /**
     * Parallel lists filled by getSecretQuesList: the entry at index i of label is shown in the
     * spinner, and value holds the matching server value at the same index.
     */
    ArrayList label;
    ArrayList value;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_staff_change_password);
        // The email field is prefilled from the login state only when an address is known;
        // otherwise the user types it.
        if (LoginUtils.EMAIL_ID != null) {
            ((TextView) findViewById(R.id.ch_pwd_email)).setText(LoginUtils.EMAIL_ID);
        }
        Intent i = getIntent();
        // Defaults to 0 when the extra is missing, which takes the else branch below.
        screenNo = i.getShortExtra(Constants.SCREEN_NO, (short) 0);
        String action = i.getStringExtra("forgetPassword");

        //if the forgetPassword extra is set, the screen is shown as the forgot password screen
        if (i.hasExtra("forgetPassword") && action.equals("forgetPassword")) {
            ((TextView) findViewById(R.id.title_tv)).setText("Forgot Password");
            // The forgot-password flow has no current password to enter, so that field is removed
            // from the layout.
            findViewById(R.id.curr_pwd).setVisibility(View.GONE);
        }
        if (screenNo == 4) {
            findViewById(R.id.secret_ques).setVisibility(View.VISIBLE);
            findViewById(R.id.title_tv).setVisibility(View.GONE);
            findViewById(R.id.sec_ques_tv).setVisibility(View.GONE);
            findViewById(R.id.ques_ans).setVisibility(View.GONE);
            findViewById(R.id.secret_ques).setVisibility(View.GONE);
        } else {
            // Every screen other than 4 hides the action bar and shows the title; the intent's
            // secret-question text is set on its view, which is hidden along with the answer field
            // and spinner.
            if (getActionBar() != null)
                getActionBar().hide();
            findViewById(R.id.title_tv).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.sec_ques_tv)).setText(i.getStringExtra("Secret Question"));
            findViewById(R.id.sec_ques_tv).setVisibility(View.GONE);
            findViewById(R.id.ques_ans).setVisibility(View.GONE);
            findViewById(R.id.secret_ques).setVisibility(View.GONE);
        }

        // Tapping the date-of-birth field opens a picker preset to the field's current date, or to
        // today when the field is empty.
        findViewById(R.id.ch_pwd_dob).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TextView dateView = (TextView) view;
                Date date;
                if (TextUtils.isEmpty(dateView.getText().toString())) {
                    date = new Date();
                    showDatePicker(date, dateView);
                } else {
                    // Parses the d-M-yyyy text written by the picker's Set button, e.g. 5-3-1990
                    // becomes 5 March 1990; unparseable text falls back to today.
                    SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
                    try {
                        date = dateFormat.parse(((TextView) view).getText().toString());
                    } catch (ParseException e) {
                        date = new Date();
                        e.printStackTrace();
                    }
                    showDatePicker(date, dateView);
                }
            }
        });
    }

    /**
     * Shows the shared picker layout in a focusable popup centred over dateView and preset to
     * date; it returns early while the layout is already showing, so repeated taps don't stack
     * popups.
     */
    private void showDatePicker(Date date, final TextView dateView) {
        if (datePickerLayout == null) {
            datePickerLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.staff_date_picker, null);
            datePicker = (DatePicker) datePickerLayout.findViewById(R.id.datePicker);
        } else if (datePickerLayout.isShown())
            return;
        // Date.getYear counts years from 1900 and getMonth is zero-based like DatePicker's month,
        // e.g. 15 Aug 2000 gives 100 + 1900 = 2000 and month 7.
        datePicker.updateDate(date.getYear() + 1900, date.getMonth(), date.getDate());
        Button setDateButton = (Button) datePickerLayout.findViewById(R.id.set);
        final PopupWindow datePopup = new PopupWindow(datePickerLayout, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams
                .WRAP_CONTENT);
        datePopup.setBackgroundDrawable(getResources().getDrawable(R.color.transparent_white));
        datePopup.setFocusable(true);

        datePopup.showAtLocation(dateView, Gravity.CENTER, 0, 0);

        // The listener is set again on every call because it captures this call's dateView and
        // popup.
        setDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Writes day-month-year without zero padding, turning the zero-based month back to
                // 1-based; e.g. 7 March 2001 in the picker (month 2) writes 7-3-2001.
                dateView.setText(datePicker.getDayOfMonth() + "-" + (datePicker.getMonth() + 1) + "-" + datePicker.getYear());
                datePopup.dismiss();
            }
        });
    }

    /**
     * Fetches the security-question list from the login module in the background; only an
     * ArrayList result is used, any other result is ignored.
     */
    private void getSecretQuesList() {
        new LSAsyncTask(this, new DoAsASyncTask() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public Object doInBackground(Object... params) {
                ArrayList<BasicNameValuePair> params1 = new ArrayList<>();
                params1.add(new BasicNameValuePair("moduleId", "loginModule"));
                params1.add(new BasicNameValuePair("operationId", "GET_SECURITY_QUES_LIST"));
                return ServerMethods.connectToServerJSONtoArrayList(params1);
            }

            @Override
            public void onProgressUpdate(Object... values) {

            }

            @Override
            public void onCancelled() {

            }

            @Override
            public void onPostExecute(Object output) {
                if (output instanceof ArrayList) {
                    ArrayList jsonArray = (ArrayList) output;
                    label = new ArrayList();
                    value = new ArrayList();
                    // Each entry is expected to be a map whose label and value are added at the
                    // same index, and the labels then back the secret_ques spinner.
                    for (int i = 0; i < jsonArray.size(); i++) {
                        HashMap jsonObject = (HashMap) jsonArray.get(i);
                        label.add(jsonObject.get("label"));
                        value.add(jsonObject.get("value"));
                    }
                    ArrayAdapter arrayAdapter = new ArrayAdapter(StaffChangePassword.this, R.layout.staff_suggestion, label);
                    Spinner spinner = (Spinner) findViewById(R.id.secret_ques);
                    spinner.setAdapter(arrayAdapter);
                }
            }

            @Override
            public void onCancelled(Object output) {

            }
        }).execute();
    }

    /**
     * Submit handler: checks the fields in a fixed order and shows a toast for the first one that
     * fails, stopping there; the background request starts only after every check passes.
     */
    public void chPWDSubmit(View v) {
        String prevPass = ((TextView) findViewById(R.id.curr_pwd)).getText().toString();
        final String newPass = ((TextView) findViewById(R.id.new_pwd)).getText().toString();
        final String cnfrmPass = ((TextView) findViewById(R.id.conf_pwd)).getText().toString();
        String emailText = ((TextView) findViewById(R.id.ch_pwd_email)).getText().toString();
        String phone = ((TextView) findViewById(R.id.ch_pwd_phone)).getText().toString();
        String dob = ((TextView) findViewById(R.id.ch_pwd_dob)).getText().toString();

        if(TextUtils.isEmpty(newPass)){
            Toast.makeText(StaffChangePassword.this, "Enter new Password", Toast.LENGTH_SHORT).show();
            return;
        }

        if (TextUtils.isEmpty(cnfrmPass)) {
            Toast.makeText(StaffChangePassword.this, "Confirm new Password", Toast.LENGTH_SHORT).show();
            return;
        }

        // An exact, case-sensitive comparison, so "abc" and "abc " count as a mismatch.
        if (!newPass.equals(cnfrmPass)){
            Toast.makeText(StaffChangePassword.this, "Password mismatch", Toast.LENGTH_SHORT).show();
            return;
        }

        if (TextUtils.isEmpty("a")){
            Toast.makeText(StaffChangePassword.this, "Enter Answer for Security Question", Toast.LENGTH_SHORT).show();
            return;
        }

        if (TextUtils.isEmpty(emailText)){
            Toast.makeText(StaffChangePassword.this, "Enter Email-id", Toast.LENGTH_SHORT).show();
            return;
        }

        if (TextUtils.isEmpty(phone)){
            Toast.makeText(StaffChangePassword.this, "Enter Mobile Number", Toast.LENGTH_SHORT).show();
            return;
        }

        if (TextUtils.isEmpty(dob)){
            Toast.makeText(StaffChangePassword.this, "Enter DOB", Toast.LENGTH_SHORT).show();
            return;
        }

        new LSAsyncTask(this, new DoAsASyncTask() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public Object doInBackground(Object... params) {
                ArrayList<BasicNameValuePair> params1 = new ArrayList<>();
                params1.add(new BasicNameValuePair("moduleId", "loginModule"));
                // Screen 3 sends FORGOT_PASSWORD with the user id and the chosen question id taken
                // from the intent; every other screen sends CHANGE_PWD with a fixed question
                // value.
                if (screenNo == 3) {
                    params1.add(new BasicNameValuePair("operationId", "FORGOT_PASSWORD"));
                    params1.add(new BasicNameValuePair("u", getIntent().getStringExtra("u")));
                    params1.add(new BasicNameValuePair("instId", "2"));
                    params1.add(new BasicNameValuePair("secQuesCombo", getIntent().getStringExtra("secQuesId")));
                } else {
                    params1.add(new BasicNameValuePair("operationId", "CHANGE_PWD"));
                    params1.add(new BasicNameValuePair("secQuesCombo", "4"));
                    String hashedOldPass = LoginUtils.generateSHA1Hash("");
                    // The form of the oldPassword parameter depends on the server version, which
                    // is compared ignoring case.
                    if (LoginUtils.SERVER_VERSION.equalsIgnoreCase("V2_NEW")) {
                        params1.add(new BasicNameValuePair("oldPassword", hashedOldPass));
                    } else {
                        params1.add(new BasicNameValuePair("oldPassword", ""));
                    }
                }
                params1.add(new BasicNameValuePair("needsEncryption", "false"));
                // For V2_NEW, the new and confirm values are each SHA-1 hashed and the hash is
                // passed through generateRSAHash with the shared key; other versions receive the
                // raw text.
                String hashedNewPass = LoginUtils.generateSHA1Hash(newPass);
                if (LoginUtils.SERVER_VERSION.equalsIgnoreCase("V2_NEW")) {
                    params1.add(new BasicNameValuePair("newPass", LoginUtils.generateRSAHash(hashedNewPass, LoginUtils.RSAKEY)));
                } else {
                    params1.add(new BasicNameValuePair("newPass", newPass));
                }
                String hashedConfPass = LoginUtils.generateSHA1Hash(cnfrmPass);
                if (LoginUtils.SERVER_VERSION.equalsIgnoreCase("V2_NEW")) {
                    params1.add(new BasicNameValuePair("cnfrmPass", LoginUtils.generateRSAHash(hashedConfPass, LoginUtils.RSAKEY)));
                } else {
                    params1.add(new BasicNameValuePair("cnfrmPass", cnfrmPass));
                }
                params1.add(new BasicNameValuePair("secAns", "a"));
                // Phone, email and date are read from the views again here rather than taken from
                // the locals checked above.
                params1.add(new BasicNameValuePair("phoneNo", ((TextView) findViewById(R.id.ch_pwd_phone)).getText().toString()));
                params1.add(new BasicNameValuePair("emailId", ((TextView) findViewById(R.id.ch_pwd_email)).getText().toString()));
                params1.add(new BasicNameValuePair("dob", ((TextView) findViewById(R.id.ch_pwd_dob)).getText().toString()));
                params1.add(new BasicNameValuePair("appVersion", "2.3.8.106"));
                // onPostExecute treats a String result as a message to show and any other result
                // as the JSONObject reply.
                return ServerMethods.saveAtAcademiaServerJSON(params1);
            }

            @Override
            public void onProgressUpdate(Object... values) {

            }

            @Override
            public void onCancelled() {

            }

            @Override
            public void onPostExecute(Object output) {
                if (output instanceof String) {
                    Toast.makeText(StaffChangePassword.this, output.toString(), Toast.LENGTH_SHORT).show();
                } else {
                    JSONObject jsonObject = (JSONObject) output;
                    try {
                        // When errorFlag is true, only the server message is shown and the screen
                        // stays open for another try; when it is false, the new password is also
                        // saved under the current username before the screen finishes.
                        if (jsonObject.getBoolean("errorFlag"))
                            Toast.makeText(StaffChangePassword.this, jsonObject.get("message").toString(), Toast.LENGTH_SHORT).show();
                        else {
                            Toast.makeText(StaffChangePassword.this, jsonObject.get("message").toString(), Toast.LENGTH_SHORT).show();
                            LoginUtils.saveLastUserCredential(StaffChangePassword.this, LoginUtils.USERNAME, newPass);
                            StaffChangePassword.this.finish();
                        }
                    } catch (JSONException e) {
                        // A reply without errorFlag or message is only logged, and no toast is
                        // shown.
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onCancelled(Object output) {

            }
        }).execute();
    }

}
