package com.torlevex.LSA_College.activities.staff;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toolbar;

import com.google.gson.Gson;
import com.torlevex.LSA_College.R;
import com.torlevex.LSA_College.activation_verification.LandingActivity;
import com.torlevex.LSA_College.activities.parent.ParentBaseActivity;
import com.torlevex.LSA_College.components.CustomLoader;
import com.torlevex.LSA_College.server.common.ServerConnection;
import com.torlevex.LSA_College.server.staff.ServerMethods;
import com.torlevex.LSA_College.system.common.DoAsASyncTask;
import com.torlevex.LSA_College.system.common.JSonHelper;
import com.torlevex.LSA_College.system.common.LSAsyncTask;
import com.torlevex.LSA_College.system.common.LoginUtils;
import com.torlevex.LSA_College.system.common.Utility;
import com.torlevex.LSA_College.util.common.MobileUtils;
import com.torlevex.LSA_College.util.staff.MobileConstants;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Everything shared by staff screens is set up in onCreate, so a subclass has the action bar, the
 * badge and the restored session statics in place as soon as its super.onCreate call returns.
 */
public class LSAStaffActionBarBaseClass extends ParentBaseActivity {
	/**
	 * Found in the staff_action_bar layout during onCreate; public so subclasses can reach them
	 * after super.onCreate.
	 */
	public ImageButton optionsBtn, profileBtn, logoBtn;
	PopupWindow optionOrProfileMenuPopupWindow;
	final int addTodoReqCode = 1111;
	/**
	 * Static, so all instances share them: fetchUrgentMessage writes them, and the badge's click
	 * listener reads them into the UrgentMsgActivity extras, always taking the values from the
	 * latest successful fetch.
	 */
	static String userName, msg, time;
	/**
	 * Static, so every onCreate replaces them with the views it inflated; they then point at the
	 * newest instance's badge.
	 */
	static LinearLayout outerCircleLL, notificationCircleLinearLayout;
	/**
	 * Static and reassigned in every onCreate from getActionBar().
	 */
	static ActionBar actionBar;
	/**
	 * Root of the window's decor view; the badge is added to it.
	 */
	FrameLayout frameLayout;
	protected boolean isOpenedFromNotification;
	/**
	 * At most one of these is true after any toggle, because each toggle method first turns the
	 * other button off.
	 */
	boolean isOptionsBtnSelected = false, isProfileBtnSelected = false;

