/*
 * Shows full-screen images bundled under the assets folder wallpaper/nm_image, starting at the
 * name list and index passed in the "bundle" extra. The previous and next buttons move through the
 * list and wrap around at either end. setImageView decodes each image through getBitmapByPosition,
 * which also stores the unscaled decode in wallpaper_bitmap, and stretches it up when it is
 * smaller than the screen. The set button opens a dialog that saves wallpaper_bitmap to the media
 * store or applies it as the system wallpaper. The options menu offers the same wallpaper action.
 * pd_dialog, built once in initPd, stays visible while a wallpaper is being applied.
 */
package cn.veltatec.jingche;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.example.utils.ToastUtil;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.UUID;

public class WallpaperViewActivity extends Activity {
	private static final String NM_IMAGE_DIR = "/assets/wallpaper/nm_image/";
	public DisplayMetrics dm; // 用于获取机器屏幕分辨率等参数
	public ArrayList<String> fileNames; // 全部文件名
	public int position; // 当前位于文件列表中的位置
	public ImageView image; // 显示的图片
	public Button prev, next, setbizhi; // 三个按钮
	public Bitmap bitmap; // 显示的位图
	/**
	 * Assigned the unscaled bitmap on each successful decode, so saving and the wallpaper actions
	 * use the original image, not the stretched one on screen.
	 */
	public Bitmap wallpaper_bitmap; // 设置为壁纸的位图，应该和显示的位图能一致
	public AssetManager manager; // 读assets资源
	public Bundle bundle; // 传递过来的参数，包含筛选后的合法图片列表，和输入当前点击的下标
	public ProgressBar pb; // 进度条

	public static int screenw, screenh;

	public Resources res;
	public SharedPreferences sp;

	private ProgressDialog pd_dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		res = getResources();
		setContentView(R.layout.wp_image);

		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		screenh = dm.heightPixels;
		screenw = dm.widthPixels;
		sp = getSharedPreferences("ads", Activity.MODE_PRIVATE);

		// The extra has to carry the "fileNames" list and the "position" int; the screen reads
		// both unconditionally.
		bundle = this.getIntent().getBundleExtra("bundle");
		fileNames = bundle.getStringArrayList("fileNames");
		position = bundle.getInt("position");

		// Captured as final so the click listeners can use it; the list length is fixed for the
		// life of the screen.
		final int size = fileNames.size();

		initView();
		initAd();
		initPd();
		Bitmap bmp = setImageView(position);
		image.setImageBitmap(bmp);
		pb.setVisibility(View.GONE);

		Toast.makeText(this,res.getString(R.string.aaaa), Toast.LENGTH_LONG).show();

