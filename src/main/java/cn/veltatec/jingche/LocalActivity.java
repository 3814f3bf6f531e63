/*
 * Lists the image files bundled under one assets folder, shows each one decoded in a grid cell,
 * and on a tap opens WallpaperViewActivity. That activity receives the whole name list and the
 * tapped index inside a Bundle stored under the extra "bundle". onCreate fills the name list once,
 * before the adapter is attached. The adapter and the click listener then read that same list.
 */
package cn.veltatec.jingche;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * 本地壁纸：以网格显示 assets/wallpaper/nm_image/ 下的图片，点击后在 WallpaperViewActivity 中查看
 */
public class LocalActivity extends Activity {
	private static final String NM_IMAGE_DIR = "wallpaper/nm_image";
	/**
	 * Holds bare file names, not full paths; both the adapter and the viewer join each name with
	 * NM_IMAGE_DIR to open it.
	 */
	private ArrayList<String> fileNames = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wp_grid);
		try {
			// If listing fails, the exception is only printed and the list stays empty, so the
			// grid has no cells and no tap can start the viewer.
			fileNames.addAll(Arrays.asList(getAssets().list(NM_IMAGE_DIR)));
		} catch (IOException e) {
			e.printStackTrace();
		}
		GridView grid = (GridView) findViewById(R.id.grid);
		grid.setAdapter(new ImageAdapter());
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Bundle bundle = new Bundle();
				// The viewer gets names rather than bitmaps. Example: tapping the second cell of
				// blue.png, green.png and orange.png sends all three names and position 1.
				bundle.putStringArrayList("fileNames", fileNames);
				bundle.putInt("position", position);
				Intent intent = new Intent(LocalActivity.this, WallpaperViewActivity.class);
				intent.putExtra("bundle", bundle);
				startActivity(intent);
			}
		});
	}

	class ImageAdapter extends BaseAdapter {

		public int getCount() {
			return fileNames.size();
		}

		public Object getItem(int position) {
			return fileNames.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled cell handed in by the grid is reused, and only a null one is inflated,
			// always with the same item layout.
			if (convertView == null) {
				convertView = LayoutInflater.from(LocalActivity.this).inflate(
						R.layout.local_image_grid_item, parent, false);
			}
			ImageView image = (ImageView) convertView.findViewById(R.id.ItemImage);
			try {
				// The path is the folder, a slash and the name. The bitmap is decoded again on
				// every call, recycled cells included.
				InputStream is = getAssets().open(NM_IMAGE_DIR + "/" + fileNames.get(position));
				image.setImageBitmap(BitmapFactory.decodeStream(is));
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return convertView;
		}
	}
}
