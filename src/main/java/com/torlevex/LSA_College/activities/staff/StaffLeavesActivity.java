/*
 * Shows a staff member's leave balances and leave history, fetching both from the server each time
 * the screen resumes. One background request returns balances, which are summed into a total and
 * paired two per row in a RecyclerView through the inner adapter. A second request returns history
 * records, and each record is inflated as a card in a container that is cleared first. A card can
 * send a withdraw request or open a distribution list screen for its leave. A popup menu opens the
 * approve, apply and history screens, and back returns to the staff home page.
 */
package com.torlevex.LSA_College.activities.staff;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torlevex.LSA_College.R;
import com.torlevex.LSA_College.server.staff.ServerMethods;
import com.torlevex.LSA_College.system.common.DoAsASyncTask;
import com.torlevex.LSA_College.system.common.LSAsyncTask;
import com.torlevex.LSA_College.system.common.Utility;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.message.BasicNameValuePair;

/**
 * Views are looked up once in onCreate, and the lists are refilled from the server in onResume, so
 * the fields set in onCreate must exist before the first refresh runs.
 */
public class StaffLeavesActivity extends LSAStaffActionBarBaseClass {
    LinearLayout mainlinearLayout;
    RelativeLayout leaveHistoryLayout;
    ArrayAdapter<String> leaveTypeAdapter;
    HashMap<String, String> leaveTypeIdMap;
    HashMap<String, Float> leaveBalanceMap;
    private LinearLayout historyContainer;
    private LeaveAdapter adapter;
    /**
     * Static, so the running total is shared by every instance of this activity; it is reset in
     * onCreate and again before each sum so that repeated refreshes do not pile up.
     */
    private static Float totalLeaves = 0.0f;
    private TextView totalLeavesText, totalLeave;
    private RelativeLayout leavesTypeView;
    private ImageView imageViewBelowTotalLeave, imageView;

    PopupWindow p;
    private RecyclerView recyclerView;

    Context context;

    /**
     * Finds the fixed views, attaches the inflated history layout to the main layout and sets the
     * RecyclerView to a vertical, non-reversed list; no data is loaded here because onResume does
     * that.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        totalLeaves = 0.0f;
        setContentView(R.layout.activity_staff_leaves);
        mainlinearLayout = (LinearLayout) findViewById(R.id.mainlinearLayout);
        totalLeavesText = (TextView)findViewById(R.id.text);
        totalLeave = (TextView)findViewById(R.id.slh_total_leaves);
        leavesTypeView = (RelativeLayout)findViewById(R.id.leavesTypeView);
        imageViewBelowTotalLeave = (ImageView)findViewById(R.id.imageViewBelowTotalLeave);
        imageView= (ImageView)findViewById(R.id.imageView);
        // Inflated without a parent, so it only becomes visible once it is added to
        // mainlinearLayout below.
        leaveHistoryLayout = (RelativeLayout) this.getLayoutInflater().inflate(R.layout.staff_leave_history, null);
        historyContainer = (LinearLayout) leaveHistoryLayout.findViewById(R.id.historycontainer);
        leaveTypeAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line);
        leaveTypeAdapter.add("Add leave Type");

        ArrayAdapter<String> leaveReasonAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line);
        leaveReasonAdapter.add("Reason");
        LinearLayout ll1 = new LinearLayout(this);
        ll1.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ll1.setGravity(Gravity.CENTER);
        ProgressBar pb1 = new ProgressBar(this, null, android.R.attr.progressBarStyleLargeInverse);
        pb1.setIndeterminate(true);
        ll1.addView(pb1);
        mainlinearLayout.addView(leaveHistoryLayout);
        // The activity-wide lookup runs after the history layout is attached, so it searches the
        // full hierarchy, including that layout.
        recyclerView = (RecyclerView) findViewById(R.id.leaveRecyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false);
        recyclerView.setLayoutManager(linearLayoutManager);
    }

    /**
     * Both lists reload on every resume, so returning from the apply, approve or distribution
     * screens shows fresh balances and history.
     */
    protected void onResume() {
        super.onResume();
        setLeaveData(leaveTypeAdapter);
        setLeaveHistoryData(historyContainer);
    }

