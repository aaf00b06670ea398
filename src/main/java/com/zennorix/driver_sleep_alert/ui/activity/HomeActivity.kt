/*
 * Runs the main screen of the alert app. It loads saved choices from HomeViewModel into the views
 * and writes later changes back to the model. It starts either a periodic alert or, once the
 * camera permission is granted, eye tracking. init fills the views, onCreate builds the camera
 * permission handler, and the start button shows the optional rate-us dialog before startAlert
 * runs. Permission results and activity results are passed on to the RingtoneSelector and the
 * permission handler.
 */
package com.zennorix.driver_sleep_alert.ui.activity

import android.Manifest
import android.content.Intent
import android.media.AudioManager
import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import com.google.android.gms.ads.AdView
import com.google.android.material.checkbox.MaterialCheckBox
import com.zennorix.DangerousPermissionsHandler
import com.zennorix.app.AbstractActivity
import com.zennorix.app.PressAgainToExit
import com.zennorix.driver_sleep_alert.R
import com.zennorix.driver_sleep_alert.model.Constants
import com.zennorix.driver_sleep_alert.ui.view.OptionView_
import com.zennorix.driver_sleep_alert.ui.view.loadAdCustom
import com.zennorix.driver_sleep_alert.viewmodel.HomeViewModel
import com.zennorix.operations.CharSequenceOp
import com.zennorix.operations.ObjectStringExtractor
import com.zennorix.operations.ViewOp
import com.zennorix.operations.getAppLink
import com.zennorix.operations.launchMarket
import com.zennorix.operations.sendEmail
import com.zennorix.operations.sendTextToApp
import com.zennorix.operations.startActivity
import com.zennorix.sound.RingtoneSelector
import com.zennorix.value_selector.ValuesSelector_
import com.zennorix.views.AdvancedButton
import com.zennorix.views.AdvancedRadioButton
import com.zennorix.views.PopUp

open class HomeActivity : AbstractActivity() {
    /**
     * Obtained lazily through the activity's ViewModel store; every saved choice shown on screen
     * is read from it and written back to it.
     */
    val model by viewModels<HomeViewModel>()

    lateinit var pressAgainToExit: PressAgainToExit
    private lateinit var dangerousPermissionsHandler: DangerousPermissionsHandler
    lateinit var ringtoneSelector: RingtoneSelector

    override fun init() {
        findViewById<AdView>(R.id.ad_view).loadAdCustom(model.isPremiumAcc)
        pressAgainToExit =
            PressAgainToExit(this).withMsgRes(R.string.msg_press_back_again_to_exit)

        // Exactly one of the two radio buttons is checked, based on the saved mode: periodic when
        // isPeriodicAlert is true, closed-eyes otherwise.
        findViewById<AdvancedRadioButton>(
                if (model.isPeriodicAlert)
                    R.id.rb_periodic_alert
                else
                    R.id.rb_closed_eyes_alert
        ).isChecked = true

        findViewById<MaterialCheckBox>(R.id.cb_is_increasing_volume).isChecked =
                model.isIncreasingVolume

        ringtoneSelector = RingtoneSelector(
            this,
            4092,
            1094
        )
        findViewById<OptionView_>(R.id.option_view_notification_sound).setValue(
                model.notificationSound.name
        )

        // The interval selector's visibility follows the radio button checked just above, so it
        // shows only in periodic mode.
        ViewOp.setVisibleOrGone(
            findViewById<AdvancedRadioButton>(R.id.rb_periodic_alert).isChecked,
            findViewById<ValuesSelector_>(R.id.value_selector)
        )

        // The upgrade button is only offered to account type 1
        ViewOp.setVisibleOrGone(
            model.accType == 1,
            findViewById<AdvancedButton>(R.id.btn_upgrade)
        )

        // The duration limit is recomputed on each tap from the current mode, because the mode can
        // change between taps.
        findViewById<OptionView_>(R.id.option_view_notification_sound).setOnSelectListener {
            ringtoneSelector.maxSuggestedRingtoneDuration = if (model.isPeriodicAlert)
                MAX_SUGGESTED_PERIODIC_ALERT_RINGTONE_DURATION
            else
                null

            // The popup opens on the saved sound; the chosen ringtone is shown on the option view
            // and also stored in the model.
            ringtoneSelector.showRingtonesSelectionPopUp(
                Constants.NOTIFICATION_SOUND,
                model.notificationSound,
                R.string.title_notification_sound,
                AudioManager.STREAM_NOTIFICATION
            ) { selectedRingtone ->
                findViewById<OptionView_>(R.id.option_view_notification_sound)
                        .setValue(selectedRingtone.toString())
                model.notificationSound = selectedRingtone
            }
        }

        // The selector holds Ints, and each is shown through the "min" quantity string; for
        // example, 5 picks the plural form and fills in 5.
        findViewById<ValuesSelector_>(R.id.value_selector).format(object : ObjectStringExtractor<Any> {
            override fun get(param: Any): String {
                val interval = param as Int
                return resources.getQuantityString(R.plurals.min, interval, interval)
            }
        })
        // Preselects the saved interval among the allowed intervals.
        findViewById<ValuesSelector_>(R.id.value_selector).setByArray(model.periodicAlertInterval, Constants.ALERT_INTERVALS)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The camera permission gates the closed-eyes mode: if granted, EyesTrackingActivity
        // opens; if denied, an error dialog is shown instead.
        dangerousPermissionsHandler = DangerousPermissionsHandler(
            this,
            CODE_CAMERA_PERMISSION,
            object : DangerousPermissionsHandler.OnPermissionsGrantedListener {
                override fun onPermissionResult(isPermissionsGranted: Boolean) {
                    if (isPermissionsGranted)
                        this@HomeActivity.startActivity(
                            EyesTrackingActivity_.intent(this@HomeActivity),
                            false
                        )
                    else
                        PopUp.showErrorMsgDialog(
                                this@HomeActivity,
                                R.string.msg_error_need_permission
                        )
                }
            },
            Manifest.permission.CAMERA
        )
    }

