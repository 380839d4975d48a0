/*
 * Screen where staff reschedule, transfer or add an extra lecture and submit the change as an
 * UPDATE_TIMETABLE request. onCreate reads the intent extras, sets up three spinners that each
 * start with a placeholder, and starts fetchPlannerData, which fills periods, working days and
 * rooms. It then loads either the single lecture passed in SCHEDULE_DATA or the teacher's section
 * list. For a transfer, fetchStaffList loads staff for StaffSearchActivity, and the pick comes
 * back through onActivityResult. onSubmitClick validates the selections, and submitPeriodDetails
 * either returns the request as a URL to the caller or sends it, re-submitting with isForceChange
 * set when the user confirms a server warning.
 */
package com.torlevex.LSA_College.activities.staff;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.torlevex.LSA_College.R;
import com.torlevex.LSA_College.server.common.ServerConnection;
import com.torlevex.LSA_College.server.staff.ServerMethods;
import com.torlevex.LSA_College.system.common.DoAsASyncTask;
import com.torlevex.LSA_College.system.common.LSAsyncTask;
import com.torlevex.LSA_College.system.common.LoginUtils;
import com.torlevex.LSA_College.system.common.Utility;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * use {@link #OPERATION} intent extra to denote you want to RESCHEDULE,
 * TRANSFER or ADD EXTRA a lecture. if you do not want this activity to
 * perform the update itself, just set {@link #IS_NOT_STANDALONE} intent extra
 * and set result after work. in this case, update url will be returned as
 * string in extra called {@link #RESCHEDULE_URL} and request position will also
 * be returned so that you know the request that was fulfilled.
 * 
 */
public class AddEditPlannerActivity extends LSAStaffActionBarBaseClass {

	/**
	 * Short extra that sets the title: 1 reschedule, 2 transfer, 4 add extra; -1 when absent. Its
	 * value is also sent as operationType.
	 */
	public static final String OPERATION = "OPERATION";
	public static final String IS_NOT_STANDALONE = "IS_NOT_STANDALONE";
	public static final String RESCHEDULE_URL = "RESCHEDULE_URL";
	public static final String SCHEDULE_DATA = "SCHEDULE_DATA";
	public static final String SCHEDULE_DATE = "SCHEDULE_DATE";
	/**
	 * Read from the incoming intent (default 0) and echoed back unchanged in the non-standalone
	 * result.
	 */
	public static final String EXTRA_SOME_POSITION = "EXTRA_SOME_POSITION";
	public static final String IS_FOR_LEAVE = "IS_FOR_LEAVE";
	private Spinner spinnerSubject, spinnerPeriod, spinnerRoom;
	private Button submitButton;
	private ArrayAdapter<String> adapterPeriod, adapterSubject, adapterRoom;
	private TextView title, textViewNewDate, textViewNewStaff;
	/**
	 * Each entry is a JSONArray whose fixed indexes submitPeriodDetails reads; entries line up
	 * with positions in adapterSubject.
	 */
	private List<JSONArray> subjectsLst;
	private JSONArray periodDtlsLst, staffList;
	/**
	 * periodIdList holds periodNo values in the same order as the adapterPeriod labels after the
	 * placeholder, so spinner position p maps to periodIdList.get(p - 1); weeksLst holds Calendar
	 * DAY_OF_WEEK numbers (1 = Sunday) of working days.
	 */
	private List<Integer> periodIdList, weeksLst;
	/**
	 * Room ids (keys of roomIdNameMap), in the same order as the room names added to adapterRoom
	 * after its placeholder.
	 */
	private String[] roomsLst;
	private JSONObject scheduleMap;
	private Date oldLectureDate, newLectureDate;
	/**
	 * Lecture days use Calendar numbering: Date.getDay() counts Sunday as 0, so 1 is added, e.g.
	 * Monday 1 becomes 2.
	 */
	private int oldPeriodId, oldDropIndex = -1, oldLectureDay, newLectureDay;
	private short operationType;
	/**
	 * isForceChange starts false and is set true only when the user confirms a server warning,
	 * then sent with the retried request.
	 */
	private boolean isForLeave, isForceChange;
	private String newStaffId;
	private String oldRoomId;
	
	/**
	 * Wires the views, reads the extras and starts the data loads; the date picker depends on
	 * weeksLst, which fetchPlannerData fills later.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_edit_planner);
		showBackButton();
		weeksLst = new ArrayList<Integer>();
		periodIdList = new ArrayList<>();
		
		title = (TextView) findViewById(R.id.heading_leaves);
		spinnerSubject = (Spinner) findViewById(R.id.spinner_addEditPlanner_subject);
		spinnerPeriod = (Spinner) findViewById(R.id.spinner_addEditPlanner_period);
		spinnerRoom = (Spinner) findViewById(R.id.spinner_addEditPlanner_room);
		textViewNewDate = (TextView) findViewById(R.id.textView_addEditPlanner_newDate);
		textViewNewStaff = (TextView) findViewById(R.id.textView_addEditPlanner_newStaff);
		
		submitButton = (Button) findViewById(R.id.button_addEditPlanner_submit);
		submitButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onSubmitClick();
			}
		});
		
		// The subject spinner cannot be changed, so its selection stays at its first entry.
		spinnerSubject.setClickable(false);
		spinnerSubject.setEnabled(false);
		adapterSubject = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item);
		// Position 0 of each adapter is a placeholder; onSubmitClick treats period or room
		// position 0 as nothing chosen.
		adapterSubject.add("Select Course");
		spinnerSubject.setAdapter(adapterSubject);
		
		adapterPeriod = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item);
		adapterPeriod.add("Select Period");
		spinnerPeriod.setAdapter(adapterPeriod);
		
		adapterRoom = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item);
		adapterRoom.add("Select Room");
		spinnerRoom.setAdapter(adapterRoom);
		
		isForLeave = getIntent().getBooleanExtra(IS_FOR_LEAVE, false);
		// Serialized Date of the lecture being changed; when absent, both lecture dates and days
		// keep their defaults.
		oldLectureDate = (Date) getIntent().getSerializableExtra(SCHEDULE_DATE);
		if (oldLectureDate != null) {
			// Copies only the date part (time of day dropped); getYear is already years since
			// 1900, so it passes straight back.
			newLectureDate = new Date(oldLectureDate.getYear(), oldLectureDate.getMonth(), oldLectureDate.getDate());
			textViewNewDate.setText(Utility.dateToString(newLectureDate));
			oldLectureDay = oldLectureDate.getDay() + 1;
			newLectureDay = oldLectureDate.getDay() + 1;
		}
		
		// Stored for the operationType request parameter; the later checks for 2 read the extra
		// again with the same default.
		operationType = getIntent().getShortExtra(OPERATION, (short) -1);
		if (operationType == 1)
			title.setText("RESCHEDULE LECTURE");
		else if (operationType == 2)
			title.setText("TRANSFER LECTURE");
		else if (operationType == 4)
			title.setText("ADD EXTRA LECTURE");
		
		// Only a transfer needs a new staff member, so only then is the staff row shown and the
		// staff list fetched.
		if (getIntent().getShortExtra(OPERATION, (short) -1) == 2) {
			textViewNewStaff.setVisibility(View.VISIBLE);
			fetchStaffList();
		}
		
		textViewNewDate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DatePickerDialog datePicker = new DatePickerDialog(AddEditPlannerActivity.this, new DatePickerDialog.OnDateSetListener() {
					
					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						// The Calendar exists only to get DAY_OF_WEEK for the picked date; its
						// time of day does not affect that.
						Calendar calendar = Calendar.getInstance(Locale.US);
						calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
						calendar.set(Calendar.MONTH, monthOfYear);
						calendar.set(Calendar.YEAR, year);
						// A date is accepted only if its weekday is in weeksLst; otherwise
						// newLectureDate keeps its previous value.
						if (weeksLst.contains(calendar.get(Calendar.DAY_OF_WEEK))) {
							// The deprecated Date constructor counts years from 1900, hence year -
							// 1900.
							newLectureDate = new Date(year - 1900, monthOfYear, dayOfMonth);
							newLectureDay = newLectureDate.getDay() + 1;
							textViewNewDate.setText(Utility.dateToString(newLectureDate));
						} else
							Toast.makeText(AddEditPlannerActivity.this, "Please select a working day", Toast.LENGTH_SHORT).show();
					}
				}, oldLectureDate.getYear() + 1900, oldLectureDate.getMonth(), oldLectureDate.getDate());
				// The picker opens on the old lecture date, converting getYear() back with + 1900.
				datePicker.setCanceledOnTouchOutside(true);
				datePicker.show();
			}
		});
		fetchPlannerData();
	}
	
	/**
	 * Loads the staff list in the background; if the request or parsing fails, staffList stays
	 * null and the new-staff click shows "Staff List not found".
	 */
	void fetchStaffList() {
		new LSAsyncTask<Void, Void, Object>(AddEditPlannerActivity.this, new DoAsASyncTask() {
			
			@Override
			public void onPreExecute() {
			}
			
			@Override
			public void onProgressUpdate(Object[] params) {}
			
			@Override
			public Object doInBackground(Object[] val) {
				List<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
				param.add(new BasicNameValuePair("moduleId", "staffModule"));
				param.add(new BasicNameValuePair("operationId", "GET_STAFF_LIST"));
				// A String response is parsed into a JSONObject; any other result is passed
				// through, and onPostExecute ignores anything that is not a JSONObject.
				Object response = ServerConnection.connectToUrl(param, LoginUtils.URL);
				if (response instanceof String) {
					try {
						response = new JSONObject((String) response);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				return response;
			}
			
			@Override
			public void onPostExecute(Object result) {
				if (result instanceof JSONObject) {
					JSONObject staffListObj = (JSONObject) result;
					try {
						staffList = staffListObj.getJSONArray("screenObj");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			
			@Override
			public void onCancelled() {}
			
			@Override
			public void onCancelled(Object result) {}
		}).execute();
	}
	
	/**
	 * Loads the planner setup for the course; onPostExecute fills the period, room and subject
	 * adapters and, for a single lecture, preselects its period and room.
	 */
	private void fetchPlannerData() {
		new LSAsyncTask<Void, Void, Object>(AddEditPlannerActivity.this, new DoAsASyncTask<Void, Void, Object>() {
			
			@Override
			public void onPreExecute() {
			}
			
			@Override
			public void onProgressUpdate(Void[] values) {}
			
			@Override
			public Object doInBackground(Void[] val) {
				try {
					// Parsed in the background so subjId can be sent; if parsing fails,
					// scheduleMap stays null and the request goes without subjId.
					scheduleMap = new JSONObject(getIntent().getStringExtra(SCHEDULE_DATA));
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				List<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
				try {
					if (scheduleMap != null && scheduleMap.has("subjId"))
						param.add(new BasicNameValuePair("subjId", String.valueOf(scheduleMap.getInt("subjId"))));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				param.add(new BasicNameValuePair("moduleId", "staffModule"));
				param.add(new BasicNameValuePair("operationId", "GET_COURSES_LIST"));
				Object response = ServerConnection.connectToUrl(param, LoginUtils.URL);
				if (response instanceof String) {
					try {
						response = new JSONObject((String) response);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				return response;
			}
			
			@Override
			public void onPostExecute(Object result) {
				if (result instanceof JSONObject) {
					JSONObject schedule = (JSONObject) result;
					JSONObject screenObj;
					try {
						// With errorFlag true only the server message is shown and no adapter is
						// filled.
						if (schedule.getBoolean("errorFlag"))
							Toast.makeText(AddEditPlannerActivity.this, schedule.getString("message"), Toast.LENGTH_SHORT).show();
						else {
							screenObj = schedule.getJSONObject("screenObj");
							JSONObject jsonObject = screenObj.getJSONObject("object");
							JSONArray periodObjs = jsonObject.getJSONArray("periodDtlsDTOLst");
							periodDtlsLst = periodObjs;
							for (int i = 0; i < periodObjs.length(); i++) {
								JSONObject periodDtlDTO = periodObjs.getJSONObject(i);
								// Label format, e.g. periodLabel "P1", fromHH "09", fromMM "00",
								// toHH "09", toMM "50" gives "P1 (09:00 - 09:50)".
								String label = periodDtlDTO.getString("periodLabel") + " (" + periodDtlDTO.getString("fromHH")
										+ ":" + periodDtlDTO.getString("fromMM") + " - " + periodDtlDTO.getString("toHH") + ":"
										+ periodDtlDTO.getString("toMM") + ")";
								int id = periodDtlDTO.getInt("periodNo");
								periodIdList.add(id);
								adapterPeriod.add(label);
							}
							// workingDays must have at least 7 characters; character i set to '1'
							// adds day i + 1, so index 0 maps to 1 (Sunday).
							String workings = jsonObject.getString("workingDays");
							for (int i = 0; i < 7; i++)
								if (workings.charAt(i) == '1')
									weeksLst.add(i + 1);
							
							// Keys and names are added in the same iteration, so roomsLst[i] is
							// the id for adapterRoom position i + 1.
							JSONObject roomIdNameMap = jsonObject.getJSONObject("roomIdNameMap");
							roomsLst = new String[roomIdNameMap.length()];
							Iterator<String> keys = roomIdNameMap.keys();
							int i = 0;
							while (keys.hasNext()) {
								String string = keys.next();
								roomsLst[i] = string;
								adapterRoom.add(roomIdNameMap.getString(string));
								i++;
							}
							// The single-lecture path needs both the old date and the schedule
							// data; otherwise the teacher's section list is loaded.
							if (oldLectureDate != null && getIntent().hasExtra(SCHEDULE_DATA)) {
								scheduleMap = new JSONObject(getIntent().getStringExtra(SCHEDULE_DATA));
								Calendar actualDate = Calendar.getInstance(Locale.US);
								actualDate.setTime(oldLectureDate);
								// Takes the start time before '-' and splits on ':', e.g.
								// "10:30-11:20" gives hour 10 and minute 30.
								String time = scheduleMap.get("fromTime").toString().split("-")[0];
								String token[] = time.split("[:]");
								int hour = Integer.parseInt(token[0]);
								int minutes = Integer.parseInt(token[1]);
								
								Calendar scheduleDate = Calendar.getInstance(Locale.US);
								// scheduleDate copies actualDate's millis before either changes,
								// so seconds and milliseconds match and equals compares only hour
								// and minute.
								scheduleDate.setTimeInMillis(actualDate.getTimeInMillis());
								scheduleDate.set(Calendar.HOUR_OF_DAY, hour);
								scheduleDate.set(Calendar.MINUTE, minutes);
								for (int j = 0; j < periodObjs.length(); j++) {
									JSONObject periodDtlDTO = periodObjs.getJSONObject(j);
									actualDate.set(Calendar.HOUR_OF_DAY, periodDtlDTO.getInt("fromHH"));
									actualDate.set(Calendar.MINUTE, periodDtlDTO.getInt("fromMM"));
									// The first period starting at the lecture's time is selected
									// at spinner position j + 1 (after the placeholder); with no
									// match, oldPeriodId stays 0 and the placeholder stays
									// selected.
									if (scheduleDate.equals(actualDate)) {
										spinnerPeriod.setSelection(j + 1, true);
										oldPeriodId = periodIdList.get(j);
										break;
									}
								}
								// Removing the placeholder makes this lecture position 0, matching
								// subjectsLst index 0 and the fixed selection of the subject
								// spinner.
								adapterSubject.clear();
								String label = scheduleMap.getString("subjectCode") + " : " + scheduleMap.getString("subjName")
										+ " : " + scheduleMap.getString("classNm");
								subjectsLst = new ArrayList<>(2);
								// Fixed layout read by submitPeriodDetails: 0-5 ids, 6 a filler 0,
								// 7-9 session year, group and number, 10 activity type, 11 ttId,
								// 12 serial (0 if absent), 13-15 original period, date and staff
								// ("" if absent), 16 sxnGrpId (-1 if absent), 17 staff slot, 18
								// period list; the order must be kept.
								JSONArray data = new JSONArray();
								data.put(scheduleMap.getInt("progId"));
								data.put(scheduleMap.getInt("progMode"));
								data.put(scheduleMap.getInt("disciplineId"));
								data.put(scheduleMap.getInt("stageId"));
								data.put(scheduleMap.getInt("subjId"));
								data.put(scheduleMap.getInt("sxnId"));
								data.put(0);
								data.put(screenObj.getInt("ssnYr"));
								data.put(screenObj.getInt("ssnGrp"));
								data.put(screenObj.getInt("ssnNo"));
								data.put(scheduleMap.getInt("actvityTypeId")); // actvityType
								data.put(scheduleMap.getInt("ttId")); // ttlId
								if (scheduleMap.has("serialNo"))
									data.put(scheduleMap.getInt("serialNo")); // serialNo
								else data.put(0);
								if (scheduleMap.has("orgPeriodNo"))
									data.put(scheduleMap.getString("orgPeriodNo")); // orgPeriodNo
								else data.put("");
								if (scheduleMap.has("orgLecDate"))
									data.put(scheduleMap.getString("orgLecDate")); // orgLecDate
								else data.put("");
								if (scheduleMap.has("orgStaffId"))
									data.put(scheduleMap.getString("orgStaffId")); // orgStaffId
								else data.put("");
								
								if (scheduleMap.has("sxnGrpId")) {
									data.put(scheduleMap.getInt("sxnGrpId"));
								} else
									data.put(-1);
								// Index 17 is "" in both branches; for a transfer the staff id
								// comes from newStaffId, picked through StaffSearchActivity with
								// request code 119.
								if (getIntent().getShortExtra(OPERATION, (short) -1) == 2) {
									data.put("");
									textViewNewStaff.setOnClickListener(new View.OnClickListener() {
										
										@Override
										public void onClick(View v) {
											Intent intent = new Intent(AddEditPlannerActivity.this, StaffSearchActivity.class);
											if (staffList != null) {
												intent.putExtra("EXTRA_STAFF_LIST", staffList.toString());
												startActivityForResult(intent, 119);
											} else
												Toast.makeText(AddEditPlannerActivity.this, "Staff List not found", Toast.LENGTH_SHORT)
														.show();
										}
									});
								} else
									data.put("");
								// submitPeriodDetails reads index 18 with getJSONArray, so
								// submission only proceeds when this holds a JSON array.
								if (scheduleMap.has("periodList")) {
									data.put(scheduleMap.getJSONObject("periodList").get("values"));
								} else
									data.put("");
								subjectsLst.add(data);
								adapterSubject.add(label);
								String roomName = scheduleMap.getString("roomName");
								oldRoomId = "0";
								// A room matches by id or by display name (getItem(j + 1) skips
								// the placeholder); with no match, oldRoomId stays "0" and the
								// room placeholder stays selected.
								for (int j = 0; j < roomsLst.length; j++) {
									if (roomsLst[j].equals(roomName) || adapterRoom.getItem(j + 1).equals(roomName)) {
										spinnerRoom.setSelection(j + 1);
										oldRoomId = roomsLst[j];
										break;
									} 
								}
							} else {
								JSONObject jsonObject1;
								jsonObject1 = schedule.getJSONObject("screenObj");
								JSONObject plannerObjDTO = jsonObject1.getJSONObject("object");
								JSONObject teacherSectionDetailsObj = plannerObjDTO.getJSONObject("teacherSectionDetails");
								JSONArray teacherSessions = teacherSectionDetailsObj.getJSONArray("ddl");
								int ecCount = teacherSessions.length();
								// ddl is a flat array of alternating value and label; the extra
								// k++ steps two at a time, e.g. [v0, "A", v1, "B"] gives
								// subjectsLst [v0, v1] and adds labels "A" and "B" after the
								// placeholder.
								subjectsLst = new ArrayList<>(ecCount / 2 + 1);
								for (int k = 0; k < ecCount; k++) {
									// i + 1 is label and i is value
									subjectsLst.add(teacherSessions.getJSONArray(k));
									adapterSubject.add(teacherSessions.getString(k + 1));
									k++;
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			
			@Override
			public void onCancelled() {}
			
			@Override
			public void onCancelled(Object result) {}
		}).execute();
	}
	
	/**
	 * Checks run in order and stop at the first failure; this method is also re-entered from the
	 * force-change dialog.
	 */
	public void onSubmitClick() {
		int position = spinnerSubject.getSelectedItemPosition();
		int periodPos = spinnerPeriod.getSelectedItemPosition();
		int roomPos = spinnerRoom.getSelectedItemPosition();
		if (position < 0)
			Toast.makeText(AddEditPlannerActivity.this, "Select subject", Toast.LENGTH_SHORT).show();
		else if (periodPos == 0)
			Toast.makeText(AddEditPlannerActivity.this, "Select period", Toast.LENGTH_SHORT).show();
		else if (roomPos == 0)
			Toast.makeText(AddEditPlannerActivity.this, "Select room", Toast.LENGTH_SHORT).show();
		else if (getIntent().getShortExtra(OPERATION, (short) -1) == 2
				&& textViewNewStaff.getText().toString().equals("Select New Faculty")) {
			// A transfer requires the staff row's text to differ from "Select New Faculty";
			// onActivityResult replaces it once a staff member is picked.
			Toast.makeText(AddEditPlannerActivity.this, "Select New Faculty", Toast.LENGTH_SHORT).show();
		} else {
			JSONArray jsonArray2 = subjectsLst.get(position);
			// roomPos - 1 skips the placeholder, e.g. position 2 gives roomsLst[1].
			String roomId = roomsLst[roomPos - 1];
			submitPeriodDetails((String) adapterSubject.getItem(position), jsonArray2, periodPos, roomId, 1);
		}
	}
	
	/**
	 * Reads the subject array by the fixed indexes built in fetchPlannerData (index 6 is not used)
	 * and builds the UPDATE_TIMETABLE parameters.
	 */
	private void submitPeriodDetails(final String subject, JSONArray jsonArray2, int periodPos, String roomId, int positionToChange) {
		try {
			// Spinner positions are offset by the placeholder, e.g. position 3 gives
			// periodIdList.get(2).
			final int newPeriodId = periodIdList.get(periodPos - 1);
			String prgmid = jsonArray2.getString(0);
			String prgmMode = jsonArray2.getString(1);
			String dscplnId = jsonArray2.getString(2);
			String stageId = jsonArray2.getString(3);
			String subjectId = jsonArray2.getString(4);
			String sxnid = jsonArray2.getString(5);
			String ssnYrValue = jsonArray2.getString(7);
			String ssnGrpValue = jsonArray2.getString(8);
			String ssnNo = jsonArray2.getString(9);
			String actvityType = jsonArray2.getString(10);
			String ttlId = jsonArray2.getString(11);
			String serialNo = jsonArray2.getString(12);
			String orgPeriodNo = jsonArray2.getString(13);
			String orgLecDate = jsonArray2.getString(14);
			String orgStaffId = jsonArray2.getString(15);
			String sxnGrpId = jsonArray2.getString(16);
			final String staffId;
			JSONArray periodList = jsonArray2.getJSONArray(18);
			// Builds a bracketed list, e.g. [3, 4] gives "[3,4]"; an empty list stays "[]" because
			// only a trailing comma is removed, and a non-integer entry stops the loop at that
			// point.
			StringBuilder periodId = new StringBuilder("[");
			try {
				for (int i = 0; i < periodList.length(); i++)
					periodId.append(periodList.getInt(i)).append(",");
			} catch (Exception e) {
				e.printStackTrace();
			}
			// drop the trailing comma, if any
			if (periodId.charAt(periodId.length() - 1) == ',')
				periodId.deleteCharAt(periodId.length() - 1);
			periodId.append("]");
			// A transfer sends the staff chosen in StaffSearchActivity; other operations use index
			// 17.
			if (getIntent().getShortExtra(OPERATION, (short) -1) == 2)
				staffId = newStaffId;
			else staffId = jsonArray2.getString(17);
			ArrayList<BasicNameValuePair> pairs = new ArrayList<>();
			pairs.add(new BasicNameValuePair("moduleId", "staffModule"));
			pairs.add(new BasicNameValuePair("operationId", "UPDATE_TIMETABLE"));
			pairs.add(new BasicNameValuePair("roomId", roomId));
			pairs.add(new BasicNameValuePair("oldRoomId", oldRoomId));
			pairs.add(new BasicNameValuePair("prgmId", prgmid));
			pairs.add(new BasicNameValuePair("prgmMode", prgmMode));
			pairs.add(new BasicNameValuePair("subjId", subjectId));
			pairs.add(new BasicNameValuePair("dscplnId", dscplnId));
			pairs.add(new BasicNameValuePair("sxnId", sxnid));
			pairs.add(new BasicNameValuePair("sxnGrpId", sxnGrpId));
			pairs.add(new BasicNameValuePair("stageId", stageId));
			pairs.add(new BasicNameValuePair("activityId", actvityType));
			pairs.add(new BasicNameValuePair("ssnNo", ssnNo));
			pairs.add(new BasicNameValuePair("ssnGrp", ssnGrpValue));
			pairs.add(new BasicNameValuePair("ssnYr", ssnYrValue));
			pairs.add(new BasicNameValuePair("subjActName", subject));
			pairs.add(new BasicNameValuePair("serialNo", serialNo));
			pairs.add(new BasicNameValuePair("ttId", ttlId));
			pairs.add(new BasicNameValuePair("newPeriodId", newPeriodId + ""));
			pairs.add(new BasicNameValuePair("oldPeriodId", oldPeriodId + ""));
			pairs.add(new BasicNameValuePair("oldLectureDate", Utility.dateToString(oldLectureDate)));
			pairs.add(new BasicNameValuePair("newLectureDate", Utility.dateToString(newLectureDate)));
			pairs.add(new BasicNameValuePair("operationType", operationType + ""));
			pairs.add(new BasicNameValuePair("newLectureDay", newLectureDay + ""));
			pairs.add(new BasicNameValuePair("oldLectureDay", oldLectureDay + ""));
			pairs.add(new BasicNameValuePair("isForLeave", String.valueOf(isForLeave)));
			pairs.add(new BasicNameValuePair("isForceChange", String.valueOf(isForceChange)));
			pairs.add(new BasicNameValuePair("orgPeriodNo", orgPeriodNo + ""));
			pairs.add(new BasicNameValuePair("orgLecDate", orgLecDate + ""));
			pairs.add(new BasicNameValuePair("orgStaffId", orgStaffId + ""));
			
			if (getIntent().getShortExtra(OPERATION, (short) -1) == 2) {
				pairs.add(new BasicNameValuePair("newStaffId", staffId));
			}
			
			// Non-standalone callers get the encoded parameters back with the echoed position and
			// the activity finishes without a network call; periodList is not in this URL, since
			// it is added only inside the background task.
			if (getIntent().getBooleanExtra(IS_NOT_STANDALONE, false)) {
				String url = Utility.urlBuilder(pairs);
				Intent intent = new Intent();
				intent.putExtra(RESCHEDULE_URL, url);
				intent.putExtra(EXTRA_SOME_POSITION, getIntent().getIntExtra(EXTRA_SOME_POSITION, 0));
				setResult(RESULT_OK, intent);
				finish();
				return;
			}
			
			// The period list string is passed as the task argument and appended to pairs in
			// doInBackground as periodList.
			new LSAsyncTask<String, Void, Object>(AddEditPlannerActivity.this, new DoAsASyncTask() {
				
				@Override
				public void onPreExecute() {
				}
				
				@Override
				public void onProgressUpdate(Object[] values) {}
				
				@Override
				public Object doInBackground(Object[] val) {
					String[] values = (String[]) val;
					pairs.add(new BasicNameValuePair("periodList", values[0]));
					Object response = ServerConnection.connectToUrl(pairs, LoginUtils.URL);
					if (response instanceof String) {
						try {
							response = new JSONObject((String) response);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					return response;
				}
				
				@Override
				public void onPostExecute(Object result) {
					if (result instanceof JSONObject) {
						try {
							JSONObject resultObj = (JSONObject) result;
							// errorFlag true shows the message; errorFlag false with a screenObj
							// of true means the server wants confirmation, and Yes re-runs
							// onSubmitClick with isForceChange set, while No does nothing.
							if (resultObj.getBoolean("errorFlag")) Toast.makeText(AddEditPlannerActivity.this, resultObj.getString("message"), Toast.LENGTH_SHORT).show();
							else if (!resultObj.getBoolean("errorFlag") && resultObj.has("screenObj")) {
								boolean screenObj = resultObj.getBoolean("screenObj");
								if (screenObj) {
									DialogInterface.OnClickListener listner = new DialogInterface.OnClickListener() {
										
										@Override
										public void onClick(DialogInterface dialog, int which) {
											
										}
									};
									new AlertDialog.Builder(AddEditPlannerActivity.this).setMessage(resultObj.getString("message") + "\nDo you still want to reschedule?").setNegativeButton("No", listner)
											.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
												
												@Override
												public void onClick(DialogInterface dialog, int which) {
													isForceChange = true;
													onSubmitClick();
												}
											}).create().show();
								}
							} else {
								Toast.makeText(AddEditPlannerActivity.this, resultObj.get("message") != null ? resultObj.getString("message") : "",
										Toast.LENGTH_SHORT).show();
								// Clears the cached staff schedule, then restarts the home page
								// with NEW_TASK | CLEAR_TASK, which removes this activity from the
								// back stack.
								ServerMethods.staffSchedule = null;
								Intent intent = new Intent(AddEditPlannerActivity.this, StaffHomePageNew.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
										| Intent.FLAG_ACTIVITY_CLEAR_TASK);
								startActivity(intent);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(AddEditPlannerActivity.this, "Oops! something went wrong", Toast.LENGTH_SHORT).show();
						}
					}
				}
				
				@Override
				public void onCancelled() {}
				
				@Override
				public void onCancelled(Object result) {}
			}).execute(periodId.toString());
		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(AddEditPlannerActivity.this, "Exception in parsing subject details", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Handles the staff pick for request 119: EXTRA_SELECTED_STAFF is JSON with staffId and name,
	 * shown as "id (name)" and kept in newStaffId for the transfer request.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 119: staff picked in StaffSearchActivity
		if (requestCode == 119 && resultCode == RESULT_OK) {
			String selectedStaff = data.getStringExtra("EXTRA_SELECTED_STAFF");
			try {
				String resultStaffId = new JSONObject(selectedStaff).getString("staffId");
				String name = new JSONObject(selectedStaff).getString("name") != null ? new JSONObject(selectedStaff)
						.getString("name") : "";
				textViewNewStaff.setText(resultStaffId + " (" + name + ")");
				newStaffId = resultStaffId;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else
			super.onActivityResult(requestCode, resultCode, data);
	}
}
