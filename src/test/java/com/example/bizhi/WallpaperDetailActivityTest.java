/*
 * Tests WallpaperDetailActivity opened from the first cell of the fengjing list. It covers
 * download with progress, stepping with wrap-around, sharing, saving, setting the wallpaper,
 * toggling the favourite, and touch zoom and pan. setUp needs useServer first, then waits for the
 * first bitmap. The touch helpers build MotionEvents by hand and dispatch them to the zoom view.
 */
package com.example.bizhi;

import static cn.veltatec.jingche.AppTestSupport.nextStarted;
import static cn.veltatec.jingche.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.Intent;
import android.database.Cursor;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import cn.veltatec.jingche.AppTestSupport;
import cn.veltatec.jingche.R;

import com.example.db.DB;
import com.example.utils.ZoomState;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** A server wallpaper: download, cache, stepping, share, save, wallpaper, favourite and zoom. */
@RunWith(RobolectricTestRunner.class)
public class WallpaperDetailActivityTest {
	/**
	 * Path prefix shared by the full images and thumbnails of this category.
	 */
	private static final String BASE = "http://www.wallpapers.example:8080/walltone/upload/wallpaper/fengjing/";
	private WallpaperDetailActivity activity;

	@Before
	public void setUp() throws Exception {
		AppTestSupport.useServer();
		// The detail intent comes from a real tap on the list, so it carries whatever the list
		// activity puts in.
		Intent intent = nextStarted(tapFirst());
		activity = Robolectric.buildActivity(WallpaperDetailActivity.class, intent).setup().get();
		waitFor(() -> activity.bitmap != null);
	}

	private static WallpaperListActivity tapFirst() throws Exception {
		// The list is opened with category code fengjing and name 风景, and cell 0 is 201.png.
		WallpaperListActivity list = WallpaperListActivityTest.open("fengjing", "风景");
		list.gridView.performItemClick(null, 0, 0);
		return list;
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
	}

	@Test
	public void downloadsWithProgressAndStepsAroundFromCache() throws Exception {
		assertEquals(BASE + "201.png", activity.Big_image_path);
		assertEquals(View.GONE, activity.findViewById(R.id.pb_img_category2).getVisibility());
		// After the download the progress label starts with 100% and the progress bar is hidden.
		assertTrue(((TextView) activity.findViewById(R.id.tv_net_detail_pb)).getText().toString().startsWith("100%"));

		click(R.id.forward);
		assertEquals(BASE + "202.png", activity.Big_image_path);
		waitFor(() -> activity.bitmap != null);
		click(R.id.back);
		assertEquals(BASE + "201.png", activity.Big_image_path);
		// Returning to 201 decodes it from the disk cache at once, so no wait is needed.
		assertNotNull("decoded from the disk cache at once", activity.bitmap);

		click(R.id.back);
		assertEquals("已经是第一张了", ShadowToast.getTextOfLatestToast());
		click(R.id.back);
		// A second back at the first image wraps to the last one, 216.
		assertEquals(BASE + "216.png", activity.Big_image_path);
		click(R.id.forward);
		assertEquals("已经是最后一张了", ShadowToast.getTextOfLatestToast());
		click(R.id.back);
		// Moving the other way after an end notice steps normally, from 216 to 215.
		assertEquals(BASE + "215.png", activity.Big_image_path);
		click(R.id.forward);
		click(R.id.forward);
		click(R.id.forward);
		// From 215, forward reaches 216, then the notice, then wraps to 201.
		assertEquals(BASE + "201.png", activity.Big_image_path);
	}

	@Test
	public void sharesSavesSetsWallpaperAndTogglesFavourite() throws Exception {
		click(R.id.fenxiang);
		Intent chooser = nextStarted(activity);
		// Sharing goes through a chooser that wraps the actual send intent.
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(BASE + "201.png"));

		click(R.id.setsong);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("图片已保存"));
		assertEquals(1, AppTestSupport.savedImages(activity));
		click(R.id.setsong);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertNotNull(shadowOf(WallpaperManager.getInstance(activity)).getBitmap(WallpaperManager.FLAG_SYSTEM));

		click(R.id.back);
		assertEquals("已经是第一张了", ShadowToast.getTextOfLatestToast());
		// The favourite stores the thumbnail path with _s; a second press removes that row.
		click(R.id.shoucang);
		Cursor c = new DB(activity).query();
		assertTrue(c.moveToNext());
		assertEquals(BASE + "201_s.png", c.getString(c.getColumnIndex("path")));
		c.close();
		click(R.id.shoucang);
		c = new DB(activity).query();
		assertFalse(c.moveToNext());
		c.close();
	}

	private void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Each call builds a single-pointer event with both times set to now.
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	@Test
	public void zoomsOnDoubleTapAndPansWithinBounds() throws Exception {
		View zoomView = activity.findViewById(R.id.zoomView);
		// zoomState is private, so it is read by reflection.
		ZoomState state = ReflectionHelpers.getField(activity, "zoomState");
		touch(zoomView, MotionEvent.ACTION_DOWN, 100, 100);
		// Two downs in a row count as a double tap and zoom to 4.2; the pair after the pause zooms
		// to 1.5.
		touch(zoomView, MotionEvent.ACTION_DOWN, 100, 100);
		assertEquals(4.2f, state.getZoom(), 0.001f);
		// The 600 ms pause separates the pairs, so each pair is read as a double tap of its own.
		Thread.sleep(600);
		touch(zoomView, MotionEvent.ACTION_DOWN, 100, 100);
		touch(zoomView, MotionEvent.ACTION_DOWN, 100, 100);
		assertEquals(1.5f, state.getZoom(), 0.001f);

		Thread.sleep(600);
		touch(zoomView, MotionEvent.ACTION_DOWN, 100, 100);
		// Dragging 20 px left raises panX above the centre value 0.5.
		touch(zoomView, MotionEvent.ACTION_MOVE, 80, 100);
		float panX = state.getPanX();
		assertTrue(panX > 0.5f);
		// A move to x = -2000 would pan past the edge, so the state keeps the previous panX
		// exactly.
		touch(zoomView, MotionEvent.ACTION_MOVE, -2000, 100);
		assertEquals("a drag past the bounds is dropped", panX, state.getPanX(), 0f);

		float zoom = state.getZoom();
		// The gap between the two pointers grows from 100 to 200 px.
		pinch(zoomView, MotionEvent.ACTION_POINTER_2_DOWN, 100);
		pinch(zoomView, MotionEvent.ACTION_MOVE, 200);
		assertEquals("pointer ids 1 and 2 at indices 0 and 1", zoom * 5, state.getZoom(), 0.01f);
	}

	private void pinch(View view, int action, float gap) {
		MotionEvent.PointerProperties[] ids = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		MotionEvent.PointerCoords[] at = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		ids[0].id = 1;
		ids[1].id = 2;
		// Both fingers sit at y = 100 and the first at x = 100, so the second finger's x alone
		// sets the gap.
		at[0].x = at[0].y = at[1].y = 100;
		at[1].x = 100 + gap;
		long now = SystemClock.uptimeMillis();
		// Builds a two-pointer event with precision 1, and meta, button, device, edge, source and
		// flag values all 0.
		MotionEvent event = MotionEvent.obtain(now, now, action, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}
}
