/*
 * Downloads one bitmap from a URL on whatever thread runs it and stores it in the shared image
 * cache under that URL. It then shows the bitmap in the ImageView with a 700 ms fade from 10% to
 * full opacity.
 */
package com.example.utils;

import android.graphics.Bitmap;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.example.http.HttpTool;

import constants.AppConstants;

import java.lang.ref.SoftReference;

public class DownImageThread implements Runnable {
	private ImageView im;
	private Bitmap bm;
	private String url;
	AlphaAnimation animation = new AlphaAnimation(0.1f, 1.0f);

	public DownImageThread(ImageView im, String url) {
		this.im = im;
		this.url = url;
		animation.setDuration(700);
	}

	@Override
	public void run() {
		bm = HttpTool.getBitmapByHttp(url);// 调用http类的获取url图片的方法
		AppConstants.imageCache.put(url, new SoftReference<Bitmap>(bm));//存入缓存中
		// post queues the view update on the view's UI thread.
		im.post(new Runnable() {
			@Override
			public void run() {
				im.setImageBitmap(DownImageThread.this.bm);
				im.startAnimation(DownImageThread.this.animation);
			}
		});
	}

}
