/*
 * Sets up the application at launch. It runs the base class setup, then sets up logging with the
 * build config. It then starts Fabric with a Crashlytics kit whose core can be turned off by a
 * flag, overrides the app fonts, and initializes mobile ads. All three font constants name the
 * same asset file, so mono, sans and serif text all render in that one font.
 */
package com.zennorix.driver_sleep_alert

import com.crashlytics.android.Crashlytics
import com.crashlytics.android.core.CrashlyticsCore
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener
import com.zennorix.FontsOverride
import com.zennorix.Logcat
import com.zennorix.app.AdvancedApplication
import io.fabric.sdk.android.Fabric

class MyApp:AdvancedApplication() {
    override fun onCreate() {
        super.onCreate()

        Logcat.init(BuildConfig::class.java)

        // Set up Crashlytics
        val crashlyticsKit = Crashlytics.Builder()
                .core(CrashlyticsCore.Builder().disabled(IS_DISABLING_CRASHLYTICS).build())
                .build()

        // Initialize Fabric with Crashlytics.
        Fabric.with(this, crashlyticsKit)


        FontsOverride.onApplicationCreate(this, FONT_MONO, FONT_SANS, FONT_SERIF)

        MobileAds.initialize(this, object : OnInitializationCompleteListener {
            override fun onInitializationComplete(status: InitializationStatus?) {

            }

        })
    }
}

/**
 * Passed to CrashlyticsCore's disabled(); false keeps crash reporting on.
 */
val IS_DISABLING_CRASHLYTICS = false

const val FONT_SANS = "Sriracha-Regular.ttf"

const val FONT_MONO = "Sriracha-Regular.ttf"

const val FONT_SERIF: String = "Sriracha-Regular.ttf"
