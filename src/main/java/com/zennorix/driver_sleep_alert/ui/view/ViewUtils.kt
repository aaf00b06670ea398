/*
 * Hides the ad container for ad-free users and otherwise loads an ad with the test device
 * registered. The container is hidden only when the parent is a FrameLayout.
 */
package com.zennorix.driver_sleep_alert.ui.view

import android.view.View
import android.widget.FrameLayout

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView

private const val TESTING_DEVICE_ID = "4B406A0BCA35CB368289AC4B60C34D55"

fun AdView.loadAdCustom(isAdFree: Boolean) {
    if (isAdFree) (parent as? FrameLayout)?.visibility = View.GONE
    else {
        val adRequest = AdRequest.Builder().apply {
            addTestDevice(TESTING_DEVICE_ID)
        }.build()
        loadAd(adRequest)
    }
}
