/*
 * Runs the closed-eyes alert without a camera. After Home's Start and a scripted permission
 * answer, the test starts EyesTrackingActivity_ and takes the Detector out of its private
 * cameraSource. It then feeds that Detector hand-made detections from a background thread. The
 * assertions show that a change between open and closed needs eleven frames in a row, while a
 * frame with no face switches at once. After each batch the test reads the status text, indicator
 * colour, pause button and the looping MediaPlayer inside the alert. statusThreads shows which
 * threads the status changed on.
 */
package com.zennorix.driver_sleep_alert.ui.activity

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.util.SparseArray
import android.view.SurfaceView
import android.view.View
import android.view.WindowManager
import android.widget.CompoundButton
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.widget.doAfterTextChanged
import com.google.android.gms.vision.CameraSource
import com.google.android.gms.vision.Detector
import com.google.android.gms.vision.face.Face
import com.zennorix.driver_sleep_alert.AppRunner
import com.zennorix.driver_sleep_alert.R
import com.zennorix.driver_sleep_alert.ui.eyes_tracking.CameraSourcePreview
import com.zennorix.sound.AudioPlayer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import java.time.Duration
import kotlin.concurrent.thread

/** The eyes-closed alert: Home's Start in closed-eyes mode -> camera permission -> EyesTrackingActivity_ -> tracker. */
@RunWith(RobolectricTestRunner::class)
class EyesTrackingActivityTest {
    private val app = AppRunner.app

    @Before
    fun setUp() {
        // Each sound lasts 2000 ms.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(2000, 0) }
        ShadowChoreographer.setPaused(true) // frames come with the clock instead of pushing it on
    }

