/*
 * Shows a list of vehicle requests fetched from the server and lets the user start a new request
 * or act on an existing one. onCreate attaches an adapter to an empty JSONArray and starts a
 * fetch, onResume fetches again, and each usable response replaces the adapter's array through
 * swapData. For each row, its status and allocation codes decide whether a reimbursement link,
 * which opens TransportRequestActivity with that row's JSON, or a driver-details dialog is
 * offered. Pressing back goes to StaffHomePageNew.
 */
package com.torlevex.LSA_College.activities.staff;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torlevex.LSA_College.R;
import com.torlevex.LSA_College.server.staff.ServerMethods;
import com.torlevex.LSA_College.system.common.DoAsASyncTask;
import com.torlevex.LSA_College.system.common.LSAsyncTask;
import com.torlevex.LSA_College.util.common.MobileUtils;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class VehicleRequestActivity extends LSAStaffActionBarBaseClass {
    Button addVehicleRequestBtn;
    TextView message;
    RecyclerView recyclerView;
    /**
     * Holds the array most recently given to the adapter; each successful fetch replaces the whole
     * reference rather than editing it.
     */
    JSONArray vehicleRequestJsonList;
    RecyclerViewAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vehicle_request);
        addVehicleRequestBtn = (Button) findViewById(R.id.button_vehiclerequest_new);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_vehiclerequest);
        // Starting with an empty array makes getItemCount return 0 until the first response
        // arrives, instead of failing on a null array.
        vehicleRequestJsonList = new JSONArray();
        adapter = new RecyclerViewAdapter(vehicleRequestJsonList);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(false);
        // Android calls onResume right after onCreate, so the first launch sends this request
        // twice, once from here and once from onResume.
        fetchVehicleRequestList();
    }


    /**
     * Builds the moduleId and operationId pair inside doInBackground, sends it through
     * ServerMethods, and passes the returned object to onPostExecute, which decides whether it
     * replaces the list.
     */
    private void fetchVehicleRequestList() {
        new LSAsyncTask(VehicleRequestActivity.this, new DoAsASyncTask() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public Object doInBackground(Object... params) {
                ArrayList<BasicNameValuePair> requestParams = new ArrayList<BasicNameValuePair>();
                requestParams.add(new BasicNameValuePair("moduleId", "vehicleModule"));
                requestParams.add(new BasicNameValuePair("operationId", "FETCH_VEHICLE_REQUEST"));
                Object respObj = ServerMethods.connectToServer(requestParams);
                return respObj;
            }


            @Override
            public void onProgressUpdate(Object... values) {
            }

            @Override
            public void onPostExecute(Object response) {
                // A String response is not a list and is ignored, so the rows already on screen
                // stay as they are; a null response is ignored the same way.
                if (response instanceof String)
                    return;
                if (response == null)
                    return;
                try {
                    // If the response is some other type, the cast throws before the field is
                    // assigned, and the catch leaves both the field and the adapter unchanged.
                    vehicleRequestJsonList = (JSONArray) response;
                    adapter.swapData(vehicleRequestJsonList);
                } catch (Exception e) {
                    e.printStackTrace();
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

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the list each time the screen returns to the foreground, for example after
        // coming back from TransportRequestActivity.
        fetchVehicleRequestList();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // FLAG_ACTIVITY_CLEAR_TOP brings an existing StaffHomePageNew on the back stack to the
        // front and removes the activities above it, rather than stacking a second copy.
        Intent intent = new Intent(this, StaffHomePageNew.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }


    /**
     * The public signature with a single View parameter is the form that a layout's
     * android:onClick attribute needs.
     */
    public void onCreateVehicleRequestClick(View v) {
        Intent createVehicleRequestActivity = new Intent(this, TransportRequestActivity.class);
        startActivity(createVehicleRequestActivity);

    }


    /**
     * Renders one staff_vehicle_request_tile per element of a JSONArray and wires each row's
     * action links from that element's fields.
     */
    class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.MyViewHolder> {
        private JSONArray data;
        /**
         * Set when the first view holder is inflated and later reused as the inflate parent for
         * the driver dialog's layout. Rows, and so their links, exist only after this has been
         * set.
         */
        private ViewGroup parent;

        public RecyclerViewAdapter(JSONArray data) {
            this.data = data;
        }

        public void swapData(JSONArray data) {
            this.data = data;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            // data is never null here, because the constructor gets an empty array and
            // onPostExecute returns before swapData on a null response.
            return data.length();
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.staff_vehicle_request_tile, parent, false);
            this.parent = parent;
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            // Rows whose element is not available as a JSONObject keep whatever text the recycled
            // holder last showed, because the null check skips all binding.
            JSONObject jsonObject = MobileUtils.getJSONObject(data, position);
            if (jsonObject != null) {
                holder.vehicleType.setText(MobileUtils.getJSONString(jsonObject, "vehicleTypeStr"));
                holder.date.setText(MobileUtils.getJSONString(jsonObject, "fromDateTime") + " - " + MobileUtils.getJSONString(jsonObject, "toDateTime"));
                holder.status.setText(MobileUtils.getJSONString(jsonObject, "statusStr"));
                String allocationStatus = MobileUtils.getJSONString(jsonObject, "allocationStatus");
                String statusCode = MobileUtils.getJSONString(jsonObject, "status");
                // Holders are recycled, so both links are hidden first. Without this, a link made
                // visible for an earlier row would stay visible on a row that does not qualify.
                holder.reimburseLink.setVisibility(View.GONE);
                holder.driverLink.setVisibility(View.GONE);
                // Case table for status "2": allocation "3" shows the reimburse link; "4" shows it
                // and also sends hideReimburseBtn; "2" shows the driver link. Any other status or
                // allocation shows neither link.
                if (statusCode.equalsIgnoreCase("2")) {
                    if (allocationStatus.equalsIgnoreCase("3") || allocationStatus.equalsIgnoreCase("4")) {
                        holder.reimburseLink.setVisibility(View.VISIBLE);
                        // The listener captures this bind's jsonObject and allocationStatus. A
                        // recycled holder gets a fresh listener on its next qualifying bind, so a
                        // click always uses the row currently shown.
                        holder.reimburseLink.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(VehicleRequestActivity.this, TransportRequestActivity.class);
                                // The whole row is sent as a JSON string so the target screen can
                                // rebuild it, and the extra showReimburseUploadLink marks this as
                                // the reimbursement path.
                                intent.putExtra("jsonObject", jsonObject.toString());
                                intent.putExtra("showReimburseUploadLink", true);
                                if (allocationStatus.equalsIgnoreCase("4")) {
                                    intent.putExtra("hideReimburseBtn", true);
                                }
                                startActivity(intent);
                            }
                        });
                    } else if (allocationStatus.equalsIgnoreCase("2")) {
                        holder.driverLink.setVisibility(View.VISIBLE);
                        holder.driverLink.setOnClickListener(v -> {
                            // A new dialog is built on each click from the row's vehicle and
                            // driver fields, so the values it shows are those of the row at the
                            // moment it was bound.
                            AlertDialog.Builder vehicleEntryBuilder = new AlertDialog.Builder(VehicleRequestActivity.this);
                            LinearLayout layout = (LinearLayout) LayoutInflater.from(VehicleRequestActivity.this)
                                    .inflate(R.layout.staff_vehicle_request_driver_tile, parent, false);

                            TextView vehicleNo = (TextView) layout.findViewById(R.id.tv_vehiclerequest_vehicle_no);
                            vehicleNo.setText("VEHICLE NO : " + MobileUtils.getJSONString(jsonObject, "vehicleNo"));
                            TextView vehicleMake = (TextView) layout.findViewById(R.id.tv_vehiclerequest_vehicle_make);
                            vehicleMake.setText("VEHICLE MAKE : " + MobileUtils.getJSONString(jsonObject, "vehicleMake"));
                            TextView vehicleModel = (TextView) layout.findViewById(R.id.tv_vehiclerequest_vehicle_model);
                            vehicleModel.setText("VEHICLE MODEL : " + MobileUtils.getJSONString(jsonObject, "vehicleModel"));

                            TextView vehicleDriverId = (TextView) layout.findViewById(R.id.tv_vehiclerequest_driver_id);
                            // An empty driverId is shown as "- -" instead of leaving a bare label;
                            // driverName below follows the same rule.
                            if (MobileUtils.getJSONString(jsonObject, "driverId").isEmpty()) {
                                vehicleDriverId.setText("DRIVER ID : - -");
                            } else {
                                vehicleDriverId.setText("DRIVER ID : " + MobileUtils.getJSONString(jsonObject, "driverId"));
                            }
                            TextView vehicleDriverName = (TextView) layout.findViewById(R.id.tv_vehiclerequest_driver_name);
                            if (MobileUtils.getJSONString(jsonObject, "driverName").isEmpty()) {
                                vehicleDriverName.setText("DRIVER NAME : - -");
                            } else {
                                vehicleDriverName.setText("DRIVER NAME : " + MobileUtils.getJSONString(jsonObject, "driverName"));
                            }
                            vehicleEntryBuilder.setView(layout);
                            vehicleEntryBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    dialog.cancel();
                                }
                            });
                            AlertDialog alert = vehicleEntryBuilder.create();
                            alert.show();
                            // Starts the FETCH_DRIVER_DETAIL request after the dialog is already
                            // shown, so the dialog first appears with the row's own fields.
                            fetchDriversDetail();
                        });
                    }
                }
            }
        }

        /**
         * Sends the vehicleModule and FETCH_DRIVER_DETAIL pair through ServerMethods off the UI
         * callbacks; onPostExecute returns early on a String response and makes no other use of
         * the result.
         */
        private void fetchDriversDetail() {
            new LSAsyncTask(VehicleRequestActivity.this, new DoAsASyncTask() {
                @Override
                public void onPreExecute() {
                }

                @Override
                public Object doInBackground(Object... params) {
                    ArrayList<BasicNameValuePair> requestParams = new ArrayList<BasicNameValuePair>();
                    requestParams.add(new BasicNameValuePair("moduleId", "vehicleModule"));
                    requestParams.add(new BasicNameValuePair("operationId", "FETCH_DRIVER_DETAIL"));
                    Object respObj = ServerMethods.connectToServer(requestParams);
                    return respObj;
                }


                @Override
                public void onProgressUpdate(Object... values) {
                }

                @Override
                public void onPostExecute(Object response) {
                    if (response instanceof String)
                        return;
                }

                @Override
                public void onCancelled(Object result) {
                }

                @Override
                public void onCancelled() {
                }

            }).execute();
        }

        /**
         * Looks up the five text views once, when the holder is created, so onBindViewHolder can
         * set text and visibility without searching the row's views on every bind.
         */
        class MyViewHolder extends RecyclerView.ViewHolder {

            TextView vehicleType;
            TextView status;
            TextView date;
            TextView reimburseLink;
            TextView driverLink;

            public MyViewHolder(View view) {
                super(view);
                vehicleType = (TextView) view.findViewById(R.id.tv_vehiclerequest_vehicletype);
                status = (TextView) view.findViewById(R.id.tv_vehiclerequest_status);
                date = (TextView) view.findViewById(R.id.tv_vehiclerequest_date);
                reimburseLink = (TextView) view.findViewById(R.id.tv_vehiclerequest_reimburseLink);
                driverLink = (TextView) view.findViewById(R.id.tv_vehiclerequest_driverLink);
            }

        }

    }

}
