/*
 * Shows the user's daily load records for a from–to date range and lets them accept or reject load
 * offered to them. onCreate fills both date labels and starts the first fetch.
 * fetchPlannerLoadStatusData posts the label text with an operation chosen by the intent's TYPE
 * extra, stores the returned array in data and hands it to the single adapter. The adapter uses
 * that same extra to pick one row holder kind for every row. Accept and reject clicks on incoming
 * rows come back through LoadDistributionListener to updateStatusForLoad, which posts the
 * decision, may ask to confirm a warning and resend with a force flag, and then refetches.
 */
package com.torlevex.LSA_College.activities.staff;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torlevex.LSA_College.R;
import com.torlevex.LSA_College.server.common.ServerConnection;
import com.torlevex.LSA_College.system.common.DoAsASyncTask;
import com.torlevex.LSA_College.system.common.LSAsyncTask;
import com.torlevex.LSA_College.system.common.LoginUtils;
import com.torlevex.LSA_College.system.common.Utility;
import com.torlevex.LSA_College.util.LoadDistributionListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Set;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own LoadDistributionListener: the adapter passes this activity to every incoming row
 * holder, so button clicks come back to onLoadAccepted and onLoadRejected.
 */
public class PlannerLoadStatusActivity extends LSAStaffActionBarBaseClass implements LoadDistributionListener {

    /**
     * Intent extra key read by the fetch and by getItemViewType; its value must be non-null
     * because both call equals on it, and OWN_LOAD selects the own-load request and row layout
     * while any other value selects the incoming ones.
     */
    public static final String TYPE = "type";
    public static final String OWN_LOAD = "own";
    public static final String INCOMING_LOAD = "incoming";

