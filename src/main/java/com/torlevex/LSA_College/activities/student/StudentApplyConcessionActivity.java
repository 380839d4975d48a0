/*
 * Screen where a student applies for, or views, a fee concession on one bill instalment. Startup
 * runs as a chain. onCreate reads the bill, instalment, flag, date window and status from the
 * launching intent. setInitData loads document types into docMap. checkForConcession decides
 * whether the form or the not-active label shows. fetchPrevConcessionData loads any stored
 * application, which setCocnessionDataForStudent renders and setDocData turns into one tile per
 * document. Each tile shares a FileUploadModel in docDataMap, keyed by doc code. submitAction
 * posts remarks, rate, serial number and the picked files as one multipart request, and closes the
 * screen when the server reports no error.
 */
package com.torlevex.LSA_College.activities.student;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torlevex.LSA_College.R;
import com.torlevex.LSA_College.server.staff.ServerMethods;
import com.torlevex.LSA_College.services.DownloadService;
import com.torlevex.LSA_College.system.common.DoAsASyncTask;
import com.torlevex.LSA_College.system.common.LSAsyncTask;
import com.torlevex.LSA_College.system.common.LoginUtils;
import com.torlevex.LSA_College.util.common.FileChooser;
import com.torlevex.LSA_College.util.common.MobileUtils;
import com.torlevex.LSA_College.util.common.MultiPartUtility;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StudentApplyConcessionActivity extends ActionBarBaseClass {

    /**
     * Doc code to display name, built by createDocTypeMap before any tile exists so setDocData can
     * label tiles; a code missing from the map is labelled with the text null.
     */
    Map<Short, String> docMap;
    /**
     * Reset to 0 by fetchPrevConcessionData and sent unchanged as applicationType on submit.
     */
    short applicationType =0;
    /**
     * Serial number of the stored application, taken from the server record; it stays 0 until one
     * is loaded and is echoed back on submit.
     */
    int serialNo = 0;
    /**
     * instlNo, billId and advanceConcessionBillFlag come from the intent and identify the bill in
     * every request this screen sends.
     */
    short instlNo = 0;
    short billId = 0;
    short advanceConcessionBillFlag = 0;
    /**
     * Window in which applying is allowed; either end stays null when the intent carries no date,
     * and checkForConcession handles that case separately.
     */
    Date startDate = null;
    Date endDate = null;
    /**
     * Status passed in by the caller; it picks the heading and, when no window is given, the
     * error-label case, and is distinct from the status the server returns.
     */
    int concessionStatus = 0;
    /**
     * Doc code to upload model, rebuilt empty on each fetch; tile handlers and submitAction look
     * entries up by code, so a code repeated in the server list leaves both tiles sharing the
     * later model.
     */
    Map<Short,FileUploadModel> docDataMap;
    TextView stuConcessionErrLbl, stuConcessionStatus, stuConcessionStatusStr, stuConcessionAmount, stuConcessionAmountStr, stuConcessionApprovalRemarks,
            stuConcessionApprovalremarksStr, stuConcessionRate, stuConcessionRateStr, stuConcessionRefundRemarks, stuConcessionRefundRemarksStr,
            stuConcessionStuRemarks, heading;
    EditText stuConcessionStuRemarksStr;
    /**
     * Holds only the label of the last tile built; chooseFile re-reads each tile's own label
     * through its view.
     */
    private TextView docname;
    LinearLayout stuConcessionLayout, scrollableLayout;
    Button stuConcessionBtnSubmit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_apply_concession);
        stuConcessionLayout = (LinearLayout) findViewById(R.id.stuConcessionLayout);
        stuConcessionErrLbl = (TextView) findViewById(R.id.stuConcessionErrLbl);
        stuConcessionStatus = (TextView) findViewById(R.id.stuConcessionStatus);
        stuConcessionStatusStr = (TextView) findViewById(R.id.stuConcessionStatusStr);
        stuConcessionAmount = (TextView) findViewById(R.id.stuConcessionAmount);
        stuConcessionRate = (TextView) findViewById(R.id.stuConcessionRate);
        stuConcessionRateStr = (TextView) findViewById(R.id.stuConcessionRateStr);
        stuConcessionAmountStr = (TextView) findViewById(R.id.stuConcessionAmountStr);
        stuConcessionApprovalRemarks = (TextView) findViewById(R.id.stuConcessionApprovalRemarks);
        stuConcessionApprovalremarksStr = (TextView) findViewById(R.id.stuConcessionApprovalRemarksStr);
        stuConcessionRefundRemarks = (TextView) findViewById(R.id.stuConcessionRefundRemarks);
        stuConcessionRefundRemarksStr = (TextView) findViewById(R.id.stuConcessionRefundRemarksStr);
        stuConcessionStuRemarks = (TextView) findViewById(R.id.stuConcessionStuRemarks);
        stuConcessionBtnSubmit = (Button) findViewById(R.id.stuConcessionBtnSubmit);
        stuConcessionStuRemarksStr = (EditText) findViewById(R.id.stuConcessionStuRemarksStr);
        scrollableLayout = (LinearLayout) findViewById(R.id.scrollableLayout);
        heading = (TextView) findViewById(R.id.pay_heading);

        // Each extra is turned to text and parsed, so it may arrive as any type whose string form
        // is a number within short range; a missing key fails here.
        instlNo = Short.parseShort(getIntent().getExtras().get("instlNo").toString());
        billId = Short.parseShort(getIntent().getExtras().get("billId").toString());
        advanceConcessionBillFlag = Short.parseShort(getIntent().getExtras().get("advanceConcessionBillFlag").toString());
        // A missing date extra yields null rather than an error.
        startDate = (Date) getIntent().getExtras().get("startDate");
        endDate = (Date) getIntent().getExtras().get("endDate");
        // The cast unboxes, so this extra must be stored as an Integer.
        concessionStatus = (int) getIntent().getExtras().get("concessionStatus");

        // Statuses 0 and 1 mean the concession can still be applied for or edited; any other value
        // opens the screen for viewing.
        if (concessionStatus == 0 || concessionStatus == 1) {
            heading.setText("Apply For Concession");
        } else {
            heading.setText("View Concession");
        }

        // Keeps the keyboard hidden on entry even though the remarks field is on screen.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Starts the load chain; nothing else is fetched until the doc types arrive.
        setInitData();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * setInitData calls this once docMap is built. With both dates set, the form shows only when
     * today lies on or between them by calendar day, and outside the window nothing is fetched.
     * With no window, status 0 or 1 shows the label, any other status shows the form, and the
     * stored application is fetched in both cases.
     */
    public void checkForConcession() {
        Date currentDate = null;
        if (startDate != null && endDate != null) {
            currentDate = new Date();
            // cmprDate(today, start) > 0 means today is before the start; cmprDate(today, end) < 0
            // means it is after the end. For a window from the 10th to the 20th, the 9th returns 1
            // on the first call and shows the label, while on the 20th both calls return 0 and the
            // form opens.
            if (cmprDate(currentDate, startDate) > 0 || cmprDate(currentDate, endDate) < 0) {
                setErrLblVisible(true, null);
            } else {
                setErrLblVisible(false, null);
                fetchPrevConcessionData();
            }
        } else {
            if (concessionStatus == 0 || concessionStatus == 1) {
                setErrLblVisible(true, null);
                heading.setText("Concession");
            } else {
                setErrLblVisible(false, null);
            }
            // Runs in both branches, so the stored application loads even while the label hides
            // the form.
            fetchPrevConcessionData();
        }
    }

    /**
     * Asks the server for this bill's concession doc types. A String or null reply leaves the
     * not-active label up. On success, the first element of the returned array is the flat
     * code-and-name list, and checkForConcession runs only after docMap is built, since tiles
     * built later need names from it. An empty array stops the chain with a toast.
     */
    private void setInitData() {
        new LSAsyncTask<>(StudentApplyConcessionActivity.this, new DoAsASyncTask() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public Object doInBackground(Object... params) {
                ArrayList<BasicNameValuePair> postParameters = new ArrayList<BasicNameValuePair>();
                postParameters.add(new BasicNameValuePair("moduleId", "feePaymentModule"));
                postParameters.add(new BasicNameValuePair("operationId", "CONCESSION_DOC"));
                postParameters.add(new BasicNameValuePair("instlNo", String.valueOf(instlNo)));
                postParameters.add(new BasicNameValuePair("billId", String.valueOf(billId)));
                postParameters.add(new BasicNameValuePair("advanceConcessionBillFlag", String.valueOf(advanceConcessionBillFlag)));
                return ServerMethods.connectToServer(postParameters);
            }

            @Override
            public void onPostExecute(Object response) {
                if (response instanceof String) {
                    // A String reply carries a server message; the label is shown, which also
                    // hides the form.
                    Toast.makeText(StudentApplyConcessionActivity.this, (String) response, Toast.LENGTH_SHORT).show();
                    setErrLblVisible(true, null);
                    return;
                }
                try {
                    if (response == null) {
                        setErrLblVisible(true, null);
                        return;
                    }
                    // Any other reply type fails this cast and is only logged.
                    JSONArray arr = (JSONArray) response;
                    if (arr.length() > 0) {
                        JSONArray docArr = MobileUtils.getJSONArray(arr, 0);
                        createDocTypeMap(docArr);
                        checkForConcession();
                    } else {
                        Toast.makeText(StudentApplyConcessionActivity.this, "Concession Doc Type data not found", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancelled() {

            }

            @Override
            public void onProgressUpdate(Object... values) {

            }

            @Override
            public void onCancelled(Object result) {

            }
        }).execute();
    }

    private void checkConcessionValidity(JSONObject response) {

        try {
            // Same inclusive calendar-day window test as checkForConcession: the form shows only
            // when today is neither before startDate nor after endDate.
            if (cmprDate(new Date(), startDate) <= 0 && cmprDate(new Date(), endDate) >= 0) {
                setErrLblVisible(false, null);
                fetchPrevConcessionData();
            } else {
                setErrLblVisible(true, null);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Clears the per-document models, serial number and application type before asking for the
     * stored application, so a failed reply leaves no values from an earlier load. A String reply
     * is toasted, null is ignored and a JSONObject goes to setCocnessionDataForStudent.
     */
    private void fetchPrevConcessionData() {
        docDataMap = new HashMap<>();
        serialNo = 0;
        applicationType = 0;

        new LSAsyncTask<>(StudentApplyConcessionActivity.this, new DoAsASyncTask() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public Object doInBackground(Object... params) {
                ArrayList<BasicNameValuePair> postParameters = new ArrayList<>();
                postParameters.add(new BasicNameValuePair("moduleId", "feePaymentModule"));
                postParameters.add(new BasicNameValuePair("operationId", "FETCH_CONCESSION_LIST_FOR_STUDENT"));
                postParameters.add(new BasicNameValuePair("instlNo", String.valueOf(instlNo)));
                postParameters.add(new BasicNameValuePair("billId", String.valueOf(billId)));
                postParameters.add(new BasicNameValuePair("advanceConcessionBillFlag", String.valueOf(advanceConcessionBillFlag)));
                return ServerMethods.connectToServer(postParameters);
            }

            @Override
            public void onPostExecute(Object o) {
                if (o instanceof String) {
                    Toast.makeText(StudentApplyConcessionActivity.this, (String) o, Toast.LENGTH_SHORT).show();
                } else {
                    if (o == null) {
                        return;
                    }
                    try {
                        JSONObject data = (JSONObject) o;
                        setCocnessionDataForStudent(data);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onCancelled() {
            }

            @Override
            public void onProgressUpdate(Object... values) {
            }

            @Override
            public void onCancelled(Object o) {

            }
        }).execute();
    }

    /**
     * The local concessionStatus is the server's status and shadows the intent field. Status 1
     * (Applied) keeps submit and remarks enabled, while 2, 3 and 4 disable them. 0 and any
     * unlisted value leave the button as the layout had it. A parse failure at any step, such as a
     * missing status, jumps to the catch and leaves later fields unset.
     */
    public void setCocnessionDataForStudent(JSONObject data) {
        try {
            short concessionStatus = Short.parseShort(MobileUtils.getJSONString(data, "concessionStatus"));
            // 0 shows a dash; unlisted values get an empty name.
            String concessionName = (concessionStatus == 0) ? " --" : "";
            if (concessionStatus == 1) {
                concessionName = "Applied";
                setButtonVisibility(true);
            } else if (concessionStatus == 2) {
                concessionName = "Approved";
                setButtonVisibility(false);
            } else if (concessionStatus == 3) {
                concessionName = "Refunded";
                setButtonVisibility(false);
            } else if (concessionStatus == 4) {
                concessionName = "Rejected";
                setButtonVisibility(false);
            }
            String refundRemarks = MobileUtils.getJSONString(data, "refundRemarks");
            String approveRemarks = MobileUtils.getJSONString(data, "approveRejectRemarks");
            stuConcessionStatusStr.setText(concessionName);
            // Parsed as a short before widening, so a serial above 32767 throws and stops the rest
            // of this method.
            serialNo = Short.parseShort(MobileUtils.getJSONString(data, "serialNo"));
            stuConcessionRateStr.setText(MobileUtils.getJSONString(data, "concessionRate"));
            stuConcessionRefundRemarksStr.setText(refundRemarks);
            stuConcessionApprovalremarksStr.setText(approveRemarks);
            // Empty remarks show a dash; non-empty remarks make their rows visible, though the
            // status checks below can hide them again.
            if (refundRemarks == null || refundRemarks.isEmpty() || refundRemarks.equalsIgnoreCase("")) {
                stuConcessionRefundRemarksStr.setText(" --");
            } else {
                stuConcessionRefundRemarksStr.setVisibility(View.VISIBLE);
                stuConcessionRefundRemarks.setVisibility(View.VISIBLE);
            }
            if (approveRemarks == null || approveRemarks.isEmpty() || approveRemarks.equalsIgnoreCase("")) {
                stuConcessionApprovalremarksStr.setText("--");
            } else {
                stuConcessionApprovalremarksStr.setVisibility(View.VISIBLE);
                stuConcessionApprovalRemarks.setVisibility(View.VISIBLE);
            }
            stuConcessionStuRemarksStr.setText(MobileUtils.getJSONString(data, "appliedRemarks"));
            // These run after the remarks checks, so for statuses 0 and 1 the listed rows end up
            // hidden whatever the remarks held. Status 0 also hides the status row, leaving only
            // remarks entry and documents.
            if (concessionStatus == 0) {
                stuConcessionStatus.setVisibility(View.GONE);
                stuConcessionStatusStr.setVisibility(View.GONE);
                stuConcessionApprovalRemarks.setVisibility(View.GONE);
                stuConcessionApprovalremarksStr.setVisibility(View.GONE);
                stuConcessionRefundRemarks.setVisibility(View.GONE);
                stuConcessionRefundRemarksStr.setVisibility(View.GONE);
                stuConcessionRate.setVisibility(View.GONE);
                stuConcessionRateStr.setVisibility(View.GONE);
                stuConcessionStuRemarksStr.setFocusable(true);
            }
            // Status 1 keeps the status row so Applied is shown, but hides remarks and rate.
            if (concessionStatus == 1) {
                stuConcessionApprovalRemarks.setVisibility(View.GONE);
                stuConcessionApprovalremarksStr.setVisibility(View.GONE);
                stuConcessionRefundRemarks.setVisibility(View.GONE);
                stuConcessionRefundRemarksStr.setVisibility(View.GONE);
                stuConcessionRate.setVisibility(View.GONE);
                stuConcessionRateStr.setVisibility(View.GONE);
            }
            // Tiles are built only when the record lists at least one document.
            JSONArray fileData = MobileUtils.getJSONArray(data, "maintAppDocRDTOList");
            if (fileData != null) {
                if (fileData.length() > 0) {
                    setDocData(fileData, concessionStatus);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Submit button visibility and remarks editability always change together.
     */
    private void setButtonVisibility(boolean isVisible) {
        if (isVisible) {
            stuConcessionBtnSubmit.setVisibility(View.VISIBLE);
            stuConcessionStuRemarksStr.setEnabled(true);
        } else {
            stuConcessionBtnSubmit.setVisibility(View.GONE);
            stuConcessionStuRemarksStr.setEnabled(false);
        }
    }

    /**
     * Builds one tile per document entry and appends it to scrollableLayout; earlier tiles are not
     * removed, so a second call adds another set. Each tile gets a fresh FileUploadModel under its
     * doc code. Download shows only when isUploaded is non-zero, the only case that stores docURL.
     * Upload is hidden unless the status is 0 or 1.
     */
    private void setDocData(JSONArray docData, short concessionStatus) {
        try {
            for (int i = 0; i < docData.length(); i++) {
                JSONObject fileDataObj = MobileUtils.getJSONObject(docData, i);
                final View itemView = LayoutInflater.from(getBaseContext()).inflate(R.layout.stu_apply_concession_doc_tile, scrollableLayout, false);
                docname = (TextView) itemView.findViewById(R.id.stuConTileDocType);
                // docCode must parse as a short; a bad entry throws, and the outer catch ends the
                // loop with earlier tiles left in place.
                final short docType = Short.parseShort(MobileUtils.getJSONString(fileDataObj, "docCode").toString());
                docname.setText("  " + docMap.get(docType));
                final FileUploadModel fModel = new FileUploadModel();
                // Registered before the listeners are attached, so both handlers find the model by
                // code.
                docDataMap.put(docType, fModel);
                final ImageView uploadButton = (ImageView) itemView.findViewById(R.id.stuConTileUpload);
                final ImageView downloadButton = (ImageView) itemView.findViewById(R.id.stuConTileDownload);
                fModel.setDocType(docType);
                if (Short.parseShort(MobileUtils.getJSONString(fileDataObj, "isUploaded")) == 0) {
                    downloadButton.setVisibility(View.GONE);
                } else {
                    downloadButton.setVisibility(View.VISIBLE);
                    fModel.setDownloadUrl(MobileUtils.getJSONString(fileDataObj, "docURL"));
                }
                if (!(concessionStatus == 0 || concessionStatus == 1)) {
                    uploadButton.setVisibility(View.GONE);
                }

                uploadButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Drops focus from the remarks field and lets touch bring it back before
                        // the file chooser opens.
                        stuConcessionStuRemarksStr.setFocusable(false);
                        stuConcessionStuRemarksStr.setFocusableInTouchMode(true);
                        chooseFile(itemView, docType);
                    }
                });
                downloadButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Doc code 4 with docExtension pdf gives ConcesssionDoc4.pdf; the URL
                            // comes from the model, which has one only when isUploaded was
                            // non-zero.
                            String fileName = "ConcesssionDoc" + docType + "." + MobileUtils.getJSONString(fileDataObj, "docExtension");
                            DownloadService.openOrDownloadAsRequired(StudentApplyConcessionActivity.this, docDataMap.get(docType).getDownloadUrl(), fileName);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                scrollableLayout.addView(itemView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens a file chooser for one tile. On selection the file is stored on the model for docType,
     * the upload icon switches to the filled image and the tile label gains the file name on a
     * second line. Picking again replaces the earlier file, and nothing is sent until
     * submitAction.
     */
    public void chooseFile(final View itemView, final short docType) {
        final ImageView stuConTileUpload = (ImageView) itemView.findViewById(R.id.stuConTileUpload);
        FileChooser fileChooser = new FileChooser(StudentApplyConcessionActivity.this);
        fileChooser.setFileListener(new FileChooser.FileSelectedListener() {
            @Override
            public void fileSelected(File file) {
                try {
                    FileUploadModel fModel = docDataMap.get(docType);
                    String name = file.getName();
                    stuConTileUpload.setImageResource(R.drawable.uploadfill);
                    fModel.setUploadedFile(file);
                    ((TextView) itemView.findViewById(R.id.stuConTileDocType)).setText("  " + docMap.get(docType) + "\n" + "  " + name);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        fileChooser.showDialog();
    }

    // Compares by calendar day: 1 if date1 is before date2, -1 if after, 0 if the same day.
    private int cmprDate(Date date1, Date date2) {
        Calendar date1Cal = new GregorianCalendar();
        date1Cal.setTime(date1);
        Calendar date2Cal = new GregorianCalendar();
        date2Cal.setTime(date2);
        // Fields are compared year, then month, then day, so time of day is ignored. Date1 on the
        // 3rd and date2 on the 25th of the same month and year pass the year and month checks and
        // return 1 at the day check.
        if (date1Cal.get(Calendar.YEAR) > date2Cal.get(Calendar.YEAR)) {
            return -1;
        } else if (date1Cal.get(Calendar.YEAR) < date2Cal.get(Calendar.YEAR)) {
            return 1;
        } else if (date1Cal.get(Calendar.MONTH) > date2Cal.get(Calendar.MONTH)) {
            return -1;
        } else if (date1Cal.get(Calendar.MONTH) < date2Cal.get(Calendar.MONTH)) {
            return 1;
        } else if (date1Cal.get(Calendar.DAY_OF_MONTH) > date2Cal.get(Calendar.DAY_OF_MONTH)) {
            return -1;
        } else if (date1Cal.get(Calendar.DAY_OF_MONTH) < date2Cal.get(Calendar.DAY_OF_MONTH)) {
            return 1;
        }
        return 0;
    }

    // The array holds alternating doc code and doc name entries.
    private void createDocTypeMap(JSONArray docArr) {
        try {
            docMap = new HashMap<Short, String>();
            // A step of two reads pairs: code 7, name A, code 9, name B gives 7 to A and 9 to B.
            // An odd length makes the last get(i + 1) throw, and the catch keeps the pairs already
            // read.
            for (int i = 0; i < docArr.length(); i += 2) {
                docMap.put(Short.parseShort(docArr.get(i).toString()), docArr.get(i + 1).toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Showing the label hides the whole form, and hiding it shows the form; a null msg restores
     * the default not-active text.
     */
    private void setErrLblVisible(boolean show, String msg) {
        if (show) {
            stuConcessionErrLbl.setVisibility(View.VISIBLE);
            stuConcessionLayout.setVisibility(View.GONE);
        } else {
            stuConcessionErrLbl.setVisibility(View.GONE);
            stuConcessionLayout.setVisibility(View.VISIBLE);
        }
        if (msg != null) {
            stuConcessionErrLbl.setText(msg);
        } else {
            stuConcessionErrLbl.setText("Concession not active on today's date");
        }
    }

    /**
     * Sends the application as one multipart request: moduleId, operationId and the flag ride in
     * the URL query, while files and the remaining fields go in the body. The v argument is not
     * read.
     */
    public void submitAction(View v) {
        new LSAsyncTask<>(this, new DoAsASyncTask() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public Object doInBackground(Object... params) {
                ArrayList<BasicNameValuePair> postParameters = new ArrayList<BasicNameValuePair>();
                postParameters.add(new BasicNameValuePair("moduleId", "feePaymentModule"));
                postParameters.add(new BasicNameValuePair("operationId", "APPLY_FOR_NEW_CONCESSION"));
                postParameters.add(new BasicNameValuePair("advanceConcessionBillFlag", String.valueOf(advanceConcessionBillFlag)));

                try {
                    String url = LoginUtils.URL;
                    StringBuilder sbuilder = new StringBuilder();
                    for (BasicNameValuePair postParam : postParameters) {
                        sbuilder.append(postParam.getName()).append("=").append(postParam.getValue()).append("&");
                    }
                    // The loop turns the three pairs into
                    // moduleId=feePaymentModule&operationId=APPLY_FOR_NEW_CONCESSION&advanceConcessionBillFlag=0&
                    // appended straight onto LoginUtils.URL, trailing ampersand included.
                    MultiPartUtility multipart = new MultiPartUtility(url + sbuilder, "UTF-8");

                    // Only documents with a picked file are sent; each adds a file part and an
                    // extension field suffixed with its doc code, so code 4 gives fileData4 and
                    // fileExt4.
                    for (Short docName : docDataMap.keySet()) {
                        FileUploadModel uploadmodel = docDataMap.get(docName);
                        if (uploadmodel.getUploadedFile() != null) {
                            multipart.addFilePart("fileData" + uploadmodel.getDocType(), uploadmodel.getUploadedFile());
                            String fileName = uploadmodel.getUploadedFile().getName();
                            // The extension is the text after the last dot: scan.pdf gives pdf,
                            // and a name with no dot gives the whole name, since lastIndexOf
                            // returns -1.
                            String fileType = fileName.substring(fileName.lastIndexOf(".") + 1);
                            multipart.addFormField("fileExt" + uploadmodel.getDocType(), fileType);
                        }
                    }
                    multipart.addFormField("billId", String.valueOf(billId));
                    multipart.addFormField("instlNo", String.valueOf(instlNo));
                    // applicationType is always 0 here after the fetch reset; serialNo is 0 unless
                    // a stored application was loaded.
                    multipart.addFormField("applicationType", String.valueOf(applicationType));
                    multipart.addFormField("serialNo", String.valueOf(serialNo));
                    // The rate is sent as displayed text; remarks are trimmed.
                    multipart.addFormField("concessionRate", stuConcessionRateStr.getText().toString());
                    multipart.addFormField("appliedRemarks", stuConcessionStuRemarksStr.getText().toString().trim());
                    // finish returns the server reply as text, parsed here into the result; I/O or
                    // JSON failures return null.
                    String jsonStr = multipart.finish();
                    return new JSONObject(jsonStr);
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            public void onPostExecute(Object obj) {
                if (obj instanceof String) {
                    Toast.makeText(StudentApplyConcessionActivity.this, (String) obj, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(StudentApplyConcessionActivity.this, MobileUtils.getJSONString((JSONObject) obj, "message"), Toast.LENGTH_SHORT).show();
                    try {
                        if (!((JSONObject) obj).getBoolean("errorFlag"))
                            onBackPressed();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onCancelled() {

            }

            @Override
            public void onProgressUpdate(Object... values) {

            }

            @Override
            public void onCancelled(Object result) {

            }
        }).execute();
    }

    /**
     * Per-document state shared by a tile's handlers and submitAction: the doc code, the server
     * copy's URL when one exists, and the locally picked file, which stays null until the user
     * picks one.
     */
    public class FileUploadModel {
        short docType;
        String downloadUrl;
        File uploadedFile;

        public File getUploadedFile() {
            return uploadedFile;
        }

        public void setUploadedFile(File uploadedFile) {
            this.uploadedFile = uploadedFile;
        }

        public String getDownloadUrl() {
            return downloadUrl;
        }

        public void setDownloadUrl(String downloadUrl) {
            this.downloadUrl = downloadUrl;
        }

        public short getDocType() {
            return docType;
        }

        public void setDocType(short docType) {
            this.docType = docType;
        }
    }
}
