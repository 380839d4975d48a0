/*
 * Shows a student's earlier ad hoc hostel facility requests and lets the student open a new
 * request, cancel one or go to payment. fetchPrevRequetsLst asks the server for the list in a
 * background task and passes the resulting JSONArray to RecyclerViewAdapter through swapData.
 * setErrorVisibility shows either the list layout or an error label, never both. Each tile's popup
 * menu is built from the row's canPay and canCancel flags: Cancel calls cancelRequest and then
 * reloads the list, and Pay passes the row to renderView, which starts PaymentActivity. Tiles
 * switch between a collapsed and an expanded layout, and showing one tile's expandableLayout
 * collapses every other attached tile.
 */
package com.torlevex.LSA_College.activities.student;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torlevex.LSA_College.R;
import com.torlevex.LSA_College.server.staff.ServerMethods;
import com.torlevex.LSA_College.system.common.DoAsASyncTask;
import com.torlevex.LSA_College.system.common.LSAsyncTask;
import com.torlevex.LSA_College.system.common.Utility;
import com.torlevex.LSA_College.util.common.MobileUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class StudentAdhocHostelFacilityActivity extends ActionBarBaseClass {

    /**
     * Created once in onCreate around the initial empty array. Later loads reach it through
     * swapData rather than through a new adapter.
     */
    RecyclerViewAdapter adapter;

    RecyclerView hostelReqList;

    Button placeNewRequest;

    /**
     * Holds the latest list from the server. It starts as an empty array, so getItemCount returns
     * 0 before the first load. Each successful fetch replaces it whole and never appends to it.
     */
    JSONArray requestData;

    /**
     * Shows "Loading..." until the first result arrives and "No Previous Requests Found" after a
     * failed or empty load.
     */
    TextView hostelAdhocReqErrorLbl;

    LinearLayout hostelAdhocReqLayout;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stu_hostel_adhoc_request_list);

        hostelReqList       = findViewById(R.id.hostelReqList);
        placeNewRequest     = findViewById(R.id.placeNewRequest);
        requestData         = new JSONArray();
        hostelAdhocReqErrorLbl = findViewById(R.id.hostelAdhocReqErrorLbl);
        hostelAdhocReqLayout   = findViewById(R.id.hostelAdhocReqLayout);

        //setup
        adapter                 = new RecyclerViewAdapter(requestData);
        LinearLayoutManager lm  = new LinearLayoutManager(getApplicationContext());
        hostelReqList.setLayoutManager(lm);
        hostelReqList.setAdapter(adapter);
        // Set to false because the list's height changes whenever a fetch swaps in a different
        // number of rows.
        hostelReqList.setHasFixedSize(false);

        // This text stays visible until setErrorVisibility runs from a fetch result.
        hostelAdhocReqErrorLbl.setText("Loading...");

        fetchPrevRequetsLst();
    }

    /**
     * Reloads the list each time the screen comes back to the front, such as after the screen
     * opened by placeNewRequest closes. Android also calls this right after onCreate.
     */
    @Override
    protected void onResume() {
        super.onResume();
        fetchPrevRequetsLst();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent homePageIntent = new Intent(StudentAdhocHostelFacilityActivity.this, StudentHomePageActivityNew.class);
        // CLEAR_TOP brings an existing home page instance forward by removing the activities above
        // it. finish then makes sure this screen does not stay in the back stack.
        homePageIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(homePageIntent);
        finish();
    }

    /**
     * Runs the fetch in LSAsyncTask. doInBackground sends only a module id and an operation id
     * through ServerMethods.connectToServer. onPostExecute then branches on the type of the result
     * it gets back.
     */
    private void fetchPrevRequetsLst(){
        new LSAsyncTask(StudentAdhocHostelFacilityActivity.this,
                new DoAsASyncTask() {
                    @Override
                    public void onPreExecute() {

                    }

                    @Override
                    public Object doInBackground(Object... params) {
                        List<BasicNameValuePair> serverParams = new ArrayList<>();
                        serverParams.add(new BasicNameValuePair("moduleId","feePaymentModule"));
                        serverParams.add(new BasicNameValuePair("operationId","HOSTEL_ADHOC_FACILITY_FETCH_FETCH_PREV_REQUEST"));
                        return ServerMethods.connectToServer(serverParams);
                    }

                    @Override
                    public void onProgressUpdate(Object... values) {

                    }

                    @Override
                    public void onCancelled() {

                    }

                    @Override
                    public void onCancelled(Object cancellationObj) {

                    }

                    @Override
                    public void onPostExecute(Object returnObject) {
                        // A String result is shown as-is in a short toast, and the list is hidden
                        // behind the empty-state label.
                        if(returnObject instanceof String){
                            Toast.makeText(StudentAdhocHostelFacilityActivity.this,(String) returnObject,Toast.LENGTH_SHORT).show();
                            setErrorVisibility(true);
                        }else{
                            try {
                                // A null result is handled like an empty history: only the label
                                // is shown.
                                if(returnObject==null){
                                    setErrorVisibility(true);
                                    return;
                                }
                                // Any result that is neither a String nor a JSONArray makes this
                                // cast throw. The catch only logs the error, so the views keep
                                // their previous state, for example "Loading..." on the first
                                // load.
                                requestData = (JSONArray) returnObject;
                                setErrorVisibility(false);
                                adapter.swapData(requestData);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
        ).execute();
    }

    public void placeNewRequest(View view){
        Intent intent = new Intent(StudentAdhocHostelFacilityActivity.this, StudentAdhocHostelRequestActivity.class);
        startActivity(intent);
    }

    /**
     * Passing true shows the label with its "No Previous Requests Found" text and hides the list
     * layout. Passing false shows the list layout and hides the label.
     */
    private void setErrorVisibility(boolean status){
        if(status){
            hostelAdhocReqErrorLbl.setText("No Previous Requests Found");
            hostelAdhocReqErrorLbl.setVisibility(View.VISIBLE);
            hostelAdhocReqLayout.setVisibility(View.GONE);
        }else{
            hostelAdhocReqErrorLbl.setVisibility(View.GONE);
            hostelAdhocReqLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Asks the server to cancel the request with the given serial id.
     *
     * @param serialId serial id of the request to cancel
     */
    private void cancelRequest(short serialId){
        new LSAsyncTask(StudentAdhocHostelFacilityActivity.this,
                new DoAsASyncTask() {
                    @Override
                    public void onPreExecute() {

                    }

                    @Override
                    public Object doInBackground(Object... params) {
                        List<BasicNameValuePair> serverParams = new ArrayList<>();
                        serverParams.add(new BasicNameValuePair("moduleId","feePaymentModule"));
                        serverParams.add(new BasicNameValuePair("operationId","HOSTEL_ADHOC_FACILITY_CANCEL_REQUEST"));
                        // serialId is sent as its decimal text, so 12 becomes "12".
                        serverParams.add(new BasicNameValuePair("serialId",String.valueOf(serialId)));
                        return ServerMethods.connectToServer(serverParams);
                    }

                    @Override
                    public void onProgressUpdate(Object... values) {

                    }

                    @Override
                    public void onCancelled() {

                    }

                    @Override
                    public void onCancelled(Object cancellationObj) {

                    }

                    @Override
                    public void onPostExecute(Object returnObject) {
                        // Only a String result produces feedback. Any other result, success
                        // included, is dropped here without touching the list.
                        if(returnObject instanceof String){
                            Toast.makeText(StudentAdhocHostelFacilityActivity.this,(String) returnObject,Toast.LENGTH_SHORT).show();
                        }
                    }
                }
        ).execute();
    }

    /**
     * Copies the amounts and ids of one request row into extras and starts PaymentActivity with
     * them. Missing JSON keys fall back to whatever MobileUtils returns for them.
     */
    private void renderView(JSONObject jsonObject, WebView webView)
    {
        Intent intent_feePayment=new Intent(this,PaymentActivity.class);
        // The payment amount is the sum of the "totalAmount" and "fineAmount" values. For example,
        // 1500.0 and 50.0 give 1550.0.
        intent_feePayment.putExtra("TXN_AMOUNT", MobileUtils.getJSONDouble(jsonObject, "totalAmount") + MobileUtils.getJSONDouble(jsonObject,"fineAmount"));
        intent_feePayment.putExtra("LATE_FINE_AMOUNT", MobileUtils.getJSONDouble(jsonObject,"fineAmount"));
        intent_feePayment.putExtra("STUDENT_ID",studentId);
        intent_feePayment.putExtra("SERIAL_ID", MobileUtils.getJSONString(jsonObject,"serialId"));
        intent_feePayment.putExtra("HEAD_ID",MobileUtils.getJSONString(jsonObject,"headId"));
        intent_feePayment.putExtra("SUB_HEAD_ID",MobileUtils.getJSONString(jsonObject,"subHeadId"));
        intent_feePayment.putExtra("REGISTRATION_FOR",String.valueOf(13));
        intent_feePayment.putExtra("LATE_FINE_AMOUNT",MobileUtils.getJSONString(jsonObject,"fineAmount"));
        startActivity(intent_feePayment);
    }

    /**
     * Binds one tile per element of a JSONArray. It reads rows by position through MobileUtils
     * helpers instead of a model class.
     */
    class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.MyViewHolder> {
        private JSONArray data;

        public RecyclerViewAdapter(JSONArray data) {
            this.data = data;
        }

        /**
         * Replaces the backing array and rebinds every visible tile. notifyDataSetChanged is used
         * because the old and new arrays are not compared.
         */
        public void swapData(JSONArray data) {
            this.data = data;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            // Expects data to be non-null. onCreate passes an empty array, and the fetch path
            // calls swapData only after its null check.
            return data.length();
        }

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.stu_adhoc_hostel_request_tile, parent, false);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
            // When this gives null for a position, nothing is bound and no listeners are set on
            // the holder.
            final JSONObject jsonObject = MobileUtils.getJSONObject(data, position);
            if (jsonObject != null) {
                try {
                    // The title joins the head name and the reference number. For example, "Mess"
                    // and "AR12" give "Mess (AR12)".
                    holder.headName.setText(MobileUtils.getJSONString(jsonObject, "headName") + " (" + MobileUtils.getJSONString(jsonObject, "applicationRefNo") + ")");
                    holder.appliacntRefNo.setText(MobileUtils.getJSONString(jsonObject, "applicationRefNo"));
                    holder.totalAmount.setText(MobileUtils.getJSONString(jsonObject, "totalAmount"));
                    holder.status.setText(MobileUtils.getJSONString(jsonObject, "status"));
                    holder.remarks.setText(MobileUtils.getJSONString(jsonObject, "stuRemarks"));
                    holder.dateApplied.setText(MobileUtils.getJSONString(jsonObject, "requestDate"));
                    // The collapsed layout repeats the amount and status that the expanded layout
                    // shows.
                    holder.CLAmount.setText(MobileUtils.getJSONString(jsonObject, "totalAmount"));
                    holder.CLStatus.setText(MobileUtils.getJSONString(jsonObject, "status"));

                    // Boolean.valueOf is true only for the text "true", in any letter case. A
                    // missing value, "1" or "yes" all give false.
                    final boolean canPay = Boolean.valueOf(MobileUtils.getJSONString(jsonObject,"canPay"));
                    final boolean canCancel = Boolean.valueOf(MobileUtils.getJSONString(jsonObject,"canCancel"));

                    // The menu icon appears only when at least one action applies. This also keeps
                    // the click below from running with an empty option set.
                    if(canCancel || canPay)
                        holder.reqListmoreOptions.setVisibility(View.VISIBLE);
                    else
                        holder.reqListmoreOptions.setVisibility(View.GONE);

                    // The value must be whole-number text from -32768 to 32767. Anything else
                    // throws, and the catch below skips all the listeners for this tile.
                    final short serialId = Short.parseShort(MobileUtils.getJSONString(jsonObject,"serialId"));

                    holder.reqListmoreOptions.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            final ListPopupWindow filterList = new ListPopupWindow(StudentAdhocHostelFacilityActivity.this);
                            // The option set is worked out in three steps. Pay-only gives {"Pay"},
                            // Cancel-only gives {"Cancel"}, and both flags give {"Pay", "Cancel"}
                            // on the next line. Neither flag leaves null, but the icon is hidden
                            // in that case.
                            final String[] options = canPay ? !canCancel ? new String[]{"Pay"} : null : null;
                            String[] factOptions = canCancel ? new String[]{"Cancel"} : options;
                            factOptions = (canCancel && canPay) ? new String[]{"Pay", "Cancel"} : factOptions;
                            // Each item is drawn with the popup_list_menu layout. The adapter is
                            // created anew on every tap, so it always reflects the flags captured
                            // for this tile.
                            ArrayAdapter<String> filterListAdapter = new ArrayAdapter<String>(StudentAdhocHostelFacilityActivity.this, R.layout.popup_list_menu, factOptions);
                            filterList.setAdapter(filterListAdapter);
                            filterList.setAnchorView(v);
                            // Sizes the popup to its measured entries so that the longest label
                            // fits without being cut.
                            filterList.setContentWidth(Utility.measureWidth(filterListAdapter, StudentAdhocHostelFacilityActivity.this));
                            // Modal, so the popup takes touches until it is dismissed.
                            filterList.setModal(true);
                            filterList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    // With a single option the list position does not matter. The
                                    // flags alone decide the action.
                                    boolean     isCancel = !canPay && canCancel ? true : false;
                                    boolean     isPay    = canPay && !canCancel ? true : false;

                                    // with both options shown, "Cancel" is the second entry
                                    if(canPay && canCancel){
                                        // When both options are shown, position 1 is Cancel and
                                        // position 0 is Pay, matching the order in factOptions.
                                        isCancel = position == 1 ? true : false;
                                        isPay    = position != 1 ? true : false;
                                    }

                                    if(isCancel){
                                        cancelRequest(serialId);
                                        fetchPrevRequetsLst();
                                    }else if(isPay){
                                        // Looks up this view in the activity's content layout and
                                        // not in the tile.
                                        WebView webView = findViewById(R.id.stuHostelAdhocFeeWebView);
                                        renderView(jsonObject,webView);
                                    }

                                    // Dismissing here also triggers the dismiss listener, which
                                    // clears the icon's selected state.
                                    filterList.dismiss();
                                }
                            });
                            filterList.setOnDismissListener(new PopupWindow.OnDismissListener() {
                                @Override
                                public void onDismiss() {
                                    v.setSelected(false);
                                }
                            });
                            // The icon stays marked as selected while the popup is open. onDismiss
                            // resets it however the popup closes.
                            v.setSelected(true);
                            filterList.show();
                        }
                    });

                    // Tapping the expanded layout hides it and shows the tile's collapsed layout.
                    holder.expandableLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            holder.expandableLayout.setVisibility(View.GONE);
                            holder.collapsableLayout.setVisibility(View.VISIBLE);
                        }
                    });

                    // Tapping the collapsed view expands this tile, then walks the list's attached
                    // children to collapse the others.
                    holder.CLCLickView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            holder.collapsableLayout.setVisibility(View.GONE);
                            holder.expandableLayout.setVisibility(View.VISIBLE);

                            // collapse every other visible tile
                            for (int i = 0; i < hostelReqList.getChildCount(); i++) {
                                // Skips the tapped tile itself by comparing views, so that tile
                                // stays expanded.
                                if (holder.itemView != hostelReqList.getChildAt(i)) {
                                    // Only attached children are visited. Tiles that are scrolled
                                    // off screen and not attached are left as they are.
                                    MyViewHolder myViewHolder = (MyViewHolder) hostelReqList.getChildViewHolder(hostelReqList.getChildAt(i));
                                    myViewHolder.expandableLayout.setVisibility(View.GONE);
                                    myViewHolder.collapsableLayout.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }

        /**
         * Looks up each tile's views once, when the holder is created, so binding does not repeat
         * those findViewById calls.
         */
        class MyViewHolder extends RecyclerView.ViewHolder {
            TextView headName;

            TextView appliacntRefNo;

            TextView totalAmount;

            ImageView reqListmoreOptions;

            TextView status;

            TextView remarks;

            TextView dateApplied;

            TextView dueDate;

            TextView CLAmount;

            TextView CLStatus;

            /**
             * collapsableLayout and expandableLayout are shown one at a time by the click
             * listeners set in onBindViewHolder.
             */
            LinearLayout collapsableLayout;

            LinearLayout expandableLayout;

            LinearLayout CLCLickView;

            public MyViewHolder(@NonNull View itemView) {
                super(itemView);
                headName = itemView.findViewById(R.id.reqListHeadName);
                appliacntRefNo = itemView.findViewById(R.id.reqListAppRefNo);
                totalAmount = itemView.findViewById(R.id.reqListTotAmount);
                status = itemView.findViewById(R.id.reqListStatus);
                remarks = itemView.findViewById(R.id.reqListRemarks);
                dateApplied = itemView.findViewById(R.id.reqListDateApplied);
                dueDate = itemView.findViewById(R.id.reqListDueDate);
                reqListmoreOptions = itemView.findViewById(R.id.reqListmoreOptions);
                CLAmount = itemView.findViewById(R.id.CLAmount);
                CLStatus = itemView.findViewById(R.id.CLStatus);
                collapsableLayout = itemView.findViewById(R.id.collapsableLayout);
                expandableLayout = itemView.findViewById(R.id.expandableLayout);
                CLCLickView = itemView.findViewById(R.id.CLCLickView);
            }
        }
    }
}
