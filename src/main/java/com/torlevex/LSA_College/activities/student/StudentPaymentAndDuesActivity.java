/*
 * Shows a student's fee bills for one half-year session in a ViewPager, one page per bill type.
 * From each page the student can see payment history, download receipts, view a fee break-up and
 * fee summary, open a concession request, or start an online payment. Loading runs in a fixed
 * order: onCreate calls fetchNewFeeUsed, whose reply sets isNewFeeUsed and only then calls
 * getPaymentDetails. That call fills billHeaders, bills and concession and attaches a new
 * FeeAdapter, whose instantiateItem builds each page through addBill. Activity-wide fields carry
 * state between callbacks: layout tracks the one expanded payment list, and the three amount
 * fields hold the bill last opened in proceedToPay.
 */
package com.torlevex.LSA_College.activities.student;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.torlevex.LSA_College.R;
import com.torlevex.LSA_College.components.CustomScrollView;
import com.torlevex.LSA_College.server.common.ServerConnection;
import com.torlevex.LSA_College.server.staff.ServerMethods;
import com.torlevex.LSA_College.services.DownloadService;
import com.torlevex.LSA_College.system.common.DoAsASyncTask;
import com.torlevex.LSA_College.system.common.JSonHelper;
import com.torlevex.LSA_College.system.common.LSAsyncTask;
import com.torlevex.LSA_College.system.common.LoginUtils;
import com.torlevex.LSA_College.system.common.Utility;
import com.torlevex.LSA_College.util.common.MobileUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// CHECKSTYLE:OFF
public class StudentPaymentAndDuesActivity extends ActionBarBaseClass {

