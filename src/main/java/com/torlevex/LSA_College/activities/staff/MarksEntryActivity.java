/*
 * Shows the student list for one test so staff can type marks with a custom numeric on-screen
 * keyboard, submit them, filter rows by attendance status and lock the test. onCreate reads the
 * test and class identifiers from the intent, sets up the keyboard and calls
 * fetchAttendanceStatus. When the status labels and codes arrive, that method calls
 * getStudentList, which builds the MarksAdapter with those lists. Submitting and filtering both
 * read the static MarksAdapter.dataList rather than a field of this class. Locking sets
 * ServerMethods.isDisabled[testIndex] and re-runs fetchAttendanceStatus, so the list is rebuilt in
 * its read-only form.
 */
package com.torlevex.LSA_College.activities.staff;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.torlevex.LSA_College.R;
import com.torlevex.LSA_College.adapter.staff.MarksAdapter;
import com.torlevex.LSA_College.adapter.staff.MarksAdapterFilters;
import com.torlevex.LSA_College.server.staff.ServerMethods;
import com.torlevex.LSA_College.system.common.DoAsASyncTask;
import com.torlevex.LSA_College.system.common.LSAsyncTask;
import com.torlevex.LSA_College.util.common.MobileUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MarksEntryActivity extends LSAStaffActionBarBaseClass {

	/**
	 * Adapter for the filtered list; it is built anew each time a status other than the first one
	 * is picked in the filter dialog.
	 */
	MarksAdapterFilters						marksAdapterFilters;

	Context									context;

	/**
	 * recyclerView shows every student row and recyclerViewFilter shows the rows that match the
	 * chosen status; the filter dialog makes one of them visible and hides the other.
	 */
	RecyclerView							recyclerView, recyclerViewFilter;

	/**
	 * On-screen numeric keyboard built in setKeyboard. It starts hidden, is handed to
	 * MarksAdapter, and is closed through marksAdapter.hideCustomKeyboard().
	 */
	KeyboardView							mKeyboardView;

	MarksAdapter							marksAdapter;

	ListView								marksLayout;

	/**
	 * Entry length at which focus jumps to the next row. onCreate sets it to the character count
	 * of the maxMarks extra, so "25" gives 2 and "100" gives 3.
	 */
	public int								noOfDigits = 2;

	Button									submit_button;

	/**
	 * onKey compares the primaryCode of each pressed key against these values to decide which
	 * character to insert.
	 */
	public static final int					eight = 57, five = 54, four = 53, nine = 58, one = 49, seven = 56, six = 55, three = 52, two = 50, zero = 59, dot = 55023;

	/**
	 * Codes for the non-digit keys: submit opens the confirmation dialog, NEXT and PREV move
	 * between rows, and CLR empties the field.
	 */
	public static final int					submit = 1234, NEXT = 59898, PREV = 12454, CLR = 55032;

	/**
	 * onKey overwrites text with the focused field's content after every key, so it holds the most
	 * recent entry. Being static, it is shared by all instances.
	 */
	public static String					text, testToLock;

	Boolean									mBound = false;

	/**
	 * testIndex indexes the static ServerMethods arrays isDisabled, inventoryType and
	 * inventoryRowID. classIndex selects the entry of ServerMethods.sexnIds that lock() reads.
	 */
	int										testIndex, classIndex;

	/**
	 * Identifiers read from the intent in onCreate and sent with the fetch, submit and lock
	 * requests.
	 */
	String									testId, ssnYr, ssnGrp, ssnNo, subjId, sxnId, assessmentPlanId;

	/**
	 * Student rows from the last successful fetch, one map per row.
	 */
	List<HashMap<String, Object>>			hashMaps = null;

	public static boolean					isAllSelected	= false;
	MarksEntryActivity						marksEntryActivity;
	/**
	 * Parsed from the testObj extra. If parsing throws, it stays null and only a stack trace is
	 * printed.
	 */
	JSONObject								testObj;

	@SuppressLint("InflateParams")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate, so the reference exists before any base-class setup runs.
		marksEntryActivity = this;
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.staff_marks_entry);

		// A separate inflation of the same layout that is never attached; it is used only for the
		// window token passed to hideSoftInputFromWindow below.
		LinearLayout linearLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.staff_marks_entry, null);

		recyclerView = (RecyclerView) findViewById(R.id.marks_recycleView);
		recyclerViewFilter = (RecyclerView) findViewById(R.id.marks_recycleViewFilter);
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext());
		recyclerView.setLayoutManager(linearLayoutManager);
		recyclerViewFilter.setLayoutManager(new LinearLayoutManager(context));

		InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.hideSoftInputFromWindow(linearLayout.getWindowToken(), 0);

		// Both indexes default to 0 when the extra is absent.
		testIndex = getIntent().getIntExtra("testIndex", 0);
		classIndex = getIntent().getIntExtra("index", 0);
		submit_button = (Button) findViewById(R.id.btn_submit);
		// A locked test loses its submit button. The same isDisabled flag is passed to
		// MarksAdapter later.
		if (ServerMethods.isDisabled[testIndex]) {
			submit_button.setVisibility(View.GONE);
		}

		// Must run before fetchAttendanceStatus, because getStudentList hands mKeyboardView to the
		// MarksAdapter constructor.
		setKeyboard();
		
		Intent intent = getIntent();

		TextView textView = (TextView) findViewById(R.id.tv_classSection);
		String className = intent.getStringExtra("className");
		if (!TextUtils.isEmpty(className)) {
			// With more than five colon-separated parts, parts 4, 1 and 5 are shown; for example
			// "a:b:c:d:e:f" displays "e b f". With fewer parts the whole string is shown.
			String array[] = className.split(":");
			if (array.length > 5) {
				textView.setText(array[4].trim() + " " + array[1].trim() + " " + array[5].trim());
			}else {
				textView.setText(className);
			}
		}

		String maxMarks = intent.getStringExtra("maxMarks");
		((TextView) findViewById(R.id.tv_maxMarks)).setText("Max Marks :" + maxMarks);
		// Uses the character count of maxMarks as the digit limit for auto-advance.
		noOfDigits = maxMarks.length();
		// Shows the test type, or the lock status when the test type extra is empty.
		if (!TextUtils.isEmpty(getIntent().getStringExtra("testType"))) {
			((TextView) findViewById(R.id.tv_testType)).setText(intent.getStringExtra("testType"));
		}else{
			((TextView) findViewById(R.id.tv_testType)).setText(intent.getStringExtra("lockStatus"));
		}
		testId = intent.getStringExtra("testId");
		ssnYr = intent.getStringExtra("ssnYr");
		ssnGrp = intent.getStringExtra("ssnGrp");
		ssnNo = intent.getStringExtra("ssnNo");
		subjId = intent.getStringExtra("subjId");
		sxnId = intent.getStringExtra("sxnId");
		assessmentPlanId = intent.getStringExtra("assessmentPlanId");
		try {
			testObj = new JSONObject(intent.getStringExtra("testObj"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Starts the chain of loading attendance statuses and then the student list; the screen
		// has no rows until both calls return.
		fetchAttendanceStatus();

		// A locked test shows lockTV instead of the lock button. Otherwise the button calls
		// lock(), which makes this same swap when it succeeds.
		if (ServerMethods.isDisabled[testIndex]) {
			findViewById(R.id.lock).setVisibility(View.GONE);
			findViewById(R.id.lockTV).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.lock).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					lock();
				}
			});
		}
	}

	/**
	 * Removes focus from the field being edited, redraws all rows and hides the keyboard, then
	 * asks for confirmation. OK calls submitEditedMarks; CANCEL does nothing.
	 */
	public void marks_submit_clicked(View v) {
		clearFocusFromEditText();
		recyclerView.getAdapter().notifyDataSetChanged();
		marksAdapter.hideCustomKeyboard();
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage("Click OK to Submit Marks");
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				submitEditedMarks();
			}
		});

		builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Submits at once, without the confirmation dialog used by the other two submit paths.
	 */
	public void marks_submit_keyboard() {
		submitEditedMarks();
	}

	/**
	 * The keyboard view is non-focusable, so a key press leaves focus on the mark field, and key
	 * previews are off. It starts hidden. The listener below does all editing by hand on the
	 * focused field.
	 */
	private void setKeyboard() {
		final Keyboard keyboard = new Keyboard(context, R.xml.keyboard);

		mKeyboardView = (KeyboardView) findViewById(R.id.keyboardview);
		mKeyboardView.setFocusable(false);
		mKeyboardView.setKeyboard(keyboard);
		mKeyboardView.setVisibility(View.GONE);
		mKeyboardView.setPreviewEnabled(false);
		mKeyboardView.setOnKeyboardActionListener(new KeyboardView.OnKeyboardActionListener() {

			@SuppressLint("NewApi")
			public void onKey(int primaryCode, int[] keyCodes) {
				// Acts only when the focused view's exact class is EditText or Spinner, since
				// getClass() equality excludes subclasses. Only an EditText is edited.
				View et = MarksEntryActivity.this.getWindow().getCurrentFocus();
				if (et != null && (et.getClass() == EditText.class || et.getClass() == Spinner.class)) {
					if (et instanceof EditText) {
						EditText editText = (EditText) et;
						// A digit replaces the range start to end, so it overwrites any selected
						// text.
						int start = editText.getSelectionStart();
						int end = editText.getSelectionEnd();
						try {

							// A field holding exactly "0" is emptied before any key except PREV,
							// NEXT and submit. Typing 5 then gives "5" instead of "05", and start
							// and end are reset to match the now empty text.
							if (((EditText) editText).getText().toString().equals("0") && (primaryCode != PREV) && (primaryCode != NEXT) && (primaryCode != submit)) {
								((EditText) editText).setText("");
								start = 0;
								end = 0;
							}
							if (primaryCode == CLR) {
								if (editText.getText() != null) {
									editText.setText("");
								}
							} else if (primaryCode == zero) {
								// When the field contains ABS or EXPT, the digit replaces the
								// whole text instead of being inserted; for example "ABS" followed
								// by 0 becomes "0".
								if (editText.getText() != null && (editText.getText().toString().contains("ABS") || editText.getText().toString().contains("EXPT"))) {
									editText.getText().clear();
									editText.getText().append("0");
									editText.setSelection(editText.getText().length());
								} else if (editText.getText() != null) {
									// Otherwise the digit goes in at the caret. For "45" with the
									// caret at 1 (start=end=1), key 0 builds "4"+"0"+"5" = "405"
									// and puts the caret at 2.
									editText.setText(editText.getText().subSequence(0, start).toString() + "0" + editText.getText().subSequence(end, editText.getText().length()).toString());
									editText.setSelection(start + 1);
								}
							} else if (primaryCode == one) {
								if (editText.getText() != null && (editText.getText().toString().contains("ABS") || editText.getText().toString().contains("EXPT"))) {
									editText.getText().clear();
									editText.getText().append("1");
									editText.setSelection(editText.getText().length());
								} else if (editText.getText() != null) {
									editText.setText(editText.getText().subSequence(0, start).toString() + "1" + editText.getText().subSequence(end, editText.getText().length()).toString());
									editText.setSelection(start + 1);
								}
							} else if (primaryCode == two) {
								if (editText.getText() != null && (editText.getText().toString().contains("ABS") || editText.getText().toString().contains("EXPT"))) {
									editText.getText().clear();
									editText.getText().append("2");
									editText.setSelection(editText.getText().length());
								} else if (editText.getText() != null) {
									editText.setText(editText.getText().subSequence(0, start).toString() + "2" + editText.getText().subSequence(end, editText.getText().length()).toString());
									editText.setSelection(start + 1);
								}
							} else if (primaryCode == three) {
								if (editText.getText() != null && (editText.getText().toString().contains("ABS") || editText.getText().toString().contains("EXPT"))) {
									editText.getText().clear();
									editText.getText().append("3");
									editText.setSelection(editText.getText().length());
								} else if (editText.getText() != null) {
									editText.setText(editText.getText().subSequence(0, start).toString() + "3" + editText.getText().subSequence(end, editText.getText().length()).toString());
									editText.setSelection(start + 1);
								}

							} else if (primaryCode == four) {
								if (editText.getText() != null && (editText.getText().toString().contains("ABS") || editText.getText().toString().contains("EXPT"))) {
									editText.getText().clear();
									editText.getText().append("4");
									editText.setSelection(editText.getText().length());
								} else if (editText.getText() != null) {
									editText.setText(editText.getText().subSequence(0, start).toString() + "4" + editText.getText().subSequence(end, editText.getText().length()).toString());
									editText.setSelection(start + 1);
								}
							} else if (primaryCode == five) {
								if (editText.getText() != null && (editText.getText().toString().contains("ABS") || editText.getText().toString().contains("EXPT"))) {
									editText.getText().clear();
									editText.getText().append("5");
									editText.setSelection(editText.getText().length());
								} else if (editText.getText() != null) {
									editText.setText(editText.getText().subSequence(0, start).toString() + "5" + editText.getText().subSequence(end, editText.getText().length()).toString());
									editText.setSelection(start + 1);
								}
							} else if (primaryCode == six) {
								if (editText.getText() != null && (editText.getText().toString().contains("ABS") || editText.getText().toString().contains("EXPT"))) {
									editText.getText().clear();
									editText.getText().append("6");
									editText.setSelection(editText.getText().length());
								} else if (editText.getText() != null) {
									editText.setText(editText.getText().subSequence(0, start).toString() + "6" + editText.getText().subSequence(end, editText.getText().length()).toString());
									editText.setSelection(start + 1);
								}
							} else if (primaryCode == seven) {
								if (editText.getText() != null && (editText.getText().toString().contains("ABS") || editText.getText().toString().contains("EXPT"))) {
									editText.getText().clear();
									editText.getText().append("7");
									editText.setSelection(editText.getText().length());
								} else if (editText.getText() != null) {
									editText.setText(editText.getText().subSequence(0, start).toString() + "7" + editText.getText().subSequence(end, editText.getText().length()).toString());
									editText.setSelection(start + 1);
								}
							} else if (primaryCode == eight) {
								if (editText.getText() != null && (editText.getText().toString().contains("ABS") || editText.getText().toString().contains("EXPT"))) {
									editText.getText().clear();
									editText.getText().append("8");
									editText.setSelection(editText.getText().length());
								} else if (editText.getText() != null) {
									editText.setText(editText.getText().subSequence(0, start).toString() + "8" + editText.getText().subSequence(end, editText.getText().length()).toString());
									editText.setSelection(start + 1);
								}
							} else if (primaryCode == nine) {
								if (editText.getText() != null && (editText.getText().toString().contains("ABS") || editText.getText().toString().contains("EXPT"))) {
									editText.getText().clear();
									editText.getText().append("9");
									editText.setSelection(editText.getText().length());
								} else if (editText.getText() != null) {
									editText.setText(editText.getText().subSequence(0, start).toString() + "9" + editText.getText().subSequence(end, editText.getText().length()).toString());
									editText.setSelection(start + 1);
								}
							} else if (primaryCode == NEXT) {

								// fields of consecutive rows have ids 100 apart
								View nextEditText = MarksEntryActivity.this.findViewById(editText.getId() + 100);
								// An EditText in the next row gets focus with the caret at its
								// end, and the list scrolls to id/100+1; id 305 scrolls to
								// position 4. A Spinner in the next row is opened instead, and the
								// custom keyboard is hidden.
								if (nextEditText != null) {
									if (nextEditText instanceof EditText) {
										EditText nextEdit = (EditText) nextEditText;
										nextEdit.requestFocus();
										nextEdit.setSelection(nextEdit.getText().length());
										recyclerView.scrollToPosition((nextEdit.getId() / 100) + 1);
									} else if (nextEditText instanceof Spinner) {
										final Spinner spinner = (Spinner) nextEditText;
										editText.clearFocus();
										spinner.requestFocus();
										spinner.performClick();
										recyclerView.scrollToPosition((spinner.getId() / 100) + 1);
										marksAdapter.hideCustomKeyboard();
									}
								}

							} else if (primaryCode == PREV) {
								// Looks up the view 100 ids back. For an EditText, the scroll
								// target is id/100-1, so 205 scrolls to position 1.
								View prevEditText = MarksEntryActivity.this.findViewById(editText.getId() - 100);
								if (prevEditText != null) {
									if (prevEditText instanceof EditText) {
										EditText prevEdit = (EditText) prevEditText;
										prevEdit.requestFocus();
										prevEdit.setSelection(prevEdit.getText().length());
										recyclerView.scrollToPosition((prevEdit.getId() / 100) - 1);
									} else if (prevEditText instanceof Spinner) {
										final Spinner spinner = (Spinner) prevEditText;
										editText.clearFocus();
										recyclerView.scrollToPosition((spinner.getId() / 100) + 1);
										spinner.requestFocus();
										spinner.performClick();
										marksAdapter.hideCustomKeyboard();
									}
								}
							} else if (primaryCode == dot) {
								// The dot key does nothing when the text contains ABS, EXPT or
								// already has a "."; otherwise it appends "." at the end, not at
								// the caret. A field therefore holds at most one dot from this
								// key.
								if (editText.getText() != null && (editText.getText().toString().contains("ABS") || editText.getText().toString().contains("EXPT"))) {
								} else if (editText.getText() != null && (editText.getText().toString().contains("."))) {
								} else {
									if (editText.getText() != null)
										editText.getText().append(".");
								}
							}

							// Runs after every key, including CLR and the navigation keys. Any
							// exception thrown here or above is caught and printed below.
							editText.setSelection(start + 1);
							// After an editing key the field selects all its text when it next
							// gains focus, so a typed digit replaces the old mark.
							if (primaryCode != PREV && primaryCode != NEXT) {
								((EditText) et).setSelectAllOnFocus(true);
							}
							text = editText.getText().toString();
							// Auto-advance works like NEXT. With maxMarks "25", typing 1 and then
							// 8 gives "18"; its length 2 equals noOfDigits, so focus moves to the
							// next row.
							if (text.length() == noOfDigits) {
								View nextEditText = MarksEntryActivity.this.findViewById(editText.getId() + 100);
								if (nextEditText != null) {
									if (nextEditText instanceof EditText) {
										EditText nextEdit = (EditText) nextEditText;
										nextEdit.requestFocus();
										nextEdit.setSelection(nextEdit.getText().length());
										recyclerView.scrollToPosition((nextEdit.getId() / 100) + 1);
									} else if (nextEditText instanceof Spinner) {
										final Spinner spinner = (Spinner) nextEditText;
										editText.clearFocus();
										spinner.requestFocus();
										spinner.performClick();
										recyclerView.scrollToPosition((spinner.getId() / 100) + 1);
										marksAdapter.hideCustomKeyboard();
									}
								}
							}
						} catch (Exception ex) {
							// A failed key is only logged; the field keeps whatever state it
							// reached.
							ex.printStackTrace();
						}
					}
				}
				// Checked outside the EditText branch, so submit works even when no mark field has
				// focus. It redraws the rows from 0 up to the number of visible children before
				// confirming.
				if (primaryCode == submit) {
					recyclerView.getAdapter().notifyItemRangeChanged(0, recyclerView.getChildCount());
					marksAdapter.hideCustomKeyboard();
					clearFocusFromEditText();
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setMessage("Click OK to Submit Marks");
					builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							submitEditedMarks();
						}
					});
					builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});
					AlertDialog alert = builder.create();
					alert.show();
				}
			}

			// The keyboard needs no handling for press, release, text or swipe events.
			public void onPress(int arg0) {
			}

			public void onRelease(int primaryCode) {
			}

			public void onText(CharSequence text) {
			}

			public void swipeLeft() {
			}

			public void swipeDown() {
			}

			public void swipeUp() {
			}

			public void swipeRight() {
			}

		});
	}

	/**
	 * Receives the matching status label and code lists from fetchAttendanceStatus and passes them
	 * to MarksAdapter. The background step posts a FETCH_STUDENT request with the session and
	 * subject identifiers.
	 */
	private void getStudentList(final List attStatusList, final List attStatusCodes) {
		new LSAsyncTask(this, new DoAsASyncTask() {

			@Override
			public void onPreExecute() {

			}

			@Override
			public Object doInBackground(Object... param) {
				List listRequest = new ArrayList();
				listRequest.add(new BasicNameValuePair("moduleId", "marksModule"));
				listRequest.add(new BasicNameValuePair("operationId", "FETCH_STUDENT"));
				listRequest.add(new BasicNameValuePair("assessmentPlanId", String.valueOf(ServerMethods.assessmentPlanId)));
				listRequest.add(new BasicNameValuePair("testId", testId));
				listRequest.add(new BasicNameValuePair("ssnYr", ssnYr));
				listRequest.add(new BasicNameValuePair("ssnGrp", ssnGrp));
				listRequest.add(new BasicNameValuePair("ssnNo", ssnNo));
				listRequest.add(new BasicNameValuePair("subjId", subjId));
				listRequest.add(new BasicNameValuePair("sxnId", sxnId));

				// A non-blank inventory extra is sent as checkedTest; otherwise the static
				// MarksEntrySelectionCriteria.checkedTest is sent.
				String checkedTest = MarksEntryActivity.this.getIntent().getStringExtra("inventory");
				if (checkedTest != null && !checkedTest.trim().equals("")) {
					listRequest.add(new BasicNameValuePair("checkedTest", checkedTest));
				} else {
					listRequest.add(new BasicNameValuePair("checkedTest", MarksEntrySelectionCriteria.checkedTest));
				}

				return ServerMethods.getStudentListForMarksEntry(listRequest);
			}

			@SuppressWarnings("unchecked")
			@Override
			public void onPostExecute(Object result) {
				// Any result that is not a String is treated as the row list. The adapter also
				// gets the keyboard view, the list, the submit button, the locked flag and the
				// idRollFlag extra (default 0).
				if (!(result instanceof String)) {
					ArrayList<HashMap<String, Object>> data = (ArrayList<HashMap<String, Object>>) result;
					hashMaps = data;
					marksAdapter = new MarksAdapter(data, attStatusList, attStatusCodes, getApplicationContext(), mKeyboardView, recyclerView, submit_button, ServerMethods.isDisabled[testIndex], getIntent().getShortExtra("idRollFlag", (short) 0));
					recyclerView.setHasFixedSize(true);
					recyclerView.setAdapter(marksAdapter);
					// A pool size of 0 for this view type means rows of that type are never kept
					// for reuse.
					recyclerView.getRecycledViewPool().setMaxRecycledViews(R.layout.staff_marks_tile, 0);
				} else {
					// A String result is shown in showMessage's dialog, whose OK button then runs
					// onBackPressed.
					showMessage(result.toString());
				}
			}

			@Override
			public void onProgressUpdate(Object... values) {
			}

			@Override
			public void onCancelled() {
			}

			@Override
			public void onCancelled(Object result) {
			}
		}).execute();
	}

	private void submitEditedMarks() {
		// Reached from both confirmation dialogs and from marks_submit_keyboard.
		new LSAsyncTask(this, new SubmitEditedMarks()).execute();
	}

	@Override
	public void onBackPressed() {
		// The first back press only hides a visible custom keyboard; the next one leaves the
		// screen.
		if (mKeyboardView.getVisibility() == View.VISIBLE) {
			clearFocusFromEditText();
			marksAdapter.hideCustomKeyboard();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Sends an UPDATE_MARKS_NEW request whose data field is the Gson JSON of the static
	 * MarksAdapter.dataList, the same list the filter reads, together with the test and session
	 * identifiers.
	 */
	private class SubmitEditedMarks implements DoAsASyncTask {

		@Override
		public void onPreExecute() {
		}

		@Override
		public Object doInBackground(Object... param) {
			List listRequest = new ArrayList();
			listRequest.add(new BasicNameValuePair("moduleId", "marksModule"));
			listRequest.add(new BasicNameValuePair("operationId", "UPDATE_MARKS_NEW"));
			listRequest.add(new BasicNameValuePair("data", new Gson().toJson(MarksAdapter.dataList)));
			listRequest.add(new BasicNameValuePair("assessmentPlanId", String.valueOf(ServerMethods.assessmentPlanId)));
			listRequest.add(new BasicNameValuePair("testId", testId));
			listRequest.add(new BasicNameValuePair("ssnYr", ssnYr));
			listRequest.add(new BasicNameValuePair("ssnGrp", ssnGrp));
			listRequest.add(new BasicNameValuePair("ssnNo", ssnNo));
			listRequest.add(new BasicNameValuePair("subjId", subjId));
			listRequest.add(new BasicNameValuePair("sxnId", sxnId));

			return ServerMethods.saveStudentMarks(listRequest);
		}

		@Override
		public void onPostExecute(Object result) {
			// The result's toString() is shown as a toast, whatever type the server call returned.
			Toast.makeText(context, result.toString(), Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onProgressUpdate(Object... values) {
		}

		@Override
		public void onCancelled() {
		}

		@Override
		public void onCancelled(Object result) {
		}
	}

	/**
	 * Asks for the attendance statuses (FETCH_ATTENDANCE_STATUS_NEW) and expects a JSONArray of
	 * objects with label and value fields. A String result is ignored, so neither the student list
	 * nor the filter is set up.
	 */
	private void fetchAttendanceStatus() {
		new LSAsyncTask(this, new DoAsASyncTask() {

			@Override
			public void onPreExecute() {
			}

			@Override
			public Object doInBackground(Object... param) {
				List listRequest = new ArrayList();
				listRequest.add(new BasicNameValuePair("moduleId", "marksModule"));
				listRequest.add(new BasicNameValuePair("operationId", "FETCH_ATTENDANCE_STATUS_NEW"));
				return ServerMethods.connectToServerJSONArray(listRequest);
			}

			@Override
			public void onPostExecute(Object result) {
				if (!(result instanceof String)) {
					JSONArray array = (JSONArray) result;
					final List attStatusList = new ArrayList();
					final List attStatusCodes = new ArrayList();
					// Builds two parallel lists from the label and value fields. An exception on
					// one element is printed and the loop goes on to the next.
					for (int i = 0; i < array.length(); i++) {
						try {
							attStatusList.add(array.getJSONObject(i).get("label"));
							attStatusCodes.add(array.getJSONObject(i).get("value"));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// The student list is fetched only here, because MarksAdapter needs both
					// status lists. lock() re-runs this method, so the list is rebuilt with the
					// locked flag.
					getStudentList(attStatusList, attStatusCodes);
					// The filter hint is shown only while the test is not locked; the filter
					// button itself is always shown.
					boolean falg = !ServerMethods.isDisabled[testIndex];

					final TextView filter = (TextView) findViewById(R.id.filter);
					final TextView dataNtFound = (TextView) findViewById(R.id.notFound);
					if (falg) {
						findViewById(R.id.filterInfo).setVisibility(View.VISIBLE);
					}
					filter.setVisibility(View.VISIBLE);
					// Copies used by the dialog and MarksAdapterFilters, so they are separate
					// lists from the ones given to MarksAdapter.
					final List attStatusListNew = new ArrayList();
					final List attStatusCodesNew = new ArrayList();
					attStatusListNew.addAll(attStatusList);
					attStatusCodesNew.addAll(attStatusCodes);
					filter.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Tapping the filter does nothing until the student list has loaded
							// and marksAdapter exists.
							if (marksAdapter != null) {
								final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(context, R.layout.staff_suggestion, attStatusListNew);
								AlertDialog.Builder builder = new AlertDialog.Builder(MarksEntryActivity.this);
								builder.setTitle("Filter on status").setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										// Position 0 acts as "All" and restores the full list. Any
										// other position filters by the code at the same index;
										// picking index 2 uses attStatusCodesNew.get(2) converted
										// by MobileUtils.toInt.
										if (which > 0) {
											List filterList = getFilteredList(MarksAdapter.dataList, MobileUtils.toInt(attStatusCodesNew.get(which)));
											// With no matching rows, the notFound text replaces
											// the filtered list.
											if (filterList.size() == 0) {
												recyclerViewFilter.setVisibility(View.GONE);
												dataNtFound.setVisibility(View.VISIBLE);
											} else {
												marksAdapterFilters = new MarksAdapterFilters(filterList, attStatusListNew, attStatusCodesNew, context);
												recyclerViewFilter.setHasFixedSize(true);
												recyclerViewFilter.setAdapter(marksAdapterFilters);
												recyclerViewFilter.setVisibility(View.VISIBLE);
												dataNtFound.setVisibility(View.GONE);
											}
											// The button shows the chosen label, and the full list
											// is hidden whether or not any rows matched.
											filter.setText("" + attStatusListNew.get(which));
											recyclerView.setVisibility(View.GONE);
										} else {
											recyclerViewFilter.setVisibility(View.GONE);
											recyclerView.setVisibility(View.VISIBLE);
											dataNtFound.setVisibility(View.GONE);
											filter.setText("All");
										}
									}
								}).create().show();
							}
						}
					});
				}
			}

			@Override
			public void onProgressUpdate(Object... values) {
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
	 * For each row, reads testWiseMarksDataMap, then the entry under the current testId, and keeps
	 * the row when its attStat equals StatusCode. The same map objects go into the result. A row
	 * whose lookup throws JSONException is printed and left out, and an empty input gives an empty
	 * list.
	 */
	private List getFilteredList(List<HashMap<String, Object>> orgList, int StatusCode) {
		List<HashMap<String, Object>> newList = new ArrayList<HashMap<String, Object>>();
		for (HashMap<String, Object> hashMap : orgList) {
			JSONObject object = (JSONObject) hashMap.get("testWiseMarksDataMap");
			try {
				JSONObject newObj = object.getJSONObject(testId);
				if (MobileUtils.getJSONInt(newObj, "attStat") == StatusCode) {
					newList.add(hashMap);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return newList;
	}

	private void clearFocusFromEditText() {
		// Only an EditText loses focus; a focused Spinner keeps it.
		if (MarksEntryActivity.this.getWindow().getCurrentFocus() != null && MarksEntryActivity.this.getWindow().getCurrentFocus() instanceof EditText) {
			((EditText) MarksEntryActivity.this.getWindow().getCurrentFocus()).clearFocus();
		}
	}
	
	@Override
	public void showMessage(String message) {
		// OK dismisses the dialog and then calls onBackPressed, which hides the keyboard if it is
		// shown and otherwise leaves the screen.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message);
		builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				onBackPressed();
			}
		});
		builder.create().show();
	}

	/**
	 * Sends LOCK_TEST_NEW with lockStatus "2". The session year, group and number come from
	 * positions 6, 7 and 8 of ServerMethods.sexnIds.get(classIndex), not from the intent fields
	 * used elsewhere.
	 */
	public void lock(){
		new LSAsyncTask(this, new DoAsASyncTask() {

			@Override
			public void onPreExecute() {
			}

			@Override
			public Object doInBackground(Object... param) {
				List listRequest = new ArrayList();
				JSONArray sxnIdArray = ServerMethods.sexnIds.get(classIndex);
				
				try {
					listRequest.add(new BasicNameValuePair("sxnId", sxnId));
					listRequest.add(new BasicNameValuePair("subjId", subjId));
					listRequest.add(new BasicNameValuePair("ssnYr", ""+sxnIdArray.get(6)));
					listRequest.add(new BasicNameValuePair("ssnGrp", ""+sxnIdArray.get(7)));
					listRequest.add(new BasicNameValuePair("ssnNo", ""+sxnIdArray.get(8)));
					listRequest.add(new BasicNameValuePair("testId", testId));
					listRequest.add(new BasicNameValuePair("assessmentPlanId", ""+ServerMethods.assessmentPlanId));
					listRequest.add(new BasicNameValuePair("inventoryType", ServerMethods.inventoryType[testIndex]));
					listRequest.add(new BasicNameValuePair("inventoryRowId", ServerMethods.inventoryRowID[testIndex]));
					listRequest.add(new BasicNameValuePair("lockStatus", "2"));
					listRequest.add(new BasicNameValuePair("sectionGroupIds", ServerMethods.sxnGrpIds.toString()));
					listRequest.add(new BasicNameValuePair("moduleId", "marksModule"));
					listRequest.add(new BasicNameValuePair("operationId", "LOCK_TEST_NEW"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return ServerMethods.saveAtAcademiaServerJSON(listRequest);
			}

			@Override
			public void onPostExecute(Object result) {
				// A non-empty message is shown as a toast. Unless errorFlag is true, the lock
				// button is swapped for its label, the test is marked disabled, and
				// fetchAttendanceStatus reloads everything in read-only form. Any other result
				// gives a "Try again!!" toast.
				if (result instanceof JSONObject) {
					JSONObject object = (JSONObject) result;
					if (!MobileUtils.getJSONString(object, "message").isEmpty()) {
						Toast.makeText(MarksEntryActivity.this, MobileUtils.getJSONString(object, "message"), Toast.LENGTH_SHORT).show();
					}
					if (!MobileUtils.getJSONBoolean(object, "errorFlag")) {
						findViewById(R.id.lock).setVisibility(View.GONE);
						findViewById(R.id.lockTV).setVisibility(View.VISIBLE);
						ServerMethods.isDisabled[testIndex] = true;
						fetchAttendanceStatus();
					} 
				} else {
					Toast.makeText(context, "Try again!!", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onProgressUpdate(Object... values) {
			}

			@Override
			public void onCancelled() {
			}

			@Override
			public void onCancelled(Object result) {
			}
		}).execute();
	}
}
