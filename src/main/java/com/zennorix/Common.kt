package com.zennorix

import android.os.SystemClock
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import kotlinx.coroutines.delay
import kotlin.reflect.KProperty1

/**
 * A zero or negative duration returns at once, so callers may pass a remaining time that has
 * already run out.
 */
fun sleep(milllisSeconds: Long) {
    if (milllisSeconds <= 0)
        return

    try
    {
        Thread.sleep(milllisSeconds)
    } catch (e: InterruptedException)
    {
        // An interruption only ends the sleep early
    }

}

inline fun <T : Any, PropertyValue> getFromUniqueProperty(
        pv: PropertyValue,
        kProperty: KProperty1<T, PropertyValue>,
        presetValues: Array<T>
): T? {
    // Returns the first preset whose property equals pv, or null if none does.
    for (presetValue in presetValues) {
        if (kProperty(presetValue) == pv)
            return presetValue
    }

    return null
}

fun isOkPressed(
        id: Int, keyEvent: KeyEvent?
): Boolean {
    return (keyEvent != null && keyEvent.keyCode == KeyEvent.KEYCODE_ENTER) || id == EditorInfo.IME_ACTION_DONE
}

fun ifTrueLog(isTrue: Boolean, logMsg: String): Boolean {
    if (isTrue) {
        Logcat.e(logMsg)
    }
    return isTrue
}

@JvmName("ifTrueLogOf")
fun Boolean.ifTrueLog(logMsg: String): Boolean = ifTrueLog(this, logMsg)

/**
 * Sleeps until at least [timeMin] milliseconds have passed since [timeStart]
 *
 * @param timeMin Minimum time in milliseconds
 * @param timeStart The start time, obtained from [SystemClock.elapsedRealtime]
 *
 */
inline fun sleepAtLeast(timeMin: Long, timeStart: Long) {
    // With timeMin 500 and 200 ms elapsed this sleeps 300 ms. With 600 ms elapsed it gets -100 and
    // returns at once.
    sleep(timeMin - (SystemClock.elapsedRealtime() - timeStart))
}

internal suspend fun delayAtLeast(timeMillis: Long, start: Long) {
    // delay returns immediately for a non-positive time.
    delay(timeMillis - (SystemClock.elapsedRealtime() - start))
}
