/*
 * Drives a staff form for requesting transport and, when opened with a stored request, for
 * withdrawing it or claiming reimbursement. onCreate wires the pickers, prefills the fields from a
 * JSON string extra when one is given, locks the trip fields in claim mode, and then loads the
 * vehicle and fuel lists from the server. The submit and claim handlers validate the form and send
 * it on an LSAsyncTask. Submit, claim and withdraw each close the screen when the server reports
 * no error. The distance that submit and claim send lives in the shared distance field, which
 * calculate() refreshes from the geocoded source and destination text.
 */
package com.torlevex.LSA_College.activities.staff;

import android.Manifest;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.torlevex.LSA_College.R;
import com.torlevex.LSA_College.server.common.ServerConnection;
import com.torlevex.LSA_College.server.staff.ServerMethods;
import com.torlevex.LSA_College.system.common.DoAsASyncTask;
import com.torlevex.LSA_College.system.common.LSAsyncTask;
import com.torlevex.LSA_College.system.common.LoginUtils;
import com.torlevex.LSA_College.system.common.Utility;
import com.torlevex.LSA_College.util.common.FileChooser;
import com.torlevex.LSA_College.util.common.MobileUtils;
import com.torlevex.LSA_College.util.common.MultiPartUtility;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TransportRequestActivity extends LSAStaffActionBarBaseClass {

    private Spinner vehicleTypeSpinner;
    private Spinner fuelTypeSpinner;
    private ArrayAdapter<String> fuelTypeAdapter;
    private ArrayList<String> fuelTypeList;
    private ArrayAdapter<String> vehicleTypeAdapter;
    private ArrayList<String> vehicleTypeList;
    private Button submitBtn;
    private Button reimburseBtn;
    private Button withdrawBtn;

    private TextView tv_fromDatePicker;
    private TextView tv_toDatePicker;
    private TextView tv_fromTimePicker;
    private TextView tv_toTimePicker;
    private TextView tv_purpose;
    private TextView tv_source;
    private TextView tv_destination;
    private TextView tv_distance;
    private TextView tv_capacity;
    private TextView tv_browseFile;
    private TextView tv_browseText;

    /**
     * Request code that onRequestPermissionsResult matches to know that the answer belongs to the
     * location prompt from requestLocationPermission.
     */
    private static final int REQUEST_LOCATION = 1111;
    /**
     * Stored request parsed from the jsonObject extra, and null for a new request. The claim
     * handler edits it and resends it, and fetchVehicleType reads it to preselect the spinners.
     */
    private JSONObject reimburseDataJsonObj;
    /**
     * Serial number of the stored request, which withdraw sends and uploadFile puts in the file
     * name. It stays "0" when no stored request is passed.
     */
    String reqSerialNo = "0";
    /**
     * File picked in claim mode. Claim validation requires that it is set and exists on disk.
     */
    File reimburseFile;
    LinearLayout reimbursement_layout;
    /**
     * Trip distance shared between the geocoding task that writes it in kilometres and the submit
     * and claim tasks that send it. It starts at 0, or at the stored request's distance.
     */
    Double distance = 0d;
    /**
     * Read from intent extras: the first switches to claim mode, and the second hides the
     * reimburse button within that mode.
     */
    private Boolean showReimburseUploadLink = false, hideReimburseButton = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transport_request);

        // Both extras default to false, so a plain launch shows the new-request form.
        showReimburseUploadLink = getIntent().getBooleanExtra("showReimburseUploadLink",false);
        hideReimburseButton = getIntent().getBooleanExtra("hideReimburseBtn",false);

        vehicleTypeSpinner = (Spinner) findViewById(R.id.vehicle_type_spinner);
        fuelTypeSpinner = (Spinner) findViewById(R.id.fuel_type_spinner);
        vehicleTypeList = new ArrayList<>();
        fuelTypeList = new ArrayList<>();
        // The adapters wrap the lists directly, so fetchVehicleType only has to fill the lists and
        // notify the adapters.
        vehicleTypeAdapter = new ArrayAdapter<>(this,android.R.layout.simple_spinner_dropdown_item,vehicleTypeList);
        vehicleTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        vehicleTypeSpinner.setAdapter(vehicleTypeAdapter);
        fuelTypeAdapter = new ArrayAdapter<>(this,android.R.layout.simple_spinner_dropdown_item,fuelTypeList);
        fuelTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        fuelTypeSpinner.setAdapter(fuelTypeAdapter);
        tv_fromDatePicker = (TextView) findViewById(R.id.tv_from_date);
        tv_toDatePicker = (TextView) findViewById(R.id.tv_to_date);

        // Each date and time field opens its own popup picker, which writes its result back into
        // that same field.
        tv_fromDatePicker.setOnClickListener(
                (tv_fromDatePicker1) -> {
                    setTransportToAndFromDate(tv_fromDatePicker1,tv_fromDatePicker,"from");
                });
        tv_toDatePicker.setOnClickListener(
                (tv_toDatePicker1) -> {
                    setTransportToAndFromDate(tv_toDatePicker1,tv_toDatePicker,"to");
                });

        tv_fromTimePicker = (TextView) findViewById(R.id.tv_from_time);
        tv_fromTimePicker.setOnClickListener((tv_fromTimePicker1 -> setTransportToAndFromTime(tv_fromTimePicker1,tv_fromTimePicker)));
        tv_toTimePicker = (TextView) findViewById(R.id.tv_to_time);
        tv_toTimePicker.setOnClickListener((tv_toTimePicker1 -> setTransportToAndFromTime(tv_toTimePicker1,tv_toTimePicker)));


        tv_purpose = (TextView) findViewById(R.id.tv_purpose);
        Utility.checkLength(this,tv_purpose,100);
        tv_source = (TextView) findViewById(R.id.tv_source);
        Utility.checkLength(this,tv_source,100);
        tv_destination = (TextView) findViewById(R.id.tv_destination);
        Utility.checkLength(this,tv_destination,100);
        tv_distance = (TextView) findViewById(R.id.tv_distance);
        tv_capacity = (TextView) findViewById(R.id.tv_capacity);
        Utility.checkLength(this,tv_capacity,2);


        try {
            // Prefill happens only when a stored request is passed. fromDateTime and toDateTime
            // must hold a date and a time separated by a space, the same shape the submit request
            // builds, so index 0 is the date and index 1 the time.
            if(getIntent().getStringExtra("jsonObject") != null) {
                reimburseDataJsonObj = new JSONObject(getIntent().getStringExtra("jsonObject"));
                tv_fromDatePicker.setText(MobileUtils.getJSONString(reimburseDataJsonObj,"fromDateTime").split(" ")[0]);
                tv_fromTimePicker.setText(MobileUtils.getJSONString(reimburseDataJsonObj,"fromDateTime").split(" ")[1]);
                tv_toDatePicker.setText(MobileUtils.getJSONString(reimburseDataJsonObj,"toDateTime").split(" ")[0]);
                tv_toTimePicker.setText(MobileUtils.getJSONString(reimburseDataJsonObj,"toDateTime").split(" ")[1]);
                tv_purpose.setText(MobileUtils.getJSONString(reimburseDataJsonObj,"purpose"));
                tv_distance.setText("Distance : "+MobileUtils.getJSONString(reimburseDataJsonObj,"distance"));
                // The label shows the stored text while the field keeps the parsed number, so a
                // claim sent without a successful new lookup resends that stored distance.
                distance = MobileUtils.getJSONDouble(reimburseDataJsonObj,"distance");
                tv_source.setText(MobileUtils.getJSONString(reimburseDataJsonObj,"source"));
                tv_destination.setText(MobileUtils.getJSONString(reimburseDataJsonObj,"destination"));
                tv_capacity.setText(MobileUtils.getJSONString(reimburseDataJsonObj,"capacity"));
                reqSerialNo = MobileUtils.getJSONString(reimburseDataJsonObj,"requestSerialNo");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        reimburseBtn = (Button)findViewById(R.id.button_transportrequest_reimburse);
        withdrawBtn = (Button)findViewById(R.id.button_transportrequest_withdraw);
        submitBtn = (Button)findViewById(R.id.button_transportrequest_submit);

        // Runs in every mode. The lists arrive later, and the stored request's choices are
        // selected only then.
        fetchVehicleType();
        // Claim mode: withdraw replaces submit, and the reimburse button and upload section appear
        // unless hideReimburseBtn is set.
        if (showReimburseUploadLink){
            reimbursement_layout = (LinearLayout) findViewById(R.id.reimbursement_layout);
            submitBtn.setVisibility(View.GONE);
            
            withdrawBtn.setVisibility(View.VISIBLE);
            if (hideReimburseButton) {
                reimburseBtn.setVisibility(View.GONE);
            }else{
                reimburseBtn.setVisibility(View.VISIBLE);
                reimbursement_layout.setVisibility(View.VISIBLE);
            }
            // Dates, times, spinners, purpose and capacity are locked. Source and destination stay
            // editable because the claim resends them along with a fresh distance.
            tv_fromDatePicker.setFocusable(false);
            tv_fromDatePicker.setClickable(false);
            tv_fromDatePicker.setEnabled(false);
            tv_fromTimePicker.setFocusable(false);
            tv_fromTimePicker.setClickable(false);
            tv_fromTimePicker.setEnabled(false);
            tv_toDatePicker.setFocusable(false);
            tv_toDatePicker.setClickable(false);
            tv_toDatePicker.setEnabled(false);
            tv_toTimePicker.setFocusable(false);
            tv_toTimePicker.setClickable(false);
            tv_toTimePicker.setEnabled(false);

            vehicleTypeSpinner.setFocusable(false);
            vehicleTypeSpinner.setClickable(false);
            vehicleTypeSpinner.setEnabled(false);
            fuelTypeSpinner.setFocusable(false);
            fuelTypeSpinner.setClickable(false);
            fuelTypeSpinner.setEnabled(false);
            findViewById(R.id.tv_purpose).setFocusable(false);
            findViewById(R.id.tv_purpose).setClickable(false);
            tv_capacity.setFocusable(false);
            tv_capacity.setClickable(false);

            tv_browseFile = (TextView) findViewById(R.id.tv_transportrequest_browse);
            tv_browseText= (TextView) findViewById(R.id.tv_transportrequest_selected_file);
            // Picking a file only records it and shows its name; the file is not read until
            // uploadFile runs.
            tv_browseFile.setOnClickListener((tv_browseFile1) -> {
                FileChooser fileChooser = new FileChooser(TransportRequestActivity.this);
                fileChooser.setFileListener(new FileChooser.FileSelectedListener() {
                    @Override
                    public void fileSelected(File file) {
                        reimburseFile = file;
                        tv_browseText.setText(file.getName());
                    }
                });
                fileChooser.showDialog();
            });

        }
    }

    /**
     * Shows a time picker popup over the tapped field. On Set, it writes the time into tv_time as
     * zero-padded hours and minutes, so hour 9 and minute 5 give "09:05".
     */
    private void setTransportToAndFromTime(View tv_fromTimePicker, TextView tv_time) {
        LayoutInflater layoutInflater = (LayoutInflater) getLayoutInflater();
        View view = layoutInflater.inflate(R.layout.student_time_picker, null);
        final TimePicker timePicker = (TimePicker) view.findViewById(R.id.timePicker);
        Button set = (Button) view.findViewById(R.id.set);
        final PopupWindow p = new PopupWindow(view,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        p.setBackgroundDrawable(new ColorDrawable(0));
        p.setFocusable(true);
        p.showAtLocation(tv_fromTimePicker, Gravity.CENTER, 0, 0);
        p.showAsDropDown(tv_fromTimePicker, 0, 0);
        StringBuilder text = new StringBuilder();
        set.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (timePicker.getCurrentHour() < 10) {
                    text.append("0");
                }
                text.append(timePicker.getCurrentHour()).append(":");
                if (timePicker.getCurrentMinute() < 10) {
                    text.append("0");
                }
                text.append(timePicker.getCurrentMinute());
                tv_time.setText(text);
                p.dismiss();
            }
        });
    }

    /**
     * Shows a date picker popup and writes day/month/year with no zero padding. DatePicker months
     * start at 0, so 1 is added and month index 0 is written as 1.
     */
    private void setTransportToAndFromDate(View tv_fromDatePicker, TextView tv_date, String mode) {
        LayoutInflater layoutInflater = (LayoutInflater) getLayoutInflater();
        View view = layoutInflater.inflate(R.layout.staff_date_picker, null);
        final DatePicker datePicker = (DatePicker) view.findViewById(R.id.datePicker);
        Button set = (Button) view.findViewById(R.id.set);
        final PopupWindow window = new PopupWindow(view,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.showAtLocation(tv_fromDatePicker, Gravity.CENTER, 0, 0);
        set.setOnClickListener((set1) -> {
            int month = datePicker.getMonth() + 1;
            tv_date.setText(datePicker.getDayOfMonth() + "/" + month + "/"
                    + datePicker.getYear());
            window.dismiss();

        });
    }

    /**
     * Loads the vehicle and fuel type names from the server into the two spinner lists.
     */
    void fetchVehicleType(){
        final LSAsyncTask getVehicleTypeAsyncTask = new LSAsyncTask<>(this, new DoAsASyncTask() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public Object doInBackground(Object... params) {
                ArrayList<BasicNameValuePair> basicNameValuePairs = new ArrayList<>();
                basicNameValuePairs.add(new BasicNameValuePair("moduleId","vehicleModule"));
                basicNameValuePairs.add(new BasicNameValuePair("operationId","FETCH_VEHICLE_AND_FUEL_TYPE_LIST"));
                Object dataFromServer = ServerMethods.connectToServer(basicNameValuePairs);
                return dataFromServer;
            }

            @Override
            public void onPostExecute(Object o) {
                try {
                    // A String result or null is dropped without any message. Otherwise element 0
                    // of the array holds the vehicle names and element 1 the fuel names, each
                    // turned into text by String.valueOf.
                    if(!(o instanceof String))
                    {
                        if (o == null) return ;
                        JSONArray jsonArray = (JSONArray) o;
                        JSONArray vehicleList = MobileUtils.getJSONArray(jsonArray,0);
                        JSONArray fuelList = MobileUtils.getJSONArray(jsonArray,1);
                        for(int i=0;i<vehicleList.length();i++){
                            String id = String.valueOf(vehicleList.get(i));
                            vehicleTypeList.add(id);
                        }
                        for(int i=0;i<fuelList.length();i++){
                            String id = String.valueOf(fuelList.get(i));
                            fuelTypeList.add(id);
                        }
                        if (reimburseDataJsonObj != null){
                            // Selection is set only after both lists are filled, so the stored
                            // index refers to an existing row. The stored value is 1-based, as
                            // the form sends it.
                            vehicleTypeSpinner.setSelection(MobileUtils.getJSONInt(reimburseDataJsonObj,"vehicleType") - 1);
                            fuelTypeSpinner.setSelection(MobileUtils.getJSONInt(reimburseDataJsonObj,"fuelType") - 1);
                        }
                        // The lists were changed behind the adapters' backs, so this tells both
                        // spinners to redraw.
                        vehicleTypeAdapter.notifyDataSetChanged();
                        fuelTypeAdapter.notifyDataSetChanged();
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            @Override
            public void onProgressUpdate(Object... params) {

            }

            @Override
            public void onCancelled() {

            }

            @Override
            public void onCancelled(Object o) {

            }
        });
        getVehicleTypeAsyncTask.execute();

    }

    /**
     * Button entry point that ignores its view and runs calculate().
     */
    public void OnCalculateDistance(View view) {
        calculate();
    }

    /**
     * Geocodes the source and destination text and stores the straight-line distance between the
     * two best matches in distance, in kilometres. On Android 6 and above without fine location
     * permission, it asks for the permission and stops; the permission callback calls it again
     * once access is granted. If either field is empty, nothing happens.
     */
    private void calculate() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_DENIED) {
            requestLocationPermission();
            return;
        }
        if(!tv_source.getText().toString().isEmpty() && !tv_destination.getText().toString().isEmpty()){
            Geocoder geocoder = new Geocoder(this);
            Geocoder geocoder2 = new Geocoder(this);
            // The lookups block their thread, so they run in a task. A submit or claim that
            // follows queues behind it and sends the distance found here.
            new LSAsyncTask<>(this, new DoAsASyncTask() {
                @Override
                public Object doInBackground(Object... params) {
                    List<Address> destinationAddressList = null;
                    List<Address> sourceAddressList;
                    try {
                        // The 1 limits each lookup to the best match.
                        sourceAddressList = geocoder.getFromLocationName(tv_source.getText().toString(), 1);
                        destinationAddressList = geocoder2.getFromLocationName(tv_destination.getText().toString(), 1);
                        // If either place has no match, the task returns null: the label stays
                        // unchanged and distance keeps its previous value.
                        if (sourceAddressList.size() >= 1 && destinationAddressList.size() >= 1) {
                            Address sourceAddress = sourceAddressList.get(0);
                            Address destinationAddress = destinationAddressList.get(0);

                            float[] results = new float[1];
                            Location.distanceBetween(sourceAddress.getLatitude(), sourceAddress.getLongitude(),
                                    destinationAddress.getLatitude(), destinationAddress.getLongitude(),
                                    results);
                            // distanceBetween gives metres, so 12345.6 m becomes 12.3456 km.
                            distance = (Double.valueOf(results[0])) / 1000;
                            return distance;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    return null;
                }

                @Override
                public void onPostExecute(Object o) {
                    // The label formats the field rather than o, and both hold the same value
                    // here. For example, 12.3456 shows as "Distance : 12.35".
                    if (o != null) {
                        DecimalFormat decimalFormat = new DecimalFormat("0.00");
                        tv_distance.setText("Distance : "+ decimalFormat.format(distance));
                    }
                }

                @Override
                public void onPreExecute() {

                }

                @Override
                public void onProgressUpdate(Object... params) {

                }

                @Override
                public void onCancelled() {

                }

                @Override
                public void onCancelled(Object o) {

                }
            }).execute();
        }
    }
    /**
     * Asks for fine location. The answer arrives in onRequestPermissionsResult under
     * REQUEST_LOCATION.
     */
    private void requestLocationPermission() {
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                REQUEST_LOCATION );
    }
    /**
     * On grant it reruns calculate(). On denial it shows a dialog whose button asks again, and
     * this can repeat for as long as the user keeps denying.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        //Check if request code is same and grantResult length is > 0 and value is == PackageManager.PERMISSION_GRANTED
        if (requestCode == REQUEST_LOCATION) {
            //We have the permission
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                calculate();
            } else {
                //The user has not granted permission
                new AlertDialog.Builder(this)
                        .setTitle("Location permission denied")
                        .setMessage("Please grant access to LOCATION to calculate the distance of the trip")
                        .setPositiveButton("Request Again", (dialog, which) -> requestLocationPermission()).create().show();
            }
        }
    }

    /**
     * Validates the form, starts a distance lookup, then posts the new request with every field
     * and closes the screen if the reply's errorFlag is false.
     */
    public void onCreateTransportRequestClick(View view) {
        if (!validateFields("submit")) return;

        // The lookups' task is queued before this task, so the distance sent below reflects the
        // current source and destination whenever the lookup succeeds.
        calculate();
        final LSAsyncTask transportRequestAsyncTask = new LSAsyncTask<>(this, new DoAsASyncTask() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public Object doInBackground(Object... params) {
                ArrayList<BasicNameValuePair> nameValuePairs = new ArrayList<>();
                nameValuePairs.add(new BasicNameValuePair("moduleId","vehicleModule"));
                nameValuePairs.add(new BasicNameValuePair("operationId","SUBMIT_TRANSPORT_REQUEST"));
                // Date and time are joined with one space, the shape onCreate splits when a stored
                // request is reopened.
                nameValuePairs.add(new BasicNameValuePair("fromDateTime",tv_fromDatePicker.getText()+" "+tv_fromTimePicker.getText()));
                nameValuePairs.add(new BasicNameValuePair("toDateTime",tv_toDatePicker.getText()+" "+tv_toTimePicker.getText()));
                nameValuePairs.add(new BasicNameValuePair("purpose",tv_purpose.getText().toString()));
                // For an ArrayAdapter the item id is the position, so the first entry is sent as
                // 1. fetchVehicleType subtracts 1 when it restores the choice.
                nameValuePairs.add(new BasicNameValuePair("vehicleType",String.valueOf((vehicleTypeSpinner.getSelectedItemId())+1)));
                nameValuePairs.add(new BasicNameValuePair("source",tv_source.getText().toString()));
                nameValuePairs.add(new BasicNameValuePair("destination",tv_destination.getText().toString()));
                nameValuePairs.add(new BasicNameValuePair("capacity",tv_capacity.getText().toString()));
                nameValuePairs.add(new BasicNameValuePair("fuelType",String.valueOf((fuelTypeSpinner.getSelectedItemId())+1)));
                nameValuePairs.add(new BasicNameValuePair("distance",String.valueOf(distance)));
                // The reply arrives as a String and is parsed here, off the main thread. If
                // parsing fails, the String itself is returned and onPostExecute ignores it.
                Object returnVal = ServerConnection.connectToUrl(nameValuePairs, LoginUtils.URL);
                JSONObject jsonObject = null;

                if (returnVal instanceof String) {
                    try {
                        jsonObject = new JSONObject((String)returnVal);
                        returnVal = jsonObject;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                return  returnVal;
            }

            @Override
            public void onPostExecute(Object o) {
                if (o instanceof JSONObject) {
                    JSONObject jsonObject = (JSONObject) o;
                    try {
                        // The reply's message is shown whatever the outcome. If the message key is
                        // missing, getString throws and the screen stays open.
                        Toast.makeText(TransportRequestActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                        if (!MobileUtils.getJSONBoolean(jsonObject,"errorFlag")) {
                            finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onProgressUpdate(Object... params) {

            }

            @Override
            public void onCancelled() {

            }

            @Override
            public void onCancelled(Object o) {

            }
        });
        transportRequestAsyncTask.execute();
    }

    /**
     * Withdraws the stored request identified by reqSerialNo, with no field validation.
     */
    public void onWithdrawTransportRequestClick(View view) {
        final LSAsyncTask withdrawRequestAsyncTask = new LSAsyncTask<>(this, new DoAsASyncTask() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public Object doInBackground(Object... params) {
                ArrayList<BasicNameValuePair> basicNameValuePairs = new ArrayList<>();
                basicNameValuePairs.add(new BasicNameValuePair("moduleId", "vehicleModule"));
                basicNameValuePairs.add(new BasicNameValuePair("operationId", "VEHICLE_REQUEST_WITHDRAW"));
                basicNameValuePairs.add(new BasicNameValuePair("reqSerialNo", reqSerialNo));
                Object dataFromServer = ServerMethods.connectToServer(basicNameValuePairs);
                return dataFromServer;
            }

            @Override
            public void onPostExecute(Object o) {
                // A String reply is shown as it is. On success, the toast text joins every errCode
                // in msgLst with no separator, and then the screen closes.
                if (o instanceof String) {
                    Toast.makeText(TransportRequestActivity.this, (String)o, Toast.LENGTH_SHORT).show();
                } else {
                    JSONObject json = (JSONObject) o;
                    if(MobileUtils.getJSONBoolean(json, "errorFlag"))
                        Toast.makeText(TransportRequestActivity.this, MobileUtils.getJSONString(json, "message"), Toast.LENGTH_SHORT).show();

                    else {
                        JSONArray jsonArray = MobileUtils.getJSONArray(json,"msgLst");
                        String msg = "";
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = MobileUtils.getJSONObject(jsonArray, i);
                            msg += MobileUtils.getJSONString(jsonObject, "errCode");
                        }
                        Toast.makeText(TransportRequestActivity.this, msg, Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }
            }

            @Override
            public void onProgressUpdate(Object... params) {

            }

            @Override
            public void onCancelled() {

            }

            @Override
            public void onCancelled(Object o) {

            }
        });
        withdrawRequestAsyncTask.execute();
    }
    
    /**
     * Claims reimbursement for the stored request. It needs source, destination and an existing
     * picked file, refreshes the distance, then uploads the file together with the updated request
     * JSON.
     */
    public void onReimburseTransportRequestClick(View view) {
        if (!validateFields("reimburse")) return;

        calculate();
        final LSAsyncTask reimbursementAsyncTask = new LSAsyncTask<>(this, new DoAsASyncTask() {

            @Override
            public void onPreExecute() {

            }

            @Override
            public Object doInBackground(Object... params) {
                ArrayList<BasicNameValuePair> nameValuePairs = new ArrayList<>();
                nameValuePairs.add(new BasicNameValuePair("moduleId","vehicleModule"));
                nameValuePairs.add(new BasicNameValuePair("operationId","APPLY_FOR_REIMBURSEMENT"));
                try {
                    // Only distance, source and destination are overwritten in the stored JSON;
                    // every other field goes back as it was received. Distance is sent as text
                    // with two decimals, for example "12.35".
                    DecimalFormat decimalFormat = new DecimalFormat("0.00");
                    reimburseDataJsonObj.put("distance",decimalFormat.format(distance));
                    reimburseDataJsonObj.put("source",tv_source.getText().toString());
                    reimburseDataJsonObj.put("destination",tv_destination.getText().toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The whole stored object travels as a single requestString field rather than as
                // separate pairs.
                nameValuePairs.add(new BasicNameValuePair("requestString",reimburseDataJsonObj.toString()));
                try {
                    Object returnVal = uploadFile(reimburseFile, nameValuePairs);
                    return returnVal;
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            public void onProgressUpdate(Object... params) {

            }

            @Override
            public void onPostExecute(Object o) {
                // null means that reading the file, sending it, or parsing the reply threw an
                // exception.
                if (o == null) {
                    Toast.makeText(TransportRequestActivity.this, "Unable to upload the document", Toast.LENGTH_SHORT).show();
                } else if (o instanceof String) {
                    Toast.makeText(TransportRequestActivity.this, (String)o, Toast.LENGTH_SHORT).show();
                } else {
                    JSONObject json = (JSONObject) o;
                    if(MobileUtils.getJSONBoolean(json, "errorFlag"))
                        Toast.makeText(TransportRequestActivity.this, MobileUtils.getJSONString(json, "message"), Toast.LENGTH_SHORT).show();
                    else {
                        Toast.makeText(TransportRequestActivity.this, MobileUtils.getJSONString(json, "message"), Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }
            }

            @Override
            public void onCancelled() {

            }

            @Override
            public void onCancelled(Object o) {

            }
        });
        reimbursementAsyncTask.execute();

    }

    /**
     * Checks the fields in a fixed order and stops at the first empty one, with a toast naming it.
     * "submit" checks dates, times, purpose, source, destination and capacity. "reimburse" checks
     * source, destination and that the picked file exists. Any other operation passes, and
     * matching ignores case.
     */
    private boolean validateFields(String operation) {
        if (operation.equalsIgnoreCase("submit")) {
            if (tv_fromDatePicker.getText() == null || tv_fromDatePicker.getText().toString().isEmpty()) {
                Toast.makeText(this, "Enter From Date", Toast.LENGTH_SHORT).show();
                return false;
            }
            if (tv_fromTimePicker.getText() == null || tv_fromTimePicker.getText().toString().isEmpty()) {
                Toast.makeText(this, "Enter From Time", Toast.LENGTH_SHORT).show();
                return false;
            }
            if (tv_toDatePicker.getText() == null || tv_toDatePicker.getText().toString().isEmpty()) {
                Toast.makeText(this, "Enter To Date", Toast.LENGTH_SHORT).show();
                return false;
            }
            if (tv_toTimePicker.getText() == null || tv_toTimePicker.getText().toString().isEmpty()) {
                Toast.makeText(this, "Enter To Time", Toast.LENGTH_SHORT).show();
                return false;
            }
            if (tv_purpose.getText() == null || tv_purpose.getText().toString().isEmpty()) {
                Toast.makeText(this, "Enter Purpose", Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        if (operation.equalsIgnoreCase("submit") || operation.equalsIgnoreCase("reimburse")) {
            if (tv_source.getText() == null || tv_source.getText().toString().isEmpty()) {
                Toast.makeText(this, "Enter Source", Toast.LENGTH_SHORT).show();
                return false;
            }
            if (tv_destination.getText() == null || tv_destination.getText().toString().isEmpty()) {
                Toast.makeText(this, "Enter Destination", Toast.LENGTH_SHORT).show();
                return false;
            }
            if (operation.equalsIgnoreCase("reimburse")){
                if (reimburseFile == null || !reimburseFile.exists()){
                    Toast.makeText(this, "Upload the document", Toast.LENGTH_SHORT).show();
                    return false;
                }
            }
        }
        if (operation.equalsIgnoreCase("submit")){
            if (tv_capacity.getText() == null || tv_capacity.getText().toString().isEmpty()) {
                Toast.makeText(this, "Enter Capacity", Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        return true;
    }
    /**
     * Builds a multipart request to LoginUtils.URL and returns the reply parsed as JSON. The first
     * two pairs must be moduleId and operationId, because they move into the query string: a
     * BasicNameValuePair prints as name=value, giving URL plus
     * "moduleId=vehicleModule&operationId=APPLY_FOR_REIMBURSEMENT".
     */
    public JSONObject uploadFile(File file,ArrayList<BasicNameValuePair> nameValuePairs) throws JSONException, IOException {
        StringBuilder url = new StringBuilder(LoginUtils.URL);
        if (file != null) {
            // The file is read whole and added as a Base64 field with no line breaks, in addition
            // to being attached as a file part below.
            byte[] byteArray = new byte[(int) file.length()];
            FileInputStream fis = new FileInputStream(file);
            fis.read(byteArray);
            fis.close();
            nameValuePairs.add(new BasicNameValuePair("fileByte",android.util.Base64.encodeToString(byteArray, android.util.Base64.NO_WRAP)));
        }
        url.append(nameValuePairs.get(0)).append("&").append(nameValuePairs.get(1));
        // Removing index 0 twice drops moduleId and then operationId, since the list shifts after
        // each removal, so neither is repeated as a form field.
        nameValuePairs.remove(0);
        nameValuePairs.remove(0);
        MultiPartUtility multipart = new MultiPartUtility(url.toString(), "UTF-8");
        if (file != null) {
            multipart.addFormField("docName", "VehicleAttachment");
            multipart.addFilePart("file", file);
            // The extension is the text after the last dot, so "bill.pdf" gives "pdf". A name with
            // no dot gives the whole name, because lastIndexOf returns -1.
            String extension = file.getName().substring(file.getName().lastIndexOf(".") + 1);
            multipart.addFormField("extension", extension);
            // The stored file name is the first value from getCurrentUserId, joined to reqSerialNo
            // with an underscore.
            multipart.addFormField("fileName", LoginUtils.getCurrentUserId(this)[0]+"_"+reqSerialNo);
            // The remaining pairs, requestString and fileByte, become form fields, and only when a
            // file is present.
            for (BasicNameValuePair nameValuePair : nameValuePairs) {
                multipart.addFormField(nameValuePair.getName(), nameValuePair.getValue());
            }
        }
        String response = multipart.finish();
        JSONObject responseJson;
        // A reply that is not a JSON object throws JSONException, which the claim task catches and
        // turns into null.
        responseJson= new JSONObject(response);
        return responseJson;
    }

}
