/*
 * A student calendar widget, built as a LinearLayout, that shows one of three pages: a month of
 * day cells, a 12-month picker, or a page of 12 years. Vertical flings page through these, and
 * taps on the month and year labels switch between them. Its state lives in static fields: the
 * GregorianCalendar being shown, the day-cell list, the view type and the navigation flags. Each
 * day page runs prepareDataForAdapter, which fills data, startDay and endDay. It then runs
 * fetchNotification, whose background server result fills notificationMap and calls the
 * NotificationCallBack entries that DayHeaderAdapter registered while drawing cells. Two grids and
 * two label pairs slide against each other so one page leaves as the next enters, and the host
 * hears taps, notifications and period changes through InstituteCalendarCallBacks.
 */
package com.torlevex.LSA_College.components;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.torlevex.LSA_College.R;
import com.torlevex.LSA_College.activities.student.EventInformation;
import com.torlevex.LSA_College.components.call_back_interfaces.InstituteCalendarCallBacks;
import com.torlevex.LSA_College.server.staff.ServerMethods;
import com.torlevex.LSA_College.system.common.DoAsASyncTask;
import com.torlevex.LSA_College.system.common.JSonHelper;
import com.torlevex.LSA_College.system.common.LSAsyncTask;
import com.torlevex.LSA_College.util.common.MobileUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own GestureDetector listener; only onFling does anything, and it turns vertical
 * swipes on the grids into page changes.
 */
public class InstituteCalendarViewStu extends LinearLayout implements GestureDetector.OnGestureListener{
	
	/**
	 * Static, like most fields here, so constructing another instance replaces the context, views
	 * and calendar that every instance's methods use.
	 */
	private static Context context;
	/**
	 * daysGridView and daysGridView1 are the outgoing and incoming pages of a slide animation;
	 * borderGridView is fed the same number of cells and draws only their borders.
	 */
	private static GridView daysGridView,weekHeaderGridView,borderGridView,daysGridView1;
	/**
	 * calendar is the month and year on screen and is changed by every navigation step;
	 * currCalendar is fixed at construction and marks today's year in the year pages.
	 */
	private static GregorianCalendar calendar, currCalendar;
	/**
	 * One map per day cell, with "data" holding the day number as text and "isCurrMonth" holding
	 * "true" or "false"; prepareDataForAdapter replaces the whole list on each call.
	 */
	private static ArrayList<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
	/**
	 * Twelve placeholder maps; the month and year adapters use only its size.
	 */
	private static ArrayList<HashMap<String, String>> monthData = new ArrayList<HashMap<String, String>>();
	private static GestureDetector gestureDetector;
	private static TextView monthTV, yearTV,monthTV2,yearTV2;
	/**
	 * No day of a month can take this value, so populatePeriod reads it as "clear the period data"
	 * instead of "select this day".
	 */
	private static final int notPopulatePeriod = 132;
	
	private static final int VIEW_DAY = 0, VIEW_MONTH = 1, VIEW_YEAR = 2;
	/**
	 * The values 1 and 2 are also passed as plain step codes to populateYearCalendar and
	 * populateYear, where they choose the paging direction.
	 */
	private static final int DEFAULT_LOAD = 0, NEXT_MONTH = 1, PREV_MONTH = 2;
	/**
	 * animateViews reads these to decide what a fling pages: months when navigateDay is set, years
	 * in the month picker when only navigateMonth is set, and year pages otherwise.
	 */
	private static boolean navigateDay=false,navigateMonth=false;
	/**
	 * The day cell that carries the highlight drawable; a later selection resets it to transparent
	 * before highlighting the new cell.
	 */
	private static View currView;
	private final static int ANIMATION_DURATION = 250;
	/**
	 * Unpadded day-month-year strings for the shown month, so for March they are "1-3-<year>" and
	 * "31-3-<year>"; fetchNotification takes its month and year from startDay.
	 */
	private static String startDay,endDay;
	/**
	 * Day-of-month keys with two digits, such as "05", each mapped to that day's notification
	 * list; every fetch result replaces the whole map.
	 */
	private static HashMap<String, ArrayList<HashMap<String, String>>> notificationMap;
	/**
	 * Unpadded day keys, such as "5", each mapped to the marker callback of the visible cell for
	 * that day; every new DayHeaderAdapter resets it.
	 */
	private static HashMap<String, NotificationCallBack> notificationCallBackHashMap;
	/**
	 * Host-owned views for the upcoming-events list; fetchNotification empties and refills them.
	 */
	private LinearLayout eventsLL;
	private TextView featuredEventTxt;
	private static InstituteCalendarCallBacks instituteCalendarCallBacks;
	private ImageView ivSep;