    /**
     * One entry per pager page, each with a numeric "value" (the bill type) and a "label" (the
     * page title); getCount and getPageTitle read it directly, so it must be set before a
     * FeeAdapter is attached.
     */
    private JSONArray billHeaders;
    /**
     * Installment data keyed by bill type written as text, so bill type 1 is looked up under the
     * key "1" in instantiateItem.
     */
    private JSONObject bills;
    /**
     * Concession flags from the same reply; every page gets the same object and it feeds
     * showConcession.
     */
    private JSONObject concession;
    private FeeAdapter feeAdapter;
    /**
     * Selects between two reply shapes in addBill and getDtls and sets the REGISTRATION_FOR extra;
     * it stays false until the first server reply is parsed.
     */
    boolean isNewFeeUsed;
    TextView toggleBill;
    /**
     * Half-year shown on screen, starting from the login session; the label treats 1 as July-Dec
     * and any other value as Jan-May.
     */
    int session;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.payment_dues);

        // No direct getPaymentDetails call here, because addBill depends on isNewFeeUsed; the
        // first load starts from this task's reply instead.
        fetchNewFeeUsed();

        toggleBill = findViewById(R.id.textView_toggleBill);
        session = LoginUtils.CURRENT_SESSION;
        if (LoginUtils.CURRENT_SESSION == 1) {
            toggleBill.setText("July-Dec");
        } else {
            toggleBill.setText("Jan-May");
        }

        // Each tap flips between the two halves and reloads, e.g. showing July-Dec (1) and tapping
        // switches the label to Jan-May and requests session 2; any starting value other than 1
        // flips to 1.
        toggleBill.setOnClickListener(view -> {
            if (session == 1) {
                toggleBill.setText("Jan-May");
                session = 2;
            } else {
                toggleBill.setText("July-Dec");
                session = 1;
            }
            getPaymentDetails(session);
        });

    }

    /**
     * Asks the server whether the newer fee scheme is active, then triggers the first bill load
     * for the login session.
     */
    private void fetchNewFeeUsed() {
        new LSAsyncTask<>(this, new DoAsASyncTask() {

            @Override
            public void onPreExecute() {
            }

            @Override
            public Object doInBackground(Object... objects) {
                ArrayList<BasicNameValuePair> params = new ArrayList<>();
                params.add(new BasicNameValuePair("moduleId", "feePaymentModule"));
                params.add(new BasicNameValuePair("operationId", "IS_NEW_FEE_USED"));
                // This call returns raw reply text, which onPostExecute parses itself, unlike the
                // JSONObject returned in getPaymentDetails.
                return ServerConnection.connectToUrl(params, LoginUtils.URL);
            }

            @Override
            public void onPostExecute(Object result) {
                if (result instanceof String) {
                    try {
                        JSONObject resultJson = new JSONObject((String) result);
                        // Boolean.parseBoolean yields true only for the text "true" in any letter
                        // case; anything else, including null, gives false.
                        isNewFeeUsed = Boolean.parseBoolean(MobileUtils.getJSONString(resultJson, "screenObj"));
                        getPaymentDetails(LoginUtils.CURRENT_SESSION);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onCancelled() {
            }

            @Override
            public void onProgressUpdate(Object... objects) {
            }

            @Override
            public void onCancelled(Object result) {
            }

        }).execute();
    }
    /**
     * Loads the bill types, installments and concession flags for the given session and rebuilds
     * every pager page from them.
     */
    private void getPaymentDetails(int session) {
        new LSAsyncTask<>(this, new DoAsASyncTask() {

            @Override
            public void onPreExecute() {
            }

            @Override
            public Object doInBackground(Object... objects) {
                ArrayList<BasicNameValuePair> params = new ArrayList<>();
                params.add(new BasicNameValuePair("moduleId", "feePaymentModule"));
                params.add(new BasicNameValuePair("operationId", "FETCH_STUDENT_INSTALLMENTS"));
                params.add(new BasicNameValuePair("session", String.valueOf(session)));

                // This helper is expected to return a parsed JSONObject; any other result shows a
                // "No Data" toast and leaves the current pages as they are.
                return ServerMethods.connectToServerJSON(params);
            }

            @Override
            public void onPostExecute(Object result) {
                if (result instanceof JSONObject) {
                    ViewPager vp = findViewById(R.id.viewPager);
                    concession = MobileUtils.getJSONObject((JSONObject) result, "concession");
                    billHeaders = MobileUtils.getJSONArray((JSONObject) result, "codesList");
                    // When the reply has no codesList, a single page is made with value 1 and
                    // label "College Fee", so instantiateItem reads bills under the key "1".
                    if (billHeaders == null) {
                        billHeaders = new JSONArray();
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("value", 1);
                            jsonObject.put("label", "College Fee");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        billHeaders.put(jsonObject);
                    }
                    bills = MobileUtils.getJSONObject((JSONObject) result, "installments");
                    // Setting a new adapter makes the ViewPager discard its old pages and
                    // instantiate fresh ones from the fields set above.
                    feeAdapter = new FeeAdapter();
                    vp.setAdapter(feeAdapter);
                } else {
                    Toast.makeText(StudentPaymentAndDuesActivity.this, "No Data", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onCancelled() {
            }

            @Override
            public void onProgressUpdate(Object... objects) {
            }

            @Override
            public void onCancelled(Object result) {
            }

        }).execute();
    }

    /** Add Bill details into layout*/
    @SuppressWarnings("deprecation")
    private void addBill(final RelativeLayout pagerLay, final JSONObject feeDetail, final JSONObject concession,
            final short billType) {
        // Builds one pager page: a pay button, one tile per generated bill with its payment rows
        // collapsed beneath it, and the summary, concession and break-up buttons. It runs on each
        // instantiateItem call, so a page that comes back into view is rebuilt from the stored
        // JSON.
        LayoutInflater layoutInflater = getLayoutInflater();
        LinearLayout payLayout = pagerLay.findViewById(R.id.pay_ll);
        // The pay button is shown only while amtDue is above zero; a zero or negative due hides
        // it.
        if(MobileUtils.getJSONDouble(feeDetail, "amtDue") > 0) {
            pagerLay.findViewById(R.id.pay_online)
            .setVisibility(View.VISIBLE);
            pagerLay.findViewById(R.id.pay_online)
            .setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The short bill type is passed on as text, e.g. 1 becomes "1", and
                    // proceedToPay forwards it unchanged as BILL_TYPE.
                    proceedToPay(feeDetail, "" + billType);
                }
            });
        } else {
            pagerLay.findViewById(R.id.pay_online)
            .setVisibility(View.GONE);
        }

        // Payment records for this bill type; in the older scheme each is matched to a bill tile
        // by instlNo further down.
        ArrayList<HashMap<String, Object>> paymentDtlsList = JSonHelper
                .jsonArrayToArrayList(MobileUtils.getJSONArray(feeDetail, "stuFeeInstlmntPymntRDTOList"));

        ArrayList<HashMap<String, Object>> billList = JSonHelper
                .jsonArrayToArrayList(MobileUtils.getJSONArray(feeDetail, "stuFeeInstlmntGenBillRDTOsList"));
        // After the loop this holds the last tile's instlNo, which the break-up button sends; with
        // no bills it stays 0.
        int selectedInstNo = 0;
        if (billList.size() != 0) {
            pagerLay.findViewById(R.id.no_data)
            .setVisibility(View.GONE);
            for (int iterator = 0; iterator < billList.size(); iterator++) {
                RelativeLayout rl = (RelativeLayout) layoutInflater.inflate(R.layout.payment_tile, payLayout, false);
                final HashMap<String, Object> billTile = billList.get(iterator);
                // instlNo must map to an Integer; the same number is shown as the tile number.
                selectedInstNo = (Integer) billTile.get("instlNo");
                try {
                    if (isNewFeeUsed) {
                        @SuppressWarnings("unused")
                        int year = Integer.parseInt(String.valueOf(billTile.get("year")));
                        @SuppressWarnings("unused")
                        int sem = Integer.parseInt(String.valueOf(billTile.get("semestr")));
                    } else {
                        JSONObject stuBillObj = (JSONObject) billTile.get("stuBillObj");
                        final JSONObject primaryKey = stuBillObj.getJSONObject("studentBillTblPK");

                        @SuppressWarnings("unused")
                        final int year = primaryKey.getInt("sessionYear");
                        @SuppressWarnings("unused")
                        final int sem = primaryKey.getInt("sessionSem");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ((TextView) rl.findViewById(R.id.num)).setText(selectedInstNo + "");
                ((TextView) rl.findViewById(R.id.due_date)).setText(billTile.get("dueDate").toString());
                ((TextView) rl.findViewById(R.id.amt_gen)).setText(billTile.get("amount").toString());
                ((TextView) rl.findViewById(R.id.date_gen)).setText(billTile.get("lastModified").toString());

                // This tile's payment rows; they start collapsed and are opened through hideBt.
                final LinearLayout installmentLL = (LinearLayout) rl.findViewById(R.id.installment_ll);
                final ImageView hideBt = (ImageView) rl.findViewById(R.id.hide);

                final ImageView applyConcession = (ImageView) rl.findViewById(R.id.applyConcession);
                final int instlmntNo = (int) billTile.get("instlNo");
                final int billId = (int) billTile.get("billId");
                // advanceConcessionFlag is optional in the reply and defaults to 0 when the key is
                // absent.
                final int advanceConcessionBillFlag = billTile.containsKey("advanceConcessionFlag") ? (int) billTile.get("advanceConcessionFlag") : 0;
                // Passed on unchanged as the concessionStatus extra of the concession screen.
                final int startDateForDisplay = (int) billTile.get("concessionStatus");
                Date startDateV = null;
                Date endDateV = null;
                try {
                    // The pattern expects an English month abbreviation followed by day, year and
                    // time; if either string fails to parse, that date stays null and is still put
                    // into the intent as null.
                    startDateV = new SimpleDateFormat("MMM dd, yyyy hh:mm:ss", Locale.ENGLISH).parse(String.valueOf(billTile.get("concessionStartDate")));
                    endDateV = new SimpleDateFormat("MMM dd, yyyy hh:mm:ss", Locale.ENGLISH).parse(String.valueOf(billTile.get("concessionLastDate")));

                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // Copied into final locals so the click listener below can capture them.
                final Date startDate = startDateV;
                final Date endDate = endDateV;

                // Opens the concession screen for this bill, passing its installment number, bill
                // id, advance flag, concession window dates and status.
                applyConcession.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent applyconinStuActivty = new Intent(StudentPaymentAndDuesActivity.this,
                                StudentApplyConcessionActivity.class);
                        applyconinStuActivty.putExtra("instlNo",(int)instlmntNo);
                        applyconinStuActivty.putExtra("billId",(int)billId);
                        applyconinStuActivty.putExtra("advanceConcessionBillFlag",(int)advanceConcessionBillFlag);
                        applyconinStuActivty.putExtra("startDate",startDate);
                        applyconinStuActivty.putExtra("endDate",endDate);
                        applyconinStuActivty.putExtra("concessionStatus",(int)startDateForDisplay);
                        StudentPaymentAndDuesActivity.this.startActivity(applyconinStuActivty);
                    }
                });

                // The expand button is hidden unless at least one payment row is added to this
                // tile.
                hideBt.setVisibility(View.GONE);
                for (int j = 0; j < paymentDtlsList.size(); j++) {
                    final HashMap<String, Object> instObj = paymentDtlsList.get(j);
                    // In the older scheme a payment goes under the bill whose instlNo matches; in
                    // the newer scheme every payment is added under every tile, so 2 bills and 3
                    // payments give 3 rows in each tile.
                    if ((!isNewFeeUsed && (selectedInstNo == (Integer) instObj.get("instlNo")))
                            || isNewFeeUsed) {
                        hideBt.setVisibility(View.VISIBLE);
                        RelativeLayout rlLayout = (RelativeLayout) layoutInflater
                                .inflate(R.layout.installment_tile, installmentLL, false);
                        final String txnDate = instObj.get("txnDate").toString();
                        ((TextView) rlLayout.findViewById(R.id.pay_date)).setText(txnDate);
                        ((TextView) rlLayout.findViewById(R.id.paid_amt)).setText(instObj.get("amt").toString());
                        ((TextView) rlLayout.findViewById(R.id.pay_mode)).setText(instObj.get("pymntMode").toString());
                        installmentLL.addView(rlLayout);
                        // Re-collapses the list after each added row, so every tile opens
                        // collapsed.
                        installmentLL.setVisibility(View.GONE);

                        // One-based tile number, used only in the receipt file name.
                        final int iterator2 = iterator + 1;
                        rlLayout.findViewById(R.id.dwnld_fee).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ArrayList<BasicNameValuePair> params = new ArrayList<>();
                                params.add(new BasicNameValuePair("moduleId", "feePaymentModule"));
                                params.add(new BasicNameValuePair("operationId", "DOWNLOAD_RECIEPT"));
                                // The transaction date is converted from its display text and back
                                // through MobileUtils before sending, so the server gets
                                // MobileUtils' date format.
                                params.add(new BasicNameValuePair("txnDate",
                                        MobileUtils.dateToString(MobileUtils.getDateFromString(txnDate))));
                                params.add(new BasicNameValuePair("serialNo", instObj.get("serialNo").toString()));
                                params.add(new BasicNameValuePair("revisionNo", instObj.get("revisionNo").toString()));
                                params.add(new BasicNameValuePair("studentId", studentId));
                                params.add(new BasicNameValuePair("receiptNo", instObj.get("receiptNo").toString()));

                                // The file name combines the tile number and the row's position at
                                // click time, e.g. tile 2, row 0 gives "fee_2_01.pdf".
                                DownloadService.openOrDownloadAsRequired(StudentPaymentAndDuesActivity.this,
                                        LoginUtils.URL + Utility.urlBuilder(params),
                                        "fee_" + iterator2 + "_" + installmentLL.indexOfChild(rlLayout) + "1.pdf");
                            }
                        });

                    }
                }

                // Works as an accordion across all tiles through the activity field layout, which
                // holds the one open list. Tapping the open tile closes it; tapping another tile
                // closes the open one, resets that tile's icon to plus, then opens this one. E.g.
                // with tile A open, tapping B hides A and shows B with the cross icon, and layout
                // becomes B.
                hideBt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (layout != null) {
                            if (layout == installmentLL) {
                                layout.setVisibility(View.GONE);
                                hideBt.setImageDrawable(getResources().getDrawable(R.drawable.plus));
                                layout = null;
                            } else {
                                // The previous list's parent is its tile, so the hide icon found
                                // there is the one that opened it.
                                layout.setVisibility(View.GONE);
                                ((ImageView) ((RelativeLayout) layout.getParent()).findViewById(R.id.hide))
                                .setImageDrawable(getResources().getDrawable(R.drawable.plus));
                                installmentLL.setVisibility(View.VISIBLE);
                                hideBt.setImageDrawable(getResources().getDrawable(R.drawable.cross_circle));
                                layout = installmentLL;
                            }
                        } else {
                            layout = installmentLL;
                            installmentLL.setVisibility(View.VISIBLE);
                            hideBt.setImageDrawable(getResources().getDrawable(R.drawable.cross_circle));
                        }
                    }
                });
                // The tile is added only after its listeners and payment rows are in place.
                payLayout.addView(rl);
            }
        } else {
            // No generated bills shows the no_data view instead of tiles.
            pagerLay.findViewById(R.id.no_data)
            .setVisibility(View.VISIBLE);
        }
        pagerLay.findViewById(R.id.fee_det).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showFeeDet(pagerLay, feeDetail);
            }

        });
        // The concession button is hidden even though its click handler is still attached below.
        pagerLay.findViewById(R.id.std_concession).setVisibility(View.GONE);
        pagerLay.findViewById(R.id.std_concession).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showConcession(pagerLay, concession);
            }
        });
        // The break-up request uses the last tile's installment number, or 0 when the page has no
        // bills.
        final int instlNo = selectedInstNo;
        pagerLay.findViewById(R.id.break_up).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getDtls(pagerLay, instlNo, billType);
            }
        });
    }

    /**
     * Shows opening balance, total billed, amount received and balance for this bill type in a
     * focusable popup that wraps its content.
     */
    private void showFeeDet(RelativeLayout pagerLay, JSONObject feeDetail) {
        RelativeLayout container = (RelativeLayout) getLayoutInflater().inflate(R.layout.fee_det, null, false);
        PopupWindow feeWindow = new PopupWindow(container, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        ((TextView) container.findViewById(R.id.opening_bal)).setText(MobileUtils.getJSONString(feeDetail, "openingBalnce"));
        ((TextView) container.findViewById(R.id.total_bill)).setText(MobileUtils.getJSONString(feeDetail, "amtDemanded"));
        ((TextView) container.findViewById(R.id.pay_rcvd)).setText(MobileUtils.getJSONString(feeDetail, "amtReceived"));
        ((TextView) container.findViewById(R.id.balance)).setText(MobileUtils.getJSONString(feeDetail, "amtDue"));

        feeWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.lsa_white)));
        // Gravity.CENTER centres the popup in the window, and the 50 moves it 50 pixels down from
        // the centre.
        feeWindow.showAtLocation((View) pagerLay.findViewById(R.id.fee_det), Gravity.CENTER, 0, 50);
    }

    /**
     * Marks each concession kind whose flag equals 1 with the selected radio icon and green-blue
     * text; any other value leaves that row in its default look.
     */
    private void showConcession(RelativeLayout pagerLay, JSONObject selectedBillConsession) {
        LinearLayout container = (LinearLayout) getLayoutInflater().inflate(R.layout.stu_concession, null, false);
        PopupWindow concessionWindow = new PopupWindow(container, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        if (MobileUtils.getJSONInt(selectedBillConsession, "ewsFlag") == 1) {
            ((TextView) container.findViewById(R.id.ews)).setCompoundDrawablesWithIntrinsicBounds(
                    getResources().getDrawable(R.drawable.radio_sel), null, null, null);
            ((TextView) container.findViewById(R.id.ews))
            .setTextColor(getResources().getColor(R.color.lsa_greenishBlue));
        }
        if (MobileUtils.getJSONInt(selectedBillConsession, "staffChildFlag") == 1) {
            ((TextView) container.findViewById(R.id.staff_child)).setCompoundDrawablesWithIntrinsicBounds(
                    getResources().getDrawable(R.drawable.radio_sel), null, null, null);
            ((TextView) container.findViewById(R.id.staff_child))
            .setTextColor(getResources().getColor(R.color.lsa_greenishBlue));
        }
        if (MobileUtils.getJSONInt(selectedBillConsession, "stuSpecificConcsnFlag") == 1) {
            ((TextView) container.findViewById(R.id.others)).setCompoundDrawablesWithIntrinsicBounds(
                    getResources().getDrawable(R.drawable.radio_sel), null, null, null);
            ((TextView) container.findViewById(R.id.others))
            .setTextColor(getResources().getColor(R.color.lsa_greenishBlue));
        }

        concessionWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.lsa_background_green)));
        concessionWindow.showAtLocation((View) pagerLay.findViewById(R.id.std_concession), Gravity.CENTER, 0, 50);
    }

    /**
     * The one expanded payment list across all tiles and pages, or null when none is open; the
     * hide buttons in addBill read and replace it.
     */
    LinearLayout layout;

    /** Fetch Fee breakup details */
    private void getDtls(final RelativeLayout pagerLay, final int instlNo, final short billType) {
        // Requests the fee break-up for one installment and bill type, then fills the page's
        // yearly_fee list and shows its scroll panel.
        new LSAsyncTask<>(this, new DoAsASyncTask() {

            @Override
            public void onPreExecute() {
            }

            @Override
            public Object doInBackground(Object... params2) {
                ArrayList<BasicNameValuePair> params = new ArrayList<>();
                params.add(new BasicNameValuePair("moduleId", "feePaymentModule"));
                params.add(new BasicNameValuePair("operationId", "FETCH_STUDENT_INSTALLMENT_DTLS"));
                params.add(new BasicNameValuePair("instlNo", String.valueOf(instlNo)));
                params.add(new BasicNameValuePair("billType", String.valueOf(billType)));

                // The reply comes back as raw text, which onPostExecute parses.
                return ServerConnection.connectToUrl(params, LoginUtils.URL);
            }

            @Override
            public void onPostExecute(Object result) {
                // A JSONObject result is treated as a message and shown as a toast; any other
                // result is parsed as JSON text.
                if (!(result instanceof JSONObject)) {
                    pagerLay.findViewById(R.id.year_fee_scroll).setVisibility(View.VISIBLE);
                    try {
                        JSONObject json = new JSONObject((String) result);
                        // In the newer scheme screenObj is an array of entries, each with its own
                        // feeInstlDtlsLst, and rows from all entries are listed one after another;
                        // the older scheme has one object with a single list.
                        if (isNewFeeUsed) {
                            JSONArray yearFeeJson = MobileUtils.getJSONArray(json, "screenObj");
                            LinearLayout layout = (LinearLayout) pagerLay.findViewById(R.id.yearly_fee);
                            // Clearing first keeps repeated break-up taps from stacking duplicate
                            // rows.
                            layout.removeAllViews();
                            RelativeLayout rl;

                            for(int outerLoop = 0; outerLoop < yearFeeJson.length(); outerLoop++) {
                                // json is reused, first for the outer entry and then for each row
                                // within it.
                                json = MobileUtils.getJSONObject(yearFeeJson, outerLoop);

                                JSONArray feeDtlsList = MobileUtils.getJSONArray(json, "feeInstlDtlsLst");
                                for (int i = 0; i < feeDtlsList.length(); i++) {
                                    rl = (RelativeLayout) getLayoutInflater().inflate(R.layout.instlmnt_dtls_tile, layout,
                                            false);
                                    json = MobileUtils.getJSONObject(feeDtlsList, i);
                                    ((TextView) rl.findViewById(R.id.item_val)).setText(json.get("itemStr").toString());
                                    ((TextView) rl.findViewById(R.id.amt_val)).setText(json.get("amount").toString());
                                    ((TextView) rl.findViewById(R.id.rate_val)).setVisibility(View.GONE);
                                    ((TextView) rl.findViewById(R.id.unit_val)).setVisibility(View.GONE);
                                    ((TextView) rl.findViewById(R.id.concession_val)).setVisibility(View.GONE);
                                    ((TextView) rl.findViewById(R.id.remarks_val)).setVisibility(View.GONE);
                                    ((TextView) rl.findViewById(R.id.rate)).setVisibility(View.GONE);
                                    ((TextView) rl.findViewById(R.id.unit)).setVisibility(View.GONE);
                                    ((TextView) rl.findViewById(R.id.concession)).setVisibility(View.GONE);
                                    ((TextView) rl.findViewById(R.id.remarks)).setVisibility(View.GONE);
                                    layout.addView(rl);
                                }
                            }
                        } else {
                            // Older scheme: a single screenObj object holding one list of break-up
                            // rows.
                            JSONArray feeDtlsList = MobileUtils.getJSONArray(
                                    MobileUtils.getJSONObject(json, "screenObj"), "feeInstlDtlsLst");
                            LinearLayout layout = (LinearLayout) pagerLay.findViewById(R.id.yearly_fee);
                            layout.removeAllViews();
                            RelativeLayout rl;

                            for (int i = 0; i < feeDtlsList.length(); i++) {
                                rl = (RelativeLayout) getLayoutInflater().inflate(R.layout.instlmnt_dtls_tile, layout,
                                        false);
                                json = MobileUtils.getJSONObject(feeDtlsList, i);
                                ((TextView) rl.findViewById(R.id.item_val)).setText(json.get("itemStr").toString());
                                ((TextView) rl.findViewById(R.id.amt_val)).setText(json.get("amount").toString());
                                ((TextView) rl.findViewById(R.id.rate_val)).setVisibility(View.GONE);
                                ((TextView) rl.findViewById(R.id.unit_val)).setVisibility(View.GONE);
                                ((TextView) rl.findViewById(R.id.concession_val)).setVisibility(View.GONE);
                                ((TextView) rl.findViewById(R.id.remarks_val)).setVisibility(View.GONE);
                                ((TextView) rl.findViewById(R.id.rate)).setVisibility(View.GONE);
                                ((TextView) rl.findViewById(R.id.unit)).setVisibility(View.GONE);
                                ((TextView) rl.findViewById(R.id.concession)).setVisibility(View.GONE);
                                ((TextView) rl.findViewById(R.id.remarks)).setVisibility(View.GONE);
                                layout.addView(rl);
                            }
                        }

                        // Tapping the panel header hides it again; onBackPressed closes it too.
                        pagerLay.findViewById(R.id.year_fee_tv).setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                pagerLay.findViewById(R.id.year_fee_scroll).setVisibility(View.GONE);
                            }
                        });

                    } catch (Exception e) {
                        // A parse failure leaves the panel visible with whatever rows it already
                        // held.
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(StudentPaymentAndDuesActivity.this, result.toString(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onCancelled() {
            }

            @Override
            public void onProgressUpdate(Object... objects) {
            }

            @Override
            public void onCancelled(Object result) {
            }

        }).execute();
    }

    @Override
    public void onBackPressed() {
        // The first back press closes an open fee break-up, on whichever page. Only a later press
        // leaves the screen.
        ViewPager vp = findViewById(R.id.viewPager);
        boolean closed = false;
        // Only pages the pager currently holds are its children, so just those are checked.
        for (int i = 0; i < vp.getChildCount(); i++) {
            CustomScrollView breakUpDet = (CustomScrollView) vp.getChildAt(i).findViewById(R.id.year_fee_scroll);
            if (breakUpDet != null && breakUpDet.getVisibility() == View.VISIBLE) {
                breakUpDet.setVisibility(View.GONE);
                closed = true;
            }
        }
        if (!closed) {
            super.onBackPressed();
            // super has already begun finishing this screen; the home page is then started with
            // CLEAR_TOP, so an existing home instance in the task comes forward and the activities
            // above it are removed.
            Intent intent = new Intent(this, StudentHomePageActivityNew.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            StudentPaymentAndDuesActivity.this.startActivity(intent);
            StudentPaymentAndDuesActivity.this.finish();
        }
    }


    /**
     * Builds one page per billHeaders entry; it reads the activity fields each time it is called,
     * so they must be filled before the adapter is attached, as getPaymentDetails does.
     */
    public class FeeAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // The page count follows billHeaders, which holds at least one entry once
            // getPaymentDetails has filled it.
            return billHeaders.length();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            JSONObject json = MobileUtils.getJSONObject(billHeaders, position);
            return MobileUtils.getJSONString(json, "label");
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Maps page position to bill type to installment data, e.g. header {value 1, label
            // "College Fee"} reads bills under the key "1".
            short billType = MobileUtils.getJSONShort(MobileUtils.getJSONObject(billHeaders, position), "value");
            JSONObject json = MobileUtils.getJSONObject(bills, billType + "");
            RelativeLayout layout = (RelativeLayout) getLayoutInflater().inflate(R.layout.fee_pager, null, false);
            // The page is inflated without a parent and filled before it is added, so addBill
            // finds all its views in the new layout.
            addBill(layout, json, concession, billType);
            container.addView(layout);
            return layout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The page view itself serves as the key object, matching isViewFromObject.
            container.removeView((View) object);
        }

    }



    /**
     * Shows a dialog summarising the amounts for one bill and, when a logged-in user is found, a
     * button that starts PaymentActivity with those amounts.
     */
    public void proceedToPay(final JSONObject jsonObject, final String billType){
		RelativeLayout txnInfoLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.payment_dialog, null, false);

		// This first visibility setting is replaced below: the button is shown when saved user
		// info exists and hidden when it does not.
		if(LoginUtils.PAYMENT_INTEGRATED == 1){
			txnInfoLayout.findViewById(R.id.pay_online).setVisibility(View.VISIBLE);
		} else {
			txnInfoLayout.findViewById(R.id.pay_online).setVisibility(View.GONE);
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(txnInfoLayout);
		final AlertDialog alertDialog = builder.create();

		final String fineAmt = MobileUtils.getJSONString(jsonObject, "calcFineAmt");
		final String amtDueString = MobileUtils.getJSONString(jsonObject, "amtDue");
		String currency = MobileUtils.getJSONString(jsonObject, "currency");
		final String bounceChequeAmount = MobileUtils.getJSONString(jsonObject, "calcBounceChqAmt");
		int currencyType = 0;
		// If reading currencyType throws, gatewayId is not read either, and both are sent as 0.
		int gatewayId = 0;
		try {
			currencyType = jsonObject.getInt("currencyType");
			gatewayId = jsonObject.getInt("gatewayId");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		// Amounts are per bill; drop values left over from a previously opened bill
		dueAmtValue = 0;
		bounceChequeAmountValue = 0;
		fineAmtValue = 0;
		if(amtDueString != null && !amtDueString.isEmpty()) {
			dueAmtValue = Double.parseDouble(amtDueString);
		} if(bounceChequeAmount != null && !bounceChequeAmount.isEmpty()) {
			this.bounceChequeAmountValue = Double.parseDouble(bounceChequeAmount);
		} if(fineAmt != null && !fineAmt.isEmpty()) {
			this.fineAmtValue = Double.parseDouble(fineAmt);
		}

		// Displayed total; the TXN_AMOUNT extra repeats this sum from the fields when the button
		// is tapped.
		double total = fineAmtValue + bounceChequeAmountValue + dueAmtValue;

		((TextView)txnInfoLayout.findViewById(R.id.student_name)).setText(LoginUtils.USERNAME);
		((TextView)txnInfoLayout.findViewById(R.id.txn_amt)).setText(MobileUtils.getJSONString(jsonObject, "amtDemanded"));
		((TextView)txnInfoLayout.findViewById(R.id.amt_rcv)).setText(MobileUtils.getJSONString(jsonObject, "amtReceived"));
		((TextView)txnInfoLayout.findViewById(R.id.fine_amt)).setText(fineAmt);
		((TextView)txnInfoLayout.findViewById(R.id.total)).setText(total+"");


		// Without saved login info there is no student id, so the pay button is hidden.
		HashMap<String, String> userInfo = LoginUtils.getLastUserLoggedIn(getApplicationContext());
		if(userInfo != null){
			final String stuId = String.valueOf(userInfo.get("userId"));
			((TextView)txnInfoLayout.findViewById(R.id.student_id)).setText(stuId);

			txnInfoLayout.findViewById(R.id.pay_online).setVisibility(View.VISIBLE);
			final int currencyType1 = currencyType;
			final int gatewayId1 = gatewayId;
			txnInfoLayout.findViewById(R.id.pay_online).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent paymentIntent = new Intent(StudentPaymentAndDuesActivity.this, PaymentActivity.class);
					paymentIntent.putExtra("STUDENT_ID", stuId);
					paymentIntent.putExtra("LATE_FINE_AMOUNT", fineAmt);
					paymentIntent.putExtra("BILL_TYPE", billType);
					// TXN_AMOUNT is sent as a double, while the fine and bounced-cheque amounts
					// are sent as their original strings.
					paymentIntent.putExtra("TXN_AMOUNT", dueAmtValue + bounceChequeAmountValue + fineAmtValue);
                    paymentIntent.putExtra("BOUNCE_CHQ_FINE_AMOUNT", bounceChequeAmount);
                    paymentIntent.putExtra("CURRENCY", currency);
                    paymentIntent.putExtra("CURRENCY_TYPE", currencyType1);
                    paymentIntent.putExtra("GATEWAY_ID", gatewayId1);
                    // Sent as the text "7" when the newer fee scheme is in use and "0" otherwise.
                    paymentIntent.putExtra("REGISTRATION_FOR", String.valueOf(isNewFeeUsed ? 7 : 0));
					StudentPaymentAndDuesActivity.this.startActivity(paymentIntent);
					// The dialog closes only after the payment screen has been started.
					alertDialog.dismiss();
				}
			});

		} else {
			txnInfoLayout.findViewById(R.id.pay_online).setVisibility(View.GONE);
		}
		alertDialog.show();
	}

	/**
	 * Amounts of the bill last opened in proceedToPay; the pay button's listener reads them when
	 * it is tapped.
	 */
	double dueAmtValue = 0, bounceChequeAmountValue = 0, fineAmtValue = 0;
}
// CHECKSTYLE:ON
