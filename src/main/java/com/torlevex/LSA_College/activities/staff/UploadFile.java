/*
 * Lets staff upload either an assignment or study material for the class chosen by the "index"
 * extra. onCreate sets up the form and starts getSpinnerValues, which fetches books with their
 * chapters and topics in the background and then wires three cascading spinners. Those spinners
 * fill bookId, chapterId and topicId along with their names. Picked files go into three parallel
 * lists that chooseFile keeps in the same order as the tiles in the file list layout.
 * onClickSubmit runs validData, then posts a multipart request built from those lists, the form
 * fields and this class's entry in ServerMethods.sexnIds.
 */
package com.torlevex.LSA_College.activities.staff;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.torlevex.LSA_College.R;
import com.torlevex.LSA_College.server.staff.ServerMethods;
import com.torlevex.LSA_College.system.common.DoAsASyncTask;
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
import java.util.Date;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * Upload file activity
 *
 */
public class UploadFile extends LSAStaffActionBarBaseClass {

	TextView uploadFile;
	EditText up_title;
	EditText up_desc;
	EditText up_marks;
	EditText deadline;
	Spinner booksSpinner;
	Spinner chapterSpinner;
	Spinner topicSpinner;

	/**
	 * Parallel lists: position i in each describes the same file, and that position equals the
	 * index of its tile in the up_file_list layout, which the delete handler relies on.
	 */
	ArrayList<File> fileToUpload = new ArrayList<File>();
	ArrayList<String> attachmentName = new ArrayList<String>();
	ArrayList<String> extensionName = new ArrayList<String>();
	/**
	 * Position of this class in ServerMethods.sexnIds and in MobileUtils.getClassName; it is 0
	 * when the extra is absent.
	 */
	int index;
	boolean isAssignment;

