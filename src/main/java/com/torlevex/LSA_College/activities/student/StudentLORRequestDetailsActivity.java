/*
 * Shows one letter-of-recommendation request, passed in as a JSON string extra, and lets the
 * student submit it or update it. onCreate reads the extra. setData then binds the views, copies
 * the JSON values into them and uses the application status to decide whether the form stays
 * editable. After that, date-picker listeners are attached and the program list is fetched. Two
 * background loads fill shared fields that later handlers read: the program list feeds the spinner
 * and the course-code lookup, and the staff list feeds the staff picker. onSubmit posts the form
 * as multipart data, onUpdate posts it as name-value pairs, and both close the screen when the
 * server reports no error.
 */
package com.torlevex.LSA_College.activities.student;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.torlevex.LSA_College.R;
import com.torlevex.LSA_College.activities.staff.StaffSearchActivity;
import com.torlevex.LSA_College.server.common.ServerConnection;
import com.torlevex.LSA_College.server.staff.ServerMethods;
import com.torlevex.LSA_College.services.DownloadService;
import com.torlevex.LSA_College.system.common.DoAsASyncTask;
import com.torlevex.LSA_College.system.common.LSAsyncTask;
import com.torlevex.LSA_College.system.common.LoginUtils;
import com.torlevex.LSA_College.system.common.Utility;
import com.torlevex.LSA_College.util.common.MobileUtils;
import com.torlevex.LSA_College.util.common.MultiPartUtility;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen state lives in view fields set once by setData; date and list fields are shared between
 * the picker callbacks, the background task callbacks and the submit and update handlers.
 */
public class StudentLORRequestDetailsActivity extends ActionBarBaseClass {

    /**
     * Label of the spinner's first entry. Choosing it means the course name is typed into
     * courseName and sent with code "0"; the submit and update checks compare against the same
     * literal text.
     */
    public static final String OTHERS = "Others";
    /**
     * Intent extra key holding the request as a JSON string; setData reads the serial number,
     * dates, contact details, status and attachment fields from it.
     */
    public static final String DATA = "data";
    String data;
    TextView closingDate;
    TextView openingDate;
    TextView finalJoiningDate;
    /**
     * Dates used by the pickers' ordering checks. oDate starts as the loaded opening date and is
     * overwritten by either the opening-date or the final-joining-date picker.
     */
    Date oDate, cDate;
    Calendar calendar;
    EditText contactNo;
    EditText address;
    EditText addredTo;
    EditText universityName;
    EditText specialization;
    EditText courseName;
    EditText stuUndersigned;
    LinearLayout courseOthers;
    /**
     * Request serial number taken from srNo and echoed back unchanged as srNo by both onSubmit and
     * onUpdate.
     */
    short serialNo;
    Button submit;
    Button update;
    TextView staffId;
    TextView download;
    Spinner spinner;
    /**
     * Spinner backing list: index 0 is always Others, and server labels follow in reply order.
     */
    List<String> programList;
    ArrayAdapter<String> programNameAdapter;
    JSONArray programListJsonArray;
    /**
     * Maps each course code (the reply's value) to its label; onSubmit and onUpdate search it in
     * reverse to find the code for the chosen label.
     */
    HashMap<String, String> programListMap;
    JSONObject object;
    /**
     * Null until fetchStaffList's reply arrives as a JSON array; the staff id click handler
     * refuses to open the search screen until then.
     */
    private JSONArray staffList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A single space as the extra means there is nothing to show, so the screen closes before
        // any layout is set.
        data = getIntent().getStringExtra(DATA);
        if (data.equalsIgnoreCase(" ")) {
            finish();
            return;
        }
        setContentView(R.layout.activity_stu_lor_request_details);
        showBackButton();
        // Must run before the listeners below, because it looks up the views they attach to and
        // seeds oDate from the loaded opening date.
        setData();
        // Taken once when the screen opens; each picker starts on this day, and the opening and
        // final joining dates must be later than this moment.
        final Date date = new Date();

