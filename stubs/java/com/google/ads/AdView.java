/*
 * Stand-in for the ad service's banner view. It lets the app's code run here: it is a plain
 * solid strip of the banner's size, so that its place can be seen; no ad is fetched or shown.
 */
package com.google.ads;

import android.app.Activity;
import android.view.View;

public class AdView extends View {

	private final AdSize adSize;

	/**
	 * adUnitId is ignored here; the SDK's AdView uses it to name the ad unit that loadAd requests.
	 */
	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
		this.adSize = adSize;
		setBackgroundColor(0xFF9E9E9E);
	}

	public void loadAd(AdRequest request) {
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		int width = adSize.widthDp < 0 ? MeasureSpec.getSize(widthMeasureSpec)
				: resolveSize(Math.round(adSize.widthDp * density), widthMeasureSpec);
		setMeasuredDimension(width, resolveSize(Math.round(adSize.heightDp * density), heightMeasureSpec));
	}
}
