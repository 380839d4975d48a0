/*
 * Draws a loader made of four lines of three small squares. The left and right columns slide
 * toward each other, and the top and bottom rows slide toward each other; then all four jump back
 * and start again. Every onDraw moves each line one pixel. animateLoader sleeps 50 ms on a
 * background executor, then invalidates on the UI thread and schedules itself again while the
 * static continueAnim is true. The view starts invisible, so callers must make it visible and call
 * animateLoader themselves.
 */
package com.torlevex.LSA_College.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.View;

import com.torlevex.LSA_College.R;
import com.torlevex.LSA_College.activities.staff.LSAStaffActionBarBaseClass;

public class CustomLoader extends View {

    /**
     * right is the x of the column that starts at the left edge and moves right. left is the x of
     * the column that starts on the right and moves left. top and bottom are the y positions of
     * the two rows of squares.
     */
    short left, right, top, bottom;
    int  size, offSetLeft, offSetTop;
    public boolean isShowing;
    /**
     * This flag is static, so it is shared by every CustomLoader. Setting it false ends every
     * running loop after its current step, and constructing any loader sets it back to true.
     */
    public static boolean continueAnim = true;
    boolean first;
    Paint paint;
    public static int count, endInAnim;

    public CustomLoader(Context context) {
        super(context);
        init(context);
    }

    public CustomLoader(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        continueAnim = true;
        first = true;
        paint = new Paint();
        paint.setColor(context.getResources().getColor(R.color.lsa_greenishBlue));
        paint.setStyle(Paint.Style.FILL);
        setVisibility(INVISIBLE);
        // Each square is 6 px wide, and the offsets below come to 24 px.
        size = 6;
        paint.setStrokeWidth(size);
        paint.setShadowLayer(size, size, size, Color.WHITE);

        // Software rendering is used so the paint's shadow layer is drawn on these rectangles.
        setLayerType(View.LAYER_TYPE_SOFTWARE, paint);
        offSetLeft = size * 4;
        offSetTop = size * 4;
        right = 0;
        // With size 6 and offsets 24, the start is 24*2 + 6*5 - 6 = 72, for both left and bottom.
        left = (short) (offSetLeft * 2 + size * 5 - size);
        top = 0;
        bottom = (short) (offSetTop * 2 + size * 5 - size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Each column has three 6 px squares at y = 24, 36 and 48, with 6 px gaps between them.
        // The rows use the same spacing along x.
        canvas.drawRect(right, offSetTop, right + size, offSetTop + size, paint);
        canvas.drawRect(right, offSetTop + size * 2, right + size, offSetTop + size * 3, paint);
        canvas.drawRect(right, offSetTop + size * 4, right + size, offSetTop + size * 5, paint);

        canvas.drawRect(left, offSetTop, left + size, offSetTop + size, paint);
        canvas.drawRect(left, offSetTop + size * 2, left + size, offSetTop + size * 3, paint);
        canvas.drawRect(left, offSetTop + size * 4, left + size, offSetTop + size * 5, paint);

        canvas.drawRect(offSetLeft, top, offSetLeft + size, top + size, paint);
        canvas.drawRect(offSetLeft + size * 2, top, offSetLeft + size * 3, top + size, paint);
        canvas.drawRect(offSetLeft + size * 4, top, offSetLeft + size * 5, top + size, paint);

        canvas.drawRect(offSetLeft, bottom, offSetLeft + size, bottom + size, paint);
        canvas.drawRect(offSetLeft + size * 2, bottom, offSetLeft + size * 3, bottom + size, paint);
        canvas.drawRect(offSetLeft + size * 4, bottom, offSetLeft + size * 5, bottom + size, paint);

        // Every frame moves the four lines one pixel toward the middle.
        right++;
        top++;
        left--;
        bottom--;

        // After 25 frames right reaches 25, which is greater than 24. By then left and bottom have
        // reached 47, and all four positions are reset.
        if (right > offSetLeft) {
            right = 0;
            left = (short) (offSetLeft * 2 + size * 5 - size);
            top = 0;
            bottom = (short) (offSetTop * 2 + size * 5 - size);
        }

    }

    /**
     * Each call starts its own chain of sleep-then-redraw steps. A chain stops only when
     * continueAnim is false at the end of a step.
     */
    public void animateLoader() {

        new AsyncTask(){
            @Override
            protected Object doInBackground(Object[] params) {
                try {
                    // An interrupt just shortens the wait; the frame still advances.
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                }
                return null;
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                // onPostExecute runs on the UI thread, and invalidate there leads to the next
                // onDraw, which moves the squares.
                invalidate();
                if (continueAnim)
                    animateLoader();
            }
        }.executeOnExecutor(LSAStaffActionBarBaseClass.threadPoolExecutor);

    }

}
