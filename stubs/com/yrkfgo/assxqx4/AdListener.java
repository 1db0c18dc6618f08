/*
 * Stand-in for the ad SDK's listener, which can't be had: only the callbacks that MainActivity
 * implements. The stand-in Bun never calls them, since it shows no ads.
 */
package com.yrkfgo.assxqx4;

public interface AdListener {
	enum AdType {
		smartwall
	}

	void onSmartWallAdShowing();

	void onSmartWallAdClosed();

	void onAdError(String message);

	void onSDKIntegrationError(String message);

	void noAdAvailableListener();

	void onAdCached(AdType adType);

	interface OptinListener {
		void optinResult(boolean isOpted_in);

		void showingDialog();
	}
}
