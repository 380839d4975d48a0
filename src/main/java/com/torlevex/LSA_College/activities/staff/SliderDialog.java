package com.torlevex.LSA_College.activities.staff;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.torlevex.LSA_College.R;
import com.torlevex.LSA_College.components.Slider;

/**
 * Dialog to pick the days of one leave type on a Slider, up to the "limit" extra. The picked
 * value is handed back through LeaveFormData.LEAVE_DAYS.
 */
public class SliderDialog extends Activity {

	private Slider slider;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_slider_dialog);
		// A missing "limit" extra becomes 0.
		slider = new Slider(this, getIntent().getFloatExtra("limit", 0));
		((FrameLayout) findViewById(R.id.sliderDialog_container)).addView(slider);
		findViewById(R.id.sliderDialog_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The value goes through the static LeaveFormData.LEAVE_DAYS, not the result
				// intent. Leaving with Back gives RESULT_CANCELED and leaves that field as it was.
				LeaveFormData.LEAVE_DAYS = slider.getSelectPoint();
				setResult(RESULT_OK);
				finish();
			}
		});
	}
}
