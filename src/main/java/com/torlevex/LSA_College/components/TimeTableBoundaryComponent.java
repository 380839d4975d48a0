/*
 * A clickable text cell with white text. It can draw any of its four edges as one-pixel lines, and
 * it shows its own text in a toast when tapped. The constructor sets the border flags, background,
 * text size and height mode. onDraw reads the flags after the normal text has been drawn, and
 * onMeasure reads the height mode.
 */
package com.torlevex.LSA_College.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;
import android.widget.Toast;

import com.torlevex.LSA_College.R;

public class TimeTableBoundaryComponent extends TextView {

	/**
	 * Flags are indexed left, top, right, bottom, and only the value 1 draws that edge. A non-null
	 * array given to the constructor is kept itself, not copied, so later changes to it show on
	 * the next draw.
	 */
	public int[] borders = new int[4];
	Paint paint = new Paint();
	/**
	 * The value -1 keeps the parent's normal measurement; any other value changes the height spec
	 * passed on in onMeasure.
	 */
	int extraHeight = 0;

	public TimeTableBoundaryComponent(final Context context, int[] borders, Drawable drawable, int textSize,
			int extraHeight) {
		super(context);
		setClickable(true);
		setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.MATCH_PARENT));
		paint.setColor(context.getResources().getColor(R.color.lsa_greenishBlue));
		paint.setStrokeWidth(1);
		paint.setAntiAlias(true);
		// A null array leaves all four flags at 0, so no edges are drawn.
		if (borders != null) {
			this.borders = borders;
		} else {
			for (int i = 0; i < 4; i++) {
				this.borders[i] = 0;
			}
		}
		if (drawable != null)
			setBackgroundDrawable(drawable);
		setTextColor(context.getResources().getColor(android.R.color.white));
		setPadding(5, 5, 5, 0);
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Toast.makeText(context, getText().toString(), Toast.LENGTH_SHORT).show();
			}
		});
		setTextSize(textSize);
		this.extraHeight = extraHeight;
		setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
	}

	@Override
	public void onDraw(Canvas canvas) {
		// Edges are drawn after the text so they sit on top of it. Each line is inset by one pixel
		// so it stays inside the view's bounds.
		super.onDraw(canvas);
		if (borders[0] == 1) {
			canvas.drawLine(1, 1, 1, getHeight() - 1, paint);
		}
		if (borders[2] == 1) {
			canvas.drawLine(getWidth() - 1, 1, getWidth() - 1, getHeight() - 1, paint);
		}
		if (borders[1] == 1) {
			canvas.drawLine(1, 1, getWidth() - 1, 1, paint);
		}
		if (borders[3] == 1) {
			canvas.drawLine(1, getHeight() - 1, getWidth() - 1, getHeight() - 1, paint);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		if (extraHeight == -1) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		} else {
			super.onMeasure(widthMeasureSpec, extraHeight + widthMeasureSpec);
		}
	}
}
