/*
 * Shows one event's details and offers registration while entries are open. The event is fetched
 * from the server using the eventId and serialNo extras of the launching intent. onCreate sets the
 * layout and starts one background request. onPostExecute fills the text views from the
 * eventDtlsDTO part of the reply, then uses registerHere and the entry closing date to decide
 * whether to show the register button. The button passes the event's details on to
 * RegisterForEvent, reusing the JSON objects and intent extras captured by the callback.
 */
package com.torlevex.LSA_College.activities.student;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.torlevex.LSA_College.R;
import com.torlevex.LSA_College.server.staff.ServerMethods;
import com.torlevex.LSA_College.system.common.DoAsASyncTask;
import com.torlevex.LSA_College.system.common.LSAsyncTask;
import com.torlevex.LSA_College.util.common.MobileUtils;

import java.util.ArrayList;
import java.util.Date;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class EventInformation extends ActionBarBaseClass {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the task starts, because onPostExecute looks up its views
        // by id.
        setContentView(R.layout.event_info);
        showEventInfo();
    }

    private void showEventInfo() {
        // Only doInBackground and onPostExecute do any work here; onPostExecute casts the object
        // doInBackground returns to a JSONObject.
        new LSAsyncTask<>(this, new DoAsASyncTask() {
            @Override
            public Object doInBackground(Object... objects) {
                // The request parameters name the server module and operation, plus the two intent
                // extras that identify the event.
                ArrayList<BasicNameValuePair> basicNameValuePairs = new ArrayList<BasicNameValuePair>();
                basicNameValuePairs.add(new BasicNameValuePair("moduleId", "notificationModule"));
                basicNameValuePairs.add(new BasicNameValuePair("operationId", "FETCH_EVENT_DETAIL"));
                basicNameValuePairs.add(new BasicNameValuePair("eventId", getIntent().getStringExtra("eventId")));
                basicNameValuePairs.add(new BasicNameValuePair("serialNo", getIntent().getStringExtra("serialNo")));
                return ServerMethods.connectToServerJSON(basicNameValuePairs);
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
            public void onPostExecute(Object o) {
                final JSONObject result = (JSONObject) o;
                // eventDtls is final so the click listener below can read the event's name and
                // description later.
                final JSONObject eventDtls = MobileUtils.getJSONObject(result, "eventDtlsDTO");
                ((TextView) findViewById(R.id.event_name)).setText(MobileUtils.getJSONString(eventDtls, "eventName"));
                ((TextView) findViewById(R.id.event_location)).setText("Event Location: " + MobileUtils.getJSONString(eventDtls, "eventLocation"));
                ((TextView) findViewById(R.id.event_start)).setText("Event Start Date-Time: " + MobileUtils.getJSONString(eventDtls, "eventStartDate"));
                ((TextView) findViewById(R.id.event_end)).setText("Event End Date-Time: " + MobileUtils.getJSONString(eventDtls, "eventEndDate"));
                ((TextView) findViewById(R.id.event_desc)).setText(MobileUtils.getJSONString(eventDtls, "eventDescription"));
                // Registration details come from a separate object, evntRgstrtnDTO, while the
                // registerHere flag is read from the top level of the reply.
                JSONObject evntRgstrtnDtls = MobileUtils.getJSONObject(result, "evntRgstrtnDTO");
                String entryClosingDate = MobileUtils.getJSONString(evntRgstrtnDtls, "entryClosingDate");
                Boolean showRegisterButton = MobileUtils.getJSONBoolean(result, "registerHere");
                final TextView btnRegister = (TextView) findViewById(R.id.register_btn);
                // Registration is offered only when the server sets registerHere and the closing
                // date is not before now. compareTo yields -1 only for an earlier date, so a
                // closing date equal to or after the current moment keeps the button.
                if (showRegisterButton && MobileUtils.getDateFromString(entryClosingDate).compareTo(new Date()) != -1) {

                    ((TextView) findViewById(R.id.event_duration)).setText("Event Duration: " + MobileUtils.getJSONString(evntRgstrtnDtls, "eventDuration") + " mins");
                    ((TextView) findViewById(R.id.event_eligibility)).setText("Event Eligibility Criteria: " + MobileUtils.getJSONString(evntRgstrtnDtls, "eligibilityCriteria"));
                    ((TextView) findViewById(R.id.event_shortlist)).setText("Event Shortlisting Criteria: " + MobileUtils.getJSONString(evntRgstrtnDtls, "shortlistingCriteria"));
                    // The duration, eligibility and shortlisting lines are filled only in this
                    // branch; in the else branch they keep whatever the layout defines.
                    btnRegister.setVisibility(View.VISIBLE);
                    btnRegister.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The team sizes and performer unit are put as an int and two shorts,
                            // so RegisterForEvent has to read these extras back with the matching
                            // types.
                            Intent intent = new Intent(EventInformation.this, RegisterForEvent.class);
                            intent.putExtra("title", MobileUtils.getJSONString(eventDtls, "eventName"));
                            intent.putExtra("eventId", getIntent().getStringExtra("eventId"));
                            intent.putExtra("serialNo", getIntent().getStringExtra("serialNo"));
                            intent.putExtra("eventDescription", MobileUtils.getJSONString(eventDtls, "eventDescription"));
                            intent.putExtra("duration", MobileUtils.getJSONString(evntRgstrtnDtls, "eventDuration"));
                            intent.putExtra("teamSize", MobileUtils.getJSONInt(evntRgstrtnDtls, "teamSizeMax"));
                            intent.putExtra("performerUnit", MobileUtils.getJSONShort(evntRgstrtnDtls, "performerUnit"));
                            intent.putExtra("minTeamSize", MobileUtils.getJSONShort(evntRgstrtnDtls, "teamSizeMin"));
                            startActivity(intent);
                        }
                    });
                } else {
                    // GONE rather than INVISIBLE, so the hidden button takes no space in the
                    // layout.
                    btnRegister.setVisibility(View.GONE);
                }
            }
        }).execute();
    }
}
