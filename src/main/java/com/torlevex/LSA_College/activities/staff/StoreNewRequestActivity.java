/*
 * Lets staff raise a store request or open an existing one, then submit or delete it through the
 * staff server module. Intent extras choose the mode. Without showDetail, a radio click sets
 * storeType, the group list for that type is fetched, and each group choice fetches its items.
 * With showDetail, the stored request in detailObject fills and locks the form. The spinners show
 * only labels, while the JSONArrays groups, items and requestType hold the matching value ids at
 * the same index, so a spinner position is looked up in its array when a request is built.
 */
package com.torlevex.LSA_College.activities.staff;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.torlevex.LSA_College.R;
import com.torlevex.LSA_College.server.common.ServerConnection;
import com.torlevex.LSA_College.server.staff.ServerMethods;
import com.torlevex.LSA_College.system.common.DoAsASyncTask;
import com.torlevex.LSA_College.system.common.LSAsyncTask;
import com.torlevex.LSA_College.system.common.LoginUtils;
import com.torlevex.LSA_College.system.common.Utility;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreNewRequestActivity extends LSAStaffActionBarBaseClass {
    Spinner spinner_group, spinner_item, spinner_request_type;
    /**
     * Rows behind the spinners: each needs "label" for display and "value" for the id sent back,
     * and position i in a spinner maps to row i of its array.
     */
    JSONArray groups, items, requestType;
    /**
     * The stored request passed as JSON in detail mode, read for display in onCreate and for ids
     * on submit and delete; it stays null when the extra is missing, empty or fails to parse.
     */
    JSONObject detailObject;
    ArrayList<String> group_list, item_list;
    ArrayList<String> request_type_list;
    ArrayAdapter<String> group_adapter, item_adapter, requested_type_adapter;
    /**
     * The three contains flags record which optional keys the stored request has, so onCreate and
     * submit read only keys that exist, since getString on a missing key throws JSONException.
     */
    boolean isHod = false, showDetail = false,containsAllotedDate = false,containsReceivedDate= false,containsRemarks= false;
    /**
     * 1 for consumable and 2 for non-consumable, as the radio handlers set it; sent with both the
     * group list request and the submit.
     */
    int storeType = 1;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_new_request);
        EditText specific_remarks = (EditText) findViewById(R.id.tv_specific_remarks);
        // setRawInputType changes only the keyboard's input type to plain text, leaving the view's
        // own configuration as the layout set it, so the keyboard offers a Done action.
        specific_remarks.setImeOptions(EditorInfo.IME_ACTION_DONE);
        specific_remarks.setRawInputType(InputType.TYPE_CLASS_TEXT);
        Utility.checkLength(this,  ((EditText) findViewById(R.id.tv_quantity)),3);
        Utility.checkLength(this,  ((EditText) findViewById(R.id.tv_remarks)),150);
        Utility.checkLength(this,  ((EditText) findViewById(R.id.tv_specific_remarks)),200);
        Utility.checkLength(this,  ((EditText) findViewById(R.id.tv_allotted_quantity)),3);
        // Both extras default to false, so each flag becomes true only when the caller passed
        // true.
        if(getIntent().getBooleanExtra("isHod",false)){
            isHod = getIntent().getBooleanExtra("isHod",false);
        }
        if (getIntent().getBooleanExtra("showDetail",false)){
            showDetail = getIntent().getBooleanExtra("showDetail",false);
        }
        // A blank or missing extra skips parsing; a parse failure is only logged, and in both
        // cases detailObject stays null.
        String detail =getIntent().getStringExtra("detail_list");
        if (!TextUtils.isEmpty(detail)){
            try {
                detailObject = new JSONObject(detail);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        spinner_group = (Spinner)findViewById(R.id.spinner_group);
        spinner_item = (Spinner)findViewById(R.id.spinner_item);
        spinner_request_type = (Spinner)findViewById(R.id.spinner_requested_type);
        // With isHod the request types come from the request_array extra, not the server, and
        // their spinner is made visible; otherwise the list stays empty and no adapter is set on
        // that spinner.
        if(isHod){
            try {
                String request_array = getIntent().getStringExtra("request_array");
                requestType = new JSONArray(request_array);
                request_type_list = new ArrayList<String>();
                setSpinnerData(requestType, request_type_list);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            spinner_request_type.setVisibility(View.VISIBLE);
        }else{
            request_type_list = new ArrayList<>();
        }
        // The adapters wrap these lists directly, so later code edits the lists and calls
        // notifyDataSetChanged instead of building new adapters.
        group_list = new ArrayList<String>();
        item_list = new ArrayList<String>();

        group_adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_dropdown_item, group_list);
        item_adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_dropdown_item, item_list);
        spinner_group.setAdapter(group_adapter);
        spinner_item.setAdapter(item_adapter);
        if(isHod){
            requested_type_adapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_dropdown_item, request_type_list);
            spinner_request_type.setAdapter(requested_type_adapter);
        }
        spinner_group.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // In detail mode each spinner holds one stored label and no groups array is
                // loaded, so the listener skips the item fetch.
                if (!showDetail)
                setItemSpinnerList();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // Groups are loaded at start only for a new request and only if the layout has the
        // consumable radio checked. Otherwise nothing loads until a radio button is clicked; in
        // detail mode the spinners keep the stored labels.
        RadioButton radioButton = (RadioButton)findViewById(R.id.radio_consumable);
        if (radioButton.isChecked() && !showDetail){
            storeType = 1;
            setGroupSpinnerList();
        }
        if (showDetail){
            try {
                ((TextView) findViewById(R.id.tv_quantity)).setText(detailObject.getString("qty"));
                ((TextView) findViewById(R.id.tv_specific_remarks)).setText(detailObject.getString("specificRemarks"));
                ((TextView)findViewById(R.id.tv_allotted_quantity)).setVisibility(View.VISIBLE);
                ((TextView)findViewById(R.id.tv_allotted_quantity)).setText(detailObject.getString("qtyAlloted"));
                ((TextView) findViewById(R.id.tv_remarks)).setVisibility(View.VISIBLE);
                // Scans the stored key names case-insensitively and sets a flag for each optional
                // key found.
                for (int i =0;i<detailObject.names().length();i++){
                    if (detailObject.names().getString(i).equalsIgnoreCase("remarks"))
                        containsRemarks = true;
                    if (detailObject.names().getString(i).equalsIgnoreCase("allotedDate"))
                        containsAllotedDate = true;
                    if (detailObject.names().getString(i).equalsIgnoreCase("receivedDate"))
                        containsReceivedDate = true;
                }
                if (containsRemarks)
                ((TextView) findViewById(R.id.tv_remarks)).setText(detailObject.getString("remarks"));
                // The stored type replaces the default 1, so a later submit sends it; the radios
                // are then made unclickable so it cannot change.
                storeType = detailObject.getInt("storeType");
                if (storeType == 1)
                    ((RadioButton)findViewById(R.id.radio_consumable)).setChecked(true);
                else
                    ((RadioButton)findViewById(R.id.radio_non_consumable)).setChecked(true);
                findViewById(R.id.radio_non_consumable).setClickable(false);
                findViewById(R.id.radio_consumable).setClickable(false);
                findViewById(R.id.radio_non_consumable).setFocusable(false);
                findViewById(R.id.radio_consumable).setFocusable(false);
                // Selects the request type whose value matches the stored reqType, ignoring case;
                // if several match the last one wins, and with no match the spinner keeps its
                // first entry.
                if(requestType != null) {
                    for (int i = 0; i < requestType.length(); i++) {
                        JSONObject jsonObject = requestType.getJSONObject(i);
                        if (detailObject.getString("reqType").equalsIgnoreCase(jsonObject.getString("value"))){
                            spinner_request_type.setSelection(i);
                        }
                    }
                }
                // Status 1 keeps the form editable and shows the delete button; any other status
                // hides the submit button and disables the four text fields, leaving the request
                // read-only.
                if (detailObject.getInt("status") == 1){
                    findViewById(R.id.button_store_req_delete).setVisibility(View.VISIBLE);
                }else{
                    findViewById(R.id.button_store_req_new).setVisibility(View.GONE);
                    ((TextView) findViewById(R.id.tv_quantity)).setEnabled(false);
                    ((TextView) findViewById(R.id.tv_quantity)).setClickable(false);
                    ((TextView) findViewById(R.id.tv_specific_remarks)).setEnabled(false);
                    ((TextView) findViewById(R.id.tv_specific_remarks)).setClickable(false);
                    ((TextView)findViewById(R.id.tv_allotted_quantity)).setEnabled(false);
                    ((TextView)findViewById(R.id.tv_allotted_quantity)).setClickable(false);
                    ((TextView) findViewById(R.id.tv_remarks)).setEnabled(false);
                    ((TextView) findViewById(R.id.tv_remarks)).setClickable(false);
                }
                // The group and item spinners get just the stored labels, one entry each, and are
                // disabled; on submit the ids come from detailObject instead.
                spinner_group.setEnabled(false);
                spinner_group.setFocusable(false);
                spinner_group.setClickable(false);
                group_list.add(detailObject.getString("grplbl"));
                group_adapter.notifyDataSetChanged();
                spinner_item.setEnabled(false);
                spinner_item.setFocusable(false);
                spinner_item.setClickable(false);
                item_list.add(detailObject.getString("itemLbl"));
                item_adapter.notifyDataSetChanged();
            } catch (JSONException e) {
                // A missing required key stops this block where it is thrown, so the fields, locks
                // and labels after it are not applied.
                e.printStackTrace();
            }
        }
    }
    /**
     * Fetches the groups for the current storeType with operation STORE_GRP_LIST. A String result
     * is treated as an error message and toasted; otherwise the group rows replace group_list, and
     * an item fetch for the selected group follows.
     */
    private void setGroupSpinnerList() {
        LSAsyncTask<Void, Void, Object> asyncTask = new LSAsyncTask<>(this, new DoAsASyncTask() {

            @Override
            public void onProgressUpdate(Object[] values) {

            }

            @Override
            public void onPreExecute() {

            }

            @Override
            public Object doInBackground(Object[] params) {
                ArrayList<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("moduleId", "staffModule"));
                nameValuePairs.add(new BasicNameValuePair("operationId", "STORE_GRP_LIST"));
                // The type is sent as text, for example "2" after OnNonConsumableClick.
                nameValuePairs.add(new BasicNameValuePair("storeType",  storeType+""));
                return ServerMethods.connectToServer(nameValuePairs);
            }

            @Override
            public void onPostExecute(Object result) {
                if(result instanceof String){
                    Toast.makeText(StoreNewRequestActivity.this, (String)result, Toast.LENGTH_SHORT).show();
                }else {
                    groups = (JSONArray)result;
                    try {
                        // The reply is an array whose element 0 holds the rows, so groups ends up
                        // pointing at that inner array, the one that setItemSpinnerList and submit
                        // index by spinner position.
                        groups = groups.getJSONArray(0);
                        group_list.clear();
                        setSpinnerData(groups, group_list);
                        group_adapter.notifyDataSetChanged();
                        // Fetches items at once so the item list matches the new groups; the group
                        // listener can also start a fetch when the selection event fires.
                        setItemSpinnerList();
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
        });
        asyncTask.execute();
    }

    /**
     * Appends each row's "label" in array order, which keeps spinner positions equal to array
     * indexes; a row that is not an object or lacks a label is logged and skipped, so the
     * alignment holds only when every row parses.
     */
    private void setSpinnerData(JSONArray groups, ArrayList<String> group_list) {
        for (int i = 0; i <groups.length() ; i++) {
            try {
                JSONObject jsonObject = groups.getJSONObject(i);
                group_list.add(jsonObject.getString("label"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fetches the items of the selected group with operation STORE_ITEM_LIST, sending that group's
     * value as grpId; for example, selecting the third label (position 2) sends the value of
     * groups row 2.
     */
    private void setItemSpinnerList() {
        LSAsyncTask<Void, Void, Object> asyncTask = new LSAsyncTask<>(this, new DoAsASyncTask() {

            @Override
            public void onProgressUpdate(Object[] values) {

            }

            @Override
            public void onPreExecute() {

            }

            @Override
            public Object doInBackground(Object[] params) {
                try {
                    ArrayList<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
                    nameValuePairs.add(new BasicNameValuePair("moduleId", "staffModule"));
                    nameValuePairs.add(new BasicNameValuePair("operationId", "STORE_ITEM_LIST"));
                    // On an empty spinner the position is -1, getJSONObject throws JSONException,
                    // and the empty array returned below makes onPostExecute clear the item list.
                    int position = spinner_group.getSelectedItemPosition();
                    JSONObject jsonObject = groups.getJSONObject(position);
                    nameValuePairs.add(new BasicNameValuePair("grpId", jsonObject.getString("value")));
                    return ServerMethods.connectToServer(nameValuePairs);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return new JSONArray();
            }

            @Override
            public void onPostExecute(Object result) {
                if(result instanceof String){
                    Toast.makeText(StoreNewRequestActivity.this, (String)result, Toast.LENGTH_SHORT).show();
                }else {
                    items = (JSONArray)result;
                    // A zero-length array, such as the fallback above, clears the items so no
                    // entries from the previous group remain.
                    if(items.length() != 0) {
                        try {
                            // Unwraps the rows from element 0, as for groups, so submit can index
                            // items by the item spinner's position.
                            items = items.getJSONArray(0);
                            item_list.clear();
                            for (int i = 0; i <items.length() ; i++) {
                                JSONObject jsonObject = items.getJSONObject(i);
                                item_list.add(jsonObject.getString("label"));
                            }

                            item_adapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }else{
                        item_list.clear();
                        item_adapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onCancelled() {
                
            }

            @Override
            public void onCancelled(Object result) {
                
            }
        });
        asyncTask.execute();
    }
    /**
     * Builds and sends STORE_REQUEST_SUBMIT. Detail mode sends the edited allotted quantity and
     * remarks with the stored ids and bookkeeping fields from detailObject; new mode sends isNew
     * and the values of the selected group and item. Both then add type, quantity, specific
     * remarks and isHod, plus reqType when isHod is set.
     */
    public void onSubmitClick(View view){
        // Declared final so the task callbacks below can read the field text.
        final EditText specific_remarks = (EditText) findViewById(R.id.tv_specific_remarks);
        final EditText quantity = (EditText) findViewById(R.id.tv_quantity);
        final EditText quantityAllotted = (EditText) findViewById(R.id.tv_allotted_quantity);
        final EditText remarks = (EditText)findViewById(R.id.tv_remarks);
        LSAsyncTask<Void, Void, Object> asyncTask = new LSAsyncTask<>
                (this, new DoAsASyncTask<Void,Void,Object>() {

            @Override
            public void onProgressUpdate(Void[] values) {

            }

            @Override
            public void onPreExecute() {

            }

            @Override
            public Object doInBackground(Void[] params) {
                Object object = null;
                try {
                    ArrayList<BasicNameValuePair> nameValuePairs = new ArrayList<>();
                    nameValuePairs.add(new BasicNameValuePair("moduleId", "staffModule"));
                    nameValuePairs.add(new BasicNameValuePair("operationId", "STORE_REQUEST_SUBMIT"));
                    if(showDetail) {
                        nameValuePairs.add(new BasicNameValuePair("qtyAlloted", quantityAllotted.getText().toString()));
                        nameValuePairs.add(new BasicNameValuePair("remarks", remarks.getText().toString()));
                        nameValuePairs.add(new BasicNameValuePair("groupType", detailObject.getString("grpId")));
                        nameValuePairs.add(new BasicNameValuePair("itemType", detailObject.getString("itemTypeId")));
                        nameValuePairs.add(new BasicNameValuePair("requestDate", detailObject.getString("reqDate")));
                        nameValuePairs.add(new BasicNameValuePair("reqNo", detailObject.getString("reqNo")));
                        nameValuePairs.add(new BasicNameValuePair("statusType", detailObject.getString("status")));
                        nameValuePairs.add(new BasicNameValuePair("maintReqId", detailObject.getString("maintReqId")));
                        // The date keys are sent only when the stored request had them, because
                        // getString on a missing key would throw and abort the whole submit.
                        if (containsAllotedDate)
                        nameValuePairs.add(new BasicNameValuePair("allotedDate", detailObject.getString("allotedDate")));
                        if(containsReceivedDate)
                        nameValuePairs.add(new BasicNameValuePair("receivedDate", detailObject.getString("receivedDate")));
                        nameValuePairs.add(new BasicNameValuePair("version", detailObject.getString("version")));
                    }else{
                        nameValuePairs.add(new BasicNameValuePair("isNew", String.valueOf(true)));
                        // The selected positions index the arrays from the latest group and item
                        // fetches, which must have completed for these lookups to succeed.
                        int position = spinner_group.getSelectedItemPosition();
                        JSONObject jsonObject = groups.getJSONObject(position);
                        nameValuePairs.add(new BasicNameValuePair("groupType", jsonObject.getString("value")));
                        position = spinner_item.getSelectedItemPosition();
                        jsonObject = items.getJSONObject(position);
                        nameValuePairs.add(new BasicNameValuePair("itemType", jsonObject.getString("value")));
                    }
                    nameValuePairs.add(new BasicNameValuePair("storeType", storeType+""));
                    nameValuePairs.add(new BasicNameValuePair("qty", quantity.getText().toString()));
                    nameValuePairs.add(new BasicNameValuePair("spcfcRmrks", specific_remarks.getText().toString()));
                    nameValuePairs.add(new BasicNameValuePair("isHod", String.valueOf(isHod)));
                    if (isHod) {
                        // Position 0 maps to requestType row 0; the type is taken from the
                        // request_array extra loaded in onCreate.
                        int position = spinner_request_type.getSelectedItemPosition();
                        JSONObject jsonObject = requestType.getJSONObject(position);
                        nameValuePairs.add(new BasicNameValuePair("reqType", jsonObject.getString("value")));
                    }
                    // A String reply is parsed into a JSONObject here. Any exception, including a
                    // failed parse or a missing key, is logged and leaves object as it was, so
                    // onPostExecute receives null or a raw value and shows nothing.
                    object =  ServerConnection.connectToUrl(nameValuePairs, LoginUtils.URL);
                    if (object instanceof String) {
                        object = new JSONObject(((String)object));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return object;
            }

            @Override
            public void onPostExecute(Object result) {
                // Only a JSONObject reply is handled: errorFlag true shows the message and keeps
                // the form open for another try, false shows it and closes the screen with finish.
                if(result instanceof JSONObject){
                    JSONObject resultObject = (JSONObject)result;
                    try {
                        if (resultObject.getBoolean("errorFlag")) {
                            Toast.makeText(StoreNewRequestActivity.this, resultObject.getString("message"), Toast.LENGTH_SHORT).show();
                        }else{
                            Toast.makeText(StoreNewRequestActivity.this, resultObject.getString("message"), Toast.LENGTH_SHORT).show();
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
        });
        asyncTask.execute();
    }

    /**
     * Sets the consumable type and reloads groups, whose completion in turn reloads items.
     */
    public void OnConsumableClick(View view){
        storeType = 1;
        setGroupSpinnerList();
    }

    /**
     * Sets the non-consumable type and reloads groups, whose completion in turn reloads items.
     */
    public void OnNonConsumableClick(View view){
        storeType = 2;
        setGroupSpinnerList();
    }

    /**
     * Deletes the stored request with STORE_REQUEST_DELETE using its accId and reqNo; the delete
     * button is made visible only in detail mode with status 1. Without detailObject the lookup
     * throws, the exception is logged, and nothing is shown.
     */
    public void onDeleteClick(View view){
        LSAsyncTask<Void, Void, Object> asyncTask = new LSAsyncTask<>
                (this, new DoAsASyncTask<Void,Void,Object>() {

                    @Override
                    public void onProgressUpdate(Void[] values) {

                    }

                    @Override
                    public void onPreExecute() {

                    }

                    @Override
                    public Object doInBackground(Void[] params) {
                        Object object = null;
                        try {
                            ArrayList<BasicNameValuePair> nameValuePairs = new ArrayList<>();
                            nameValuePairs.add(new BasicNameValuePair("moduleId", "staffModule"));
                            nameValuePairs.add(new BasicNameValuePair("operationId", "STORE_REQUEST_DELETE"));
                            nameValuePairs.add(new BasicNameValuePair("accId", detailObject.getString("accId")));
                            nameValuePairs.add(new BasicNameValuePair("reqNo", detailObject.getString("reqNo")));
                            // As on submit, a String reply is parsed into a JSONObject, and any
                            // failure leaves object null or raw.
                            object =  ServerConnection.connectToUrl(nameValuePairs, LoginUtils.URL);
                            if (object instanceof String) {
                                object = new JSONObject(((String)object));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return object;
                    }

                    @Override
                    public void onPostExecute(Object result) {
                        // Same reply handling as submit: the message is toasted either way, and
                        // the screen closes only when errorFlag is false.
                        if(result instanceof JSONObject){
                            JSONObject resultObject = (JSONObject)result;
                            try {
                                if (resultObject.getBoolean("errorFlag")) {
                                    Toast.makeText(StoreNewRequestActivity.this, resultObject.getString("message"), Toast.LENGTH_SHORT).show();
                                }else{
                                    Toast.makeText(StoreNewRequestActivity.this, resultObject.getString("message"), Toast.LENGTH_SHORT).show();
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
                });
        asyncTask.execute();
    }
}
