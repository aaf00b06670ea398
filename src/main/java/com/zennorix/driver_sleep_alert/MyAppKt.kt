@file:JvmName("MyAppKt")

package com.zennorix.driver_sleep_alert

/**
 * When true, Crashlytics core is built disabled in MyApp.
 */
val IS_DISABLING_CRASHLYTICS = false

const val FONT_SANS = "Sriracha-Regular.ttf"

const val FONT_MONO = "Sriracha-Regular.ttf"

const val FONT_SERIF: String = "Sriracha-Regular.ttf"
