/*
 * Collects a registration for the event named in the launching intent, either solo or as a team,
 * and submits it with the REGISTER_FOR_EVENT operation. The extras performerUnit, teamSize and
 * minTeamSize steer the team UI. Each member row is an inflated team_register layout held in
 * layout, and teamLay is the row currently being filled. The add button inflates a new row only
 * after addMember has validated the current one. onClickRegister validates every row again,
 * collects each one into teamMembers, and sends that list as a JSON array.
 */
package com.torlevex.LSA_College.activities.student;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torlevex.LSA_College.R;
import com.torlevex.LSA_College.server.staff.ServerMethods;
import com.torlevex.LSA_College.system.common.DoAsASyncTask;
import com.torlevex.LSA_College.system.common.LSAsyncTask;
import com.torlevex.LSA_College.util.common.MobileUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class RegisterForEvent extends ActionBarBaseClass {


    /**
     * Holds the member rows. Unchecking team mode clears it, except when performerUnit is 2.
     */
    private LinearLayout layout;
    /**
     * Set when the team checkbox is checked. It decides whether rows are validated and whether
     * participant data is sent.
     */
    private boolean isTeam = false;
    /**
     * The row currently being filled. It is first inflated without a parent and attached when team
     * mode is switched on.
     */
    RelativeLayout teamLay;
    /**
     * Rebuilt on each register tap. addMember appends maps with the keys pName, pId, pContact,
     * pEmailId and pContactFlag.
     */
    ArrayList teamMembers;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.resgister_form);
        ((TextView) findViewById(R.id.event_name)).setText(getIntent().getStringExtra("title"));
        layout = (LinearLayout) findViewById(R.id.team_ll);
        // The null parent leaves the row detached until team mode is switched on.
        teamLay = (RelativeLayout) getLayoutInflater().inflate(R.layout.team_register, null);
        final ImageView addMem = (ImageView) findViewById(R.id.add_memb);
        CheckBox asTeam = (CheckBox) findViewById(R.id.as_team_cb);
        // 1 hides the team checkbox, so the entry stays solo. 2 forces team mode below. Any other
        // value leaves the choice to the user.
        final short performerUnit = getIntent().getShortExtra("performerUnit", (short) 0);
        if (performerUnit == 1)
            asTeam.setVisibility(View.GONE);
        asTeam.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    isTeam = true;
                    // The parent check stops the same view from being added twice, because addView
                    // throws IllegalStateException for a view that already has a parent. The row's
                    // remove button is hidden so this row cannot be removed.
                    if (teamLay.getParent() == null) {
                        teamLay.findViewById(R.id.remove_mem).setVisibility(View.GONE);
                        layout.addView(teamLay);
                    }
                    addMem.setVisibility(View.VISIBLE);
                } else {
                    // When performerUnit is 2, unchecking only shows a message. isTeam and the
                    // rows stay as they were, although the box appears unchecked.
                    if (performerUnit == 2) {
                        Toast.makeText(RegisterForEvent.this, "It is a " + "Team Event", Toast.LENGTH_SHORT).show();
                    } else {
                        isTeam = false;
                        addMem.setVisibility(View.GONE);
                        // This also detaches teamLay, so checking the box again re-adds whichever
                        // row teamLay holds, with its remove button hidden.
                        layout.removeAllViews();
                    }

                }
            }
        });
        // This runs after the listener is registered, so the listener fires and attaches the first
        // row.
        if (performerUnit == 2)
            asTeam.setChecked(true);
        // Defaults to -1 when the extra is missing.
        final int teamSize = getIntent().getIntExtra("teamSize", -1);
        addMem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The limit counts rows, and only an exact match stops adding. With teamSize 4,
                // the button adds rows up to three, then shows the toast. With the default -1 the
                // count never equals -2, so there is no limit.
                if (layout.getChildCount() != teamSize - 1) {
                    // With canAdd false, addMember only validates the current row, so a new row
                    // appears only after the current one is filled.
                    if (addMember(teamLay, false)) {
                        teamLay = (RelativeLayout) getLayoutInflater().inflate(R.layout.team_register, null);
                        teamLay.findViewById(R.id.remove_mem).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Removes the row that owns the clicked button and points teamLay
                                // at the last remaining row, so the next add validates that row.
                                layout.removeView((View) v.getParent());
                                teamLay = (RelativeLayout) layout.getChildAt(layout.getChildCount() - 1);
                            }
                        });
                        layout.addView(teamLay);
                    }
                } else {
                    Toast.makeText(RegisterForEvent.this, "Team Size Cannot be greater than " + teamSize, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public void onClickRegister(View view) {
        teamMembers = new ArrayList();
        boolean val = true;
        if (isTeam) {
            // Every valid row is appended to teamMembers. A failed row sets val to false, the next
            // pass returns at once, and a failure on the last row skips submission because val
            // stays false.
            for (int i = 0; i < layout.getChildCount(); i++) {
                if (!val)
                    return;
                val = addMember((RelativeLayout) layout.getChildAt(i), true);
            }
        }
        // The short extra widens to int, and the default 0 means there is no minimum.
        final int min = getIntent().getShortExtra("minTeamSize", (short) 0);
        if (val) {
            final String teamName = ((TextView) findViewById(R.id.team_name)).getText().toString();
            final String duration = ((TextView) findViewById(R.id.duration)).getText().toString();
            // The team name and duration are required even for a solo entry.
            if (TextUtils.isEmpty(teamName))
                Toast.makeText(this, "Enter Team's name", Toast.LENGTH_SHORT).show();
            else if (TextUtils.isEmpty(duration))
                Toast.makeText(this, "Enter Performance Duration", Toast.LENGTH_SHORT).show();
            else if (isTeam && teamMembers.size() < min)
                Toast.makeText(this, min + " Minimum Participants required", Toast.LENGTH_SHORT).show();
            else {
                LSAsyncTask task = new LSAsyncTask<>(RegisterForEvent.this, new DoAsASyncTask() {
                    @Override
                    public void onPreExecute() {

                    }

                    @Override
                    public Object doInBackground(Object... params) {
                        ArrayList<BasicNameValuePair> data = new ArrayList<>();
                        data.add(new BasicNameValuePair("moduleId", "notificationModule"));
                        data.add(new BasicNameValuePair("operationId", "REGISTER_FOR_EVENT"));
                        data.add(new BasicNameValuePair("eventId", getIntent().getStringExtra("eventId")));
                        data.add(new BasicNameValuePair("eventName", getIntent().getStringExtra("title")));
                        data.add(new BasicNameValuePair("eventSerial", getIntent().getStringExtra("serialNo")));
                        data.add(new BasicNameValuePair("teamName", teamName));
                        data.add(new BasicNameValuePair("eventDuratn", duration));
                        if (isTeam) {
                            // A team entry sends participationType 1 together with the member maps
                            // as a JSON array. A solo entry sends 0 and no participant data.
                            data.add(new BasicNameValuePair("participationType", String.valueOf(1)));
                            data.add(new BasicNameValuePair("participantsData", new JSONArray(teamMembers).toString()));
                        } else
                            data.add(new BasicNameValuePair("participationType", String.valueOf(0)));
                        return ServerMethods.saveAtAcademiaServerJSON(data);
                    }

                    @Override
                    public void onPostExecute(Object response) {
                        // A String reply is shown as it is. Any other reply is cast to JSONObject,
                        // its message is shown, and the screen closes only when errorFlag is
                        // false.
                        if (response instanceof String)
                            Toast.makeText(RegisterForEvent.this, response.toString(), Toast.LENGTH_SHORT).show();
                        else {
                            JSONObject json = (JSONObject) response;
                            Toast.makeText(RegisterForEvent.this, MobileUtils.getJSONString(json, "message"), Toast.LENGTH_SHORT).show();
                            if (!MobileUtils.getJSONBoolean(json, "errorFlag"))
                                onBackPressed();
                        }
                    }

                    @Override
                    public void onCancelled() {

                    }

                    @Override
                    public void onCancelled(Object response) {

                    }

                    @Override
                    public void onProgressUpdate(Object... values) {

                    }
                });

                task.execute();
            }
        }
    }

    /**
     * Returns true only when all four fields are non-empty, and shows a toast for the first empty
     * one in the order id, name, contact, email. With canAdd true it also records the member in
     * teamMembers.
     */
    private Boolean addMember(RelativeLayout relativeLayout, boolean canAdd) {
        final String memberName = ((TextView) relativeLayout.findViewById(R.id.memb_name)).getText().toString();
        final String memberId = ((TextView) relativeLayout.findViewById(R.id.mem_id)).getText().toString();
        final String memberContact = ((TextView) relativeLayout.findViewById(R.id.contact)).getText().toString();
        final String memberEmail = ((TextView) relativeLayout.findViewById(R.id.email)).getText().toString();
        if (TextUtils.isEmpty(memberId))
            Toast.makeText(this, "Please fill Member Id", Toast.LENGTH_SHORT).show();
        else if (TextUtils.isEmpty(memberName))
            Toast.makeText(this, "Please fill Member Name", Toast.LENGTH_SHORT).show();
        else if (TextUtils.isEmpty(memberContact))
            Toast.makeText(this, "Please fill Member's Contact No", Toast.LENGTH_SHORT).show();
        else if (TextUtils.isEmpty(memberEmail))
            Toast.makeText(this, "Please fill Member's Email", Toast.LENGTH_SHORT).show();
        else {
            if (canAdd) {
                HashMap memDetails = new HashMap();
                memDetails.put("pName", memberName);
                memDetails.put("pId", memberId);
                memDetails.put("pContact", memberContact);
                memDetails.put("pEmailId", memberEmail);
                // This is looked up through the activity, not the row, so the flag comes from the
                // first contact_cb found in the screen's view tree.
                if (((CheckBox) findViewById(R.id.contact_cb)).isChecked())
                    memDetails.put("pContactFlag", "1");
                else
                    memDetails.put("pContactFlag", "0");
                teamMembers.add(memDetails);
            }
            return true;
        }
        return false;
    }
}
