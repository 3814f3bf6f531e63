/*
 * Fades a view in from 10% to full opacity over 700 milliseconds, starting the animation at once
 * on the given view.
 */
package com.example.utils;

import android.view.View;
import android.view.animation.AlphaAnimation;

/**
 * 图片显示动画
 */
public class ImageAnimator {

	/** 淡入显示 */
	public static void addActionImageAnim(View view) {
		AlphaAnimation animation = new AlphaAnimation(0.1f, 1.0f);
		animation.setDuration(700);
		view.startAnimation(animation);
	}
}
