/*
 * Signs a user in, either by posting the credentials to the server through a background task when
 * the device is online, or by replaying the answer cached for the same credentials when it is
 * offline. The answer is turned into static LoginUtils session settings, and the user is sent to
 * the screen that matches their id type. verifyLoginCredentials builds the request. onPostExecute
 * parses the "screenObj" payload and may show an update prompt. successfullyLoggedIn flushes
 * queued attendance submissions and registers the push token when online. continueLogIn stores the
 * user fields and opens the next screen. The login_req flag makes repeat calls do nothing while a
 * background request is pending.
 */
package com.torlevex.LSA_College.system.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.torlevex.LSA_College.activation_verification.LoginActivity;
import com.torlevex.LSA_College.activities.staff.SendOTPActivity;
import com.torlevex.LSA_College.activities.staff.StaffHomePageNew;
import com.torlevex.LSA_College.activities.student.ActionBarBaseClass;
import com.torlevex.LSA_College.activities.student.StudentHomePageActivityNew;
import com.torlevex.LSA_College.server.staff.ServerMethods;
import com.torlevex.LSA_College.services.staff.AttendanceSubmissionService;
import com.torlevex.LSA_College.util.common.MobileUtils;
import com.onesignal.OneSignal;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VerifyAndLogin {

    /**
     * Used as the context for every toast, dialog, database and intent, and finished once a staff
     * or student home screen is opened.
     */
    private final Activity activity;
    /**
     * Only the online path sets this flag, and onPostExecute clears it at its very end. While it
     * is true, verifyLoginCredentials returns without sending anything.
     */
    private boolean login_req;
    /**
     * Only the value 2 makes the home screen intent carry Notifications=true; every other value
     * gives false.
     */
    private short screenNo;
    /**
     * Overwritten on each call to verifyLoginCredentials and handed unchanged to the staff or
     * student home screen intent.
     */
    private boolean isOpenedFromNotification;

    public VerifyAndLogin(Activity activity, short screenNo) {
        this.activity = activity;
        this.screenNo = screenNo;
    }

    /**
     * progresspop and isPopupWindow choose which progress indicator gets hidden afterwards;
     * loginBtn and forgotPasswordBtn are made clickable again only on the popup path.
     */
    public void verifyLoginCredentials(final String username, final String password, String campusId,
                                       final PopupWindow progresspop, final boolean isPopupWindow,
                                       final View progress, boolean isOpenedFromNotification, final Button loginBtn, final TextView forgotPasswordBtn) {

        // Assigned before the in-flight check, so a call that returns early still replaces the
        // value the pending login will forward.
        this.isOpenedFromNotification = isOpenedFromNotification;

        // key of the saved answer for an offline sign-in: the password only as its salted hash
        final ArrayList<NameValuePair> loginPairs = new ArrayList<NameValuePair>();
        // The username serves as the salt here, so the cache key depends only on the credentials;
        // the request sent below uses a salt from generateSalt instead.
        loginPairs.add(new BasicNameValuePair("u", username));
        loginPairs.add(new BasicNameValuePair("p", LoginUtils.encryptPassword(password, username)));
        loginPairs.add(new BasicNameValuePair("moduleId", "loginModule"));
        loginPairs.add(new BasicNameValuePair("operationId", "VERIFY_USER_CREDENTIALS"));
        if (campusId != null && !campusId.isEmpty()) {
            loginPairs.add(new BasicNameValuePair("campusId", campusId));
        }

        // The pending request's own callback finishes the login, so this call has nothing to do.
        if (login_req) {
            return;
        } else {

            final ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
            pairs.add(new BasicNameValuePair("u", username));
            String pass = "";
            String salt = "";
            // With server version V2_NEW the password is hashed with a generated salt that is sent
            // along as hiddenSalt; otherwise the plain password is sent and hiddenSalt stays
            // empty.
            if (LoginUtils.SERVER_VERSION != null && LoginUtils.SERVER_VERSION.equalsIgnoreCase("V2_NEW")) {
                salt = LoginUtils.generateSalt();
                pass = LoginUtils.encryptPassword(password, salt);
            } else {
                pass = password;
            }
            pairs.add(new BasicNameValuePair("hiddenSalt", salt));
            pairs.add(new BasicNameValuePair("p", pass));
            pairs.add(new BasicNameValuePair("moduleId", "loginModule"));
            pairs.add(new BasicNameValuePair("operationId", "VERIFY_USER_CREDENTIALS"));
            if (campusId != null && !campusId.isEmpty()) {
                pairs.add(new BasicNameValuePair("campusId", campusId));
            }
            String cookies = LoginUtils.getCookies(activity.getApplicationContext());

            if (cookies != null) {
                try {
                    // session id is the value of the first cookie
                    String JSessionID = cookies.split(";", 2)[0].split("=")[1];
                    pairs.add(new BasicNameValuePair("sessionId", JSessionID));
                } catch (Exception e) {
                    e.printStackTrace();
                    pairs.add(new BasicNameValuePair("sessionId", ""));
                }
            } else {
                pairs.add(new BasicNameValuePair("sessionId", ""));
            }
            pairs.add(new BasicNameValuePair("deviceType", "1"));
            // The same number 106 is compared against the server's Android version in
            // onPostExecute to decide whether to show the update prompt.
            pairs.add(new BasicNameValuePair("appVersion", "106"));

            // Online, the request runs in the background and is answered later. Offline, the
            // cached answer is read and handled before this method returns, so the in-flight flag
            // is never needed on that path.
            if (Utility.isConnectedToNetwork(activity)) {
                DoAsASyncTask o = new DoAsASyncTask() {
                    @Override
                    public void onProgressUpdate(Object... values) {
                    }

                    @Override
                    public Object doInBackground(Object... params) {
                        Object loginObject = ServerMethods.authenticateUser(pairs);
                        return loginObject;
                    }

                    @Override
                    public void onCancelled() {
                    }

                    @Override
                    public void onPreExecute() {
                    }

                    @Override
                    public void onCancelled(Object result) {
                    }

                    @Override
                    public void onPostExecute(Object result) {
                        // Only JSON answers are cached under the credential key. String error
                        // messages are not stored, so an offline replay can only return an earlier
                        // answer that was JSON.
                        if (result instanceof JSONObject) {
                            String loginObjectStr = result.toString();
                            String url = Utility.urlBuilder(loginPairs);
                            Utility.insertToCommon(activity, url, loginObjectStr);
                        }
                        // Qualified because the anonymous task declares its own onPostExecute,
                        // which would otherwise hide the outer eight-argument method.
                        VerifyAndLogin.this.onPostExecute(username, password,
                                progresspop, isPopupWindow, progress, result,
                                loginBtn, forgotPasswordBtn);
                    }
                };
                LoginAsyncTask loginTask = new LoginAsyncTask(activity, o);
                loginTask.execute();
                // Set only here; onPostExecute clears it whichever way the answer turns out.
                login_req = true;
            } else {
                String url = Utility.urlBuilder(loginPairs);
                String loginObjectStr = Utility.jsonFromCommon(activity, url);
                JSONObject loginObject = null;
                // With nothing cached, or text that fails to parse, loginObject stays null.
                // onPostExecute then neither navigates nor shows a toast; it only hides the
                // progress indicator and clears login_req.
                if (loginObjectStr != null) {
                    try {
                        loginObject = new JSONObject(loginObjectStr);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                VerifyAndLogin.this.onPostExecute(username, password,
                        progresspop, isPopupWindow, progress, loginObject,
                        loginBtn, forgotPasswordBtn);
            }
        }
    }

    /**
     * A JSONObject result is a successful answer; a String result is an error message that is
     * shown before the login screen is relaunched; any other value, such as null, only hides the
     * progress indicator. Any exception while parsing ends in launchLoginAct.
     */
    private void onPostExecute(String username, String password,
                               PopupWindow progresspop, boolean isPopupWindow, View progress,
                               Object result, Button loginBtn, TextView forgotPasswordBtn) {
        try {
            if (result instanceof JSONObject) {
                JSONObject jsonObject = (JSONObject) result;
                // Only the login screen records these credentials; calls from other activities
                // leave the saved ones as they are.
                if (activity instanceof LoginActivity) {
                    LoginUtils.saveLastUserCredential(activity, username, password);
                }
                // "screenObj" is either an array holding the full payload or a single object
                // holding only the user info.
                Object screenObj = jsonObject.get("screenObj");
                JSONObject userInfoObject;

                // Index 0 is the user info and index 1 the module permissions; both are required.
                // Every later index is read only when the array is long enough, so a shorter array
                // simply leaves those LoginUtils fields as they were or at the defaults set below.
                if (screenObj instanceof JSONArray) {
                    JSONArray screenObjectArray = (JSONArray) screenObj;
                    userInfoObject = (JSONObject) screenObjectArray.get(0);
                    JSONObject moduleObj = (JSONObject) screenObjectArray.get(1);

                    // A missing index 2 counts as enabled. Any value other than 1 shows the
                    // no-permission toast and relaunches the login screen.
                    int isMobileEnable = 1;
                    if (screenObjectArray.length() >= 3) {
                        isMobileEnable = Integer.parseInt(String.valueOf(screenObjectArray.get(2)));
                    }
                    if (isMobileEnable == 1) {

                        if (screenObjectArray.length() >= 4) { //CDN Path
                            if (screenObjectArray.get(3) != null && !TextUtils.isEmpty(screenObjectArray.get(3).toString().trim())) {
                                LoginUtils.CDN_PATH = String.valueOf(screenObjectArray.get(3));
                                LoginUtils.initialiseCDN();
                            } else {
                                LoginUtils.CDN_PATH = "";
                            }
                        } else {
                            LoginUtils.CDN_PATH = "";
                        }
                        // Computed after CDN_PATH has been settled, so an empty path leaves
                        // UPLOAD_URL as just "upload".
                        LoginUtils.UPLOAD_URL = LoginUtils.CDN_PATH + "upload";

                        if (screenObjectArray.length() >= 5) {
                            if (screenObjectArray.get(4) != null) {
                                LoginUtils.ID_ROLL_MAP = MobileUtils.getJSONObject(screenObjectArray, 4);
                            }
                        }

                        if (screenObjectArray.length() > 5) {
                            if (screenObjectArray.get(5) != null) {
                                LoginUtils.PAYMENT_INTEGRATED = Integer.parseInt(String.valueOf(screenObjectArray.get(5)));
                            }
                        }
                        // getString returns the text "null" for a JSON null, hence that extra
                        // check. The person fields are read only when a UUID is present, and each
                        // of them must exist or getString throws, which relaunches the login
                        // screen.
                        if (screenObjectArray.length() > 6 && screenObjectArray.getString(6) != null && !screenObjectArray.getString(6).equals("null") && !screenObjectArray.getString(6).isEmpty()) {
                            LoginUtils.UUID = screenObjectArray.getString(6);
                            LoginUtils.USER_FULL_NAME = userInfoObject.getString("personName");
                            LoginUtils.ROLL_NO = userInfoObject.getString("personId");
                            LoginUtils.MAJOR = userInfoObject.getString("major");
                            LoginUtils.MINOR = userInfoObject.getString("minor");
                        }
                        if (screenObjectArray.length() > 7 && screenObjectArray.getString(7) != null && !screenObjectArray.getString(7).equals("null") && !screenObjectArray.getString(7).isEmpty()) {
                            LoginUtils.BIOMETRIC_URL = screenObjectArray.getString(7);
                        }

                        // Example: with CDN_PATH P and index 8 holding F, CDN_URL becomes P +
                        // "fetch/" + APP_ID + "/" + F + "/". Without index 8 the F segment is left
                        // out.
                        if (screenObjectArray.length() > 8) {
                            LoginUtils.CDN_URL = LoginUtils.CDN_PATH + "fetch/" + LoginUtils.APP_ID + "/" + screenObjectArray.getString(8) + "/";
                        } else {
                            LoginUtils.CDN_URL = LoginUtils.CDN_PATH + "fetch/" + LoginUtils.APP_ID + "/";
                        }
                        if (screenObjectArray.length() > 9) {
                            LoginUtils.STAFF_WEEKLY_HOLIDAY = screenObjectArray.getString(9);
                        }

                        // Read before index 10 and independent of it, so a payload of 15 or more
                        // entries sets CURRENT_SESSION even when no update prompt follows.
                        if (screenObjectArray.length() > 14) {
                            LoginUtils.CURRENT_SESSION = screenObjectArray.getInt(14);
                        }

                        if (screenObjectArray.length() > 10) {

                            LoginUtils.ANDROID_VERSION = screenObjectArray.getString(10);

                            // The prompt needs a non-empty version, CAN_LOGIN_WITH_OLDER_VERSION
                            // set, and a server value above 106. Example: "110" shows the prompt,
                            // while "106" logs in straight away. When the flag is false, login
                            // continues with no prompt whatever the version.
                            if (!LoginUtils.ANDROID_VERSION.isEmpty()) {

                                boolean canLoginOlderVersion = MobileUtils.getJSONBoolean(moduleObj, "CAN_LOGIN_WITH_OLDER_VERSION");
                                int serverValue = MobileUtils.toInt(LoginUtils.ANDROID_VERSION);
                                if (canLoginOlderVersion && 106 < serverValue) { // Checking Version is less than latest version

                                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);

                                    // Final copies for the click listener to capture.
                                    final JSONObject finalUserInfoObject = userInfoObject;
                                    final JSONObject finalModuleObj1 = moduleObj;

                                    builder.setNeutralButton("Later", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {
                                            // Log in without updating
                                            successfullyLoggedIn(finalUserInfoObject, finalModuleObj1);
                                        }
                                    });

                                    // Update only opens the store page; it does not log in.
                                    // Because dialog.show returns at once, onPostExecute has
                                    // already hidden the progress indicator and cleared login_req
                                    // while the dialog is still on screen.
                                    builder.setPositiveButton("Update", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Update app from Play store.

                                            String uri = "https://play.google.com/store/apps/details?id=" + "com.torlevex.LSA_College";
                                            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                                            activity.startActivity(i);
                                        }
                                    });

                                    builder.setMessage("Your version of application is out of date. Please update your application");
                                    AlertDialog dialog = builder.create();
                                    // Only touches outside the dialog are blocked here.
                                    dialog.setCanceledOnTouchOutside(false);
                                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialog) {
                                        }
                                    });
                                    dialog.show();
                                } else {
                                    successfullyLoggedIn(userInfoObject, moduleObj);
                                }
                            } else {
                                successfullyLoggedIn(userInfoObject, moduleObj);
                            }
                        } else {
                            successfullyLoggedIn(userInfoObject, moduleObj);
                        }
                    } else {
                        Toast.makeText(activity, "Sorry! You do not have permission for mobile App", Toast.LENGTH_SHORT).show();
                        launchLoginAct();
                    }
                } else {
                    // The single-object form comes with no module permissions, so an empty object
                    // stands in and flags such as USE_OTP_FOR_STAFF are absent from it.
                    userInfoObject = (JSONObject) screenObj;
                    JSONObject moduleObj = new JSONObject();
                    successfullyLoggedIn(userInfoObject, moduleObj);
                }
            } else if (result instanceof String) {
                String errorMsg = result.toString();
                Toast.makeText(activity, errorMsg, Toast.LENGTH_SHORT).show();
                launchLoginAct();
            }
            // The buttons are made clickable again only when the popup was still showing and has
            // just been dismissed; the inline progress view is only hidden.
            if (isPopupWindow) {
                if (progresspop != null && progresspop.isShowing()) {
                    progresspop.dismiss();
                    loginBtn.setClickable(true);
                    forgotPasswordBtn.setClickable(true);
                }
            } else {
                if (progress != null) {
                    progress.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            launchLoginAct();
        }
        // Outside the try block, so the flag is cleared even after an exception.
        login_req = false;
    }

    /**
     * Online, each url in AttendanceTable starts one AttendanceSubmissionService, then the table
     * is emptied and the push token is saved and registered. Offline, this step is skipped and
     * login continues straight away.
     */
    private void successfullyLoggedIn(final JSONObject userInfoObject, final JSONObject moduleObj) {
        if (Utility.isConnectedToNetwork(activity)) {
            CommonDatabase mCommonDatabase = new CommonDatabase(activity);
            SQLiteDatabase mSQLiteDatabase = mCommonDatabase.getReadableDatabase();
            Cursor attendanceCursor = mSQLiteDatabase.query("AttendanceTable", null, null, null, null, null, null);
            if (attendanceCursor.getCount() > 0) {
                attendanceCursor.moveToFirst();
                while (!attendanceCursor.isAfterLast()) {
                    String url = attendanceCursor.getString(attendanceCursor.getColumnIndex("url"));

                    Intent mServiceIntent = new Intent(activity, AttendanceSubmissionService.class);
                    mServiceIntent.putExtra("extraURL", url);
                    activity.startService(mServiceIntent);
                    attendanceCursor.moveToNext();
                }
            }
            attendanceCursor.close();

            // Rows are deleted right after the services are started, so from then on each url
            // exists only in its service intent.
            mCommonDatabase.getWritableDatabase().delete("AttendanceTable", null, null);
            mCommonDatabase.close();

            String token = OneSignal.getDeviceState().getUserId();
            LoginUtils.saveToken(activity, token);
            LoginUtils.addToken(activity);
        }
        continueLogIn(userInfoObject, moduleObj);

    }

    /**
     * Cookies are saved first. The user fields are then copied into LoginUtils in order, and a
     * missing field stops the rest of the try block. For example, a missing userName leaves idType
     * as "", which matches neither branch below and only shows the toast.
     */
    private void continueLogIn(JSONObject userInfoObject, JSONObject moduleObj) {
        LoginUtils.saveCookies(activity.getApplicationContext());
        String idType = "";
        try {
            LoginUtils.USERNAME = userInfoObject.getString("userName");
            idType = userInfoObject.getString("idType");

            // A non-numeric idType throws NumberFormatException, which this method does not catch,
            // so it reaches the caller.
            LoginUtils.USER_TYPE = Integer.parseInt(idType);

            LoginUtils.MOBILE_NO = userInfoObject.getString("mobileNo");

            LoginUtils.USER_ID = userInfoObject.getString("userId");
            LoginUtils.EMAIL_ID = userInfoObject.getString("emailId");

            LoginUtils.GATEWAY = MobileUtils.getJSONString(userInfoObject, "gateway");
            LoginUtils.RSAKEY = MobileUtils.getJSONString(userInfoObject, "rsaKey");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        LoginUtils.modulePermissions = moduleObj;

        // Read outside the try block, so it is set even when an earlier field is missing.
        LoginUtils.INST_ID = MobileUtils.getJSONShort(userInfoObject, "instId");

        HashMap<String, String> userDetailsMap = LoginUtils.getLastUserLoggedIn(activity);

        if (userDetailsMap != null && userDetailsMap.get("userId") != null && userDetailsMap.get("password") != null) {
            // the login screen goes under the staff OTP screen (the way back); the student home below clears the task
            if (!idType.equals("2") && MobileUtils.getJSONBoolean(moduleObj, "USE_OTP_FOR_STAFF") && !LoginUtils.isOTPVerified(activity)) {
                Intent intent = new Intent(activity, LoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                activity.startActivity(intent);
            }
        }

        // Id type 1 goes to the OTP screen when USE_OTP_FOR_STAFF is set and the OTP is not yet
        // verified, and otherwise to the staff home. Only the home branch clears the task and
        // finishes this activity.
        if (idType.equals("1")) {
            if (MobileUtils.getJSONBoolean(moduleObj, "USE_OTP_FOR_STAFF") && !LoginUtils.isOTPVerified(activity)) {
                Intent intent = new Intent(activity.getApplicationContext(), SendOTPActivity.class);
                // These extras are read through MobileUtils.getJSONString, unlike the getString
                // calls above.
                intent.putExtra("instId", MobileUtils.getJSONString(userInfoObject, "instId"));
                intent.putExtra("userId", MobileUtils.getJSONString(userInfoObject, "userId"));
                intent.putExtra("emailId", MobileUtils.getJSONString(userInfoObject, "emailId"));
                intent.putExtra("mobileNo", MobileUtils.getJSONString(userInfoObject, "mobileNo"));
                intent.putExtra("isFromLogin", true);
                activity.startActivity(intent);
            } else {
                Intent intent = new Intent(activity.getApplicationContext(), StaffHomePageNew.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("isOpenedFromNotification", isOpenedFromNotification);
                if (screenNo == 2) {
                    intent.putExtra("Notifications", true);
                } else {
                    intent.putExtra("Notifications", false);
                }
                activity.startActivity(intent);
                activity.finish();
            }

        } else if (idType.equals("2")) {
            try {
                // Set before the student home opens, so that screen finds the student id and name
                // already in ActionBarBaseClass.
                ActionBarBaseClass.studentId = userInfoObject.getString("userId");
                ActionBarBaseClass.studentName = userInfoObject.getString("personName");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Intent intent = new Intent(activity.getApplicationContext(), StudentHomePageActivityNew.class);
            intent.putExtra("isOpenedFromNotification", isOpenedFromNotification);
            if (screenNo == 2) {
                intent.putExtra("Notifications", true);
            } else {
                intent.putExtra("Notifications", false);
            }
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(intent);
            activity.finish();

        } else {
            // Any other id type only shows this toast; the user stays on the current screen.
            Toast.makeText(activity, "This application is only for Staff and Students...", Toast.LENGTH_SHORT).show();
        }
    }

    public void launchLoginAct() {
        // Started from the application context, which needs NEW_TASK; CLEAR_TASK then removes the
        // current stack, so this activity is not finished separately.
        Intent intent = new Intent(activity.getApplicationContext(), LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.getApplicationContext().startActivity(intent);
    }

}
