/*
 * Runs the staff sign-in screen. It collects a user id and password and passes them to
 * VerifyAndLogin while a progress popup blocks the inputs. When the user id is entered,
 * getCampusId asks the server for that user's campuses. If there is more than one, a spinner is
 * filled and its selection is saved through LoginUtils; otherwise an empty campus id is saved. The
 * forgot-password link fetches user details and opens NewForgotPasswordActivity, and a help dialog
 * can start a QR scan that sets the server address and restarts this activity in a fresh task.
 */
package com.torlevex.LSA_College.activation_verification;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.torlevex.LSA_College.R;
import com.torlevex.LSA_College.activities.staff.NewForgotPasswordActivity;
import com.torlevex.LSA_College.server.common.ServerConnection;
import com.torlevex.LSA_College.system.common.DoAsASyncTask;
import com.torlevex.LSA_College.system.common.LSAsyncTask;
import com.torlevex.LSA_College.system.common.LoginUtils;
import com.torlevex.LSA_College.system.common.VerifyAndLogin;
import com.torlevex.LSA_College.util.common.MobileUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unchecked")
public class LoginActivity extends Activity {
	private Button btn_login;
	/**
	 * Static, so every instance of this activity shares these values and they outlive recreation;
	 * each login attempt overwrites them from the text fields.
	 */
	private static String userId, password;
	private EditText userIdET, passwordET;
	/**
	 * Created lazily by showPopUp and handed to VerifyAndLogin along with the login button and
	 * forgot-password link.
	 */
	private PopupWindow progressWindow;
	private TextView forgot_password;
	private VerifyAndLogin verifyAndLogin;
	/**
	 * Request code for the scan activity; onActivityResult ignores results that carry any other
	 * code.
	 */
	final int req_code = 1234;

	private Spinner campusSpinner;
	private RelativeLayout campusLayout;

	private ImageView	lsa_login_img;

