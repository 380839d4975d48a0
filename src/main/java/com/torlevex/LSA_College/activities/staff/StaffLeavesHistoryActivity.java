/*
 * Runs a staff leave screen with two stacked panels: a leave history list loaded from the server,
 * where each entry can be withdrawn, and an apply form that slides in over it. The form turns two
 * picked dates and two half-day checkboxes into a day count kept in the static
 * LeaveFormData.NUM_OF_DAYS. The user then splits those days across leave types: each type picked
 * from the spinner adds a progress bar, tapping a bar opens SliderDialog, and onActivityResult
 * records the days in leaveTypeMap and countedDays. apply submits only when the per-type days add
 * up exactly to NUM_OF_DAYS; the spinner handler depends on count, isAlreadyPresent and
 * leaveTypeIdMap, which setLeaveData fills.
 */
package com.torlevex.LSA_College.activities.staff;

import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.torlevex.LSA_College.R;
import com.torlevex.LSA_College.server.staff.ServerMethods;
import com.torlevex.LSA_College.system.common.DoAsASyncTask;
import com.torlevex.LSA_College.system.common.LSAsyncTask;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class StaffLeavesHistoryActivity extends LSAStaffActionBarBaseClass {

	private TextView fromDate_tv;
	private TextView duration_tv;
	private TextView toDate_tv;
	private CheckBox halfDayFirst;
	private CheckBox halfDayLast;
	private Date fromDate;
	private Date toDate;
	/**
	 * Number of leave types from the balance fetch. It is the offset in the generated view ids, so
	 * the bar, type label and days label for one spinner position can each be found again from the
	 * request code.
	 */
	int count;
	/**
	 * Running total of days assigned across all added leave types. Compared against NUM_OF_DAYS to
	 * stop extra types being added and to clamp slider results.
	 */
	private float countedDays = 0;
	Spinner reasonSpinner;
	Spinner addTypeSpinner;
	LinearLayout sliderContainerLayout;
	Context context;
	/**
	 * Maps a reason label to the value sent as reasonId. Filled by setReasonData, or set to the
	 * single entry "Other" -> "0" when the fetch returns a String.
	 */
	HashMap<String, String> reasonIdMap;
	boolean areSlidersAdded;
	ArrayList<ProgressBar> sliderProgress = new ArrayList<ProgressBar>();
	PopupWindow popupWindow;
	/**
	 * Days assigned per leave type, keyed by the lvType id and not by the display string. Summed
	 * in apply and sent as JSON in updateLeaves.
	 */
	Map<String, Float> leaveTypeMap;
	/**
	 * Available balance per leave type, keyed by the display string (leaveTypeStr). Caps the limit
	 * passed to SliderDialog.
	 */
	HashMap<String, Float> leaveBalanceMap;
	/**
	 * Translates a display string from the spinner or a label into the lvType id used as the key
	 * of leaveTypeMap.
	 */
	HashMap<String, String> leaveTypeIdMap;
	private LinearLayout historyContainer;
	/**
	 * One flag per leave type, indexed by spinner position minus one because position 0 is the
	 * placeholder. Stops a type from being added twice until clearDate resets every flag.
	 */
	boolean[] isAlreadyPresent;
	/**
	 * Static, so the value is shared across instances. Decides whether back slides the form away
	 * or leaves the screen.
	 */
	private static boolean isApplyScreenOpen;

	/**
	 * Binds the form views and their listeners, then starts the three server fetches that fill the
	 * leave-type spinner, the history list and the reason spinner.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = this;
		setContentView(R.layout.staff_leaves_history_screen);
		historyContainer = (LinearLayout) findViewById(R.id.historycontainer);
		LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(
				R.layout.staff_leaves_history_screen, null);
		toDate_tv = (TextView) findViewById(R.id.slh_to_date);
		fromDate_tv = (TextView) findViewById(R.id.slh_from_date);

		halfDayFirst = (CheckBox) findViewById(R.id.slh_hdf);
		halfDayLast = (CheckBox) findViewById(R.id.slh_hdl);
		Button resetButton = (Button) findViewById(R.id.apply_reset_btn);
		// Reset clears the dates, the half-day boxes, the type bars and all counts through
		// clearDate.
		resetButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				clearDate();
			}
		});

		// Note the two handlers: apply_leave_btn submits through apply(), while to_apply_btn only
		// opens the form through Apply().
		findViewById(R.id.apply_leave_btn).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						apply(v);
					}
				});
		findViewById(R.id.to_apply_btn).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						Apply(v);
					}
				});
		// Both date fields share one picker method, which tells them apart by the id of the
		// clicked view.
		fromDate_tv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				showDatePickerDialog(v);
			}
		});

		toDate_tv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				showDatePickerDialog(v);
			}
		});

		duration_tv = (TextView) findViewById(R.id.slh_numOfDays);

		// The click listener runs after the checkbox has already toggled, so isChecked() is the
		// new state. Unchecked here means the box was just cleared and the half day is given back.
		// Example: 3 days, tick gives 2.5, untick gives 3 again.
		halfDayFirst.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				float num = LeaveFormData.NUM_OF_DAYS;
				if (fromDate != null && toDate != null) {
					// On a single-day leave only one half may be ticked. If the other box is
					// already ticked, it is unticked and the count stays the same. Example: 1 day,
					// tick last gives 0.5, then tick first unticks last and the count stays 0.5.
					if (fromDate.getTime() == toDate.getTime()) {
						if (halfDayLast.isChecked()) {
							halfDayLast.setChecked(false);
						} else {
							if (!halfDayFirst.isChecked()) {
								num += 0.5f;
							} else {
								num -= 0.5f;
							}
						}
					} else {
						if (!halfDayFirst.isChecked()) {
							num += 0.5f;
						} else {
							num -= 0.5f;
						}
					}
				} else {
					// Without both dates, the tick is undone and the unchanged count is written
					// back below.
					halfDayFirst.setChecked(false);
					Toast.makeText(getApplicationContext(),
							"Firstly select From Date and To Date ",
							Toast.LENGTH_SHORT).show();
				}
				LeaveFormData.NUM_OF_DAYS = num;
				duration_tv.setText(LeaveFormData.NUM_OF_DAYS + " Days");
			}
		});
		// Mirror of the half-day-first handler, with the two boxes swapped.
		halfDayLast.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				float num = LeaveFormData.NUM_OF_DAYS;
				if (fromDate != null && toDate != null) {
					if (fromDate.getTime() == toDate.getTime()) {
						if (halfDayFirst.isChecked()) {
							halfDayFirst.setChecked(false);
						} else {
							if (!halfDayLast.isChecked()) {
								num += 0.5f;
							} else {
								num -= 0.5f;
							}
						}
					} else {
						if (!halfDayLast.isChecked()) {
							num += 0.5f;
						} else {
							num -= 0.5f;
						}
					}
				} else {
					halfDayLast.setChecked(false);
					Toast.makeText(getApplicationContext(),
							"Firstly select From Date and To Date ",
							Toast.LENGTH_SHORT).show();
				}
				LeaveFormData.NUM_OF_DAYS = num;
				duration_tv.setText(LeaveFormData.NUM_OF_DAYS + " Days");
			}
		});
		// Position 0 of each spinner is a placeholder. setLeaveData appends the leave types later,
		// so spinner position p matches list index p - 1.
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_dropdown_item_1line);
		adapter.add("Add leave Type");
		final ArrayAdapter<String> reasonAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_dropdown_item_1line);
		reasonAdapter.add("Reason");
		LinearLayout loadingLayout = new LinearLayout(this);
		ViewGroup.LayoutParams loadingParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		loadingLayout.setLayoutParams(loadingParams);
		loadingLayout.setGravity(Gravity.CENTER);

		final ProgressBar progressBar = new ProgressBar(this, null,
				android.R.attr.progressBarStyleLargeInverse);
		progressBar.setIndeterminate(true);
		loadingLayout.addView(progressBar);
		// Each call starts its own LSAsyncTask, whose onPostExecute fills the given adapter or
		// container.
		setLeaveData(adapter);
		setLeaveHistoryData(historyContainer);
		setReasonData(reasonAdapter);
		sliderProgress = new ArrayList<ProgressBar>();
		reasonSpinner = (Spinner) findViewById(R.id.slh_spinner_reason);
		addTypeSpinner = (Spinner) findViewById(R.id.slh_spinner_add_leave_type);
		addTypeSpinner.setAdapter(adapter);
		reasonSpinner.setAdapter(reasonAdapter);
		leaveTypeMap = new HashMap<String, Float>();
		sliderContainerLayout = (LinearLayout) findViewById(R.id.slh_slider_container);
		// The layout params are created once in the initializer block and shared by every row this
		// listener adds.
		addTypeSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			private RelativeLayout.LayoutParams rightTextViewParams;
			private RelativeLayout.LayoutParams layoutParams;
			private LinearLayout.LayoutParams progressParams;

			{
				layoutParams = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				rightTextViewParams = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				progressParams = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, 5);
			}

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					final int position, long id) {
				final String leaveTypeString = (String) parent.getItemAtPosition(position);
				// Position 0 is the placeholder and is ignored; this also covers the callback
				// caused by setSelection(0) below.
				if (position > 0) {
					if (!isAlreadyPresent[position - 1]) {
						// Resetting to the placeholder means the spinner shows the prompt again,
						// and a later pick of any type fires onItemSelected again.
						parent.setSelection(0);
						// The form needs a day count before types can be split. Once countedDays
						// reaches that count, no further type may be added.
						if (LeaveFormData.NUM_OF_DAYS == 0) {
							Toast.makeText(StaffLeavesHistoryActivity.this,
									"Select Number Of Leave Days First",
									Toast.LENGTH_SHORT).show();
							return;
						}
						if (countedDays == LeaveFormData.NUM_OF_DAYS) {
							Toast.makeText(StaffLeavesHistoryActivity.this,
									"Cannot choose another leave type",
									Toast.LENGTH_SHORT).show();
							return;
						}

						rightTextViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
						final RelativeLayout textViewContainer = new RelativeLayout(
								StaffLeavesHistoryActivity.this);
						textViewContainer.setLayoutParams(layoutParams);
						ProgressBar progressBar = new ProgressBar(
								StaffLeavesHistoryActivity.this, null,
								android.R.attr.progressBarStyleHorizontal);
						progressParams.setMargins(0, 4, 0, 4);
						progressBar.setLayoutParams(progressParams);

						sliderProgress.add(progressBar);
						progressBar.setProgressDrawable(getResources()
								.getDrawable(R.drawable.staff_progress));
						// ids: bar = count + position, type label = 2 * count + position, days label = position
						progressBar.setId(count + position);
						TextView leaveTypeTextView = new TextView(
								StaffLeavesHistoryActivity.this);
						leaveTypeTextView.setId(count + position + count);

						TextView leaveDaysTextView = new TextView(
								StaffLeavesHistoryActivity.this);
						leaveDaysTextView.setId(position);
						leaveDaysTextView.setLayoutParams(rightTextViewParams);

						leaveTypeTextView.setText(leaveTypeString);
						// A newly added type starts at 0 days under its lvType id, so apply's sum
						// counts it even before the slider is used.
						leaveTypeMap.put(leaveTypeIdMap.get(leaveTypeString),
								0.0f);
						leaveDaysTextView.setText("0.0 Days");
						textViewContainer.addView(leaveTypeTextView);
						textViewContainer.addView(leaveDaysTextView);
						sliderContainerLayout.addView(textViewContainer);
						sliderContainerLayout.addView(progressBar);
						// The request code is the spinner position; onActivityResult uses it with
						// count to find this row's views.
						progressBar.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent = new Intent(
										StaffLeavesHistoryActivity.this,
										SliderDialog.class);
								// Limit = min(balance, days not yet assigned plus this type's
								// current days), because re-editing replaces this type's value.
								// Example: NUM_OF_DAYS 5, countedDays 3 with this type holding 1,
								// gives 5 - 3 + 1 = 3; with a balance of 2 the limit is 2.
								float already_used_days = leaveTypeMap
										.get(leaveTypeIdMap
												.get(leaveTypeString)) != null ? leaveTypeMap
										.get(leaveTypeIdMap.get(leaveTypeString))
										: 0.0f;
								float days_left_to_count = LeaveFormData.NUM_OF_DAYS
										- countedDays + already_used_days;
								intent.putExtra(
										"limit",
										Math.min(
												leaveBalanceMap.get(leaveTypeString),
												days_left_to_count));
								startActivityForResult(intent, position);
							}
						});
						// Tapping the label row opens the same dialog with the same limit as
						// tapping the bar.
						textViewContainer.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(
										StaffLeavesHistoryActivity.this,
										SliderDialog.class);
								float already_used_days = leaveTypeMap
										.get(leaveTypeIdMap
												.get(leaveTypeString)) != null ? leaveTypeMap
										.get(leaveTypeIdMap.get(leaveTypeString))
										: 0.0f;
								float days_left_to_count = LeaveFormData.NUM_OF_DAYS
										- countedDays + already_used_days;
								intent.putExtra(
										"limit",
										Math.min(
												leaveBalanceMap.get(leaveTypeString),
												days_left_to_count));
								startActivityForResult(intent, position);

							}
						});
						areSlidersAdded = true;
						// Marked present only after the row is built; an early return above leaves
						// the type free to be picked again.
						isAlreadyPresent[position - 1] = true;
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	/*--------------------apply btn click----------------*/
	public void Apply(View view) {
		// Sizes the hidden form to the scroll container. The container then slides down by its own
		// height over 300 ms, and the form slides up by the same distance over 600 ms. Setting
		// isApplyScreenOpen makes back reverse this.
		LinearLayout layRoot = (LinearLayout) findViewById(R.id.linLayScrollContainer);
		RelativeLayout layHidden = (RelativeLayout) findViewById(R.id.apply_leave_layout);
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
				layRoot.getWidth(), layRoot.getHeight());
		layHidden.setLayoutParams(param);
		StaffLeavesHistoryActivity.isApplyScreenOpen = true;
		ObjectAnimator animator = ObjectAnimator.ofFloat(layRoot,
				"translationY", 0.0f, layRoot.getHeight());
		ObjectAnimator animator1 = ObjectAnimator.ofFloat(layHidden,
				"translationY", 0.0f, -layRoot.getHeight());
		animator.setDuration(300);
		animator.start();

		animator1.setDuration(600);
		animator1.start();

	}

	/**
	 * Fetches FETCH_LEAVE_HISTORY as a list of string maps. A String result leaves the container
	 * as it is. Otherwise the container is cleared first, so repeat calls from onBackPressed
	 * rebuild the list instead of appending to it.
	 */
	public void setLeaveHistoryData(final LinearLayout historyContainer) {
		LSAsyncTask<Void, String, Object> leaveHistoryAsyncTask = new LSAsyncTask<Void, String, Object>(
				this, new DoAsASyncTask() {
					@Override
					public Object doInBackground(Object... params) {
						ArrayList<BasicNameValuePair> basicNameValuePairs = new ArrayList<BasicNameValuePair>();
						basicNameValuePairs.add(new BasicNameValuePair(
								"moduleId", "leavesModule"));
						basicNameValuePairs.add(new BasicNameValuePair(
								"operationId", "FETCH_LEAVE_HISTORY"));
						Object leaveHistoryList = ServerMethods
								.connectToServerJSONtoArrayList(basicNameValuePairs);
						return leaveHistoryList;
					}

					@SuppressWarnings("unchecked")
					@Override
					public void onPostExecute(Object result) {
						if (!(result instanceof String)) {
							ArrayList<HashMap<String, String>> leaveHistoryList = (ArrayList<HashMap<String, String>>) result;
							historyContainer.removeAllViews();
							for (final HashMap<String, String> leaveHistory : leaveHistoryList) {
								RelativeLayout historyLayout = (RelativeLayout) getLayoutInflater()
										.inflate(
												R.layout.staff_leave_history_container,
												null);
								final TextView from = (TextView) historyLayout
										.findViewById(R.id.lhc_from);
								from.setText("From: "
										+ leaveHistory.get("fromDate"));
								final String fromDate = leaveHistory
										.get("fromDate");
								final TextView to = (TextView) historyLayout
										.findViewById(R.id.lhc_to);
								to.setText("To: " + leaveHistory.get("toDate"));
								final TextView leaveType = (TextView) historyLayout
										.findViewById(R.id.lhc_leave_type);
								leaveType.setText("LeaveType"
										+ leaveHistory.get("leaveTypeStr"));
								final TextView numOfDays = (TextView) historyLayout
										.findViewById(R.id.lhc_num_of_days);
								numOfDays.setText("Days:"
										+ leaveHistory.get("numLvDays"));
								final TextView reason = (TextView) historyLayout
										.findViewById(R.id.lhc_reason);
								reason.setText("Reason: "
										+ leaveHistory.get("reasonStr"));
								final TextView dateApplied = (TextView) historyLayout
										.findViewById(R.id.lhc_date_applied);
								dateApplied.setText("Date Applied: "
										+ leaveHistory.get("dateApplied"));
								// Only the exact value "false" hides the withdraw button; any
								// other value enables it.
								if (leaveHistory.get("canWithdraw").equals(
										"false")) {
									historyLayout.findViewById(R.id.lhc_withdraw)
											.setVisibility(View.GONE);
								} else {
									historyLayout.findViewById(R.id.lhc_withdraw)
											.setOnClickListener(
													new OnClickListener() {
														@Override
														public void onClick(View v) {
															// The history gives fromDate as yyyy-MM-dd, but the
															// withdraw request sends it as dd-MM-yyyy, the same
															// format the apply form uses.
															SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
																	"yyyy-MM-dd");
															Date date = null;
															try {
																date = simpleDateFormat
																		.parse(fromDate);
															} catch (ParseException e) {
																e.printStackTrace();
															}
															SimpleDateFormat format = new SimpleDateFormat(
																	"dd-MM-yyyy");
															ArrayList<BasicNameValuePair> basicNameValuePairs = new ArrayList<BasicNameValuePair>();
															basicNameValuePairs
																	.add(new BasicNameValuePair(
																			"moduleId",
																			"leavesModule"));
															basicNameValuePairs
																	.add(new BasicNameValuePair(
																			"operationId",
																			"UPDATE_LEAVES"));

															basicNameValuePairs
																	.add(new BasicNameValuePair(
																			"withdraw",
																			"1"));
															basicNameValuePairs
																	.add(new BasicNameValuePair(
																			"fromDate",
																			format.format(date)));
															basicNameValuePairs
																	.add(new BasicNameValuePair(
																			"serialNo",
																			leaveHistory
																					.get("serialNo")));
															// The request is only started; the row is greyed out
															// and its button hidden at once, without waiting for
															// the server reply.
															withDraw(basicNameValuePairs);
															from.setTextColor(Color.GRAY);
															to.setTextColor(Color.GRAY);
															dateApplied.setTextColor(Color.GRAY);
															numOfDays.setTextColor(Color.GRAY);
															leaveType.setTextColor(Color.GRAY);
															reason.setTextColor(Color.GRAY);
															v.setVisibility(View.GONE);
														}
													});
								}
								historyContainer.addView(historyLayout);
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
					public void onProgressUpdate(Object... values) {
					}
				});
		leaveHistoryAsyncTask.execute();
	}

	/**
	 * Sends the given pairs through saveAtAcademiaServer and shows whatever comes back as a toast.
	 * Concatenating with "" turns a null result into the text "null".
	 */
	public void withDraw(final ArrayList<BasicNameValuePair> pairs) {
		LSAsyncTask<Void, String, Object> lsAsyncTask = new LSAsyncTask<Void, String, Object>(
				this, new DoAsASyncTask() {

			@Override
			public Object doInBackground(Object... params) {
				return ServerMethods.saveAtAcademiaServer(pairs);
			}

			@Override
			public void onPostExecute(Object result) {
				Toast.makeText(StaffLeavesHistoryActivity.this,
						"" + result, Toast.LENGTH_SHORT).show();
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
			public void onProgressUpdate(Object... values) {
			}
		});
		lsAsyncTask.execute();
	}

	/**
	 * requestCode is the spinner position of the edited type, so the three views are found through
	 * the id scheme set up in onItemSelected. countableDays is the new total with this type's old
	 * value replaced by the value now in LeaveFormData.LEAVE_DAYS.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		TextView leaveDaysTextView = (TextView) findViewById(requestCode);
		ProgressBar progressBar = (ProgressBar) findViewById(count
				+ requestCode);
		TextView leaveTypeTextView = (TextView) findViewById(requestCode
				+ count + count);
		String leaveType = leaveTypeIdMap.get(leaveTypeTextView.getText());
		// Example: NUM_OF_DAYS 5, countedDays 4 with this type holding 1, and a new value of 3
		// give 4 - 1 + 3 = 6. That is over 5, so otherDays is 3, LEAVE_DAYS becomes 2, progress is
		// 40 and countedDays is 5.
		float countableDays = countedDays - leaveTypeMap.get(leaveType)
				+ LeaveFormData.LEAVE_DAYS;
		// If the new total would pass NUM_OF_DAYS, the value for this type is cut to the days
		// left after the other types, clamped at zero, and countedDays follows it.
		if (countableDays > LeaveFormData.NUM_OF_DAYS) {
			float otherDays = countedDays - leaveTypeMap.get(leaveType);
			LeaveFormData.LEAVE_DAYS = LeaveFormData.NUM_OF_DAYS
					- otherDays > 0 ? LeaveFormData.NUM_OF_DAYS
					- otherDays : 0;
			// Progress is a percentage of the whole leave, truncated by the int cast. Example: 1.5
			// of 4 days gives 37.
			progressBar
					.setProgress((int) ((LeaveFormData.LEAVE_DAYS / LeaveFormData.NUM_OF_DAYS) * 100));
			countedDays = otherDays + LeaveFormData.LEAVE_DAYS;
		} else {
			progressBar.setProgress((int) ((LeaveFormData.LEAVE_DAYS / LeaveFormData.NUM_OF_DAYS) * 100));
			countedDays = countableDays;
		}
		// Stored under the type id, so apply and updateLeaves see the clamped value.
		leaveTypeMap.put(leaveTypeIdMap.get(leaveTypeTextView.getText()),
				LeaveFormData.LEAVE_DAYS);
		leaveDaysTextView.setText(LeaveFormData.LEAVE_DAYS + " Days");
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	/*----------------does on back pressed----------------*/
	@Override
	public void onBackPressed() {
		// With the form open, back slides it away, refetches the history and closes any open date
		// popup, then stays on the screen.
		if (isApplyScreenOpen) {
			backPressed();
			setLeaveHistoryData(historyContainer);
			isApplyScreenOpen = false;
			if (popupWindow != null) {
				popupWindow.dismiss();
			}
		} else {
			// NUM_OF_DAYS is static, so it is zeroed before leaving; otherwise the next opening of
			// this screen would start with the old count.
			LeaveFormData.NUM_OF_DAYS = 0;
			super.onBackPressed();
			finish();
		}
	}

	/**
	 * Reverses the Apply animation, using the same distances and durations run back to zero
	 * offset.
	 */
	void backPressed() {
		LinearLayout layRoot = (LinearLayout) findViewById(R.id.linLayScrollContainer);
		RelativeLayout layHidden = (RelativeLayout) findViewById(R.id.apply_leave_layout);
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
				layRoot.getWidth(), layRoot.getHeight());
		layHidden.setLayoutParams(param);

		ObjectAnimator animator = ObjectAnimator.ofFloat(layRoot,
				"translationY", layRoot.getHeight(), 0.0f);
		ObjectAnimator animator1 = ObjectAnimator.ofFloat(layHidden,
				"translationY", -layRoot.getHeight(), 0.0f);
		animator.setDuration(300);
		animator.start();
		animator1.setDuration(600);
		animator1.start();
	}
	/**
	 * Shows one date popup at a time; a second tap while it is showing does nothing. The minimum
	 * date is now minus one second, so today stays selectable while earlier days are blocked.
	 */
	public void showDatePickerDialog(final View v) {

		LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(
				R.layout.staff_date_picker, null);
		final DatePicker datePicker = (DatePicker) layout
				.findViewById(R.id.datePicker);
		Button button = (Button) layout.findViewById(R.id.set);
		if ((popupWindow != null && popupWindow.isShowing())) {
			return;
		}
		popupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
		datePicker.setMinDate(new GregorianCalendar().getTimeInMillis() - 1000);
		// Dates are shown and compared in dd-MM-yyyy; the same text is later sent as fromDate and
		// toDate.
		final SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"dd-MM-yyyy");

		button.setOnClickListener(new OnClickListener() {
			Short numOfLeaveDays = 0;

			@Override
			public void onClick(View view) {
				Calendar result = new GregorianCalendar(datePicker.getYear(),
						datePicker.getMonth(), datePicker.getDayOfMonth());
				Date date = new Date(result.getTimeInMillis());
				// Changing a date once both are set clears both half-day boxes, so the half days
				// are not applied to a new range.
				if (toDate != null && fromDate != null) {
					halfDayLast.setChecked(false);
					halfDayFirst.setChecked(false);
				}
				if (v.getId() == fromDate_tv.getId()) {
					try {
						if (toDate != null) {
							// Inclusive day count: whole days between midnights plus one. Example:
							// from the 10th to the 12th gives 2 + 1 = 3. A value of zero or less
							// means the start falls after the end, so the pick is rejected with an
							// alert and neither the field nor the count changes.
							numOfLeaveDays = (short) ((((toDate.getTime() - date
									.getTime()) / (1000 * 60 * 60 * 24)) + 1));
							if (numOfLeaveDays <= 0) {
								popupWindow.dismiss();
								showAlertMessage(toDate, date,
										simpleDateFormat);
								return;
							}

							LeaveFormData.NUM_OF_DAYS = numOfLeaveDays;
						}
						if (halfDayFirst.isChecked() || halfDayLast.isChecked()) {
							halfDayFirst.setChecked(false);
							halfDayLast.setChecked(false);
							LeaveFormData.NUM_OF_DAYS -= 1;
						}
						duration_tv.setText(LeaveFormData.NUM_OF_DAYS
								+ " Days");
						((TextView) v).setText(simpleDateFormat
								.format(date));
						// The stored date is parsed back from the displayed text, so it always
						// matches what the field shows.
						fromDate = simpleDateFormat
								.parse((String) ((TextView) v).getText());
						fromDate_tv.setTextColor(getResources().getColor(
								R.color.new_textColor));
						popupWindow.dismiss();
					} catch (ParseException e) {
						((TextView) v).setText(simpleDateFormat
								.format(date));
						fromDate_tv.setTextColor(getResources().getColor(
								R.color.new_textColor));
						popupWindow.dismiss();
					}
				} else {
					try {

						if (fromDate != null) {
							// Same inclusive count as for the from date, measured from the stored
							// from date to the picked to date.
							numOfLeaveDays = (short) ((((date.getTime() - fromDate
									.getTime()) / (1000 * 60 * 60 * 24)) + 1));

							if (numOfLeaveDays <= 0) {
								popupWindow.dismiss();
								showAlertMessage(date, fromDate,
										simpleDateFormat);
								return;
							}

							LeaveFormData.NUM_OF_DAYS = numOfLeaveDays;
						}
						if (halfDayFirst.isChecked() || halfDayLast.isChecked()) {
							halfDayFirst.setChecked(false);
							halfDayLast.setChecked(false);
							LeaveFormData.NUM_OF_DAYS -= 1;
						}
						duration_tv.setText(LeaveFormData.NUM_OF_DAYS
								+ " Days");
						((TextView) v).setText(simpleDateFormat
								.format(date));
						toDate = simpleDateFormat.parse((String) ((TextView) v)
								.getText());
						toDate_tv.setTextColor(getResources().getColor(
								R.color.new_textColor));
						popupWindow.dismiss();
					} catch (ParseException e) {
						((TextView) v).setText("Select Date");
						toDate_tv.setTextColor(getResources().getColor(
								R.color.new_textColor));
						popupWindow.dismiss();
					}

				}
			}
		});
	}

	/**
	 * The caller passes the range end first and the range start second. The message shows the
	 * start before the end, saying the start is later.
	 */
	private void showAlertMessage(Date toDate, Date fromDate,
			final SimpleDateFormat simpleDateFormat) {

		AlertDialog.Builder builder = new AlertDialog.Builder(
				StaffLeavesHistoryActivity.this);
		builder.setMessage("Sorry, " + simpleDateFormat.format(fromDate)
				+ " greater than " + simpleDateFormat.format(toDate)
				+ ". Set Dates Properly.");
		builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

			}
		});

		builder.create().show();

	}
	/**
	 * Fetches FETCH_LEAVE_BALANCES. Only a non-null list makes to_apply_btn visible, so the form
	 * cannot be opened until count, isAlreadyPresent and the two maps below exist. Each entry adds
	 * a name and balance label, a spinner item and both map entries, and its lvAvlbl is summed
	 * into the total shown.
	 */
	public void setLeaveData(final ArrayAdapter<String> adapter) {
		LSAsyncTask<Void, String, Object> lsAsyncTask = new LSAsyncTask<Void, String, Object>(
				this, new DoAsASyncTask() {

					@Override
					public Object doInBackground(Object... params) {
						ArrayList<BasicNameValuePair> basicNameValuePairs = new ArrayList<BasicNameValuePair>();
						basicNameValuePairs.add(new BasicNameValuePair(
								"moduleId", "leavesModule"));
						basicNameValuePairs.add(new BasicNameValuePair(
								"operationId",
								"FETCH_LEAVE_BALANCES"));
						Object leavesList = ServerMethods
								.connectToServerJSONtoArrayList(basicNameValuePairs);
						return leavesList;
					}

					@Override
					public void onPostExecute(Object result) {
						if (!(result instanceof String)) {
							@SuppressWarnings("unchecked")
							ArrayList<HashMap<String, String>> leavesList = (ArrayList<HashMap<String, String>>) result;
							if (leavesList == null) {
								return;
							}
							findViewById(R.id.to_apply_btn).setVisibility(
									View.VISIBLE);
							count = leavesList.size();
							// Sized to the number of types, matching spinner positions 1 to count.
							isAlreadyPresent = new boolean[count];
							float total_leave=0f;
							final LinearLayout slh_leaveTypesLayout = (LinearLayout) StaffLeavesHistoryActivity.this
									.findViewById(R.id.slh_leave_type);
							leaveBalanceMap = new HashMap<String, Float>();
							LinearLayout.LayoutParams rightTextViewParams = new LinearLayout.LayoutParams(
									ViewGroup.LayoutParams.WRAP_CONTENT,
									ViewGroup.LayoutParams.WRAP_CONTENT);
							rightTextViewParams.setMargins(2, 0, 12, 0);
							leaveTypeIdMap = new HashMap<String, String>();
							for (HashMap<String, String> leaveInfo : leavesList) {
								TextView leaveType = new TextView(
										StaffLeavesHistoryActivity.this);
								leaveTypeIdMap.put(leaveInfo.get("leaveTypeStr"), leaveInfo.get("lvType"));
								leaveType.setText(leaveInfo.get("leaveTypeStr")
										+ ":");
								adapter.add(leaveInfo.get("leaveTypeStr"));
								TextView leaveBalances = new TextView(
										StaffLeavesHistoryActivity.this);
								leaveBalances
										.setLayoutParams(rightTextViewParams);
								leaveBalances.setText(leaveInfo
										.get("lvAvlbl"));
								total_leave +=Float.parseFloat(leaveInfo
										.get("lvAvlbl"));
								slh_leaveTypesLayout.addView(leaveType);
								slh_leaveTypesLayout.addView(leaveBalances);
								leaveBalanceMap.put(leaveInfo.get("leaveTypeStr"),
										Float.parseFloat(leaveInfo.get("lvAvlbl")));
							}
							TextView slh_total_leaves = (TextView)findViewById(R.id.slh_total_leaves);
							slh_total_leaves.setText(total_leave+"");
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
					public void onProgressUpdate(Object... values) {
					}
				});
		lsAsyncTask.execute();

	}

	/**
	 * Fetches FETCH_LEAVE_REASON into the reason spinner and reasonIdMap. A String result falls
	 * back to a single "Other" reason with value "0".
	 */
	private void setReasonData(
			final ArrayAdapter<String> adapter) {
		LSAsyncTask<Void, String, Object> lsAsyncTask = new LSAsyncTask<Void, String, Object>(
				this, new DoAsASyncTask() {

					@Override
					public Object doInBackground(Object... params) {
						ArrayList<BasicNameValuePair> basicNameValuePairs = new ArrayList<BasicNameValuePair>();
						basicNameValuePairs.add(new BasicNameValuePair(
								"moduleId", "leavesModule"));
						basicNameValuePairs.add(new BasicNameValuePair(
								"operationId",
								"FETCH_LEAVE_REASON"));

						Object reasonsList = ServerMethods
								.connectToServerJSONtoArrayList(basicNameValuePairs);
						return reasonsList;
					}

					@SuppressWarnings("unchecked")
					@Override
					public void onPostExecute(Object result) {
						if (!(result instanceof String)) {
							ArrayList<HashMap<String, String>> reasonsList = (ArrayList<HashMap<String, String>>) result;
							reasonIdMap = new HashMap<String, String>();
							for (HashMap<String, String> reasonInfo : reasonsList) {
								adapter.add(reasonInfo.get("label"));
								reasonIdMap.put(reasonInfo.get("label"),
										reasonInfo.get("value"));
							}

						} else {
							reasonIdMap = new HashMap<String, String>();
							adapter.add("Other");
							reasonIdMap.put("Other", "0");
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
					public void onProgressUpdate(Object... values) {
					}
				});
		lsAsyncTask.execute();
	}
	/**
	 * A field still showing the placeholder text "Select Date" counts as unset. The per-type days
	 * must equal NUM_OF_DAYS exactly; sums in half-day steps such as 1.5 + 1.0 = 2.5 are exact in
	 * float, so the check holds for them.
	 */
	public void apply(View view) {
		TextView fromDateTextView = (TextView) findViewById(R.id.slh_from_date);
		if (fromDateTextView.getText().equals("Select Date")) {
			Toast.makeText(StaffLeavesHistoryActivity.this, "Select From Date",
					Toast.LENGTH_SHORT).show();
			return;
		}
		TextView toDateTextView = (TextView) findViewById(R.id.slh_to_date);
		if (toDateTextView.getText().equals("Select Date")) {
			Toast.makeText(StaffLeavesHistoryActivity.this, "Select To Date",
					Toast.LENGTH_SHORT).show();
			return;
		}
		float total = 0;
		for (String leaveType : leaveTypeMap.keySet()) {
			total += leaveTypeMap.get(leaveType);
		}
		if (total != LeaveFormData.NUM_OF_DAYS) {
			Toast.makeText(StaffLeavesHistoryActivity.this,
					"Adjust Your Leaves Properly", Toast.LENGTH_SHORT).show();
			return;
		} else {
			updateLeaves();
		}
	}
	/**
	 * Builds the UPDATE_LEAVES request from the form: half-day flags as "1" or "0", both dates as
	 * shown, withdraw "0", the reason value (or "0" for the placeholder), and leaveTypeMap as a
	 * JSON object of type id to days.
	 */
	public void updateLeaves() {
		LSAsyncTask<Void, String, Object> updateLeaveTask = new LSAsyncTask<Void, String, Object>(
				this, new DoAsASyncTask() {
					@Override
					public Object doInBackground(Object... params) {
						ArrayList<BasicNameValuePair> basicNameValuePairs = new ArrayList<BasicNameValuePair>();
						basicNameValuePairs.add(new BasicNameValuePair(
								"moduleId", "leavesModule"));
						basicNameValuePairs.add(new BasicNameValuePair(
								"operationId", "UPDATE_LEAVES"));
						if (((CheckBox) findViewById(R.id.slh_hdf))
								.isChecked()) {
							basicNameValuePairs.add(new BasicNameValuePair(
									"halfDayFirst", "1"));
						} else {
							basicNameValuePairs.add(new BasicNameValuePair(
									"halfDayFirst", "0"));
						}
						if (((CheckBox) findViewById(R.id.slh_hdl))
								.isChecked()) {
							basicNameValuePairs.add(new BasicNameValuePair(
									"halfDayLast", "1"));
						} else {
							basicNameValuePairs.add(new BasicNameValuePair(
									"halfDayLast", "0"));
						}
						basicNameValuePairs.add(new BasicNameValuePair("fromDate",
								(String) ((TextView) findViewById(R.id.slh_from_date))
										.getText()));
						basicNameValuePairs.add(new BasicNameValuePair("toDate",
								(String) ((TextView) findViewById(R.id.slh_to_date))
										.getText()));
						basicNameValuePairs.add(new BasicNameValuePair("serialNo",
								"1"));
						basicNameValuePairs.add(new BasicNameValuePair(
								"withdraw", "0"));
						if (!reasonSpinner.getSelectedItem().equals("Reason")) {
							basicNameValuePairs.add(new BasicNameValuePair(
									"reasonId", reasonIdMap
											.get(((Spinner) findViewById(R.id.slh_spinner_reason)).getSelectedItem())));
						} else {

							basicNameValuePairs.add(new BasicNameValuePair(
									"reasonId", "0"));
						}
						JSONObject leaveTypeJson = new JSONObject(leaveTypeMap);
						basicNameValuePairs.add(new BasicNameValuePair(
								"leaveTypeNumDaysMap", leaveTypeJson.toString()));

						Object updateLeavesJson = ServerMethods
								.saveAtAcademiaServerJSON(basicNameValuePairs);
						return updateLeavesJson;
					}

					// A JSONObject result counts as success: its "message" is shown, the form is
					// reset, and onBackPressed slides the form away and reloads the history. Any
					// other result is shown as text, and any exception, such as a missing
					// "message", shows a generic toast.
					@Override
					public void onPostExecute(Object result) {
						try {
							if (result instanceof JSONObject) {
								JSONObject json = (JSONObject) result;
								Toast.makeText(StaffLeavesHistoryActivity.this,
										json.getString("message"),
										Toast.LENGTH_SHORT).show();
								clearDate();
								onBackPressed();
							} else {
								Toast.makeText(StaffLeavesHistoryActivity.this,
										result.toString(), Toast.LENGTH_SHORT)
										.show();
							}
						} catch (Exception e) {
							Toast.makeText(StaffLeavesHistoryActivity.this,
									"Some error occurred!!", Toast.LENGTH_SHORT)
									.show();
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
					public void onProgressUpdate(Object... values) {
					}

				});
		updateLeaveTask.execute();
	}

	/**
	 * Puts the form back to its starting state: counts zeroed, both fields show the placeholder,
	 * boxes and spinners reset, dates cleared. The per-type map, the present flags and the bar
	 * rows are cleared too, so every type can be added again.
	 */
	private void clearDate() {
		countedDays=0f;
		LeaveFormData.NUM_OF_DAYS = 0.0f;
		((TextView) findViewById(R.id.slh_from_date))
				.setText(R.string.SelectDate);
		((TextView) findViewById(R.id.slh_to_date))
				.setText(R.string.SelectDate);
		((CheckBox) findViewById(R.id.slh_hdf)).setChecked(false);
		((CheckBox) findViewById(R.id.slh_hdl)).setChecked(false);
		addTypeSpinner.setSelection(0);
		reasonSpinner.setSelection(0);
		duration_tv.setText("0 Days");
		toDate = null;
		fromDate = null;
		leaveTypeMap.clear();
		for (int i = 0; i < isAlreadyPresent.length; i++) {
			isAlreadyPresent[i] = false;
		}
		sliderContainerLayout.removeAllViews();
	}
}
