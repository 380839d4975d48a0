/*
 * Collects a staff house-allocation application and submits it to the staff module. A yes/no radio
 * group sets the declaration flag and shows or hides the owner-details form. onSubmitClick checks
 * the form only when declaration is true. An LSAsyncTask then sends APPLY_FOR_HOUSE, with ownHouse
 * "1" plus the details or ownHouse "0" alone. The background step turns the reply into a
 * JSONObject or an error string, and onPostExecute shows the message and closes the screen on
 * success.
 */
package com.torlevex.LSA_College.activities.staff;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.torlevex.LSA_College.R;
import com.torlevex.LSA_College.server.common.ServerConnection;
import com.torlevex.LSA_College.system.common.DoAsASyncTask;
import com.torlevex.LSA_College.system.common.LSAsyncTask;
import com.torlevex.LSA_College.system.common.LoginUtils;
import com.torlevex.LSA_College.system.common.Utility;
import com.torlevex.LSA_College.util.common.MobileUtils;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class NewHouseAllocationRequest extends LSAStaffActionBarBaseClass {

    EditText distance;
    EditText income;
    EditText address;
    EditText relation;
    EditText ownerName;
    /**
     * Starts false, so submitting before any radio choice sends ownHouse "0" without checking the
     * form.
     */
    private boolean declaration = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showBackButton();
        setContentView(R.layout.activity_new_house_allocation_request);
        ownerName = (EditText) findViewById(R.id.editText_newHouseAllocationRequest_ownerName);
        // Each field is passed to Utility.checkLength with its own limit: 50 for name and
        // relationship, 4 for distance, 5 for income and 150 for address.
        Utility.checkLength(this, ownerName, 50);
        relation = (EditText) findViewById(R.id.editText_newHouseAllocationRequest_ownerRelationship);
        Utility.checkLength(this, relation, 50);
        distance = (EditText) findViewById(R.id.editText_newHouseAllocationRequest_ownerDistance);
        Utility.checkLength(this, distance, 4);
        income = (EditText) findViewById(R.id.editText_newHouseAllocationRequest_ownerIncome);
        Utility.checkLength(this, income, 5);
        address = (EditText) findViewById(R.id.editText_newHouseAllocationRequest_ownerAddress);
        Utility.checkLength(this, address, 150);
        RadioGroup group = (RadioGroup) findViewById(R.id.radioGroup_newHouseAllocationRequest_declaration);
        group.setOnCheckedChangeListener((group1, checkedId) -> {
            View layout = findViewById(R.id.scrollView_newHouseAllocationRequest_details);
            // Only the yes button sets the flag; any other checked id clears it. INVISIBLE keeps
            // the form's space in the layout. Text already typed stays in the fields but is not
            // sent while the flag is false.
            if (checkedId == R.id.radioButton_newHouseAllocationRequest_yes) {
                declaration = true;
                layout.setVisibility(View.VISIBLE);
            } else {
                declaration = false;
                layout.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Checks run in the order name, relationship, distance, income, address. The first empty field
     * shows its toast and stops the submission.
     */
    public void onSubmitClick(View v) {
        if (declaration) {
            if (TextUtils.isEmpty(ownerName.getText().toString())) {
                Toast.makeText(getApplicationContext(), "Please enter Owner's Name", Toast.LENGTH_SHORT).show();
                return;
            }
            if (TextUtils.isEmpty(relation.getText().toString())) {
                Toast.makeText(getApplicationContext(), "Please specify relationship with owner", Toast.LENGTH_SHORT).show();
                return;
            }
            if (TextUtils.isEmpty(distance.getText().toString())) {
                Toast.makeText(getApplicationContext(), "Please enter distance from house", Toast.LENGTH_SHORT).show();
                return;
            }
            if (TextUtils.isEmpty(income.getText().toString())) {
                Toast.makeText(getApplicationContext(), "Please enter rental income", Toast.LENGTH_SHORT).show();
                return;
            }
            if (TextUtils.isEmpty(address.getText().toString())) {
                Toast.makeText(getApplicationContext(), "Please enter house address", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        final LSAsyncTask applyTask = new LSAsyncTask<>(NewHouseAllocationRequest.this, new DoAsASyncTask() {

            public Object doInBackground(Object[] param) {
                try {
                    ArrayList<BasicNameValuePair> nvPairs = new ArrayList<>();
                    nvPairs.add(new BasicNameValuePair("moduleId", "staffModule"));
                    nvPairs.add(new BasicNameValuePair("operationId", "APPLY_FOR_HOUSE"));
                    // The owner details are added only under ownHouse "1"; a "no" declaration
                    // sends just the module, operation and ownHouse "0".
                    if (declaration) {
                        nvPairs.add(new BasicNameValuePair("ownHouse", "1"));
                        nvPairs.add(new BasicNameValuePair("ownerName", ownerName.getText().toString()));
                        nvPairs.add(new BasicNameValuePair("relation", relation.getText().toString()));
                        nvPairs.add(new BasicNameValuePair("houseAddress", address.getText().toString()));
                        nvPairs.add(new BasicNameValuePair("rentalIncome", income.getText().toString()));
                        nvPairs.add(new BasicNameValuePair("distanceFromCampus", distance.getText().toString()));
                    } else {
                        nvPairs.add(new BasicNameValuePair("ownHouse", "0"));
                    }
                    Object obj = ServerConnection.connectToUrl(nvPairs, LoginUtils.URL);
                    // A String reply is parsed here, so onPostExecute can tell outcomes apart by
                    // type: any String reaching it is an error message.
                    if (obj instanceof String) {
                        obj = new JSONObject(obj.toString());
                    }
                    return obj;
                } catch (Exception e) {
                    e.printStackTrace();
                    return "Some error occurred!!!";
                }
            }


            public void onPostExecute(Object result) {
                if (result instanceof String) {
                    Toast.makeText(NewHouseAllocationRequest.this, (String) result,
                            Toast.LENGTH_SHORT).show();
                } else {
                    JSONObject jsonResults = (JSONObject) result;
                    // On errorFlag the screen stays open so the user can correct and resubmit.
                    // Otherwise the message is shown and finish closes the screen.
                    if (MobileUtils.getJSONBoolean(jsonResults, "errorFlag")) {
                        Toast.makeText(NewHouseAllocationRequest.this,
                                MobileUtils.getJSONString(jsonResults, "message"),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(NewHouseAllocationRequest.this,
                                MobileUtils.getJSONString(jsonResults, "message"),
                                Toast.LENGTH_SHORT).show();
                        NewHouseAllocationRequest.this.finish();
                    }
                }
            }


            public void onPreExecute() {
            }


            public void onProgressUpdate(Object[] values) {
            }


            public void onCancelled(Object result) {
            }


            public void onCancelled() {
            }
        });
        applyTask.execute();
    }
}
