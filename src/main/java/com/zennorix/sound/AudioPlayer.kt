package com.zennorix.sound

import android.content.Context
import android.media.MediaPlayer
import android.net.Uri
import android.os.Handler
import android.os.Looper
import com.zennorix.Logcat

/**
 * Plays one sound at a time through a single [mediaPlayer]; each play stops the previous one.
 */
class AudioPlayer(private val context: Context) {
    val mediaPlayer = MediaPlayer()

    /**
     * When true, each play starts quiet and gets louder step by step until full volume.
     */
    var isIncreasingVolume = false

    private var audioStreamType: Int? = null
    private val handler = Handler(Looper.getMainLooper())
    private var volumeStep = 0
    private val volumeRamp = object : Runnable {
        override fun run() {
            volumeStep++
            setVolume(volumeStep.toFloat() / VOLUME_STEPS)
            if (volumeStep < VOLUME_STEPS) handler.postDelayed(this, VOLUME_STEP_DELAY_IN_MILLIS)
        }
    }

    /**
     * One of the AudioManager.STREAM_* types; it applies from the next play on.
     */
    fun setAudioStreamType(streamType: Int) {
        audioStreamType = streamType
    }

    /**
     * @param path the file's path inside the assets folder
     */
    fun playAssetMusic(path: String, listener: MediaPlayer.OnCompletionListener?) = play(listener) {
        context.assets.openFd(path).use {
            mediaPlayer.setDataSource(it.fileDescriptor, it.startOffset, it.length)
        }
    }

    fun playMusic(uri: Uri, listener: MediaPlayer.OnCompletionListener?) = play(listener) {
        mediaPlayer.setDataSource(context, uri)
    }

    /**
     * Stops the sound and the volume ramp; the player is then ready for the next play.
     */
    fun stopAndReset() {
        handler.removeCallbacks(volumeRamp)
        if (mediaPlayer.isPlaying) mediaPlayer.stop()
        mediaPlayer.reset()
    }

    @Suppress("DEPRECATION")
    private fun play(listener: MediaPlayer.OnCompletionListener?, setDataSource: () -> Unit) {
        stopAndReset()
        // A sound that can't be read is logged and not played.
        try {
            setDataSource()
            audioStreamType?.let { mediaPlayer.setAudioStreamType(it) }
            mediaPlayer.prepare()
        } catch (e: Exception) {
            Logcat.e(e)
            mediaPlayer.reset()
            return
        }

        mediaPlayer.setOnCompletionListener {
            handler.removeCallbacks(volumeRamp)
            listener?.onCompletion(it)
        }
        volumeStep = 0
        if (isIncreasingVolume) volumeRamp.run() else setVolume(1f)
        mediaPlayer.start()
    }

    private fun setVolume(volume: Float) = mediaPlayer.setVolume(volume, volume)

    companion object {
        // From a fifth of the volume to all of it in two seconds.
        private const val VOLUME_STEPS = 5
        private const val VOLUME_STEP_DELAY_IN_MILLIS = 500L
    }
}
