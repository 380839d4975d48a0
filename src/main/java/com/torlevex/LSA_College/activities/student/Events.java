/*
 * Drives the student calendar screen. It has a panel that switches between today's events and a
 * calendar view, a list of period tiles for a chosen date, and a counter circle that opens a
 * pop-up of notifications. The activity hands itself to InstituteCalendarView as its
 * InstituteCalendarCallBacks, so the calendar calls back into onTileClick, removePeriodData and
 * the notification methods. Views live in static fields set in onCreate or
 * populateNotificationCircle, and later callbacks read them, so onCreate has to run first.
 * displayTimeTableData fetches a day's timetable and rebuilds the period list, one tile per period
 * starting at 8 AM.
 */
package com.torlevex.LSA_College.activities.student;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.torlevex.LSA_College.R;
import com.torlevex.LSA_College.adapter.student.EventsAdapter;
import com.torlevex.LSA_College.components.InstituteCalendarView;
import com.torlevex.LSA_College.components.call_back_interfaces.InstituteCalendarCallBacks;
import com.torlevex.LSA_College.server.staff.ServerMethods;
import com.torlevex.LSA_College.system.common.DoAsASyncTask;
import com.torlevex.LSA_College.system.common.LSAsyncTask;
import com.torlevex.LSA_College.util.student.ContentMap;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.apache.http.message.BasicNameValuePair;

public class Events extends ActionBarBaseClass implements InstituteCalendarCallBacks{
	
	 private static LinearLayout periodLL;
	 private static LinearLayout calendarLL;
	 private static LinearLayout outer;
	 private static LinearLayout notificationLL;
	 /**
	  * Counts tiles built since the last timetable load; addChild bumps it to pick the ordinal
	  * shown on each tile.
	  */
	 private static int periodCount;
	 /**
	  * Hour bounds of the last tile built. They are reset to 7 and 8 before each load and
	  * pre-incremented per period, so the first period spans 8 to 9.
	  */
	 private static int startTime =7,endTime=8;
	 private static Context context;
	 private static LinearLayout main;
	 private static ScrollView sv;

	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context=this;
        // With outer cleared, the first onNotificationClick after creation builds the circle
        // through populateNotificationCircle rather than reusing views held from an earlier
        // instance.
        outer=null;
        main = (LinearLayout)getLayoutInflater().inflate(R.layout.student_institute_calendar, null);
        
        LinearLayout ll=new LinearLayout(this);
        ll.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ll.setGravity(Gravity.CENTER);
        ProgressBar pb=new ProgressBar(this,null, android.R.attr.progressBarStyleLargeInverse);
        pb.setIndeterminate(true);
        ll.addView(pb);

        calendarLL = (LinearLayout)main.findViewById(R.id.calendarLL);
        // The calendar receives this activity as its callback target, so its tile and notification
        // events land in the overrides below.
        final InstituteCalendarView instituteCalendarView=new InstituteCalendarView(this,(InstituteCalendarCallBacks)this);
        final View toDaysView;

        // toDaysView is what the Today tab restores. With no events in ContentMap it is the
        // layout's nothing-to-show text. Otherwise it is a ListView of those events, which
        // replaces the panel's contents at once.
        if(ContentMap.getEventsList().isEmpty()){
            toDaysView = (View)main.findViewById(R.id.sic_tv_nothn_to_shw);
        }else{
            main.findViewById(R.id.sic_tv_nothn_to_shw).setVisibility(View.GONE);
            ListView listView=new ListView(this);
            EventsAdapter adapter=new EventsAdapter(this, ContentMap.getEventsList(), -1, null, null);
            listView.setAdapter(adapter);
            toDaysView = listView;
            calendarLL.removeAllViews();
            calendarLL.addView(toDaysView);
        }

        periodLL=(LinearLayout)main.findViewById(R.id.periodLL);
        sv=(ScrollView)main.findViewById(R.id.verticalScrollView);

        setContentView(main);

