/*
 * Shows one urgent message passed in the starting intent as sender name, time and text. When the
 * intent has no "msg" extra, it shows a centred "Nothing To Show" line instead.
 */
package com.torlevex.LSA_College.activities.staff;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torlevex.LSA_College.R;

public class UrgentMsgActivity extends LSAStaffActionBarBaseClass {
	LinearLayout messageLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.staff_urgent_messages);

		String msg = "";
		String userName = "";
		String time = "";
		messageLayout = (LinearLayout)findViewById(R.id.urgentMsgLayout);
		
		Intent intent = getIntent();
		msg = intent.getStringExtra("msg");
		userName = intent.getStringExtra("userName");
		time = intent.getStringExtra("time");
		
		// Only msg decides the branch; a null userName or time is passed on to the text views as
		// is.
		if( msg != null ) {
			this.showMessages(msg, userName, time);
		} else {
			TextView nothingToShow = new TextView(this);
			nothingToShow.setText("Nothing To Show");
			messageLayout.setGravity(Gravity.CENTER);
			nothingToShow.setGravity(Gravity.CENTER);
			messageLayout.addView(nothingToShow);
		}
	}
	
	private void showMessages( String msg, String userName, String time ) {
		LinearLayout newsItem = (LinearLayout) getLayoutInflater().inflate(R.layout.staff_newsfield, null );
		
		TextView title = (TextView) newsItem.findViewById(R.id.title);
		TextView date = (TextView) newsItem.findViewById(R.id.date);
		TextView content = (TextView) newsItem.findViewById(R.id.content);
		
		title.setText( userName );
		content.setText( msg );
		date.setText( time );
		
		// Clears the layout first, so the inflated item is its only child.
		messageLayout.removeAllViews();
		messageLayout.addView(newsItem);
	}
}