	String bookId;
	String chapterId;
	String topicId;
	String bookName;
	String chapterName;
	String topicName;
	ArrayList<String> bookNamesList;
	ArrayList<String> bookIdsList;
	/**
	 * Keyed by book id (bookIdNo); each value lists chapter ids or chapter names in the same
	 * order, so one spinner position picks a matching id and name.
	 */
	HashMap<String, ArrayList<String>> chaptersIdData;
	HashMap<String, ArrayList<String>> chaptersNamesData;
	/**
	 * Keyed by chapter id; each value holds topic ids or topic names in matching order.
	 */
	HashMap<String, ArrayList<String>> topicsIDData;
	HashMap<String, ArrayList<String>> topicsNamesData;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.upload_form);

		// Defaults to -1 when the extra is missing. Any value other than 2 or 1 leaves
		// isAssignment false and the deadline and marks fields as the layout defines them.
		int uploadType = getIntent().getIntExtra("uploadType", -1);

		deadline = (EditText) findViewById(R.id.up_deadline);

		// 2: assignment, 1: study material
		if (uploadType == 2) {
			isAssignment = true;
			deadline.setVisibility(View.VISIBLE);
			findViewById(R.id.up_marks).setVisibility(View.VISIBLE);

			deadline.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					onClickDeadline();
				}
			});
		} else if (uploadType == 1) {
			findViewById(R.id.up_deadline).setVisibility(View.GONE);
			findViewById(R.id.up_marks).setVisibility(View.GONE);
		}

		final LinearLayout fileLayout = (LinearLayout) findViewById(R.id.up_file_list);
		uploadFile = (TextView) findViewById(R.id.up_file);
		uploadFile.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Assignments accept one file and study material up to five; the number passed is
				// the tile count at which the add link is hidden.
				if (isAssignment)
					chooseFile(fileLayout, 1);
				else
					chooseFile(fileLayout, 5);
			}
		});

		index = getIntent().getIntExtra("index", 0);

		TextView className = (TextView) findViewById(R.id.class_sxn);
		className.setText(MobileUtils.getClassName(index));

		up_title = (EditText) findViewById(R.id.up_title);
		up_marks = (EditText) findViewById(R.id.up_marks);
		up_desc = (EditText) findViewById(R.id.up_desc);
		// Together with the raw text input type set next, this makes the keyboard show a Done
		// action for the description.
		up_desc.setImeOptions(EditorInfo.IME_ACTION_DONE);
		up_desc.setRawInputType(InputType.TYPE_CLASS_TEXT);

		// Starts the background fetch. The spinners are filled only once it finishes, so bookId
		// and the other selections stay null until items are selected.
		getSpinnerValues();

		//length checker
		Utility.checkLength(this, up_desc, 100);
		Utility.checkLength(this, up_title, 50);
	}

	/**
	 * Opens a file chooser. Each selected file is appended to the three lists and shown as a
	 * removable tile in fileLayout.
	 */
	private void chooseFile(final LinearLayout fileLayout, final int limit) {
		FileChooser chooser = new FileChooser(this);
		chooser.setFileListener(new FileChooser.FileSelectedListener() {
				@Override
				public void fileSelected(File file) {
					fileToUpload.add(file);
					attachmentName.add(file.getName());
					// The extension is the text after the last dot: "notes.pdf" gives "pdf". A
					// name with no dot gives lastIndexOf -1, so substring(0) returns the whole
					// name.
					extensionName.add(file.getName().substring(file.getName().lastIndexOf(".") + 1));
					final LinearLayout fileNameTile = (LinearLayout) getLayoutInflater().inflate(R.layout.file_up, fileLayout, false);
					TextView fileName = (TextView) fileNameTile.findViewById(R.id.upload_tv);
					fileName.setText(file.getName());

					ImageView deleteIt = (ImageView) fileNameTile.findViewById(R.id.delete);
					deleteIt.setVisibility(View.VISIBLE);
					deleteIt.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// indexOfChild is read before removeView, so all three removals use
							// the tile's current position; removing the view first would make it
							// -1.
							fileToUpload.remove(fileLayout.indexOfChild(fileNameTile));
							attachmentName.remove(fileLayout.indexOfChild(fileNameTile));
							extensionName.remove(fileLayout.indexOfChild(fileNameTile));
							fileLayout.removeView(fileNameTile);
							// The check is equality, so the link is hidden only when the count
							// sits exactly at limit. With limit 1, one tile hides it and deleting
							// that tile shows it again.
							if (fileLayout.getChildCount() == limit)
								uploadFile.setVisibility(View.GONE);
							else
								uploadFile.setVisibility(View.VISIBLE);
						}
					});

					fileLayout.addView(fileNameTile);

					// Checked after each add, so with limit 5 the fifth file hides the link and no
					// sixth can be chosen.
					if (fileLayout.getChildCount() == limit)
						uploadFile.setVisibility(View.GONE);
					else
						uploadFile.setVisibility(View.VISIBLE);
				}
			});
		chooser.showDialog();
	}

	/**
	 * Requests the books, chapters and topics linked to this class, builds lookup maps in the
	 * background, then fills the cascading spinners on the UI thread.
	 */
	private void getSpinnerValues() {
		// Positions 0 to 4 of this array supply programId, programMode, discplnId, stageId and
		// subjId for the request.
		final JSONArray sexnJSONArray = ServerMethods.sexnIds
				.get( index );

		LSAsyncTask asyncTask = new LSAsyncTask(this, new DoAsASyncTask() {

			@Override
			public void onPreExecute() {
			}

			@Override
			public Object doInBackground(Object... params) {

				ArrayList<NameValuePair> listForBookName = new ArrayList<NameValuePair>();
				listForBookName.add(new BasicNameValuePair("moduleId",
						"learningMgmtModule"));
				listForBookName.add(new BasicNameValuePair("operationId",
						"GET_BOOK_CHAPTER_TOPIC"));

				try {
					listForBookName.add(new BasicNameValuePair("subjId", ""
							+ sexnJSONArray.get(4)));
					listForBookName.add(new BasicNameValuePair("stageId", ""
							+ sexnJSONArray.get(3)));
					listForBookName.add(new BasicNameValuePair("programMode",
							"" + sexnJSONArray.get(1)));
					listForBookName.add(new BasicNameValuePair("discplnId", ""
							+ sexnJSONArray.get(2)));
					listForBookName.add(new BasicNameValuePair("programId", ""
							+ sexnJSONArray.get(0)));
				} catch (JSONException e) {
					// A missing entry is only logged. The request is still sent, lacking that
					// parameter and every one added after it.
					e.printStackTrace();
				}
				// The reply may be a JSONObject or some other object. Anything that is not a
				// JSONObject is returned unchanged, and onPostExecute then just hides the
				// spinners.
				Object message = ServerMethods
						.connectToServerJSON(listForBookName);

				if (message instanceof JSONObject) {
					JSONObject jobj = (JSONObject) message;

					// The maps are rebuilt only on a JSONObject reply; after any other reply they
					// keep their previous values, null on first load.
					bookNamesList = new ArrayList<String>();
					bookIdsList = new ArrayList<String>();
					chaptersIdData = new HashMap<String, ArrayList<String>>();
					chaptersNamesData = new HashMap<String, ArrayList<String>>();
					topicsIDData = new HashMap<String, ArrayList<String>>();
					topicsNamesData = new HashMap<String, ArrayList<String>>();

					JSONArray linkedBookList = MobileUtils.getJSONArray(jobj,
							"linkedBookList");

					if (linkedBookList != null) {
						int aLength = linkedBookList.length();
						if (aLength != 0) {
							// For each book, its id and name are stored at the same position
							// before its chapters are collected.
							for (int i = 0; i < aLength; i++) {
								JSONObject jo = MobileUtils.getJSONObject(
										linkedBookList, i);

								bookIdsList.add(MobileUtils.getJSONString(jo,
										"bookIdNo"));
								bookNamesList.add(MobileUtils.getJSONString(jo,
										"bookName"));

								JSONArray linkedChaptersList = MobileUtils
										.getJSONArray(jo, "linkedChaptersList");

								ArrayList<String> chapterIdsList = new ArrayList<String>();
								ArrayList<String> chapterNamesList = new ArrayList<String>();

								if (linkedChaptersList != null) {
									int bLength = linkedChaptersList.length();

									if (bLength > 0) {
										for (int j = 0; j < bLength; j++) {

											JSONObject jo2 = MobileUtils
													.getJSONObject(
															linkedChaptersList,
															j);

											chapterIdsList
													.add(MobileUtils
															.getJSONString(jo2,
																	"chapterId"));
											chapterNamesList
													.add(MobileUtils
															.getJSONString(jo2,
																	"chapterName"));

											ArrayList<String> topicIdsList = new ArrayList<String>();
											ArrayList<String> topicNamesList = new ArrayList<String>();

											JSONArray linkedTopicList = MobileUtils
													.getJSONArray(jo2,
															"linkedTopicList");

											if (linkedTopicList != null) {
												int cLength = linkedTopicList
														.length();

												if (cLength > 0) {
													for (int k = 0; k < cLength; k++) {
														JSONObject jo3 = MobileUtils
																.getJSONObject(
																		linkedTopicList,
																		k);

														topicIdsList
																.add(MobileUtils
																		.getJSONString(
																				jo3,
																				"topicId"));
														topicNamesList
																.add(MobileUtils
																		.getJSONString(
																				jo3,
																				"topicName"));
													}
												}
											}

											// Topics are keyed by chapter id alone, so a later
											// chapter with the same id replaces the earlier entry.
											topicsIDData.put(
													MobileUtils.getJSONString(
															jo2, "chapterId"),
													topicIdsList);
											topicsNamesData.put(
													MobileUtils.getJSONString(
															jo2, "chapterId"),
													topicNamesList);

										}
									}
								}

								// Each book gets an entry even when it has no chapters, holding
								// empty lists, so a lookup by any listed book id finds a list.
								chaptersIdData
										.put(MobileUtils.getJSONString(jo,
												"bookIdNo"), chapterIdsList);
								chaptersNamesData
										.put(MobileUtils.getJSONString(jo,
												"bookIdNo"),
												chapterNamesList);
							}
							// True marks that at least one book was parsed. An absent or empty
							// linkedBookList gives "No Data" instead.
							message = true;
						} else
							message = "No Data";
					} else
						message = "No Data";
				}
				return message;
			}

			@Override
			public void onProgressUpdate(Object... arg0) {
			}

			@Override
			public void onCancelled() {
			}

			@Override
			public void onCancelled(Object arg0) {
			}

			@Override
			public void onPostExecute(Object object) {
				booksSpinner = (Spinner) findViewById(R.id.up_book);
				chapterSpinner = (Spinner) findViewById(R.id.up_chap);
				topicSpinner = (Spinner) findViewById(R.id.up_topic);

				// Only a Boolean true builds the spinners. "No Data" or any other result hides all
				// three.
				if (object instanceof Boolean && (Boolean) object) {
					ArrayAdapter<String> bookAdapter = new ArrayAdapter<String>(
							UploadFile.this, R.layout.staff_suggestion,
							bookNamesList);
					booksSpinner.setAdapter(bookAdapter);

					booksSpinner
							.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
								@Override
								public void onItemSelected(
										AdapterView<?> arg0, View view,
										int pos, long id) {
									// Clears the chapter id when a new book is chosen. chapterName
									// and topicId keep their old values until a chapter is
									// selected.
									chapterId = "";

									// pos indexes bookIdsList and bookNamesList alike, because
									// both were filled in the same loop step.
									bookId = bookIdsList.get(pos);
									bookName = bookNamesList.get(pos);

									ArrayAdapter<String> chapterAdapter = new ArrayAdapter<String>(
											UploadFile.this,
											R.layout.staff_suggestion,
											chaptersNamesData.get(bookId));
									chapterSpinner.setAdapter(chapterAdapter);

									chapterSpinner
											.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
												@Override
												public void onItemSelected(
														AdapterView<?> arg0,
														View view, int pos,
														long id) {
													// Clears topicId for the new chapter, while
													// topicName keeps its old value until a topic is
													// selected.
													topicId = "";

													// The lookup uses the current bookId, so the chapter
													// position maps into the list of the book now
													// selected.
													chapterId = chaptersIdData
															.get(bookId)
															.get(pos);
													chapterName = chaptersNamesData
															.get(bookId)
															.get(pos);

													ArrayAdapter<String> topicAdapter = new ArrayAdapter<String>(
															UploadFile.this,
															R.layout.staff_suggestion,
															topicsNamesData
																	.get(chapterId));
													topicSpinner
															.setAdapter(topicAdapter);

													topicSpinner
															.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
																@Override
																public void onItemSelected(
																		AdapterView<?> arg0,
																		View view,
																		int pos,
																		long id) {
																	topicId = topicsIDData
																			.get(chapterId)
																			.get(pos);
																	topicName = topicsNamesData
																			.get(chapterId)
																			.get(pos);
																}

																@Override
																public void onNothingSelected(
																		AdapterView<?> arg0) {
																}
															});

												}

												@Override
												public void onNothingSelected(
														AdapterView<?> arg0) {
												}
											});
								}

								@Override
								public void onNothingSelected(
										AdapterView<?> arg0) {
								}
							});
				} else {
					booksSpinner.setVisibility(View.GONE);
					chapterSpinner.setVisibility(View.GONE);
					topicSpinner.setVisibility(View.GONE);
				}
			}
		});
		asyncTask.execute();
	}

	/**
	 * The picker view is inflated once and reused on every open. Each open wraps it in a new
	 * PopupWindow.
	 */
	private LinearLayout datePickerLayout;
	private DatePicker datePicker;
	/**
	 * Opens a date picker centred over the deadline field, preset to the date already in the field
	 * or to today.
	 */
	public void onClickDeadline() {
		Date date;
		if (TextUtils.isEmpty(deadline.getText().toString())) {
			date = new Date();
		} else {
			// Text that does not parse as dd-MM-yyyy falls back to the current date.
			SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
			try {
				date = formatter.parse(deadline.getText().toString());
			} catch (ParseException e) {
				e.printStackTrace();
				date = new Date();
			}
		}

		// On later opens, the method returns early if the reused layout is already on screen, so a
		// second tap cannot open a second popup on the same view.
		if (datePickerLayout == null) {
			datePickerLayout = (LinearLayout) getLayoutInflater().inflate(
					R.layout.staff_date_picker, null);
			datePicker = (DatePicker) (datePickerLayout.findViewById(R.id.datePicker));
		} else if (datePickerLayout.isShown())
			return;

		// getYear counts years from 1900 and getMonth from zero. DatePicker.updateDate takes a
		// full year and a zero-based month, so only the year needs the 1900 offset.
		datePicker.updateDate(date.getYear() + 1900, date.getMonth(),
				date.getDate());

		Button datePickerSet = (Button) datePickerLayout
				.findViewById(R.id.set);

		final PopupWindow datePopup = new PopupWindow(datePickerLayout,
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		datePopup.setBackgroundDrawable(getResources().getDrawable(
				R.color.transparent_white));
		datePopup.setFocusable(true);
		// Because the popup is focusable, it takes touch and key input while shown centred over
		// the deadline field.
		datePopup.showAtLocation(deadline, Gravity.CENTER, 0, 0);

		datePickerSet.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Date newDate = MobileUtils
						.newDateFromDatePicker(datePicker);

				// Only dates after today are accepted. Otherwise the popup stays open and a toast
				// asks for a later date.
				if (MobileUtils.isAfterToday(newDate)) {
					deadline.setText(MobileUtils
							.dateToString(newDate));
					datePopup.dismiss();
				} else
					Toast.makeText(UploadFile.this,
							"Select date after today",
							Toast.LENGTH_SHORT).show();

			}
		});

	}

	/***
	 * onclick event to process data on server directly
	 * 
	 * @param view
	 */
	public void onClickSubmit(View view) {
		if (!validData())
			return;

		// Builds and sends the upload on a background thread. The file lists and form values are
		// read there, at send time.
		LSAsyncTask asyncTask = new LSAsyncTask(this, new DoAsASyncTask() {

			@Override
			public void onPreExecute() {
			}

			@Override
			public Object doInBackground(Object... params) {
				JSONArray jsonArray = ServerMethods.sexnIds
						.get(index);

				Object obj = null;
				ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("moduleId",
						"learningMgmtModule"));

				// operationId selects assignment or study material upload and goes into the query
				// string, not the multipart body.
				if (isAssignment)
					nameValuePairs.add(new BasicNameValuePair("operationId",
							"UPLOAD_ASSIGNMENT"));
				else
					nameValuePairs.add(new BasicNameValuePair("operationId",
							"UPLOAD_STUDY_MAT"));

				try {
					String requestURL = LoginUtils.URL;

					StringBuilder sb = new StringBuilder();
					for (NameValuePair param : nameValuePairs) {
						sb.append(param.getName()).append("=")
								.append(param.getValue()).append("&");
					}

					// Each pair is appended as name=value&, so the query part reads
					// "moduleId=learningMgmtModule&operationId=UPLOAD_ASSIGNMENT&" for an
					// assignment.
					requestURL = requestURL + sb;
					String charset = "UTF-8";
					MultiPartUtility multipart = new MultiPartUtility(
							requestURL, charset);

					multipart.addFormField("xyz", "xyz");
					if (fileToUpload != null && !fileToUpload.isEmpty()) {
						// Field names carry the list position. The first file goes as file0 with
						// attachmentName0, extension0 and fileName0; the second as file1, and so
						// on.
						for (int i = 0; i < fileToUpload.size(); i++) {
							// Add a upload file to the request
							multipart.addFilePart("file" + i,
									fileToUpload.get(i));
							multipart.addFormField("attachmentName" + i,
									attachmentName.get(i));
							multipart.addFormField("extension" + i,
									extensionName.get(i));
							multipart.addFormField("fileName" + i,
									attachmentName.get(i));
						}
					}

					// Marks and deadline are sent as typed, and only for assignments.
					if (isAssignment) {
						multipart.addFormField("maxmarks",
								up_marks.getText().toString());
						multipart.addFormField("deadlineDate", deadline
								.getText().toString());
					}

					// Positions 5 to 8 of the class array supply sxnId, ssnYr, ssnGrp and ssnNo;
					// position 4 is subjId, as in the spinner request.
					multipart.addFormField("sxnId", "" + jsonArray.get(5));
					multipart.addFormField("subjId", "" + jsonArray.get(4));
					multipart.addFormField("ssnYr", jsonArray.get(6) + "");
					multipart.addFormField("ssnGrp", jsonArray.get(7) + "");
					multipart.addFormField("ssnNo", jsonArray.get(8) + "");
					multipart.addFormField("isNew", "true");
					multipart.addFormField("size", uploadFile.length() + "");
					multipart.addFormField("REMARKS", up_desc.getText().toString());
					multipart.addFormField("title", up_title.getText().toString());
					// These are the last spinner selections and may still be null or "" if nothing
					// was picked.
					multipart.addFormField("bookName", bookName);
					multipart.addFormField("bookIdNo", bookId);
					multipart.addFormField("chapterId", chapterId);
					multipart.addFormField("chapterName", chapterName);
					multipart.addFormField("topicId", topicId);
					multipart.addFormField("topicName", topicName);
					multipart.addFormField("xx", "vvv");

					// finish() returns the server reply as text, which must parse as a JSON
					// object. An IOException or JSONException leaves obj null.
					String response = multipart.finish();

					obj = new JSONObject(response);
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}

				return obj;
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

			@Override
			public void onPostExecute(Object result) {
				// When errorFlag is false, the screen closes and StaffLTListActivity.updateReq is
				// set. The server's message is toasted whether or not the upload succeeded.
				if (result != null && result instanceof JSONObject) {
					JSONObject jsonObject = (JSONObject) result;
					if (!MobileUtils.getJSONBoolean(jsonObject, "errorFlag")) {
						onBackPressed();
						StaffLTListActivity.updateReq = true;
					}
					Toast.makeText(UploadFile.this,
							MobileUtils.getJSONString(jsonObject, "message"),
							Toast.LENGTH_SHORT).show();
				} else
					Toast.makeText(
							UploadFile.this,
							result != null ? result.toString()
									: "Error occurred!!", Toast.LENGTH_SHORT)
							.show();
			}
		});
		asyncTask.execute();
	}

	/**
	 * Checks fields in this order: title, description, then deadline and marks for assignments,
	 * then files. It shows one toast for the first failure and returns false.
	 */
	private boolean validData() {
		if (TextUtils.isEmpty(up_title.getText())) {
			Toast.makeText(this, "Please enter title for resource",
					Toast.LENGTH_SHORT).show();
			return false;
		}
		if (TextUtils.isEmpty(up_desc.getText())) {
			Toast.makeText(this, "Please enter description for resource",
					Toast.LENGTH_SHORT).show();
			return false;
		}

		if (isAssignment) {
			if (TextUtils.isEmpty(deadline.getText())) {
				Toast.makeText(this, "Please select deadline date for resource",
						Toast.LENGTH_SHORT).show();
				return false;
			}
			if (TextUtils.isEmpty(up_marks.getText())) {
				Toast.makeText(this, "Please enter marks for resource",
						Toast.LENGTH_SHORT).show();
				return false;
			}
		}

		// A null list and an empty list get the same message.
		if (fileToUpload == null) {
			Toast.makeText(this, "Please select file to upload",
					Toast.LENGTH_SHORT).show();
			return false;
		} else if (fileToUpload.size() == 0) {
			Toast.makeText(this, "Please select file to upload",
					Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

}
