/*
 * Robolectric tests that run WallpaperListActivity for one category, after
 * AppTestSupport.useServer has run before each test. The helper open passes the category code and
 * display name as the extras fenlei1 and fenlei2, then waits until the load ends either way: the
 * grid has an adapter, or a toast has appeared. The tests then check the page label in tv_page,
 * the next and previous buttons at both ends, the detail screen started by a tap, and the notice
 * for a category that gives nothing.
 */
package com.example.bizhi;

import static cn.veltatec.jingche.AppTestSupport.nextStarted;
import static cn.veltatec.jingche.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.veltatec.jingche.AppTestSupport;
import cn.veltatec.jingche.R;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A category's wallpapers: title, pages, thumbnails, a tap, and an empty category. */
@RunWith(RobolectricTestRunner.class)
public class WallpaperListActivityTest {

	@Before
	public void setUp() throws Exception {
		AppTestSupport.useServer();
	}

	static WallpaperListActivity open(String code, String name) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WallpaperListActivity.class)
				.putExtra("fenlei1", code).putExtra("fenlei2", name);
		final WallpaperListActivity activity = Robolectric.buildActivity(WallpaperListActivity.class, intent)
				.setup().get();
		// Loading is asynchronous, so the test must wait. A successful load sets an adapter, while
		// an empty or failed load only shows a toast; without the toast condition, the two
		// empty-category tests would never meet the condition.
		waitFor(() -> activity.gridView.getAdapter() != null || ShadowToast.getTextOfLatestToast() != null);
		return activity;
	}

	private static String page(WallpaperListActivity activity) {
		return ((TextView) activity.findViewById(R.id.tv_page)).getText().toString();
	}

	@Test
	public void showsPagesOfThumbnailsAndOpensOne() throws Exception {
		WallpaperListActivity activity = open("fengjing", "风景");
		GridView grid = activity.gridView;
		assertEquals(">>风景", ((TextView) activity.findViewById(R.id.text_feilei1)).getText().toString());
		// Page one holds 15 thumbnails and there is a second page, so fengjing has more than 15
		// wallpapers.
		assertEquals("1/2", page(activity));
		assertEquals(15, grid.getAdapter().getCount());
		final ImageView thumb = (ImageView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.image);
		// The thumbnail drawable arrives later than the adapter, so the test waits for it before
		// reading its size.
		waitFor(() -> thumb.getDrawable() != null);
		assertEquals(45, thumb.getDrawable().getIntrinsicWidth());

		activity.findViewById(R.id.nextpage).performClick();
		// The grid's items are wallpaper ids as strings, so page two's first item is "216".
		assertEquals("2/2", page(activity));
		assertEquals("216", grid.getAdapter().getItem(0));
		// On the last page, next only shows a toast; the label stays 2/2, because the previous
		// button then brings it back to 1/2.
		activity.findViewById(R.id.nextpage).performClick();
		assertEquals("已经是最后一页了", ShadowToast.getTextOfLatestToast());
		activity.findViewById(R.id.shangyipage).performClick();
		assertEquals("1/2", page(activity));
		activity.findViewById(R.id.shangyipage).performClick();
		assertEquals("已经是第一页了", ShadowToast.getTextOfLatestToast());

		// Tapping position 2 on page one must start the detail screen with that item's id, "203".
		grid.performItemClick(null, 2, 2);
		Intent detail = nextStarted(activity);
		assertEquals(WallpaperDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("203", detail.getStringExtra("id"));
	}

	@Test
	public void unknownCategoryGivesNoticeAndCloses() throws Exception {
		WallpaperListActivity activity = open("nosuch", "无");
		assertEquals("对不起，该分类下还没有图片资源", ShadowToast.getTextOfLatestToast());
		// The activity does not finish at once. Advancing the main looper's paused clock by two
		// seconds runs the delayed close that the empty result posts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void failedLoadShowsNoEarlierCategoryAndNextStaysPut() throws Exception {
		// This first load succeeds, so the failed load below must not show anything left over from
		// it.
		open("fengjing", "风景");
		// Port 1 has nothing listening, so HTTP requests made through the proxy from here on fail
		// to connect.
		System.setProperty("http.proxyPort", "1");
		WallpaperListActivity failed = open("dongwu", "动物");
		// A null adapter shows that the failed load did not reuse the fengjing list loaded just
		// before.
		assertNull(failed.gridView.getAdapter());
		assertEquals("对不起，该分类下还没有图片资源", ShadowToast.getTextOfLatestToast());
		// With no pages loaded, next must not move; it gives the last-page notice instead.
		failed.findViewById(R.id.nextpage).performClick();
		assertEquals("已经是最后一页了", ShadowToast.getTextOfLatestToast());
	}
}
