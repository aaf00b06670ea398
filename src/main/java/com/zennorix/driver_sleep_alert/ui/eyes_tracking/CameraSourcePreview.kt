package com.zennorix.driver_sleep_alert.ui.eyes_tracking

import android.content.Context
import android.util.AttributeSet
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.ViewGroup
import com.google.android.gms.vision.CameraSource
import com.zennorix.Logcat
import java.io.IOException

/**
 * Shows a camera source on a SurfaceView that fills this view. The source starts once both it is
 * given and the surface exists, whichever comes last.
 */
class CameraSourcePreview(context: Context, attrs: AttributeSet?) : ViewGroup(context, attrs) {

    private val surfaceView = SurfaceView(context)
    private var cameraSource: CameraSource? = null
    private var isSurfaceAvailable = false

    init {
        surfaceView.holder.addCallback(object : SurfaceHolder.Callback {
            override fun surfaceCreated(holder: SurfaceHolder) {
                isSurfaceAvailable = true
                try {
                    startIfReady()
                } catch (e: IOException) {
                    Logcat.e(e)
                }
            }

            override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
            }

            override fun surfaceDestroyed(holder: SurfaceHolder) {
                isSurfaceAvailable = false
            }
        })
        addView(surfaceView)
    }

    @Throws(IOException::class)
    fun start(cameraSource: CameraSource) {
        this.cameraSource = cameraSource
        startIfReady()
    }

    /**
     * Stops the source but does not release it; start may be called with it again.
     */
    fun stop() {
        cameraSource?.stop()
        cameraSource = null
    }

    @Throws(IOException::class)
    private fun startIfReady() {
        if (isSurfaceAvailable) cameraSource?.start(surfaceView.holder)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        surfaceView.layout(0, 0, right - left, bottom - top)
    }
}
