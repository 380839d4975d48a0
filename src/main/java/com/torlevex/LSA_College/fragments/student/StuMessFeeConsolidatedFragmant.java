/*
 * Shows a student's consolidated mess fee figures, taken from the hosting StuMessFeeActivity, and
 * lets the student start payment. onCreateView fetches the activity's JSON, and setData fills the
 * text views and computes net payable as fine plus due. setData also wires the pay button, which
 * checks the displayed amounts and opens PaymentActivity with the bill, fine, amount, student and
 * registration type as extras. renderView builds a payment URL from a string map and loads it into
 * a WebView.
 */
package com.torlevex.LSA_College.fragments.student;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.torlevex.LSA_College.R;
import com.torlevex.LSA_College.activities.student.PaymentActivity;
import com.torlevex.LSA_College.activities.student.StuMessFeeActivity;
import com.torlevex.LSA_College.system.common.LoginUtils;
import com.torlevex.LSA_College.system.common.Utility;
import com.torlevex.LSA_College.util.common.MobileUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class StuMessFeeConsolidatedFragmant extends Fragment {
    View consolidatedLayout;
    /**
     * Data object from the host activity. setData reads it, and the pay button reads it again for
     * billId.
     */
    JSONObject jsonObject;
    /**
     * Amount sent as TXN_AMOUNT, parsed from the net payable text on the tap that starts payment.
     */
    double txnAmtValue;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        consolidatedLayout = inflater.inflate(R.layout.stu_mess_fee_consolidated_details, container, false);
        // The cast requires the host activity to be a StuMessFeeActivity; any other host throws
        // ClassCastException.
        jsonObject=((StuMessFeeActivity) getActivity()).getData();

        setData();
        return consolidatedLayout;
    }

    private void setData() {
        final TextView hostelName = (TextView) consolidatedLayout.findViewById(R.id.hostelName);
        final TextView totalMessBill = (TextView) consolidatedLayout.findViewById(R.id.totalMessBill);
        final TextView totalFeePaid = (TextView) consolidatedLayout.findViewById(R.id.totalFeePaid);
        final TextView totalFinePaid = (TextView)consolidatedLayout.findViewById(R.id.totalFinePaid);

        final TextView totalFine = (TextView)consolidatedLayout.findViewById(R.id.totalFine);
        final TextView totalDue = (TextView)consolidatedLayout.findViewById(R.id.totalDue);
        final Button payBtn = (Button) consolidatedLayout.findViewById(R.id.payBtn);
        final TextView netPayable = (TextView)consolidatedLayout.findViewById(R.id.netPayable);


        //assigning the data to the related views
        hostelName.setText(MobileUtils.getJSONString(jsonObject, "hostelName"));
        totalMessBill.setText(MobileUtils.getJSONString(jsonObject, "totalMessBill"));
        totalFeePaid.setText(MobileUtils.getJSONString(jsonObject, "totalPaid"));
        totalFinePaid.setText(MobileUtils.getJSONString(jsonObject, "totalFinePaid"));
        totalFine.setText(MobileUtils.getJSONString(jsonObject, "totalFine"));
        totalDue.setText(MobileUtils.getJSONString(jsonObject, "due"));
        // Both values must be numeric text, because parseDouble throws otherwise. Example:
        // totalFine "50" and due "200" give 250.0, shown as "250.0".
        double netPayableBalance = Double.parseDouble(MobileUtils.getJSONString(jsonObject, "totalFine"))+
                Double.parseDouble(MobileUtils.getJSONString(jsonObject, "due"));
        netPayable.setText(String.valueOf(netPayableBalance));
        payBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Reads the text on screen rather than the JSON, so the checks use what the views
                // currently hold.
                String netPayableBalance = netPayable.getText().toString();
                // Example: fine 50 and due 200 give a minimum of 250.0. With net payable also at
                // 250.0, the next two checks pass and payment starts.
                double minimumPayableBalance =Double.parseDouble(totalFine.getText().toString())+Double.parseDouble(totalDue.getText().toString()) ;
                if (Double.parseDouble(netPayableBalance) <= 0) {
                    Toast.makeText(getActivity(), "Net payable must be greater than ZERO", Toast.LENGTH_SHORT).show();
                } else if (Double.parseDouble(netPayableBalance) < minimumPayableBalance)
                   {
                    Toast.makeText(getActivity(), "Net payable amount cannot be less than "+minimumPayableBalance, Toast.LENGTH_SHORT).show();

                } else {

                    String userId = String.valueOf(LoginUtils.getLastUserLoggedIn(getContext()).get("userId"));
                    String LATE_FINE_AMOUNT = totalFine.getText().toString();
                    String BILL_TYPE;
                    // If reading billId throws, the stack trace is printed and no payment screen
                    // opens.
                    try {
                        BILL_TYPE = MobileUtils.getJSONString(jsonObject, "billId");
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                    if (netPayableBalance != null && !netPayableBalance.isEmpty())
                        txnAmtValue = Double.parseDouble(netPayableBalance);

                    Intent payIntent = new Intent(getActivity(), PaymentActivity.class);

                    payIntent.putExtra("BILL_TYPE", BILL_TYPE);
                    payIntent.putExtra("LATE_FINE_AMOUNT", LATE_FINE_AMOUNT);
                    // TXN_AMOUNT is sent as a double extra, while all the other extras are
                    // strings, so the receiver must read it as a double.
                    payIntent.putExtra("TXN_AMOUNT", txnAmtValue);
                    payIntent.putExtra("STUDENT_ID", userId);
                    payIntent.putExtra("REGISTRATION_FOR", String.valueOf(11));
                    startActivity(payIntent);
                }
            }
        });

    }

    /**
     * Builds a payment URL from six entries of the map, looked up by their upper-case keys, and
     * loads it in the given WebView. A missing key gives a pair with a null value. Encoding is
     * left to Utility.urlBuilder, and its result is appended to LoginUtils.PAYMENT_URL. The
     * WebView parameter shadows the consolidatedLayout field of the same name.
     */
    private void renderView(HashMap<String, String> hashMap, WebView consolidatedLayout) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("BILL_TYPE", hashMap.get("BILL_TYPE")));
        params.add(new BasicNameValuePair("LATE_FINE_AMOUNT", hashMap.get("LATE_FINE_AMOUNT")));
        params.add(new BasicNameValuePair("TXN_AMOUNT", hashMap.get("TXN_AMOUNT")));
        params.add(new BasicNameValuePair("STUDENT_ID", hashMap.get("STUDENT_ID")));
        params.add(new BasicNameValuePair("INST_ID", hashMap.get("INST_ID")));
        params.add(new BasicNameValuePair("REGISTRATION_FOR", hashMap.get("REGISTRATION_FOR")));
        // we now need to build the url with the parameters
        String encodeParams ="";
        encodeParams = Utility.urlBuilder((ArrayList<NameValuePair>) params);
        String url= LoginUtils.PAYMENT_URL +encodeParams;
        Log.v("URL", url);
        Uri webpage = Uri.parse(url);
        consolidatedLayout.loadUrl(webpage.toString());
    }


}