    /**
     * Instead of only popping this screen, opens the staff home page with CLEAR_TOP so activities
     * above an existing home instance are removed, and then finishes this one.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        Intent intent = new Intent(this, StaffHomePageNew.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }


    /**
     * Requests the leave history in the background and, on the main thread, replaces the
     * container's contents with one inflated card per returned record; a String result is treated
     * as a message and shown in a toast.
     */
    public void setLeaveHistoryData(final LinearLayout historyContainer) {

        LSAsyncTask<Void, Void, Object> task = new LSAsyncTask<Void, Void, Object>(this, new DoAsASyncTask<Void, Void, Object>() {

            @Override
            public void onPreExecute() {
            }

            @Override
            public Object doInBackground(Void... arg0) {
                ArrayList<BasicNameValuePair> data = new ArrayList<BasicNameValuePair>();
                data.add(new BasicNameValuePair("moduleId", "leavesModule"));
                data.add(new BasicNameValuePair("operationId", "FETCH_LEAVE_HISTORY"));
                // Returns either a list of string maps, one per leave record, or a String;
                // onPostExecute tells the two apart with instanceof.
                Object obj = ServerMethods.connectToServerJSONtoArrayList(data);
                return obj;
            }

            @Override
            public void onProgressUpdate(Void... values) {
            }

            @Override
            public void onPostExecute(Object obj) {
                if (!(obj instanceof String)) {
                    ArrayList<HashMap<String, String>> data = (ArrayList<HashMap<String, String>>) obj;
                    int j = 0;
                    // Clearing first keeps cards from doubling up, because this method runs on
                    // every resume.
                    historyContainer.removeAllViews();
                    for (HashMap<String, String> currLeaveHisory : data) {
                        RelativeLayout currLeaveHistoryContainer = (RelativeLayout) StaffLeavesActivity.this.getLayoutInflater().
                                inflate(R.layout.staff_leave_history_container, null);
                        TextView lbc_from = (TextView) currLeaveHistoryContainer.findViewById(R.id.lhc_from);
                        lbc_from.setText("From: " + currLeaveHisory.get("leaveStartDate"));
                        final String fromDate = currLeaveHisory.get("leaveStartDate");

                        TextView lbc_to = (TextView) currLeaveHistoryContainer.findViewById(R.id.lhc_to);
                        lbc_to.setText("To: " + currLeaveHisory.get("leaveEndDate"));

                        TextView lhc_leave_type = (TextView) currLeaveHistoryContainer.findViewById(R.id.lhc_leave_type);
                        lhc_leave_type.setText("LeaveType : " + currLeaveHisory.get("leaveTypeString"));

                        TextView lhc_num_of_days = (TextView) currLeaveHistoryContainer.findViewById(R.id.lhc_num_of_days);
                        lhc_num_of_days.setText("Days:" + currLeaveHisory.get("numDaysOnLeave"));

                        TextView lhc_reason = (TextView) currLeaveHistoryContainer.findViewById(R.id.lhc_reason);
                        // A missing reason or the literal text "null" from the server both show as
                        // "Others".
                        if (currLeaveHisory.get("reasonStr") == null ||
                                currLeaveHisory.get("reasonStr").equalsIgnoreCase("null"))
                            lhc_reason.setText("Reason:  Others");
                        else
                            lhc_reason.setText("Reason: " + currLeaveHisory.get("reasonStr"));

                        TextView lhc_date_applied = (TextView) currLeaveHistoryContainer.findViewById(R.id.lhc_date_applied);
                        lhc_date_applied.setText("Date Applied: " + currLeaveHisory.get("dateOfApplication"));

                        // The check uses applicationStatus, but the shown label comes from
                        // aplctnStsStr.
                        if (currLeaveHisory.get("applicationStatus").equalsIgnoreCase("null"))
                            ((TextView) currLeaveHistoryContainer.findViewById(R.id.lhc_status)).setText("Status : Others");
                        else
                            ((TextView) currLeaveHistoryContainer.findViewById(R.id.lhc_status)).setText("Status : " + currLeaveHisory.get("aplctnStsStr"));

                        // Withdraw stays available unless the record has canWithdraw equal to
                        // exactly "false"; a missing key or "FALSE" keeps the button, because
                        // equals is case-sensitive.
                        if (!currLeaveHisory.containsKey("canWithdraw") || !currLeaveHisory.get("canWithdraw").equals("false")) {
                            currLeaveHistoryContainer.findViewById(R.id.lhc_withdraw).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Sends the card's start date and serial number with withdraw
                                    // set to 1, then greys the card's text and hides the button
                                    // straight away without waiting for the server reply; the
                                    // status line keeps its colour.
                                    ArrayList<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
                                    list.add(new BasicNameValuePair("moduleId", "leavesModule"));
                                    list.add(new BasicNameValuePair("operationId", "WITHDRAW_LEAVES"));
                                    list.add(new BasicNameValuePair("withdraw", "1"));
                                    list.add(new BasicNameValuePair("fromDate", fromDate));
                                    list.add(new BasicNameValuePair("serialNo", currLeaveHisory.get("serialNo")));
                                    withDraw(list);
                                    lbc_from.setTextColor(Color.GRAY);
                                    lbc_to.setTextColor(Color.GRAY);
                                    lhc_date_applied.setTextColor(Color.GRAY);
                                    lhc_num_of_days.setTextColor(Color.GRAY);
                                    lhc_leave_type.setTextColor(Color.GRAY);

                                    lhc_reason.setTextColor(Color.GRAY);
                                    v.setVisibility(View.GONE);
                                }
                            });
                        } else {
                            ((View) currLeaveHistoryContainer.findViewById(R.id.lhc_withdraw)).setVisibility(View.GONE);
                        }
                        // Copies the loop counter into a final local so the lambda can capture it;
                        // data.get(j1) is the same record as the current card.
                        final int j1 = j;
                        ((TextView) currLeaveHistoryContainer.findViewById(R.id.lhc_distribution_list)).setOnClickListener(v -> {

                            Intent i = new Intent(StaffLeavesActivity.this, StaffLoadDstrbtn4LvListActivity.class);
                            i.putExtra("leaveStartDate", data.get(j1).get("leaveStartDate"));
                            i.putExtra("serialNo", data.get(j1).get("serialNo"));
                            startActivity(i);
                        });
                        // Cards are added in server order, and j stays in step with the record
                        // index.
                        historyContainer.addView(currLeaveHistoryContainer);
                        j++;
                    }


                } else {

                    Toast.makeText(StaffLeavesActivity.this, obj.toString(), Toast.LENGTH_SHORT).show();
                }
                // The loading text is hidden whether the fetch returned records or a message.
                StaffLeavesActivity.this.findViewById(R.id.loading_tv).setVisibility(View.GONE);

            }

