package com.torlevex.LSA_College.activation_verification;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.ProgressBar;

import androidx.core.app.ActivityCompat;

import com.torlevex.LSA_College.system.common.AppNotficationOpenedHandler;
import com.torlevex.LSA_College.system.common.Constants;
import com.torlevex.LSA_College.system.common.LoginUtils;
import com.torlevex.LSA_College.system.common.VerifyAndLogin;

import java.util.HashMap;

/**
 * The start: asks for the phone state (sign-out and push set-up send the device with it), then
 * restores the saved server and signs the saved user in; without them it opens the login screen,
 * where the server is activated by its QR code.
 */
public class LandingActivity extends Activity {

    private ProgressBar progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        progress = new ProgressBar(this);
        setContentView(progress);
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            // The request code is never checked, because the result callback calls start()
            // whatever the answer.
            ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.READ_PHONE_STATE }, 1);
        } else {
            start();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        start(); // allowed or not: without it only LOGOUT and ADD_TOKEN are left out
    }

    private void start() {
        boolean fromNotification = getIntent().getBooleanExtra(
                AppNotficationOpenedHandler.IS_OPENED_FROM_NOTIFICATION, false);
        if (LoginUtils.isAccountActivated(this)) {
            HashMap<String, String> user = LoginUtils.getLastUserLoggedIn(this);
            // The saved server address has to be restored before the credentials are checked
            // against it.
            LoginUtils.restoreURL(user);
            if (LoginUtils.isUserLoggedIn(this)) {
                // Opened from a notification, a successful sign-in lands on the notifications
                // screen instead of the login target.
                new VerifyAndLogin(this, fromNotification ? Constants.Screens.NOTIFICATIONS : Constants.Screens.LOGIN)
                        .verifyLoginCredentials(user.get("userId"), user.get("password"),
                                LoginUtils.getCampusId(this), null, false, progress, fromNotification, null, null);
                // This screen stays up while VerifyAndLogin works and moves on from there.
                return;
            }
        }
        // Reached when no account is activated or no user is signed in.
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }
}
