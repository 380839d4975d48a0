/*
 * Shows one urgent message passed in the launching Intent under "msg", "userName" and "time",
 * inflated into a news-style tile inside the message container. When no message extra is present,
 * a centred "Nothing To Show" label appears instead, and pressing back plays a slide animation.
 */
package com.torlevex.LSA_College.activities.student;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torlevex.LSA_College.R;

/**
 *Show urgent messages.
 */
public class UrgentMsgActivity extends ActionBarBaseClass{
    LinearLayout messageLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.student_staff_urgent_messages);
        messageLayout = (LinearLayout) findViewById(R.id.urgentMsgLayout);
        Intent i = getIntent();
        String message = i.getStringExtra("msg");
        String title = i.getStringExtra("userName");
        String date = i.getStringExtra("time");
        // Only the message is checked; a missing title or date still reaches setText as null.
        if (message != null) {

            showMessages(message, title, date);
        } else {
            TextView t = new TextView(this);
            t.setText("Nothing To Show");
            messageLayout.setGravity(Gravity.CENTER);
            t.setGravity(Gravity.CENTER);
            messageLayout.addView(t);
        }
    }

    /**
     * @param message to be displayed
     * @param title user name shown as the title
     * @param date time shown with the message
     */
    private void showMessages(String message, String title,String date){
        LayoutInflater mInflater = getLayoutInflater();
        LinearLayout mainLayout = (LinearLayout) mInflater.inflate(R.layout.student_newsfield, null);
        TextView t = (TextView) mainLayout.findViewById(R.id.title);
        TextView d = (TextView) mainLayout.findViewById(R.id.date);
        TextView m = (TextView) mainLayout.findViewById(R.id.content);
        t.setText(title);
        m.setText(message);
        d.setText(date);
        // The container is cleared so the single inflated tile is the only child it shows.
        messageLayout.removeAllViews();
        messageLayout.addView(mainLayout);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super.onBackPressed so the finishing activity leaves with the slide
        // animation instead of the default transition.
        overridePendingTransition(R.anim.student_slide_in_right, R.anim.student_slide_out_left);
    }

}