	/**
	 * Because the LinkedBlockingQueue is unbounded, the pool never grows past its 5 core threads;
	 * extra tasks wait in the queue, and the 20-thread maximum and 1000-second keep-alive never
	 * take effect.
	 */
	public static ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(5, 20, 1000, TimeUnit.SECONDS,
			new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
				// Numbers threads from 1; atomic because the factory can be called from whichever
				// thread submits a task.
				private final AtomicInteger mCount = new AtomicInteger(1);

				public Thread newThread(Runnable r) {
					return new Thread(r, "ImageAsyncTask #" + mCount.getAndIncrement());
				}
			});

	/**
	 * Both start true; fetchNotifications and onPostExecute set them to false when an answer other
	 * than a String arrives.
	 */
	public static boolean notiChanged = true,todoChanged = true;
	int[] selected = {1};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		isOpenedFromNotification = getIntent().getBooleanExtra("isOpenedFromNotification", false);

		// setStatusBarColor exists only from API 21 and takes effect only with
		// FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set.
		if (Build.VERSION.SDK_INT >= 21) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS,
					WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			getWindow().setStatusBarColor(getResources().getColor(R.color.black));
		}

		// Only a recreated activity gets a bundle; restoring first puts the shared session statics
		// back before anything below reads them or sends a request.
		if (savedInstanceState != null) {
			restoreSavedState(savedInstanceState);
		}

		// Zero resource ids mean no enter or exit animation for this screen's transition.
		int startAnimation = 0, endAnimation = 0;
		this.overridePendingTransition(startAnimation, endAnimation);

		actionBar = getActionBar();

		// Inflated without a parent, so it carries no layout params; the ActionBar.LayoutParams
		// set below supply them.
		RelativeLayout actionbar_layout = (RelativeLayout) getLayoutInflater().inflate(R.layout.staff_action_bar, null);
		customLoader = (CustomLoader) actionbar_layout.findViewById(R.id.customLoader);
		optionsBtn = (ImageButton) actionbar_layout.findViewById(R.id.btn_options);
		profileBtn = (ImageButton) actionbar_layout.findViewById(R.id.btn_profile);
		logoBtn = (ImageButton) actionbar_layout.findViewById(R.id.btn_logo);

		// Clearing all display options removes the title, home and logo, and the custom-view
		// option is turned back on right after.
		actionBar.setDisplayOptions(0);

		actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));

		actionBar.setDisplayShowCustomEnabled(true);
		actionbar_layout.setLayoutParams(new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
		actionBar.setCustomView(actionbar_layout);

		//remove the toolbar's default content insets
		if (Build.VERSION.SDK_INT >= 21) {
			// The cast is made only after the parent is confirmed to be a Toolbar, because that
			// parent type is not guaranteed.
			ViewParent p = actionbar_layout.getParent();
			if (p != null && p instanceof Toolbar) {
				Toolbar tb = (Toolbar) p;
				tb.setContentInsetsAbsolute(0, 0);
			}
		}

		// Adding the badge to this root FrameLayout lets it float over all screen content at the
		// gravity set below.
		frameLayout = (FrameLayout) getWindow().getDecorView().getRootView();

		LinearLayout outerCircleLinearLayoutTemp = (LinearLayout) getLayoutInflater().inflate(R.layout.staff_urgent_message_notification_layout, null);

		outerCircleLL = (LinearLayout) outerCircleLinearLayoutTemp.findViewById(R.id.outer_circle_ll);

		notificationCircleLinearLayout = (LinearLayout) outerCircleLinearLayoutTemp.findViewById(R.id.circle_ll);
		TextView countTextView = (TextView) outerCircleLinearLayoutTemp.findViewById(R.id.circle_tv);
		countTextView.setText("Msg");
		countTextView.setGravity(Gravity.CENTER);
		notificationCircleLinearLayout.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.staff_draw_circle));

		outerCircleLL.setGravity(Gravity.TOP | Gravity.LEFT);

		// The badge starts hidden; fetchUrgentMessage shows it once an urgent message has been set.
		outerCircleLL.setVisibility(View.GONE);
		// The fetch is asynchronous and its result is handled on the main thread after onCreate
		// returns, so the badge is always added to the window below before an answer can make it
		// visible.
		fetchUrgentMessage();

		frameLayout.addView(outerCircleLL);

		// A tap hides the badge and opens UrgentMsgActivity with the last fetched values; the
		// badge stays hidden until a later onCreate fetches again.
		outerCircleLL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				outerCircleLL.setVisibility(View.GONE);

				Intent i = new Intent(LSAStaffActionBarBaseClass.this.getApplicationContext(), UrgentMsgActivity.class);
				i.putExtra("userName", userName);
				i.putExtra("msg", msg);
				i.putExtra("time", time);
				startActivity(i);

			}
		});

	}

	/** Asks for the urgent message; one that arrives sets the badge's fields and shows the badge. */
	private void fetchUrgentMessage() {
		// Runs on the shared threadPoolExecutor, while the other fetches in this class use
		// execute().
		new LSAsyncTask(this, new DoAsASyncTask() {
			public Object doInBackground(Object... params) {
				ArrayList<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
				pairs.add(new BasicNameValuePair("moduleId", "alertNtcsModule"));
				pairs.add(new BasicNameValuePair("operationId", MobileConstants.FETCH_URGENT_MESSAGE));
				return ServerMethods.connectToServerJSON(pairs);
			}
			public void onPostExecute(Object result) {
				// Any result other than a JSONObject, such as an error string, leaves the badge
				// hidden.
				if (!(result instanceof JSONObject)) return;
				userName = MobileUtils.getJSONString((JSONObject) result, "userName");
				msg = MobileUtils.getJSONString((JSONObject) result, "msg");
				time = MobileUtils.getJSONString((JSONObject) result, "time");
				outerCircleLL.setVisibility(View.VISIBLE);
			}
			public void onPreExecute() {}
			public void onProgressUpdate(Object... values) {}
			public void onCancelled() {}
			public void onCancelled(Object result) {}
		}).executeOnExecutor(threadPoolExecutor);
	}

	/**
	 * Flips the options flag and icon. When the profile button is active, btn_profile_on_click is
	 * called first, which clears the profile flag and closes the popup. This method does not show
	 * or hide the options popup itself.
	 */
	public void btn_option_selection_unSelection() {
		if (isProfileBtnSelected)
			btn_profile_on_click(profileBtn);

		if (!isOptionsBtnSelected) {
			isOptionsBtnSelected = true;
			optionsBtn.setImageDrawable(getResources().getDrawable(R.drawable.staff_options_hover));
		} else {
			isOptionsBtnSelected = false;
			optionsBtn.setImageDrawable(getResources().getDrawable(R.drawable.staff_options));
		}
	}

	/**
	 * Mirror of btn_option_selection_unSelection: when options is active, btn_option_on_click
	 * turns it off first, then the profile flag and icon flip.
	 */
	public void btn_profile_selection_unSelection() {
		if (isOptionsBtnSelected)
			btn_option_on_click(optionsBtn);

		if (!isProfileBtnSelected) {
			isProfileBtnSelected = true;
			profileBtn.setImageDrawable(getResources().getDrawable(R.drawable.notification_hover));
		} else {
			isProfileBtnSelected = false;
			profileBtn.setImageDrawable(getResources().getDrawable(R.drawable.notification));
		}
	}

	/**
	 * Turns off whichever button is active through its click method, so its popup closes and its
	 * icon resets; it does nothing when neither button is active.
	 */
	public void btn_logo_on_selection_unSelection() {
		if (isOptionsBtnSelected)
			btn_option_on_click(optionsBtn);

		if (isProfileBtnSelected)
			btn_profile_on_click(profileBtn);
	}

	/**
	 * The first tap toggles the flag on and shows the menu full screen. A second tap toggles it
	 * off and closes the popup. A tap while the profile list is open first closes that list
	 * through btn_option_selection_unSelection, then shows the menu.
	 */
	public void btn_option_on_click(View view) {
		btn_option_selection_unSelection();
		if (isOptionsBtnSelected) {
			LinearLayout inflate = (LinearLayout) getLayoutInflater().inflate(R.layout.staff_options1, null);
			// A fresh menu is inflated and filtered on every open, so permission changes appear on
			// the next open.
			setOptions(inflate);
			// The institute block shows only when the name is non-empty; phone and email are then
			// set as they are.
			if (!TextUtils.isEmpty(ServerMethods.instituteName)) {
				inflate.findViewById(R.id.clg_info_ll).setVisibility(View.VISIBLE);
				((TextView) inflate.findViewById(R.id.college_name)).setText(ServerMethods.instituteName);
				((TextView) inflate.findViewById(R.id.phone_val)).setText(ServerMethods.instPhone);
				((TextView) inflate.findViewById(R.id.email_val)).setText(ServerMethods.instEmail);
			} else {
				inflate.findViewById(R.id.clg_info_ll).setVisibility(View.GONE);
			}
			if (optionOrProfileMenuPopupWindow == null) {
				optionOrProfileMenuPopupWindow = new PopupWindow(
						inflate, LayoutParams.MATCH_PARENT,
						LayoutParams.MATCH_PARENT);

			} else {
				// If the popup is still showing here, dismissing it fires the dismiss listener,
				// which sees isOptionsBtnSelected true and flips it to false. The next call flips
				// it back to true, so the menu still opens with the hover icon.
				if (optionOrProfileMenuPopupWindow.isShowing()) {
					optionOrProfileMenuPopupWindow.dismiss();
					btn_option_selection_unSelection();
				}
				optionOrProfileMenuPopupWindow.setContentView(inflate);
			}
			optionOrProfileMenuPopupWindow
					.setBackgroundDrawable(getResources()
							.getDrawable(R.color.newcolorbg));
			// Not focusable, so the Back key goes to onBackPressed, which closes the popup.
			optionOrProfileMenuPopupWindow.setFocusable(false);
			optionOrProfileMenuPopupWindow.setAnimationStyle(R.style.AnimationPopUpReverse);
			// The size is set again on every open because the same window object also serves the
			// profile list.
			optionOrProfileMenuPopupWindow.setWidth(LayoutParams.MATCH_PARENT);
			optionOrProfileMenuPopupWindow.setHeight(LayoutParams.MATCH_PARENT);
			// Centred over the whole window rather than anchored to the button.
			optionOrProfileMenuPopupWindow.showAtLocation(
					getWindow().getDecorView().getRootView(), Gravity.CENTER, 0,
					0);

		} else {
			// The tap toggled options off, so an open popup is closed.
			if (optionOrProfileMenuPopupWindow != null
					&& optionOrProfileMenuPopupWindow.isShowing()) {
				optionOrProfileMenuPopupWindow.dismiss();
			}
		}
		// Set after every tap, so any path that closes the popup resets the flags. Example: with
		// options active, Back dismisses the popup, onDismiss sees isOptionsBtnSelected true, and
		// the toggle sets it false and restores the normal icon.
		optionOrProfileMenuPopupWindow
				.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						if (isProfileBtnSelected)
							btn_profile_selection_unSelection();
						if (isOptionsBtnSelected)
							btn_option_selection_unSelection();
					}
				});
	}

	/**
	 * Hides each menu entry whose permission is reported false by getJSONBoolean against
	 * LoginUtils.modulePermissions. Entries not checked here keep their layout visibility. Each
	 * check pairs one permission key with one view id, so a new gated entry needs one more pair.
	 */
	protected void setOptions(LinearLayout inflate) {
		if (!MobileUtils.getJSONBoolean(LoginUtils.modulePermissions, "MARKS_ENTRY")) {
			inflate.findViewById(R.id.tv_marksEntry).setVisibility(View.GONE);
		}
		if (!MobileUtils.getJSONBoolean(LoginUtils.modulePermissions, "STUDENT_MANAGEMENT")) {
			inflate.findViewById(R.id.textView2).setVisibility(View.GONE);
		}
		if (!MobileUtils.getJSONBoolean(LoginUtils.modulePermissions, "LEAVES_AND_ATTENDANCE")) {
			inflate.findViewById(R.id.tv_attendance_general).setVisibility(View.GONE);
		}
		if (!MobileUtils.getJSONBoolean(LoginUtils.modulePermissions, "LEAVES")) {
			inflate.findViewById(R.id.leaves).setVisibility(View.GONE);
		}
		if (!MobileUtils.getJSONBoolean(LoginUtils.modulePermissions, "ANNOUNCEMENTS")) {
			inflate.findViewById(R.id.tv_announcements).setVisibility(View.GONE);
		}
		if (!MobileUtils.getJSONBoolean(LoginUtils.modulePermissions, "POLLS")) {
			inflate.findViewById(R.id.tv_polls).setVisibility(View.GONE);
		}
		if (!MobileUtils.getJSONBoolean(LoginUtils.modulePermissions, "DOUBTS_AND_QUERIES")) {
			inflate.findViewById(R.id.tv_doubts_and_queries).setVisibility(View.GONE);
		}
		if (!MobileUtils.getJSONBoolean(LoginUtils.modulePermissions, "GUEST_HOUSE")) {
			inflate.findViewById(R.id.tv_guest_house).setVisibility(View.GONE);
		}
		if (!MobileUtils.getJSONBoolean(LoginUtils.modulePermissions, "REQUEST_HOUSE")) {
			inflate.findViewById(R.id.tv_house_allocation).setVisibility(View.GONE);
		}
		if (!MobileUtils.getJSONBoolean(LoginUtils.modulePermissions, "VENUE_REQUEST")) {
			inflate.findViewById(R.id.tv_venue_request).setVisibility(View.GONE);
		}
		if (!MobileUtils.getJSONBoolean(LoginUtils.modulePermissions, "ATTENDANCE_APPEAL")) {
			inflate.findViewById(R.id.tv_attendance_appeal).setVisibility(View.GONE);
		}
		if (!MobileUtils.getJSONBoolean(LoginUtils.modulePermissions, "HIGHER_EDUCATION")) {
			inflate.findViewById(R.id.view_LOR_Requests).setVisibility(View.GONE);
		}
		if (!MobileUtils.getJSONBoolean(LoginUtils.modulePermissions, "EXAM_ATTENDANCE")) {
			inflate.findViewById(R.id.tv_exam_attendance).setVisibility(View.GONE);
		}
		if (!MobileUtils.getJSONBoolean(LoginUtils.modulePermissions, "IRD_PROJECT")) {
			inflate.findViewById(R.id.icsr_projects).setVisibility(View.GONE);
		}
		if (!MobileUtils.getJSONBoolean(LoginUtils.modulePermissions, "STORE_REQUEST")) {
			inflate.findViewById(R.id.tv_store_request).setVisibility(View.GONE);
		}
		if (!MobileUtils.getJSONBoolean(LoginUtils.modulePermissions, "VEHICLE_REQUEST")) {
			inflate.findViewById(R.id.tv_vehicle_request).setVisibility(View.GONE);
		}
		if (!MobileUtils.getJSONBoolean(LoginUtils.modulePermissions, "MANAGE_LOAD")) {
			inflate.findViewById(R.id.view_load_distribution).setVisibility(View.GONE);
		}
		if (!MobileUtils.getJSONBoolean(LoginUtils.modulePermissions, "PROJECT_DATABASE")) {
			inflate.findViewById(R.id.view_project_request).setVisibility(View.GONE);
		}
		if (!MobileUtils.getJSONBoolean(LoginUtils.modulePermissions, "STAFF_PAYROLL")) {
			inflate.findViewById(R.id.tv_payslip).setVisibility(View.GONE);
		}
		if (!MobileUtils.getJSONBoolean(LoginUtils.modulePermissions, "LEARNING_TRIGGERS")) {
			inflate.findViewById(R.id.tv_learning_triggers).setVisibility(View.GONE);
		}
	}

	/**
	 * Closes any active popup, then opens StaffHomePageNew; FLAG_ACTIVITY_CLEAR_TOP finishes the
	 * activities above an existing home instance in the task instead of stacking a second one.
	 */
	public void btn_logo_on_click(View view) {
		btn_logo_on_selection_unSelection();

		Intent intent = new Intent(this, StaffHomePageNew.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	public void btn_profile_on_click(View view) {
		btn_profile_selection_unSelection();
		if (isProfileBtnSelected) {

			// This filtered options layout is used only as constructor content when no popup
			// exists yet; setContentView below replaces it with the notices layout.
			LinearLayout inflate = (LinearLayout) getLayoutInflater().inflate(R.layout.staff_options1, null);
			setOptions(inflate);
			if (!TextUtils.isEmpty(ServerMethods.instituteName)) {
				inflate.findViewById(R.id.clg_info_ll).setVisibility(View.VISIBLE);
				((TextView) inflate.findViewById(R.id.college_name)).setText(ServerMethods.instituteName);
				((TextView) inflate.findViewById(R.id.phone_val)).setText(ServerMethods.instPhone);
				((TextView) inflate.findViewById(R.id.email_val)).setText(ServerMethods.instEmail);
			} else {
				inflate.findViewById(R.id.clg_info_ll).setVisibility(View.GONE);
			}
			if (optionOrProfileMenuPopupWindow == null) {
				optionOrProfileMenuPopupWindow = new PopupWindow(
						inflate, LayoutParams.MATCH_PARENT,
						LayoutParams.MATCH_PARENT);
			} else if (optionOrProfileMenuPopupWindow.isShowing()) {
				optionOrProfileMenuPopupWindow.dismiss();
			}

			// A different animation style from the options menu, which uses AnimationPopUpReverse.
			optionOrProfileMenuPopupWindow.setAnimationStyle(R.style.AnimationPopUp);

			RelativeLayout notiLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.noti_list, null);
			optionOrProfileMenuPopupWindow.setContentView(notiLayout);

			optionOrProfileMenuPopupWindow.setFocusable(false);

			// Same reset as in btn_option_on_click, so closing the list by any path reverts the
			// profile icon.
			optionOrProfileMenuPopupWindow
					.setOnDismissListener(new PopupWindow.OnDismissListener() {
						@Override
						public void onDismiss() {
							if (isProfileBtnSelected)
								btn_profile_selection_unSelection();
							if (isOptionsBtnSelected)
								btn_option_selection_unSelection();
						}
					});

			// Wiring and the first fetch start before the popup shows; the answers arrive later
			// and fill views that are already on screen.
			setNotiTodoLayout(notiLayout);

			// Anchored below the tapped button, unlike the options menu, which is centred on the
			// window.
			optionOrProfileMenuPopupWindow.showAsDropDown(view);

		} else {
			if (optionOrProfileMenuPopupWindow != null
					&& optionOrProfileMenuPopupWindow.isShowing())
				optionOrProfileMenuPopupWindow.dismiss();

		}

	}

	public void setNotiTodoLayout(final RelativeLayout notiTodoLayout) {
		final LinearLayout todoLL = (LinearLayout) notiTodoLayout.findViewById(R.id.todo_list_ll);
		final LinearLayout notiLL = (LinearLayout) notiTodoLayout.findViewById(R.id.noti_list_ll);
		final LinearLayout todoBttnLL = (LinearLayout) notiTodoLayout.findViewById(R.id.bttn_ll_bottom);
		final Button viewAllNoti = (Button) notiTodoLayout.findViewById(R.id.view_all_btn);
		final Button notiBttn = (Button) notiTodoLayout.findViewById(R.id.noti_btn);
		final Button todoBttn = (Button) notiTodoLayout.findViewById(R.id.todo_btn);
		final TextView notiDataNtFound = (TextView)notiTodoLayout.findViewById(R.id.Noti_Data_Not_Found);
		final TextView todoDataNtFound = (TextView)notiTodoLayout.findViewById(R.id.Todo_Data_not_Found);
		final ScrollView notiScroll = (ScrollView)notiTodoLayout.findViewById(R.id.noti_scroll);
		final ScrollView todoScroll = (ScrollView)notiTodoLayout.findViewById(R.id.todo_scroll);
		// Neither tab, so that the Noti tap below sets up the notices view on every open.
		selected[0] = 0;

		todoBttnLL.findViewById(R.id.view_todo_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LSAStaffActionBarBaseClass.this, TodoActivity.class);
				startActivity(intent);
				if (optionOrProfileMenuPopupWindow != null && optionOrProfileMenuPopupWindow.isShowing()) {
					optionOrProfileMenuPopupWindow.dismiss();
				}
			}
		});

		// Opens AddTodoActivity for a result under addTodoReqCode and closes the popup.
		todoBttnLL.findViewById(R.id.add_todo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LSAStaffActionBarBaseClass.this, AddTodoActivity.class);
				startActivityForResult(intent, addTodoReqCode);
				if (optionOrProfileMenuPopupWindow != null && optionOrProfileMenuPopupWindow.isShowing()) {
					optionOrProfileMenuPopupWindow.dismiss();
				}
			}
		});

		notiBttn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (selected[0] == 1)
					return;
				selected[0] = 1;
				notiBttn.setAlpha((float) 1.0);
				todoBttn.setAlpha((float) 0.42);
				todoScroll.setVisibility(View.GONE);
				notiScroll.setVisibility(View.VISIBLE);
				viewAllNoti.setVisibility(View.VISIBLE);
				todoBttnLL.setVisibility(View.GONE);
				// Decided from the rows present at tap time; a later fetchNotifications answer can
				// hide or show this text again.
				if(notiLL.getChildCount() == 0){
					notiDataNtFound.setVisibility(View.VISIBLE);
				}else{
					notiDataNtFound.setVisibility(View.GONE);
				}
				todoDataNtFound.setVisibility(View.GONE);
			}
		});

		todoBttn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (selected[0] == 2)
					return;
				selected[0] = 2;
				todoBttn.setAlpha((float) 1.0);
				notiBttn.setAlpha((float) 0.42);
				todoScroll.setVisibility(View.VISIBLE);
				notiScroll.setVisibility(View.GONE);
				viewAllNoti.setVisibility(View.GONE);
				todoBttnLL.setVisibility(View.VISIBLE);
				if(todoLL.getChildCount() == 0){
					todoDataNtFound.setVisibility(View.VISIBLE);
				}else{
					todoDataNtFound.setVisibility(View.GONE);
				}
				notiDataNtFound.setVisibility(View.GONE);
				fetchTodo(notiTodoLayout);
			}
		});

		// Every open starts on the notices view, set up as the Noti tab sets it.
		notiBttn.callOnClick();
		// Notices are fetched again every time the popup opens.
		fetchNotifications(notiTodoLayout, notiLL, viewAllNoti);

	}

	/**
	 * The request pairs also build the cache key through Utility.urlBuilder, so the online write
	 * and the offline read use the same key. Online answers are cached and displayed; offline, the
	 * cached text is parsed and displayed.
	 */
	void fetchTodo(final RelativeLayout notiTodoLayout) {
		final LinearLayout todoLL = (LinearLayout) notiTodoLayout.findViewById(R.id.todo_list_ll);
		final ArrayList<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
		pairs.add(new BasicNameValuePair("moduleId", "staffToDoModule"));
		pairs.add(new BasicNameValuePair("operationId", "FETCH_TODOLIST"));
		pairs.add(new BasicNameValuePair("all", "false"));

		// Only the online path sends a request; offline never waits on the network.
		if(Utility.isConnectedToNetwork(this)) {
			LSAsyncTask asyncTask = new LSAsyncTask(this, new DoAsASyncTask() {
				@Override
				public Object doInBackground(Object... params) {
					return ServerMethods.connectToServer(pairs);
				}

				@Override
				public void onCancelled(Object o) {

				}

				@Override
				public void onCancelled() {

				}

				@Override
				public void onPreExecute() {

				}

				@Override
				public void onPostExecute(Object o) {
					if(o instanceof JSONObject){
						// Only a JSONObject answer is cached, so an error answer leaves the
						// previous cache entry in place.
						Utility.insertToCommon(LSAStaffActionBarBaseClass.this, Utility.urlBuilder(pairs),o.toString());
					}
					// The answer is displayed whether or not it was cached.
					LSAStaffActionBarBaseClass.this.onPostExecute(notiTodoLayout, todoLL, o);
				}

				@Override
				public void onProgressUpdate(Object... values) {

				}
			});
			asyncTask.execute();
		} else {
			// Offline: fall back to the cached response
			String jsonStr = Utility.jsonFromCommon(this, Utility.urlBuilder(pairs));
			// No cache entry becomes "{}", an empty object.
			if (jsonStr == null) jsonStr = "{}";
			JSONObject jsonTypeOfObject = null;
			// Text that fails to parse leaves jsonTypeOfObject null, and that null is passed on.
			try {
				jsonTypeOfObject = new JSONObject(jsonStr);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			onPostExecute(notiTodoLayout, todoLL, jsonTypeOfObject);
		}
	}

	private void onPostExecute(RelativeLayout notiTodoLayout, LinearLayout todoLL, Object o) {
		if (!(o instanceof String)) {
			HashMap<String, ArrayList<HashMap<String, String>>> data = JSonHelper.jsonToHashMap((JSONObject) o);
			todoChanged = false;
			notiTodoLayout.findViewById(R.id.Todo_Data_not_Found).setVisibility(View.GONE);
			if (data != null && data.size() != 0) {
				// Old rows are cleared only when new rows exist; an empty answer hides the list
				// through showNoDataFound instead. A later non-empty answer makes it visible
				// again.
				todoLL.removeAllViews();
				todoLL.setVisibility(View.VISIBLE);

				// The rows follow the map's key iteration order.
				for (String key : data.keySet()) {
					for (HashMap<String, String> temp : data.get(key)) {
						View todoView = getLayoutInflater().inflate(R.layout.noti_tv, todoLL, false);
						((TextView) todoView.findViewById(R.id.title_tv)).setText(temp.get("noteDesc").toString());
						// notePrty must be a numeric string, or Integer.parseInt throws.
						// Priorities other than 1, 2 and 3 keep the layout's default circle image.
						int priority = Integer.parseInt(temp.get("notePrty").toString());

						switch (priority) {
							case 1:
								((ImageView)todoView.findViewById(R.id.circle)).setImageDrawable(getResources().getDrawable(R.drawable.red_circle));
								break;
							case 2:
								((ImageView)todoView.findViewById(R.id.circle)).setImageDrawable(getResources().getDrawable(R.drawable.blue_circle));
								break;
							case 3:
								((ImageView)todoView.findViewById(R.id.circle)).setImageDrawable(getResources().getDrawable(R.drawable.yellow_circle));
								break;
						}
						todoLL.addView(todoView);
					}
				}
			} else {
				showNoDataFound(notiTodoLayout.findViewById(R.id.todo_list_ll), (TextView)notiTodoLayout.findViewById(R.id.Todo_Data_not_Found), "No Todo found", selected[0] == 2);
			}
		} else {
			showNoDataFound(notiTodoLayout.findViewById(R.id.todo_list_ll), (TextView)notiTodoLayout.findViewById(R.id.Todo_Data_not_Found), "No Todo found", selected[0] == 2);

		}
	}

	/**
	 * Always hides the given list view; the message text is set in every case and shown only when
	 * isVisible is true.
	 */
	private void showNoDataFound(View view, TextView textView, String message, boolean isVisible){
		textView.setText(message);
		if(isVisible){
			textView.setVisibility(View.VISIBLE);
		} else {
			textView.setVisibility(View.GONE);
		}
		view.setVisibility(View.GONE);
	}

	/**
	 * A String answer means failure and shows the not-found state. A list answer replaces the
	 * rows, builds at most 10 of them and wires "view all".
	 */
	void fetchNotifications(final RelativeLayout notiTodoLayout, final LinearLayout notiLL, final Button viewAllNoti) {
		LSAsyncTask asyncTask = new LSAsyncTask(this, new DoAsASyncTask() {
			@Override
			public Object doInBackground(Object... params) {
				ArrayList<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
				pairs.add(new BasicNameValuePair("moduleId", "alertNtcsModule"));
				pairs.add(new BasicNameValuePair("operationId", "FETCH_ALERT_NOTICES"));
				return ServerMethods.connectToServerJSONtoArrayList(pairs);
			}

			@Override
			public void onCancelled(Object o) {

			}

			@Override
			public void onCancelled() {

			}

			@Override
			public void onPreExecute() {

			}

			@Override
			public void onPostExecute(Object o) {
				if (!(o instanceof String)) {
					notiChanged = false;
					notiTodoLayout.findViewById(R.id.Noti_Data_Not_Found).setVisibility(View.GONE);
					// An unchecked cast: anything that is not a String is taken as the list of
					// notice maps, and a null is handled by the next check.
					ArrayList<HashMap<String, String>> data = (ArrayList<HashMap<String, String>>) o;
					if (data != null && data.size() != 0) {
						ArrayList<HashMap<String, String>> stat1 = new ArrayList<>();
						ArrayList<HashMap<String, String>> stat2 = new ArrayList<>();
						ArrayList<HashMap<String, String>> stat3 = new ArrayList<>();
						ArrayList<HashMap<String, String>> stat4 = new ArrayList<>();
						notiLL.removeAllViews();
						// An earlier empty answer hid the list; it shows again while the Noti tab is selected.
						if (selected[0] == 1)
							notiTodoLayout.findViewById(R.id.noti_scroll).setVisibility(View.VISIBLE);
						int count = 0;
						// Every notice's status must be a numeric string, because Integer.parseInt
						// throws on a missing or non-numeric value. Rows are counted only when
						// added. Example: among 12 notices where the third has status 4, rows 1, 2
						// and 4 to 11 are shown, and the twelfth is skipped once the count reaches
						// 10.
						for (final HashMap<String, String> temp : data) {
							final int type = MobileUtils.toInt(temp.get("type"));
							int status = Integer.parseInt(temp.get("status"));

							switch (status) {
								case 1:
									stat1.add(temp);
									break;
								case 2:
									stat2.add(temp);
									break;
								case 3:
									stat3.add(temp);
									break;
								case 4:
									stat4.add(temp);
									break;
							}

							// Show at most 10 notifications, skipping status 4
							if (!(count < 10 && status != 4))
								continue;

							View textviewView = getLayoutInflater().inflate(R.layout.noti_tv, notiLL, false);
							final TextView finalNotification = ((TextView) textviewView.findViewById(R.id.title_tv));
							TextView descriptionTv = ((TextView) textviewView.findViewById(R.id.title_description));
							String notification = temp.get("subject");
							String description = temp.get("description");
							// A null or empty subject or description becomes "" before
							// Html.fromHtml renders its markup.
							notification = TextUtils.isEmpty(notification) ? "" : notification;
							description = TextUtils.isEmpty(description) ? "" : description;
							finalNotification.setText(Html.fromHtml(notification));
							descriptionTv.setText(Html.fromHtml(description));

							if (status == 3 || status == 1) {//not read
								finalNotification.setTextColor(getResources().getColor(R.color.noti_color));
								textviewView.findViewById(R.id.circle).setBackgroundDrawable(getResources().getDrawable(R.drawable.blue_circle));

								// The first tap sends the read update, sets the local status to
								// "2" and makes the row unclickable, so later taps send nothing.
								// The colours change at once, without waiting for the server's
								// answer.
								textviewView.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										markNotiRead(temp);
										temp.put("status", "2");
										v.setClickable(false);
										finalNotification.setTextColor(getResources().getColor(R.color.lsa_white));
										v.findViewById(R.id.circle).setBackgroundDrawable(getResources().getDrawable(R.drawable.white_circle));
									}
								});
							}

							if (type == 3) {//Bulletin
								// The download button appears only when filePath, fileNm and
								// fileExtn are all non-empty; the upload date shows for every
								// bulletin.
								if(!TextUtils.isEmpty(temp.get("filePath")) && !TextUtils.isEmpty(temp.get("fileNm")) && !TextUtils.isEmpty(temp.get("fileExtn"))) {
									textviewView.findViewById(R.id.download_btn).setVisibility(View.VISIBLE);
									textviewView.findViewById(R.id.download_btn).setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View view) {
											Utility.downloadBulletin(temp, LSAStaffActionBarBaseClass.this);
										}
									});
								}
								textviewView.findViewById(R.id.uploadDate).setVisibility(View.VISIBLE);
								((TextView)textviewView.findViewById(R.id.uploadDate)).setText(temp.get("uploadDate"));
							}

							notiLL.addView(textviewView);
							count++;
						}

						// Wired only when data is non-empty; after an empty or failed answer the
						// button keeps whatever listener it had.
						viewAllNoti.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(LSAStaffActionBarBaseClass.this, NotificationActivity.class);
								startActivity(intent);
								if (optionOrProfileMenuPopupWindow != null && optionOrProfileMenuPopupWindow.isShowing()) {
									optionOrProfileMenuPopupWindow.dismiss();
								}
							}
						});
					}
					else
					{
						// Shown only while the notices tab is selected; the failure branch below
						// uses a different message.
						showNoDataFound(notiTodoLayout.findViewById(R.id.noti_scroll), (TextView)notiTodoLayout.findViewById(R.id.Noti_Data_Not_Found), "No Notifications ",  selected[0] == 1);
					}
				} else {
					showNoDataFound(notiTodoLayout.findViewById(R.id.noti_scroll), (TextView)notiTodoLayout.findViewById(R.id.Noti_Data_Not_Found), "No notifications found", selected[0] == 1);
				}
			}

			@Override
			public void onProgressUpdate(Object... values) {

			}
		});

		asyncTask.execute();

	}


	/**
	 * Like most menu handlers below, it closes the popup before starting the screen, so the popup
	 * and the selected button do not stay active behind the new activity.
	 */
	public void onLeaveOptionClick(View view) {
		dismissPopUp();
		startActivity(new Intent(LSAStaffActionBarBaseClass.this, StaffLeavesActivity.class));
	}

	public void onLoadDistributionOptionClick(View view) {
		dismissPopUp();
		startActivity(new Intent(LSAStaffActionBarBaseClass.this, LoadHomeActivity.class));
	}

	public void onLORRequestsClick(View view) {
		dismissPopUp();
		startActivity(new Intent(LSAStaffActionBarBaseClass.this, StaffLORRequestList.class));
	}

	public void onProjectRequestsClick(View view) {
		dismissPopUp();
		startActivity(new Intent(LSAStaffActionBarBaseClass.this, StaffProjectListView.class));
	}


	public void onAnnouncementsOptionClick(View view) {
		dismissPopUp();
		startActivity(new Intent(LSAStaffActionBarBaseClass.this, StaffAnnouncementsActivity.class));
	}


	public void onVehicleRequestOptionClick(View view) {
		dismissPopUp();
		startActivity(new Intent(LSAStaffActionBarBaseClass.this, VehicleRequestActivity.class));
	}

	public void onGuestHouseOptionClick(View view) {
		dismissPopUp();
		startActivity(new Intent(LSAStaffActionBarBaseClass.this, GuestHouseActivity.class));
	}

	public void onStoreRequestOptionClick(View view) {
		dismissPopUp();
		startActivity(new Intent(LSAStaffActionBarBaseClass.this, StoreRequestActivity.class));
	}

	public void onVenueRequestOptionClick(View view) {
		dismissPopUp();
		startActivity(new Intent(LSAStaffActionBarBaseClass.this, RequestedVenueStatusActivity.class));
	}

	public void onHouseAllocationOptionClick(View view) {
		dismissPopUp();
		startActivity(new Intent(LSAStaffActionBarBaseClass.this, ViewHouseAllocationRequests.class));
	}


	public void onAttendanceAppealOptionClick(View view) {
		dismissPopUp();
		startActivity(new Intent(LSAStaffActionBarBaseClass.this, StaffAttendanceAppeal.class));
	}

	public void onPollsOptionClick(View view) {
		dismissPopUp();
		startActivity(new Intent(LSAStaffActionBarBaseClass.this, StaffPollsActivity.class));
	}

	public void onDoubtsAndQueriesOptionClick(View view) {
		dismissPopUp();
		startActivity(new Intent(LSAStaffActionBarBaseClass.this, StaffDoubtsAndQueries.class));
	}


	public void onIcsrProjectClick(View view) {
		dismissPopUp();
		startActivity(new Intent(LSAStaffActionBarBaseClass.this, ICSRProjectActivity.class));
	}

	/**
	 * Sends one notice, wrapped in a one-element list serialized by Gson, as the update list. The
	 * answer is received but not used to change anything on screen.
	 */
	private void markNotiRead(final HashMap<String, String> temp) {
		LSAsyncTask lsAsyncTask = new LSAsyncTask(this, new DoAsASyncTask() {
			@Override
			public Object doInBackground(Object... params) {
				ArrayList<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();

				Collection<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
				list.add(temp);

				pairs.add(new BasicNameValuePair("moduleId", "alertNtcsModule"));
				pairs.add(new BasicNameValuePair("operationId", "UPDATE_ALERT_NOTICES"));
				pairs.add(new BasicNameValuePair("list", new Gson().toJson(list)));
				return ServerMethods.saveAtAcademiaServerJSON(pairs);
			}

			@Override
			public void onCancelled(Object o) {

			}

			@Override
			public void onCancelled() {

			}

			@Override
			public void onPreExecute() {

			}

			@Override
			public void onPostExecute(Object o) {
				if (o instanceof JSONObject) {
					JSONObject tempJSONObject = (JSONObject) o;

				}
			}

			@Override
			public void onProgressUpdate(Object... values) {

			}
		});
		lsAsyncTask.execute();
	}

	/**
	 * idRollFlag is read as a short from field dispStuIdAs of the ID_ROLL_MAP entry under the key
	 * shown; the attendance and marks handlers below use the same lookup with their own keys.
	 */
	public void onStudentOptionSelection(View view) {
		dismissPopUp();
		Intent intent = new Intent(LSAStaffActionBarBaseClass.this, SearchStudentActivity.class);
		intent.putExtra("idRollFlag", MobileUtils.getJSONShort(MobileUtils.getJSONObject(LoginUtils.ID_ROLL_MAP, "00F5"), "dispStuIdAs"));
		startActivity(intent);
	}

	/**
	 * On the home page itself only the popup is closed, so no new home instance is started.
	 */
	public void onHomeOptionSelection(View view) {
		dismissPopUp();
		if (this instanceof StaffHomePageNew)
			return;
		Intent intent = new Intent(this, StaffHomePageNew.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	public void onAttendanceOptionSelection(View view) {
		dismissPopUp();
		Intent intent = new Intent(LSAStaffActionBarBaseClass.this, MarkAttendanceStaffSelectionActivity.class);
		intent.putExtra("idRollFlag", MobileUtils.getJSONShort(MobileUtils.getJSONObject(LoginUtils.ID_ROLL_MAP, "00FA"), "dispStuIdAs"));
		startActivity(intent);
	}

	public void onExamAttendanceOptionSelection(View view) {
		dismissPopUp();
		Intent intent = new Intent(LSAStaffActionBarBaseClass.this, ExamAttendanceCriteria.class);
		intent.putExtra("idRollFlag", MobileUtils.getJSONShort(MobileUtils.getJSONObject(LoginUtils.ID_ROLL_MAP, "00FA"), "dispStuIdAs"));
		startActivity(intent);
	}

	public void onMarksEntryOptionSelection(View view) {
		dismissPopUp();
		Intent intent = new Intent(LSAStaffActionBarBaseClass.this, MarksEntrySelectionCriteria.class);
		intent.putExtra("idRollFlag", MobileUtils.getJSONShort(MobileUtils.getJSONObject(LoginUtils.ID_ROLL_MAP, "00F8"), "dispStuIdAs"));
		startActivity(intent);
	}

	public void onLearningTriggersOptionClick(View view) {
		dismissPopUp();
		startActivity(new Intent(LSAStaffActionBarBaseClass.this, LearningTriggers.class));
	}

	public void showTeacherClasses(View view) {
		dismissPopUp();
		startActivity(new Intent(LSAStaffActionBarBaseClass.this, StaffYourClassesActivity.class));
	}

	public void onTimeTableOptionSelection(View view) {
		dismissPopUp();
		startActivity(new Intent(LSAStaffActionBarBaseClass.this, NewTimeTableActivity.class));
	}

	public void onCalendarOptionSelection(View view) {
		dismissPopUp();
		startActivity(new Intent(LSAStaffActionBarBaseClass.this, InstituteCalendar.class));
	}

	public void onFileCirClick(View view) {
		dismissPopUp();
		startActivity(new Intent(LSAStaffActionBarBaseClass.this, FileCirculation.class));
	}

	/**
	 * Hands sign-out to LoginUtils; the popup is not closed first here.
	 */
	public void onSignOutOptionSelection(View view) {
		LoginUtils.removeUserOnLogout(LSAStaffActionBarBaseClass.this);
	}

	public void onCompAndQueriesOptionSelection(View view) {
		dismissPopUp();
		Intent i = new Intent(this, StaffCompAndQueriesActivity.class);
		i.putExtra("userType", "1");
		startActivity(i);
	}

	/**
	 * A USER_TYPE of 1 leads to the OTP screen; every other value leads to the change-password
	 * screen.
	 */
	public void onChangePWDSelection(View view) {
		dismissPopUp();
		if (LoginUtils.USER_TYPE == 1) {
			startActivity(new Intent(LSAStaffActionBarBaseClass.this, SendOTPActivity.class));
		} else {
			startActivity(new Intent(LSAStaffActionBarBaseClass.this, NewChangePasswordActivity.class));
		}
	}

	/**
	 * Asks for confirmation first. Yes removes the stored server IP through LoginUtils and starts
	 * LandingActivity in a fresh task, with NEW_TASK plus CLEAR_TASK finishing every activity of
	 * the old task. No only closes the dialog.
	 */
	public void onReactivateApp(View view) {
		dismissPopUp();
		new AlertDialog.Builder(this).setTitle("Reactivate App").setMessage("Are you sure you want to reactivate app? All server related details will be deleted.")
				.setPositiveButton("Yes", (dialog, which) -> {
					LoginUtils.removeServerIP(LSAStaffActionBarBaseClass.this);
					final Intent intent = new Intent(LSAStaffActionBarBaseClass.this, LandingActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(intent);
				}).setNegativeButton("No", null).create().show();
	}

	public void onPaySlipOptionSelection(View view) {
		dismissPopUp();
		startActivity(new Intent(LSAStaffActionBarBaseClass.this, PayslipActivity.class));
	}

	public void onStaffProfileSelection(View view) {
		dismissPopUp();
		startActivity(new Intent(LSAStaffActionBarBaseClass.this, StaffProfileActivity.class));
	}

	public void onEventOptionSelection(View view) {
		dismissPopUp();
		startActivity(new Intent(LSAStaffActionBarBaseClass.this, EventActivity.class));
	}

	public void onHelpOptionSelection(View view) {
		dismissPopUp();
		startActivity(new Intent(LSAStaffActionBarBaseClass.this, StaffHelpActivity.class));
	}

	/**
	 * Fetches the brief profile and fills only nameTv, staffIdTv and designationTv; commonTv and
	 * collegeTv are not written by this method.
	 */
	public void setMiniProfileData(final TextView nameTv, final TextView staffIdTv, final TextView commonTv, final TextView designationTv, final TextView collegeTv) {
		LSAsyncTask profileAsync = new LSAsyncTask(this, new DoAsASyncTask() {
			@Override
			public Object doInBackground(Object... params) {
				ArrayList<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
				pairs.add(new BasicNameValuePair("moduleId", "staffProfileModule"));
				pairs.add(new BasicNameValuePair("operationId", "FETCH_BRIEF_PROFILE"));
				return ServerMethods.connectToServerJSON(pairs);
			}

			@Override
			public void onCancelled(Object o) {

			}

			@Override
			public void onCancelled() {

			}

			@Override
			public void onPreExecute() {

			}

			@Override
			public void onPostExecute(Object o) {
				// A String answer means failure, and every view keeps its text.
				if ((o instanceof String)) {
					return;
				}

				try {
					JSONObject jsonObject = (JSONObject) o;
					nameTv.setText((String) jsonObject.get("name"));
					// Joins the two fields with a dot and a space. Example: staffId "S12" and
					// staffType "Teaching" give "S12. Teaching".
					staffIdTv.setText((String) jsonObject.get("staffId") + ". " + jsonObject.get("staffType"));
					designationTv.setText((String) jsonObject.get("designation"));

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onProgressUpdate(Object... values) {

			}
		});
		profileAsync.execute();
	}

	/**
	 * Does nothing when no popup exists or it is already closed. Closing it also fires the dismiss
	 * listener, which resets the button flags.
	 */
	public void dismissPopUp() {
		if (optionOrProfileMenuPopupWindow != null
				&& optionOrProfileMenuPopupWindow.isShowing())
			optionOrProfileMenuPopupWindow.dismiss();
	}

	/**
	 * The argument becomes the dialog's message, not its title; OK only closes the dialog.
	 */
	public void showMessage(String title) {
		AlertDialog.Builder alert = new AlertDialog.Builder(
				LSAStaffActionBarBaseClass.this);
		alert.setMessage(title);

		alert.setNeutralButton("OK", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		alert.create().show();
	}

	@Override
	public void onBackPressed() {
		// Back closes an open popup first; only a second press leaves the screen.
		if (optionOrProfileMenuPopupWindow != null && optionOrProfileMenuPopupWindow.isShowing()) {
			optionOrProfileMenuPopupWindow.dismiss();
		} else {
			super.onBackPressed();
			// Applies a slide transition to the screen being returned to.
			overridePendingTransition(R.anim.student_slide_in_right, R.anim.student_slide_out_left);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saves the session statics so a recreated process can restore them in onCreate; each key
		// is written only when its value is non-null.
		if (ServerMethods.classesLabels != null) {
			outState.putSerializable("class_label", ServerMethods.classesLabels);
		}

		if (ServerMethods.sexnIds != null) {
			// The section ids are saved as their string form and parsed back by
			// toArrayListOfJsonArray.
			outState.putSerializable("sxn_id", ServerMethods.sexnIds.toString());
		}
		if (ServerMethods.instituteName != null) {
			outState.putString("instituteName", ServerMethods.instituteName);
		}
		if (ServerMethods.instPhone != null) {
			outState.putString("instPhone", ServerMethods.instPhone);
		}
		if (ServerMethods.instEmail != null) {
			outState.putString("instEmail", ServerMethods.instEmail);
		}

		if (ServerConnection.cookies != null) {
			// Copied into an ArrayList, which is Serializable, before being put in the bundle.
			ArrayList<String> cookies = new ArrayList<>();
			cookies.addAll(ServerConnection.cookies);
			outState.putSerializable("cookies", cookies);
		}
		if (LoginUtils.URL != null) {
			outState.putString("url", LoginUtils.URL);
		}
		if (LoginUtils.DOWNLOAD_URL != null) {
			outState.putString("download_url", LoginUtils.DOWNLOAD_URL);
		}
		if (LoginUtils.IMAGE_URL != null) {
			outState.putString("image_url", LoginUtils.IMAGE_URL);
		}
		Log.v("msggg", "save state");
		super.onSaveInstanceState(outState);
	}

	/**
	 * Parses an outer JSON array and then parses each element's text as an inner array. Example:
	 * the text [[1,2],[3]] gives a list of two arrays, [1,2] and [3]. On a parse error, the arrays
	 * parsed so far are returned.
	 */
	public ArrayList<JSONArray> toArrayListOfJsonArray(String jsonStr) {
		ArrayList<JSONArray> list = new ArrayList<>();
		try {
			JSONArray array = new JSONArray(jsonStr);
			for (int i = 0; i < array.length(); i++) {
				list.add(new JSONArray(array.getString(i)));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.v("msggg", "return list...." + list.toString());
		return list;
	}

	/**
	 * Only keys present in the bundle overwrite statics; a key that was not saved because its
	 * value was null leaves that static as it is.
	 */
	private void restoreSavedState(Bundle savedInstanceState) {
		if (savedInstanceState.containsKey("class_label")) {
			ServerMethods.classesLabels = (String[]) savedInstanceState.getStringArray("class_label");
		}

		if (savedInstanceState.containsKey("instituteName")) {
			ServerMethods.instituteName = savedInstanceState.getString("instituteName");
		}

		if (savedInstanceState.containsKey("instPhone")) {
			ServerMethods.instPhone = savedInstanceState.getString("instPhone");
		}

		if (savedInstanceState.containsKey("instEmail")) {
			ServerMethods.instEmail = savedInstanceState.getString("instEmail");
		}

		if (savedInstanceState.containsKey("sxn_id")) {
			Log.v("msggg", "restore state..." + ServerMethods.sexnIds);
			ServerMethods.sexnIds = toArrayListOfJsonArray(savedInstanceState.getString("sxn_id"));
			Log.v("msggg", "restore state111..." + ServerMethods.sexnIds);
		}
		if (savedInstanceState.containsKey("cookies")) {
			// An unchecked cast back to List, matching the ArrayList stored by
			// onSaveInstanceState.
			ServerConnection.cookies = (List<String>) savedInstanceState.get("cookies");
		}
		if (savedInstanceState.containsKey("url")) {
			LoginUtils.URL = savedInstanceState.getString("url");
		}
		if (savedInstanceState.containsKey("download_url")) {
			LoginUtils.DOWNLOAD_URL = savedInstanceState.getString("download_url");
		}
		if (savedInstanceState.containsKey("image_url")) {
			LoginUtils.IMAGE_URL = savedInstanceState.getString("image_url");
		}
	}

	/**
	 * Finishes the screen directly, without the popup check or slide transition that onBackPressed
	 * applies.
	 */
	public void onBackClick(View view) {
		finish();
	}

	/**
	 * INVISIBLE rather than GONE keeps the hidden buttons' space, so the bar's layout does not
	 * shift.
	 */
	public void showBackButton() {
		findViewById(R.id.btn_back).setVisibility(View.VISIBLE);
		findViewById(R.id.btn_options).setVisibility(View.INVISIBLE);
		findViewById(R.id.btn_profile).setVisibility(View.INVISIBLE);
	}

	/**
	 * Reverses showBackButton, again keeping the hidden back button's space.
	 */
	public void showOptionsButton() {
		findViewById(R.id.btn_back).setVisibility(View.INVISIBLE);
		findViewById(R.id.btn_options).setVisibility(View.VISIBLE);
		findViewById(R.id.btn_profile).setVisibility(View.VISIBLE);
	}
}
