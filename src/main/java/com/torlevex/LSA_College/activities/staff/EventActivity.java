/*
 * Shows staff their calendar events as a list of tiles, from today up to a fixed end-of-January
 * date in the following year. onCreate sets the layout and defers fetchEvent until the scroll view
 * has been measured. fetchEvent requests the events in a background task, then walks the returned
 * nested map (date label, then an inner key, then a list of field maps) and adds one tile from
 * addEventView per entry. An empty or string result instead shows a single centred "Nothing To
 * Show" text sized to the scroll view's height.
 */
package com.torlevex.LSA_College.activities.staff;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.torlevex.LSA_College.R;
import com.torlevex.LSA_College.server.staff.ServerMethods;
import com.torlevex.LSA_College.system.common.DoAsASyncTask;
import com.torlevex.LSA_College.system.common.LSAsyncTask;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.apache.http.message.BasicNameValuePair;

public class EventActivity extends LSAStaffActionBarBaseClass {

    LinearLayout eventLayout;
    /**
     * Maps a date label to an inner key to a list of per-event field maps; onPostExecute replaces
     * it with the server result.
     */
    HashMap<String, HashMap<String,  ArrayList<HashMap<String,String>>>> eventsHashMap;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.staff_home_profile_event);
        LinearLayout eventLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.staff_home_profile_event, null);
        final ScrollView scrollView = (ScrollView) findViewById(R.id.scrollView);
        this.eventLayout = (LinearLayout) findViewById(R.id.eventLayout);
        // Posted so it runs once the first layout has measured the scroll view, whose height the
        // placeholder text takes.
        scrollView.post(() -> fetchEvent(scrollView.getMeasuredHeight()));
    }
    private void fetchEvent(final int measuredHeight) {
        LSAsyncTask lsAsyncTask = new LSAsyncTask(this, new DoAsASyncTask() {

            @Override
            public void onPreExecute() {

            }

            @Override
            public Object doInBackground(Object... param) {

                // fromDate is today written as dd-MM-yyyy. toDate is 30 January of next year
                // written as "30-1-" followed by year+1, so the range covers the rest of this year
                // and the start of next.
                SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
                Date currentlocalTime = new Date();
                String date = sdf.format(currentlocalTime);

                Calendar calendar = Calendar.getInstance();
                int yearVar = calendar.get(Calendar.YEAR);
                String yearEnd = "30-1-" + (yearVar + 1);


                eventsHashMap = new HashMap<String, HashMap<String,  ArrayList<HashMap<String,String>>>>();
                ArrayList<BasicNameValuePair> pairs = new ArrayList<>();
                pairs.add(new BasicNameValuePair("moduleId", "calenderModule"));
                pairs.add(new BasicNameValuePair("operationId", "FETCH_NOTIFICATION"));
                pairs.add(new BasicNameValuePair("fromDate", date));
                pairs.add(new BasicNameValuePair("toDate", yearEnd));
                return ServerMethods.fetch_notificationForProfileEvents(pairs);
            }

            @Override
            public void onPostExecute(Object response) {
                // A String response is taken as a failure and gets the same placeholder as an
                // empty result.
                if(!(response instanceof String)){

                    HashMap<String, HashMap<String,  ArrayList<HashMap<String,String>>>>  result = (HashMap<String, HashMap<String,  ArrayList<HashMap<String,String>>>>) response ;
                    if(result.size() != 0){
                        eventsHashMap =   (HashMap<String, HashMap<String,  ArrayList<HashMap<String,String>>>>) response ;
                        // Tiles are added in the maps' own iteration order, and each tile is
                        // labelled with its outer date key.
                        for(String dateLabel : eventsHashMap.keySet()){
                            for(String key :eventsHashMap.get(dateLabel).keySet()){
                                for(HashMap<String,String> hashMap : eventsHashMap.get(dateLabel).get(key)) {
                                    eventLayout.addView(addEventView(hashMap,dateLabel));
                                }
                            }
                        }

                    }else{
                        TextView textView = new TextView(getApplicationContext());
                        // Uses the scroll view height measured in the posted call, so the centred
                        // text fills the visible area.
                        textView.setHeight(measuredHeight);
                        textView.setText("Nothing To Show");
                        eventLayout.setGravity(Gravity.CENTER);
                        textView.setGravity(Gravity.CENTER);
                        eventLayout.addView(textView);
                    }

                }else{
                    TextView textView = new TextView(getApplicationContext());
                    textView.setHeight(measuredHeight);
                    textView.setText("Nothing To Show");
                    eventLayout.setGravity(Gravity.CENTER);
                    textView.setGravity(Gravity.CENTER);
                    eventLayout.addView(textView);
                }

            }

            @Override
            public void onProgressUpdate(Object... printThis) {

            }

            @Override
            public void onCancelled() {

            }

            @Override
            public void onCancelled(Object param) {

            }
        });
        lsAsyncTask.execute();
    }
    /**
     * Builds one event tile. A heading or details key that is missing or empty leaves that field
     * as the layout defines it, and a heading that is set is shown in upper case.
     */
    private LinearLayout addEventView(HashMap<String,String> map, String date){
        LinearLayout eventLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.staff_event_tile,null);

        TextView title = (TextView) eventLayout.findViewById(R.id.title);
        TextView dateText = (TextView) eventLayout.findViewById(R.id.date);
        TextView content = (TextView) eventLayout.findViewById(R.id.content);
        dateText.setText(date);

        if(map.containsKey("heading"))
            if(map.get("heading").length()>0)
                title.setText(map.get("heading").toUpperCase());

        if(map.containsKey("details"))
            if(map.get("details").length()>0)
                content.setText(map.get("details"));

        return eventLayout;
    }
}
