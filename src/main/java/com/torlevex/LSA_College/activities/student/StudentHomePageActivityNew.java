/*
 * Shows the student home screen as a three-page ViewFlipper: the options and profile page (index
 * 0), the daily class schedule (index 1) and the notification list (index 2). onCreate inflates
 * the pages, starts an asynchronous weekly timetable fetch, and wires swipes, tab buttons and back
 * presses to move between pages with slide animations. The fetched timetable is kept in the static
 * scheduleData map, keyed by dd/MM/yyyy date strings. populateDataForAdate turns one date's
 * entries into cards through setScheduleTile, and startAnimation slides those cards in. Tapping a
 * lecture card sends a course-view request, plays a scale animation on the card, and then opens
 * StudentActivity with the subject id.
 */
package com.torlevex.LSA_College.activities.student;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.torlevex.LSA_College.R;
import com.torlevex.LSA_College.adapter.student.SearchAdapter;
import com.torlevex.LSA_College.components.CustomScrollView;
import com.torlevex.LSA_College.components.RoundedCornerImageView;
import com.torlevex.LSA_College.server.student.ServerMethods;
import com.torlevex.LSA_College.system.common.DoAsASyncTask;
import com.torlevex.LSA_College.system.common.LSAsyncTask;
import com.torlevex.LSA_College.system.common.LoginUtils;
import com.torlevex.LSA_College.system.common.Utility;
import com.torlevex.LSA_College.util.common.ImageFetcher;
import com.torlevex.LSA_College.util.common.MobileUtils;
import com.torlevex.LSA_College.util.common.AnimatedScaleDrawable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings({ "unchecked", "rawtypes", "deprecation", "unused" })
public class StudentHomePageActivityNew extends ActionBarBaseClass implements OnGestureListener {
	// Holds this activity; onBackPressed uses it for the exit Toast.
	private Context context;
	private ViewFlipper mainViewFlipper;
	// Flipper page 0; it also carries the profile image and gets refreshed college and
	// mini-profile data before it is shown.
	LinearLayout optionrlay;
	// Flipper page 1; scheduleLayout, dateTextView and the date arrows are looked up inside it.
	RelativeLayout studentHomepage;
	// Flipper page 2; setNotiLayout fills it before that page is shown.
	private RelativeLayout alertLayout;
	// Container that holds the schedule cards; it is cleared before each date is drawn, so child
	// index i matches scheduleList index i.
	LinearLayout scheduleLayout;
	TextView dateTextView;
	// Set only by startClickAnimationForTimetable; while it is non-null, onResume replays it in
	// reverse on selectedView.
	AnimatedScaleDrawable scaleDrawable;
	// Background the tapped card had before the animated drawable replaced it.
	Drawable drawable;
	View selectedView;
	private GestureDetector gestureDetector;
	// Cards built by setScheduleTile for the date being shown; populateDataForAdate replaces the
	// list before building, and startAnimation adds its views to scheduleLayout.
	ArrayList<View> scheduleList;
	// Indexed like Date.getDay(), so index 0 is Sunday; setWeekHeader uses the index both as the
	// label and as the tile tag.
	String[] days = { "Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat" };
	// Built lazily by populateDataForAdate the first time a date is missing from scheduleData; its
	// presence changes which header tile setWeekHeader dims.
	ArrayList<HashMap<String, ArrayList<HashMap<String, String>>>> arrayListOfWeek;
	// Static, so it outlives this activity instance; outer keys are dd/MM/yyyy dates, and each
	// value maps keys to lists of per-period string maps.
	static HashMap<String, HashMap<String, ArrayList<HashMap<String, String>>>> scheduleData;
	Date date;
	// Header tile or label currently dimmed to alpha 0.4 as the selected day.
	View lastSelectedView;
	// When true, a right swipe on the notifications page leaves the flipper where it is.
	private static boolean flagFortodotile;

	private SearchAdapter searchAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		context = this;
		super.onCreate(savedInstanceState);
		// This activity is its own gesture listener; onFling drives page changes, and the detector
		// is fed by onTouchEvent and by both scroll views' touch listeners.
		gestureDetector = new GestureDetector(this, this);
		setContentView(R.layout.student_home);
		getIntent();
		optionrlay = (LinearLayout) getLayoutInflater()
				.inflate(R.layout.student_optionlay, null);
		setOptions(optionrlay);

		alertLayout = (RelativeLayout) getLayoutInflater().inflate(
				R.layout.stu_noti_list, null);
		studentHomepage = (RelativeLayout) getLayoutInflater().inflate(
				R.layout.student_homepage, null);
		scheduleLayout = (LinearLayout) studentHomepage
				.findViewById(R.id.clas_ll);
		dateTextView = (TextView) studentHomepage.findViewById(R.id.text);

