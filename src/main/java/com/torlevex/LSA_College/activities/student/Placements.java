/*
 * Shows the placement list from ContentMap under a titled heading, and reveals the scl_tv_NA view
 * when the list has no rows.
 */
package com.torlevex.LSA_College.activities.student;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.torlevex.LSA_College.R;
import com.torlevex.LSA_College.adapter.student.PlacementsAdapter;
import com.torlevex.LSA_College.util.student.ContentMap;

public class Placements extends ActionBarBaseClass {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.student_content_layout);
        ((TextView) findViewById(R.id.tv_scl_content)).setText(getResources().getString(R.string.Placements));
        PlacementsAdapter placementsAdapter = new PlacementsAdapter(this, ContentMap.getPlacementList(), -1, null, null);
        ListView listView = (ListView) findViewById(R.id.content_lay);
        // The adapter is built once, when the activity is created, so the empty-state view is only
        // ever shown here and never hidden again.
        if (placementsAdapter.getCount() == 0)
            findViewById(R.id.scl_tv_NA).setVisibility(View.VISIBLE);
        listView.setAdapter(placementsAdapter);
    }
}
