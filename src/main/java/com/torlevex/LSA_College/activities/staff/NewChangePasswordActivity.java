/*
 * Changes a user's password in one of two modes, picked by the intent extra beforeLogin. Before
 * login, the screen shows the user id and hides the old-password field, sends instId, userId and
 * the new password, and on a non-error reply opens LoginActivity. After login, it sends old, new
 * and confirm passwords, and on the exact success message saves the new credential and restarts at
 * StaffHomePageNew. Both modes check for empty fields and require new and confirm to match before
 * any request. Both send SHA-1 then RSA values when LoginUtils.SERVER_VERSION is "V2_NEW", and the
 * raw field text otherwise.
 */
package com.torlevex.LSA_College.activities.staff;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.torlevex.LSA_College.R;
import com.torlevex.LSA_College.activation_verification.LoginActivity;
import com.torlevex.LSA_College.server.common.ServerConnection;
import com.torlevex.LSA_College.system.common.DoAsASyncTask;
import com.torlevex.LSA_College.system.common.LSAsyncTask;
import com.torlevex.LSA_College.system.common.LoginUtils;
import com.torlevex.LSA_College.system.common.Utility;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class NewChangePasswordActivity extends LSAStaffActionBarBaseClass{


    TextView textViewUserId;
    EditText editTextOldPassword, editTextNewPassword, editTextConfirmPassword;
    Button buttonChangePassword;
    /**
     * Read from the launching intent and sent only by the before-login request; each is null if
     * its extra is absent.
     */
    private String instId, userId;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_change_pwd);

        Intent intent = getIntent();
        instId = intent.getStringExtra("instId");
        userId = intent.getStringExtra("userId");
        textViewUserId = (TextView) findViewById(R.id.textView_userId);
        editTextOldPassword = (EditText) findViewById(R.id.editText_oldPassword);
        editTextNewPassword = (EditText) findViewById(R.id.editText_newPassword);
        editTextConfirmPassword = (EditText) findViewById(R.id.editText_confirmPassword);
        // All three password fields get the same limit of 50.
        Utility.checkLength(this, editTextOldPassword,50);
        Utility.checkLength(this, editTextNewPassword,50);
        Utility.checkLength(this, editTextConfirmPassword,50);
        buttonChangePassword = (Button) findViewById(R.id.button_changePassword);

        // Defaults to false, so a missing extra means after-login mode, and onBackPressed reads
        // the same extra.
        Boolean beforeLogin = intent.getBooleanExtra("beforeLogin", false);
        if (beforeLogin) {
            textViewUserId.setVisibility(View.VISIBLE);
            editTextOldPassword.setVisibility(View.GONE);
            if(getActionBar()!=null){
                getActionBar().hide();
            }
            textViewUserId.setText(userId);
            buttonChangePassword.setOnClickListener(view -> {
                String newPassword = editTextNewPassword.getText().toString();
                String confirmPassword = editTextConfirmPassword.getText().toString();
                // Checks run in order (empty new, empty confirm, then equality), and the first
                // failure shows a toast and stops.
                if (TextUtils.isEmpty(newPassword)) {
                    Toast.makeText(this, "Enter new password", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(confirmPassword)) {
                    Toast.makeText(this, "Enter confirm password", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (newPassword.equals(confirmPassword))
                    changePasswordBeforeLogin();
                else
                    Toast.makeText(this, "Password Mismatch", Toast.LENGTH_SHORT).show();
            });
        } else {
            textViewUserId.setVisibility(View.GONE);
            editTextOldPassword.setVisibility(View.VISIBLE);
            buttonChangePassword.setOnClickListener(view -> {
                String oldPassword = editTextOldPassword.getText().toString();
                String newPassword = editTextNewPassword.getText().toString();
                String confirmPassword = editTextConfirmPassword.getText().toString();
                // The old password is checked first, and only in this mode, where its field is
                // visible.
                if (TextUtils.isEmpty(oldPassword)) {
                    Toast.makeText(this, "Enter old password", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(newPassword)) {
                    Toast.makeText(this, "Enter new password", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(confirmPassword)) {
                    Toast.makeText(this, "Enter confirm password", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (newPassword.equals(confirmPassword))
                    changePasswordAfterLogin();
                else
                    Toast.makeText(this, "Password Mismatch", Toast.LENGTH_SHORT).show();
            });
        }

    }

    private void changePasswordAfterLogin(){

        // The fields are read inside doInBackground, so the request uses their text when the task
        // runs, not when the button was pressed.
        new LSAsyncTask<>(NewChangePasswordActivity.this, new DoAsASyncTask() {

            @Override
            public void onPreExecute() {

            }

            @Override
            public Object doInBackground(Object... args) {


                ArrayList<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();

                nameValuePairs.add(new BasicNameValuePair("moduleId", "loginModule"));
                nameValuePairs.add(new BasicNameValuePair("operationId", "CHANGE_PASSWORD_AFTER_LOGIN"));
                nameValuePairs.add(new BasicNameValuePair("needsEncryption", "false"));

                // All three hashes are computed on each call, but only the V2_NEW branch sends
                // them.
                String Original_Password_Old = LoginUtils.generateSHA1Hash(editTextOldPassword.getText().toString());
                String Original_Password_New = LoginUtils.generateSHA1Hash(editTextNewPassword.getText().toString());
                String Original_Password_Confirm_New = LoginUtils.generateSHA1Hash(editTextConfirmPassword.getText().toString());

                // equalsIgnoreCase, so any casing of "V2_NEW" picks the RSA branch.
                if (LoginUtils.SERVER_VERSION.equalsIgnoreCase("V2_NEW")){

                    nameValuePairs.add(new BasicNameValuePair("oldPassword", LoginUtils.generateRSAHash(Original_Password_Old, LoginUtils.RSAKEY)));
                    nameValuePairs.add(new BasicNameValuePair("newPass", LoginUtils.generateRSAHash(Original_Password_New, LoginUtils.RSAKEY)));
                    nameValuePairs.add(new BasicNameValuePair("cnfrmPass", LoginUtils.generateRSAHash(Original_Password_Confirm_New, LoginUtils.RSAKEY)));

                }
                else {

                    // Non-V2_NEW servers receive the field text unchanged.
                    nameValuePairs.add(new BasicNameValuePair("oldPassword", (editTextOldPassword.getText().toString())));
                    nameValuePairs.add(new BasicNameValuePair("newPass", (editTextNewPassword.getText().toString())));
                    nameValuePairs.add(new BasicNameValuePair("cnfrmPass", (editTextConfirmPassword.getText().toString())));

                }

                Object ret = ServerConnection.connectToUrl(nameValuePairs, LoginUtils.URL);

                return ret;

            }

            @Override
            public void onProgressUpdate(Object[] progress) {

            }

            @Override
            public void onPostExecute(Object content) {

                // Only a non-JSONObject reply is handled, by parsing it as a JSON string, so a
                // JSONObject reply shows nothing.
                if (!(content instanceof JSONObject)) {

                    try {
                        JSONObject result = new JSONObject((String) content);

                        if (result.getBoolean("errorFlag")) {
                            Toast.makeText(NewChangePasswordActivity.this, result.getString("message"), Toast.LENGTH_SHORT).show();
                        }

                        else {
                            // Success is detected by this exact message text; any other message is
                            // only shown, and the user stays here.
                            if (result.getString("message").equals("Password Changed Successfully!")) {
                                Toast.makeText(NewChangePasswordActivity.this, result.getString("message"), Toast.LENGTH_SHORT).show();
                                // The raw new password text is saved, not its hash.
                                LoginUtils.saveLastUserCredential(NewChangePasswordActivity.this, LoginUtils.USERNAME, editTextNewPassword.getText().toString());
                                Intent intent = new Intent(NewChangePasswordActivity.this, StaffHomePageNew.class);
                                // CLEAR_TASK empties the back stack, so Back cannot return to this
                                // screen.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                            }
                            else {
                                Toast.makeText(NewChangePasswordActivity.this, result.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        }

                    } catch (JSONException e) {
                        // A parse failure or a missing "errorFlag" or "message" key is only
                        // logged, and the user sees no message.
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
        }).execute();
    }

    private void changePasswordBeforeLogin(){

        new LSAsyncTask<>(NewChangePasswordActivity.this, new DoAsASyncTask() {

            @Override
            public void onPreExecute() {

            }

            @Override
            public Object doInBackground(Object... args) {

                ArrayList<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();

                nameValuePairs.add(new BasicNameValuePair("moduleId", "loginModule"));
                nameValuePairs.add(new BasicNameValuePair("operationId", "CHANGE_PASSWORD_BEFORE_LOGIN"));
                nameValuePairs.add(new BasicNameValuePair("instId", instId));
                nameValuePairs.add(new BasicNameValuePair("userId", userId));
                nameValuePairs.add(new BasicNameValuePair("needsEncryption", "false"));

                // Only the new password is sent in this mode; the confirm field is used only for
                // the match check.
                String Original_New_Password = LoginUtils.generateSHA1Hash(editTextNewPassword.getText().toString());

                if (LoginUtils.SERVER_VERSION.equalsIgnoreCase("V2_NEW")){

                    nameValuePairs.add(new BasicNameValuePair("newPass", LoginUtils.generateRSAHash(Original_New_Password, LoginUtils.RSAKEY)));

                }
                else {

                    nameValuePairs.add(new BasicNameValuePair("newPass", (editTextNewPassword.getText().toString())));

                }



                Object ret = ServerConnection.connectToUrl(nameValuePairs, LoginUtils.URL);

                return ret;

            }

            @Override
            public void onProgressUpdate(Object[] progress) {

            }

            @Override
            public void onPostExecute(Object content) {

                if (!(content instanceof JSONObject)) {

                    try {
                        JSONObject result = new JSONObject((String) content);

                        // A reply without "errorFlag" throws here and ends in the catch below.
                        if(result.getBoolean("errorFlag")){
                            Toast.makeText(NewChangePasswordActivity.this, result.getString("message"), Toast.LENGTH_SHORT).show();
                        }

                        else{
                            // Any reply with errorFlag false is treated as success.
                            Toast.makeText(NewChangePasswordActivity.this, result.getString("message"), Toast.LENGTH_SHORT).show();
                            //Move to login
                            Intent intent = new Intent(NewChangePasswordActivity.this, LoginActivity.class);
                            // Started without flags or finish(), so this screen stays beneath
                            // LoginActivity.
                            startActivity(intent);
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
        }).execute();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed() runs first, so this activity is already closing when the next
        // screen starts.
        super.onBackPressed();
        Intent intent = getIntent();
        Boolean beforeLogin = intent.getBooleanExtra("beforeLogin", false);
        if(beforeLogin){
            Intent intentHome = new Intent(this, LoginActivity.class);
            startActivity(intentHome);
        } else {
            Intent intentStaffHome = new Intent(this, StaffHomePageNew.class);
            // CLEAR_TOP removes anything above an existing StaffHomePageNew.
            intentStaffHome.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intentStaffHome);
            finish();
        }
    }
}
