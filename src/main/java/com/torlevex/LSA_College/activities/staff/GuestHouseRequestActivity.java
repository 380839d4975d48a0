/*
 * Shows the booking requests for the guest house picked in the spinner on the date shown in the
 * booking-date field. The guest-house names come from the "guestHouseList" intent extra. Picking a
 * house or confirming a date calls getDataList. It sends a FETCH_BOOKING_LST request on a
 * background task and hands the result to GuestAdapter, which draws one tile per JSON object. A
 * String result is a message: it is shown as a toast and the list is emptied.
 */
package com.torlevex.LSA_College.activities.staff;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torlevex.LSA_College.R;
import com.torlevex.LSA_College.server.staff.ServerMethods;
import com.torlevex.LSA_College.system.common.Constants;
import com.torlevex.LSA_College.system.common.DoAsASyncTask;
import com.torlevex.LSA_College.system.common.LSAsyncTask;
import com.torlevex.LSA_College.util.common.MobileUtils;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class GuestHouseRequestActivity extends LSAStaffActionBarBaseClass {

    RecyclerView recyclerView;
    RecyclerView.LayoutManager layoutManager;
    GuestAdapter guestAdapter;
    Spinner spinner_guest_house;
    ArrayAdapter<String> guest_house_adapter;
    TextView tv_booking_date;
    /**
     * Backs the spinner adapter, so a name's position in this list decides the guestId sent to the
     * server.
     */
    ArrayList<String> guest_house_list;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guest_house_request);
        // A missing extra falls back to an empty list, so the spinner adapter always gets a list.
        if ((ArrayList<String>) this.getIntent().getStringArrayListExtra("guestHouseList") != null) {
            guest_house_list = (ArrayList<String>) this.getIntent().getStringArrayListExtra("guestHouseList");
        } else {
            guest_house_list = new ArrayList<>();
        }
        tv_booking_date = (TextView) findViewById(R.id.tv_booking_date);
        spinner_guest_house = (Spinner) findViewById(R.id.guest_house_spinner);
        guest_house_adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, guest_house_list);
        spinner_guest_house.setAdapter(guest_house_adapter);
        // Each spinner selection fetches the list again for the newly chosen house, using the date
        // currently shown.
        spinner_guest_house.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                getDataList();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.guest_request_list_recycler);
        layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // Starts with an empty array, so getItemCount is 0 until the first reply arrives through
        // swapData.
        guestAdapter = new GuestAdapter(this, new JSONArray());
        recyclerView.setAdapter(guestAdapter);
        // The first fetch runs at once with the default spinner selection and the date field's
        // starting text.
        getDataList();
    }

    /**
     * Shows the date picker in a popup centred over the tapped view. The view must be a TextView,
     * because the chosen date is written back into it.
     */
    public void OnBookingDateClick(View view) {
        LinearLayout layout;
        LayoutInflater layoutInflater = (LayoutInflater) getLayoutInflater();
        layout = (LinearLayout) layoutInflater.inflate(R.layout.staff_date_picker, null);
        DatePicker datePicker = (DatePicker) layout.findViewById(R.id.datePicker);
        Button okBtn = (Button) layout.findViewById(R.id.set);
        PopupWindow popupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
        final View vie = view;
        okBtn.setOnClickListener(v -> {
            // DatePicker months count from 0, so 1 is added. Nothing is zero-padded, so month
            // index 2 on day 5 gives "5/3/" followed by the four-digit year.
            int month = datePicker.getMonth() + 1;
            String ret = "";
            ret += datePicker.getDayOfMonth() + "/" + month + "/" + datePicker.getYear();
            ((TextView) vie).setText(ret);
            getDataList();
            popupWindow.dismiss();
        });
    }

    /**
     * The spinner and date field are read when doInBackground runs, so each request carries the
     * selection and date current at that moment.
     */
    private void getDataList() {
        LSAsyncTask lsAsyncTask = new LSAsyncTask(GuestHouseRequestActivity.this, new DoAsASyncTask() {
            @Override
            public Object doInBackground(Object... params) {
                ArrayList<BasicNameValuePair> params1 = new ArrayList<>();
                params1.add(new BasicNameValuePair("moduleId", "guestModule"));
                params1.add(new BasicNameValuePair("operationId", "FETCH_BOOKING_LST"));
                // ArrayAdapter item ids equal positions, so guestId is the position plus one. The
                // first house sends "1" and the third sends "3".
                params1.add(new BasicNameValuePair("guestId",
                        String.valueOf(spinner_guest_house.getSelectedItemId() + 1)));
                // The date goes to the server exactly as displayed, in the day/month/year form
                // written by OnBookingDateClick.
                params1.add(new BasicNameValuePair("bookingDate", tv_booking_date.getText().toString()));
                return ServerMethods.connectToServer(params1);
            }

            @Override
            public void onPostExecute(Object o) {
                // The server helper can return a String as a message. Any other result is taken to
                // be the array of bookings.
                if (o instanceof String) {
                    Toast.makeText(GuestHouseRequestActivity.this, (String) o, Toast.LENGTH_SHORT).show();
                    guestAdapter.swapData(new JSONArray());
                } else {
                    JSONArray guest_house_json_array = (JSONArray) o;
                    guestAdapter.swapData(guest_house_json_array);
                }
            }

            @Override
            public void onProgressUpdate(Object... values) {

            }

            @Override
            public void onCancelled() {

            }

            @Override
            public void onCancelled(Object cancelled) {

            }

            @Override
            public void onPreExecute() {

            }
        });
        lsAsyncTask.execute();
    }

    /**
     * Binds each element of the current JSONArray to one guest_house_request_tile row.
     */
    public class GuestAdapter extends RecyclerView.Adapter<GuestAdapter.GuestHolder> {

        Context mContext;
        JSONArray json_guest_house_request;

        public GuestAdapter(GuestHouseRequestActivity activity, JSONArray name) {
            mContext = activity;
            json_guest_house_request = name;
        }

        /**
         * Replaces the whole array reference and redraws every row. No diffing is done, so the old
         * array is simply dropped.
         */
        public void swapData(JSONArray modifiedName) {

            json_guest_house_request = modifiedName;
            notifyDataSetChanged();

        }

        public class GuestHolder extends RecyclerView.ViewHolder {
            TextView bookedFor;
            TextView email;
            TextView memberNum;
            TextView roomsNum;
            TextView arrivalDate;
            TextView departureDate;
            TextView bookingStatus;
            TextView paymentStatus;

            public GuestHolder(View itemView) {
                super(itemView);
                bookedFor = itemView.findViewById(R.id.tv_booked_for);
                email = itemView.findViewById(R.id.tv_email);
                memberNum = itemView.findViewById(R.id.tv_member_num);
                roomsNum = itemView.findViewById(R.id.tv_room_num);
                arrivalDate = itemView.findViewById(R.id.tv_arrival_date);
                departureDate = itemView.findViewById(R.id.tv_departure_date);
                bookingStatus = itemView.findViewById(R.id.tv_booking_status);
                paymentStatus = itemView.findViewById(R.id.tv_payment_status);
            }
        }

        @Override
        public GuestHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View itemView = inflater.inflate(R.layout.guest_house_request_tile, parent, false);
            return new GuestHolder(itemView);
        }

        @Override
        public void onBindViewHolder(GuestHolder holder, int position) {
            // The guest name and payment status are read from the element itself. The other fields
            // come from its nested gustRoomBookingTbl object.
            JSONObject json_object = MobileUtils.getJSONObject(json_guest_house_request, position);
            if (json_object != null) {
                JSONObject gustRoomBookingTbl = MobileUtils.getJSONObject(json_object, "gustRoomBookingTbl");
                holder.bookedFor.setText(MobileUtils.getJSONString(json_object, "gstFullNm"));
                // Email, counts, dates and booking status are set only when the nested object is
                // present.
                if (gustRoomBookingTbl != null) {
                    holder.email.setText(MobileUtils.getJSONString(gustRoomBookingTbl, "gustEmail"));
                    holder.memberNum.setText(MobileUtils.getJSONString(gustRoomBookingTbl, "noOfMembrs"));
                    holder.roomsNum.setText(MobileUtils.getJSONString(gustRoomBookingTbl, "noOfRoomsRequrd"));
                    holder.arrivalDate.setText(MobileUtils.getJSONString(gustRoomBookingTbl, "expctdArrvl"));
                    holder.departureDate.setText(MobileUtils.getJSONString(gustRoomBookingTbl, "expctdDprtr"));
                    // bookingStatus is read as an int and turned into display text by
                    // Constants.BookingStatus.label.
                    holder.bookingStatus.setText(Constants.BookingStatus.label(MobileUtils.getJSONInt(gustRoomBookingTbl, "bookingStatus")));
                }
                holder.paymentStatus.setText(MobileUtils.getJSONString(json_object, "paymentStatus"));
            }
        }

        @Override
        public int getItemCount() {
            // One row per array element.
            return json_guest_house_request.length();
        }
    }


}
