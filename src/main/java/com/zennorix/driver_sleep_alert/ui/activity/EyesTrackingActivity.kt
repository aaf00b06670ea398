/*
 * Watches the driver's eyes through the front camera with the Play Services face detector and
 * raises an alert while they stay closed or out of view. Every detected face goes to the one
 * shared tracker. The tracker needs a state to repeat over several frames in a row before it calls
 * onEyesOpen, onEyesClosed or onEyesNotFound. Those calls drive the Alert, the status text and a
 * blinking indicator. init builds the detector and camera source. onResume and onPause resume and
 * pause detection, the pause button toggles isChecking, and onDestroy releases the camera.
 */
package com.zennorix.driver_sleep_alert.ui.activity

import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.graphics.Color
import android.os.Bundle
import android.os.Looper
import android.view.WindowManager
import androidx.activity.viewModels
import com.google.android.gms.ads.AdView
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.vision.CameraSource
import com.google.android.gms.vision.Detector
import com.google.android.gms.vision.MultiProcessor
import com.google.android.gms.vision.Tracker
import com.google.android.gms.vision.face.Face
import com.google.android.gms.vision.face.FaceDetector
import com.zennorix.Logcat
import com.zennorix.app.AbstractActivity
import com.zennorix.app.PressAgainToExit
import com.zennorix.driver_sleep_alert.Alert
import com.zennorix.driver_sleep_alert.R
import com.zennorix.driver_sleep_alert.ui.eyes_tracking.CameraSourcePreview
import com.zennorix.driver_sleep_alert.ui.view.loadAdCustom
import com.zennorix.driver_sleep_alert.viewmodel.BaseViewModel
import com.zennorix.operations.runInMainThread
import com.zennorix.views.AdvancedButton
import com.zennorix.views.AdvancedLinearLayout
import com.zennorix.views.AdvancedTextView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

open class EyesTrackingActivity : AbstractActivity(), Alert.CallBack {
    lateinit var alert: Alert
    /**
     * Stays null until initDetector builds it, and is set back to null if the preview fails to
     * start, after which startCameraSource does nothing.
     */
    private var cameraSource: CameraSource? = null
    val model: BaseViewModel by viewModels()

