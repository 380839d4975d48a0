/*
 * Lets a student change their password by answering a security question. onCreate shows the saved
 * email, starts loading the question list into a spinner, and makes the date-of-birth field open a
 * popup date picker. getSecretQuesList fills the parallel lists label and value. chPWDSubmit
 * validates the form, then sends the value at the spinner's position with the passwords, answer,
 * phone, email and date of birth. How the passwords are sent depends on LoginUtils.SERVER_VERSION,
 * and on success the new password is saved and the screen closes.
 */
package com.torlevex.LSA_College.activities.student;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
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

public class StudentChangePWD extends ActionBarBaseClass {
    LinearLayout datePickerLayout;
    DatePicker datePicker;
    /**
     * Parallel lists: label.get(i) is the question shown at spinner position i, and value.get(i)
     * is what is sent as secQuesCombo for it. Both are null until the question list has loaded.
     */
    ArrayList label, value;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_staff_change_password);

        // The email field is filled only when LoginUtils.EMAIL_ID is set; its text is what gets
        // sent as emailId.
        if (LoginUtils.EMAIL_ID!=null){
            TextView emailid = (TextView)findViewById(R.id.ch_pwd_email);
            emailid.setText(LoginUtils.EMAIL_ID);
        }

        getSecretQuesList();

        findViewById(R.id.ch_pwd_dob).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TextView dateView = (TextView) view;
                // An empty field opens the picker at today. Otherwise the text is parsed as
                // dd-MM-yyyy, falling back to today on failure. The unpadded text the picker
                // writes, such as 5-3-2001, parses back because the fields are dash-separated.
                if (TextUtils.isEmpty(dateView.getText().toString())) {
                    showDatePicker(new Date(),dateView);
                } else {
                    SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
                    Date date;
                    try {
                        date = sdf.parse(((TextView) view).getText().toString());
                    } catch (ParseException e) {
                        date = new Date();
                        e.printStackTrace();
                    }
                    showDatePicker(date,dateView);
                }
            }
        });
    }


    /**
     * The picker layout is inflated once and reused. If it is already showing, the method returns
     * instead of opening a second popup around the same view.
     */
    private void showDatePicker(Date date, final TextView dateView) {
        if (datePickerLayout == null) {
            datePickerLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.staff_date_picker, null);
            datePicker = (DatePicker) datePickerLayout.findViewById(R.id.datePicker);
        } else if (datePickerLayout.isShown()) {
            return;
        }
        // Date.getYear counts from 1900 and getMonth is 0-based, matching DatePicker's 0-based
        // month; for example getYear 101 and getMonth 2 set March 2001.
        datePicker.updateDate(date.getYear() + 1900, date.getMonth(), date.getDate());
        Button set = (Button) datePickerLayout.findViewById(R.id.set);

        // Each call creates a new popup. It is focusable so it receives input while open, and it
        // is centred over the tapped field.
        final PopupWindow datePopup = new PopupWindow(datePickerLayout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        datePopup.setBackgroundDrawable(getResources().getDrawable(R.color.transparent_white));
        datePopup.setFocusable(true);
        datePopup.showAtLocation(dateView, Gravity.CENTER, 0, 0);

        set.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The month is shifted to 1-based and nothing is zero-padded, so 5 March 2001 is
                // written as "5-3-2001".
                dateView.setText(datePicker.getDayOfMonth() + "-" + (datePicker.getMonth() + 1) + "-" + datePicker.getYear());
                datePopup.dismiss();
            }
        });
    }


    private void getSecretQuesList() {
        new LSAsyncTask(this, new DoAsASyncTask() {
            @Override
            public Object doInBackground(Object[] params) {
                ArrayList<BasicNameValuePair> data = new ArrayList<>();
                data.add(new BasicNameValuePair("moduleId", "loginModule"));
                data.add(new BasicNameValuePair("operationId", "GET_SECURITY_QUES_LIST"));
                return ServerMethods.connectToServerJSONtoArrayList(data);
            }

            @Override
            public void onPreExecute() {

            }

            @Override
            public void onPostExecute(Object result) {
                // Each element is read as a map with "label" and "value" keys. Any result that is
                // not an ArrayList leaves the spinner empty and both lists null.
                if (result instanceof ArrayList) {

                    ArrayList resultList = (ArrayList) result;
                    label = new ArrayList();
                    value = new ArrayList();
                    for (int i = 0; i < resultList.size(); i++) {
                        HashMap hashMap = (HashMap) resultList.get(i);
                        label.add(hashMap.get("label"));
                        value.add(hashMap.get("value"));
                    }

                    ArrayAdapter adapter = new ArrayAdapter(StudentChangePWD.this, R.layout.staff_suggestion, label);
                    Spinner sp = (Spinner) findViewById(R.id.secret_ques);
                    sp.setAdapter(adapter);
                }
            }

            @Override
            public void onProgressUpdate(Object[] values) {
            }

            @Override
            public void onCancelled() {
            }

            @Override
            public void onCancelled(Object o) {
            }
        }).execute();
    }

    /**
     * The checks run in order: new password present, confirmation present, the two equal, answer
     * present. The first failure shows a toast and sends nothing; phone, email and date of birth
     * are not checked.
     */
    public void chPWDSubmit(View view) {
        ((TextView) findViewById(R.id.curr_pwd)).getText().toString();
        final String newPass = ((TextView) findViewById(R.id.new_pwd)).getText().toString();
        final String confPass = ((TextView) findViewById(R.id.conf_pwd)).getText().toString();
        final String ans = ((TextView) findViewById(R.id.ques_ans)).getText().toString();

        if (TextUtils.isEmpty(newPass)) {
            Toast.makeText(StudentChangePWD.this, "Enter new Password", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(confPass)) {
            Toast.makeText(StudentChangePWD.this, "Confirm new Password", Toast.LENGTH_SHORT).show();
        } else if (!newPass.equals(confPass)) {
            Toast.makeText(StudentChangePWD.this, "Password mismatch", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(ans)) {
            Toast.makeText(StudentChangePWD.this, "Enter Answer for Security Question", Toast.LENGTH_SHORT).show();
        }
        else {
        new LSAsyncTask(this, new DoAsASyncTask() {
            @Override
            public Object doInBackground(Object[] params) {
                ArrayList<BasicNameValuePair> data = new ArrayList<>();
                data.add(new BasicNameValuePair("moduleId", "loginModule"));
                data.add(new BasicNameValuePair("operationId", "CHANGE_PWD"));

                // Needs the question list loaded, because value must hold an entry at the
                // spinner's selected position.
                int pos = ((Spinner)findViewById(R.id.secret_ques)).getSelectedItemPosition();
                data.add(new BasicNameValuePair("secQuesCombo",value.get(pos).toString()));

                // For each password field, a SERVER_VERSION equal to "V2_NEW" (ignoring case)
                // sends the hashed form. A null or other version takes the else branch.
                String oldPwdHash = LoginUtils.generateSHA1Hash("");
                if (LoginUtils.SERVER_VERSION!=null && LoginUtils.SERVER_VERSION.equalsIgnoreCase("V2_NEW")) {
                    data.add(new BasicNameValuePair("oldPassword", oldPwdHash));
                }
                else {
                    data.add(new BasicNameValuePair("oldPassword", ""));
                }
                // For V2_NEW the new password is SHA-1 hashed and then passed through
                // generateRSAHash with LoginUtils.RSAKEY; otherwise it is sent as typed.
                String newPwdHash = LoginUtils.generateSHA1Hash(newPass);
                if (LoginUtils.SERVER_VERSION!=null && LoginUtils.SERVER_VERSION.equalsIgnoreCase("V2_NEW")) {
                    data.add(new BasicNameValuePair("newPass", LoginUtils.generateRSAHash(newPwdHash, LoginUtils.RSAKEY)));
                }
                else {
                    data.add(new BasicNameValuePair("newPass", newPass));
                }
                // Handled the same way as newPass; validation has already made the two texts
                // equal.
                String cnfrmPwdHash = LoginUtils.generateSHA1Hash(confPass);
                if (LoginUtils.SERVER_VERSION!=null && LoginUtils.SERVER_VERSION.equalsIgnoreCase("V2_NEW")) {
                    data.add(new BasicNameValuePair("cnfrmPass", LoginUtils.generateRSAHash(cnfrmPwdHash, LoginUtils.RSAKEY)));
                }
                else {
                    data.add(new BasicNameValuePair("cnfrmPass", confPass));
                }
                data.add(new BasicNameValuePair("secAns", ans));
                data.add(new BasicNameValuePair("needsEncryption", "false"));
                data.add(new BasicNameValuePair("phoneNo", ((TextView) findViewById(R.id.ch_pwd_phone)).getText().toString()));
                data.add(new BasicNameValuePair("emailId", ((TextView) findViewById(R.id.ch_pwd_email)).getText().toString()));
                data.add(new BasicNameValuePair("dob", ((TextView) findViewById(R.id.ch_pwd_dob)).getText().toString()));
                data.add(new BasicNameValuePair("appVersion", "2.3.8.106"));

                // The answer is sent as typed, unhashed in both branches.
                return ServerMethods.saveAtAcademiaServerJSON(data);
            }

            @Override
            public void onPreExecute() {

            }

            @Override
            public void onPostExecute(Object result) {
                // A String result is shown as a toast. Otherwise the JSONObject's errorFlag
                // decides: true shows the message and stays on the screen, false shows it, saves
                // the credential and closes. A missing key goes to the catch with no toast.
                if (result instanceof String) {
                    Toast.makeText(StudentChangePWD.this, result.toString(), Toast.LENGTH_SHORT).show();
                } else {
                    JSONObject jsonObject = (JSONObject) result;
                    try {
                        if (jsonObject.getBoolean("errorFlag")) {
                            Toast.makeText(StudentChangePWD.this, jsonObject.get("message").toString(), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(StudentChangePWD.this, jsonObject.get("message").toString(), Toast.LENGTH_SHORT).show();
                            // Saves the plain new password, not its hash, under
                            // LoginUtils.USERNAME, and does this before finish so the stored
                            // credential matches the server's.
                            LoginUtils.saveLastUserCredential(StudentChangePWD.this, LoginUtils.USERNAME, newPass);
                            finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onProgressUpdate(Object[] values) {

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
}
