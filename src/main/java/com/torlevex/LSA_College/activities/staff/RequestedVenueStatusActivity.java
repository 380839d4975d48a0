/*
 * Shows the logged-in staff member's venue booking requests as a vertical list of tiles, each with
 * venue, date, time range, purpose and status. The list is reloaded from the server on every
 * resume through an LSAsyncTask callback, whose onPostExecute hands the returned array to the
 * adapter. Before the first reply the adapter holds an empty array, so nothing is drawn. The
 * new-request button opens VenueRequestActivity, and coming back from it triggers onResume, which
 * refreshes the list.
 */
package com.torlevex.LSA_College.activities.staff;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torlevex.LSA_College.R;
import com.torlevex.LSA_College.server.staff.ServerMethods;
import com.torlevex.LSA_College.system.common.DoAsASyncTask;
import com.torlevex.LSA_College.system.common.LSAsyncTask;
import com.torlevex.LSA_College.util.common.MobileUtils;
import com.torlevex.LSA_College.util.staff.MobileConstants;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists the staff member's own venue requests with their status, and opens VenueRequestActivity
 * for a new one.
 */
public class RequestedVenueStatusActivity extends LSAStaffActionBarBaseClass {

    /**
     * Created once in onCreate and reused by every fetch; each reply swaps in a new array rather
     * than building a new adapter.
     */
    private VenueRequestAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_requested_venue_status);
        showBackButton();

        RecyclerView recyclerView = findViewById(R.id.requestedVenueStatus_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        // Starting with an empty JSONArray instead of null lets getItemCount return 0 until the
        // first server reply arrives.
        adapter = new VenueRequestAdapter(new JSONArray());
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The fetch runs here rather than in onCreate, so it also runs on the first start
        // (onResume follows onCreate) and again after returning from VenueRequestActivity, which
        // makes a request just sent show up.
        fetchVenueRequests();
    }

    /**
     * The public signature taking a View is the form a layout onClick attribute needs; it only
     * starts the request form and does no refresh itself.
     */
    public void onNewVenueRequestClick(View view) {
        startActivity(new Intent(this, VenueRequestActivity.class));
    }

    /**
     * Sends only the module and operation ids; which staff member's requests come back is left to
     * ServerMethods and the server.
     */
    private void fetchVenueRequests() {
        new LSAsyncTask<>(this, new DoAsASyncTask<Void, Void, Object>() {
            @Override
            public Object doInBackground(Void... params) {
                ArrayList<BasicNameValuePair> nameValuePairList = new ArrayList<>();
                nameValuePairList.add(new BasicNameValuePair("moduleId", MobileConstants.VenueRequest.VENUE_MODULE));
                nameValuePairList.add(new BasicNameValuePair("operationId", MobileConstants.VenueRequest.VENUE_BOOKING_REQUEST_LIST));
                return ServerMethods.connectToServer(nameValuePairList);
            }

            @Override
            public void onPostExecute(Object result) {
                if (result instanceof JSONArray) {
                    adapter.swapData((JSONArray) result);
                } else {
                    // Any reply that is not a JSONArray, such as an error String or null (shown as
                    // "null"), is toasted as text. The list is then emptied so stale rows from an
                    // earlier fetch do not stay on screen.
                    Toast.makeText(RequestedVenueStatusActivity.this, String.valueOf(result), Toast.LENGTH_SHORT).show();
                    adapter.swapData(new JSONArray());
                }
            }

            @Override
            public void onPreExecute() {
            }

            @Override
            public void onProgressUpdate(Void... values) {
            }

            @Override
            public void onCancelled() {
            }

            @Override
            public void onCancelled(Object result) {
            }
        }).execute();
    }

    /**
     * Static nested adapter: it binds rows purely from its JSONArray and does not touch the
     * activity.
     */
    static class VenueRequestAdapter extends RecyclerView.Adapter<VenueRequestAdapter.ViewHolder> {

        private JSONArray data;

        VenueRequestAdapter(JSONArray data) {
            this.data = data;
        }

        /**
         * Replaces the reference and redraws every row; there is no per-item diff, so the new
         * array fully defines the list.
         */
        void swapData(JSONArray data) {
            this.data = data;
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.requested_venue_status_tile, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            JSONObject object = MobileUtils.getJSONObject(data, position);
            holder.venue.setText(MobileUtils.getJSONString(object, "venueName"));
            holder.date.setText(MobileUtils.getJSONString(object, "startDate"));
            // Each number is zero-padded to two digits, so fromHH 9, fromMM 5, toHH 10, toMM 30
            // gives "09:05 - 10:30".
            holder.time.setText(String.format("%02d:%02d - %02d:%02d", MobileUtils.getJSONInt(object, "fromHH"), MobileUtils.getJSONInt(object, "fromMM"),
                    MobileUtils.getJSONInt(object, "toHH"), MobileUtils.getJSONInt(object, "toMM")));
            holder.purpose.setText(MobileUtils.getJSONString(object, "purpose"));
            holder.status.setText(MobileUtils.getJSONString(object, "status"));
        }

        @Override
        public int getItemCount() {
            // Row count follows the current array, so it is 0 after an error reply and before the
            // first load.
            return data.length();
        }

        static class ViewHolder extends RecyclerView.ViewHolder {

            TextView venue, date, time, purpose, status;

            ViewHolder(@NonNull View itemView) {
                super(itemView);
                venue = itemView.findViewById(R.id.requestedVenueStatusTile_venue);
                date = itemView.findViewById(R.id.requestedVenueStatusTile_date);
                time = itemView.findViewById(R.id.requestedVenueStatusTile_time);
                purpose = itemView.findViewById(R.id.requestedVenueStatusTile_purpose);
                status = itemView.findViewById(R.id.requestedVenueStatusTile_status);
            }
        }
    }
}
