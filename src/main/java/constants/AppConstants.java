/*
 * Holds the server addresses for image, category, advertisement and ringtone requests. It also
 * holds one shared in-memory map from URL to soft references of downloaded bitmaps, which the
 * garbage collector may clear when memory runs low.
 */
package constants;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

/**
 * 自定义常量类
 * 
 */
public class AppConstants {
	/** 墙纸下载图片网址的关键字 */
	public static final String Bizhi_image_url = "http://www.wallpaper-server.example:8080/";
	/**
	 * The category, advertisement and ringtone addresses below all extend this base path.
	 */
	public static final String Bizhi_image_url1 = "http://www.wallpaper-server.example:8080/walltone";
	/** 墙纸下载头部地址网址 */
	public static final String Bizhi_url_path = "http://www.wallpaper-server.example:8080/walltone/getCategoryInfo";
	
	/** 获取广告网址 */
	public static final String GET_AD_URL = "http://www.wallpaper-server.example:8080/walltone/getAds?aId=guanggao";
	
	/** 铃声下载头部地址网址 */
	public static final String Lingsheng_url_path = "http://www.wallpaper-server.example:8080/walltone/GetCategoryTones?categoryCode=";
	/** 铃声分类网址 */
	public static final String Lingsheng_classify_url = "http://www.wallpaper-server.example:8080/walltone/getToneCategoryInfo" ;
	/** 保存Bitmap的Map */
	public static final Map<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();
	
}
