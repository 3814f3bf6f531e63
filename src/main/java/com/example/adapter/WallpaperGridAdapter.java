/*
 * Fills a grid with one thumbnail per BizhiInfo, turning each entry's wPath into a full image URL
 * and then into a thumbnail URL that is passed to AsyncImageLoader. Screen dimensions from the
 * constructor choose how the image is sized and drive the getviewX and getviewY helpers. Views are
 * recycled through a ViewHolder tag. A cached drawable is shown straight away; otherwise the
 * loader callback hides the progress bar and sets the image later. The derived URL is kept in the
 * shared path field, which each getView call overwrites before use.
 */
package com.example.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import cn.veltatec.jingche.R;

import com.example.bizhi.BizhiInfo;
import com.example.utils.AsyncImageLoader;

import java.util.ArrayList;

public class WallpaperGridAdapter extends BaseAdapter {
	public ArrayList<BizhiInfo> wallpapers;
	String path = "";
	private Context context;
	private AsyncImageLoader loader = new AsyncImageLoader();

	public WallpaperGridAdapter(ArrayList<BizhiInfo> data,
			Context context, int x, int y) {
		this.x = x;
		this.y = y;
		this.ofx = x / 48;
		this.ofy = y / 50;
		this.wallpapers = data;
		this.context = context;
	}

	int x = 0;
	int y = 0;
	int ofx = 0;
	int ofy = 0;

	public int getviewX() {
		return (x - 4 * ofx) / 3;
	}

	public int getviewY() {
		return (y - 4 * ofy) / 3;
	}

	@Override
	public int getCount() {
		return wallpapers.size();
	}

	/**
	 * Returns the entry's id rather than the BizhiInfo itself.
	 */
	@Override
	public Object getItem(int position) {
		return wallpapers.get(position).id;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final BizhiInfo wallpaper = wallpapers.get(position);
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_gird, null);
			holder = new ViewHolder();
			holder.iv = (ImageView) convertView.findViewById(R.id.image);
			holder.pb = (ProgressBar) convertView
					.findViewById(R.id.pb_category_icon);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
               
				// Screens with either dimension at 1280 or more get a fixed 190x190 image instead
				// of filling the cell height.
				if (y < 1280 && x < 1280) {
					ViewGroup.LayoutParams para = holder.iv.getLayoutParams();
					
					para.height = LinearLayout.LayoutParams.MATCH_PARENT;
					para.width = LinearLayout.LayoutParams.WRAP_CONTENT;
					holder.iv.setLayoutParams(para);
				} else {
					ViewGroup.LayoutParams para = holder.iv.getLayoutParams();
					
					para.height = 190;
					para.width = 190;
					holder.iv.setLayoutParams(para);
				}
				
				String All_image_path = "http://www.wallpaper-server.example:8080/"+wallpaper.wPath;
				Log.e("AAA", "------"+System.currentTimeMillis());
				// Splitting on ":" leaves "8080/" plus wPath at index 2, so wPath must contain no
				// colon and segments[0] is "8080". Reading segments[5] needs at least five path
				// segments, or an ArrayIndexOutOfBoundsException is thrown.
				String[] segments = All_image_path.split(":")[2].split("/");
				String fileName = segments[5];
				
				// In the .png branch, nameParts[0] is the file name without its extension.
				String[] nameParts = fileName.split(".png");
				
				// thumbnail URL: same path with "_s" inserted before the .png extension
				if (fileName.endsWith(".png")) {
					// Trace: wPath "a/b/c/d/e.png" gives segments
					// ["8080","a","b","c","d","e.png"], and the rebuilt path ends in
					// ":8080/a/b/c/d/e_s.png".
					path = All_image_path.split(":")[0]+":"+All_image_path.split(":")[1]+":8080/"+segments[1]+"/"+segments[2]+"/"+segments[3]+"/"+segments[4]+"/"+nameParts[0] +"_s"+".png";
				}else{
					// When segments[5] is not a .png name it is kept as a directory and
					// segments[6] supplies the file, so this branch needs seven segments.
					path = All_image_path.split(":")[0]+":"+All_image_path.split(":")[1]+":8080/"+segments[1]+"/"+segments[2]+"/"+segments[3]+"/"+segments[4]+"/"+segments[5]+"/"+segments[6].split(".png")[0] +"_s"+".png";
				}
				System.out.println("path="+path);
				
				// Copied to a final local so the anonymous callback can reach the holder.
				final ViewHolder holder1 = holder;
				Drawable cacheImage = loader.loadDrawable(path,holder.iv,
		                 new AsyncImageLoader.ImageCallback() {
							@Override
							public void imageLoaded(Drawable imageDrawable,
									ImageView imageView, String imageUrl) {
								holder1.pb.setVisibility(View.GONE);
								holder1.iv.setImageDrawable(imageDrawable);						
							}
		                 });
				 // A non-null return is the cached thumbnail, shown without waiting for the
				 // callback.
				 if (cacheImage != null) {
					 holder.pb.setVisibility(View.GONE);
					 holder.iv.setImageDrawable(cacheImage);
				 }
		return convertView;

	}

	private class ViewHolder {
		ImageView iv;
		ProgressBar pb;
	}
}
