/*
 * Shared helpers for the Robolectric tests. They route HTTP traffic to the wallpaper server, pump
 * the main looper until a condition holds, count gallery rows and fetch the next started activity.
 * Each test class calls useServer before building any activity that makes requests.
 */
package cn.veltatec.jingche;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import stubs.WallpaperServer;

/**
 * Runs the app against the wallpaper-server stand-in: an already running one when
 * -Dwallpaper.port is given, else one started in this JVM on a free port. The app's own URLs
 * reach it through the JVM's proxy settings.
 */
public class AppTestSupport {
	/**
	 * The port is static and kept for the whole JVM, so an in-process server starts at most once
	 * and later calls reuse its port.
	 */
	private static String port = System.getProperty("wallpaper.port");

	public static synchronized void useServer() throws IOException {
		if (port == null) {
			// Port 0 lets the system choose a free port, which is then read back from the server's
			// bound address.
			port = String.valueOf(WallpaperServer.start(0, new File("stubs/wallpaper-data"),
					WallpaperServer.DEFAULT_AD_ID).getAddress().getPort());
		}
		// The proxy is set on every call because a test may overwrite http.proxyPort, as the
		// no-categories test does with port 1. The next setUp then restores it.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", port);
	}

	/** Runs the main looper, where results and handlers land, until the condition holds. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Polls up to 300 times with a 20 ms sleep each time, roughly six seconds plus idling, so
		// background threads can finish and post their results.
		for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		// One last idle and check, so a condition met during the final sleep still passes;
		// otherwise the test fails with "timed out".
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("timed out", condition.getAsBoolean());
	}

	/** Rows in the gallery, where the viewers save images. */
	public static int savedImages(Context context) {
		// Counts every row of the external images table, which is why the save tests expect
		// exactly 1 after one save.
		Cursor c = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
		int count = c.getCount();
		c.close();
		return count;
	}

	public static Intent nextStarted(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}
}
