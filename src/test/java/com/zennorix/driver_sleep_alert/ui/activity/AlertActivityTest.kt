/*
 * Follows the periodic alert from Home to sound. Start on Home opens AlertActivity_, which asks
 * the system to stop and then start PeriodicAlertService_. The test builds that service from the
 * recorded intent, because Robolectric only records the start. The service's MediaPlayer is
 * reached by reflection, and the Lottie animator's shadow shows the repeat count following the
 * sound. All timing comes from idling the main looper, with a 5000 ms sound, so each wait is a sum
 * of the interval, the sound and the volume steps.
 */
package com.zennorix.driver_sleep_alert.ui.activity

import android.animation.ValueAnimator
import android.app.Notification
import android.media.AudioManager
import android.os.Looper
import android.view.View
import android.view.WindowManager
import android.widget.CompoundButton
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.zennorix.driver_sleep_alert.AppRunner
import com.zennorix.driver_sleep_alert.R
import com.zennorix.driver_sleep_alert.controller.service.PeriodicAlertService_
import com.zennorix.driver_sleep_alert.model.Prefs_
import com.zennorix.sound.AudioPlayer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowMediaPlayer.State
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import java.time.Duration

/** The periodic alert: Home's Start -> AlertActivity_ -> PeriodicAlertService_ -> sound, broadcasts, animation. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // windows shown as on a phone, so the animation runs
class AlertActivityTest {
    private val app = AppRunner.app
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    @Before
    fun setUp() {
        // Every sound lasts 5000 ms, so playback has completed after the 500 ms and 5000 ms idles
        // that follow its start.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(5000, 0) }
        ShadowChoreographer.setPaused(true) // frames come with the clock instead of pushing it on
    }

    @Test
    fun startSoundsEveryIntervalAnimatesAndBackTwiceStops() {
        val home = AppRunner.launchToHome()
        home.findViewById<View>(R.id.rb_periodic_alert).performClick()
        // Turns increasing volume on, so the volume ramp can be checked.
        home.findViewById<View>(R.id.cb_is_increasing_volume).performClick()
        home.findViewById<View>(R.id.btn_start).performClick()
        // The interval in minutes is read from preferences, so every wait below follows whatever
        // value Home stored.
        val minutes = Prefs_(app).periodicAlertInterval().get()
        val activity = AppRunner.start(AppRunner.nextStartedActivity()).get() as AlertActivity_
        assertEquals(app.resources.getQuantityString(R.plurals.msg_interval_info, minutes, minutes),
            activity.findViewById<TextView>(R.id.tv_interval).text.toString())

        // any running alert is stopped, then the system starts the foreground service asked for
        assertEquals(PeriodicAlertService_::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
        val intent = shadowOf(app).nextStartedService
        assertEquals(PeriodicAlertService_::class.java.name, intent.component!!.className)
        // Start id 1, with no flags.
        val controller = Robolectric.buildService(PeriodicAlertService_::class.java, intent).create().startCommand(0, 1)
        val service = controller.get()
        val notification = shadowOf(service).lastForegroundNotification
        assertEquals(app.getString(R.string.title_periodic_alert), notification.extras.getString(Notification.EXTRA_TITLE))
        assertEquals(app.getString(R.string.msg_alert_is_triggered_periodically), notification.extras.getString(Notification.EXTRA_TEXT))
        assertEquals("PeriodicAlertService", notification.channelId)

        // a second start command stops the running alert: only the new one sounds
        val first = shadowOf(ReflectionHelpers.getField<AudioPlayer>(service.alert, "audioPlayer").mediaPlayer)
        // A second command with start id 2 to the same instance. audioPlayer is read again
        // afterwards, so player is whatever the alert holds now.
        controller.startCommand(0, 2)
        val player = shadowOf(ReflectionHelpers.getField<AudioPlayer>(service.alert, "audioPlayer").mediaPlayer)
        val animation = activity.findViewById<LottieAnimationView>(R.id.animation_view)
        // Robolectric's animator runs INFINITE as one repeat; its shadow keeps the count asked for
        val animator = shadowOf(ReflectionHelpers.getField<ValueAnimator>(ReflectionHelpers.getField(animation, "lottieDrawable"), "animator"))
        idle(minutes * 60000L - 1000)
        assertFalse(player.isReallyPlaying)
        // The sound starts exactly one interval after the second start command: nothing one second
        // before, playing one second later.
        idle(1000)
        assertTrue(player.isReallyPlaying)
        assertFalse(first.isReallyPlaying)
        assertEquals(AudioManager.STREAM_NOTIFICATION, player.theAudioStreamType)
        // increasing volume: from a fifth, step by step, to full
        assertEquals(0.2f, player.leftVolume, 0.01f)
        idle(500)
        // Half a second later the volume has risen by another fifth, from 0.2 to 0.4.
        assertEquals(0.4f, player.leftVolume, 0.01f)
        assertTrue(animation.isAnimating)
        // While the sound plays, the animator is asked to repeat INFINITE. Once the sound has
        // ended the requested count is 1.
        assertEquals(ValueAnimator.INFINITE, animator.actualRepeatCount)
        idle(5000) // the sound ends: the animation winds down
        assertEquals(State.PLAYBACK_COMPLETED, player.state)
        // By the end of the sound the ramp has reached full volume.
        assertEquals(1f, player.leftVolume, 0.01f)
        assertEquals(1, animator.actualRepeatCount)

        // the next interval sounds again
        idle(minutes * 60000L - 5500)
        // 500 + 5000 ms were already spent since the first sound, so interval minus 5500 ms lands
        // on the next interval, and it sounds.
        assertTrue(player.isReallyPlaying)

        val keepScreenOn = activity.findViewById<CompoundButton>(R.id.switch_keep_screen_on)
        keepScreenOn.isChecked = true
        // The switch sets FLAG_KEEP_SCREEN_ON on the window and clears it again.
        assertTrue(activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON != 0)
        keepScreenOn.isChecked = false
        assertEquals(0, activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        // back once asks again; once the interval has passed, a press asks again; two quick presses stop
        activity.onBackPressed()
        assertEquals(app.getString(R.string.msg_press_back_again_to_stop), ShadowToast.getTextOfLatestToast())
        // 3400 ms puts the next press outside the double-tap interval, so it asks again instead of
        // stopping.
        idle(3400)
        // Cleared so the next assertion sees a toast from that press, not the earlier one.
        ShadowToast.reset()
        activity.onBackPressed()
        assertEquals(app.getString(R.string.msg_press_back_again_to_stop), ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        // The second quick press finishes the activity and asks the system to stop the service.
        assertTrue(activity.isFinishing)
        assertEquals(PeriodicAlertService_::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
        controller.destroy()
        // Destroying the service silences the player. A full interval later nothing sounds either,
        // so no sound is left scheduled.
        assertFalse(player.isReallyPlaying)
        idle(minutes * 60000L)
        assertFalse(player.isReallyPlaying)
    }
}
