/*
 * getCropHints always returns a new, empty SparseArray, so any caller reading crop hints sees
 * none.
 */
package android.app.wallpaper;

import android.util.SparseArray;

/** Test-only: Robolectric's WallpaperManager shadow at sdk 35 needs this class, which android-all lacks. */
public class WallpaperDescription {
	public SparseArray<?> getCropHints() {
		return new SparseArray<Object>();
	}
}
