/*
 * Shows the wallpaper categories fetched from the server as a grid, six per page, with previous
 * and next buttons and a page label. onCreate checks connectivity and starts
 * BizhiClassifyAsyncTask, which fills the shared list field in the background. onPostExecute posts
 * 1002 or 1001 to the handler on the main thread. On 1002 the handler computes pageCount and shows
 * page one; on 1001 it shows a toast and closes the screen. The paging buttons then rebuild the
 * adapter from getCategoryListByPage, and tapping a cell opens WallpaperListActivity for that
 * category. The back key is taken over by a rate-or-exit dialog.
 */
package cn.veltatec.jingche;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.adapter.CategoryAdapter;
import com.example.bizhi.WallpaperListActivity;
import com.example.http.HttpTool;
import com.example.utils.WallpaperParser;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CategoryListActivity extends Activity implements
		android.view.View.OnClickListener {
	private GridView gridView;
	private Button next, previous, button;
	private TextView tv_page;

	public CategoryAdapter adapter;
	public SharedPreferences sp;
	public List<Map<String, String>> list = new ArrayList<Map<String, String>>();
	/**
	 * Items per page, shared by totalPage and getCategoryListByPage so that the page count and the
	 * slices agree.
	 */
	private static final int SHOW_NUMBER = 6;
	/**
	 * One-based page index, changed only by the paging buttons.
	 */
	public int page = 1;
	public int pageCount;

	/**
	 * Raw display width and height from onCreate, passed into every CategoryAdapter built here.
	 */
	int x = 0;
	int y = 0;

	private ImageView image;// 星的图片
	public static int width;
	public static int height;
	
	public static int screenWidth;
	public static int screenHeight;
	
	public Resources res;

	FrameLayout.LayoutParams params;
	AlertDialog dialog;

	/**
	 * Runs on the main thread, so the grid and label can be touched here. 1002 is sent when the
	 * fetched list is non-empty and 1001 when it is empty.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1002) {
				// pageCount must be set before getCategoryListByPage runs, because that method
				// treats page == pageCount as the short last page.
				pageCount = totalPage(list.size());
				tv_page.setText(1 + "/" + pageCount);
				List<Map<String, String>> temps = getCategoryListByPage(page);
				if (temps == null) {
					Toast.makeText(CategoryListActivity.this, "对不起，该分类下还没有图片资源", 2000)
							.show();
					finish();
				}

				adapter = new CategoryAdapter(temps, CategoryListActivity.this,
						x, y);

				gridView.setAdapter(adapter);
				gridView.setOnItemClickListener(new GridItemClickListener());
			} else if (msg.what == 1001) {
				Toast.makeText(CategoryListActivity.this, "对不起，该分类下还没有图片资源", Toast.LENGTH_LONG)
						.show();
				// The Thread object is posted as a plain Runnable and is never started, so its
				// run(), and with it finish(), executes on the main thread two seconds after the
				// toast.
				handler.postDelayed(thread, 2000);
			}
		}

	};

	Thread thread = new Thread() {
		public void run() {
			finish();
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// requestWindowFeature has to come before setContentView, or the window feature request
		// fails.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.common_tab_listview1);

		x = getWindowManager().getDefaultDisplay().getWidth();
		y = getWindowManager().getDefaultDisplay().getHeight();

		DisplayMetrics dm1 = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm1);

		width = dm1.widthPixels;
		height = dm1.heightPixels;
		
		res = getResources(); 
		// Same preferences file that WelcomeActivity writes the ad id into under the key "net".
		sp = CategoryListActivity.this.getSharedPreferences("ads",
				Activity.MODE_PRIVATE);
		initAd();
		button = (Button) this.findViewById(R.id.button);
		gridView = (GridView) this.findViewById(R.id.gvs);
		tv_page = (TextView) this.findViewById(R.id.tv_page);

		previous = (Button) super.findViewById(R.id.shangyipage1);
		next = (Button) super.findViewById(R.id.nextpage1);
		previous.setOnClickListener(this);
		next.setOnClickListener(this);

		image = (ImageView) this.findViewById(R.id.storage_image1);// 左上角星星图片按钮

		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				image.setImageResource(R.drawable.star);
				Intent intent = new Intent(CategoryListActivity.this,
						StorageActivity.class);
				startActivity(intent);

			}
		});

		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				image.setImageResource(R.drawable.star);
				startActivity(new Intent(CategoryListActivity.this,
						WallpaperListActivity.class));

			}
		});
		// Without a network no fetch starts and the paging controls are hidden, so the grid stays
		// empty and the buttons can't be used.
		if (CheckNetwork()) {
			new BizhiClassifyAsyncTask()
					.execute("http://www.walls.example:8080/walltone/getCategoryInfo");
		} else {
			tv_page.setVisibility(View.GONE);
			previous.setVisibility(View.GONE);
			next.setVisibility(View.GONE);
			Toast.makeText(this,res.getString(R.string.please_set_your_nextwork), 2000).show();
		}
	}

	// 初始化广告
	private void initAd() {
		// A banner is created only when the stored id is exactly 15 characters; a missing or
		// differently sized value leaves the ad layout empty.
		String net = sp.getString("net", null);
		if (net != null && net.length() == 15) {
			AdView adView = new AdView(CategoryListActivity.this,
					AdSize.BANNER, net);
			LinearLayout ad = (LinearLayout)CategoryListActivity.this
					.findViewById(R.id.adLayout);
			ad.addView(adView);

			AdRequest adRequest = new AdRequest();

			adView.loadAd(adRequest);
		}

	}

	// 根据列表 每页最多显示的页数 计算总页数

	public int totalPage(int size) {

		// Ceiling division by SHOW_NUMBER: 12 items give 12/6 = 2 pages, 13 items give 13/6 + 1 =
		// 3, and 0 items give 0.
		if (size % SHOW_NUMBER == 0) {

			return size / SHOW_NUMBER;

		} else {

			return size / SHOW_NUMBER + 1;

		}

	}

	// 检测网络
	private boolean CheckNetwork() {
		boolean flag = false;
		ConnectivityManager connManager = (ConnectivityManager) 
				getSystemService(CONNECTIVITY_SERVICE);
		// The active network info is read twice; the check returns false when there is no active
		// network at all.
		if (connManager.getActiveNetworkInfo() != null)
		{
		
			flag = connManager.getActiveNetworkInfo().isAvailable();
		}
		return flag;
	}

	class BizhiClassifyAsyncTask extends
			AsyncTask<String, Integer, List<Map<String, String>>> {
		private ProgressDialog dialog;

		@Override
		protected void onPreExecute() {			
			dialog = new ProgressDialog(CategoryListActivity.this);
			dialog.setTitle(res.getString(R.string.please_wait));
			dialog.setMessage(res.getString(R.string.downloading_data));

			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

			dialog.show();

			super.onPreExecute();
		}

		@Override
		protected List<Map<String, String>> doInBackground(String... params) {
			// Runs off the main thread and assigns the shared list field. The handler reads that
			// field only after onPostExecute sends 1002, or 1001 when no category came back.
			String json = HttpTool.changeIStoString(HttpTool.getISByHttp(params[0]));
			list = WallpaperParser.getBizhilist(json);
			return list;
		}

		@Override
		protected void onPostExecute(List<Map<String, String>> result) {
			// The dialog is dismissed right after the message is queued, so it closes before the
			// handler builds the grid.
			handler.sendEmptyMessage(result.isEmpty() ? 1001 : 1002);
			dialog.dismiss();
			super.onPostExecute(result);
		}
	}

	// POPUP_Dialog对话框
	public AlertDialog initDialog() {

		AlertDialog.Builder b = new AlertDialog.Builder(this);

		b.setMessage(getResources().getString(R.string.loading_data) + ("..."));

		return b.create();

	}

	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.nextpage1:
			// pageCount is 0 until the fetch finishes, so any press before that takes the
			// last-page branch.
			if (page >= pageCount) {
				Toast.makeText(this, res.getString(R.string.this_is_the_last_page),
						2000).show();
				break;
			}
			page = page + 1;

			tv_page.setText(page + "/" + pageCount);
			// A new adapter and a new click listener are installed on each page change; only the
			// page's slice of list is handed over.
			adapter = new CategoryAdapter(getCategoryListByPage(page), this,
					x, y);

			gridView.setAdapter(adapter);
			gridView.setOnItemClickListener(new GridItemClickListener());

			break;

		case R.id.shangyipage1:
			// Page 1 is the lower bound; pressing previous there only shows a toast.
			if (page == 1) {
				Toast.makeText(this, res.getString(R.string.this_is_the_first_page),
						2000).show();
				break;
			}
			page = page - 1;

			tv_page.setText(page + "/" + pageCount);
			adapter = new CategoryAdapter(getCategoryListByPage(page), this,
					x, y);

			gridView.setAdapter(adapter);
			gridView.setOnItemClickListener(new GridItemClickListener());

		}
	}

	// 单击GridView子项事件监听

	class GridItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			Intent intent = new Intent(CategoryListActivity.this,
					WallpaperListActivity.class);

			// The item's string form is split by commas and equals signs. For an item printing as
			// "{a=1, b=2, n=Sea, c=12}", field 2 gives "Sea" and field 3 gives "12}", and the last
			// character is cut off to get "12". Values that contain commas or equals signs would
			// shift these fields.
			String s = gridView.getItemAtPosition(position).toString();

			String categoryName = s.split(",")[2].split("=")[1];

			String codeEntry = s.split(",")[3].split("=")[1];

			String categoryCode = codeEntry.substring(0, codeEntry.length() - 1);

			// The receiving screen reads the code under "fenlei1" and the name under "fenlei2".
			intent.putExtra("fenlei1", categoryCode);
			intent.putExtra("fenlei2", categoryName);

			startActivity(intent);

		}
	}

	// 根据页数获得分页后的列表
	public List<Map<String, String>> getCategoryListByPage(int page) {
		// Converts a one-based page into inclusive zero-based indexes into list. With 13 items and
		// 3 pages, page 2 covers indexes 6..11 and the last page covers 12..12. An empty list
		// yields an empty result.
		int start = 1;
		int end = SHOW_NUMBER;
		List<Map<String, String>> returnArray = new ArrayList<Map<String, String>>();
		if (page == pageCount) {
			start = (page - 1) * SHOW_NUMBER;
			end = list.size() - 1;

		} else {
			start = (page - 1) * SHOW_NUMBER;
			end = page * SHOW_NUMBER - 1;

		}
		for (int i = start; i <= end; i++) {
			if (list.size() != 0 && list.size() >= i)
				returnArray.add(list.get(i));

		}
		return returnArray;
	}


	/**
	 * The back key is always consumed and opens a dialog instead of leaving the screen; every
	 * other key gets the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean istrue = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 创建退出对话框

			AlertDialog.Builder builder = new AlertDialog.Builder(CategoryListActivity.this);
			RelativeLayout layout= (RelativeLayout)getLayoutInflater().inflate(R.layout.user_define_dialog, null);
			builder.setView(layout);

			// 具体创建对话框
			builder.setPositiveButton(res.getString(R.string.sa),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// 创建跳转Uri
							String str = "market://details?id="
									+ getPackageName();
							// Opens the store details page for this app's own package name.
							Intent localIntent = new Intent(Intent.ACTION_VIEW);
							localIntent.setData(Uri.parse(str));
							// 用Intent发出消息
							startActivity(localIntent);
						}

					});
			builder.setNegativeButton(res.getString(R.string.exit),
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							finish();
							// Finishes the activity and then ends the whole process, so no other
							// activity in the task survives.
							System.exit(0);
						}
					});

			// 显示创建的对话框
			dialog = builder.create();
			dialog.show();
			istrue = true;
		} else {
			istrue = super.onKeyDown(keyCode, event);
		}
		return istrue;
	}
	
}
