/*
 * Runs the screen shown while periodic alerts are active. On setup it stops any running
 * PeriodicAlertService, passes the premium flag to the ad loader, shows the interval and then
 * starts the service in the foreground. A back press confirmed by PressAgainToExit stops the
 * service again and leaves the screen. Broadcasts from the service drive the animation. Each alert
 * sets it to loop and starts it, and the end of the notification sound drops the repeat count to 1
 * so it no longer loops forever.
 */
package com.zennorix.driver_sleep_alert.ui.activity

import android.animation.ValueAnimator
import android.view.WindowManager
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import com.zennorix.app.AbstractActivity
import com.zennorix.app.PressAgainToExit
import com.zennorix.driver_sleep_alert.R
import com.zennorix.driver_sleep_alert.controller.service.PeriodicAlertService
import com.zennorix.driver_sleep_alert.controller.service.PeriodicAlertService_
import com.zennorix.driver_sleep_alert.ui.view.loadAdCustom
import com.zennorix.driver_sleep_alert.viewmodel.BaseViewModel
import kotlinx.android.synthetic.main.activity_alert.*
import org.androidannotations.annotations.AfterViews
import org.androidannotations.annotations.CheckedChange
import org.androidannotations.annotations.EActivity
import org.androidannotations.annotations.Receiver

@EActivity(R.layout.activity_alert)
open class AlertActivity : AbstractActivity() {

    val model: BaseViewModel by viewModels()

    @AfterViews
    override fun init() {
        // Stops any instance left running, so the service started at the end of init begins from a
        // fresh create.
        PeriodicAlertService_.intent(this).stop()

        ad_view.loadAdCustom(model.isPremiumAcc)

        pressAgainToExit = PressAgainToExit(this)
            .withMsgRes(
                R.string.msg_press_back_again_to_stop
            )

        /**
         * interval
         * */
        val interval = model.periodicAlertInterval
        // getQuantityString picks the plural form from interval and also formats it in, so in
        // English 1 takes the singular form and 2 the plural.
        tv_interval.text = resources.getQuantityString(R.plurals.msg_interval_info, interval, interval)

        /**
         * start service
         * */
        ContextCompat.startForegroundService(
                this,
                PeriodicAlertService_.intent(this).get()
            )
    }
    lateinit var pressAgainToExit: PressAgainToExit
    override fun onBackPressed() {
        // Only a press that PressAgainToExit reports as confirmed stops the service and finishes
        // the activity; a first press just shows the message.
        if (pressAgainToExit.onBackPressed()) {
            PeriodicAlertService_.intent(this).stop()
            super.onBackPressed()
        }
    }


    /**
     * keep screen on switch
     * */
    @CheckedChange
    fun switch_keep_screen_on(isChecked: Boolean) {
        if (isChecked) {
            // The flag keeps the screen on only while this window is visible.
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
    }


    /**
     * called when alert is triggered
     * */
    @Receiver(actions = arrayOf( PeriodicAlertService.ACTION_ON_ALERT ))
    fun onAlert(){
        animation_view.repeatCount = ValueAnimator.INFINITE
        // Alerts that arrive mid-animation only keep it looping instead of restarting it from the
        // beginning.
        if(!animation_view.isAnimating){
            animation_view.playAnimation()
        }
    }

    /**
     * called when notification sound is complete
     */
    @Receiver(actions = arrayOf( PeriodicAlertService.ACTION_ON_NOTIFICATION_SOUND_COMPLETE ))
    fun onAlertNotificationSoundComplete(){
        animation_view.repeatCount = 1
    }

}
