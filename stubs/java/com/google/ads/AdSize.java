/*
 * Stand-in for the ad service's banner sizes, so that the app's code runs here.
 */
package com.google.ads;

public class AdSize {
	public static final AdSize BANNER = new AdSize();
	public static final AdSize SMART_BANNER = new AdSize();
}
