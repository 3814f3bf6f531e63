/*
 * Wraps two storage queries: whether external storage is removable, and a cache directory that
 * falls back to internal storage when the external one is unavailable.
 */
package com.example.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class Utils {

	/** 外部存储是否可移除（如 SD 卡） */
	public static boolean isExternalStorageRemovable() {
		return Environment.isExternalStorageRemovable();
	}

	/** 外部缓存目录；没有外部存储时用内部缓存目录，不会返回 null */
	public static File getExternalCacheDir(Context context) {
		File dir = context.getExternalCacheDir();
		return dir != null ? dir : context.getCacheDir();
	}
}
