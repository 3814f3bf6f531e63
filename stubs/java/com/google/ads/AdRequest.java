/*
 * Stand-in for the ad service's request, so that the app's code runs here. It carries nothing.
 */
package com.google.ads;

/**
 * The SDK's AdRequest has keyword, test-device and targeting setters, but this one has none.
 */
public class AdRequest {
}
