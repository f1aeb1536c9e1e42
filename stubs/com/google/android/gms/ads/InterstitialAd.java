// Stand-in for the ad network's full-screen ad: there is no ad network here, so every load fails,
// reported to the listener on the main thread, and no ad is ever loaded or shown.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
	// The error code of a load that found no network.
	private static final int NO_NETWORK = 2;

	private AdListener listener;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdRequest request) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onAdFailedToLoad(NO_NETWORK);
				}
			}
		});
	}

	public boolean isLoaded() {
		return false;
	}

	public void show() {
	}
}
