/*
 * Runs the periodic alert as a started Android service that cannot be bound. Each start command
 * first calls the ForegroundService onCreate with the service itself. It then replaces any running
 * Alert with a fresh one and starts that Alert periodically. The Alert reports back through the
 * CallBack methods, which forward each event as a local broadcast that AlertActivity receives. The
 * title and message strings exposed to ForegroundService come from injected resources.
 */
package com.zennorix.driver_sleep_alert.controller.service

import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.zennorix.app.ForegroundService
import com.zennorix.driver_sleep_alert.Alert
import com.zennorix.driver_sleep_alert.R
import com.zennorix.operations.sendLocalBroadcast
import org.androidannotations.annotations.EService
import org.androidannotations.annotations.res.StringRes

@EService
open class PeriodicAlertService : Service(), ForegroundService, Alert.CallBack {

    /**
     * Injected from resources by AndroidAnnotations, and read by msg and title below, so those
     * getters only work after injection.
     */
    @StringRes(R.string.msg_alert_is_triggered_periodically) lateinit var msg_alert_is_triggered_periodically:String
    @StringRes(R.string.title_periodic_alert) lateinit var title_periodic_alert:String

    companion object {
        const val ACTION_ON_ALERT = "ACTION_ON_ALERT"
        const val ACTION_ON_NOTIFICATION_SOUND_COMPLETE = "ACTION_ON_NOTIFICATION_SOUND_COMPLETE"
    }

    override fun onCreate(service: Service) {
        super<ForegroundService>.onCreate(service)
    }

    override val id: String get() = "PeriodicAlertService"
    override val name: String get() = "PeriodicAlertService"
    override val msg: CharSequence get() = msg_alert_is_triggered_periodically
    override val isShowingProgressBar: Boolean get() = false
    override val title: CharSequence get() = title_periodic_alert

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    /**
     * Every start command calls start(), which stops the running Alert and builds a new one.
     * START_STICKY asks the system to recreate the service after it is killed, and the intent is
     * not read.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        start()
        return START_STICKY
    }

    lateinit var alert: Alert
    fun start() {
        onCreate(this)
        // On the first start the lateinit alert has no value, and touching it would throw, so the
        // check guards the stop call.
        if (::alert.isInitialized) alert.stop()
        alert = Alert(this, this)
        alert.startPeriodically()
    }

    override fun onDestroy() {
        super.onDestroy()
        alert.stop()
    }

    override fun onAlert() {
        sendLocalBroadcast(
            ACTION_ON_ALERT
        )
    }

    override fun onAlertNotificationSoundComplete() {
        sendLocalBroadcast(
            ACTION_ON_NOTIFICATION_SOUND_COMPLETE
        )
    }

}
