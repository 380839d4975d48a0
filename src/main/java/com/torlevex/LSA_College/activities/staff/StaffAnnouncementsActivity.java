/*
 * Lists announcements for the staff member's classes and opens the create screen for new or
 * existing ones. onCreate wires a class spinner and a RecyclerView, then fetchClasses requests the
 * class list in the background; on success the labels fill the spinner and the spinner and
 * new-announcement button become visible. Selecting a spinner entry calls fetchAnnouncements,
 * which reads ids from the matching classListData entry and either swaps the returned array into
 * the adapter or shows the returned text in the message view. The spinner position is the shared
 * index into classListData and ServerMethods.sexnIds, so both must stay in the same order.
 */
package com.torlevex.LSA_College.activities.staff;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torlevex.LSA_College.R;
import com.torlevex.LSA_College.server.staff.ServerMethods;
import com.torlevex.LSA_College.system.common.DoAsASyncTask;
import com.torlevex.LSA_College.system.common.JSonHelper;
import com.torlevex.LSA_College.system.common.LSAsyncTask;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StaffAnnouncementsActivity extends LSAStaffActionBarBaseClass {

    /**
     * Backing list of the spinner's ArrayAdapter; labels appended here appear only after
     * notifyDataSetChanged is called.
     */
    List<String> classList;
    Spinner spinner;
    /**
     * Class entries from the server, null until fetchClasses succeeds. Each has "label" and
     * "valueStr", a JSON array in text form whose positions are read as program id, mode,
     * discipline, stage, subject, section, then session year, group and number.
     */
    JSONArray classListData;
    ArrayAdapter<String> classNameAdapter;
    RecyclerViewAdapter adapter;
    RecyclerView recyclerView;
    /**
     * Replaced by each successful announcements fetch and handed to the adapter.
     */
    JSONArray announcementsList;
    TextView message;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_announcements);
        classList = new ArrayList<>();
        // Starts as an empty array so getItemCount returns 0 before the first fetch.
        announcementsList = new JSONArray();
        recyclerView = (RecyclerView) findViewById(R.id.recycler_announcements);
        message = (TextView) findViewById(R.id.textview_announcements_msg);

        spinner = (Spinner) findViewById(R.id.spinner_announcements_subject);
        classNameAdapter = new ArrayAdapter<String>(StaffAnnouncementsActivity.this,
                android.R.layout.simple_spinner_dropdown_item, classList);
        classNameAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(classNameAdapter);

        adapter = new RecyclerViewAdapter(announcementsList);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(false);

        // The request runs in the background, so the spinner stays empty until its result arrives.
        fetchClasses();

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                int index = spinner.getSelectedItemPosition();
                // The same position indexes classListData, so the fetch targets the class whose
                // label is shown.
                fetchAnnouncements(index);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Kept hidden until classes load, so neither the spinner nor the create button can be used
        // while classListData is null.
        spinner.setVisibility(View.INVISIBLE);
        findViewById(R.id.button_announcement_new).setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the list on coming back (e.g. from the create screen). On the first resume no
        // class has loaded yet; the spinner's first selection loads the list then.
        if (classListData != null)
            fetchAnnouncements(spinner.getSelectedItemPosition());
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent = new Intent(StaffAnnouncementsActivity.this,StaffHomePageNew.class);
        // CLEAR_TOP removes activities above an existing home instance instead of stacking another
        // one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    public void onCreateAnnouncementClick(View view) {
        try {
            int index = spinner.getSelectedItemPosition();
            Intent intent = new Intent(this, CreateAnnouncementActivity.class);
            // The spinner position selects the class entry, whose valueStr is parsed again here.
            JSONObject jsonObject = classListData.getJSONObject(index);
            JSONArray valueList = new JSONArray(jsonObject.getString("valueStr"));
            intent.putExtra("PROGRAM_ID", valueList.getInt(0));
            intent.putExtra("PROGRAM_MODE", valueList.getInt(1));
            intent.putExtra("DISCIPLINE_ID", valueList.getInt(2));
            // Positions are not in key order: with valueStr [1,2,3,4,5,6,7,8,9], STAGE_ID is 4,
            // SUBJECT_ID 5 and SECTION_ID 6.
            intent.putExtra("SECTION_ID", valueList.getInt(5));
            intent.putExtra("STAGE_ID", valueList.getInt(3));
            intent.putExtra("SUBJECT_ID", valueList.getInt(4));
            intent.putExtra("SSN_YR", valueList.getInt(6));
            intent.putExtra("SSN_GRP", valueList.getInt(7));
            intent.putExtra("SSN_NO", valueList.getInt(8));
            // The sexnIds entry at the same position is flattened to text for the create screen.
            intent.putExtra("PROG_DISP_STAGE_SUBJ_SXN", JSonHelper.jsonArrayToString(ServerMethods.sexnIds.get(index)).toString());
            startActivity(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    void fetchClasses() {
        new LSAsyncTask<>(StaffAnnouncementsActivity.this, new DoAsASyncTask() {
            @Override
            public Object doInBackground(Object... params) {
                ArrayList<BasicNameValuePair> attReqData = new ArrayList<>();
                attReqData.add(new BasicNameValuePair("moduleId", "attendanceModule"));
                attReqData.add(new BasicNameValuePair("operationId", "FETCH_SXN_LIST"));

                return ServerMethods.connectToServer(attReqData);
            }

            @Override
            public void onPostExecute(Object returnedObj) {
                // A String result is a message instead of data; it is shown in the message view
                // and a toast, and the spinner stays hidden.
                if (returnedObj instanceof String) {
                    message.setText(returnedObj.toString());
                    Toast.makeText(StaffAnnouncementsActivity.this, returnedObj.toString(), Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    // A null result leaves the spinner and button hidden with no message.
                    if (returnedObj != null) {
                        classListData = (JSONArray) returnedObj;
                        // Labels are appended in server order, so spinner position i matches
                        // classListData entry i.
                        for (int i = 0; i < classListData.length(); i++) {
                            String label = classListData.getJSONObject(i).getString("label");
                            classList.add(label);
                        }
                        classNameAdapter.notifyDataSetChanged();
                        findViewById(R.id.button_announcement_new).setVisibility(View.VISIBLE);
                        spinner.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPreExecute() {
            }

            @Override
            public void onCancelled() {

            }

            @Override
            public void onProgressUpdate(Object... progress) {

            }

            @Override
            public void onCancelled(Object cancelledObj) {

            }
        }).execute();
    }

    void fetchAnnouncements(int index) {
        new LSAsyncTask<>(StaffAnnouncementsActivity.this, new DoAsASyncTask() {
            @Override
            public Object doInBackground(Object... params) {
                try {
                    ArrayList<BasicNameValuePair> reqData = new ArrayList<>();
                    // classListData is read on the background thread, so this needs a completed
                    // fetchClasses.
                    JSONObject jsonObject = classListData.getJSONObject(index);
                    JSONArray valueList = new JSONArray(jsonObject.getString("valueStr"));
                    int esdAssignedYr = valueList.getInt(6);
                    int esdAssignedGrp = valueList.getInt(7);
                    int esdAssignedNo = valueList.getInt(8);

                    // The session values are read into locals first; all ids are sent as decimal
                    // text.
                    reqData.add(new BasicNameValuePair("sxnId", "" + valueList.getInt(5)));
                    reqData.add(new BasicNameValuePair("subjId", "" + valueList.getInt(4)));
                    reqData.add(new BasicNameValuePair("ssnYr", String.valueOf(esdAssignedYr)));
                    reqData.add(new BasicNameValuePair("ssnGrp", String.valueOf(esdAssignedGrp)));
                    reqData.add(new BasicNameValuePair("ssnNo", String.valueOf(esdAssignedNo)));

                    reqData.add(new BasicNameValuePair("moduleId", "staffModule"));
                    reqData.add(new BasicNameValuePair("operationId", "GET_ANNOUNCEMENTS"));
                    return ServerMethods.connectToServer(reqData);
                } catch (Exception e) {
                    return "Error in Response";
                }
            }

            @Override
            public void onPostExecute(Object returnedObj) {
                // On a message the list is hidden but the adapter keeps its previous data.
                if (returnedObj instanceof String) {
                    message.setText(returnedObj.toString());
                    recyclerView.setVisibility(View.INVISIBLE);
                    message.setVisibility(View.VISIBLE);
                } else {
                    message.setVisibility(View.INVISIBLE);
                    recyclerView.setVisibility(View.VISIBLE);
                    // Any non-String result is cast to JSONArray and replaces the field and the
                    // adapter data.
                    announcementsList = (JSONArray) returnedObj;
                    adapter.swapData(announcementsList);
                }
            }

            @Override
            public void onPreExecute() {
            }

            @Override
            public void onCancelled() {

            }

            @Override
            public void onProgressUpdate(Object... progress) {

            }

            @Override
            public void onCancelled(Object cancelledObj) {

            }
        }).execute();
    }

    /**
     * Binds announcement JSON objects to tiles; tapping a tile reopens the create screen with that
     * announcement's text and student list.
     */
    class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.MyViewHolder> {
        JSONArray data;
        DateFormat inputFormatter, displayFormatter;

        public RecyclerViewAdapter(JSONArray aData) {
            this.data = aData;
            // Locale.US makes English month names and the AM/PM marker parse on any device locale;
            // display is day.month.year with two-digit day and month.
            inputFormatter = new SimpleDateFormat("MMM dd, yyyy hh:mm:ss aa", Locale.US);
            displayFormatter = new SimpleDateFormat("dd.MM.yyyy", Locale.US);
        }

        /**
         * Replaces the reference rather than copying, then redraws every row.
         */
        public void swapData(JSONArray data) {
            this.data = data;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return data.length();
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.announcements_tile, parent, false);
            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, int position) {
            // Empty defaults mean a failed read leaves blank fields instead of stopping the bind.
            String title = "", dateCreated = "", dateDisplay = "", desc = "";
            JSONArray selectedStuList = new JSONArray();
            try {
                JSONObject jsonObject = data.getJSONObject(position);
                dateCreated = jsonObject.getString("dateCreated");
                // Date parsing comes before title and description, so a bad date makes the try
                // exit early and leaves title and description blank too.
                Date d = inputFormatter.parse(dateCreated);
                dateDisplay = displayFormatter.format(d);
                title = jsonObject.getString("title");
                desc = jsonObject.getString("desc");

                // Only the first entry of ancmntSxnDTOLst supplies the student list passed on tap.
                JSONArray stuArrayLst  = (JSONArray)jsonObject.get("ancmntSxnDTOLst");
                JSONObject stuDtls = (JSONObject)stuArrayLst.get(0);
                selectedStuList = (JSONArray)stuDtls.get("stuLst");

                System.out.println("tttg");

            } catch (Exception e) {
                Log.e("Json Error", e.toString());
            }

            holder.title.setText(title);
            holder.description.setText(desc);
            holder.date.setText(dateDisplay);
            // Copies into locals so the click listener captures fixed values for this position.
            String finalTitle = title;
            String finalDescription = desc;
            JSONArray finalSelectedStuList = selectedStuList;
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(StaffAnnouncementsActivity.this, CreateAnnouncementActivity.class);
                    intent.putExtra("title", finalTitle);
                    intent.putExtra("description", finalDescription);
                    intent.putExtra("selectedStuList", finalSelectedStuList.toString());
                    // The spinner position is read at click time, not at bind time.
                    int index = spinner.getSelectedItemPosition();
                    try {
                        intent.putExtra("PROG_DISP_STAGE_SUBJ_SXN", JSonHelper.jsonArrayToString(ServerMethods.sexnIds.get(index)).toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    startActivity(intent);
                }
            });
        }

        /**
         * Caches the tile's three text views so binding avoids repeated lookups.
         */
        class MyViewHolder extends RecyclerView.ViewHolder {
            TextView title, description, date;

            public MyViewHolder(View view) {
                super(view);
                title = (TextView) view.findViewById(R.id.textview_announcements_tile_title);
                description = (TextView) view.findViewById(R.id.textview_announcements_description);
                date = (TextView) view.findViewById(R.id.textview_announcements_date);
            }
        }
    }
}