		// Must run after studentHomepage, scheduleLayout and dateTextView are assigned, because it
		// writes the date text and the fetching message into them.
		setSchedule();

		// The order of the addView calls fixes the child indices 0, 1 and 2 that onFling,
		// onBackPressed and the tab handlers switch on.
		mainViewFlipper = (ViewFlipper) findViewById(R.id.vf_mainFlipper);
		mainViewFlipper.addView(optionrlay);
		mainViewFlipper.addView(studentHomepage);
		mainViewFlipper.addView(alertLayout);

		// Launches from a notification open the notifications page directly; otherwise the
		// schedule page is shown.
		if (isOpenedFromNotification) {
			setNotiLayout(alertLayout);
			mainViewFlipper.setDisplayedChild(2);
		} else {
			mainViewFlipper.setDisplayedChild(1);
		}
		getAllNotifications();

		LinearLayout relativeLayout = (LinearLayout) optionrlay
				.findViewById(R.id.optionmainlay);
		RoundedCornerImageView imageView = (RoundedCornerImageView) optionrlay
				.findViewById(R.id.user_image);
		// Opens the student's own profile. If jsonObject is missing a key, the JSONException skips
		// the remaining extras, but the profile still starts with studentId and isSelfProfile.
		imageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent profileIntent = new Intent(getApplicationContext(),
						StudentProfile1.class);
				profileIntent.putExtra("studentId", studentId);
				profileIntent.putExtra("isSelfProfile", true);

