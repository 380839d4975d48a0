package com.torlevex.LSA_College.activation_verification;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ProgressBar;

import com.torlevex.LSA_College.system.common.AppNotficationOpenedHandler;
import com.torlevex.LSA_College.system.common.Constants;
import com.torlevex.LSA_College.system.common.LoginUtils;
import com.torlevex.LSA_College.system.common.VerifyAndLogin;

import java.util.HashMap;

/**
 * The start: restores the saved server and signs the saved user in; without them it opens the
 * login screen, where the server is activated by its QR code.
 */
public class LandingActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ProgressBar progress = new ProgressBar(this);
        setContentView(progress);
        boolean fromNotification = getIntent().getBooleanExtra(
                AppNotficationOpenedHandler.IS_OPENED_FROM_NOTIFICATION, false);
        if (LoginUtils.isAccountActivated(this)) {
            HashMap<String, String> user = LoginUtils.getLastUserLoggedIn(this);
            LoginUtils.restoreURL(user);
            if (LoginUtils.isUserLoggedIn(this)) {
                new VerifyAndLogin(this, fromNotification ? Constants.Screens.NOTIFICATIONS : Constants.Screens.LOGIN)
                        .verifyLoginCredentials(user.get("userId"), user.get("password"),
                                LoginUtils.getCampusId(this), null, false, progress, fromNotification, null, null);
                return;
            }
        }
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }
}
