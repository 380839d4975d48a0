/*
 * Sends a house change request that carries a free-text reason. onChangeHouseSubmitClick is public
 * and takes a View, which is the shape of a layout click handler; nothing in this class registers
 * it. It rejects an empty reason and then runs HOUSE_CHANGE_REQUEST through LSAsyncTask. The
 * background step turns a String reply into a JSONObject and maps any exception to a fixed error
 * string. As a result, onPostExecute gets either a JSONObject to act on or some other value to
 * toast as text. The screen closes only when errorFlag is false.
 */
package com.torlevex.LSA_College.activities.staff;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.torlevex.LSA_College.R;
import com.torlevex.LSA_College.server.common.ServerConnection;
import com.torlevex.LSA_College.system.common.DoAsASyncTask;
import com.torlevex.LSA_College.system.common.LSAsyncTask;
import com.torlevex.LSA_College.system.common.LoginUtils;
import com.torlevex.LSA_College.system.common.Utility;
import com.torlevex.LSA_College.util.common.MobileUtils;
import com.torlevex.LSA_College.util.staff.MobileConstants;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Lets staff who already hold a house ask for a change of the allotted house, giving a reason.
 */
public class ChangeHouseAllocationRequest extends LSAStaffActionBarBaseClass {

    EditText reason;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_house_allocation_request);
        showBackButton();
        reason = findViewById(R.id.changeHouseAllocationRequest_reason);
        // The reason field and a limit of 200 are handed to Utility.checkLength before any input
        // is typed.
        Utility.checkLength(this, reason, 200);
    }

    public void onChangeHouseSubmitClick(View v) {
        // The text is not trimmed, so a reason made only of spaces passes this check and is sent
        // exactly as typed.
        if (TextUtils.isEmpty(reason.getText().toString())) {
            Toast.makeText(getApplicationContext(), "Please enter reason for change", Toast.LENGTH_SHORT).show();
            return;
        }
        // Captured as a final local so the background task can use it without reading the view.
        final String reasonText = reason.getText().toString();
        new LSAsyncTask<>(ChangeHouseAllocationRequest.this, new DoAsASyncTask<Void, Void, Object>() {

            @Override
            public Object doInBackground(Void... params) {
                try {
                    ArrayList<BasicNameValuePair> nvPairs = new ArrayList<>();
                    nvPairs.add(new BasicNameValuePair("moduleId", "staffModule"));
                    nvPairs.add(new BasicNameValuePair("operationId", MobileConstants.HouseAllocation.HOUSE_CHANGE_REQUEST));
                    nvPairs.add(new BasicNameValuePair("reason", reasonText));
                    // A reply that is not a String is returned unchanged; onPostExecute toasts it
                    // through String.valueOf.
                    Object obj = ServerConnection.connectToUrl(nvPairs, LoginUtils.URL);
                    if (obj instanceof String) {
                        obj = new JSONObject(obj.toString());
                    }
                    return obj;
                } catch (Exception e) {
                    e.printStackTrace();
                    return "Some error occurred!!!";
                }
            }

            @Override
            public void onPostExecute(Object result) {
                if (result instanceof JSONObject) {
                    JSONObject jsonResults = (JSONObject) result;
                    Toast.makeText(ChangeHouseAllocationRequest.this,
                            MobileUtils.getJSONString(jsonResults, "message"),
                            Toast.LENGTH_SHORT).show();
                    // The screen closes only when errorFlag reads false. Otherwise the form stays
                    // open with the typed reason.
                    if (!MobileUtils.getJSONBoolean(jsonResults, "errorFlag")) {
                        ChangeHouseAllocationRequest.this.finish();
                    }
                } else {
                    // String.valueOf also copes with a null result, which shows the text "null"
                    // rather than throwing.
                    Toast.makeText(ChangeHouseAllocationRequest.this, String.valueOf(result),
                            Toast.LENGTH_SHORT).show();
                }
            }

            // DoAsASyncTask requires these callbacks; they are empty here.
            @Override
            public void onPreExecute() {
            }

            @Override
            public void onProgressUpdate(Void... values) {
            }

            @Override
            public void onCancelled(Object result) {
            }

            @Override
            public void onCancelled() {
            }
        }).execute();
    }
}
