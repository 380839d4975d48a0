/*
 * Lists the months for which the server has generated salary, one tappable tile per month, and
 * opens or downloads that month's payslip PDF when a tile is tapped. onCreate starts the fetch,
 * and its result either replaces the tiles in payslipLayout or shows the no-data view. Back
 * returns to StaffHomePageNew.
 */
package com.torlevex.LSA_College.activities.staff;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torlevex.LSA_College.R;
import com.torlevex.LSA_College.server.staff.ServerMethods;
import com.torlevex.LSA_College.services.DownloadService;
import com.torlevex.LSA_College.system.common.DoAsASyncTask;
import com.torlevex.LSA_College.system.common.LSAsyncTask;
import com.torlevex.LSA_College.system.common.LoginUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.message.BasicNameValuePair;

public class PayslipActivity extends LSAStaffActionBarBaseClass {

	@Override
	public void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.staff_payslip);
		final LinearLayout ll = (LinearLayout) findViewById(R.id.payslipLayout);
		getPayslipData(ll);
	}

	@Override
	public void onBackPressed() {
		// Lets the base class handle back first, then starts StaffHomePageNew with CLEAR_TOP,
		// which removes activities above an existing instance of it, and finishes this one.
		super.onBackPressed();
		Intent intent = new Intent(PayslipActivity.this, StaffHomePageNew.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	boolean downloadFlag;

	private void getPayslipData(final LinearLayout ll) {
		new LSAsyncTask<>(this, new DoAsASyncTask() {

			@Override
			public Object doInBackground(Object... params) {
				final ArrayList<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
				list.add(new BasicNameValuePair("moduleId", "teacherPayrollModule"));
				list.add(new BasicNameValuePair("operationId", "FETCH_SAL_GEN_MONTHS"));
				return ServerMethods.connectToServerJSONtoArrayList(list);
			}

			@Override
			public void onPostExecute(Object result) {
				// A String result or an empty list shows the no-data view and adds no tiles.
				if (result instanceof String) {
					findViewById(R.id.no_Data_Found).setVisibility(View.VISIBLE);
				} else {
					@SuppressWarnings("unchecked")
					ArrayList<HashMap<String, String>> arrList = (ArrayList<HashMap<String, String>>) result;
					if (arrList == null || arrList.size() == 0) {
						findViewById(R.id.no_Data_Found).setVisibility(View.VISIBLE);
						return;
					}
					findViewById(R.id.no_Data_Found).setVisibility(View.INVISIBLE);
					// Clears old tiles so each month from the reply appears once.
					ll.removeAllViews();
					for (HashMap<String, String> map : arrList) {
						ll.addView(addPayslipView(map));
					}
				}
			}

			@Override
			public void onProgressUpdate(Object... arg0) {
			}

			@Override
			public void onPreExecute() {
			}

			@Override
			public void onCancelled() {
			}

			@Override
			public void onCancelled(Object arg0) {
			}
		}).execute();
	}

	/**
	 * Stores the month's numeric "value" as the tile's view id, and the click reads it back to
	 * build the request URL and file name. A value of "7" gives "month=7" and "7-payslip.pdf".
	 * Integer.parseInt throws NumberFormatException when "value" is not a whole number.
	 */
	private LinearLayout addPayslipView(final HashMap<String, String> payslipData) {
		final LinearLayout linearLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.staff_payslip_tile, null);
		TextView textView = (TextView) linearLayout.findViewById(R.id.month_tv);
		linearLayout.setId(Integer.parseInt(payslipData.get("value")));
		linearLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String url = LoginUtils.URL + "moduleId=teacherPayrollModule&operationId=FETCH_PAY_SLIP&month=" + linearLayout.getId();
				String fileName = linearLayout.getId() + "-payslip.pdf";
				DownloadService.openOrDownloadAsRequired(PayslipActivity.this, url, fileName);
			}

		});
		textView.setText(payslipData.get("label"));
		return linearLayout;
	}

}
