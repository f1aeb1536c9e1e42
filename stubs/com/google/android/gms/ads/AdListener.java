// Stand-in for the ad network's AdListener: the callbacks an ad reports to.
package com.google.android.gms.ads;

public abstract class AdListener {

	public void onAdClosed() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}

	public void onAdLeftApplication() {
	}

	public void onAdOpened() {
	}

	public void onAdLoaded() {
	}
}
