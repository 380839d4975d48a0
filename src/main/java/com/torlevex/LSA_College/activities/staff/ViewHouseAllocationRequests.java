/*
 * Shows house allotment history in a list and offers either an add or a change accommodation
 * button, as the server decides. onCreate binds one adapter over an empty array and hides both
 * buttons. Each onResume sends HOUSE_ALOTMENT_HISTORY and parses the string reply. It then shows
 * the server's message if errorFlag is set, picks the button from isChangeVisible, and swaps the
 * new array into the same adapter. Back navigation returns to StaffHomePageNew.
 */
package com.torlevex.LSA_College.activities.staff;

import android.content.Context;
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
import com.torlevex.LSA_College.server.common.ServerConnection;
import com.torlevex.LSA_College.system.common.DoAsASyncTask;
import com.torlevex.LSA_College.system.common.LSAsyncTask;
import com.torlevex.LSA_College.system.common.LoginUtils;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewHouseAllocationRequests extends LSAStaffActionBarBaseClass {

    /**
     * One adapter lives as long as the activity; refreshes replace its array through swapData
     * instead of creating a new adapter.
     */
    private HouseAllocationRequestAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_house_allocation_requests);

        RecyclerView recyclerViewHouseAllocationRequestsList = findViewById(R.id.recyclerView_viewHouseAllocationRequests_list);
        recyclerViewHouseAllocationRequestsList.setLayoutManager(new LinearLayoutManager(ViewHouseAllocationRequests.this, RecyclerView.VERTICAL, false));
        // Starting with an empty array makes getItemCount return 0 until the first reply arrives.
        adapter = new HouseAllocationRequestAdapter(ViewHouseAllocationRequests.this, new JSONArray());
        recyclerViewHouseAllocationRequestsList.setAdapter(adapter);

        // Both buttons stay hidden until onPostExecute decides which one fits.
        findViewById(R.id.button_viewHouseAllocationRequests_addAccommodation).setVisibility(View.GONE);
        findViewById(R.id.button_viewHouseAllocationRequests_changeAccommodation).setVisibility(View.GONE);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the list and the button choice update after coming back from
        // the request screens.
        fetchHouseAllocationHistory();

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The home page is started with NEW_TASK and CLEAR_TOP, and finish() then ends this
        // screen.
        Intent intent = new Intent(ViewHouseAllocationRequests.this, StaffHomePageNew.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * The View parameter fits Android's onClick handler signature; the view itself is not read.
     */
    public void onAddAccommodationClick(View view) {
        Intent intent = new Intent(this, NewHouseAllocationRequest.class);
        startActivity(intent);
    }

    public void onChangeAccommodationClick(View view) {
        Intent intent = new Intent(this, ChangeHouseAllocationRequest.class);
        startActivity(intent);
    }

    /**
     * Static, so it holds no activity reference beyond the Context it is given for inflating
     * tiles.
     */
    static class HouseAllocationRequestAdapter extends RecyclerView.Adapter<HouseAllocationRequestAdapter.ViewHolder> {

        private JSONArray data;
        private final Context context;

        HouseAllocationRequestAdapter(Context context, JSONArray data) {
            this.context = context;
            this.data = data;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_house_history, parent, false);
            return new ViewHolder(view);
        }

        /**
         * Replaces the array reference and rebinds every row; an empty array simply shows an empty
         * list.
         */
        public void swapData(JSONArray data) {
            this.data = data;
            notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            try {
                // houseNo and houseType are required: getString throws when a key is missing, and
                // the catch leaves the tile's remaining views unchanged.
                JSONObject jsonObject = data.getJSONObject(position);

                holder.houseNo.setText(jsonObject.getString("houseNo"));
                holder.houseType.setText(jsonObject.getString("houseType"));

                // Optional dates fall back to "--", so each bind sets both date views either way.
                if (jsonObject.has("fromDate"))
                    holder.occupationDate.setText(jsonObject.getString("fromDate"));
                else
                    holder.occupationDate.setText("--");

                if (jsonObject.has("orderDate"))
                    holder.allotmentDate.setText(jsonObject.getString("orderDate"));
                else
                    holder.allotmentDate.setText("--");

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return data.length();
        }

        /**
         * Keeps the four TextViews found once per inflated item_house_history view.
         */
        static class ViewHolder extends RecyclerView.ViewHolder {

            TextView houseNo, houseType, allotmentDate, occupationDate;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                houseType = itemView.findViewById(R.id.textView_houseHistoryTile_houseType);
                houseNo = itemView.findViewById(R.id.textView_houseHistoryTile_houseNumber);
                allotmentDate = itemView.findViewById(R.id.textView_houseHistoryTile_allotmentDate);
                occupationDate = itemView.findViewById(R.id.textView_houseHistoryTile_occupationDate);
            }
        }
    }

    private void fetchHouseAllocationHistory() {

        new LSAsyncTask(this, new DoAsASyncTask() {

            @Override
            public Object doInBackground(Object... objects) {
                ArrayList<BasicNameValuePair> paramList = new ArrayList<>();
                paramList.add(new BasicNameValuePair("moduleId", "staffModule"));
                paramList.add(new BasicNameValuePair("operationId", "HOUSE_ALOTMENT_HISTORY"));

                return ServerConnection.connectToUrl(paramList, LoginUtils.URL);
            }

            @Override
            public void onPreExecute() {

            }

            @Override
            public void onProgressUpdate(Object... objects) {

            }

            @Override
            public void onPostExecute(Object o) {

                // Only String replies are parsed; anything else leaves the list and buttons as
                // they are.
                if (o instanceof String) {
                    // These defaults apply when parsing fails: an empty list and the add button.
                    JSONArray jsonArray = new JSONArray();
                    boolean isChangeVisible = false;

                    try {

                        JSONObject jsonObject = new JSONObject((String) o);
                        JSONObject screenObj = jsonObject.getJSONObject("screenObj");
                        // Read before errorFlag, so even an error reply needs screenObj and
                        // isChangeVisible, or the exception skips the toast. With errorFlag true,
                        // message "m" and isChangeVisible true, the code shows "m", empties the
                        // list and shows the change button.
                        isChangeVisible = screenObj.getBoolean("isChangeVisible");

                        if (jsonObject.getBoolean("errorFlag"))
                            Toast.makeText(getApplicationContext(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                        else
                            jsonArray = screenObj.getJSONArray("data");

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Exactly one button is shown and the other is hidden, so later refreshes
                    // with a different answer show only the matching button.
                    if (isChangeVisible) {
                        findViewById(R.id.button_viewHouseAllocationRequests_addAccommodation).setVisibility(View.GONE);
                        findViewById(R.id.button_viewHouseAllocationRequests_changeAccommodation).setVisibility(View.VISIBLE);
                    } else {
                        findViewById(R.id.button_viewHouseAllocationRequests_changeAccommodation).setVisibility(View.GONE);
                        findViewById(R.id.button_viewHouseAllocationRequests_addAccommodation).setVisibility(View.VISIBLE);
                    }

                    // Called on every parsed String reply, so an error or a failed parse empties a
                    // list shown earlier.
                    adapter.swapData(jsonArray);
                }
            }

            @Override
            public void onCancelled(Object result) {

            }

            @Override
            public void onCancelled() {

            }
        }).execute();
    }
}
