/*
 * Gives subclasses a context field and provides a helper that loads an interstitial ad and shows
 * it once loading finishes.
 */
package com.zennorix.driver_sleep_alert.controller

import android.content.Context

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.zennorix.app.AdvancedApplication

open class Controller {
	protected lateinit var context: Context

	companion object {
		private const val TESTING_DEVICE_ID = "4B406A0BCA35CB368289AC4B60C34D55"

		/**
		 * Uses the application context and keeps no reference to the ad. The listener shows it on
		 * load, and a failed load shows nothing.
		 */
		fun loadInterstitialAd(id: String) {
			val ad = InterstitialAd(AdvancedApplication.getContext()).apply {
				adUnitId = id

				// show the ad as soon as it has loaded
				adListener = object : AdListener() {
					override fun onAdLoaded() {
						super.onAdLoaded()

						show()
					}
				}
			}

			ad.loadAd(AdRequest.Builder().build())
		}
	}
}
