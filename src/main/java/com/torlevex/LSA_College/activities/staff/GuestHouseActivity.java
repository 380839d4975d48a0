/*
 * Drives a staff screen for booking a guest house: it loads the user's profile, the guest house
 * and visitor category lists, and the department list from the server, then collects guest, stay
 * and payment details and submits them as one multipart request with an optional attachment. Each
 * spinner is backed by a label list for display and a map from spinner position to server code,
 * and submission reads the map entry at the selected position. Profile values are kept in fields
 * so the name and email boxes can be refilled when "self" is chosen, and the date of birth and
 * name build the attachment's file name. Submission runs validateFields first and only then builds
 * and sends the upload.
 */
package com.torlevex.LSA_College.activities.staff;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.torlevex.LSA_College.R;
import com.torlevex.LSA_College.server.staff.ServerMethods;
import com.torlevex.LSA_College.system.common.DoAsASyncTask;
import com.torlevex.LSA_College.system.common.LSAsyncTask;
import com.torlevex.LSA_College.system.common.LoginUtils;
import com.torlevex.LSA_College.system.common.Utility;
import com.torlevex.LSA_College.util.common.FileChooser;
import com.torlevex.LSA_College.util.common.MobileUtils;
import com.torlevex.LSA_College.util.common.MultiPartUtility;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GuestHouseActivity extends LSAStaffActionBarBaseClass {
    /**
     * Labels shown by the guest house spinner; guest_house_list_map holds the server code for the
     * same index, so the two must be rebuilt together.
     */
    private ArrayList<String> guest_house_list;
    private ArrayAdapter<String> guest_house_adapter;
    /**
     * Spinner position to server code, for example position 0 to the "value" of the first guest
     * house object returned; read at submit time to fill the prfrdGst field.
     */
    private Map<Integer, Short> guest_house_list_map;
    private ArrayList<String> catg_list;
    private ArrayAdapter<String> catg_adapter;
    /**
     * Position to visitor category code, read by uploadDoc for the "category" field.
     */
    private Map<Integer, Short> catg_list_map;
    private ArrayList<String> dept_list;
    private ArrayAdapter<String> dept_adapter;
    /**
     * Position to department code; uploadDoc sends "dept" only when this map has an entry for the
     * current department selection.
     */
    private Map<Integer, Short> dept_list_map;
    /**
     * These four views are filled only by OnDateClick and OnTimeClick and checked for emptiness by
     * validateFields.
     */
    private TextView tv_arrivalDate,tv_DepartureDate,tv_arrivalTime,tv_DepartureTime;
    /**
     * Profile values set by getProfileData's response; setDefaultData copies them back into the
     * name and email boxes whenever "self" is selected.
     */
    private String fName;
    private String lName;
    private EditText tv_last_name;
    private String mName;
    private String email;
    private EditText tv_first_name;
    private EditText tv_mid_name;
    private EditText tv_email;
    private Spinner spinner_categ;
    private Spinner spinner_guest_house;
    private Spinner spinner_dept;
    private TextView tv_selected_file;
    /**
     * dob and name come from the profile response and are used only to build the uploaded file's
     * name.
     */
    private String dob;
    private String name;
    private TextView tv_purpose_of_visit;
    private TextView tv_no_of_rooms;
    private TextView tv_no_of_members;
    private TextView tv_contact;
    private TextView tv_address;
    private RadioButton radio_self;
    /**
     * Stays null until the file chooser reports a selection; uploadDoc then leaves out all
     * file-related form fields.
     */
    private File docFile;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guest_house);
        // Starts the profile request; its response fills the name and email boxes through
        // setDefaultData.
        getProfileData();
        guest_house_list = new ArrayList<>();
        catg_list = new ArrayList<>();
        dept_list = new ArrayList<>();
        spinner_guest_house = (Spinner) findViewById(R.id.spinner_guest_house);
        guest_house_adapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_dropdown_item, guest_house_list);
        spinner_guest_house.setAdapter(guest_house_adapter);

        spinner_categ = (Spinner) findViewById(R.id.spinner_category);

        catg_adapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_dropdown_item, catg_list);
        spinner_categ.setAdapter(catg_adapter);

        spinner_dept = (Spinner) findViewById(R.id.spinner_dept);
        dept_adapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_dropdown_item, dept_list);
        spinner_dept.setAdapter(dept_adapter);

        // The maps are created before fetchSpinnerList and fetchDeptData start, because the
        // setters those requests lead to clear and refill them.
        guest_house_list_map = new HashMap<>();
        catg_list_map = new HashMap<>();
        dept_list_map = new HashMap<>();
        // Seeds position 0 with code 0 for departments; setDepartmentSpinner clears this entry
        // once the real list arrives.
        dept_list_map.put(0, (short) 0);
        fetchSpinnerList();

        tv_arrivalDate = findViewById(R.id.tv_expected_arrival_date);
        tv_DepartureDate = findViewById(R.id.tv_expected_departure_date);
        tv_arrivalTime = findViewById(R.id.tv_expected_arrival_time);
        tv_DepartureTime = findViewById(R.id.tv_expected_departure_time);
        tv_first_name=findViewById(R.id.tv_first_name);
        Utility.checkLength(this, tv_first_name, 20);
        tv_mid_name=findViewById(R.id.tv_middle_name);
        Utility.checkLength(this, tv_mid_name, 20);

        tv_last_name=findViewById(R.id.tv_last_name);
        Utility.checkLength(this, tv_last_name, 20);

        tv_email=findViewById(R.id.tv_email);
        Utility.checkLength(this, tv_email, 30);

        tv_contact=findViewById(R.id.tv_contact);
        Utility.checkLength(this, tv_contact, 15);

        tv_address=findViewById(R.id.tv_address);
        Utility.checkLength(this, tv_address, 100);

        tv_purpose_of_visit=findViewById(R.id.tv_purpose_of_visit);
        Utility.checkLength(this, tv_purpose_of_visit, 100);

        tv_no_of_rooms=findViewById(R.id.tv_no_of_rooms);
        Utility.checkLength(this, tv_no_of_rooms, 2);

        tv_no_of_members=findViewById(R.id.tv_no_of_members);
        Utility.checkLength(this, tv_no_of_members, 2);

        radio_self=(RadioButton)findViewById(R.id.radio_self);
        // Uses the layout's initial checked state: when "self" starts checked, the name and email
        // boxes take no keyboard input, because they are meant to show profile data.
        if(radio_self.isChecked()){
            tv_first_name.setInputType(InputType.TYPE_NULL);
            tv_mid_name.setInputType(InputType.TYPE_NULL);
            tv_email.setInputType(InputType.TYPE_NULL);
            tv_last_name.setInputType(InputType.TYPE_NULL);
        }
        // Sends whatever guest house labels have loaded when tapped; before the list fetch
        // completes, the passed list is empty.
        findViewById(R.id.tv_guest_house_link).setOnClickListener(view -> {
            Intent intent = new Intent(GuestHouseActivity.this, GuestHouseRequestActivity.class);
            intent.putStringArrayListExtra("guestHouseList", guest_house_list);
            startActivity(intent);
        });

        tv_selected_file = (TextView) findViewById(R.id.tv_guest_house_selected_file);
        // A new chooser is built on every tap; the chosen file replaces any earlier choice and its
        // name is shown beside the browse link.
        findViewById(R.id.tv_guest_house_browse).setOnClickListener(view -> {
            FileChooser fileChooser = new FileChooser(GuestHouseActivity.this);
            fileChooser.setFileListener(new FileChooser.FileSelectedListener() {
                @Override
                public void fileSelected(File file) {
                    docFile = file;
                    tv_selected_file.setText(file.getName());
                }
            });
            fileChooser.showDialog();
        });
        // The department fetch is separate from fetchSpinnerList because it uses a different
        // module and a response parser that yields a HashMap instead of a JSONObject.
        fetchDeptData();
    }

    @Override
    public void onBackPressed() {
        // After the default back handling, this opens the staff home screen with CLEAR_TOP and
        // NEW_TASK, so an existing home screen in the task is reused and the screens above it are
        // removed, then this one is finished.
        super.onBackPressed();
        Intent intent = new Intent(GuestHouseActivity.this, StaffHomePageNew.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * Loads departments for the department spinner. The request asks the news feed module for its
     * prerequisites and uses only the "deptList" entry from the reply.
     */
    private void fetchDeptData() {


        LSAsyncTask lsAsyncTask;
        lsAsyncTask = new LSAsyncTask<>(GuestHouseActivity.this, new DoAsASyncTask() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public Object doInBackground(Object... parameters) {

                ArrayList<BasicNameValuePair> parameterList = new ArrayList<>();

                parameterList.add(new BasicNameValuePair("moduleId", "collegeNewsFeedModule"));
                parameterList.add(new BasicNameValuePair("operationId", "FETCH_PREREQUISITES_FOR_CNQ"));
                // This parser returns a HashMap, which is why onPostExecute checks for a HashMap
                // and reads a list of maps rather than a JSONArray.
                Object response = ServerMethods.connectToServerJSONtoHashMap(parameterList);
                return response;
            }

            @Override
            public void onCancelled() {

            }

            @Override
            public void onPostExecute(Object response) {
                // Any response that is not a HashMap, or a map without "deptList", leaves the
                // department spinner as it was, and no message is shown.
                if (response instanceof HashMap) {
                    HashMap hashMap = (HashMap) response;
                    if (hashMap.containsKey("deptList")) {
                        ArrayList<HashMap<String, Object>> deptList = (ArrayList<HashMap<String, Object>>) hashMap.get("deptList");
                        setDepartmentSpinner(deptList);
                        // The adapter wraps dept_list directly, so it must be told after the list
                        // is refilled in place.
                        dept_adapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onCancelled(Object result) {

            }

            @Override
            public void onProgressUpdate(Object... values) {

            }
        });
        lsAsyncTask.execute();
    }

    /**
     * Loads the guest house and visitor category lists in one request to the guest module; both
     * spinners are refreshed from the single response.
     */
    private void fetchSpinnerList() {

        LSAsyncTask lsAsyncTask;
        lsAsyncTask = new LSAsyncTask<>(GuestHouseActivity.this, new DoAsASyncTask() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public Object doInBackground(Object... parameters) {

                ArrayList<BasicNameValuePair> parameterList = new ArrayList<>();

                parameterList.add(new BasicNameValuePair("moduleId", "guestModule"));
                parameterList.add(new BasicNameValuePair("operationId", "FETCH_GUEST_HOUSE_DDL_LST"));
                Object response = ServerMethods.connectToServer(parameterList);
                return response;
            }

            @Override
            public void onCancelled() {

            }

            @Override
            public void onPostExecute(Object response) {
                // A String response carries a message instead of data and is shown as a toast; the
                // spinners stay empty.
                if (response instanceof String) {
                    String res = (String) response;
                    Toast.makeText(GuestHouseActivity.this, res, Toast.LENGTH_SHORT).show();
                } else {
                    // Any non-String response is cast to JSONObject; each named array feeds its
                    // own spinner setter.
                    JSONObject result = (JSONObject) response;
                    JSONArray ghlt = MobileUtils.getJSONArray(result, "FETCH_GUEST_HOUSE_LST");
                    setGuestHouseSpinner(ghlt);
                    JSONArray vclt = MobileUtils.getJSONArray(result, "FETCH_VISITOR_CATEGORY_LST");
                    setCategorySpinner(vclt);
                    MobileUtils.getJSONArray(result, "FETCH_GUEST_ID_PROFF_LST");
                    // Both adapters wrap the lists the setters refill in place, so they are
                    // notified only after both setters have run.
                    guest_house_adapter.notifyDataSetChanged();
                    catg_adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onCancelled(Object result) {

            }

            @Override
            public void onProgressUpdate(Object... values) {

            }
        });
        lsAsyncTask.execute();
    }

    /**
     * Rebuilds the guest house labels and the position-to-code map from an array of objects with
     * "label" and "value", using the array index as the spinner position. An exception is printed
     * and stops the loop, keeping the entries added up to that point.
     */
    private void setGuestHouseSpinner(JSONArray leaveTypeList) {
        try {
            // Clearing both containers first keeps label index and map key in step when the list
            // is reloaded.
            guest_house_list_map.clear();
            guest_house_list.clear();
            JSONObject jsonObject;
            System.out.println(leaveTypeList);
            for (int i = 0; i < leaveTypeList.length(); i++) {
                jsonObject = MobileUtils.getJSONObject(leaveTypeList, i);
                String levTypeStr = MobileUtils.getJSONString(jsonObject, "label");
                guest_house_list.add(levTypeStr);
                // Index i is both the label's place in the adapter and the map key, so the
                // spinner's selected position finds the matching code later.
                guest_house_list_map.put(i, MobileUtils.getJSONShort(jsonObject, "value"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same procedure as setGuestHouseSpinner, applied to the visitor category list and map.
     */
    private void setCategorySpinner(JSONArray leaveTypeList) {
        try {
            catg_list_map.clear();
            catg_list.clear();
            JSONObject jsonObject;
            System.out.println(leaveTypeList);
            for (int i = 0; i < leaveTypeList.length(); i++) {
                jsonObject = MobileUtils.getJSONObject(leaveTypeList, i);
                String levTypeStr = MobileUtils.getJSONString(jsonObject, "label");
                catg_list.add(levTypeStr);
                catg_list_map.put(i, MobileUtils.getJSONShort(jsonObject, "value"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds department labels and codes from the list of HashMaps produced by the
     * JSON-to-HashMap parser, where each map holds "label" and "value".
     */
    private void setDepartmentSpinner(List leaveTypeList) {
        try {
            dept_list_map.clear();
            dept_list.clear();

            for (int i = 0; i < leaveTypeList.size(); i++) {
                HashMap jsonObject = (HashMap) leaveTypeList.get(i);
                String levTypeStr = String.valueOf(jsonObject.get("label"));
                dept_list.add(levTypeStr);
                // Values are turned into text and parsed, so a value of 12 becomes "12" and then
                // 12; text that does not parse as a short throws and stops the loop.
                dept_list_map.put(i, Short.parseShort(String.valueOf(jsonObject.get("value"))));
            }
        } catch (Exception e) {
            // Departments added before the failing entry stay in the list and the map.
            e.printStackTrace();
        }
    }

    /**
     * Fetches the full profile of the logged-in user and stores the name, email, date of birth and
     * display name for the form and the upload.
     */
    private void getProfileData() {

        LSAsyncTask lsAsyncTask;
        lsAsyncTask = new LSAsyncTask<>(GuestHouseActivity.this, new DoAsASyncTask() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public Object doInBackground(Object... parameters) {

                ArrayList<BasicNameValuePair> parameterList = new ArrayList<>();
                // User type 1 asks the staff profile module with no id; any other type asks the
                // student profile module and passes the first element of the current user id array
                // as studentId.
                if (LoginUtils.USER_TYPE == 1) {
                    parameterList.add(new BasicNameValuePair("moduleId", "staffProfileModule"));
                } else {
                    parameterList.add(new BasicNameValuePair("moduleId", "studentProfileModule"));
                    parameterList.add(new BasicNameValuePair("studentId", LoginUtils.getCurrentUserId(GuestHouseActivity.this)[0]));
                }
                parameterList.add(new BasicNameValuePair("operationId", "FETCH_COMPLETE_PROFILE"));
                Object response = ServerMethods.connectToServer(parameterList);
                return response;
            }

            @Override
            public void onCancelled() {

            }

            @Override
            public void onPostExecute(Object response) {
                if (response instanceof String) {
                    String res = (String) response;
                    Toast.makeText(GuestHouseActivity.this, res, Toast.LENGTH_SHORT).show();
                } else {
                    JSONObject result = (JSONObject) response;

                    fName = MobileUtils.getJSONString(result, "firstName");
                    mName = MobileUtils.getJSONString(result, "middleName");
                    lName = MobileUtils.getJSONString(result, "lastName");
                    name = MobileUtils.getJSONString(result, "name");
                    // The email key differs by user type: "email" for type 1 and "Email Id"
                    // otherwise.
                    if (LoginUtils.USER_TYPE == 1)
                        email = MobileUtils.getJSONString(result, "email");
                    else
                        email = MobileUtils.getJSONString(result, "Email Id");
                    dob = MobileUtils.getJSONString(result, "dob");
                    // Fills the boxes straight away, whichever radio button is checked at that
                    // moment.
                    setDefaultData();
                }
            }

            @Override
            public void onCancelled(Object result) {

            }

            @Override
            public void onProgressUpdate(Object... values) {

            }
        });
        lsAsyncTask.execute();
    }

    /**
     * Handles the "self" and "referral" radio buttons. Each branch unchecks the other button by
     * hand so that only one of the pair stays checked.
     */
    public void OnRequirementForRadioClick(View view) {
        if (view.getId() == R.id.radio_self) {
            // TYPE_NULL stops keyboard input, so in "self" mode the boxes only show the profile
            // values that setDefaultData puts back.
            tv_first_name.setInputType(InputType.TYPE_NULL);
            tv_mid_name.setInputType(InputType.TYPE_NULL);
            tv_email.setInputType(InputType.TYPE_NULL);
            tv_last_name.setInputType(InputType.TYPE_NULL);
            setDefaultData();
            RadioButton radio_slf=(RadioButton)findViewById(R.id.radio_referral);
            radio_slf.setChecked(false);
        } else if (view.getId() == R.id.radio_referral) {
            // Switching to referral empties the boxes first so profile values are not sent for
            // another person, then allows text input again.
            tv_first_name.setText("");
            tv_mid_name.setText("");
            tv_last_name.setText("");
            tv_email.setText("");
            tv_first_name.setInputType(InputType.TYPE_CLASS_TEXT);
            tv_mid_name.setInputType(InputType.TYPE_CLASS_TEXT);
            tv_last_name.setInputType(InputType.TYPE_CLASS_TEXT);
            // Email gets the web email address variation so the keyboard suits an address.
            tv_email.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS);
            RadioButton radio_self=(RadioButton)findViewById(R.id.radio_self);
            radio_self.setChecked(false);
        }
    }

    /**
     * Keeps the three payment buttons mutually exclusive by unchecking the other two in each case,
     * and shows the department spinner only for department payment.
     */
    public void OnPaymentRadioClick(View view) {
        switch (view.getId()) {
            case R.id.radio_self_payment:
                RadioButton radio_guest_payment=(RadioButton)findViewById(R.id.radio_guest_payment);
                radio_guest_payment.setChecked(false);
                RadioButton radio_dept_payment=(RadioButton)findViewById(R.id.radio_dept_payment);
                radio_dept_payment.setChecked(false);
                // Hiding the spinner does not clear its selection; uploadDoc still reads it when
                // building the "dept" field.
                spinner_dept.setVisibility(View.GONE);
                break;
            case R.id.radio_guest_payment:
                RadioButton radio_slf_payment=(RadioButton)findViewById(R.id.radio_self_payment);
                radio_slf_payment.setChecked(false);
                RadioButton radio_dept=(RadioButton)findViewById(R.id.radio_dept_payment);
                radio_dept.setChecked(false);
                spinner_dept.setVisibility(View.GONE);
                break;
            case R.id.radio_dept_payment:
                RadioButton radio_slf_pay=(RadioButton)findViewById(R.id.radio_self_payment);
                radio_slf_pay.setChecked(false);
                RadioButton radio_gst_pay=(RadioButton)findViewById(R.id.radio_guest_payment);
                radio_gst_pay.setChecked(false);
                spinner_dept.setVisibility(View.VISIBLE);
                break;

        }
    }

    /**
     * Copies the stored profile values into the form; the middle name view is found again by id
     * and is the same view held in tv_mid_name.
     */
    private void setDefaultData() {
        tv_first_name.setText(fName);
        TextView tv_middle_name = (TextView) findViewById(R.id.tv_middle_name);
        tv_middle_name.setText(mName);
        tv_last_name.setText(lName);
        tv_email.setText(email);
    }

    /**
     * Shows a date picker popup centred over the tapped view and writes the chosen date into that
     * view. The tapped view must be a TextView, because the result is written back into it.
     */
    public void OnDateClick(View view1) {
        Utility.hideSoftInput(this, view1);
        LayoutInflater layoutInflater = (LayoutInflater) getLayoutInflater();
        LinearLayout pickerDialog = (LinearLayout) layoutInflater
                .inflate(R.layout.staff_date_picker, null);
        final DatePicker datePicker = (DatePicker) pickerDialog
                .findViewById(R.id.datePicker);
        Button set = (Button) pickerDialog.findViewById(R.id.set);
        final PopupWindow p = new PopupWindow(pickerDialog,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        p.showAtLocation(view1, Gravity.CENTER, 0, 0);
        set.setOnClickListener(view -> {
            // DatePicker months start at 0, hence the +1: day 5 with month index 2 gives "05/03/"
            // followed by the four-digit year.
            String date = String.format(Locale.US, "%02d/%02d/%d",
                    datePicker.getDayOfMonth(),
                    datePicker.getMonth() + 1, datePicker.getYear());
            TextView textView = (TextView) view1;
            textView.setText(date);
            p.dismiss();
        });
    }

    /**
     * Shows a time picker popup centred over the tapped view and writes the chosen 24-hour time as
     * zero-padded "hh:mm" into that view.
     */
    public void OnTimeClick(View view) {
        Utility.hideSoftInput(this, view);
        LayoutInflater layoutInflater = (LayoutInflater) getLayoutInflater();
        // Inflate the Layout file
        LinearLayout pickerDialog = (LinearLayout) layoutInflater
                .inflate(R.layout.student_time_picker, null);
        // Get the Time Picker from Layout
        final TimePicker timePicker = (TimePicker) pickerDialog
                .findViewById(R.id.timePicker);
        // Get the Set Button for Time Picker
        Button set = (Button) pickerDialog.findViewById(R.id.set);
        // Get the PopUpWindow
        final PopupWindow p = new PopupWindow(pickerDialog,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        p.setBackgroundDrawable(new ColorDrawable(0));
        p.setFocusable(true);
        p.showAtLocation(view, Gravity.CENTER, 0, 0);
        p.showAsDropDown(view, 0, 0);
        final StringBuilder text = new StringBuilder();
        // Listener of Set Button
        set.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view1) {
                int hh, mm;
                hh = timePicker.getCurrentHour();
                mm = timePicker.getCurrentMinute();
                // Padding by hand gives two digits: hour 9 and minute 5 become "09:05".
                if (hh < 10)
                    text.append("0");
                text.append(hh);
                text.append(":");
                if (mm < 10)
                    text.append("0");
                text.append(mm);
                // view is the tapped form field from OnTimeClick, not the Set button, which
                // arrives as view1.
                TextView txtview = (TextView) view;
                txtview.setText(text);
                p.dismiss();
            }
        });

    }

    /**
     * Submits the booking: returns at once when validation fails, otherwise sends the multipart
     * upload and reports the server's message.
     */
    public void onSubmitGuestHouseClick(final View view) {

        if (!validateFields()) {
            return;
        } else {
            LSAsyncTask lsAsyncTask;
            lsAsyncTask = new LSAsyncTask<>(GuestHouseActivity.this, new DoAsASyncTask() {
                @Override
                public void onPreExecute() {

                }

                @Override
                public Object doInBackground(Object... parameters) {
                    ArrayList<BasicNameValuePair> parameterList = new ArrayList<>();
                    parameterList.add(new BasicNameValuePair("moduleId", "guestModule"));
                    parameterList.add(new BasicNameValuePair("operationId", "BOOK_GUEST_HOUSE"));
                    // Stays null when uploadDoc throws an IOException or JSONException;
                    // onPostExecute treats null as a failed submission.
                    JSONObject response = null;
                    try {
                        response = uploadDoc(docFile, parameterList);
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return response;
                }

                @Override
                public void onCancelled() {

                }

                @Override
                public void onPostExecute(Object response) {

                    // Hides the keyboard tied to the submit view before any toast is shown.
                    Utility.hideSoftInput(GuestHouseActivity.this, view);
                    if (response instanceof String) {
                        String res = (String) response;
                        Toast.makeText(GuestHouseActivity.this, res, Toast.LENGTH_SHORT).show();
                    } else if (response == null) {
                        Toast.makeText(GuestHouseActivity.this, "Unable to submit booking, please try again", Toast.LENGTH_SHORT).show();
                    } else {
                        JSONObject result = (JSONObject) response;
                        // A true errorFlag keeps the screen open so the user can correct and
                        // resubmit; false means the booking was accepted.
                        boolean severFlag = MobileUtils.getJSONBoolean(result, "errorFlag");
                        if (severFlag) {
                            Toast.makeText(GuestHouseActivity.this, MobileUtils.getJSONString(result, "message"), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(GuestHouseActivity.this, MobileUtils.getJSONString(result, "message"), Toast.LENGTH_SHORT).show();
                            // The activity closes only after a reply whose errorFlag is false.
                            finish();
                        }
                    }
                }

                @Override
                public void onCancelled(Object result) {

                }

                @Override
                public void onProgressUpdate(Object... values) {

                }
            });
            lsAsyncTask.execute();
        }
    }

    /**
     * Checks the fields in a fixed order and stops at the first failure, showing one toast for it
     * and returning false; true means every required field has text and no length limit was
     * exceeded. Middle name is optional and only its length is checked.
     */
    private boolean validateFields() {

        if (tv_first_name.getText() == null || tv_first_name.getText().toString().isEmpty()) {
            Toast.makeText(this, "Enter First Name", Toast.LENGTH_SHORT).show();
            return false;
        } else if (tv_first_name.getText().toString().length() > 21) {
            Toast.makeText(this, "Max " + 20 + " character is allowed in First Name", Toast.LENGTH_SHORT).show();
            return false;
        }


        if (tv_mid_name.getText() != null && tv_mid_name.getText().toString().length() > 21) {
            Toast.makeText(this, "Max " + 20 + " character is allowed in Middle Name", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (tv_last_name.getText() == null || tv_last_name.getText().toString().isEmpty()) {
            Toast.makeText(this, "Enter Last Name", Toast.LENGTH_SHORT).show();
            return false;
        } else if (tv_last_name.getText().toString().length() > 21) {
            Toast.makeText(this, "Max " + 20 + " character is allowed in Last Name", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (tv_email.getText() == null || tv_email.getText().toString().isEmpty()) {
            Toast.makeText(this, "Enter Email", Toast.LENGTH_SHORT).show();
            return false;
        } else if (tv_email.getText().toString().length() > 31) {
            Toast.makeText(this, "Max " + 30 + " character is allowed in Email", Toast.LENGTH_SHORT).show();
            return false;
        }

        // Contact must be non-empty and at most 15 characters long.
        if (tv_contact.getText() == null || tv_contact.getText().toString().isEmpty()) {
            Toast.makeText(this, "Enter Contact", Toast.LENGTH_SHORT).show();
            return false;
        } else if (tv_contact.getText().length() > 15) {
            Toast.makeText(this, "Contact length is greater than 15 digits", Toast.LENGTH_SHORT).show();
            return false;
        }


        if (tv_address.getText() == null || tv_address.getText().toString().isEmpty()) {
            Toast.makeText(this, "Enter Address", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (tv_purpose_of_visit.getText() == null || tv_purpose_of_visit.getText().toString().isEmpty()) {
            Toast.makeText(this, "Enter Purpose of Visit", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (tv_no_of_rooms.getText() == null || tv_no_of_rooms.getText().toString().isEmpty()) {
            Toast.makeText(this, "Enter No. of Rooms", Toast.LENGTH_SHORT).show();
            return false;
        } else if (tv_no_of_rooms.getText().toString().length() > 3) {
            Toast.makeText(this, "Max No. of Rooms should not exceed 99", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (tv_no_of_members.getText() == null || tv_no_of_members.getText().toString().isEmpty()) {
            Toast.makeText(this, "Enter No. of Members", Toast.LENGTH_SHORT).show();
            return false;
        }else if (tv_no_of_members.getText().toString().length() > 3) {
            Toast.makeText(this, "Max No. of Members should not exceed 99", Toast.LENGTH_SHORT).show();
            return false;
        }
        // The four date and time fields are checked only for emptiness; their order and format are
        // not compared.
        if (tv_arrivalDate.getText() == null || tv_arrivalDate.getText().toString().isEmpty()) {
            Toast.makeText(this, "Enter Arrival Date", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (tv_arrivalTime.getText() == null || tv_arrivalTime.getText().toString().isEmpty()) {
            Toast.makeText(this, "Enter Arrival Time", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (tv_DepartureDate.getText() == null || tv_DepartureDate.getText().toString().isEmpty()) {
            Toast.makeText(this, "Enter Departure Date", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (tv_DepartureTime.getText() == null || tv_DepartureTime.getText().toString().isEmpty()) {
            Toast.makeText(this, "Enter Departure Time", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Builds and sends the booking as a multipart form to the server URL with the module and
     * operation in the query string, and parses the reply as JSON. It throws IOException from the
     * transfer and JSONException when the reply is not a JSON object.
     */
    private JSONObject uploadDoc(File fileObj, ArrayList<BasicNameValuePair> pairs) throws IOException, JSONException {
        StringBuilder stringBuilder = new StringBuilder(LoginUtils.URL);
        // BasicNameValuePair prints as "name=value", so the first two pairs give
        // "moduleId=guestModule&operationId=BOOK_GUEST_HOUSE" after the base URL; their order in
        // the list therefore matters.
        stringBuilder.append(pairs.get(0)).append("&").append(pairs.get(1));
        MultiPartUtility multipart = new MultiPartUtility(stringBuilder.toString(), "UTF-8");
        multipart.addFormField("docName", "guestHouseAttachment");
        // The file part and its extension and name fields are sent only when a file was chosen.
        if (fileObj != null) {
            multipart.addFilePart("file", fileObj);
            // The extension is the text after the last dot: "scan.pdf" has its last dot at index
            // 4, so substring(5) gives "pdf"; a name without a dot gives -1 + 1 = 0 and the whole
            // name.
            multipart.addFormField("extension", fileObj.getName().substring(fileObj.getName().lastIndexOf(".") + 1));
            // The file name sent is the profile's date of birth and name joined by an underscore,
            // not the chosen file's own name.
            multipart.addFormField("fileName", dob + "_" + name);
        }
        // Reads the category code at the selected position; with no selection the position is -1,
        // the lookup gives null, and the text "null" is sent.
        multipart.addFormField("category", String.valueOf(catg_list_map.get(spinner_categ.getSelectedItemPosition())));
        multipart.addFormField("email", tv_email.getText().toString());
        multipart.addFormField("fName", tv_first_name.getText().toString());
        multipart.addFormField("lastName", tv_last_name.getText().toString());
        TextView tv_middle_name = (TextView) findViewById(R.id.tv_middle_name);
        multipart.addFormField("middleName", tv_middle_name.getText().toString());
        multipart.addFormField("prposeOfVisit", tv_purpose_of_visit.getText().toString());
        // Payment code: department checked gives "3", else guest checked gives "2", else "1",
        // which covers both "self" and no choice.
        multipart.addFormField("payBy", ((RadioButton) findViewById(R.id.radio_dept_payment)).isChecked() ? "3"
                : ((RadioButton) findViewById(R.id.radio_guest_payment)).isChecked() ? "2" : "1");
        // Sent only when the department map has an entry for the selected position, whatever
        // payment option is checked.
        if(dept_list_map.get(spinner_dept.getSelectedItemPosition()) != null) {
            multipart.addFormField("dept", String.valueOf(dept_list_map.get(spinner_dept.getSelectedItemPosition())));
        }
        multipart.addFormField("arrdate", tv_arrivalDate.getText().toString());
        multipart.addFormField("deptDate", tv_DepartureDate.getText().toString());
        multipart.addFormField("arrTime", tv_arrivalTime.getText().toString());
        multipart.addFormField("deptTime", tv_DepartureTime.getText().toString());
        multipart.addFormField("noOfMem", tv_no_of_members.getText().toString());
        multipart.addFormField("rooms", tv_no_of_rooms.getText().toString());
        multipart.addFormField("contact", tv_contact.getText().toString());
        // The guest house code is looked up by the selected position, like the category field.
        multipart.addFormField("prfrdGst", String.valueOf(guest_house_list_map.get(spinner_guest_house.getSelectedItemPosition())));
        multipart.addFormField("add", tv_address.getText().toString());
        // finish() completes the request and returns the reply body, which is parsed as a JSON
        // object.
        String responseStr = multipart.finish();
        return new JSONObject(responseStr);
    }
}