	/**
	 * The steps run in a fixed order: look up the views, build the week header, attach listeners,
	 * and only then draw today's month and select today, because the populate methods use every
	 * view found here.
	 */
	public InstituteCalendarViewStu(Context context,InstituteCalendarCallBacks instituteCalendarCallBacks,LinearLayout eventsLL,TextView featuredEventTxt,ImageView ivSep) {
		super(context);

		this.eventsLL = eventsLL;
		this.featuredEventTxt = featuredEventTxt;
		this.ivSep = ivSep;
		// Starts at the current moment; prepareDataForAdapter later pins it to day 1 of the month.
		calendar = (GregorianCalendar)GregorianCalendar.getInstance();
		this.context = context;
		this.instituteCalendarCallBacks = instituteCalendarCallBacks;

		gestureDetector = new GestureDetector(context, this);

		// Inflated with no parent and then added, so this LinearLayout supplies the root's layout
		// parameters.
		RelativeLayout calendarLayout = (RelativeLayout) ((LayoutInflater) context.getSystemService("layout_inflater")).inflate(R.layout.student_custom_calendar,null);

		addView(calendarLayout);

		weekHeaderGridView = (GridView) calendarLayout.findViewById(R.id.gv_header);
		weekHeaderGridView.setNumColumns(7);
		weekHeaderGridView.setVerticalScrollBarEnabled(false);

		daysGridView = (GridView) calendarLayout.findViewById(R.id.gv_days);
		daysGridView1 = (GridView) calendarLayout.findViewById(R.id.gv_days1);
		borderGridView = (GridView) calendarLayout.findViewById(R.id.gv_border);
		daysGridView.setVerticalScrollBarEnabled(false);
		daysGridView1.setVerticalScrollBarEnabled(false);
		borderGridView.setVerticalScrollBarEnabled(false);

		yearTV = (TextView) calendarLayout.findViewById(R.id.tv_year);
		yearTV2 = (TextView) calendarLayout.findViewById(R.id.tv_year2);
		monthTV2 = (TextView) calendarLayout.findViewById(R.id.tv_month2);
		monthTV = (TextView) calendarLayout.findViewById(R.id.tv_month);
		currCalendar = (GregorianCalendar)GregorianCalendar.getInstance();
		curryear = currCalendar.get(Calendar.YEAR);
		// Both year cursors start at this year and are recomputed by the year adapters before they
		// are read.
		curryear1 = currCalendar.get(Calendar.YEAR);

		ArrayList<HashMap<String, String>> al = new ArrayList<HashMap<String, String>>();

		String day = "";

		// Each header cell gets its own map keyed by its index as text, e.g. {"3":"WED"}, which
		// WeekHeaderAdapter reads back with position + "".
		for (int i = 0; i < 7; i++) {
			HashMap<String, String> hmap = new HashMap<String, String>();

			switch (i) {
			case 0: day = "SUN";
			break;
			case 1: day = "MON";
			break;
			case 2: day = "TUE";
			break;
			case 3: day = "WED";
			break;
			case 4: day = "THU";
			break;
			case 5: day = "FRI";
			break;
			case 6: day = "SAT";
			break;
			}

			hmap.put(i + "", day);
			al.add(hmap);
		}

		weekHeaderGridView.setAdapter(new WeekHeaderAdapter(context, al, 0, null, null));


		// One listener serves both day grids, and its effect depends on viewType at the moment of
		// the tap.
		AdapterView.OnItemClickListener gridListener = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {

				switch (viewType) {
                case VIEW_MONTH:
                    // In the month picker the tapped position is a 0-based month index (0 is
                    // January), the same numbering Calendar.MONTH uses.
                    populateMonthCalendar(getContext(), position);
                    Calendar currCal = Calendar.getInstance();

                    // The period panel is filled for today only when the chosen month is the
                    // current month of the current year.
                    if((currCal.get(Calendar.MONTH)== calendar.get(Calendar.MONTH))
                            && (currCal.get(Calendar.YEAR)== calendar.get(Calendar.YEAR)))
                        populatePeriod(currCal.get(Calendar.DATE));

                    viewType = VIEW_DAY;
                    break;
                case VIEW_DAY:
                    viewType = VIEW_DAY;
                    break;
                // YearAdapter and YearAdapter1 set each cell's id to its year, so view.getId() is
                // the tapped year.
                case VIEW_YEAR:
                    // Builds the month picker first and moves calendar to the tapped year after,
                    // which leaves the month highlight unchanged because MonthDataAdapter compares
                    // only the month.
                    populate(VIEW_MONTH, NEXT_MONTH);
                    yearTV2.setText(view.getId()+"");
                    calendar.set(Calendar.YEAR, view.getId());
                    animateYearUp();
                    viewType = VIEW_MONTH;
                    break;
                }
			}
		};

		daysGridView.setOnItemClickListener(gridListener);
		daysGridView1.setOnItemClickListener(gridListener);