    /**
     * Full list from the last successful fetch; adapter positions passed to updateStatusForLoad
     * index into this array.
     */
    private JSONArray data;
    private RecyclerView recyclerView;
    private MyRecyclerViewAdapter adapter;
    private TextView textViewFromDate;
    private TextView textViewToDate;
    private Date fromDate, toDate;
    /**
     * Status strings chosen in the filter dialog; an empty set means filterListForStatusCodes
     * keeps every row.
     */
    private Set<String> filterValues;
    /**
     * Set true only by the Yes button of the warning dialog, and read then reset by the next
     * updateStatusForLoad call.
     */
    private boolean isForceChange;
    /**
     * Copy of data or a filtered subset of it, rebuilt on every fetch and every filter pass.
     */
    private JSONArray filteredList;
    private static final int APPROVED = 3;
    private static final int REJECTED = 4;
    /**
     * Parsed copies of the two date labels, reassigned by each picker callback just before the
     * range check.
     */
    Date dateFrom, dateTo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plannerload_status);

        textViewFromDate = findViewById(R.id.textView_plannerLoadStatus_fromDate);
        textViewToDate = findViewById(R.id.textView_plannerLoadStatus_toDate);
        recyclerView = findViewById(R.id.recyclerView_plannerLoadStatus);
        Date date = new Date();
        data = new JSONArray();
        filteredList = new JSONArray();
        filterValues = new HashSet<>();
        // From label starts at today in day/month/year without zero padding; Date.getYear counts
        // years since 1900 and getMonth is zero-based, hence the +1900 and +1.
        textViewFromDate.setText(date.getDate() + "/" + (date.getMonth() + 1) + "/" + (date.getYear() + 1900));
        // Days in the current month from the default calendar, e.g. 30 for a 30-day month, so the
        // to label starts on the month's last day.
        int numDays = GregorianCalendar.getInstance().getActualMaximum(GregorianCalendar.DATE);

        if (!textViewToDate.getText().toString().isEmpty()) {
            fetchPlannerLoadStatusData();
        }
        textViewToDate.setText(numDays + "/" + (date.getMonth() + 1) + "/" + (date.getYear() + 1900));
        // The from label was just set, so this check always passes and the first fetch covers
        // today through month end.
        if (!textViewFromDate.getText().toString().isEmpty()) {
            fetchPlannerLoadStatusData();
        }

        // Picking a from date stores it and refetches only when a to date exists and from is not
        // after to; equal dates pass, so the same day in both labels sends a one-day range.
        textViewFromDate.setOnClickListener(view -> {
            DatePickerDialog pickerDialog = new DatePickerDialog(PlannerLoadStatusActivity.this,
                    (view1, year, monthOfYear, dayOfMonth) -> {
                        // The deprecated Date constructor takes years since 1900 and a zero-based
                        // month, which matches the picker's monthOfYear.
                        Date date2 = new Date(year - 1900, monthOfYear, dayOfMonth);
                        fromDate = date2;
                        textViewFromDate.setText(Utility.dateToString(date2));
                        if (!textViewToDate.getText().toString().isEmpty()) {
                            try {

                                // Both labels are reparsed as dd/MM/yyyy instead of using
                                // fromDate, so the check uses the same text the fetch sends; a
                                // ParseException is only printed and no fetch happens.
                                dateFrom = new SimpleDateFormat("dd/MM/yyyy").parse(textViewFromDate.getText().toString());
                                dateTo = new SimpleDateFormat("dd/MM/yyyy").parse(textViewToDate.getText().toString());

                                if (dateFrom.before(dateTo) || dateFrom.equals(dateTo)) {

                                    fetchPlannerLoadStatusData();

                                } else {
                                    Toast.makeText(PlannerLoadStatusActivity.this, "from date should be before to date", Toast.LENGTH_SHORT).show();
                                }
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }
                    }, date.getYear() + 1900, date.getMonth(), date.getDate());
            // The picker opens on the day captured in onCreate, not on the date currently shown in
            // the label.
            pickerDialog.setCanceledOnTouchOutside(true);
            pickerDialog.show();
        });

        // Same flow as the from picker, for the to date, with its own message when the range is
        // reversed.
        textViewToDate.setOnClickListener(view -> {
            DatePickerDialog pickerDialog = new DatePickerDialog(PlannerLoadStatusActivity.this, (view12, year, monthOfYear, dayOfMonth) -> {

                Date date2 = new Date(year - 1900, monthOfYear, dayOfMonth);
                toDate = date2;
                textViewToDate.setText(Utility.dateToString(date2));
                if (!textViewFromDate.getText().toString().isEmpty()) {
                    try {
                        dateFrom = new SimpleDateFormat("dd/MM/yyyy").parse(textViewFromDate.getText().toString());
                        dateTo = new SimpleDateFormat("dd/MM/yyyy").parse(textViewToDate.getText().toString());
                        if (dateFrom.before(dateTo) || dateFrom.equals(dateTo)) {

                            fetchPlannerLoadStatusData();
                        } else {
                            Toast.makeText(PlannerLoadStatusActivity.this, "To date should be after From date", Toast.LENGTH_SHORT).show();
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                }
            }, date.getYear() + 1900, date.getMonth(), date.getDate());
            pickerDialog.setCanceledOnTouchOutside(true);
            pickerDialog.show();
        });

        // The adapter starts on the empty filteredList and later receives arrays through swapData,
        // so it must exist before any fetch result is applied.
        adapter = new MyRecyclerViewAdapter(filteredList, this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Posts the date labels' text and an operation chosen by the TYPE extra, then replaces data
     * and the list with the returned screenObj array or shows the error message.
     */
    private void fetchPlannerLoadStatusData() {

        LSAsyncTask<Void, Void, Object> task = new LSAsyncTask<>(this, new DoAsASyncTask<Void, Void, Object>() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public Object doInBackground(Void[] params) {
                try {
                    ArrayList<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
                    nameValuePairs.add(new BasicNameValuePair("moduleId", "staffModule"));
                    // A missing TYPE extra makes equals throw here; the catch below turns that,
                    // like any network or JSON failure, into the generic error string.
                    String type = getIntent().getStringExtra(TYPE);
                    if (type.equals(OWN_LOAD)) {
                        nameValuePairs.add(new BasicNameValuePair("operationId", "FETCH_DAILY_LOAD_DISTRIBUTED"));
                    } else {
                        nameValuePairs.add(new BasicNameValuePair("operationId", "FETCH_DAILY_LOAD"));
                    }
                    nameValuePairs.add(new BasicNameValuePair("fromDate", textViewFromDate.getText().toString()));
                    nameValuePairs.add(new BasicNameValuePair("toDate", textViewToDate.getText().toString()));
                    // Raw text from the connection is parsed into a JSONObject; other results pass
                    // through unchanged, and onPostExecute acts only on a String or a JSONObject.
                    Object result1 = ServerConnection.connectToUrl(nameValuePairs, LoginUtils.URL);
                    if (result1 instanceof String) {
                        result1 = new JSONObject(result1.toString());
                    }
                    return result1;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return "Some error occurred!!!";
            }

            @Override
            public void onPostExecute(final Object result) {

                // A String reaches here only as the fallback error text, since server text has
                // already been parsed into JSON or has failed into that fallback.
                if (result instanceof String) {
                    Toast.makeText(PlannerLoadStatusActivity.this, (String) result, Toast.LENGTH_SHORT).show();
                } else if (result instanceof JSONObject) {
                    try {
                        JSONObject result1 = (JSONObject) result;
                        // errorFlag is required; a response without it throws JSONException, which
                        // is printed and leaves the list as it was.
                        if (result1.getBoolean("errorFlag")) {
                            Toast.makeText(PlannerLoadStatusActivity.this, result1.getString("message"), Toast.LENGTH_SHORT).show();
                            // The list is hidden on a server error, while data and the adapter
                            // keep their previous contents.
                            findViewById(R.id.recyclerView_plannerLoadStatus).setVisibility(View.GONE);
                        } else {
                            data = result1.getJSONArray("screenObj");
                            findViewById(R.id.recyclerView_plannerLoadStatus).setVisibility(View.VISIBLE);
                            // Round-tripping through a string makes filteredList an independent
                            // copy, but the adapter receives data itself, so rows show the
                            // unfiltered list and adapter positions match indexes in data.
                            filteredList = new JSONArray(data.toString());
                            adapter.swapData(data);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }

            @Override
            public void onProgressUpdate(Void[] values) {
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

    /**
     * Accept is sent as opStatus 2 for the clicked row's position.
     */
    @Override
    public void onLoadAccepted(int position) {
        updateStatusForLoad(position, 2);
    }


    /**
     * Reject is sent as opStatus 5; the warning retry in updateStatusForLoad always resends as 2.
     */
    @Override
    public void onLoadRejected(int position) {
        updateStatusForLoad(position, 5);
    }

    /**
     * Sends one accept or reject decision for the load at this position in the full data array,
     * then reloads the list. The request always carries isForceChange, which is true only for the
     * retry after the user confirms a warning.
     */
    private void updateStatusForLoad(final int position, final int status) {
        // Copying and clearing the flag before the request makes a forced value apply to this one
        // call even if it fails: Yes sets true, this call sends true, and the next click sends
        // false again.
        final boolean force = isForceChange;
        isForceChange = false;

        try {
            // The row is looked up in data, not filteredList; an index outside data throws
            // JSONException, which is printed, and nothing is sent.
            final JSONObject load = data.getJSONObject(position);
            LSAsyncTask<Void, Void, Object> task = new LSAsyncTask<>(this, new DoAsASyncTask<Void, Void, Object>() {
                @Override
                public void onPreExecute() {

                }

                @Override
                public Object doInBackground(Void[] params) {
                    ArrayList<BasicNameValuePair> nameValuePairs = new ArrayList<>();
                    nameValuePairs.add(new BasicNameValuePair("moduleId", "staffModule"));
                    nameValuePairs.add(new BasicNameValuePair("operationId", "PROCESS_DAILY_LOAD"));
                    nameValuePairs.add(new BasicNameValuePair("isForceChange", String.valueOf(force)));
                    try {
                        // ttId is read first; if it or any later read fails, the remaining
                        // optional keys are skipped but the request is still sent with what was
                        // added plus opStatus.
                        nameValuePairs.add(new BasicNameValuePair("ttId", load.getString("ttId")));

                        if (load.has("orgStaffId"))
                            nameValuePairs.add(new BasicNameValuePair("orgStaffId", load.getString("orgStaffId")));

                        if (load.has("orgPeriodNo"))
                            nameValuePairs.add(new BasicNameValuePair("orgPeriodNo", load.getString("orgPeriodNo")));

                        if (load.has("orgLecDate"))
                            nameValuePairs.add(new BasicNameValuePair("orgLecDate", load.getString("orgLecDate")));

                        if (load.has("newPeriodNo"))
                            nameValuePairs.add(new BasicNameValuePair("newPeriodNo", load.getString("newPeriodNo")));

                        // The row key subjID is sent as subjId, and sectionId and sectionGroupId
                        // as sxnId and sxnGrpId; the other optional keys keep their names.
                        if (load.has("subjID"))
                            nameValuePairs.add(new BasicNameValuePair("subjId", load.getString("subjID")));

                        if (load.has("newDate"))
                            nameValuePairs.add(new BasicNameValuePair("newDate", load.getString("newDate")));

                        if (load.has("sectionId"))
                            nameValuePairs.add(new BasicNameValuePair("sxnId", load.getString("sectionId")));

                        if (load.has("sectionGroupId"))
                            nameValuePairs.add(new BasicNameValuePair("sxnGrpId", load.getString("sectionGroupId")));

                        // The period list is sent as its JSON text, e.g. [1,2] for a two-element
                        // numeric array.
                        if (load.has("orgPeriodList"))
                            nameValuePairs.add(new BasicNameValuePair("orgPeriodList", load.getJSONArray("orgPeriodList").toString()));


                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    nameValuePairs.add(new BasicNameValuePair("opStatus", "" + status));
                    // A failure here is not turned into a message: unparsable text is returned as
                    // is, and onPostExecute ignores anything but a JSONObject.
                    Object result = ServerConnection.connectToUrl(nameValuePairs, LoginUtils.URL);

                    if (result instanceof String)
                        try {
                            result = new JSONObject((String) result);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    return result;
                }

                @Override
                public void onPostExecute(Object result1) {

                    if (result1 instanceof JSONObject) {
                        JSONObject result = (JSONObject) result1;
                        try {
                            // A server error only shows its message; the list is not refetched.
                            if (result.getBoolean("errorFlag")) {
                                Toast.makeText(PlannerLoadStatusActivity.this, result.getString("message"), Toast.LENGTH_SHORT).show();
                            } else {
                                if (!result.getBoolean("errorFlag")) {
                                    if (result.has("screenObj") && result.get("screenObj") != null) {
                                        // This local JSONObject shadows the data field; screenObj
                                        // must be an object here, unlike the array the fetch
                                        // returns, or the cast throws and is caught below.
                                        JSONObject data = (JSONObject) result.get("screenObj");
                                        // WARN true asks for confirmation: Yes sets isForceChange
                                        // and calls this method again for the same position as an
                                        // accept (status 2), and No does nothing more.
                                        if (data.has("WARN") && data.getBoolean("WARN")) {
                                            new AlertDialog.Builder(PlannerLoadStatusActivity.this)
                                                    .setMessage(result.getString("message") + "\nDo you still want to accept it?")
                                                    .setNegativeButton("No", (dialog, which) -> {

                                                    })
                                                    .setPositiveButton("Yes", (dialog, which) -> {
                                                        isForceChange = true;
                                                        updateStatusForLoad(position, 2);
                                                    })
                                                    .create().show();
                                        }
                                    }

                                    // The refetch runs on every non-error response, including one
                                    // that raised the warning, so the list reloads while the
                                    // dialog is still open.
                                    fetchPlannerLoadStatusData();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onProgressUpdate(Void[] values) {
                }

                @Override
                public void onCancelled() {
                }

                @Override
                public void onCancelled(Object result) {
                }
            });

            task.execute();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds a checkbox dialog whose boxes add or remove status strings in filterValues as they
     * are clicked; the filter is applied only when the dialog is cleared or dismissed.
     */
    private void showFilterDialog() {
        LinearLayout layout = new LinearLayout(this);
        layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(pixelsToInt(16), pixelsToInt(16), pixelsToInt(16), pixelsToInt(16));

        CheckBox checkBoxPending = new CheckBox(this);
        checkBoxPending.setText("Pending");
        checkBoxPending.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        checkBoxPending.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        checkBoxPending.setPadding(pixelsToInt(4), pixelsToInt(4), pixelsToInt(4), pixelsToInt(4));
        // Each box starts checked when its string is already in filterValues, so reopening the
        // dialog shows the current filter.
        checkBoxPending.setChecked(this.filterValues.contains("1"));
        checkBoxPending.setOnClickListener(view -> {
            if (checkBoxPending.isChecked()) {
                filterValues.add(String.valueOf("1"));
            } else {
                filterValues.remove(String.valueOf("1"));

            }
        });
        layout.addView(checkBoxPending);

        CheckBox checkBoxApproved = new CheckBox(this);
        checkBoxApproved.setText("Approved");
        checkBoxApproved.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        checkBoxApproved.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        checkBoxApproved.setPadding(pixelsToInt(4), pixelsToInt(4), pixelsToInt(4), pixelsToInt(4));
        checkBoxApproved.setChecked(this.filterValues.contains("1"));
        checkBoxApproved.setOnClickListener(view -> {
            if (checkBoxApproved.isChecked()) {
                filterValues.add(String.valueOf("1"));
            } else {
                filterValues.remove(String.valueOf("1"));

            }
        });
        layout.addView(checkBoxApproved);

        CheckBox checkBoxLeave = new CheckBox(this);
        checkBoxLeave.setText("Leave");
        checkBoxLeave.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        checkBoxLeave.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        checkBoxLeave.setPadding(pixelsToInt(4), pixelsToInt(4), pixelsToInt(4), pixelsToInt(4));
        checkBoxLeave.setChecked(this.filterValues.contains("L"));
        checkBoxLeave.setOnClickListener(view -> {
                    if (checkBoxLeave.isChecked()) {
                        filterValues.add(String.valueOf("L"));
                    } else {
                        filterValues.remove(String.valueOf("L"));

                    }
                }

        );
        layout.addView(checkBoxLeave);

        CheckBox checkBoxExempted = new CheckBox(this);
        checkBoxExempted.setText("Exempted");
        checkBoxExempted.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        checkBoxExempted.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        checkBoxExempted.setPadding(pixelsToInt(4), pixelsToInt(4), pixelsToInt(4), pixelsToInt(4));
        checkBoxExempted.setChecked(this.filterValues.contains("X"));
        checkBoxExempted.setOnClickListener(view -> {
                    if (checkBoxExempted.isChecked()) {
                        filterValues.add(String.valueOf("X"));
                    } else {
                        filterValues.remove(String.valueOf("X"));

                    }
                }

        );
        layout.addView(checkBoxExempted);

        // Clear All empties the set and reapplies the filter, which restores the full list; any
        // dismissal reapplies whatever the boxes left in the set.
        new AlertDialog.Builder(this)
                .setTitle("Filter Students")
                .setView(layout)
                .setNegativeButton("Clear All", (dialog, which) -> {
                    filterValues.clear();
                    filterListForStatusCodes();
                    adapter.notifyDataSetChanged();
                })
                .setOnDismissListener(dialog -> {
                    filterListForStatusCodes();
                    adapter.notifyDataSetChanged();
                })
                .create().show();

    }

    /**
     * Converts a dp value to rounded pixels with the display metrics, e.g. 16 at density 2.0 gives
     * 32, and 4 at density 1.5 gives 6.
     */
    private int pixelsToInt(int valueInDp) {
        Resources r = getResources();
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                valueInDp, r.getDisplayMetrics());
        return Math.round(px);
    }

    /**
     * Rebuilds filteredList from data and hands it to the adapter: with no filter values it is a
     * full copy, otherwise only rows whose opStatus string is in the set, so a set holding X keeps
     * X rows and drops rows with 1 or L.
     */
    void filterListForStatusCodes() {
        try {
            if (filterValues.size() < 1) {
                filteredList = new JSONArray(data.toString());
                adapter.swapData(filteredList);
                return;
            } else {
                filteredList = new JSONArray();
                for (int i = 0; i < data.length(); i++) {
                    JSONObject object = data.getJSONObject(i);
                    // Every row must carry opStatus; a missing key throws, ends the loop and skips
                    // the swap, leaving the adapter on its previous array.
                    if (filterValues.contains(object.getString("opStatus")))
                        filteredList.put(object);
                }
            }
            adapter.swapData(filteredList);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Common base so one adapter can hold either row kind; onBind fills a row from one JSON
     * object.
     */
    private abstract class PlannerLoadViewHolder extends RecyclerView.ViewHolder {

        public PlannerLoadViewHolder(View itemView) {
            super(itemView);
        }

        abstract void onBind(JSONObject data);
    }

    /**
     * Holds its own array reference, so a reassigned activity field shows only after swapData is
     * called with it.
     */
    private class MyRecyclerViewAdapter extends RecyclerView.Adapter<PlannerLoadViewHolder> {

        private JSONArray data;
        private LoadDistributionListener listener;

        public MyRecyclerViewAdapter(JSONArray data, LoadDistributionListener listener) {
            this.data = data;
            this.listener = listener;
        }

        public void swapData(JSONArray data) {
            this.data = data;
            notifyDataSetChanged();
        }

        /**
         * Every row gets the same type, decided by the TYPE extra: 0 for OWN_LOAD and 1 for
         * anything else.
         */
        @Override
        public int getItemViewType(int position) {
            String type = getIntent().getStringExtra(TYPE);
            if (type.equals(OWN_LOAD))
                return 0;
            else
                return 1;
        }

        @Override
        public PlannerLoadViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            PlannerLoadViewHolder listItem;
            // Type 0 builds an OwnLoadViewHolder without the listener; type 1 builds an
            // IncomingLoadViewHolder that receives it for accept and reject.
            if (viewType == 0) {
                View view = getLayoutInflater().inflate(R.layout.staff_load_distribution_tile, parent, false);
                listItem = new OwnLoadViewHolder(view);
            } else {
                View view = getLayoutInflater().inflate(R.layout.item_view_load_distribution, parent, false);
                listItem = new IncomingLoadViewHolder(view, listener);
            }

            return listItem;
        }

        @Override
        public void onBindViewHolder(PlannerLoadViewHolder holder, int position) {
            try {
                // A JSONException from the array is printed, and the holder keeps whatever it
                // showed before, since holders are reused.
                holder.onBind(data.getJSONObject(position));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return data.length();
        }
    }

    /**
     * Row for the user's own distributed load, filled from lecDate, subjName and periodNo plus the
     * new staff, date and period time.
     */
    class OwnLoadViewHolder extends PlannerLoadViewHolder {
        private TextView fromDate;
        private TextView time;
        private TextView subjectName;
        private TextView period;
        private TextView staffId;
        private TextView staffName;
        private TextView status;
        private TextView newDate;
        private TextView newPeriod;
        private LinearLayout statusLayout;
        private LinearLayout newDateLayout;
        private LinearLayout newPeriodLayout;
        private LinearLayout newStaffNameLayout;

        public OwnLoadViewHolder(View itemView) {
            super(itemView);

            fromDate = (TextView) itemView.findViewById(R.id.textView_staffLoadBalance_date);
            time = (TextView) itemView.findViewById(R.id.textView_staffLoadBalance_time);
            subjectName = (TextView) itemView.findViewById(R.id.textView_staffLoadBalance_subject);
            period = (TextView) itemView.findViewById(R.id.textView_staffLoadBalance_period);
            staffId = (TextView) itemView.findViewById(R.id.textView_staffLoadBalance_StaffId);
            staffName = (TextView) itemView.findViewById(R.id.textView_staffLoadBalance_StaffName);
            status = (TextView) itemView.findViewById(R.id.textView_staffLoadBalance_status);
            newDate = (TextView) itemView.findViewById(R.id.textView_staffLoadBalance_newDate);
            newPeriod = (TextView) itemView.findViewById(R.id.textView_staffLoadBalance_newPeriod);
            statusLayout = (LinearLayout) itemView.findViewById(R.id.layout_staffLoadBalance_status);
            newDateLayout = (LinearLayout) itemView.findViewById(R.id.layout_staffLoadBalance_newDate);
            newPeriodLayout = (LinearLayout) itemView.findViewById(R.id.layout_staffLoadBalance_newPeriod);
            newStaffNameLayout = (LinearLayout) itemView.findViewById(R.id.layout_staffLoadBalance_newStaffName);
        }

        @Override
        void onBind(JSONObject data) {
            // Visibility is reset on every bind because holders are reused; the time view is
            // always hidden in this row.
            statusLayout.setVisibility(View.VISIBLE);
            newDateLayout.setVisibility(View.VISIBLE);
            newPeriodLayout.setVisibility(View.VISIBLE);
            time.setVisibility(View.GONE);

            try {
                // Keys are read in order, and the first missing one throws, leaving that view and
                // the later ones with text from an earlier row.
                fromDate.setText(data.getString("lecDate"));
                subjectName.setText(data.getString("subjName"));
                period.setText(data.getString("periodNo"));
                staffId.setText(data.getString("newStaffId"));
                status.setText(data.getString("opStatusLbl"));
                newDate.setText(data.getString("newDate"));
                newPeriod.setText(data.getString("newPeriodTime"));
                staffName.setText(data.getString("newStaffName"));

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Row for load offered to the user; one click listener serves both buttons and reports the
     * adapter position to the listener.
     */
    class IncomingLoadViewHolder extends PlannerLoadViewHolder implements View.OnClickListener {
        private TextView textViewStaff;
        private TextView textViewSubject;
        private TextView textViewRoom;
        private TextView textViewFrom;
        private TextView textViewStatus;
        private Button accept;
        private Button reject;
        private LoadDistributionListener listener;

        public IncomingLoadViewHolder(View itemView, LoadDistributionListener listener) {
            super(itemView);
            textViewStaff = (TextView) itemView.findViewById(R.id.textView_viewLoadDistribution_staff);
            textViewSubject = (TextView) itemView.findViewById(R.id.textView_viewLoadDistribution_subject);
            textViewRoom = (TextView) itemView.findViewById(R.id.textView_viewLoadDistribution_room);
            textViewFrom = (TextView) itemView.findViewById(R.id.textView_viewLoadDistribution_from);
            textViewStatus = (TextView) itemView.findViewById(R.id.textView_viewLoadDistribution_status);
            accept = (Button) itemView.findViewById(R.id.button_viewLoadDistribution_accept);
            accept.setOnClickListener(this);
            reject = (Button) itemView.findViewById(R.id.button_viewLoadDistribution_reject);
            reject.setOnClickListener(this);
            this.listener = listener;
            // The room view is hidden once here, though onBind still fills its text.
            textViewRoom.setVisibility(View.GONE);
        }

        @Override
        void onBind(JSONObject data) {
            try {
                // Staff shows as the name followed by the id in parentheses, e.g. userName A and
                // userId 7 give "A (7 )".
                textViewStaff.setText(data.getString("userName") + " (" + data.getString("userId") + " )");
                textViewSubject.setText(data.getString("subjName"));
                textViewRoom.setText(data.getString("newRoomId"));
                textViewFrom.setText(data.getString("newDate") + " " + data.getString("newPeriodTime"));
                textViewStatus.setText(data.getString("opStatusLbl"));
                // Both buttons appear only for opStatus 1 and are hidden for any other value,
                // reset on each bind for reused holders.
                if (data.getString("opStatus").equals("1")) {
                    accept.setVisibility(View.VISIBLE);
                    reject.setVisibility(View.VISIBLE);
                } else {
                    accept.setVisibility(View.GONE);
                    reject.setVisibility(View.GONE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition can be -1 while a row is being removed; that index reaches
            // updateStatusForLoad, where the lookup fails and nothing is sent.
            switch (v.getId()) {
                case R.id.button_viewLoadDistribution_accept:
                    listener.onLoadAccepted(getAdapterPosition());
                    break;
                case R.id.button_viewLoadDistribution_reject:
                    listener.onLoadRejected(getAdapterPosition());
                    break;
            }
        }
    }
}
