/*
 * A student password-change screen that works in one of two modes, chosen by whether the launching
 * intent has a "beforeLogin" extra. In before-login mode it shows the user id and asks only for
 * the new password and its confirmation; otherwise it also asks for the old password. The button
 * listener checks that the fields are non-empty and that the two new entries match, then starts
 * changePasswordBeforeLogin or changePasswordAfterLogin. Each of these runs an LSAsyncTask whose
 * doInBackground posts name-value pairs to LoginUtils.URL, and whose onPostExecute reads a JSON
 * reply with "errorFlag" and "message". The back button branches on the same extra to choose where
 * to go next.
 */
package com.torlevex.LSA_College.activities.student;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.torlevex.LSA_College.R;
import com.torlevex.LSA_College.activation_verification.LoginActivity;
import com.torlevex.LSA_College.server.common.ServerConnection;
import com.torlevex.LSA_College.system.common.DoAsASyncTask;
import com.torlevex.LSA_College.system.common.LSAsyncTask;
import com.torlevex.LSA_College.system.common.LoginUtils;
import com.torlevex.LSA_College.system.common.Utility;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class NewChangePasswordStudentActivity extends ActionBarBaseClass{

	
	
	/* Framework-declared widgets( GUI components ) */
	EditText editTextOldPassword;
	EditText editTextNewPassword;
	EditText editTextConfirmPassword;
	TextView textViewUserId;
	Button buttonChangePassword;
	/*End of GUI declarations*/
	
	
	/* data members for classLevel Storage*/
	private String instId;
	private String userId;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_change_pwd);
		
		Intent intent = getIntent() ;
		
		instId  = intent.getStringExtra("instId");
		userId = intent.getStringExtra("userId");
		
		textViewUserId = (TextView)findViewById(R.id.textView_userId);
		
		editTextOldPassword = (EditText) findViewById(R.id.editText_oldPassword);
		Utility.checkLength(this, editTextOldPassword, 50);
		editTextNewPassword = (EditText) findViewById(R.id.editText_newPassword);
		Utility.checkLength(this, editTextNewPassword, 50);
		editTextConfirmPassword = (EditText) findViewById(R.id.editText_confirmPassword);
		Utility.checkLength(this, editTextConfirmPassword, 50);
		
		
		buttonChangePassword = (Button) findViewById(R.id.button_changePassword);
		
		// Only the presence of the key is tested, so any value, even false, selects before-login
		// mode.
		if(intent.hasExtra("beforeLogin"))
		{
			textViewUserId.setVisibility(View.VISIBLE);
			editTextOldPassword.setVisibility(View.GONE);
			
			// getActionBar returns null when the theme has no action bar, so the guard avoids a
			// crash when hiding it.
			if(getActionBar()!=null)
				getActionBar().hide();
			textViewUserId.setText(userId);
			buttonChangePassword.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String newPass = editTextNewPassword.getText().toString();
					String confirmPass = editTextConfirmPassword.getText().toString();
					// Checks run in order and return at the first empty field, so only one toast
					// is shown per click.
					if(TextUtils.isEmpty(newPass))
					{
						Toast.makeText(NewChangePasswordStudentActivity.this, "Enter new password",Toast.LENGTH_SHORT).show();
						return;
					}
					if(TextUtils.isEmpty(confirmPass))
					{
						Toast.makeText(NewChangePasswordStudentActivity.this, "Enter confirm password",Toast.LENGTH_SHORT).show();
						return;
					}
					// The comparison is exact and case-sensitive; "abc" and "ABC" count as a
					// mismatch.
					if(newPass.equals(confirmPass))
					changePasswordBeforeLogin();
					else
					Toast.makeText(NewChangePasswordStudentActivity.this, "Password Mismatch",Toast.LENGTH_SHORT).show();
				}
				
			});
			
		}else{
			
			textViewUserId.setVisibility(View.GONE);
			editTextOldPassword.setVisibility(View.VISIBLE);
			buttonChangePassword.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String oldPass = editTextOldPassword.getText().toString();
					String newPass = editTextNewPassword.getText().toString();
					String confirmPass = editTextConfirmPassword.getText().toString();
					// The old password is checked first here because this mode keeps that field
					// visible.
					if(TextUtils.isEmpty(oldPass))
					{
						Toast.makeText(NewChangePasswordStudentActivity.this,
								"Enter old password",Toast.LENGTH_SHORT).show();
						return;
					}
					if(TextUtils.isEmpty(newPass))
					{
						Toast.makeText(NewChangePasswordStudentActivity.this, "Enter new password",Toast.LENGTH_SHORT).show();
						return;
					}
					if(TextUtils.isEmpty(confirmPass))
					{
						Toast.makeText(NewChangePasswordStudentActivity.this, "Enter confirm password",Toast.LENGTH_SHORT).show();
						return;
					}
					if(newPass.equals(confirmPass))
					changePasswordAfterLogin();
					else
					Toast.makeText(NewChangePasswordStudentActivity.this, "Password Mismatch",Toast.LENGTH_SHORT).show();
				}
			});
		}
			
	}
	
	
