/*
 * Loads news items for roughly the last month and shows each one as an inflated row in a vertical
 * container. onCreate inflates the layout, keeps its linear container, and calls getNewsFeedData.
 * That method runs an LSAsyncTask: doInBackground builds the date range and calls
 * ServerMethods.fetch_news_feed, and onPostExecute adds one row per item built by drawNewsField.
 */
package com.torlevex.LSA_College.activities.student;

import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torlevex.LSA_College.R;
import com.torlevex.LSA_College.server.student.ServerMethods;
import com.torlevex.LSA_College.system.common.DoAsASyncTask;
import com.torlevex.LSA_College.system.common.LSAsyncTask;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;

import org.apache.http.message.BasicNameValuePair;

public class NewsActivity extends ActionBarBaseClass{

	/**
	 * Rows are appended and never removed, so each fetch adds to whatever is already shown.
	 */
	LinearLayout newsLinear;
	private ArrayList<LinkedHashMap<String,String>> newsFeedData;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		RelativeLayout layout = (RelativeLayout) getLayoutInflater().inflate(R.layout.student_home_landing_new, null);
		setContentView(layout);
		
		newsLinear = (LinearLayout)layout.findViewById(R.id.linear);
		
		getNewsFeedData();
	}
	
	
private void getNewsFeedData() {
		
		new LSAsyncTask<>(this, new DoAsASyncTask() {

			@Override
			public void onProgressUpdate(Object... values) {
				
			}

			@Override
			public void onPreExecute() {
				
			}

			@SuppressWarnings("unchecked")
			@Override
			public void onPostExecute(Object result) {
				// A String result is ignored and draws nothing; any other result is cast without a
				// check to a list of maps, and rows follow list order.
				if(!(result instanceof String))
				{
					newsFeedData = (ArrayList<LinkedHashMap<String, String>>) result;
					for (LinkedHashMap<String, String> linkedHashMap : newsFeedData) {
						LinearLayout newsField = drawNewsField(linkedHashMap);
						newsLinear.addView(newsField);
					}
				}
				
			}

			@Override
			public void onCancelled(Object result) {
				
			}

			@Override
			public void onCancelled() {
				
			}

			@Override
			public Object doInBackground(Object... params) {
				ArrayList<BasicNameValuePair> params1 = new ArrayList<BasicNameValuePair>();
				// The range runs from one month ago (fromDate) to today (toDate).
				String currentDate = setCurrentDate();
				String fromDate = setFromDateForNewsFeed();
		        
				params1.add(new BasicNameValuePair("moduleId", "newsFeedModule"));
		        params1.add(new BasicNameValuePair("operationId", "FETCH_NEWS_FEED"));
		    
		        params1.add(new BasicNameValuePair("fromDate", fromDate));
		        params1.add(new BasicNameValuePair("toDate", currentDate));
		        
		        
		        Object someObject =
		                ServerMethods.fetch_news_feed(params1);
		        return someObject;
			}
		}).execute();
		
	}

private String setCurrentDate() {
		// Day and month are zero-padded here, for example day 5 of the third month gives "05-03-"
		// followed by the year.
		SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
		 Date date = new Date();
		
		return formatter.format(date);
	}

private String setFromDateForNewsFeed() {
//		present date
		Calendar c = Calendar.getInstance();
		// Calendar.add rolls the year back when needed, so January minus one month gives December
		// of the year before; a 31st becomes the 30th when the earlier month has 30 days.
		c.add(Calendar.MONTH, -1);
		int mYear = c.get(Calendar.YEAR);
		int mMonth = c.get(Calendar.MONTH);
		int mDay = c.get(Calendar.DAY_OF_MONTH);

		String fromDate = null;
		
		// Calendar.MONTH is zero-based, so 1 is added. Day and month are not padded, so day 5 with
		// month index 2 gives "5-3-" followed by the year.
		fromDate = mDay + "-" + (mMonth + 1) + "-" + mYear;
			
		return fromDate;
	}


/**
 * Fills the title, content and date views of a new row from the "headings", "details" and "date"
 * keys; a missing key gives null from get.
 */
private LinearLayout drawNewsField(LinkedHashMap<String,String> newsFeedDataList)
{
	LinearLayout newsField = (LinearLayout) getLayoutInflater().inflate(R.layout.student_newsfield, null);
	
	TextView titleTextView = (TextView)newsField.findViewById(R.id.title);
	TextView contentTextView = (TextView)newsField.findViewById(R.id.content);
	TextView dateTextView = (TextView)newsField.findViewById(R.id.date);
	
	titleTextView.setText(newsFeedDataList.get("headings"));
	contentTextView.setText(newsFeedDataList.get("details"));
	// The three leading spaces indent the date from the left edge of its view.
	dateTextView.setText("   "+newsFeedDataList.get("date"));
	titleTextView.setTypeface(null, Typeface.BOLD);
	
	return newsField;
}



}
