/*
 * Runs a staff screen for requesting venues: the user picks a building, ticks venues in it, keeps
 * or drops each venue's facilities, sets a date, a from and to time and a purpose, then sends one
 * request to the server. onCreate loads buildings; choosing a building loads its venues and clears
 * earlier choices; closing the venue dialog loads facilities for the ticked venues, which the
 * facilities dialog then edits. The maps and the four time fields are shared between these dialogs
 * and the server callbacks, and -1 marks a time part not yet chosen. Submitting checks every field
 * in turn and sends all of them in one request.
 */
package com.torlevex.LSA_College.activities.staff;

import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.torlevex.LSA_College.R;
import com.torlevex.LSA_College.server.common.ServerConnection;
import com.torlevex.LSA_College.server.staff.ServerMethods;
import com.torlevex.LSA_College.system.common.DoAsASyncTask;
import com.torlevex.LSA_College.system.common.LSAsyncTask;
import com.torlevex.LSA_College.system.common.LoginUtils;
import com.torlevex.LSA_College.system.common.Utility;
import com.torlevex.LSA_College.util.common.MobileUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VenueRequestActivity extends LSAStaffActionBarBaseClass {
    private ArrayAdapter<String> buildingAdapter;
    private Spinner spinnerBuilding;
    /**
     * Filled once by fetchBuildings with label to id pairs; the spinner's selected label is the
     * key used to find the id to send.
     */
    private Map<String, Short> buildingList; // Holds building name and id.
    /**
     * Venues of the selected building, replaced when another building's venues arrive.
     */
    private Map<String, Short> venueList; // Holds venue name and id.
    /**
     * Ticked venues, name to id, taken from venueList entries; read when facilities are fetched
     * and when the request is submitted.
     */
    private Map<String, Short> selectedVenue;
    /**
     * Venue name to a map of facility name to facility code for each ticked venue; each key
     * becomes a header in the facilities dialog.
     */
    private Map<String, Map<String, String>> facilitiesList; // Holds room name and facilities in it.
    /**
     * Keyed by the venue id as text (id 12 gives "12"), not by name; each value starts as a full
     * copy of that venue's facilities and is what gets sent as JSON on submit.
     */
    private Map<String, Map<String, String>> selectedFacilities; // Holds selected venue and facilities in it.
    private TextView selectVenue;
    private TextView textViewRequestDate;
    private TextView textViewFromTime;
    private TextView textViewToTime;
    private TextView textViewFacilities;
    private EditText editTextPurpose;
    /**
     * Backing list of the spinner adapter; index 0 is a placeholder, so only positions above 0
     * stand for buildings.
     */
    private List<String> buildingLabelList;

    /**
     * Hour and minute from the time pickers, with -1 meaning not chosen yet; submit refuses while
     * any of the four is -1.
     */
    private int fromHours;
    private int fromMinutes;
    private int toHours;
    private int toMinutes;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_venue_request);

        spinnerBuilding = (Spinner) findViewById(R.id.spinner_venueRequest_building);
        editTextPurpose = (EditText) findViewById(R.id.editText_venueRequest_purpose);
        Utility.checkLength(this, editTextPurpose, 200);
        // The keyboard shows a Done action in place of Enter; the raw input type sets the keyboard
        // class without changing how the view lays out its text.
        editTextPurpose.setImeOptions(EditorInfo.IME_ACTION_DONE);
        editTextPurpose.setRawInputType(InputType.TYPE_CLASS_TEXT);

        textViewRequestDate = (TextView) findViewById(R.id.textView_venueRequest_requestDate);
        textViewFromTime = (TextView) findViewById(R.id.textView_venueRequest_fromTime);
        textViewToTime = (TextView) findViewById(R.id.textView_venueRequest_toTime);

        buildingList = new HashMap<>();
        venueList = new HashMap<>();
        selectedVenue = new HashMap<>();
        selectedFacilities = new HashMap<>();
        facilitiesList = new HashMap<>();

        // Starting all four at -1 lets each time handler skip its order check until the other time
        // has been set.
        fromHours = toHours = fromMinutes = toMinutes = -1;

        buildingLabelList = new ArrayList<>();
        buildingLabelList.add("Select Building");
        // The adapter keeps a reference to buildingLabelList, so buildings appended later show up
        // after notifyDataSetChanged.
        buildingAdapter = new ArrayAdapter<>(getApplicationContext(), android.R.layout.simple_spinner_dropdown_item, buildingLabelList);
        spinnerBuilding.setAdapter(buildingAdapter);
        spinnerBuilding.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the placeholder, and the spinner reports it when it first appears,
                // so no venue fetch is made until a real building is chosen.
                if (position > 0) {
                    // getSelectedItem returns the label string, which is looked up in buildingList
                    // and unboxed to a short id.
                    short buildingId = buildingList.get(spinnerBuilding.getSelectedItem());
                    fetchVenueListForBuildingWithId(buildingId);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Until this request returns, the spinner holds only the placeholder.
        fetchBuildings();
    }

    /**
     * Requests the building list; a String result is shown as a message, and any other result is
     * cast to a JSONArray of objects with a label and a value, each added to both buildingList and
     * the spinner labels.
     */
    private void fetchBuildings() {
        LSAsyncTask task = new LSAsyncTask<>(this, new DoAsASyncTask() {
            @Override
            public Object doInBackground(Object[] params) {
                List<NameValuePair> nameValuePairList = new ArrayList<>();
                nameValuePairList.add(new BasicNameValuePair("moduleId", "venueModule"));
                nameValuePairList.add(new BasicNameValuePair("operationId", "FETCH_BUILDING_FOR_VENUE"));
                return ServerMethods.connectToServer(nameValuePairList);
            }

            @Override
            public void onPreExecute() {

            }

            @Override
            public void onPostExecute(Object result) {
                if (result instanceof String) {
                    Toast.makeText(getApplicationContext(), result.toString(), Toast.LENGTH_SHORT).show();
                } else {
                    JSONArray array = (JSONArray) result;
                    for (int index = 0; index < array.length(); index++) {
                        JSONObject object = MobileUtils.getJSONObject(array, index);
                        String buildingName = MobileUtils.getJSONString(object, "label");
                        short buildingId = MobileUtils.getJSONShort(object, "value");
                        // A repeated label overwrites the id in the map but still adds a second
                        // spinner entry, and both entries then resolve to the last id.
                        buildingList.put(buildingName, buildingId);
                        buildingLabelList.add(buildingName);
                    }
                    // The list was changed directly, so the adapter must be told before the
                    // spinner redraws.
                    buildingAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onCancelled() {

            }

            @Override
            public void onCancelled(Object result) {

            }

            @Override
            public void onProgressUpdate(Object[] params) {

            }
        });
        task.execute();
    }

    /**
     * Requests the venues of one building and, on success, replaces venueList and drops any venue
     * and facility choices made for another building.
     */
    private void fetchVenueListForBuildingWithId(final short buildingId) {
        LSAsyncTask task = new LSAsyncTask<>(this, new DoAsASyncTask() {
            @Override
            public Object doInBackground(Object[] params) {
                List<NameValuePair> nameValuePairList = new ArrayList<>();
                nameValuePairList.add(new BasicNameValuePair("moduleId", "venueModule"));
                nameValuePairList.add(new BasicNameValuePair("operationId", "FETCH_VENUE_FOR_BUILDING"));
                // The id travels as decimal text, so 7 becomes "7".
                nameValuePairList.add(new BasicNameValuePair("buildingId", buildingId + ""));
                return ServerMethods.connectToServer(nameValuePairList);
            }

            @Override
            public void onPreExecute() {

            }

            @Override
            public void onPostExecute(Object result) {
                if (result instanceof String) {
                    Toast.makeText(getApplicationContext(), result.toString(), Toast.LENGTH_SHORT).show();
                } else {
                    JSONArray array = (JSONArray) result;
                    // The building's venues replace those of the building chosen before.
                    venueList.clear();
                    for (int index = 0; index < array.length(); index++) {
                        JSONObject object = MobileUtils.getJSONObject(array, index);
                        String venueName = MobileUtils.getJSONString(object, "label");
                        short venueId = MobileUtils.getJSONShort(object, "value");
                        venueList.put(venueName, venueId);
                    }
                    // Ticked venues (and their facilities) are rooms of the building chosen before.
                    selectedVenue.clear();
                    // With facilitiesList empty, onFacilitiesClick reports no facilities until
                    // venues are ticked again.
                    facilitiesList.clear();
                }
            }

            @Override
            public void onCancelled() {

            }

            @Override
            public void onCancelled(Object result) {

            }

            @Override
            public void onProgressUpdate(Object[] params) {

            }
        });
        task.execute();
    }
    /**
     * Requests facilities for every ticked venue and rebuilds both facility maps; with nothing
     * ticked it returns without a request and leaves both maps as they were.
     */
    private void fetchFacilitiesForRoomIds() {
        // Selected room ids are sent joined with ':'.
        String finalVenueListString = "";
        for (String venueName : selectedVenue.keySet()) {
            // HashMap order decides the id order, so ids 3 and 8 give "3:8:" or "8:3:".
            finalVenueListString += selectedVenue.get(venueName) + ":";
        }

        // Only empty when no venue is ticked.
        if (TextUtils.isEmpty(finalVenueListString))
            return;

        // Drops the trailing separator, turning "3:8:" into "3:8".
        finalVenueListString = finalVenueListString.substring(0, finalVenueListString.lastIndexOf(":"));
        // The anonymous task can capture only an effectively final local, and the string above is
        // reassigned.
        final String finalVenueListString1 = finalVenueListString;
        LSAsyncTask task = new LSAsyncTask<>(this, new DoAsASyncTask() {
            @Override
            public Object doInBackground(Object[] params) {
                List<NameValuePair> nameValuePairList = new ArrayList<>();
                nameValuePairList.add(new BasicNameValuePair("moduleId", "venueModule"));
                nameValuePairList.add(new BasicNameValuePair("operationId", "FETCH_FACILITES_FOR_VENUE"));
                nameValuePairList.add(new BasicNameValuePair("roomId", finalVenueListString1));
                return ServerMethods.connectToServer(nameValuePairList);
            }

            @Override
            public void onPreExecute() {

            }

            @Override
            public void onPostExecute(Object result) {
                if (result instanceof String) {
                    Toast.makeText(getApplicationContext(), result.toString(), Toast.LENGTH_SHORT).show();
                } else {
                    JSONArray array = (JSONArray) result;
                    // New maps replace the old ones, so any facility unticked before is ticked
                    // again after a refetch.
                    selectedFacilities = new HashMap<>();
                    facilitiesList = new HashMap<>();

                    // For each ticked venue the whole result array is scanned and only rows whose
                    // roomId equals that venue's id are kept; a venue with no matching rows still
                    // gets empty maps.
                    for (String venueName : selectedVenue.keySet()) {
                        Map<String, String> facilitiesForThisRoom = new HashMap<>();
                        Map<String, String> facilityCodeForVenue = new HashMap<>();

                        Short venueId = selectedVenue.get(venueName);

                        for (int index = 0; index < array.length(); index++) {
                            JSONObject object = MobileUtils.getJSONObject(array, index);
                            if (venueId == MobileUtils.getJSONShort(object, "roomId")) {
                                String facilityCode = MobileUtils.getJSONString(object, "facilityCode");
                                String facilityName = MobileUtils.getJSONString(object, "facilityName");
                                facilitiesForThisRoom.put(facilityName, facilityCode);
                                facilityCodeForVenue.put(facilityCode, facilityName);
                            }
                        }
                        // Keyed by name for the dialog headers, while selectedFacilities below is
                        // keyed by id for the request.
                        facilitiesList.put(venueName, facilitiesForThisRoom);
                        // A copy is stored so unticking in the dialog changes only the selection,
                        // not the list of facilities offered.
                        selectedFacilities.put(selectedVenue.get(venueName).toString(), new HashMap<>(facilitiesForThisRoom));
                    }
                }
            }

            @Override
            public void onCancelled() {

            }

            @Override
            public void onCancelled(Object result) {

            }

            @Override
            public void onProgressUpdate(Object[] params) {

            }
        });
        task.execute();
    }

    /**
     * Shows one checkbox per venue of the current building; with venueList empty the dialog has no
     * boxes.
     */
    public void onVenueSelected(View v) {
        android.widget.LinearLayout layout = new android.widget.LinearLayout(getApplicationContext());
        layout.setLayoutParams(new android.widget.LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.MATCH_PARENT, android.widget.LinearLayout.LayoutParams.WRAP_CONTENT));
        layout.setOrientation(LinearLayout.VERTICAL);
        // These paddings are raw pixels, unlike the checkbox paddings, which go through
        // pixelsToInt.
        layout.setPadding(16, 16, 16, 16);
        for (final String venueName : venueList.keySet()) {
            final short venueId = venueList.get(venueName);
            final CheckBox venueCheckBox = new CheckBox(getApplicationContext());
            venueCheckBox.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            venueCheckBox.setText(venueName);
            venueCheckBox.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
            venueCheckBox.setPadding(pixelsToInt(4), pixelsToInt(4), pixelsToInt(4), pixelsToInt(4));
            // Boxes start from selectedVenue, so reopening the dialog shows the earlier choices.
            venueCheckBox.setChecked(selectedVenue.containsKey(venueName));
            // selectedVenue changes on each click, not on OK, so closing the dialog keeps whatever
            // is ticked.
            venueCheckBox.setOnClickListener(view -> {
                if (venueCheckBox.isChecked()) {
                    selectedVenue.put(venueName, venueId);
                } else {
                    selectedVenue.remove(venueName);
                }
            });
            layout.addView(venueCheckBox);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Select Venues");
        builder.setView(layout);
        // Pressing OK runs the fetch here and again from the dismiss listener, since a button
        // press also dismisses the dialog; closing by back or an outside touch runs only the
        // listener.
        builder.setNegativeButton("OK", (dialog, which) -> {
            fetchFacilitiesForRoomIds();
        });
        builder.setOnDismissListener(dialog -> fetchFacilitiesForRoomIds());
        builder.create().show();
    }

    /**
     * Lists each ticked venue with a checkbox per facility, so it needs the facility fetch that
     * follows the venue dialog to have finished.
     */
    public void onFacilitiesClick(View v) {
        // Empty before any facility fetch and just after a building change.
        if (facilitiesList.size() < 1) {
            Toast.makeText(getApplicationContext(), "No Facilities Available", Toast.LENGTH_SHORT).show();
            return;
        }

        android.widget.LinearLayout layout = new android.widget.LinearLayout(getApplicationContext());
        layout.setLayoutParams(new android.widget.LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.MATCH_PARENT, android.widget.LinearLayout.LayoutParams.WRAP_CONTENT));
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(16, 16, 16, 16);

        for (String room : facilitiesList.keySet()) {
            Map<String, String> facilityList = facilitiesList.get(room);
            TextView textView = new TextView(getApplicationContext());
            LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params1.setMargins(pixelsToInt(4), pixelsToInt(4), pixelsToInt(0), pixelsToInt(4));
            textView.setLayoutParams(params1);
            textView.setText(room.toUpperCase());
            // Turns the venue name back into the id text that keys selectedFacilities; this relies
            // on every facilitiesList key being a name in the current venueList.
            final String venueId = venueList.get(room).toString();
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0f);
            layout.addView(textView);

            for (final String facilityName : facilityList.keySet()) {
                final String facilityCode = facilityList.get(facilityName);
                final CheckBox facilityCheckBox = new CheckBox(getApplicationContext());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(pixelsToInt(16), pixelsToInt(0), pixelsToInt(0), pixelsToInt(0));
                facilityCheckBox.setLayoutParams(params);
                facilityCheckBox.setText(facilityName);
                facilityCheckBox.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
                facilityCheckBox.setPadding(pixelsToInt(4), pixelsToInt(4), pixelsToInt(4), pixelsToInt(4));
                // The fetch copies every facility into selectedFacilities, so all boxes start
                // ticked until the user clears some.
                facilityCheckBox.setChecked(selectedFacilities.get(venueId).containsKey(facilityName));
                // Edits the venue's map in selectedFacilities in place, so the choice stands
                // without pressing OK.
                facilityCheckBox.setOnClickListener((view) -> {
                    if (facilityCheckBox.isChecked())
                        selectedFacilities.get(venueId).put(facilityName, facilityCode);
                    else
                        selectedFacilities.get(venueId).remove(facilityName);
                });
                layout.addView(facilityCheckBox);
            }
        }
        // Wrapping in a ScrollView lets long facility lists scroll inside the dialog.
        ScrollView scrollView = new ScrollView(getApplicationContext());
        scrollView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        scrollView.addView(layout);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Select Venues");
        builder.setView(scrollView);
        // Both handlers are empty because the checkbox listeners have already stored every change.
        builder.setNegativeButton("OK", (dialog, which) -> {
        });
        builder.setOnDismissListener(dialog -> {

        });
        builder.create().show();
    }

    /**
     * Shows a time picker popup; Set stores the time as the from time only if it is not after an
     * already chosen to time.
     */
    public void OnFromTimeClick(View v) {
        LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(R.layout.student_time_picker, null);
        final TimePicker timePicker = (TimePicker) layout.findViewById(R.id.timePicker);
        Button button = (Button) layout.findViewById(R.id.set);

        final PopupWindow popup = new PopupWindow(layout, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Focusable with a background drawable, the popup takes the picker's input and can close
        // on back or an outside touch.
        popup.setFocusable(true);
        popup.showAtLocation(v, Gravity.CENTER, 0, 0);
        popup.showAsDropDown(v, 0, 0);

        // A new builder per popup; the accepted path appends once and then dismisses the popup.
        final StringBuilder timeText = new StringBuilder();

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With to at 10:30, a from hour of 11 is rejected since 10 is less than 11.
                if (toHours != -1 && toHours < timePicker.getCurrentHour()) {
                    Toast.makeText(getApplicationContext(), "From time should be before To time", Toast.LENGTH_SHORT).show();
                    return;
                }
                // When the hours match the minutes decide: to 10:30 rejects from 10:45 but accepts
                // 10:30. If no to time is set, toHours is -1 and never equals a picker hour, so
                // this check is skipped.
                if (toHours == timePicker.getCurrentHour()) {
                    if (toMinutes != -1 && toMinutes < timePicker.getCurrentMinute()) {
                        Toast.makeText(getApplicationContext(), "From time should be before To time", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                fromHours = timePicker.getCurrentHour();
                fromMinutes = timePicker.getCurrentMinute();
                // Zero padding gives "09:05" for hour 9 and minute 5.
                if (timePicker.getCurrentHour() < 10) {
                    timeText.append("0");
                }
                timeText.append(timePicker.getCurrentHour());
                timeText.append(":");
                if (timePicker.getCurrentMinute() < 10) {
                    timeText.append("0");
                }
                timeText.append(timePicker.getCurrentMinute());
                textViewFromTime.setText(timeText);
                popup.dismiss();
            }
        });
    }

    /**
     * Mirror of OnFromTimeClick: stores the to time only if it is not before an already chosen
     * from time.
     */
    public void OnToTimeClick(View v) {
        LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(R.layout.student_time_picker, null);
        final TimePicker timePicker = (TimePicker) layout.findViewById(R.id.timePicker);
        Button button = (Button) layout.findViewById(R.id.set);

        final PopupWindow popup = new PopupWindow(layout, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popup.setFocusable(true);
        popup.showAtLocation(v, Gravity.CENTER, 0, 0);
        popup.showAsDropDown(v, 0, 0);

        final StringBuilder timeText = new StringBuilder();

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With from at 14:20, a to hour of 13 is rejected.
                if (fromHours != -1 && fromHours > timePicker.getCurrentHour()) {
                    Toast.makeText(getApplicationContext(), "To time should be after From time", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Same hour compares minutes: from 14:20 rejects to 14:10 but accepts 14:20.
                if (fromHours == timePicker.getCurrentHour()) {
                    if (fromMinutes != -1 && fromMinutes > timePicker.getCurrentMinute()) {
                        Toast.makeText(getApplicationContext(), "To time should be after From time", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                toHours = timePicker.getCurrentHour();
                toMinutes = timePicker.getCurrentMinute();
                if (timePicker.getCurrentHour() < 10) {
                    timeText.append("0");
                }
                timeText.append(timePicker.getCurrentHour());
                timeText.append(":");
                if (timePicker.getCurrentMinute() < 10) {
                    timeText.append("0");
                }
                timeText.append(timePicker.getCurrentMinute());
                textViewToTime.setText(timeText);
                popup.dismiss();
            }
        });
    }


    /**
     * Checks building, venues, date, times and purpose in that order, stopping at the first gap
     * with a message, then sends the request; success closes the screen.
     */
    public void onSubmitVenueRequestClick(View v) {
        if (spinnerBuilding.getSelectedItemPosition() < 1) {
            Toast.makeText(getApplicationContext(), "Please select building first", Toast.LENGTH_SHORT).show();
            return;
        }

        if (selectedVenue.size() < 1) {
            Toast.makeText(getApplicationContext(), "Please select venue", Toast.LENGTH_SHORT).show();
            return;
        }

        // A date label still reading "Requested Date", in any letter case, counts as no date
        // chosen.
        if (textViewRequestDate.getText().toString().equalsIgnoreCase("Requested Date")) {
            Toast.makeText(getApplicationContext(), "Please select requested date", Toast.LENGTH_SHORT).show();
            return;
        }

        if (fromMinutes == -1 || fromHours == -1 || toHours == -1 || toMinutes == -1) {
            Toast.makeText(getApplicationContext(), "Select Time correctly", Toast.LENGTH_SHORT).show();
            return;
        }

        if (TextUtils.isEmpty(editTextPurpose.getText().toString())) {
            Toast.makeText(getApplicationContext(), "Purpose cannot be empty", Toast.LENGTH_SHORT).show();
            return;
        } else if (editTextPurpose.getText().toString().length() > 400) {
            Toast.makeText(getApplicationContext(), "Purpose field length cannot exceed more than 400 characters", Toast.LENGTH_SHORT).show();
            return;
        }

        // Nested maps become nested JSON objects, giving for example {"12":{"Projector":"P1"}}
        // with facility names as keys and codes as values.
        final JSONObject selectedFacilityJSON = new JSONObject(selectedFacilities);

        String venueListString = "";

        for (String venueName : selectedVenue.keySet()) {
            venueListString += selectedVenue.get(venueName) + ":";
        }

        // Joins the ids as in fetchFacilitiesForRoomIds, so ids 3 and 8 become "3:8"; the length
        // test only guards substring, since at least one venue was checked above.
        final String finalVenueListString = venueListString.length() > 0
                ? venueListString.substring(0, venueListString.lastIndexOf(":"))
                : venueListString;

        LSAsyncTask task = new LSAsyncTask<>(this, new DoAsASyncTask() {
            @Override
            public Object doInBackground(Object[] params) {
                List<NameValuePair> nameValuePairList = new ArrayList<>();
                nameValuePairList.add(new BasicNameValuePair("moduleId", "venueModule"));
                nameValuePairList.add(new BasicNameValuePair("operationId", "ADD_VENUE_REQUEST"));
                nameValuePairList.add(new BasicNameValuePair("roomId", finalVenueListString));
                nameValuePairList.add(new BasicNameValuePair("facilitiesList", selectedFacilityJSON.toString()));
                nameValuePairList.add(new BasicNameValuePair("fromHH", fromHours + ""));
                nameValuePairList.add(new BasicNameValuePair("fromMM", fromMinutes + ""));
                nameValuePairList.add(new BasicNameValuePair("toHH", toHours + ""));
                nameValuePairList.add(new BasicNameValuePair("toMM", toMinutes + ""));
                nameValuePairList.add(new BasicNameValuePair("purpose", editTextPurpose.getText().toString()));
                nameValuePairList.add(new BasicNameValuePair("startDate", textViewRequestDate.getText().toString()));

                // Sent through ServerConnection to LoginUtils.URL instead of ServerMethods, so the
                // reply comes back raw and is parsed here.
                Object jsonObject = ServerConnection.connectToUrl(nameValuePairList, LoginUtils.URL);

                // Only a String that parses as a JSON object is passed on; a non-String reply or
                // text that fails to parse becomes a generic error message.
                if (jsonObject instanceof String) {
                    try {
                        jsonObject = new JSONObject(((String) jsonObject));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        jsonObject = "Some error occurred";
                    }
                } else {
                    jsonObject = "Some error occurred";
                }

                return jsonObject;
            }

            @Override
            public void onPreExecute() {

            }

            @Override
            public void onPostExecute(Object result) {
                if (result instanceof String) {
                    Toast.makeText(getApplicationContext(), ((String) result), Toast.LENGTH_SHORT).show();
                } else {
                    JSONObject jsonObject = (JSONObject) result;
                    try {
                        // A true errorFlag shows the server's message and keeps the form; false
                        // confirms and finishes the activity. A reply missing either key only
                        // prints the exception, with no message to the user.
                        if (jsonObject.getBoolean("errorFlag")) {
                            Toast.makeText(VenueRequestActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(VenueRequestActivity.this, "Venue Requested", Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onCancelled() {

            }

            @Override
            public void onCancelled(Object result) {

            }

            @Override
            public void onProgressUpdate(Object[] params) {

            }
        });
        task.execute();
    }


    /**
     * Shows a date picker popup; Set writes the date as day/month/year without zero padding unless
     * it is before today.
     */
    public void OnRequestedDateClick(View v) {
        final LinearLayout date_wrapper = (LinearLayout) getLayoutInflater().inflate(R.layout.staff_date_picker, null);
        DatePicker datePicker = (DatePicker) date_wrapper.findViewById(R.id.datePicker);
        Button submit = (Button) date_wrapper.findViewById(R.id.set);


        final PopupWindow popup_wrapper = new PopupWindow(date_wrapper, LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        popup_wrapper.showAtLocation(v, Gravity.CENTER, 0, 0);
        submit.setOnClickListener(view -> {
            // DatePicker months run from 0, so 1 is added for display; day 5 of month index 2
            // shows as "5/3/" followed by the year.
            int month = datePicker.getMonth() + 1;
            String date = datePicker.getDayOfMonth() + "/" + month + "/" + datePicker.getYear();

            Calendar calendar = Calendar.getInstance();
            // Both compared times come from this one Calendar, and set leaves seconds and
            // milliseconds alone, so those parts match and only the day decides the comparison.
            calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(), 0, 0);
            Date selectedDate = calendar.getTime();
            Date todayDate = new Date();
            // Date.getYear counts from 1900, hence the added 1900; its month is zero based like
            // Calendar's.
            calendar.set(todayDate.getYear() + 1900, todayDate.getMonth(), todayDate.getDate(), 0, 0);
            // Today gives 0 and is accepted; only earlier days are refused.
            if (selectedDate.compareTo(calendar.getTime()) < 0) {
                Toast.makeText(getApplicationContext(), "Requested date must be after today's date", Toast.LENGTH_SHORT).show();
                return;
            }

            textViewRequestDate.setText(date);
            popup_wrapper.dismiss();
        });
    }

    /**
     * Treats the value as density independent pixels and returns rounded screen pixels, so 4 at
     * density 2.0 gives 8.
     */
    private int pixelsToInt(int value) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, metrics));
    }
}
