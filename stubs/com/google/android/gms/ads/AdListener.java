/* Stand-in for Google Mobile Ads' AdListener (an ad service, not rebuilt here): no ad ever loads, so it is never called. */
package com.google.android.gms.ads;

public class AdListener {

	public void onAdLoaded() {
	}
}