        openingDate.setOnClickListener(view ->
        {
            // setOnClickListener runs after setData and makes the view clickable again. This check
            // is what keeps the opening date fixed once setData has shown the update button for a
            // request past status 1.
            if (update.getVisibility() == View.VISIBLE) return;
            DatePickerDialog pickerDialog = new DatePickerDialog(StudentLORRequestDetailsActivity.this, (datePicker, i, i1, i2) ->
            {
                calendar = Calendar.getInstance(Locale.US);
                calendar.set(Calendar.DAY_OF_MONTH, i2);
                calendar.set(Calendar.MONTH, i1);
                calendar.set(Calendar.YEAR, i);
                // Date's year argument counts from 1900, so a picked year Y becomes Y - 1900; the
                // month stays zero-based as the picker delivers it, and the time is midnight.
                oDate = new Date(i - 1900, i1, i2);
                // The comparison includes the time of day. If the screen was opened at 10:00,
                // picking that same day gives midnight, which is earlier, so it is rejected; the
                // next day is accepted.
                if (oDate.compareTo(date) > 0) {
                    openingDate.setText(Utility.dateToString(oDate));
                } else {
                    Toast.makeText(StudentLORRequestDetailsActivity.this, "Please select " + " Correct Date", Toast.LENGTH_SHORT).show();
                    // A rejected pick clears the field, so the empty-field check in onSubmit
                    // blocks the request until a valid date is chosen.
                    openingDate.setText(null);
                }
            }, date.getYear() + 1900, date.getMonth(), date.getDate());
            pickerDialog.setCanceledOnTouchOutside(true);
            pickerDialog.show();
        });
        closingDate.setOnClickListener(view ->
        {
            // Same lock as the opening date: once the update button shows, the closing date can't
            // be re-picked.
            if (update.getVisibility() == View.VISIBLE) return;
            DatePickerDialog pickerDialog = new DatePickerDialog(StudentLORRequestDetailsActivity.this, (datePicker, i, i1, i2) ->
            {
                calendar = Calendar.getInstance(Locale.US);
                calendar.set(Calendar.DAY_OF_MONTH, i2);
                calendar.set(Calendar.MONTH, i1);
                calendar.set(Calendar.YEAR, i);
                // Built the same way as oDate, midnight of the picked day, so two picks of the
                // same day compare as equal.
                cDate = new Date(i - 1900, i1, i2);
                // The closing date must be strictly later than `oDate`. That is the loaded request's
                // opening date, or whichever of the opening date or final joining date was picked
                // most recently, because both pickers write `oDate`. Picking the same day as `oDate`
                // is rejected.
                if (oDate != null && cDate.compareTo(oDate) > 0) {
                    closingDate.setText(Utility.dateToString(cDate));
                } else {
                    Toast.makeText(StudentLORRequestDetailsActivity.this, "Please select " + " Correct Date", Toast.LENGTH_SHORT).show();
                    closingDate.setText(null);
                }
            }, date.getYear() + 1900, date.getMonth(), date.getDate());
            pickerDialog.setCanceledOnTouchOutside(true);
            pickerDialog.show();
        });

