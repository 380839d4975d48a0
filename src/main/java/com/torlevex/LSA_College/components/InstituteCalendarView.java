/*
 * Shows an institute calendar as a view that switches between a day grid for one month, a
 * twelve-month grid and twelve-year pages, and moves through them with vertical flings and taps.
 * Two stacked grids take turns: the hidden one is filled with the next page and slid in while the
 * visible one slides out, and spare month and year titles slide the same way. A border grid behind
 * them draws the cell outlines. Each time a month of days is built, its range is sent to the
 * server in the background, and the reply is matched to day tiles through callbacks that each tile
 * registers when drawn. Tapping a day reports the date and its notifications to the callback
 * interface given to the constructor. Nearly all state is held in static fields, so every instance
 * shares one calendar, one set of grids and one set of maps.
 */
package com.torlevex.LSA_College.components;

import android.animation.ObjectAnimator;
import android.content.Context;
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.torlevex.LSA_College.R;
import com.torlevex.LSA_College.components.call_back_interfaces.InstituteCalendarCallBacks;
import com.torlevex.LSA_College.server.staff.ServerMethods;
import com.torlevex.LSA_College.system.common.DoAsASyncTask;
import com.torlevex.LSA_College.system.common.LSAsyncTask;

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

public class InstituteCalendarView extends LinearLayout implements GestureDetector.OnGestureListener {

    /**
     * Values stored in viewType to say which grid a cell tap belongs to; viewDay has the same
     * value, 0, as DEFAULT_LOAD, which is why populate and the item-click listener handle the day
     * view under the DEFAULT_LOAD case.
     */
    private final static int viewDay = 0;
    private final static int viewMonth = 1;
    private final static int viewYear = 2;

    // passed to populatePeriod to clear the period data instead of loading a day
    private final static int notPopulatePeriod = 132;

    // today's date, used to highlight the current year
    private static GregorianCalendar currCalendar;
    /**
     * Set to viewMonth after the month title is tapped, to viewYear after the year title is
     * tapped, and back to 0 once a tap in those grids has been handled.
     */
    private static int viewType = 0;
    /**
     * First and last day of the month last built by prepareDataForAdapter, as day-month-year with
     * no zero padding; fetchNotification sends them as the date range.
     */
    private static String startDay, endDay;
    // top-level components of the UI: month title and grid of dates
    private static TextView monthTV;
    /**
     * Second copies of the month and year titles, filled with the value being moved to and slid in
     * while monthTV and yearTV slide out.
     */
    private static TextView yearTV2;
    private static TextView monthTV2;
    private static TextView yearTV;
    /**
     * daysGridView is the grid normally shown; daysGridView1 is the one filled with the incoming
     * page during a transition; borderGridView sits behind them and draws only cell outlines from
     * the same cell count.
     */
    private static GridView daysGridView, weekHeaderGridView, borderGridView;
    private static GridView daysGridView1;
    /**
     * Together these choose what a fling does in animateViews: navigateDay true means the day view
     * moves by month, otherwise navigateMonth true means the month grid moves by year, and both
     * false means the year pages move by twelve years.
     */
    private static boolean navigateDay;
    private static boolean navigateMonth;
    /**
     * The day tile that is highlighted now; a tap clears its background before highlighting the
     * new tile.
     */
    private static View currView = null;
    private static GestureDetector gestureDetector;
    /**
     * One map per cell of the day grid, in display order, with "data" holding the day number as
     * text and "isCurrMonth" holding "true" or "false".
     */
    private static ArrayList<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
    private static GregorianCalendar calendar;
    private static InstituteCalendarCallBacks instituteCalendarCallBacks;
    /**
     * Last year on the most recent page built by each year adapter; 0 tells the next increasing
     * page to start five years before the calendar's year.
     */
    private static int lYear, lYear1;
    /**
     * First year of the year page being drawn, one field per year adapter.
     */
    private static int curryear, curryear1;
    /**
     * Notifications of the last fetched month, keyed by the day part of the server's date key,
     * which is compared against two-digit days.
     */
    private static HashMap<String, ArrayList<HashMap<String, String>>> notificationMap;
    /**
     * Callbacks of the current month's day tiles, keyed by the day number with no zero padding;
     * rebuilt empty by each new DayHeaderAdapter.
     */
    private static HashMap<String, NotificationCallBack> notificationCallBackHashMap;
    /**
     * The constructor assigns this static field through this, so it holds the context of the most
     * recently built instance.
     */
    private static Context context;

    // animation constants
    private static final int ANIMATION_DURATION = 250;
    /**
     * Direction codes for populateCalendar; populateYear and populateYearCalendar take the same
     * values 1 and 2 as their own direction argument.
     */
    private static final int NEXT_MONTH = 1;
    private static final int PREV_MONTH = 2;
    private static final int DEFAULT_LOAD = 0;
    /**
     * Twelve placeholder maps; the month, year and border adapters label and style cells by
     * position only, so only the count of twelve matters.
     */
    private static ArrayList<HashMap<String, String>> monthData = new ArrayList<HashMap<String, String>>();

    /**
     * Builds the layout, wires taps, touches and title clicks, then shows the current month and
     * loads today's period data.
     */
    public InstituteCalendarView(Context context, InstituteCalendarCallBacks instituteCalendarCallBacks) {
        super(context);

        // The shared calendar whose month and year every view and the period lookup read;
        // navigation changes it in place.
        calendar = (GregorianCalendar) GregorianCalendar.getInstance();
        this.context = context;
        this.instituteCalendarCallBacks = instituteCalendarCallBacks;

        gestureDetector = new GestureDetector(context, this);

        // base view for layout inflation
        RelativeLayout view = (RelativeLayout) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.student_custom_calendar, null);
        // The inflated layout is the only child of this LinearLayout.
        this.addView(view);

        // grids for header (week day names), days, and border (gridlines)
        weekHeaderGridView = (GridView) view.findViewById(R.id.gv_header);
        // Seven columns match the seven header cells built below and the seven-column day grid.
        weekHeaderGridView.setNumColumns(7);
        weekHeaderGridView.setVerticalScrollBarEnabled(false);
        daysGridView = (GridView) view.findViewById(R.id.gv_days);
        daysGridView1 = (GridView) view.findViewById(R.id.gv_days1);
        borderGridView = (GridView) view.findViewById(R.id.gv_border);

