/*
 * Stand-in for the ad service's banner sizes, so that the app's code runs here. Each size is
 * in dp; a width below 0 is the full width that the banner is given.
 */
package com.google.ads;

public class AdSize {
	public static final AdSize BANNER = new AdSize(320, 50);
	/**
	 * The height is fixed at 50 dp here, whereas the SDK's smart banner takes its height from the
	 * screen size.
	 */
	public static final AdSize SMART_BANNER = new AdSize(-1, 50);

	final int widthDp;
	final int heightDp;

	private AdSize(int widthDp, int heightDp) {
		this.widthDp = widthDp;
		this.heightDp = heightDp;
	}
}