    /** Home in closed-eyes mode, Start tapped, the camera permission answered as the user does. */
    private fun startAndAnswer(result: Int): HomeActivity_ {
        val home = AppRunner.launchToHome()
        home.findViewById<View>(R.id.rb_closed_eyes_alert).performClick()
        home.findViewById<View>(R.id.btn_start).performClick()
        // Start on Home must have asked for CAMERA and nothing else.
        val request = shadowOf(home).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.CAMERA), request.requestedPermissions.toList())
        // The permission is granted in the shadow app before the result is delivered, so a later
        // permission check agrees with the answer passed in.
        if (result == PackageManager.PERMISSION_GRANTED) shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(result))
        return home
    }

    /** The threads the status text was set on. */
    private val statusThreads = mutableSetOf<Thread>()

    /**
     * Kept so a test can take the started activity through pause, stop, restart and resume.
     */
    private lateinit var controller: ActivityController<Activity>

    /**
     * The watcher is attached before any frame, so every later status change is recorded with its
     * thread.
     */
    private fun eyesTracking() = startAndAnswer(PackageManager.PERMISSION_GRANTED).let {
        (AppRunner.start(AppRunner.nextStartedActivity()).also { controller = it }.get() as EyesTrackingActivity_).also {
            it.findViewById<TextView>(R.id.tv_status).doAfterTextChanged { statusThreads += Thread.currentThread() }
        }
    }

    /** [count] frames as the camera hands them on from its own thread: one face with both eyes' open probability, or none. */
    private fun frames(activity: EyesTrackingActivity, count: Int, eyesOpen: Float?) {
        // The Detector inside the activity's CameraSource, reached by reflection, takes the place
        // of camera frames.
        val detector = ReflectionHelpers.getField<Detector<Face>>(
            ReflectionHelpers.getField<CameraSource>(activity, "cameraSource"), "detector")
        var error: Throwable? = null
        // The frames run on a separate thread that is joined. A throwable is carried out and
        // rethrown, because one thrown inside that thread would not fail the test.
        thread {
            try {
                // Key 1 in the array is the face. With eyesOpen null the array stays empty, a
                // frame with no face.
                repeat(count) { detector.handleDetections(SparseArray<Face>().apply { eyesOpen?.let { put(1, Face(it, it)) } }) }
            } catch (e: Throwable) { error = e }
        }.join()
        error?.let { throw it }
        // Runs whatever the detections posted to the main looper, so the view is up to date before
        // the assertions.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun status(activity: EyesTrackingActivity) = activity.findViewById<TextView>(R.id.tv_status).text.toString()
    private fun player(activity: EyesTrackingActivity) = ReflectionHelpers.getField<AudioPlayer>(activity.alert, "audioPlayer").mediaPlayer
    /**
     * True only while sounding and set to loop, which is how the closed-eyes alert plays.
     */
    private fun looping(activity: EyesTrackingActivity) = player(activity).let { shadowOf(it).isReallyPlaying && it.isLooping }
    private fun indicatorColor(activity: EyesTrackingActivity) =
        (activity.findViewById<View>(R.id.layout_indicator).background as ColorDrawable).color

    @Test
    fun closedEyesRaiseTheLoopingAlertAndOpenEyesCancelIt() {
        val activity = eyesTracking()
        // the system creates the preview's surface: the camera source starts on it
        val surfaceView = activity.findViewById<CameraSourcePreview>(R.id.preview).getChildAt(0) as SurfaceView
        // Calls surfaceCreated on each callback already registered with the fake holder, which
        // starts the camera source on that surface.
        shadowOf(surfaceView).fakeSurfaceHolder.callbacks.forEach { it.surfaceCreated(surfaceView.holder) }
        // no face seen yet
        assertEquals(app.getString(R.string.title_eyes_not_found), status(activity))
        // Before any face is seen, the alert already loops.
        assertTrue(looping(activity))

        // Eleven open frames: eyes found, sound stopped, indicator in the primary colour.
        frames(activity, 11, 0.9f)
        assertEquals(app.getString(R.string.title_eyes_found), status(activity))
        assertFalse(shadowOf(player(activity)).isReallyPlaying)
        val primary = ContextCompat.getColor(app, R.color.primary)
        assertEquals(primary, indicatorColor(activity))

        frames(activity, 11, 0.2f)
        assertEquals(app.getString(R.string.title_eyes_closed), status(activity))
        assertTrue(looping(activity))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250)) // the indicator blinks
        assertNotEquals(primary, indicatorColor(activity))

        frames(activity, 11, 0.9f)
        assertEquals(app.getString(R.string.title_eyes_found), status(activity))
        assertFalse(shadowOf(player(activity)).isReallyPlaying)
        // Every status change, through found, closed and found again, happened on the main thread,
        // although the frames came from another.
        assertEquals(setOf(Looper.getMainLooper().thread), statusThreads)

        // back twice stops the alert and closes the screen
        frames(activity, 11, 0.2f)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4)) // up longer than the double-tap interval
        activity.onBackPressed()
        assertEquals(app.getString(R.string.msg_press_back_again_to_stop), ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
        // The second press within the double-tap interval finishes the screen and stops the sound.
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
        assertFalse(shadowOf(player(activity)).isReallyPlaying)
    }

    @Test
    fun refusedCameraPermissionShowsTheErrorDialog() {
        startAndAnswer(PackageManager.PERMISSION_DENIED)
        // Drains every recorded start until none is left, then checks that none was the tracking
        // screen.
        val started = generateSequence { shadowOf(app).nextStartedActivity }.map { it.component?.className }.toList()
        assertFalse(EyesTrackingActivity_::class.java.name in started)
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        val found = ArrayList<View>()
        // The permission error text must appear exactly once in the dialog's window.
        dialog.window!!.decorView.findViewsWithText(found, app.getString(R.string.msg_error_need_permission), View.FIND_VIEWS_WITH_TEXT)
        assertEquals(1, found.size)
    }

    @Test
    fun trackerNeedsMoreThanTenFramesInARowAndPauseResumeReplaysTheState() {
        val activity = eyesTracking()
        frames(activity, 11, 0.9f)
        // ten closed frames are not enough, and an open one starts the count again
        frames(activity, 10, 0.2f)
        frames(activity, 1, 0.9f)
        // Ten closed frames after an open one leave the state at found. The single open frame
        // before them started the count again.
        frames(activity, 10, 0.2f)
        assertEquals(app.getString(R.string.title_eyes_found), status(activity))
        // The eleventh closed frame in a row switches to closed.
        frames(activity, 1, 0.2f)
        assertEquals(app.getString(R.string.title_eyes_closed), status(activity))

        val pause = activity.findViewById<TextView>(R.id.btn_pause)
        pause.performClick()
        assertEquals(app.getString(R.string.title_resume_alert), pause.text.toString())
        // Paused: the button offers Resume in the primary colour, the status reads paused, and the
        // sound is off.
        assertEquals(ContextCompat.getColor(app, R.color.primary), pause.currentTextColor)
        assertEquals(app.getString(R.string.title_paused), status(activity))
        assertFalse(shadowOf(player(activity)).isReallyPlaying)
        // leaving the app and coming back keeps it paused
        controller.pause().stop().restart().start().resume()
        assertEquals(app.getString(R.string.title_paused), status(activity))
        assertFalse(shadowOf(player(activity)).isReallyPlaying)
        // resumed, the closed state is replayed with its alert
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) // a second tap, not a double tap
        pause.performClick()
        assertEquals(app.getString(R.string.title_pause_alert), pause.text.toString())
        // Resumed: the button offers Pause in the tertiary colour, and the stored closed state
        // comes back with its looping alert.
        assertEquals(ContextCompat.getColor(app, R.color.tertiary), pause.currentTextColor)
        assertEquals(app.getString(R.string.title_eyes_closed), status(activity))
        assertTrue(looping(activity))

        // the face leaves the frame: eyes not found, and the alert
        frames(activity, 11, 0.9f)
        // One frame with no face switches straight to not found, and the alert loops.
        frames(activity, 1, null)
        assertEquals(app.getString(R.string.title_eyes_not_found), status(activity))
        assertTrue(looping(activity))

        val keepScreenOn = activity.findViewById<CompoundButton>(R.id.switch_keep_screen_on)
        keepScreenOn.isChecked = true
        // The switch sets FLAG_KEEP_SCREEN_ON on the window here as well.
        assertTrue(activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON != 0)
    }
}
