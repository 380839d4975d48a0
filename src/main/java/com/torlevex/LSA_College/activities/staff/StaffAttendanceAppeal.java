/*
 * Shows a vertical list of attendance appeals fetched from the server each time the screen
 * resumes, and opens a detail screen for the appeal that is tapped. onCreate installs an adapter
 * holding an empty array. fetchAppeals runs the request on a background task and, back on the UI
 * thread, either shows a no-data message when the result is a String or swaps in the returned
 * JSONArray. Each row's JSON object is serialized into the "data" extra that
 * StaffAttendanceAppealResponse parses.
 */
package com.torlevex.LSA_College.activities.staff;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torlevex.LSA_College.R;
import com.torlevex.LSA_College.server.staff.ServerMethods;
import com.torlevex.LSA_College.system.common.DoAsASyncTask;
import com.torlevex.LSA_College.system.common.LSAsyncTask;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StaffAttendanceAppeal extends LSAStaffActionBarBaseClass {

    /**
     * Kept for the activity's lifetime; each fetch replaces its array through swapData instead of
     * creating a new adapter.
     */
    private RecyclerViewAdapter adapter;
    RecyclerView recyclerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_staff_attendance_appeal);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView_staffAttendanceAppeal_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // Starting from an empty array makes getItemCount return 0, so the list is blank until the
        // first fetch finishes.
        adapter = new RecyclerViewAdapter(this, new JSONArray());
        recyclerView.setAdapter(adapter);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching here rather than in onCreate re-queries after returning from the response
        // screen, so an appeal answered there shows its new status.
        fetchAppeals();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // CLEAR_TOP removes any activities above an existing home page in the task instead of
        // stacking another copy of it.
        Intent intent = new Intent(this, StaffHomePageNew.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();

    }

    private void fetchAppeals() {
        // Only doInBackground and onPostExecute do work; the other callbacks are left empty.
        LSAsyncTask<Object, Object, Object> lsAsyncTask = new LSAsyncTask<Object, Object, Object>(StaffAttendanceAppeal.this, new DoAsASyncTask<Object, Object, Object>() {
            @Override
            public Object doInBackground(Object... params) {
                ArrayList<BasicNameValuePair> nameValuePairArrayList = new ArrayList<>();
                nameValuePairArrayList.add(new BasicNameValuePair("moduleId", "staffModule"));
                nameValuePairArrayList.add(new BasicNameValuePair("operationId", "FETCH_ATTENDANCE_APPEALS"));
                // onPostExecute branches on the result type: a String means no list, and any other
                // non-null object is cast to JSONArray.
                return ServerMethods.connectToServer(nameValuePairArrayList);
            }

            @Override
            public void onProgressUpdate(Object... values) {

            }

            @Override
            public void onCancelled(Object o) {

            }

            @Override
            public void onCancelled() {

            }

            @Override
            public void onPreExecute() {

            }

            @Override
            public void onPostExecute(Object result) {
                // A String result hides the list and shows the no-data text in its place.
                if (result instanceof String) {
                    TextView textView = ((TextView) findViewById(R.id.attendance_appeal_no_Data_Found));
                    textView.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                } else {
                    try {
                        findViewById(R.id.attendance_appeal_no_Data_Found).setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        // A null result leaves the list visible with its previous rows unchanged.
                        if (result == null) {
                            return;
                        }
                        // If the result is not a JSONArray the cast throws, the catch below logs
                        // it, and the old rows stay.
                        adapter.swapData((JSONArray) result);
                    } catch (final Exception e) {
                        e.printStackTrace();

                    }
                }
            }
        });
        lsAsyncTask.execute();
    }

    /**
     * Static, so it holds no implicit activity reference; the Context passed in is kept only to
     * inflate rows and start the detail activity.
     */
    private static class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.ViewHolder> {


        private JSONArray data;
        private LayoutInflater inflater;
        private Context context;

        RecyclerViewAdapter(Context context, JSONArray data) {

            this.context = context;
            this.inflater = LayoutInflater.from(context);
            this.data = data;
        }

        /**
         * The whole array is replaced with no per-item diff, so every visible row is rebound.
         */
        void swapData(JSONArray data) {
            this.data = data;
            notifyDataSetChanged();
        }


        // inflates the row layout from xml when needed
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.staff_attendance_appeal_tile, parent, false);
            ViewHolder viewHolder = new ViewHolder(view);
            return viewHolder;
        }


        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {

            try {
                // Captured per bind, so the listener always carries the row this holder currently
                // shows, even after the holder is recycled.
                final JSONObject jsonObject = data.getJSONObject(position);
                holder.bind(jsonObject, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, StaffAttendanceAppealResponse.class);
                        // The whole row travels as a JSON string under "data", the key the
                        // response screen reads as DATA; it needs studentId, requestId and
                        // requestStatus from it.
                        intent.putExtra("data", jsonObject.toString());
                        context.startActivity(intent);
                    }
                });
            } catch (JSONException e) {
                // If the row cannot be read, the holder keeps the text and listener from its
                // previous bind.
                e.printStackTrace();
            }
        }


        // total number of rows
        @Override
        public int getItemCount() {
            return data.length();
        }


        // stores and recycles views as they are scrolled off screen
        static class ViewHolder extends RecyclerView.ViewHolder {
            private TextView name, subjName, description, viewDetails, status;

            ViewHolder(View itemView) {
                super(itemView);

                name = (TextView) itemView.findViewById(R.id.textView_staffAttendanceAppealTile_name);
                subjName = (TextView) itemView.findViewById(R.id.textView_staffAttendanceAppealTile_subjName);
                description = (TextView) itemView.findViewById(R.id.textView_staffAttendanceAppealTile_description);
                viewDetails = (TextView) itemView.findViewById(R.id.textView_staffAttendanceAppealTile_details);
                status = (TextView) itemView.findViewById(R.id.textView_staffAttendanceAppealTile_status);
            }

            /**
             * The same listener goes on the whole row and on the details text, so tapping either
             * opens the response screen.
             */
            void bind(final JSONObject jsonObject, final View.OnClickListener onClickListener) {
                try {
                    // For studentName "A" and studentId "12" this shows "A (12)".
                    name.setText(jsonObject.getString("studentName") + " (" + jsonObject.getString("studentId") + ")");
                    subjName.setText(jsonObject.getString("subjName"));
                    description.setText(jsonObject.getString("remark"));
                    String reqSts = jsonObject.getString("requestStatus");
                    status.setText(reqSts);
                    itemView.setOnClickListener(onClickListener);
                    viewDetails.setOnClickListener(onClickListener);
                } catch (JSONException e) {
                    // getString throws on any missing key, so fields after it keep text from an
                    // earlier bind and no new listener is attached.
                    e.printStackTrace();
                }

            }
        }

    }
}
