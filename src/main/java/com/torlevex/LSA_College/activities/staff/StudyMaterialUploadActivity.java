/*
 * Staff screen for study material. Tapping the upload text opens the system content picker for any
 * file type, and the list below is filled with upload tiles. onActivityResult reads the picked
 * item's URI string when the pick returns RESULT_OK.
 */
package com.torlevex.LSA_College.activities.staff;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torlevex.LSA_College.R;

public class StudyMaterialUploadActivity extends LSAStaffActionBarBaseClass {

	private LinearLayout linearLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.staff_study_material);
		linearLayout=(LinearLayout) findViewById(R.id.uploadedlist);
		TextView uploadTV=(TextView)findViewById(R.id.upload_tv);
		uploadTV.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// let the user pick a file
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                // The wildcard MIME type lets the picker offer files of every type.
                intent.setType("*/*");
                // Request code 8 is handed back to onActivityResult along with the pick result.
                startActivityForResult(intent,8);
			}
		});
		// Each call inflates a new upload_tile and appends it, so fifteen identical tiles are
		// added.
		for(int i=0;i<15;i++){
			loadingList();
		}

	}
	private void loadingList(){
		
		RelativeLayout inflatedLayout = (RelativeLayout)getLayoutInflater().inflate(R.layout.upload_tile, null);
		TextView uploadTV=(TextView)inflatedLayout.findViewById(R.id.upload_tv);
		ImageView uploadIV=(ImageView)inflatedLayout.findViewById(R.id.upload_iv);
		uploadTV.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		
		linearLayout.addView(inflatedLayout);
	}
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode,
        final Intent data) {
 
    super.onActivityResult(requestCode, resultCode, data);
    // A cancelled pick returns a result other than RESULT_OK, and data may then be null, so it is
    // read only on success.
    if (resultCode == RESULT_OK) {
        // Get the URI of the selected file 
        data.getDataString();
    }
	}

}
