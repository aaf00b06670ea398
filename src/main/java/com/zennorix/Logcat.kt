package com.zennorix

private const val MY_PACKAGE = "zennorix"

private const val TAG = "AndroidRuntime"

private const val DIVIDER = "*********"

private const val NULL = "null"
private const val MSG_CALLING = "This method has been called."
/**
 * Matches the last dotted segment, for example "bar(Foo.kt:12)" from "com.x.Foo.bar(Foo.kt:12)".
 */
private const val PATTERN_METHOD = "[^\\.]*\\(.*"
private const val SEPARATOR = " --- "

// Package of the app's BuildConfig class, empty when it has none
private val appPackage: String by lazy {
    (Logcat.buildConfigClass.getPackage()?.name) ?: ""
}

private const val MAX_TAG_LEN = 50
