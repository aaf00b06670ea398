/*
 * Drives Alert directly, with a callback that records "alert" and "complete". The MediaPlayer
 * inside its private audioPlayer is inspected through its Robolectric shadow. The @Before provider
 * gives every source a 1000 ms length, so idling one second lets playback finish and the
 * completion callback fire.
 */
package com.zennorix.driver_sleep_alert

import android.net.Uri
import android.os.Looper
import com.zennorix.driver_sleep_alert.model.Prefs_
import com.zennorix.sound.AudioPlayer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import org.robolectric.util.ReflectionHelpers
import java.io.IOException
import java.time.Duration

/** Alert's rules: it sounds only while running, one sound at a time, and a sound that can't be read is not played. */
@RunWith(RobolectricTestRunner::class)
class AlertTest {
    private val app = AppRunner.app
    private val calls = mutableListOf<String>()
    private val alert = Alert(app, object : Alert.CallBack {
        override fun onAlert() { calls += "alert" }
        override fun onAlertNotificationSoundComplete() { calls += "complete" }
    })
    /**
     * A getter, so each access reads audioPlayer again by reflection and sees the MediaPlayer it
     * holds at that moment.
     */
    private val player get() = shadowOf(ReflectionHelpers.getField<AudioPlayer>(alert, "audioPlayer").mediaPlayer)

    @Before
    fun giveMediaInfo() = ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }

    @Test
    fun soundsOnlyWhileRunningAndOneAtATime() {
        alert.alert(false) // never started
        assertEquals(emptyList<String>(), calls)

        alert.start()
        alert.alert(false)
        alert.alert(false) // while the first one sounds
        assertEquals(listOf("alert"), calls)
        assertTrue(player.isReallyPlaying)
        assertEquals(1f, player.leftVolume) // increasing volume not stored: full at once
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(listOf("alert", "complete"), calls)

        // After the completion, alert(true) plays again and adds one "alert". stop() silences it,
        // and the alert(true) after stop adds nothing and no "complete".
        alert.alert(true)
        assertTrue(player.isReallyPlaying)
        alert.stop()
        assertFalse(player.isReallyPlaying)
        alert.alert(true)
        assertEquals(listOf("alert", "complete", "alert"), calls)
    }

    @Test
    fun aSoundThatCannotBeReadIsNotPlayed() {
        val gone = Uri.parse("content://media/external/audio/media/404")
        // The stored sound is a content Uri not from assets. The shadow is told that reading that
        // source throws IOException.
        Prefs_(app).edit().notificationSound.put(gone.toString()).isNotificationSoundFromAsset().put(false).apply()
        ShadowMediaPlayer.addException(DataSource.toDataSource(app, gone), IOException("gone"))

        alert.start()
        alert.alert(false)
        assertFalse(player.isReallyPlaying)
        // The player is left IDLE, the state it has before a source is set.
        assertEquals(ShadowMediaPlayer.State.IDLE, player.state)
    }
}