        daysGridView.setVerticalScrollBarEnabled(false);
        daysGridView1.setVerticalScrollBarEnabled(false);
        borderGridView.setVerticalScrollBarEnabled(false);
        // adding animation view
        yearTV = (TextView) view.findViewById(R.id.tv_year);
        yearTV2 = (TextView) view.findViewById(R.id.tv_year2);
        monthTV2 = (TextView) view.findViewById(R.id.tv_month2);
        monthTV = (TextView) view.findViewById(R.id.tv_month);
        currCalendar = (GregorianCalendar) GregorianCalendar.getInstance();
        curryear = currCalendar.get(Calendar.YEAR);
        // Starts both year trackers at today's year; the year adapters set them again when they
        // draw.
        curryear1 = currCalendar.get(Calendar.YEAR);
        // adding header (MON, TUE, ...) to the grid
        ArrayList<HashMap<String, String>> weekDaysHeader = new ArrayList<HashMap<String, String>>();
        // Sunday comes first, in the same order as Calendar.DAY_OF_WEEK minus one, which
        // prepareDataForAdapter uses to count blank cells.
        for (int i = 0; i < 7; i++) {
            HashMap<String, String> map = new HashMap<String, String>();
            String dayName = "";
            switch (i) {
                case 0:
                    dayName = "SUN";
                    break;
                case 1:
                    dayName = "MON";
                    break;
                case 2:
                    dayName = "TUE";
                    break;
                case 3:
                    dayName = "WED";
                    break;
                case 4:
                    dayName = "THU";
                    break;
                case 5:
                    dayName = "FRI";
                    break;
                case 6:
                    dayName = "SAT";
                    break;
                default:
                    break;
            }
            // Each header map has a single key equal to its position, which WeekHeaderAdapter
            // reads back with the same position.
            map.put("" + i, dayName);
            weekDaysHeader.add(map);
        }
        weekHeaderGridView.setAdapter(new WeekHeaderAdapter(context, weekDaysHeader, viewDay, null, null));

