/*
 * Shows the intent's "Detail" extra as a long toast prefixed with "LSATodoReminder" when the
 * activity is created, without setting any layout.
 */
package com.torlevex.LSA_College.activities.student;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

public class Reminder extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent intent = getIntent();
        Toast.makeText(this,"LSATodoReminder"+intent.getStringExtra("Detail"),Toast.LENGTH_LONG).show();
    }
}