    /**
     * In periodic mode the interval selected on screen is saved before AlertActivity opens. The
     * selector must have a selection, or the non-null assertion throws.
     */
    fun startAlert() {
        if (model.isPeriodicAlert) {
            model.periodicAlertInterval =
                findViewById<ValuesSelector_>(R.id.value_selector).getSelectedValue<Number>()!!.toInt()
            startActivity(AlertActivity_.intent(this), false)
        } else
            dangerousPermissionsHandler.requestPermissionIfNeeded()
    }

    /**
     * If the model disallows the dialog, afterThat runs at once. In the dialog, "not now" runs
     * afterThat. "Rate us" opens the store and turns the dialog off for the future, and it does
     * not run afterThat.
     */
    fun showRateUsPopUpIfNeeded(afterThat: () -> Unit) {
        if (!model.isAbleToShowRateUsPopUp()) {
            afterThat()
            return
        }

        PopUp.showButtonsDialog(
            this,
            PopUp.OnClickDismissListener {
                afterThat()
            },
            PopUp.OnClickDismissListener {
                launchMarket()
                model.doNotShowRateUsPopUpAgain()
            },
            R.string.title_not_now,
            R.string.title_rate_us,
            R.string.question_like_this_app,
            R.string.msg_rate_us
        )
    }

    fun btn_about_us() {
        startActivity(AboutUsActivity_.intent(this), false)
    }

    /**
     * The alert starts only through the rate-us step's afterThat callback.
     */
    fun btn_start() {
        showRateUsPopUpIfNeeded {
            startAlert()
        }
    }

    fun btn_contact() {
        sendEmail(
            R.string.title_select_app_for_contact,
            CharSequenceOp.format(
                this,
                R.string.title_contact_us_subject,
                getString(R.string.app_name)
            ),
            R.string.contact_us_initial_content,
            Constants.DEVELOPER_EMAIL_ADDRESS
        )
    }

    fun btn_share() {
        sendTextToApp(
            CharSequenceOp.format(
                this,
                R.string.msg_share_app,
                getAppLink()
            )
        )
    }

    fun btn_rate_us() {
        launchMarket()
    }

    fun btn_upgrade() {
        startActivity(UpgradeActivity_.intent(this), false)
    }

    /**
     * Only a checked event changes the mode here; rb_periodic_alert is what hides the interval
     * selector when its own button is unchecked.
     */
    fun rb_closed_eyes_alert(isChecked: Boolean) {
        if (isChecked) model.isPeriodicAlert = false
    }

    /**
     * Visibility changes on both checked and unchecked events, but the mode flag changes only on a
     * check.
     */
    fun rb_periodic_alert(isChecked: Boolean) {
        if (isChecked) model.isPeriodicAlert = true
        ViewOp.setVisibleOrGone(isChecked, findViewById<ValuesSelector_>(R.id.value_selector))
    }

    fun cb_is_increasing_volume(isChecked: Boolean) {
        model.isIncreasingVolume = isChecked
    }

    override fun onPause() {
        super.onPause()
        ringtoneSelector.onActivityPause()
    }

    /**
     * Every permission result goes to both the ringtone selector and the camera permission
     * handler, together with its request code.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        ringtoneSelector.onRequestPermissionsResult(requestCode, grantResults)
        dangerousPermissionsHandler.onRequestPermissionsResult(
            requestCode,
            grantResults
        )
    }

    /**
     * Activity results are forwarded only to the ringtone selector.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        ringtoneSelector.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Back leaves the screen only when PressAgainToExit returns true; otherwise the press is
     * consumed.
     */
    override fun onBackPressed()
            = if (pressAgainToExit.onBackPressed()) super.onBackPressed() else Unit

    companion object {
        /**
         * Request code given to the permission handler for the camera request.
         */
        private const val CODE_CAMERA_PERMISSION: Int = 1231
        /**
         * Suggested ringtone length limit, applied only in periodic mode; in closed-eyes mode it
         * is set to null.
         */
        private const val MAX_SUGGESTED_PERIODIC_ALERT_RINGTONE_DURATION: Int = 10
    }
}
