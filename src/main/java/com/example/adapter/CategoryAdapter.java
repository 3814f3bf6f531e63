/*
 * Binds a list of string maps to list rows, one row per map, showing the map's "cName" text and an
 * image loaded asynchronously from a URL built from its "cPath". The screen dimensions x and y
 * given to the constructor pick how the image is sized in getView and feed the getviewX and
 * getviewY cell-size helpers. Rows are recycled through a ViewHolder kept as the view tag.
 * AsyncImageLoader either returns a cached drawable at once or is handed a callback that later
 * hides the progress bar and sets the image.
 */
package com.example.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.veltatec.jingche.R;

import com.example.utils.AsyncImageLoader;

import java.util.List;
import java.util.Map;

public class CategoryAdapter extends BaseAdapter {

	public List<Map<String, String>> data;
	private Context context;
	private AsyncImageLoader loader = new AsyncImageLoader();

	/**
	 * ofx and ofy are margins of one 48th of the width and one 50th of the height, used only by
	 * the getview helpers.
	 */
	public CategoryAdapter(List<Map<String, String>> data, Context context, int x, int y) {		
		this.x = x;
		this.y = y;
		this.ofx = x / 48;
		this.ofy = y / 50;
		this.data = data;
		this.context = context;
	}

	int x = 0;
	int y = 0;
	int ofx = 0;
	int ofy = 0;

	/**
	 * Splits the width left after four margins into three cells, e.g. x=720 gives ofx=15 and
	 * (720-60)/3=220; getviewY with y=1280 gives ofy=25 and (1280-100)/3=393.
	 */
	public int getviewX() {
		return (x-4*ofx)/3;
	}
	public int getviewY() {
		return (y-4*ofy)/3;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Replaces only the list reference; getCount and getView read the new list on their next call.
	 */
	public void setListData(List<Map<String, String>> data) {
		this.data = data;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A recycled row already carries its holder in the tag, so the lookups by id run only when
		// a row is first inflated.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate( R.layout.tab_listview_item, null);
			holder = new ViewHolder();
			holder.tv = (TextView) convertView.findViewById(R.id.storage_text1);
			holder.iv1 = (ImageView) convertView.findViewById(R.id.images);
			holder.pb = (ProgressBar) convertView.findViewById(R.id.pb_category_icon);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.tv.setText(data.get(position).get("cName").toString());
		// The image fills the row height and wraps its width only when both dimensions are under
		// 1280; a 720x1280 screen takes the fixed 400x400 branch.
		if(y<1280 && x <1280){
			ViewGroup.LayoutParams para = holder.iv1.getLayoutParams();
			para.height = LinearLayout.LayoutParams.MATCH_PARENT;
			para.width = LinearLayout.LayoutParams.WRAP_CONTENT;
			holder.iv1.setLayoutParams(para);
		}else{
			ViewGroup.LayoutParams para = holder.iv1.getLayoutParams();
			para.height = 400;
			para.width = 400;
			holder.iv1.setLayoutParams(para);
		 }
		 // The anonymous callback can only capture a final local, so the holder is copied here.
		 final ViewHolder holder1 = holder;
		 String image_url  = "http://www.wallpaper-server.example:8080/walltone"+data.get(position).get("cPath").toString();
		 Drawable cacheImage = loader.loadDrawable(image_url,holder.iv1,
                 new AsyncImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Drawable imageDrawable,
							ImageView imageView, String imageUrl) {
						holder1.pb.setVisibility(View.GONE);
						holder1.iv1.setImageDrawable(imageDrawable);						
					}
                 });
		 // A non-null result means the image was already cached, so it is shown now without
		 // waiting for the callback.
		 if (cacheImage != null) {
			 holder.pb.setVisibility(View.GONE);
			 holder.iv1.setImageDrawable(cacheImage);
		 }
		
		
		return convertView;
	}

	public class ViewHolder {
		TextView tv;
		ImageView iv;
		ImageView iv1;
		ProgressBar pb;

	}
}
