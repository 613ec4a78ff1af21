/*
 * A single shared image loader. loadBitmap records which URL each view wants, then serves a cached
 * bitmap at once. Otherwise it shows the placeholder and queues a download on a pool of five
 * threads. The worker downloads, scales and caches the image, then posts it to the main thread,
 * where it is set only if the view's recorded URL is still the same.
 */
package com.rendalin.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images from their URL in the background and keeps them in a cache by URL. The view shows
 * the placeholder until its image arrives; an image is set only if the view still wants that URL
 * (list rows are reused). A failed load leaves the placeholder.
 */
public enum BitmapManager {
	INSTANCE;

	/**
	 * Soft references let the system reclaim bitmaps when memory runs low; a cleared entry counts
	 * as a miss and is downloaded again.
	 */
	private final Map<String, SoftReference<Bitmap>> cache = Collections
			.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());
	/**
	 * Weak keys drop a view's entry once the view itself is gone.
	 */
	private final Map<ImageView, String> imageViews = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>());
	private final ExecutorService pool = Executors.newFixedThreadPool(5);
	/**
	 * Unless set, views are cleared to no image while they wait.
	 */
	private Bitmap placeholder;

	public void setPlaceholder(Bitmap bmp) {
		placeholder = bmp;
	}

	public void removeUrl(String url) {
		cache.remove(url);
	}

	public void loadBitmap(final String url, final ImageView imageView, final int width, final int height) {
		// Recorded before the cache check, so when a load still running for an older URL of this
		// view finishes, it is ignored.
		imageViews.put(imageView, url);
		SoftReference<Bitmap> ref = cache.get(url);
		Bitmap bitmap = ref == null ? null : ref.get();
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		imageView.setImageBitmap(placeholder);
		pool.execute(new Runnable() {
			public void run() {
				final Bitmap bmp = downloadBitmap(url, width, height);
				if (bmp == null) {
					return;
				}
				// Views may only be changed on the main thread.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						if (url.equals(imageViews.get(imageView))) {
							imageView.setImageBitmap(bmp);
						}
					}
				});
			}
		});
	}

	private Bitmap downloadBitmap(String url, int width, int height) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			InputStream in = connection.getInputStream();
			try {
				Bitmap bitmap = BitmapFactory.decodeStream(in);
				if (bitmap == null) {
					return null;
				}
				// The cache holds the scaled copy, so a later request for the same URL gets this
				// size, whatever width and height it asks for.
				bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
				cache.put(url, new SoftReference<Bitmap>(bitmap));
				return bitmap;
			} finally {
				in.close();
				connection.disconnect();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
