/*
 * Shows an upload screen. Tapping the upload_tv view opens the system content picker for any MIME
 * type, and the list is filled with 15 rows inflated from R.layout.upload_tile. The picker's
 * result comes back through onActivityResult, which reads the chosen item's data string when the
 * result is RESULT_OK.
 */
package com.torlevex.LSA_College.activities.staff;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torlevex.LSA_College.R;

public class AssignmentUploadActivity extends LSAStaffActionBarBaseClass {
    private LinearLayout linearLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.staff_assignment_upload);
        linearLayout = (LinearLayout) findViewById(R.id.uploadedlist);
        TextView uplodTv = (TextView) findViewById(R.id.upload_tv);
        uplodTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("*/*");
                try {
                    startActivityForResult(intent, 8);
                } catch (ActivityNotFoundException e) {
                    // No app on the device can pick a file.
                }

            }
        });
        // Adds 15 identical tiles, one on each pass.
        for (int i = 1; i <= 15; i++) {
            loadingList();
        }

    }

    private void loadingList() {
        // With a null parent the inflater ignores the tile root's layout attributes, so addView
        // gives it linearLayout's default layout parameters.
        RelativeLayout upldList = (RelativeLayout) getLayoutInflater()
                .inflate(R.layout.upload_tile, null);
        TextView uplodTv = (TextView) upldList.findViewById(R.id.upload_tv);
        ImageView uplodIv = (ImageView) upldList.findViewById(R.id.upload_iv);
        uplodTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        linearLayout.addView(upldList);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The switch branches on resultCode alone, so any result that comes back OK takes this
        // path.
        switch (resultCode) {
            case (Activity.RESULT_OK):
                String path = data.getDataString();
                break;
        }

    }
}