		// Passes every touch to the gesture detector and returns false, so the grid still receives
		// the event and its item clicks still fire.
		daysGridView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				gestureDetector.onTouchEvent(event);
				return false;
			}
		});

		daysGridView1.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				gestureDetector.onTouchEvent(event);
				return false;
			}
		});

		// Tapping the month label opens the month picker and clears the host's notification marker
		// and period data first.
		monthTV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if(instituteCalendarCallBacks!= null)
					instituteCalendarCallBacks.removeNotificationCircle();
				populatePeriod(notPopulatePeriod);
				populate(VIEW_MONTH, DEFAULT_LOAD);
				viewType = VIEW_MONTH;
			}
		});

		yearTV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if(instituteCalendarCallBacks!= null)
					instituteCalendarCallBacks.removeNotificationCircle();
				populatePeriod(notPopulatePeriod);
				// Resetting both cursors to 0 makes the next year adapters build a page that
				// starts five years before calendar's year.
				lYear = 0;
				lYear1 = 0;
				// populate ignores the second argument for VIEW_YEAR and always calls populateYear
				// with type 0.
				populate(VIEW_YEAR, 2);
				viewType = VIEW_YEAR;
			}
		});

		// Draws the current month in the day grid and reports today to the host as the selected
		// day.
		populate(VIEW_DAY, DEFAULT_LOAD);
		populatePeriod(Calendar.getInstance().get(Calendar.DATE));
	}

	

	// Adapter used for week header grid view
	private class WeekHeaderAdapter extends SimpleAdapter {

		Context context;
		ArrayList<HashMap<String, String>> weekDaysHeader;

		public WeekHeaderAdapter(Context context,List<? extends Map<String, ?>> data, int resource, String[] from,int[] to) {
			super(context, data, resource, from, to);
			this.context = context;
			weekDaysHeader = (ArrayList<HashMap<String, String>>) data;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Builds the cell only when no recycled view is given; a recycled view is returned as
			// it is, with the text it already had.
			if (convertView == null) {

				MyLinearLayout calendarLayout = new MyLinearLayout(context,false, true,false);

				calendarLayout.setGravity(Gravity.RIGHT);

				TextView tv = calendarLayout.getNotificationTV();
				// The value is stored under the position's own index, so position 2 reads key "2"
				// and gets "TUE".
				tv.setText(weekDaysHeader.get(position).get(position + ""));
				tv.setGravity(Gravity.RIGHT);
				tv.setTextSize(12);

				convertView = calendarLayout;
			}



			return convertView;
		}

	}

	// Adapter used for day cells inside grid view
	@SuppressWarnings("unchecked")
	private class DayHeaderAdapter extends SimpleAdapter {
		ArrayList<HashMap<String, String>> data;

		public DayHeaderAdapter(Context context,List<? extends Map<String, ?>> data, int resource, String[] from,int[] to) {

			super(context, data, resource, from, to);
			this.data = (ArrayList<HashMap<String, String>>) data;

			// A new adapter starts with an empty callback map, so notifications reach only cells
			// drawn by the newest adapter.
			notificationCallBackHashMap = new HashMap<String, NotificationCallBack>();

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The shown month and year are read once per draw and captured by the callbacks below
			// to test for today.
			final int month = calendar.get(Calendar.MONTH);
			final int year = calendar.get(Calendar.YEAR);
			// A new cell is built on every call and convertView is never used, so every drawn cell
			// registers fresh listeners.
			final MyLinearLayout calendarLayout = new MyLinearLayout(getContext(),true, true,true);
            final TextView tv = calendarLayout.getDateTV();
			final TextView notificationTV = calendarLayout.getNotificationTV();




			final String day = data.get(position).get("data");
			final Calendar currCal = Calendar.getInstance();
			try {
				tv.setText(day);
                // The id is the day number, so a leading or trailing cell from a neighbouring
                // month can share an id with a cell of the shown month.
                calendarLayout.setId(Integer.parseInt(day));

				if (data.get(position).get("isCurrMonth").equals("true")) {
					tv.setTextColor(context.getResources().getColor(android.R.color.white));
					// The hint works as a marker, "ACTIVE" for days of the shown month and
					// "INACTIVE" for the rest; it does not hold visible text.
					tv.setHint("ACTIVE");
					// Only the cell for today's date in today's month and year gets the highlight
					// and becomes currView when it is drawn.
					if ((Integer.parseInt(day) == currCal.get(Calendar.DATE)) && (month == currCal.get(Calendar.MONTH)) && (year == currCal.get(Calendar.YEAR))) {
						calendarLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.student_calendar_panel));
						currView = calendarLayout;
						tv.setTextColor(context.getResources().getColor(R.color.lsa_greenishBlue));
					}
				} else {
					tv.setTextColor(context.getResources().getColor(android.R.color.darker_gray));
					tv.setHint("INACTIVE");
				}
				// The height is one seventh of this widget's width, so cells come out about
				// square; before layout the width is 0, which sets no minimum.
				calendarLayout.setMinimumHeight(getWidth() / 7);

                notificationTV.setGravity(Gravity.TOP | Gravity.RIGHT);
				notificationTV.setTextColor(context.getResources().getColor(android.R.color.white));

                tv.setGravity(Gravity.BOTTOM | Gravity.LEFT);

				final String key = data.get(position).get("data");

				// Only cells of the shown month register a callback, so a day number that also
				// appears in a neighbouring month always maps to the shown month's cell.
				if (data.get(position).get("isCurrMonth").equals("true"))
				notificationCallBackHashMap.put(key, new NotificationCallBack() {
					@Override
					public void setNotification()
					{
						// Adds a leading zero to match notificationMap keys: "7" becomes "07" and
						// "17" stays as it is.
						String date = key;
						if(date.length()==1)
							date = "0"+key;
                        // On a day without notifications the cell keeps an empty count label.
                        ArrayList<HashMap<String, String>> arrayList = notificationMap.get(date);
						if(arrayList!=null)
						{
                            // The label shows the count, e.g. "+3" for three notifications that
                            // day.
                            notificationTV.setText("+"+arrayList.size());
							// Only today's cell also hands its count text and list to the host's
							// notification circle.
							if((Integer.parseInt(date)==currCal.get(currCal.DATE)) && (month == currCal.get(Calendar.MONTH)) && (year == currCal.get(Calendar.YEAR)) && (instituteCalendarCallBacks != null))
								instituteCalendarCallBacks.populateNotificationCircle(notificationTV.getText()+"",arrayList);
						}
					}
				});

				// A tap moves the highlight from currView to this cell, spins the cell, and then
				// shows or clears that day's notifications in the host.
				calendarLayout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						if ((currView != null))
							currView.setBackgroundColor(Color.TRANSPARENT);

						calendarLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.student_calendar_panel));
						animateDayTile(calendarLayout);

						String date = tv.getText().toString();
						currView = calendarLayout;

						// Pads to two digits the same way, e.g. "9" becomes "09".
						if(Integer.parseInt(date)<=9)
							date = "0"+date;

						// Before the first fetch result, notificationMap is null, and the host is
						// told nothing.
						if (instituteCalendarCallBacks != null && notificationMap!=null) {
                            if(notificationMap.get(date) != null)
							   instituteCalendarCallBacks.onNotificationClick(notificationTV.getText()+"",notificationMap.get(date));
                            else
                               instituteCalendarCallBacks.removeNotificationCircle();
                        }
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}

			return calendarLayout;
		}
	}

	// Adapter used for the border cells of the day grid
	private class BorderAdapter extends SimpleAdapter {
		ArrayList<HashMap<String, String>> data;

		public BorderAdapter(Context context,List<? extends Map<String, ?>> data, int resource, String[] from,int[] to) {
			super(context, data, resource, from, to);
			this.data = (ArrayList<HashMap<String, String>>) data;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MyLinearLayout tv = new MyLinearLayout(context, false,false,true);


			// Picks the border by position in a 7-wide grid: cell 0 is the top-left, multiples of
			// 7 start each later row, 1 to 6 finish the top row, and the rest are inner cells. For
			// example, 14 starts the third row.
			if (position == 0)
				tv.setBackgroundDrawable(getResources().getDrawable(R.drawable.staff_draw_all));

			else if (position % 7 == 0)
				tv.setBackgroundDrawable(getResources().getDrawable(R.drawable.staff_draw_bottom_right_left));

			else if (position > 0 && position <= 6)
				tv.setBackgroundDrawable(getResources().getDrawable(R.drawable.staff_draw_top_right_bottom));

			else  
				tv.setBackgroundDrawable(getResources().getDrawable(R.drawable.staff_draw_bottom_right));

			return tv;
		}
	}

	private class MonthBorder extends SimpleAdapter {

		ArrayList<HashMap<String, String>> monthData;

		public MonthBorder(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
			super(context, data, resource, from, to);
			this.monthData = (ArrayList<HashMap<String, String>>) data;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MyLinearLayout tv = new MyLinearLayout(context, false,false,true);


			// The same scheme for a 4-wide grid of 12 cells: 0 is the top-left, 1 to 3 finish the
			// top row, 4 and 8 start rows two and three, and the rest are inner cells.
			if (position == 4 || position == 8)
				tv.setBackgroundDrawable(getResources().getDrawable(R.drawable.student_draw_bottom_right_left));

			else if (position > 0 && position <= 3)
				tv.setBackgroundDrawable(getResources().getDrawable(R.drawable.student_draw_top_right_bottom));
			else if (position == 0)
				tv.setBackgroundDrawable(getResources().getDrawable(R.drawable.student_draw_all));
			else
				tv.setBackgroundDrawable(getResources().getDrawable(R.drawable.student_draw_bottom_right));

			return tv;

		}

	}

	/**
	 * The first year of the page most recently drawn by YearAdapter (curryear) and by YearAdapter1
	 * (curryear1).
	 */
	private static int curryear,curryear1;
	/**
	 * The year in cell 11, the last cell, of the latest page from each adapter; 0 means no page
	 * yet, and the next page then starts five years back.
	 */
	private static int lYear = 0,lYear1=0;

	/**
	 * Maps positions 0 to 11 to consecutive years. Going forward, the first page starts at
	 * calendar's year - 5, so year Y gives Y-5 to Y+6, and later pages start at lastYear + 1.
	 * Going back, the page starts at lastYear - 23: if the current page ends at L, the new page is
	 * L-23 to L-12, the page just before L-11 to L.
	 */
	private class YearAdapter extends SimpleAdapter{
		boolean direction;
		// lYear as it stood when this page was made, so a redrawn cell gets the same year.
		int lastYear = lYear;
		ArrayList<HashMap<String, String>> monthData;
		public YearAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from,int[] to,boolean direction) {
			super(context, data, resource, from, to);

			this.monthData = (ArrayList<HashMap<String,String>>)data;
			this.direction = direction;

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MyLinearLayout year = new MyLinearLayout(getContext(),true,false,true);
			TextView yearTV = year.getDateTV();

			yearTV.setGravity(Gravity.CENTER);
			if(direction)
			{
				if(lastYear==0)
				{
					curryear = calendar.get(Calendar.YEAR)-5;
					// The first page highlights calendar's year, while later pages highlight the
					// real current year from currCalendar.
					if(calendar.get(Calendar.YEAR)==curryear+position){
						yearTV.setText(curryear+position+"");
						year.setBackgroundDrawable(getResources().getDrawable(R.drawable.student_calendar_panel));
						// The click listener in the constructor reads this id as the chosen year.
						year.setId(curryear+position);
					}
					else {
						yearTV.setText(curryear+position+"");
						year.setId(curryear+position);
					}
					// The page's end is recorded only when cell 11 is drawn, and it becomes the
					// base for the next adapter created.
					if(position==11)
						lYear = curryear+position;
				}
				else{
					curryear = lastYear+1;
					if(currCalendar.get(Calendar.YEAR)==curryear+position)
					{
						yearTV.setText((curryear+position)+"");
						year.setBackgroundDrawable(getResources().getDrawable(R.drawable.student_calendar_panel));
						year.setId(curryear+position);
					}
					else {
						yearTV.setText(curryear+position+"");
						year.setId(curryear+position);
					}
					if(position==11)
						lYear = curryear+position;
				}
			}
			else if(!direction)
			{

				// Backward paging has no first-page case; with lastYear at 0 it would start at
				// -23.
				curryear = lastYear-23;
				if(currCalendar.get(Calendar.YEAR)==curryear+position)
				{
					yearTV.setText((curryear+position)+"");
					year.setBackgroundDrawable(getResources().getDrawable(R.drawable.student_calendar_panel));
					year.setId(curryear+position);
				}
				else {
					yearTV.setText(curryear+position+"");
					year.setId(curryear+position);
				}
				if(position==11)
					lYear = curryear+position;
			}
			return year;
		}


	}

	/**
	 * A copy of YearAdapter that keeps its own cursor pair, curryear1 and lYear1. The grid it
	 * feeds therefore pages in step with YearAdapter's grid without the two sharing a counter.
	 */
	private class YearAdapter1 extends SimpleAdapter{

		ArrayList<HashMap<String, String>> monthData;
		boolean direction;
		// lYear1 as it stood when this page was made, so a redrawn cell gets the same year.
		int lastYear = lYear1;

		public YearAdapter1(Context context, List<? extends Map<String, ?>> data, int resource, String[] from,
				int[] to,boolean direction) {
			super(context, data, resource, from, to);


			this.monthData = (ArrayList<HashMap<String,String>>)data;
			this.direction = direction;

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MyLinearLayout year = new MyLinearLayout(getContext(),true,false,true);
			TextView yearTV = year.getDateTV();
			yearTV.setGravity(Gravity.CENTER);
			if(direction)
			{
				if(lastYear==0)
				{
					curryear1 = calendar.get(Calendar.YEAR)-5;
					if(calendar.get(Calendar.YEAR)==curryear1+position){
						yearTV.setText(curryear1+position+"");
						year.setBackgroundDrawable(getResources().getDrawable(R.drawable.student_calendar_panel));
						year.setId(curryear1+position);
					}
					else {
						yearTV.setText(curryear1+position+"");
						year.setId(curryear1+position);
					}
					if(position==11)
						lYear1 = curryear1+position;
				}
				else
				{
					curryear1 = lastYear+1;
					if(currCalendar.get(Calendar.YEAR)==curryear1+position)
					{
						yearTV.setText((curryear1+position)+"");
						year.setBackgroundDrawable(getResources().getDrawable(R.drawable.student_calendar_panel));
						year.setId(curryear1+position);
					}
					else {
						yearTV.setText(curryear1+position+"");
						year.setId(curryear1+position);
					}
					if(position==11)
						lYear1 = curryear1+position;
				}
			}
			else if(!direction)
			{

				curryear1 = lastYear-23;
				if(currCalendar.get(Calendar.YEAR)==curryear1+position)
				{
					yearTV.setText((curryear1+position)+"");
					year.setBackgroundDrawable(getResources().getDrawable(R.drawable.student_calendar_panel));
					year.setId(curryear1+position);
				}
				else {
					yearTV.setText(curryear1+position+"");
					year.setId(curryear1+position);
				}
				if(position==11)
					lYear1 = curryear1+position;
			}
			return year;
		}


	}

	private class MonthDataAdapter extends SimpleAdapter {

		ArrayList<HashMap<String, String>> monthData;

		public MonthDataAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
			super(context, data, resource, from, to);
			this.monthData = (ArrayList<HashMap<String, String>>) data;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			MyLinearLayout cal = new MyLinearLayout(getContext(),true,false,true);
			TextView tv = cal.getDateTV();

			String month = null;
			// Position 0 to 11 gives the three-letter English abbreviation, in the same order as
			// Calendar.MONTH.
			switch (position) {
			case 0: month = "JAN";
			break;
			case 1: month = "FEB";
			break;
			case 2: month = "MAR";
			break;
			case 3: month = "APR";
			break;
			case 4: month = "MAY";
			break;
			case 5: month = "JUN";
			break;
			case 6: month = "JUL";
			break;
			case 7: month = "AUG";
			break;
			case 8: month = "SEP";
			break;
			case 9: month = "OCT";
			break;
			case 10: month = "NOV";
			break;
			case 11: month = "DEC";
			break;

			}

			// Highlights the shown month by comparing the first three letters of its English name
			// in capitals, e.g. "SEPTEMBER" gives "SEP".
			if (calendar.getDisplayName(Calendar.MONTH, Calendar.LONG,Locale.ENGLISH).toUpperCase().substring(0, 3).equals(month)) {
				tv.setText(month);
				cal.setBackgroundDrawable(getResources().getDrawable(R.drawable.student_calendar_panel));
			} else {
				tv.setText(month);
			}

			tv.setGravity(Gravity.CENTER);

			return cal;
		}

	}


	public boolean onDown(MotionEvent e) {
		return false;
	}

	/**
	 * Reacts only when vertical speed is larger than horizontal speed. A positive velocityY, a
	 * downward swipe, goes back (up = true), and an upward swipe goes forward.
	 */
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {

		if (Math.abs(velocityY) > Math.abs(velocityX)) {
			if (velocityY > 0) {
				animateViews(true, navigateDay,navigateMonth);
			} else {
				animateViews(false, navigateDay,navigateMonth);

			}
		}

		return false;
	}

	public void onLongPress(MotionEvent e) {
	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,float distanceY) {

		return false;
	}

	public void onShowPress(MotionEvent e) {
	}

	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	// Prepare the data to be passed to be populated in the days grid view
	// It maintains a list of various maps that each maps or correspond to a day

	public void prepareDataForAdapter() {
		// A new list each call; adapters made earlier still hold the old one, so callers build
		// fresh adapters afterwards.
		data = new ArrayList<HashMap<String, String>>();

		HashMap<String, String> hmap = null;
		int prevMntDaysCnt = 0;

        // Previous month begins here

		// Start from day 1 so that stepping the month back and forth never rolls over
		calendar.set(Calendar.DATE, 1);
		// Calendar is lenient, so going back from January gives December of the year before, and
		// the next line returns to the same month.
		calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) - 1);
		prevMntDaysCnt = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) + 1);

        // Previous month ends here

        // Current month begins here

		calendar.set(Calendar.DATE, 1);
		// DAY_OF_WEEK counts Sunday as 1, so a month starting on Sunday gets no leading cells,
		// which fits the SUN-first header.
		int firstDayOfWeek = calendar.get(Calendar.DAY_OF_WEEK) - 1;
		int totalCells = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);


		for (int i = 0; i < firstDayOfWeek; i++) {
			hmap = new HashMap<String, String>();
			new HashMap<String, String>();
			// Fills the leading cells with the previous month's last days: with 31 days and
			// firstDayOfWeek 3 they are 29, 30 and 31.
			hmap.put("data", (prevMntDaysCnt - firstDayOfWeek + i + 1) + "");
			hmap.put("isCurrMonth", "false");

			data.add(hmap);
		}



		// Month is 0-based in Calendar, hence the +1, so March is written as 3.
		startDay = 1+"-"+(calendar.get(Calendar.MONTH)+1)+"-"+calendar.get(Calendar.YEAR);
		endDay = (calendar.getActualMaximum(Calendar.DAY_OF_MONTH))+"-"+(calendar.get(Calendar.MONTH)+1)+"-"+calendar.get(Calendar.YEAR);

		for (int i = 1; i <= calendar.getActualMaximum(Calendar.DAY_OF_MONTH); i++) {
			hmap = new HashMap<String, String>();
			hmap.put("data", "" + i);
			hmap.put("isCurrMonth", "true");

			data.add(hmap);
		}

        // Current month ends here

        // Next month begins here

		int widthCellsCnt = totalCells + firstDayOfWeek;
		// Pads to a whole number of weeks: 31 days + 3 leading cells = 34, 34 % 7 = 6, and (7 - 6)
		// % 7 = 1 trailing cell. A count of 35 gives (7 - 0) % 7 = 0.
		widthCellsCnt = (7 - widthCellsCnt % 7) % 7;

		for (int i = 0; i < widthCellsCnt; i++) {
			hmap = new HashMap<String, String>();
			hmap.put("data", "" + (i + 1) + "");
			hmap.put("isCurrMonth", "false");

			data.add(hmap);
		}

		// Next month ends here
	}

	// The below methods are used to prepare, update, interchange(backward and
	// forward) of the calendar views: month,week,day

	private boolean populateCalendar(Context context, int type) {

		// The main labels get calendar's month before it changes; for next and previous, the new
		// month is written to monthTV2 for the slide animation.
		monthTV.setText(calendar.getDisplayName(Calendar.MONTH, Calendar.LONG,Locale.ENGLISH).toUpperCase());
		yearTV.setText(String.valueOf(calendar.get(Calendar.YEAR)));
		boolean yearDown = false;



		switch (type) {
		case DEFAULT_LOAD:
			prepareDataForAdapter();

			fetchNotification(startDay,endDay);


			daysGridView1.setVisibility(View.INVISIBLE);

			monthTV2.setVisibility(View.INVISIBLE);
			yearTV2.setVisibility(View.INVISIBLE);
			daysGridView.setVisibility(View.VISIBLE);
			break;
		// A step forward: the calendar moves one month, the incoming grid gets the new cells, and
		// yearDown is set when the move crossed into January of the next year.
		case NEXT_MONTH:
			if(instituteCalendarCallBacks!= null)
				instituteCalendarCallBacks.removeNotificationCircle();

			daysGridView1.setVisibility(View.VISIBLE);



			monthTV.setVisibility(View.INVISIBLE);
			yearTV.setVisibility(View.INVISIBLE);
			monthTV2.setVisibility(View.VISIBLE);
			yearTV2.setVisibility(View.VISIBLE);

			calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) + 1);

			prepareDataForAdapter();
			fetchNotification(startDay,endDay);



			// The incoming grid gets its own adapter over the new data; daysGridView gets one over
			// the same list further down.
			daysGridView1.setAdapter(new DayHeaderAdapter(context, data, 0, null, null));


			if (calendar.get(Calendar.MONTH) == 0)
				yearDown = true;
			monthTV2.setText(calendar.getDisplayName(Calendar.MONTH,Calendar.LONG, new Locale("English")).toUpperCase());
			yearTV2.setText(String.valueOf(calendar.get(Calendar.YEAR)));
			break;
		// The mirror of NEXT_MONTH. Moving into December means the year went back, and the return
		// value tells the caller to animate the year labels.
		case PREV_MONTH:
			if(instituteCalendarCallBacks!= null)
				instituteCalendarCallBacks.removeNotificationCircle();

			daysGridView1.setVisibility(View.VISIBLE);


			monthTV.setVisibility(View.INVISIBLE);
			yearTV.setVisibility(View.INVISIBLE);
			monthTV2.setVisibility(View.VISIBLE);
			yearTV2.setVisibility(View.VISIBLE);
			calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) - 1);
			prepareDataForAdapter();
			fetchNotification(startDay,endDay);

			daysGridView1.setAdapter(new DayHeaderAdapter(context, data, 0, null, null));

			if (calendar.get(Calendar.MONTH) == 11)
				yearDown = true;
			monthTV2.setText(calendar.getDisplayName(Calendar.MONTH, Calendar.LONG, new Locale("English")).toUpperCase());
			yearTV2.setText(String.valueOf(calendar.get(Calendar.YEAR)));
			break;
		}

		// Whichever case ran, both grids end with 7 columns, daysGridView shows the new month, and
		// flings page by month.
		daysGridView.setNumColumns(7);
		daysGridView1.setNumColumns(7);
		daysGridView1.setVisibility(View.INVISIBLE);
		borderGridView.setNumColumns(7);

		daysGridView.setAdapter(new DayHeaderAdapter(context, data, 0, null, null));
		borderGridView.setAdapter(new BorderAdapter(context, data, 0, null, null));
		navigateDay = true;

		return yearDown;
	}

	private static int viewType = VIEW_DAY;

	/**
	 * The up argument comes from onFling, where true means a downward swipe. Months step back on
	 * up, while in the month picker an upward swipe (up false) passes 2, which adds a year. On
	 * year pages, up false passes 1 for the next page.
	 */
	private void animateViews(boolean up, boolean day,boolean Month) {
		if(day)
		{
			daysGridView1.setVisibility(View.VISIBLE);
			if (!up) {
				// populate returns true here only when the step crossed a year boundary, and only
				// then does the year label animate.
				boolean yearDown = populate(VIEW_DAY, NEXT_MONTH);
				animateDaysGridViewUp();
				if (yearDown)
					animateYearDown();
				animateMonthDown();
			} else {
				boolean yearUp = populate(VIEW_DAY, PREV_MONTH);
				animateDaysGridViewDown();
				if (yearUp)
					animateYearUp();                            
				animateMonthUp();
			}

		}
		else if(Month)
		{
			if (!up) {
				populateYearCalendar(context, 2);
				animateDaysGridViewUp();
			} else {
				populateYearCalendar(context, 1);
				animateDaysGridViewDown();

			}
		}
		else
		{

			if (!up) {
				populateYear(context, 1);
				animateDaysGridViewUp();
			} else {
				populateYear(context, 2);
				animateDaysGridViewDown();

			}
		}
	}

	// The below are some helper methods used for preparing the data to be
	// populated in the month and year views

	private void prepareDataForMonthAdapter() {
		// Twelve maps keyed "0" to "11" with empty values; only their number decides how many
		// cells the adapters draw.
		monthData = new ArrayList<HashMap<String, String>>();
		HashMap<String, String> hmap = null;

		for (int i = 0; i < 12; i++) {
			hmap = new HashMap<String, String>();
			hmap.put("" + i, "");
			monthData.add(hmap);
		}
	}

	/**
	 * Twelve months in four columns make three rows. The week header is removed, and the flags
	 * make later flings change the year instead of the month.
	 */
	public void populateMonth(Context context) {

		prepareDataForMonthAdapter();

		daysGridView1.setVisibility(View.VISIBLE);
		daysGridView.setVisibility(View.VISIBLE);
		borderGridView.setVisibility(View.VISIBLE);
		daysGridView.setNumColumns(4);
		daysGridView1.setNumColumns(4);

		daysGridView.setAdapter(new MonthDataAdapter(context, monthData, 0, null, null));

		daysGridView1.setAdapter(new MonthDataAdapter(context, monthData, 0, null, null));

		borderGridView.setNumColumns(4);

		borderGridView.setAdapter(new MonthBorder(context, monthData, 0, null, null));

		weekHeaderGridView.setVisibility(GridView.GONE);

		monthTV.setText(calendar.getDisplayName(Calendar.MONTH, Calendar.LONG,Locale.ENGLISH).toUpperCase());

		yearTV.setText(String.valueOf(calendar.get(Calendar.YEAR)));

		monthTV2.setText(calendar.getDisplayName(Calendar.MONTH,Calendar.LONG, new Locale("English")).toUpperCase());
		yearTV2.setText(String.valueOf(calendar.get(Calendar.YEAR)));
		navigateDay= false;
		navigateMonth = true;
	}

	// Helper methods to populate the various calendar views are present here

	public void populateMonthCalendar(Context context, int month) {

		monthTV.setText(calendar.getDisplayName(Calendar.MONTH, Calendar.LONG,Locale.ENGLISH).toUpperCase());
		yearTV.setText(String.valueOf(calendar.get(Calendar.YEAR)));
		daysGridView.setVisibility(View.INVISIBLE);
		daysGridView1.setNumColumns(7);
		borderGridView.setNumColumns(7);
		weekHeaderGridView.setVisibility(GridView.VISIBLE);
		borderGridView.setVisibility(View.VISIBLE);
		currView.setBackgroundColor(Color.TRANSPARENT);
		if(instituteCalendarCallBacks!= null)
			instituteCalendarCallBacks.removeNotificationCircle();
		daysGridView1.setVisibility(View.VISIBLE);


		monthTV2.setVisibility(View.VISIBLE);
		yearTV2.setVisibility(View.VISIBLE);
		calendar.set(Calendar.MONTH,month);
		prepareDataForAdapter();
		fetchNotification(startDay,endDay);



		daysGridView1.setAdapter(new DayHeaderAdapter(context, data, 0, null, null));


		monthTV2.setText(calendar.getDisplayName(Calendar.MONTH,Calendar.LONG, new Locale("English")).toUpperCase());
		yearTV2.setText(String.valueOf(calendar.get(Calendar.YEAR)));
		animateMonthUp();
		daysGridView.setNumColumns(7);
		daysGridView.setAdapter(new DayHeaderAdapter(context, data, 0, null, null));
		borderGridView.setAdapter(new BorderAdapter(context, data, 0, null, null));
		// Both flags are set, but animateViews checks navigateDay first, so flings page by month.
		navigateDay = true;
		navigateMonth = true;
	}

	/**
	 * Pages the month picker by year: type 1 takes one off calendar's year and type 2 adds one.
	 * yearTV keeps the old year while yearTV2 slides in the new one, and it always returns true.
	 */
	private boolean populateYearCalendar(Context context, int type) {

		switch (type) {

		case NEXT_MONTH:
			yearTV.setText(String.valueOf(calendar.get(Calendar.YEAR)));
			monthTV2.setVisibility(View.VISIBLE);
			yearTV2.setVisibility(View.VISIBLE);
			calendar.set(Calendar.YEAR,calendar.get(Calendar.YEAR)-1);
			calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH));
			monthTV2.setText(calendar.getDisplayName(Calendar.MONTH, Calendar.LONG, new Locale("English")).toUpperCase());
			yearTV2.setText(String.valueOf(calendar.get(Calendar.YEAR)));
			navigateMonth = true;
			animateYearUp();
			break;

		case PREV_MONTH:
			yearTV.setText(String.valueOf(calendar.get(Calendar.YEAR)));
			calendar.set(Calendar.YEAR,calendar.get(Calendar.YEAR)+1);
			calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH));
			monthTV2.setVisibility(View.VISIBLE);
			yearTV2.setVisibility(View.VISIBLE);
			monthTV2.setText(calendar.getDisplayName(Calendar.MONTH, Calendar.LONG, new Locale("English")).toUpperCase());
			yearTV2.setText(String.valueOf(calendar.get(Calendar.YEAR)));
			animateYearDown();	
			navigateMonth = true;
			break;
		}

		prepareDataForMonthAdapter();

		daysGridView.setNumColumns(4);
		daysGridView.setVisibility(View.VISIBLE);
		daysGridView.setAdapter(new MonthDataAdapter(context, monthData, 0, null, null));

		return true;
	}

	/**
	 * Type 0 draws the first page of years on daysGridView. Types 1 and 2 draw the next or
	 * previous page on daysGridView1 and move daysGridView's YearAdapter1 page the same way.
	 */
	private void populateYear(Context context, int type) {

		prepareDataForMonthAdapter();
		boolean dayView = false, forward = false;

		switch (type) {
		case DEFAULT_LOAD:
			prepareDataForMonthAdapter();


			daysGridView1.setVisibility(View.INVISIBLE);
			daysGridView.setNumColumns(4);
			daysGridView.setVisibility(View.VISIBLE);
			daysGridView.setAdapter(new YearAdapter(context, monthData, 0, null, null, true));

			weekHeaderGridView.setVisibility(GridView.GONE);
			monthTV.setText(calendar.getDisplayName(Calendar.MONTH, Calendar.LONG,Locale.ENGLISH).toUpperCase());
			yearTV.setText(String.valueOf(calendar.get(Calendar.YEAR)));

			monthTV2.setText(calendar.getDisplayName(Calendar.MONTH,Calendar.LONG, new Locale("English")).toUpperCase());
			yearTV2.setText(String.valueOf(calendar.get(Calendar.YEAR)));

			break;
		case NEXT_MONTH:
			prepareDataForMonthAdapter();

			daysGridView1.setNumColumns(4);
			daysGridView1.setVisibility(View.VISIBLE);
			daysGridView1.setAdapter(new YearAdapter(context, monthData, 0, null, null, true));

			dayView = true;
			break;
		case PREV_MONTH:
			prepareDataForMonthAdapter();

			daysGridView1.setNumColumns(4);
			daysGridView1.setVisibility(View.VISIBLE);
			daysGridView1.setAdapter(new YearAdapter(context, monthData, 0, null, null, false));

			forward = true;
			dayView = true;
			break;

		}

		// For paging, YearAdapter1 goes backward (false) when type 2 set forward, and forward
		// otherwise. For the first load it fills daysGridView1 with the same starting page, since
		// lYear1 is also 0.
		if(dayView)
			if(forward)
			{
				daysGridView.setNumColumns(4);
				daysGridView.setAdapter(new YearAdapter1(context, monthData, 0, null, null, false));
			}
			else {
				daysGridView.setNumColumns(4);
				daysGridView.setAdapter(new YearAdapter1(context, monthData, 0, null, null, true));
			}
		else {
			daysGridView1.setNumColumns(4);
			daysGridView1.setAdapter(new YearAdapter1(context, monthData, 0, null, null, true));
		}


		borderGridView.setVisibility(View.VISIBLE);
		borderGridView.setNumColumns(4);
		borderGridView.setAdapter(new MonthBorder(context, monthData, 0, null, null));

		// Clearing both flags sends later flings to the year-page branch of animateViews.
		navigateDay= false;
		navigateMonth = false;

	}

	/**
	 * Dispatches on the view type; monthCond is used only for VIEW_DAY. The result is
	 * populateCalendar's year-change flag, and false for the other views.
	 */
	private boolean populate(int type, int monthCond) {
		boolean retValue = false;
		switch (type) {
		case VIEW_DAY:
			retValue = populateCalendar(context, monthCond);
			break;
		case VIEW_MONTH:
			populateMonth(getContext());
			break;
		case VIEW_YEAR:
			populateYear(getContext(), 0);
			break;
		}
		return retValue;

	}

	// The below populatePeriod method prepares the data for period view
	/**
	 * 
	 * @param date day of the month to select; 132 clears the period data instead
	 */
	private void populatePeriod(int date)
	{
		// Builds midnight of that day in calendar's month and year, e.g. 15 gives the 15th of the
		// shown month, and passes it to the host as the selected tile.
		if(instituteCalendarCallBacks != null && date!= notPopulatePeriod) {
			Calendar cal = new GregorianCalendar(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), date);
			instituteCalendarCallBacks.onTileClick(new Date(cal.getTimeInMillis()));
		}
		if((date == notPopulatePeriod) && instituteCalendarCallBacks != null)
			instituteCalendarCallBacks.removePeriodData();

	}

	private void fetchNotification(final String startDay,String endDateStr)
	{
		// Clears the event list first, so the list from an earlier month is never left on screen.
		eventsLL.removeAllViews();

		try {
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-mm-yyyy");
			Date startDate = simpleDateFormat.parse(startDay);
			Date currTime = new Date();
			// Events are requested only when the parsed start date falls in the current year; any
			// other year, or a parse failure, leaves the list empty and sends no request.
			if(startDate.getYear()!=currTime.getYear())
				return;

		} catch (ParseException e) {
			return;
		}

		// The events header stays hidden until a result has added at least one event.
		featuredEventTxt.setVisibility(View.GONE);
		ivSep.setVisibility(View.GONE);

		// The context is cast to Activity, so the widget must have been built with an Activity
		// context.
		new LSAsyncTask<>((Activity) context,new DoAsASyncTask() {

			@Override
			public Object doInBackground(Object... params) {

				ArrayList<BasicNameValuePair> params1 = new ArrayList<BasicNameValuePair>();

				params1.add(new BasicNameValuePair("moduleId", "notificationModule"));
				params1.add(new BasicNameValuePair("operationId", "FETCH_EVENT"));

				// The month sent is the unpadded second field of startDay, e.g. "1-3-<year>" sends
				// "3".
				String[] split = startDay.split("-");
				params1.add(new BasicNameValuePair("month", split[1]));
				return ServerMethods.connectToServerScreen(params1);
			}
			

			@Override
			public void onCancelled() {
			}

			@Override
			public void onCancelled(Object result) {
			}

			@Override
			public void onPostExecute(Object result) {
				// The map is replaced even when the result is a String, so a failed fetch leaves
				// an empty map and no day shows notifications.
				notificationMap = new HashMap<String, ArrayList<HashMap<String, String>>>();
				if (!(result instanceof String)) {


					JSONObject mainObj = (JSONObject) result;

					JSONObject dateMap = MobileUtils.getJSONObject(mainObj,"dateWiseMnthDtl");

					if (dateMap == null)
						return;

					Iterator iterator = dateMap.keys();

					while (iterator.hasNext()) {

						String key = iterator.next().toString();

						// The second '/'-separated part of the key is used as the day key, which
						// the padding in DayHeaderAdapter expects to be two digits.
						String split = key.split("/")[1];

						// Each key holds the array of notifications for that date

						JSONArray notificationArr = MobileUtils.getJSONArray(dateMap,key);

						if (notificationArr == null)
							continue;

						int arrLength = notificationArr.length();

						if (arrLength == 0) {
							continue;
						}

						for (int j = 0; j < arrLength; j++) {

							JSONObject notificationObj = MobileUtils.getJSONObject(notificationArr,j);

							// Stores the whole array for the day; running inside the loop, it
							// stores the same list again on each pass.
							notificationMap.put(split,JSonHelper.jsonArrayToList(notificationArr));

							// calling the interface so that the respective date
							// cell is populated with the notification icon
							if(split.startsWith("0"))
								split = split.charAt(1)+"";
							// A day whose cell the grid has not built yet gets no marker.
							if (notificationCallBackHashMap.get(split) != null)
								notificationCallBackHashMap.get(split).setNotification();
						}
					}


					// The second part of the result is the list of upcoming events, each inflated
					// into a tile in eventsLL.
					JSONArray futureEvntDtlArr = MobileUtils.getJSONArray(mainObj,"futureEvntDtlLst");

					if (futureEvntDtlArr == null)
						return;

					int arrLength = futureEvntDtlArr.length();

					if (arrLength == 0) {
						return;
					}

					for (int j = 0; j < arrLength; j++) {

						final JSONObject futureEvntObj = MobileUtils.getJSONObject(futureEvntDtlArr,j);
						LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

						final View child = inflater.inflate(R.layout.stu_event_list_tile,eventsLL,false);


						TextView title_evnt = (TextView) child.findViewById(R.id.title);
						title_evnt.setText(MobileUtils.getJSONString(futureEvntObj,"title"));

						TextView desc_evnt = (TextView) child.findViewById(R.id.desc);
						desc_evnt.setText(MobileUtils.getJSONString(futureEvntObj,"eventDescription"));

						String startDate = MobileUtils.dateMonth(MobileUtils.getDateFromString(MobileUtils.getJSONString(futureEvntObj,"eventStartDate")));
						String startTime = MobileUtils.getJSONString(futureEvntObj,"eventStartTime");
						// Puts a colon before the last two digits when there are more than three,
						// so "1415" becomes "14:15", while "930" is left as it is.
						if(startTime.length()>3)
						startTime = startTime.substring(0,startTime.length()-2)+":"+startTime.substring(startTime.length()-2);
						String startDateNTime = startDate+"("+startTime+")"+" ";

						String endDate = MobileUtils.dateMonth(MobileUtils.getDateFromString(MobileUtils.getJSONString(futureEvntObj,"eventEndDate")));

                        // The range reads "start(time) - end(time)".
                        String toDate = startDateNTime+"- "+endDate;
						String endTime = MobileUtils.getJSONString(futureEvntObj,"eventEndTime");

                        // The end time needs only two characters, so "930" becomes "9:30" and "15"
                        // becomes ":15".
                        if(endTime.length()>=2)
                            endTime = endTime.substring(0,endTime.length()-2)+":"+endTime.substring(endTime.length()-2);

						toDate  = toDate+"("+endTime+")";



						View moreTxt = child.findViewById(R.id.more_event);
						// Opens EventInformation for this event, passing its eventId and serialNo
						// as strings.
						moreTxt.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(context, EventInformation.class);
								intent.putExtra("eventId",MobileUtils.getJSONString(futureEvntObj,"eventId"));
								intent.putExtra("serialNo",MobileUtils.getJSONString(futureEvntObj,"serialNo"));
								context.startActivity(intent);
							}
						});

						TextView date_evnt = (TextView) child.findViewById(R.id.duration);
						date_evnt.setText(toDate);



						eventsLL.addView(child);

					}

					// Reached only after at least one tile was added, since an empty or missing
					// list returns earlier.
					featuredEventTxt.setVisibility(View.VISIBLE);
					ivSep.setVisibility(View.VISIBLE);
				}


			}

			@Override
			public void onPreExecute() {
			}

			@Override
			public void onProgressUpdate(Object... values) {
			}

		}).execute();
	}



	/**
	 * monthTV slides down by its own height while monthTV2 slides in from one height above.
	 * fillAfter keeps both where they end up.
	 */
	private void animateMonthUp() {
		Animation animation = new TranslateAnimation(0, 0, 0, monthTV.getHeight());
		animation.setDuration(ANIMATION_DURATION);
		animation.setFillAfter(true);
		monthTV.startAnimation(animation);

		Animation animationCurr = new TranslateAnimation(0, 0, -monthTV.getHeight(), 0);
		animationCurr.setDuration(ANIMATION_DURATION);
		animationCurr.setFillAfter(true);
		monthTV2.startAnimation(animationCurr);
	}

	/**
	 * The reverse of animateMonthUp: the old label leaves upward and the new one comes up from
	 * below.
	 */
	private void animateMonthDown() {
		Animation animation = new TranslateAnimation(0, 0, 0, -monthTV.getHeight());
		animation.setDuration(ANIMATION_DURATION);
		animation.setFillAfter(true);
		monthTV.startAnimation(animation);

		Animation animationCurr = new TranslateAnimation(0, 0, monthTV.getHeight(), 0);
		animationCurr.setDuration(ANIMATION_DURATION);
		animationCurr.setFillAfter(true);
		monthTV2.startAnimation(animationCurr);
	}

	/**
	 * The same slide for the year labels at twice the month duration (500 ms).
	 */
	private void animateYearUp() {
		Animation animation = new TranslateAnimation(0, 0, 0, yearTV.getHeight());
		animation.setDuration(ANIMATION_DURATION*2);
		animation.setFillAfter(true);
		yearTV.startAnimation(animation);

		Animation animationCurr = new TranslateAnimation(0, 0, -yearTV.getHeight(), 0);
		animationCurr.setDuration(ANIMATION_DURATION*2);
		animationCurr.setFillAfter(true);
		yearTV2.startAnimation(animationCurr);
	}

	private void animateYearDown() {
		Animation animation = new TranslateAnimation(0, 0, 0, -yearTV.getHeight());
		animation.setDuration(ANIMATION_DURATION*2);
		animation.setFillAfter(true);
		yearTV.startAnimation(animation);

		Animation animationCurr = new TranslateAnimation(0, 0, yearTV.getHeight(), 0);
		animationCurr.setDuration(ANIMATION_DURATION*2);
		animationCurr.setFillAfter(true);
		yearTV2.startAnimation(animationCurr);
	}

	/**
	 * A full 360-degree turn around the X axis over one second, so the cell ends facing the same
	 * way it started.
	 */
	private void animateDayTile(final MyLinearLayout child)
	{
		ObjectAnimator animation = ObjectAnimator.ofFloat(child, "rotationX", 0.0f, 360f);
        animation.setDuration(1000);
        animation.start();
	}

	/**
	 * The incoming grid rises from one grid height below into place, while the current grid moves
	 * up 2.5 heights and out of view. fillAfter holds both end positions.
	 */
	private void animateDaysGridViewUp() {
		Animation animation = new TranslateAnimation(0, 0, daysGridView.getHeight(),0);
		animation.setDuration(ANIMATION_DURATION);
		animation.setFillAfter(true);
		daysGridView1.startAnimation(animation);

		Animation animationCurr = new TranslateAnimation(0,0,0,-2.5f*(daysGridView.getHeight()));
		animationCurr.setDuration(ANIMATION_DURATION);
		animationCurr.setFillAfter(true);
		daysGridView.startAnimation(animationCurr);
	}

	/**
	 * The mirror of animateDaysGridViewUp: the incoming grid comes down from above and the current
	 * grid moves 2.5 heights down.
	 */
	private void animateDaysGridViewDown() {
		Animation animation = new TranslateAnimation(0, 0,-daysGridView.getHeight(),0);
		animation.setDuration(ANIMATION_DURATION);
		animation.setFillAfter(true);
		daysGridView1.startAnimation(animation);

		Animation animationCurr = new TranslateAnimation(0, 0, 0, 2.5f*(daysGridView.getHeight()));
		animationCurr.setDuration(ANIMATION_DURATION);
		animationCurr.setFillAfter(true);
		daysGridView.startAnimation(animationCurr);
	}

	/**
	 * Hides only the main month and year labels; nothing in this class shows them again.
	 */
	public void setInvisible()
	{
		monthTV.setVisibility(View.INVISIBLE);
		yearTV.setVisibility(View.INVISIBLE);
	}
	
}
