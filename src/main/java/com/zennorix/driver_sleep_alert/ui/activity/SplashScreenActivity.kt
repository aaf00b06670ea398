/*
 * Shows the splash screen while a billing check runs in the background, then moves on to
 * HomeActivity.
 */
package com.zennorix.driver_sleep_alert.ui.activity

import com.zennorix.app.AbstractSplashScreenActivity
import com.zennorix.driver_sleep_alert.controller.Billing
import com.zennorix.driver_sleep_alert.controller.Billing_
import org.androidannotations.api.builder.ActivityIntentBuilder

class SplashScreenActivity : AbstractSplashScreenActivity() {
    protected val billing: Billing by lazy { Billing_.getInstance_(this) }

    /**
     * The finish callback is invoked only when billing.check completes, so the splash waits for
     * the check.
     */
    override var backgroundTask: AbstractSplashScreenActivity.BackgroundTask? = AbstractSplashScreenActivity.BackgroundTask(
        10000L
    ) { onBackgroundTaskFinish ->
        billing.check { onBackgroundTaskFinish.invoke() }
    }

    override fun getNextActivityBuilder(): ActivityIntentBuilder<*> = HomeActivity_.intent(this)
}
