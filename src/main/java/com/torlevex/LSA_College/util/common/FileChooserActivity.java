/*
 * Opens the system chooser for any openable file type as soon as the activity is created, and
 * receives the pick in onActivityResult. Only the request code defined here is recognised, and a
 * successful pick is logged.
 */
package com.torlevex.LSA_College.util.common;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.torlevex.LSA_College.R;

/**
 * Utility to choose the file out of Intent offered options.
 */
public class FileChooserActivity extends Activity {
	
	public static final String FILE_DATA = "kFileData";
	
	/**
	 * Matches the chooser launch in onCreate to its result in onActivityResult.
	 */
	private static final int FILE_SELECT_CODE = 1234;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_file_chooser);
		
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("*/*");
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		
		// If no app can handle the request, the user gets a short toast and the activity stays
		// open.
		try {
			startActivityForResult(Intent.createChooser(intent, ""),
					FILE_SELECT_CODE);
		} catch (ActivityNotFoundException ex) {
			Toast.makeText(this, "No appropriate application installed",
					Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == FILE_SELECT_CODE && resultCode == RESULT_OK) {
			System.out.println("Result obtained");
		} else {
			// Results with another request code, or a cancelled pick, go to the default handling.
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
