/* Stand-in for Google Mobile Ads' InterstitialAd (an ad service, not rebuilt here): loads and shows nothing. */
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {

	private String adUnitId;
	private AdListener adListener;

	public InterstitialAd(Context context) {
	}

	public String getAdUnitId() {
		return adUnitId;
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public AdListener getAdListener() {
		return adListener;
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	/** Loads nothing, so the listener never hears of a loaded ad. */
	public void loadAd(AdRequest request) {
	}

	public void show() {
	}
}