            @Override
            public void onCancelled(Object result) {
            }

            @Override
            public void onCancelled() {
            }

        });
        task.execute();
    }

    /**
     * Posts the given parameters in the background and toasts the server's reply; concatenating
     * with an empty string turns a null result into the text "null" rather than failing.
     */
    public void withDraw(final ArrayList<BasicNameValuePair> data) {
        LSAsyncTask<Object, Object, Object> task = new LSAsyncTask<Object, Object, Object>(this, new DoAsASyncTask<Object, Object, Object>() {

            @Override
            public void onPreExecute() {

            }

            @Override
            public Object doInBackground(Object... params) {
                return ServerMethods.saveAtAcademiaServer(data);
            }

            @Override
            public void onProgressUpdate(Object... values) {
            }

            @Override
            public void onPostExecute(Object result) {
                Toast.makeText(StaffLeavesActivity.this, result + "", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(Object result) {
            }

            @Override
            public void onCancelled() {
            }
        });
        task.execute();
    }

    /**
     * Shows a modal list anchored to the tapped view and opens a screen for the chosen item; the
     * anchor stays selected while the popup is open.
     */
    public void moreOptions(View view) {

        final ListPopupWindow filterList = new ListPopupWindow(this);
        // below is array containing list of strings that will display in the popup list
        String[] courses = new String[]{"    Approve    ",
                "    Apply    ", "    History    "};
        ArrayAdapter<String> courseAdapter = new ArrayAdapter<String>
                (this, R.layout.popup_list_menu, courses);
        filterList.setAdapter(courseAdapter);
        filterList.setAnchorView(view);

        // getting list content width by calling method
        filterList.setContentWidth(Utility.measureWidth(courseAdapter, this));

        // prevent user from interacting with background
        filterList.setModal(true);

        // item click listener
        filterList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                filterList.dismiss();


                // The positions follow the order of the options array above: 0 is Approve, 1 is
                // Apply and 2 the older combined leave screen.
                if (position == 0) {
                    // Position 0, the first string in the array.
                    Intent intent = new Intent(StaffLeavesActivity.this, ApproveLeavesActivity.class);
                    startActivity(intent);
                }
                // Position 1, Apply.
                if (position == 1) {
                    Intent intent = new Intent(StaffLeavesActivity.this, ApplyLeave.class);
                    startActivity(intent);
                }
                // Position 2, the History entry, opens StaffLeavesHistoryActivity.
                if (position == 2) {
                    startActivity(new Intent(StaffLeavesActivity.this, StaffLeavesHistoryActivity.class));
                }


            }
        });

        // clear the anchor's selected state when the popup is dismissed
        filterList.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                view.setSelected(false);
            }
        });
        // Selected before show so the anchor is highlighted while the list is open; the dismiss
        // listener clears it.
        view.setSelected(true);
        filterList.show();
    }

    /**
     * Requests leave balances in the background; on success it shows the total views, sums every
     * balance and rebuilds the RecyclerView adapter with two balances per row. A String result is
     * ignored without any message.
     */
    public void setLeaveData(final ArrayAdapter<String> adapter) {
        LSAsyncTask<Object, Object, Object> task = new LSAsyncTask<Object, Object, Object>(this, new DoAsASyncTask() {

            @Override
            public void onPreExecute() {
            }

            @Override
            public Object doInBackground(Object... params) {
                ArrayList<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
                list.add(new BasicNameValuePair("moduleId", "leavesModule"));
                list.add(new BasicNameValuePair("operationId", "FETCH_LEAVE_BALANCES"));
                Object obj = ServerMethods.connectToServerJSONtoArrayList(list);
                return obj;
            }

            @Override
            public void onProgressUpdate(Object... values) {
            }

            @Override
            public void onPostExecute(Object result) {
                if (!(result instanceof String)) {
                    // Reset before summing so that each resume recomputes the total instead of
                    // adding to the previous one.
                    totalLeaves = 0.0f;
                    ArrayList<HashMap<String, String>> arrayList = (ArrayList<HashMap<String, String>>) result;
                  // A null list stops here, so the total views stay in whatever visibility they
                  // had.
                  if (arrayList == null) return;

                  totalLeavesText.setVisibility(View.VISIBLE);
                  totalLeave.setVisibility(View.VISIBLE);
                  leavesTypeView.setVisibility(View.VISIBLE);
                  imageViewBelowTotalLeave.setVisibility(View.VISIBLE);
                  imageView.setVisibility(View.VISIBLE);

                    for (HashMap<String, String> currleaveTypeStrAndBalance : arrayList) {
                        // Each lvAvlbl must parse as a float; for example "2.5" and "3" give 5.5,
                        // which is displayed as "5.5", while a whole sum such as 4 is shown as
                        // "4.0".
                        totalLeaves += Float.parseFloat(currleaveTypeStrAndBalance.get("lvAvlbl"));
                    }

                    // two leave balances per row
                    ArrayList<ArrayList<String>> adapterUserDataSet = new ArrayList<>();
                    // The outer loop has no increment; i only advances inside the inner loop, once
                    // per record. For example, five records give rows [a,b], [c,d], [e], and zero
                    // records give no rows.
                    for(int i=0; i<arrayList.size();){
                        ArrayList<String> rows = new ArrayList<>();
                        for(int j=0;j<2;j++){
                            if(i<arrayList.size()) {
                                if(arrayList.get(i).get("leaveTypeStr")==null || arrayList.get(i).get("leaveTypeStr").equalsIgnoreCase("null")) {

                                    // A record with no type name still takes a slot and shows ":"
                                    // without its balance, although that balance was already added
                                    // to the total.
                                    rows.add(":");
                                    i++;
                                }else {
                                    rows.add(arrayList.get(i).get("leaveTypeStr") + " : " + arrayList.get(i).get("lvAvlbl"));
                                    i++;
                                }
                            }
                        }
                        adapterUserDataSet.add(rows);
                    }
                    TextView tvTotalLeaves = (TextView) findViewById(R.id.slh_total_leaves);
                    tvTotalLeaves.setText(totalLeaves.toString());
                    // A new adapter replaces the old one on each refresh rather than updating it
                    // in place.
                    StaffLeavesActivity.this.adapter = new LeaveAdapter(getApplicationContext(), adapterUserDataSet);
                    recyclerView.setAdapter(StaffLeavesActivity.this.adapter);
                }

            }

            @Override
            public void onCancelled(Object result) {
            }

            @Override
            public void onCancelled() {
            }
        });
        task.execute();

    }


    /**
     * Binds each row, a list of one or two preformatted "type : balance" strings, to a two-column
     * leave_type_view item.
     */
    private class LeaveAdapter extends RecyclerView.Adapter<LeaveAdapter.LeaveHolder>{
        private Context context;
        private ArrayList<ArrayList<String>> adapterUserDataSet;

        LeaveAdapter(Context context, ArrayList<ArrayList<String>> data){
            this.context = context;
            this.adapterUserDataSet = data;
        }
        @Override
        public LeaveHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Uses the context handed in, which setLeaveData supplies as the application context.
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            // Inflated with the parent for layout params but not attached, as RecyclerView
            // requires.
            View view = layoutInflater.inflate(R.layout.leave_type_view,parent,false);
            LeaveHolder holder = new LeaveHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(LeaveHolder holder, int position) {
            final ArrayList<String> data = adapterUserDataSet.get(position);
            // The right column is only set when the row has a second entry, which is the case for
            // every row except possibly the last.
            if(data.size()>0) {
                holder.leaveTextLeft.setText(data.get(0));
            }
            if(data.size()>1){
                holder.leaveTextRight.setText(data.get(1));
            }

        }

        @Override
        public int getItemCount() {
            // One item per pair, so the count is the number of balances divided by two, rounded
            // up.
            return adapterUserDataSet.size();
        }

        /**
         * Keeps references to the two text views so binding does not search the item view again.
         */
        class LeaveHolder extends RecyclerView.ViewHolder{
            private TextView leaveTextLeft, leaveTextRight;
            LeaveHolder(View itemView) {
                super(itemView);
                leaveTextLeft = (TextView) itemView.findViewById(R.id.leavesViewleft);
                leaveTextRight = (TextView) itemView.findViewById(R.id.leavesViewRight);
            }
        }
    }
}
