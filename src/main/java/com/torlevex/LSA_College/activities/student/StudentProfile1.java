/*
 * Shows a student's profile screen. A header with name, id and class comes from the launching
 * intent, and the picture is loaded by id. One server call fills the detail sections; each
 * returned entry is routed by a numeric type into the personal, fee, hostel or scholarship views.
 * The same screen serves the student's own view and a staff view, chosen by the isSelfProfile
 * extra, and the ALLOW_STU_IMAGE_EDITING permission decides whether the picture can be replaced. A
 * picked or taken image goes from onActivityResult to a background multipart upload, after which
 * the picture is fetched again.
 */
package com.torlevex.LSA_College.activities.student;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torlevex.LSA_College.R;
import com.torlevex.LSA_College.components.RoundedCornerImageView;
import com.torlevex.LSA_College.server.staff.ServerMethods;
import com.torlevex.LSA_College.system.common.DoAsASyncTask;
import com.torlevex.LSA_College.system.common.JSonHelper;
import com.torlevex.LSA_College.system.common.LSAsyncTask;
import com.torlevex.LSA_College.system.common.LoginUtils;
import com.torlevex.LSA_College.system.common.Utility;
import com.torlevex.LSA_College.util.common.ImageFetcher;
import com.torlevex.LSA_College.util.common.MobileUtils;
import com.torlevex.LSA_College.util.common.MultiPartUtility;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StudentProfile1 extends ActionBarBaseClass {

	/**
	 * Request codes that tell a gallery result from a camera result in onActivityResult, so the
	 * two values must differ.
	 */
	private final int chooseImageReq = 1111;
	private int takeImageReq = 5678;
	boolean isSelfProfile;
	/**
	 * The last loaded profile, hostel and scholarship objects. Each stays null until the server
	 * sends its entry type, and onClickEditProfile forwards all three as text.
	 */
	JSONObject jsonObject, hostelJson, scholarJson;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_student_profile_in_staff);

		Intent intent = getIntent();

		String studentId = intent.getStringExtra("studentId");
		String studentName = intent.getStringExtra("studentName");
		String classSxn = intent.getStringExtra("classSxn");
		// A missing extra reads as false, so a launch without it gets the staff layout.
		isSelfProfile = intent.getBooleanExtra("isSelfProfile", false);

		// Own profile: the edit button and the picture's enabled state both follow the
		// ALLOW_STU_IMAGE_EDITING permission.
		if (isSelfProfile) {

			boolean isEditable = MobileUtils.getJSONBoolean(
					LoginUtils.modulePermissions, "ALLOW_STU_IMAGE_EDITING");
			if (isEditable) {

				findViewById(R.id.spm_user_round_image).setEnabled(true);
				findViewById(R.id.edit_pro_bt).setVisibility(View.VISIBLE);
			} else {

				findViewById(R.id.spm_user_round_image).setEnabled(false);
				findViewById(R.id.edit_pro_bt).setVisibility(View.GONE);
			}
		} else {

			// Staff view: back navigation and the per-student attendance and results buttons
			// replace editing.
			showBackButton();
			hideAttendanceButton();
			findViewById(R.id.edit_pro_bt).setVisibility(View.GONE);
			findViewById(R.id.spm_user_round_image).setEnabled(false);
			findViewById(R.id.student_attendance_bt).setVisibility(View.VISIBLE);
			findViewById(R.id.student_results_bt).setVisibility(View.VISIBLE);
		}

		// The header is filled at once from the extras, while the detail sections arrive later
		// from the server.
		setMiniProfileData(studentId, studentName, classSxn);
		setCompleteProfileData(studentId);
	}

	/**
	 * Fills the header from the passed strings without waiting for the server and starts the
	 * picture download. When editing is permitted, it also attaches the photo dialog to the
	 * picture.
	 */
	private void setMiniProfileData(String studentId, String studentName,
			String classSxn) {

		TextView name, id, branch;

		name = (TextView) findViewById(R.id.tv_name);
		name.setText(studentName);

		id = (TextView) findViewById(R.id.tv_id);
		id.setText(studentId);

		branch = (TextView) findViewById(R.id.tv_branch);
		branch.setText(classSxn);

		RelativeLayout rlMiniProfile = (RelativeLayout) findViewById(R.id.csps_rl_mini_profile);

		RoundedCornerImageView image = (RoundedCornerImageView) findViewById(R.id.spm_user_round_image);

		int roundedImageBounds = (int) getResources().getDimension(
				R.dimen.img_bounds);

		ImageFetcher imgFetcher = new ImageFetcher(getApplicationContext(),
				image, roundedImageBounds);
		// The URL is the image base with the id appended directly; for example, id "S12" requests
		// IMAGE_URL + "S12".
		imgFetcher.executeOnExecutor(
				threadPoolExecutor,
				LoginUtils.IMAGE_URL + studentId);

		// The permission is read again here whatever isSelfProfile is. In the staff view, onCreate
		// has already disabled the picture, and setClickable does not change that enabled state.
		boolean isEditable = MobileUtils.getJSONBoolean(
				LoginUtils.modulePermissions, "ALLOW_STU_IMAGE_EDITING");
		if (isEditable) {

			image.setClickable(true);
			image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final CharSequence[] items = { "Take Photo",
							"Choose from Library", "Cancel" };
					AlertDialog.Builder builder = new AlertDialog.Builder(
							StudentProfile1.this);
					builder.setTitle("Add Photo!");
					builder.setItems(items, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int item) {
							// Items are matched by their label text, so renaming an entry in items
							// needs the same change in these equals checks.
							if (items[item].equals("Take Photo")) {

								if (getPackageManager().hasSystemFeature(
										PackageManager.FEATURE_CAMERA)) {

									// With no output URI given, the camera app returns only a
									// small bitmap in the "data" extra, which onActivityResult
									// reads.
									Intent intent = new Intent(
											MediaStore.ACTION_IMAGE_CAPTURE);
									startActivityForResult(intent, takeImageReq);
								} else {
									Toast.makeText(StudentProfile1.this,"Camera not supported", Toast.LENGTH_LONG).show();
								}
							} else if (items[item]
									.equals("Choose from Library")) {
								// Picks from the shared image collection; onActivityResult later
								// resolves the returned URI to a file path.
								Intent intent = new Intent(Intent.ACTION_PICK,
										MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
								intent.setType("image/*");
								startActivityForResult(Intent.createChooser(
										intent, "Select File"), chooseImageReq);
							} else if (items[item].equals("Cancel")) {
								dialog.dismiss();
							}
						}
					});
					builder.show();
				}
			});
		} else {
			image.setClickable(false);
		}
	}

	/**
	 * Hides the detail scroll view, then requests STUDENT_PROFILE for this id on a background
	 * thread. Back on the UI thread, it routes each returned entry by its "type" to a section
	 * filler.
	 */
	private void setCompleteProfileData(String studentId) {

		findViewById(R.id.scrollView).setVisibility(View.GONE);
		new LSAsyncTask<>(this, new DoAsASyncTask() {

			@Override
			public Object doInBackground(Object... args) {

				ArrayList<BasicNameValuePair> arrayList = new ArrayList<>();
				arrayList.add(new BasicNameValuePair("moduleId",
						"learningMgmtModule"));
				arrayList.add(new BasicNameValuePair("operationId",
						"STUDENT_PROFILE"));

				arrayList.add(new BasicNameValuePair("studentId", studentId));

				// Returns either a JSONArray of typed entries or a String, which onPostExecute
				// treats as failure.
				return ServerMethods.connectToServerJSONArray(arrayList);
			}

			@Override
			public void onPreExecute() {

			}

			@Override
			public void onProgressUpdate(Object... arg0) {

			}

			@Override
			public void onCancelled() {

			}

			@Override
			public void onCancelled(Object result) {

			}

			@Override
			public void onPostExecute(Object result) {

				// A String result shows the not-found view, and the scroll view stays hidden,
				// since only setProfile makes it visible again.
				if (result instanceof String) {
					findViewById(R.id.notFound).setVisibility(View.VISIBLE);
				} else {
					JSONArray jsonArray = (JSONArray) result;
					if (jsonArray != null) {

						// A JSONException skips only the entry that caused it; later entries are
						// still processed.
						for (int i = 0; i < jsonArray.length(); i++) {
							try {
								HashMap<String, Object> hm = JSonHelper
										.jsonToHM((JSONObject) jsonArray.get(i));
								int type = (int) hm.get("type");
								// Type 0 carries personal data with bills, 2 carries hostel data
								// and 9 carries scholarship data; any other type is ignored.
								switch (type) {

								case 0:
									jsonObject = (JSONObject) hm.get("obj");
									setProfile(jsonObject);

									JSONArray billJsonArray = MobileUtils
											.getJSONArray(jsonObject,
													"billDetailsRDTOList");

									// Only the first bill entry is shown as the fee summary.
									JSONObject feesJson = MobileUtils.getJSONObject(
											billJsonArray, 0);
									setFeesData(feesJson);

									break;

								case 2:
									hostelJson = (JSONObject) hm.get("obj");
									setHostelData(hostelJson);
									break;

								case 9:
									scholarJson = (JSONObject) hm.get("obj");
									setScholarshipData(scholarJson);
									break;
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

					}
				}
			}
		}).execute();
	}

	/**
	 * Each of the three fee fields goes to a label/value pair. An exception stops the rest, so
	 * fields after the failing one stay unset.
	 */
	private void setFeesData(JSONObject feesJson) {
		try {

			Utility.setTextView(
					(TextView) findViewById(R.id.personalDetailsTotalFees),
					(TextView) findViewById(R.id.totalFeesTV),
					MobileUtils.getJSONString(feesJson, "totalFee"));
			Utility.setTextView(
					(TextView) findViewById(R.id.personalDetailsFeesPaid),
					(TextView) findViewById(R.id.feesPaidTV),
					MobileUtils.getJSONString(feesJson, "feesPaid"));
			Utility.setTextView(
					(TextView) findViewById(R.id.personalDetailsDues),
					(TextView) findViewById(R.id.duesTV),
					MobileUtils.getJSONString(feesJson, "feesDue"));

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setScholarshipData(JSONObject scholarshipJson) {
		try {
			Utility.setTextView((TextView) findViewById(R.id.personalDetailsScholarshipName), (TextView) findViewById(R.id.scholarshipNameTV), MobileUtils.getJSONString(scholarshipJson, "scholarshipName"));
			Utility.setTextView((TextView) findViewById(R.id.personalDetailsScholarshipAmount), (TextView) findViewById(R.id.scholarshipAmountTV), MobileUtils.getJSONString(scholarshipJson, "scholarshipAmount"));
			Utility.setTextView((TextView) findViewById(R.id.personalDetailsScholarshipDetails), (TextView) findViewById(R.id.scholarshipDetailsTV), MobileUtils.getJSONString(scholarshipJson, "scholarshipDetails"));

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setHostelData(JSONObject hostelJson) {
		try {
			// reqHostel is read from jsonObject, the type 0 object, not from hostelJson. If that
			// entry has not arrived yet, the exception is caught and no hostel field is set. A
			// true reqHostel shows "Hostel Requested"; otherwise hstlFlg 1 gives "Yes" and any
			// other value "No".
			Utility.setTextView((TextView) findViewById(R.id.personalDetailsAvailingHostel), (TextView) findViewById(R.id.availingHostelTV), (jsonObject.getBoolean("reqHostel")) ? "Hostel Requested"
									:(MobileUtils.getJSONInt(hostelJson, "hstlFlg") == 1) ? "Yes" : "No");
			Utility.setTextView((TextView) findViewById(R.id.hostelDetailsHostelName), (TextView) findViewById(R.id.hostelNameTV), MobileUtils.getJSONString(hostelJson, "hostelName"));
			Utility.setTextView((TextView) findViewById(R.id.hostelDetailsRoomNo), (TextView) findViewById(R.id.roomNoTV), MobileUtils.getJSONString(hostelJson, "room"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Called after super so the given animations replace the default transition for this exit.
		overridePendingTransition(R.anim.student_slide_in_right,
				R.anim.student_slide_out_left);
	}

	/**
	 * Runs when the activity is reused with a new intent. setIntent keeps getIntent in
	 * onClickStudentRecords in step with the new student. The button visibility set in onCreate is
	 * not recomputed.
	 */
	@Override
	protected void onNewIntent(Intent intent) {

		setIntent(intent);
		String studentId = intent.getStringExtra("studentId");
		String studentName = intent.getStringExtra("studentName");
		String classSxn = intent.getStringExtra("classSxn");
		isSelfProfile = intent.getBooleanExtra("isSelfProfile", false);

		setMiniProfileData(studentId, studentName, classSxn);
		setCompleteProfileData(studentId);
	}

	/**
	 * Stores the object and fills the personal fields. Because getString throws on a missing key,
	 * a missing key stops the remaining fields. The scroll view is made visible afterwards in
	 * either case.
	 */
	private void setProfile(Object obj) {

		jsonObject = (JSONObject) obj;

		try {

			String gender = jsonObject.getString("stuGender");

			TextView genderTv = (TextView) findViewById(R.id.personalDetailsGender);

			// Only the first letter counts: "male" gives "Male" and "F" gives "Female", while
			// anything else, such as "Other", is upper-cased to "OTHER".
			if (gender.startsWith("M") || gender.startsWith("m")) {
				genderTv.setText("Male");
			} else if (gender.startsWith("F") || gender.startsWith("f")) {
				genderTv.setText("Female");
			} else {
				genderTv.setText(gender.toUpperCase());
			}

			Utility.setTextView((TextView) findViewById(R.id.personalDetailsPhoneNo), (TextView) findViewById(R.id.phoneTV), jsonObject.getString("phone"));
			// The "dob" string is parsed with the lenient Date(String) constructor and shown as,
			// for example, "05 March, 2001"; text it cannot parse is shown as sent.
			String dob = jsonObject.getString("dob");
			try {
				dob = new SimpleDateFormat("dd MMMM, yyyy").format(new Date(dob));
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
			Utility.setTextView((TextView) findViewById(R.id.personalDetailsDOB), (TextView) findViewById(R.id.dobTV), dob);
			Utility.setTextView((TextView) findViewById(R.id.personalDetailsEmailId), (TextView) findViewById(R.id.emailTV), jsonObject.getString("emailId"));
			Utility.setTextView((TextView) findViewById(R.id.personalDetailsMothersName), (TextView) findViewById(R.id.motherTV), jsonObject.getString("motherName"));
			Utility.setTextView((TextView) findViewById(R.id.personalDetailsFathersName), (TextView) findViewById(R.id.fatherTV), jsonObject.getString("fatherName"));

			// For example, "12 Main St, , " trims to "12 Main St". If every character is a space
			// or comma, the loop ends at i = -1 and the address becomes empty.
			String temp = jsonObject.getString("address");
			if (!TextUtils.isEmpty(temp)) {
				int i = temp.length() - 1;
				char[] addressArray = temp.toCharArray();

				// strip trailing spaces and commas
				for (i = temp.length() - 1; i >= 0; i--) {
				    if (addressArray[i] != ' ' && addressArray[i] != ',') {
						break;
                    }
				}
                temp = new String(addressArray, 0, i+1);
			}
			Utility.setTextView((TextView) findViewById(R.id.personalDetailsAddress), (TextView) findViewById(R.id.addressTV), temp);
			Utility.setTextView((TextView) findViewById(R.id.personalDetailsNationality), (TextView) findViewById(R.id.nationalityTV), jsonObject.getString("nationality"));
			Utility.setTextView((TextView) findViewById(R.id.personalDetailsPostalCode), (TextView) findViewById(R.id.postalcodeTV), jsonObject.getString("postalCode"));

		} catch (JSONException e) {
			e.printStackTrace();
		}
		findViewById(R.id.scrollView).setVisibility(View.VISIBLE);
	}

	public void onClickEditProfile(View view) {

		Intent intent = new Intent(this, EditProfileStudentActivity.class);
		// String.valueOf turns a section that has not loaded yet (null) into the text "null".
		intent.putExtra("personalJson", String.valueOf(jsonObject));
		intent.putExtra("hostelJson", String.valueOf(hostelJson));
		intent.putExtra("scholarJson", String.valueOf(scholarJson));
		startActivity(intent);
	}

	/** Staff's view: the student's attendance or results, with the studentId and studentName this profile got. */
	public void onClickStudentRecords(View view) {
		// Any view other than the attendance button opens the performance screen. Every extra of
		// the current intent is copied across.
		startActivity(new Intent(this, view.getId() == R.id.student_attendance_bt
				? com.torlevex.LSA_College.activities.staff.StudentAttendanceActivity.class
				: com.torlevex.LSA_College.activities.staff.StudentPerformanceActivity.class).putExtras(getIntent()));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than OK, such as a cancelled picker or camera, ends with the "Select
		// another Image" toast.
		if (resultCode == RESULT_OK) {

			File destination = null;

			if (requestCode == chooseImageReq) {

				// A null URI, a null resolved path or a file that does not exist all leave
				// destination null, which the size check below rejects.
				Uri uri = data.getData();
				if (uri != null) {

					String path = getRealPathFromURI(uri);

					if (path != null) {
						File f = new File(path);
						destination = f;
					}

					if (destination != null && !destination.exists()) {
						destination = null;
					}
				} else {
					destination = null;
				}

			} else if (requestCode == takeImageReq) {

				// The thumbnail is compressed to JPEG at quality 90 and written under a
				// millisecond-timestamp name in the external storage root. A failed write is only
				// logged, and the exists check below then rejects the file.
				Bitmap bitmap = (Bitmap) data.getExtras().get("data");
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				
				if (bitmap != null) {
					
					bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bytes);

					destination = new File(Environment
							.getExternalStorageDirectory(),
							System.currentTimeMillis() + ".jpg");
					
					FileOutputStream fo;
					try {
						destination.createNewFile();
						fo = new FileOutputStream(destination);
						fo.write(bytes.toByteArray());
						fo.close();
					} catch (IOException e) {
						e.printStackTrace();
					}

				} else {
					destination = null;
				}
			}

			// A final copy is needed because the anonymous task below cannot capture the
			// reassigned destination.
			final File finalDestination = destination;

			// image must be smaller than 10 MB
			if (finalDestination != null && finalDestination.exists() && finalDestination.length() < Math
					.pow(1024, 2) * 10) {

				new LSAsyncTask<>(this, new DoAsASyncTask() {

					@Override
					public void onPreExecute() {
					}

					@Override
					public Object doInBackground(Object... arg0) {
						return uploadImage(finalDestination);
					}

					@Override
					public void onPostExecute(Object result) {

						// A null result from uploadImage (an I/O or parse error) gives the generic
						// toast. Otherwise the server's "message" is shown whether or not
						// errorFlag is set.
						if (result != null && result instanceof JSONObject) {

							JSONObject obj = (JSONObject) result;

							// upload succeeded, reload the profile image
							if (!MobileUtils.getJSONBoolean(obj, "errorFlag")) {

								RoundedCornerImageView image = (RoundedCornerImageView) findViewById(R.id.spm_user_round_image);

								int roundedImageBounds = (int) getResources()
										.getDimension(R.dimen.img_bounds);

								ImageFetcher.cache.remove(LoginUtils.IMAGE_URL + studentId); // else the cached old picture comes back
								ImageFetcher imgFetcher = new ImageFetcher(
										getApplicationContext(), image,
										roundedImageBounds);
								imgFetcher.executeOnExecutor(
										threadPoolExecutor,
										LoginUtils.IMAGE_URL + studentId);

							}
							Toast.makeText(StudentProfile1.this,
									MobileUtils.getJSONString(obj, "message"),
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(StudentProfile1.this,
									"Some error occurred ,try again later",
									Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onProgressUpdate(Object... progress) {
					}

					@Override
					public void onCancelled() {
					}

					@Override
					public void onCancelled(Object result) {
					}

				}).execute();
			} else {
				Toast.makeText(this, "Select another Image",
						Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(this, "Select another Image",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Starts from the URI's own path. When the resolver returns a cursor, the path is replaced by
	 * the DATA column of the first row, or by null if that column is absent; with no cursor, the
	 * URI path is returned unchanged.
	 */
	private String getRealPathFromURI(Uri contentUri) {

		Cursor cursor = getContentResolver().query(contentUri, null, null,
				null, null);

		String result = contentUri.getPath();

		if (cursor != null) {
			cursor.moveToFirst();
			int idx = cursor
					.getColumnIndex(MediaStore.Files.FileColumns.DATA);
			if (idx != -1)
				result = cursor.getString(idx);
			else
				result = null;

			cursor.close();
		}
		return result;
	}

	/**
	 * Runs inside doInBackground, off the UI thread. It sends the file as the multipart part
	 * "file" to the CHANGE_PROFILE_PIC_STU URL built from LoginUtils.URL and parses the response
	 * text as a JSONObject. I/O and JSON errors are logged and return null.
	 */
	private Object uploadImage(File file) {

		try {

			String requestURL = LoginUtils.URL
					+ "moduleId=studentProfileModule&operationId=CHANGE_PROFILE_PIC_STU";

			MultiPartUtility multipart = new MultiPartUtility(requestURL,
					"UTF-8");

			multipart.addFilePart("file", file);

			String response = multipart.finish();

			JSONObject json = new JSONObject(response);
			return json;

		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
}