	/**
	 * Filled from the campus response; the spinner adapter is built from this same array in the
	 * same order, so a spinner position is a valid index here.
	 */
	private JSONArray campusArray;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Black status bar on Lollipop and above
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS,
					WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			getWindow().setStatusBarColor(getResources().getColor(R.color.black));
		}
		setContentView(R.layout.loginscreen);
		verifyAndLogin = new VerifyAndLogin(LoginActivity.this,
				(short) 1);
		Intent intent = getIntent();
		checkVersion();
		userIdET = (EditText) findViewById(R.id.userName);
		passwordET = (EditText) findViewById(R.id.password);
		campusSpinner = (Spinner) findViewById(R.id.campusId);
		campusLayout =  (RelativeLayout) findViewById(R.id.campusLayout);
		// A user id passed in the launching intent is shown but locked, so only the password can
		// be typed.
		if (intent.getStringExtra("userId") != null) {
			userId = intent.getStringExtra("userId");
			userIdET.setInputType(InputType.TYPE_NULL);
			userIdET.setFocusable(false);
			passwordET.setFocusable(true);
			userIdET.setText(userId);
		}
		lsa_login_img = (ImageView) findViewById(R.id.l_iv_lsa_login);
		
		userIdET.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView arg0, int actionId, KeyEvent arg2) {
				
				boolean handled = false;
			    // Next, Done or Previous on the user id field hides the keyboard and starts the
			    // campus lookup. Returning true consumes the action, so focus does not move on its
			    // own.
			    if (actionId == EditorInfo.IME_ACTION_NEXT
			    		|| actionId == EditorInfo.IME_ACTION_DONE
			    		|| actionId == EditorInfo.IME_ACTION_PREVIOUS) {
			    	   InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			           imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
			           getCampusId();
			           handled = true;
					}
					return handled;
			}
		});
		
		passwordET.setOnEditorActionListener(new OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView arg0, int actionId,
					KeyEvent arg2) {
			    // Only Done submits. Returning false still lets the keyboard perform its default
			    // handling.
			    if (actionId == EditorInfo.IME_ACTION_DONE) {
			    	userId = userIdET.getText().toString();
			    	password = passwordET.getText().toString();		    	
					checkCredentialsLength(userId, password);
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
				}
				return false;
			}
		});
	
		passwordET.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});

		btn_login = (Button) findViewById(R.id.btn_login);
		btn_login.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				userId = userIdET.getText().toString();
				password = passwordET.getText().toString();
				checkCredentialsLength(userId, password);
			}

		
		});

		forgot_password = (TextView) findViewById(R.id.forgot_password);
		forgot_password.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				//Input Userid and Get the Details
				if(TextUtils.isEmpty(userIdET.getText().toString()))
				{
					Toast.makeText(LoginActivity.this, "Please Enter User Id", Toast.LENGTH_SHORT).show();
				}
				else
				{
					getUserDetails(userIdET.getText().toString());
				}
			}
		});


		// Once an adapter is set, the spinner reports its initial position 0, so the first campus
		// is saved even if the user never touches the spinner.
		campusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void  onItemSelected(AdapterView<?> arg0, View arg1,
										int arg2, long arg3) {
				try {
					String campusId = campusArray.getJSONObject(arg2)
							.getString("campusId");
					LoginUtils.saveCampusId(getApplicationContext(), campusId);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

	}

	/**
	 * Posts moduleId, operationId and the user id to LoginUtils.URL in the background, then parses
	 * the reply on the UI thread in onPostExecute.
	 */
	private void getCampusId() {
		LSAsyncTask<Void, Void, Object> lsAsyncTask = new LSAsyncTask<>(this,
				new DoAsASyncTask() {
					@Override
					public Object doInBackground(Object... params) {
						ArrayList<BasicNameValuePair> queryParams = new ArrayList<>();
						queryParams.add(new BasicNameValuePair("moduleId",
								"loginModule"));
						queryParams.add(new BasicNameValuePair(
								"operationId",
								"FETCH_CAMPUSES_FOR_STAFF"));

						// The user id is read when the background work runs, not when the lookup
						// was triggered.
						queryParams.add(new BasicNameValuePair("u", userIdET
								.getText().toString()));
						return ServerConnection.connectToUrl(queryParams,
								LoginUtils.URL);
					}

					@Override
					public void onPreExecute() {

					}

					@Override
					public void onProgressUpdate(Object... progress) {
					}

					@Override
					public void onPostExecute(Object result) {
						// A result that is not a String leaves the campus chooser and the saved
						// campus id untouched.
						if (result instanceof String) {
							JSONObject jsonObject;
							try {
								jsonObject = new JSONObject((String) result);
								// On a server error the chooser is hidden and an empty campus id
								// is saved, so login proceeds without a campus.
								if (jsonObject.getBoolean("errorFlag")) {
									campusLayout.setVisibility(View.GONE);

									LoginUtils.saveCampusId(getApplicationContext(), "");

								} else {
									// Starting from an empty array makes a reply without screenObj
									// count as zero campuses.
									campusArray = new JSONArray();
									if (jsonObject.has("screenObj")) {
										campusArray = jsonObject
												.getJSONArray("screenObj");
									}
									// With three campuses the chooser is shown with three names.
									// With one or zero it is hidden and an empty id is saved, so a
									// single campus is never stored here.
									if (campusArray.length() > 1) {
										campusLayout.setVisibility(View.VISIBLE);
										List<String> campusList = new ArrayList<>();
										for (int i = 0; i < campusArray.length(); i++) {
											// Re-reads screenObj, which is the same array as
											// campusArray, so the name at position i matches the
											// campus id the listener reads at index i.
											String campusName = jsonObject.getJSONArray(
													"screenObj").getJSONObject(i)
													.getString("campusName");
											campusList.add(campusName);
										}


										ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
                                                LoginActivity.this,
												R.layout.spinner_text_dropdown,campusList);
										campusSpinner.setAdapter(spinnerArrayAdapter);

									} else {
										campusLayout.setVisibility(View.GONE);
										LoginUtils.saveCampusId(getApplicationContext(), "");
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
					}

					@Override
					public void onCancelled() {

					}

					@Override
					public void onCancelled(Object result) {

					}
				});

		lsAsyncTask.execute();
	}

	

	private void checkVersion() {
		long lastUpdateTime;
		try {
			lastUpdateTime = getApplicationContext().getPackageManager()
					.getPackageInfo(getString(R.string.package_name), 0).lastUpdateTime;
			Date now = new Date(lastUpdateTime);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onStop() {
		// Dismissed here so the popup does not outlive the activity's visible window.
		dismissPopUp();
		super.onStop();
	}

	private void checkCredentialsLength(String userId, String password) {
		// Both fields are checked for emptiness first. For example, an empty user id with password
		// "x" shows "Enter Username". Only a pair with both fields non-empty reaches the server
		// call.
		if (userId.length() == 0 && password.length() == 0) {
			Toast.makeText(getApplicationContext(),
					"Enter Username and Password", Toast.LENGTH_SHORT).show();
		} else if (userId.length() == 0) {
			Toast.makeText(getApplicationContext(), "Enter Username",
					Toast.LENGTH_SHORT).show();
		} else if (password.length() == 0) {
			Toast.makeText(getApplicationContext(), "Enter Password",
					Toast.LENGTH_SHORT).show();
		} else {
			// The popup is shown before the call so the inputs are already disabled. The campus id
			// is whatever was last saved, which is empty when no chooser was shown.
			showPopUp();
			verifyAndLogin.verifyLoginCredentials(userId, password,
                    LoginUtils.getCampusId(getApplicationContext()),

                    progressWindow,true, null, false, btn_login, this.forgot_password);
        }
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	private void showPopUp() {
		try {
			// Because of this null check, building the popup and disabling the button, link and
			// fields happen only on the first call in an instance's life.
			if (progressWindow == null) {
				LayoutInflater layoutInflater = (LayoutInflater) getLayoutInflater();
				View progressView = layoutInflater.inflate(
						R.layout.custom_progress_bar, null);
				progressWindow = new PopupWindow(progressView,
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				progressWindow.showAtLocation(getWindow().getDecorView()
						.getRootView(), Gravity.CENTER, 0, 0);
				// A focusable popup takes key and touch input while shown, and outside touches do
				// not dismiss it.
				progressWindow.setFocusable(true);
				progressWindow.setOutsideTouchable(false);
				forgot_password.setClickable(false);
				btn_login.setClickable(false);
				userIdET.setClickable(false);
				passwordET.setClickable(false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void dismissPopUp() {
		try {
			if (progressWindow != null && progressWindow.isShowing()) {
				progressWindow.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Takes a View so it can serve as a click handler. The left button only closes the dialog; the
	 * right one starts the scan activity restricted to this app's package, with req_code, and the
	 * result is handled in onActivityResult.
	 */
	public void showHelp(View view){
		AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
		LayoutInflater factory = LayoutInflater.from(LoginActivity.this);
		View dialogView=factory.inflate(R.layout.alert_dialog, (ViewGroup) findViewById(R.id.mainLL),false);
		((TextView)dialogView.findViewById(R.id.title)).setText("Login with your Id and password or Scan the QR Code");
		((TextView)dialogView.findViewById(R.id.leftBtn)).setText("Continue Login");
		((TextView)dialogView.findViewById(R.id.rightBtn)).setText("Scan QR Code");
		builder.setView(dialogView);
		final AlertDialog alertDialog = builder.create();
		((Button)dialogView.findViewById(R.id.leftBtn)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				alertDialog.dismiss();
			}
		});
		((Button)dialogView.findViewById(R.id.rightBtn)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent("com.google.zxing.client.android.SCAN");
				intent.putExtra("SCAN_MODE", "QR_CODE_MODE,PRODUCT_MODE,ONE_D_MODE,DATA_MATRIX_MODE");
				intent.setPackage(getString(R.string.package_name));
				startActivityForResult(intent, req_code);
			}
		});
		alertDialog.show();
	}
	
	/**
	 * Sends a GET_USER_DETAILS request for the given id; a reply that is not a String is ignored.
	 */
	private void getUserDetails(final String userId) {
		LSAsyncTask<Void, Void, Object> lsAsyncTask = new LSAsyncTask<>(this, new DoAsASyncTask() {

			@Override
			public Object doInBackground(Object... params) {
				ArrayList<BasicNameValuePair> queryParams = new ArrayList<>();
				queryParams.add(new BasicNameValuePair("moduleId", "loginModule"));
				queryParams.add(new BasicNameValuePair("operationId", "GET_USER_DETAILS"));
				queryParams.add(new BasicNameValuePair("u", userId));
				return ServerConnection.connectToUrl(queryParams, LoginUtils.URL);
			}

			@Override
			public void onPreExecute() { }

			@Override
			public void onProgressUpdate(Object... progress) { }

			@Override
			public void onPostExecute(Object result) {
				if (result instanceof String) {
					 JSONObject jsonObject;
					 try {
						 jsonObject = new JSONObject((String) result);
						 if (jsonObject.getBoolean("errorFlag")) {
							 // On a server error the server's own message is shown and no screen
							 // is opened.
							 Toast.makeText(LoginActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
						 }
						 else{
							 JSONObject  screenObj = (JSONObject) jsonObject.get("screenObj");
							// The key is kept in a static LoginUtils field before the
							// forgot-password screen starts.
							LoginUtils.RSAKEY = screenObj.getString("RSAKEY");
							JSONObject userLoginObj= MobileUtils.getJSONObject(screenObj, "UserLoginRDTO");
							Intent intent= new Intent(LoginActivity.this, NewForgotPasswordActivity.class);
							intent.putExtra("u", userId);
							// The four extras are copied in order. If one is missing, the later
							// ones are skipped but the screen still opens; for example, with no
							// mobileNo only emailId is set.
							try {
								intent.putExtra("emailId", userLoginObj.get("emailId").toString());
								intent.putExtra("mobileNo", userLoginObj.get("mobileNo").toString());
								intent.putExtra("instId", userLoginObj.get("instId").toString());
								intent.putExtra("idType", userLoginObj.get("idType").toString());
							} catch (JSONException e) {
								e.printStackTrace();
							}

							 startActivity(intent);
						 }

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onCancelled() { }

			@Override
			public void onCancelled(Object result) { }
		});
		lsAsyncTask.execute();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only a successful result for req_code is processed, and super is called only in that
		// case.
		if (resultCode == RESULT_OK && requestCode == req_code) {
			String format = data.getStringExtra("SCAN_RESULT_FORMAT");
			// Any scan format other than QR_CODE just shows an error toast.
			if(format.equalsIgnoreCase("QR_CODE")) {
				String url = "";
				String context = "";
				String version = "V2";
				try {
					String scanResult = data.getStringExtra("SCAN_RESULT");
					// The parts are split on ";" and each value is the text after the first "=".
					// For example, "URL=a;CONTEXT=b" gives url "a", context "b" and keeps version
					// "V2", while "URL=a;CONTEXT=b;VER=V3" gives version "V3". A result with fewer
					// than two parts, a missing value or a null result throws, and the catch below
					// reports it.
					String[] scannedString = scanResult.split(";");
					if (!scannedString[0].startsWith("URL")||!scannedString[1].startsWith("CONTEXT")){
						throw new Exception();
					}
					url = scannedString[0].split("=")[1];
					context = scannedString[1].split("=")[1];
					if (scannedString.length>2){
						version = scannedString[2].split("=")[1];
					}
					// The version is set on the static field and also persisted together with the
					// address.
					LoginUtils.SERVER_VERSION = version;
					LoginUtils.saveServerIpPort(this,url,context,version);
					startLoginAct();
				} catch (Exception e) {
					Toast.makeText(this, "Some error in QR Code ,Please scan the QR code at portal.", Toast.LENGTH_SHORT).show();
					TextView msgTV = (TextView) findViewById(R.id.helpMsg);
					msgTV.setText("Please scan the right QR code");
					e.printStackTrace();
				}

			}
			else{
				Toast.makeText(this, "Some error in QR Code ,Please scan the QR code at portal." , Toast.LENGTH_SHORT).show();
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	/**
	 * Clearing the task starts a fresh LoginActivity that picks up the newly saved server
	 * settings, with no old screen left behind.
	 */
	private void startLoginAct(){
		Intent intent = new Intent(this, LoginActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
	}
}
