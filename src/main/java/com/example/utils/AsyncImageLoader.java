/*
 * Returns a cached Drawable for a URL at once, or else returns null and downloads the image on a
 * new thread. A successful download is cached, and then the ImageCallback runs on the main thread.
 * Callers and worker threads share the cache map, so every access to it is synchronized on the map
 * itself.
 */
package com.example.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.example.http.HttpTool;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

/**
 * 异步加载网络图片：已缓存的图片直接返回，否则在子线程下载，下载完成后在主线程回调
 */
public class AsyncImageLoader {
	/**
	 * Values are soft references, which the runtime may clear under memory pressure; a cleared
	 * entry counts as a miss and is downloaded again.
	 */
	private Map<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();
	/**
	 * Bound to the main looper, so callbacks run on the UI thread whichever thread calls
	 * loadDrawable.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	public Drawable loadDrawable(final String imageUrl, final ImageView imageView,
			final ImageCallback imageCallback) {
		synchronized (imageCache) {
			SoftReference<Drawable> ref = imageCache.get(imageUrl);
			if (ref != null && ref.get() != null) {
				return ref.get();
			}
		}
		// Nothing is shared between requests: two calls for the same uncached URL start two
		// downloads.
		new Thread() {
			public void run() {
				Bitmap bitmap = HttpTool.getBitmapByHttp(imageUrl);
				final Drawable drawable = bitmap == null ? null
						: new BitmapDrawable(imageView.getResources(), bitmap);
				if (drawable != null) {
					synchronized (imageCache) {
						imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
					}
				}
				// The callback always runs, with a null drawable when the download or decode
				// failed, so implementations must accept null.
				handler.post(new Runnable() {
					public void run() {
						imageCallback.imageLoaded(drawable, imageView, imageUrl);
					}
				});
			}
		}.start();
		// Null here means the result will arrive later through the callback.
		return null;
	}

	public interface ImageCallback {
		public void imageLoaded(Drawable imageDrawable, ImageView imageView, String imageUrl);
	}
}
