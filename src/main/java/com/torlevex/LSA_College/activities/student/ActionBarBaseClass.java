/*
 * Base activity for the student screens: it puts a custom action bar with options and notification
 * buttons on the window, and adds a draggable notification badge on top of the window's decor
 * view. The two buttons are toggles kept mutually exclusive by two boolean flags, and the menus
 * they open share one PopupWindow field, which dismissPopUp and onBackPressed close. The
 * notification list, the student mini-profile and the download URLs are loaded through LSAsyncTask
 * and the static settings in LoginUtils and ServerMethods. Static fields hold the views of the
 * most recently created activity, so the static showNotification draws into that one, and
 * onDestroy clears them only when this instance set them. Server URLs, institute details and the
 * profile JSON are saved to and restored from the instance-state Bundle.
 */
package com.torlevex.LSA_College.activities.student;

import android.animation.FloatEvaluator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.Toolbar;

import com.torlevex.LSA_College.R;
import com.torlevex.LSA_College.activation_verification.LandingActivity;
import com.torlevex.LSA_College.activities.parent.ParentBaseActivity;
import com.torlevex.LSA_College.activities.staff.GuestHouseActivity;
import com.torlevex.LSA_College.adapter.student.SearchAdapter;
import com.torlevex.LSA_College.components.CustomLoader;
import com.torlevex.LSA_College.components.RoundedCornerImageView;
import com.torlevex.LSA_College.server.staff.ServerMethods;
import com.torlevex.LSA_College.services.DownloadService;
import com.torlevex.LSA_College.system.common.DoAsASyncTask;
import com.torlevex.LSA_College.system.common.LSAsyncTask;
import com.torlevex.LSA_College.system.common.LoginUtils;
import com.torlevex.LSA_College.system.common.Utility;
import com.torlevex.LSA_College.util.common.ImageFetcher;
import com.torlevex.LSA_College.util.common.MobileUtils;
import com.torlevex.LSA_College.util.student.ContentMap;

import java.util.ArrayList;
import java.util.HashMap;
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
 * Subclasses, among them StudentHomePageActivityNew (checked with instanceof in
 * onHomeOptionSelection), inherit the action bar, the two popup menus, the menu item handlers that
 * take a View, and the saved-state handling.
 */
public class ActionBarBaseClass extends ParentBaseActivity {
	
	
	
	/**
	 * Static so the static showNotification can read the bar height for its animation offsets.
	 * Each onCreate replaces it, and onDestroy nulls it only in the activity that last set the
	 * static context.
	 */
	static RelativeLayout actionBarLayout;
	
	/**
	 * Shared executor for the profile-photo ImageFetcher in btn_option_on_click, with five core
	 * threads, a maximum of twenty, a twenty-second idle timeout and an unbounded work queue. It
	 * is public and static, so image loads started from any of these activities share the same
	 * threads.
	 */
	public final static ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(
	        5, 20, 20, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(),
	        new ThreadFactory() {

	            // Threads are named "ImageAsyncTask #1", "#2" and so on. The counter is an
	            // instance field of this anonymous factory, so it is initialised when the factory
	            // is built, before any thread is made, even though it is declared below.
	            public Thread newThread(Runnable r) {
	                return new Thread(r, "ImageAsyncTask #"
	                        + mCount.getAndIncrement());
	            }

	            // Atomic so that two threads asking for new workers at the same time cannot get
	            // the same number.
	            private final AtomicInteger mCount = new AtomicInteger(1);

	        });
	private ImageButton optionsBtn;
	private ImageButton profileBtn;
	private SearchAdapter searchAdapter;
	 /**
	  * Inflated on the first options tap and reused afterwards. Visibility changes made by
	  * setOptions therefore carry over from one opening to the next.
	  */
	 private LinearLayout stuOptionsLay;
	
	 
	    /**
	     * Selection state of the options and notification buttons. The two toggle methods keep at
	     * most one of these true, and each flag also picks the icon shown on its button.
	     */
	    boolean isOptionsBtnSelected = false;
	    boolean isProfileBtnSelected = false;

	    /**
	     * Holds whichever popup is open, the options menu or the notification list. Each opening
	     * replaces it, after dismissPopUp has closed the previous one. It stays null until the
	     * first popup is built, and onHomeOptionSelection checks for that.
	     */
	    private PopupWindow optionOrProfileMenu;
	    /**
	     * The student record from the FETCH_STUDENT request, or the copy restored from saved
	     * state. The profile-photo tap reads it to fill intent extras, and onSaveInstanceState
	     * writes it out as a string.
	     */
	    JSONObject jsonObject;

	    /**
	     * Public statics read by every activity built on this class. studentId is used in the
	     * photo URL, in the FETCH_STUDENT request and in the download query.
	     */
	    public static String studentName = "";
	    public static String studentId = "";

	    /**
	     * Read from the launching intent in onCreate. It is false when the extra is absent, and it
	     * is left to subclasses to use.
	     */
	    protected boolean isOpenedFromNotification;
	    /**
	     * Measured size of the badge, taken in showNotification. The drag handler uses it to
	     * centre the badge under the finger.
	     */
	    private static int circle_height;
	    private static int circle_width;
	    