        // One listener serves both day grids, since either may be the one shown after a
        // transition.
        AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                switch (viewType) {
                    // Taps on day tiles are handled by each tile's own click listener in
                    // DayHeaderAdapter, so nothing is done here.
                    case DEFAULT_LOAD:
                        viewType = 0;
                        break;
                    // In the year pages each tile's id is its year, so view.getId() is the tapped
                    // year.
                    case viewYear:
                        populate(viewMonth, NEXT_MONTH);
                        yearTV2.setText("" + view.getId());
                        // populate has already shown the month grid with titles for the old year;
                        // yearTV2 is given the tapped year before the calendar is changed so
                        // animateYearUp slides the old year out and the new one in.
                        calendar.set(Calendar.YEAR, view.getId());
                        animateYearUp();
                        viewType = 1;
                        break;

                    case viewMonth:

                        // The month grid is filled in order from January, so the cell position is
                        // the Calendar.MONTH value, 0 to 11.
                        populateMonthCalendar(getContext(), position);

                        // Period data loads only when the chosen month is the current month and
                        // year, and then for today's day of month.
                        if (Calendar.getInstance().get(Calendar.MONTH) == calendar.get(Calendar.MONTH) && Calendar.getInstance().get(Calendar.YEAR) == calendar.get(Calendar.YEAR)) {
                            populatePeriod(Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
                        }
                        viewType = 0;
                        break;
                }

            }
        };
        // handling for any click on the grid / individual day numbers
        daysGridView.setOnItemClickListener(onItemClickListener);
        daysGridView1.setOnItemClickListener(onItemClickListener);

        // forward touches on the grids to the gesture detector
        daysGridView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                // Returning false leaves the touch to the grid as well, so item clicks and tile
                // clicks still fire.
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

        // Switches to the month grid and clears the period data, since no single day is selected
        // there.
        monthTV.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (instituteCalendarCallBacks != null) {
                    instituteCalendarCallBacks.removeNotificationCircle();
                }
                populatePeriod(notPopulatePeriod);
                populate(viewMonth, DEFAULT_LOAD);

                viewType = 1;

            }
        });

        // Clicking on year
        yearTV.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (instituteCalendarCallBacks != null) {
                    instituteCalendarCallBacks.removeNotificationCircle();
                }
                populatePeriod(notPopulatePeriod);
                // Zero makes the first year page start five years before the calendar's year,
                // instead of continuing from the last page seen.
                lYear = 0;
                lYear1 = 0;
                populate(viewYear, PREV_MONTH);
                viewType = viewYear;

            }
        });
        // The calendar still holds now, so the first view is the current month and the next line
        // loads today's period data.
        populate(viewDay, DEFAULT_LOAD);
        populatePeriod(Calendar.getInstance().get(Calendar.DAY_OF_MONTH));

    }

    /**
     * Only a mainly vertical fling changes the page; a positive velocityY, a downward fling, goes
     * back and an upward one goes forward.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (Math.abs(velocityY) > Math.abs(velocityX)) {
            animateViews(velocityY > 0, navigateDay, navigateMonth);
        }
        return false;
    }

    /**
     * Fills data with whole weeks of cells: the tail of the previous month, every day of the
     * calendar's month, and the head of the next month, and records startDay and endDay; the
     * calendar ends on day 1 of its month.
     */
    public void prepareDataForAdapter() {
        data = new ArrayList<HashMap<String, String>>();
        // Setting day 1 first keeps the month steps from rolling over, as day 31 would in a 30-day
        // month.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        // In January this sets month -1, which the lenient GregorianCalendar reads as December of
        // the year before; the next step returns to January of the starting year.
        calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) - 1);
        int prevMonthLastDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) + 1);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        // DAY_OF_WEEK counts Sunday as 1, so this is the number of cells before day 1 in a
        // Sunday-first row, from 0 to 6.
        int firstDayDate = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        int maxDayDate = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        // For a month starting on Wednesday after a 30-day month, firstDayDate is 3 and the
        // leading cells show 28, 29 and 30.
        for (int i = 0; i < firstDayDate; i++) {
            HashMap<String, String> map = new HashMap<String, String>();
            HashMap<String, Boolean> isCurrMonthMap = new HashMap<String, Boolean>();
            map.put("data", "" + (prevMonthLastDay - firstDayDate + i + 1));
            map.put("isCurrMonth", "false");
            data.add(map);
        }
        // Months are 0-based in Calendar, so one is added to give the month number from 1.
        startDay = 1 + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.YEAR);
        endDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.YEAR);
        for (int i = 1; i <= calendar.getActualMaximum(Calendar.DAY_OF_MONTH); i++) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("data", "" + i);
            map.put("isCurrMonth", "true");
            data.add(map);
        }

        // Pads the last row to seven cells: a 31-day month after 3 leading cells has 34 cells, 34
        // % 7 is 6, so 1 trailing cell; when the cells already fill whole rows the outer % 7 turns
        // 7 into 0.
        int maxRemainingDays = (7 - (firstDayDate + maxDayDate) % 7) % 7;

        for (int i = 0; i < maxRemainingDays; i++) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("data", "" + (i + 1));
            map.put("isCurrMonth", "false");
            data.add(map);
        }

    }

    /**
     * Builds the day view for the current month, or for the month after or before with the new
     * page put on daysGridView1 for the slide; returns true when that step crossed a year, so the
     * caller also animates the year title.
     */
    private boolean populateCalendar(Context context, int animateDirection) {
        boolean flag = false;

        // Set the Month Name(OCT) and Year(2016)
        monthTV.setText(calendar.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.ENGLISH).toUpperCase());
        yearTV.setText(String.valueOf(calendar.get(Calendar.YEAR)));

        // The main titles were set before any month step, so during a transition they still show
        // the month being left while monthTV2 and yearTV2 get the new one.
        switch (animateDirection) {
            case DEFAULT_LOAD:
                // The day cells are built before the fetch so startDay and endDay hold this
                // month's range.
                prepareDataForAdapter();
                fetchNotification(startDay, endDay);
                daysGridView1.setVisibility(View.INVISIBLE);
                // hiding animation view
                monthTV2.setVisibility(View.INVISIBLE);
                yearTV2.setVisibility(View.INVISIBLE);
                daysGridView.setVisibility(View.VISIBLE);
                break;
            case NEXT_MONTH:
                // The notification circle belongs to the month being left, so it is removed before
                // moving on.
                if (instituteCalendarCallBacks != null) {
                    instituteCalendarCallBacks.removeNotificationCircle();
                }
                daysGridView1.setVisibility(View.VISIBLE);

                monthTV.setVisibility(View.INVISIBLE);
                yearTV.setVisibility(View.INVISIBLE);

                monthTV2.setVisibility(View.VISIBLE);
                yearTV2.setVisibility(View.VISIBLE);

                // From December the lenient calendar rolls to January of the next year, which the
                // check below reports.
                calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) + 1);
                prepareDataForAdapter();
                fetchNotification(startDay, endDay);
                daysGridView1.setAdapter(new DayHeaderAdapter(context, data, DEFAULT_LOAD, null, null));
                // Landing on January after a forward step means the year went up by one.
                if (calendar.get(Calendar.MONTH) == Calendar.JANUARY) {
                    flag = true;
                }
                monthTV2.setText(calendar.getDisplayName(Calendar.MONTH, Calendar.LONG, new Locale("English")).toUpperCase());
                yearTV2.setText(String.valueOf(calendar.get(Calendar.YEAR)));
                break;
            case PREV_MONTH:
                if (instituteCalendarCallBacks != null) {
                    instituteCalendarCallBacks.removeNotificationCircle();
                }
                daysGridView1.setVisibility(View.VISIBLE);
                monthTV.setVisibility(View.INVISIBLE);
                yearTV.setVisibility(View.INVISIBLE);

                monthTV2.setVisibility(View.VISIBLE);
                yearTV2.setVisibility(View.VISIBLE);
                calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) - 1);
                prepareDataForAdapter();
                fetchNotification(startDay, endDay);
                daysGridView1.setAdapter(new DayHeaderAdapter(context, data, DEFAULT_LOAD, null, null));
                // Landing on December after a backward step means the year went down by one.
                if (calendar.get(Calendar.MONTH) == Calendar.DECEMBER) {
                    flag = true;
                }
                monthTV2.setText(calendar.getDisplayName(Calendar.MONTH, Calendar.LONG, new Locale("English")).toUpperCase());
                yearTV2.setText(String.valueOf(calendar.get(Calendar.YEAR)));
            default:
                break;
        }

        // Whatever the direction, daysGridView ends up with the new month's cells too, so it shows
        // the new month once the slide is over.
        daysGridView.setNumColumns(7);
        daysGridView1.setNumColumns(7);
        daysGridView1.setVisibility(View.INVISIBLE);
        borderGridView.setNumColumns(7);
        daysGridView.setAdapter(new DayHeaderAdapter(context, data, DEFAULT_LOAD, null, null));
        borderGridView.setAdapter(new BorderAdapter(context, data, DEFAULT_LOAD, null, null));
        // navigateMonth is left as it was; animateViews checks navigateDay first, so flings move
        // by month.
        navigateDay = true;
        return flag;
    }

    /**
     * Runs a page change for the current view: isGesture true means a downward fling and goes
     * back; false means an upward fling and goes forward.
     */
    private void animateViews(boolean isGesture, boolean navigateDay, boolean navigateMonth) {
        if (navigateDay) {
            daysGridView1.setVisibility(View.VISIBLE);
            if (!isGesture) {
                // The new month is built before the slide starts so daysGridView1 already holds
                // it.
                boolean flag = (populate(viewDay, NEXT_MONTH));
                animateDaysGridViewUp();
                if (flag) {
                    // populate returned true only when the step crossed into a new year.
                    animateYearDown();
                }
                animateMonthDown();
            } else {
                boolean flag = (populate(viewDay, PREV_MONTH));
                animateDaysGridViewDown();
                if (flag) {
                    animateYearUp();
                }
                animateMonthUp();
            }
        } else if (navigateMonth) {
            if (!isGesture) {
                // In populateYearCalendar, direction 2 moves to the next year and direction 1 to
                // the previous one.
                populateYearCalendar(context, 2);
                animateDaysGridViewUp();
            } else {
                populateYearCalendar(context, 1);
                animateDaysGridViewDown();
            }
        } else {
            if (!isGesture) {
                // Direction 1 builds the next twelve years and direction 2 the previous twelve.
                populateYear(context, 1);
                animateDaysGridViewUp();
            } else {
                populateYear(context, 2);
                animateDaysGridViewDown();
            }
        }
    }

    /**
     * Replaces monthData with a new list of twelve maps each time, so each adapter built
     * afterwards gets a list of its own.
     */
    private void prepareDataForMonthAdapter() {
        monthData = new ArrayList<HashMap<String, String>>();
        for (int i = 0; i < 12; i++) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("" + i, "");
            monthData.add(map);
        }
    }

    /**
     * Shows the twelve months in four columns of three rows, on both day grids and the border
     * grid, with the week header hidden.
     */
    public void populateMonth(Context context) {
        prepareDataForMonthAdapter();
        daysGridView1.setVisibility(View.VISIBLE);
        daysGridView.setVisibility(View.VISIBLE);
        borderGridView.setVisibility(View.VISIBLE);
        daysGridView.setNumColumns(4);
        daysGridView1.setNumColumns(4);
        daysGridView.setAdapter(new MonthDataAdapter(context, monthData, DEFAULT_LOAD, null, null));
        daysGridView1.setAdapter(new MonthDataAdapter(context, monthData, DEFAULT_LOAD, null, null));
        borderGridView.setNumColumns(4);
        borderGridView.setAdapter(new MonthBorder(context, monthData, DEFAULT_LOAD, null, null));
        // hiding header
        weekHeaderGridView.setVisibility(View.GONE);

        monthTV.setText(calendar.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.ENGLISH).toUpperCase());
        yearTV.setText(String.valueOf(calendar.get(Calendar.YEAR)));

        monthTV2.setText(calendar.getDisplayName(Calendar.MONTH, Calendar.LONG, new Locale("English")).toUpperCase());
        yearTV2.setText(String.valueOf(calendar.get(Calendar.YEAR)));

        // From here a fling changes the year rather than the month.
        navigateDay = false;
        navigateMonth = true;
    }

    /**
     * Opens the day view for month position of the calendar's year, sliding it in from the month
     * grid; currView is expected to hold a day tile already, since it is cleared without a check.
     */
    public void populateMonthCalendar(Context context, int position) {

        monthTV.setText(calendar.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.ENGLISH).toUpperCase());
        yearTV.setText(String.valueOf(calendar.get(Calendar.YEAR)));

        daysGridView.setVisibility(View.INVISIBLE);
        daysGridView1.setNumColumns(7);
        borderGridView.setNumColumns(7);
        weekHeaderGridView.setVisibility(View.VISIBLE);
        borderGridView.setVisibility(View.VISIBLE);

        // Clears the highlight of the last tile, which belongs to a grid that is being replaced.
        currView.setBackgroundColor(0x00000000);

        if (instituteCalendarCallBacks != null) {
            instituteCalendarCallBacks.removeNotificationCircle();
        }
        daysGridView1.setVisibility(View.VISIBLE);

        monthTV2.setVisibility(View.VISIBLE);
        yearTV2.setVisibility(View.VISIBLE);

        // The position from the month grid is the 0-based month.
        calendar.set(Calendar.MONTH, position);
        prepareDataForAdapter();
        fetchNotification(startDay, endDay);
        daysGridView1.setAdapter(new DayHeaderAdapter(context, data, DEFAULT_LOAD, null, null));

        monthTV2.setText(calendar.getDisplayName(Calendar.MONTH, Calendar.LONG, new Locale("English")).toUpperCase());
        yearTV2.setText(String.valueOf(calendar.get(Calendar.YEAR)));
        // The titles were set above before the month changed, so monthTV slides out with the old
        // month and monthTV2 brings the new one.
        animateMonthUp();

        // daysGridView was set to four columns for the month grid and is set back to seven before
        // it takes the new day cells.
        daysGridView.setNumColumns(7);
        daysGridView.setAdapter(new DayHeaderAdapter(context, data, DEFAULT_LOAD, null, null));
        borderGridView.setAdapter(new BorderAdapter(context, data, DEFAULT_LOAD, null, null));

        // navigateDay true makes later flings move by month.
        navigateDay = true;
        navigateMonth = true;
    }

    /**
     * Slides monthTV down by its own height out of place while monthTV2 comes down from one height
     * above into place.
     */
    private void animateMonthUp() {
        // ABSOLUTE offsets are in pixels, so the height must be known, which means the title has
        // been laid out.
        TranslateAnimation animation1 = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, monthTV.getHeight());
        animation1.setDuration(ANIMATION_DURATION);
        // setFillAfter keeps each title where its animation ended instead of jumping back.
        animation1.setFillAfter(true);
        monthTV.startAnimation(animation1);
        TranslateAnimation animation = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, -monthTV.getHeight(), Animation.ABSOLUTE, 0);
        animation.setDuration(ANIMATION_DURATION);
        animation.setFillAfter(true);
        monthTV2.startAnimation(animation);

    }

    /**
     * The reverse of animateMonthUp: monthTV moves up by its height and monthTV2 comes up from one
     * height below.
     */
    private void animateMonthDown() {
        TranslateAnimation animation1 = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, -monthTV.getHeight());
        animation1.setDuration(ANIMATION_DURATION);
        animation1.setFillAfter(true);
        monthTV.startAnimation(animation1);
        TranslateAnimation animation = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, monthTV.getHeight(), Animation.ABSOLUTE, 0);
        animation.setDuration(ANIMATION_DURATION);
        animation.setFillAfter(true);
        monthTV2.startAnimation(animation);

    }

    /**
     * Fills the year pages; direction 0 is the first page, 1 the next twelve years, 2 the previous
     * twelve; the two adapter types track lYear and lYear1 separately so each grid keeps its own
     * run of pages.
     */
    private void populateYear(Context context, int i) {


        prepareDataForMonthAdapter();
        // flag1: the year grid goes on daysGridView; flag2: years count backwards
        boolean flag1 = false;
        boolean flag2 = false;
        switch (i) {
            // First page: daysGridView gets YearAdapter and, through the else branch below,
            // daysGridView1 gets YearAdapter1; with both trackers at 0 they show the same twelve
            // years.
            case DEFAULT_LOAD:
                prepareDataForMonthAdapter();
                daysGridView1.setVisibility(View.INVISIBLE);

                daysGridView.setNumColumns(4);
                daysGridView.setVisibility(View.VISIBLE);

                // The argument true makes the adapter count years upwards from its starting year.
                daysGridView.setAdapter(new YearAdapter(context, monthData, DEFAULT_LOAD, null, null, true));
                weekHeaderGridView.setVisibility(View.GONE);

                monthTV.setText(calendar.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.ENGLISH).toUpperCase());
                yearTV.setText(String.valueOf(calendar.get(Calendar.YEAR)));

                monthTV2.setText(calendar.getDisplayName(Calendar.MONTH, Calendar.LONG, new Locale("English")).toUpperCase());
                yearTV2.setText(String.valueOf(calendar.get(Calendar.YEAR)));
                break;
            // The new page goes on daysGridView1 and continues after lYear; daysGridView then gets
            // a YearAdapter1 page that continues after lYear1.
            case NEXT_MONTH:
                flag1 = true;
                prepareDataForMonthAdapter();
                daysGridView1.setNumColumns(4);

                daysGridView1.setVisibility(View.VISIBLE);

                daysGridView1.setAdapter(new YearAdapter(context, monthData, DEFAULT_LOAD, null, null, true));
                break;
            // false makes the page show the twelve years before the one last shown.
            case PREV_MONTH:
                flag1 = true;
                flag2 = true;
                prepareDataForMonthAdapter();
                daysGridView1.setNumColumns(4);

                daysGridView1.setVisibility(View.VISIBLE);

                daysGridView1.setAdapter(new YearAdapter(context, monthData, DEFAULT_LOAD, null, null, false));
                break;
        }

        // flag1 is set for directions 1 and 2, so daysGridView gets the YearAdapter1 page and
        // slides in its place.
        if (flag1 == true) {
            if (flag2 == true) {
                daysGridView.setNumColumns(4);
                daysGridView.setAdapter(new YearAdapter1(context, monthData, DEFAULT_LOAD, null, null, false));
            } else {
                daysGridView.setNumColumns(4);
                daysGridView.setAdapter(new YearAdapter1(context, monthData, DEFAULT_LOAD, null, null, true));
            }

        } else {
            // Only the first page reaches this branch, when daysGridView1 has not been given a
            // year page yet.
            daysGridView1.setNumColumns(4);
            daysGridView1.setAdapter(new YearAdapter1(context, monthData, DEFAULT_LOAD, null, null, true));
        }


        // The year page uses the same twelve-cell outline as the month grid.
        borderGridView.setVisibility(View.VISIBLE);

        borderGridView.setNumColumns(4);
        borderGridView.setAdapter(new MonthBorder(context, monthData, DEFAULT_LOAD, null, null));
        // Both false make the next fling move by twelve years.
        navigateDay = false;
        navigateMonth = false;
    }

    /**
     * Moves the month grid by one year: direction 2 goes forward and 1 goes back, titles sliding
     * with it; the month grid itself is redrawn on daysGridView.
     */
    private boolean populateYearCalendar(Context context, int i) {
        boolean flag = true;
        switch (i) {
            case PREV_MONTH:
                flag = true;
                // yearTV keeps the year being left while yearTV2 gets the new one, so
                // animateYearDown can slide one out and the other in.
                yearTV.setText(String.valueOf(calendar.get(Calendar.YEAR)));
                calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) + 1);
                calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH));
                // animate year down
                monthTV2.setVisibility(View.VISIBLE);
                yearTV2.setVisibility(View.VISIBLE);
                monthTV2.setText(calendar.getDisplayName(Calendar.MONTH, Calendar.LONG, new Locale("English")).toUpperCase());
                yearTV2.setText(String.valueOf(calendar.get(Calendar.YEAR)));
                animateYearDown();
                navigateMonth = true;
                break;
            // yearTV shows the year being left, and the calendar then steps back one year.
            case NEXT_MONTH:
                yearTV.setText(String.valueOf(calendar.get(Calendar.YEAR)));
                monthTV2.setVisibility(View.VISIBLE);
                yearTV2.setVisibility(View.VISIBLE);
                calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) - 1);
                calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH));
                // animate year up
                monthTV2.setText(calendar.getDisplayName(Calendar.MONTH, Calendar.LONG, new Locale("English")).toUpperCase());
                yearTV2.setText(String.valueOf(calendar.get(Calendar.YEAR)));
                navigateMonth = true;
                animateYearUp();
                break;
        }
        // The month grid is redrawn so its highlighted month is recomputed from the calendar.
        prepareDataForMonthAdapter();
        daysGridView.setNumColumns(4);

        daysGridView.setVisibility(View.VISIBLE);

        daysGridView.setAdapter(new MonthDataAdapter(context, monthData, DEFAULT_LOAD, null, null));
        return flag;
    }

    /**
     * Slides yearTV down by its height and yearTV2 in from one height above, taking twice as long
     * as a month title.
     */
    private void animateYearUp() {
        TranslateAnimation animation = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, yearTV.getHeight());
        animation.setDuration(ANIMATION_DURATION * 2);
        animation.setFillAfter(true);
        yearTV.startAnimation(animation);
        TranslateAnimation animation1 = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, -yearTV.getHeight(), Animation.ABSOLUTE, 0);
        animation1.setDuration(ANIMATION_DURATION * 2);
        animation1.setFillAfter(true);
        yearTV2.startAnimation(animation1);
    }

    /**
     * Slides yearTV up by its height and yearTV2 in from one height below, taking twice as long as
     * a month title.
     */
    private void animateYearDown() {
        TranslateAnimation animation = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, -yearTV.getHeight());
        animation.setDuration(ANIMATION_DURATION * 2);
        animation.setFillAfter(true);
        yearTV.startAnimation(animation);
        TranslateAnimation animation1 = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, yearTV.getHeight(), Animation.ABSOLUTE, 0);
        animation1.setDuration(ANIMATION_DURATION * 2);
        animation1.setFillAfter(true);
        yearTV2.startAnimation(animation1);
    }

    /**
     * Sends a display type to the method that builds it; only the day view uses animateDirection,
     * and only it returns a year-change flag, otherwise false.
     */
    private boolean populate(int displayType, int animateDirection) {
        boolean flag = false;
        switch (displayType) {
            // DEFAULT_LOAD is 0, the same as viewDay, so this is the day view.
            case DEFAULT_LOAD:
                flag = populateCalendar(context, animateDirection);
                break;
            case viewMonth:
                populateMonth(getContext());
                break;
            case viewYear:
                populateYear(getContext(), 0);
                break;
        }
        return flag;
    }


    /**
     * Tells the callbacks which date to load period data for, or clears that data when given the
     * notPopulatePeriod sentinel, which is larger than any day of a month.
     */
    private void populatePeriod(int day) {
        if (instituteCalendarCallBacks != null && day != notPopulatePeriod) {
            // Year and month come from the shared calendar, so the date is in the month on show.
            Calendar ss = new GregorianCalendar(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), day);
            instituteCalendarCallBacks.onTileClick(new Date(ss.getTimeInMillis()));
        }
        if (day == notPopulatePeriod && instituteCalendarCallBacks != null) {
            instituteCalendarCallBacks.removePeriodData();
        }
    }

    /**
     * Fetches the notifications between the two dates in the background, then fills
     * notificationMap and asks each matching day tile to show its count.
     */
    private void fetchNotification(String startDate, String endDate) {
        new LSAsyncTask(null, new DoAsASyncTask() {
            @Override
            public Object doInBackground(Object... params) {

                // The request names its module and operation and gives the date range as four
                // name-value pairs.
                ArrayList<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("moduleId", "calenderModule"));
                nameValuePairs.add(new BasicNameValuePair("operationId", "FETCH_NOTIFICATION"));
                nameValuePairs.add(new BasicNameValuePair("fromDate", startDate));
                nameValuePairs.add(new BasicNameValuePair("toDate", endDate));
                return ServerMethods.fetch_notification(nameValuePairs);
            }

            @Override
            public void onProgressUpdate(Object... values) {

            }

            @Override
            public void onPostExecute(Object object) {

                // Replaced before the result is checked, so a String result leaves an empty map
                // and no day shows notifications.
                notificationMap = new HashMap<String, ArrayList<HashMap<String, String>>>();
                if (!(object instanceof String)) {
                    // A non-String result is taken as a map from full date to a map of lists of
                    // notifications.
                    HashMap<String, HashMap<String, ArrayList<HashMap<String, String>>>> response = (HashMap<String, HashMap<String, ArrayList<HashMap<String, String>>>>) object;
                    Iterator iterator = response.keySet().iterator();

                    while (iterator.hasNext()) {
                        String fullDate = String.valueOf(iterator.next());
                        // keep only the day part of the date
                        String notificationDate = fullDate.split("-")[2];
                        Iterator iterator1 = response.get(fullDate).keySet().iterator();
                        while (iterator1.hasNext()) {
                            String date = String.valueOf(iterator1.next());
                            // Each inner list is put under the same day key, so when the inner map
                            // has more than one entry the last one iterated stays.
                            notificationMap.put(notificationDate, response.get(fullDate).get(date));
                            // notificationMap uses the day as sent, for example "05", while the
                            // callback map uses "5", so the leading zero is dropped for the lookup
                            // below.
                            if (notificationDate.startsWith("0")) {
                                notificationDate = "" + notificationDate.charAt(1);
                            }
                            // A reply that comes before the day's tile is drawn has no callback yet.
                            if (notificationCallBackHashMap.get(notificationDate) != null)
                                notificationCallBackHashMap.get(notificationDate).setNotification();
                        }

                    }
                }
            }

            @Override
            public void onCancelled(Object object) {

            }

            @Override
            public void onCancelled() {

            }

            @Override
            public void onPreExecute() {

            }
        }).execute();
    }


    /**
     * Spins a tapped tile once around its horizontal axis over one second.
     */
    private void animateDayTile(MyLinearLayout view) {


        ObjectAnimator flip = ObjectAnimator.ofFloat(view, "rotationX", 0f, 360f);
        flip.setDuration(1000);
        flip.start();

    }

    /**
     * Slides daysGridView1 up from one grid height below into place while daysGridView moves up by
     * two and a half heights, out of view.
     */
    private void animateDaysGridViewUp() {
        TranslateAnimation animation = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, daysGridView.getHeight(), Animation.ABSOLUTE, 0);
        animation.setDuration(ANIMATION_DURATION * 1);
        animation.setFillAfter(true);
        daysGridView1.startAnimation(animation);
        // Two and a half heights moves the old grid well past the view's edge.
        TranslateAnimation animation1 = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, -2.5f * daysGridView.getHeight());
        animation1.setDuration(ANIMATION_DURATION * 1);
        animation1.setFillAfter(true);
        daysGridView.startAnimation(animation1);
    }

    /**
     * The reverse of animateDaysGridViewUp: daysGridView1 comes down from one height above and
     * daysGridView moves down by two and a half heights.
     */
    private void animateDaysGridViewDown() {
        TranslateAnimation animation = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, -daysGridView.getHeight(), Animation.ABSOLUTE, 0);
        animation.setDuration(ANIMATION_DURATION);
        animation.setFillAfter(true);
        daysGridView1.startAnimation(animation);
        TranslateAnimation animation1 = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 2.5f * daysGridView.getHeight());
        animation1.setDuration(ANIMATION_DURATION);
        animation1.setFillAfter(true);
        daysGridView.startAnimation(animation1);
    }

    /**
     * Hides the main titles; the spare titles are left as they are.
     */
    public void setInvisible() {
        monthTV.setVisibility(View.INVISIBLE);
        yearTV.setVisibility(View.INVISIBLE);
    }

    /**
     * Outline cells for the four-column month and year grids, each drawable chosen by position.
     */
    private class MonthBorder extends SimpleAdapter {
        ArrayList<HashMap<String, String>> data;

        public MonthBorder(Context context, List<? extends Map<String, ?>> data, int resource,
                           String[] from, int[] to) {
            super(context, data, resource, from, to);
            this.data = (ArrayList<HashMap<String, String>>) data;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            MyLinearLayout myLinearLayout = new MyLinearLayout(context, false, false, true);
            // Positions 4 and 8 start the second and third rows of the four-column grid.
            if (position == 4 || position == 8) {
                myLinearLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.student_draw_bottom_right_left));

            } else if (position > 0 && position <= 3) {
                myLinearLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.student_draw_top_right_bottom));

            } else if (position == 0) {

                myLinearLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.student_draw_all));


            } else {
                myLinearLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.student_draw_bottom_right));

            }
            return myLinearLayout;
        }

    }

    /**
     * Year page built like YearAdapter but tracking lYear1 and curryear1, so the other grid keeps
     * its own run of pages.
     */
    private class YearAdapter1 extends SimpleAdapter {
        ArrayList<HashMap<String, String>> data;
        boolean isIncrease;
        // lYear1 as it stood when this page was made, so a redrawn cell gets the same year.
        int lastYear = lYear1;


        /**
         * resource is passed as SimpleAdapter's layout id, and from and to are null, so
         * SimpleAdapter's own binding is never used and getView draws every cell.
         */
        public YearAdapter1(Context context, List<? extends Map<String, ?>> data, int resource,
                            String[] from, int[] to, boolean isIncrease) {
            super(context, data, resource, from, to);
            this.data = (ArrayList<HashMap<String, String>>) data;
            this.isIncrease = isIncrease;

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            MyLinearLayout myLinearLayout = new MyLinearLayout(getContext(), true, false, true);

            TextView months = myLinearLayout.getDateTV();
            months.setGravity(Gravity.CENTER);

            // Each cell's year is the page start plus its position, and its id is set to that year
            // for the item-click listener.
            if (isIncrease) {
                if (lastYear == 0) {
                    // First page: with calendar year Y, cells show Y-5 to Y+6 and Y, at position
                    // 5, is highlighted.
                    curryear1 = calendar.get(Calendar.YEAR) - 5;
                    if (calendar.get(Calendar.YEAR) == curryear1 + position) {
                        months.setText("" + (curryear1 + position));
                        myLinearLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.student_calendar_panel));
                        myLinearLayout.setId(curryear1 + position);
                    } else {
                        months.setText("" + (curryear1 + position));
                        myLinearLayout.setId(curryear1 + position);
                    }
                    // Cell 11 is the last year on the page, which the next page continues from.
                    if (position == 11) {
                        lYear1 = curryear1 + position;
                    }
                } else {
                    // The next page starts just after the last one; with lastYear Y+6 it shows Y+7
                    // to Y+18.
                    curryear1 = lastYear + 1;
                    if (currCalendar.get(Calendar.YEAR) == curryear1 + position) {
                        months.setText("" + (curryear1 + position));
                        myLinearLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.student_calendar_panel));
                        myLinearLayout.setId(curryear1 + position);
                    } else {
                        months.setText("" + (curryear1 + position));
                        myLinearLayout.setId(curryear1 + position);
                    }
                    if (position == 11) {
                        lYear1 = curryear1 + position;
                    }
                }
            } else {
                // The page before one ending at lastYear L shows L-23 to L-12, and cell 11 then
                // records L-12 as the new last year.
                curryear1 = lastYear - 23;
                if (currCalendar.get(Calendar.YEAR) == curryear1 + position) {
                    months.setText("" + (curryear1 + position));
                    myLinearLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.student_calendar_panel));
                    myLinearLayout.setId(curryear1 + position);
                } else {
                    months.setText("" + (curryear1 + position));
                    myLinearLayout.setId(curryear1 + position);
                }
                if (position == 11) {
                    lYear1 = curryear1 + position;
                }
            }


            return myLinearLayout;
        }

    }


    /**
     * Year page of 12 cells. Each tile's id is its year, which the click listener reads back. The
     * window follows the page before it, so that page's cell 11 must have been drawn to save lYear.
     */
    private class YearAdapter extends SimpleAdapter {
        ArrayList<HashMap<String, String>> data;
        boolean isIncrease;
        // lYear as it stood when this page was made, so a redrawn cell gets the same year.
        int lastYear = lYear;


        public YearAdapter(Context context, List<? extends Map<String, ?>> data, int resource,
                           String[] from, int[] to, boolean isIncrease) {
            super(context, data, resource, from, to);
            this.data = (ArrayList<HashMap<String, String>>) data;
            this.isIncrease = isIncrease;

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            MyLinearLayout myLinearLayout = new MyLinearLayout(getContext(), true, false, true);

            TextView months = myLinearLayout.getDateTV();
            months.setGravity(Gravity.CENTER);

            // On the first page the highlighted year is the calendar's; on later pages it is
            // today's year from currCalendar.
            if (isIncrease) {
                if (lastYear == 0) {
                    // With calendar year Y the page runs from Y-5 to Y+6, putting Y at position 5.
                    curryear = calendar.get(Calendar.YEAR) - 5;
                    if (calendar.get(Calendar.YEAR) == curryear + position) {
                        months.setText("" + (curryear + position));
                        myLinearLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.student_calendar_panel));
                        myLinearLayout.setId(curryear + position);
                    } else {
                        months.setText("" + (curryear + position));
                        myLinearLayout.setId(curryear + position);
                    }
                    if (position == 11) {
                        lYear = curryear + position;
                    }
                } else {
                    // Continues from the year after the last page; with lastYear Y+6 this page is
                    // Y+7 to Y+18.
                    curryear = lastYear + 1;
                    if (currCalendar.get(Calendar.YEAR) == curryear + position) {
                        months.setText("" + (curryear + position));
                        myLinearLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.student_calendar_panel));
                        myLinearLayout.setId(curryear + position);
                    } else {
                        months.setText("" + (curryear + position));
                        myLinearLayout.setId(curryear + position);
                    }
                    if (position == 11) {
                        lYear = curryear + position;
                    }
                }
            } else {
                // Steps back a whole page: with lastYear L the cells run from L-23 to L-12.
                curryear = lastYear - 23;
                if (currCalendar.get(Calendar.YEAR) == curryear + position) {
                    months.setText("" + (curryear + position));
                    myLinearLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.student_calendar_panel));
                    myLinearLayout.setId(curryear + position);
                } else {
                    months.setText("" + (curryear + position));
                    myLinearLayout.setId(curryear + position);
                }
                if (position == 11) {
                    lYear = curryear + position;
                }
            }


            return myLinearLayout;
        }

    }

    /**
     * Labels the twelve month cells from their position and highlights the calendar's month.
     */
    private class MonthDataAdapter extends SimpleAdapter {
        ArrayList<HashMap<String, String>> monthData;

        public MonthDataAdapter(Context context, List<? extends Map<String, ?>> monthData, int resource,
                                String[] from, int[] to) {
            super(context, monthData, resource, from, to);
            this.monthData = (ArrayList<HashMap<String, String>>) monthData;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MyLinearLayout myLinearLayout = new MyLinearLayout(getContext(), true, false, true);

            TextView months = myLinearLayout.getDateTV();

            String month = null;
            switch (position) {
                case 0:
                    month = "JAN";
                    break;
                case 1:
                    month = "FEB";
                    break;
                case 2:
                    month = "MAR";
                    break;
                case 3:
                    month = "APR";
                    break;
                case 4:
                    month = "MAY";
                    break;
                case 5:
                    month = "JUN";
                    break;
                case 6:
                    month = "JUL";
                    break;
                case 7:
                    month = "AUG";
                    break;
                case 8:
                    month = "SEP";
                    break;
                case 9:
                    month = "OCT";
                    break;
                case 10:
                    month = "NOV";
                    break;
                case 11:
                    month = "DEC";
                    break;
            }
            // The month is matched by the first three letters of its upper-case English name.
            if (calendar.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.ENGLISH).toUpperCase().substring(0, 3).equals(month)) {
                months.setText(month);
                myLinearLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.student_calendar_panel));

            } else {
                months.setText(month);

            }
            months.setGravity(Gravity.CENTER);
            return myLinearLayout;
        }
    }

    /**
     * Draws the seven weekday labels from the header list.
     */
    private class WeekHeaderAdapter extends SimpleAdapter {
        Context context;
        ArrayList<HashMap<String, String>> weekDaysHeader;

        public WeekHeaderAdapter(Context context, List<? extends Map<String, ?>> data, int resource,
                                 String[] from, int[] to) {
            super(context, data, resource, from, to);
            this.context = context;
            this.weekDaysHeader = (ArrayList<HashMap<String, String>>) data;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled view keeps the label it was built with.
            if (convertView == null) {
                MyLinearLayout myLinearLayout = new MyLinearLayout(context, false, true, false);
                convertView = myLinearLayout;
                myLinearLayout.setGravity(Gravity.RIGHT);
                TextView notificationTV = myLinearLayout.getNotificationTV();

                notificationTV.setText(weekDaysHeader.get(position).get("" + position));

                notificationTV.setGravity(Gravity.RIGHT);
                notificationTV.setTextSize(12);
            }
            return convertView;
        }
    }

    /**
     * Outline cells for the seven-column day grid, with one drawable for the first cell, the rest
     * of the first row, the first cell of each later row and all other cells.
     */
    private class BorderAdapter extends SimpleAdapter {

        ArrayList<HashMap<String, String>> data;


        public BorderAdapter(Context context, List<? extends Map<String, ?>> data, int resource,
                             String[] from, int[] to) {
            super(context, data, resource, from, to);
            this.data = (ArrayList<HashMap<String, String>>) data;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MyLinearLayout myLinearLayout = new MyLinearLayout(context, false, false, true);
            // Position 0 is checked first because it would also match position % 7 == 0.
            if (position == 0) {
                myLinearLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.staff_draw_all));
            } else if (position % 7 == 0) {
                myLinearLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.staff_draw_bottom_right_left));
            } else if (position > 0 && position <= 6) {
                myLinearLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.staff_draw_top_right_bottom));
            } else {
                myLinearLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.staff_draw_bottom_right));
            }
            return myLinearLayout;
        }
    }

    /**
     * Draws the day tiles of one month and registers each of this month's tiles for notification
     * updates and taps.
     */
    private class DayHeaderAdapter extends SimpleAdapter {

        ArrayList<HashMap<String, String>> data;

        public DayHeaderAdapter(Context context, List<? extends Map<String, ?>> data, int resource,
                                String[] from, int[] to) {
            super(context, data, resource, from, to);
            this.data = (ArrayList<HashMap<String, String>>) data;
            // Starting an empty map drops tiles registered before it; only tiles drawn after this
            // adapter is built receive updates.
            notificationCallBackHashMap = new HashMap<String, NotificationCallBack>();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Month and year are read from the shared calendar before the local calendar below,
            // which is today, hides that field.
            int month = calendar.get(Calendar.MONTH);
            int year = calendar.get(Calendar.YEAR);
            final MyLinearLayout myLinearLayout = new MyLinearLayout(getContext(), true, true, true);
            final TextView dateTV = myLinearLayout.getDateTV();
            final TextView notificationTV = myLinearLayout.getNotificationTV();
            String date = data.get(position).get("data");
            // From here on calendar means now, not the month on show, so the checks below find
            // today's tile.
            final Calendar calendar = Calendar.getInstance();
            try {

                dateTV.setText(date);
                // The id holds the day number; for tiles of the next or previous month it repeats
                // day numbers of this month.
                myLinearLayout.setId(Integer.parseInt(date));
                if (data.get(position).get("isCurrMonth").equals("true")) {
                    dateTV.setTextColor(context.getResources().getColor(android.R.color.white));
                    dateTV.setHint("ACTIVE");

                    // A tile is today's only when its day, the month on show and the year all
                    // match now.
                    if ((Integer.parseInt(date) == calendar.get(Calendar.DAY_OF_MONTH)) &&
                            (month == calendar.get(Calendar.MONTH)) && (year == calendar.get(Calendar.YEAR))) {
                        myLinearLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.student_calendar_panel));
                        // Today's tile becomes the highlighted one, so a later tap clears its
                        // background.
                        currView = myLinearLayout;
                        dateTV.setTextColor(context.getResources().getColor(R.color.lsa_greenishBlue));
                    }
                } else {
                    dateTV.setTextColor(context.getResources().getColor(android.R.color.darker_gray));
                    dateTV.setHint("INACTIVE");
                }

                // getWidth is the calendar view's own width, so each tile is at least a seventh of
                // it tall, about square.
                myLinearLayout.setMinimumHeight(getWidth() / 7);

                notificationTV.setGravity(Gravity.RIGHT | Gravity.TOP);
                notificationTV.setTextColor(context.getResources().getColor(android.R.color.white));
                dateTV.setGravity(Gravity.LEFT | Gravity.BOTTOM);

                final String key = data.get(position).get("data");
                // Only this month's cells register a callback, so a day number that also appears
                // in a neighbouring month always maps to this month's cell.
                if (data.get(position).get("isCurrMonth").equals("true"))
                notificationCallBackHashMap.put(key, new NotificationCallBack() {
                    @Override
                    public void setNotification() {
                        // The day is padded to two digits to match notificationMap's keys.
                        String id = key;

                        if (id.length() == 1) {
                            id = "0" + key;
                        }
                        ArrayList<HashMap<String, String>> demoMap = notificationMap.get(id);
                        if (demoMap != null) {
                            notificationTV.setText("+" + demoMap.size());
                            // The notification circle opens only for today's tile; calendar here
                            // is today.
                            if (Integer.parseInt(id) == calendar.get(Calendar.DAY_OF_MONTH) && month == calendar.get(Calendar.MONTH) && year == calendar.get(Calendar.YEAR) && instituteCalendarCallBacks != null) {
                                instituteCalendarCallBacks.populateNotificationCircle("" + notificationTV.getText(), demoMap);
                            }

                        }
                    }
                });
                // A tap selects the tile, loads its period data and shows or clears its
                // notifications.
                myLinearLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The highlight moves: the old tile loses its background and this one gets
                        // the panel.
                        currView.setBackgroundColor(0x00000000);
                        myLinearLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.student_calendar_panel));
                        animateDayTile(myLinearLayout);
                        String day = String.valueOf(dateTV.getText());
                        // Tapping the tile already selected still flips it but loads nothing
                        // again.
                        if (currView != myLinearLayout) {
                            currView = myLinearLayout;
                        } else {
                            return;
                        }
                        // The period date uses the tile's number with the shared calendar's month,
                        // so this is only meaningful for this month's tiles.
                        populatePeriod(Integer.parseInt(day));
                        // Pads one-digit days to match notificationMap's keys, for example "5"
                        // becomes "05".
                        if (Integer.parseInt(day) <= 9) {
                            day = "0" + day;
                        }
                        if (instituteCalendarCallBacks != null && notificationMap != null) {
                            if (notificationMap.get(day) != null) {
                                instituteCalendarCallBacks.onNotificationClick(String.valueOf(notificationTV.getText()), notificationMap.get(day));
                            } else {
                                instituteCalendarCallBacks.removeNotificationCircle();
                            }
                        }
                    }
                });
            } catch (Exception e) {
                // Any failure while setting up a tile is printed and the tile is returned as far
                // as it got.
                e.printStackTrace();
            }
            return myLinearLayout;
        }
    }

    /**
     * Only flings are used; these other gesture callbacks do nothing and report the event as not
     * handled.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2,
                            float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

}
