/*
 * Staff screen that lists circulated files from the server and lets the user filter them. It
 * expands one tile at a time for details and sends a reply that changes a file's status, with
 * optional attachments. onCreate loads the list with a fixed criteria id, and the filter button
 * fetches id/label pairs into a popup whose choice reloads the list through getFiles and setFile.
 * Opening a tile's reply form runs getFileStatus, which is fetched once and then cached in
 * statusList and value; its spinner sets statusVal and calls getRcvGrp, which fills the receiver
 * spinner that sets rcvVal. chooseFile appends to the shared fileToUpload and attachmentName
 * lists, and updateFile posts them with statusVal, rcvVal and the tile's JSON fields as one
 * multipart request.
 */
package com.torlevex.LSA_College.activities.staff;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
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

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FileCirculation extends LSAStaffActionBarBaseClass {

    /**
     * Details panel of the tile currently expanded, and the reply panel currently shown; each is
     * null when none is open, and the click handlers in setFile keep at most one of each visible.
     */
    private LinearLayout visibleLay, replyVisibleLay;
    /**
     * Parallel to attachmentName: index i holds the file sent as part file<i>, named by
     * attachmentName<i>; both lists are cleared when a reply form opens or a reply succeeds.
     */
    private ArrayList<File> fileToUpload = new ArrayList<>();
    /**
     * Kept index-aligned with fileToUpload: chooseFile adds to both lists and the delete handler
     * removes the same index from both.
     */
    private ArrayList<String> attachmentName = new ArrayList<>();
    /**
     * Filled together by getFileStatus from an alternating code/label array: statusList holds the
     * spinner labels and value holds the matching status codes at the same index. Both stay null
     * until a status response arrives, and once set they are reused rather than fetched again.
     */
    private ArrayList<String> statusList, value;
    /**
     * Status code picked in the status spinner; updateFile refuses to send while it is null or
     * empty, and it keeps the last selection across reply forms.
     */
    private String statusVal;
    /**
     * Receiver group code picked in the receiver spinner, set in getRcvGrp and checked by
     * updateFile after statusVal.
     */
    private String rcvVal;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_circulation);

        // The clicked filter view becomes the popup anchor, and its selected state is toggled
        // while the popup is open.
        findViewById(R.id.filter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFilterList(v);
            }
        });

        // The first load uses criteria id "2"; a filter choice later replaces it with an id taken
        // from the server's filter list.
        getFiles("2");
    }

    @Override
    public void onBackPressed() {
        // The base handler runs first, then the staff home screen is started with CLEAR_TOP, so
        // activities above an existing home instance are closed instead of a new copy being
        // stacked on them.
        super.onBackPressed();
        Intent intent = new Intent(this, StaffHomePageNew.class);
        intent.addFlags(intent.FLAG_ACTIVITY_NEW_TASK|intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Get Filter List from server
     */
    private void getFilterList(final View v) {
        new LSAsyncTask<>(this, new DoAsASyncTask() {
            @Override
            public Object doInBackground(Object... params) {
                ArrayList<BasicNameValuePair> params1 = new ArrayList<>();
                params1.add(new BasicNameValuePair("moduleId", "alertNtcsModule"));
                params1.add(new BasicNameValuePair("operationId", "GET_SEARCH_CRITERIA"));
                // Only a JSONArray result opens the popup; any other result leaves the screen
                // unchanged.
                return ServerMethods.connectToServerScreen(params1);
            }

            @Override
            public void onPreExecute() {

            }

            @Override
            public void onPostExecute(Object result) {
                if (result instanceof JSONArray) {
                    JSONArray array = (JSONArray) result;
                    final ArrayList<String> labelList = new ArrayList<>();
                    final ArrayList<String> filterIDList = new ArrayList<>();
                    if (array != null && array.length() != 0) {
                        for (int i = 0; i < array.length(); i++) {
                            try {
                                // The array alternates id and label: even indexes are filter ids
                                // and odd ones are labels, so popup position p maps to
                                // filterIDList.get(p). For ["a","Open","b","All"] the popup shows
                                // Open and All, and picking All reloads with "b".
                                if (i % 2 == 0) {
                                    filterIDList.add(String.valueOf(array.get(i)));
                                } else {
                                    labelList.add(String.valueOf(array.get(i)));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    final ListPopupWindow filterList = new ListPopupWindow(FileCirculation.this);
                    ArrayAdapter<String> adapter = new ArrayAdapter<>(FileCirculation.this, R.layout.popup_list_menu, labelList);
                    filterList.setAdapter(adapter);
                    filterList.setAnchorView(v);
                    filterList.setContentWidth(Utility.measureWidth(adapter, FileCirculation.this));
                    filterList.setModal(true);
                    filterList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Old tiles are removed before the new request, so the list is empty
                            // while it loads; setFile clears it again when the result arrives.
                            LinearLayout hidden = ((LinearLayout) findViewById(R.id.files_list_lay));
                            hidden.removeAllViews();
                            getFiles(filterIDList.get(position));
                            filterList.dismiss();
                        }
                    });

                    filterList.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            v.setSelected(false);
                        }
                    });

                    // The anchor stays selected while the popup shows; the dismiss listener clears
                    // it both when an item is picked, since that calls dismiss, and when the popup
                    // is closed.
                    v.setSelected(true);
                    filterList.show();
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
        }).execute();
    }

    /**
     * Get files matching the search criteria
     *
     * @param searchCriteria
     */
    private void getFiles(final String searchCriteria) {
        new LSAsyncTask<>(this, new DoAsASyncTask() {
            @Override
            public Object doInBackground(Object... objects) {
                ArrayList<BasicNameValuePair> params = new ArrayList<>();
                params.add(new BasicNameValuePair("moduleId", "alertNtcsModule"));
                params.add(new BasicNameValuePair("operationId", "GET_FILES"));
                // The criteria id is sent unchanged: either the initial id or one from
                // filterIDList.
                params.add(new BasicNameValuePair("searchCriteria", searchCriteria));
                return ServerMethods.connectToServerScreen(params);
            }

            @Override
            public void onProgressUpdate(Object... values) {
            }

            @Override
            public void onPreExecute() {
            }

            @Override
            public void onPostExecute(Object result) {
                // A String result is treated as a failure and only reveals the no-files message;
                // any other result is handed to setFile as a JSONObject.
                if (!(result instanceof String))
                    setFile((JSONObject) result);
                else
                    findViewById(R.id.noFiles).setVisibility(View.VISIBLE);
            }

            @Override
            public void onCancelled() {

            }

            @Override
            public void onCancelled(Object result) {

            }
        }).execute();

    }

    /**
     * Show the files on screen
     *
     * @param result
     */
    private void setFile(JSONObject result) {
        // Tiles are built from the response's data array; the container is cleared first, so
        // repeated loads replace the tiles rather than append to them.
        final JSONArray array = MobileUtils.getJSONArray(result, "data");
        final LinearLayout hidden = ((LinearLayout) findViewById(R.id.files_list_lay));
        hidden.removeAllViews();
        // A missing or empty data array shows the no-files message instead of tiles.
        if (array == null || array.length() == 0) {
            findViewById(R.id.noFiles).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.noFiles).setVisibility(View.GONE);
            // Optional lookup from file type code to display text: with fileType "3" and
            // fileTypeLst {"3":"Circular"} the tile shows Circular, and without fileTypeLst it
            // shows the raw "3".
            final JSONObject fileTypeObject = MobileUtils.getJSONObject(result, "fileTypeLst");
            for (int i = 0; i < array.length(); i++) {
                final JSONObject object = MobileUtils.getJSONObject(array, i);
                // Each tile is inflated without being attached, and is added to the container only
                // at the end of its loop pass, after its listeners are set.
                final RelativeLayout layout = (RelativeLayout) getLayoutInflater().inflate(R.layout.file_tile, hidden, false);
                ((TextView) layout.findViewById(R.id.name)).setText(MobileUtils.getJSONString(object, "fileName"));
                String fileType;
                if (fileTypeObject != null)
                    fileType = MobileUtils.getJSONString(fileTypeObject, MobileUtils.getJSONString(object, "fileType"));
                else
                    fileType = MobileUtils.getJSONString(object, "fileType");
                ((TextView) layout.findViewById(R.id.file_type)).setText(fileType);
                ((TextView) layout.findViewById(R.id.purpose)).setText(MobileUtils.getJSONString(object, "filePurpose"));
                ((TextView) layout.findViewById(R.id.created_by)).setText(MobileUtils.getJSONString(object, "createBy"));
                // Only an isClosed value of 1 reads as Closed; any other value shows Not Closed.
                if (MobileUtils.getJSONShort(object, "isClosed") == 1)
                    ((TextView) layout.findViewById(R.id.closed)).setText("Closed");
                else
                    ((TextView) layout.findViewById(R.id.closed)).setText("Not Closed");
                final LinearLayout clickedLay = ((LinearLayout) layout.findViewById(R.id.details_lay));
                // Details start collapsed; the name click below works as an accordion through the
                // shared visibleLay field.
                clickedLay.setVisibility(View.GONE);
                layout.findViewById(R.id.name).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // There are three cases. With nothing open, this tile opens; tapping the
                        // open tile closes it; tapping another tile closes the old one and opens
                        // this one. Closing or switching also hides any open reply form.
                        if (visibleLay == null) {
                            clickedLay.setVisibility(View.VISIBLE);
                            visibleLay = clickedLay;
                        } else if (visibleLay == clickedLay) {
                            clickedLay.setVisibility(View.GONE);
                            if (replyVisibleLay != null) {
                                replyVisibleLay.setVisibility(View.GONE);
                                replyVisibleLay = null;
                            }
                            visibleLay = null;
                        } else {
                            visibleLay.setVisibility(View.GONE);
                            clickedLay.setVisibility(View.VISIBLE);
                            if (replyVisibleLay != null) {
                                replyVisibleLay.setVisibility(View.GONE);
                                replyVisibleLay = null;
                            }
                            visibleLay = clickedLay;
                        }
                    }
                });

                layout.findViewById(R.id.timeline).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The timeline screen gets the file reference plus the cached status
                        // labels and codes; these lists are null if no status response has arrived
                        // yet, because only getFileStatus fills them.
                        Intent intent = new Intent(FileCirculation.this, FileTrack.class);
                        intent.putExtra("fileRefNum", MobileUtils.getJSONString(object, "fileRefNum"));
                        intent.putStringArrayListExtra("statusList", statusList);
                        intent.putStringArrayListExtra("statusVal", value);
                        startActivity(intent);
                    }
                });
                layout.findViewById(R.id.reply).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Toggles this tile's reply panel; opening it closes any other open reply
                        // panel, so only one form uses the shared attachment and selection fields
                        // at a time.
                        final LinearLayout replyLay = ((LinearLayout) layout.findViewById(R.id.reply_lay));
                        if (replyLay.getVisibility() == View.VISIBLE) {
                            replyLay.setVisibility(View.GONE);
                            replyVisibleLay = null;
                        } else {
                            replyLay.setVisibility(View.VISIBLE);
                            if (replyVisibleLay != null)
                                replyVisibleLay.setVisibility(View.GONE);
                            replyVisibleLay = replyLay;
                            // The raw type code, not the display text, is used when asking the
                            // server for receiver groups.
                            final String fileType = MobileUtils.getJSONString(object, "fileType");
                            getFileStatus(replyLay, fileType);

                            final LinearLayout fileLayout = ((LinearLayout) replyLay.findViewById(R.id.upload_file_lay));
                            // Attachments picked in a previously opened form are discarded, so the
                            // lists match this form's empty upload area.
                            fileToUpload.clear();
                            attachmentName.clear();
                            fileLayout.removeAllViews();
                            // Listeners are set again on every open, and each click captures this
                            // tile's object and replyLay.
                            replyLay.findViewById(R.id.upload_btn).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    chooseFile(fileLayout);
                                }
                            });

                            replyLay.findViewById(R.id.send).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The shared fileToUpload list is passed, so the send includes
                                    // whatever attachments chooseFile has added since this form
                                    // opened.
                                    updateFile(object, ((EditText) replyLay.findViewById(R.id.remarks)).getText().toString(), replyLay, fileToUpload);
                                }
                            });
                        }

                    }
                });
                hidden.addView(layout);

            }
        }
    }

    /**
     * Update CIrculated File to the server
     *
     * @param object
     * @param remarks
     * @param replyLay
     * @param fileToUpload
     */
    private void updateFile(final JSONObject object, final String remarks, final LinearLayout replyLay, final ArrayList<File> fileToUpload) {
        // Status is checked first, then the receiver group; a missing value shows its own toast
        // and nothing is sent.
        if (statusVal == null || statusVal.isEmpty()) {
            Toast.makeText(this, "Please Select Status", Toast.LENGTH_SHORT).show();
        } else if (rcvVal == null || rcvVal.isEmpty()) {
            Toast.makeText(this, "Please Select Receiver Group", Toast.LENGTH_SHORT).show();
        } else {
            new LSAsyncTask<>(this, new DoAsASyncTask() {
                @Override
                public Object doInBackground(Object... objects) {
                    try {
                        // The module and operation go in the URL query and are sent again as form
                        // fields below.
                        String requestURL = LoginUtils.URL + "moduleId=alertNtcsModule&operationId=UPDATE_FILE";
                        MultiPartUtility multipart = new MultiPartUtility(requestURL, "UTF-8");
                        multipart.addFormField("xyz", "xyz");
                        // Attachments go in as numbered pairs: with two files the body holds
                        // file0, attachmentName0, file1, attachmentName1, in the order chooseFile
                        // added them.
                        if (fileToUpload != null && fileToUpload.size() != 0) {
                            for (int i = 0; i < fileToUpload.size(); i++) {
                                multipart.addFilePart("file" + i, fileToUpload.get(i));
                                multipart.addFormField("attachmentName" + i, attachmentName.get(i));
                            }
                        }
                        multipart.addFormField("moduleId", "alertNtcsModule");
                        multipart.addFormField("operationId", "UPDATE_FILE");
                        multipart.addFormField("status", "" + statusVal);
                        multipart.addFormField("rcvGrp", "" + rcvVal);
                        // The remaining fields are copied from the tile's JSON object, so the
                        // update names the same file, version and reference that the list shows.
                        multipart.addFormField("fileType", MobileUtils.getJSONString(object, "fileType"));
                        multipart.addFormField("filePurpose", MobileUtils.getJSONString(object, "filePurpose"));
                        multipart.addFormField("fileVersion", MobileUtils.getJSONString(object, "version"));
                        multipart.addFormField("fileRefNum", MobileUtils.getJSONString(object, "fileRefNum"));
                        multipart.addFormField("fileName", MobileUtils.getJSONString(object, "fileName"));
                        multipart.addFormField("createdBy", MobileUtils.getJSONString(object, "createBy"));
                        multipart.addFormField("remarks", remarks);
                        multipart.addFormField("abc", "abc");
                        // finish yields the response body, which is parsed as a JSON object; an
                        // IOException or JSONException instead makes the task return the error
                        // string below.
                        String finish = multipart.finish();
                        return new JSONObject(finish);
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // onPostExecute reacts only to a JSONObject, so this string produces no toast
                    // and only hides the keyboard.
                    return "Some Error Occurred";
                }

                @Override
                public void onProgressUpdate(Object... values) {
                }

                @Override
                public void onPreExecute() {
                }

                @Override
                public void onPostExecute(Object result) {
                    if (result instanceof JSONObject) {
                        JSONObject resultObject = (JSONObject) result;
                        // Only when errorFlag is false is the form collapsed and its attachments
                        // cleared; on an error, the form and its attachments stay for another try.
                        // The server's message is shown in both cases.
                        if (!MobileUtils.getJSONBoolean(resultObject, "errorFlag")) {
                            replyLay.setVisibility(View.GONE);
                            replyVisibleLay = null;
                            fileToUpload.clear();
                            attachmentName.clear();
                            ((LinearLayout) replyLay.findViewById(R.id.upload_file_lay)).removeAllViews();
                        }

                        Toast.makeText(FileCirculation.this, MobileUtils.getJSONString(resultObject, "message"), Toast.LENGTH_SHORT).show();
                    }
                    // The keyboard is hidden after every result, including the error string.
                    Utility.hideSoftInput(FileCirculation.this, replyLay);
                }

                @Override
                public void onCancelled() {

                }

                @Override
                public void onCancelled(Object result) {

                }
            }).execute();
        }
    }

    /**
     * Get File Status  from Server
     *
     * @param replyLay
     * @param fileType
     */
    private void getFileStatus(final LinearLayout replyLay, final String fileType) {
        // Statuses are requested only while statusList is null; once loaded, later reply forms
        // reuse the cached lists and go straight to setStatus.
        if (statusList == null) {
            new LSAsyncTask<>(this, new DoAsASyncTask() {
                @Override
                public Object doInBackground(Object... objects) {
                    ArrayList<BasicNameValuePair> params = new ArrayList<>();
                    params.add(new BasicNameValuePair("moduleId", "alertNtcsModule"));
                    params.add(new BasicNameValuePair("operationId", "GET_FILE_STATUS"));
                    return ServerMethods.connectToServerJSONArray(params);
                }

                @Override
                public void onProgressUpdate(Object... values) {
                }

                @Override
                public void onPreExecute() {
                }

                @Override
                public void onPostExecute(Object result) {
                    if (result instanceof JSONArray) {
                        JSONArray array = (JSONArray) result;
                        // Both lists are created before parsing, so any JSONArray response, even
                        // an empty one, marks the statuses as loaded and stops later fetches. A
                        // non-array result leaves statusList null, so the next reply open fetches
                        // again.
                        statusList = new ArrayList<>();
                        value = new ArrayList<>();
                        if (array != null && array.length() != 0) {
                            for (int i = 0; i < array.length(); i++) {
                                try {
                                    // Even indexes are status codes and odd ones their labels: for
                                    // ["1","Open","2","Closed"], value is [1,2] and statusList is
                                    // [Open,Closed], so spinner position 1 maps to code 2.
                                    if (i % 2 == 0) {
                                        value.add(String.valueOf(array.get(i)));
                                    } else {
                                        statusList.add(String.valueOf(array.get(i)));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        setStatus(replyLay, value, fileType);
                    }
                }

                @Override
                public void onCancelled() {

                }

                @Override
                public void onCancelled(Object result) {

                }
            }).execute();
        } else {
            setStatus(replyLay, value, fileType);
        }
    }

    /**
     * Set File status to the Screen
     *
     * @param replyLay
     * @param value
     * @param fileType
     */
    private void setStatus(final LinearLayout replyLay, final ArrayList<String> value, final String fileType) {
        final Spinner statusSpin = ((Spinner) replyLay.findViewById(R.id.file_status));
        // The spinner shows labels from the field statusList, while codes come from the value
        // parameter; both are built in the same loop, so their positions line up.
        statusSpin.setAdapter(new ArrayAdapter<>(FileCirculation.this, R.layout.staff_suggestion, statusList));
        statusSpin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Each selection, including the initial one that a spinner reports after its
                // adapter is set, stores the code and reloads the receiver groups for this status
                // and file type.
                statusVal = value.get(statusSpin.getSelectedItemPosition());
                getRcvGrp(statusVal, replyLay, fileType);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Get Receiver from server
     *
     * @param status
     * @param replyLay
     * @param fileType
     */
    private void getRcvGrp(final String status, final LinearLayout replyLay, final String fileType) {
        new LSAsyncTask<>(this, new DoAsASyncTask() {
            @Override
            public Object doInBackground(Object... objects) {
                ArrayList<BasicNameValuePair> params = new ArrayList<>();
                params.add(new BasicNameValuePair("moduleId", "alertNtcsModule"));
                params.add(new BasicNameValuePair("operationId", "FILE_RCV_GRP"));
                params.add(new BasicNameValuePair("fileType", fileType));
                // Receiver groups depend on both the file type and the chosen status, so they are
                // requested again on every status change.
                params.add(new BasicNameValuePair("status", "" + status));
                return ServerMethods.connectToServerJSONArray(params);
            }

            @Override
            public void onProgressUpdate(Object... values) {
            }

            @Override
            public void onPreExecute() {
            }

            @Override
            public void onPostExecute(Object result) {
                if (result instanceof JSONArray) {
                    JSONArray array = (JSONArray) result;
                    final ArrayList<String> labelList = new ArrayList<>();
                    // This local list holds the receiver codes and hides the field of the same
                    // name, which keeps the status codes.
                    final ArrayList<String> value = new ArrayList<>();
                    if (array != null && array.length() != 0) {
                        for (int i = 0; i < array.length(); i++) {
                            try {
                                if (i % 2 == 0) {
                                    value.add(String.valueOf(array.get(i)));
                                } else {
                                    labelList.add(String.valueOf(array.get(i)));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // The receiver spinner gets a new adapter and listener on each status change,
                    // and its selection writes the code at the same position to rcvVal.
                    final Spinner rcvGrpSpin = ((Spinner) replyLay.findViewById(R.id.rcv_grp));
                    rcvGrpSpin.setAdapter(new ArrayAdapter<>(FileCirculation.this, R.layout.staff_suggestion, labelList));
                    rcvGrpSpin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            rcvVal = value.get(rcvGrpSpin.getSelectedItemPosition());
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    });
                }
            }

            @Override
            public void onCancelled() {

            }

            @Override
            public void onCancelled(Object result) {

            }
        }).execute();
    }

    /**
     * Choose attachments from device
     *
     * @param fileLayout
     */
    private void chooseFile(final LinearLayout fileLayout) {
        // Each chosen file is appended to both shared lists and gets a tile at the end of
        // fileLayout, so a tile's child index equals its list index.
        FileChooser fileChooser = new FileChooser(FileCirculation.this);
        fileChooser.setFileListener(new FileChooser.FileSelectedListener() {
            @Override
            public void fileSelected(final File file) {
                fileToUpload.add(file);
                attachmentName.add(file.getName());
                final LinearLayout fileNameTile = (LinearLayout) getLayoutInflater().inflate(R.layout.file_up, fileLayout, false);
                ((TextView) fileNameTile.findViewById(R.id.upload_tv)).setText(file.getName());
                ImageView delete = ((ImageView) fileNameTile.findViewById(R.id.delete));
                delete.setVisibility(View.VISIBLE);
                delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The index is read from the tile's current position before removeView,
                        // and remove(int) deletes by position, so both lists lose the same slot.
                        // For example, deleting the second of three tiles removes index 1 from
                        // each list, and the third tile then moves to index 1.
                        fileToUpload.remove(fileLayout.indexOfChild(fileNameTile));
                        attachmentName.remove(fileLayout.indexOfChild(fileNameTile));
                        fileLayout.removeView(fileNameTile);
                    }
                });
                fileLayout.addView(fileNameTile);
            }
        });
        fileChooser.showDialog();
    }

}
