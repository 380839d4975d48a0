package com.torlevex.LSA_College.activities.staff;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.torlevex.LSA_College.R;

public class LoadHomeActivity extends LSAStaffActionBarBaseClass {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_staff_load);

    }

    @Override
    public void onBackPressed() {
        // The base handling finishes this screen. The home screen is then started with CLEAR_TOP,
        // so any screens above an existing home instance are removed rather than stacking another
        // copy.
        super.onBackPressed();
        Intent intent = new Intent(LoadHomeActivity.this,
                StaffHomePageNew.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * Method to perform on touch of staff leave load details.
     */
    public void onLeaveLoadStatusClicked(View view) {
        Intent intent = new Intent(LoadHomeActivity.this, ViewLoadDistributionActivity.class);
        startActivity(intent);
    }

    /**
     * Method to perform on touch of staff planner load details.
     */
    public void onPlannerLoadStatusClicked(View view) {
        Intent intent = new Intent(LoadHomeActivity.this,
                PlannerLoadStatusActivity.class);
        // The "type" extra selects which planner load the status screen shows. "own" here is
        // paired with "incoming" in the handler below; both open the same screen.
        intent.putExtra("type", "own");
        startActivity(intent);
    }

    /**
     * Method to perform on touch of staff incoming planner load details.
     */
    public void onIncomingPlannerLoadClicked(View view) {
        Intent intent = new Intent(LoadHomeActivity.this,
                PlannerLoadStatusActivity.class);
        intent.putExtra("type", "incoming");
        startActivity(intent);
    }

}
