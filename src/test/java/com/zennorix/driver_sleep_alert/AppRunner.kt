package com.zennorix.driver_sleep_alert

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.io.File
import java.time.Duration

/**
 * Plays the system's part for the app under Robolectric: starts what the app asks to start, runs
 * the main looper (and waits for the app's background coroutines), and keeps pictures of screens.
 */
object AppRunner {
    val app get() = RuntimeEnvironment.getApplication() as MyApp

    /** The launcher activity that the manifest declares, built as the system would start it. */
    fun launch(): ActivityController<Activity> =
        start(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)

    @Suppress("UNCHECKED_CAST")
    fun start(intent: Intent): ActivityController<Activity> {
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(type, intent).setup()
    }

    /** From the launcher through the splash to Home, as StartTest walks it. */
    fun home(): Activity = launch().let { start(nextStartedActivity()).get() }

    /** Runs the clock and the main looper until [done] holds, or fails after [timeoutMs] of app time. */
    fun runUntil(timeoutMs: Long = 15000, done: () -> Boolean) {
        var waited = 0L
        while (!done()) {
            check(waited < timeoutMs) { "timed out" }
            Thread.sleep(5)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            waited += 50
        }
    }

    /** The next activity the app asked to start, once it has. */
    fun nextStartedActivity(): Intent {
        var intent: Intent? = null
        runUntil { shadowOf(app).nextStartedActivity.also { intent = it } != null }
        return intent!!
    }

    /** Writes a PNG of the activity's window to target/screens/[name].png. */
    fun screenshot(activity: Activity, name: String): File {
        val view = activity.window.decorView
        shadowOf(Looper.getMainLooper()).idle()
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val file = File("target/screens/$name.png")
        file.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }
}
