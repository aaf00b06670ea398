/*
 * Plays the chosen notification sound, either on demand or on a timer read from preferences, and
 * reports playback through an optional callback. isRunning controls whether anything plays: it is
 * null before any start, true while active, and false after stop(), which also halts the current
 * sound. isAlerting stops sounds from overlapping until playback completes or is cancelled. The
 * periodic loop re-launches itself on the main thread after each wait.
 */
package com.zennorix.driver_sleep_alert

import android.content.Context
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.text.format.DateUtils
import com.zennorix.app.AdvancedApplication
import com.zennorix.driver_sleep_alert.model.Model
import com.zennorix.driver_sleep_alert.model.Prefs_
import com.zennorix.sound.AudioPlayer
import com.zennorix.sound.Sound
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class Alert(private val context: Context, private val callback: CallBack?) {
    private var isAlerting = false
    /**
     * startPeriodically keeps looping on null or true, but alert() plays only when this is exactly
     * true.
     */
    internal var isRunning: Boolean? = null
    private val prefs = Prefs_(AdvancedApplication.getContext())
    private val model = Model()
    private val audioPlayer = AudioPlayer(context)

    fun startPeriodically() {
        // Runs only before the first start; a false left by stop() is kept as is.
        if (isRunning == null){
            isRunning = true
            audioPlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION)
        }


        // The interval is in minutes: a value of 5 waits 5 * 60000 = 300000 ms.
        val duration = prefs.periodicAlertInterval().get().toLong()

        GlobalScope.launch(Dispatchers.Main) {
            delay(duration * DateUtils.MINUTE_IN_MILLIS)

            // Checked after the delay, so a stop() during the wait ends the loop.
            if (isRunning != false) {
                alert(false)
                startPeriodically()
            }
        }
    }

    fun start() {
        this.isRunning = true
    }

    fun stop() {
        this.isRunning = false
        cancelAlert()
    }

    fun alert(isLooping: Boolean) {
        if (!isAlerting && isRunning == true) {
            val notificationSound = model.notificationSound
            audioPlayer.isIncreasingVolume = prefs.isIncreasingVolume().get()



            // Clears isAlerting when playback finishes, so the next alert can play.
            val listener = MediaPlayer.OnCompletionListener {
                callback?.onAlertNotificationSoundComplete()
                isAlerting = false
            }

            if (notificationSound.source == Sound.Source.ASSET_FOLDER) {
                audioPlayer.playAssetMusic(notificationSound.path, listener)

            } else {
                val uri = Uri.parse(notificationSound.path)
                audioPlayer.playMusic(uri, listener)
            }

            audioPlayer.mediaPlayer.isLooping = isLooping


            callback?.onAlert()
            isAlerting = true
        }
    }

    /**
     * Leaves isRunning unchanged, so the periodic loop goes on after the sound is silenced.
     */
    fun cancelAlert() {
        audioPlayer.stopAndReset()
        isAlerting = false
    }

    interface CallBack {
        fun onAlertNotificationSoundComplete()
        fun onAlert()
    }


}
