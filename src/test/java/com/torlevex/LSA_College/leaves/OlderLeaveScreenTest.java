/*
 * Applies a leave from the history screen, which the leave screen's More popup opens at position
 * 2. The test picks two days, marks a half day and chooses Casual Leave. That choice adds a days
 * bar, and tapping the bar opens a slider dialog. A fling sets the slider to 1.5, and the dialog's
 * result is handed back to the history screen before applying. The SurfaceView shadow lets the
 * slider draw into a bitmap, and the test creates its surface before waiting for the slider to
 * settle.
 */
package com.torlevex.LSA_College.leaves;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.torlevex.LSA_College.AppHost;
import com.torlevex.LSA_College.R;
import com.torlevex.LSA_College.activities.staff.SliderDialog;
import com.torlevex.LSA_College.activities.staff.StaffLeavesHistoryActivity;
import com.torlevex.LSA_College.components.Slider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDrawnSurfaceView.class)
public class OlderLeaveScreenTest {

	private AppHost host;

	@Before
	public void startServer() throws Exception {
		host = new AppHost();
	}

	@After
	public void stopServer() {
		host.stop();
	}

	@Test
	public void daysOfALeaveAreSplitWithTheSlider() throws Exception {
		StaffLeavesHistoryActivity screen = (StaffLeavesHistoryActivity) Steps.more(Steps.openLeaves(host.signIn("staff1", "Staff@123")), 2);
		LinearLayout history = screen.findViewById(R.id.historycontainer);
		// The apply button only becomes visible once loading is done, so the wait covers both it
		// and the two history rows.
		AppHost.waitUntil(() -> history.getChildCount() == 2 && screen.findViewById(R.id.to_apply_btn).getVisibility() == View.VISIBLE);
		// 31.0 is the same starting total that StaffLeavesTest works out from the seeded
		// allowances.
		assertEquals("31.0", Steps.text(screen, R.id.slh_total_leaves));

		screen.findViewById(R.id.to_apply_btn).performClick();
		LocalDate from = LocalDate.now().plusDays(14);
		Steps.pickPopupDate(screen.findViewById(R.id.slh_from_date), from);
		Steps.pickPopupDate(screen.findViewById(R.id.slh_to_date), from.plusDays(1));
		// Two consecutive days count as 2.0; the half-day toggle takes half a day off, giving 1.5.
		assertEquals("2.0 Days", Steps.text(screen, R.id.slh_numOfDays));
		screen.findViewById(R.id.slh_hdl).performClick();
		assertEquals("1.5 Days", Steps.text(screen, R.id.slh_numOfDays));

		// Casual Leave gets a days bar; tapping it opens the slider, flung to the most it allows
		Steps.select(screen.findViewById(R.id.slh_spinner_add_leave_type), 1);
		LinearLayout bars = screen.findViewById(R.id.slh_slider_container);
		assertEquals(2, bars.getChildCount());
		bars.getChildAt(0).performClick();
		SliderDialog dialog = (SliderDialog) AppHost.next(screen);
		Slider slider = (Slider) ((FrameLayout) dialog.findViewById(R.id.sliderDialog_container)).getChildAt(0);
		ShadowDrawnSurfaceView.create(slider);
		// The slider reports 0 once its surface exists and it has drawn its first frame.
		AppHost.waitUntil(() -> Float.valueOf(0f).equals(slider.getSelectPoint()));
		long now = SystemClock.uptimeMillis();
		// A leftward fling from x 400 to x 100 at -3000 px/s; the wait expects it to stop at 1.5,
		// the leave's full length.
		slider.onFling(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 400, 50, 0),
				MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 100, 50, 0), -3000, 0);
		AppHost.waitUntil(() -> Float.valueOf(1.5f).equals(slider.getSelectPoint()));
		dialog.findViewById(R.id.sliderDialog_ok).performClick();
		slider.destroy();
		// The dialog's result is only delivered when handed back by hand; the days bar shows it
		// afterwards.
		Steps.returnResult(screen, dialog);
		assertEquals("1.5 Days", Steps.text(screen, 1));

		Steps.select((Spinner) screen.findViewById(R.id.slh_spinner_reason), 2);
		screen.findViewById(R.id.apply_leave_btn).performClick();
		// The toast reports the 1.5 days set by the slider, not a rounded count.
		Steps.toast("Leave applied for 1.5 day(s)");
		AppHost.waitUntil(() -> history.getChildCount() == 3);
		// Rows are matched by the start date in the row text, because the test does not rely on
		// the order of the history rows.
		View applied = Steps.rowWith(Steps.children(history), R.id.lhc_from, "From: " + from);
		assertNotNull(applied);
		assertEquals("Days:1.5", AppHost.text(applied, R.id.lhc_num_of_days));
		assertEquals("LeaveTypeCasual Leave", AppHost.text(applied, R.id.lhc_leave_type));
		// After applying, the day count field is reset to 0.
		assertEquals("0 Days", Steps.text(screen, R.id.slh_numOfDays));
	}
}