/**
 * Sends old, new and confirm passwords for the signed-in user; unlike the before-login request, it
 * sends no instId or userId.
 */
private void changePasswordAfterLogin()
{
	new LSAsyncTask<>(this, new DoAsASyncTask() {
		
		@Override
		public void onProgressUpdate(Object... values) {
			
		}
		
		@Override
		public void onPreExecute() {
			
		}
		
		@Override
		public void onPostExecute(Object result) {
			
			// A result that is already a JSONObject skips this block and shows nothing; any other
			// result is cast to String and parsed.
			if(!( result instanceof JSONObject))
			{
			JSONObject jsObject;
			try {
				jsObject = new JSONObject((String)result);
			
			
			
			// getBoolean and getString throw JSONException when a key is missing, which lands in
			// the catch below with no toast.
			if(!jsObject.getBoolean("errorFlag"))
			{
				
				// Success is recognised only by this exact message text; any other message with
				// errorFlag false is shown, but the screen stays open.
				if(jsObject.getString("message").equals("Password Changed Successfully!"))
            	{
            		Toast.makeText(NewChangePasswordStudentActivity.this, jsObject.getString("message"), Toast.LENGTH_SHORT).show();
            		// The new password text is read back from the field and passed to
            		// saveLastUserCredential before finish closes this screen.
            		LoginUtils.saveLastUserCredential(NewChangePasswordStudentActivity.this, LoginUtils.USERNAME, editTextNewPassword.getText().toString());
            		finish();
            	}
            	else
            	{
            		Toast.makeText(NewChangePasswordStudentActivity.this, jsObject.getString("message"), Toast.LENGTH_SHORT).show();
            	}
            	
			}
			else
			{
				
				Toast.makeText(NewChangePasswordStudentActivity.this, jsObject.getString("message"), Toast.LENGTH_SHORT).show();
			}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			}
			
		}
		
		@Override
		public void onCancelled(Object result) {
			
		}
		
		@Override
		public void onCancelled() {
			
		}
		
		@Override
		public Object doInBackground(Object[] params) {
			ArrayList<BasicNameValuePair> params1 = new ArrayList<BasicNameValuePair>();

	        params1.add(new BasicNameValuePair("moduleId", "loginModule"));
	        params1.add(new BasicNameValuePair("operationId", "CHANGE_PASSWORD_AFTER_LOGIN"));
	        params1.add(new BasicNameValuePair("needsEncryption", "false"));
	        
	        
	        // All three passwords go through generateSHA1Hash first; the results are used only in
	        // the V2_NEW branch, where each is also passed through generateRSAHash with RSAKEY.
	        String hashOldPass = LoginUtils.generateSHA1Hash(editTextOldPassword.getText().toString());
	        
	        
	        String hashNewPass = LoginUtils.generateSHA1Hash(editTextNewPassword.getText().toString());
	        
	        String hashCnfrmPass = LoginUtils.generateSHA1Hash(editTextConfirmPassword.getText().toString());
	        // equalsIgnoreCase means "v2_new" also selects this branch; any other version sends
	        // the field text unchanged.
	        if (LoginUtils.SERVER_VERSION.equalsIgnoreCase("V2_NEW")) 
	        {
	        	
				params1.add(new BasicNameValuePair(
						"oldPassword", LoginUtils.generateRSAHash(
										hashOldPass, LoginUtils.RSAKEY)));
				params1.add(new BasicNameValuePair("newPass",
								LoginUtils.generateRSAHash(hashNewPass,
										LoginUtils.RSAKEY)));
				params1.add(new BasicNameValuePair("cnfrmPass",
								LoginUtils.generateRSAHash(hashCnfrmPass,
										LoginUtils.RSAKEY)));

			} else {

	        	params1.add(new BasicNameValuePair("oldPassword", editTextOldPassword.getText().toString()));
				params1.add(new BasicNameValuePair("newPass", editTextNewPassword.getText().toString()));
				params1.add(new BasicNameValuePair("cnfrmPass", editTextConfirmPassword.getText().toString()));
				
			}
	        
	        // connectToUrl runs on the background thread, and its return value becomes the result
	        // handed to onPostExecute.
	        Object someObject =
	                ServerConnection.connectToUrl(params1, LoginUtils.URL);
	        return someObject;
		}
	}).execute();
	
}


/**
 * Resets a password without the old one: the account is identified by instId and userId, and only
 * newPass is sent.
 */
private void changePasswordBeforeLogin()
{
	new LSAsyncTask<>(this, new DoAsASyncTask() {
		
		@Override
		public void onProgressUpdate(Object... values) {
			
		}
		
		@Override
		public void onPreExecute() {
			
		}
		
		@Override
		public void onPostExecute(Object result) {
			
			if(!( result instanceof JSONObject))
				{
					JSONObject jsObject;
					try {
						jsObject = new JSONObject((String)result);
					
					
					
					
						// On success the message is shown and LoginActivity is started; finish is
						// not called, so this screen stays in the back stack beneath it.
						if(!jsObject.getBoolean("errorFlag"))
						{
				        	{
				        		Toast.makeText(NewChangePasswordStudentActivity.this, jsObject.getString("message"), Toast.LENGTH_SHORT).show();
				        		
				        		Intent intent = new Intent(NewChangePasswordStudentActivity.this,LoginActivity.class);
				        		
						        	startActivity(intent);
				        	}
				        	
						}
						else
						{
							Toast.makeText(NewChangePasswordStudentActivity.this, jsObject.getString("message"), Toast.LENGTH_SHORT).show();
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
			
				}
		}
		
		@Override
		public void onCancelled(Object result) {
			
		}
		
		@Override
		public void onCancelled() {
			
		}
		
		@Override
		public Object doInBackground(Object[] params) {
			ArrayList<BasicNameValuePair> params1 = new ArrayList<BasicNameValuePair>();

	        params1.add(new BasicNameValuePair("moduleId", "loginModule"));
	        params1.add(new BasicNameValuePair("operationId", "CHANGE_PASSWORD_BEFORE_LOGIN"));
	    
	        params1.add(new BasicNameValuePair("instId", instId));
	        params1.add(new BasicNameValuePair("userId",userId));
	        params1.add(new BasicNameValuePair("needsEncryption", "false"));
	        
	        
	        
	        
	        // Only the new password is hashed here, because no old or confirm value is sent in
	        // this mode.
	        String hashNewPass = LoginUtils.generateSHA1Hash(editTextNewPassword.getText().toString());
	        
	        
	        if (LoginUtils.SERVER_VERSION.equalsIgnoreCase("V2_NEW")) 
	        {
	        	
				
				params1.add(new BasicNameValuePair("newPass",
								LoginUtils.generateRSAHash(hashNewPass,
										LoginUtils.RSAKEY)));
				

			} else {

				params1.add(new BasicNameValuePair("newPass", editTextNewPassword.getText().toString()));
				
			}
	        
	        Object someObject =
	                ServerConnection.connectToUrl(params1, LoginUtils.URL);
	        return someObject;
		}
	}).execute();
	
}



/**
 * super.onBackPressed closes this screen by default; the code after it then opens the next screen.
 */
@Override
public void onBackPressed() {
	super.onBackPressed();
	Intent intent = getIntent() ;
	
	// Before-login mode returns to LoginActivity, matching where a successful reset goes.
	if(intent.hasExtra("beforeLogin"))
	{
		Intent intent1 = new Intent(this,LoginActivity.class);
		startActivity(intent1);
	}else{
		

		Intent intent1 = new Intent(this , StudentHomePageActivityNew.class);
		// FLAG_ACTIVITY_CLEAR_TOP brings an existing home page in the task to the front and
		// removes the activities above it.
		intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
		         Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent1);
		finish();
	}
 }

}
