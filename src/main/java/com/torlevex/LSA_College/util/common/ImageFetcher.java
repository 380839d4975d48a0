/*
 * Loads a bitmap for a URL on a background thread and shows it in an ImageView on the UI thread.
 * doInBackground first checks the static cache, then fetches through ServerConnection and stores
 * only non-null results. onPostExecute swaps in a default profile image when nothing was loaded.
 * It then scales the image to a square and sets it. The tag comparison lets a recycled view ignore
 * stale results.
 */
package com.torlevex.LSA_College.util.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import com.torlevex.LSA_College.R;
import com.torlevex.LSA_College.server.common.ServerConnection;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ImageFetcher extends AsyncTask {
	
	private static final String TAG = "ImageFetcher";
	
	Context context;
	ImageView imageView;
	int bounds;
	Bitmap bmp;
	String param;
	Object tag;
	/**
	 * Shared across all instances and threads, keyed by URL string; cleared on sign-out.
	 */
	public static final Map<String, Bitmap> cache = new ConcurrentHashMap<String, Bitmap>();
	HashMap<String, Bitmap> map;
	String id;
	
	public ImageFetcher(Context context, ImageView imageView, int bounds) {
		super();
		this.context = context;
		this.imageView = imageView;
		this.bounds = bounds;
	}
	
	public ImageFetcher(Context context, ImageView imageView, int bounds,
			Object tag) {
		super();
		this.context = context;
		this.imageView = imageView;
		this.bounds = bounds;
		this.tag = tag;
	}
	
	public ImageFetcher(Context context, ImageView imageView, int bounds,
			HashMap<String, Bitmap> map, String id) {
		super();
		this.context = context;
		this.imageView = imageView;
		this.bounds = bounds;
		this.map = map;
		this.id = id;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
	
	@Override
	protected Object doInBackground(Object... param) {
		// The first execute argument must be the URL string, and it doubles as the cache key.
		this.param = (String) param[0];
		if (cache.get(this.param) != null) {
			bmp = cache.get(this.param);
			Log.d(TAG, "from cache");
			return null;
		}
		try {
			URL url = new URL(this.param);
			// URLs containing "blank" are never fetched, so they fall through to the default
			// image.
			if (!url.toString().contains("blank")) {
				bmp = ServerConnection.connectToImgUrl(new ArrayList<String>(),
						url.toString());
				Log.d(TAG, "from server");
				if (bmp != null) {
					cache.put(this.param, bmp);
					Log.d(TAG, "stored in cache");
				}
			}
		} catch (Exception e) {
			// Failures, including a malformed URL, leave bmp null so the default image is used.
			e.printStackTrace();
		}
		return null;
	}
	
	@Override
	protected void onPostExecute(Object result) {
		// Skip if the view has been reassigned to another request
		if (tag == null || imageView.getTag() == tag) {
			// The default image is cached under this URL, so later requests for it skip the
			// network.
			if (bmp == null) {
				bmp = BitmapFactory.decodeResource(context.getResources(),
						R.drawable.user_profile);
				cache.put(this.param, bmp);
			}
			// A bounds value of 0 becomes 50, which gives a 50x50 image.
			if (bounds == 0) {
				bounds = 50;
			}
			// Width and height both equal bounds, so the aspect ratio is not kept.
			bmp = Bitmap.createScaledBitmap(bmp, bounds, bounds, true);
			imageView.setImageBitmap(bmp);
		}
	}
}
