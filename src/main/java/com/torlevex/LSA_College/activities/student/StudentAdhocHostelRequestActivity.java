/*
 * Lets a student choose a hostel fee head and, where the server asks for one, a sub head. It then
 * shows the matching rule's rate, amount type and use limit, computes a total from the entered
 * duration, and submits the request. Each step is a server call through LSAsyncTask: heads load on
 * create, choosing a head loads either its sub heads or its rule directly, and choosing a sub head
 * loads its rule. Spinner positions become server ids through headIndexMap and subHeadIndexMap,
 * which are rebuilt alongside the adapters' lists. A duration watcher recomputes the total
 * whenever the duration or the rule changes, and placeRequest sends the chosen ids, total,
 * duration and remarks.
 */
package com.torlevex.LSA_College.activities.student;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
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
import com.torlevex.LSA_College.server.staff.ServerMethods;
import com.torlevex.LSA_College.system.common.DoAsASyncTask;
import com.torlevex.LSA_College.system.common.LSAsyncTask;
import com.torlevex.LSA_College.system.common.Utility;
import com.torlevex.LSA_College.util.common.MobileUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class StudentAdhocHostelRequestActivity extends ActionBarBaseClass{
 private ArrayAdapter<String> headApadter;
 private ArrayList<String> headLst;
 /**
  * Maps a head spinner position to the head id the server sent as a JSON key; key i always matches
  * index i of headLst, so keys "12" and "15" give position 0 to 12 and position 1 to 15.
  */
 Map<Short,Short> headIndexMap;
 private ArrayAdapter<String> subHeadAdapter;
 private ArrayList<String> subHeadLst;
 /**
  * Same position-to-id mapping for the sub head spinner, kept in step with subHeadLst by
  * setSubHeadData.
  */
 Map<Short,Short> subHeadIndexMap;
 Spinner headName;
 Spinner subHeadName;
 /**
  * Holds the rule's rate as text from the amount field; the duration watcher parses it, so it must
  * hold a number once a rule has loaded.
  */
 TextView hostelAmount;
 TextView hostelamountType;
 /**
  * Holds the rule's itemUseLimit; the duration watcher resets any duration above this number to 0.
  */
 TextView maxLimitDays;
 TextView subHeadLbl;
 TextView amountTypeLbl;
 TextView amountLbl;
 TextView maxLimitLbl;
 TextView userLimitLbl;
 EditText hostelRemarks;
 /**
  * The duration the student enters; it is sent as quantity and multiplied by the rate for the
  * total.
  */
 EditText userDuration;
 /**
  * Holds the computed total, which placeRequest sends as totalAmount.
  */
 TextView totalAmount;
 
 /**
  * The form and the error label below it are shown alternately by setErrorVisibility.
  */
 LinearLayout stuHostelNewReqLayout;
 TextView stuHostelNewReqErrorLbl;
 Button placeRequest;
 /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stu_adhoc_hostel_request);
        headName = (Spinner)findViewById(R.id.headName);
        subHeadName = (Spinner)findViewById(R.id.subHeadName);
        hostelAmount = (TextView)findViewById(R.id.hostelAmount);
        maxLimitDays = (TextView)findViewById(R.id.hostelMaxLimit);
        subHeadLbl = (TextView)findViewById(R.id.subHeadLbl);
        amountTypeLbl = (TextView)findViewById(R.id.amountTypeLbl);
        hostelamountType = (TextView)findViewById(R.id.hostelAmountType);
        amountLbl = (TextView)findViewById(R.id.amountLbl);
        maxLimitLbl = (TextView)findViewById(R.id.maxLimitLbl);
        userLimitLbl = (TextView)findViewById(R.id.userLimitLbl);
        hostelRemarks = (EditText)findViewById(R.id.hostelRemarks);
        
        Utility.checkLength(this, hostelRemarks, 150);
        
        userDuration = (EditText)findViewById(R.id.stuHostelDuration);
        totalAmount = (TextView)findViewById(R.id.stuTotalAmount);
        
        stuHostelNewReqLayout = (LinearLayout)findViewById(R.id.stuHostelNewReqLayout);
        stuHostelNewReqErrorLbl = (TextView)findViewById(R.id.stuHostelNewReqErrorLbl);
        
        placeRequest = (Button)findViewById(R.id.placeRequest);
        // The adapters below are built over these same lists, so clearing and refilling a list and
        // then calling notifyDataSetChanged updates its spinner.
        headIndexMap = new HashMap<Short, Short>();
        headLst = new ArrayList<String>();
        subHeadIndexMap = new HashMap<Short, Short>();
        subHeadLst = new ArrayList<String>();
        
        // These values are set before the watcher is added further down, so they do not trigger a
        // total calculation.
        userDuration.setText("0");
        totalAmount.setText("0");
        
        headApadter = new ArrayAdapter<String>(this,
        android.R.layout.simple_spinner_dropdown_item, headLst);
        headApadter
        .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        headName.setAdapter(headApadter);
        
        subHeadAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_dropdown_item, subHeadLst);
                subHeadAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                subHeadName.setAdapter(subHeadAdapter);
                
        headName.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view,
                        int pos, long id) {
                     // The int position is turned into a Short key. This relies on every position
                     // having an entry, which setHeadData keeps by adding each list item and its
                     // map entry together.
                     fetchSubHeadData(headIndexMap.get(Short.parseShort(String.valueOf(pos))));
                    }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                        
                }
        });
                
        subHeadName.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view,
                        int pos, long id) {
                       // The listener only receives the sub head position, so the head id is read
                       // again from the head spinner's current selection.
                       short headId = headIndexMap.get(Short.parseShort(String.valueOf(headName.getSelectedItemPosition())));
                       fetchSubHeadRuleData(headId,subHeadIndexMap.get(Short.parseShort(String.valueOf(pos))));     
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                        
                }
        });
                
        userDuration.addTextChangedListener (new TextWatcher() {
                
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                        
                }
                
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        
                }
                
                // Runs on every edit. It also runs when setFieldData writes the same text back and
                // when a rejection below resets the text to 0, so the total follows the latest
                // rate, limit and duration.
                public void afterTextChanged(Editable s) {
                   String amount = hostelAmount.getText().toString();
                        
                   // Rejects an empty rate, as happens before any rule has loaded because the rate
                   // view starts empty.
                   if(amount == null || amount.isEmpty() || amount.equalsIgnoreCase("") || Double.isNaN(Double.parseDouble(amount))){
                           Toast.makeText(StudentAdhocHostelRequestActivity.this,"Invalid rule amount",Toast.LENGTH_SHORT).show();
                           return;
                   }
                   
                   String duration = userDuration.getText().toString();
                   
                   if(duration == null || duration.isEmpty() || duration.equalsIgnoreCase("")){
                           Toast.makeText(StudentAdhocHostelRequestActivity.this, "Invalid duration. Duration of use must be a number only without decimal",Toast.LENGTH_SHORT).show();
                           return;
                   }
                   
                   // Parsing here only checks that the text is numeric; the value is parsed again
                   // further down.
                   try{  
                   Double.parseDouble(duration);
                   }catch(NumberFormatException nfe){
                           Toast.makeText(StudentAdhocHostelRequestActivity.this, "Invalid duration. Duration of use must be a number only without decimal",Toast.LENGTH_SHORT).show();   
                           return;
                   }
                   
                   // Decimals are refused after the numeric check, so 2.5 parses but is reset to
                   // 0; that reset re-enters this watcher with 0.
                   if(duration.contains(".")){
                           Toast.makeText(StudentAdhocHostelRequestActivity.this, "Duration of use must be a number only without decimal",Toast.LENGTH_SHORT).show();
                           userDuration.setText("0");
                           return;
                   }
                   
                   // The limit text comes from itemUseLimit in setFieldData and must parse as a
                   // number here.
                   double maxLimit = Double.parseDouble(maxLimitDays.getText().toString());
                   
                   double userRuleAmount = Double.parseDouble(amount);
                   double userDurationAmount = Double.parseDouble(duration);
                   
                   // A duration equal to the limit is allowed; only a larger one is rejected, so
                   // with a limit of 10 the value 10 passes and 11 is reset to 0.
                   if (maxLimit < userDurationAmount ) {
                           Toast.makeText(StudentAdhocHostelRequestActivity.this, "Duration of use cannot be greater than max limit",Toast.LENGTH_SHORT).show();
                           userDuration.setText("0");
                           return;
                   }
                   
                   // A rate of 50 and a duration of 4 give "200.0", since String.valueOf on a
                   // double keeps the decimal part.
                   totalAmount.setText(String.valueOf(userRuleAmount*userDurationAmount));
                   
                }
        });
        
        setInitData();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
    }
    
    /**
     * The sub head row starts hidden and is shown only when the server returns a sub head list.
     */
    private void setInitData(){
        setSubHeadVisible(false);
        fetchHeadData();
    }
    
    /**
     * Requests the head list; setHeadData fills the head spinner from it, and choosing a head then
     * starts fetchSubHeadData through the listener.
     */
    private void fetchHeadData(){
        LSAsyncTask lsASyncTask = new LSAsyncTask<>(this,new DoAsASyncTask() {

            @Override
            public void onPreExecute() {
                
            }

            @Override
            public Object doInBackground(Object... params) {
              ArrayList<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
              nameValuePairs.add(new BasicNameValuePair("moduleId", "feePaymentModule"));
              nameValuePairs.add(new BasicNameValuePair("operationId" , "HOSTEL_ADHOC_FACILITY_FETCH_HEADS"));
              return ServerMethods.connectToServer(nameValuePairs);
            }

            @Override
            public void onPostExecute(Object result) {
                // A String result is a message from connectToServer and counts as failure: it is
                // shown as a toast and the form is swapped for the error label.
                if(result instanceof String){
                    Toast.makeText(StudentAdhocHostelRequestActivity.this, (String)result, Toast.LENGTH_SHORT).show();
                    setErrorVisibility(true);
                }else{
                    try{
                       if (result != null) {
                               setErrorVisibility(false);
                               // Any other non-null result is cast to JSONObject; a different type
                               // throws ClassCastException, which the catch only prints.
                               JSONObject resultArray = (JSONObject) result;
                               setHeadData(resultArray);

                       }else{
                               setErrorVisibility(true);
                       }
                    }catch(Exception e){
                       e.printStackTrace();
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
            public void onCancelled(Object result) {
                
            }
            });

            // start the async task to get data from server.
            lsASyncTask.execute();  
    }
    
    /**
     * Passing true shows only the error label and false shows only the form, so the two are never
     * visible together.
     */
    private void setErrorVisibility(boolean status){
        if(status){
          stuHostelNewReqErrorLbl.setVisibility(View.VISIBLE);
          stuHostelNewReqLayout.setVisibility(View.GONE);
        }else{
          stuHostelNewReqErrorLbl.setVisibility(View.GONE);
          stuHostelNewReqLayout.setVisibility(View.VISIBLE);  
        }
    }
    
    private void setSubHeadVisible (boolean flag){
        if(flag){
          subHeadName.setVisibility(View.VISIBLE);   
          subHeadLbl.setVisibility(View.VISIBLE);
        }else{
           subHeadName.setVisibility(View.GONE);
           subHeadLbl.setVisibility(View.GONE);
        }
    }
    
    /**
     * Rebuilds the head list and the position map from the object's keys. Each key is a head id
     * that must parse as a short, and its value is the display name.
     */
    private void setHeadData(JSONObject jsonObject){
        try{
            headIndexMap.clear();
            headLst.clear();
            System.out.println(jsonObject);
            // The order of names() decides spinner order. The list index and the map key advance
            // together, so each position maps to its own key.
            for(int i = 0;i < jsonObject.names().length();i++){
                String headId = jsonObject.names().getString(i);
                headLst.add(MobileUtils.getJSONString(jsonObject, headId));
                headIndexMap.put((short)i, Short.parseShort(headId));
            }
            
            // Redraws the head spinner from the refilled headLst.
            headApadter.notifyDataSetChanged();
            
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    
    /**
     * Expects element 0 to be a boolean flag and element 1 to be an object; the only caller passes
     * arrays longer than one element.
     */
    private void setSubHeadData(JSONArray jsonArray){
        try{
            // Both are cleared even when no list follows. A head with a direct rule therefore
            // leaves subHeadIndexMap empty, and placeRequest then omits subHeadId.
            subHeadIndexMap.clear();
            subHeadLst.clear();
            
                // first element tells whether the rule data comes directly instead of a sub head list
                boolean subHead = Boolean.parseBoolean(jsonArray.getString(0));
                
                // A true flag means element 1 is the rule itself, which is shown at once with the
                // sub head spinner hidden.
                if(subHead){
                        setSubHeadVisible(false);
                        setFieldData(jsonArray.getJSONObject(1));
                }else{
                        setSubHeadVisible(true);
                        JSONObject jsonObject = MobileUtils.getJSONObject(jsonArray, 1);
                        System.out.println(jsonObject);
                        for(int i =0;i < jsonObject.names().length();i++){
                            String subHeadId = jsonObject.names().getString(i);
                            subHeadLst.add(MobileUtils.getJSONString(jsonObject, subHeadId));
                            subHeadIndexMap.put((short)i, Short.parseShort(subHeadId));
                            subHeadAdapter.notifyDataSetChanged();
                        }
                        // Loads the rule for the current head and sub head selection straight
                        // after filling, rather than waiting for the sub head listener.
                        if(!subHeadLst.isEmpty() && subHeadName.getSelectedItemPosition() >= 0){
                            fetchSubHeadRuleData(headIndexMap.get(Short.parseShort(String.valueOf(headName.getSelectedItemPosition()))), subHeadIndexMap.get(Short.parseShort(String.valueOf(subHeadName.getSelectedItemPosition()))));
                        }
                }
                        
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    
    /**
     * Shows a rule's rate, use limit and amount type; it is called for both direct rules and sub
     * head rules.
     */
    private void setFieldData(JSONObject jsonObject){
        try{
        System.out.println(jsonObject);
        hostelAmount.setText(MobileUtils.getJSONString(jsonObject, "amount"));
        maxLimitDays.setText(MobileUtils.getJSONString(jsonObject, "itemUseLimit"));
        // Writing the same duration back fires the watcher, which recomputes the total with the
        // new rate and limit.
        userDuration.setText(userDuration.getText().toString());
        
        String amountType = "per Year";
        
        // Amount type codes are 1 for day, 2 for week and 3 for month, and any other number falls
        // to year. A non-numeric code throws here after the rate and limit are already set, and
        // the catch prints it.
        short amountTypeId = Short.parseShort(MobileUtils.getJSONString(jsonObject, "amountType"));
        
        if(amountTypeId == 1){
                amountType = "per Day";
        }else if(amountTypeId == 2){
                amountType = "per Week";
        }else if(amountTypeId == 3){
                amountType = "per Month";
        }else{
                amountType = "per Year";
        }
        
        
        // Shown in upper case, so code 1 appears as "PER DAY".
        hostelamountType.setText(amountType.toUpperCase());
        }catch(Exception e){
                e.printStackTrace();
        }
    }
    
    /**
     * Asks the server for headId's sub heads, or for its rule when the head has no sub heads, and
     * hands the array to setSubHeadData.
     */
    private void fetchSubHeadData(final short headId){
        LSAsyncTask lsASyncTask = new LSAsyncTask<>(this,new DoAsASyncTask() {

            @Override
            public void onPreExecute() {
                
            }

            @Override
            public Object doInBackground(Object... params) {
              ArrayList<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
              nameValuePairs.add(new BasicNameValuePair("moduleId", "feePaymentModule"));
              nameValuePairs.add(new BasicNameValuePair("operationId" , "HOSTEL_ADHOC_FACILITY_FETCH_SUBHEADS"));
              nameValuePairs.add(new BasicNameValuePair("headId",String.valueOf(headId))); 
              return ServerMethods.connectToServer(nameValuePairs);
            }

            @Override
            public void onPostExecute(Object result) {
                if(result instanceof String){
                    Toast.makeText(StudentAdhocHostelRequestActivity.this, (String)result, Toast.LENGTH_SHORT).show();
                    // On a message result the sub head row is hidden, while the head list and the
                    // rule fields keep their earlier values.
                    setSubHeadVisible(false);
                }else{
                    try{
                       if (result != null) {
                               JSONArray resultArray = (JSONArray) result;
                               // Only arrays with more than one element are used, since
                               // setSubHeadData reads both element 0 and element 1.
                               if(resultArray.length() > 1){
                                setSubHeadData(resultArray);
                               }
                       }else{
                               setSubHeadVisible(false);
                       }
                    }catch(Exception e){
                       e.printStackTrace();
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
            public void onCancelled(Object result) {
                
            }
            });

            // start the async task to get data from server.
            lsASyncTask.execute();
    }
    
    /**
     * Loads the rule for one head and sub head pair and shows it through setFieldData, which in
     * turn refreshes the total.
     */
    private void fetchSubHeadRuleData(final short headId, final short subHeadId){
        LSAsyncTask lsASyncTask = new LSAsyncTask<>(this,new DoAsASyncTask() {

            @Override
            public void onPreExecute() {
                
            }

            @Override
            public Object doInBackground(Object... params) {
              ArrayList<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
              nameValuePairs.add(new BasicNameValuePair("moduleId", "feePaymentModule"));
              nameValuePairs.add(new BasicNameValuePair("operationId" , "HOSTEL_ADHOC_FACILITY_FETCH_SUBHEAD_RULE"));
              nameValuePairs.add(new BasicNameValuePair("headId",String.valueOf(headId))); 
              nameValuePairs.add(new BasicNameValuePair("subHeadId",String.valueOf(subHeadId)));
              return ServerMethods.connectToServer(nameValuePairs);
            }

            @Override
            public void onPostExecute(Object result) {
                if(result instanceof String){
                    Toast.makeText(StudentAdhocHostelRequestActivity.this, (String)result, Toast.LENGTH_SHORT).show();
                    setSubHeadVisible(false);
                }else{
                    try{
                       if (result != null) {
                               // The result is cast to JSONObject; a different type throws and the
                               // catch only prints it.
                               JSONObject resultObject = (JSONObject) result;
                               setFieldData(resultObject);
                       }else{
                               // A null result hides the sub head row, the same as a message
                               // result.
                               setSubHeadVisible(false);
                       }
                    }catch(Exception e){
                       e.printStackTrace();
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
            public void onCancelled(Object result) {
                
            }
            });

            // start the async task to get data from server.
            lsASyncTask.execute();
    }
    
    /**
     * Sends whatever head, sub head, total, duration and remarks the views and maps hold when the
     * background step runs.
     */
    public void placeRequest(View v){
        LSAsyncTask lsASyncTask = new LSAsyncTask<>(this,new DoAsASyncTask() {

            @Override
            public void onPreExecute() {
                
            }

            @Override
            public Object doInBackground(Object... params) {
              ArrayList<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
              nameValuePairs.add(new BasicNameValuePair("moduleId", "feePaymentModule"));
              nameValuePairs.add(new BasicNameValuePair("operationId" , "HOSTEL_ADHOC_FACILITY_PLACE_REQUEST"));
              // The selected head position is mapped back to its server id, as in the spinner
              // listeners.
              nameValuePairs.add(new BasicNameValuePair("headId",String.valueOf(headIndexMap.get(Short.parseShort(String.valueOf(headName.getSelectedItemPosition())))))); 
              
              // subHeadId is sent only when a sub head list was loaded; a head with a direct rule
              // leaves the map empty, so the pair is left out.
              if(subHeadIndexMap != null  && subHeadIndexMap.size() >0)
                 nameValuePairs.add(new BasicNameValuePair("subHeadId",String.valueOf(subHeadIndexMap.get(Short.parseShort(String.valueOf(subHeadName.getSelectedItemPosition())))))); 
                 
              // totalAmount is the watcher's product, such as "200.0", and quantity is the raw
              // duration text.
              nameValuePairs.add(new BasicNameValuePair("totalAmount",totalAmount.getText().toString()));
              nameValuePairs.add(new BasicNameValuePair("quantity",userDuration.getText().toString()));
              nameValuePairs.add(new BasicNameValuePair("remarks",hostelRemarks.getText().toString()));
              return ServerMethods.connectToServer(nameValuePairs);
            }

            @Override
            public void onPostExecute(Object result) {
                if(result instanceof String){
                    Toast.makeText(StudentAdhocHostelRequestActivity.this, (String)result, Toast.LENGTH_SHORT).show();
                }else{
                    // A non-String result is taken as a JSONObject, and its screenObj text is
                    // shown as the outcome.
                    JSONObject json = (JSONObject)result;
                    Toast.makeText(StudentAdhocHostelRequestActivity.this, MobileUtils.getJSONString(json, "screenObj"), Toast.LENGTH_SHORT).show();       
                }
            }

            @Override
            public void onProgressUpdate(Object... values) {
                
            }

            @Override
            public void onCancelled() {
                
            }

            @Override
            public void onCancelled(Object result) {
                
            }
            });

            // start the async task to send the request to the server.
            lsASyncTask.execute();     
    }
}
