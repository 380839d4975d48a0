/*
 * Lists the expenses of one project and lets each expense row expand its heads, open an edit
 * screen or download its uploaded file; the project's number and name arrive as intent extras.
 * Each resume fetches the expense array and binds it to a fresh ExpenseAdapter. A result that is
 * not an array shows the no_data text instead. Expanding a row and opening the editor send the
 * same expense detail request and store its itemRDTOs array in the shared headsArray field. The
 * row then either fills with head tiles or passes that array as JSON text to ICSRAddBill.
 */
package com.torlevex.LSA_College.activities.staff;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torlevex.LSA_College.R;
import com.torlevex.LSA_College.server.staff.ServerMethods;
import com.torlevex.LSA_College.services.DownloadService;
import com.torlevex.LSA_College.system.common.DoAsASyncTask;
import com.torlevex.LSA_College.system.common.LSAsyncTask;
import com.torlevex.LSA_College.system.common.LoginUtils;
import com.torlevex.LSA_College.system.common.Utility;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import static com.torlevex.LSA_College.util.common.MobileUtils.getJSONArray;
import static com.torlevex.LSA_College.util.common.MobileUtils.getJSONInt;
import static com.torlevex.LSA_College.util.common.MobileUtils.getJSONObject;
import static com.torlevex.LSA_College.util.common.MobileUtils.getJSONString;

/**
 * Relies on onCreate running before onResume, so projectNum and projectName are set before
 * getExpense sends them.
 */
public class ViewExpenseActivity extends LSAStaffActionBarBaseClass {