        // Both tabs clear calendarLL before adding, since a view can have only one parent and the
        // panel shows one of the two views at a time.
        findViewById(R.id.tv_sic_today).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calendarLL.removeAllViews();
                calendarLL.addView(toDaysView);
            }
        });

        findViewById(R.id.tv_sic_calendar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calendarLL.removeAllViews();
                calendarLL.addView(instituteCalendarView);
            }
        });
        // The bottom panel's height is set to the measured height of actionBarLayout from the base
        // class.
        findViewById(R.id.sic_ll_below_panel).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, actionBarLayout.getMeasuredHeight()));
	 }
	 
	 public void displayTimeTableData(final Date date) {
	 	new LSAsyncTask<>(this, new DoAsASyncTask() {
			@Override
			public Object doInBackground(Object... objects) {
				// The server receives the date as day, month and four-digit year separated by
				// dashes.
				SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
				String dateAsString=sdf.format(date);
				ArrayList<BasicNameValuePair> basicNameValuePairs = new ArrayList<BasicNameValuePair>();
				basicNameValuePairs.add(new BasicNameValuePair("moduleId", "timeTableModule"));
				basicNameValuePairs.add(new BasicNameValuePair("operationId","FETCH_PARTICULAR_DATE_TIMETABLE"));
				basicNameValuePairs.add(new BasicNameValuePair("date",dateAsString));
				return ServerMethods.connectToServerJSONtoArrayList(basicNameValuePairs);
			}

			@Override
			public void onProgressUpdate(Object... objects) {

			}

			@Override
			public void onCancelled() {

			}

			@Override
			public void onCancelled(Object o) {

			}

			@Override
			public void onPreExecute() {

			}

			@Override
			public void onPostExecute(Object object) {
				// Each load starts over: hours, scroll position, old tiles and the period counter
				// are reset before any new tile is added, so ordinals and hours restart at 1st and
				// 8 AM.
				startTime=7;
				endTime=8;
				sv.setScrollY(0);
				periodLL.removeAllViews();
				periodCount = 0;
				// A String result only raises the holiday toast; any other result is cast to a
				// list of period maps and shown in list order.
				if (!(object instanceof String)) {
					ArrayList<HashMap<String, String>> periodData = (ArrayList<HashMap<String, String>>) object;

					for (HashMap<String, String> periodDatum : periodData) {
						// Pre-incrementing both bounds gives the nth period the hours 7+n to 8+n;
						// for example, the third period gets 10 and 11.
						periodLL.addView(addChild(periodDatum, ++startTime, ++endTime));
					}
				} else {
					Toast.makeText(Events.this, "That day seems to be a holiday,so no time table found !!!", Toast.LENGTH_SHORT).show();
				}
			}
		}).execute();
	}

	public LinearLayout addChild(HashMap<String, String> value, int i, int j ) {
		LinearLayout parent = (LinearLayout)getLayoutInflater().inflate(R.layout.student_daily_period_tile,null);
		LinearLayout child1 = (LinearLayout)parent.findViewById(R.id.child1LinearLayout);
		LinearLayout child2 = (LinearLayout)parent.findViewById(R.id.child2LinearLayout);
		LinearLayout child3 = (LinearLayout)parent.findViewById(R.id.child3LinearLayout);
		TextView periodNo=(TextView)child1.findViewById(R.id.periodNo);
		TextView startTime=(TextView)child2.findViewById(R.id.startTime);
		TextView endTime=(TextView)child2.findViewById(R.id.endTime);
		TextView clsRm=(TextView)child3.findViewById(R.id.cls_rm);
		TextView subject=(TextView)child3.findViewById(R.id.subject);
		TextView topic=(TextView)child3.findViewById(R.id.topic);
		
		// periodCount is compared first, then incremented inside setText. So the first tile shows
		// 1st, then 2nd and 3rd, and from the fourth on each shows its number plus th.
		if(periodCount==0){
			periodNo.setText(++periodCount+"st");
		}else if(periodCount==1){
			periodNo.setText(++periodCount+"nd");
		}
        else if(periodCount==2){
			periodNo.setText(++periodCount+"rd");
		}else{
			periodNo.setText(++periodCount+"th");
		}
		
		// Hours are counted on a 24-hour scale. Values of 13 and up are shown minus 12 with PM, so
		// 14 shows as 2 PM while 9 stays 9 AM.
		if(i<13){
			startTime.setText(i+"  AM");
		}else{
			startTime.setText((i-12)+"  PM");
		}
		
		if(j<13){
			endTime.setText(j+"  AM");
		}else {
			endTime.setText((j-12)+"  PM");
		}

        String room = value.get("classSxn");
        String topicName = value.get("roomNo");
        String subjectName = value.get("subject");

        // A period is shown as FREE only when all three values are missing or empty; if any one is
        // present, all three are shown as they are.
        if((room==null || room.isEmpty()) && (topicName==null || topicName.isEmpty()) && (subjectName==null || subjectName.isEmpty())){
            clsRm.setText("FREE");
            subject.setText("");
            topic.setText("");
        }else{
            clsRm.setText(room);
            subject.setText(subjectName);
            topic.setText(topicName);
        }



		parent.setPadding(0, 0, 0, 10);
		return parent;
	}
	
	/**
	 * Adds one tile per map into notificationLL, which populateNotification points at the current
	 * pop-up's container just before calling this. A null list adds nothing.
	 */
	public void displayNotification(ArrayList<HashMap<String, String>> notificationData){
		if(notificationData!=null){
		for (HashMap<String, String> value :notificationData) {
			notificationLL.addView(addNotificationTile(value));
		}
		}
	}

	
	public LinearLayout addNotificationTile(HashMap<String, String> value ) {
		LinearLayout notificationTile = (LinearLayout)getLayoutInflater().inflate(R.layout.student_notification_tile, null);
		TextView tv = (TextView)notificationTile.findViewById(R.id.tv_notifi_type);
		tv.setText(value.get("details"));
		return notificationTile;
	}

	@Override
	public void onTileClick(Date date) {
			populateTimeTableForSelectedDate(date);

	}
	public void populateTimeTableForSelectedDate(Date date){

	}
	@Override
	public void removePeriodData() {
		periodLL.removeAllViews();
	}

	private static TextView rihtBottomNotificationTV ;
	private static LinearLayout notificationCircleLinearLayout;
	@Override
	public void populateNotificationCircle(String notificationNo,final ArrayList<HashMap<String, String>> notificationData) {
		outer=(LinearLayout)findViewById(R.id.outer_circle_ll);
		rihtBottomNotificationTV =(TextView)findViewById(R.id.circle_tv);
		notificationCircleLinearLayout =(LinearLayout)findViewById(R.id.circle_ll);
		
		rihtBottomNotificationTV.setText(notificationNo);
		rihtBottomNotificationTV.setGravity(Gravity.CENTER);
		notificationCircleLinearLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.student_draw_circle));
		notificationCircleLinearLayout.setGravity(Gravity.BOTTOM|Gravity.RIGHT);
		populateNotification(notificationData);
	}

	@Override
	public void onNotificationClick(String notificationNo,final ArrayList<HashMap<String, String>> notificationData) {
		 if(outer!=null){
			 	outer.setVisibility(LinearLayout.VISIBLE);
			 	animateNotificationBottomCircle(notificationCircleLinearLayout);
				rihtBottomNotificationTV.setText(notificationNo);
				
				populateNotification(notificationData);
			}else{
				populateNotificationCircle(notificationNo,notificationData);
			}	
		 }

	@Override
	public void removeNotificationCircle() {
		// Before the circle has been built, outer is null and there is nothing to hide.
		if(outer!=null){
		 	outer.setVisibility(LinearLayout.GONE);
		}
	}
	
	private void populateNotification(final ArrayList<HashMap<String, String>> notificationData){
		// Each tap inflates a fresh pop-up and points notificationLL at it before
		// displayNotification runs, so tiles do not pile up across taps. A later call here
		// replaces the listener, and with it the captured list.
		rihtBottomNotificationTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LinearLayout pop_up =(LinearLayout) getLayoutInflater().inflate(R.layout.student_notification_pop_up, null);
				notificationLL=(LinearLayout) pop_up.findViewById(R.id.notificationLL);
				displayNotification(notificationData);
				Display display=getWindowManager().getDefaultDisplay();
				Point size=new Point();
				display.getSize(size);
				int width=size.x;
				int height=size.y;
				// The pop-up takes three quarters of the screen width and half its height; on a
				// 1080 by 1920 display that is 810 by 960 pixels.
				PopupWindow popUp=new PopupWindow(pop_up, 3*width/4, 1*height/2);
				popUp.setAnimationStyle(R.style.AnimationPopUp);
				popUp.setFocusable(true);
				popUp.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.lsa_background_dark)));
				popUp.showAtLocation(main, Gravity.CENTER, 0, 0);
			}
		});
	}
	
	private void animateNotificationBottomCircle(final LinearLayout ll){
		// Spins the circle one full turn around its vertical axis over 1000 ms.
		ObjectAnimator oa3 = ObjectAnimator.ofFloat(ll, "rotationY", 0.0f, 360f);
	    oa3.setDuration(1000);
	    oa3.start();
	}


    @Override
    public void onBackPressed() {
        super.onBackPressed();
	}
}
