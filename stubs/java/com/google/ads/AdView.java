/*
 * Stand-in for the ad service's banner view. It lets the app's code run here: it is a plain,
 * empty view; no ad is fetched or shown.
 */
package com.google.ads;

import android.app.Activity;
import android.view.View;

public class AdView extends View {

	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
	}

	public void loadAd(AdRequest request) {
	}
}
