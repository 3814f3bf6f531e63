/*
 * Robolectric checks of two utilities. The first test runs a DownImageThread on a real thread
 * against the wallpaper server. It expects the downloaded bitmap to appear in the ImageView and to
 * be kept in AppConstants.imageCache under its URL. The second test expects WallpaperParser to
 * return empty lists, not throw, for input it cannot use.
 */
package com.example.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import cn.veltatec.jingche.AppTestSupport;

import constants.AppConstants;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** DownImageThread, and the parsers' answers to a server that sends nothing usable. */
@RunWith(RobolectricTestRunner.class)
public class DownloadAndParseTest {

	@Test
	public void downImageThreadShowsAndCachesBitmap() throws Exception {
		AppTestSupport.useServer();
		String url = "http://www.wallpaper-server.example:8080/walltone/upload/wallpaper/qiche/701.png";
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final ImageView image = new ImageView(activity);
		activity.setContentView(image);
		Thread thread = new Thread(new DownImageThread(image, url));
		thread.start();
		// join makes sure the download has finished. The idle that follows then runs any view
		// update the worker posted to the main thread.
		thread.join();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// The URL has no _s suffix, so the server sends the wallpaper at full size; 90 is its full
		// pixel width, not the halved thumbnail width.
		assertEquals(90, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
		// The cache maps the URL to a reference, and its get must still return the bitmap.
		assertNotNull(AppConstants.imageCache.get(url).get());
	}

	@Test
	public void badOrEmptyJsonGivesEmptyLists() {
		assertTrue(WallpaperParser.getBizhilist("").isEmpty());
		// The array parses, but the object has only a category field, cId. It lacks the wallpaper
		// fields id and wPath, so no wallpaper is produced.
		assertTrue(WallpaperParser.getBizhilist("[{\"cId\":\"1\"}]").isEmpty());
		// The input is not JSON at all, and this must also give an empty list.
		assertTrue(WallpaperParser.getBizhijutilist("<html>").isEmpty());
	}
}
