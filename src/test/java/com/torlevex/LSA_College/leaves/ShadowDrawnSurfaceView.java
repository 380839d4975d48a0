// Stand-in for the phone's drawing surface (test host part): Robolectric creates no Surface for a SurfaceView.
package com.torlevex.LSA_College.leaves;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The phone's part for a SurfaceView: Robolectric's surface holder has no canvas and never creates the
 * surface; this one draws into a bitmap, and {@link #create} creates the surface as the phone does
 * once the view is on screen.
 */
@Implements(SurfaceView.class)
public class ShadowDrawnSurfaceView extends ShadowSurfaceView {

	/**
	 * There is one holder per view, so the callbacks that create fires are the ones the view
	 * registered.
	 */
	private final Holder holder = new Holder();

	@Implementation
	@Override
	protected SurfaceHolder getHolder() {
		return holder;
	}

	/** Tells the view's callbacks that its surface now exists. */
	public static void create(SurfaceView view) {
		SurfaceHolder surface = view.getHolder();
		// The cast holds only while this shadow is active; otherwise getHolder returns another
		// type.
		for (SurfaceHolder.Callback callback : ((Holder) surface).getCallbacks()) callback.surfaceCreated(surface);
	}

	static final class Holder extends ShadowSurfaceView.FakeSurfaceHolder {
		/**
		 * A fixed 480 x 120 bitmap; every lockCanvas draws into this same bitmap.
		 */
		private final Bitmap bitmap = Bitmap.createBitmap(480, 120, Bitmap.Config.ARGB_8888);

		@Override
		public Canvas lockCanvas() {
			return new Canvas(bitmap);
		}
	}
}
