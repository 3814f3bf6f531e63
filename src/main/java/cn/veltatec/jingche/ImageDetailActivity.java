/*
 * Shows one saved favourite image at full size and lets the user page through the favourites,
 * share its address, save it to the gallery, set it as wallpaper or remove it from favourites. The
 * favourite list is the static list filled by StorageActivity, and the "id" extra is the list
 * index to start at. Each image is loaded by setImage, which first looks for a file downloaded
 * earlier in this activity and otherwise starts NetImageDownLoad. That task writes the file to the
 * cache directory, records it in caches and hands the bitmap back on the UI thread. Saving and
 * wallpaper both use the shared bitmap field, which is null until an image has loaded.
 */
package cn.veltatec.jingche;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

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
import java.util.List;
import java.util.Random;
import java.util.UUID;

public class ImageDetailActivity extends Activity implements
		android.view.View.OnClickListener {

	/**
	 * Image now shown; setImage clears it to null before each load, and NetImageDownLoad sets it
	 * only for the image still shown.
	 */
	public Bitmap bitmap;
	private ZoomView zoomView;
	private Button returnButton;
	private Button shareButton;
	private Button previousButton;
	private Button nextButton;
	private Button favoriteButton;
	private Button setButton;
	private TextView tv_pb;
	private ZoomState zoomState;
	private ZoomListener zoomListener;
	private static final String CACHE_DIR = "cache";
	/**
	 * Same list object as StorageActivity.list, so StorageActivity must have loaded it before this
	 * activity opens; indices into it are the positions used below.
	 */
	private List<String> lists;
	public String id;
	/**
	 * Index of the image shown, except after running past either end: -1 after the last image and
	 * lists.size() after the first, so the next step wraps round.
	 */
	public int position;
	private Resources res;
	public FrameLayout fl_bg;
	/**
	 * Full-image URL now shown, compared by NetImageDownLoad so results for images no longer shown
	 * are dropped.
	 */
	public String Big_image_path = "";
	private AssetManager manager;
	private ProgressBar pb;
	private ArrayList<String> fileNames;
	/**
	 * Maps an image URL to the file it was downloaded to; it lives only as long as this activity,
	 * so a new instance downloads again.
	 */
	private HashMap<String, String> caches=new HashMap<String, String>();

	public SharedPreferences sp;
	FrameLayout.LayoutParams params;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.item_bizhi1);
		lists = StorageActivity.list;
		// The extra is the list index as text, written by StorageActivity.
		id = getIntent().getStringExtra("id");
		initPosition(lists, id);
		findView();
		initBgData();
		// Must come before initAd, which reads the ad key from these preferences.
		sp = getSharedPreferences("ads", Context.MODE_PRIVATE);
		initAd();
		// Integer.parseInt throws NumberFormatException if the extra is missing or not a number.
		Big_image_path = getBigImageUrl(Integer.parseInt(id));
		setImage(Big_image_path);
		// One ZoomState is shared: the listener changes it on touch and the view observes it, so
		// both hold the same object before resetZoomState notifies.
		zoomState = new ZoomState();
		zoomView.setZoomState(zoomState);
		zoomListener = new ZoomListener();
		zoomListener.setZoomState(zoomState);
		zoomView.setOnTouchListener(zoomListener);
		resetZoomState();
		returnButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);
		previousButton.setOnClickListener(this);
		favoriteButton.setOnClickListener(new StorageListener());
		setButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
	}

	private void initAd() {
		// Ads load only when the stored value is exactly 15 characters long; it is passed to
		// AdView as the ad unit id.
		String net = sp.getString("net", null);
		if (net != null && net.length() == 15) {
			/* 创建广告View */
			AdView adView = new AdView(this, AdSize.BANNER, net);
			LinearLayout fl_ad = (LinearLayout) findViewById(R.id.adLayout);
			fl_ad.addView(adView);
			/* 发起广告请求 */
			adView.loadAd(new AdRequest());
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fanhui:
			finish();
			break;
		case R.id.fenxiang: {
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_SUBJECT, "分享");
			intent.putExtra(Intent.EXTRA_TEXT, res.getString(R.string.share_image)
					+ res.getString(R.string.phtoto_address) + Big_image_path
					+ res.getString(R.string.link_play_address)
					+ res.getString(R.string.link_address));
			startActivity(Intent.createChooser(intent, "分享图片"));
		}
			break;
		case R.id.forward:
			// Each step resets the favourite button to its default look and a fresh
			// StorageListener before moving.
			favoriteButton.setBackgroundResource(R.drawable.favorite_22);
			favoriteButton.setOnClickListener(new StorageListener());
			// At the last image the same image is loaded again with a notice, and position becomes
			// -1, so the next forward gives (-1 + 1) % size = 0, the first image.
			if (position == (lists.size() - 1)) {
				Big_image_path = getBigImageUrl(position);
				setImage(Big_image_path);
				Toast.makeText(ImageDetailActivity.this,
						res.getString(R.string.brain_last_notice),
						Toast.LENGTH_LONG).show();
				position = -1;
			} else {
				// E.g. with 5 favourites, position 3 becomes (3 + 1) % 5 = 4.
				position = (position + 1) % lists.size();
				Big_image_path = getBigImageUrl(position);
				setImage(Big_image_path);
			}
			break;
		case R.id.back:
			favoriteButton.setBackgroundResource(R.drawable.favorite_22);
			favoriteButton.setOnClickListener(new StorageListener());
			// At the first image it reloads that image with a notice and sets position to size;
			// with 5 favourites the next back gives (5 - 1 + 5) % 5 = 4, the last image.
			if (position == 0) {
				Toast.makeText(ImageDetailActivity.this,
						res.getString(R.string.brain_first_notice),
						Toast.LENGTH_LONG).show();
				Big_image_path = getBigImageUrl(position);
				setImage(Big_image_path);
				position = lists.size();
			} else {
				position = (position - 1 + lists.size()) % lists.size();
				Big_image_path = getBigImageUrl(position);
				setImage(Big_image_path);
			}
			break;

		case R.id.setsong:
			File file = new File(Big_image_path);
			showDialog(file);
			break;
		}
	}

	public void showDialog(final File file) {
		final String[] mItems = {
				res.getString(R.string.save_into_pictures_storage),
				res.getString(R.string.set_wallpapers) };
		// Choosing an item acts at once, with no confirm button, and the dialog closes itself two
		// seconds later.
		new AlertDialog.Builder(this)
				.setTitle(res.getString(R.string.save_choice))
				.setSingleChoiceItems(mItems, 0,
						new DialogInterface.OnClickListener() {
							public void onClick(
									final DialogInterface dialog,
									int whichButton) {
								// 保存图片
								if (whichButton == 0) {
									// MediaStore insertion runs off the UI thread; the toasts
									// before and after it run on the UI thread.
									new AsyncTask<Void, Void, Void>() {
										String saved;

										@Override
										protected void onPreExecute() {
											ToastUtil
													.toast(
															ImageDetailActivity.this,
															res.getString(R.string.save_pic_ing_notice)
																	+ "...");
											super.onPreExecute();
										}

										@Override
										protected void onPostExecute(Void result) {
											// saved holds the URI string returned by insertImage,
											// or null when nothing was inserted; the toast shows a
											// fixed media URI prefix.
											if (saved != null) ToastUtil
													.toast(
															ImageDetailActivity.this,
															res.getString(R.string.save_pic_description)
																	+ "content://media/external/images/media/");
										}

										@Override
										protected Void doInBackground(
												Void... params) {
											// bitmap is null while a download is running or after
											// it failed. Nothing is inserted then, and
											// onPostExecute shows no toast.
											if (bitmap != null) {
												ContentResolver cr = getContentResolver();
												String appName = getApplication()
														.getApplicationInfo().loadLabel(getPackageManager()).toString();
												saved = MediaStore.Images.Media
														.insertImage(
																cr,
																bitmap,
																UUID.randomUUID()
																		+ ".png",
																res.getString(R.string.save_pic_description)
																		+ appName);
											}
											return null;
										}
									}.execute();

									// 设置墙纸
								} else if (whichButton == 1) {

									// Runs on the UI thread with the bitmap now shown,
									// re-suggesting the manager's own desired minimum size; an
									// IOException is only logged and no toast appears.
									try {
										WallpaperManager wallpaperManager = WallpaperManager
												.getInstance(ImageDetailActivity.this);
										int desiredMinimumWidth = wallpaperManager
												.getDesiredMinimumWidth();
										int desiredMinimumHeight = wallpaperManager
												.getDesiredMinimumHeight();
										// 设置建议的壁纸最小宽度和高度
										wallpaperManager
												.suggestDesiredDimensions(
														desiredMinimumWidth,
														desiredMinimumHeight);
										// 设置壁纸
										wallpaperManager.setBitmap(bitmap);
										Toast.makeText(
												ImageDetailActivity.this,
												res.getString(R.string.set_wallpapers_success),
												Toast.LENGTH_SHORT).show();
									} catch (IOException e) {
										e.printStackTrace();
									}
								}
								// Runs for either choice and dismisses the dialog two seconds
								// later.
								Handler handler = new Handler();
								Runnable runnable = new Runnable() {
									public void run() {
										dialog.dismiss();
									}
								};
								handler.postDelayed(runnable, 2000);
							}
						}).show();
	}

	/**
	 * Stretches b to exactly w by h pixels, scaling each axis on its own; e.g. 200×100 to 100×100
	 * uses factors 0.5 and 1.0, so the aspect ratio can change.
	 */
	public static Bitmap scaleBitmap(Bitmap b, int w, int h) {
		int width = b.getWidth();
		int height = b.getHeight();
		float scaleWidth = ((float) w) / width;
		float scaleHeight = ((float) h) / height;
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		return Bitmap.createBitmap(b, 0, 0, width, height, matrix, true);
	}

	/**
	 * Centres the pan at 0.5, 0.5 with zoom 1, then notifies observers so the view redraws with
	 * these values.
	 */
	private void resetZoomState() {
		zoomState.setPanX(0.5f);
		zoomState.setPanY(0.5f);
		zoomState.setZoom(1f);
		zoomState.notifyObservers();
	}

	/**
	 * Returns a bitmap only when a cached file decodes; null means a download was started and the
	 * result arrives later through NetImageDownLoad.
	 */
	private Bitmap setImage(String url) {
		bitmap=null;
		if(caches.containsKey(url)){
			// A cached file that no longer decodes gives null, which falls through to a new
			// download.
			bitmap=BitmapFactory.decodeFile(caches.get(url));
		}
		if(bitmap==null){
			new NetImageDownLoad(pb, tv_pb).execute(url);
		}else{
			pb.setVisibility(View.GONE);
			tv_pb.setVisibility(View.GONE);
			zoomView.setImage(bitmap);
			ImageAnimator.addActionImageAnim(zoomView);
		}
		return bitmap;
	}

	/**
	 * 随机产生文件名中的一个
	 * 
	 * @return 文件名中一个的下标
	 */
	public int randomNumber() {
		// Needs initBgData to have filled fileNames first.
		Random random = new Random();
		int tempNum = random.nextInt(fileNames.size());
		return tempNum;
	}

	private void findView() {
		res = this.getResources();
		manager = getAssets();
		fl_bg = (FrameLayout) findViewById(R.id.fl_bg);
		// 进度条
		pb = (ProgressBar) findViewById(R.id.pb_img_category2);
		tv_pb = (TextView) findViewById(R.id.tv_net_detail_pb);
		zoomView = (ZoomView) findViewById(R.id.zoomView);
		returnButton = (Button) findViewById(R.id.fanhui);
		shareButton = (Button) findViewById(R.id.fenxiang);
		previousButton = (Button) findViewById(R.id.back);
		favoriteButton = (Button) findViewById(R.id.shoucang);
		setButton = (Button) findViewById(R.id.setsong);
		nextButton = (Button) findViewById(R.id.forward);
	}

	/**
	 * 取得收藏的缩略图地址
	 */
	public String getThumbImageUrl(int position) {
		return StorageActivity.list.get(position);
	}

	/**
	 * 取得要放大的原图URL地址
	 */
	public String getBigImageUrl(int position) {
		String temp = StorageActivity.list.get(position);
		// Joins the text before the first underscore with characters 1 to 4 of the text after it;
		// e.g. "h/img_s.jpg" gives "h/img" + ".jpg". Fewer than five characters there, or no
		// underscore, throws.
		String big_path = temp.split("_")[0] + temp.split("_")[1].subSequence(1, 5);
		System.out.println("big_path" + big_path);
		return big_path;
	}

	private void initBgData() {
		// 读取assets里面的bg文件夹下所有文件
		try {
			// If listing fails, fileNames stays null.
			String[] temps = manager.list("bg");
			fileNames = new ArrayList<String>();
			fileNames.addAll(Arrays.asList(temps));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets position to the index whose decimal text equals id; if none matches, position keeps its
	 * prior value, 0 on a new activity.
	 */
	private void initPosition(List<String> data, String id) {
		int i = 0;
		for (i = 0; i < data.size(); i++) {
			if (id.equals(String.valueOf(i))) {
				position = i;
				break;
			}
		}
	}

	// 网络获取图片
	class NetImageDownLoad extends AsyncTask<String, String, Bitmap> {

		private ProgressBar pb;
		private TextView tv;
		private String accessUrl;

		@Override
		protected void onPreExecute() {
			// Clears the shown image and shows the progress views while the download runs.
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
			HttpURLConnection conn = null;
			InputStream is = null;
			accessUrl = params[0];
			String fileName=accessUrl.substring(accessUrl.lastIndexOf("/")+1);
			try {
				URL url = new URL(accessUrl);
				// Up to three attempts, but only a non-200 reply leads to another try; an
				// exception leaves the loop for the catch blocks and the method returns null.
				for (int i = 0; i < 3; i++) {
					conn = (HttpURLConnection) url.openConnection();
					conn.connect();
					int lengthOfFile = conn.getContentLength();
					conn.setReadTimeout(1000 * 5);
					int responseCode = conn.getResponseCode();
					if (responseCode == HttpURLConnection.HTTP_OK) {
						is = conn.getInputStream();
						// Creates the cache directory before opening a file inside it.
						File cacheDir=getDiskCacheDir(ImageDetailActivity.this, CACHE_DIR);
						if(!cacheDir.exists()){
							cacheDir.mkdirs();
						}
						// The file is named after the last path segment of the URL, so two URLs
						// ending alike share one file.
						File desFile = getDiskCacheDir(ImageDetailActivity.this, CACHE_DIR+File.separator+fileName);
						String fName = desFile.getAbsolutePath();
						FileOutputStream fos = new FileOutputStream(fName);
						byte[] buffer = new byte[4096];
						int len = 0;
						long total = 0;
						while (true) {
							if ((len = is.read(buffer)) != -1) {
								total += len;
								// Percent is 100 * total / lengthOfFile in long arithmetic, e.g.
								// 2048 of 8192 bytes gives 25, followed by the notice text.
								publishProgress(100 * total
										/ lengthOfFile+ getResources()
										.getString(R.string.download_image_notiece));
								fos.write(buffer, 0, len);
							} else {
								break;
							}
						}
						fos.close();
						// The file is cached only after a full write, so a later setImage for this
						// URL decodes it without downloading.
						caches.put(accessUrl,fName);
						Bitmap bitmap = BitmapFactory.decodeFile(fName);
						return bitmap;
					}
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// Runs on success and failure alike, closing the connection and stream of the last
				// attempt.
				if (conn != null) {
					conn.disconnect();
				}
				if (is != null) {
					try {
						is.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
			}
			return null;
		}

		/**
		 * Get a usable cache directory (external if available, internal
		 * otherwise).
		 *
		 * @param context
		 *            The context to use
		 * @param uniqueName
		 *            Name of the subdirectory to append to the cache dir
		 * @return The cache dir
		 */
		public File getDiskCacheDir(Context context, String uniqueName) {
			// Uses the app's internal cache only when external storage is not mounted and is
			// removable; otherwise uses the external cache directory from Utils.
			final String cachePath = !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && Utils.isExternalStorageRemovable() ? context.getCacheDir()
					.getPath()
					: Utils.getExternalCacheDir(context).getPath();
			return new File(cachePath + File.separator + uniqueName);
		}

		@Override
		protected void onProgressUpdate(String... values) {
			tv.setText(values[0]);
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			// On a null result the progress views stay visible and the zoom view stays blank,
			// since onPreExecute cleared it. A download of an image no longer shown is not shown.
			if (result != null && accessUrl.equals(Big_image_path)) {
				bitmap = result;
				pb.setVisibility(View.GONE);
				tv.setVisibility(View.GONE);
				zoomView.setImage(bitmap);
			}
			super.onPostExecute(result);
		}

	}

	/**
	 * Deletes the current favorite from the database and reopens StorageActivity so its list is
	 * rebuilt. The path comes from the favourite shown now.
	 */
	class StorageListener implements View.OnClickListener {

		public StorageListener() {
		}

		@Override
		public void onClick(View v) {
			// Maps the wrapped positions back to the image shown: with 5 favourites, -1 gives 4
			// and 5 gives 0.
			String path = getThumbImageUrl((position + lists.size()) % lists.size());
			// Deletes by path; StorageActivity rebuilds the static list in its onCreate, so the
			// grid it reopens no longer holds this favourite.
			DB dbh = new DB(ImageDetailActivity.this);
			dbh.del(path);
			Toast.makeText(ImageDetailActivity.this, res.getString(R.string.delete_favorites), 2000)
					.show();
			Intent intent = new Intent(ImageDetailActivity.this,
					StorageActivity.class);
			startActivity(intent);
			finish();
		}
	}
}