        // Has no status guard. setData shows this field only for requests past status 1, where the
        // other two dates are locked.
        finalJoiningDate.setOnClickListener(view ->
        {
            DatePickerDialog pickerDialog = new DatePickerDialog(StudentLORRequestDetailsActivity.this, (datePicker, i, i1, i2) ->
            {
                calendar = Calendar.getInstance(Locale.US);
                calendar.set(Calendar.DAY_OF_MONTH, i2);
                calendar.set(Calendar.MONTH, i1);
                calendar.set(Calendar.YEAR, i);
                // Writes the shared oDate, so a later closing-date pick is compared against this
                // date rather than the opening date.
                oDate = new Date(i - 1900, i1, i2);
                if (oDate.compareTo(date) > 0) {
                    finalJoiningDate.setText(Utility.dateToString(oDate));
                } else {
                    Toast.makeText(StudentLORRequestDetailsActivity.this, "Please select " + " Correct Date", Toast.LENGTH_SHORT).show();
                    finalJoiningDate.setText(null);
                }
            }, date.getYear() + 1900, date.getMonth(), date.getDate());
            pickerDialog.setCanceledOnTouchOutside(true);
            pickerDialog.show();
        });
        // Runs after setData because it attaches the adapter to the spinner that setData looks up.
        fetchProgramsList();
    }

    /**
     * Binds every view, starts the staff list load, then copies the request JSON into the fields.
     * A JSONException stops the copying at the first key that fails, leaving the later fields
     * empty and skipping the status-based layout change.
     */
    void setData() {
        spinner = (Spinner) findViewById(R.id.spinner_course_list);
        submit = (Button) findViewById(R.id.button_lor_submit);
        update = (Button) findViewById(R.id.button_lor_update);

        openingDate = (TextView) findViewById(R.id.tv_application_opening_date);
        closingDate = (TextView) findViewById(R.id.tv_application_closing_date);
        courseOthers = (LinearLayout) findViewById(R.id.layout_courseOthers);
        contactNo = (EditText) findViewById(R.id.tv_contact_no);
        address = (EditText) findViewById(R.id.editText_address);
        staffId = (TextView) findViewById(R.id.tv_faculty_incharge_id);
        // Started before the click handler below is attached; the reply arrives later and fills
        // staffList.
        fetchStaffList();
        // Passes the whole loaded list to the search screen as a JSON string, so the search works
        // on what fetchStaffList already loaded.
        staffId.setOnClickListener(view -> {
            if (staffList == null) {
                Toast.makeText(this, "Staff list not loaded yet", Toast.LENGTH_SHORT).show();
                return;
            }
            Intent i = new Intent(this, StaffSearchActivity.class);
            i.putExtra("EXTRA_STAFF_LIST", staffList.toString());
            // 119 is the request code that onActivityResult matches to recognise this result.
            startActivityForResult(i, 119);
        });
        addredTo = (EditText) findViewById(R.id.tv_letter_addressed_to);
        specialization = (EditText) findViewById(R.id.editText_specializationDetails);
        universityName = (EditText) findViewById(R.id.editText_university);
        courseName = (EditText) findViewById(R.id.tv_course_name_other);
        stuUndersigned = (EditText) findViewById(R.id.editText_studentUndertakiung);
        finalJoiningDate = (TextView) findViewById(R.id.tv_application_final_joining_date);
        download = (TextView) findViewById(R.id.tv_guest_house_download);

        JSONObject object = null;
        try {
            object = new JSONObject(data);
            // Read with getInt, so a missing srNo throws and skips everything below in this try
            // block, including the status check.
            serialNo = (short) object.getInt("srNo");
            openingDate.setText(object.getString("dateOfJoiningStr"));
            // Seeds oDate so the closing-date picker has a bound even if the opening date is never
            // re-picked. An empty opening date leaves oDate null, and the closing picker then
            // rejects every date until an opening date is picked.
            if (openingDate.length() > 0) oDate = Utility.newDateFromString(openingDate.getText().toString());
            closingDate.setText(object.getString("dateOfReturnStr"));
            contactNo.setText(object.getString("cntctDtls"));
            address.setText(object.getString("projectDescription"));
            staffId.setText(object.getString("staffId"));
            addredTo.setText(object.getString("lttrAddrsdTo"));
            specialization.setText(object.getString("projectNature"));
            universityName.setText(object.getString("projectTitle"));
            courseName.setText(object.getString("companyName"));
            // These two keys go through MobileUtils.getJSONString, unlike the keys above, which
            // must exist for getString to succeed.
            stuUndersigned.setText(MobileUtils.getJSONString(object, "undersigned"));
            finalJoiningDate.setText(MobileUtils.getJSONString(object, "finalJoiningDateStr"));

            // Status 1 keeps the form editable with the submit button. Any other status locks the
            // text fields, hides the spinner, swaps submit for update and shows the final joining
            // date, the only date left open to picking.
            if (object.getInt("aplctnSts") != 1) {
                submit.setVisibility(View.GONE);
                update.setVisibility(View.VISIBLE);
                spinner.setVisibility(View.GONE);
                openingDate.setClickable(false);
                openingDate.setFocusable(false);
                closingDate.setClickable(false);
                closingDate.setFocusable(false);
                courseName.setClickable(false);
                courseName.setFocusable(false);
                contactNo.setClickable(false);
                contactNo.setFocusable(false);
                address.setClickable(false);
                address.setFocusable(false);
                addredTo.setClickable(false);
                addredTo.setFocusable(false);
                universityName.setClickable(false);
                universityName.setFocusable(false);
                specialization.setClickable(false);
                specialization.setFocusable(false);
                stuUndersigned.setClickable(false);
                stuUndersigned.setFocusable(false);
                finalJoiningDate.setVisibility(View.VISIBLE);
            } else {
                finalJoiningDate.setVisibility(View.GONE);
                update.setVisibility(View.GONE);
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        // Attachment fields are read after the try block, so the download link is set up even when
        // an earlier key failed.
        String fileName = MobileUtils.getJSONString(object, "fileName");
        final String fileUrl = MobileUtils.getJSONString(object, "url");
        // Without a url the download link is hidden; otherwise a tap hands the url and file name
        // to DownloadService.
        if (fileUrl == null || fileUrl.isEmpty() || fileUrl.equalsIgnoreCase("")) {
            download.setVisibility(View.GONE);
        } else {
            download.setVisibility(View.VISIBLE);
            download.setOnClickListener(view -> DownloadService.openOrDownloadAsRequired(StudentLORRequestDetailsActivity.this, fileUrl, fileName));
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data1) {
        // Only the staff search result is handled here. It returns the chosen staff as a JSON
        // string, and only its staffId is shown. Other request codes, and a cancelled search, go
        // to the base class.
        if (requestCode == 119 && resultCode == RESULT_OK) {
            try {
                String selectedStaff = data1.getStringExtra("EXTRA_SELECTED_STAFF");
                JSONObject staffObj = new JSONObject(selectedStaff);
                staffId.setText(staffObj.getString("staffId"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data1);
        }
    }


    /**
     * Attaches an adapter holding just Others right away, so the spinner has a selection before
     * the network reply. The background task then appends the server labels to the same list.
     */
    void fetchProgramsList() {
        programList = new ArrayList<>();
        programList.add(OTHERS);
        programList.set(0, OTHERS);
        programNameAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, programList);
        programNameAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(programNameAdapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(final AdapterView<?> adapterView, final View view, final int i, final long l) {

                // Position 0 is always Others because server labels are appended after it; showing
                // courseOthers lets the student type a course name.
                if (i == 0) {
                    courseOthers.setVisibility(View.VISIBLE);
                } else {
                    courseOthers.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(final AdapterView<?> adapterView) {
            }
        });
        new LSAsyncTask<>(this, new DoAsASyncTask() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public void onProgressUpdate(Object... values) {
            }

            @Override
            public Object doInBackground(Object... params) {
                ArrayList<BasicNameValuePair> nameValuePairList = new ArrayList<>();
                nameValuePairList.add(new BasicNameValuePair("moduleId", "studentModule"));
                nameValuePairList.add(new BasicNameValuePair("operationId", "FETCH_PROGRAM_LIST"));
                return ServerMethods.connectToServer(nameValuePairList);
            }

            @Override
            public void onPostExecute(Object response) {
                // A String reply is an error message to show. Any other non-null reply is taken as
                // a JSON array of arrays of objects with label and value.
                if (response instanceof String) {
                    Toast.makeText(StudentLORRequestDetailsActivity.this, (String) response, Toast.LENGTH_SHORT).show();
                } else if (response != null) {
                    try {
                        programListJsonArray = (JSONArray) response;
                        programListMap = new HashMap<>();
                        for (int index = 0; index < programListJsonArray.length(); index++) {
                            JSONArray jsonArray = MobileUtils.getJSONArray(programListJsonArray, index);
                            for (int index1 = 0; index1 < jsonArray.length(); index1++) {
                                JSONObject jsonObject = MobileUtils.getJSONObject(jsonArray, index1);
                                // Every label is appended, duplicates included, while the map
                                // keeps only the first label seen per value. For example, value 5
                                // as BBA and then as BCom shows both labels but maps 5 to BBA, so
                                // picking BCom later finds no code.
                                programList.add(MobileUtils.getJSONString(jsonObject, "label"));
                                if (!programListMap.containsKey(MobileUtils.getJSONString(jsonObject, "value"))) {
                                    programListMap.put(MobileUtils.getJSONString(jsonObject, "value"), MobileUtils.getJSONString(jsonObject, "label"));
                                }
                            }
                        }
                        // Needed because programList was changed in place behind the adapter.
                        programNameAdapter.notifyDataSetChanged();
                        spinner.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onCancelled(Object e) {
            }

            @Override
            public void onCancelled() {
            }
        }).execute();
    }

    /**
     * Checks run in this order and only the first failure is shown as a toast; the request is sent
     * only when every check passes.
     */
    public void onSubmit(View view) {
        if (TextUtils.isEmpty(staffId.getText())) {
            Toast.makeText(this, "Enter Staff Id", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(openingDate.getText())) {
            Toast.makeText(this, "Enter Opening Date", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(closingDate.getText())) {
            Toast.makeText(this, "Enter Closing Date", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(address.getText())) {
            Toast.makeText(this, "Enter Address", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(universityName.getText())) {
            Toast.makeText(this, "Enter University Name", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(specialization.getText())) {
            Toast.makeText(this, "Enter Specialization", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(contactNo.getText())) {
            Toast.makeText(this, "Enter Contact No", Toast.LENGTH_SHORT).show();
        } else if (universityName.getText().toString().length() > 50) {
            Toast.makeText(StudentLORRequestDetailsActivity.this, "Max 50 character allowed", Toast.LENGTH_SHORT).show();
        } else if (specialization.getText().toString().length() > 100) {
            Toast.makeText(StudentLORRequestDetailsActivity.this, "Max 100 character allowed", Toast.LENGTH_SHORT).show();
        } else if (address.getText().toString().length() > 200) {
            Toast.makeText(StudentLORRequestDetailsActivity.this, "Max 200 character allowed", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(courseName.getText()) && spinner.getSelectedItem().toString().equals("Others")) {
            Toast.makeText(this, "Enter Course Name", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(stuUndersigned.getText())) {
            Toast.makeText(this, "Enter Undertaking", Toast.LENGTH_SHORT).show();
        } else {
            // Read on the main thread before the task starts; doInBackground matches this label
            // against the program map.
            final String selectedCourse = spinner.getSelectedItem().toString();
            new LSAsyncTask<>(this, new DoAsASyncTask() {
                @Override
                public void onPreExecute() {
                }

                @Override
                public void onProgressUpdate(Object... values) {
                }

                @Override
                public Object doInBackground(Object... params) {
                    try {
                        String courseCode = "";
                        ArrayList<BasicNameValuePair> nameValuePairList = new ArrayList<>();
                        nameValuePairList.add(new BasicNameValuePair("moduleId", "studentModule"));
                        nameValuePairList.add(new BasicNameValuePair("operationId", "ADD_RECOMMENDATIONS_APPEAL"));

                        // BasicNameValuePair's toString gives name=value, so the URL ends with
                        // moduleId=studentModule&operationId=ADD_RECOMMENDATIONS_APPEAL.
                        String paramString = LoginUtils.URL + nameValuePairList.get(0) + "&" + nameValuePairList.get(1);
                        MultiPartUtility multipart = new MultiPartUtility(paramString, "UTF-8");
                        multipart.addFormField("fromDate", openingDate.getText().toString());
                        multipart.addFormField("toDate", closingDate.getText().toString());
                        multipart.addFormField("address", address.getText().toString());
                        multipart.addFormField("universityName", universityName.getText().toString());
                        multipart.addFormField("specialization", specialization.getText().toString());
                        multipart.addFormField("addrsdTo", addredTo.getText().toString());
                        multipart.addFormField("contactNo", contactNo.getText().toString());
                        multipart.addFormField("staffId", staffId.getText().toString());
                        // Passed through unchanged from the intent that opened this screen.
                        multipart.addFormField("isNew", getIntent().getStringExtra("isNew"));
                        multipart.addFormField("srNo", serialNo + "");
                        multipart.addFormField("underSigned", stuUndersigned.getText().toString());
                        // Others sends the typed course name with code "0". Otherwise the code is
                        // found by scanning the map for a label equal to the selection, ignoring
                        // case. For example, {"12": "MBA"} with MBA selected sends code 12. No
                        // match sends an empty code, and with several matches the last key in the
                        // HashMap's order wins.
                        if (spinner.getSelectedItem().toString().equals("Others")) {
                            multipart.addFormField("courseLabel", courseName.getText().toString());
                            multipart.addFormField("code", "0");
                        } else {
                            final Iterator iterator = programListMap.keySet().iterator();
                            while (iterator.hasNext()) {
                                String key = String.valueOf(iterator.next());
                                String value = programListMap.get(key);
                                if (value.equalsIgnoreCase(selectedCourse)) {
                                    courseCode = key;
                                }
                            }
                            multipart.addFormField("courseLabel", selectedCourse);
                            multipart.addFormField("code", courseCode);
                        }
                        // The multipart reply is parsed as JSON and returned. Any exception while
                        // building, sending or parsing becomes "Error in Response", which
                        // onPostExecute shows as a toast.
                        String finish = multipart.finish();
                        if (finish instanceof String) {
                            String response1 = (String) finish;
                            JSONObject jsonObject = new JSONObject(finish);
                            return jsonObject;
                        } else {
                            return "Some error occurred";
                        }

                    } catch (Exception e) {
                        return "Error in Response";
                    }
                }

                @Override
                public void onPostExecute(Object response) {
                    // String results are error texts. A JSON reply with errorFlag true shows the
                    // server's message; errorFlag false confirms the request and closes the
                    // screen.
                    if (response instanceof String) {
                        Toast.makeText(StudentLORRequestDetailsActivity.this, (String) response, Toast.LENGTH_SHORT).show();
                    } else {
                        try {
                            JSONObject jsonObject = (JSONObject) response;
                            boolean errorFlag = jsonObject.getBoolean("errorFlag");
                            if (errorFlag) {
                                Toast.makeText(StudentLORRequestDetailsActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(StudentLORRequestDetailsActivity.this, "Request submitted", Toast.LENGTH_SHORT).show();
                                StudentLORRequestDetailsActivity.this.finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onCancelled(Object e) {
                }

                @Override
                public void onCancelled() {
                }
            }).execute();
        }
    }

    /**
     * Loads the staff list from the staff module through ServerConnection. A string reply is
     * unwrapped to its screenObj array.
     */
    private void fetchStaffList() {
        new LSAsyncTask<>(this, new DoAsASyncTask<Void, Void, Object>() {
            @Override
            public Object doInBackground(Void[] params) {
                ArrayList<BasicNameValuePair> nameValuePairList = new ArrayList<>();
                nameValuePairList.add(new BasicNameValuePair("moduleId", "staffModule"));
                nameValuePairList.add(new BasicNameValuePair("operationId", "GET_STAFF_LIST"));

                Object response = ServerConnection.connectToUrl(nameValuePairList, LoginUtils.URL);
                if (response instanceof String) {
                    try {
                        // For example, a reply of {"screenObj": [...]} returns just the array.
                        return new JSONObject((String) response).getJSONArray("screenObj");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Non-string replies, and strings that fail to parse, are returned as they are.
                // onPostExecute keeps only a JSONArray, so in those cases staffList stays null.
                return response;
            }

            @Override
            public void onPreExecute() {
            }

            @Override
            public void onProgressUpdate(Void[] values) {
            }

            @Override
            public void onPostExecute(Object response) {
                if (response instanceof JSONArray) {
                    staffList = (JSONArray) response;
                }
            }

            @Override
            public void onCancelled(Object e) {
            }

            @Override
            public void onCancelled() {
            }
        }).execute();
    }

    /**
     * Runs the same checks in the same order as onSubmit. It then sends the same fields as
     * name-value pairs through ServerConnection, with UPDATE_RECOMMENDATIONS_APPEAL as the
     * operation.
     */
    public void onUpdate(View view) {
        if (TextUtils.isEmpty(staffId.getText())) {
            Toast.makeText(this, "Enter Staff Id", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(openingDate.getText())) {
            Toast.makeText(this, "Enter Opening Date", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(closingDate.getText())) {
            Toast.makeText(this, "Enter Closing Date", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(address.getText())) {
            Toast.makeText(this, "Enter Address", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(universityName.getText())) {
            Toast.makeText(this, "Enter University Name", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(specialization.getText())) {
            Toast.makeText(this, "Enter Specialization", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(contactNo.getText())) {
            Toast.makeText(this, "Enter Contact No", Toast.LENGTH_SHORT).show();
        } else if (universityName.getText().toString().length() > 50) {
            Toast.makeText(StudentLORRequestDetailsActivity.this, "Max 50 character allowed", Toast.LENGTH_SHORT).show();
        } else if (specialization.getText().toString().length() > 100) {
            Toast.makeText(StudentLORRequestDetailsActivity.this, "Max 100 character allowed", Toast.LENGTH_SHORT).show();
        } else if (address.getText().toString().length() > 200) {
            Toast.makeText(StudentLORRequestDetailsActivity.this, "Max 200 character allowed", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(courseName.getText()) && spinner.getSelectedItem().toString().equals("Others")) {
            Toast.makeText(this, "Enter Course Name", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(stuUndersigned.getText())) {
            Toast.makeText(this, "Enter Undertaking", Toast.LENGTH_SHORT).show();
        } else {
            final String selectedCourse = spinner.getSelectedItem().toString();
            new LSAsyncTask<>(this, new DoAsASyncTask() {
                @Override
                public void onPreExecute() {
                }

                @Override
                public void onProgressUpdate(Object... values) {
                }

                @Override
                public Object doInBackground(Object... params) {
                    try {
                        String courseCode = "";
                        final ArrayList<BasicNameValuePair> nameValuePairList = new ArrayList<>();
                        nameValuePairList.add(new BasicNameValuePair("fromDate", openingDate.getText().toString()));
                        nameValuePairList.add(new BasicNameValuePair("toDate", closingDate.getText().toString()));
                        nameValuePairList.add(new BasicNameValuePair("address", address.getText().toString()));
                        nameValuePairList.add(new BasicNameValuePair("universityName", universityName.getText().toString()));
                        nameValuePairList.add(new BasicNameValuePair("specialization", specialization.getText().toString()));
                        nameValuePairList.add(new BasicNameValuePair("addrsdTo", addredTo.getText().toString()));
                        nameValuePairList.add(new BasicNameValuePair("contactNo", contactNo.getText().toString()));
                        nameValuePairList.add(new BasicNameValuePair("staffId", staffId.getText().toString()));
                        nameValuePairList.add(new BasicNameValuePair("isNew", getIntent().getStringExtra("isNew")));
                        nameValuePairList.add(new BasicNameValuePair("srNo", serialNo + ""));
                        nameValuePairList.add(new BasicNameValuePair("underSigned", stuUndersigned.getText().toString()));
                        // Sent only by the update path; it is not validated, so a final joining
                        // date that was never picked goes as an empty string.
                        nameValuePairList.add(new BasicNameValuePair("finalJoiningDate", finalJoiningDate.getText().toString()));
                        // Same course-code lookup as in onSubmit: Others sends code "0", and a
                        // label with no match sends an empty code.
                        if (spinner.getSelectedItem().toString().equals("Others")) {
                            nameValuePairList.add(new BasicNameValuePair("courseLabel", courseName.getText().toString()));
                            nameValuePairList.add(new BasicNameValuePair("code", "0"));
                        } else {
                            final Iterator iterator = programListMap.keySet().iterator();
                            while (iterator.hasNext()) {
                                String key = String.valueOf(iterator.next());
                                String value = programListMap.get(key);
                                if (value.equalsIgnoreCase(selectedCourse)) {
                                    courseCode = key;
                                }
                            }
                            nameValuePairList.add(new BasicNameValuePair("courseLabel", selectedCourse));
                            nameValuePairList.add(new BasicNameValuePair("code", courseCode));
                        }
                        // Here moduleId and operationId travel with the other pairs instead of
                        // forming the URL as in onSubmit.
                        nameValuePairList.add(new BasicNameValuePair("moduleId", "studentModule"));
                        nameValuePairList.add(new BasicNameValuePair("operationId", "UPDATE_RECOMMENDATIONS_APPEAL"));

                        // A String reply is parsed as JSON. Any other reply becomes "Some error
                        // occurred", and exceptions become "Error in Response".
                        Object finish = ServerConnection.connectToUrl(nameValuePairList, LoginUtils.URL);
                        if (finish instanceof String) {
                            String response1 = (String) finish;
                            JSONObject jsonObject = new JSONObject(response1);
                            return jsonObject;
                        } else {
                            return "Some error occurred";
                        }

                    } catch (Exception e) {
                        return "Error in Response";
                    }
                }

                @Override
                public void onPostExecute(Object response) {
                    if (response instanceof String) {
                        Toast.makeText(StudentLORRequestDetailsActivity.this, (String) response, Toast.LENGTH_SHORT).show();
                    } else {
                        try {
                            JSONObject jsonObject = (JSONObject) response;
                            boolean errorFlag = jsonObject.getBoolean("errorFlag");
                            if (errorFlag) {
                                Toast.makeText(StudentLORRequestDetailsActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                            } else {
                                // Success shows the same message as onSubmit and closes the
                                // screen, so the calling screen becomes visible again.
                                Toast.makeText(StudentLORRequestDetailsActivity.this, "Request submitted", Toast.LENGTH_SHORT).show();
                                StudentLORRequestDetailsActivity.this.finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onCancelled(Object e) {
                }

                @Override
                public void onCancelled() {
                }
            }).execute();
        }
    }
}
