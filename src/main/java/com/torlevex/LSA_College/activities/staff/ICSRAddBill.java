/*
 * Adds (type 0) or edits (type 1) an expense bill for one project. In edit mode, onCreate fills
 * the fields from intent extras and builds headsEditMap from the "headsArray" extra. It then
 * starts two independent server calls: one fills the expense-type spinner, the other builds one
 * editable amount row per head. Each row keeps its amount in a map in headsList, and billAmount
 * holds their running total. submitBill checks the form and calls updateBill. That sends
 * everything as a plain request, or as a multipart upload when a file was picked, and closes the
 * screen when the reply has no error flag.
 */
package com.torlevex.LSA_College.activities.staff;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.torlevex.LSA_College.R;
import com.torlevex.LSA_College.server.staff.ServerMethods;
import com.torlevex.LSA_College.system.common.DoAsASyncTask;
import com.torlevex.LSA_College.system.common.LSAsyncTask;
import com.torlevex.LSA_College.system.common.LoginUtils;
import com.torlevex.LSA_College.util.common.DecimalDigitsInputFilter;
import com.torlevex.LSA_College.util.common.FileChooser;
import com.torlevex.LSA_College.util.common.MobileUtils;
import com.torlevex.LSA_College.util.common.MultiPartUtility;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ICSRAddBill extends LSAStaffActionBarBaseClass {

    private Spinner expenseTypeSpinner;
    /**
     * Only headsList is created here. exValueList and exLabelList stay null until expense types
     * load, and then run in parallel by index: labels are shown, values are sent.
     */
    private ArrayList exValueList, exLabelList, headsList = new ArrayList();
    private LinearLayout datePickerLayout;
    private DatePicker datePicker;
    private String projectNum;
    /**
     * Read from the "type" extra. It defaults to 0 (add) when the extra is missing.
     */
    private short type; //ADD=0;EDIT=1
    /**
     * Set only by chooseFile. While it is null the request goes through the plain, non-multipart
     * path.
     */
    private File fileToUpload;
    /**
     * The attachment name. It is filled from the "fileName" extra when editing or from the chosen
     * file. submitBill refuses to send while it is empty, so an edit with a stored name passes
     * without a new file.
     */
    private String name;
    /**
     * Built only in edit mode. It maps head name to the Double amount from headsArray, and
     * setHeads reads it only when type is 1.
     */
    private HashMap headsEditMap;
    /**
     * The sum of every headAmt in headsList. Each row's focus listener keeps it up to date by
     * subtracting the old amount and adding the new one.
     */
    private double billAmount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_icsradd_bill);
        Intent intent = getIntent();
        setTitle(intent.getStringExtra("projectName"));
        projectNum = intent.getStringExtra("projectNum");
        expenseTypeSpinner = (Spinner) findViewById(R.id.stage_spinner);
        type = intent.getShortExtra("type", (short) 0);
        if (type == 1) {
            try {
                // Edit mode hides the effective date but still sets its text. submitBill reads
                // that text, so the stored date is sent back unchanged.
                findViewById(R.id.effective_date).setVisibility(View.GONE);
                JSONArray headsJsonArray = new JSONArray(intent.getStringExtra("headsArray"));
                headsEditMap = new HashMap<>();
                for (int i = 0; i < headsJsonArray.length(); i++) {
                    JSONObject o = MobileUtils.getJSONObject(headsJsonArray, i);
                    headsEditMap.put(MobileUtils.getJSONString(o, "headName"), MobileUtils.getJSONDouble(o, "amount"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            int status = intent.getIntExtra("status", 0);
            // The submit button is shown only for status 0 or 1. The status defaults to 0 when the
            // extra is absent.
            if (status == 0 || status == 1) {
                findViewById(R.id.submit_bill).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.submit_bill).setVisibility(View.GONE);
            }
            name = intent.getStringExtra("fileName");
            ((TextView) findViewById(R.id.effective_date)).setText(intent.getStringExtra("effectiveDate"));
            ((TextView) findViewById(R.id.expense_name)).setText(intent.getStringExtra("expenseName"));
            ((TextView) findViewById(R.id.upload_exp)).setText(name);
        } else {
            findViewById(R.id.effective_date).setVisibility(View.VISIBLE);
        }
        // Tapping the upload field opens the file chooser. The chosen path is shown in the same
        // field.
        findViewById(R.id.upload_exp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseFile(v);
            }
        });
        // The two fetches run independently, so their replies can arrive in either order.
        getExpenseType();
        getDtls();
    }

    //get expense list
    private void getExpenseType() {
        LSAsyncTask lsAsyncTask = new LSAsyncTask(ICSRAddBill.this, new DoAsASyncTask() {
            @Override
            public Object doInBackground(Object... params) {
                ArrayList<BasicNameValuePair> params1 = new ArrayList<BasicNameValuePair>();

                params1.add(new BasicNameValuePair("moduleId", "alertNtcsModule"));
                params1.add(new BasicNameValuePair("operationId", "GET_EXPENSE_TYPE"));

                return ServerMethods.connectToServerScreen(params1);
            }

            @Override
            public void onPostExecute(Object obj) {
                if (obj instanceof JSONArray) {
                    JSONArray json_array_dept_list = (JSONArray) obj;
                    if (json_array_dept_list != null) {
                        if (json_array_dept_list.length() > 0) {
                            // Values and labels are added in the same loop, so index i in one list
                            // matches index i in the other.
                            exValueList = new ArrayList<String>();
                            exLabelList = new ArrayList<String>();
                            for (int i = 0; i < json_array_dept_list.length(); i++) {
                                JSONObject json_object = MobileUtils.getJSONObject(json_array_dept_list, i);
                                exValueList.add(MobileUtils.getJSONString(json_object, "value"));
                                exLabelList.add(MobileUtils.getJSONString(json_object, "label"));
                            }
                            ArrayAdapter<String> exType_adapter = new ArrayAdapter<String>(ICSRAddBill.this, R.layout.staff_suggestion, exLabelList);
                            expenseTypeSpinner.setAdapter(exType_adapter);
                            // In edit mode the spinner is set to the intent's expenseType by
                            // looking up its position in the value list.
                            if (type == 1)
                                expenseTypeSpinner.setSelection(exValueList.indexOf(getIntent().getStringExtra("expenseType")));
                        }
                    }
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

    //get heads
    private void getDtls() {
        LSAsyncTask lsAsyncTask = new LSAsyncTask(ICSRAddBill.this, new DoAsASyncTask() {
            @Override
            public Object doInBackground(Object... params) {
                ArrayList<BasicNameValuePair> params1 = new ArrayList<BasicNameValuePair>();

                params1.add(new BasicNameValuePair("moduleId", "alertNtcsModule"));
                params1.add(new BasicNameValuePair("operationId", "GET_HEADS"));

                return ServerMethods.connectToServerJSONArray(params1);
            }

            @Override
            public void onPostExecute(Object obj) {
                if (obj instanceof JSONArray) {
                    JSONArray json_array_dept_list = (JSONArray) obj;
                    setHeads(json_array_dept_list);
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
     * Inflates one heads_tile row per head. Each row gets a map holding headName, headNo and
     * headAmt, and the map is appended to headsList in the same order as the rows.
     */
    private void setHeads(JSONArray headDetails) {
        if (headDetails != null) {
            LinearLayout headView;
            LinearLayout headsLayout = (LinearLayout) findViewById(R.id.headsLl);
            for (int i = 0; i < headDetails.length(); i++) {
                JSONObject headDetail = MobileUtils.getJSONObject(headDetails, i);
                headView = (LinearLayout) getLayoutInflater().inflate(R.layout.heads_tile, headsLayout, false);
                String headName = MobileUtils.getJSONString(headDetail, "headName");
                ((TextView) headView.findViewById(R.id.head_name)).setText(headName);
                final TextView headAmt = ((TextView) headView.findViewById(R.id.head_value));
                HashMap<String, Object> headMap = new HashMap<>();
                headMap.put("headName", headName);
                headMap.put("headNo", MobileUtils.getJSONString(headDetail, "headNo"));
                // The default amount is the String "0.0", while an edited amount is a Double. Both
                // are read through toString before parsing, so either type works.
                headMap.put("headAmt", "0.0");
                if (type == 1 && headsEditMap.containsKey(headName)) {
                    headMap.put("headAmt", headsEditMap.get(headName));
                    headAmt.setText(String.valueOf(headMap.get("headAmt")));
                }
                // For example, if headsEditMap holds 120.5 for the first head and nothing for the
                // second, billAmount ends at 120.5 + 0.0. The label then reads "Expense Amount :
                // 120.5".
                billAmount += Double.parseDouble(headMap.get("headAmt").toString());
                // The row index doubles as the index of this row's map in headsList, which the
                // focus listener uses to find it.
                final int finalI = i;
                ((TextView) findViewById(R.id.bill_amt)).setText("Expense Amount : " + String.valueOf(billAmount));
                headsList.add(headMap);
                headAmt.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(10, 2)});
                // This runs on both gaining and losing focus. It subtracts the stored amount,
                // stores the cleaned text, then adds it back, so the total stays right. For
                // example, stored 0.0 with "50" typed gives billAmount minus 0.0 plus 50.
                headAmt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        HashMap<String, Object> head = (HashMap<String, Object>) headsList.get(finalI);
                        String value = headAmt.getText().toString();
                        billAmount -= Double.parseDouble((head.get("headAmt").toString()));
                        // Blank, zero or negative input is stored as 0.0. Text that is not a
                        // number, such as a lone ".", is stored as 0.0 as well.
                        if (TextUtils.isEmpty(value) || MobileUtils.toDouble(value) <= 0)
                            head.put("headAmt", "0.0");
                        else
                            head.put("headAmt", value);
                        billAmount += Double.parseDouble((head.get("headAmt").toString()));
                        ((TextView) findViewById(R.id.bill_amt)).setText("Expense Amount : " + String.valueOf(billAmount));
                    }
                });
                headAmt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        // Done clears focus, which fires the focus listener above and commits the
                        // typed amount. Only then is the keyboard hidden. Returning false leaves
                        // the default editor handling in place.
                        if (actionId == EditorInfo.IME_ACTION_DONE) {
                            headAmt.clearFocus();
                            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                        }
                        return false;
                    }
                });
                headsLayout.addView(headView);
            }
        }
    }

    //to add or edit expense
    private void updateBill(final String effDate) {

        LSAsyncTask lsAsyncTask = new LSAsyncTask(ICSRAddBill.this, new DoAsASyncTask() {
            @Override
            public Object doInBackground(Object... params) {
                ArrayList<BasicNameValuePair> params1 = new ArrayList<>();

                params1.add(new BasicNameValuePair("moduleId", "alertNtcsModule"));
                params1.add(new BasicNameValuePair("operationId", "UPDATE_EXPENSE"));
                params1.add(new BasicNameValuePair("expenseName", ((EditText) findViewById(R.id.expense_name)).getText().toString()));
                // Editing sends the record's version and number from the intent. Adding sends "0"
                // for both.
                if (type == 1) {
                    params1.add(new BasicNameValuePair("version", getIntent().getStringExtra("version")));
                    params1.add(new BasicNameValuePair("expenseNo", getIntent().getStringExtra("expenseNum")));
                } else {
                    params1.add(new BasicNameValuePair("expenseNo", "0"));
                    params1.add(new BasicNameValuePair("version", "0"));
                }
                if (fileToUpload == null)
                    params1.add(new BasicNameValuePair("hasFile", "false"));
                else {
                    params1.add(new BasicNameValuePair("hasFile", "true"));
                }
                params1.add(new BasicNameValuePair("projectNo", projectNum));
                params1.add(new BasicNameValuePair("effectiveDate", effDate));
                // The chosen expense type, once the types have loaded (no selection before).
                if (expenseTypeSpinner.getSelectedItemPosition() >= 0)
                    params1.add(new BasicNameValuePair("expenseType", String.valueOf(exValueList.get(expenseTypeSpinner.getSelectedItemPosition()))));
                // headsList is sent as a JSON array of the row maps, each holding headName, headNo
                // and headAmt.
                params1.add(new BasicNameValuePair("list", new Gson().toJson(headsList)));

                // With a file attached, all fields go in the URL query string and the file is sent
                // as multipart. Values are URL-encoded.
                if (fileToUpload != null) {
                    try {
                        String charset = "UTF-8";
                        String requestURL;
                        // parameters go into the query string as name=value& pairs
                        StringBuilder query = new StringBuilder();
                        // Names are appended as they are, while values are URL-encoded. The query
                        // ends with a trailing "&".
                        for (BasicNameValuePair pair : params1) {
                            query.append(pair.getName());
                            query.append("=");
                            query.append(java.net.URLEncoder.encode(pair.getValue(), charset));
                            query.append("&");
                        }
                        requestURL = LoginUtils.URL +
                                query;

                        MultiPartUtility multipart = new MultiPartUtility(requestURL, charset);

                        if (fileToUpload != null) {
                            // The file goes in the "file" part, and its name in the "fileName"
                            // form field.
                            multipart.addFilePart("file", fileToUpload);
                            multipart.addFormField("fileName", name);
                        }
                        multipart.addFormField("xx", "vvv");

                        // The reply text is parsed as a JSONObject. An IO or parse failure returns
                        // null, which onPostExecute ignores without a toast.
                        String response = multipart.finish();

                        JSONObject responseJSONObject = new JSONObject(response);
                        return responseJSONObject;
                    } catch (IOException e) {
                        e.printStackTrace();
                        return null;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return null;
                } else {
                    // Without a file, the same parameters go through
                    // ServerMethods.saveAtAcademiaServerJSON.
                    Object responseJSONObject = ServerMethods.saveAtAcademiaServerJSON(params1);
                    return responseJSONObject;
                }
            }

            @Override
            public void onPostExecute(Object obj) {
                if (obj instanceof JSONObject) {
                    JSONObject json_object = (JSONObject) obj;
                    Toast.makeText(ICSRAddBill.this, MobileUtils.getJSONString(json_object, "message"), Toast.LENGTH_SHORT).show();
                    // The server's message is always shown. The screen closes only when errorFlag
                    // is false.
                    if (!MobileUtils.getJSONBoolean(json_object, "errorFlag")) {
                        ICSRAddBill.this.onBackPressed();
                    }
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

    //to submit add/edit
    public void submitBill(View view) {
        // Clearing focus first makes the focused amount row commit its text into headsList and
        // billAmount before anything is read.
        View focused = getWindow().getCurrentFocus();
        if (focused != null)
            focused.clearFocus();
        String exName = ((TextView) findViewById(R.id.expense_name)).getText().toString();
        String effDate = ((TextView) findViewById(R.id.effective_date)).getText().toString();
        // The checks run in order: name, effective date, attachment, heads. Only the first one
        // that fails shows a toast. Heads whose amounts are all zero still pass, because only an
        // empty headsList is refused.
        if (TextUtils.isEmpty(exName)) {
            Toast.makeText(this, "Please Enter Expense Name", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(effDate)) {
            Toast.makeText(this, "Please Enter Effective Date", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(name)) {
            Toast.makeText(this, "Please Attach Expense Details", Toast.LENGTH_SHORT).show();
        } else if (headsList.isEmpty()) {
            Toast.makeText(this, "Please Enter Amount", Toast.LENGTH_SHORT).show();
        } else {
            updateBill(effDate);
        }
    }

    //for date picker
    public void showDatePicker(final View dateView) {
        // The popup layout is inflated once and reused. If it is already on screen, a second tap
        // returns early instead of opening another popup.
        final Date date = new Date();
        if (datePickerLayout == null) {
            LayoutInflater layoutInflater = (LayoutInflater) getLayoutInflater();
            datePickerLayout = (LinearLayout) layoutInflater.inflate(R.layout.staff_date_picker, null);
            datePicker = (DatePicker) datePickerLayout.findViewById(R.id.datePicker);
        } else {
            if (datePickerLayout.isShown()) {
                return;
            }
        }
        // Date.getYear counts from 1900, hence the 1900 added. getMonth counts from 0, the same as
        // DatePicker, so the picker opens on today.
        datePicker.updateDate(date.getYear() + 1900, date.getMonth(), date.getDate());
        final Button okBtn = (Button) datePickerLayout.findViewById(R.id.set);

        final PopupWindow datePopup = new PopupWindow(datePickerLayout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        datePopup.setBackgroundDrawable(getResources().getDrawable(R.color.transparent_white));
        // A focusable popup takes touches and the back key while it is open.
        datePopup.setFocusable(true);
        datePopup.showAtLocation(dateView, Gravity.CENTER, 0, 0);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((TextView) dateView).setText(datePicker.getDayOfMonth() + "-" + (datePicker.getMonth() + 1) + "-" + datePicker.getYear());
                datePopup.dismiss();
            }
        });
    }

    //to select file
    public void chooseFile(View view) {
        // Looks up the tapped view by its own id, which gives back the upload field itself.
        final TextView uploadFile = (TextView) findViewById(view.getId());
        FileChooser fileChooser = new FileChooser(this);
        fileChooser.setFileListener(new FileChooser.FileSelectedListener() {
            @Override
            public void fileSelected(final File file) {
                // Storing the file also switches updateBill to the multipart path. The name field
                // feeds both the fileName form field and submitBill's attachment check.
                fileToUpload = file;
                name = fileToUpload.getName();
                uploadFile.setText(file.getAbsolutePath());
            }
        });
        fileChooser.showDialog();
    }
}
