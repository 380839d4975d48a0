/*
 * Shows a student's class announcements. On creation it loads the student's classes into a subject
 * spinner. Picking a spinner entry looks up the matching entry in the stored class array and
 * requests that class's announcements. The inner adapter shows them as tiles, each with a title, a
 * description and a reformatted date. Both requests are passed to LSAsyncTask as callback objects,
 * and their results update the views in onPostExecute.
 */
package com.torlevex.LSA_College.activities.student;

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

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torlevex.LSA_College.R;
import com.torlevex.LSA_College.server.staff.ServerMethods;
import com.torlevex.LSA_College.system.common.DoAsASyncTask;
import com.torlevex.LSA_College.system.common.LSAsyncTask;
import com.torlevex.LSA_College.system.common.LoginUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class StudentAnnouncementsActivity extends ActionBarBaseClass {
    /**
     * The spinner is shown only after the class list loads, so a position in it always refers to
     * an entry already in classListData.
     */
    Spinner spinner;
    /**
     * The spinner's ArrayAdapter uses this same list, so adding to it and then calling
     * notifyDataSetChanged updates the dropdown.
     */
    List<String> classList;
    ArrayAdapter<String> classNameAdapter;
    RecyclerViewAdapter adapter;
    RecyclerView recyclerView;
    TextView message;
    JSONArray announcementsList, classListData;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_announcements);
        classList = new ArrayList<>();
        // Starts as an empty array so getItemCount returns zero before any announcements arrive.
        announcementsList = new JSONArray();
        recyclerView = findViewById(R.id.recycler_announcements);
        message = findViewById(R.id.textview_announcements_msg);
        spinner = findViewById(R.id.spinner_announcements_subject);
        classNameAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, classList);
        classNameAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(classNameAdapter);
        adapter = new RecyclerViewAdapter(announcementsList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(false);


        // Classes are requested before the listener is attached. Once items appear, the spinner
        // reports a selection, so the first class's announcements load without a tap.
        fetchClasses();
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // This reads the same index as the listener's own position argument.
                int position = spinner.getSelectedItemPosition();
                fetchAnnouncements(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // Hidden until fetchClasses fills the list, so an empty spinner is never shown.
        spinner.setVisibility(View.INVISIBLE);
        // GONE, not INVISIBLE, so the new-announcement button takes no space in the shared layout.
        findViewById(R.id.button_announcement_new).setVisibility(View.GONE);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Returns to the student home page. CLEAR_TOP drops any activities stacked above it, and
        // finish removes this screen.
        Intent i = new Intent(this, StudentHomePageActivityNew.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
        finish();
    }

    void fetchClasses() {
        int userType = LoginUtils.USER_TYPE;
        DoAsASyncTask classFetcher = new DoAsASyncTask() {
            @Override
            public Object doInBackground(Object[] objArr) {
                // Only the module and operation ids are sent, with no class or user fields.
                ArrayList arrayList1 = new ArrayList();
                arrayList1.add(new BasicNameValuePair("moduleId", "learningMgmtModule"));
                arrayList1.add(new BasicNameValuePair("operationId", "COURSE_DETAILS"));
                return ServerMethods.connectToServer(arrayList1);
            }

            @Override
            public void onPostExecute(Object obj) {
                // A String result is ignored here, as is null. Any other result is cast to the
                // class array.
                if (!(obj instanceof String)) {
                    if (obj == null) {
                        return;
                    }

                    try {
                        classListData = (JSONArray) obj;

                        // Each entry becomes "subjectName - subjectCode", in the same order as
                        // classListData, so spinner position i maps to classListData entry i.
                        for (int i = 0; i < classListData.length(); i++) {
                            JSONObject data = classListData.getJSONObject(i);
                            JSONObject subjectData = data.getJSONObject("subjectDTO");
                            String element = subjectData.getString("subjectName") + " - " + subjectData.getString("subjectCode");
                            classList.add(element);
                        }

                        // Not reached if any entry lacks a key; the catch then leaves the spinner
                        // hidden.
                        classNameAdapter.notifyDataSetChanged();
                        spinner.setVisibility(View.VISIBLE);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }
            }

            // The remaining callbacks are left empty: nothing happens before the request, on
            // progress or on cancel.
            @Override
            public void onPreExecute() {
            }

            @Override
            public void onCancelled() {
            }

            @Override
            public void onCancelled(Object obj) {
            }

            @Override
            public void onProgressUpdate(Object[] objArr) {
            }
        };
        LSAsyncTask classFetcherTask = new LSAsyncTask(this, classFetcher);
        classFetcherTask.execute();
    }

    /**
     * The position must index classListData, which fetchClasses has already set by the time the
     * spinner can report a selection.
     */
    void fetchAnnouncements(final int position) {
        DoAsASyncTask announcementFetcher = new DoAsASyncTask() {
            @Override
            public Object doInBackground(Object[] objArr) {
                try {
                    ArrayList arrayList2 = new ArrayList();
                    // Reading a missing key or a bad index throws, and the catch turns that into
                    // the text "Error in Response".
                    JSONObject subjectData = classListData.getJSONObject(position).getJSONObject("subjectDTO");
                    JSONObject sectionData = classListData.getJSONObject(position);
                    // Adding "" turns the id into a string whether the JSON holds a number or
                    // text.
                    arrayList2.add(new BasicNameValuePair("sxnId", sectionData.get("sectionId") + ""));
                    arrayList2.add(new BasicNameValuePair("subjId", subjectData.get("subjectID") + ""));

                    arrayList2.add(new BasicNameValuePair("moduleId", "staffModule"));
                    arrayList2.add(new BasicNameValuePair("operationId", "GET_ANNOUNCEMENTS"));
                    return ServerMethods.connectToServer(arrayList2);
                } catch (Exception e) {
                    return "Error in Response";
                }
            }

            @Override
            public void onPostExecute(Object obj) {
                // Any String, whether the server's or the one made above, is shown as the message
                // in place of the list.
                if (obj instanceof String) {
                    message.setText(obj.toString());
                    recyclerView.setVisibility(View.INVISIBLE);
                    message.setVisibility(View.VISIBLE);
                } else {
                    message.setVisibility(View.INVISIBLE);
                    recyclerView.setVisibility(View.VISIBLE);
                    // Any other result is cast to a JSONArray and handed to the adapter as its new
                    // backing data.
                    announcementsList = (JSONArray) obj;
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
            public void onCancelled(Object obj) {
            }

            @Override
            public void onProgressUpdate(Object[] objArr) {
            }
        };

        LSAsyncTask updateLSAsyncTask = new LSAsyncTask(this, announcementFetcher);
        updateLSAsyncTask.execute();
    }

    /**
     * Holds a JSONArray directly and reads fields by key at bind time, so nothing is copied into
     * model objects.
     */
    class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.MyViewHolder> {
        JSONArray data;
        private final DateFormat displayFormatter;
        private final DateFormat inputFormatter;

        public RecyclerViewAdapter(JSONArray data) {
            this.data = data;
            // Locale.US keeps month abbreviations and the AM/PM marker parseable whatever the
            // device language is.
            inputFormatter = new SimpleDateFormat("MMM dd, yyyy hh:mm:ss aa", Locale.US);
            // The input text has an abbreviated month, day, year, 12-hour time and AM/PM marker;
            // it is shown as two-digit day, two-digit month and four-digit year, joined by dots.
            displayFormatter = new SimpleDateFormat("dd.MM.yyyy", Locale.US);

        }

        /**
         * Replaces the array reference and redraws every tile, since notifyDataSetChanged gives no
         * range.
         */
        public void swapData(JSONArray data) {
            this.data = data;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            // Requires data to be non-null.
            return data.length();
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // infalte the item Layout
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.announcements_tile, viewGroup, false);
            MyViewHolder vh = new MyViewHolder(v); // pass the view to View Holder
            return vh;
        }

        // binds the data with the viewholder fields
        @Override
        public void onBindViewHolder(MyViewHolder MyViewHolder, int i) {
            // Empty defaults mean a failed entry still binds, with blank fields in place of old
            // text from a recycled holder.
            String title = "", description = "", date_str = "";

            try {
                JSONObject jsonObject = data.getJSONObject(i);

                // The date is read first, so if it is missing or fails to parse, title and
                // description stay blank too.
                String dateStr = jsonObject.getString("dateCreated");
                Date date = inputFormatter.parse(dateStr);
                date_str = displayFormatter.format(date);

                title = jsonObject.getString("title");
                description = jsonObject.getString("desc");
            } catch (Exception e) {
                Log.e("Json Error", e.toString());
            }
            MyViewHolder.title.setText(title);
            MyViewHolder.description.setText(description);
            MyViewHolder.date.setText(date_str);
        }

        class MyViewHolder extends RecyclerView.ViewHolder
        {
            TextView title;
            TextView description;
            TextView date;

            /**
             * Looks up the three text views once per holder so each bind only sets their text.
             */
            public MyViewHolder(View itemView) {
                super(itemView);
                title = itemView.findViewById(R.id.textview_announcements_tile_title);
                description = itemView.findViewById(R.id.textview_announcements_description);
                date = itemView.findViewById(R.id.textview_announcements_date);
            }
        }
    }
}
