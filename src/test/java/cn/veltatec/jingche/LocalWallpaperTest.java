/*
 * Exercises LocalActivity and WallpaperViewActivity on the three bundled images. setUp checks the
 * grid and the intent sent for a tap on the second cell, then builds the viewer from that intent.
 * The tests tell the shown image by its pixel at (0,0), each constant being the colour expected
 * for the matching file.
 */
package cn.veltatec.jingche;

import static cn.veltatec.jingche.AppTestSupport.nextStarted;
import static cn.veltatec.jingche.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Local wallpapers: the grid of the app's own images and their full-screen viewer. */
@RunWith(RobolectricTestRunner.class)
public class LocalWallpaperTest {
	private static final int BLUE = 0xff1e88e5, GREEN = 0xff43a047, ORANGE = 0xfffb8c00;
	private WallpaperViewActivity viewer;

	@Before
	public void setUp() {
		LocalActivity local = Robolectric.buildActivity(LocalActivity.class).setup().get();
		GridView grid = (GridView) local.findViewById(R.id.grid);
		assertEquals(3, grid.getAdapter().getCount());
		ImageView first = (ImageView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.ItemImage);
		// Grid cells decode their image on the spot, so the first drawable is present without
		// waiting.
		assertNotNull(first.getDrawable());
		grid.performItemClick(null, 1, 1);
		Intent intent = nextStarted(local);
		assertEquals(WallpaperViewActivity.class.getName(), intent.getComponent().getClassName());
		// Names arrive in listing order, so position 1 is green.png.
		assertEquals("[blue.png, green.png, orange.png]",
				intent.getBundleExtra("bundle").getStringArrayList("fileNames").toString());
		assertEquals(1, intent.getBundleExtra("bundle").getInt("position"));
		viewer = Robolectric.buildActivity(WallpaperViewActivity.class, intent).setup().get();
	}

	private int shown() {
		return viewer.bitmap.getPixel(0, 0);
	}

	@Test
	public void showsTappedImageAndWrapsAround() {
		// At either end, one press only shows a notice, and a second press in the same direction
		// wraps to the other end.
		assertEquals(GREEN, shown());
		assertNotNull(((ImageView) viewer.findViewById(R.id.image)).getDrawable());
		viewer.findViewById(R.id.forward).performClick();
		assertEquals(ORANGE, shown());
		viewer.findViewById(R.id.forward).performClick();
		assertTrue(ShadowToast.showedToast("已经是最后一张了"));
		viewer.findViewById(R.id.forward).performClick();
		assertEquals(BLUE, shown());
		viewer.findViewById(R.id.back).performClick();
		assertTrue(ShadowToast.showedToast("已经是第一张了"));
		viewer.findViewById(R.id.back).performClick();
		assertEquals(ORANGE, shown());
		// Resetting the toasts makes the next showedToast check see only the toasts shown from
		// here on.
		ShadowToast.reset();
		viewer.findViewById(R.id.forward).performClick();
		assertTrue(ShadowToast.showedToast("已经是最后一张了"));
		// Pressing the other way after a notice moves normally: from orange, back gives green.
		viewer.findViewById(R.id.back).performClick();
		assertEquals(GREEN, shown());
		viewer.findViewById(R.id.back).performClick();
		viewer.findViewById(R.id.back).performClick();
		assertTrue(ShadowToast.showedToast("已经是第一张了"));
		viewer.findViewById(R.id.setsong).performClick();
		viewer.findViewById(R.id.forward).performClick();
		// Opening the save dialog at blue and then pressing forward moves to green instead of
		// wrapping.
		assertEquals(GREEN, shown());
	}

	@Test
	public void savesToGallerySetsWallpaperAndMenuSetsWallpaper() throws Exception {
		viewer.findViewById(R.id.setsong).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// Saving finishes asynchronously, so the test waits for the toast before counting gallery
		// rows.
		waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("图片已保存"));
		assertEquals(1, AppTestSupport.savedImages(viewer));

		final WallpaperManager manager = WallpaperManager.getInstance(viewer);
		viewer.findViewById(R.id.setsong).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		waitFor(() -> shadowOf(manager).getBitmap(WallpaperManager.FLAG_SYSTEM) != null);
		// The system wallpaper's first pixel matches green, the image being shown.
		assertEquals(GREEN, shadowOf(manager).getBitmap(WallpaperManager.FLAG_SYSTEM).getPixel(0, 0));

		viewer.findViewById(R.id.forward).performClick();
		// The menu item with id 1002 sets the wallpaper as well, here after stepping forward to
		// orange.
		assertTrue(shadowOf(viewer).clickMenuItem(1002));
		waitFor(() -> shadowOf(manager).getBitmap(WallpaperManager.FLAG_SYSTEM).getPixel(0, 0) == ORANGE);
	}
}
