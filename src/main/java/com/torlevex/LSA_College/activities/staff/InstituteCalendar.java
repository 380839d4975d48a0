/*
 * Shows a calendar view for staff, loads the timetable for a tapped day from the server and lists
 * that day's periods as tiles, and lets the user post a new calendar event. The calendar view
 * reports back through the callback interface. Tile taps trigger display. Notification taps set up
 * or refresh a bottom-right counter circle, and clicking the circle opens a popup of notification
 * tiles. Removal callbacks clear the periods or hide the circle. Adding an event slides the
 * calendar panel away to reveal an event form; cancelling or submitting slides both panels back
 * and rebuilds the calendar view.
 */
package com.torlevex.LSA_College.activities.staff;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.torlevex.LSA_College.R;
import com.torlevex.LSA_College.components.InstituteCalendarView;
import com.torlevex.LSA_College.components.call_back_interfaces.InstituteCalendarCallBacks;
import com.torlevex.LSA_College.server.staff.ServerMethods;
import com.torlevex.LSA_College.system.common.DoAsASyncTask;
import com.torlevex.LSA_College.system.common.LSAsyncTask;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InstituteCalendar extends LSAStaffActionBarBaseClass implements
		InstituteCalendarCallBacks {

	private TextView txt_date;
	private EditText txt_heading;
	private EditText txt_detail;
	private LinearLayout event;
	private LinearLayout calendar;

	InstituteCalendarView instituteCalendar;

	Date fromDate, toDate;

	Context context;

	/**
	 * This is kept so display can cancel an earlier request that is still pending or running
	 * before starting a new one.
	 */
	LSAsyncTask loadTimeTable;

	static int startTime = 8;

	int j;

	LinearLayout periodLL;
	LinearLayout notificationLL;

	LinearLayout main;
	LinearLayout calendarLL;
	ScrollView verScrollView;
	LinearLayout notificationCircleLinearLayout;
	TextView rightBottomNotificationTV;
	/**
	 * This stays null until populateNotificationCircle runs, and onNotificationClick uses that
	 * null to choose between first setup and a refresh.
	 */
	LinearLayout outerCircleLL;

	int duration = 1;

	Calendar newCalendar = Calendar.getInstance();

	/**
	 * The newCalendar field initializer runs before this body, so both dates start as the same
	 * instant, the moment of construction.
	 */
	public InstituteCalendar() {

		fromDate = newCalendar.getTime();
		toDate = newCalendar.getTime();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		// The layout is inflated by hand and every view below is found through main, because
		// setContentView(main) only happens at the end of onCreate.
		main = (LinearLayout) getLayoutInflater().inflate(
				R.layout.staff_institute_calendar, null);

		LinearLayout leftLoader = new LinearLayout(this);
		leftLoader.setLayoutParams(new ViewGroup.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		leftLoader.setGravity(Gravity.CENTER);

		ProgressBar pb = new ProgressBar(this, null,
				android.R.attr.progressBarStyleLargeInverse);
		pb.setIndeterminate(true);
		leftLoader.addView(pb);

		calendarLL = (LinearLayout) main.findViewById(R.id.calendarLL);

		// Passing this twice gives the view both its context and the callback target for tile and
		// notification events.
		InstituteCalendarView ins = new InstituteCalendarView(this, this);

		calendarLL.addView(ins);

		periodLL = (LinearLayout) main.findViewById(R.id.periodLL);

		verScrollView = (ScrollView) main.findViewById(R.id.verticalScrollView);
		txt_date = (TextView) main.findViewById(R.id.txt_date);
		txt_heading = (EditText) main.findViewById(R.id.txt_heading);
		txt_detail = (EditText) main.findViewById(R.id.txt_detail);
		event = (LinearLayout) main.findViewById(R.id.event);
		calendar = (LinearLayout) main.findViewById(R.id.calendar);
		Button add_event = (Button) main.findViewById(R.id.btn_add_event);
		Button cancel = (Button) main.findViewById(R.id.btn_cancel);

		add_event.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				animateEvent();
			}
		});

		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				animateCalendar();
			}
		});

		Calendar c = Calendar.getInstance();

		// Day and month are not zero-padded here, unlike the dd-MM-yyyy text the picker writes,
		// and this string is sent unchanged as the event date if the user never picks one.
		txt_date.setText(c.get(Calendar.DAY_OF_MONTH) + "-"
				+ (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.YEAR));

		txt_date.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				txt_date.setPadding(15, 0, 0, 0);
				final LinearLayout datePickerLL = (LinearLayout) getLayoutInflater()
						.inflate(R.layout.date_picker, null);

				final DatePicker datePicker = (DatePicker) datePickerLL
						.findViewById(R.id.datePicker);
				Button set = (Button) datePickerLL.findViewById(R.id.set);
				final PopupWindow pw_datePicker = new PopupWindow(datePickerLL,
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				pw_datePicker.setBackgroundDrawable(new ColorDrawable(0));
				pw_datePicker.setFocusable(true);
				pw_datePicker.showAtLocation(event, Gravity.CENTER, 0, 0);
				pw_datePicker.showAsDropDown(v, 0, 0);

				final SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");

				set.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						// DatePicker months are zero-based, as GregorianCalendar's are, so they
						// pass through without adjustment.
						Calendar cal = new GregorianCalendar(
								datePicker.getYear(), datePicker.getMonth(),
								datePicker.getDayOfMonth());
						// The built time is midnight of the chosen day, so choosing today also
						// fails the comparison below against the current time and leaves the text
						// as it was.
						Date dt = new Date(cal.getTimeInMillis());

						// Past dates are ignored
						if (cal.getTimeInMillis() >= new Date().getTime())
							txt_date.setText(df.format(dt));

						// The popup closes whether or not the chosen date was accepted.
						pw_datePicker.dismiss();
					}
				});
			}
		});

		Button submit = (Button) main.findViewById(R.id.select_submit);
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				int headingLength = txt_heading.getText().length();
				int detailLength = txt_detail.getText().length();

				// If both fields have text, the event is posted and the view slides back to the
				// calendar. Two empty fields and one empty field get different toasts, and the
				// last condition always holds when it is reached.
				if (headingLength > 0 && detailLength > 0) {
					addEvent(txt_heading.getText().toString(), txt_detail
							.getText().toString(), String.valueOf(txt_date
							.getText()));
					animateCalendar();
				} else if (headingLength == 0 && detailLength == 0) {
					Toast.makeText(getApplicationContext(),
							"Enter Subject and Detail First......",
							Toast.LENGTH_SHORT).show();
				} else if (detailLength == 0 || headingLength == 0) {
					Toast.makeText(getApplicationContext(),
							"Enter Both Entry......", Toast.LENGTH_SHORT)
							.show();
				}
			}
		});

		// The fully wired tree is attached only now; anything that uses the activity's own
		// findViewById depends on this having run.
		setContentView(main);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		Intent intent = new Intent(this, StaffHomePageNew.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);

		finish();
	}

	@Override
	public void onNotificationClick(String notificationCount,
			final ArrayList<HashMap<String, String>> nl) {

		// On the first notification tap this sets up the circle. Later taps show it again, spin
		// it, and replace its count and click handler with the new list.
		if (outerCircleLL != null) {
			outerCircleLL.setVisibility(View.VISIBLE);
			animateNotificationBottomCircle(notificationCircleLinearLayout);
			rightBottomNotificationTV.setText(notificationCount);
			populateNotification(nl);
		} else {
			populateNotificationCircle(notificationCount, nl);
		}
	}

	@Override
	public void onTileClick(Date date) {

		display(date);

	}

	private void display(final Date date) {

		// A request that is still pending or running is cancelled, so a slower response for an
		// earlier tap cannot overwrite the periods of the newly tapped date.
		if (loadTimeTable != null
				&& (loadTimeTable.getStatus() == AsyncTask.Status.RUNNING || loadTimeTable
						.getStatus() == AsyncTask.Status.PENDING))
			loadTimeTable.cancel(true);

		final DateFormat sdf = new SimpleDateFormat("dd-MM-yyyy",
				Locale.US);

		loadTimeTable = new LSAsyncTask<>(this,
				new DoAsASyncTask() {

					@Override
					public void onPreExecute() {
					}

					@Override
					public Object doInBackground(Object... params) {

						ArrayList<BasicNameValuePair> parameters = new ArrayList<BasicNameValuePair>();
						parameters.add(new BasicNameValuePair("moduleId",
								"learningMgmtModule"));
						parameters.add(new BasicNameValuePair("operationId",
								"FETCH_SCHEDULE"));
						// fromDate and toDate are the same day in dd-MM-yyyy, so the schedule
						// asked for covers only the tapped date.
						parameters
								.add(new BasicNameValuePair("fromDate", sdf
										.format(date)));
						parameters.add(new BasicNameValuePair("toDate", sdf
								.format(date)));
						parameters.add(new BasicNameValuePair("instCal",
								"instCal"));

						return ServerMethods.connectToServer(parameters);

					}

					@Override
					public void onProgressUpdate(Object[] values) {
					}

					@Override
					public void onCancelled() {
					}

					@Override
					public void onPostExecute(Object result) {

						if (result instanceof JSONObject) {
							JSONObject response = (JSONObject) result;
							JSONObject periodList;
							try {
								// The response nests tchrTTMap, then the date in dd/MM/yyyy, then
								// period numbers. Each period number maps to an array whose first
								// element describes the period. The lookup uses slashes even
								// though the request was sent with dashes.
								JSONObject studentTT = (JSONObject) response
										.get("tchrTTMap");

								periodList = (JSONObject) studentTT
										.get(new SimpleDateFormat("dd/MM/yyyy")
												.format(date));

								Iterator<String> periodNumbers = periodList.keys();

								// Old tiles are cleared only after the date's entry has been
								// found; when that entry is missing, the JSONException from get
								// leaves the previous tiles on screen.
								periodLL.removeAllViews();

								while (periodNumbers.hasNext()) {

									String key = periodNumbers.next();

									// A malformed entry throws inside this inner try, so only that
									// period's tile is skipped and the loop moves on to the next
									// key.
									try {
										JSONObject period = (JSONObject) ((JSONArray) periodList
												.get(key)).get(0);

										String classNm = period
												.getString("classNm");

										String roomName = period
												.getString("roomName");
										String subjName = period
												.getString("subjName");
										String actvityTypeDesc = period
												.getString("actvityTypeDesc");
										String startTime = period
												.getString("fromTime");
										String endTime = period
												.getString("toTime");
										String periodNo = String.valueOf(period
												.getInt("periodNo"));
										// This keeps the first five characters, so "09:30:00"
										// becomes "09:30"; addTile shows it in the tile's period
										// slot.
										String fromTime = period.get("fromTime")
												.toString().substring(0, 5);

										// periodList is re-parsed from its string form only to
										// count its entries; a count above one shows a badge on
										// the tile.
										int periodSize = new JSONArray(period
												.get("periodList").toString())
												.length();

										periodLL.addView(addTile(classNm,
												roomName, subjName,
												actvityTypeDesc, startTime,
												endTime, periodNo, fromTime,
												periodSize));

									} catch (Exception e) {
										e.printStackTrace();
									}

								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onCancelled(Object result) {
					}
				});
		loadTimeTable.execute();
	}

	private LinearLayout addTile(String classNm, String roomName,
			String subjName, String actvityTypeDesc, String startTime,
			String endTime, String periodNo, String fromTimeAMPM,
			int periodSize) {

		LinearLayout parent = (LinearLayout) getLayoutInflater().inflate(
				R.layout.staff_daily_period_tile, null);
		LinearLayout child1Period = (LinearLayout) parent
				.findViewById(R.id.child1LinearLayout);
		LinearLayout child2Time = (LinearLayout) parent
				.findViewById(R.id.child2LinearLayout);
		LinearLayout child3Details = (LinearLayout) parent
				.findViewById(R.id.child3LinearLayout);

		// Start and end are cut differently. The start keeps its first five characters, so
		// "09:30:00" gives "09:30". The end gets a colon after two digits, so "1015" gives
		// "10:15".
		String startHrMin = startTime.substring(0, 5);
		String endHrMin = endTime.substring(0, 2) + ":"
				+ endTime.substring(2, 4);

		((TextView) child2Time.findViewById(R.id.startTime))
				.setText(startHrMin);
		((TextView) child2Time.findViewById(R.id.endTime)).setText(endHrMin);

		((TextView) child1Period.findViewById(R.id.periodNo))
				.setText(fromTimeAMPM);

		// The count badge is made visible only for more than one entry; otherwise it keeps the
		// layout's default visibility.
		if (periodSize > 1) {
			TextView periodCountTV = (TextView) child1Period
					.findViewById(R.id.textView_staffCalendarPeriod_count);
			periodCountTV.setText("" + periodSize);
			periodCountTV.setVisibility(View.VISIBLE);
		}

		((TextView) child3Details.findViewById(R.id.cls_rm)).setText(classNm
				+ " - " + roomName);
		((TextView) child3Details.findViewById(R.id.subject)).setText(subjName
				+ " - " + actvityTypeDesc);

		parent.setPadding(0, 10, 0, 10);
		return parent;
	}

	@Override
	public void removePeriodData() {
		periodLL.removeAllViews();
	}

	@Override
	public void populateNotificationCircle(String notificationCount,
			ArrayList<HashMap<String, String>> nL) {

		// These lookups go through the activity's content view, so they need onCreate to have
		// finished setContentView(main).
		outerCircleLL = (LinearLayout) findViewById(R.id.outer_circle_ll);

		rightBottomNotificationTV = (TextView) findViewById(R.id.circle_tv);
		notificationCircleLinearLayout = (LinearLayout) findViewById(R.id.circle_ll);

		rightBottomNotificationTV.setText(notificationCount);
		rightBottomNotificationTV.setGravity(Gravity.CENTER);
		notificationCircleLinearLayout.setBackgroundDrawable(getResources()
				.getDrawable(R.drawable.staff_draw_circle));
		notificationCircleLinearLayout.setGravity(Gravity.BOTTOM
				| Gravity.RIGHT);

		populateNotification(nL);
	}

	@Override
	public void removeNotificationCircle() {
		// The null check lets this run safely before the circle has ever been set up.
		if (outerCircleLL != null)
			outerCircleLL.setVisibility(View.GONE);

	}

	public void displayNotification(
			ArrayList<HashMap<String, String>> notificationsList) {

		if (notificationsList != null) {
			// A null list adds nothing. notificationLL must already point into the popup that is
			// currently being built.
			for (HashMap<String, String> notification : notificationsList) {
				notificationLL.addView(addNotificationTile(notification));
			}
		}

	}

	public LinearLayout addNotificationTile(HashMap<String, String> notification) {

		LinearLayout parent = (LinearLayout) getLayoutInflater().inflate(
				R.layout.staff_notification_tile, null);

		// The heading is upper-cased. Each text is set only when its key exists with a non-empty
		// value; otherwise the layout's default text stays.
		if (notification.containsKey("heading")
				&& notification.get("heading").length() > 0)
			((TextView) parent.findViewById(R.id.tv_notifi_type))
					.setText(notification.get("heading").toUpperCase());

		if (notification.containsKey("details")
				&& notification.get("details").length() > 0)
			((TextView) parent.findViewById(R.id.tv_notifi_detail))
					.setText(notification.get("details"));

		return parent;
	}

	private void populateNotification(
			final ArrayList<HashMap<String, String>> notifications) {
		// Each call replaces the click listener, so the popup always shows the most recent list
		// passed in.
		rightBottomNotificationTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				LinearLayout popupView = (LinearLayout) getLayoutInflater()
						.inflate(R.layout.staff_notification_pop_up, null);

				// This is assigned before displayNotification, which adds tiles to this field, so
				// the tiles land in the freshly inflated popup.
				notificationLL = (LinearLayout) popupView
						.findViewById(R.id.notificationLL);

				displayNotification(notifications);

				final Display display = getWindowManager().getDefaultDisplay();

				final Point size = new Point();
				display.getSize(size);
				int width = size.x;
				int height = size.y;

				// The popup takes three quarters of the display width and half its height; a
				// 1080x1920 display gives 810x960.
				PopupWindow pw = new PopupWindow(popupView, width * 3 / 4,
						height * 1 / 2);
				// Animate
				pw.setAnimationStyle(R.style.AnimationPopUp);
				pw.setFocusable(true);
				pw.setBackgroundDrawable(new ColorDrawable(getResources()
						.getColor(R.color.lsa_background_dark)));
				// Display the popup in the centre of the screen
				pw.showAtLocation(main, Gravity.CENTER, 0, 0);

			}
		});
	}

	private void animateNotificationBottomCircle(LinearLayout circle) {

		// The circle turns one full time about its vertical axis over one second.
		ObjectAnimator move = ObjectAnimator
				.ofFloat(circle, "rotationY", 0, 360);
		move.setDuration(1000);
		move.start();

	}

	private void addEvent(String heading, String details, String date) {

		new LSAsyncTask<>(this, new DoAsASyncTask() {
			@Override
			public void onPreExecute() {

			}

			@Override
			public Object doInBackground(Object... params) {
				ArrayList<BasicNameValuePair> parameters = new ArrayList<BasicNameValuePair>();
				// The three strings passed to execute come back here as params[0] to params[2], in
				// the order heading, details, date.
				parameters.add(new BasicNameValuePair("heading", String
						.valueOf(params[0])));
				parameters.add(new BasicNameValuePair("details", String
						.valueOf(params[1])));
				parameters.add(new BasicNameValuePair("date", String
						.valueOf(params[2])));
				parameters.add(new BasicNameValuePair("moduleId",
						"calenderModule"));
				parameters.add(new BasicNameValuePair("operationId",
						"ADD_EVENT"));

				// The save goes through saveAtAcademiaServer rather than connectToServer, and
				// onPostExecute shows whatever it returns as a toast through toString.
				return ServerMethods.saveAtAcademiaServer(parameters);
			}

			@Override
			public void onProgressUpdate(Object... values) {

			}

			@Override
			public void onCancelled() {

			}

			@Override
			public void onPostExecute(Object result) {

				Toast.makeText(getApplicationContext(), result.toString(),
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onCancelled(Object result) {

			}
		}).execute(heading, details, date);
	}

	private void animateEvent() {

		// The event form takes the calendar panel's current size. The calendar then slides down by
		// its own height over 300 ms while the form slides up by the same distance over 600 ms,
		// ending in the calendar's place.
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
				calendar.getWidth(), calendar.getHeight());
		event.setLayoutParams(param);

		ObjectAnimator animation = ObjectAnimator.ofFloat(calendar,
				"translationY", 0, calendar.getHeight());
		ObjectAnimator animation1 = ObjectAnimator.ofFloat(event,
				"translationY", 0, -calendar.getHeight());

		AnimatorSet animatorSet = new AnimatorSet();
		animation.setDuration(300);
		animation1.setDuration(600);
		animatorSet.playTogether(animation, animation1);
		animatorSet.start();
	}

	private void animateCalendar() {
		// Clearing the fields and recreating the calendar view here means the next form starts
		// empty and the calendar is built from scratch each time.
		txt_detail.setText("");
		txt_heading.setText("");

		calendarLL.removeAllViews();
		instituteCalendar = new InstituteCalendarView(this, this);
		calendarLL.addView(instituteCalendar);

		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
				event.getWidth(), event.getHeight());
		calendar.setLayoutParams(param);

		// These translations run from the offsets animateEvent left back to zero, using the
		// calendar's height for both panels.
		ObjectAnimator animation = ObjectAnimator.ofFloat(event,
				"translationY", -calendar.getHeight(), 0);
		ObjectAnimator animation1 = ObjectAnimator.ofFloat(calendar,
				"translationY", calendar.getHeight(), 0);

		AnimatorSet animatorSet = new AnimatorSet();
		animation.setDuration(300);
		animation1.setDuration(600);
		animatorSet.playTogether(animation1, animation);
		animatorSet.start();

	}

	public void populateTimeTableForSelectedDate(Date firstDateAsDate) {

	}
}
