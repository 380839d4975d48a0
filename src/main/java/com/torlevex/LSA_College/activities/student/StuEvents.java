/*
 * Shows the institute event calendar for a student and, when a marked date is tapped, a popup
 * listing that date's events. onCreate inflates the layout itself so the event list,
 * featured-event text and separator can be handed to InstituteCalendarViewStu. That view is placed
 * in the calendar frame and reports back through the InstituteCalendarCallBacks methods. Of these,
 * only onNotificationClick does anything: it builds one tile per event with title, description,
 * formatted duration and a link to EventInformation. Pressing back opens the student home page.
 */
package com.torlevex.LSA_College.activities.student;

import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torlevex.LSA_College.R;
import com.torlevex.LSA_College.components.InstituteCalendarViewStu;
import com.torlevex.LSA_College.components.call_back_interfaces.InstituteCalendarCallBacks;
import com.torlevex.LSA_College.util.common.MobileUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class StuEvents extends ActionBarBaseClass implements InstituteCalendarCallBacks {

    LinearLayout eventsLL;
    TextView featuredEventTxt;
    ImageView ivSep;
    RelativeLayout main;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflating main here instead of passing a layout id to setContentView keeps a reference
        // used later as the popup's parent and anchor.
        main = (RelativeLayout) getLayoutInflater().inflate(R.layout.stu_event_act, null, false);
        eventsLL = main.findViewById(R.id.eventsLL);
        featuredEventTxt = main.findViewById(R.id.featuredEventTxt);
        ivSep = main.findViewById(R.id.iv_sep);
        setContentView(main);
        InstituteCalendarViewStu calendarView = new InstituteCalendarViewStu(this, this, eventsLL, featuredEventTxt, ivSep);
        FrameLayout frameLayout = findViewById(R.id.calendar);
        frameLayout.addView(calendarView);
    }

    @Override
    public void onBackPressed(){
        // super.onBackPressed ends this screen first. The home page is then started with CLEAR_TOP
        // and NEW_TASK, so an existing instance of it comes forward with the activities above it
        // removed instead of a new copy being stacked.
        super.onBackPressed();
        Intent intent = new Intent(this,StudentHomePageActivityNew.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public void removePeriodData() {

    }

    @Override
    public void populateNotificationCircle(String color, ArrayList<HashMap<String, String>> datePeriodDataArraySet) {

    }

    @Override
    public void removeNotificationCircle() {

    }

    @Override
    public void onNotificationClick(String cellColor, ArrayList<HashMap<String, String>> noticeDataArr) {


        LinearLayout listDataLL = (LinearLayout) getLayoutInflater().inflate(R.layout.stu_event_on_date_list, main, false);
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;

        // The popup is sized from the display, three quarters wide and half high; on a 1080x1920
        // screen that is 810x960. It is focusable so it receives the back key and touches.
        PopupWindow popupWindowForCircularDialog = new PopupWindow(listDataLL, width * 3 / 4, height * 1 / 2);
        popupWindowForCircularDialog.setAnimationStyle(R.style.AnimationPopUp);
        popupWindowForCircularDialog.setFocusable(true);
        popupWindowForCircularDialog.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.lsa_background_dark)));

        // A fresh popup is built on each tap, with one tile per event map in the order given by
        // the calendar view.
        for (HashMap<String, String> eventData : noticeDataArr) {
            View tile = getLayoutInflater().inflate(R.layout.stu_event_list_tile, listDataLL, false);
            ((TextView) tile.findViewById(R.id.title)).setText(eventData.get("title"));
            ((TextView) tile.findViewById(R.id.desc)).setText(eventData.get("eventDescription"));

            // The duration text is assembled from up to four optional keys, each added only if
            // present, giving "start(hh:mm) - end(hh:mm)".
            String time = "";

            if (eventData.containsKey("eventStartDate")) {
                time += MobileUtils.dateMonth(MobileUtils.getDateFromString(eventData.get("eventStartDate")));
            }
            if (eventData.containsKey("eventStartTime")) {
                String eventStartTime = eventData.get("eventStartTime");
                // Times arrive as digits without a colon, and the last two are minutes: "930"
                // becomes "9:30" and "1415" becomes "14:15". The value needs at least two
                // characters for this split.
                eventStartTime = eventStartTime.substring(0, eventStartTime.length() - 2) + ":" + eventStartTime.substring(eventStartTime.length() - 2);
                time += "(" + eventStartTime + ") ";
            }
            if (eventData.containsKey("eventEndDate")) {
                time += "- " + MobileUtils.dateMonth(MobileUtils.getDateFromString(eventData.get("eventEndDate")));
            }
            if (eventData.containsKey("eventEndTime")) {
                String eventEndTime = eventData.get("eventEndTime");
                eventEndTime = eventEndTime.substring(0, eventEndTime.length() - 2) + ":" + eventEndTime.substring(eventEndTime.length() - 2);
                time += "(" + eventEndTime + ")";
            }

            tile.findViewById(R.id.more_event).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The detail screen identifies the event by both eventId and serialNo from the
                    // tapped entry's map.
                    Intent i = new Intent(StuEvents.this, EventInformation.class);
                    i.putExtra("eventId", eventData.get("eventId"));
                    i.putExtra("serialNo", eventData.get("serialNo"));
                    startActivity(i);
                }
            });
            ((TextView) (tile.findViewById(R.id.duration))).setText(time);
            listDataLL.addView(tile);
        }
        // The popup is shown centred over main only after every tile has been added to listDataLL.
        popupWindowForCircularDialog.showAtLocation(main,
                Gravity.CENTER, 0, 0);
    }

    @Override
    public void onTileClick(Date selectedDate) {

    }
}
