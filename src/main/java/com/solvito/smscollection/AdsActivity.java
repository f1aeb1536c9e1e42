/*
 * Shows one interstitial ad as soon as it loads and finishes itself when the ad is closed or fails
 * to load, so this screen lasts only as long as the ad. The listener is set before loadAd, so no
 * load result is missed.
 */
package com.solvito.smscollection;

import android.app.Activity;
import android.os.Bundle;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class AdsActivity extends Activity{
	private InterstitialAd interstitial;
	private AdRequest request;
	private boolean active;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ads);
		interstitial=new InterstitialAd(this);
		interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000"); 
		request=new AdRequest.Builder().build();	
		
		interstitial.setAdListener(new AdListener() {

			@Override
			public void onAdClosed() {
			finish();
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
			finish();
			}

			@Override
			public void onAdLeftApplication() {
			}

			@Override
			public void onAdOpened() {
			}

			@Override
			public void onAdLoaded() {
				// Show is called only from the loaded callback, after checking that the ad reports
				// itself ready.
				if (interstitial.isLoaded()) {

				    interstitial.show();
				}
			}
		});
		interstitial.loadAd(request);
	}

}
