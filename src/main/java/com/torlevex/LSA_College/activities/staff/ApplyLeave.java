/*
 * Builds and submits a staff leave application and, when the chosen leave type requires it, has
 * the staff member's lectures redistributed before the leave is sent. On start, fetchBasicInfo
 * reads whether distribution is mandatory and which leave types need it. Only after that succeeds
 * does setLeaveData load leave types, reasons, address and contact, and setReasonData then
 * installs the leave-type listener. Date picks clear the shared state scheduleArray, load and
 * isLoadDistributed. apply validates the form, then goes either to distributeLoad (fetchSchedule,
 * then StaffLoadBalanceActivity and onActivityResult) or to takeActionForLoads, which cancels or
 * reschedules lectures and finally calls updateLeaves to send a multipart request.
 */
package com.torlevex.LSA_College.activities.staff;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.torlevex.LSA_College.R;
import com.torlevex.LSA_College.server.common.ServerConnection;
import com.torlevex.LSA_College.server.staff.ServerMethods;
import com.torlevex.LSA_College.system.common.DoAsASyncTask;
import com.torlevex.LSA_College.system.common.JSonHelper;
import com.torlevex.LSA_College.system.common.LSAsyncTask;
import com.torlevex.LSA_College.system.common.LoginUtils;
import com.torlevex.LSA_College.system.common.Utility;
import com.torlevex.LSA_College.util.common.FileChooser;
import com.torlevex.LSA_College.util.common.MobileUtils;
import com.torlevex.LSA_College.util.common.MultiPartUtility;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Class ApplyLeave.
 */
public class ApplyLeave extends LSAStaffActionBarBaseClass {

	/** The add type spinner. */
	Spinner addTypeSpinner;

	/**
	 * The are sliders added. Flag to check if slider has been added.
	 */
	boolean areSlidersAdded;

	/** The context. */
	Context context;
	
	/** fileToUpload file attached to the leave application */
	File fileToUpload;

	/** The name. */
	String name;
	
	/** The extension. */
	String extension;

	/**
	 * The main layout.
	 */
	RelativeLayout mainLinLay;

	/**
	 * Flags that are reset whenever the leave dates change.
	 */
	boolean[] isAlreadyPresent;

	/** The reason adapter. */
	ArrayAdapter<String> reasonAdapter;

	/** The reason spinner. */
	Spinner reasonSpinner;

	/**
	 * ArrayList to store ProgressBars
	 */
	ArrayList<ProgressBar> sliderProgress = new ArrayList<ProgressBar>();

	int count;

	/**
	 * Maps each leave-type label to its server id, filled in setLeaveData; the spinner listener
	 * looks ids up by the displayed text, so with duplicate labels the last id read wins.
	 */
	HashMap<String, String> leaveTypeIdMap;

	/**
	 * Maps each reason label to its id; updateLeaves looks up the selected reason here to send
	 * reasonId.
	 */
	HashMap<String, String> reasonIdMap;

	/**
	 * apply sums these values and refuses the application when the total exceeds
	 * LeaveFormData.NUM_OF_DAYS; an empty map sums to 0 and passes.
	 */
	Map<String, Float> leaveTypeMap;

	/**
	 * Set only when the spinner is on a real entry (position above 0); sent as lvType and matched
	 * against leaveTypeForDistribution in distributeLoad, and stays null until a type is picked.
	 */
	private String selLeaveTypeId;

	/**
	 * Read from screenObj[0]; true sends apply into distributeLoad first. onActivityResult clears
	 * it after an OK result, and a date change restores it from loadDistributionRequired; it is
	 * also passed on as SHOULD_ALLOW_UPDATE.
	 */
	private boolean loadDistributionMandatory;

	/**
	 * Keeps the server-reported value so the mandatory flag can be restored after it has been
	 * cleared.
	 */
	private boolean loadDistributionRequired;

	/**
	 * Leave-type ids that need load distribution, from screenObj[1]; entries are compared as
	 * strings through getString.
	 */
	JSONArray leaveTypeForDistribution;

	/**
	 * Flattened timetable entries for the chosen dates: null means not fetched yet, and an empty
	 * array means there is nothing to distribute.
	 */
	private JSONArray scheduleArray;

	/**
	 * Shown only while the selected leave type is listed in leaveTypeForDistribution; a tap runs
	 * distributeLoad.
	 */
	private TextView textViewDistributeLabel;

	/**
	 * True after the balance screen reports it, or when the fetched schedule is empty.
	 */
	private boolean isLoadDistributed;

	/**
	 * JSON array text returned by StaffLoadBalanceActivity; takeActionForLoads later replaces it
	 * with only the leave-request entries before it is sent.
	 */
	private String load;

	private String selLeaveTypeName;

