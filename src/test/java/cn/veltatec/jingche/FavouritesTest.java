/*
 * Checks the favourites flow. setUp stores two thumbnail paths in the DB and opens
 * StorageActivity, whose grid shows them. Tapping a thumbnail opens ImageDetailActivity, which
 * loads the full image and supports stepping, sharing, saving, setting the wallpaper and removing
 * the favourite. Requests for BASE go through the proxy that useServer sets, so the test server
 * answers them.
 */
package cn.veltatec.jingche;

import static cn.veltatec.jingche.AppTestSupport.nextStarted;
import static cn.veltatec.jingche.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.widget.GridView;
import android.widget.ImageView;

import com.example.db.DB;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Favourites: the grid of stored thumbnails and the favourite's full-screen viewer. */
@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {
	private static final String BASE = "http://www.wallpapers.example:8080/walltone/upload/wallpaper/";
	private StorageActivity storage;

	@Before
	public void setUp() throws Exception {
		AppTestSupport.useServer();
		DB db = new DB(RuntimeEnvironment.getApplication());
		// Rows are inserted in this order, so grid index 0 is the fengjing thumbnail and index 1
		// is the qiche one.
		for (String path : new String[] { "fengjing/201_s.png", "qiche/701_s.png" }) {
			ContentValues values = new ContentValues();
			values.put("path", BASE + path);
			db.insert(values);
		}
		storage = Robolectric.buildActivity(StorageActivity.class).setup().get();
	}

	private ImageDetailActivity openFirst() throws Exception {
		GridView grid = (GridView) storage.findViewById(R.id.storage_gridview);
		grid.performItemClick(null, 0, 0);
		Intent intent = nextStarted(storage);
		assertEquals(ImageDetailActivity.class.getName(), intent.getComponent().getClassName());
		// The detail screen receives the tapped index as a string extra, not as an int.
		assertEquals("0", intent.getStringExtra("id"));
		final ImageDetailActivity detail = Robolectric.buildActivity(ImageDetailActivity.class, intent).setup().get();
		// The full image downloads in the background, so the test waits for the activity's bitmap
		// field.
		waitFor(() -> detail.bitmap != null);
		return detail;
	}

	@Test
	public void showsStoredThumbnailsAndOpensOne() throws Exception {
		GridView grid = (GridView) storage.findViewById(R.id.storage_gridview);
		assertEquals(2, grid.getAdapter().getCount());
		final ImageView thumb = (ImageView) grid.getAdapter().getView(1, null, grid).findViewById(R.id.image21);
		waitFor(() -> thumb.getDrawable() != null);
		ImageDetailActivity detail = openFirst();
		// Opening a favourite finishes the grid screen.
		assertTrue(storage.isFinishing());
		// The full-size path is the stored path without _s, so 201_s.png becomes 201.png.
		assertEquals(BASE + "fengjing/201.png", detail.Big_image_path);
	}

	@Test
	public void stepsSharesSavesSetsAndRemoves() throws Exception {
		final ImageDetailActivity detail = openFirst();
		detail.findViewById(R.id.forward).performClick();
		assertEquals(BASE + "qiche/701.png", detail.Big_image_path);
		waitFor(() -> detail.bitmap != null);
		detail.findViewById(R.id.forward).performClick();
		assertEquals("已经是最后一张了", ShadowToast.getTextOfLatestToast());
		detail.findViewById(R.id.back).performClick();
		assertEquals(BASE + "fengjing/201.png", detail.Big_image_path);
		// Stepping back to an image already loaded gives a bitmap at once, with no wait.
		assertNotNull(detail.bitmap);
		detail.findViewById(R.id.back).performClick();
		assertEquals("已经是第一张了", ShadowToast.getTextOfLatestToast());

		detail.findViewById(R.id.fenxiang).performClick();
		// Sharing starts a chooser; the wrapped intent's text carries the full-size URL.
		Intent share = nextStarted(detail).getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(BASE + "fengjing/201.png"));

		detail.findViewById(R.id.setsong).performClick();
		// In the save-or-set dialog, item 0 saves to the gallery, confirmed by a toast and one
		// gallery row, and item 1 sets the system wallpaper.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("图片已保存"));
		assertEquals(1, AppTestSupport.savedImages(detail));
		detail.findViewById(R.id.setsong).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertNotNull(shadowOf(WallpaperManager.getInstance(detail)).getBitmap(WallpaperManager.FLAG_SYSTEM));

		detail.findViewById(R.id.forward).performClick();
		// Forward moves to the qiche image. The favourite button then removes it, returns to
		// StorageActivity and finishes, leaving only the fengjing row.
		detail.findViewById(R.id.shoucang).performClick();
		assertEquals(StorageActivity.class.getName(), nextStarted(detail).getComponent().getClassName());
		assertTrue(detail.isFinishing());
		Cursor c = new DB(detail).query();
		assertTrue(c.moveToNext());
		assertEquals(BASE + "fengjing/201_s.png", c.getString(c.getColumnIndex("path")));
		assertEquals(1, c.getCount());
		c.close();
	}
}