				try {
					if (jsonObject != null) {
						profileIntent.putExtra("studentName",
								String.valueOf(jsonObject.get("fullName")));
						// classSxn joins program and discipline with one space, e.g. program "BSc"
						// and discipline "Physics" give "BSc Physics".
						profileIntent
								.putExtra(
										"classSxn",
										String.valueOf(jsonObject
												.get("program")
												+ " "
												+ jsonObject
														.get("discipline")));
						profileIntent.putExtra("semester",
								String.valueOf(jsonObject.get("semester")));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				startActivity(profileIntent);
			}
		});

		RelativeLayout relativeLayout1 = (RelativeLayout) relativeLayout
				.findViewById(R.id.relativeLayout1);
		// getDimension returns pixels as a float; the cast truncates it to whole pixels for the
		// image fetch.
		int size = (int) getResources().getDimension(R.dimen.img_bounds);
		ImageFetcher imageFetcher = new ImageFetcher(getApplicationContext(),
				imageView, size);
		// Loads the profile photo on the shared thread pool, from LoginUtils.IMAGE_URL with
		// studentId appended.
		imageFetcher.executeOnExecutor(threadPoolExecutor, LoginUtils.IMAGE_URL
				+ studentId);

		// Returning false lets the scroll view keep scrolling; the detector only watches the
		// events so it can catch horizontal flings.
		findViewById(R.id.scrollViewOption).setOnTouchListener(
				new OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						gestureDetector.onTouchEvent(event);
						return false;
					}
				});

		studentHomepage.findViewById(R.id.scroll).setOnTouchListener(
				new OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						gestureDetector.onTouchEvent(event);
						return false;
					}
				});
		// Previous-day arrow: it parses the shown date, steps back one day, and moves only if
		// scheduleData holds that date, so navigation stays inside the fetched days.
		OnClickListener onClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
				Date dateObject = null;
				try {
					// The text may be zero-padded (written by setSchedule) or unpadded (written
					// below), e.g. day 5 shows as "05" first and "5" after an arrow tap; both
					// parse with dd/MM/yyyy.
					dateObject = sdf.parse(dateTextView.getText().toString());
					Calendar calendar = Calendar.getInstance();
					calendar.setTime(dateObject);
					calendar.add(Calendar.DATE, -1);
					dateObject = calendar.getTime();
				} catch (ParseException e) {
					e.printStackTrace();
				}
				if (scheduleData != null
						&& scheduleData.get(sdf.format(dateObject)) != null) {
					// Displays the date without zero padding, while lookups always use the padded
					// sdf.format key.
					dateTextView.setText(dateObject.getDate() + "/"
							+ (dateObject.getMonth() + 1) + "/"
							+ (dateObject.getYear() + 1900));
					// The date is known to be in scheduleData here, so the day argument 0 never
					// reaches the week-list fallback.
					populateDataForAdate(sdf.format(dateObject), 0);
				}
			}

		};
		studentHomepage.findViewById(R.id.prev_date).setOnClickListener(
				onClickListener);

		// Next-day arrow: the same steps as the previous-day arrow, but it adds one day.
		studentHomepage.findViewById(R.id.nxt_date).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						SimpleDateFormat sdf = new SimpleDateFormat(
								"dd/MM/yyyy");
						Date dateObject = null;
						try {
							dateObject = sdf.parse(dateTextView.getText()
									.toString());
							Calendar calendar = Calendar.getInstance();
							calendar.setTime(dateObject);
							calendar.add(Calendar.DATE, 1);
							dateObject = calendar.getTime();
						} catch (ParseException e) {
							e.printStackTrace();
						}
						if (scheduleData != null
								&& scheduleData.get(sdf.format(dateObject)) != null) {
							dateTextView.setText(dateObject.getDate() + "/"
									+ (dateObject.getMonth() + 1) + "/"
									+ (dateObject.getYear() + 1900));
							populateDataForAdate(sdf.format(dateObject), 0);
						}
					}
				});

		// The attendance button appears only when the leaves-and-attendance permission is set and
		// a UUID is present.
		if (MobileUtils.getJSONBoolean(LoginUtils.modulePermissions,
				"LEAVES_AND_ATTENDANCE")
				&& !TextUtils.isEmpty(LoginUtils.UUID))
			showAttendanceButton();
	}

	// Runs the course-view request in the background. onPostExecute ignores the returned Object
	// and starts the card animation, which then opens the subject.
	private void getStudentCourseView(final View v, final String subjId) {
		new LSAsyncTask(this, new DoAsASyncTask() {

			@Override
			public Object doInBackground(Object... params) {
				ArrayList<BasicNameValuePair> parameters = new ArrayList<BasicNameValuePair>();
				parameters.add(new BasicNameValuePair("moduleId",
						"notificationModule"));
				parameters.add(new BasicNameValuePair("operationId",
						"STUDENT_COURSE_VIEW"));

				ServerMethods.fetch_course_view(parameters);

				return new Object();
			}

			@Override
			public void onProgressUpdate(Object... values) {

			}

			@Override
			public void onPreExecute() {

			}

			@Override
			public void onPostExecute(Object result) {
				startClickAnimationForTimetable(v, subjId);
			}

			@Override
			public void onCancelled() {

			}

			@Override
			public void onCancelled(Object result) {

			}
		}).execute();
	}

	// Builds length day tiles in relay_tt, each labelled days[i] and tagged i, then scales them
	// in.
	public void setWeekHeader(int length) {
		int dayOfTheWeek = new Date().getDay();
		ArrayList<LinearLayout> timeTableTileView = new ArrayList();
		for (int i = 0; i < length; i++) {
			LinearLayout tilesLayout = (LinearLayout) findViewById(R.id.relay_tt);
			LinearLayout linearLayout = (LinearLayout) getLayoutInflater()
					.inflate(R.layout.timetable_tile_homescreen, tilesLayout,
							false);
			TextView textView = (TextView) linearLayout.findViewById(R.id.tt_day);
			textView.setText(days[i]);
			textView.setTag(i);
			// If arrayListOfWeek exists, today's date was missing from scheduleData, so tile 0 is
			// dimmed; otherwise today's tile is dimmed.
			if (arrayListOfWeek != null) {
				if (i == 0) {
					lastSelectedView = linearLayout;
					lastSelectedView.setAlpha(0.4f);
				}
			} else if (dayOfTheWeek == i) {
				lastSelectedView = linearLayout;
				lastSelectedView.setAlpha(0.4f);
			}
			timeTableTileView.add(linearLayout);
			tilesLayout.addView(linearLayout);
			// A tap on a day label selects it and shows that weekday of the current week.
			textView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// A tap on the label that is already selected does nothing.
					if (v.equals(lastSelectedView)) {
						return;
					}
					if (lastSelectedView != null) {
						lastSelectedView.setAlpha(1.0f);
					}

					Calendar calendar = Calendar.getInstance();
					int dayOfWeek = new Date().getDay();
					// Steps back to this week's Sunday, then forward by the tag; e.g. on a
					// Wednesday (getDay 3), tapping "Fri" (tag 5) goes back 3 days and then
					// forward 5.
					calendar.add(Calendar.DAY_OF_MONTH, -dayOfWeek);
					int dayFromMonday = Integer.parseInt(v.getTag().toString());

					lastSelectedView = v;
					lastSelectedView.setAlpha(0.4f);

					calendar.add(Calendar.DAY_OF_MONTH, dayFromMonday);

					Date monday = calendar.getTime();
					SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
					// Passes the tag as day, so a date missing from scheduleData falls back to
					// arrayListOfWeek entry tag.
					populateDataForAdate(sdf.format(monday),
							Integer.parseInt(v.getTag().toString()));
				}
			});
		}
		// Each tile grows from zero to full size about its centre over 800 ms, and fillAfter keeps
		// it at full size afterwards.
		for (int i = 0; i < length; i++) {
			ScaleAnimation animation = new ScaleAnimation(0f, 1f, 0f, 1f,
					Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF,
					.5f);
			animation.setFillAfter(true);
			animation.setDuration(800);
			animation.setStartTime(i * 200);
			timeTableTileView.get(i).setVisibility(View.VISIBLE);
			timeTableTileView.get(i).startAnimation(animation);
		}
	}

	// Draws the cards for adate, or a holiday or empty message. If scheduleData lacks adate, it
	// falls back to arrayListOfWeek at index day.
	private void populateDataForAdate(String adate, int day) {
		HashMap<String, ArrayList<HashMap<String, String>>> forAdate = scheduleData
				.get(adate);
		if (forAdate == null) {
			try {
				SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
				// The week list is built once and cached. Entry i is the date whose DAY_OF_WEEK is
				// i+1, so index 0 is Sunday of the current week. Dates missing from scheduleData
				// add null entries.
				if (arrayListOfWeek == null) {
					arrayListOfWeek = new ArrayList<HashMap<String, ArrayList<HashMap<String, String>>>>();
					Object[] keys = scheduleData.keySet().toArray();
					for (int i = 0; i < keys.length; i++) {
						Calendar calendar = Calendar.getInstance();
						calendar.set(Calendar.DAY_OF_WEEK, i + 1);
						Date date = calendar.getTime();
						HashMap<String, ArrayList<HashMap<String, String>>> arrayList = scheduleData
								.get(sdf.format(date));
						arrayListOfWeek.add(arrayList);
					}
				}
				// A day of -1, as passed by setSchedule, makes get throw; the catch then leaves
				// forAdate null.
				forAdate = arrayListOfWeek.get(day);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		TextView nothing = (TextView) studentHomepage.findViewById(R.id.nothing);

		boolean isHoliday = false;
		// A missing date or flag in ServerMethods.studentSchedule throws JSONException, which is
		// caught, so isHoliday stays false.
		try {
			isHoliday = ServerMethods.studentSchedule.getJSONObject(adate)
					.getJSONObject("99").getBoolean("isHolidayOnDay");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// A holiday takes priority over any schedule data for the date.
		if (isHoliday) {
			scheduleLayout.removeAllViews();
			nothing.setText("Today is holiday");
			nothing.setVisibility(View.VISIBLE);
		} else if (forAdate != null && forAdate.size() < 1
				&& forAdate.containsKey(adate)) {
			scheduleLayout.removeAllViews();
			nothing.setText("No schedule for today");
			nothing.setVisibility(View.VISIBLE);
		} else if (forAdate != null) {
			nothing.setVisibility(View.GONE);
			scheduleLayout.removeAllViews();
			studentHomepage.findViewById(R.id.scroll).setScrollY(0);
			scheduleList = new ArrayList<View>();
			Iterator iterator = forAdate.keySet().iterator();
			// Cards are added in the HashMap's key iteration order, which HashMap does not
			// guarantee to be sorted.
			while (iterator.hasNext()) {
				String key = String.valueOf(iterator.next());
				ArrayList<HashMap<String, String>> schedule1 = forAdate
						.get(String.valueOf(key));
				// Empty or missing period lists produce no cards.
				if (schedule1 != null && schedule1.size() > 0) {
					setScheduleTile(schedule1, 0);
				}
			}
			// Runs even when no card was built, in which case only the date bar background is
			// animated.
			startAnimation();
		}
	}

	// Shows today's date and a fetching message, then loads the weekly timetable in the
	// background.
	private void setSchedule() {
		Date date = new Date();
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
		dateTextView.setText(dateFormat.format(date));
		final TextView noData = (TextView) studentHomepage
				.findViewById(R.id.nothing);
		noData.setText("Fetching Schedule...");
		noData.setVisibility(View.VISIBLE);
		// Empties the shared schedule JSON before the fetch, so the holiday checks in
		// populateDataForAdate never see an earlier fetch's flags.
		ServerMethods.studentSchedule = new JSONObject();
		new LSAsyncTask(this, new DoAsASyncTask() {

			@Override
			public Object doInBackground(Object... params) {
				ArrayList<BasicNameValuePair> parameters = new ArrayList<BasicNameValuePair>();
				parameters.add(new BasicNameValuePair("moduleId",
						"studentTimeTableModule"));
				parameters.add(new BasicNameValuePair("operationId",
						"FETCH_WEEKLY_TIMETABLE"));

				Object studentSchedule = ServerMethods
						.fetch_weekly_time_table_new(parameters,
								StudentHomePageActivityNew.this);
				return studentSchedule;
			}

			@Override
			public void onProgressUpdate(Object... values) {

			}

			@Override
			public void onPreExecute() {

			}

			@Override
			public void onPostExecute(Object result) {
				noData.setVisibility(View.GONE);
				// A String or null result counts as failure and shows "Nothing to show"; any other
				// object is cast to the schedule map.
				if (!(result instanceof String) & result != null) {
					scheduleData = (HashMap<String, HashMap<String, ArrayList<HashMap<String, String>>>>) result;

					String date = setTimeTableForCurrentDay();
					// This runs before setWeekHeader: if today is absent, populateDataForAdate
					// builds arrayListOfWeek, and the header then dims tile 0 instead of today's
					// tile.
					populateDataForAdate(date, -1);
					// One header tile per fetched date.
					setWeekHeader(scheduleData.size());
				} else {
					noData.setText("Nothing to show");
					noData.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onCancelled() {

			}

			@Override
			public void onCancelled(Object result) {

			}
		}).execute();
	}

	/*******************************************************************************************
	 * Description: Returns today's date formatted as dd/MM/yyyy, the key used
	 * in the time table data
	 * 
	 * @return
	 */
	private String setTimeTableForCurrentDay() {
		Date todaysDate = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
		String dayOfTheWeek = sdf.format(todaysDate);

		return dayOfTheWeek;

	}

	// Grows the date bar background from scale 0 over 1000 ms, then slides every card in
	// scheduleList up into place.
	private void startAnimation() {
		com.torlevex.LSA_College.util.common.AnimatedScaleDrawable scaleDrawable = new com.torlevex.LSA_College.util.common.AnimatedScaleDrawable(
				getResources().getDrawable(R.drawable.homepage_background_tile));
		scaleDrawable.setDuration(1000);
		scaleDrawable.setFromScale(0f);
		findViewById(R.id.date_rl).setBackgroundDrawable(scaleDrawable);

		List<Animator> animList = new ArrayList<Animator>(scheduleList.size());
		@SuppressWarnings("deprecation")
		int height = getWindowManager().getDefaultDisplay().getHeight();
		int i;
		for (i = 0; i < scheduleList.size(); i++) {
			final int finalI = i;
			View view = scheduleList.get(finalI);
			// Each card stays invisible until its own animation starts, so delayed cards do not
			// flash at their final position.
			view.setVisibility(View.INVISIBLE);
			scheduleLayout.addView(view);
			// scheduleLayout was cleared before this loop, so child i is the card just added.
			final View child = scheduleLayout.getChildAt(finalI);
			// Start offsets shrink toward the screen height; e.g. with a height of 1920, cards 0,
			// 1 and 2 start 960, 1440 and 1600 px lower.
			Animator anim = ObjectAnimator.ofFloat(child, "translationY",
					height - height / ((finalI + 1) * 2), 0);
			anim.setInterpolator(new DecelerateInterpolator());
			// Staggers the cards 100 ms apart.
			anim.setStartDelay(finalI * 100);
			anim.addListener(new AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {
					// scheduleList may have been replaced by a shorter list for another date while
					// this animation was pending.
					if (finalI >= scheduleList.size()) {
						return;
					}
					// Scrolling stays off while cards move, so the user cannot scroll the list
					// mid-animation.
					scheduleLayout.getChildAt(finalI).setVisibility(View.VISIBLE);
					((CustomScrollView) studentHomepage.findViewById(R.id.scroll))
							.setIsScrollable(false);
				}

				@Override
				public void onAnimationRepeat(Animator animation) {

				}

				@Override
				public void onAnimationEnd(Animator animation) {
					// Only the last card's end turns scrolling back on.
					if (finalI == scheduleList.size() - 1) {
						((CustomScrollView) studentHomepage.findViewById(R.id.scroll))
								.setIsScrollable(true);
					}
				}

				@Override
				public void onAnimationCancel(Animator animation) {
					// A cancelled animation still makes its card visible, if that card is still
					// attached.
					View childAt = scheduleLayout.getChildAt(finalI);
					if (childAt == null) {
						return;
					}
					childAt.setVisibility(View.VISIBLE);
				}
			});
			animList.add(anim);
		}
		AnimatorSet s = new AnimatorSet();
		// The set's 500 ms duration and decelerate interpolator apply to every card animation,
		// while each card keeps its own start delay.
		s.playTogether(animList);
		s.setDuration(500);
		s.setInterpolator(new DecelerateInterpolator());
		s.start();
	}

	// Inflates one schedule_card for each period map in schedule1 and appends it to scheduleList;
	// nothing is attached to the layout here.
	private void setScheduleTile(ArrayList<HashMap<String, String>> schedule1,
			int class_no) {

		if (schedule1 == null) {
			return;
		}

		Iterator<HashMap<String, String>> iterator = schedule1.iterator();
		View view = null;
		while (iterator.hasNext()) {
			view = getLayoutInflater().inflate(R.layout.schedule_card,
					scheduleLayout, false);

			HashMap<String, String> hashMap = iterator.next();
			String isTeacherOnLeave = hashMap.get("isTeacherOnLeave");
			if (view != null) {
				// When the teacher is on leave, the card's main background is made transparent.
				if (isTeacherOnLeave != null && isTeacherOnLeave.equals("true")) {
					view.findViewById(R.id.main).setBackgroundColor(
							getResources().getColor(android.R.color.transparent));
				}
				view.findViewById(R.id.class_sxn).setVisibility(View.GONE);
			}

			String subjectName = hashMap.get("subjName");
			boolean isBreak = !TextUtils.isEmpty(subjectName);
			// Only cards with a non-empty subjName get the lecture icon and a click handler; the
			// others show "--" and cannot be tapped.
			if (isBreak) {
				view.findViewById(R.id.icon).setBackgroundDrawable(
						getResources().getDrawable(R.drawable.lecture));
				((TextView) view.findViewById(R.id.subject)).setText(subjectName);
				final String subjId = hashMap.get("subjId");
				// Captures this period's subjId, so each card opens its own subject.
				view.setOnClickListener(v -> getStudentCourseView(v, subjId));
			} else {
				((TextView) view.findViewById(R.id.subject)).setText("--");
			}

			// Trim "HH:mm:ss" down to "HH:mm"
			String time = hashMap.get("fromTime");
			if (!TextUtils.isEmpty(time)) {
				String[] split = time.split("[:]");
				// e.g. "09:30:00" becomes "09:30"; "09:30" splits into two parts and stays as it
				// is.
				if (split.length > 2) {
					time = split[0] + ":" + split[1];
				}
			}
			Utility.setText((TextView) view.findViewById(R.id.time), time);

			// A non-empty code is shown with a separator, e.g. "CS101 : ".
			if (!TextUtils.isEmpty(hashMap.get("subjectCode"))) {
				Utility.setText((TextView) view.findViewById(R.id.subj_code),
						hashMap.get("subjectCode") + " : ");
			} else {
				Utility.setText((TextView) view.findViewById(R.id.subj_code),
						hashMap.get("subjectCode"));
			}

			Utility.setText((TextView) view.findViewById(R.id.staff_name),
					hashMap.get("staffName"));
			// The "Room : " prefix depends on the subject code being present, not on roomName.
			if (!TextUtils.isEmpty(hashMap.get("subjectCode"))) {
				Utility.setText((TextView) view.findViewById(R.id.tv_room_no),
						"Room : " + hashMap.get("roomName"));
			} else {
				Utility.setText((TextView) view.findViewById(R.id.tv_room_no),
						hashMap.get("roomName"));
			}

			view.findViewById(R.id.mark_ll).setVisibility(View.GONE);

			// The topic text is parsed from a JSON string; if parsing fails, the topic view keeps
			// its layout default.
			if (hashMap.get("lecturePlanOfPeriod") != null) {
				JSONObject object;
				try {
					object = new JSONObject(
							hashMap.get("lecturePlanOfPeriod"));
					String topicLinked = object.getString("topicLinked");
					Utility.setText((TextView) view.findViewById(R.id.topic),
							topicLinked);

				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				view.findViewById(R.id.topic).setVisibility(View.GONE);
			}
			scheduleList.add(view);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// After a card was tapped, returning here plays the same drawable in reverse on that card;
		// the timer cancels itself after 300 ms.
		if (scaleDrawable != null) {
			scaleDrawable.setInvertTransformation(true);
			selectedView.setBackgroundDrawable(scaleDrawable);
			scaleDrawable.start();

			final Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					timer.cancel();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {

						}
					});
				}
			}, 300);
		}
	}

	// Grows the tap background over 300 ms, then opens StudentActivity with value as cls_id once a
	// 300 ms timer fires.
	private void startClickAnimationForTimetable(View v, final String value) {
		selectedView = v;
		drawable = v.getBackground();
		scaleDrawable = new AnimatedScaleDrawable(
				getResources().getDrawable(R.drawable.learningtrigger_bg));
		scaleDrawable.setDuration(300);
		scaleDrawable.setFromScale(0f);
		scaleDrawable.setInvertTransformation(false);
		v.setBackgroundDrawable(scaleDrawable);
		scaleDrawable.start();
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				timer.cancel();
				Intent intent = new Intent(StudentHomePageActivityNew.this,
						StudentActivity.class);
				intent.putExtra("cls_id", value);
				startActivity(intent);
			}
		}, 300);

	}

	// Presses the card in: it scales to 0.9, moves 10 px down and fades to 0.8 over 100 ms, then
	// reverses once; the intent is started when the alpha animation ends.
	private void startClickAnimation(View v, final String value) {
		ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(v, "scaleX", .9f);
		scaleXAnim.setDuration(100);
		scaleXAnim.setRepeatMode(ObjectAnimator.REVERSE);
		scaleXAnim.setRepeatCount(1);
		scaleXAnim.start();
		ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(v, "scaleY", .9f);
		scaleYAnim.setDuration(100);
		scaleYAnim.setRepeatMode(ObjectAnimator.REVERSE);
		scaleYAnim.setRepeatCount(1);
		scaleYAnim.start();
		ObjectAnimator yAnim = ObjectAnimator.ofFloat(v, "translationY", 0f,
				10f);
		yAnim.setDuration(100);
		yAnim.setRepeatMode(ObjectAnimator.REVERSE);
		yAnim.setRepeatCount(1);
		yAnim.start();
		ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(v, "alpha", 1.0f,
				.8f);
		alphaAnim.setDuration(100);
		alphaAnim.setRepeatMode(ObjectAnimator.REVERSE);
		alphaAnim.setRepeatCount(1);
		alphaAnim.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				Intent intent = new Intent(StudentHomePageActivityNew.this,
						StudentActivity.class);
				intent.putExtra("cls_id", value);
				startActivity(intent);
			}
		});
		alphaAnim.start();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onBackPressed() {
		// The notifications page and the options page both go back to the schedule page.
		if (mainViewFlipper.getDisplayedChild() == 2) {
			mainViewFlipper.setInAnimation(this, R.anim.student_slide_in_right);
			mainViewFlipper.setOutAnimation(this, R.anim.student_slide_out_left);
			btn_logo_on_selection_unSelection();
			mainViewFlipper.setDisplayedChild(1);
		}

		else if (mainViewFlipper.getDisplayedChild() == 1) {
			// On the schedule page, the first press only shows a Toast and sets back; a later
			// press finishes the activity.
			if (back) {
				finish();
			} else {
				Toast.makeText(context, "Press back again to exit",
						Toast.LENGTH_SHORT).show();
				back = true;
			}
		} else {
			mainViewFlipper.setInAnimation(this, R.anim.student_slide_in_right);
			mainViewFlipper.setOutAnimation(this, R.anim.student_slide_out_left);
			btn_logo_on_selection_unSelection();
			mainViewFlipper.setDisplayedChild(1);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches that reach the activity also feed the gesture detector, so flings outside the
		// scroll views change pages too.
		gestureDetector.onTouchEvent(event);
		return super.onTouchEvent(event);
	}

	// Set by the first back press on the schedule page.
	private boolean back;

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		if (e1 != null & e2 != null) {
			// Only horizontal travel over 120 px counts; a positive e1 minus e2 means a swipe to
			// the left.
			if (Math.abs(e1.getRawX() - e2.getRawX()) > 120) {
				if (e1.getRawX() - e2.getRawX() > 0) {

					switch (mainViewFlipper.getDisplayedChild()) {
					case 0:
						mainViewFlipper.setInAnimation(StudentHomePageActivityNew.this,
								R.anim.student_slide_in_right);
						mainViewFlipper.setOutAnimation(StudentHomePageActivityNew.this,
								R.anim.student_slide_out_left);
						btn_logo_on_selection_unSelection();
						mainViewFlipper.setDisplayedChild(1);
						break;
					// Swiping left from the schedule page refreshes the notifications before they
					// are shown.
					case 1:
						setNotiLayout(alertLayout);
						getAllNotifications();
						mainViewFlipper.setInAnimation(StudentHomePageActivityNew.this,
								R.anim.student_slide_in_right);
						mainViewFlipper.setOutAnimation(StudentHomePageActivityNew.this,
								R.anim.student_slide_out_left);
						btn_profile_selection_unSelection();
						mainViewFlipper.setDisplayedChild(2);
						break;
					case 2:
						// Last page: nudge the flipper and bounce it back
						float fromXDelta = mainViewFlipper.getX();
						float toXDelta = -(e1.getX() - e2.getX()) / 2;
						float y = mainViewFlipper.getY();
						TranslateAnimation translateAnimation = new TranslateAnimation(
								fromXDelta, toXDelta, y, y);
						translateAnimation.setInterpolator(new LinearInterpolator());
						translateAnimation.setDuration(300);
						translateAnimation.start();
						final float finalToXDelta = toXDelta;
						translateAnimation
								.setAnimationListener(new AnimationListener() {
									@Override
									public void onAnimationStart(
											Animation animation) {

									}

									@Override
									public void onAnimationRepeat(
											Animation animation) {

									}

									@Override
									public void onAnimationEnd(Animation animation) {
										// The return trip starts once the pull ends and bounces
										// over 1200 ms.
										TranslateAnimation animation1 = new TranslateAnimation(
												finalToXDelta, fromXDelta, y, y);
										animation1
												.setInterpolator(new BounceInterpolator());
										animation1.setDuration(1200);
										mainViewFlipper.startAnimation(animation1);
									}
								});
						mainViewFlipper.startAnimation(translateAnimation);
						break;
					}
				} else {
					switch (mainViewFlipper.getDisplayedChild()) {
					case 2:
						if (flagFortodotile) {
							break;
						}
						mainViewFlipper.setInAnimation(StudentHomePageActivityNew.this,
								R.anim.student_slide_in_right);
						mainViewFlipper.setOutAnimation(StudentHomePageActivityNew.this,
								R.anim.student_slide_out_left);
						btn_logo_on_selection_unSelection();
						mainViewFlipper.setDisplayedChild(1);
						break;
					// Swiping right from the schedule page reloads the college name and mini
					// profile before the options page is shown.
					case 1:
						com.torlevex.LSA_College.server.staff.ServerMethods
								.getCollegeName(StudentHomePageActivityNew.this,
										optionrlay);
						getStudentMiniProfileData(optionrlay);
						mainViewFlipper.setInAnimation(StudentHomePageActivityNew.this,
								R.anim.student_slide_in_left);
						mainViewFlipper.setOutAnimation(StudentHomePageActivityNew.this,
								R.anim.student_slide_out_right);
						btn_option_selection_unSelection();
						mainViewFlipper.setDisplayedChild(0);
						break;
					}
				}
			}
		}
		// Always returns false, so the event is never reported as consumed.
		return false;
	}


	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public void btn_logo_on_click(View v) {
		btn_logo_on_selection_unSelection();
		// No animations are set here, so the flipper reuses whichever ones were set last.
		if (mainViewFlipper.getDisplayedChild() != 1) {
			mainViewFlipper.setDisplayedChild(1);
		}
	}

	@Override
	public void btn_option_on_click(View v) {
		btn_option_selection_unSelection();
		// Hides the soft keyboard while switching pages.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// The toggle in the base class decides the direction: when selected, it shows the
		// refreshed options page; otherwise it returns to the schedule page.
		if (isOptionsBtnSelected) {
			com.torlevex.LSA_College.server.staff.ServerMethods.getCollegeName(this,
					optionrlay);
			getStudentMiniProfileData(optionrlay);
			mainViewFlipper.setInAnimation(StudentHomePageActivityNew.this,
					R.anim.student_slide_in_left);
			mainViewFlipper.setOutAnimation(StudentHomePageActivityNew.this,
					R.anim.student_slide_out_right);
			mainViewFlipper.setDisplayedChild(0);
		} else {
			mainViewFlipper.setInAnimation(StudentHomePageActivityNew.this,
					R.anim.student_slide_in_right);
			mainViewFlipper.setOutAnimation(StudentHomePageActivityNew.this,
					R.anim.student_slide_out_left);
			mainViewFlipper.setDisplayedChild(1);
		}
	}

	@Override
	public void btn_profile_on_click(View v) {
		btn_profile_selection_unSelection();

		// When selected, it refreshes and shows the notifications page; otherwise it returns to
		// the schedule page.
		if (isProfileBtnSelected) {
			setNotiLayout(alertLayout);
			getAllNotifications();
			mainViewFlipper.setInAnimation(StudentHomePageActivityNew.this,
					R.anim.student_slide_in_right);
			mainViewFlipper.setOutAnimation(StudentHomePageActivityNew.this,
					R.anim.student_slide_out_left);
			mainViewFlipper.setDisplayedChild(2);
		} else {
			mainViewFlipper.setInAnimation(StudentHomePageActivityNew.this,
					R.anim.student_slide_in_left);
			mainViewFlipper.setOutAnimation(StudentHomePageActivityNew.this,
					R.anim.student_slide_out_right);
			mainViewFlipper.setDisplayedChild(1);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Shows the notifications stored in the "Notification" preferences and
	 * clears them.
	 */
	void showNotification() {
		SharedPreferences sharedPref = getSharedPreferences("Notification",
				Context.MODE_PRIVATE);
		int showNotificationCount = sharedPref.getInt("count", 0);
		if (showNotificationCount == 0) {
			return;
		}
		SharedPreferences.Editor editor = sharedPref.edit();
		ArrayList<HashMap<String, Object>> dataToshow = new ArrayList<HashMap<String, Object>>();
		// Stored keys are 1-based, e.g. a count of 3 reads title1 to title3 together with the
		// matching description and uploadDate keys; a missing key yields an empty string.
		for (int i = 1; i <= showNotificationCount; i++) {
			HashMap<String, Object> hm = new HashMap<String, Object>();
			String titleString = sharedPref.getString("title" + i, "");
			String descriptionString = sharedPref
					.getString("description" + i, "");
			String uploadDateString = sharedPref.getString("uploadDate" + i,
					"");
			hm.put("title", titleString);
			hm.put("description", descriptionString);
			hm.put("uploadDate", uploadDateString);
			dataToshow.add(hm);
		}
		// clear removes count as well, so the next call returns early until new notifications are
		// stored.
		editor.clear();
		editor.commit();
		ActionBarBaseClass.showNotification(dataToshow, showNotificationCount);
	}

	public void startNotificationFetchingLoop() {
	}

}