    /**
     * Kept so that each indicate call can cancel the blink left by the previous call before it
     * sets the new look.
     */
    private var indicatorAnimator: ValueAnimator? = null
    private var tvColorAnimator: ValueAnimator? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        alert = Alert(this, this)
    }

    /**
     * Colours for the indicator, the status text and the pause button; they start at 0 and are
     * read wherever they are used.
     */
    @JvmField var primary = 0
    @JvmField var tertiary = 0

    lateinit var pressAgainToExit: PressAgainToExit


    override fun init() {
        findViewById<AdView>(R.id.ad_view).loadAdCustom(model.isPremiumAcc)
        pressAgainToExit = PressAgainToExit(this).withMsgRes(R.string.msg_press_back_again_to_stop)
        initDetector()
    }

    /**
     * True while detection should run; btn_pause flips it and onResume reads it.
     */
    private var isChecking = true

    fun resumeDetection() {
        // The alert runs before reset() replays the closed or not-found state into it.
        alert.start()
        tracker.reset()
        startCameraSource()
    }

    /**
     * Leaves the indicator steady in the primary colour; the status text is left as it is unless
     * the caller sets it.
     */
    fun pauseDetection() {
        findViewById<CameraSourcePreview>(R.id.preview).stop()
        alert.stop()
        indicate(false)
    }

    fun switch_keep_screen_on(isChecked: Boolean) {
        if (isChecked) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
    }

    /**
     * The button shows the action it would take next, in tertiary while running and in primary
     * while paused.
     */
    fun btn_pause() {
        isChecking = !isChecking
        findViewById<AdvancedButton>(R.id.btn_pause).setText(if (isChecking) R.string.title_pause_alert else R.string.title_resume_alert)
        findViewById<AdvancedButton>(R.id.btn_pause).setTextColor(if (isChecking) tertiary else primary)

        if (isChecking) {
            resumeDetection()
        } else {
            pauseDetection()
            findViewById<AdvancedTextView>(R.id.tv_status).setText(R.string.title_paused)
        }
    }

    override fun onBackPressed() {
        // The activity finishes and the alert stops only when pressAgainToExit reports the press
        // as confirmed; otherwise the press is consumed.
        if (pressAgainToExit.onBackPressed()) {
            super.onBackPressed()
            alert.stop()
        }
    }


    /**
     * The Alert callbacks need no action in this activity.
     */
    override fun onAlert() {
    }

    override fun onAlertNotificationSoundComplete() {
    }

    fun onEyesOpen() {
        // Open eyes cancel any pending alert. Closed or missing eyes raise it. The tracker calls
        // these from the camera's thread, so views are set on the main thread.
        alert.cancelAlert()
        indicate(false)
        runInMainThread { findViewById<AdvancedTextView>(R.id.tv_status).setText(R.string.title_eyes_found) }
    }

    fun onEyesClosed() {
        alert.alert(true)
        indicate(true)
        runInMainThread { findViewById<AdvancedTextView>(R.id.tv_status).setText(R.string.title_eyes_closed) }
    }

    /**
     * Same steps as onEyesClosed, apart from the status text.
     */
    fun onEyesNotFound() {
        alert.alert(true)
        indicate(true)
        runInMainThread { findViewById<AdvancedTextView>(R.id.tv_status).setText(R.string.title_eyes_not_found) }
    }

    /**
     * With isAlerting false, the indicator and text are set to a steady primary colour. With true,
     * two endlessly repeating animators fade from transparent to primary and to tertiary every
     * INDICATOR_BLINKING_DURATION (500 ms), so both blink about twice a second in step.
     */
    fun indicate(isAlerting: Boolean) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // Cancelling first keeps an old animator's update listener from overwriting the
            // colours set below.
            indicatorAnimator?.cancel()
            tvColorAnimator?.cancel()

            if (!isAlerting) {
                findViewById<AdvancedLinearLayout>(R.id.layout_indicator).setBackgroundColor(primary)
                findViewById<AdvancedTextView>(R.id.tv_status).setTextColor(primary)
            } else {
                indicatorAnimator = ValueAnimator.ofObject(
                    ArgbEvaluator(),
                    Color.TRANSPARENT,
                    primary
                ).apply {
                    this.duration = INDICATOR_BLINKING_DURATION
                    repeatCount = ValueAnimator.INFINITE
                    addUpdateListener { animator ->
                        val animatedValue = animator.animatedValue as Int
                        findViewById<AdvancedLinearLayout>(R.id.layout_indicator).setBackgroundColor(animatedValue)
                    }
                    start()
                }

                tvColorAnimator = ValueAnimator.ofObject(
                    ArgbEvaluator(),
                    Color.TRANSPARENT,
                    tertiary
                ).apply {
                    this.duration = INDICATOR_BLINKING_DURATION
                    repeatCount = ValueAnimator.INFINITE
                    addUpdateListener { animator ->
                        val animatedValue = animator.animatedValue as Int
                        findViewById<AdvancedTextView>(R.id.tv_status).setTextColor(animatedValue)
                    }
                    start()
                }
            }
        } else {
            // Views may only be touched on the main thread
            GlobalScope.launch(Dispatchers.Main) {
                // Same steps as the main-thread branch above, run once the coroutine reaches the
                // main dispatcher.
                indicatorAnimator?.cancel()
                tvColorAnimator?.cancel()

                if (!isAlerting) {
                    findViewById<AdvancedLinearLayout>(R.id.layout_indicator).setBackgroundColor(primary)
                    findViewById<AdvancedTextView>(R.id.tv_status).setTextColor(primary)
                } else {
                    indicatorAnimator = ValueAnimator.ofObject(
                        ArgbEvaluator(),
                        Color.TRANSPARENT,
                        primary
                    ).apply {
                        this.duration = INDICATOR_BLINKING_DURATION
                        repeatCount = ValueAnimator.INFINITE
                        addUpdateListener { animator ->
                            val animatedValue = animator.animatedValue as Int
                            findViewById<AdvancedLinearLayout>(R.id.layout_indicator).setBackgroundColor(animatedValue)
                        }
                        start()
                    }

                    tvColorAnimator = ValueAnimator.ofObject(
                        ArgbEvaluator(),
                        Color.TRANSPARENT,
                        tertiary
                    ).apply {
                        this.duration = INDICATOR_BLINKING_DURATION
                        repeatCount = ValueAnimator.INFINITE
                        addUpdateListener { animator ->
                            val animatedValue = animator.animatedValue as Int
                            findViewById<AdvancedTextView>(R.id.tv_status).setTextColor(animatedValue)
                        }
                        start()
                    }
                }
            }
        }
    }


    /**
     * The factory hands out this single tracker for every face, so all detected faces feed the
     * same counters and state.
     */
    private val factory = GraphicFaceTrackerFactory()
    private val tracker = GraphicFaceTracker()

    private fun initDetector() {
        val faceDetector = FaceDetector.Builder(this)
            .setClassificationType(FaceDetector.ALL_CLASSIFICATIONS)
            .build()

        faceDetector.setProcessor(
            MultiProcessor.Builder(factory).build()
        )

        // A detector that is not operational is only logged; the camera source is still built and
        // started.
        if (!faceDetector.isOperational) {
            Logcat.e("Detector not working")
        }

        cameraSource =
            CameraSource.Builder(this, faceDetector).apply {
                setRequestedPreviewSize(
                    CAMERA_SOURCE_SIZE, CAMERA_SOURCE_SIZE
                )
                setFacing(CameraSource.CAMERA_FACING_FRONT)
                // At the requested 10 fps, a state needs THRESHOLD_COUNT + 1 = 11 frames in a row,
                // about 1.1 seconds, before it is reported.
                setRequestedFps(10f)
            }.build()

        startCameraSource()

    }

    override fun onResume() {
        super.onResume()
        // Detection the user paused stays paused until the pause button resumes it.
        if (isChecking) resumeDetection()
    }

    override fun onPause() {
        super.onPause()
        pauseDetection()
    }

    override fun onDestroy() {
        super.onDestroy()
        cameraSource?.release()
    }

    private fun startCameraSource() {
        cameraSource?.let {
            val code = GoogleApiAvailability.getInstance()
                .isGooglePlayServicesAvailable(
                    applicationContext
                )
            // The error dialog, if the error has one, is shown, but the preview start is still
            // attempted.
            if (code != ConnectionResult.SUCCESS) {
                val dialog =
                    GoogleApiAvailability.getInstance().getErrorDialog(
                        this,
                        code,
                        REQUEST_CODE_PLAY_SERVICES
                    )
                dialog?.show()
            }

            try {
                // Any failure releases the source and drops it, so later resumes skip the preview.
                findViewById<CameraSourcePreview>(R.id.preview).start(it)
            } catch (e: Throwable) {
                Logcat.e(e)
                it.release()
                cameraSource = null
            }
        }
    }

    companion object {
        private const val EYES_STATE_NOT_DETECTED = 0
        private const val EYES_STATE_OPEN = 1
        private const val EYES_STATE_CLOSED = 2
        /**
         * A face counts as eyes-closed when either eye's open probability is below
         * THRESHOLD_PROBABILITY; THRESHOLD_COUNT is the streak length the state must exceed.
         */
        private const val THRESHOLD_COUNT = 10
        private const val THRESHOLD_PROBABILITY = 0.5f
        private const val REQUEST_CODE_CAMERA_PERMISSION = 1231
        private const val REQUEST_CODE_PLAY_SERVICES = 3021
        private const val CAMERA_SOURCE_SIZE = 300
        private const val INDICATOR_BLINKING_DURATION = 500L
    }


    private inner class GraphicFaceTrackerFactory : MultiProcessor.Factory<Face> {
        override fun create(face: Face): Tracker<Face> {
            return tracker
        }
    }


    /**
     * count is the length of the current run of frames in checkingState; curState is the last
     * state reported to the activity and is the only state that survives reset.
     */
    private inner class GraphicFaceTracker :
        Tracker<Face>() {

        private var count = 0
        private var checkingState = EYES_STATE_NOT_DETECTED
        private var curState = EYES_STATE_NOT_DETECTED

        /**
         * The streak is cleared, but curState is replayed so that the alert restarted by
         * resumeDetection fires again when the last known state was closed or not found. An open
         * state needs no call because the alert was stopped while paused.
         */
        fun reset() {
            count = 0
            checkingState = EYES_STATE_NOT_DETECTED

            when (curState) {
                EYES_STATE_NOT_DETECTED -> {
                    onEyesNotFound()
                }
                EYES_STATE_CLOSED -> {
                    onEyesClosed()
                }
                EYES_STATE_OPEN -> {

                }
            }
        }

        override fun onUpdate(detectionResults: Detector.Detections<Face>, face: Face?) {
            // A null face leaves every counter unchanged.
            face?.let {
                // For example, left 0.8 and right 0.3 counts as closed, because one eye below 0.5
                // is enough.
                val isClosed = it.isLeftEyeOpenProbability < THRESHOLD_PROBABILITY ||
                        it.isRightEyeOpenProbability < THRESHOLD_PROBABILITY
                if (isClosed) {
                    incrementCounter(EYES_STATE_CLOSED) {
                        onEyesClosed()
                    }
                } else {
                    incrementCounter(EYES_STATE_OPEN) {
                        onEyesOpen()
                    }
                }
            }
        }

        // Runs the task only once a state has been seen more than THRESHOLD_COUNT times in a row
        private fun incrementCounter(state: Int, taskToRun: () -> Unit) {
            // A change of state restarts the run at 1. For example, ten closed frames followed by
            // one open frame leave count at 1 for the open state.
            if (checkingState != state) {
                checkingState = state
                count = 1
            } else {
                count++
                if (count > THRESHOLD_COUNT && state != curState) {
                    curState = state
                    taskToRun()
                }
            }
        }

        /**
         * Once the detector has stopped tracking the face, it is reported as not found straight
         * away with no threshold. The early return stops a tracker that is already in the
         * not-detected state from raising it again.
         */
        override fun onDone() {
            if (checkingState == EYES_STATE_NOT_DETECTED) return
            checkingState = EYES_STATE_NOT_DETECTED
            count = 0
            curState = EYES_STATE_NOT_DETECTED
            onEyesNotFound()
        }

        /**
         * Frames where the face is briefly missed do not count toward any state; only onDone
         * treats the face as gone.
         */
        override fun onMissing(detectionResults: Detector.Detections<Face>) {

        }

        override fun onNewItem(faceId: Int, item: Face?) {

        }
    }
}
