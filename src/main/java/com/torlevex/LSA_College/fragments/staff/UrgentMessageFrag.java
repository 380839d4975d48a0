/*
 * Shows one urgent message card with a title, time and body, or a centred "Nothing To Show"
 * placeholder when no message text was given. The values come in through the three-argument
 * constructor. onCreateView then chooses between the card and the placeholder.
 */
package com.torlevex.LSA_College.fragments.staff;

import android.app.Fragment;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torlevex.LSA_College.R;

public class UrgentMessageFrag extends Fragment {

	LayoutInflater inflater;

	LinearLayout messageLayout;

	String msg;
	String userName;
	String time;

	/**
	 * Leaves msg null, so onCreateView shows the placeholder.
	 */
	public UrgentMessageFrag() {

	}

	public UrgentMessageFrag(String msg, String userName, String time) {
		this.msg = msg;
		this.userName = userName;
		this.time = time;

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		this.inflater = inflater;
		View view = inflater.inflate(R.layout.staff_urgent_messages, container, false);

		messageLayout = (LinearLayout) view.findViewById(R.id.urgentMsgLayout);
		if (msg != null) {
			showMessages(msg, userName, time);
		} else {
			TextView tv = new TextView(getActivity());
			tv.setText("Nothing To Show");
			messageLayout.setGravity(Gravity.CENTER);
			tv.setGravity(Gravity.CENTER);
			messageLayout.addView(tv);
		}

		return view;
	}

	private void showMessages(String content, String title, String date) {
		LinearLayout messageView = null;
		// Uses the inflater stored in onCreateView, so this must only be called after that field
		// is set.
		messageView = (LinearLayout) inflater.inflate(R.layout.staff_newsfield, null);
		TextView titleView = (TextView) messageView.findViewById(R.id.title);
		TextView dateView = (TextView) messageView.findViewById(R.id.date);
		TextView contentView = (TextView) messageView.findViewById(R.id.content);
		titleView.setText(title);
		contentView.setText(content);
		dateView.setText(date);
		// Clearing first keeps the container to a single card, even if this runs again on the same
		// layout.
		messageLayout.removeAllViews();
		messageLayout.addView(messageView);
	}

}