	/**
	 * context is assigned before super.onCreate so it is set before anything the base class may
	 * trigger.
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		context = this;
		super.onCreate(savedInstanceState);
		leaveTypeIdMap = new HashMap<String, String>();
		ArrayAdapter<String> leaveTypeAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_dropdown_item_1line);
		// The placeholder sits at position 0: onItemSelected ignores position 0, and apply rejects
		// it.
		leaveTypeAdapter.add("Add leave Type");
		leaveTypeForDistribution = new JSONArray();
		reasonAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_dropdown_item_1line);
		// apply compares the selected text with this literal to detect that no reason was chosen.
		reasonAdapter.add("Reason");
		// Loading ProgressBar Layout
		LinearLayout layout = new LinearLayout(this);
		layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		layout.setGravity(Gravity.CENTER);

		ProgressBar p = new ProgressBar(this, null,
				android.R.attr.progressBarStyleLargeInverse);
		p.setIndeterminate(true);
		layout.addView(p);

		// inflating the layout file with main
		setContentView(mainLinLay = (RelativeLayout) getLayoutInflater()
				.inflate(R.layout.staff_apply_leaves, null));
		// The fetch is asynchronous, so its results append to this adapter only after it has been
		// attached to the spinner below.
		fetchBasicInfo(leaveTypeAdapter);
		textViewDistributeLabel = (TextView) findViewById(R.id.textView_staffApplyLeaves_loadBalance);
		// Replaces the list created in the field initializer.
		sliderProgress = new ArrayList<ProgressBar>();
		reasonSpinner = (Spinner) findViewById(R.id.slha_spinner_reason);

		addTypeSpinner = (Spinner) findViewById(R.id.slha_spinner_add_leave_type);
		// Attaching leaveTypeAdapter to addTypeSpinner
		addTypeSpinner.setAdapter(leaveTypeAdapter);

		// Attaching reasonAdapter to reasonSpinner
		reasonSpinner.setAdapter(this.reasonAdapter);

		Utility.checkLength(this, (TextView) findViewById(R.id.add_info), 150);
		Utility.checkLength(this, (TextView) findViewById(R.id.attach_info), 200);
		// Starts empty; apply sums whatever it holds.
		leaveTypeMap = new HashMap<String, Float>();

		// A tap takes the same path as apply does when distribution is mandatory.
		textViewDistributeLabel.setOnClickListener(v->distributeLoad());
		
	}

	/**
	 * Fetch basic info.
	 *
	 * @param leaveTypeAdapter the leave type adapter
	 */
	private void fetchBasicInfo(ArrayAdapter<String> leaveTypeAdapter) {
		// First step of the load chain: asks for IS_LOAD_MANDATORY, expecting screenObj to be an
		// array of [boolean, array of leave-type ids]. setLeaveData runs only when this parses, so
		// on failure the spinners keep just their placeholders.
		new LSAsyncTask<Void, Void, Object>(this, new DoAsASyncTask<Void, Void, Object>() {

			@Override
			public void onPreExecute() {

			}

			@Override
			public Object doInBackground(Void... voids) {
				
				ArrayList<BasicNameValuePair> bnameValuePairs = new ArrayList<BasicNameValuePair>();
				bnameValuePairs.add(new BasicNameValuePair("moduleId", "leavesModule"));
				bnameValuePairs.add(new BasicNameValuePair("operationId", "IS_LOAD_MANDATORY"));
				// connectToUrl returns an Object; only a String is parsed, and anything else is
				// handed unchanged to onPostExecute, which ignores it.
				Object result = ServerConnection.connectToUrl(bnameValuePairs, LoginUtils.URL);
				if(result instanceof String){
					try {
						// If parsing fails, result stays a raw String, which onPostExecute skips.
						result = new JSONObject((String) result);
					} catch (JSONException e) {
						e.printStackTrace();
					}					
				}
				return result;
			}

			@Override
			public void onProgressUpdate(Void... values) {

			}

			@Override
			public void onCancelled() {

			}

			@Override
			public void onPostExecute(Object result) {
				if (result instanceof JSONObject) {
					JSONObject data = (JSONObject) result;
					try {
						// Both flags get the same value; the Required copy is the one kept for
						// later resets.
						loadDistributionMandatory = data.getJSONArray("screenObj").getBoolean(0);
						loadDistributionRequired = loadDistributionMandatory;
						leaveTypeForDistribution = data.getJSONArray("screenObj").getJSONArray(1);
						// Chained here so the leave types and reasons load only after the
						// distribution settings are known.
						setLeaveData(leaveTypeAdapter);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			}

			@Override
			public void onCancelled(Object result) {

			}

		}).execute();
		
	}

	/**
	 * Show date picker dialog.
	 * To display pop up window for selection of date
	 * 
	 * @param date_selection the date_selection
	 */
	public void showDatePickerDialog(View date_selection) {
		// inflate the date picker layout
		LinearLayout viewGroup = (LinearLayout) getLayoutInflater().inflate(
				R.layout.staff_date_picker,
				null);
		// Opens a centred popup picker; one click handler serves both date fields and tells them
		// apart by comparing the clicked view's id with the from-date id.
		final DatePicker datePicker = (DatePicker) viewGroup
				.findViewById(R.id.datePicker);
		// Select button
		Button btnSelect = (Button) viewGroup.findViewById(R.id.set);
		final PopupWindow p = new PopupWindow(viewGroup, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		p.showAtLocation(date_selection, Gravity.CENTER, 0, 0);
		final TextView toDate = (TextView) findViewById(R.id.slhs_to_date);
		final TextView fromDate = (TextView) findViewById(R.id.sal_from_date);

		// The same dd-MM-yyyy pattern parses the other field and formats the chosen date. Text
		// such as "Select Date" fails to parse and leads to the ParseException branches.
		final SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
		btnSelect.setOnClickListener(new OnClickListener() {
			// These are listener fields, so their values persist between clicks of the same popup.
			Date d2 = null;
			Date d1 = null;
			Short numOfDays = 0;

			@Override
			public void onClick(View view) {

				// Changing either date invalidates the fetched schedule and any distributed load,
				// so both are cleared and distribution is required again as first reported. The
				// next distributeLoad() then fetches a fresh schedule for the new range.
				scheduleArray = null;
				load = null;
				isLoadDistributed = false;
				loadDistributionMandatory = loadDistributionRequired;

				@SuppressWarnings("deprecation")
				Calendar cal = new GregorianCalendar(datePicker.getYear(),
						datePicker.getMonth(), datePicker.getDayOfMonth());
				// The picker's year, month and day give a Date at local midnight of that day.
				Date date1 = new Date(cal.getTimeInMillis());
				// From-date branch: the chosen date is d1 and the current to-date text is parsed
				// as d2.
				if (date_selection.getId() == fromDate.getId()) {
					// To check if to date is filled Or not.
					try {
						d1 = date1;
						d2 = sdf.parse((String) toDate.getText());
						// A from-date later than the to-date is rejected: the popup closes, "0
						// Days" is shown and the field keeps its old text.
						if (d1.compareTo(d2) > 0) {
							Toast.makeText(ApplyLeave.this,
									"From date should be before To  !",
									Toast.LENGTH_SHORT).show();
							p.dismiss();
							((TextView) findViewById(R.id.numOfDays))
									.setText("0 Days");
						} else {
							// Inclusive day count: from day 1 to day 3 of a month the gap is
							// 172800000 ms, which divides by 86400000 to 2, plus 1 gives 3. The
							// count is stored both in the view and in LeaveFormData.NUM_OF_DAYS,
							// which apply reads.
							LeaveFormData.NUM_OF_DAYS = (numOfDays = (short) ((Math
									.abs(d1.getTime() - d2.getTime()) / (24 * 60 * 60 * 1000)) + 1));
							((TextView) findViewById(R.id.numOfDays))
									.setText(numOfDays.toString() + " Days");
							// isAlreadyPresent is touched only when sliders were added, so it is
							// not read before it exists.
							if (areSlidersAdded) {
								for (short i = 0; i < isAlreadyPresent.length; ++i) {
									isAlreadyPresent[i] = false;
								}
							}
							((TextView) date_selection).setText(sdf.format(date1));
							p.dismiss();
						}

					} catch (ParseException e) {
						((TextView) date_selection).setText(sdf.format(date1));
						p.dismiss();
					}

				} else {
					// To-date branch mirrors the one above with d2 as the chosen date; equal dates
					// pass because only a strictly earlier to-date is rejected.
					try {
						d2 = date1;
						d1 = sdf.parse((String) fromDate.getText());
						if (d2.compareTo(d1) < 0) {
							Toast.makeText(ApplyLeave.this,
									"From date should be before To  !",
									Toast.LENGTH_SHORT).show();
							p.dismiss();
							((TextView) findViewById(R.id.numOfDays))
									.setText("0 Days");
						} else { // get difference between
							// two dates in
							// days
							LeaveFormData.NUM_OF_DAYS = (numOfDays = (short) ((Math
									.abs(d2.getTime() - d1.getTime()) / (24 * 60 * 60 * 1000)) + 1));
							((TextView) findViewById(R.id.numOfDays))
									.setText(numOfDays.toString() + " Days");

							if (areSlidersAdded) {
								for (short i = 0; i < isAlreadyPresent.length; ++i) {
									isAlreadyPresent[i] = false;
								}
							}
							((TextView) date_selection).setText(sdf.format(date1));
							p.dismiss();
						}

					} catch (ParseException e) {
						((TextView) date_selection).setText(sdf.format(date1));
						p.dismiss();
					}
				}
			}
		});
	}

	/**
	 * Set the data to the corresponding views.
	 * 
	 * it takes the information in the form of JSONArray and populate that in proper options.
	 *
	 * @param leaveTypeAdapter the leave type adapter
	 */
	public void setLeaveData(final ArrayAdapter<String> leaveTypeAdapter) {
		// Second step of the load chain: FETCH_LEAVE_TYPE is expected to return an array holding
		// leave types at 0, reasons at 1, address at 2 and contact at 3.
		new LSAsyncTask<Object, Object, Object>(this, new DoAsASyncTask<Object, Object, Object>() {
			@Override
			public void onPreExecute() {

			}

			@Override
			public Object doInBackground(Object... voids) {
				Properties props = new Properties();
				try {
					props.load(getAssets().open("primary_key.properties"));
				} catch (IOException e) {
					e.printStackTrace();
				}

				ArrayList<BasicNameValuePair> bnameValuePairs = new ArrayList<BasicNameValuePair>();
				bnameValuePairs.add(new BasicNameValuePair("moduleId", "leavesModule"));
				bnameValuePairs.add(new BasicNameValuePair("operationId", "FETCH_LEAVE_TYPE"));
				Object result = ServerMethods
						.connectToServerJSONArray(bnameValuePairs);

				return result;
			}

			@Override
			public void onProgressUpdate(Object... values) {

			}

			@Override
			public void onCancelled() {

			}

			@Override
			public void onPostExecute(Object result) {

				// Any non-array result leaves both spinners with only their placeholders.
				if (result instanceof JSONArray) {
					JSONArray data = (JSONArray) result;
					// Address and contact are read in their own try, so a missing entry there does
					// not stop the spinners being filled.
					try {
						// address and contact are at indices 2 and 3
						((TextView) findViewById(R.id.address)).setText(data
								.getString(2));
						((TextView) findViewById(R.id.contact))
								.setText(data.getString(3));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// data[0] holds the leave types and data[1] the reasons,
					// each as a list of {"label", "value"} objects
					JSONArray leavetypedata = MobileUtils.getJSONArray(
							data, 0);

					JSONArray reasonData = MobileUtils.getJSONArray(data, 1);

					// Each element becomes a map whose "label" is displayed and whose "value" is
					// the id.
					ArrayList<HashMap<String, String>> arrleaveTypeData = JSonHelper
							.jsonArrayToList(leavetypedata);

					// The id map is rebuilt, but leaveTypeAdapter is appended to and never
					// cleared, so a second run would list types twice.
					leaveTypeIdMap = new HashMap<String, String>();
					ArrayList<String> payHeadDepName = new ArrayList<String>();
					ArrayList<String> payHeadDepHeadId = new ArrayList<String>();

					for (HashMap<String, String> map : arrleaveTypeData) {
						new TextView(ApplyLeave.this);
						leaveTypeIdMap.put(map.get("label"),
											map.get("value"));
						leaveTypeAdapter.add(map.get("label"));

						payHeadDepName.add(map.get("label"));

						payHeadDepHeadId.add(map.get("value"));
					}

					// Fill values for reason
					ArrayList<HashMap<String, String>> arrReasonData = JSonHelper
							.jsonArrayToList(reasonData);

					// Reasons are filled last, and setReasonData also installs the leave-type
					// listener, so selections are handled only from this point.
					setReasonData(reasonAdapter, arrReasonData);
				}

			}

			@Override
			public void onCancelled(Object result) {

			}

		}).execute();
	}

	
	/**
	 * Function to set reason data in proper fields.
	 *
	 * @param reasonAdapter the reason adapter
	 * @param reasonData the reason data
	 */
	private void setReasonData(ArrayAdapter<String> reasonAdapter,
			ArrayList<HashMap<String, String>> reasonData) {
		// Rebuilt on each call, while reasonAdapter keeps its "Reason" placeholder and gains the
		// new labels after it.
		reasonIdMap = new HashMap<String, String>();
		for (HashMap<String, String> map : reasonData) {
			reasonAdapter.add(map.get("label"));
			reasonIdMap.put(map.get("label"), map.get("value"));
		}

		// Action that has to be performed after an item has been selected.
		addTypeSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int pos, long id) {
				// The cast relies on simple_dropdown_item_1line producing a TextView.
				String selLeaveType1 = (String) ((TextView) view).getText();

				// At position 0 (the placeholder) selLeaveTypeId keeps its previous value.
				if (pos > 0) {
					selLeaveTypeId = leaveTypeIdMap.get(selLeaveType1);
					selLeaveTypeName = selLeaveType1;

					if (selLeaveTypeId.equals("5")
							|| selLeaveTypeId.equals("11") ) {
						findViewById(R.id.ml_details).setVisibility(View.GONE);
					} else {
						findViewById(R.id.ml_details).setVisibility(View.GONE);
					}
				}
				// For the placeholder the id lookup yields null, nothing matches and the label is
				// set INVISIBLE, which keeps its layout space.
				boolean isInArray=false;
				for(int i=0;i<leaveTypeForDistribution.length(); i++){
					try {
						String dat=leaveTypeForDistribution.getString(i);
						// getString turns numeric entries into text, so ids sent as numbers still
						// match the string ids in leaveTypeIdMap.
						if (dat.equals(leaveTypeIdMap.get(addTypeSpinner.getSelectedItem())) ) {
							isInArray=true;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}}
				if(isInArray){
					textViewDistributeLabel.setVisibility(View.VISIBLE);
				}else{
					textViewDistributeLabel.setVisibility(View.INVISIBLE);
				}
					
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	/**
	 * Apply.
	 *
	 * @param apply the apply
	 */
	public void apply(View apply) {
		// Checks run in this order, and each shows a toast and stops at the first failure; the
		// dates are tested against the literal placeholder text.
		if (((TextView) findViewById(R.id.sal_from_date)).getText().equals(
				"Select Date")) {
			Toast.makeText(this, "Select From Date", Toast.LENGTH_SHORT).show();
			return;
		}
		if (((TextView) findViewById(R.id.slhs_to_date)).getText().equals(
				"Select Date")) {
			Toast.makeText(this, "Select To Date", Toast.LENGTH_SHORT).show();
			return;
		}
		if (reasonSpinner.getSelectedItem().toString().equals("Reason")) {
			Toast.makeText(this, "Select Reason", Toast.LENGTH_SHORT).show();
			return;
		}
		if (addTypeSpinner.getSelectedItemPosition() <= 0) {
			Toast.makeText(this, "Select Leave Type", Toast.LENGTH_SHORT).show();
			return;
		}

		// E.g. values 2.5 and 1 give 3.5, which exceeds a 3-day span and blocks the application.
		float days=0;
		for(String key:leaveTypeMap.keySet()){
			days+=leaveTypeMap.get(key);
		}
		if (days>LeaveFormData.NUM_OF_DAYS) {
			Toast.makeText(this, "Adjust Your Leave Type Properly",
					Toast.LENGTH_SHORT).show();
			return;
		}
		// When distribution is mandatory and not done, only distributeLoad runs here;
		// onActivityResult does not submit, so the leave goes out on a later apply.
		if (loadDistributionMandatory && !isLoadDistributed) {
			distributeLoad();
		} else {
			takeActionForLoads();
		}
	}

	/**
	 * Take action for loads.
	 * 
	 * Applies the cancellations and reschedules of the distributed load,
	 * then submits the leave.
	 */
	public void takeActionForLoads() {
		// With no distributed load there is nothing to cancel or reschedule, so the leave is
		// submitted at once.
		if (load != null) {
			// The dialog cannot be dismissed by the user; it closes in onPostExecute or in the
			// cancel callbacks.
			final ProgressDialog pd = new ProgressDialog(this);
			pd.setCanceledOnTouchOutside(false);
			pd.setCancelable(false);
			pd.setMessage("Working");
			pd.show();
			new LSAsyncTask<Void, Void, Object>(this, new DoAsASyncTask<Void, Void, Object>() {
					@Override
					public void onPreExecute() {
					}
	
					@Override
					public Object doInBackground(Void... voids) {
	
						try {
							JSONArray newLeave = new JSONArray();
							JSONArray data = new JSONArray(load);
	
							// Each entry is classified by key in this order: staffId entries are
							// kept for the leave request, cancelled entries go to cancelLecture
							// and rescheduled entries to rescheduleLecture. An entry with staffId
							// is therefore never cancelled.
							for (int i = 0; i<data.length(); i++) {
								JSONObject eachLoad = data.getJSONObject(i);
								if (eachLoad.has("staffId")) {
									// leave request
									newLeave.put(eachLoad);
								} else if (eachLoad.has("cancelled")) {
									Object result = cancelLecture(eachLoad);
									// Only String responses are checked. An errorFlag of true
									// stops the loop and returns that object, and requests already
									// sent for earlier entries are not undone here.
									if (result instanceof String) {
										JSONObject res = new JSONObject((String) result);
										if (res.getBoolean("errorFlag")) {
											return res;
										}
									}
								} else if (eachLoad.has("rescheduled")) {
									Object result = rescheduleLecture(eachLoad);
									if (result instanceof String) {
										JSONObject res = new JSONObject((String) result);
										if (res.getBoolean("errorFlag")) {
											return res;
										}
									}
								}
							}
							// Only the leave-request entries remain; onPostExecute stores them as
							// the new load.
							return newLeave;
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (ParseException e) {
							e.printStackTrace();
						}
						// A JSON or date parse failure returns null, so onPostExecute just closes
						// the dialog and nothing is submitted.
						return null;
					}

					@Override
					public void onProgressUpdate(Void... values) {

					}

					@Override
					public void onCancelled() {
						pd.dismiss();
					}

					@Override
					public void onPostExecute(Object result) {
						pd.dismiss();
						if (result instanceof JSONArray) {
							// load now holds only leave-request entries, so a later pass through
							// here sends no cancellation or reschedule again.
							load = result.toString();
							updateLeaves();
						} else if (result instanceof JSONObject) {
							// On an error, load is left unchanged, so a later attempt walks the
							// full list again.
							JSONObject data = (JSONObject) result;
							try {
								Toast.makeText(context,
									data.getString("message"), Toast.LENGTH_SHORT)
									.show();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onCancelled(Object result) {
						pd.cancel();
					}

				}).execute();
		} else {
			updateLeaves();
		}
	}

	/**
	 * Cancel lecture.
	 *
	 * @param eachLoad the each load
	 * @return the object
	 * @throws JSONException the JSON exception
	 * @throws ParseException the parse exception
	 */
	private Object cancelLecture(JSONObject eachLoad) throws JSONException,
			ParseException {
		// get() throws JSONException on a missing key, which takeActionForLoads catches and turns
		// into a null result.
		String strPrgmId = eachLoad.get("progId").toString();
		String strPrgmMode = eachLoad.get("progMode").toString();
		String strDisciplineId = eachLoad.get("disciplineId").toString();
		String strStageId = eachLoad.get("stageId").toString();
		String strSubjId = eachLoad.get("subjId").toString();
		String strSessionId = eachLoad.get("sxnId").toString();
		String strCalendarYr = eachLoad.get("ssnYr").toString();
		String strSessionGrpId = eachLoad.get("sxnGrpId").toString();
		String strClassName = eachLoad.get("ssnNo").toString();
		String strActivityTypeId = eachLoad.get("actvityTypeId").toString();
		String strTTId = eachLoad.get("ttId").toString();
		String strSerialNo = eachLoad.get("serialNo").toString();
		String strPeriodNo = eachLoad.get("periodNo").toString();

		// The entry's fromDate is parsed as dd/MM/yyyy, not the dd-MM-yyyy used by the date
		// fields. DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, so a Monday sends 2.
		SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
		Calendar cal = Calendar.getInstance(Locale.US);
		cal.setTime(df.parse(eachLoad.getString("fromDate")));
		int dayNo = cal.get(Calendar.DAY_OF_WEEK);

		ArrayList<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("moduleId", "staffModule"));
		// The request goes to UPDATE_TIMETABLE with operationType "3", carrying the lecture's
		// identifiers, its day, date and room.
		nameValuePairs.add(new BasicNameValuePair("operationId", "UPDATE_TIMETABLE"));

		nameValuePairs.add(new BasicNameValuePair("prgmId", strPrgmId));
		nameValuePairs.add(new BasicNameValuePair("prgmMode", strPrgmMode));
		nameValuePairs.add(new BasicNameValuePair("subjId", strSubjId));
		nameValuePairs.add(new BasicNameValuePair("dscplnId", strDisciplineId));
		nameValuePairs.add(new BasicNameValuePair("sxnId", strSessionId));
		nameValuePairs.add(new BasicNameValuePair("stageId", strStageId));
		nameValuePairs.add(new BasicNameValuePair("activityId",strActivityTypeId));
		nameValuePairs.add(new BasicNameValuePair("ssnNo", strClassName));
		nameValuePairs.add(new BasicNameValuePair("ssnGrp", strSessionGrpId));
		nameValuePairs.add(new BasicNameValuePair("ssnYr", strCalendarYr));	
		nameValuePairs.add(new BasicNameValuePair("serialNo", strSerialNo));
		nameValuePairs.add(new BasicNameValuePair("ttId", strTTId));
		nameValuePairs.add(new BasicNameValuePair("oldPeriodId", "" + strPeriodNo));
		nameValuePairs.add(new BasicNameValuePair("operationType", "3"));
	
		/*	time attributes */
		nameValuePairs.add(new BasicNameValuePair("oldLectureDay", "" + dayNo));
		nameValuePairs.add(new BasicNameValuePair("oldLectureDate",eachLoad.getString("fromDate")));
		nameValuePairs.add(new BasicNameValuePair("roomId", eachLoad.getString("roomId")));
	
		// The raw server result is returned; takeActionForLoads parses it only when it is a
		// String.
		return ServerConnection.connectToUrl(nameValuePairs, LoginUtils.URL);
	}

	/**
	 * Reschedule lecture.
	 *
	 * @param eachLoad the each load
	 * @return the object
	 * @throws JSONException the JSON exception
	 */
	private Object rescheduleLecture(JSONObject eachLoad) throws JSONException {
		// The entry supplies its own request text under rescheduleUrl, which is sent against
		// LoginUtils.URL as it stands.
		return ServerConnection.connectToUrl(eachLoad.getString("rescheduleUrl"),	LoginUtils.URL);
	}

	/**
	 * function to communicate the server about the new leave to get added.
	 */

	public void updateLeaves() {
		// Attachments over 200000 bytes are refused before any network call; without an attachment
		// the check is skipped.
		if (fileToUpload!=null && fileToUpload.length()>200000) {
			Toast.makeText(context,"File Size cannot be greater than 200 KB", Toast.LENGTH_SHORT).show();
			return;
		}
		new LSAsyncTask<Object, Object, Object>(this, new DoAsASyncTask<Object, Object, Object>() {
				@Override
				public void onPreExecute() {
				}

				@Override
				public Object doInBackground(Object... voids) {

					// moduleId and operationId go into the URL query, not into the multipart body.
					ArrayList<BasicNameValuePair> bnameValuePairs = new ArrayList<BasicNameValuePair>();
					bnameValuePairs.add(new BasicNameValuePair("moduleId", "leavesModule"));
					bnameValuePairs.add(new BasicNameValuePair("operationId", "UPDATE_LEAVES"));
					MultiPartUtility multipart=null;
					try {
						// query string of the form name=value&name=value&
						StringBuilder params = new StringBuilder();
						for (BasicNameValuePair pair : bnameValuePairs) {
							params.append(pair.getName());
							params.append("=");
							params.append(pair.getValue());
							params.append("&");
						}
						multipart = new MultiPartUtility(LoginUtils.URL+params,
								"UTF-8");
						// The file parts are added only when chooseFile set an attachment; name
						// and extension come from the same selection.
						if (fileToUpload != null) {
							multipart.addFormField("aa", "dsad");
							multipart.addFilePart("file", fileToUpload);
							multipart.addFormField("fileName", name);
							multipart.addFormField("fileExt", extension);
							multipart.addFormField("aa", "dsad");
						}
						multipart.addFormField("halfDayFirst", "0");
						multipart.addFormField("halfDayLast", "0");
						// The dates are sent exactly as shown in the fields, in dd-MM-yyyy form.
						multipart.addFormField("fromDate",(String) ((TextView) findViewById(R.id.sal_from_date)).getText());
						multipart.addFormField("toDate",(String) ((TextView) findViewById(R.id.slhs_to_date)).getText());
						multipart.addFormField("serialNo", "1");
						multipart.addFormField("withdraw", "0");
						multipart.addFormField("contactNum", "");
						multipart.addFormField("contactAsPerRcd", "true");
						multipart.addFormField("addressAvailable", "");
						multipart.addFormField("addressAsPerRcd", "true");


						multipart.addFormField("attachmentInfo", ((TextView) findViewById(R.id.attach_info))
								.getText().toString());
						multipart.addFormField("addInfo", ((TextView) findViewById(R.id.add_info))
								.getText().toString());
						multipart.addFormField("ltaApplied", "0");
						multipart.addFormField("loadSharing", "0");
						// apply has already rejected the placeholder, so this lookup finds a real
						// reason id.
						multipart.addFormField("reasonId",reasonIdMap.get(((Spinner) ApplyLeave.this.findViewById(R.id.slha_spinner_reason))
										.getSelectedItem()));
						multipart.addFormField("lvType", selLeaveTypeId);

						// When set, load holds the leave-request entries left by
						// takeActionForLoads.
						if(load!=null)
							multipart.addFormField("load", load);

						multipart.addFormField("xx", "vvv");

						// finish returns the response text, which is parsed as JSON. An
						// IOException or JSONException yields null, and onPostExecute then shows
						// nothing.
						String response = multipart.finish();
						return new JSONObject(response);
					} catch (IOException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}
					return null;
				}

				@Override
				public void onProgressUpdate(Object... values) {

				}

				@Override
				public void onCancelled() {

				}

				@Override
				public void onPostExecute(Object result) {

					// The server message is always shown; only an errorFlag of false closes the
					// screen, so on an error the form stays open for corrections.
					if (result instanceof JSONObject) {
						JSONObject jsonObject = (JSONObject) result;
						try {
							Toast.makeText(ApplyLeave.this,
									"" + MobileUtils.getJSONString(jsonObject, "message"),
									Toast.LENGTH_SHORT).show();
							if(!jsonObject.getBoolean("errorFlag")){
								onBackPressed();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}

				@Override
				public void onCancelled(Object result) {

				}

			}).execute();
	}
	
	/**
	 * Choose file.
	 *
	 * @param choose the view showing the chosen file path
	 */
	public void chooseFile(View choose){
		// The clicked view is looked up again by its id, and the chosen path is written into it.
		final TextView uploadFile=(TextView)findViewById(choose.getId());
		FileChooser fileChooser=new FileChooser(this);
		fileChooser.setFileListener(new FileChooser.FileSelectedListener() {
			
			@Override
			public void fileSelected(File file) {
				fileToUpload=file;
				// The extension is the text after the last dot: "scan.pdf" gives "pdf". With no
				// dot, lastIndexOf returns -1, so the substring starts at 0 and the whole name is
				// used.
				ApplyLeave.this.name=ApplyLeave.this.fileToUpload.getName();
				uploadFile.setText(file.getAbsolutePath());
				extension=
						ApplyLeave.this.name.substring(ApplyLeave.this.name.lastIndexOf(".")+1);
			}
		});fileChooser.showDialog();
	}
	
	
	
	/**
	 * Distribute load.
	 */
	public void distributeLoad() {

		// Distribution needs both dates, because fetchSchedule sends them as the schedule range.
		if (((TextView) findViewById(R.id.sal_from_date)).getText().equals(
				"Select Date")) {
			Toast.makeText(this, "Select From Date", Toast.LENGTH_SHORT).show();
			return;
		}
		if (((TextView) findViewById(R.id.slhs_to_date)).getText().equals(
				"Select Date")) {
			Toast.makeText(this, "Select To Date", Toast.LENGTH_SHORT).show();
			return;
		}
		
		// leave type "1" is always treated as needing load distribution
		leaveTypeForDistribution.put(1);
		
		// isInArray tells whether the selected leave type needs its lectures redistributed.
		boolean isInArray=false;
		for(int i=0;i<leaveTypeForDistribution.length(); i++){
			try {
				String dat=leaveTypeForDistribution.getString(i);
				if (dat.equals(selLeaveTypeId) ){ isInArray=true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// With no schedule yet, a listed type triggers fetchSchedule, which calls back here once
		// scheduleArray is set. An unlisted type is submitted straight through updateLeaves,
		// skipping takeActionForLoads.
		if (scheduleArray==null) {
			if (isInArray) {
				fetchSchedule();
			}else{
				updateLeaves();// for those type which need not balancing
			}
		}else {
			// No lectures fall in the range, so the load counts as distributed and the next apply
			// goes to takeActionForLoads.
			if (scheduleArray.length()<1) {
				isLoadDistributed=true;
				return;
			}
		// Passes the date range, the mandatory flag, the schedule and any earlier load so the
		// balance screen can start from the previous choices.
		Intent intent = new Intent(this, StaffLoadBalanceActivity.class);
		intent.putExtra("EXTRA_FROM", (String)((TextView) findViewById(R.id.sal_from_date)).getText());
		intent.putExtra("EXTRA_TO", (String)((TextView) findViewById(R.id.slhs_to_date)).getText());
		intent.putExtra("SHOULD_ALLOW_UPDATE", loadDistributionMandatory);
		intent.putExtra("scheduleData", scheduleArray.toString());
		intent.putExtra("EXTRA_LOAD", load);

		// Request code 911 is the one onActivityResult checks.
		startActivityForResult(intent, 911);
		}
		
	}

	/**
	 * Only an OK result for request 911 changes state; a cancelled balance screen leaves load and
	 * the flags as they were.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode==911 && resultCode==Activity.RESULT_OK) {
			load = intent.getStringExtra("EXTRA_LOAD");
			isLoadDistributed = intent.getBooleanExtra("isLoadDistributed", false);
			// Clearing the flag sends the next apply to takeActionForLoads even if the result
			// reported the load as not distributed.
			loadDistributionMandatory=false;
		}else{
			super.onActivityResult(requestCode, resultCode, intent);
		}
	}

	/**
	 * Fetches FETCH_SCHEDULE for the chosen dates and flattens it into one array of timetable
	 * entries, then re-enters distributeLoad.
	 */
	private void fetchSchedule() {
		// The dates are read on the UI thread before the background work starts.
		final String fromDate =(String)((TextView) findViewById(R.id.sal_from_date)).getText();
		final String toDate =(String)((TextView) findViewById(R.id.slhs_to_date)).getText();
		
		new LSAsyncTask<Void, Void, Object>(this, new DoAsASyncTask<Void, Void, Object>() {
				
			@Override
			public void onPreExecute() {
			}

			@Override
			public Object doInBackground(Void... voids) {
			
				ArrayList<BasicNameValuePair> bnameValuePairs = new ArrayList<BasicNameValuePair>();
				bnameValuePairs.add(new BasicNameValuePair("moduleId","learningMgmtModule"));
				bnameValuePairs.add(new BasicNameValuePair("operationId","FETCH_SCHEDULE"));
				bnameValuePairs.add(new BasicNameValuePair("fromDate", fromDate));
				bnameValuePairs.add(new BasicNameValuePair("toDate", toDate));
				Object result = ServerConnection.connectToUrl(bnameValuePairs, LoginUtils.URL);
				if (result instanceof String) {

					try {
						// This local shadows the field, which is assigned only in onPostExecute.
						JSONArray scheduleArray=new JSONArray();
						JSONObject jsonObject = new JSONObject((String) result);
						// The response is expected to have screenObj.tchrTTMap mapping each day
						// key to an object of period keys. Every entry gets fromDate and toDate
						// set to the day key and fromTime set to the period key. E.g. a day whose
						// "09:00" key holds an array of two yields two entries.
						JSONObject scheduleObject = jsonObject.getJSONObject("screenObj")
								.getJSONObject("tchrTTMap");
						Iterator<String> schedule = scheduleObject.keys();

						while (schedule.hasNext()) {
							String day = schedule.next();
							JSONObject dayByKey = scheduleObject.getJSONObject(day);

							Iterator<String> it = dayByKey.keys();
							while (it.hasNext()) {
								String periodTime = it.next();
								// Only keys containing ':' are treated as period times; all other
								// keys are skipped.
								if (!periodTime.contains(":"))
									continue;
								Object activityRec = dayByKey.get(periodTime);
								if (activityRec instanceof JSONArray) {
									JSONArray eachActivity = (JSONArray) activityRec;
									for (int i = 0; i < eachActivity.length(); i++) {
										JSONObject eachTT = eachActivity.getJSONObject(i);
										eachTT.put("fromDate", day);
										eachTT.put("toDate", day);
										eachTT.put("fromTime", periodTime);
										scheduleArray.put(eachTT);
									}
								} else {
									JSONObject eachTT = (JSONObject) activityRec;
									eachTT.put("fromDate", day);
									eachTT.put("toDate", day);
									eachTT.put("fromTime", periodTime);
									scheduleArray.put(eachTT);
								}

							}
						}
						return scheduleArray;
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// On a JSON error or a non-String result, the raw result is returned;
				// onPostExecute ignores it and nothing further happens.
				return result;
			}

			@Override
			public void onProgressUpdate(Void... values) {
			}

			@Override
			public void onCancelled() {
			}

			@Override
			public void onPostExecute(Object result) {
				// On success the schedule is stored and distributeLoad runs again, now either
				// opening the balance screen or marking an empty range as distributed.
				if(result instanceof JSONArray){
					scheduleArray=(JSONArray) result;
					distributeLoad();
				}
			}

			@Override
			public void onCancelled(Object result) {
			}

		}).execute();

		
	}


}
