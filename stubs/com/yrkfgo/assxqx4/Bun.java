/*
 * Stand-in for the ad SDK, which can't be had: only the members that MainActivity calls. It shows
 * no ads and caches none, so showCachedAd always throws.
 */
package com.yrkfgo.assxqx4;

import android.app.Activity;

public class Bun {
	public Bun(Activity activity, AdListener listener, boolean caching) {
	}

	public static void setOptinListener(AdListener.OptinListener listener) {
	}

	public void callSmartWallAd() {
	}

	public void startNotificationAd(boolean enable) {
	}

	public void startIconAd() {
	}

	public void showCachedAd(Activity activity, AdListener.AdType adType) {
		throw new IllegalStateException("No " + adType + " ad is cached");
	}
}
