/*
 * Performs blocking GET requests with 5-second connect and read limits and turns the body into a
 * string or a decoded Bitmap. getISByHttp opens the connection and returns the body stream only
 * when the status is 200. The other two methods build on it and close that stream when they are
 * done, so a direct caller of getISByHttp owns the stream it receives.
 */
package com.example.http;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 网络访问工具类：以 GET 方式访问网址
 */
public class HttpTool {

	/** 返回网址的内容，失败时返回 "" */
	public static String accessData(String url) {
		// A failed request gives a null stream, which changeIStoString turns into "", so this
		// never returns null.
		return changeIStoString(getISByHttp(url));
	}

	/** 返回网址内容的输入流，失败时返回 null */
	public static InputStream getISByHttp(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
			// Any other status, such as 404, disconnects and falls through to the null return.
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				return conn.getInputStream();
			}
			conn.disconnect();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/** 把输入流读成 UTF-8 字符串并关闭它，流为 null 或读取失败时返回 "" */
	public static String changeIStoString(InputStream is) {
		if (is == null) {
			return "";
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Reads at most 4096 bytes per call until read returns -1; a 10000-byte body takes at
		// least three reads.
		byte[] buffer = new byte[4096];
		int len;
		try {
			while ((len = is.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return out.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/** 下载网址的图片，失败时返回 null */
	public static Bitmap getBitmapByHttp(String url) {
		InputStream is = getISByHttp(url);
		if (is == null) {
			return null;
		}
		try {
			// decodeStream returns null for bytes it cannot decode, and that null is passed
			// straight to the caller.
			return BitmapFactory.decodeStream(is);
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