		setbizhi.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The modulo pulls the wrap markers back into range: with 5 names, position 5 maps
				// to 0 and -1 maps to 4.
				File file = new File(NM_IMAGE_DIR, fileNames.get((position + size) % size));
				showDialog(file);
			}

			public void showDialog(final File file) {
				final String[] mItems = {res.getString(R.string.save_into_pictures_storage),res.getString(R.string.set_wallpapers)};

				AlertDialog.Builder builder = new AlertDialog.Builder(
						WallpaperViewActivity.this);
				builder.setTitle(res.getString(R.string.save_choice));
				builder.setSingleChoiceItems(mItems, 0,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// Index 0 saves to the gallery and index 1 applies the wallpaper;
								// either way the choice dialog closes at once.
								if (whichButton == 0) {
									// 保存到图库
									new AsyncTask<Void, Void, Void>() {
										String saved;

										@Override
										protected void onPreExecute() {
											ToastUtil.toast(
													WallpaperViewActivity.this,
													res.getString(R.string.save_pic_ing_notice) + "...");
											super.onPreExecute();
										}

										@Override
										protected void onPostExecute(Void result) {
											// saved stays null when nothing was inserted, and then
											// no toast shows. The toast appends the general images
											// URI, not the URI that insertImage returned.
											if (saved != null) ToastUtil.toast(
													WallpaperViewActivity.this,
													res.getString(R.string.save_pic_description) + "content://media/external/images/media/");

										}

										@Override
										protected Void doInBackground(
												Void... params) {
											// If no image was decoded, nothing is inserted, and
											// no completion toast shows.
											if (wallpaper_bitmap != null) {
												ContentResolver cr = getContentResolver();
												String appName = getApplication()
														.getApplicationInfo().loadLabel(getPackageManager()).toString();
												// Each save gets a random UUID plus ".png" as its
												// title and the description string followed by the
												// app label as its description.
												saved = MediaStore.Images.Media
														.insertImage(
																cr,
																wallpaper_bitmap,
																UUID.randomUUID()
																		+ ".png",
																res.getString(R.string.save_pic_description)
																		+ appName);
											}

											return null;
										}

									}.execute();
								} else if (whichButton == 1) {
									// 设置为壁纸
									pd_dialog.show();
									new AsyncTask<Void, Void, Void>() {

										@Override
										protected Void doInBackground(
												Void... params) {
											try {
												WallpaperManager wallpaperManager = WallpaperManager
														.getInstance(WallpaperViewActivity.this);
												wallpaperManager.setBitmap(wallpaper_bitmap);

											} catch (IOException e) {
												e.printStackTrace();
											}
											return null;
										}

										@Override
										protected void onPostExecute(
												Void result) {
											super.onPostExecute(result);
											pd_dialog.dismiss();
										}

									}.execute();
								}
								dialog.dismiss();
							}
						}).show();
			}
		});

		prev.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pb.setVisibility(View.VISIBLE);
				// At the first image the current one is redrawn and position is set to size, so
				// the next previous press computes (5 - 1 + 5) % 5 = 4 for 5 names and lands on
				// the last image.
				if (position == 0) {
					Toast.makeText(WallpaperViewActivity.this,
							res.getString(R.string.brain_first_notice), Toast.LENGTH_LONG)
							.show();
					Bitmap bmp = setImageView(position);
					image.setImageBitmap(bmp);
					pb.setVisibility(View.GONE);
					Toast.makeText(WallpaperViewActivity.this,res.getString(R.string.aaaa), Toast.LENGTH_LONG).show();
					// 跳到最后一页
					position = size;
				} else {
					position = (position - 1 + size) % size;
					Bitmap bmp = setImageView(position);
					image.setImageBitmap(bmp);
					pb.setVisibility(View.GONE);
					Toast.makeText(WallpaperViewActivity.this,res.getString(R.string.aaaa), Toast.LENGTH_LONG).show();
				}
			}
		});

		next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pb.setVisibility(View.VISIBLE);
				if (position == size - 1) {
					Toast.makeText(WallpaperViewActivity.this,res.getString(R.string.brain_last_notice),
							Toast.LENGTH_LONG).show();
					Bitmap bmp = setImageView(position);
					image.setImageBitmap(bmp);
					pb.setVisibility(View.GONE);
					Toast.makeText(WallpaperViewActivity.this,res.getString(R.string.aaaa), Toast.LENGTH_LONG).show();
					// The -1 marker makes the next forward press compute (-1 + 1) % size = 0,
					// which is the first image.
					position = -1;// 跳到第一页
				} else {
					position = (position + 1) % size;
					Bitmap bmp = setImageView(position);
					image.setImageBitmap(bmp);
					pb.setVisibility(View.GONE);
					Toast.makeText(WallpaperViewActivity.this,res.getString(R.string.aaaa), Toast.LENGTH_LONG).show();
				}

			}
		});

	}

	/**
	 * As on the category screen, only a stored 15-character id creates a banner, here a
	 * SMART_BANNER.
	 */
	private void initAd() {
		String net = sp.getString("net", null);
		if (net != null && net.length() == 15) {
			AdView adView = new AdView(WallpaperViewActivity.this,
					AdSize.SMART_BANNER, net);
			
			LinearLayout fl_ad = (LinearLayout)WallpaperViewActivity.this
					.findViewById(R.id.adLayout);
			fl_ad.addView(adView);

			AdRequest adRequest = new AdRequest();

			adView.loadAd(adRequest);

		}

	}

	public void onDestroy() {
		super.onDestroy();
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		// Item id 1002 is what onOptionsItemSelected matches to start the wallpaper task.
		menu.add(0, 1002, 0, R.string.set_wallpaper_menu);
		// 1002是item的ID，可以任意取值
		return true;
	}

	/**
	 * Applies whatever bitmap was decoded last. An IOException is only logged, and the progress
	 * dialog is dismissed either way. Returns true for every item.
	 */
	public boolean onOptionsItemSelected(final MenuItem item) {
		if (item.getItemId() == 1002) {
			pd_dialog.show();
			new AsyncTask<Void, Void, Void>() {

				@Override
				protected Void doInBackground(Void... params) {
					try {
						WallpaperManager wallpaperManager = WallpaperManager
								.getInstance(WallpaperViewActivity.this);
						wallpaperManager.setBitmap(wallpaper_bitmap);

					} catch (IOException e) {
						e.printStackTrace();
					}
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					super.onPostExecute(result);
					pd_dialog.dismiss();
				}

			}.execute();
		}
		return true;// 处理完上面的条目选择事件，返回true

	}

	public void initView() {
		image = (ImageView) this.findViewById(R.id.image);
		prev = (Button) this.findViewById(R.id.back);
		next = (Button) this.findViewById(R.id.forward);
		setbizhi = (Button) this.findViewById(R.id.setsong);

		pb = (ProgressBar) this.findViewById(R.id.pb_local_wallpaper);
		manager = this.getAssets();

		// Only the width is forced to the screen width; the height keeps the layout's own value.
		ViewGroup.LayoutParams params = image.getLayoutParams();
		params.width = screenw;
		image.setLayoutParams(params);

	}

	// 根据position获取该asset下的图片的位图
	public Bitmap getBitmapByPosition(int position) {
		// Opens the asset by relative path and decodes it into the bitmap field. If opening fails,
		// the exception is logged and the previously decoded bitmap, or null on first use, is
		// returned unchanged.
		InputStream is;
		try {
			is = manager.open("wallpaper/nm_image/" + fileNames.get(position));
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
			wallpaper_bitmap = bitmap;
		} catch (IOException e) {
			e.printStackTrace();
		}

		return bitmap;
	}

	/**
	 * Scales each axis on its own, and only when that axis is smaller than the screen. A 480x800
	 * image on a 720x1280 screen gets sx 1.5 and sy 1.6, giving 720x1280. A 600x1500 image gets sx
	 * 1.2 and sy 1, giving 720x1500. Images at least screen-sized on both axes are returned as
	 * decoded.
	 */
	public Bitmap setImageView(int position) {

		final Bitmap bitmap = getBitmapByPosition(position);
		Bitmap resizeBmp = bitmap;
		if (bitmap != null) {
			int bmpWidth = bitmap.getWidth();
			int bmpHeight = bitmap.getHeight();
			if (bmpWidth < dm.widthPixels || bmpHeight < dm.heightPixels) {
				// 计算缩放比例
				double sx = 1;
				double sy = 1;
				if (bmpWidth < dm.widthPixels) {
					sx = dm.widthPixels / (bmpWidth * 1.0);
				}
				if (bmpHeight < dm.heightPixels) {
					sy = dm.heightPixels / (bmpHeight * 1.0);
				}
				Matrix matrix = new Matrix();
				matrix.postScale((float) sx, (float) sy);

				// Filtering is on (the final true), so stretched images are smoothed rather than
				// pixel-doubled.
				resizeBmp = Bitmap.createBitmap(bitmap, 0, 0, bmpWidth,
						bmpHeight, matrix, true);
			}
		}

		return resizeBmp;

	}

	/**
	 * The dialog is not cancelable by back or outside touch. Its only button closes it without
	 * stopping the background wallpaper task.
	 */
	private void initPd() {
		pd_dialog = new ProgressDialog(this);
		pd_dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd_dialog.setTitle(R.string.settting_wall_dialog_title);
		pd_dialog.setMessage(getResources().getString(
				R.string.setting_wall_dialog_text));
		pd_dialog.setIcon(R.drawable.set_wall_icon);
		pd_dialog.setIndeterminate(false);
		pd_dialog.setCancelable(false);
		pd_dialog.setButton3(getResources().getString(
				R.string.setting_wall_cancel_button),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
	}
}
