/*
 * Checks NotificationHelper, a caller's ForegroundService, the AbstractActivity, AbstractFragment
 * and AbstractPreferenceFragment bases, and PressAgainToExit under Robolectric. Notifications and
 * channels are read back from the shadow NotificationManager. In the screens test, each subclass's
 * init sends a local broadcast whose action is collected into inits, so the assertions can show
 * when init runs and how often. The back-press test moves the main looper's clock between presses.
 */
package com.zennorix.app

import android.app.Notification
import android.app.NotificationManager
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Looper
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.zennorix.R
import com.zennorix.notification.NotificationHelper
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** L11 NotificationHelper and a caller's ForegroundService; L19 the base screens through a caller's
 * subclass (the app's splash screen, StartTest), PressAgainToExit. */
@RunWith(RobolectricTestRunner::class)
class AppPartsTest {
    private val context = RuntimeEnvironment.getApplication()
    private val manager = context.getSystemService(NotificationManager::class.java)
    /**
     * Title, then text, as strings. A missing extra becomes "null" through Kotlin's toString on a
     * null value.
     */
    private fun Notification.texts() = listOf(Notification.EXTRA_TITLE, Notification.EXTRA_TEXT).map { extras.getCharSequence(it).toString() }

    /**
     * A minimal caller. Its properties supply the channel id and name, title, message and progress
     * bar that the test finds on the foreground notification.
     */
    class UploadService : Service(), ForegroundService {
        override val id = "uploads"
        override val name = "Uploads"
        override val title = "Uploading"
        override val msg = "3 photos"
        override val isShowingProgressBar = true
        /**
         * Hands the service to ForegroundService's one-argument onCreate. The test expects a
         * foreground notification once create() has run.
         */
        override fun onCreate() = onCreate(this)
        override fun onBind(intent: Intent?) = null
    }

    @Test
    fun notificationsArePostedUnderTheirIdInAChannelMadeOnce() {
        NotificationHelper.show(context, "trips", "Trips", NotificationHelper.IMPORTANCE_HIGH, "Trip", "Started", null, 7L, null)
        // Same channel id and notification id 7 again. The second posting replaces the first: one
        // notification, reading "Trip"/"Ended". The channel keeps the name "Trips" and the high
        // importance from the first call.
        NotificationHelper.show(context, "trips", "Renamed", NotificationHelper.IMPORTANCE_LOW, "Trip", "Ended", null, 7L, null)
        assertEquals(listOf("Trip", "Ended"), shadowOf(manager).getNotification(7).texts())
        assertEquals(1, shadowOf(manager).size())
        val channel = manager.getNotificationChannel("trips")
        assertEquals("Trips" to NotificationManager.IMPORTANCE_HIGH, channel.name to channel.importance)
        // an empty channel name is refused: nothing is built
        assertNull(NotificationHelper.get(context, "x", "", NotificationHelper.IMPORTANCE_LOW, "t", "m", null, 1, null))

        // a caller's foreground service
        val notification = shadowOf(Robolectric.buildService(UploadService::class.java).create().get()).lastForegroundNotification
        assertEquals(listOf("Uploading", "3 photos"), notification.texts())
        // isShowingProgressBar = true appears as an indeterminate progress bar.
        assertTrue(notification.extras.getBoolean(Notification.EXTRA_PROGRESS_INDETERMINATE))
        assertEquals("Uploads", manager.getNotificationChannel("uploads").name)
    }

    /**
     * One entry per init, holding its broadcast action. It is sorted before comparing, so only
     * which inits ran is checked, not their order.
     */
    private val inits = mutableListOf<String>()
    /**
     * Moves the main looper's clock on by ms and runs what has come due. With 0 it runs only what
     * is already due.
     */
    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    class Screen : AbstractActivity() {
        override fun init() = sendLocalBroadcast("screen")
        // Checked through the action bar's DISPLAY_HOME_AS_UP option.
        override fun isForcingDisplayHomeAsUpEnabled() = true
    }

    class Page : AbstractFragment() {
        /**
         * Resolves to "OK", as getTitle is asserted to return.
         */
        override fun getTitleResId() = R.string.title_ok
        override fun init() = sendLocalBroadcast("page")
    }

    class Settings : AbstractPreferenceFragment() {
        /**
         * The subclass calls afterPrefences() itself after super.onCreate. The test then expects
         * init to run for this fragment too.
         */
        override fun onCreate(savedInstanceState: Bundle?) { super.onCreate(savedInstanceState); afterPrefences() }
        override fun init() = sendLocalBroadcast("settings")
    }

    @Test
    fun screensInitOnceTheyAreFirstResumedAndReady() {
        // Only created, not started, so the children are attached before any resume.
        val controller = Robolectric.buildActivity(Screen::class.java).create()
        val screen = controller.get()
        LocalBroadcastManager.getInstance(screen).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(c: Context, i: Intent) { inits += i.action!! }
        }, IntentFilter("screen").apply { addAction("page"); addAction("settings") })
        val page = Page()
        screen.supportFragmentManager.beginTransaction().add(page, "page").commitNow()
        // The preference fragment goes through the platform fragmentManager rather than the
        // support one, so its pending commit is executed explicitly.
        screen.fragmentManager.beginTransaction().add(Settings(), "settings").commit()
        screen.fragmentManager.executePendingTransactions()
        idle()
        // Nothing was received while the screen was only created.
        assertEquals(listOf<String>(), inits)

        // The first resume is paused straight away, and isForeground follows it. The inits are
        // looked for after the second resume.
        controller.start().resume().pause()
        assertFalse(screen.isForeground)
        controller.resume()
        idle()
        assertTrue(screen.isForeground)
        // Exactly three entries, so each of the three inits ran once across both resumes.
        assertEquals(listOf("page", "screen", "settings"), inits.sorted())
        assertEquals("OK", page.getTitle(screen))
        assertTrue(screen.supportActionBar!!.displayOptions and ActionBar.DISPLAY_HOME_AS_UP != 0)
        // brought to the front again: the new instance closes at once
        val again = Intent().addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT)
        // An intent carrying FLAG_ACTIVITY_BROUGHT_TO_FRONT makes the new Screen finish during
        // create.
        assertTrue(Robolectric.buildActivity(Screen::class.java, again).create().get().isFinishing)
    }

    @Test
    fun backAgainWithinTheIntervalCloses() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // A 2000 ms interval. The first press returns false and shows the toast. A press 1500 ms
        // later is inside the interval and returns true. One 2500 ms after that is outside it and
        // returns false again.
        val exit = PressAgainToExit(activity).setIntervalForDoubleTap(2000)
        idle(5000)
        assertFalse(exit.onBackPressed())
        assertEquals(activity.getString(R.string.msg_press_back_again_to_exit), ShadowToast.getTextOfLatestToast())
        idle(1500)
        assertTrue(exit.onBackPressed())
        idle(2500)
        assertFalse(exit.onBackPressed())
    }
}
