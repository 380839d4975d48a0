/*
 * Lists the student's scholarship applications. onCreate calls fetchApplications, which sends
 * APPLIED_SCHOLARSHIPS in the background and parses the reply into a JSONObject. Back on the UI
 * thread, errorFlag true shows the server's message; otherwise the screenObj array goes to
 * showApplications, which inflates one row per entry into layoutApplications. The list is fetched
 * once, when the activity is created, and is not refreshed on resume.
 */
package com.torlevex.LSA_College.activities.student;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.torlevex.LSA_College.R;
import com.torlevex.LSA_College.server.common.ServerConnection;
import com.torlevex.LSA_College.system.common.DoAsASyncTask;
import com.torlevex.LSA_College.system.common.LSAsyncTask;
import com.torlevex.LSA_College.system.common.LoginUtils;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StudentScholarshipApplications extends ActionBarBaseClass {

    /**
     * Container that receives the inflated application rows; showApplications empties it before
     * refilling.
     */
    private ViewGroup layoutApplications;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showBackButton();
        setContentView(R.layout.activity_student_scholarship_applications);

        layoutApplications = findViewById(R.id.layout_studentScholarshipApplications_list);
        fetchApplications();
    }

    private void fetchApplications() {
        LSAsyncTask<Void, Void, Object> task = new LSAsyncTask<Void, Void, Object>(this, new DoAsASyncTask<Void, Void, Object>() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public Object doInBackground(Void[] voids) {
                ArrayList<BasicNameValuePair> params = new ArrayList<>();
                params.add(new BasicNameValuePair("moduleId", "studentModule"));
                params.add(new BasicNameValuePair("operationId", "APPLIED_SCHOLARSHIPS"));
                Object response = ServerConnection.connectToUrl(params, LoginUtils.URL);

                // Only a String reply is parsed. A non-String reply passes through untouched, and
                // a String that fails to parse is returned as is; onPostExecute ignores anything
                // that is not a JSONObject, so such failures leave the list empty with no message.
                if (response instanceof String) {
                    try {
                        response = new JSONObject((String) response);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                return response;
            }

            @Override
            public void onProgressUpdate(Void[] values) {

            }

            @Override
            public void onPostExecute(Object jsonObject) {
                if (jsonObject instanceof JSONObject) {
                    JSONObject response = (JSONObject) jsonObject;

                    try {
                        // A reply without errorFlag, or without screenObj when errorFlag is false,
                        // throws JSONException, which is only logged.
                        if (response.getBoolean("errorFlag")) {
                            Toast.makeText(StudentScholarshipApplications.this, response.getString("message"), Toast.LENGTH_SHORT)
                                    .show();
                        } else {
                            showApplications(response.getJSONArray("screenObj"));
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
        task.execute();
    }

    private void showApplications(JSONArray applications) {
        // Existing rows are cleared first so the container holds exactly the entries of this array
        // and nothing from an earlier call.
        layoutApplications.removeAllViews();

        for (int i = 0; i < applications.length(); i++) {
            // attachToRoot is false so the container's layout parameters still apply, while the
            // row is added explicitly at the end of each pass.
            View v = getLayoutInflater().inflate(R.layout.item_student_scholarship_application, layoutApplications, false);

            try {
                TextView applicationNoView = v.findViewById(R.id.textView_studentScholarshipApplication_appNo);
                TextView scholarshipView = v.findViewById(R.id.textView_studentScholarshipApplication_scholarship);
                TextView statusView = v.findViewById(R.id.textView_studentScholarshipApplication_status);

                // A missing key stops filling this row, but the row is still added below. For
                // example, an entry without statusLbl shows its number and scholarship, with the
                // status view left at the layout's default.
                JSONObject application = applications.getJSONObject(i);
                applicationNoView.setText(application.getString("appNo"));
                scholarshipView.setText(application.getString("sclrShpIdName"));
                statusView.setText(application.getString("statusLbl"));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            layoutApplications.addView(v);
        }
    }
}
