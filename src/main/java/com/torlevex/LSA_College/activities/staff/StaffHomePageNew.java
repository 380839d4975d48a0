/*
 * Runs the staff home screen: a three-page ViewPager whose middle page lists one day's lectures as
 * animated cards, with an options page on the left and a notifications and to-do page on the
 * right. Loading flows from onResume, the refresh button or the day arrows into setSchedule, which
 * asks ServerMethods.fetchStaffSchedule for the day and hands the result to scheduleOnPostExecute;
 * that method builds cards through setScheduleTile into scheduleList and plays one of three entry
 * animations that attach them. Each card can open attendance marking, the class screen, or an edit
 * dialog whose cancel path goes through editLecture, which posts UPDATE_TIMETABLE and restarts
 * this activity on success. The date field holds the shown day and is read by the arrows, the
 * cards and attendance marking, while the static cancel fields carry the popup's choice into
 * editLecture.
 */
package com.torlevex.LSA_College.activities.staff;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.ViewPager.OnPageChangeListener;

import com.google.gson.Gson;
import com.torlevex.LSA_College.R;
import com.torlevex.LSA_College.components.CustomScrollView;
import com.torlevex.LSA_College.server.common.ServerConnection;
import com.torlevex.LSA_College.server.staff.ServerMethods;
import com.torlevex.LSA_College.system.common.DoAsASyncTask;
import com.torlevex.LSA_College.system.common.JSonHelper;
import com.torlevex.LSA_College.system.common.LSAsyncTask;
import com.torlevex.LSA_College.system.common.LoginUtils;
import com.torlevex.LSA_College.system.common.Utility;
import com.torlevex.LSA_College.util.common.MobileUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Staff home activity; the inherited button flags and page callbacks are driven from the pager
 * listener and the click handlers below.
 */
public class StaffHomePageNew extends LSAStaffActionBarBaseClass {

	ViewPager viewPager;
	/**
	 * Schedule page, inflated on its own and attached by SimplePagerAdapter at position 1, so the
	 * schedule views are found inside it rather than in the activity's content view.
	 */
	RelativeLayout staffHomeLayout;
	/**
	 * Options page, shown at pager position 0.
	 */
	LinearLayout optionsLayout;
	/**
	 * Notifications and to-do page, shown at pager position 2 and refilled each time that page is
	 * selected.
	 */
	RelativeLayout noti_todo_layout;
	private Context context;
	private ProgressDialog progressDialog;
	/**
	 * Network state read once in onCreate; offline cards read attendance from the local record,
	 * hide the edit icon and skip the time check.
	 */
	private boolean connected;
	/**
	 * Day whose schedule is shown; the arrows step it, setSchedule replaces it, and
	 * setScheduleTile may reset its clock time to midnight in place.
	 */
	Date date;
	LinearLayout scheduleLayout;
	TextView dateTextView;
	ImageButton refreshBtn;
	PopupWindow datePopup;
    LinearLayout datePickerLayout;
	/**
	 * Cards built for the current day, filled by setScheduleTile and attached by the animation
	 * methods; stays null until a day with at least one entry loads, which is what makes onResume
	 * load the schedule.
	 */
	ArrayList<View> scheduleList;
	/**
	 * The day arrows start hidden and are shown by scheduleOnPostExecute according to the weekday
	 * of the loaded day.
	 */
	private View viewNextDate;
	private View viewPrevDate;
	
	Activity activity;

	/**
	 * Staff array taken from the screenObj field of the GET_STAFF_LIST reply; sent to the staff
	 * search screen by showSubstituteDialog.
	 */
	JSONArray staffList;