    /**
     * Filled once from the launching intent: projectNum keys the expense list request, and both
     * are forwarded to the edit screen.
     */
    private String projectNum, projectName;
    /**
     * Written by whichever detail request, showHeads or openEditAct, finishes last; each reads it
     * only inside its own onPostExecute, right after storing it.
     */
    private JSONArray headsArray;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_expense);

        Intent in = getIntent();
        projectName = in.getStringExtra("projectName");
        TextView heading = findViewById(R.id.heading);
        heading.setText(projectName);

        // getStringExtra gives null when the extra is missing, and getExpense sends whatever this
        // field holds.
        projectNum = in.getStringExtra("projectNum");

    }

    /**
     * Sends moduleId, operationId VIEW_EXPENSE and projectNo through LSAsyncTask, and renders
     * whatever doInBackground returns in onPostExecute.
     */
    private void getExpense() {

        new LSAsyncTask(this, new DoAsASyncTask() {

            @Override
            public Object doInBackground(Object... objects) {

                List<BasicNameValuePair> paramList = new ArrayList<>();
                paramList.add(new BasicNameValuePair("moduleId", "alertNtcsModule"));
                paramList.add(new BasicNameValuePair("operationId", "VIEW_EXPENSE"));
                paramList.add(new BasicNameValuePair("projectNo", projectNum));
                return ServerMethods.connectToServerJSONArray(paramList);

            }

            @Override
            public void onPreExecute() {

            }

            @Override
            public void onProgressUpdate(Object... objects) {

            }

            @Override
            public void onPostExecute(Object o) {

                // Any result that is not a JSONArray, including null because instanceof is false
                // for null, falls through to noProjects.
                if (o instanceof JSONArray) {

                    JSONArray expenseArray = (JSONArray) o;
                    if (expenseArray != null) {
                        // Hiding no_data here undoes a message left by an earlier refresh that
                        // found nothing.
                        findViewById(R.id.no_data).setVisibility(View.GONE);

                        RecyclerView ltv = findViewById(R.id.expenseRV);
                        // A new layout manager and adapter are set on every refresh, so each
                        // resume rebuilds the list from the latest array.
                        ltv.setLayoutManager(new LinearLayoutManager(ViewExpenseActivity.this));
                        ltv.setAdapter(new ExpenseAdapter(expenseArray));

                    } else {
                        noProjects();
                    }
                } else {
                    noProjects();
                }

            }

            @Override
            public void onCancelled(Object result) {

            }

            @Override
            public void onCancelled() {

            }

        }).execute();
    }

    /**
     * Reuses the no_data view as the empty-state message, making it visible and setting its text.
     */
    private void noProjects() {
        findViewById(R.id.no_data).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.no_data)).setText("No Expenses Uploaded For Project");

    }

    /**
     * An inner, non-static class, so it can reach the activity's layout inflater and its showHeads
     * and openEditAct methods.
     */
    public class ExpenseAdapter extends RecyclerView.Adapter<ExpenseViewHolder> {

        JSONArray expenseArray;

        public ExpenseAdapter(JSONArray expenseArray) {
            this.expenseArray = expenseArray;
        }

        @NonNull
        @Override
        public ExpenseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            return new ExpenseViewHolder(getLayoutInflater().inflate(R.layout.expense_tile, parent, false));

        }

        @Override
        public void onBindViewHolder(@NonNull ExpenseViewHolder holder, int position) {

            // position runs from 0 to expenseArray.length() - 1, matching getItemCount.
            JSONObject expenseObj = getJSONObject(expenseArray, position);

            String expense = getJSONString(expenseObj, "expenseName");
            holder.effective_date.setText(getJSONString(expenseObj, "effectiveDate"));
            holder.expenseType.setText(getJSONString(expenseObj, "expenseTypeStr"));
            holder.expenseName.setText(expense);
            holder.status.setText(getJSONString(expenseObj, "statusStr"));

            // The click lambdas below capture these row values rather than the activity's
            // projectNum, so each tile acts on its own expense.
            final String expNo = getJSONString(expenseObj, "expenseNo");
            final String proNum = getJSONString(expenseObj, "projectNo");
            // plus is passed as the down icon and up as the up icon, so a filled list shows up and
            // hides plus.
            holder.plus.setOnClickListener(v -> showHeads(proNum, expNo, holder.headsLL, holder.up, holder.plus));
            // Collapsing only clears the tiles locally and makes no request; pressing plus again
            // fetches the heads anew.
            holder.up.setOnClickListener(v -> {
                holder.headsLL.removeAllViews();
                holder.up.setVisibility(View.GONE);
                holder.plus.setVisibility(View.VISIBLE);
            });
            holder.up.callOnClick(); // a recycled tile starts with the heads of no other row
            // The whole row object is passed on, so the edit screen gets its version, type, date,
            // file name and status.
            holder.edit.setOnClickListener(v ->

                    openEditAct(expenseObj, proNum, expNo)

            );

            // Builds a query string from the request type, project, expense and uploaded file
            // name, appends it to DOWNLOAD_URL, and passes the expense name to DownloadService
            // with it.
            holder.dwnldExp.setOnClickListener(v -> {

                // download
                List<BasicNameValuePair> paramList = new ArrayList<>();
                paramList.add(new BasicNameValuePair("requestType", "expense"));
                paramList.add(new BasicNameValuePair("projectNo", proNum));
                paramList.add(new BasicNameValuePair("expenseNo", expNo));
                paramList.add(new BasicNameValuePair("fileName", getJSONString(expenseObj, "uploadedFileName")));
                DownloadService.openOrDownloadAsRequired(ViewExpenseActivity.this, LoginUtils.DOWNLOAD_URL + Utility.urlBuilder(paramList), expense);
            });
        }

        @Override
        public int getItemCount() {
            // Reads the array the adapter was built with; a new array only appears through a new
            // adapter from getExpense.
            return expenseArray.length();
        }
    }

    /**
     * view is looked up but not used by ExpenseAdapter's bind.
     */
    public class ExpenseViewHolder extends RecyclerView.ViewHolder {

        /**
         * Looked up once per inflated tile in the constructor, so binding does not search the view
         * tree again.
         */
        TextView expenseType, expenseName, status, effective_date;
        LinearLayout headsLL;
        /**
         * plus is the show_head icon and up is the hide_head icon; the click handlers show one and
         * hide the other.
         */
        ImageView plus, up, edit, dwnldExp;
        View view;

        public ExpenseViewHolder(@NonNull View itemView) {
            super(itemView);
            expenseType = itemView.findViewById(R.id.expense_type);
            expenseName = itemView.findViewById(R.id.expense_name);
            effective_date = itemView.findViewById(R.id.effective_date);
            status = itemView.findViewById(R.id.status);
            headsLL = itemView.findViewById(R.id.headsLL);
            plus = itemView.findViewById(R.id.show_head);
            up = itemView.findViewById(R.id.hide_head);
            edit = itemView.findViewById(R.id.edit_expense);
            dwnldExp = itemView.findViewById(R.id.dwnld_exp);


            view = itemView;

        }
    }

    /**
     * Fills headsLL with one tile per head of the expense and swaps the up and down icons; it
     * clears headsLL first, so calling it twice for one row lists the heads once.
     */
    private void showHeads(String proNum, String expNo, final LinearLayout headsLL, final ImageView up, final ImageView down) {

        // The same VIEW_EXPENSE_DETAIL request that openEditAct sends, keyed by the row's project
        // and expense numbers.
        new LSAsyncTask(this, new DoAsASyncTask() {
            @Override
            public Object doInBackground(Object... objects) {
                List<BasicNameValuePair> paramList = new ArrayList<>();
                paramList.add(new BasicNameValuePair("moduleId", "alertNtcsModule"));
                paramList.add(new BasicNameValuePair("operationId", "VIEW_EXPENSE_DETAIL"));
                paramList.add(new BasicNameValuePair("projectNo", proNum));
                paramList.add(new BasicNameValuePair("expenseNo", expNo));
                return ServerMethods.connectToServerJSON(paramList);

            }

            @Override
            public void onPostExecute(Object o) {

                // A result that is not a JSONObject changes nothing: no toast, and the icons stay
                // as they were.
                if (o instanceof JSONObject) {
                    JSONObject dataObj = (JSONObject) o;
                    headsArray = getJSONArray(dataObj, "itemRDTOs");
                    // A missing itemRDTOs array and an empty one both end in the toast branch,
                    // which leaves plus showing.
                    if (headsArray != null && headsArray.length() > 0) {
                        up.setVisibility(View.VISIBLE);
                        down.setVisibility(View.GONE);
                        headsLL.removeAllViews();
                        for (int i = 0; i < headsArray.length(); i++) {
                            JSONObject headObj = getJSONObject(headsArray, i);
                            // Inflating with headsLL as parent but without attaching gives the
                            // tile that parent's layout params before addView.
                            LinearLayout headsTile = (LinearLayout) getLayoutInflater().inflate(R.layout.heads_tile, headsLL, false);

                            String headNo = getJSONString(headObj, "headNo");
                            String headName = getJSONString(headObj, "headName");
                            String amt = getJSONString(headObj, "amount");

                            ((TextView) headsTile.findViewById(R.id.head_name)).setText(headName);
                            ((TextView) headsTile.findViewById(R.id.head_value)).setText(amt);

                            ((TextView) headsTile.findViewById(R.id.head_value)).setFocusable(false);

                            headsLL.addView(headsTile);

                        }

                    }
                    else{
                        Toast.makeText(ViewExpenseActivity.this, "No Details found", Toast.LENGTH_SHORT).show();
                        up.setVisibility(View.GONE);
                        down.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onCancelled() {

            }

            @Override
            public void onCancelled(Object result) {

            }

            @Override
            public void onPreExecute() {

            }

            @Override
            public void onProgressUpdate(Object... objects) {

            }
        }).execute();
    }

    /**
     * Fetches the detail again when edit is tapped, so the edit screen gets the heads as the
     * server returns them at that moment.
     */
    private void openEditAct(final JSONObject expObj, final String proNum, final String expNo) {
        new LSAsyncTask(this, new DoAsASyncTask() {
            @Override
            public Object doInBackground(Object... objects) {
                List<BasicNameValuePair> paramList = new ArrayList<>();
                paramList.add(new BasicNameValuePair("moduleId", "alertNtcsModule"));
                paramList.add(new BasicNameValuePair("operationId", "VIEW_EXPENSE_DETAIL"));
                paramList.add(new BasicNameValuePair("projectNo", proNum));
                paramList.add(new BasicNameValuePair("expenseNo", expNo));
                return ServerMethods.connectToServerJSON(paramList);

            }

            @Override
            public void onPreExecute() {

            }

            @Override
            public void onProgressUpdate(Object... objects) {

            }

            @Override
            public void onPostExecute(Object o) {

                if (o instanceof JSONObject) {
                    JSONObject dataObj = (JSONObject) o;
                    headsArray = getJSONArray(dataObj, "itemRDTOs");
                    // With no heads, nothing opens and no message is shown.
                    if (headsArray != null && headsArray.length() > 0) {
                        Intent in = new Intent(ViewExpenseActivity.this, ICSRAddBill.class);
                        // The project comes from this activity's extras, while the expense fields
                        // come from the tapped row.
                        in.putExtra("projectNum", projectNum);
                        in.putExtra("projectName", projectName);
                        // Sent as a short, so the receiving screen must read it with a short
                        // getter.
                        in.putExtra("type", (short) 1);
                        // String.valueOf calls the array's toString, so the extra carries its JSON
                        // text, not the array object.
                        in.putExtra("headsArray", String.valueOf(headsArray));
                        in.putExtra("expenseNum", getJSONString(expObj, "expenseNo"));
                        in.putExtra("version", getJSONString(expObj, "version"));
                        in.putExtra("expenseType", getJSONString(expObj, "expenseType"));
                        in.putExtra("effectiveDate", getJSONString(expObj, "effectiveDate"));
                        in.putExtra("fileName", getJSONString(expObj, "uploadedFileName"));
                        in.putExtra("expenseName", getJSONString(expObj, "expenseName"));
                        // status goes out as an int, unlike the other row fields, which are sent
                        // as strings.
                        in.putExtra("status", getJSONInt(expObj, "status"));
                        startActivity(in);
                    }
                }
            }

            @Override
            public void onCancelled(Object result) {

            }

            @Override
            public void onCancelled() {

            }
        }).execute();
    }

    /**
     * Reloading here also refreshes the list after returning from ICSRAddBill.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getExpense();
    }
}
