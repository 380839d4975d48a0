/*
 * Lists classes fetched from the server as "subject name : subject code" rows, and opens a details
 * screen for a tapped row. The details screen receives the matching element of the response's
 * "elements" array as JSON text. The whole response is kept in classesObject, so a row's position
 * is also its index into that array. When launched with a "subjectID" extra, it opens the details
 * of every class whose subject id matches, forwarding "sectionName" and "periodNo", and shows an
 * alert if none matches.
 */
package com.torlevex.LSA_College.activities.staff;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.torlevex.LSA_College.R;
import com.torlevex.LSA_College.server.staff.ServerMethods;
import com.torlevex.LSA_College.system.common.DoAsASyncTask;
import com.torlevex.LSA_College.system.common.LSAsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StaffYourClassesActivity extends LSAStaffActionBarBaseClass {

    List<String> classes;
    ArrayAdapter<String> classesAdapter;
    ListView listViewClasses;
    private JSONObject classesObject;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_staff_your_classes);
        // Stays empty until onPostExecute replaces it with the server response.
        classesObject = new JSONObject();
        classes = new ArrayList<>();
        setClassesList();
        // The adapter wraps the same list that the response fills, but it is attached to the
        // ListView only after filling, in onPostExecute.
        classesAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, classes);
        listViewClasses = findViewById(R.id.listViewClasses);
        listViewClasses.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                Intent intent = new Intent(StaffYourClassesActivity.this, YourClassesDetailsActivity.class);
                try {
                    // The position equals the index in "elements" because onPostExecute adds
                    // exactly one label per element, in order.
                    intent.putExtra("data", classesObject.getJSONArray("elements").getJSONObject(position).toString());
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after the default back handling finishes this screen, and starts the home page with
        // flags that clear the activities above it.
        Intent intent = new Intent(StaffYourClassesActivity.this, StaffHomePageNew.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    private void setClassesList() {

        LSAsyncTask asyncTask = new LSAsyncTask<>(this, new DoAsASyncTask() {

            @Override
            public void onProgressUpdate(Object[] params) {
            }

            @Override
            public void onPostExecute(Object result) {

                // Only a JSONObject result is handled; an error string or null leaves the list
                // empty and unattached.
                if (result instanceof JSONObject) {
                    classesObject = (JSONObject) result;
                    try {
                        JSONArray array = (JSONArray) classesObject.get("elements");
                        boolean isValidIDAvailble = false;
                        // A missing key makes getJSONObject or getString throw JSONException,
                        // which skips the rest of the loop and leaves the adapter unattached.
                        for (int index = 0, size = array.length(); index < size; ++index) {
                            JSONObject obj = array.getJSONObject(index);
                            String subName = obj.getJSONObject("subjectDTO").getString("subjectName") + " : " + obj.getJSONObject("subjectDTO").getString("subjectCode");
                            if (getIntent().hasExtra("subjectID")) {
                                // The comparison ignores case, and each matching element starts
                                // its own details screen with the section and period taken from
                                // this screen's intent.
                                if (obj.getJSONObject("subjectDTO").getString("subjectID").equalsIgnoreCase(getIntent().getStringExtra("subjectID"))) {
                                    isValidIDAvailble = true;
                                    Intent intent = new Intent(StaffYourClassesActivity.this, YourClassesDetailsActivity.class);
                                    try {
                                        intent.putExtra("data", obj.toString());
                                        intent.putExtra("sectionName", getIntent().getStringExtra("sectionName"));
                                        intent.putExtra("periodNo", getIntent().getStringExtra("periodNo"));
                                        startActivity(intent);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            // Every element is added, matched or not, which keeps list positions
                            // aligned with the array.
                            classes.add(subName);
                        }

                        // The alert appears only when a requested subjectID matched no element,
                        // for example the extra "S2" against elements with ids "S1" and "S3".
                        if (getIntent().hasExtra("subjectID") && !isValidIDAvailble) {
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(StaffYourClassesActivity.this);
                            alertDialog.setMessage("Unable to fetch details for this class");
                            alertDialog.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            AlertDialog alert = alertDialog.create();
                            alert.show();
                        }
                        listViewClasses.setAdapter(classesAdapter);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public Object doInBackground(Object[] params) {
                ArrayList<BasicNameValuePair> paramsList = new ArrayList<>();
                paramsList.add(new BasicNameValuePair("moduleId", "classSectionModule"));
                paramsList.add(new BasicNameValuePair("operationId", "CLASS_SECTION_DETAILS_NEW"));
                // Only module and operation ids are sent; the code above expects the reply to hold
                // an "elements" array of objects, each with a subjectDTO.
                return ServerMethods.connectToServer(paramsList);
            }

            @Override
            public void onCancelled() {
            }

            @Override
            public void onPreExecute() {
            }

            @Override
            public void onCancelled(Object result) {

            }
        });

        asyncTask.execute();
    }

}
