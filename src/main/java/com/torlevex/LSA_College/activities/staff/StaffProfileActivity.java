/*
 * Shows a staff member's full profile and lets them replace their profile picture. On creation it
 * loads the profile JSON, from the server when online or from the locally cached copy when
 * offline, and fills the labelled rows. It also loads the current picture through ImageFetcher.
 * Tapping the picture offers camera or gallery; the chosen image comes back through
 * onActivityResult, is checked for size and uploaded in the background. On success the cached
 * picture is evicted and fetched again.
 */
package com.torlevex.LSA_College.activities.staff;

import android.app.Activity;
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
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torlevex.LSA_College.R;
import com.torlevex.LSA_College.components.RoundedCornerImageView;
import com.torlevex.LSA_College.server.staff.ServerMethods;
import com.torlevex.LSA_College.system.common.DoAsASyncTask;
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
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class StaffProfileActivity extends LSAStaffActionBarBaseClass {
	RelativeLayout relativeLayout;
	/**
	 * Request codes that let onActivityResult tell a gallery pick (1234) from a camera capture
	 * (5678); they only need to differ from each other.
	 */
	final int chooseImageReq=1234;
	private int takeImageReq=5678;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.staff_profile_complete);
		relativeLayout=(RelativeLayout) findViewById(R.id.mini_profile);
		LinearLayout linearLayout=new LinearLayout(this);
		linearLayout.setLayoutParams(new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		linearLayout.setGravity(Gravity.CENTER);
		ProgressBar progressBar=new ProgressBar(this,null,android.R.attr.progressBarStyleLargeInverse);
		progressBar.setIndeterminate(true);
		linearLayout.addView(progressBar);
		// Starts the profile load before the picture fetch below; the two run independently and
		// fill different views.
		setProfileData();
		RoundedCornerImageView roundedCornerImageView=(RoundedCornerImageView) findViewById(R.id.spm_user_round_image);
		roundedCornerImageView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The click handler below matches the chosen entry by its text, so changing these
				// labels means changing the equals checks too.
				final CharSequence[] items = { "Take Photo", "Choose from Library",
						"Cancel" };

				AlertDialog.Builder builder = new AlertDialog.Builder(StaffProfileActivity.this);
				builder.setTitle("Add Photo!");
				builder.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int item) {
						if (items[item].equals("Take Photo")) {

							// Devices without a camera get a toast instead of an intent, so
							// takeImageReq is only ever started when a camera exists.
							if (getPackageManager().hasSystemFeature(
									PackageManager.FEATURE_CAMERA)) {
								// No output URI is given, so the camera app returns only a small
								// bitmap in the "data" extra, which onActivityResult reads.
								Intent intent = new Intent(
										MediaStore.ACTION_IMAGE_CAPTURE);
								startActivityForResult(intent, takeImageReq);
							} else {
								Toast.makeText(StaffProfileActivity.this,
										"Camera not supported", Toast.LENGTH_LONG).show();
							}
						} else if (items[item].equals("Choose from Library")) {
							Intent intent = new Intent(
									Intent.ACTION_PICK,
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
							intent.setType("image/*");
							startActivityForResult(
									Intent.createChooser(intent, "Select File"),
									chooseImageReq);
						} else if (items[item].equals("Cancel")) {
							dialog.dismiss();
						}
					}
				});
				builder.show();
			}
		});
		
		// The bounds come from a dimension resource and are converted to whole pixels by the int
		// cast, for example 120.5 becomes 120.
		final int defaultBoundsInt=(int) getResources().getDimension(R.dimen.img_bounds);
		
		// The same URL string is the cache key that the upload's success path removes, so both
		// places must build it identically.
		new ImageFetcher(getApplication(), roundedCornerImageView,defaultBoundsInt).executeOnExecutor(threadPoolExecutor, LoginUtils.URL+"moduleId=staffProfileModule&operationId=FETCH_PROFILE_PIC");
	}
	
	
	@Override
	public void onBackPressed() {
		// After the default back handling, the home page is started with CLEAR_TOP so an existing
		// instance is reused, and this screen is finished.
		super.onBackPressed();
		Intent intent = new Intent(this, StaffHomePageNew.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Stays null unless one of the two branches below produces a file, which makes the size
		// check below fall through to the "Select another Image" toast.
		File selectedFile = null;

		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == chooseImageReq) {
				// for choose from gallery
				Uri selectedImageUri = data.getData();
				if (selectedImageUri != null) {
					String filePath = getRealPathFromURI(selectedImageUri);
					// A null path, for example a provider without a DATA column, leaves
					// selectedFile null.
					File pickedFile=(filePath != null) ? new File(filePath) : null;
					if(pickedFile!=null && pickedFile.exists()){
						selectedFile = pickedFile;
					}
					
				}
			} else if (requestCode == takeImageReq) {
				// for take Photo
				Bitmap bitmap = (Bitmap) data.getExtras().get("data");
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				if (bitmap != null) {

					// Compressed as JPEG at quality 90 into memory, then written to a file in the
					// external storage root named by the current time in milliseconds.
					bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
					File f = new File(Environment.getExternalStorageDirectory(),
							System.currentTimeMillis() + ".jpg");
					try {
						f.createNewFile();
						FileOutputStream fo = new FileOutputStream(f);
						fo.write(bytes.toByteArray());
						fo.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					// Assigned even when writing failed; the exists and length check below then
					// decides whether it is uploaded.
					selectedFile = f;
				}

			}
			
			// only upload existing images smaller than 10 MB
			if (selectedFile != null && (selectedFile.exists()) && selectedFile.length() < 10485760) {	
				// A final copy is needed because the anonymous task reads it from its background
				// thread.
				final File finalDestination=selectedFile;
				new LSAsyncTask<>(this, new DoAsASyncTask() {

					@Override
					public void onPreExecute() {
						
					}

					@Override
					public Object doInBackground(Object... params) {
						// Returns a JSONObject or null, and onPostExecute below distinguishes the
						// two.
						return uploadImageNew(finalDestination);
					}

					@Override
					public void onProgressUpdate(Object... objects) {

					}

					@Override
					public void onCancelled(Object result) {

					}

					@Override
					public void onCancelled() {

					}

					@Override
					public void onPostExecute(Object result) {
						if (result != null && result instanceof JSONObject) {
							JSONObject objJSONObject = (JSONObject) result;
							// The picture is refetched only when the server reports no error, but
							// the server's message is toasted in both cases.
							if(!MobileUtils.getJSONBoolean(objJSONObject, "errorFlag")){
								final int defaultBoundsInt=(int) getResources().getDimension(R.dimen.img_bounds);
								RoundedCornerImageView roundedCornerImageView=(RoundedCornerImageView) findViewById(R.id.spm_user_round_image);
								
								ImageFetcher.cache.remove(LoginUtils.URL+"moduleId=staffProfileModule&operationId=FETCH_PROFILE_PIC"); // else the cached old picture comes back
								new ImageFetcher(getApplication(), roundedCornerImageView,defaultBoundsInt).executeOnExecutor(LSAStaffActionBarBaseClass.threadPoolExecutor, LoginUtils.URL+"moduleId=staffProfileModule&operationId=FETCH_PROFILE_PIC");
								
							}
							Toast.makeText(
									StaffProfileActivity.this,
									MobileUtils.getJSONString(objJSONObject,
											"message"),
									Toast.LENGTH_SHORT).show();
						} else {
							// Reached when uploadImageNew returned null, after an I/O or JSON
							// parse failure.
							Toast.makeText(StaffProfileActivity.this,
									"Some error occurred ,try again later",
									Toast.LENGTH_SHORT).show();
						}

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
	 * Resolves a content URI to a file path through the MediaStore DATA column. It returns the
	 * plain URI path only when the query yields no cursor, and null when the cursor lacks that
	 * column.
	 */
	private String getRealPathFromURI(Uri contentUri) {
		String fileName = null;
		Cursor cursor = getContentResolver().query(contentUri, null,
				null, null, null);
		// without a cursor the plain URI path is used
		fileName = contentUri.getPath();
		if (cursor != null) {
			// Only the first row is read; a picked image URI refers to one item.
			cursor.moveToFirst();
			int idx = cursor
					.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
			if (idx != -1) {
				fileName = cursor.getString(idx);
			} else {
				fileName=null;
			}
			cursor.close();
		}
		return fileName;
	}
	
	
	public void setProfileData() {

		// These two pairs are both the request parameters and, through urlBuilder, the key under
		// which the response is cached for offline use.
		final List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("moduleId",
				"staffProfileModule"));
		nameValuePairs.add(new BasicNameValuePair("operationId",
				"FETCH_COMPLETE_PROFILE"));

		if (Utility.isConnectedToNetwork(this)) {
			new LSAsyncTask<>(this, new DoAsASyncTask() {

				@Override
				public void onPreExecute() {

				}

				@Override
				public Object doInBackground(Object... params) {
					return ServerMethods.connectToServerJSON(nameValuePairs);
				}

				@Override
				public void onProgressUpdate(Object... params) {

				}

				@Override
				public void onCancelled(Object result) {

				}

				@Override
				public void onCancelled() {

				}

				@Override
				public void onPostExecute(Object result) {
					// Only JSON responses are cached, but any result is passed on, and the
					// renderer ignores anything that is not a JSONObject.
					if(result instanceof JSONObject){
						Utility.insertToCommon(StaffProfileActivity.this,
								Utility.urlBuilder(nameValuePairs), result.toString());
					}
					StaffProfileActivity.this.onPostExecute(result);


				}
			}).execute();

		} else {
			String jsonStringFromCommon = Utility.jsonFromCommon(this,
					Utility.urlBuilder(nameValuePairs));
			if (jsonStringFromCommon == null) {
				// With nothing cached, an empty object is parsed. Rendering then stops at the
				// first missing field, and the views keep their layout text.
				jsonStringFromCommon = "{}";
			}
			try {
				JSONObject jsonObject = new JSONObject(jsonStringFromCommon);
				onPostExecute(jsonObject);

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Fills the profile views from the JSON. Every field is read with get and a String cast, so a
	 * missing key throws JSONException and a JSON null throws ClassCastException; either one stops
	 * the rest, and rows already set stay filled.
	 */
	private void onPostExecute(Object result){
		try {
			if (result instanceof JSONObject) {
				JSONObject jsonObject = (JSONObject) result;
				((TextView) findViewById(R.id.spm_name)).setText((String) jsonObject
						.get("name"));
				((TextView) findViewById(R.id.spm_id)).setText((String) jsonObject
						.get("staffId") + ". " + (String) jsonObject.get("staffType"));
				((TextView) findViewById(R.id.spm_designation)).setText((String) jsonObject
						.get("designation"));

				// Any gender value other than "M", in any case, is shown as Female.
				Utility.setTextView(((TextView) findViewById(R.id.spc_gender)), ((TextView) findViewById(R.id.textView1)), 
						"M".equalsIgnoreCase((String) jsonObject.get("gender"))?"Male":"Female");
				// For the rows below, a value of "N/A" in any case is shown as "--", and any other
				// value is shown unchanged.
				Utility.setTextView( ((TextView) findViewById(R.id.spc_blood_group)), ((TextView) findViewById(R.id.textView5)), 
						(((String) jsonObject.get("bloodGroup")).equalsIgnoreCase("N/A"))?"--":(String)jsonObject.get("bloodGroup") );
				Utility.setTextView( ((TextView) findViewById(R.id.spc_marital_status)), ((TextView) findViewById(R.id.textView10)), 
						(((String) jsonObject.get("maritalStatus")).equalsIgnoreCase("N/A"))?"--":(String)jsonObject.get("maritalStatus") );
				String s1 = (String) jsonObject.get("dob");
				try
				{
					// Drops the last 11 characters, so a 21-character value keeps its first 10. A
					// shorter value throws, is caught, and the full string is shown instead.
					s1 = s1.substring(0, s1.length() - 11);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				Utility.setTextView(((TextView) findViewById(R.id.spc_dob)), ((TextView) findViewById(R.id.textView3)), s1);
				Utility.setTextView(((TextView) findViewById(R.id.spc_religion)), ((TextView) findViewById(R.id.Religion)), 
						(((String) jsonObject.get("religion")).equalsIgnoreCase("N/A"))?"--":(String)jsonObject.get("religion") );
				
				// The same row shows the spouse name when one is present and non-empty, otherwise
				// the father's name.
				if(JSONObject.NULL.equals(jsonObject.get("spouseName")) || ((String) jsonObject.get("spouseName")).equals("")){
					Utility.setTextView(((TextView) findViewById(R.id.spc_fathers_name)),
							((TextView) findViewById(R.id.textView12)),
							(((String) jsonObject.get("fatherName")).equalsIgnoreCase("N/A"))?"--":(String)jsonObject.get("fatherName") );
				}else{
					Utility.setTextView(((TextView) findViewById(R.id.spc_fathers_name)),
							((TextView) findViewById(R.id.textView12)),
							(((String) jsonObject.get("spouseName")).equalsIgnoreCase("N/A"))?"--":(String)jsonObject.get("spouseName") );
				}
				
				Utility.setTextView(((TextView) findViewById(R.id.spc_mothers_name)),
						((TextView) findViewById(R.id.textView14)),
						(((String) jsonObject.get("motherName")).equalsIgnoreCase("N/A"))?"--":(String)jsonObject.get("motherName") );
				Utility.setTextView(((TextView) findViewById(R.id.spc_staff_group)), ((TextView) findViewById(R.id.textView18)), 
						(((String) jsonObject.get("staffGroup")).equalsIgnoreCase("N/A"))?"--":(String)jsonObject.get("staffGroup") );
				Utility.setTextView(((TextView) findViewById(R.id.spc_job_status)), ((TextView) findViewById(R.id.textView20)), 
						(((String) jsonObject.get("jobStatus")).equalsIgnoreCase("N/A"))?"--":(String)jsonObject.get("jobStatus") );
				Utility.setTextView(((TextView) findViewById(R.id.spc_status)), ((TextView) findViewById(R.id.textView22)), 
						(((String) jsonObject.get("status")).equalsIgnoreCase("N/A"))?"--":(String)jsonObject.get("status") );
				Utility.setTextView(((TextView) findViewById(R.id.spc_acc_no)), ((TextView) findViewById(R.id.textView24)), 
						(((String) jsonObject.get("acctNo")).equalsIgnoreCase("N/A"))?"--":(String)jsonObject.get("acctNo") );
				Utility.setTextView(((TextView) findViewById(R.id.spc_pf_no)), ((TextView) findViewById(R.id.textView28)), 
						(((String) jsonObject.get("pfNo")).equalsIgnoreCase("N/A"))?"--":(String)jsonObject.get("pfNo") );
				Utility.setTextView(((TextView) findViewById(R.id.spc_pan_no)), ((TextView) findViewById(R.id.textView30)), 
						(((String) jsonObject.get("panNo")).equalsIgnoreCase("N/A"))?"--":(String)jsonObject.get("panNo") );
				s1 = (String) jsonObject.get("doj");
				try
				{
					// Same trimming as the date of birth: the last 11 characters are dropped, or
					// the whole value is kept when it is too short.
					s1 = s1.substring(0, s1.length() - 11);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				Utility.setTextView(((TextView) findViewById(R.id.spc_doj)), ((TextView) findViewById(R.id.textView26)), s1);
				Utility.setTextView(((TextView) findViewById(R.id.spc_campus)), ((TextView) findViewById(R.id.textView_c)), 
						(((String) jsonObject.get("campus")).equalsIgnoreCase("N/A"))?"--":(String)jsonObject.get("campus") );

				Utility.setTextView(((TextView) findViewById(R.id.spc_office_ph_no)), ((TextView) findViewById(R.id.textView32)), 
						(((String) jsonObject.get("officePhoneNo")).equalsIgnoreCase("N/A"))?"--":(String)jsonObject.get("officePhoneNo") );
				Utility.setTextView(((TextView) findViewById(R.id.spc_email)), ((TextView) findViewById(R.id.textView34)), 
						(((String) jsonObject.get("email")).equalsIgnoreCase("N/A"))?"--":((String)jsonObject.get("email")).toLowerCase() );
				// Stores the email in a static field of LoginUtils, so other screens see it after
				// this profile has loaded.
				LoginUtils.EMAIL_ID=jsonObject.getString("email")==null?"":jsonObject.getString("email");
				//the part below removes the commas and whitespaces from the end of the string
				String address= jsonObject.getString("mailingAddress");
				// Walks back from the last character over spaces and commas. For example, "12 Main
				// St, , " becomes "12 Main St", and an address made only of commas and spaces
				// becomes empty.
				if(!TextUtils.isEmpty(address)){
					char[] characterSequence = address.toCharArray();
					int replacingsize = characterSequence.length - 1;
					while (replacingsize >= 0 && (characterSequence[replacingsize] == ' ' || characterSequence[replacingsize] == ','))
					{
						replacingsize--;
					}

					address= new String(characterSequence, 0, replacingsize + 1);
				}
				
				// The "N/A" check runs after trimming, so "N/A, " also shows as "--".
				Utility.setTextView(((TextView) findViewById(R.id.spc_mailing_address)), ((TextView) findViewById(R.id.textView36)), 
						(address.equalsIgnoreCase("N/A"))?"--":address);
				// The home address, trimmed the same way.
				address= (String) jsonObject.get("homeAddress");
				if(!TextUtils.isEmpty(address)){
					char[] characterSequence = address.toCharArray();
					int replacingsize = characterSequence.length - 1;
					while (replacingsize >= 0 && (characterSequence[replacingsize] == ' ' || characterSequence[replacingsize] == ','))
					{
						replacingsize--;
					}

					address= new String(characterSequence, 0, replacingsize + 1);
				}
				Utility.setTextView(((TextView) findViewById(R.id.spc_home_address)), ((TextView) findViewById(R.id.textView38)), 
						(address.equalsIgnoreCase("N/A"))?"--":address );
			}
		} catch (JSONException e) {

			e.printStackTrace();
		} catch (ClassCastException e) {

			e.printStackTrace();
		}
	}
	
	
	/**
	 * Posts the file as a multipart part named "file" to the profile picture endpoint and parses
	 * the reply as JSON. Any I/O or parse failure returns null. It runs on the background thread
	 * of the upload task.
	 */
	private Object uploadImageNew(File file) {
		try {
			MultiPartUtility multipart = null;
			String charset = "UTF-8";
			String requestURL = LoginUtils.URL + "moduleId=loginModule&operationId=CHANGE_PROFILE_PIC";
			multipart = new MultiPartUtility(requestURL, charset);

			multipart.addFilePart("file", file);

			// finish completes the request and returns the response body as a string, which must
			// be a JSON object or the parse below fails.
			String response = multipart.finish();
			return new JSONObject(response);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

}
