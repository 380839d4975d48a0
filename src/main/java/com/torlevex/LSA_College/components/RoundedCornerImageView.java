/*
 * An ImageView that paints a filled rounded rectangle in a border colour, then draws its bitmap
 * clipped to a circle through a BitmapShader. super.onDraw is never called, so the usual image
 * drawing is skipped, and only BitmapDrawable content is shown. The colour comes from setBGColor,
 * or from a resource colour when it is 0.
 */
package com.torlevex.LSA_College.components;

import android.content.Context;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.torlevex.LSA_College.R;

public class RoundedCornerImageView extends ImageView
{
	private RectF rectF;
	/**
	 * These paints are static, so every instance shares them, and each onDraw replaces them.
	 */
	private static Paint borderBrush;
	private static Paint pictureBrush;
	/**
	 * The shader is kept from the last bitmap drawable. If the drawable later is not a bitmap, the
	 * old shader stays in use.
	 */
	private Shader shader;
	private int backgroundColor;
	public RoundedCornerImageView(Context context) {
		super(context);
	}
	public RoundedCornerImageView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}
	public RoundedCornerImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public void setBGColor(int color)
	{
		this.backgroundColor = color;
	}
	@Override
	protected void onDraw(Canvas canvas)
	{
		int width = getWidth();
		int height = getHeight();
		rectF = new RectF();
		rectF.set(0, 0, width, height);
		borderBrush = new Paint();
		borderBrush.setStrokeWidth(1);
		borderBrush.setAntiAlias(true);
		// 0 means the colour was never set, so a fully transparent colour (value 0) cannot be
		// chosen through setBGColor.
		if (backgroundColor != 0)
			borderBrush.setColor(backgroundColor);
		else
			borderBrush.setColor(getResources().getColor(R.color.act_scrrenButton));
														
		pictureBrush = new Paint();
		pictureBrush.setAntiAlias(true);
		
		if(getDrawable() != null && getDrawable() instanceof BitmapDrawable && ((BitmapDrawable)getDrawable()).getBitmap() != null)
			shader = new BitmapShader(((BitmapDrawable)getDrawable()).getBitmap(), Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		
		// The corner radii are half the width and half the height, so the rectangle fills as an
		// ellipse; a 100x60 view gets radii 50 and 30.
		canvas.drawRoundRect(rectF, width/2, height/2, borderBrush);
		pictureBrush.setShader(shader);
		// The radius is half the width, and the bitmap is neither scaled nor centred by the
		// shader. An 80x100 view draws a circle of radius 40 centred at (40, 50), showing the
		// bitmap's pixels from its top-left corner, with edge pixels stretched beyond it.
		canvas.drawCircle(width/2, height/2, width/2, pictureBrush);
		setScaleType(ScaleType.CENTER_CROP);
	}
}
