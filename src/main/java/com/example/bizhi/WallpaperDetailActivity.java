/*
 * Opens the wallpaper whose id arrives in the intent extra "id" and either shows its cached
 * full-size file or downloads it. onCreate finds the wallpaper's index in the shared list, binds
 * the views, adds an optional banner ad and loads the image; lists must be set before the index
 * search, and findView must run before any view is used. Back and forward step the index with
 * wrap-around and reload. The favorite button adds or removes the thumbnail URL in DB. The
 * set-wallpaper dialog saves the current bitmap to MediaStore or sets it as the system wallpaper.
 * The current image is tracked in the shared fields bitmap, Big_image_path and position, and a
 * download is displayed only if its URL still equals Big_image_path.
 */
package com.example.bizhi;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.veltatec.jingche.R;

import com.example.db.DB;
import com.example.utils.ImageAnimator;
import com.example.utils.ToastUtil;
import com.example.utils.Utils;
import com.example.utils.ZoomListener;
import com.example.utils.ZoomState;
import com.example.utils.ZoomView;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Random;
import java.util.UUID;

/**
 * Shows one wallpaper from the shared WallpaperListActivity.wallpapers list; position indexes that
 * list, and downloaded files are remembered per URL in caches for this activity's lifetime.
 */
public class WallpaperDetailActivity extends Activity implements
		OnClickListener {
	private AssetManager manager;
	public FrameLayout fl_bg;
	private ProgressBar pb;
	private TextView tv_pb;
	private ZoomView zoomView;
	private Button fanhui, share,storage, back, setbizhi, forward;
	public Bitmap bitmap;
	private Resources res;
	public SharedPreferences sp;
	/**
	 * Index into lists; back and forward briefly set it to lists.size() or -1 at the ends, so code
	 * reading it normalizes with modulo.
	 */
	public int position;
	/**
	 * Besides onCreate and the navigation cases, getBigImageUrl also assigns this field, and
	 * NetImageDownLoad compares its URL against it before displaying.
	 */
	public String Big_image_path = "";
	private ArrayList<String> fileNames;
	private ZoomListener zoomListener;
	private ZoomState zoomState;
	private static final String CACHE_DIR = "cache";
	/**
	 * Maps a full-size URL to its downloaded file path; the download fills it on a background
	 * thread and setImageView reads it.
	 */
	private HashMap<String, String> caches = new HashMap<String, String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.item_bizhi);
		lists = WallpaperListActivity.wallpapers;
		String id = getIntent().getStringExtra("id");
		// If no id matches, position keeps its default of 0, so the first wallpaper is shown.
		initPosition(lists, id);
		findView();
		sp = getSharedPreferences("ads",
				Context.MODE_PRIVATE);
		initAd();
		// initBgData needs the AssetManager that findView stores.
		initBgData();
		Big_image_path = getBigImageUrl(position);
		setImageView(Big_image_path);
		zoomState = new ZoomState();
		zoomView.setZoomState(zoomState);
		zoomListener = new ZoomListener();
		zoomListener.setZoomState(zoomState);
		zoomView.setOnTouchListener(zoomListener);
		// Centers the pan at 0.5/0.5 with zoom 1 and notifies observers so the view redraws.
		resetZoomState();
		fanhui.setOnClickListener(this);
		share.setOnClickListener(this);
		back.setOnClickListener(this);
		// StorageListener starts with flag false, so its first click always inserts a favorite.
		storage.setOnClickListener(new StorageListener());
		setbizhi.setOnClickListener(this);
		forward.setOnClickListener(this);
	}

	/**
	 * 初始化广告层
	 */
	private void initAd() {

		String net = sp.getString("net", null);
		// The banner is only added when the stored "net" value is exactly 15 characters; that
		// value is passed as the ad unit id.
		if(net!=null&&net.length()==15){
			AdView adView = new AdView(this, AdSize.BANNER, net);
			LinearLayout fl_ad = (LinearLayout) findViewById(R.id.adLayout);
			fl_ad.addView(adView);
			adView.loadAd(new AdRequest());
		}
	}

	/**
	 * 按钮单击监听
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fanhui:// 返回键
			finish();
			break;
		case R.id.fenxiang:// 分享
			// Shares plain text in which the full-size URL sits between string resources; no image
			// data is attached.
			Intent mIntent = new Intent(Intent.ACTION_SEND);
			mIntent.setType("text/plain");
			mIntent.putExtra(Intent.EXTRA_SUBJECT, "分享");
			mIntent.putExtra(
					Intent.EXTRA_TEXT,
					res.getString(R.string.share_image)
							+ res.getString(R.string.phtoto_address)
							+ Big_image_path
							+ res.getString(R.string.link_play_address)
							+ res.getString(R.string.link_address));
			startActivity(Intent.createChooser(mIntent, "分享图片"));
			break;
	
		case R.id.back://后退
			// Resets the favorite icon and installs a fresh listener whose flag is false for the
			// newly shown image.
			storage.setBackgroundResource(R.drawable.favorite_11);
			storage.setOnClickListener(new StorageListener());
			// At index 0 the first image reloads and position becomes lists.size(); a following
			// back gives (9+10)%10 = 9 for 10 items and shows the last one, while a forward gives
			// (10+1)%10 = 1.
			if (position == 0) {
				Toast.makeText(this, res.getString(R.string.brain_first_notice),
						Toast.LENGTH_LONG).show();
				Big_image_path = getBigImageUrl(position);
				setImageView(Big_image_path);
				position = lists.size();
			} else {
				// Adding lists.size() keeps the sum non-negative before modulo, e.g. 3 becomes 2.
				position = (position - 1 + lists.size()) % lists.size();
		
				Big_image_path = getBigImageUrl(position);
				setImageView(Big_image_path);
			}
			break;
   
		case R.id.setsong:// 设为壁纸
			File file = new File(Big_image_path);
			showDialog(file);
			break;
		case R.id.forward://前进
			storage.setBackgroundResource(R.drawable.favorite_11);
			storage.setOnClickListener(new StorageListener());
			// From the -1 set here, a back press computes (-2+10)%10 = 8 for 10 items.
			if (position == lists.size() - 1) {

				Big_image_path = getBigImageUrl(position);
				setImageView(Big_image_path);
				Toast.makeText(this, res.getString(R.string.brain_last_notice),
						Toast.LENGTH_LONG).show();
				position = -1;// 当为最后一页的时候，Position=-1,点击前进后，这时Position=0,正好加载了索引为0的第一张图片
			} else {

				position = (position + 1) % lists.size();
			
				Big_image_path = getBigImageUrl(position);
				setImageView(Big_image_path);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 设为壁纸时，弹出对话框
	 * 
	 * @param file
	 */
	public void showDialog(final File file) {
		// Index 0 saves to the gallery and index 1 sets the wallpaper; tapping an item acts at
		// once and then dismisses the dialog.
		final String[] mItems = { res.getString(R.string.save_into_pictures_storage), res.getString(R.string.set_wallpapers) };
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(res.getString(R.string.save_choice));
		builder.setSingleChoiceItems(mItems, 0,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						if(whichButton == 0){
							//保存按钮
							new AsyncTask<Void,Void,Void>(){
								// Holds the URI string returned by insertImage; it stays null when
								// nothing was inserted, and then onPostExecute shows no toast.
								String saved;
								//类代码执行前的准备工作
								@Override
								protected void onPreExecute() {
									ToastUtil.toast(WallpaperDetailActivity.this, res.getString(R.string.save_pic_ing_notice)+"...");
									super.onPreExecute();
								}
                               //保存图片在后台完成
								@Override
								protected Void doInBackground(Void... params) {
									// bitmap is null while a download is in progress, so nothing
									// is saved then, and only the first toast appears.
									if(bitmap != null){
										ContentResolver cr = getContentResolver();
										ApplicationInfo appInfo = getApplication().getApplicationInfo();
										String appName = appInfo.loadLabel(getPackageManager()).toString();
										// Stores the bitmap under a random UUID title, with a
										// description made of a resource string plus the app
										// label.
										saved = MediaStore.Images.Media.insertImage(cr, bitmap, UUID.randomUUID()+".png", res.getString(R.string.save_pic_description)+appName);
									}
									return null;
								}

								@Override
								protected void onPostExecute(Void result) {
									// The success toast shows a fixed media URI prefix, not the
									// URI that was returned.
									if(saved != null) ToastUtil.toast(WallpaperDetailActivity.this, res.getString(R.string.save_pic_description)+"content://media/external/images/media/");
								}
								
							}.execute();
						}else if(whichButton == 1){
							//壁纸按钮
							try {
								WallpaperManager mWallpaperManager = WallpaperManager.getInstance(WallpaperDetailActivity.this);
								int desiredMinimumWidth =mWallpaperManager.getDesiredMinimumWidth();  
								int desiredMinimumHeight = mWallpaperManager.getDesiredMinimumHeight();  
								// Passes the manager's own desired minimum size back to it before
								// setting the image.
								mWallpaperManager.suggestDesiredDimensions(desiredMinimumWidth, desiredMinimumHeight); 
								// Uses whatever bitmap is current, which setImageView clears while
								// a download is pending.
								mWallpaperManager.setBitmap(bitmap);
								Toast.makeText(WallpaperDetailActivity.this, res.getString(R.string.set_wallpapers_success),
										Toast.LENGTH_SHORT).show();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						dialog.dismiss();
					}
				}).show();
	}
    /**
     * 按类型处理图片：0 为保存（任务只创建不执行），1 为设为壁纸
     * @param file
     * @param type
     */
	protected void setMyWallPapers(File file, int type) {
		if(type == 0){
			new AsyncTask<Void,Void,Void>(){
				//类代码执行前的准备工作
				@Override
				protected void onPreExecute() {
					ToastUtil.toast(WallpaperDetailActivity.this, res.getString(R.string.save_pic_ing_notice)+"...");
					super.onPreExecute();
				}
              //保存图片在后台完成
				@Override
				protected Void doInBackground(Void... params) {
					if(bitmap != null){
						ContentResolver cr = getContentResolver();
						ApplicationInfo appInfo = getApplication().getApplicationInfo();
						String appName = appInfo.loadLabel(getPackageManager()).toString();
						MediaStore.Images.Media.insertImage(cr, bitmap, UUID.randomUUID()+".png", res.getString(R.string.save_pic_description)+appName);
					}
					return null;
				}
				
			};
		}else if(type == 1){
			//壁纸按钮
			try {
				WallpaperManager mWallpaperManager = WallpaperManager.getInstance(this);
				int desiredMinimumWidth =mWallpaperManager.getDesiredMinimumWidth();  
				int desiredMinimumHeight = mWallpaperManager.getDesiredMinimumHeight();  
				mWallpaperManager.suggestDesiredDimensions(desiredMinimumWidth, desiredMinimumHeight); 
				mWallpaperManager.setBitmap(bitmap);
				Toast.makeText(WallpaperDetailActivity.this, res.getString(R.string.set_wallpapers_success),
						Toast.LENGTH_SHORT).show();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 对Bitmap进行一个缩放
	 * 
	 * @param b
	 * @param w
	 * @param h
	 * @return
	 */
	public static Bitmap scaleBitmap(Bitmap b, int w, int h) {
		// 获得图片的宽高
		int width = b.getWidth();
		int height = b.getHeight();
		// 计算缩放比例
		float scaleWidth = ((float) w) / width;
		// The x and y factors are independent, so aspect ratio is not kept: 200x100 to 100x100
		// gives 0.5 and 1.0.
		float scaleHeight = ((float) h) / height;
		// 取得想要缩放的matrix参数
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		// 得到新的图片
		return Bitmap.createBitmap(b, 0, 0, width, height, matrix, true);
	}

	/**
	 * 重置缩放层
	 */
	private void resetZoomState() {
		zoomState.setPanX(0.5f);
		zoomState.setPanY(0.5f);
		zoomState.setZoom(1f);
		zoomState.notifyObservers();
	}

	/**
	 * Clearing bitmap first means that after a cache miss it stays null until the download's
	 * onPostExecute assigns it.
	 */
	private Bitmap setImageView(String url) {
		bitmap=null;
		if(caches.containsKey(url)){
			// decodeFile yields null for a missing or undecodable file, which falls through to a
			// fresh download.
			bitmap = BitmapFactory.decodeFile(caches.get(url));
		}
		if(bitmap==null)
			new NetImageDownLoad(pb, tv_pb).execute(url);
		else{
			pb.setVisibility(View.GONE);
			tv_pb.setVisibility(View.GONE);
			zoomView.setImage(bitmap);
			ImageAnimator.addActionImageAnim(zoomView);
		}
		// Returns null whenever a download was started; the callers shown ignore the result.
		return bitmap;
	}

	/**
	 * 产生随机数
	 */
	public int randomNumber() {
		Random rd = new Random();
		// Bound is the number of files under assets/bg; an empty list makes nextInt throw.
		return rd.nextInt(fileNames.size());
	}

	/**
	 * 获取页面控件
	 */
	private void findView() {
		res = getResources();
		manager = getAssets();
		fl_bg = (FrameLayout) findViewById(R.id.fl_bg);
		pb = (ProgressBar) findViewById(R.id.pb_img_category2);
		tv_pb = (TextView) findViewById(R.id.tv_net_detail_pb);
		zoomView = (ZoomView) findViewById(R.id.zoomView);
		fanhui = (Button) findViewById(R.id.fanhui);
		share = (Button) findViewById(R.id.fenxiang);
		back = (Button) findViewById(R.id.back);
		storage = (Button) findViewById(R.id.shoucang);
		setbizhi = (Button) findViewById(R.id.setsong);
		forward = (Button) findViewById(R.id.forward);
	}

	/**
	 * 拼接缩略图（_s）地址
	 * 
	 */
	public String getThumbImageUrl(int position) {
		String All_image_path = "http://www.wallpapers.example:8080/" + lists.get(position).wPath;
		// Splitting on ":" leaves the text after the port as index 2; for wPath "a/b/c/d/x.png"
		// the segments are [8080, a, b, c, d, x.png], so wPath needs at least five parts.
		String[] segments = All_image_path.split(":")[2].split("/");
		String fileName = segments[5];
		// split takes a regex, so the dot in ".png" matches any character; "x.png" yields ["x"].
		String[] nameParts = fileName.split(".png");
		String path;
		if (fileName.endsWith(".png")) {
			path = All_image_path.split(":")[0]
					+ ":"
					+ All_image_path.split(":")[1]
					+ ":8080/"
					+ segments[1] + "/" + segments[2] + "/" + segments[3] + "/"
					+ segments[4] + "/" + nameParts[0] + "_s" + ".png";
		} else {
			path = All_image_path.split(":")[0]
					+ ":"
					+ All_image_path.split(":")[1]
					+ ":8080/"
					+ segments[1] + "/" + segments[2] + "/" + segments[3] + "/"
					+ segments[4] + "/" + segments[5] + "/" + segments[6].split(".png")[0] + "_s"
					+ ".png";
		}
		return path;
	}

	/**
	 * 拼接大图地址
	 * 
	 * @param position
	 */
	public String getBigImageUrl(int position) {
		String All_image_path = "http://www.wallpapers.example:8080/" + lists.get(position).wPath;
		String[] segments = All_image_path.split(":")[2].split("/");
		String fileName = segments[5];
		String[] nameParts = fileName.split(".png");
		// Same parsing as getThumbImageUrl without the "_s" suffix; the result is also written to
		// Big_image_path as a side effect.
		if (fileName.endsWith(".png")) {
			Big_image_path = All_image_path.split(":")[0]
					+ ":"
					+ All_image_path.split(":")[1]
					+ ":8080/"
					+ segments[1] + "/" + segments[2] + "/" + segments[3] + "/"
					+ segments[4] + "/" + nameParts[0] + ".png";
		} else {
			Big_image_path = All_image_path.split(":")[0]
					+ ":"
					+ All_image_path.split(":")[1]
					+ ":8080/"
					+ segments[1] + "/" + segments[2] + "/" + segments[3] + "/"
					+ segments[4] + "/" + segments[5] + "/" + segments[6].split(".png")[0]
					+ ".png";
		}
		return Big_image_path;
	}

	private void initBgData() {
		try {
			// Lists the file names in the assets folder "bg"; on IOException fileNames stays null.
			String temps[] = manager.list("bg");
			fileNames = new ArrayList<String>();
			fileNames.addAll(Arrays.asList(temps));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private ArrayList<BizhiInfo> lists;

	private void initPosition(ArrayList<BizhiInfo> data, String id) {
		// Linear scan in which the first matching id wins when ids repeat.
		for (int i = 0; i < data.size(); i++) {
			String item = data.get(i).id;
			if (id.equals(item)) {
				position = i;
				break;
			}
		}
	}

	/**
	 * Downloads one full-size image into the cache directory under its last URL segment, records
	 * it in caches, and returns the decoded bitmap; the progress views show percentage text while
	 * it runs.
	 */
	class NetImageDownLoad extends AsyncTask<String, String, Bitmap> {
		private ProgressBar pb;
		private TextView tv;
		private String accessUrl;

		@Override
		protected void onPreExecute() {
			// Blanks the previous image so it is not shown while the new one loads.
			zoomView.setImage(null);
			pb.setVisibility(View.VISIBLE);
			tv.setVisibility(View.VISIBLE);
			super.onPreExecute();
		}

		public NetImageDownLoad(ProgressBar pb, TextView tv) {
			this.pb = pb;
			this.tv = tv;
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			accessUrl = params[0];
			// URLs that end in the same file name share one cache file.
			String fileName = accessUrl.substring(accessUrl
					.lastIndexOf("/") + 1);
			// 以流的形式访问网络资源
			HttpURLConnection conn = null;
			InputStream is = null;
			FileOutputStream fos = null;
			try {
				URL url = new URL(accessUrl);
				// Retries only on a non-200 status, up to three attempts; an IOException leaves
				// the loop through catch, and the method returns null.
				for (int i = 0; i < 3; i++) {
					conn = (HttpURLConnection) url.openConnection();
					conn.connect();
					// getContentLength is -1 when the server sends no length, which makes the
					// computed percentage negative.
					final int length = conn.getContentLength();
					// 设置读取超时为5秒
					conn.setReadTimeout(5000);
					int status = conn.getResponseCode();
					if (status == HttpURLConnection.HTTP_OK) {
						is = conn.getInputStream();
						// 创建图片目录
						File file = getDiskCacheDir(
								WallpaperDetailActivity.this, CACHE_DIR);
						// Creates the cache directory before the file inside it is opened for
						// writing.
						if (!file.exists())
							file.mkdirs();
						// 创建文件

						file = getDiskCacheDir(WallpaperDetailActivity.this,
								CACHE_DIR + File.separator + fileName);
						fos = new FileOutputStream(file.getAbsolutePath());
						byte[] b = new byte[4096];
						int len = 0;
						long total = 0;// 总长度
						while ((len = is.read(b)) != -1) {

							total += len;
							// Integer percentage: 4096 bytes of 8192 gives 50.
							final long progress = 100 * total / length;
							// 触发 onProgressUpdate 更新进度文字
							publishProgress(progress+ getResources().getString(R.string.download_image_notiece));
							fos.write(b, 0, len);
						}
						// 将图片加入缓存
						caches.put(accessUrl, file.getAbsolutePath());
						Bitmap bitmap = BitmapFactory.decodeFile(file
								.getAbsolutePath());
						return bitmap;
					}
				}
				return null;
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// Runs on success and on failure, so the last connection and both streams are
				// closed either way.
				if (conn != null) {
					conn.disconnect();
				}
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			return null;
		}

		public File getDiskCacheDir(Context context, String uniqueName) {
			// Check if media is mounted or storage is built-in, if so, try and
			// use external cache dir
			// otherwise use internal cache dir
			final String cachePath = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
					|| !Utils.isExternalStorageRemovable() ? Utils
					.getExternalCacheDir(context).getPath() : context
					.getCacheDir().getPath();
			return new File(cachePath + File.separator + uniqueName);
		}

		@Override
		protected void onProgressUpdate(String... values) {
			this.tv.setText(values[0]);
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			// On null, the cleared image and the progress views stay as onPreExecute left them. A
			// download of an image no longer shown is not shown.
			if (result != null && accessUrl.equals(Big_image_path)) {
				// Storing the result in the activity's field lets the save and wallpaper actions
				// use it.
				bitmap = result;
				pb.setVisibility(View.GONE);
				tv.setVisibility(View.GONE);
				zoomView.setImage(bitmap);
			}
			super.onPostExecute(result);
		}
	}
	
	class StorageListener implements OnClickListener {
		/**
		 * True after this listener inserted a favorite; each navigation replaces the listener, so
		 * the flag does not carry over between images.
		 */
		boolean flag;

		public StorageListener() {
			flag = false;
		}
		public void onClick(View v) {
			// Normalizes the end sentinels to the image actually shown: for 10 items, position 10
			// gives 0 and -1 gives 9. The thumbnail URL is the favorite's key for both insert and
			// delete.
			String path = getThumbImageUrl((position + lists.size()) % lists.size());
			if (!flag) {
				DB dbh = new DB(WallpaperDetailActivity.this);
				ContentValues contentValues = new ContentValues();
				contentValues.put("path", path);
				dbh.insert(contentValues);
				Toast.makeText(WallpaperDetailActivity.this, res.getString(R.string.add_favorites),
						2000).show();
				storage.setBackgroundResource(R.drawable.favorite_22);
				flag = true;
			} else {
				DB dbh = new DB(WallpaperDetailActivity.this);
				dbh.del(path);
				Toast.makeText(WallpaperDetailActivity.this, res.getString(R.string.delete_favorites),
						2000).show();
				storage.setBackgroundResource(R.drawable.favorite_11);
				flag = false;
			}
		}
	}
	
}
