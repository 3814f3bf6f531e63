/*
 * Shows the saved favourites in a grid and opens ImageDetailActivity for the one tapped. load
 * reads every "path" value from DB into the static list, which ImageDetailActivity reads by index,
 * so the grid order and the detail screen's positions agree. Tapping passes the index as the "id"
 * extra and finishes this screen; the detail screen starts it again after a delete, which reloads
 * the list.
 */
package cn.veltatec.jingche;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.example.db.DB;
import com.example.utils.AsyncImageLoader;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
public class StorageActivity extends Activity {
	private GridView gv;
	int x = 0;
	int y = 0;
	/**
	 * Shared with ImageDetailActivity; null until load first runs, and replaced with a new list on
	 * each load.
	 */
	public static List<String> list;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		setContentView(R.layout.storage_bizhi); 
		gv = (GridView) findViewById(R.id.storage_gridview);
		// Screen size in pixels, passed to the adapter for cell sizing.
		this.x = this.getWindowManager().getDefaultDisplay().getWidth();
		this.y = this.getWindowManager().getDefaultDisplay().getHeight(); 
		load();
	}

	public void load() {
		DB dbh = new DB(this);
		list=new ArrayList<String>();
		Cursor c = dbh.query(); 
		// Reads rows in the order the query returns them; the list index becomes each favourite's
		// position.
		while (c.moveToNext()) { 
			String s = c.getString(c.getColumnIndex("path")); 
			list.add(s);
		}
		c.close();
		GridAdapter adapter=new GridAdapter(list,this,x,y);
		gv.setAdapter(adapter);
		gv.setOnItemClickListener(new GridItemClickListener(adapter));
	}
	
	class GridItemClickListener implements AdapterView.OnItemClickListener{

		public GridItemClickListener(GridAdapter adapter) {
		} 
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent(StorageActivity.this,ImageDetailActivity.class);
			intent.putExtra("id", String.valueOf(position));
			startActivity(intent);
			// Finishes the grid so only the detail screen stays open; that screen restarts
			// StorageActivity after a delete.
			finish();
		}
	}
	
	class GridAdapter extends BaseAdapter
	{  
		private LayoutInflater inflater;  
		private List<String> list1;  
		private AsyncImageLoader loader = new AsyncImageLoader();
		int x = 0;
		int y = 0;
		int ofx = 0;
		int ofy = 0; 
		public GridAdapter(List<String> list1,Context context,int x,int y)
		{ 
			this.x = x;
			this.y = y;  
			// Margin units; e.g. width 720 gives ofx 15 and getviewX (720 - 60) / 3 = 220, and
			// height 1280 gives ofy 25 and getviewY (1280 - 100) / 3 = 393.
			this.ofx = x / 48;
			this.ofy = y / 50;  
			this.list1 = list1;  
			inflater = LayoutInflater.from(context);  
		} 
		public int getviewX() {
			return (this.x - (4 * ofx)) / 3;
		}
		public int getviewY() {
			return (this.y - 4 * ofy) / 3;
		} 
		public int getCount()
		{
			return list1.size();
		}  
		public Object getItem(int position)
		{
			return list1.get(position);
		}  
		public long getItemId(int position)
		{
			return position;
		}   
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder = null;  
			if(convertView == null)
			{ 
				holder = new ViewHolder(); 
				convertView = inflater.inflate(R.layout.item_storage, null); 
				holder.iv = (ImageView)convertView.findViewById(R.id.image21);
				convertView.setTag(holder);  
			}
			else
			{ 
				holder = (ViewHolder)convertView.getTag();
			}
			// Screens under 1280 pixels on both sides let the image fill the cell height at its
			// own width; larger ones use a fixed 190 by 190 pixels.
			if(y<1280&&x<1280){
				ViewGroup.LayoutParams params = holder.iv.getLayoutParams();
				params.height = ViewGroup.LayoutParams.FILL_PARENT;
				params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
				holder.iv.setLayoutParams(params);
			}else{
				ViewGroup.LayoutParams params = holder.iv.getLayoutParams();
				params.height = 190;
				params.width = 190;
				holder.iv.setLayoutParams(params);
			}
			String path =  list1.get(position); 
			final ViewHolder holder1 = holder;
			// The tag records which path this cell shows now, so the callback can tell when a
			// recycled cell has moved on.
			holder.iv.setTag(path);
			 // A drawable returned at once is set directly. Otherwise the cell is cleared and the
			 // callback sets it when loading completes, unless the cell shows another path by then.
			 Drawable drawable = loader.loadDrawable(path,holder.iv, new AsyncImageLoader.ImageCallback()
		        {
					@Override
					public void imageLoaded(Drawable imageDrawable, ImageView imageView,
							String imageUrl) {
						if (imageUrl.equals(holder1.iv.getTag()))
							holder1.iv.setImageDrawable(imageDrawable);
					} 
		        }); 
		        holder.iv.setImageDrawable(drawable);
			return convertView;
		}
		
		private class ViewHolder {   ImageView iv;
		}
   
	}
}