	    /**
	     * The activity that most recently ran onCreate. drawNewsField uses it for its
	     * LayoutInflater, and onDestroy compares against it before clearing the shared views.
	     */
	    private static Context context;
	    /**
	     * Stays null until an onCreate inflates it, and showNotification does nothing while it is
	     * null. It is added as a child of mainFrameLay.
	     */
	    private static View notificationCircle=null;
	    /**
	     * Content view of the news popup. Its inner LinearLayout gets one row per news item when
	     * the badge is tapped, and is emptied again when the popup closes.
	     */
	    private static LinearLayout notificationPopUp;
	    /**
	     * The window's decor view cast to FrameLayout. The badge is added to it as the last child,
	     * so it draws above the activity content.
	     */
	    private static FrameLayout mainFrameLay=null;
	    /**
	     * Shows the badge with a count and arms it to open the news popup. The entrance animation
	     * runs only when the badge is hidden, so a call made while it is already showing just
	     * updates the count. Each call installs a new touch listener holding the newsList passed
	     * in, and a tap renders that list and then clears it.
	     */
	    public static void showNotification(final ArrayList<HashMap<String,Object>> newsList,int noOfNews) {
	    	if(notificationCircle!=null){
	    		if (notificationCircle.getVisibility()==View.GONE) {
					// Fresh params with zero margins put a badge that was dragged earlier back at
					// the top-left corner before the translations below move it.
					FrameLayout.LayoutParams params=new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		    		params.setMargins(0,0,0,0);
		    		notificationCircle.setLayoutParams(params);
		    		notificationCircle.setVisibility(View.VISIBLE);
		    		
		    		
		    		// Offsets come from the action bar height. With a height of 56 px, X runs from
		    		// -56 to -7 (56/8 in integer division) over 250 ms. Y starts and ends at 140
		    		// (56*5/2), so it only holds the badge at that height.
		    		ObjectAnimator translationX = ObjectAnimator.ofFloat(notificationCircle,"translationX",-actionBarLayout.getHeight(),-actionBarLayout.getHeight()/8);
		            translationX.setDuration(250);
		            ObjectAnimator translationY = ObjectAnimator.ofFloat(notificationCircle,"translationY",actionBarLayout.getHeight()*5/2,actionBarLayout.getHeight()*5/2);
		            translationY.setDuration(250);
		            // Both scales grow from 0.1 to 1.2 over 500 ms, twice as long as the
		            // translations. The badge stays at 1.2 once they finish.
		            ObjectAnimator scaleX = ObjectAnimator.ofObject(notificationCircle, "scaleX", new FloatEvaluator(),0.1, 1.2);
		            scaleX.setDuration(500);
		            ObjectAnimator scaleY = ObjectAnimator.ofObject(notificationCircle, "scaleY", new FloatEvaluator(),0.1, 1.2);
		            scaleY.setDuration(500);
		           
		            // The four animators are started separately with no AnimatorSet, so they run
		            // in parallel from the same moment.
		            translationX.start();
		            translationY.start();
		            scaleX.start();
		            scaleY.start();
				}
	    		
	    		TextView countTv=(TextView) notificationCircle.findViewById(R.id.textView);
	    		// Read on every call. The values are whatever the last measure pass left, and the
	    		// drag handler below uses them.
	    		circle_width=notificationCircle.getMeasuredWidth();
	    		circle_height=notificationCircle.getMeasuredHeight();		
	    		
	    		// The count is prefixed with a plus sign, so 3 shows as "+3".
	    		countTv.setText("+"+noOfNews);
	    		// Replaces any earlier listener. A tap after a second call therefore renders the
	    		// second call's list only.
	    		notificationCircle.setOnTouchListener(new View.OnTouchListener() {

	    			// Decides on ACTION_UP whether the gesture was a drag or a tap. It is
	    			// overwritten on every move event and reset after each release.
	    			private boolean moved=false;
	    			
	    			@Override
	    			public boolean onTouch(final View v, MotionEvent event) {
	    				// Returning true for every action, ACTION_DOWN included, consumes the
	    				// gesture, so the badge keeps receiving the move and up events that
	    				// follow.
	    				switch (event.getAction()) {
	    				case MotionEvent.ACTION_DOWN:
	    					break;
	    				case MotionEvent.ACTION_MOVE:
	    					// drag the circle with the finger; a larger jump counts as a move, not a tap
	    					int x_cordinate = (int) event.getRawX();
	    					int y_cordinate = (int) event.getRawY();
	    					FrameLayout.LayoutParams lParams = (FrameLayout.LayoutParams) notificationCircle.getLayoutParams();
	    					// Compared before the margin is updated. For example, a leftMargin of
	    					// 100 and a raw x of 130 give a distance of 30, which is over 25, so
	    					// the gesture counts as a move. Only the last move event of a gesture
	    					// decides.
	    					moved = (Math.abs(lParams.leftMargin - x_cordinate)>25);
	    					// The badge is centred horizontally on the finger, and its top is put
	    					// three badge-heights above the finger. A 40 px badge with the finger
	    					// at raw y 500 gets a topMargin of 380.
	    					lParams.leftMargin = x_cordinate - circle_width / 2;
	    					lParams.topMargin = y_cordinate - circle_height * 3;
	    					notificationCircle.setLayoutParams(lParams);
	    					
	    					

	    					break;
	    				// A release with no qualifying move is treated as a tap. It hides the
	    				// badge, opens the news popup and fills it.
	    				case MotionEvent.ACTION_UP:

	    					if(!moved)
	    					{
	    						notificationCircle.setVisibility(View.GONE);

	    						// Fetched before the popup is created, because the dismiss
	    						// listener below captures it to empty the rows.
	    						final LinearLayout linear = (LinearLayout) notificationPopUp.findViewById(R.id.linear);
	    						try {
	    							// A transparent background together with focusable makes the
	    							// popup take key events and close on an outside touch, instead
	    							// of letting touches pass through to the activity.
	    							PopupWindow popUp = new PopupWindow(notificationPopUp, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	    							popUp.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	    							popUp.setFocusable(true);
	    							popUp.showAtLocation(mainFrameLay, Gravity.CENTER, 0, 0);
	    							popUp.showAsDropDown(v, 0, 0);
	    							// Removing the rows on dismiss means the next tap starts from
	    							// an empty container rather than adding to the old rows.
	    							popUp.setOnDismissListener(new PopupWindow.OnDismissListener() {
	    								
	    								@Override
	    								public void onDismiss() {
	    									linear.removeAllViewsInLayout();
	    								}
	    							});
	    						} catch (Exception e) {
	    						}
	    						// Rows are added after the popup is shown, in list order. Each map
	    						// must have non-null "title", "description" and "uploadDate"
	    						// values, because drawNewsField calls toString on them.
	    						for (HashMap<String, Object> hashMap : newsList) {
	    							linear.addView(drawNewsField(hashMap));
	    						}
	    						// The caller's list is emptied after drawing, so the same items
	    						// are not drawn again by a later tap on this listener.
	    						newsList.clear();
	    					}
	    					// Reset here, not on ACTION_DOWN, so a tap that follows a drag starts
	    					// counting from false.
	    					moved=false;
	    					break;

	    				default:
	    					break;
	    				}
	    				return true;
	    			}
	    		});
			}
		}

		/**
		 * Builds one news row from the student_newsfield layout using the static context, so an
		 * activity must have run onCreate first. A missing key throws a NullPointerException from
		 * toString.
		 */
		private static LinearLayout drawNewsField(HashMap<String, Object> hashMap) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    		LinearLayout view=(LinearLayout) inflater.inflate(R.layout.student_newsfield, null);
    		TextView tile=(TextView) view.findViewById(R.id.title);
    		TextView description=(TextView) view.findViewById(R.id.content);
    		TextView date=(TextView) view.findViewById(R.id.date);
    		
    		tile.setText(hashMap.get("title").toString());
    		description.setText(hashMap.get("description").toString());
    		date.setText(hashMap.get("uploadDate").toString());
    		
    		// A null typeface with Typeface.BOLD keeps the default font family and only changes
    		// the style.
    		tile.setTypeface(null, Typeface.BOLD);
    		return view;
		}

	    /**
	     * The order matters here. Saved state is restored before any view is built, the custom bar
	     * has to be attached before its Toolbar parent can be looked up, and the badge is added to
	     * the decor last. The attendance button is hidden at the very end, so a caller that wants
	     * it visible has to call showAttendanceButton after this method returns.
	     */
	    @SuppressLint("NewApi")
		@Override
	    public void onCreate(Bundle savedInstanceState) {

	        super.onCreate(savedInstanceState);

	        isOpenedFromNotification = getIntent().getBooleanExtra(
	                "isOpenedFromNotification", false);

	        // setStatusBarColor has an effect only when the window draws the system bar
	        // backgrounds, which is why that flag is set first.
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				Window window = getWindow();
				window.setFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS,WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				window.setStatusBarColor(getResources().getColor(R.color.black));
			}
	        
	        // Puts the static URLs and the profile JSON back before anything built below, or in a
	        // subclass, reads them.
	        if (savedInstanceState != null) {
	            restoreInstanceState(savedInstanceState);
	        }

	        // From this point showNotification and drawNewsField work with this activity,
	        // replacing whichever one ran onCreate earlier.
	        context=this;
	        ActionBar actionBar = getActionBar();
	        actionBarLayout  = (RelativeLayout) getLayoutInflater().inflate(
	                R.layout.student_staff_action_bar, null);
	        // customLoader is declared in ParentBaseActivity. It is taken from the inflated action
	        // bar layout, so it lives inside the bar.
	        customLoader = (CustomLoader)actionBarLayout.findViewById(R.id.customLoader);
	        optionsBtn = (ImageButton) actionBarLayout
	                .findViewById(R.id.btn_options);
	        profileBtn = (ImageButton) actionBarLayout
	                .findViewById(R.id.btn_profile);
	        // Clearing all display options removes the default title and home elements. The next
	        // call then turns on the custom view alone.
	        actionBar.setDisplayOptions(0);
	        actionBar.setBackgroundDrawable(new ColorDrawable(
	                getResources().getColor(android.R.color.transparent)));
	        actionBar.setDisplayShowCustomEnabled(true);
	        
