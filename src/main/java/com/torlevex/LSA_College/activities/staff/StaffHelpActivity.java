/*
 * Help screen for staff whose public methods take a View, so they serve as click handlers from the
 * layout. Each one opens the store listing, opens the feedback screen, opens a share sheet with a
 * store link, or clears the stored server address and restarts at the landing screen.
 */
package com.torlevex.LSA_College.activities.staff;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.torlevex.LSA_College.R;
import com.torlevex.LSA_College.activation_verification.LandingActivity;
import com.torlevex.LSA_College.system.common.LoginUtils;

public class StaffHelpActivity extends LSAStaffActionBarBaseClass {

    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
    }

    public void rating(View view) {
        // The market: URI is tried first. If starting that activity throws, the https store page
        // is opened instead.
        Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.torlevex.LSA_College&reviewId=0");
        Uri markeUri = Uri.parse("market://details?id=com.torlevex.LSA_College&reviewId=0");
        try {
            Intent reviewintent = new Intent(Intent.ACTION_VIEW, markeUri);
            startActivity(reviewintent);
        } catch (Exception e) {
            Intent reviewIntent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(reviewIntent);
        }
    }

    public void feedback(View view) {
        Intent feedbackIntent = new Intent(this, FeedbackActivity.class);
        startActivity(feedbackIntent);
    }

    public void recommend(View view) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, "Hey check out LSA_College app\nhttps://play.google.com/store/apps/details?id=com.torlevex.LSA_College&reviewId=0");
        intent.putExtra(Intent.EXTRA_SUBJECT, "Try it!!!");
        startActivity(intent);
    }

    public void scanQRCode(View view) {
        LoginUtils.removeServerIP(this);

        Intent intent = new Intent(this, LandingActivity.class);
        // NEW_TASK together with CLEAR_TASK discards the whole back stack. After the server
        // address has been removed, Back cannot return to any staff screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
