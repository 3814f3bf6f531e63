/*
 * Shows one category's wallpapers in a grid, fifteen per page, with previous and next buttons.
 * onCreate reads the category code and label from the launching Intent and builds the request URL.
 * When a network is available, it starts WallpaperLoadTask, which fetches and parses the list off
 * the main thread into the static wallpapers field. The task then sends message 0 or 1 to handler:
 * 0 computes pageCount and shows page 1, while 1 shows a toast and closes the page. Paging clicks
 * slice the same wallpapers list through getWallpaperListByPage and install a new adapter and item
 * listener each time.
 */
package com.example.bizhi;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.veltatec.jingche.R;

import com.example.adapter.WallpaperGridAdapter;
import com.example.http.HttpTool;
import com.example.utils.WallpaperParser;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.util.ArrayList;

/**
 * 页面:每个类别中图片列表
 * */
public class WallpaperListActivity extends Activity implements
		OnClickListener {

	public SharedPreferences sp;
	public GridView gridView;
	private TextView tv_page, textView;

	private Button next, previous;
	public TextView tv_pb;
	public int page = 1;
	private int pageCount;// 当前图片的总页数
	private static final int SHOW_NUMBER = 15;// 每一页显示的壁纸数目，
	public String url = null;
	private String categoryCode = "";
	private Resources res;

	/**
	 * Static, so every instance of this activity shares it; WallpaperLoadTask writes it on a
	 * background thread, and handler and the paging code read it on the main thread.
	 */
	static ArrayList<BizhiInfo> wallpapers;

	/**
	 * Screen width and height in pixels, read in onCreate and handed to every
	 * WallpaperGridAdapter.
	 */
	int x = 0;
	int y = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView, because window features cannot be requested once content
		// is set.
		requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bizhi);
		res = getResources();
		findView();

		WindowManager wm = this.getWindowManager();
		x = wm.getDefaultDisplay().getWidth();
		y = wm.getDefaultDisplay().getHeight();

		setButtonListeners();
		Intent intent = this.getIntent();
		categoryCode = intent.getStringExtra("fenlei1");
		String categoryLabel = intent.getStringExtra("fenlei2");
		textView.setText(">>" + categoryLabel);
		url = "http://www.wallpaper-host.example:8080/walltone/GetCategoryImages?categoryCode="
				+ categoryCode;
		sp = this.getSharedPreferences("ads", Context.MODE_PRIVATE);
		initAd();
		// With no network nothing is loaded, so the grid stays empty and pageCount stays 0.
		if (CheckNetwork()) {
			new WallpaperLoadTask().execute(url);
		}
	}

	private boolean CheckNetwork() {// 判断网络是否连接
		boolean flag = false;
		ConnectivityManager cwjManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		if (cwjManager.getActiveNetworkInfo() != null)
			flag = cwjManager.getActiveNetworkInfo().isAvailable();
		return flag;
	}

	private void setButtonListeners() {
		previous.setOnClickListener(this);
		next.setOnClickListener(this);
	}

	/**
	 * 从网站获取到具体图片并显示到GridView中，并为GridView添加点击事件
	 * */

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// pageCount is computed before getWallpaperListByPage(page) runs, because it
				// compares page against pageCount to size the last page.
				pageCount = getTotalPage(wallpapers);
				tv_page.setText(page + "/" + pageCount);
				final ArrayList<BizhiInfo> picsToDisplay = getWallpaperListByPage(page);
				if (picsToDisplay == null) {
					Toast.makeText(WallpaperListActivity.this,
							"对不起，该分类下还没有图片资源", 2000).show();
					finish();
				}
				WallpaperGridAdapter adapter = new WallpaperGridAdapter(
						picsToDisplay, WallpaperListActivity.this, x, y);
				gridView.setAdapter(adapter);
				gridView.setOnItemClickListener(new MyOnItemClickListener(
						adapter));
				break;
			default:
				Toast.makeText(WallpaperListActivity.this, "对不起，该分类下还没有图片资源",
						2000).show();
				// The Thread is only used as a Runnable posted to this handler and is never
				// started, so finish() runs on the main thread about two seconds after the toast.
				handler.postDelayed(thread, 2000);
				break;
			}
		}

		Thread thread = new Thread() {
			public void run() {
				finish();
			}
		};

	};

	class MyOnItemClickListener implements OnItemClickListener {
		private WallpaperGridAdapter adapter;

		public MyOnItemClickListener(WallpaperGridAdapter adapter) {
			this.adapter = adapter;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The adapter's getItem must return a String here; it is passed as the "id" extra to
			// WallpaperDetailActivity.
			String path = (String) adapter.getItem(position);
			Intent it = new Intent(WallpaperListActivity.this,
					WallpaperDetailActivity.class);
			it.putExtra("id", path);
			startActivity(it);
		}

	}

	/**
	 * 加载前的准备，显示等待框,子线程加载完成后显示GridView
	 * 
	 */

	class WallpaperLoadTask extends
			AsyncTask<String, Integer, ArrayList<BizhiInfo>> {
		private ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(WallpaperListActivity.this);
			dialog.setTitle(res.getString(R.string.please_wait));
			dialog.setMessage(res.getString(R.string.downloading_data));
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected ArrayList<BizhiInfo> doInBackground(String... params) {
			String datas = null;
			// Tries the request up to three times and stops at the first non-null, non-empty
			// response; after three failures datas stays null or empty.
			for (int i = 0; i < 3; i++) {
				datas = HttpTool.accessData(params[0]);
				if (datas != null && !"".equals(datas)) {
					break;
				}
			}
			// wallpapers is cleared first, so a failed load never shows the previous category's list.
			wallpapers = null;
			if (datas != null && !"".equals(datas)) {
				wallpapers = WallpaperParser.getBizhijutilist(datas);
			}
			return wallpapers;
		}

		@Override
		protected void onPostExecute(ArrayList<BizhiInfo> result) {
			// 没有取到数据时提示并关闭页面
			handler.sendEmptyMessage(result == null || result.isEmpty() ? 1 : 0);
			dialog.dismiss();
			super.onPostExecute(result);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nextpage:
			// This stops at the last page known from the latest load. page only moves within
			// 1..pageCount, and stays at 1 when nothing was loaded.
			if (page >= pageCount) {
				Toast.makeText(this, res.getString(R.string.this_is_the_last_page),
						2000).show();
				return;
			}
			page++;
			tv_page.setText(page + "/" + pageCount);
			// A new adapter and listener replace the old ones, so click positions map onto the
			// newly shown page's items.
			WallpaperGridAdapter adapter = new WallpaperGridAdapter(getWallpaperListByPage(page),
					WallpaperListActivity.this, x, y);
			gridView.setAdapter(adapter);
			gridView.setOnItemClickListener(new MyOnItemClickListener(adapter));
			break;
		case R.id.shangyipage:
			if (page == 1) {
				Toast.makeText(this, res.getString(R.string.this_is_the_first_page),
						2000).show();
				return;
			}
			page--;
			tv_page.setText(page + "/" + pageCount);
			WallpaperGridAdapter adapter1 = new WallpaperGridAdapter(
					getWallpaperListByPage(page), WallpaperListActivity.this, x, y);
			gridView.setAdapter(adapter1);
			gridView.setOnItemClickListener(new MyOnItemClickListener(adapter1));
			break;
		}
	}

	/**
	 * Slices wallpapers for a 1-based page. With 37 items, page 1 covers indexes 0 to 14 and page
	 * 2 covers 15 to 29. Page 3 equals pageCount, so it runs from 30 to the last index, 36.
	 * Requires wallpapers to be loaded and page to lie within 1..pageCount.
	 */
	public ArrayList<BizhiInfo> getWallpaperListByPage(int page) {// 确定每页的起始下标
		int start = 0;
		int end = 0;
		ArrayList<BizhiInfo> returnArray = new ArrayList<BizhiInfo>();
		if (page == pageCount) {// 如果当前页面等于页面总数，说明当前为最后一页，最后一页有可能不满
			start = (page - 1) * SHOW_NUMBER;
			end = wallpapers.size() - 1;
		} else {
			start = (page - 1) * SHOW_NUMBER;
			end = page * SHOW_NUMBER - 1;
		}
		for (int i = start; i <= end; i++) {
			returnArray.add(wallpapers.get(i));
		}
		return returnArray;

	}

	/**
	 * 根据列表大小和每一页显示数目来确定所要显示的页数
	 * */

	public int getTotalPage(ArrayList<BizhiInfo> array) {
		// Ceiling division: 37 items give 37/15 = 2 with remainder 7, so 3 pages; 30 items give
		// exactly 2; an empty list gives 0.
		int total = array.size();
		return total % SHOW_NUMBER == 0 ? (total / SHOW_NUMBER)
				: (total / SHOW_NUMBER) + 1;
	}

	/**
	 * 初始化ad
	 * */

	private void initAd() {
		String key = sp.getString("net", null);
		// The banner is created only when the "net" value in the "ads" preferences has exactly 15
		// characters; otherwise no ad view is added to adLayout.
		if (key != null && key.length() == 15) {
			AdView adView = new AdView(WallpaperListActivity.this,
					AdSize.BANNER, key);
			LinearLayout fl_ad = (LinearLayout) findViewById(R.id.adLayout);
			fl_ad.addView(adView);
			adView.loadAd(new AdRequest());
		}
	}

	// 绑定控件
	private void findView() {
		// Looks up every view this activity uses, so findView must run after setContentView and
		// before any listener or text is set.
		previous = (Button) findViewById(R.id.shangyipage);
		next = (Button) findViewById(R.id.nextpage);
		tv_pb = (TextView) findViewById(R.id.tv_category_pb);
		tv_page = (TextView) findViewById(R.id.tv_page);
		textView = (TextView) findViewById(R.id.text_feilei1);

		gridView = (GridView) findViewById(R.id.gv_all);
	}

}
