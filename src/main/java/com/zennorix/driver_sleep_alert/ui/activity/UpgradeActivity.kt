/*
 * Shows the premium upgrade screen: on init it asks Billing for the price and puts it on the price
 * card, a button starts the purchase, and onPurchaseDone turns the outcome into a dialog. If no
 * price comes back, an error dialog is shown with the finish-activity listener, and after a
 * successful purchase the application restarts once the dialog is dismissed.
 */
package com.zennorix.driver_sleep_alert.ui.activity

import androidx.activity.viewModels

import com.zennorix.app.AbstractActivity
import com.zennorix.driver_sleep_alert.R
import com.zennorix.driver_sleep_alert.controller.Billing
import com.zennorix.driver_sleep_alert.ui.view.PremiumCardView_
import com.zennorix.driver_sleep_alert.viewmodel.BaseViewModel
import com.zennorix.operations.restartApplication
import com.zennorix.views.PopUp

import org.androidannotations.annotations.Bean
import org.androidannotations.annotations.Click
import org.androidannotations.annotations.EActivity

@EActivity(R.layout.activity_upgrade)
open class UpgradeActivity : AbstractActivity() {

    val model: BaseViewModel by viewModels()

    @Bean
    protected lateinit var billing: Billing

    override fun init() {
        // A null price counts as a failure, and any non-null string is shown on the card title
        // unchanged.
        billing.retrievePrice {
            if (it == null)
                PopUp.showErrorMsgDialog(this, PopUp.getListenerFinishActivity(this), R.string.msg_error_unknown)
            else
                findViewById<PremiumCardView_>(R.id.pcv_price).setTitle(it)
        }
    }

    @Click(R.id.btn_upgrade)
    fun btn_upgrade() {
        billing.purchase(this)
    }

    fun onPurchaseDone(isSuccessful: Boolean) {
        if (isSuccessful) {
            PopUp.showMsgDialog(this, PopUp.OnClickDismissListener { restartApplication() }, R.string.title_purchase_success, R.string.msg_purchase_done)
        }
        else
            PopUp.showErrorMsgDialog(this, R.string.msg_error_occurred_when_upgrading)
    }

}
