/* Stand-in for Google Mobile Ads' MobileAds (an ad service, not rebuilt here): there is nothing to initialize. */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public final class MobileAds {

	private MobileAds() {
	}

	public static void initialize(Context context, OnInitializationCompleteListener listener) {
	}
}
