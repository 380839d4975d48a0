/*
 * Draws a wrapped drawable scaled about its centre, with the scale recomputed from elapsed
 * animation time on every draw. start() records the time and requests a redraw. draw keeps calling
 * invalidateSelf while progress is below 1, so redraws drive the animation, then clears running.
 * Bounds, intrinsic size, alpha, colour filter and opacity all go to the wrapped drawable.
 */
package com.torlevex.LSA_College.util.common;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.animation.AnimationUtils;

/**
 * Wraps a drawable and, once started, scales it about its centre from the start scale to full
 * size over the duration (from full size to the start scale when the transformation is inverted).
 */
public class AnimatedScaleDrawable extends Drawable implements Animatable {
	
	private final Drawable drawable;
	private int duration = 300;
	private float fromScale = 0f;
	private boolean invertTransformation;
	/**
	 * -1 means never started. Until start(), draw uses progress 0, showing fromScale, or full size
	 * when inverted.
	 */
	private long startTime = -1;
	private boolean running;
	
	public AnimatedScaleDrawable(Drawable drawable) {
		this.drawable = drawable;
	}
	
	public void setDuration(int duration) {
		this.duration = duration;
	}
	
	public void setFromScale(float fromScale) {
		this.fromScale = fromScale;
	}
	
	public void setInvertTransformation(boolean invertTransformation) {
		this.invertTransformation = invertTransformation;
	}
	
	@Override
	public void start() {
		startTime = AnimationUtils.currentAnimationTimeMillis();
		running = true;
		invalidateSelf();
	}
	
	@Override
	public void stop() {
		running = false;
	}
	
	@Override
	public boolean isRunning() {
		return running;
	}
	
	@Override
	public void draw(Canvas canvas) {
		float progress = 1f;
		// A duration of 0 or less leaves progress at 1, so the animation jumps to its end.
		if (startTime >= 0 && duration > 0)
			progress = Math.min(1f, (AnimationUtils.currentAnimationTimeMillis() - startTime) / (float) duration);
		if (!running && startTime < 0)
			progress = 0f;
		if (invertTransformation)
			progress = 1f - progress;
		// Example: fromScale 0.5 at 60 ms of 300 gives progress 0.2 and scale 0.6; inverted,
		// progress 0.8 gives scale 0.9.
		float scale = fromScale + (1f - fromScale) * progress;
		Rect bounds = getBounds();
		// Saving and restoring keeps the scale from affecting later drawing on the same canvas.
		int saveCount = canvas.save();
		canvas.scale(scale, scale, bounds.exactCenterX(), bounds.exactCenterY());
		drawable.draw(canvas);
		canvas.restoreToCount(saveCount);
		if (running) {
			// Undoes the inversion to test real elapsed time, so the loop ends after the duration
			// in both directions.
			if ((invertTransformation ? 1f - progress : progress) < 1f)
				invalidateSelf();
			else
				running = false;
		}
	}
	
	@Override
	protected void onBoundsChange(Rect bounds) {
		drawable.setBounds(bounds);
	}
	
	@Override
	public int getIntrinsicWidth() {
		return drawable.getIntrinsicWidth();
	}
	
	@Override
	public int getIntrinsicHeight() {
		return drawable.getIntrinsicHeight();
	}
	
	@Override
	public void setAlpha(int alpha) {
		drawable.setAlpha(alpha);
	}
	
	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		drawable.setColorFilter(colorFilter);
	}
	
	@Override
	public int getOpacity() {
		return drawable.getOpacity();
	}
}
