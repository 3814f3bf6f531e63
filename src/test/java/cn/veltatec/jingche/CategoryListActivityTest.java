/*
 * Drives CategoryListActivity through the wallpaper server. The category grid is paged six at a
 * time, and tapping a cell opens WallpaperListActivity with the category's code and name. Having
 * no network or no data shows a toast, and pressing back asks a question before leaving. Every
 * test builds activities only after useServer has set the proxy, and waits on the main looper for
 * background results.
 */
package cn.veltatec.jingche;

import static cn.veltatec.jingche.AppTestSupport.nextStarted;
import static cn.veltatec.jingche.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.bizhi.WallpaperListActivity;
import com.google.ads.AdView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Categories: pages, notices, offline, a tap, the buttons, the exit dialog and the ad banner. */
@RunWith(RobolectricTestRunner.class)
public class CategoryListActivityTest {

	@Before
	public void setUp() throws Exception {
		AppTestSupport.useServer();
	}

	private CategoryListActivity loaded() throws Exception {
		final CategoryListActivity activity = Robolectric.buildActivity(CategoryListActivity.class).setup().get();
		final GridView grid = (GridView) activity.findViewById(R.id.gvs);
		// The adapter is attached only once the background load has delivered the categories, so
		// its presence means the first page is ready.
		waitFor(() -> grid.getAdapter() != null);
		return activity;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void pagesThroughCategoriesWithNotices() throws Exception {
		CategoryListActivity activity = loaded();
		GridView grid = (GridView) activity.findViewById(R.id.gvs);
		// Two pages with six cells on the first and one on the second mean seven categories in the
		// server data.
		assertEquals("1/2", text(activity, R.id.tv_page));
		assertEquals(6, grid.getAdapter().getCount());
		View first = grid.getAdapter().getView(0, null, grid);
		assertEquals("动物", ((TextView) first.findViewById(R.id.storage_text1)).getText());
		final ImageView icon = (ImageView) first.findViewById(R.id.images);
		// The cell icon is fetched from the network, so it appears only after a wait, even though
		// the label is set at once.
		waitFor(() -> icon.getDrawable() != null);

		activity.findViewById(R.id.nextpage1).performClick();
		assertEquals("2/2", text(activity, R.id.tv_page));
		assertEquals(1, grid.getAdapter().getCount());
		activity.findViewById(R.id.nextpage1).performClick();
		// Pressing next on the last page keeps the page and only shows a toast; previous on the
		// first page does the same with its own text.
		assertEquals("已经是最后一页了", ShadowToast.getTextOfLatestToast());
		activity.findViewById(R.id.shangyipage1).performClick();
		assertEquals("1/2", text(activity, R.id.tv_page));
		activity.findViewById(R.id.shangyipage1).performClick();
		assertEquals("已经是第一页了", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void tapOpensCategoryWithCodeAndName() throws Exception {
		CategoryListActivity activity = loaded();
		GridView grid = (GridView) activity.findViewById(R.id.gvs);
		// Position 1 is the second category on page one; its code travels under fenlei1 and its
		// display name under fenlei2.
		grid.performItemClick(null, 1, 1);
		Intent intent = nextStarted(activity);
		assertEquals(WallpaperListActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("fengjing", intent.getStringExtra("fenlei1"));
		assertEquals("风景", intent.getStringExtra("fenlei2"));
	}

	@Test
	public void offlineSaysSoAndHidesPager() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the activity shows the network toast and hides the page label
		// and the next button instead of loading.
		shadowOf(cm).setActiveNetworkInfo(null);
		CategoryListActivity activity = Robolectric.buildActivity(CategoryListActivity.class).setup().get();
		assertEquals("网络不可用，请设置您的网络", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, activity.findViewById(R.id.tv_page).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.nextpage1).getVisibility());
	}

	@Test
	public void noCategoriesGivesNoticeAndCloses() throws Exception {
		// Proxy port 1 makes every request fail, so the list is empty; useServer in the next
		// test's setUp sets the real port again.
		System.setProperty("http.proxyPort", "1");
		final CategoryListActivity activity = Robolectric.buildActivity(CategoryListActivity.class).setup().get();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("对不起，该分类下还没有图片资源", ShadowToast.getTextOfLatestToast());
		// Two seconds of looper time run the delayed close that follows the empty-list toast.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void buttonsOpenFavouritesAndWallpapersAndBackAsksToRate() throws Exception {
		CategoryListActivity activity = loaded();
		// The favourites button opens StorageActivity, and the storage_image1 view opens the
		// wallpaper list.
		activity.findViewById(R.id.button).performClick();
		assertEquals(StorageActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
		activity.findViewById(R.id.storage_image1).performClick();
		assertEquals(WallpaperListActivity.class.getName(), nextStarted(activity).getComponent().getClassName());

		// onKeyDown consumes back and shows a dialog. Its positive button starts a view intent for
		// the app's store page, which is checked by its exact data string.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent rate = nextStarted(activity);
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals("market://details?id=cn.veltatec.jingche", rate.getDataString());
	}

	@Test
	public void bannerOnlyForFifteenCharacterAdId() {
		Context app = RuntimeEnvironment.getApplication();
		// The ad id is read from the ads preferences under net; a 15-character id puts an AdView
		// first in adLayout.
		app.getSharedPreferences("ads", Context.MODE_PRIVATE).edit().putString("net", "a15ad0000000001").commit();
		CategoryListActivity withBanner = Robolectric.buildActivity(CategoryListActivity.class).setup().get();
		LinearLayout ad = (LinearLayout) withBanner.findViewById(R.id.adLayout);
		assertTrue(ad.getChildAt(0) instanceof AdView);
		shadowOf(Looper.getMainLooper()).idle();
		// After layout the grid still has a positive height, so the banner does not squeeze it
		// out.
		assertTrue(withBanner.findViewById(R.id.gvs).getHeight() > 0);
		// The banner height is 50 dp in pixels; at density 2, for example, that is 100.
		assertEquals(Math.round(50 * app.getResources().getDisplayMetrics().density), ad.getChildAt(0).getHeight());
		// A 14-character id adds nothing, so adLayout stays empty.
		app.getSharedPreferences("ads", Context.MODE_PRIVATE).edit().putString("net", "a14ad000000001").commit();
		ad = (LinearLayout) Robolectric.buildActivity(CategoryListActivity.class).setup().get()
				.findViewById(R.id.adLayout);
		assertEquals(0, ad.getChildCount());
	}
}