	        // MATCH_PARENT in both directions makes the custom layout fill the whole bar.
	        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(
	                ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
	        actionBarLayout.setLayoutParams(layoutParams);
	        actionBar.setCustomView(actionBarLayout);
	        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.lsa_background_dark)));
	        // On Lollipop and later the custom view may sit inside a Toolbar, which indents its
	        // content from the start edge. Zeroing the insets lets the layout reach the left edge.
	        // The parent exists only after setCustomView, which is why this check comes after it.
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				ViewParent parent =  actionBarLayout.getParent();
			 	if(parent!= null)
			 	{
			 		if(parent instanceof Toolbar) {
			 			Toolbar toolbar=(Toolbar) parent;
			 			toolbar.setContentInsetsAbsolute(0, 0);
			 		
			 		}	
			 	}
			}
	        
			// getRootView on the decor view returns the decor itself, and the cast depends on it
			// being a FrameLayout. Children added to it overlay the whole window, action bar
			// included.
			mainFrameLay=(FrameLayout) getWindow().getDecorView().getRootView();
			// Inflated with no parent, so addView gives it FrameLayout params. It starts GONE,
			// which makes the first showNotification run the entrance animation.
			notificationCircle = getLayoutInflater().inflate(R.layout.student_notification_circle, null);
			LinearLayout linear=(LinearLayout) notificationCircle.findViewById(R.id.circle_lay);
			linear.setBackgroundDrawable(getResources().getDrawable(R.drawable.student_notificaton_circle));
			notificationCircle.setVisibility(View.GONE);
			mainFrameLay.addView(notificationCircle);
			
			// Inflated once per onCreate and then reused as the content of every news popup that
			// this activity opens.
			notificationPopUp = (LinearLayout) getLayoutInflater().inflate(R.layout.student_notification_popup, null);
	        // hide attendance button
	        hideAttendanceButton();
	    }
	    

	    @Override
	    protected void onDestroy() {
	        // Only the activity that last ran onCreate clears the shared statics. Destroying an
	        // older activity therefore leaves the newer one's badge working. After clearing,
	        // showNotification does nothing until the next onCreate.
	        if (context == this) {
	            context = null;
	            notificationCircle = null;
	            notificationPopUp = null;
	            mainFrameLay = null;
	            actionBarLayout = null;
	        }
	        super.onDestroy();
	    }

	    /**
	     * Toggles the options button and swaps its icon between normal and hover. The profile
	     * button is deselected first, so the two are never selected together. The two toggle
	     * methods call each other, and this ends only because the other flag is false by the time
	     * the nested call checks it.
	     */
	    public void btn_option_selection_unSelection() {

	        if (isProfileBtnSelected) {
	            btn_profile_selection_unSelection();
	        }

	        if (!isOptionsBtnSelected) {

	            isOptionsBtnSelected = true;
	            optionsBtn.setImageDrawable(getResources().getDrawable(
	                    R.drawable.student_options_hover));

	        } else {

	            isOptionsBtnSelected = false;
	            optionsBtn.setImageDrawable(getResources().getDrawable(
	                    R.drawable.student_options));
	        }

	    }

	    /**
	     * Mirror of btn_option_selection_unSelection for the notification button. The options
	     * button is deselected first, and the icon swaps between notification and
	     * notification_hover.
	     */
	    public void btn_profile_selection_unSelection() {

	        if (isOptionsBtnSelected) {

	            btn_option_selection_unSelection();
	        }

	        if (!isProfileBtnSelected) {

	            isProfileBtnSelected = true;
	            profileBtn.setImageDrawable(getResources().getDrawable(
	                    R.drawable.notification_hover));

	        } else {

	            isProfileBtnSelected = false;
	            profileBtn.setImageDrawable(getResources().getDrawable(
	                    R.drawable.notification));
	        }
	    }

	    /**
	     * Clears whichever button is selected and leaves both flags false. It does nothing when
	     * neither is selected.
	     */
	    public void btn_logo_on_selection_unSelection() {

	        if (isOptionsBtnSelected) {
	            btn_option_selection_unSelection();
	        }

	        if (isProfileBtnSelected) {
	            btn_profile_selection_unSelection();

	        }

	    }

	    /**
	     * The toggle runs first, and the resulting isOptionsBtnSelected decides below whether the
	     * menu opens. Permissions and institute details are applied to the reused layout on every
	     * tap, even when the menu ends up closed.
	     */
	    public void btn_option_on_click(View view) {

	        btn_option_selection_unSelection();

	        // Keeps the soft keyboard hidden so it does not cover the full-screen menu.
	        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	        dismissPopUp();
	        if(stuOptionsLay == null)
	            stuOptionsLay = (LinearLayout) getLayoutInflater().inflate(
	                    R.layout.student_optionlay, null);
	        
	        setOptions(stuOptionsLay);

	        // The institute block is shown only when the institute name is non-empty. Phone and
	        // email are then shown as they are, even if they are empty.
	        if (!TextUtils.isEmpty(ServerMethods.instituteName)) {

	            stuOptionsLay.findViewById(R.id.clg_info_ll).setVisibility(View.VISIBLE);
	            ((TextView) stuOptionsLay.findViewById(R.id.college_name))
	                .setText(ServerMethods.instituteName);
	            ((TextView) stuOptionsLay.findViewById(R.id.phone_val))
	                    .setText(ServerMethods.instPhone);
	            ((TextView) stuOptionsLay.findViewById(R.id.email_val))
	                    .setText(ServerMethods.instEmail);

	        } else {
	            
	            stuOptionsLay.findViewById(R.id.clg_info_ll).setVisibility(View.GONE);
	        }
	        
	        

	        if (isOptionsBtnSelected) {
	            // The profile request runs in the background. Name and branch appear when it
	            // returns, which may be after the popup is already showing.
	            getStudentMiniProfileData(stuOptionsLay);
	            
	            RoundedCornerImageView image = (RoundedCornerImageView) stuOptionsLay.findViewById(R.id.user_image);
	            ScrollView optionsScroll = (ScrollView)stuOptionsLay.findViewById(R.id.scrollViewOption);
	            RelativeLayout default_dis_layout = (RelativeLayout) stuOptionsLay.findViewById(R.id.relativeLayout1);
	            
	            // Integer division comes first, so the result is a multiple of six. A header 210
	            // px tall gives 180, and one 200 px tall gives 168, not 171. The value is the
	            // measured height left by the last layout of the reused view.
	            int imageHeight = default_dis_layout.getMeasuredHeight()/7*6;
	            // Loads the photo from IMAGE_URL followed by the student id, on the shared pool
	            // declared above.
	            new ImageFetcher(getApplicationContext(), image,imageHeight)
                    .executeOnExecutor(threadPoolExecutor, LoginUtils.IMAGE_URL
                            + studentId);
	            
	            // Opens the student's own profile. Name, class with section, semester and the
	            // self-profile flag are added only when the profile JSON has loaded. Class is
	            // program and discipline joined by a space, for example "B.Tech CSE". A missing
	            // key stops the extras at that point, but the activity still starts.
	            image.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View arg0) {

                        Intent intent = new Intent(getApplicationContext(),StudentProfile1.class);
                        intent.putExtra("studentId", studentId);
                        try {
                            if (jsonObject != null) {
                                intent.putExtra("studentName", String.valueOf(jsonObject.get("fullName")));
                                intent.putExtra("classSxn", String.valueOf(jsonObject.get("program") + " " + jsonObject.get("discipline")));
                                intent.putExtra("semester",String.valueOf(jsonObject.get("semester")));
                                intent.putExtra("isSelfProfile", true);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        startActivity(intent);
                        btn_option_selection_unSelection();
                    }
                });
	            // Full-screen and focusable. Its dismiss listener toggles the options button back,
	            // so closing the menu by any route, dismissPopUp or onBackPressed included, resets
	            // the icon and flag.
	            optionOrProfileMenu = new PopupWindow(stuOptionsLay, android.view.WindowManager.LayoutParams.FILL_PARENT, android.view.WindowManager.LayoutParams.FILL_PARENT);
	            optionOrProfileMenu.setFocusable(true);
	            optionOrProfileMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {

	                @Override
	                public void onDismiss() {
	                    btn_option_selection_unSelection();
	                }
	            });
	            optionOrProfileMenu.setBackgroundDrawable(getResources().getDrawable(
	                    R.drawable.student_background));
	            // The options menu uses the reverse animation style, while the notification list
	            // uses AnimationPopUp.
	            optionOrProfileMenu.setAnimationStyle(R.style.AnimationPopUpReverse);
	            optionOrProfileMenu.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
	            optionOrProfileMenu.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
	            optionOrProfileMenu.showAtLocation(getWindow().getDecorView().getRootView(), Gravity.CENTER, 0, 0);
	        }

	    }
	    
	    /**
	     * Hides each menu entry whose module flag in LoginUtils.modulePermissions is false. Some
	     * flags hide two entries. Bluetooth attendance also needs a non-null LoginUtils.UUID.
	     * Entries are only ever hidden, never shown again, so on the reused options layout a
	     * hidden entry stays hidden.
	     */
	    protected void setOptions(View optionView) {
	        if(!MobileUtils.getJSONBoolean(LoginUtils.modulePermissions, "EXAMS_AND_RESULTS")) {
	            optionView.findViewById(R.id.tv_performance).setVisibility(View.GONE);
	            optionView.findViewById(R.id.tv_exams_results).setVisibility(View.GONE);
	        }
	        if(!MobileUtils.getJSONBoolean(LoginUtils.modulePermissions, "PAYMENT_AND_DUES")) {
	            optionView.findViewById(R.id.tv_payment_dues).setVisibility(View.GONE);
	            optionView.findViewById(R.id.tv_adhoc_hostel).setVisibility(View.GONE);
	        }
	        if(!MobileUtils.getJSONBoolean(LoginUtils.modulePermissions, "MESS_FEE"))
	            optionView.findViewById(R.id.tv_stu_mess_fee).setVisibility(View.GONE);
	        if(!MobileUtils.getJSONBoolean(LoginUtils.modulePermissions, "PLACEMENT"))
	            optionView.findViewById(R.id.tv_placements).setVisibility(View.GONE);
	        if(!MobileUtils.getJSONBoolean(LoginUtils.modulePermissions, "LEAVES_AND_ATTENDANCE")) {
	            optionView.findViewById(R.id.tv_attendance_general).setVisibility(View.GONE);
	            optionView.findViewById(R.id.tv_leaves).setVisibility(View.GONE);
	        }
	        if(!MobileUtils.getJSONBoolean(LoginUtils.modulePermissions, "LEAVES_AND_ATTENDANCE") || LoginUtils.UUID == null)
	            optionView.findViewById(R.id.tv_attendance_bluetooth).setVisibility(View.GONE);
	        if(!MobileUtils.getJSONBoolean(LoginUtils.modulePermissions, "ANNOUNCEMENTS"))
	            optionView.findViewById(R.id.tv_announcements).setVisibility(View.GONE);
	        if(!MobileUtils.getJSONBoolean(LoginUtils.modulePermissions, "POLLS"))
	            optionView.findViewById(R.id.tv_polls).setVisibility(View.GONE);
	        if(!MobileUtils.getJSONBoolean(LoginUtils.modulePermissions, "DOUBTS_AND_QUERIES"))
	            optionView.findViewById(R.id.tv_doubtsAndQuery).setVisibility(View.GONE);
	        if(!MobileUtils.getJSONBoolean(LoginUtils.modulePermissions, "ATTENDANCE_APPEAL"))
	            optionView.findViewById(R.id.tv_attendance_appeal).setVisibility(View.GONE);
	        if(!MobileUtils.getJSONBoolean(LoginUtils.modulePermissions, "STIPEND"))
	            optionView.findViewById(R.id.tv_stipend).setVisibility(View.GONE);
	        if(!MobileUtils.getJSONBoolean(LoginUtils.modulePermissions, "STU_HIGHER_EDUCATION"))
	            optionView.findViewById(R.id.tv_LOR_Requests).setVisibility(View.GONE);
	        if(!MobileUtils.getJSONBoolean(LoginUtils.modulePermissions, "SCHOLARSHIP"))
	            optionView.findViewById(R.id.scholarships).setVisibility(View.GONE);
	        if(!MobileUtils.getJSONBoolean(LoginUtils.modulePermissions, "EVENT"))
	            optionView.findViewById(R.id.tv_notices).setVisibility(View.GONE);
	        if(!MobileUtils.getJSONBoolean(LoginUtils.modulePermissions, "LEARNING_TRIGGERS"))
	            optionView.findViewById(R.id.tv_assignments).setVisibility(View.GONE);
	    }

	    /**
	     * Clears both button selections, then starts the home page with NEW_TASK and CLEAR_TASK,
	     * which replaces the whole task with a fresh home activity.
	     */
	    public void btn_logo_on_click(View view) {

	        btn_logo_on_selection_unSelection();

	        Intent intent = new Intent(this, StudentHomePageActivityNew.class);
	        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
	                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
	        startActivity(intent);
	    }

	    /**
	     * The toggle decides the outcome. If the button is now selected, any open popup is closed
	     * and the notification list opens below the button. Otherwise the current popup is
	     * dismissed if it is still showing.
	     */
	    public void btn_profile_on_click(View view) {

	        btn_profile_selection_unSelection();

	        dismissPopUp();
	        if (isProfileBtnSelected) {

	            // Inflated against the decor view without attaching to it, so the root keeps the
	            // layout params from its XML.
	            RelativeLayout searchLayout = (RelativeLayout) getLayoutInflater()
	                    .inflate(R.layout.stu_noti_list,
	                            (ViewGroup) getWindow().getDecorView(), false);

	            optionOrProfileMenu = new PopupWindow(searchLayout,
	                    android.view.WindowManager.LayoutParams.FILL_PARENT,
	                    android.view.WindowManager.LayoutParams.FILL_PARENT);
	            optionOrProfileMenu.setFocusable(true);

	            optionOrProfileMenu
	                    .setOnDismissListener(new PopupWindow.OnDismissListener() {

	                        @Override
	                        public void onDismiss() {

	                            btn_profile_selection_unSelection();
	                        }
	                    });

	            optionOrProfileMenu.setBackgroundDrawable(getResources()
	                    .getDrawable(R.drawable.student_background));

	            optionOrProfileMenu.setAnimationStyle(R.style.AnimationPopUp);
	            // The request starts before the popup is shown. The "Fetching" text is visible
	            // until the response fills the list.
	            setNotiLayout(searchLayout);
	            // Anchored to the tapped button, so the list drops down from it.
	            optionOrProfileMenu.showAsDropDown(view);
	        } else {
	            if (optionOrProfileMenu != null) {
	                if (optionOrProfileMenu.isShowing()) {
	                    optionOrProfileMenu.dismiss();
	                }
	            }

	        }

	    }

	    /**
	     * Shows "Fetching Notifications..." and requests FETCH_ALL_ALERTS_NOTICES in the
	     * background. It then draws up to ten rows with download actions that depend on each
	     * item's type, or shows the empty message through setNoNotiFound.
	     */
	    public void setNotiLayout(final RelativeLayout notiLayout) {

	        final TextView noDataFound = (TextView) notiLayout
	                .findViewById(R.id.Noti_Data_Not_Found);
	        noDataFound.setText("Fetching Notifications...");
	        noDataFound.setVisibility(View.VISIBLE);
	        new LSAsyncTask<>(this, new DoAsASyncTask() {

	            @Override
	            public void onProgressUpdate(Object... values) {

	            }

	            @Override
	            public Object doInBackground(Object... values) {

	                ArrayList<BasicNameValuePair> nvps = new ArrayList<BasicNameValuePair>();
	                nvps.add(new BasicNameValuePair("moduleId",
	                        "alertNtcsModule"));
	                nvps.add(new BasicNameValuePair("operationId",
	                        "FETCH_ALL_ALERTS_NOTICES"));

	                // The raw server result is handed to onPostExecute, which accepts only a
	                // JSONArray. Anything else, null included, ends in the empty message.
	                return ServerMethods.connectToServerScreen(nvps);
	            }

	            @Override
	            public void onPreExecute() {

	            }

	            @Override
	            public void onPostExecute(Object result) {
	                // The placeholder is hidden first. Both the empty path and the error path
	                // bring it back with different text through setNoNotiFound.
	                noDataFound.setVisibility(View.GONE);

	                if ((result instanceof JSONArray)) {

	                    JSONArray objMain = (JSONArray) result;
	                    // The notification array is read from "obj" in the element at index 1 of
	                    // the outer array. A null or empty array ends in the empty message.
	                    JSONObject resultJSONObject = MobileUtils.getJSONObject(objMain,
	                            1);
	                    JSONArray array = MobileUtils.getJSONArray(resultJSONObject, "obj");
	                    
	                    if (array == null || array.length() == 0) {
	                        setNoNotiFound(notiLayout);
	                        return;
	                    }

	                    int length = array.length();

	                    // At most ten rows are drawn, in array order. A result with 25 items shows
	                    // the first 10, and the View all button opens NotificationActivity for the
	                    // rest.
	                    if (length > 10){
	                        length = 10;
	                    }

	                    LinearLayout layout = (LinearLayout) notiLayout
	                            .findViewById(R.id.data_ll);
	                    // Clears the container, so only the rows built below remain in it.
	                    layout.removeAllViews();

	                    for (int i = 0; i < length; i++) {
	                        // Inflated with the container as parent but not attached, so the row
	                        // keeps its XML layout params until addView below.
	                        View view = getLayoutInflater().inflate(
	                                R.layout.noti_tv, layout, false);
	                        final JSONObject notification = 
	                                MobileUtils.getJSONObject(array, i);
	                        String title = 
	                                MobileUtils.getJSONString(notification, "title");
	                        String description = 
	                                MobileUtils.getJSONString(notification, "description");

	                        // Null or empty values become "", so Html.fromHtml always gets a
	                        // string. Title and description may carry HTML markup.
	                        if (TextUtils.isEmpty(title))
	                            title = "";
	                        if (TextUtils.isEmpty(description))
	                            description = "";

	                        ((TextView) view.findViewById(R.id.title_tv))
	                                .setText(Html.fromHtml(title));
	                        ((TextView) view.findViewById(R.id.title_description))
	                                .setText(Html.fromHtml(description));
	                        // The type value decides the row's action. Types 9 and 10 show the
	                        // upload date and, when filePath is non-empty, a download button.
	                        // Types 1 and 2 always get a download button. Any other type gets
	                        // neither.
	                        final short type = MobileUtils.getJSONShort(
	                                notification, "type");

	                        if (type == 9 || type == 10) {
	                            view.findViewById(R.id.uploadDate).setVisibility(
	                                    View.VISIBLE);

	                            ((TextView) view.findViewById(R.id.uploadDate))
	                                    .setText(MobileUtils.getJSONString(notification,
	                                            "uploadDate"));

	                            if (!TextUtils.isEmpty(MobileUtils.getJSONString(
	                                    notification, "filePath"))) {
	                                view.findViewById(R.id.download_btn)
	                                        .setVisibility(View.VISIBLE);
	                                view.findViewById(R.id.download_btn)
	                                        .setOnClickListener(
	                                                new View.OnClickListener() {

	                                                    @Override
	                                                    public void onClick(
	                                                            View v) {

	                                                        // The file name, path, extension and content id are
	                                                        // read when the button is tapped, from the
	                                                        // notification object the listener captured.
	                                                        String rawName = MobileUtils
	                                                                .getJSONString(
	                                                                        notification,
	                                                                        "bultnFileNm");
	                                                        String filePath = MobileUtils
	                                                                .getJSONString(
	                                                                        notification,
	                                                                        "filePath");
	                                                        String fileExt = MobileUtils
	                                                                .getJSONString(
	                                                                        notification,
	                                                                        "bultnFileExt");
	                                                        MobileUtils
	                                                                .getJSONString(
	                                                                        notification,
	                                                                        "description");
	                                                        String contentId = MobileUtils
	                                                                .getJSONString(
	                                                                        notification,
	                                                                        "contentId");

	                                                        // Download query for the server route: fixed request
	                                                        // type and filetype, with the path built from
	                                                        // filePath, a slash and the raw name.
	                                                        ArrayList<BasicNameValuePair> nvps = new ArrayList<BasicNameValuePair>();
	                                                        nvps.add(new BasicNameValuePair(
	                                                                "requestType",
	                                                                "download"));
	                                                        nvps.add(new BasicNameValuePair(
	                                                                "contentId",
	                                                                contentId));
	                                                        nvps.add(new BasicNameValuePair(
	                                                                "filetype",
	                                                                "4"));
	                                                        nvps.add(new BasicNameValuePair(
	                                                                "path",
	                                                                filePath + "/"
	                                                                        + rawName));
	                                                        nvps.add(new BasicNameValuePair(
	                                                                "fileExtn",
	                                                                fileExt));
	                                                        // An empty name falls back to "Bulletin" for type 9
	                                                        // and "GeneralMaterial" otherwise. Only the local
	                                                        // file name built below uses this fallback.
	                                                        if (TextUtils
	                                                                .isEmpty(rawName)) {
	                                                            if (type == 9)
	                                                                rawName = "Bulletin";
	                                                            else
	                                                                rawName = "GeneralMaterial";
	                                                        }
	                                                        // For example, a name of "Timetable" with extension
	                                                        // "pdf" gives "Timetable.pdf".
	                                                        String serverFileName = rawName
	                                                                + "."
	                                                                + fileExt;
	                                                        // When CDN_PATH is non-empty, the URL is CDN_URL
	                                                        // followed by filePath, a slash and the file name,
	                                                        // for example CDN_URL + "docs/Timetable.pdf" for
	                                                        // filePath "docs". Otherwise it is DOWNLOAD_URL
	                                                        // followed by the query that Utility.urlBuilder
	                                                        // builds from the pairs above.
	                                                        String downloadPath = LoginUtils.DOWNLOAD_URL
	                                                                + Utility.urlBuilder(nvps);
	                                                        downloadPath = LoginUtils.CDN_PATH != null
	                                                                && !TextUtils
	                                                                        .isEmpty(LoginUtils.CDN_PATH) ? LoginUtils.CDN_URL
	                                                                + filePath
	                                                                + "/"
	                                                                + serverFileName
	                                                                : downloadPath;

	                                                        // DownloadService gets the URL and the local file
	                                                        // name, and itself decides whether to open or
	                                                        // download.
	                                                        DownloadService
	                                                                .openOrDownloadAsRequired(
	                                                                        ActionBarBaseClass.this,
	                                                                        downloadPath,
	                                                                        serverFileName);

	                                                    }
	                                                });
	                            }
	                        } else if (type == 1) {
	                            view.findViewById(R.id.download_btn).setVisibility(
	                                    View.VISIBLE);
	                            view.findViewById(R.id.download_btn)
	                                    .setOnClickListener(
	                                            new View.OnClickListener() {

	                                                @Override
	                                                public void onClick(View v) {

	                                                    String contentId = MobileUtils
	                                                            .getJSONString(
	                                                                    notification,
	                                                                    "contentId");
	                                                    String title = MobileUtils
	                                                            .getJSONString(
	                                                                    notification,
	                                                                    "title");
	                                                    String downloadPath = "";
	                                                    if (LoginUtils.CDN_PATH != null
	                                                            && !TextUtils
	                                                                    .isEmpty(LoginUtils.CDN_PATH
	                                                                            .trim())) {
	                                                        downloadPath = LoginUtils.CDN_URL
	                                                                + MobileUtils
	                                                                        .getJSONString(
	                                                                                notification,
	                                                                                "filePath")
	                                                                + "/"
	                                                                + MobileUtils
	                                                                        .getJSONString(
	                                                                                notification,
	                                                                                "fileName");
	                                                    }

	                                                    startContentDownload(
	                                                            contentId,
	                                                            "1",
	                                                            contentId
	                                                                    + "_"
	                                                                    + MobileUtils
	                                                                            .getJSONString(
	                                                                                    notification,
	                                                                                    "resourceTitle"),
	                                                            "assignment",
	                                                            downloadPath, "",
	                                                            title);

	                                                }
	                                            });

	                        } else if (type == 2) {
	                            view.findViewById(R.id.download_btn).setVisibility(
	                                    View.VISIBLE);
	                            view.findViewById(R.id.download_btn)
	                                    .setOnClickListener(
	                                            new View.OnClickListener() {

	                                                @Override
	                                                public void onClick(View v) {

	                                                    String contentId = MobileUtils
	                                                            .getJSONString(
	                                                                    notification,
	                                                                    "contentId");

	                                                    JSONArray study_material = MobileUtils
	                                                            .getJSONArray(
	                                                                    notification,
	                                                                    "fileDtlsDTO");
	                                                    String title = MobileUtils
	                                                            .getJSONString(
	                                                                    notification,
	                                                                    "title");

	                                                    if (study_material != null)
	                                                        getList(contentId,
	                                                                study_material, v,
	                                                                title);

	                                                }
	                                            });

	                        }

	                        // Rows are appended in array order.
	                        layout.addView(view);
	                    }

	                    // Shown, with the list, only after at least one notification was drawn. The
	                    // empty and error paths hide both in setNoNotiFound.
	                    notiLayout.findViewById(R.id.noti_scroll).setVisibility(View.VISIBLE);
	                    Button view_all_btn = (Button) notiLayout
	                            .findViewById(R.id.view_all_btn);
	                    view_all_btn.setVisibility(View.VISIBLE);
	                    view_all_btn.setOnClickListener(new View.OnClickListener() {

	                        @Override
	                        public void onClick(View v) {
	                            Intent intent = new Intent(ActionBarBaseClass.this,
	                                    NotificationActivity.class);
	                            startActivity(intent);
	                        }
	                    });

	                } else {
	                    // A result that is not a JSONArray shows the empty message, the same as an
	                    // empty list.
	                    setNoNotiFound(notiLayout);
	                    return;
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

	    /**
	     * Shows a popup of the files in study_material and downloads the chosen one. Entries
	     * without "fileName" are empty strings in nameArray.
	     */
	    private void getList(final String contentId,
	            final JSONArray study_material, final View v, final String title) {

	        // Indexes in nameArray match study_material, so position pos in the popup maps back to
	        // that entry's "sNo". A name that already contains a dot is kept as it is, so
	        // "notes.docx" stays unchanged while "notes" with extension "pdf" becomes "notes.pdf".
	        final String[] nameArray = new String[study_material.length()];
	        for (int i = 0; i < study_material.length(); i++) {
	            JSONObject obj = MobileUtils.getJSONObject(study_material, i);

	            if (MobileUtils.getJSONString(obj, "fileName") != null
	                    && !MobileUtils.getJSONString(obj, "fileName").isEmpty()) {
	                // array of names
	                String serverFileName = MobileUtils.getJSONString(obj,
	                        "fileName");
	                String serverFileEXtn = MobileUtils.getJSONString(obj,
	                        "fileExtn");

	                if (serverFileName.contains("."))
	                    nameArray[i] = serverFileName;
	                else
	                    nameArray[i] = serverFileName + "." + serverFileEXtn;
	            } else {
	                nameArray[i] = "";
	            }
	        }
	        final ListPopupWindow window = new ListPopupWindow(this);
	        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
	                R.layout.popup_list_menu, nameArray);
	        window.setAdapter(adapter);
	        window.setAnchorView(v);
	        // Width is measured from the adapter's items so that the longest name fits.
	        window.setContentWidth(Utility.measureWidth(adapter, this));
	        // Modal, so a touch outside closes the list instead of reaching the views underneath.
	        window.setModal(true);
	        window.setOnItemClickListener(new AdapterView.OnItemClickListener() {

	            @Override
	            public void onItemClick(AdapterView<?> parent, View itemView, int pos,
	                    long id) {

	                // The CDN URL is used when CDN_URL is non-empty, and only spaces are escaped.
	                // A title of "Unit 1" with the file "my notes.pdf" gives CDN_URL +
	                // "1/STUDY_MATERIAL/Unit%201/my%20notes.pdf". Otherwise the path stays empty
	                // and the server URL is built.
	                String fileDownloadPath = "";

	                if (!TextUtils.isEmpty(LoginUtils.CDN_URL)) {
	                    fileDownloadPath = (LoginUtils.CDN_URL + "1/STUDY_MATERIAL/" + title
	                            + "/" + nameArray[pos]).replaceAll(" ", "%20");
	                } 

	                startContentDownload(
	                        contentId,
	                        "2",
	                        nameArray[pos],
	                        "Study Material",
	                        fileDownloadPath,
	                        MobileUtils.getJSONString(
	                                MobileUtils.getJSONObject(study_material, pos),
	                                "sNo").toString(), title);

	            }
	        });

	        // The anchor is marked selected while the list is open, and cleared again when the
	        // list is dismissed.
	        window.setOnDismissListener(new PopupWindow.OnDismissListener() {

	            @Override
	            public void onDismiss() {

	                v.setSelected(false);

	            }
	        });

	        v.setSelected(true);
	        window.show();
	    }

	    /**
	     * Builds the server download query from the student, the content and the file type. Type
	     * "2" adds file number, file name and assignment name, and any other type adds
	     * resourceTitle. A non-empty downloadContentURL is used as given, and the server query is
	     * only a fallback. fileName becomes the local file name.
	     */
	    private void startContentDownload(String contentId, String fileType,
	            String fileName, String category, String downloadContentURL,
	            String fileNumber, String title) {

	        ArrayList<BasicNameValuePair> nvps = new ArrayList<BasicNameValuePair>();
	        nvps.add(new BasicNameValuePair("requestType", "download"));
	        nvps.add(new BasicNameValuePair("studentId", studentId));
	        nvps.add(new BasicNameValuePair("contentId", contentId));
	        nvps.add(new BasicNameValuePair("filetype", fileType));

	        if (fileType.equals("2")) {
	            nvps.add(new BasicNameValuePair("fileNo", fileNumber));
	            nvps.add(new BasicNameValuePair("fileName", fileName));
	            nvps.add(new BasicNameValuePair("assignmentName", title));
	        } else
	            nvps.add(new BasicNameValuePair("resourceTitle", title));
	        String externalDownload = LoginUtils.DOWNLOAD_URL + Utility.urlBuilder(nvps);
	        // For example, an empty CDN path from the type 1 branch leads to DOWNLOAD_URL plus the
	        // encoded query.
	        downloadContentURL = TextUtils.isEmpty(downloadContentURL) ? externalDownload
	                : downloadContentURL;
	        DownloadService.openOrDownloadAsRequired(this, downloadContentURL,
	                fileName);

	    }

	    /**
	     * Hides the list and the View all button, and shows the message view with the
	     * no-notifications text. Used for both the empty result and a result of the wrong type.
	     */
	    private void setNoNotiFound(final RelativeLayout notiLayout) {
	        notiLayout.findViewById(R.id.noti_scroll).setVisibility(View.GONE);
	        notiLayout.findViewById(R.id.view_all_btn).setVisibility(View.GONE);
	        TextView noDataFound = (TextView) notiLayout
	                .findViewById(R.id.Noti_Data_Not_Found);
	        noDataFound.setText("No New Notifications Found");
	        noDataFound.setVisibility(View.VISIBLE);
	    }

	    /**
	     * Placeholder handler that shows a short "Coming Soon" toast and opens nothing.
	     */
	    public void message_click(View view) {

	        Toast.makeText(getApplicationContext(), "Coming Soon",
	                Toast.LENGTH_SHORT).show();
	    }

	    /**
	     * Like the other menu handlers below, it closes the open popup before starting its screen,
	     * so the menu is not still showing when the user comes back.
	     */
	    public void news_click(View view) {
	        dismissPopUp();
	        Intent intent = new Intent(this, NewsActivity.class);
	        startActivity(intent);
	    }

	    public void attendanceClick(View v) {
	        dismissPopUp();
	        startActivity(new Intent(ActionBarBaseClass.this, StuConsolidatedAttn.class));
	    }
	    
	    public void bluetoothAttendanceClick(View v) {
	        dismissPopUp();
	        startActivity(new Intent(ActionBarBaseClass.this, BluetoothAttendanceActivity.class));
	    }

	    public void onStipendClick(View v) {
	        dismissPopUp();
	        startActivity(new Intent(ActionBarBaseClass.this, StipendApplyActivity.class));
	    }
	    
	    public void leavesClick(View v) {
	        dismissPopUp();
	        startActivity(new Intent(ActionBarBaseClass.this, ViewLeave.class));
	    }

	    public void attendanceAppealClick(View v) {
	        
	        dismissPopUp();
	        startActivity(new Intent(ActionBarBaseClass.this, StudentAttendanceAppealList.class));
	    }

	    public void notice_click(View view) {
	        dismissPopUp();
	        Intent intent = new Intent(this, StuEvents.class);
	        startActivity(intent);
	    }

	    public void placement_click(View view) {
	        dismissPopUp();
	        Intent intent = new Intent(this, Placements.class);
	        startActivity(intent);
	    }

	    public void exams_results_click(View view) {
	        dismissPopUp();
	        startActivity(new Intent(this, ExamsAndResults.class));
	    }

	    public void payment_n_dues_click(View view) {
	        dismissPopUp();
	        Intent intent = new Intent(this, StudentPaymentAndDuesActivity.class);
	        startActivity(intent);
	    }
	    
	    public void stu_mess_fee_click(View v) {
	        dismissPopUp();
	        startActivity(new Intent(ActionBarBaseClass.this, StuMessFeeActivity.class));
	    }
	    
	    public void adhoc_hostel_click(View v) {
	        dismissPopUp();
	        startActivity(new Intent(ActionBarBaseClass.this, StudentAdhocHostelFacilityActivity.class));
	    }

	    public void attendance_precise_click(View view) {

	        dismissPopUp();
	        Intent intent = new Intent(getApplicationContext(),
	                StudentAttendanceActivity.class);
	        startActivity(intent);
	    }

	    public void performance_click(View view) {

	        dismissPopUp();
	        startActivity(new Intent(getApplicationContext(),
	                StudentPerformanceActivity.class));
	    }

	    public void assignment_click(View view) {

	        dismissPopUp();

	        startActivity(new Intent(getApplicationContext(),
	                AssignListStu.class));

	    }
	    
        public void projects_click(View view) {
            
            dismissPopUp();

            startActivity(new Intent(getApplicationContext(),
                    StudentProjectsListActivity.class));

        }

        public void onGuestHouseOptionClick(View view) {

        	dismissPopUp();
            startActivity(new Intent(ActionBarBaseClass.this, GuestHouseActivity.class));
        }
        
        public void onAnnouncementsOptionClick(View view) {

            dismissPopUp();
            startActivity(new Intent(ActionBarBaseClass.this, StudentAnnouncementsActivity.class));
        }
        
        public void onScholarshipsClick(View view) {

            dismissPopUp();
            startActivity(new Intent(ActionBarBaseClass.this, StudentScholarshipApplications.class));
        }
        public void onDoubtsandQueriesOptionClick(View view) {

            dismissPopUp();
            startActivity(new Intent(ActionBarBaseClass.this, StudentNewDoubtAndQueryActivity.class));
        }
        
        public void onLORRequestOptionClick(View view) {
            dismissPopUp();
            startActivity(new Intent(ActionBarBaseClass.this, StudentLORRequestlistActivity.class));
        }
        
        /**
         * Logging out is left entirely to LoginUtils.removeUserOnLogout. The popup is not
         * dismissed here.
         */
        public void onSignOutOptionSelection(View view) {

            LoginUtils.removeUserOnLogout(this);
        }
        
        /**
         * Asks for confirmation first. Yes removes the stored server address and restarts at
         * LandingActivity with NEW_TASK and CLEAR_TASK, so no earlier screen stays in the task. No
         * only closes the dialog.
         */
        public void onReactivateApp(View view){
            dismissPopUp();
            new AlertDialog.Builder(this).setTitle("Reactivate App")
            .setMessage("Are you sure you want to reactivate app? All server related details will be deleted.")
            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    LoginUtils.removeServerIP(ActionBarBaseClass.this);
                    Intent intent = new Intent(ActionBarBaseClass.this,LandingActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }
            })
            .setNegativeButton("No", null).create().show();
        }

        public void onChangePWDSelection(View view) {
            dismissPopUp();
            startActivity(new Intent(this, NewChangePasswordStudentActivity.class));
        }

        /**
         * The attendance action-bar button goes through bluetoothAttendanceClick, so it also
         * dismisses the popup first.
         */
        public void attendance_btn_on_click(View view) {

            bluetoothAttendanceClick(view);
        }
        
        public void courses(View view) {
            
            dismissPopUp();
            startActivity(new Intent(ActionBarBaseClass.this, StudentCourseActivity.class));
        }
        
        public void onPollsOptionClick(View view){
            dismissPopUp();
            startActivity(new Intent(ActionBarBaseClass.this, StudentPollsActivity.class));
        }

        /**
         * Looks up the five staff mini-profile text views in the given layout and passes them to
         * setMiniProfileData.
         */
        public void setMiniProfileContent(final LinearLayout layout) {

            final TextView name = (TextView) layout.findViewById(R.id.spm_name);
            final TextView staffId = (TextView) layout.findViewById(R.id.spm_id);
            final TextView staffType = (TextView) layout
                    .findViewById(R.id.spm_staff_type);
            final TextView designation = (TextView) layout
                    .findViewById(R.id.spm_designation);
            final TextView department = (TextView) layout
                    .findViewById(R.id.spm_department);
            setMiniProfileData(name, staffId, staffType, designation, department);
            
            
        }
        
        /**
         * Its onPostExecute expects a JSONObject whose five fields are strings, and casts each
         * one. A null result leaves the views unchanged.
         */
        void setMiniProfileData(final TextView nameView, final TextView staffIdView, final TextView staffTypeView, 
                final TextView designationView, final TextView departmentView) {
            
            new LSAsyncTask<>(this, new DoAsASyncTask() {

                @Override
                public void onProgressUpdate(Object... values) {
                    
                }

                @Override
                public Object doInBackground(Object... values) {
                    return null;
                }

                @Override
                public void onPreExecute() {
                    
                }

                @Override
                public void onPostExecute(Object result) {
                    try {
                    JSONObject staffInfo = (JSONObject)result;
                    if (staffInfo != null) {
                        nameView.setText((String) staffInfo.get("name"));
                        staffIdView.setText((String) staffInfo.get("staffId"));
                        staffTypeView.setText((String) staffInfo.get("staffType"));
                        designationView.setText((String) staffInfo.get("designation"));
                        departmentView.setText((String) staffInfo.get("department"));    
                    } 
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                }

                @Override
                public void onCancelled() {
                    
                }

                @Override
                public void onCancelled(Object result) {
                    
                }
                
            });
            
        }

        /**
         * Delegates to ContentMap.updateContentMap and does nothing else.
         */
        public void getAllNotifications() {
            ContentMap.updateContentMap();
        }

        /**
         * The complaints and queries screen is opened with the extra userType set to "2".
         */
        public void onCompAndQueriesOptionSelection(View view) {
            
            dismissPopUp();
            Intent intent = new Intent(ActionBarBaseClass.this, StudentCompAndQueries.class);
            intent.putExtra("userType", "2");
            startActivity(intent);
            
        }
        /**
         * Online, it fetches FETCH_STUDENT for studentId and caches the response text under the
         * request's query string. Offline, it reads that cached entry and parses it. Only a
         * JSONObject result reaches the layout.
         */
        public void getStudentMiniProfileData(final LinearLayout stuOptionsLay) {

            new LSAsyncTask<>(this, new DoAsASyncTask() {

                @Override
                public void onProgressUpdate(Object... values) {

                }

                @Override
                public Object doInBackground(Object... values) {
                    ArrayList<BasicNameValuePair> nvps = new ArrayList<BasicNameValuePair>();
                            nvps.add(new BasicNameValuePair("moduleId",
                                    "clgStudentSearchModule"));
                            nvps.add(new BasicNameValuePair("operationId",
                                    "FETCH_STUDENT"));
                            nvps.add(new BasicNameValuePair("studentId", studentId));
                    Object result = null;
                    // The cache key is the query string built from the same pairs, so each student
                    // id has its own entry.
                    if(Utility.isConnectedToNetwork(ActionBarBaseClass.this)) {
                        result = ServerMethods.connectToServerJSON(nvps);
                        Utility.insertToCommon(ActionBarBaseClass.this, Utility.urlBuilder(nvps), result.toString());
                    } else {
                        // offline: fall back to the cached response
                        result = Utility.jsonFromCommon(ActionBarBaseClass.this, Utility.urlBuilder(nvps));
                        try {
                            // With no cached entry the string is empty, parsing it throws, and the
                            // empty string is returned, which onPostExecute then ignores.
                            result = (result == null) ? "" : (String) result;
                            result = new JSONObject((String)result);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    return result;

                }

                @Override
                public void onPreExecute() {

                }

                @Override
                public void onPostExecute(Object result) {
                    
                    if (result == null || !(result instanceof JSONObject)) 
                        return;
                    // Stored so that the photo tap and onSaveInstanceState can use it.
                    jsonObject = (JSONObject) result;
                    setStudentMiniProfileData(jsonObject, stuOptionsLay);
                }

                @Override
                public void onCancelled() {

                }

                @Override
                public void onCancelled(Object result) {

                }
            }).execute();
        }

        /**
         * Name comes from fullName, the id from the static studentId rather than from the JSON,
         * and branch is program and discipline joined by a space. A missing fullName leaves all
         * three views unchanged. A missing program or discipline leaves the branch unset after
         * name and id have been filled.
         */
        void setStudentMiniProfileData(JSONObject jsonObject,
                final LinearLayout layout) {

            TextView name = (TextView) layout.findViewById(R.id.spm_name);
            TextView staffId = (TextView) layout.findViewById(R.id.spm_id);
            TextView branch = (TextView) layout.findViewById(R.id.spm_branch);
            
            try {
                    name.setText(String.valueOf(jsonObject.get("fullName")));
                    staffId.setText(studentId);
                    branch.setText(String.valueOf(jsonObject.get("program") + " " + jsonObject.get("discipline")));
            } catch (JSONException e) {
            e.printStackTrace();
        }


        }

	    /**
	     * The first back press closes an open popup, and its dismiss listener resets the button.
	     * Only a back press with no popup showing reaches the default handling.
	     */
	    @Override
	    public void onBackPressed() {
	        
	        if(optionOrProfileMenu!=null&&optionOrProfileMenu.isShowing()){
	            optionOrProfileMenu.dismiss();
	            return;
	        }
	        super.onBackPressed();
	    }

	    /**
	     * Dismisses the options or notification popup if it is showing.
	     */
	    public void dismissPopUp() {

	        if (optionOrProfileMenu != null) {

	            if (optionOrProfileMenu.isShowing()) {

	                optionOrProfileMenu.dismiss();
	            }
	        }

	    }

	    /**
	     * Static values are lost when the process is recreated, while this Bundle survives, so the
	     * URLs and institute details are copied into it. Null values are skipped, and
	     * restoreInstanceState then leaves those statics as they are.
	     */
	    @Override
	    protected void onSaveInstanceState(Bundle outState) {

	        super.onSaveInstanceState(outState);
	        if (LoginUtils.URL != null) {
	            outState.putString("url", LoginUtils.URL);
	        }
	        if (LoginUtils.DOWNLOAD_URL != null) {
	            outState.putString("download_url", LoginUtils.DOWNLOAD_URL);
	        }
	        if (LoginUtils.IMAGE_URL != null) {
	            outState.putString("image_url", LoginUtils.IMAGE_URL);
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
	        
	        if(jsonObject != null) {
	            // Stored through putSerializable but as a String, so getString in
	            // restoreInstanceState reads it back.
	            outState.putSerializable("stuInfo", jsonObject.toString());
	        }
	    }

	    /**
	     * Copies back only the keys present in the Bundle. Profile text that fails to parse leaves
	     * jsonObject as it was.
	     */
	    protected void restoreInstanceState(Bundle savedInstanceState) {
	        if (savedInstanceState.containsKey("url")) {
	            LoginUtils.URL = savedInstanceState.getString("url");
	        }
	        if (savedInstanceState.containsKey("download_url")) {
	            LoginUtils.DOWNLOAD_URL = savedInstanceState.getString("download_url");
	        }
	        if (savedInstanceState.containsKey("image_url")) {
	            LoginUtils.IMAGE_URL = savedInstanceState.getString("image_url");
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
	        if (savedInstanceState.containsKey("stuInfo")) {
	            try {
	                jsonObject = new JSONObject(savedInstanceState.getString("stuInfo"));
	            } catch (JSONException e) {
	                e.printStackTrace();
	            }
	        }
	    }
	    

	    /**
	     * Closes this screen and returns to the one below it in the back stack.
	     */
	    public void onBackClick(View v) {

	        finish();
	    }
	    
	    /**
	     * The options and notification buttons become INVISIBLE rather than GONE, so they keep
	     * their space and the back button takes their place without the bar shifting.
	     */
	    public void showBackButton() {
	        
	        findViewById(R.id.btn_back).setVisibility(android.view.View.VISIBLE);
	        findViewById(R.id.btn_options).setVisibility(android.view.View.INVISIBLE);
	        findViewById(R.id.btn_profile).setVisibility(android.view.View.INVISIBLE);
	    }
	    
	    /**
	     * Reverse of showBackButton: the back button is hidden and the options and notification
	     * buttons are shown again.
	     */
	    public void showOptionsButton() {
	        
	        findViewById(R.id.btn_back).setVisibility(android.view.View.INVISIBLE);
	        findViewById(R.id.btn_options).setVisibility(android.view.View.VISIBLE);
	        findViewById(R.id.btn_profile).setVisibility(android.view.View.VISIBLE);
	    }
	    
	    /**
	     * Shows the attendance button in the action bar.
	     */
	    public void showAttendanceButton() {
	        findViewById(R.id.btn_attendance).setVisibility(android.view.View.VISIBLE);
	    }
	    
	    /**
	     * Removes the attendance button from the layout entirely with GONE.
	     */
	    public void hideAttendanceButton() {
	        findViewById(R.id.btn_attendance).setVisibility(android.view.View.GONE);
	    }

	    /**
	     * Before any popup has been built in this activity, this only clears the button
	     * selections. After one has, it dismisses the popup, stays put if this is already the home
	     * page, and otherwise opens home with CLEAR_TOP, which finishes the activities above an
	     * existing home instance in the task.
	     */
	    public void onHomeOptionSelection(View view) {
	        if(optionOrProfileMenu == null) {
	                btn_logo_on_selection_unSelection();
	        } else {
	            dismissPopUp();
	            if(this instanceof StudentHomePageActivityNew)
	                return;
	            Intent intent = new Intent(ActionBarBaseClass.this, StudentHomePageActivityNew.class);
	            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	            startActivity(intent);
	        }
	    }

    
}