	@SuppressLint("SimpleDateFormat")
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.staff_home);

		// The application context is kept for building planner intents from the edit dialog.
		context = StaffHomePageNew.this.getApplicationContext();
		activity = this;
		connected = Utility.isConnectedToNetwork(activity);
		// The cancel choice lives in static fields that outlive any one instance, so each new
		// screen starts from "not all periods" and no selected period.
		isCancelAll = false;
		cancelSelectedPeriod = "";
        // Inflated with no parent because the pager adapter adds this view to its container
        // itself.
        staffHomeLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.activity_staff_home_page_new, null);

		optionsLayout = (LinearLayout) getLayoutInflater().inflate(
				R.layout.staff_options1, null);
		setOptions(optionsLayout);

		noti_todo_layout = (RelativeLayout) getLayoutInflater().inflate(
				R.layout.noti_list, null);

		// The pager is the only view looked up in the activity's own layout; the others come from
		// the inflated pages.
		viewPager = (ViewPager) findViewById(R.id.viewPager);

		scheduleLayout = (LinearLayout) staffHomeLayout.findViewById(R.id.clas_ll);
		dateTextView = (TextView) staffHomeLayout.findViewById(R.id.text);
		refreshBtn = (ImageButton) staffHomeLayout.findViewById(R.id.imageButton_refresh);
		dateTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setDatePickerClick(dateTextView);
			}
		});
		staffHomeLayout.findViewById(R.id.viewClasses).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(StaffHomePageNew.this,StaffYourClassesActivity.class);
				StaffHomePageNew.this.startActivity(intent);
			}
		});

		// The previous arrow moves one day back with operation 2, which slides the new cards in
		// from the left; the next arrow moves one day ahead with operation 1, sliding them in from
		// the right.
		viewPrevDate = staffHomeLayout.findViewById(R.id.prev_date);
		viewPrevDate.setOnClickListener(view -> {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			calendar.add(Calendar.DAY_OF_MONTH,-1);
			setSchedule(calendar.getTime(),2);
		});
		viewNextDate = staffHomeLayout.findViewById(R.id.nxt_date);
		viewNextDate.setOnClickListener(view -> {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			calendar.add(Calendar.DAY_OF_MONTH,1);
			setSchedule(calendar.getTime(),1);
		});

		viewPrevDate.setVisibility(View.INVISIBLE);
		viewNextDate.setVisibility(View.INVISIBLE);

		// The pager is set up before date is set; the first schedule load happens later in
		// onResume, when scheduleList is still null.
		setViewPager();
		date = new Date();
		dateTextView.setText(MobileUtils.formatDate(date));
	}
	
	/**
	 * Attaches the three fixed pages and reacts to page changes: page 0 marks the options button,
	 * disarms the double-back exit and refreshes the college name; page 2 marks the notifications
	 * button and refills that page; page 1 resets the button states.
	 */
	private void setViewPager(){
		final SimplePagerAdapter simplePagerAdapter = new SimplePagerAdapter();
		viewPager.setAdapter(simplePagerAdapter);

		viewPager.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				if (position == 0) {
					isOptionsBtnSelected = true;
					optionsBtn.setImageDrawable(getResources().getDrawable(
							R.drawable.staff_options_hover));
					back =false;
					ServerMethods.getCollegeName(activity, optionsLayout);
				} else if (position == 2) {
					isProfileBtnSelected = true;
					profileBtn.setImageDrawable(getResources()
							.getDrawable(R.drawable.notification_hover));
					back =false;
					setNotiTodoLayout(noti_todo_layout);
				} else if (position == 1) { 
					btn_logo_on_selection_unSelection();
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		// Opening from a notification starts on the notifications page (2), which the listener
		// above fills; otherwise the app opens on the schedule (1).
		if(isOpenedFromNotification)
			viewPager.setCurrentItem(2);
		else
			viewPager.setCurrentItem(1);
	}

	/**
	 * Attaches every card hidden and slides each one up from a full screen height below its place,
	 * each start delayed 200 ms more than the previous card, so three cards start at 0, 200 and
	 * 400 ms and the set ends near 900 ms. Scrolling is locked when a card starts and unlocked
	 * when the whole set ends.
	 */
	private void startAnimation(){
		ArrayList<Animator> animators = new ArrayList<>(scheduleList.size());
		int height = getWindowManager().getDefaultDisplay().getHeight();
		for (int i = 0; i < scheduleList.size(); i++) {
			View view = scheduleList.get(i);
			// A card stays invisible until its own animation starts, because the translation only
			// takes effect once its delayed start fires; shown earlier, it would sit at its final
			// spot first.
			view.setVisibility(View.INVISIBLE);
			scheduleLayout.addView(view);
			// Child index i matches scheduleList index i only because scheduleOnPostExecute
			// empties the layout before the cards are added.
			ObjectAnimator animator = ObjectAnimator.ofFloat(scheduleLayout.getChildAt(i), "translationY", height, 0);
			animator.setInterpolator(new DecelerateInterpolator());
			animator.setStartDelay(i*200);
			int finalI = i;
			animator.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animator) {
					// If the layout was emptied before this delayed start fires there is no child
					// at this index, and the card is neither shown nor scroll-locked.
					if (scheduleLayout.getChildAt(finalI) != null) {
						scheduleLayout.getChildAt(finalI).setVisibility(View.VISIBLE);
						((CustomScrollView)staffHomeLayout.findViewById(R.id.scroll)).setIsScrollable(false);
					}
				}

				@Override
				public void onAnimationEnd(Animator animator) {

				}

				@Override
				public void onAnimationCancel(Animator animator) {
					scheduleLayout.getChildAt(finalI).setVisibility(View.VISIBLE);
				}

				@Override
				public void onAnimationRepeat(Animator animator) {

				}
			});
			animators.add(animator);
		}

		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.playTogether(animators);
		// The set's duration of 500 ms replaces each card's own duration, while the staggered
		// start delays still apply.
		animatorSet.setDuration(500);
		animatorSet.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animator) {
			}

			@Override
			public void onAnimationEnd(Animator animator) {
				((CustomScrollView)staffHomeLayout.findViewById(R.id.scroll)).setIsScrollable(true);
			}

			@Override
			public void onAnimationCancel(Animator animator) {

			}

			@Override
			public void onAnimationRepeat(Animator animator) {

			}
		});
		animatorSet.setInterpolator(new DecelerateInterpolator());
		animatorSet.start();
	}

	/**
	 * Entry animation used after stepping to the next day: all cards start together one screen
	 * width to the right and slide to their place in 500 ms, with scrolling locked for the whole
	 * set.
	 */
	private void startIncrementAnimation(){
		ArrayList<Animator> animators = new ArrayList<>(scheduleList.size());
		int width = getWindowManager().getDefaultDisplay().getWidth();
		for (int i = 0; i < scheduleList.size(); i++) {
			View view = scheduleList.get(i);
			view.setVisibility(View.INVISIBLE);
			scheduleLayout.addView(view);
			// Starting at the full screen width puts each card just past the right edge.
			ObjectAnimator animator = ObjectAnimator.ofFloat(scheduleLayout.getChildAt(i), "translationX", width, 0);
			animator.setInterpolator(new DecelerateInterpolator());
			int finalI = i;
			animator.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animator) {
					scheduleLayout.getChildAt(finalI).setVisibility(View.VISIBLE);
				}

				@Override
				public void onAnimationEnd(Animator animator) {

				}

				@Override
				public void onAnimationCancel(Animator animator) {
					if (scheduleLayout.getChildAt(finalI) != null) {
						scheduleLayout.getChildAt(finalI).setVisibility(View.VISIBLE);
					}
				}

				@Override
				public void onAnimationRepeat(Animator animator) {

				}
			});
			animators.add(animator);
		}

		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.playTogether(animators);
		animatorSet.setDuration(500);
		animatorSet.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animator) {
				((CustomScrollView)staffHomeLayout.findViewById(R.id.scroll)).setIsScrollable(false);
			}

			@Override
			public void onAnimationEnd(Animator animator) {
				((CustomScrollView)staffHomeLayout.findViewById(R.id.scroll)).setIsScrollable(true);
			}

			@Override
			public void onAnimationCancel(Animator animator) {

			}

			@Override
			public void onAnimationRepeat(Animator animator) {

			}
		});
		animatorSet.setInterpolator(new DecelerateInterpolator());
		animatorSet.start();

	}
	/**
	 * Entry animation used after stepping to the previous day: all cards start one screen width to
	 * the left and slide into place together in 500 ms.
	 */
	private void startDecrementAnimation(){
		ArrayList<Animator> animators = new ArrayList<>(scheduleList.size());
		int width = getWindowManager().getDefaultDisplay().getWidth();
		for (int i = 0; i < scheduleList.size(); i++) {
			View view = scheduleList.get(i);
			view.setVisibility(View.INVISIBLE);
			scheduleLayout.addView(view);
			// A negative width starts each card just past the left edge.
			ObjectAnimator animator = ObjectAnimator.ofFloat(scheduleLayout.getChildAt(i), "translationX", -width, 0);
			animator.setInterpolator(new DecelerateInterpolator());
			int finalI = i;
			animator.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animator) {
					scheduleLayout.getChildAt(finalI).setVisibility(View.VISIBLE);
				}

				@Override
				public void onAnimationEnd(Animator animator) {

				}

				@Override
				public void onAnimationCancel(Animator animator) {
					if (scheduleLayout.getChildAt(finalI) != null) {
						scheduleLayout.getChildAt(finalI).setVisibility(View.VISIBLE);
					}
				}

				@Override
				public void onAnimationRepeat(Animator animator) {

				}
			});
			animators.add(animator);
		}

		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.playTogether(animators);
		animatorSet.setDuration(500);
		animatorSet.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animator) {
				((CustomScrollView)staffHomeLayout.findViewById(R.id.scroll)).setIsScrollable(false);
			}

			@Override
			public void onAnimationEnd(Animator animator) {
				((CustomScrollView)staffHomeLayout.findViewById(R.id.scroll)).setIsScrollable(true);
			}

			@Override
			public void onAnimationCancel(Animator animator) {

			}

			@Override
			public void onAnimationRepeat(Animator animator) {

			}
		});
		animatorSet.setInterpolator(new DecelerateInterpolator());
		animatorSet.start();

	}

	/**
	 * Builds one card for scheduleMap and appends it to scheduleList without adding it to the
	 * layout. Keys read with get(...).toString(), among them fromTime, progId, progMode,
	 * disciplineId, stageId, subjId, sxnId, sxnGrpId, periodNo and isAssignmentOnPeriod, must be
	 * present or building the card throws. When the entry has a time key, the date argument is
	 * reset to midnight in place.
	 */
	@SuppressLint("ClickableViewAccessibility")
	private void setScheduleTile(Date date, final HashMap<String, Object> scheduleMap) {
		// Inflating against scheduleLayout without attaching gives the card that layout's
		// parameters while leaving the attach to the animation methods.
		View view = getLayoutInflater().inflate(R.layout.schedule_card, scheduleLayout, false);

		view.findViewById(R.id.staff_name).setVisibility(View.GONE);

		// Icon by activity type: 1 lecture, 2 lab with an exam icon when isTestOnPeriod is true, 3
		// tutorial with a quiz icon when it is true; other types keep the layout's icon. The value
		// must be an Integer for this cast to unbox.
		switch ((int) scheduleMap.get("actvityTypeId")) {
		case 1:
			((ImageView) view.findViewById(R.id.icon))
					.setImageDrawable(getResources().getDrawable(
							R.drawable.lecture));
			break;
		case 2:
			if (Boolean.parseBoolean((scheduleMap.get("isTestOnPeriod")
					.toString()))) {
				((ImageView) view.findViewById(R.id.icon))
						.setImageDrawable(getResources().getDrawable(
								R.drawable.lab_exam));
			} else {
				((ImageView) view.findViewById(R.id.icon))
						.setImageDrawable(getResources().getDrawable(
								R.drawable.labnew));
			}
			break;
		case 3:
			if (Boolean.parseBoolean((scheduleMap.get("isTestOnPeriod")
					.toString()))) {
				((ImageView) view.findViewById(R.id.icon))
						.setImageDrawable(getResources().getDrawable(
								R.drawable.tutequiz));
			}
			else {
				((ImageView) view.findViewById(R.id.icon))
						.setImageDrawable(getResources().getDrawable(
								R.drawable.tute));
			}
			break;
		default:
			break;
		}
		// Only entries with a time key get the edit dialog and the date- and time-based visibility
		// of the edit icon.
		if (scheduleMap.containsKey("time")) {
			// The edit dialog offers reschedule, transfer and add lecture, which open
			// AddEditPlannerActivity with the day, the entry as JSON and operations 1, 2 and 4,
			// and cancel, which ends in editLecture with operation 3.
			view.findViewById(R.id.icon_edit).setOnClickListener(view13 -> {
                View scheduleView = LayoutInflater.from(StaffHomePageNew.this).inflate(R.layout.activity_staff_add_session, null, false);
                Button reschedule = (Button) scheduleView.findViewById(R.id.reschedule);
                Button transfer = (Button) scheduleView.findViewById(R.id.transfer);
                Button addLecture = (Button) scheduleView.findViewById(R.id.add_lecture);
                Button cancel = (Button) scheduleView.findViewById(R.id.cancel);
                final AlertDialog alert = new AlertDialog.Builder(StaffHomePageNew.this).setView(scheduleView).create();
                reschedule.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View scheduleView) {
                        Intent intent = new Intent(context, AddEditPlannerActivity.class);
                        intent.putExtra("SCHEDULE_DATE", date);
                        intent.putExtra("IS_FOR_LEAVE", false);
                        intent.putExtra("SCHEDULE_DATA", new Gson().toJson(scheduleMap));
                        intent.putExtra("OPERATION", (short) 1);
                        startActivity(intent);
                        alert.dismiss();
                    }
                });
                transfer.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View scheduleView) {
                        Intent intent = new Intent(context, AddEditPlannerActivity.class);
                        intent.putExtra("SCHEDULE_DATE", date);
                        intent.putExtra("SCHEDULE_DATA", new Gson().toJson(scheduleMap));
                        intent.putExtra("OPERATION", (short) 2);
                        startActivity(intent);
                        alert.dismiss();
                    }
                });
                addLecture.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View scheduleView) {
                        Intent intent = new Intent(context, AddEditPlannerActivity.class);
                        intent.putExtra("SCHEDULE_DATE", date);
                        intent.putExtra("IS_FOR_LEAVE", false);
                        intent.putExtra("SCHEDULE_DATA", new Gson().toJson(scheduleMap));
                        intent.putExtra("OPERATION", (short) 4);
                        startActivity(intent);
                        alert.dismiss();
                    }
                });
                cancel.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Rebuilds the shared period list from the entry's periodLabelList object,
                        // ordered by MobileUtils.sortHashMapByValue2, one single-pair map per
                        // period so a menu item's id is its index in this list.
                        periodLabelList = new ArrayList<>();
                        if(scheduleMap.containsKey("periodLabelList")) {
                            HashMap<String,String> map = JSonHelper.getHashMapFromJsObject2((JSONObject) scheduleMap.get("periodLabelList"));
                            map = MobileUtils.sortHashMapByValue2(map);
                            for (Map.Entry<String, String> pair : map.entrySet()) {
                                HashMap<String, String> perLbl = new HashMap<>();
                                perLbl.put(pair.getKey(),pair.getValue());
                                periodLabelList.add(perLbl);
                            }
                        }

                        // YES calls editLecture, which reads isCancelAll and cancelSelectedPeriod;
                        // both are set below before this dialog is shown.
                        final AlertDialog.Builder dialogConfirm = new AlertDialog.Builder(StaffHomePageNew.this);
                        dialogConfirm.setMessage("Do you want to cancel the Selected Lecture?");
                        dialogConfirm.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                editLecture(scheduleMap,date,3);
                            }
                        });
                        dialogConfirm.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                        final AlertDialog alertDialog = dialogConfirm.create();

                        // Each period becomes an item in group 0 whose id is its list index, and
                        // Cancel All is added in group 1, so the click handler can tell a single
                        // period from the whole lecture by the group alone.
                        PopupMenu popup = new PopupMenu(getApplicationContext(), scheduleView, Gravity.END);
                        for(int i=0; i<periodLabelList.size(); i++){
                            HashMap<String,String> perLbl = periodLabelList.get(i);
                            String key = perLbl.keySet().toArray()[0].toString();
                            popup.getMenu().add(0,i,0,perLbl.get(key));
                        }
                        popup.getMenu().add(1,0,0,"Cancel All");
                        //inflating menu from xml resource
                        popup.getMenuInflater().inflate(R.menu.staff_cancel_options, popup.getMenu());
                        //adding click listener
                        popup.setOnMenuItemClickListener( new PopupMenu.OnMenuItemClickListener() {
                            public boolean onMenuItemClick(MenuItem item) {

                                // A single period is passed as a one-item bracketed list of its
                                // key, so a key of 3 becomes "[3]"; any other group cancels every
                                // period.
                                if(item.getGroupId() == 0){
                                    HashMap<String,String> perLbl = periodLabelList.get(item.getItemId());
                                    String key = perLbl.keySet().toArray()[0].toString();
                                    cancelSelectedPeriod = "["+key+"]";
                                    isCancelAll = false;
                                }
                                else {
                                    isCancelAll = true;
                                }
                                // The edit dialog is closed before the confirmation opens so only
                                // one dialog is on screen.
                                alert.dismiss();
                                alertDialog.show();
                                return true;
                            }
                        });

                        // With one period or none there is nothing to choose, so the whole lecture
                        // is cancelled and the menu is skipped.
                        if(periodLabelList.size()>1) {
                            popup.show();
                        }
                        else {
                            isCancelAll = true;
                            alertDialog.show();
                        }
                    }
                });
				alert.show();
			});
			// Both days are cut to midnight with milliseconds dropped so compareTo compares only
			// the calendar day; 10:15:42.378 becomes 00:00:00.000 of the same day.
			date.setHours(0);
			date.setMinutes(0);
			date.setSeconds(0);
			date.setTime(date.getTime() - date.getTime() % 1000);
			Date today = new Date();
			today.setHours(0);
			today.setMinutes(0);
			today.setSeconds(0);
			today.setTime(today.getTime() - today.getTime() % 1000);
			// Date.compareTo gives -1, 0 or 1 here; past days hide the edit icon, future days show
			// it, today depends on the start time, and offline is forced to -1 so the icon hides.
			int compare = connected ? date.compareTo(today):-1;
			switch (compare) {
				case -1:
					view.findViewById(R.id.icon_edit).setVisibility(View.GONE);
					break;
				case 0:
					// For today the icon shows only while the start is still ahead: with fromTime
					// "10:30" it shows at 10:29 and hides from 10:30 on. A value whose first two
					// parts are not plain numbers leaves the icon as the layout set it.
					String[] startTime=scheduleMap.get("fromTime").toString().split(":");
					try{
						int startHr=Integer.parseInt(startTime[0]);
						int startMin=Integer.parseInt(startTime[1]);
						Date currentTime=new Date();
						int hour=currentTime.getHours();
						int minute=currentTime.getMinutes();
						if(startHr<hour){
							view.findViewById(R.id.icon_edit).setVisibility(View.GONE);
						}else if(startHr==hour){
							if(startMin<=minute){
								view.findViewById(R.id.icon_edit).setVisibility(View.GONE);
							}else{
								view.findViewById(R.id.icon_edit).setVisibility(View.VISIBLE);
							}
						}else{
							view.findViewById(R.id.icon_edit).setVisibility(View.VISIBLE);
						}
					}catch (Exception e){
						e.printStackTrace();
					}
					break;
				case 1:
					view.findViewById(R.id.icon_edit).setVisibility(View.VISIBLE);
					break;
				default:
					view.findViewById(R.id.icon_edit).setVisibility(View.GONE);
					break;
			}
		}
		String subjectCode = (String) scheduleMap.get("subjectCode");
		Utility.setText((TextView) view.findViewById(R.id.subj_code),
				subjectCode);

		// Topic text comes from the topicLinked field of the entry's lecturePlanOfPeriod object.
		String topicListStr = MobileUtils.getJSONString(
				(JSONObject) scheduleMap.get("lecturePlanOfPeriod"),
				"topicLinked");
		Utility.setText((TextView) view.findViewById(R.id.topic),
				topicListStr);
		Utility.setText(
				(TextView) view.findViewById(R.id.time),
				scheduleMap.get("fromTime").toString().split("-")[0]);
		Utility.setText((TextView) view.findViewById(R.id.class_sxn),
				(String) scheduleMap.get("classNm"));
		Utility.setText((TextView) view.findViewById(R.id.subject),
				(String) scheduleMap.get("subjName"));
		Utility.setText((TextView) view.findViewById(R.id.tv_room_no),(String) scheduleMap.get("roomName"));
		// The assignment link is hidden unless isAssignmentOnPeriod reads as "true", ignoring
		// case.
		if (!Boolean.parseBoolean(scheduleMap.get("isAssignmentOnPeriod")
				.toString()))
			view.findViewById(R.id.mark_assign).setVisibility(View.GONE);

		// Order matters: classIdIndex compares these six ids position by position with the first
		// six values of each ServerMethods.sexnIds row.
		final String[] sxnDetails = new String[] {
				scheduleMap.get("progId").toString(),
				scheduleMap.get("progMode").toString(),
				scheduleMap.get("disciplineId").toString(),
				scheduleMap.get("stageId").toString(),
				scheduleMap.get("subjId").toString(),
				scheduleMap.get("sxnId").toString() };

		// Copied into finals so the click lambdas and the offline attendance check can read them.
		final String activityTypeId = scheduleMap.get("actvityTypeId")
				.toString();
		final String sxnGrpId = scheduleMap.get("sxnGrpId").toString();
		final String progId = scheduleMap.get("progId").toString();
		final String progMode = scheduleMap.get("progMode").toString();
		final String disciplineId = scheduleMap.get("disciplineId").toString();
		final String subjId = scheduleMap.get("subjId").toString();
		final String stageId = scheduleMap.get("stageId").toString();
		final String sxnId = scheduleMap.get("sxnId").toString();
		final String periodNo = scheduleMap.get("periodNo").toString();

		TextView tvAttnMark = (TextView) view.findViewById(R.id.mark_attn);
		// A card for a later day hides the attendance link but keeps its space; for today's card,
		// already cut to midnight, after() is false and the link stays.
		Date currentDate=new Date();
		if(date.after(currentDate)){
			tvAttnMark.setVisibility(View.INVISIBLE);
		}

		// A multi-period entry shows its period count, so a two-period lab shows "2"; one period,
		// or a periodList that does not parse, leaves the badge as the layout set it.
		if (scheduleMap.containsKey("periodList")) {
			try {
				TextView tvCount = ((TextView) view.findViewById(R.id.period_count));
				JSONArray array = new JSONArray(scheduleMap.get("periodList").toString());
				int count = array.length();
				if(count>1) {
					tvCount.setText("" + count);
					tvCount.setVisibility(View.VISIBLE);
				}
			}catch (Exception e){}
		}

		// Attendance needs the class list; the intent gets the subject, "All Groups" when sxnGrpId
		// is "0" and "Specific Group" otherwise, the shown day, the six ids, session values 6 to 8
		// of the matched or built row, the activity type, group, period number and the raw
		// periodList text, or an empty string when there is none.
		tvAttnMark
				.setOnClickListener(view1 -> {
                    if (ServerMethods.sexnIds != null
                            && ServerMethods.sexnIds.size() != 0) {
                        try {
                            // Looks up the section row that supplies elements 6, 7 and 8 of the
                            // attendance intent. A lecture whose section matches no row, such as
                            // one handed over by a colleague, supplies its own session ids.
                            int index = classIdIndex(sxnDetails);
                            JSONArray sexnIdArray = index != -1 ? ServerMethods.sexnIds
                                    .get(index) : new JSONArray(Arrays.asList(progId, progMode, disciplineId,
                                            stageId, subjId, sxnId, scheduleMap.get("ssnYr"),
                                            scheduleMap.get("ssnGrp"), scheduleMap.get("ssnNo")));
                            // Sent empty when the entry has no periodList key.
                            String periodList = "";
                            if (scheduleMap.containsKey("periodList")) {
                                periodList = scheduleMap.get("periodList")
                                        .toString();
                            }
                            startActivity(MarkAttendanceStaffSelectionActivity
                                    .getIntent(
                                            StaffHomePageNew.this,
                                            scheduleMap.get("subjName")
                                                    .toString(),
                                            sxnGrpId.equals("0") ? "All Groups"
                                                    : "Specific Group",
                                            Utility.dateToString(StaffHomePageNew.this.date),
                                            progId,
                                            progMode,
                                            disciplineId,
                                            subjId,
                                            stageId,
                                            sxnId,
                                            sexnIdArray.getString(6),
                                            sexnIdArray.getString(7),
                                            sexnIdArray.getString(8),
                                            activityTypeId,
                                            sxnGrpId,
                                            scheduleMap.get("periodNo")
                                                    .toString(), periodList));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else
                        Toast.makeText(StaffHomePageNew.this,
                                "Cannot mark attendance! Unable to fetch assigned classes",
                                Toast.LENGTH_SHORT).show();
                });
		
		// Offline, the marked state comes from Utility.isAttendanceMarked for this section, group,
		// period and day; online, from the entry's attMarked flag, which must be a Boolean for the
		// cast. A marked card shows plain text with no icon and no click.
		if (!connected) {
			boolean isAttendanceMarked = Utility.isAttendanceMarked(this, progId, progMode, disciplineId, stageId, subjId, sxnId, sxnGrpId, periodNo, Utility.dateToString(StaffHomePageNew.this.date));
			if(isAttendanceMarked){
				tvAttnMark.setText("Attendance Marked");
				tvAttnMark.setCompoundDrawables(null, null, null, null);
				tvAttnMark.setOnClickListener(null);
			}
		} else {
			if (scheduleMap.containsKey("attMarked")) {
				if ((Boolean)scheduleMap.get("attMarked")) {
					tvAttnMark.setText("Attendance Marked");
					tvAttnMark.setCompoundDrawables(null, null, null, null);
					tvAttnMark.setOnClickListener(null);
				}
			}
		}

		view.findViewById(R.id.mark_assign).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View arg0) {
					}
				});

		// Tapping the card needs the class list; it plays the press animation and then opens the
		// class screen for this subject, section and period, so the entry must also carry a
		// section key.
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (ServerMethods.sexnIds != null
						&& ServerMethods.sexnIds.size() != 0) {
					final String progId = scheduleMap.get("progId").toString();
					final String progMode = scheduleMap.get("progMode").toString();
					final String disciplineId = scheduleMap.get("disciplineId").toString();
					final String stageId = scheduleMap.get("stageId").toString();
					final String subjId = scheduleMap.get("subjId").toString();
					final String sxnId = scheduleMap.get("sxnId").toString();
					startClickAnimation(view, scheduleMap.get("subjId").toString(), scheduleMap.get("section").toString(), scheduleMap.get("periodNo").toString());
				}
				else
					Toast.makeText(StaffHomePageNew.this,
							"No allotted courses found", Toast.LENGTH_SHORT)
							.show();
			}
		});
		// Permission checks run last so they override the visibility set above; a future card
		// whose edit icon was shown still hides it without MANAGE_LOAD.
		if (!MobileUtils.getJSONBoolean(LoginUtils.modulePermissions,
				"MANAGE_LOAD"))
			view.findViewById(R.id.icon_edit).setVisibility(View.GONE);
		if (!MobileUtils.getJSONBoolean(LoginUtils.modulePermissions,
				"LEAVES_AND_ATTENDANCE"))
			view.findViewById(R.id.mark_attn).setVisibility(View.GONE);

		scheduleList.add(view);
	}

	/**
	 * Opens the staff search screen with the cached staff list, the entry as JSON and the lecture
	 * day in milliseconds; staffList must already be loaded. The reply arrives in onActivityResult
	 * under request code 119.
	 */
	private void showSubstituteDialog(HashMap<String, Object> scheduleMap, Date lectureDate) {
		Intent intent = new Intent(this, StaffSearchActivity.class);
		intent.putExtra("EXTRA_STAFF_LIST", staffList.toString());
		intent.putExtra("EXTRA_SUBJECT_DATA", new JSONObject(scheduleMap).toString());
		intent.putExtra("EXTRA_LECTURE_DATE", lectureDate.getTime());
		startActivityForResult(intent, 119);
	}
	
	/**
	 * Posts GET_STAFF_LIST on a background task and turns a string reply into a JSONObject there;
	 * on the main thread its screenObj array replaces staffList. A reply that does not parse, or
	 * has no screenObj, leaves staffList unchanged.
	 */
	void fetchStaffList(){
		new LSAsyncTask<>(this, new DoAsASyncTask() {
			@Override
			public void onProgressUpdate(Object[] values) {
			}
			
			@Override
			public void onPreExecute() {
			}
			
			@Override
			public void onCancelled(Object result) {
			}
			
			@Override
			public void onCancelled() {
			}
			
			@Override
			public void onPostExecute(Object result) {
				if(result instanceof JSONObject){
					try {
						staffList = ((JSONObject)result).getJSONArray("screenObj");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			
			@Override
			public Object doInBackground(Object[] params) {
				List<NameValuePair> postData = new ArrayList<>();
				postData.add(new BasicNameValuePair("moduleId", "staffModule"));
				postData.add(new BasicNameValuePair("operationId", "GET_STAFF_LIST"));
				Object result = ServerConnection.connectToUrl(postData, LoginUtils.URL);
				if(result instanceof String){
					try {
						result = new JSONObject((String)result);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				return result;
			}
		}).execute();
	}
	/**
	 * Press feedback: scale to 0.9, a 10-pixel drop and a fade to 0.8, each 100 ms out and 100 ms
	 * back, so about 200 ms in all; the class screen opens when the alpha animation ends, after
	 * the card has sprung back.
	 */
	private void startClickAnimation(View view, final String subjId, final String sectionName, final String periodNo) {
		ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", 0.9f);
		scaleX.setDuration(100);
		scaleX.setRepeatMode(ValueAnimator.REVERSE);
		scaleX.setRepeatCount(1);
		scaleX.start();
		ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", 0.9f);
		scaleY.setDuration(100);
		scaleY.setRepeatMode(ValueAnimator.REVERSE);
		scaleY.setRepeatCount(1);
		scaleY.start();

		ObjectAnimator translateY = ObjectAnimator.ofFloat(view, "translationY",0, 10);
		translateY.setDuration(100);
		translateY.setRepeatMode(ValueAnimator.REVERSE);
		translateY.setRepeatCount(1);
		translateY.start();

		ObjectAnimator alpha = ObjectAnimator.ofFloat(view, "alpha", 1, 0.8f);
		alpha.setDuration(100);
		alpha.setRepeatMode(ValueAnimator.REVERSE);
		alpha.setRepeatCount(1);
		alpha.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				Intent intent = new Intent(StaffHomePageNew.this,StaffYourClassesActivity.class);
				intent.putExtra("subjectID",subjId);
				intent.putExtra("sectionName",sectionName);
				intent.putExtra("periodNo",periodNo);
				startActivity(intent);
			}
		});
		alpha.start();
	}
	/**
	 * Opens the classes screen with no extras.
	 */
	public void showClassDetail(int index) {
        startActivity(new Intent(this,StaffYourClassesActivity.class));
	}

	// Finds the first class entry matching the given section details; "0" on either side matches any value.
	// -1 when none matches.
	private int classIdIndex(String[] sxnDetails) {
		try {
			for (int j = 0; j < ServerMethods.sexnIds.size(); j++) {
				JSONArray sexnArray = ServerMethods.sexnIds.get(j);
				int i = 0;
				// The inner loop stops at the first position where neither side is "0" and the
				// values differ; a row matches only if the loop reached the end of sxnDetails. A
				// row [1, 2, 0, ...] matches details [1, 2, 5, ...] through the wildcard at
				// position 2, and a row shorter than six values never matches.
				for (; (i < sexnArray.length()) && (i < sxnDetails.length); i++)
					if ((sexnArray.get(i).toString().equals("0"))
							|| (sxnDetails[i].equals("0"))
							|| (sexnArray.get(i).toString()
									.equals(sxnDetails[i])))
						continue;
					else {
						break;
					}
				if (i == sxnDetails.length)
					return j;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * Makes date the shown day, updates its label and asks ServerMethods.fetchStaffSchedule for
	 * it; the callback closes the refresh dialog if it is showing and hands the result and
	 * operationType to scheduleOnPostExecute, where 0 slides cards up, 1 from the right and 2 from
	 * the left.
	 */
	@SuppressLint("SimpleDateFormat")
	private void setSchedule(Date date, int operationType) {
		// lowerDate keeps the clock time of date but takes today's day, month and year; higherDate
		// is ten days after it.
		Calendar calendar = Calendar.getInstance();
		int currentDay = calendar.get(Calendar.DATE);
		int currentMonth = calendar.get(Calendar.MONTH);
		int currentYear = calendar.get(Calendar.YEAR);
		calendar.setTime(date);
		calendar.set(Calendar.DATE, currentDay);
		calendar.set(Calendar.MONTH, currentMonth);
		calendar.set(Calendar.YEAR, currentYear);
		Date lowerDate = calendar.getTime();
		
		calendar.add(Calendar.DAY_OF_MONTH, 10);
		Date higherDate = calendar.getTime();
		
		// The field is set before the reply arrives, so the arrows and the label already point at
		// the requested day.
		this.date = date;
		dateTextView.setText(MobileUtils.formatDate(date));
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy",
				Locale.US);

		ArrayList<BasicNameValuePair> postData = new ArrayList<>();
		postData.add(new BasicNameValuePair("moduleId",
				"learningMgmtModule"));
		postData.add(new BasicNameValuePair(
				"operationId", "FETCH_SCHEDULE"));
		ServerMethods.fetchStaffSchedule(postData, date, this,
				new DoAsASyncTask() {

					@Override
					public void onProgressUpdate(Object... values) {

					}

					@Override
					public void onPreExecute() {

					}

					@Override
					public void onCancelled(Object result) {

					}

					@Override
					public void onCancelled() {

					}

					@Override
					public void onPostExecute(Object result) {
						if(progressDialog != null && progressDialog.isShowing()){
							progressDialog.dismiss();
						}
						scheduleOnPostExecute(date,  result,  operationType);
					}

					@Override
					public Object doInBackground(Object... params) {
						return null;
					}
				});
		
	}
	
	/**
	 * Renders a schedule reply. A Boolean shows a not-found message, with true meaning none for
	 * this day and false asking to use the planner; a List is checked for a holiday, then either
	 * shows the empty message or builds and animates the cards. Any other result only clears the
	 * old cards. The refresh button is shown in every case.
	 */
	private void scheduleOnPostExecute(Date date, Object result, int operationType){
		Calendar calendar = Calendar.getInstance();
		int currentDay = calendar.get(Calendar.DATE);
		int currentMonth = calendar.get(Calendar.MONTH);
		int currentYear = calendar.get(Calendar.YEAR);
		calendar.setTime(date);
		calendar.set(Calendar.DATE, currentDay);
		calendar.set(Calendar.MONTH, currentMonth);
		calendar.set(Calendar.YEAR, currentYear);
		Date lowerDate = calendar.getTime();

		calendar.add(Calendar.DAY_OF_MONTH, 10);
		Date higherDate = calendar.getTime();

		// The weekday of the shown day keeps the arrows inside one Sunday-to-Saturday week: Sunday
		// hides the previous arrow and Saturday hides the next one, so from a Wednesday three
		// steps ahead reach Saturday, where the next arrow disappears.
		Calendar calendar1 = Calendar.getInstance(Locale.US);
		calendar1.setTime(date);
		if(calendar1.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY)
		{
			viewPrevDate.setVisibility(View.INVISIBLE);
			viewNextDate.setVisibility(View.VISIBLE);
		}else if(calendar1.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY){
			viewPrevDate.setVisibility(View.VISIBLE);
			viewNextDate.setVisibility(View.INVISIBLE);
		}else{
			viewPrevDate.setVisibility(View.VISIBLE);
			viewNextDate.setVisibility(View.VISIBLE);
		}

		TextView noDate = (TextView) staffHomeLayout
				.findViewById(R.id.no_Data_Found);
		// Old cards are removed and the page scrolled to the top before anything new is shown,
		// which also keeps child indices in line with scheduleList.
		scheduleLayout.removeAllViews();
		staffHomeLayout.findViewById(R.id.scroll).setScrollY(0);
		if (result instanceof Boolean) {
			if ((boolean) result)
				noDate.setText("Schedule not found for this date");
			else
				noDate.setText("Schedule not found...Please edit with planner!!");
			noDate.setVisibility(View.VISIBLE);
			// The link to the classes screen is offered only once the class labels are loaded.
			if (ServerMethods.classesLabels != null)
				staffHomeLayout.findViewById(R.id.viewClasses).setVisibility(
						View.VISIBLE);
		} else if (result instanceof List<?>) {
			List<HashMap<String, Object>> schedulearr = (ArrayList<HashMap<String, Object>>) result;
			scheduleLayout.removeAllViews();
			DateFormat fmt = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
			try {
				// Holiday check on the cached schedule, keyed by the day as dd/MM/yyyy; any
				// missing key in this chain raises JSONException, which is printed and the day
				// treated as a working day.
				int eventType = ServerMethods.staffSchedule
						.getJSONObject(fmt.format(date))
						.getJSONArray("DayDataInformation")
						.getJSONObject(0).getJSONObject("holidayOnDay")
						.getInt("eventType");

				// An eventType of 1 means a holiday, shown in place of any cards for the day.
				if (eventType == 1) { // Holiday
					noDate.setText("Today is holiday");
					noDate.setVisibility(View.VISIBLE);
					staffHomeLayout.findViewById(R.id.viewClasses)
							.setVisibility(View.VISIBLE);
					refreshBtn.setVisibility(View.VISIBLE);
					if (ServerMethods.classesLabels != null)
						staffHomeLayout.findViewById(R.id.viewClasses)
								.setVisibility(View.VISIBLE);
					return;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (schedulearr.size() == 0) {
				noDate.setText("Schedule not found for this date");
				noDate.setVisibility(View.VISIBLE);
				staffHomeLayout.findViewById(R.id.viewClasses).setVisibility(
						View.VISIBLE);
				refreshBtn.setVisibility(View.VISIBLE);
				if (ServerMethods.classesLabels != null)
					staffHomeLayout.findViewById(R.id.viewClasses)
							.setVisibility(View.VISIBLE);
				return;
			}
			noDate.setVisibility(View.GONE);
			staffHomeLayout.findViewById(R.id.viewClasses)
					.setVisibility(View.GONE);
			staffHomeLayout.findViewById(R.id.scroll).setScrollY(0);
			// A fresh list per load, so cards from the previous day are never attached again.
			scheduleList = new ArrayList<View>();
			for (HashMap<String, Object> scheduleMap : schedulearr) {
				setScheduleTile(date, scheduleMap);
			}
			// Only these three values attach the cards, since the animation methods are what add
			// them to scheduleLayout.
			switch (operationType) {
				case 0:
					startAnimation();
					break;
				case 1:
					startIncrementAnimation();
					break;
				case 2:
					startDecrementAnimation();
					break;
				default:
					break;
			}
		}
		refreshBtn.setVisibility(View.VISIBLE);
	}

	/**
	 * Posts FETCH_SXN_LIST through ServerMethods.getClassesList; the callback decides what runs
	 * once the class list has loaded.
	 */
	private void fetchTeacherClasses(DoAsASyncTask callback) {
		List<NameValuePair> postData = new ArrayList<>();
		postData.add(new BasicNameValuePair("moduleId", "attendanceModule"));
		postData.add(new BasicNameValuePair("operationId", "FETCH_SXN_LIST"));

		ServerMethods.getClassesList(postData, StaffHomePageNew.this, callback);
	}

	/**
	 * Pages 0 and 2 go back to the schedule; on the schedule, the first press only shows a hint
	 * and arms back, and the second press closes the activity. Page selection and onResume disarm
	 * it.
	 */
	@Override
	public void onBackPressed() {
		switch (viewPager.getCurrentItem()) {
		case 0:
			btn_logo_on_selection_unSelection();
			viewPager.setCurrentItem(1);
		    break;
        case 1:
        	if (back == true)
				finish();
			else {
				Toast.makeText(StaffHomePageNew.this,
						"Press back again to exit", Toast.LENGTH_SHORT)
						.show();
				back =true;
			}
			break;
		case 2:
			btn_logo_on_selection_unSelection();
			viewPager.setCurrentItem(1);
			back = false;
			break;
		}
	}

	/**
	 * After btn_option_selection_unSelection runs, isOptionsBtnSelected decides whether the
	 * options page or the schedule is shown; the soft keyboard is hidden first.
	 */
	@Override
	public void btn_option_on_click(View v) {
		btn_option_selection_unSelection();
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		if (isOptionsBtnSelected) {
			viewPager.setCurrentItem(0);
		} else
			viewPager.setCurrentItem(1);

	}

	/**
	 * After btn_profile_selection_unSelection runs, isProfileBtnSelected decides between the
	 * notifications page and the schedule.
	 */
	@Override
	public void btn_profile_on_click(View v) {

		btn_profile_selection_unSelection();
		if (isProfileBtnSelected) {
			viewPager.setCurrentItem(2);
		} else
			viewPager.setCurrentItem(1);

	}

	/**
	 * The logo always returns to the schedule page.
	 */
	@Override
	public void btn_logo_on_click(View v) {
		btn_logo_on_selection_unSelection();
		viewPager.setCurrentItem(1);
	}

	@Override
	public void onHomeOptionSelection(View v) {
		btn_logo_on_selection_unSelection();
		viewPager.setCurrentItem(1);
	}

	/**
	 * True when both dates fall on the same day, month and year in the default time zone, whatever
	 * the time; 23:59 and 00:01 of one day give true.
	 */
	public boolean compareDate(Date date1, Date date2) {
		if (date1.getYear() == date2.getYear())
			if (date1.getMonth() == date2.getMonth())
				if (date1.getDate() == date2.getDate())
					return true;
				else
					return false;
			else
				return false;
		else
			return false;
	}

	/**
	 * Double-back exit flag: true after one back press on the schedule page.
	 */
	boolean back;

	/**
	 * Clears the double-back state. The schedule reloads when no tile has been shown yet, or when
	 * both the notification and to-do changed flags are set. If the class list was never loaded, it is fetched first so tiles can
	 * resolve their sections.
	 */
	protected void onResume() {
		super.onResume();
		back = false;
		if (scheduleList == null || notiChanged == true && noti_todo_layout != null
				&& todoChanged == true && noti_todo_layout != null) {
			if (ServerMethods.sexnIds == null)
				fetchTeacherClasses(new DoAsASyncTask() {
					@Override
					public Object doInBackground(Object[] params) {
						return null;
					}

					@Override
					public void onProgressUpdate(Object[] values) {
						
					}

					@Override
					public void onPreExecute() {
						
					}

					@Override
					public void onCancelled(Object result) {
						
					}

					@Override
					public void onCancelled() {
						
					}

					@Override
					public void onPostExecute(Object result) {
						// The schedule reloads whatever the class-list fetch returned.
						setSchedule(date, 0);
					}
				});
			else
				setSchedule(date, 0);
			return;
		}

	}

	/**
	 * Serves the same three views every time, so destroyItem only detaches a page and
	 * instantiateItem attaches it again; isViewFromObject can compare by identity because the page
	 * key is the view itself.
	 */
	public class SimplePagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return 3;
		}

		@Override
		public boolean isViewFromObject(View view, Object o) {
			return view == o;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			switch (position) {
			case 0:
				container.addView(optionsLayout);
				return optionsLayout;
			case 1:
				container.addView(staffHomeLayout);
				return staffHomeLayout;
			case 2:
				container.addView(noti_todo_layout);
				return noti_todo_layout;
			default:
				break;
			}
			return super.instantiateItem(container, position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// The to-do result only reloads the to-do list.
		if (resultCode == RESULT_OK && requestCode == addTodoReqCode) {
			fetchTodo(noti_todo_layout);
		}
		// Request 119 is the staff search reply: the entry comes back as JSON, the chosen staff's
		// staffId is stored as newStaffId and the lecture is sent as operation 2, which includes
		// that id.
		if (requestCode == 119 && resultCode == RESULT_OK) {
			String selectedStaffJSon = data.getStringExtra("EXTRA_SELECTED_STAFF");
			String periodDataJSon = data.getStringExtra("EXTRA_SUBJECT_DATA");
			// The lecture day comes back in milliseconds; without the extra the -1 default gives
			// the millisecond before the epoch.
			Date date = new Date(data.getLongExtra("EXTRA_LECTURE_DATE",-1));
			try {
				HashMap<String,Object> scheduleMap = JSonHelper.jsonToHM(new JSONObject(periodDataJSon));
				scheduleMap.put("newStaffId",new JSONObject(selectedStaffJSon).get("staffId"));
				editLecture(scheduleMap,date,2);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		else
			super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Clears the cached schedule in ServerMethods and shows a modal loading dialog before
	 * reloading the shown day; setSchedule's callback closes the dialog.
	 */
	public void onPlannerRefresh(View v) {
		ServerMethods.scheduleFetched = false;
		ServerMethods.staffSchedule = null;
		progressDialog = new ProgressDialog(this);
		progressDialog.setIndeterminate(true);
		progressDialog.setMessage("Loading");
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
		setSchedule(date, 0);
	}
	
	/**
	 * Static state shared between the cancel popup and editLecture; reset in onCreate and again
	 * once a string reply to UPDATE_TIMETABLE arrives.
	 */
	public static List<HashMap<String,String>> periodLabelList;
	public static Boolean isCancelAll;
	public static String cancelSelectedPeriod;
	private static final int RC_ADD_PLANNER = 45667;
	/**
	 * Posts UPDATE_TIMETABLE for one entry with operationType 2 for a transfer or 3 for a cancel.
	 * The entry must carry ttId, serialNo, ssnYr, ssnGrp, ssnNo and the ids read below, and
	 * periodList must be a JSONArray for the cast. On success the cached schedule is dropped and
	 * this activity restarts in a new task.
	 */
	private void editLecture(HashMap<String, Object> scheduleMap, Date lectureDate, int operationType) {
		final String prgmId = scheduleMap.get("progId").toString();
		final String prgmMode = scheduleMap.get("progMode").toString();
		final String dscplnId = scheduleMap.get("disciplineId").toString();
		final String stageId = scheduleMap.get("stageId").toString();
		final String subjectId = scheduleMap.get("subjId").toString();
		final String sxnId = scheduleMap.get("sxnId").toString();
		final String ssnYr = scheduleMap.get("ssnYr").toString();
		final String ssnGrp = scheduleMap.get("ssnGrp").toString();
		final String sxnGrpId = scheduleMap.get("sxnGrpId").toString();
		final String ssnNo = scheduleMap.get("ssnNo").toString();
		final String activityId = scheduleMap.get("actvityTypeId").toString();
		final String ttId = scheduleMap.get("ttId").toString();
		final String serialNo = scheduleMap.get("serialNo").toString();
		final String periodId = scheduleMap.get("periodNo").toString();
		final String newStaffId = scheduleMap.get("newStaffId")+"";
		final String roomId = scheduleMap.get("roomId")+"";
		final JSONArray periodListArr = (JSONArray) scheduleMap.get("periodList");

		String tempCancelSelectedPeriod = "";
		// Cancel All sends every period as a bracketed list: periods 4 and 5 append "4," and "5,"
		// after "[", the trailing comma is dropped and "]" closes it, giving "[4,5]".
		if(isCancelAll){
			StringBuilder periodList = new StringBuilder("[");
			try {
				for (int i = 0; i < periodListArr.length(); i++) {
					periodList.append(periodListArr.getInt(i));
					periodList.append(",");
				}
			}
			catch (Exception e){
				e.printStackTrace();
			}
			periodList.deleteCharAt(periodList.length() - 1);
			periodList.append("]");
			tempCancelSelectedPeriod = periodList.toString();
		}
		else{
			tempCancelSelectedPeriod = cancelSelectedPeriod;
		}
		final String cancelSelectedPeriodList = tempCancelSelectedPeriod;
		// The org values default to the current period, the lecture day and an empty staff id, and
		// are replaced by the orgPeriodNo, orgLecDate and orgStaffId keys when the entry has them.
		String oldPeriodNo = periodId;
		String oldLectureDate = Utility.dateToString(lectureDate);
		String oldStaffId = "";
		if(scheduleMap.containsKey("orgPeriodNo"))
			oldPeriodNo = scheduleMap.get("orgPeriodNo").toString();
		if(scheduleMap.containsKey("orgLecDate"))
			oldLectureDate = scheduleMap.get("orgLecDate").toString();
		if(scheduleMap.containsKey("orgStaffId"))
			oldStaffId = scheduleMap.get("orgStaffId").toString();
		final String orgPeriodNo = oldPeriodNo;
		final String orgLecDate = oldLectureDate;
		final String orgStaffId = oldStaffId;
		// Calendar numbers weekdays from 1 for Sunday to 7 for Saturday; that number is sent as
		// oldLectureDay.
		Calendar cal = Calendar.getInstance(Locale.US);
		cal.setTime(lectureDate);
		final int day = cal.get(Calendar.DAY_OF_WEEK);
		new LSAsyncTask<String, String, String>(StaffHomePageNew.this,
				new DoAsASyncTask() {
					@Override
					public void onProgressUpdate(Object[] values) {
					}

					@Override
					public void onPreExecute() {
					}

					@Override
					public void onCancelled(Object result) {
					}

					@Override
					public void onCancelled() {
					}

					@Override
					public void onPostExecute(Object result) {
						// A JSON reply shows its message either way; only when errorFlag is false
						// is the cached schedule dropped and the screen restarted so it loads the
						// updated day. Other replies are ignored.
						if(result instanceof JSONObject)
						{
							try {
								final JSONObject resultObj = (JSONObject)result;
								boolean errorFlag = resultObj.getBoolean("errorFlag");
								if(!errorFlag) {
									Toast.makeText(StaffHomePageNew.this,resultObj.getString("message"),Toast.LENGTH_SHORT).show();
									ServerMethods.staffSchedule = null;
									Intent intent = new Intent(StaffHomePageNew.this,StaffHomePageNew.class);
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
									startActivity(intent);
								}
								else{
									Toast.makeText(StaffHomePageNew.this,resultObj.getString("message"),Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
								Toast.makeText(StaffHomePageNew.this, "Oops! something went wrong",Toast.LENGTH_SHORT).show();
							}
						}
					}

					@Override
					public Object doInBackground(Object[] params) {
						List<NameValuePair> postDataValue = new ArrayList<NameValuePair>();
						postDataValue.add(new BasicNameValuePair("moduleId","staffModule"));
						postDataValue.add(new BasicNameValuePair("operationId","UPDATE_TIMETABLE"));
						postDataValue.add(new BasicNameValuePair("prgmId", prgmId));
						postDataValue.add(new BasicNameValuePair("prgmMode", prgmMode));
						postDataValue.add(new BasicNameValuePair("subjId", subjectId));
						postDataValue.add(new BasicNameValuePair("dscplnId", dscplnId));
						postDataValue.add(new BasicNameValuePair("sxnId", sxnId));
						postDataValue.add(new BasicNameValuePair("sxnGrpId", sxnGrpId));
						postDataValue.add(new BasicNameValuePair("stageId", stageId));
						postDataValue.add(new BasicNameValuePair("activityId", activityId));
						postDataValue.add(new BasicNameValuePair("ssnNo", ssnNo));
						postDataValue.add(new BasicNameValuePair("ssnGrp", ssnGrp));
						postDataValue.add(new BasicNameValuePair("ssnYr",ssnYr));
						postDataValue.add(new BasicNameValuePair("serialNo",serialNo));
						postDataValue.add(new BasicNameValuePair("ttId", ttId));
						postDataValue.add(new BasicNameValuePair("oldPeriodId", periodId+""));
						postDataValue.add(new BasicNameValuePair("operationType", operationType+""));
						postDataValue.add(new BasicNameValuePair("roomId", roomId+""));
						postDataValue.add(new BasicNameValuePair("oldLectureDay", day+""));
						postDataValue.add(new BasicNameValuePair("oldLectureDate", Utility.dateToString(lectureDate)+""));
						// The period list arrives as the single argument to execute, so params[0]
						// is cancelSelectedPeriodList.
						postDataValue.add(new BasicNameValuePair("periodList", ((String[]) params)[0]));
						postDataValue.add(new BasicNameValuePair("orgPeriodNo", orgPeriodNo+""));
						postDataValue.add(new BasicNameValuePair("orgLecDate", orgLecDate+""));
						postDataValue.add(new BasicNameValuePair("orgStaffId", orgStaffId+""));
						// Only a transfer sends the chosen staff; for a cancel newStaffId is left
						// out.
						if(operationType == 2){
							postDataValue.add(new BasicNameValuePair("newStaffId",newStaffId));
						}
						Object response = ServerConnection.connectToUrl(postDataValue, LoginUtils.URL);
						// The shared cancel state is cleared only when a string reply arrives,
						// before it is parsed.
						if(response instanceof String){
							try {
								isCancelAll = false;
								cancelSelectedPeriod = "";
								response = new JSONObject((String)response);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						return response;
					}
				}).execute(cancelSelectedPeriodList);
	}

	private void setDatePickerClick(TextView view) {
	}
}
